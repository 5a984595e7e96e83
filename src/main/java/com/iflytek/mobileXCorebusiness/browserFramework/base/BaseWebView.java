/*
 * Configures a BrowserCore web view when it is constructed. It appends a marker to the user agent,
 * turns plugins off, enables wide viewport and overview mode except on two listed phone models,
 * records touches and grabs focus, disables over-scroll, registers a BaseComponents instance under
 * the name "BaseComponents" and enables web contents debugging on newer SDKs. It also drops rapid
 * repeated taps on three listed models and skips the parent's focus handling on OS version 15 and
 * above. Its page and activity event callbacks are empty.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.iflytek.mobileXCorebusiness.base.environment.Environment;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

/**
 * 浏览器Core基础类
 * 设置浏览器配置并注册内置组件
 */
public class BaseWebView extends BrowserCore implements IBrowserEventListener{
	
	/**
	 * Time of the last ACTION_UP on the listed models; starting at 0 means the first tap is never
	 * dropped.
	 */
	long preTouchTime = 0;
	
	private Context context;
	/** 用于标记页面的来源函数，shouldOverrideUrlLoading */
	private static final int FROM_PAGE_START = 0;
	/** 用于标记页面的来源函数，onProgressChanged */
	private static final int FROM_PAGE_PROGRESS = 1;
	/** 用于标记页面的来源函数，onPageFinished */
	private static final int FROM_PAGE_FINISH = 2;
	/** 用于标记页面的来源函数，onPageCreate */
	private static final int FROM_PAGE_CREATE = 3;
	
	/**
	 * 是否点击过WebView
	 */
	protected boolean mHasTouch;
	
	/**
	 * UA标识
	 */
	public static final String IFLYTEK_UA_FLAG = "ifly_framework";
	
	/**
	 * @param context
	 */
	public BaseWebView(Context context) {
		super(context);
		this.context=context;
		init();
	}

	/**
	 * 初始化
	 */
	public void init(){
		// The marker is appended to the default user agent after a space, so pages can detect this
		// view by searching for IFLYTEK_UA_FLAG.
		String userAgent = getSettings().getUserAgentString();
		// 修改UA
		getSettings().setUserAgentString(userAgent + " " + IFLYTEK_UA_FLAG);

		if (Environment.getOSVersionCode() >= 8) {
			getSettings().setPluginState(WebSettings.PluginState.OFF);
		}
		
		// Wide viewport and overview mode apply only when the OS version code is above 10 and the
		// model matches neither listed string.
		if ((!"ME865".equals(Environment.getPhoneModel()))// MOTO ME865 无法设置该属性
				&& (!"U705T".equals(Environment.getPhoneModel())) && (Environment.getOSVersionCode() > 10)) {
            getSettings().setUseWideViewPort(true);
            getSettings().setLoadWithOverviewMode(true);
		}
		 
  
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					mHasTouch = true;
					if (!hasFocus()) {
						requestFocus();
					}
				} catch (Exception e) {
				 
				}
				// Returning false lets the WebView still handle the touch itself; this listener
				// only records it and requests focus.
				return false;
			}
		});
   
		// 关闭OverScroll效果
		enableOverScrollMode(); 
		
		// 注册内置组件
		BaseComponents speechComponent = new BaseComponents(context);
		speechComponent.initComponents(context, this);
		registerComponents("BaseComponents", speechComponent);

		if(Build.VERSION.SDK_INT >= 19) {
			// This is a static WebView switch, so remote debugging is enabled for every WebView in
			// the app process, not only this one.
			setWebContentsDebuggingEnabled(true);
		}
	}
	
	/**
	 * 设置OverScrollMode为OVER_SCROLL_NEVER
	 */
	private void enableOverScrollMode() {
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * 指定机型上屏蔽重复点击
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(Environment.getPhoneModel().equals("G620-L75") || Environment.getPhoneModel().equals("HUAWEI G660-L075") || Environment.getPhoneModel().equals("HUAWEI G730-L075")) {
			if(ev.getAction()==MotionEvent.ACTION_UP){
				long thisTime = System.currentTimeMillis();
				// An ACTION_UP within getJumpTapTimeout of the previous one is consumed and never
				// reaches the page. The time is still updated, so a steady fast burst keeps being
				// dropped; for example, with timeout T, ups at 0, T/2 and T pass, drop and drop.
				if(thisTime-preTouchTime <= ViewConfiguration.getJumpTapTimeout()){
					preTouchTime = thisTime;
					return true;
				}else{
					preTouchTime=thisTime;
				}
			}  
		 }	 
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 系统版本15及以上时不交给父类处理焦点变化
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,  Rect previouslyFocusedRect) {
		// From OS version code 15 on, focus changes skip the parent class entirely, so its focus
		// handling never runs there.
		if (Environment.getOSVersionCode() >= 15) {
			return;
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/**
	 * True after the first touch; nothing in this class resets it.
	 */
	public boolean isHasTouch() {
		return mHasTouch;
	}
	 
	/**
	 * 设置页面开始加载
	 */
	@Override
	public void onPageStarted(WebView view, String url){
		
	}
	
	/**
	 * 设置页面结束加载
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

	}
	
	/**
	 * 重载页面前销毁页面
	 */
	@Override
	public void onPageDestroyForRedirect() {

	} 
	
	/**
	 * 销毁页面
	 */
	@Override
	public void onPageDestroy() {

	} 
	
	/**
	 * 页面暂停
	 */
	@Override
	public void onPagePause(boolean paused) {

	} 
	
	/**
	 * 页面暂停
	 */
	@Override
	public void onPagePause() {

	} 
 
	/**
	 * 页面恢复
	 */
	@Override
	public void onPageResume() {

	} 
	
	/**
	 * 服务错误
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {

	}
	
	/**
	 * Activity销毁
	 */
	@Override
	public void onActivityDestroy() {

	} 

	/**
	 * Activity暂停
	 */
	@Override
	public void onActivityPause() {

	} 
	
	/**
	 * Activity停止
	 */
	@Override
	public void onActivityStop() {

	} 
	
 
	/**
	 * Activity恢复
	 */
	@Override
	public void onActivityResume() {

	} 
	
	/**
	 * Activity结果响应
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	} 
	
	/**
	 * 麦克风点击
	 */
	@Override
	public void onMicButtonClick() {

	}
 
	/**
	 * 播放键点击
	 */
	@Override
	public void onPlayButtonClick() {

	} 
	
	/**
	 * HOME键点击
	 */
	@Override
	public void onHomeKeyClick(boolean isLong) {

	} 
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefreshButtonClick() {

	} 
	
	/**
	 * 改变
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {

	} 
 

}
