/*
 * Shows a web page in a WebView whose URL, title and right title-bar button come from the
 * launching Intent's extras. onCreate sets up the view, loads the page and registers three hooks.
 * A browser listener updates the title, the back arrow and the offline layout. A JavaScript object
 * named getShareData posts its ClearHistory call through the Handler so history is cleared on the
 * main thread. A bridge component delivers page operations to doOperation. Back presses walk the
 * web history before the activity closes.
 */
package com.pelrinex.citytoken.ui.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

/**
 * 根据传入的url加载网页
 */
public class BaseAbsActivity extends BaseCityActivity implements
		Handler.Callback, View.OnClickListener,
		JsBridgeComponent.OperationCallback {
	/**
	 * Message code that the JavaScript ClearHistory call posts to the Handler; handleMessage
	 * reacts to no other code.
	 */
	private final static int PAGE_FINISH = 0x10;

	/**
	 * Created in onCreate on the main thread, so messages sent from JavaScript threads are handled
	 * there.
	 */
	private Handler handler;
	@ViewInject(id = R.id.abs_webview)
	private LinearLayout webViewContainer;
	private BaseWebView webView;
	@ViewInject(id = R.id.ll_jiazai)
	private LinearLayout loadingContainer;
	/**
	 * Title passed in the Intent; while it is blank, onReceivedTitle shows the page's own title
	 * instead.
	 */
	private String title;
	/**
	 * Selects the right title-bar button: "1" shows text, "2" shows an image and "3" hides the
	 * whole title bar; a blank value becomes "0", which changes nothing.
	 */
	private String titleShowType;
	private TitleBar titleBar;
	private JsBridgeComponent bridge;
	@ViewInject(id = R.id.progressDialog)
	private LinearLayout progressContainer;
	@ViewInject(id = R.id.back_tv,listenerName="onClick",methodName="onClick")
	private TextView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_abs);
		handler = new Handler(this);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		// The back arrow stays hidden until onPageFinished finds web history to go back to.
		titleBar.setLeftImage1Visibility(View.GONE);
		webView = new BaseWebView(this);
		fixWebView(webView);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式
		String ua = webView.getSettings().getUserAgentString();
		DeviceUtil deviceUtil = new DeviceUtil(this);
		// Pages receive the default agent string with ";citytoken/", the app version name and
		// ";citytoken/Android" appended.
		webView.getSettings().setUserAgentString(
				ua + ";citytoken/" + deviceUtil.getVersionName()
						+ ";citytoken/Android");
		// Page scripts reach GetShareDataInterface under the name getShareData, as in
		// getShareData.ClearHistory(...).
		webView.addJavascriptInterface(new GetShareDataInterface(),
				"getShareData");
		String url;
		// If the Intent has no extras, bundle.getString throws and the catch loads a fixed 404
		// page. title then stays null, so onReceivedTitle shows the page's own title, and no right
		// button is set up.
		try {
			Bundle bundle = getIntent().getExtras();
			url = bundle.getString("webUrl");
			title = bundle.getString("title");
			// Must be set before setupRightButton, which reads this field rather than the bundle.
			titleShowType = StringUtils.isBlank(bundle.getString("titleShowType")) ? "0" : bundle.getString("titleShowType");
			// 设置右标题按钮的内容
			setupRightButton(bundle);
			// 设置webview加载的网页标题
			if (!StringUtils.isBlank(title)) {
				titleBar.setTitle(title);
			}
			// 加载传入的url
			webView.loadUrl(url);
		} catch (Exception e) {
			// 加载404页面，提示用户获取数据异常，稍后重试
			webView.loadUrl("http://news.portal.example/404");
		}
		// 设置浏览器监听事件
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 如果传入title，需要显示传入的title，否则显示webview异步加载的title
				if (StringUtils.isBlank(BaseAbsActivity.this.title)) {
					titleBar.setTitle(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The same network check runs when each load starts and when it finishes, swapping
				// the web container for loadingContainer while no network is available.
				if (!isNetworkAvailable()) {
					webViewContainer.setVisibility(View.GONE);
					loadingContainer.setVisibility(View.VISIBLE);
				} else {
					webViewContainer.setVisibility(View.VISIBLE);
					loadingContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The back arrow follows the WebView history, so on the first page it stays hidden
				// and it appears once a further page has loaded.
				if (view.canGoBack()) {
					titleBar.setLeftImage1Visibility(View.VISIBLE);
				} else {
					titleBar.setLeftImage1Visibility(View.GONE);
				}
				if (!isNetworkAvailable()) {
					webViewContainer.setVisibility(View.GONE);
					loadingContainer.setVisibility(View.VISIBLE);
				} else {
					webViewContainer.setVisibility(View.VISIBLE);
					loadingContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself; the download and error
				// callbacks below also return false and add no handling.
				return false;
			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				return false;
			}

			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				return false;
			}
		});
		// 添加JS交互组件
		bridge = new JsBridgeComponent(this, webView);
		// Operations the page sends through the bridge arrive in doOperation; the bridge is
		// registered with the WebView as baseComponents.
		bridge.setOperationCallback(this);
		webView.registerComponents("baseComponents", bridge);
		// The WebView is built in code, so it only becomes visible once added to the injected
		// container.
		webViewContainer.addView(webView);
	}

	/**
	 * Reads rightText or rightImage from the extras according to titleShowType. With "1", a blank
	 * rightText gives an empty label; any value other than "1", "2" or "3" leaves the title bar
	 * unchanged.
	 */
	private void setupRightButton(Bundle bundle) {
		if ("1".equals(titleShowType)) {// 右标题按钮，显示文字
			String rightText = StringUtils.isBlank(bundle.getString("rightText")) ? "" : bundle.getString("rightText");
			titleBar.setRightTextVisibility(View.VISIBLE);
			titleBar.setRightText(rightText);
			titleBar.setRightTextClickListener(this);
		} else if ("2".equals(titleShowType)) {// 右标题按钮，显示为图片
			int rightImage = bundle.getInt("rightImage");
			titleBar.setRightImage1(rightImage);
			titleBar.setRightImage1ClickListener(this);
		} else if ("3".equals(titleShowType)) {// 右标题按钮，不显示内容
			titleBar.setVisibility(View.GONE);
		}
	}

	// 判断网络是否可用
	private boolean isNetworkAvailable() {
		// Delegates to commUtils, which this class inherits from the base activity.
		if (!commUtils.isNetworkAvailable()) {
			return false;
		}
		return true;
	}

	private class GetShareDataInterface {
		@JavascriptInterface
		public void ClearHistory(String infoJsonStr) {
			Message msg = new Message();
			msg.what = PAGE_FINISH;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread, where WebView calls such as clearHistory must be made; returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PAGE_FINISH:
			webView.clearHistory();
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		// The title-bar back text goes back one page in the web history and closes the activity
		// only when no history is left.
		switch (v.getId()) {
		case R.id.back_tv:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public String doOperation(String operator, List<String> types, Map<String, String> params, String content) {
			// Every path returns null. Only a value_request whose params hold name credit_point
			// has an effect: it sends the FRAGMENT_BROADCAST_USER broadcast. Null or empty params
			// return at once.
			if ("interface_request".equals(operator)) {
			} else if ("jump_request".equals(operator)) {
			} else if ("value_request".equals(operator)) {
				if (params == null || params.size() == 0) {
					return null;
				}
				String valueTypeValue = params.get("name");
				Logger.log("fw", "valueTypeValue==>" + valueTypeValue);
				if ("credit_point".equals(valueTypeValue)) {
					Intent intent=new Intent("android.intent.action.FRAGMENT_BROADCAST_USER");
					sendBroadcast(intent);
				}
			}
		return null;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts once per press, on the first ACTION_DOWN and not on key repeats. With no web
		// history the activity finishes; in every case the event still goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (webView.canGoBack()==false) {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the WebView from its container before destroy, so the view tree no longer holds
		// it.
		if (webView != null) {
			if (webViewContainer != null) {
				webViewContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
		if (bridge != null) {
			bridge = null;
		}
	}
}
