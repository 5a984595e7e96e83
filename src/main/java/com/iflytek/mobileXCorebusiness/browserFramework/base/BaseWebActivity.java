/*
 * Activity base that hosts a BaseWebView and forwards URL loading, script execution and component
 * registration to it. init must run before the other methods, since the view is created there.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.base;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.iflytek.android.framework.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.browserFramework.components.Components;

/**
 * 内建WebView页面基类
 */
public class BaseWebActivity extends BaseActivity { 
	public BaseWebView webView;
	private LinearLayout contentLayout;

	/**
	 * 初始化操作
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化浏览器
	 */
	public void init(Integer layoutId,Integer viewId){
		webView=new BaseWebView(this); 
		// If either id is null the web view fills the whole window; otherwise the layout is
		// inflated and the view is added into the LinearLayout found by viewId.
		if(layoutId == null || viewId == null){
			setContentView(webView);
		}else{
			super.setContentView(layoutId.intValue());
			contentLayout=(LinearLayout)findViewById(viewId);
			contentLayout.addView(webView); 
		}
	}
	 
	/**
	 * 加载Url
	 */
	public void loadUrl(final String url){
		webView.loadUrl(url); 
	}
	
	/**
	 * 加载Js
	 */
	public void loadJavaScript(final String js){
		webView.loadJavaScript(js);
	}
	
	/**
	 * 注册交互组件
	 */
	public void registerComponents(final String plugin,final Components components){
		webView.registerComponents(plugin, components);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null){
			// Detaches the view from its container before destroying it.
			if(contentLayout!=null) contentLayout.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		} 
	}

}
