/*
 * Callbacks a browser host implements to hear about page loading, progress and errors, the
 * lifecycle of the page and of its hosting Activity, and taps on the mic, play, refresh and home
 * controls. WebView callbacks pass the view, and the URL where relevant.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.base;

import android.content.Intent;
import android.webkit.WebView;

/**
 * 浏览器页面与宿主 Activity 的事件
 */
public interface IBrowserEventListener {

	void onPageStarted(WebView view, String url);

	void onPageFinished(WebView view, String url);

	void onPageDestroyForRedirect();

	void onPageDestroy();

	void onPagePause(boolean paused);

	void onPagePause();

	void onPageResume();

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void onActivityDestroy();

	void onActivityPause();

	void onActivityStop();

	void onActivityResume();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onMicButtonClick();

	void onPlayButtonClick();

	void onHomeKeyClick(boolean isLong);

	void onRefreshButtonClick();

	void onProgressChanged(WebView view, int newProgress);
}
