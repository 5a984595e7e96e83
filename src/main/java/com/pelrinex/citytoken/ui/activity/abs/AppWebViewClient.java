package com.pelrinex.citytoken.ui.activity.abs;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrinex.citytoken.util.CommonUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

/**
 * Page callbacks of the cultural-center screen: the progress bar shows while a page loads, the
 * error layout replaces the page when there is no network or the host cannot be resolved, the
 * title bar's back arrow follows the web history, and an empty title takes the page's title.
 */
public class AppWebViewClient implements BrowserCoreListener {

	private final AbsCulturalCenterActivity activity;
	private final CommonUtils commonUtils;
	private int errorCode;

	public AppWebViewClient(AbsCulturalCenterActivity activity) {
		this.activity = activity;
		this.commonUtils = new CommonUtils(activity);
	}

	private void showPage(boolean error, boolean loading) {
		activity.webContainer.setVisibility(error ? View.GONE : View.VISIBLE);
		activity.loadingLayout.setVisibility(error ? View.VISIBLE : View.GONE);
		activity.progressLayout.setVisibility(!error && loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		errorCode = 0;
		showPage(!commonUtils.isNetworkAvailable(), true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.titleBar.setLeftImage1Visibility(view.canGoBack() ? View.VISIBLE : View.GONE);
		showPage(!commonUtils.isNetworkAvailable() || errorCode == WebViewClient.ERROR_HOST_LOOKUP, false);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (TextUtils.isEmpty(activity.titleBar.getTitle())) {
			activity.titleBar.setTitle(title);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		this.errorCode = errorCode;
		if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
			showPage(true, false);
		}
		return false;
	}

	@Override
	public boolean onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		return false;
	}
}
