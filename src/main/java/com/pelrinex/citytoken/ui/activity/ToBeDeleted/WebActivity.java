/*
 * Shows one web view, either as the whole screen or inside a LinearLayout, and loads the URL from
 * the "htmlUrl" intent extra after adding a scheme if it lacks one. onCreate builds the view
 * first, then loads the page, then registers a component namespace. loadUrl, loadJavaScript and
 * registerComponents all work on webView, so initView must run before any of them. onDestroy
 * detaches the view and destroys it.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.Components;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import org.json.JSONArray;

public class WebActivity extends BaseActivity {
	public BaseWebView webView;
	private LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView( null , null);
		String url = getIntent().getStringExtra("htmlUrl");
		if(!url.contains("://") && !url.contains("www.")){
			url = "file:///" + url;
		}else if(!url.contains("://")){
			url = "http://" + url;
		}
		loadUrl(url);
		registerComponents("homeComponents", new HomeComponents());
	}

	public void initView(Integer contentViewId, Integer containerId) {
		webView = new BaseWebView(this);
		
		// If either id is null, the web view becomes the whole content. Otherwise the layout is
		// inflated and containerId must name a LinearLayout inside it.
		if ((contentViewId == null) || (containerId == null)) {	     
	          setContentView(this.webView);
	    }else{
	        super.setContentView(contentViewId.intValue());
	        this.container = ((LinearLayout)findViewById(containerId.intValue()));
	        this.container.addView(this.webView);			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView != null){
			// container is only set in layout mode, so in full-screen mode there is nothing to
			// detach.
			if(this.container != null){
				this.container.removeView(this.webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}
	
	/**
	 * Registered under "homeComponents"; onExec returns null for every action.
	 */
	public class HomeComponents extends AbsComponents {
		@Override
		protected void onInit(Context context, BrowserCore browserCore) {
		}
		@Override
		protected ComponentsResult onExec(String action, String callBackMethod, JSONArray params)
				throws Exception {
			return null;
		}
	};
	

	public void loadUrl(String url) {
		this.webView.loadUrl(url);
	}

	public void loadJavaScript(String script) {
		this.webView.loadJavaScript(script);
	}
	

	public void registerComponents(String nameSpace, Components components) {
		this.webView.registerComponents(nameSpace, components);
	}
}
