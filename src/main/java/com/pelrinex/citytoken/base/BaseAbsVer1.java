/*
 * Hosts a web page in a WebView and lets its scripts drive native behavior. onCreate configures
 * the WebView, reads the page URL and title-bar settings from the launching Intent's extras, loads
 * the URL, and registers a JsBridgeComponent that routes script calls to doOperation, which
 * dispatches to handleJumpRequest or handleValueRequest. A second script interface posts message
 * 16 to the handler, so the history clear runs in handleMessage on the main thread. The Back key
 * first dismisses an open popup, and finishes the activity when the page has no history left.
 */
package com.pelrinex.citytoken.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.CustomPopupWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseAbsVer1 extends BaseActivity implements android.os.Handler.Callback,JsBridgeComponent.OperationCallback {

	/**
	 * 网页JS组件
	 */
	protected JsBridgeComponent componentController;
	/**
	 * 上传文件
	 */
	protected static final String UPLOAD_PATH ;
	/**
	 * Created in onCreate and destroyed in onDestroy; handleMessage and the key handling assume it
	 * is non-null.
	 */
	protected BaseWebView webView;
	/**
	 * Bound to this activity as its Callback on the thread that runs onCreate, so messages posted
	 * from the script interface reach handleMessage there.
	 */
	protected Handler handler;
	protected ImageStore activityHelper;

	static {
		// 设置上传文件路径
		UPLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ ".citytoken" + File.separator + "oneCardImg" + File.separator
				+ "upload" + File.separator;
	}


	/**
	 * 转换json工具类
	 */
	protected Gson jsonConverter = new Gson();
	/**
	 * 页面标题（TitleBar的标题）
	 */
	protected String title = "";
	/** TitleBar右侧文字 */
	protected String rightText = "";
	/** TitleBar右侧图标 */
	protected int rightImage ;
	/** 页面的TitleBar显示方式 */
	protected String titleShowType = "";
	/** 页面的URL地址 */
	protected String webUrl = "";
	protected int listenerType = 0;
	protected String backFunction = "";
	protected String clearHistory = "";
	protected String backType = "";
	/** 公共的TitleBar */
	protected TitleBar titleBar;
	/**
	 * Checked by dispatchKeyEvent: while it is showing, Back only dismisses it.
	 */
	protected CustomPopupWindow popupWindow;
	/**
	 * Shown and hidden by page scripts through the openLoadWait and closeLoadWait value requests.
	 */
	protected LoadingDialog loadingDialog;
	/**
	 * 请求回调方法名称
	 */
	protected String callbackMethod;
	/**
	 * Order matters: the handler must exist before the script interface can post to it, and the
	 * extras must be read before loadUrl. With no extras at all, webUrl keeps its empty default
	 * and that empty URL is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		activityHelper = new ImageStore(this);
		DeviceUtil config = new DeviceUtil(this);
		// 信息加载提示框
		loadingDialog = new LoadingDialog(this, "信息加载中...",
				false);
		/********************************Application以外申请的WEBVIEW，在onDestroy中需要调用destroy方法********************************/
		webView = new BaseWebView(this);

		fixWebView(webView);

		// 设置屏蔽掉保存密码的提示框
		webView.getSettings().setSavePassword(false);
		// 隐藏放大缩小按钮
		webView.getSettings().setDisplayZoomControls(false);
		// 开启JavaScript支持
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置缓存模式（不使用缓存）
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Appends the app version name and a platform marker to the default user agent, so pages
		// can tell they run inside this app.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
				ua + ";citytoken/" + config.getVersionName() + ";citytoken/"
						+ "Android");

		// Scripts call getShareData.ClearHistory(...); the argument is ignored.
		webView.addJavascriptInterface(new GetShareDataInterface(), "getShareData");


		// 尝试获取Intent传递过来的参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				// A blank or missing webUrl falls back to a fixed error page instead of loading
				// nothing.
				webUrl = StringUtils.isBlank(bundle.getString("webUrl")) ? "http://news.service.example/404" : bundle.getString("webUrl");
				title = bundle.getString("title");
				rightText = StringUtils.isBlank(bundle.getString("rightText")) ? "" : bundle.getString("rightText");
				try {
					// rightImage arrives as a string: blank gives 0, and non-numeric text such as
					// "abc" is caught and also gives 0, so a bad value does not abort the rest of
					// the parsing.
					rightImage = StringUtils.isBlank(bundle.getString("rightImage")) ? 0 : Integer.parseInt(bundle.getString("rightImage"));
				} catch (NumberFormatException e) {
					rightImage = 0;
				}
				titleShowType = StringUtils.isBlank(bundle.getString("titleShowType")) ? "2" : bundle.getString("titleShowType");
				Logger.log("fw", "webUrl=" + webUrl+";rightText="+rightText+";rightImage="+rightImage+";titleShowType="+titleShowType);
			} catch (Exception e) {
				// Any other failure while reading extras resets these fields to empty;
				// titleShowType keeps whatever was set before the failure, and the empty webUrl is
				// then loaded.
				webUrl = "";
				title ="";
				rightText = "";
				rightImage = 0;
			}
		}
		webView.loadUrl(webUrl);
		// The bridge is created after loadUrl has been called, wired to this activity as its
		// OperationCallback, and registered under the name baseComponents.
		componentController = new JsBridgeComponent(this, webView);
		componentController.setOperationCallback(this);
		webView.registerComponents("baseComponents", componentController);
	}



	@Override
	public boolean handleMessage(Message msg) {
		// Only what 16, posted by ClearHistory, is handled; returning false lets the Handler's own
		// handleMessage run as well.
		switch(msg.what){
			case 16:{
				Logger.log("fw", "webView.clearHistory()");
				webView.clearHistory();
				break;
			}
			default:break;
		}
		return false;
	}

	@Override
	public String doOperation(String operationName, List<String> keys, Map<String, String> param, String callbackJs) {
		// The return value goes back to the bridge: callbackJs is returned only when a jump
		// request was not carried out (empty parameters, blank or unknown jumpPage, or no matching
		// activity); every other path, including all value and interface requests, returns null.
		if ("interface_request".equals(operationName)) {
			return null;
		} else if ("jump_request".equals(operationName)) {
			if (handleJumpRequest(param)) {
				return callbackJs;
			}
		} else if ("value_request".equals(operationName)) {
			if (handleValueRequest(keys, param, callbackJs)) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 获取值
	 */
	protected boolean handleValueRequest(List<String> keys,Map<String, String> param, String callbackJs) {
		// Returns true only for null or empty parameters; any non-empty map returns false, whether
		// or not valueType matched.
		if (param != null && param.size() != 0) {
			// 获取valueType标识对应的值
			String base_valueTypeValue = param.get("valueType");
			Logger.log("fw", "base_valueTypeValue==>" + base_valueTypeValue);
			if ("openLoadWait".equals(base_valueTypeValue)) {
				if (loadingDialog != null) {
					loadingDialog.showDialog();
				}
			} else if ("closeLoadWait".equals(base_valueTypeValue)) {
				if (loadingDialog != null && loadingDialog.isDialogShowing()) {
					loadingDialog.dismissDialog();
				}
			} else if ("popWindow".equals(base_valueTypeValue)) {
				callbackMethod = param.get("callBackMethod");
				String popTitle = param.get("popTitle");
				// Built now and run only on confirm: with callBackMethod "onDone" and callbackJs
				// "'ok'", confirming runs onDone('ok') in the page.
				final String popCallback = callbackMethod + "(" + callbackJs + ")";
				new SweetAlertDialog(BaseAbsVer1.this, SweetAlertDialog.WARNING_TYPE)
						.setTitleText("信息提示")
						.setContentText(popTitle)
						.setConfirmText("确定")
						.showCancelButton(false)
						.showContentText(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						webView.loadJavaScript(popCallback);
					}
				}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
						.show();
			}
			return false;
		}
		return true;
	}

	/**
	 * 页面跳转
	 */
	protected boolean handleJumpRequest(Map<String, String> param) {
		// Returns false only after startActivity; each early exit returns true so doOperation
		// hands callbackJs back.
		if (param != null && param.size() != 0) {
			// 获取jumpType标识对应的值
			String base_jumpTypeValue = param.get("jumpType");
			Logger.log("fw", "base_jumpTypeValue==>" + base_jumpTypeValue);
			// The isAuth jump does not end the method; if jumpPage is also set, a second activity
			// is started too.
			if ("isAuth".equals(base_jumpTypeValue)) {
				// 判断实名认证是否通过
				JumpRouter.doJump(BaseAbsVer1.this, "abssmrz", null);
			} else if ("".equals(base_jumpTypeValue)) {

			}
			String jumpPage = param.get("jumpPage");
			if (StringUtils.isBlank(jumpPage)) {
				return true;
			}

			String isProvideParams = param.get("isProvideParams");
			Class<?> targetClass = null;
			try {
				// jumpPage must be a fully qualified class name; an unknown name is logged and
				// treated as a failed jump.
				targetClass = Class.forName(jumpPage);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return true;
			}
			Intent intent = new Intent(BaseAbsVer1.this, targetClass);
			// A null result means no activity is declared for that class, so the Intent is not
			// started.
			if (getPackageManager().resolveActivity(intent, 0) == null) {// 不是本应用的页面
				return true;
			}

			if ("1".equals(isProvideParams)) {

				String jumpParams = param.get("jumpParams");
				Bundle bundle = new Bundle();
				Iterator<?> iterator = null;
				try {
					// Each top-level key of the jumpParams JSON becomes a string extra, e.g.
					// {"id":"7","from":"home"} gives extras id=7 and from=home. If the JSON cannot
					// be parsed, the activity still starts with whatever extras were added.
					JSONObject jsonObject = new JSONObject(jumpParams);
					iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next() + "";
						Logger.log("fw", "key==>" + key);
						bundle.putString(key, JSONUtils.getString(jumpParams, key, ""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
			}
			startActivity(intent);
			return false;
		}
		return true;
	}


	/**
	 * 检查网络是否可用
	 */
	protected boolean checkCommUtils() {
		// commUtils comes from the base activity; returns true exactly when it reports the network
		// as available.
		if (!commUtils.isNetworkAvailable()) {
			return false;
		}
		return true;
	}


	/**
	 * 按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of Back is handled here, so holding the key does not repeat
		// this logic.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// An open popup takes priority: it is dismissed, and skipping super keeps the default
			// Back handling from running.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				return false;
			}
			// 判断返回按钮点击监听事件
			if(!webView.canGoBack()){
				// With no page history left the activity finishes; the event then still goes to
				// super.
				finish();
			}
		}

		return super.dispatchKeyEvent(event);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}

		if (componentController != null)
			componentController = null;
	}

	/**
	 * Exposed to page scripts as getShareData. Its method is called on a WebView background
	 * thread, so it only posts a message and leaves the WebView call to handleMessage on the main
	 * thread.
	 */
	protected class GetShareDataInterface {

		@JavascriptInterface
		public void ClearHistory(String str) {

			Message msg = new Message();
			msg.what = 16;

			handler.sendMessage(msg);
		}
	}
}
