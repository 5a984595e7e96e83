/*
 * Shows a web page in this screen, with title buttons that depend on the page currently loaded.
 * onCreate builds the title bar, adds the base class's web view, and registers a receiver for a
 * custom broadcast. When that broadcast arrives, the receiver calls jumpStep2() in the page.
 * refreshTitle and onClick share the same three URL fragments, which decide when the right button
 * appears and which record page it opens. jumpRequest starts the gesture editing, contact or QR
 * capture screens. The receiver registered in onCreate is removed in onDestroy.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.activity.ContactUsActivity;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.GestureEditActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

import java.util.List;
import java.util.Map;

public class AbsMuseumActivity extends BaseAbsVer3 implements Handler.Callback,
		View.OnClickListener, BaseAbsVer3.PageFinishListener {

	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webViewContainer;

	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;

	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;

	protected TitleBar titleBar;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backButton;
	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		/** 标题控件 */
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImage1Visibility(View.GONE);
		refreshTitle();// 初始化标题
		if (!StringUtils.isBlank(mTitle))
			titleBar.setTitle(mTitle);// 为标题赋值

		// 设置WebView的辅助显示端
		this.setmOnPageFinishListener(this);
		this.setBrowserCoreListener(this.titleBar, this.webViewContainer,
				this.loadingLayout, progressLayout);
		webViewContainer.addView(webView);
		
		// 针对博物馆添加一个接收广播的过滤器BROADCAST_SHOUSHI_BOWUGUAN
		IntentFilter filter =new IntentFilter(); 
        // Listens only for this custom action, and the matching unregisterReceiver in onDestroy
        // keeps the receiver from outliving the activity.
        filter.addAction("android.intent.action.BROADCAST_SHOUSHI_BOWUGUAN"); 
        registerReceiver(bowuguanReceiver, filter); 
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case -1:

			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_tv:
			// Back goes straight through web history without asking the page, and closes the
			// screen once history is empty.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.right_function_image_1:
		case R.id.right_function_text_1:
			
			// Uses the page now shown, not the address this screen was opened with. confirm or
			// show-licence pages lead to the usage log, and identityCode/qrcode leads to the id
			// code record. Any other address adds no webUrl extra.
			String url = webView.getUrl();
			intent = new Intent(this, AbsMuseumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "");
			// titleShowType "2" and an empty title are set for the new screen.
			bundle.putString("titleShowType", "2");
			if (StringUtils.isNotBlank(url)) {
				if (url.contains("cgrz/confirm.html")
						|| url.contains("cgrz/show-licence.html")) {
					bundle.putString("webUrl",
							"http://news.citytoken.cn/topic/cgrz/usage-log.html");
				} else if (url.contains("identityCode/qrcode")) {
					bundle.putString("webUrl",
							"http://news.citytoken.cn/topic/idcode/record.html");
				}
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean valueRequest(List<String> pageValues,
			Map<String, String> param, String callBackMethod) {
		super.valueRequest(pageValues, param, callBackMethod);

		if (param == null || param.size() == 0) {
			return true;
		}

		String valueTypeValue = param.get("valueType");
		Logger.log("fw", "Child_valueTypeValue==>" + valueTypeValue);
		if ("".equals(valueTypeValue)) {

		} else if ("".equals(valueTypeValue)) {

		}

		return false;
	}

	@Override
	protected boolean jumpRequest(Map<String, String> param) {
		super.jumpRequest(param);

		if (param == null || param.size() == 0) {
			return true;
		}

		// 跳转到修改手势密码界面
		String jumpTypeValue = param.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>" + jumpTypeValue);
		if ("setGesture".equals(jumpTypeValue)) {
			Intent gestureIntent = new Intent(this, GestureEditActivity.class);
			// The gesture screen is started with the action "openpass".
			gestureIntent.setAction("openpass");
			startActivity(gestureIntent);
		} else if ("contactUs".equals(jumpTypeValue)) {
			Intent contactIntent = new Intent(this, ContactUsActivity.class);
			startActivity(contactIntent);
		}else if ("QRCode".equals(jumpTypeValue)) {
			//QRCode
			Intent captureIntent = new Intent(this, CaptureActivity.class);
			startActivity(captureIntent);
		}
		return false;
	}

	/**
	 * 动态刷新标题中的按钮
	 */
	protected void refreshTitle() {
		this.initTitleFunc(titleBar, this);
		// Reads the live URL, so the right area appears only on the same three pages that onClick
		// maps to record pages. Otherwise it stays as initTitleFunc left it.
		String url = webView.getUrl();
		if(StringUtils.isNotBlank(url) && (url.contains("cgrz/confirm.html") || url.contains("cgrz/show-licence.html") || url.contains("identityCode/qrcode"))){
			//可以显示右侧控件了
			titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
			// The right text and its click listener are set only when mRightText is non-blank.
			if (!StringUtils.isBlank(mRightText)) {
				titleBar.setRightTextVisibility(View.VISIBLE);
				titleBar.setRightText(mRightText);
				titleBar.setRightTextClickListener(this);
			}
		}
	}

	/**
	 * 接收博物馆手势广播，通知页面执行jumpStep2()
	 */
	private BroadcastReceiver bowuguanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Fires jumpStep2() in the current page each time the broadcast arrives.
			if(intent.getAction().equals("android.intent.action.BROADCAST_SHOUSHI_BOWUGUAN")){
				webView.loadJavaScript("jumpStep2()");
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 1.移除接收广播
		// 2.移除视图
		unregisterReceiver(bowuguanReceiver);
		if (webView != null && webViewContainer != null) {
			webViewContainer.removeView(webView);
		}

	}

	@Override
	public String onPageFinish(String url) {
		this.refreshTitle();
		return null;
	}
}
