/*
 * Shows a web page on the older BaseAbsVer2_1 base and installs its own browser listener to drive
 * the layouts and title. webErrorCode is reset when a load starts, set by onReceivedError, and
 * read in onPageFinished to choose between web content and the failure panel. If no title was
 * passed in, the page's own title fills the bar. The back button first asks the page's doBack()
 * before going back in history. requestUserInfo sets the right title area from titleShowType after
 * create and after each load.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer2_1;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

public class AbsMuseumBorrowActivity extends BaseAbsVer2_1 implements Handler.Callback,
		View.OnClickListener {

	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webViewContainer;

	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;

	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;

	protected TitleBar titleBar3;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backButton;
	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	protected android.widget.ImageView rightButton;
	/**
	 * Holds the last load error for the current page. It is zeroed in onPageStarted so an earlier
	 * failure does not hide a later successful load.
	 */
	private int webErrorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		/** 标题控件 */
		titleBar3 = (TitleBar) findViewById(R.id.title_bar);
		titleBar3.setLeftImage1Visibility(View.GONE);
		// Despite its name, requestUserInfo configures the right title controls from
		// titleShowType.
		this.requestUserInfo();
		if (!StringUtils.isBlank(title))
			titleBar3.setTitle(title);// 为标题赋值

		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webErrorCode = 0;
				// With no usable connection, the web container is hidden and loadingLayout is
				// shown in its place. Otherwise the progress layout shows over the content.
				if (!checkCommUtils()) {
					webViewContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					webViewContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only when no title was passed in does the bar follow the page's own title as it
				// loads.
				if (StringUtils.isBlank(title)) {
					String webTitle = view.getTitle();
					titleBar3.setTitle(webTitle);// 为标题赋值
				}
			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Returning false leaves downloads to the default handling.
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Records the code without consuming the error, and onPageFinished decides what to
				// show.
				webErrorCode = errorCode;
				return false;
			}

			@Override
			public void onReceivedTitle(WebView view, String receivedTitle) {
				if (StringUtils.isBlank(title)) {
					titleBar3.setTitle(receivedTitle);// 为标题赋值
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 2. 判断是否可以后退
				if (view.canGoBack()) {
					titleBar3.setLeftImage1Visibility(View.VISIBLE);
				} else {
					titleBar3.setLeftImage1Visibility(View.GONE);
				}

				if (!checkCommUtils()) { // 网络问题，不可用
					webViewContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else { // 否则根据加载错误码判断是否显示错误页面
					// Only ERROR_HOST_LOOKUP switches to the failure panel. Other recorded error
					// codes still show the web content, and the progress layout is hidden either
					// way.
					if (webErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {
						webViewContainer.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);
					} else {
						webViewContainer.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
					}
				}
				// 设置右侧标题栏
				requestUserInfo();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs containing the custom open-screen scheme are passed to JumpRouter, whose
				// result decides whether the web view skips loading. All other URLs load normally.
				String scheme = "citytoken://openvc?vcname=";
				if (url.contains(scheme)) {
					return JumpRouter.handleNewsDetailExternalUrl(
							AbsMuseumBorrowActivity.this, url);
				} else {
					return false;
				}
			}
		});
		webViewContainer.addView(webView);
		
		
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
		switch (v.getId()) {
		case R.id.back_tv:

			// 后退按钮触发js
			if (webView.canGoBack()) {
				Logger.log("fw", "有历史记录");
				// From KitKat on, a blank or "null" result from doBack() means the page did not
				// handle back, so history back is used. Older versions run doBack() and go back at
				// once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// 执行Js方法
					Logger.log("fw", "4.4.4版本以上");
					// 适用于4.4.4之后的版本
					webView.evaluateJavascript("doBack()", new ValueCallback() {

						@Override
						public void onReceiveValue(Object value) {
							onJsReturn((String) value);
						}

						public void onJsReturn(String value) {
							Logger.log("fw", "调用js返回值:" + value);
							if (StringUtils.isBlank(value)
									|| "null".equals(value)) {
								webView.goBack();
							}
						}
					});
				} else {
					Logger.log("fw", "4.4.4版本以下");
					// 适用于4.4.4之前的版本
					webView.loadJavaScript("doBack()");
					webView.goBack();

				}
			} else {
				// With no history, the screen closes with RESULT_OK.
				setResult(Activity.RESULT_OK);
				finish();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected boolean handleValueRequest(List<String> pageValues,
			Map<String, String> param, String callBackMethod) {
		super.handleValueRequest(pageValues, param, callBackMethod);

		// The base handler runs first. A null or empty map returns true, and otherwise false.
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
	protected boolean handleJumpRequest(Map<String, String> param) {
		super.handleJumpRequest(param);

		// The base handler runs first, and the same null-or-empty rule gives true.
		if (param == null || param.size() == 0) {
			return true;
		}
		String jumpTypeValue = param.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>" + jumpTypeValue);
		if ("".equals(jumpTypeValue)) {

		} else if ("".equals(jumpTypeValue)) {

		}
		return false;
	}

	/**
	 * 动态刷新标题中的按钮
	 */
	protected void requestUserInfo() {
		// "1" shows the right area, adding the image when rightImage is non-zero and the text when
		// rightText is non-blank, both clicking back to onClick. "2" hides the area, and any other
		// value leaves it untouched.
		if ("1".equals(titleShowType)) {
			// 可以显示右侧控件了
			titleBar3.setRightFunctionLayoutVisibility(View.VISIBLE);
			if (rightImage != 0) {
				titleBar3.setRightImage1(rightImage);
				titleBar3.setRightImage1ClickListener(this);
			}
			if (!StringUtils.isBlank(rightText)) {
				titleBar3.setRightText(rightText);
				titleBar3.setRightTextClickListener(this);
			}
		} else if ("2".equals(titleShowType)) {
			titleBar3.setRightFunctionLayoutVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 移除视图
		if (webView != null && webViewContainer != null) {
			webViewContainer.removeView(webView);
		}

	}
}
