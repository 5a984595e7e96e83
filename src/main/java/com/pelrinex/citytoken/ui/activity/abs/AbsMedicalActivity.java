/*
 * Hosts the shared web page in the common layout with its own browser listener. The listener keeps
 * three views in step with loading: the web container, a loading layout and a progress layout.
 * Visibility depends on verifyInfo() and on webErrorCode, which is reset when a page starts and
 * set by onReceivedError, so a host-lookup failure shows the loading layout instead of the page.
 * Links containing the citytoken openvc prefix go to JumpRouter. The title follows the page unless
 * mTitle was given, and the right text button opens AbsCommonActivity with fixed page parameters.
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
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

public class AbsMedicalActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener {

    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webViewContainer;
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backText;
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected ImageView rightImageView;
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightTextView;
    /**
     * Assigned in onCreate from R.id.title_bar and used by the listener below for the back arrow
     * and the title.
     */
    protected TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);
        initTitleBar();
        if (!StringUtils.isBlank(mTitle)) {
            titleBar.setTitle(mTitle);
        }

        // Replaces the browser listener for this screen; every callback works on the views
        // injected above.
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                //处理 citytoken://openvc 跳转链接
                if (url.contains("citytoken://openvc?vcname=")) {
                    return JumpRouter.handleNewsDetailExternalUrl(AbsMedicalActivity.this, url);
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on each start so an error from an earlier page does not keep the loading
                // layout up. When verifyInfo() passes, the page shows with the progress layout;
                // otherwise only the loading layout is shown.
                webErrorCode = 0;
                if (verifyInfo()) {
                    webViewContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    webViewContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The back arrow appears only when the WebView has history to go back to.
                if (view.canGoBack()) {
                    titleBar.setLeftImage1Visibility(View.VISIBLE);
                } else {
                    titleBar.setLeftImage1Visibility(View.GONE);
                }
                if (verifyInfo()) {
                    // Only a host-lookup failure recorded by onReceivedError swaps the page for
                    // the loading layout; other error codes still show the page.
                    if (webErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        webViewContainer.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        webViewContainer.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }
                } else {
                    webViewContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                }
                // The title bar functions are set up again after every finished page.
                initTitleBar();
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Kept until the next onPageStarted and read in onPageFinished.
                webErrorCode = errorCode;
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title supplied through mTitle wins; the page title is used only when mTitle is
                // blank, both here and on each progress change.
                if (StringUtils.isBlank(mTitle)) {
                    titleBar.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (StringUtils.isBlank(mTitle)) {
                    String title = view.getTitle();
                    titleBar.setTitle(title);
                }
            }

        });
        webViewContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

        }
        // This class handles no codes of its own; after the base call it returns false.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                backEvent();
                break;
            case R.id.right_function_image_1:
                break;
            case R.id.right_function_text_1:
                Intent intent = new Intent(this, AbsCommonActivity.class);
                Bundle bundle = new Bundle();
                // page_params is JSON holding a fixed abilityId and an empty customRedirectUrl.
                String paramStr = "{\"abilityId\":\"628aeb11900f43068b946aa\",\"customRedirectUrl\":" + "\"" + "" + "\"" + "}";
                bundle.putString("page_params", paramStr);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected boolean valueRequest(List<String> identifyPermissions, Map<String, String> params, String forwardUrl) {
        super.valueRequest(identifyPermissions, params, forwardUrl);
        // Both request hooks return true for empty params; otherwise the type is only logged and
        // false is returned.
        if (params == null || params.size() == 0) {
            return true;
        }
        String valueTypeValue = params.get("valueType");
        Logger.log("", "Child_valueTypeValue==>" + valueTypeValue);
        if ("".equals(valueTypeValue)) {
        } else {

        }
        return false;
    }

    @Override
    protected boolean jumpRequest(Map<String, String> params) {
        super.jumpRequest(params);
        if (params == null || params.size() == 0) {
            return true;
        }
        String jumpTypeValue = params.get("jumpType");
        Logger.log("", "Child_jumpTypeValue==>" + jumpTypeValue);
        if ("".equals(jumpTypeValue)) {
        } else {

        }
        return false;
    }

    protected void initTitleBar() {
        initTitleFunc(titleBar, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared webView is detached from this container after the base teardown.
        if (webView != null && webViewContainer != null) {
            webViewContainer.removeView(webView);
        }
    }
}
