/*
 * Loads a local HTML page into a BaseWebView, adds it to the layout's container and registers
 * LifeComponents for the page's JavaScript calls. Each component call logs its action, callback
 * name and parameters, and stores the callback name in callbackMethod. handleMessage returns false
 * for every message. onDestroy detaches the web view from its container before destroying it.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.AppsInfo;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import org.json.JSONArray;

/**
 * 快捷缴费
 * 
 */
public class QuickPaymentActivity extends BaseActivity implements
		Callback, OnClickListener {

	private BaseWebView webView;
	private Handler handler;
	private String callbackMethod;
	private LinearLayout webContainer;

	private com.google.gson.Gson gson = new com.google.gson.Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_payment);
		handler = new Handler(this);

		webView = new BaseWebView(this);
		webContainer = (LinearLayout) findViewById(R.id.illegalDetail_webview);

		// The page is loaded before the component is registered and before the view is added to
		// the container.
		webView.loadUrl("file:///android_asset/mobilepage/html/car_service_add.html");

		webView.registerComponents("lifeComponents",
				new LifeComponents());
		webContainer.addView(webView);
	}

	public class LifeComponents extends AbsComponents {

		@Override
		protected ComponentsResult onExec(String action, String callBackMethod,
				JSONArray params) throws Exception {
			Log.i("fw", "action====>" + action);
			Log.i("fw", "callBackMethod====>" + callBackMethod);
			Log.i("fw", "params====>" + params);
			// Stored on every call, before any action check, so it always holds the callback from
			// the latest call.
			callbackMethod = callBackMethod;
			if ("templ".equals(action)) {
				// templ 不做处理
			} else if ("data".equals(action)) {
				String filePath = params.getString(0);
			} else if ("appClick".equals(action)) {
				// getString throws a JSONException when params has fewer than two entries, and it
				// propagates out of onExec.
				String appid = params.getString(0);
				String appClass = params.getString(1);
				AppsInfo info = null;
				if (info != null) {
					if (!"HTML".equals(info.getAppType())) {
						if ("ACTIVITY".equals(info.getAppType())) {
							if (info.getAppName().equals("城市黄页")) {
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onInit(Context context, BrowserCore browserCore) {

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {

		default:
			break;
		}
		// Returning false lets Handler also run its own handleMessage.
		return false;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the view from its container before destroy() detaches it from the layout before
		// it is torn down.
		if (webView != null) {
			if (webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}
}
