/*
 * Hosts a web page in a shared layout and answers two requests from the page's script: a value
 * request whose valueType is "getPageParams" sends page_params back through a getPageParams(...)
 * call, and a jump request whose jumpType is "finishView" closes the activity. onCreate sets up
 * the title bar, registers itself for page-finish callbacks, hands the title bar and the three
 * layouts to setBrowserCoreListener, and then puts the inherited webView inside webLayout.
 * onDestroy takes it out again. After every finished page load, the title bar's right-side
 * functions are built again. The base class's valueRequest and jumpRequest always run before this
 * class's own handling.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

/**
 * 如果修改了页面加载的方式请修改具有相同布局样式xml文件的Activity
 */

public class AbsMyAddressActivity extends BaseAbsVer3 implements
		Handler.Callback, View.OnClickListener, BaseAbsVer3.PageFinishListener {

	/************** ui *********************/
	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webLayout;

	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;

	@ViewInject(id = R.id.result_title_tv)
	protected TextView errorText;

	/**
	 * The annotation sends clicks to onClick, but onClick only has a case for back_tv.
	 */
	@ViewInject(id = R.id.refresh, listenerName = "onClick", methodName = "onClick")
	protected Button refreshButton;

	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;

	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backText;

	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	protected android.widget.ImageView rightImageText;

	@ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightText;
	/************** ui *********************/

	protected TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before findViewById can find title_bar.
		setContentView(R.layout.activity_base_ver1_abs);
		
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImage1Visibility(View.GONE);
		errorText.setText("网页加载失败,请刷新页面重试！");

		// initTitle runs before mTitle is applied, and a blank mTitle leaves the title bar as it
		// already is.
		initTitle();
		if (!StringUtils.isBlank(mTitle)) {
			titleBar.setTitle(mTitle);
		}
		// With this in place, the base class calls onPageFinish each time a page finishes loading.
		setmOnPageFinishListener(this);
		
		setBrowserCoreListener(titleBar, webLayout, loadingLayout,progressLayout);
		
		// webView is added last, after every listener and layout has been passed to the base
		// class.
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
				backEvent();
				break;

			default:
				break;
		}
	}
	
	//安卓主动调用js传递参数
	@Override
	protected boolean valueRequest(List<String> params,
			Map<String, String> valueMap, String callBackMethod) {
		super.valueRequest(params, valueMap, callBackMethod);
		// A null or empty map returns true; any non-empty map returns false, whatever its
		// valueType.
		if(valueMap != null && valueMap.size() != 0){
			String valueTypeValue = valueMap.get("valueType");
			Logger.log("fw", "Child_valueTypeValue==>"+valueTypeValue);
			// jsMethod comes from the map's "callBackMethod" entry, not from the parameter, and is
			// null when the key is missing.
			jsMethod = valueMap.get("callBackMethod");
			//根据不同需求的valueType做出不同的回调
			if(!"".equals(valueTypeValue)){
				if("getPageParams".equals(valueTypeValue)){
					// page_params is joined in as raw script text: if it is {"a":1}, the page runs
					// getPageParams({"a":1}).
					webView.loadJavaScript("getPageParams("+page_params+")");
				}
			}
			return false;
		}else{
			return true;
		}
	}
	
	//通用协议功能js调用原生代码方法处理方法
	@Override
	protected boolean jumpRequest(Map<String, String> requestParams) {
		super.jumpRequest(requestParams);
		// Same return rule as valueRequest: true only for a null or empty map.
		if(requestParams != null && requestParams.size() != 0){
			String jumpTypeValue = requestParams.get("jumpType");
			Logger.log("fw", "Child_jumpTypeValue==>"+jumpTypeValue);
			if(!"".equals(jumpTypeValue) ){
				if("finishView".equals(jumpTypeValue)){
					//页面摧毁！
					AbsMyAddressActivity.this.finish();
				}else if("".equals(jumpTypeValue)){
					
				}
			}
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 如果子类有需要直接从子类定义的
	 */
	protected void initTitle() {
		initTitleFunc(titleBar, this);
	}
	
	//页面刷新成功之后将重新定义标题的右侧按钮
	@Override
	public String onPageFinish(String url) {
		// Buttons are rebuilt after each load because the newly shown page may need different
		// right-side functions.
		initTitleFunc(titleBar, this);
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first, then the view is detached from the layout.
		if (webView != null && webLayout != null) {
			webLayout.removeView(webView);
		}
	}
	
}
