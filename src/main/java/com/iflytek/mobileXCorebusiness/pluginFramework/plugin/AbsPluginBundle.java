/*
 * Base for a plugin body: holds an int state that is 0 until set, and leaves the install,
 * uninstall, start and stop callbacks to subclasses.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.plugin;

/**
 * 插件主体：保存插件状态并接收生命周期回调
 */
public abstract class AbsPluginBundle {

	private int pluginState;

	public int getPluginState() {
		return pluginState;
	}

	public void setPluginState(int state) {
		pluginState = state;
	}

	public abstract void onPluginInstall();

	public abstract void onPluginUnInstall();

	public abstract void onPluginStart();

	public abstract void onPluginStop();
}
