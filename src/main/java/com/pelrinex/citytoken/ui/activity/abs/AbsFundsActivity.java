/*
 * Hosts the funds web pages in the base web-view activity and links certain page actions to native
 * screens. The browser listener records the last load error and toggles between the page, loading
 * and progress layouts using verifyInfo(). A host-lookup failure also shows the loading layout.
 * Links containing the citytoken openvc marker go to JumpRouter, and jump requests "extractGjj"
 * and "payGjjProve" open native activities. Both right-hand title controls open
 * MyHousingFundActivity.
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
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.activity.GjjHomeActivity;
import com.pelrinex.citytoken.ui.activity.MyHousingFundActivity;
import com.pelrinex.citytoken.ui.activity.gongjijin.PublicAccumulationFundActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

/**
 * 描述：资金类页面（公积金）
 */
public class AbsFundsActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener
{
	/**
	 * Receives the shared web view in onCreate; onDestroy detaches it again.
	 */
	@ViewInject(id=R.id.abs_webview)
	protected LinearLayout webViewContainer;
	
	@ViewInject(id=R.id.ll_jiazai)
	protected LinearLayout loadingLayout;
	
	@ViewInject(id=R.id.progressDialog)
	protected LinearLayout progressDialogLayout;
	
	@ViewInject(id=R.id.back_tv, listenerName="onClick", methodName="onClick")
	protected TextView backButton;
	
	@ViewInject(id=R.id.right_function_image_1,listenerName="onClick", methodName="onClick")
	protected ImageView rightImageView;
	
	@ViewInject(id =R.id.right_function_text_1,listenerName="onClick", methodName="onClick")
	protected TextView rightTextButton;
	
	/** 标题栏 */
	protected TitleBar titleBar;
	
    
    /**
     * titleBar is looked up after setContentView. A non-blank mTitle then fixes the title, so the
     * listener only copies page titles while mTitle is blank.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		
		titleBar = (TitleBar) this.findViewById(R.id.title_bar);
		titleBar.setLeftImage1Visibility(View.GONE);
		setupTitleBar();
		
		if (!StringUtils.isBlank(mTitle))
		{
			titleBar.setTitle(mTitle);
		}
		
		// The callbacks share webErrorCode: it is cleared at each page start, set on error, and
		// checked at page finish.
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (StringUtils.isBlank(mTitle))
				{
					titleBar.setTitle(title);
				}
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (StringUtils.isBlank(mTitle))
				{
					String pageTitle = view.getTitle();
					titleBar.setTitle(pageTitle);
				}
			}
			
			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				return false;
			}
			
			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Kept for onPageFinished, which shows the loading layout instead of the page when
				// the code is ERROR_HOST_LOOKUP.
				webErrorCode = errorCode;
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clearing the code at each start stops a failed earlier load from hiding the next
				// page.
				webErrorCode = 0;
				if (!verifyInfo())
				{
					webViewContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressDialogLayout.setVisibility(View.GONE);
				}else
				{
					webViewContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressDialogLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if (view.canGoBack()) 
				{
					titleBar.setLeftImage1Visibility(View.VISIBLE);
				}
				else 
				{
					titleBar.setLeftImage1Visibility(View.GONE);
				}
				// If verifyInfo() fails, the loading layout always wins, whatever webErrorCode
				// holds.
				if (!verifyInfo())
				{
					webViewContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressDialogLayout.setVisibility(View.GONE);
				}else//没网的话就显示出错界面
				{
					// Only ERROR_HOST_LOOKUP switches to the loading layout; any other recorded error still shows
					// the page.
					if (WebViewClient.ERROR_HOST_LOOKUP == webErrorCode)
					{
						webViewContainer.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						progressDialogLayout.setVisibility(View.GONE);
					}else
					{
						webViewContainer.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						progressDialogLayout.setVisibility(View.GONE);
					}
				}
				// Re-applies the title-bar buttons after each load.
				setupTitleBar();
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs with the openvc marker are handed to JumpRouter, and its result decides
				// whether the web view skips loading them. Every other URL returns false and loads
				// in place.
				if (url.contains("citytoken://openvc?vcname="))
				{
					return JumpRouter.handleNewsDetailExternalUrl(AbsFundsActivity.this, url);
				}
				return false;
			}
		});
		
		webViewContainer.addView(webView);
		
	}
    
    
	/**
	 * Handles no codes of its own, only the superclass handling, and always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what)
		{
		
		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * The back text calls backEvent. The right image and the right text both start
	 * MyHousingFundActivity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.back_tv:
			backEvent();
			break;
		case R.id.right_function_image_1:
		case R.id.right_function_text_1:
			Intent intent = new Intent(AbsFundsActivity.this,MyHousingFundActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	
	//处理H5想客户端传递的值的数据
	@Override
	protected boolean valueRequest(List<String> fellowStep, Map<String,String> methodInfo, String destinationUrl)
	{
		// After the superclass, a null or empty map returns true. Otherwise the valueType is
		// logged and false is returned; no valueType triggers native work here.
		super.valueRequest(fellowStep, methodInfo, destinationUrl);
		
		if(methodInfo==null||methodInfo.size()==0){//如果没有得到有效的值，就直接忽略
			return true;
		}
		
		String valueTypeValue = methodInfo.get("valueType");
		Logger.log("fw", "Child_valueTypeValue==>"+valueTypeValue);
		if("".equals(valueTypeValue)){
			//待写
		}else if("".equals(valueTypeValue)){
			
		}
		
		return false;
	}
	
	//处理H5向客户端传递跳转的数据
	@Override
	protected boolean jumpRequest(Map<String,String> methodInfo)
	{
		// After the superclass, a null or empty map returns true. "extractGjj" opens
		// GjjHomeActivity and "payGjjProve" opens PublicAccumulationFundActivity. Other values
		// only log, and the method returns false.
		super.jumpRequest(methodInfo);
		
		if(methodInfo==null||methodInfo.size()==0){//如果没有得到有效的值，就直接忽略
			return true;
		}
		
		String jumpTypeValue = methodInfo.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>"+jumpTypeValue);
		
		if("extractGjj".equals(jumpTypeValue)){
			//提取公积金
			Intent intent = new Intent(AbsFundsActivity.this,GjjHomeActivity.class);
			startActivity(intent);
		}else if("payGjjProve".equals(jumpTypeValue)){
			//公积金纳税证明
			Intent intent = new Intent(AbsFundsActivity.this,PublicAccumulationFundActivity.class);
			startActivity(intent);
		}
		return false;
	}
	
	
	//初始化标题栏功能按钮
	protected void setupTitleBar()
	{
		// Only the standard setup from initTitleFunc; no title gets special handling here.
		initTitleFunc(titleBar, this);
	}
    
	@Override
	public void onDestroy() {
		// Removing the web view after the superclass teardown detaches it from this activity's
		// container.
		super.onDestroy();
		if (null != webView && null != webViewContainer)
		{
			webViewContainer.removeView(webView);
		}
	}	
}
