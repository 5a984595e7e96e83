/*
 * Shows the credit-score web page in the base class's webView, switching between the web content,
 * a loading panel and a progress spinner as pages start, fail and finish. onCreate sets the
 * layout, hides the back arrow and applies the right-hand title-bar function. It then wires a
 * BrowserCoreListener and adds webView to its container. Load errors pass through webErrorCode,
 * which onPageStarted clears and onPageFinished reads. The back text button first lets the page
 * handle back through its doBack() script and steps back in history only afterwards; when there is
 * no history, it finishes with RESULT_OK. setupRightFunction sets up the right-hand title-bar
 * function from titleShowType and mRightText, and runs again after every page load.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

/**
 * 信用评分页面
 */
public class AbsCreditScoreActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener {

    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webViewContainer;// web容器
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;// loading界面
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;// web加载的时候显示的圆形进度条

    /**
     * listenerName and methodName bind this view's clicks to the activity's onClick, which acts
     * only on the back_tv id.
     */
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backButton;// 返回按钮

    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightFunctionButton;

    protected TitleBar titleBar;// 顶部栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_ver1_abs);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The arrow stays hidden until onPageFinished finds history to go back to.
        titleBar.setLeftImage1Visibility(View.GONE);// 默认隐藏左边第一个按钮

