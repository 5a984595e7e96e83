/*
 * Hosts a registration and login web page in the inherited webView, and uses verifyInfo together
 * with the recorded load error to choose between the page and the failure panel. A "toRegister"
 * jump from the page copies the form fields from its JSON params into a Register2Activity intent.
 * A "shengLoginSuccess" jump copies the user fields onto app, runs AppInitializer, and asks
 * webBridge to register the device. The bridge result comes back through doOperation as a Message
 * whose what is the report code. In handleMessage, case 2 with result "0000" or "1002" opens
 * HomeActivity and finishes the activities registered with app.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.Register2Activity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppInitializer;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.RequestManager2;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

public class AbsRegisterActivity extends BaseAbsVer3 implements RequestManager2.JsOperationListener,Handler.Callback,View.OnClickListener{

	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webViewContainer;
	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout llJiaZai;
	
	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout llProgressDialog;

	// 返回
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backBtn;
	
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected ImageView rightImage1;
	
	@ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightText1;
	
	/**
	 * Created in onCreate with this activity as its listener; its results return through
	 * doOperation.
	 */
	protected RequestManager2 webBridge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		// Registers this activity with app; handleMessage later calls app.finishActivities after a
		// successful device registration.
		app.addActivity(this);
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setLeftImage1Visibility(View.GONE);
		
		webBridge = new RequestManager2(this);
		// The listener is set before any page can trigger registerDevice, so its result always has
		// a receiver.
		webBridge.setListener(this);

		initTitleBar();
		
		if (!StringUtils.isBlank(mTitle)) {
			title_bar.setTitle(mTitle);
		}
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("citytoken://openvc?vcname=")) {
					return JumpRouter.handleNewsDetailExternalUrl(
							AbsRegisterActivity.this, url);
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Resets the recorded error at each page start, so an error from an earlier load
				// cannot affect this one; onReceivedError sets it and onPageFinished reads it.
				webErrorCode = 0;
				if (!verifyInfo()) {
					webViewContainer.setVisibility(View.GONE);
					llJiaZai.setVisibility(View.VISIBLE);
					llProgressDialog.setVisibility(View.GONE);
				} else {
					webViewContainer.setVisibility(View.VISIBLE);
					llJiaZai.setVisibility(View.GONE);
					llProgressDialog.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (StringUtils.isBlank(mTitle)) {
					String pageTitle = view.getTitle();
					title_bar.setTitle(pageTitle);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (view.canGoBack()) {
					title_bar.setLeftImage1Visibility(View.VISIBLE);
				} else {
					title_bar.setLeftImage1Visibility(View.GONE);
				}
				if (!verifyInfo()) {
					webViewContainer.setVisibility(View.GONE);
					llJiaZai.setVisibility(View.VISIBLE);
					llProgressDialog.setVisibility(View.GONE);
				} else {
					
					// A host lookup failure recorded during this load shows the failure panel,
					// even though verifyInfo passed.
					if (webErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {
						webViewContainer.setVisibility(View.GONE);
						llJiaZai.setVisibility(View.VISIBLE);
						llProgressDialog.setVisibility(View.GONE);
					} else {
						webViewContainer.setVisibility(View.VISIBLE);
						llJiaZai.setVisibility(View.GONE);
						llProgressDialog.setVisibility(View.GONE);
					}
				}
				
				// Reapplies the title bar configuration after every finished page.
				initTitleBar();
				
			}

			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only records the code here; the panels are switched later, in onPageFinished.
				webErrorCode = errorCode;

				return false;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (StringUtils.isBlank(mTitle)) {
					title_bar.setTitle(title);
				}
			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

		});

		webViewContainer.addView(webView);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);

		// msg.what is the reportCode forwarded by doOperation, and msg.obj is the ApiResult.
		switch (msg.what) {
		case 2: // 设备注册结果
			ApiResult apiResult = (ApiResult) msg.obj;
			// Only result codes "0000" and "1002" continue to HomeActivity; any other code leaves
			// this page open.
			if ("0000".equals(apiResult.getResultCode())||apiResult.getResultCode().equals("1002")) {
				Intent intent = new Intent(this, HomeActivity.class);
				this.startActivity(intent);
				app.finishActivities();
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			backEvent();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected boolean valueRequest(List<String> paramsAl,
			Map<String, String> params, String intentCommand) {
		super.valueRequest(paramsAl, params, intentCommand);
		// Returns true for a missing or empty map and false otherwise.
		if (params == null || params.size() == 0) {
			return true;
		}
		String valueTypeValue = "";

		valueTypeValue = params.get("valueType");

		Logger.log("", "Child_valueTypeValue==>" + valueTypeValue);

		if ("".equals(valueTypeValue)) {
			
		}else if ("".equals(valueTypeValue)) {
			
		}

		return false;
	}

	@Override
	protected boolean jumpRequest(Map<String, String> params) {
		super.jumpRequest(params);

		// An empty request returns true; an unmatched jumpType does nothing and returns false.
		if (params == null || params.size() == 0) {
			return true;
		}
		String jumpTypeValue = "";

		jumpTypeValue = params.get("jumpType");

		Logger.log("", "Child_jumpTypeValue==>" + jumpTypeValue);

		if ("toRegister".equals(jumpTypeValue)) {
			// params holds a JSON string, and each field defaults to "" when its key is missing.
			String pageParams = params.get("params");
			
			String phoneStr = JSONUtils.getString(pageParams, "phoneNum", "");
			String passwordStr = JSONUtils.getString(pageParams, "password", "");
			String zhenjianStr = JSONUtils.getString(pageParams, "idcard", "");
			String sexStr = JSONUtils.getString(pageParams, "sex", "");
			String minzuStr = JSONUtils.getString(pageParams, "nation", "");
			String mingziStr = JSONUtils.getString(pageParams, "name", "");
			
			Intent intent = new Intent(this, Register2Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("phoneNumber", phoneStr);
			bundle.putString("password", passwordStr);
			// The page's "idcard" and "nation" values are passed on under the keys "sfzId" and
			// "mingzu".
			bundle.putString("sfzId", zhenjianStr);
			bundle.putString("sex", sexStr);
			bundle.putString("mingzu", minzuStr);
			bundle.putString("name", mingziStr);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}else if ("shengLoginSuccess".equals(jumpTypeValue)) {
			String pageParams = params.get("params");
			
			// Every user field is copied from the page's JSON onto app, each one defaulting to "".
			app.setName(JSONUtils.getString(pageParams, "name", ""));
			app.setUserId(JSONUtils.getString(pageParams, "userId", ""));
			app.setHighSafetyState(JSONUtils.getString(pageParams, "highSafetyState", ""));
			app.setPhoneNum(JSONUtils.getString(pageParams, "phoneNum", ""));
			app.setImageHead(JSONUtils.getString(pageParams, "imageHead", ""));
			app.setCompany(JSONUtils.getString(pageParams, "company", ""));
			app.setIdentityNum(JSONUtils.getString(pageParams, "identityNum", ""));
			app.setIsBelieve(JSONUtils.getString(pageParams, "isbelieve", ""));
			app.setIsExistSBKAccount(JSONUtils.getString(pageParams, "isExistSBKAccount", ""));
			app.setGestureState(JSONUtils.getString(pageParams, "gestureState", ""));
			app.setPassword(JSONUtils.getString(pageParams, "password", ""));
			// AppInitializer.init runs only after all the setters, and registerDevice comes last;
			// its result reaches handleMessage through doOperation.
			AppInitializer.init(this, app);
			webBridge.registerDevice();
			
		}

		return false;
	}
	
	protected void initTitleBar() {
		initTitleFunc(title_bar, this);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null && webViewContainer != null) {
			webViewContainer.removeView(webView);
		}
		// Dismisses the progress dialog held by app, if there is one, when this page is destroyed.
		if (app.getProgressDialog()!=null) {
		app.getProgressDialog().dismiss();
		}
	}

	@Override
	public String doOperation(ApiResult apiResult, String requestTag, int reportCode) {
		// Wraps the bridge result in a Message whose what is reportCode, then posts it to
		// mHandler; requestTag is not used, and the method always returns null.
		Message msg = new Message();
		msg.what = reportCode;
		msg.obj = apiResult;
		mHandler.sendMessage(msg);
		
		return null;
	}
	
	
}
