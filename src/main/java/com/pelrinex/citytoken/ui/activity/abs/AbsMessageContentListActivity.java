/*
 * Shows a web page inside this screen and handles the page's requests for values and jumps.
 * onCreate sets up the title bar, keeps the "page_params" extra, and places the base class's web
 * view into its container. The back button first asks the page to handle back through doBack().
 * The right title button picks a popup or a new screen by comparing webUrl. The popupType and
 * selectPhotoPopupWindow fields link showPopup to the two private listeners. Those listeners call
 * JavaScript functions in the page.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.activity.message.MessageHomeActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * As a PageFinishListener, onPageFinish runs refreshTitle after each load, so the title buttons
 * follow whatever page is now shown.
 */
public class AbsMessageContentListActivity extends BaseAbsVer3 implements
		Handler.Callback, View.OnClickListener, BaseAbsVer3.PageFinishListener {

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
	protected ImageView rightImageButton;
	@ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightTextButton;

	/**
	 * Set from the page's "type" value in valueRequest; "0" on the follow page hides the right
	 * title area.
	 */
	String fwcType;
	/**
	 * Tells showPopup which listener to attach: "msg_gz" gives the follow/share popup and
	 * "msg_savepic" gives the save-picture popup.
	 */
	String popupType="msg_gz";
	/**
	 * Relative folder for saved images, appended both to imageUtil's root path and to the path
	 * shown in the success toast.
	 */
	protected static final String uploadDir = "message" + File.separator
			+ "upload" + File.separator;
	/**
	 * Holds an empty string rather than null when the extra is blank, so it can be placed straight
	 * into a JavaScript call or passed on to a new instance.
	 */
	private String pageParams = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		app.addActivity(this);
		/** 标题控件 */
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImage1Visibility(View.GONE);
		refreshTitle();// 初始化标题
		if (!StringUtils.isBlank(mTitle))
			titleBar.setTitle(mTitle);// 为标题赋值
		
		Bundle extras = getIntent().getExtras();
		// Blank or missing "page_params" becomes "", so the callback in valueRequest receives no
		// argument rather than the text "null".
		pageParams = StringUtils.isBlank(extras.getString("page_params")) ? ""
				: extras.getString("page_params");
		
		// 设置WebView的辅助显示端
		this.setmOnPageFinishListener(this);
		// Hands the base class the title bar and the content, loading and progress layouts before
		// the web view is added to its container.
		this.setBrowserCoreListener(this.titleBar, this.webViewContainer,
				this.loadingLayout, progressLayout);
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
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_tv:
			// 后退按钮触发js
			if (webView.canGoBack()) {
				Logger.log("fw", "有历史记录");
				// From KitKat on, evaluateJavascript reports doBack()'s result. A function that
				// returns nothing arrives as the string "null", and a blank or "null" result falls
				// back to goBack(). Any other value means the page handled back itself.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					//执行Js方法
					Logger.log("fw", "4.4.4版本以上");
					//适用于4.4.4之后的版本
					webView.evaluateJavascript("doBack()", new ValueCallback() {
						
						@Override
						public void onReceiveValue(Object value) {
							onJsReturn((String)value);
						}
						
						public void onJsReturn(String value) {
							Logger.log("fw", "调用js返回值:"+value);
							if(StringUtils.isBlank(value) || "null".equals(value)){
								webView.goBack();
							}
						}
					});
				}else{
					// Older versions cannot read the script's result, so doBack() is fired and
					// history back follows at once.
					Logger.log("fw", "4.4.4版本以下");
					//适用于4.4.4之前的版本
					webView.loadJavaScript("doBack()");
					webView.goBack();
					
				}
			} else {
				// With no page history, the screen closes with RESULT_OK.
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		case R.id.right_function_image_1:
		case R.id.right_function_text_1:
				// Exact string match on webUrl. The follow page gets the follow/share popup and
				// the QR page gets the save-picture popup. Any other page opens a new instance on
				// the follow page, carrying over pageParams and the title, with titleShowType "1".
				if (webUrl.equals("http://news.citytoken.cn/topic/serviceWindow/v275/#/serviceFollow")) {
					popupType = "msg_gz";
					showPopup(popupType);
				}else if(webUrl.equals("http://news.citytoken.cn/topic/serviceqr/")){
					popupType = "msg_savepic";
					showPopup(popupType);
				} else {
					intent = new Intent(this,
							AbsMessageContentListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("webUrl",
							"http://news.citytoken.cn/topic/serviceWindow/v275/#/serviceFollow");
					bundle.putString("page_params", pageParams);
					bundle.putString("title", mTitle);
					bundle.putString("titleShowType", "1");
					bundle.putString("rightImageUrl",
							"http://cslimg.citytoken.cn/group2/M00/00/E3/rBn8jFq55aOAIqwmAAAB3tyaqPU069.png");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			
			break;
		default:
			break;
		}

	}

	@Override
	protected boolean valueRequest(List<String> pageValues,
			Map<String, String> param, String callBackMethod) {
		super.valueRequest(pageValues, param, callBackMethod);

		// The base class handles the request first. A null or empty map returns true, and every
		// handled request returns false.
		if (param == null || param.size() == 0) {
			return true;
		}

		String valueTypeValue = param.get("valueType");
		Logger.log("fw", "Child_valueTypeValue==>" + valueTypeValue);
		if ("page_params".equals(valueTypeValue)) {
			this.jsMethod = param.get("callBackMethod");
			// pageParams is inserted verbatim as the argument. For example, callback "show" with
			// page_params {"id":3} runs show({"id":3}), and an empty pageParams runs show().
			this.webView.loadJavaScript(this.jsMethod + "(" + pageParams + ")");
		} else if ("savePicture".equals(valueTypeValue)) {
			String picStr = param.get("pictureStr");

			// Keeps only the text after the "base64," marker (7 characters). For example,
			// "data:image/jpeg;base64,AAAA" yields "AAAA".
			String encodeBase64 = picStr.substring(picStr.indexOf("base64,")+7, picStr.length());
			Bitmap tempBitmap = imageUtil.decodeBase64ToBitmap(encodeBase64);
			// A random UUID name stops repeated saves from overwriting one another.
			String fileName = UUID.randomUUID().toString() + ".jpg";
			FileUtils.saveBitmapToGallery(this, tempBitmap,
					imageUtil.getRootPath() + uploadDir,
					fileName);
			// Shows the success message for 2000 ms, naming the file under the external storage
			// directory.
			BaseToast.showToastNotRepeat(
					this,
					"保存成功"
							+ Environment.getExternalStorageDirectory().getPath()
							+ File.separator + ".citytoken" + File.separator
							+ uploadDir + fileName,
					2000);
			
		}else if("fwcType".equals(valueTypeValue)){
			fwcType = param.get("type");
			// refreshTitle runs first, so the visibility set below overrides whatever
			// initTitleFunc set.
			refreshTitle();
			// The right area is hidden only when type is "0" and the web view is currently on the
			// follow page. Every other case shows it.
			if("0".equals(fwcType) && this.webView.getUrl().equals("http://news.citytoken.cn/topic/serviceWindow/v275/#/serviceFollow")){
				 titleBar.setRightFunctionLayoutVisibility(View.GONE);
			}else{
				 titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
			}
		}

		return false;
	}

	@Override
	protected boolean jumpRequest(Map<String, String> param) {
		super.jumpRequest(param);

		if (param == null || param.size() == 0) {
			return true;
		}

		String jumpTypeValue = param.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>" + jumpTypeValue);
		// "follow" reads title and pageValue from the JSON params, defaulting to "". It then
		// clears the activity stack and routes "serviceWindow_hsy" to the service window page with
		// pageValue as page_params.
		if ("follow".equals(jumpTypeValue)) {
			String params = param.get("params");
			String title = JSONUtils.getString(params, "title", "");
			String pageValue = JSONUtils.getString(params, "pageValue", "");
			// 路由展示服务窗
			app.clearActivities();
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("webUrl","http://news.citytoken.cn/topic/serviceWindow/v275/#/serviceWindow");
			paramMap.put("title", title);
			paramMap.put("titleShowType", "1");
			paramMap.put("rightImageUrl",
					"http://static.pelrinex.com/pelrinex/static/webresourcesCsl/img/fwchome.png");
			paramMap.put("page_params", pageValue);
			JumpRouter.doJump(this, "serviceWindow_hsy", paramMap);

		} else if ("nofollow".equals(jumpTypeValue)) {

			// 跳转消息界面
			app.clearActivities();
			// "nofollow" clears the activity stack and opens the message home screen.
			startActivity(new Intent(this, MessageHomeActivity.class));
		}

		return false;
	}

	// 点击事件处理
	private class PopupClickListener implements View.OnClickListener {
		Intent intent = null;

		/**
		 * On the follow popup, select_photo calls focusSet('1') and take_photo calls
		 * shareServiceWindow('1') in the page.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_photo:
				focusFromPopup(intent);
				break;
			case R.id.take_photo:
				shareFromPopup(intent);
				break;
			}

		}
	}
	//保存图片监听事件
	private class TakePhotoClickListener implements View.OnClickListener {
		Intent intent = null;
		/**
		 * On the save-picture popup, only take_photo reacts, asking the page to run
		 * savePicture('1').
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:
				savePictureFromPopup(intent);
				break;
			}
		}
	}
	
	/**
	 * Builds a new popup for the two known types. Any other type reuses whatever
	 * selectPhotoPopupWindow already holds.
	 */
	private void showPopup(String popupType) {
		if("msg_gz".equals(popupType)){
			selectPhotoPopupWindow = new PhotoPopupWindow2(this,
					popupType, new PopupClickListener());
		}else if("msg_savepic".equals(popupType)){
			selectPhotoPopupWindow = new PhotoPopupWindow2(this,
					popupType, new TakePhotoClickListener());
		}
		// Pops up from the bottom with zero offsets, anchored on a freshly inflated copy of this
		// screen's layout.
		if (!selectPhotoPopupWindow.isShowing()) {
			// 设置Popupwindow显示位置（从底部弹出）
			View rootView = LayoutInflater.from(this).inflate(
					R.layout.activity_base_ver1_abs, null);
			selectPhotoPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

		}
	}

	private void shareFromPopup(Intent intent) {
		// Each popup action dismisses the popup before calling into the page.
		selectPhotoPopupWindow.dismiss();
		webView.loadUrl("javascript:shareServiceWindow('1')");
	}

	private void focusFromPopup(Intent intent) {
		selectPhotoPopupWindow.dismiss();
		webView.loadUrl("javascript:focusSet('1')");
	}
	private void savePictureFromPopup(Intent intent) {
		selectPhotoPopupWindow.dismiss();
		webView.loadUrl("javascript:savePicture('1')");
	}

	/**
	 * 动态刷新标题中的按钮
	 */
	protected void refreshTitle() {
		// Runs at creation, after every page load and when the page reports fwcType, with this
		// activity as the title click listener.
		this.initTitleFunc(titleBar, this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the shared web view from this screen's container once the base teardown has
		// run.
		if (webView != null && webViewContainer != null) {
			webViewContainer.removeView(webView);
		}
	}
	@Override
	public String onPageFinish(String url) {
		this.refreshTitle();
		// Returns null after refreshing the title.
		return null;
	}
}
