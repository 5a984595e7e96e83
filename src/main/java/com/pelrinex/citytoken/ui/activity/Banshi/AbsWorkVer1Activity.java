/*
 * Hosts a web page inside a BaseWebView and acts as the native side of its JavaScript bridge.
 * onCreate sets up the view and reads the URL, title and title-bar mode from the launching intent.
 * It also installs a listener that switches between the web container, the no-network layout and
 * the progress layout as pages start and finish. Page calls arrive through the registered
 * JsBridgeComponent in doOperation, which sends jump requests to handleJump and value requests to
 * handleValueRequest. A separate "getShareData" interface lets the page clear back history by
 * posting message 16 to the main-thread handler, and back presses walk web history before closing
 * the activity.
 */
package com.pelrinex.citytoken.ui.activity.Banshi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.pelrinex.citytoken.ui.activity.Laonianka.LaoniankaActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.OneCarHomeActivity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.activity.SpecialWorkApplyActivity;
import com.pelrinex.citytoken.ui.activity.WorkDictionaryGuideActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsStandardWorkActivity;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 办事第一版本的抽象界面
 */
public class AbsWorkVer1Activity extends BaseCityActivity implements
		Handler.Callback, View.OnClickListener,
		JsBridgeComponent.OperationCallback {
	private TitleBar titleBar;
	@ViewInject(id = R.id.abs_webview)
	private LinearLayout webContainer;
	@ViewInject(id = R.id.ll_jiazai)
	private LinearLayout loadingLayout;
	@ViewInject(id = R.id.progressDialog)
	private LinearLayout progressLayout;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	private TextView backText;

	private String title;
	private String titleShowType;
	private LoadingDialog loadingDialog;
	private BaseWebView webView;

	/**
	 * Created in onCreate with this activity as its callback, so messages posted from the
	 * JavaScript interface thread are handled on the main thread, where the WebView may be
	 * touched.
	 */
	private Handler handler;
	private Map<String, List<OneCardCertificatesEntity>> certificatesMap = new HashMap<String, List<OneCardCertificatesEntity>>();
	private List<OneCardCertificatesEntity> certificates = new ArrayList<OneCardCertificatesEntity>();
	private Gson gson = new Gson();
	/**
	 * Upload folder for card images under the external storage root, built once when the class
	 * loads as <root>/.citytoken/oneCardImg/upload/; the trailing separator lets a file name be
	 * appended directly.
	 */
	private static final String oneCardImgDir = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ ".citytoken"
			+ File.separator + "oneCardImg" + File.separator + "upload"
			+ File.separator;
	private PhotoPopupWindow dialog;
	private String callBackMethod;
	private JsBridgeComponent webComponents;
	private ImageStore commHelper;
	private String cardType = "";
	private String certType = "";
	String workUrl = "";
	private String idNumber = "";
	private String userName = "";
	private String phone = "";
	private AttachmentEntity attachment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_ver1_abs);
		handler = new Handler(this);
		commHelper = new ImageStore(this);
		DeviceUtil deviceUtil = new DeviceUtil(this);
		loadingDialog = new LoadingDialog(this, "信息加载中...", false);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftTextVisibility(View.GONE);

		// 初始化webview相关并且对webview的基本信息进行设置
		this.webView = new BaseWebView(this);
		fixWebView(webView);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Every load bypasses the WebView cache and fetches from the network.
		webView.getSettings().setCacheMode(webView.getSettings().LOAD_NO_CACHE);

		String userAgent = webView.getSettings().getUserAgentString();
		// The app version and a platform tag are appended to the stock user agent, so for version
		// name V the page sees "<default>;citytoken/V;citytoken/Android".
		webView.getSettings().setUserAgentString(
				userAgent + ";citytoken/" + deviceUtil.getVersionName()
						+ ";citytoken/Android");
		// ClearHistory on this object does not touch the WebView itself; it only posts message 16
		// for handleMessage.
		webView.addJavascriptInterface(new GetShareDataInterface(),
				"getShareData");
		// If the intent has no extras, bundle is null and the first getString throws; the catch
		// then loads the fallback error page, and title and titleShowType stay unset.
		try {
			Bundle bundle = getIntent().getExtras();
			String webUrl = bundle.getString("webUrl");
			title = bundle.getString("title");
			// A blank or absent titleShowType counts as "0", which keeps the right-hand search
			// button visible.
			titleShowType = StringUtils.isBlank(bundle
					.getString("titleShowType")) ? "0" : bundle
					.getString("titleShowType");
			// Must run after titleShowType is assigned, because setupTitleBar reads that field
			// rather than the bundle it is given.
			setupTitleBar(bundle);
			if (!StringUtils.isBlank(title)) {
				titleBar.setTitle(title);// 给控件设置标题
			}
			webView.loadUrl(webUrl);
		} catch (Exception e) {
			webView.loadUrl("http://news.portal.example/404");
		}

		// 接受webview对应方法执行的返回后的判定
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			// The page's own title is used only when the intent supplied none, so a title passed
			// in the intent is never overwritten.
			@Override
			public void onReceivedTitle(WebView view, String toplevelTitle) {
				if (StringUtils.isBlank(title)) {
					titleBar.setTitle(toplevelTitle);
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
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			// With no network, the web container is hidden and the no-connection layout is shown;
			// otherwise the web view is shown with the progress layout visible.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isNetworkConnected() == false) {
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}

			// Makes the same network check as onPageStarted but hides the progress layout in both
			// branches; the title-bar back text appears only while the WebView has history to go
			// back to.
			@Override
			public void onPageFinished(WebView view, String url) {
				if (view.canGoBack()) {
					titleBar.setLeftTextVisibility(View.VISIBLE);
				} else {
					titleBar.setLeftTextVisibility(View.GONE);
				}
				if (isNetworkConnected() == false) {
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			// Returning false lets the WebView load every link itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		// The bridge is registered as "baseComponents" and reports page operations back through
		// doOperation on this activity; attaching the WebView to its container is the last setup
		// step.
		webComponents = new JsBridgeComponent(this, webView);
		webComponents.setOperationCallback(this);
		this.webView.registerComponents("baseComponents",
				webComponents);
		webContainer.addView(webView);
	}

	/**
	 * Values "0" and "1" show the right function area and route its first image to onClick, which
	 * opens SearchActivity; "2" hides the area; any other value leaves the title bar as the layout
	 * defines it.
	 */
	private void setupTitleBar(Bundle bundle) {
		if ("1".equals(titleShowType) || "0".equals(titleShowType)) {// 0、1时显示右侧功能按钮，2时隐藏
			titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
			titleBar.setRightImage1ClickListener(this);
		} else if ("2".equals(titleShowType)) {
			titleBar.setRightFunctionLayoutVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the main thread; message 16 clears back history, so canGoBack turns false and the
	 * next back press closes the activity.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// 16: 页面请求清除历史记录
		if (msg.what == 16) {
			this.webView.clearHistory();
		}
		return false;
	}

	/**
	 * The title-bar back text steps back in web history and closes the activity only when no
	 * history is left.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			if (webView.canGoBack() == true) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.right_function_image_1:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;

		}
	}

	/***************************************************************
	 * 
	 * 以下是实现的各种操作接口
	 ***************************************************************/

	@Override
	public String doOperation(String action, List<String> methodArgs,
			Map<String, String> keyValues, String callback) {
		// Called by the bridge with the page's action and its parsed arguments. A jump_request
		// returns the callback string only when handleJump returns true (empty input, blank
		// jumpPage, or a class that cannot be loaded or resolved); every other path, including
		// interface_request and value_request, returns null.
		String actionResult = null;
		if ("interface_request".equals(action)) {

		} else if ("jump_request".equals(action)) {
			if (handleJump(keyValues)) {
				return callback;
			}
		} else if ("value_request".equals(action)) {
			if (handleValueRequest(methodArgs, keyValues, callback)) {
				return actionResult;
			}
		}

		return actionResult;
	}

	/**
	 * 根据键值对运行操作,判定提供的key
	 */
	private boolean handleValueRequest(List<String> methodArgs,
			Map<String, String> keyValues, String callback) {
		// Returns true only when keyValues is null or empty; otherwise it acts on valueType and
		// returns false. "closeLoadWait" hides the loading dialog only if it is showing, and an
		// unknown valueType does nothing.
		if (keyValues != null && keyValues.size() != 0) {
			String valueTypeValue = keyValues.get("valueType");
			Logger.log("fw", "valueTypeValue==>" + valueTypeValue);
			if ("openLoadWait".equals(valueTypeValue)) {
				if (loadingDialog != null) {
					loadingDialog.showLoading();
				}
			} else if ("closeLoadWait".equals(valueTypeValue)) {
				if (loadingDialog != null && loadingDialog.isLoading()) {
					loadingDialog.hideLoading();
				}
			}
			else if("popWindow".equals(valueTypeValue)){
				// The callBackMethod name is combined with the bridge callback into a script call;
				// for example, callBackMethod "done" and callback "'ok'" give done('ok'), which
				// runs only when the user confirms.
				callBackMethod = keyValues.get("callBackMethod");
				
				String popTitle = keyValues.get("popTitle");
				SweetAlertDialog sd = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
				sd.setTitleText("信息提示");
				sd.setContentText(popTitle);
				sd.setConfirmText("确定");
				sd.showCancelButton(false);
				sd.showContentText(true);
				final String jsCall = callBackMethod+"("+callback+")";
				sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						webView.loadJavaScript(jsCall);
					}
				});
				// The cancel button is hidden, and this listener only dismisses the dialog without
				// calling back into the page.
				sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();	
					}
				});
				sd.show();
				
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 根据键值对进行跳转操作
	 */
	private boolean handleJump(Map<String, String> keyValues) {
		// Acts first on jumpType and then, independently, on jumpPage, so one request can start
		// two activities. Returns false only after the jumpPage activity has been started.
		if (keyValues != null && keyValues.size() != 0) {

			String jumpTypeValue = keyValues.get("jumpType");
			Logger.log("fw", "jumpTypeValue==>" + jumpTypeValue);
			if ("isAuth".equals(jumpTypeValue)) {
				JumpRouter.doJump(this, "abssmrz", null);
			} else if ("guideDetail".equals(jumpTypeValue)) {
				// params is a JSON string; a missing serviceId or serviceName field is passed on
				// as an empty extra.
				String params = keyValues.get("params");
				Intent intent = new Intent(this,
						WorkDictionaryGuideActivity.class);
				intent.putExtra("serviceId",
						JSONUtils.getString(params, "serviceId", ""));
				intent.putExtra("serviceName",
						JSONUtils.getString(params, "serviceName", ""));
				startActivity(intent);
			} else if ("applyWork".equals(jumpTypeValue)) {
				String workType = keyValues.get("workType");
				// 办事接入申报
				String workId = keyValues.get("workId");
				// workType "0" opens the standard work page with a fixed URL, title, work id and
				// titleShowType "2", ignoring workId from the page.
				if ("0".equals(workType)) {
					Intent intent = new Intent(this,
							AbsStandardWorkActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("webUrl",
							"http://news.portal.example/topic/reborn/index.html#/Entrance");
					bundle.putString("title", "通用办事");
					bundle.putString("workId",
							"bb4b193e506bb15c01507f1c357904b6");
					bundle.putString("titleShowType", "2");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if ("1".equals(workType) || "4".equals(workType)) {
					String customUrl = keyValues.get("customUrl");

					String serviceState = keyValues.get("serviceState");
					Intent intent = new Intent(this,
							SpecialWorkApplyActivity.class);
					intent.putExtra("work_id", workId);
					intent.putExtra("apply_link_url", customUrl);
					intent.putExtra("serviceState", serviceState);
					startActivity(intent);
				} else if ("2".equals(workType)) {
					Intent intent = new Intent(this, OneCarHomeActivity.class);
					startActivity(intent);
				} else if ("3".equals(workType)) {
					Intent intent = new Intent(this, LaoniankaActivity.class);
					startActivity(intent);
				}
			}

			String jumpPage = keyValues.get("jumpPage");
			if (StringUtils.isBlank(jumpPage)) {
				return true;
			}
			String isProvideParams = keyValues.get("isProvideParams");
			Class<?> targetClass = null;
			try {
				// jumpPage must be a fully qualified class name; if it cannot be loaded, the jump
				// ends without starting anything.
				targetClass = Class.forName(jumpPage);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return true;
			}
			Intent intent = new Intent(this, targetClass);
			// An explicit intent that the package manager cannot resolve, such as one naming a
			// class that is not a declared activity, ends the jump here.
			if (getPackageManager().resolveActivity(intent, 0) == null) {// 不是本应用的页面
				return true;
			}
			// With isProvideParams "1", each top-level key of the jumpParams JSON becomes a string
			// extra, so {"id":"7","name":"a"} gives extras id="7" and name="a". If the JSON cannot
			// be parsed, the error is printed and the intent starts with an empty bundle.
			if ("1".equals(isProvideParams)) {
				String jumpParams = keyValues.get("jumpParams");
				Bundle bundle = new Bundle();
				try {
					JSONObject jsonObject = new JSONObject(jumpParams);
					Iterator<?> it = jsonObject.keys();
					while (it.hasNext()) {
						String key = it.next() + "";
						Logger.log("fw", "key==>" + key);
						String value = JSONUtils.getString(jumpParams, key, "");
						bundle.putString(key, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
			}

			startActivity(intent);
		} else {
			return true;
		}
		return false;
	}

	/************************************************************************
	 * 
	 * 内部类
	 ************************************************************************/

	private class GetShareDataInterface {
		/**
		 * JavascriptInterface methods run on a WebView background thread, so this only posts
		 * message 16 and leaves the history change to handleMessage on the main thread.
		 */
		@JavascriptInterface
		public void ClearHistory(String shareData) {
			Message message = new Message();
			message.what = 16;
			handler.sendMessage(message);
		}
	}

	/**
	 * Delegates to the availability check of the inherited commUtils.
	 */
	private boolean isNetworkConnected() {
		boolean netState = commUtils.isNetworkAvailable();
		if (netState == false) {

			return false;
		} else {

			return true;
		}
	}

	/**
	 * 监听back键处理WebView.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 侦听back键按下事件,并且如果WebView有可返回的历史记录
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the first back-key down is handled here; auto-repeats go straight to super. A
			// showing photo popup is dismissed and the event returns false without reaching super.
			// Otherwise back history is walked, and with none left the activity finishes and the
			// event still goes on to super.
			if (event.getRepeatCount() == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					return false;
				}
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else {
					// WebView的历史已经走到头啦,恢复标准操作
					this.finish();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 当前页面销毁的时候调用啊
	 */
	@Override
	public void onDestroy() {
		// The WebView is removed from its container before destroy, so it is out of the view tree
		// when its resources are released.
		super.onDestroy();
		// 首先要将webview从容器中移除
		// 判空操作要做好，不然很容易出现空指针错误
		if (webView != null) {
			if (webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
		if (webComponents != null) {
			webComponents = null;
		}
	}

}
