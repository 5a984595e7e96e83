/*
 * Shows a web page in the same shared layout and adds navigation driven by the title bar and by
 * the page's script. onCreate fills in the right-hand title functions from titleShowType, applies
 * any given title, and sets a BrowserCoreListener. That listener switches between the web, loading
 * and progress layouts using checkCommUtils, takes the title from the page when none was given,
 * and shows the left image only when there is web history. The title back button and the hardware
 * back key both step back through web history before closing the activity. The right text either
 * opens this activity again as a record list (action "apply_banshi") or, from that list, opens
 * AbsWorkHallActivity. A "doWork" jump request opens AbsStandardWorkActivity with ids read from
 * its JSON params.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer1;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

/**
 * 如果修改了页面加载的方式请修改具有相同布局样式xml文件的Activity
 */

public class AbsMyWorkListVer2Activity extends BaseAbsVer1 implements
		Handler.Callback, View.OnClickListener {

	/************** ui *********************/
	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webLayout;

	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;
	
	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;
	
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backText;
	
	/**
	 * This is a TextView bound to the image id, and onClick has no case for that id.
	 */
	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightImageText;
	/************** ui *********************/


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImage1Visibility(View.GONE);

		// The right functions are set up before the title, using titleShowType, rightImage and
		// rightText from the base class.
		initRightFunction();
		// When title is blank, onProgressChanged and onReceivedTitle fill the title in from the
		// page.
		if (!StringUtils.isBlank(title)) {
			titleBar.setTitle(title);
		}
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// While no title was given, every progress update reads the page's title again.
				if(StringUtils.isBlank(title)){
					String newTitle = view.getTitle();
					titleBar.setTitle(newTitle);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// At page start, a true checkCommUtils shows the web and progress layouts; a false
				// one shows only the loading layout.
				if(checkCommUtils()){
					webLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}else{
					webLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				return false;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if(StringUtils.isBlank(AbsMyWorkListVer2Activity.this.title)){
					titleBar.setTitle(title);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The left title image is shown only while the web view has pages to go back to.
				if(view.canGoBack()){
					titleBar.setLeftImage1Visibility(View.VISIBLE);
				}else{
					titleBar.setLeftImage1Visibility(View.GONE);
				}
				
				// Same switch as onPageStarted, except the progress layout is always hidden once
				// loading finishes.
				if(checkCommUtils()){
					webLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}else{
					webLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				
			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				return false;
			}
		});
		// The view is added only after its listener is set.
		webLayout.addView(webView);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		}
		return false;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.back_tv:
			// The back button goes back through web history first and closes the activity only
			// when there is none left.
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		case R.id.right_function_text_1:
			// getAction is checked for null before equals, so an intent with no action goes to the
			// else branch.
			if(getIntent().getAction() != null && getIntent().getAction().equals("apply_banshi")){
				Intent intent = new Intent(this,AbsWorkHallActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", "http://www.portal.example/csl-activity/affairOffice/index");
				intent.putExtras(bundle);
				this.startActivity(intent);
			}else{
				// The new instance has action "apply_banshi", so in it this same button opens
				// AbsWorkHallActivity. titleShowType "1" makes initRightFunction show the "申请办事"
				// right text.
				Intent intent = new Intent(this,AbsMyWorkListVer2Activity.class);
				intent.setAction("apply_banshi");
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", "http://www.portal.example/csl-activity/bsjl/showWsbsList");
				bundle.putString("title", "我的办事记录");
				bundle.putString("rightText", "申请办事");
				bundle.putString("titleShowType", "1");
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 通用协议功能js调用原生代码方法处理方法
	 * @param params  js中的参数列表
	 */
	@Override
	protected boolean handleValueRequest(List<String> params,
			Map<String, String> valueMap, String callBackMethod) {
		super.handleValueRequest(params, valueMap, callBackMethod);
		// A null or empty map returns true; any non-empty map returns false.
		if(valueMap != null && valueMap.size() != 0){
			String valueTypeValue = valueMap.get("valueType");
			Logger.log("fw", "Child_valueTypeValue==>"+valueTypeValue);
			//根据不同需求的valueType做出不同的回调
			if(!"".equals(valueTypeValue)){
				if("".equals(valueTypeValue)){
					
				}
			}
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 通用协议功能js调用原生代码的跳转方法
	 * @param requestMapParams 参数列表
	 */
	@Override
	protected boolean handleJumpRequest(Map<String, String> requestMapParams) {
		super.handleJumpRequest(requestMapParams);
		if(requestMapParams != null && requestMapParams.size() != 0){
			String jumpTypeValue = requestMapParams.get("jumpType");
			Logger.log("fw", "Child_jumpTypeValue==>"+jumpTypeValue);
			// "doWork" carries a JSON string under "params", and three ids are read from it.
			if("doWork".equals(jumpTypeValue)){
				String doWorkRequestParams = requestMapParams.get("params");
				// "" is the fallback, so a missing key is passed on as an empty string rather than
				// null.
				String workId = JSONUtils.getString(doWorkRequestParams, "workId", "");
				String isGet = JSONUtils.getString(doWorkRequestParams, "isGet", "");
				String workDetId = JSONUtils.getString(doWorkRequestParams, "workDetId", "");
				
				// The new activity gets the three ids next to its own webUrl and title.
				Intent intent = new Intent(this,AbsStandardWorkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", "http://news.portal.example/topic/reborn/index.html#/Entrance");
				bundle.putString("title", "办事申请");
				bundle.putString("workId", workId);
				bundle.putString("isGet", isGet);
				bundle.putString("workDetId", workDetId);
				
				intent.putExtras(bundle);
				startActivity(intent);
			}else if("".equals(jumpTypeValue)){
				
			}
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 根据titleShowType设置标题栏右侧的功能按钮
	 */
	protected void initRightFunction() {
		// "1" shows the right layout and sets whichever of image and text are present, "2" hides
		// it, and any other value leaves it unchanged.
		if ("1".equals(titleShowType)) {
			titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
			// A rightImage of 0 means no image is set and no click listener is added for it.
			if (rightImage != 0) {
				titleBar.setRightImage1(rightImage);
				titleBar.setRightImage1ClickListener(this);
			}
			if (!StringUtils.isBlank(rightText)) {
				titleBar.setRightText(rightText);
				titleBar.setRightTextClickListener(this);
			}
		} else if ("2".equals(titleShowType)) {
			titleBar.setRightFunctionLayoutVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		// super.onDestroy runs first, then the web view is detached from webLayout.
		super.onDestroy();
		if (webView != null && webLayout != null) {
			webLayout.removeView(webView);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down is handled; key-ups and auto-repeats go straight to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				// 首先关闭对话框
				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
					// Returning before super means this press only closes the dialog and does not
					// also go back.
					return false;
				} else if (!webView.canGoBack()) {
					// With no history left, the activity finishes. Otherwise nothing happens here,
					// and the event still goes on to super.
					finish();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
