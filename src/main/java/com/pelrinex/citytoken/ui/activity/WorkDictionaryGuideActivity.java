/*
 * Shows the work-guide detail page for the serviceId passed in the intent, loaded from a remote
 * address into a web view built at runtime. A BrowserCoreListener switches three views when a page
 * starts and finishes. With no network, the web container is hidden and the loading view is shown.
 * Otherwise the web container is shown, and the progress view is visible only while the page
 * loads. onDestroy detaches and destroys the web view.
 */
package com.pelrinex.citytoken.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

/**************************************************************************
 * 【类的功能说明】  ：办事知识字典详情（办事指南）加载
 **************************************************************************/
public class WorkDictionaryGuideActivity extends BaseCityActivity implements View.OnClickListener {

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.web_view)
    private LinearLayout webContainer;
    @ViewInject(id = R.id.ll_jiazai)
    private LinearLayout loadingView;
    @ViewInject(id = R.id.progressDialog)
    private LinearLayout progressView;
    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_dictionary_guide);
        // The intent must carry extras, as WorkDictionaryActivity supplies from the page's item
        // click. A missing serviceId key yields null here.
        String workId = getIntent().getExtras().getString("serviceId");
        String webUrl = "http://news.app.example/topic/work-guid/index.html?"
                + "serviceId=" + workId;
        webView = new BaseWebView(this);
        fixWebView(webView);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Only page start and page finish do any work. The other callbacks return false or have
        // empty bodies.
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                    }

                    @Override
                    public boolean onReceivedError(WebView view, int errorCode,
                                                   String description, String failingUrl) {
                        return false;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Network state is checked again at every page start, so a connection lost
                        // before a later navigation also shows the loading view.
                        if (isNetworkConnected() == false) {
                            webContainer.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                        } else {
                            webContainer.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            progressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String title) {
                        // At finish the progress view is hidden in both cases. The check repeats
                        // so that a connection lost during loading still brings up the loading
                        // view.
                        if (isNetworkConnected() == false) {
                            webContainer.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                        } else {
                            webContainer.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            progressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }

                    @Override
                    public boolean onDownloadStart(String url, String userAgent,
                                                   String contentDisposition, String mimetype, long contentLength) {
                        return false;
                    }
                }
        );
        // The listener is set before loadUrl, so the start and finish events of the first page
        // reach it.
        webContainer.addView(webView);
        webView.loadUrl(webUrl);
        getIntent().getExtras().getString("serviceName");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the web view from its container before clearing its children and destroying it.
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click falls to the default branch.
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * 是否有网络
     */
    private boolean isNetworkConnected() {
        if (!commUtils.isNetworkAvailable()) {
            return false;
        }
        return true;
    }

}