        // Runs before any page has loaded, so the right-hand function is already in place while
        // the first page loads.
        setupRightFunction();// 刷新右边功能按钮
        // A non-blank mTitle overrides page titles; a blank one lets onReceivedTitle and
        // onProgressChanged fill it in.
        if (!StringUtils.isBlank(mTitle)) {
            titleBar.setTitle(mTitle);
        }

        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only URLs with this scheme prefix are handed to JumpRouter, whose boolean is
                // returned unchanged; all others return false.
                if (url.contains("citytoken://openvc?vcname=")) {// h5调用原生页面的时候拦截url

                    return JumpRouter.handleNewsDetailExternalUrl(AbsCreditScoreActivity.this, url);

                }

                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (StringUtils.isBlank(mTitle)) {// 没有指定标题时，标题栏显示网页标题

                    titleBar.setTitle(title);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resetting here means a previous page's error cannot leave this load stuck on the
                // loading panel.
                webErrorCode = 0;

                // A failed verifyInfo shows the loading panel at both start and finish, whatever
                // the load result.
                if (!verifyInfo()) {

                    webViewContainer.setVisibility(View.GONE);// 控制web容器显示
                    loadingLayout.setVisibility(View.VISIBLE);// loading页面
                    progressLayout.setVisibility(View.GONE);// web加载中显示的圆形进度条

                } else {

                    webViewContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The back arrow follows the page history: it shows after a first navigation and
                // hides again at the first page.
                if (view.canGoBack()) {

                    titleBar.setLeftImage1Visibility(View.VISIBLE);// 设置左按钮可见
                } else {
                    titleBar.setLeftImage1Visibility(View.GONE);// 不可返回时隐藏左按钮
                }

                if (!verifyInfo()) {

                    webViewContainer.setVisibility(View.GONE);// 控制web容器显示
                    loadingLayout.setVisibility(View.VISIBLE);// loading页面
                    progressLayout.setVisibility(View.GONE);// web加载中显示的圆形进度条

                } else {

                    // Only ERROR_HOST_LOOKUP keeps the loading view. Any other stored error still
                    // shows the web container.
                    if (webErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {// 加载出错时显示loading页面

                        // For example, a DNS failure stores ERROR_HOST_LOOKUP during the load, so
                        // the finish leaves the loading panel showing.
                        webViewContainer.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);

                    } else {

                        webViewContainer.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }

                }

                // Rebuilds the right-hand function after each page, so its setup is applied again
                // on every load.
                setupRightFunction();// 刷新右边功能按钮
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the latest code is kept, and onPageFinished compares just that one value.
                webErrorCode = errorCode;
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Keeps the title in step with the page on every progress change while no fixed
                // title is set.
                if (StringUtils.isBlank(mTitle)) {
                    String title = view.getTitle();
                    titleBar.setTitle(title);
                }
            }
        });

        webViewContainer.addView(webView);// 把包含webview组件的容器添加到整个布局的容器中

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message handling is left entirely to the base class; false is returned regardless.
        super.handleMessage(msg);

        return false;
    }

    @Override
    public void onClick(View v) {

        // The back text asks the page first, then uses WebView history, and closes the screen only
        // when there is nothing left to go back to.
        if (v.getId() == R.id.back_tv) {

            if (webView.canGoBack()) {

                Logger.debug("fw", "有历史记录");
                // evaluateJavascript exists only from API 19, so older systems use the base
                // webView's loadJavaScript instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    Logger.debug("fw", "4.4.4版本以上");
                    webView.evaluateJavascript("doBack()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            onJsBackResult(s);
                        }

                        public void onJsBackResult(String jsBackValue) {
                            Logger.debug("fw", "调用js返回值:" + jsBackValue);
                            // evaluateJavascript reports an undefined or null script result as the
                            // text "null", so history moves back only when doBack() returns
                            // nothing. A non-null value such as true means the page handled back
                            // itself.
                            if (StringUtils.isBlank(jsBackValue) || "null".equals(jsBackValue)) {
                                webView.goBack();
                            }
                        }
                    }); //android 4.4以上的版本执行javascript
                } else {

                    Logger.debug("fw", "4.4.4版本以下");
                    // On older systems the script's result cannot be read, so goBack always
                    // follows the doBack() call.
                    webView.loadJavaScript("doBack()");  // 回调前端的doBack()方法
                    webView.goBack();
                }
            } else {
                // RESULT_OK is set before finish so that a caller waiting for a result receives
                // it.
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    /**
     * 处理h5传来的valueType请求，没有传值时返回true
     */
    @Override
    protected boolean valueRequest(List<String> paramsList, Map<String, String> valueMap, String jsonString) {

        // The base handling runs first and its result is ignored; this override's answer depends
        // only on valueMap.
        super.valueRequest(paramsList, valueMap, jsonString);

        // For example, null or {} returns true, while any non-empty map returns false.
        if (valueMap == null || valueMap.size() == 0) {
            // 没传值
            return true;
        } else {

            String valueTypeValue = valueMap.get("valueType");
            Logger.debug("fw", "Child_valueTypeValue==>" + valueTypeValue);

            if ("".equals(valueTypeValue)) {
                // 当valueType的值为""时的动作
            } else if ("".equals(valueTypeValue)) {
                // 当valueType的值为""时的动作
            }
        }
        return false;
    }

    /**
     * 处理h5传来的jumpType请求，没有传值时返回true
     */
    @Override
    protected boolean jumpRequest(Map<String, String> valueMap) {
        // The base result is discarded here too; this method returns true only for a null or empty
        // map.
        super.jumpRequest(valueMap);

        if (valueMap == null || valueMap.size() == 0) {
            // 没传值
            return true;
        } else {

            String jumpTypeValue = valueMap.get("jumpType");
            Logger.debug("fw", "Child_jumpTypeValue==>" + jumpTypeValue);
            if ("".equals(jumpTypeValue)) {

            } else if ("".equals(jumpTypeValue)) {

            } else if ("".equals(jumpTypeValue)) {
                // 当jumpType的值为""时的动作
            }
        }
        return false;
    }

    /**
     * 根据h5传来的值自定义标题栏右上角功能按钮
     */
    protected void setupRightFunction() {

        // "1" shows the right-hand area, but sets text and a click listener only when mRightText
        // is not blank. "2" hides it, and any other value leaves its visibility as it was.
        if ("1".equals(titleShowType)) {
            titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);// 设置右功能按钮整体显示

            if (!StringUtils.isBlank(mRightText)) {
                titleBar.setRightText(mRightText);// 设置标题栏右侧的文字
                // Clicks on this right text arrive at onClick, which acts only on back_tv.
                titleBar.setRightTextClickListener(this);// 设置这个按钮的回调
            }

        } else if ("2".equals(titleShowType)) {
            titleBar.setRightFunctionLayoutVisibility(View.GONE);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, webView is removed from the container so it is no longer a
        // child of this activity's layout; both null checks let this run even if onCreate did not
        // get that far.
        if (webView != null) {
            if (webViewContainer != null) {
                webViewContainer.removeView(webView);
            }
        }
    }
}
