package com.iflytek.mobileXCorebusiness.browserFramework.components;

import android.content.Context;

import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

/**
 * 供页面 JS 调用的组件
 */
public interface Components {

	void init(Context context, BrowserCore browserCore);

	/**
	 * @param action 组件动作
	 * @param ref    回调标识
	 * @param args   JSON 数组形式的参数
	 */
	ComponentsResult exec(String action, String ref, String args);

	void onDestroy();
}
