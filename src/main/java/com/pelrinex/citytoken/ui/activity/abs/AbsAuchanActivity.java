/*
 * Hosts the web view from BaseAbsVer3 inside this layout's container and answers two kinds of page
 * request. onCreate wires the title bar, registers this class as the page-finish listener, hands
 * the container, loading and progress views to setBrowserCoreListener, and only then adds webView
 * to the container; onDestroy removes it again after the base teardown. Value and jump requests
 * run the base handling first, then this class's own branch on valueType or jumpType.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

import java.util.List;
import java.util.Map;

public class AbsAuchanActivity extends BaseAbsVer3 implements Handler.Callback,
		View.OnClickListener,BaseAbsVer3.PageFinishListener {

	protected TitleBar titleBar;

	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webViewContainer;
	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;
	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backText;
	@ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightFunctionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setLeftImage1Visibility(View.GONE);
		initTitle();
		// A non-blank mTitle is placed on the bar after initTitle has run.
		if (!StringUtils.isBlank(mTitle)) {
			titleBar.setTitle(mTitle);
		}
		setmOnPageFinishListener(this);
		setBrowserCoreListener(titleBar, webViewContainer, loadingLayout,
				progressLayout);
		webViewContainer.addView(webView);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			default:
				return false;
		}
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

	/**
	 * 获取页面传过来的参数
	 */
	@Override
	protected boolean valueRequest(List<String> dataLayerName,
			Map<String, String> value, String webFrame) {
		super.valueRequest(dataLayerName, value, webFrame);
		// A null or empty map returns true before any lookup; every other case returns false after
		// its branch.
		if (value == null || value.size() == 0) {
			return true;
		}
		String valueType = value.get("valueType");
		Logger.log("fw", "Child_valueTypeValue==>" + valueType);

		if ("getPageParams".equals(valueType)) {
			// The page names its own callback, and page_params is passed in single quotes as one
			// string argument: callBackMethod "onParams" with page_params a=1 runs
			// onParams('a=1').
			jsMethod = value.get("callBackMethod");
			// 通过页面指定的回调方法返回页面参数
			webView.loadJavaScript(jsMethod + "('" + page_params + "')");
		} else if ("".equals(valueType)) {

		} else if ("".equals(valueType)) {

		}
		return false;
	}

	/**
	 * 获取js传过来的JumpType控制页面跳转,在子类中执行自己的跳转
	 */
	@Override
	protected boolean jumpRequest(Map<String, String> value) {
		super.jumpRequest(value);
		if (value == null || value.size() == 0) {
			return true;
		}
		String jumpType = value.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>" + jumpType);
		// finishView closes this activity; other jump types get no handling here beyond the base
		// call.
		if ("finishView".equals(jumpType)) {
			this.finish();
		} else if ("".equals(jumpType)) {

		} else if ("".equals(jumpType)) {

		}
		return false;
	}

	protected void initTitle() {
		initTitleFunc(titleBar, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks let this run even if either view was never set.
		if (webView != null && webViewContainer != null) {
			webViewContainer.removeView(webView);
		}
	}

	@Override
	public String onPageFinish(String url) {
		return null;
	}
}
