/*
 * Extends WebView with JavaScript and DOM storage turned on, and installs its own WebView, chrome
 * and download handlers at construction. Each handler forwards to the one optional listener, which
 * may be null or swapped at any time. Bridge calls run synchronously inside the prompt callback,
 * so the page waits for exec to finish. Native code reaches the page only through loadJavaScript.
 * The component manager is built with this view and is released in destroy before the WebView
 * itself.
 */
package com.iflytek.mobileXCorebusiness.webcoreFramework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;
import com.iflytek.mobileXCorebusiness.browserFramework.components.Components;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 浏览器内核：WebView 加上页面与原生组件的桥。
 * 页面调用 prompt("iflytek:" + JSON.stringify([service, action, args, callbackId]))，
 * 由 exec 交给以 service 注册的组件执行，返回值作为 prompt 的结果；
 * 原生通过 loadJavaScript 回调页面。页面加载事件转给 BrowserCoreListener。
 */
public class BrowserCore extends WebView {

	private static final String TAG = "BrowserCore";
	/**
	 * Only prompt messages that begin with this text are treated as bridge calls.
	 */
	private static final String BRIDGE_PREFIX = "iflytek:";

	private final ComponentsManager componentsManager;
	private BrowserCoreListener listener;

	@SuppressLint("SetJavaScriptEnabled")
	public BrowserCore(Context context) {
		super(context);
		// The manager is created first and receives this view; the prompt handler below calls into
		// it.
		componentsManager = new ComponentsManager(context, this);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new CoreWebViewClient());
		setWebChromeClient(new CoreWebChromeClient());
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Without a listener, nothing happens for a download, and the listener's boolean
				// result is not used.
				if (listener != null) {
					listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
				}
			}
		});
	}

	public void setBrowserCoreListenerListener(BrowserCoreListener listener) {
		this.listener = listener;
	}

	/** 以 name 注册供页面调用的组件 */
	public void registerComponents(String name, Components components) {
		componentsManager.addComponents(name, components);
	}

	/** 执行页面对组件的调用，返回 JSON 结果 */
	public String exec(String service, String action, String args, String callbackId) {
		return componentsManager.exec(service, action, callbackId, args);
	}

	/** 在页面中执行 JS，可在任意线程调用 */
	public void loadJavaScript(final String js) {
		// evaluateJavascript must run on the UI thread, so calls from other threads are posted to
		// the view's queue and run later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			evaluateJavascript(js, null);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					evaluateJavascript(js, null);
				}
			});
		}
	}

	public String getCurrentUrl() {
		return getUrl();
	}

	@Override
	public void destroy() {
		// Components are released while the WebView still exists.
		componentsManager.onDestroy();
		super.destroy();
	}

	private class CoreWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With no listener this returns false, and the WebView loads the URL itself.
			return listener != null && listener.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (listener != null) {
				listener.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (listener != null) {
				listener.onPageFinished(view, url);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			if (listener != null) {
				listener.onLoadResource(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The default error handling runs only when no listener is set or the listener returns
			// false.
			if (listener == null || !listener.onReceivedError(view, errorCode, description, failingUrl)) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	private class CoreWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (listener != null) {
				listener.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (listener != null) {
				listener.onReceivedTitle(view, title);
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			// A null or foreign message keeps the normal prompt dialog behaviour.
			if (message == null || !message.startsWith(BRIDGE_PREFIX)) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			try {
				// Example: iflytek:["Geo","get","{}","cb1"] gives service Geo, action get, args {}
				// and callback cb1. The first three items are required; a missing fourth becomes
				// an empty string through optString.
				JSONArray array = new JSONArray(message.substring(BRIDGE_PREFIX.length()));
				result.confirm(exec(array.getString(0), array.getString(1), array.getString(2), array.optString(3)));
			} catch (JSONException e) {
				LogUtil.e(TAG, "onJsPrompt error", e);
				// Malformed JSON still confirms the prompt with a fixed error object, so the
				// page's prompt call receives a value.
				result.confirm("{ code: 'Error', message: 'Error' }");
			}
			// Returning true marks the prompt as handled, so no dialog is shown.
			return true;
		}
	}
}
