/*
 * Receives the navigation, page, progress, title, resource, error and download events that
 * BrowserCore forwards from its WebView and chrome clients.
 */
package com.iflytek.mobileXCorebusiness.webcoreFramework;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 浏览器内核事件回调
 */
public interface BrowserCoreListener {

	/** 返回 true 表示已处理，不再由内核加载该地址 */
	boolean shouldOverrideUrlLoading(WebView view, String url);

	void onPageStarted(WebView view, String url, Bitmap favicon);

	void onPageFinished(WebView view, String url);

	void onProgressChanged(WebView view, int newProgress);

	void onReceivedTitle(WebView view, String title);

	void onLoadResource(WebView view, String url);

	/**
	 * Return true to suppress the WebView's default error handling.
	 */
	boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	/**
	 * BrowserCore does not use the returned value.
	 */
	boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
