/*
 * An eagerly created singleton holding one Communication. The Communication is null until
 * setCommunication runs, and each later call replaces it. Callers of getCommunication must
 * therefore be ready for null.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.sdk;

import android.content.Intent;

/**
 * 插件侧入口：插件应用通过 setCommunication 登记与主应用的交互，远程服务把主应用的请求转给它
 */
public class ViaFlyPlugin {

	/** 插件对主应用请求的响应 */
	public interface Communication {
		/** 主应用完成版本校验，needUpdate 为校验结果 */
		void onPluginVersionCheck(boolean needUpdate);

		/** 进入插件的 Intent */
		Intent getEnterPluginIntent();
	}

	private static final ViaFlyPlugin INSTANCE = new ViaFlyPlugin();
	private Communication communication;

	private ViaFlyPlugin() {
	}

	public static ViaFlyPlugin getInstance() {
		return INSTANCE;
	}

	public Communication getCommunication() {
		return communication;
	}

	public void setCommunication(Communication communication) {
		this.communication = communication;
	}
}
