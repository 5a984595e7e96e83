/*
 * Hosts the base class's webView on a screen that blocks screenshots, and switches the native
 * views around it from browser-core callbacks. onCreate sets FLAG_SECURE and the layout, then
 * wires a BrowserCoreListener. Its page-start, error and page-finish callbacks share webErrorCode
 * to choose between the web container, the loading panel and the progress spinner. Only after that
 * is webView added to the container. The title comes from mTitle when it is set, otherwise from
 * the page. Page requests arrive through valueRequest and jumpRequest, and title-bar clicks come
 * back through onClick, which can open AbsCityCardActivity.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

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
 * Inherits webView, mTitle, webErrorCode, verifyInfo and initTitleFunc from BaseAbsVer3, since
 * none are declared here; implements OnClickListener so the title bar can hand its clicks to this
 * activity.
 */
public class AbsCityCardQRCodeActivity extends BaseAbsVer3 implements View.OnClickListener {

    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webViewContainer;// web容器
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;// loading界面
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;// web加载的时候显示的圆形进度条

    private TitleBar titleBar;// 顶部栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_base_ver1_abs);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // A fresh screen has no history, so the back arrow starts hidden; onPageFinished shows it
        // again once the page can go back.
        titleBar.setLeftImage1Visibility(View.GONE);
        initTitleBar();// 设置标题栏
        // A non-blank mTitle is fixed for the whole screen; when it is blank, onReceivedTitle and
        // onProgressChanged fill the title from the page instead.
        if (!StringUtils.isBlank(mTitle)) {
            titleBar.setTitle(mTitle);
        }

        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only URLs containing this scheme prefix go to JumpRouter, and the router's
                // boolean is returned as-is; every other URL gets false.
                if (url.contains("citytoken://openvc?vcname=")) {// h5调用原生页面的时候拦截url

                    return JumpRouter.handleNewsDetailExternalUrl(
                            AbsCityCardQRCodeActivity.this, url);

                }

                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (StringUtils.isBlank(mTitle)) {// 没有指定标题时，标题栏显示网页标题

                    titleBar.setTitle(title);
                }
            }

            // 页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clearing the code at each start stops an error from an earlier page from hiding
                // a later page that loads fine; onReceivedError may set it again before
                // onPageFinished reads it.
                webErrorCode = 0;

                // When verifyInfo fails, the loading panel replaces the web content both here and
                // again in onPageFinished.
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

                // For example, after moving from the first page to a second one, canGoBack is true
                // and the arrow shows; after returning to the first page it hides again.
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

                        // For example, a failed DNS lookup stores ERROR_HOST_LOOKUP, so the page
                        // ends on the loading panel until a new load resets the code in
                        // onPageStarted.
                        webViewContainer.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);

                    } else {

                        webViewContainer.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }

                }

                // Reapplies the title-bar setup after every page, not only once in onCreate.
                initTitleBar();// 设置标题栏
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Keeps only the most recent code; a later error in the same load overwrites an
                // earlier one.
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
                // With no fixed title, the title also follows view.getTitle on every progress
                // step, as well as through onReceivedTitle.
                if (StringUtils.isBlank(mTitle)) {
                    String title = view.getTitle();
                    titleBar.setTitle(title);
                }
            }
        });

        // The view is attached only after its listener is set, so callbacks from the first load
        // already reach this activity.
        webViewContainer.addView(webView);// 把包含webview组件的容器添加到整个布局的容器中

    }

    @Override
    public void onClick(View v) {
        // Only the right text button reacts here; it opens AbsCityCardActivity with a webUrl plus
        // empty title, titleShowType and rightText extras.
        if (v.getId() == R.id.right_function_text_1) {
            Intent intent = new Intent(this, AbsCityCardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", "http://www.portal.example/csl-activity/index");
            bundle.putString("title", "");
            bundle.putString("titleShowType", "");// 标题栏按钮显示类型
            bundle.putString("rightText", "");// 标题栏右按钮显示的文字
            intent.putExtras(bundle);
            startActivity(intent);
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

        // For example, null or {} returns true, while {"valueType":"x"} falls through and returns
        // false.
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
        // As in valueRequest, the base result is discarded.
        super.jumpRequest(valueMap);

        if (valueMap == null || valueMap.size() == 0) {
            // 没传值
            return true;
        } else {

            String jumpTypeValue = valueMap.get("jumpType");
            Logger.debug("fw", "Child_jumpTypeValue==>" + jumpTypeValue);
            // Only "popMainView" closes the screen; any other jumpType, or a missing one that
            // reads as null, returns false without acting.
            if ("popMainView".equals(jumpTypeValue)) { // 关闭本页面

                finish();

            } else if ("".equals(jumpTypeValue)) {

            } else if ("".equals(jumpTypeValue)) {
                // 当jumpType的值为""时的动作
            }
        }
        return false;
    }

    /**
     * 根据h5传来的值设置标题栏
     */
    protected void initTitleBar() {

        // Passing this means clicks on title-bar buttons arrive at onClick above.
        initTitleFunc(titleBar, this);// this为标题栏的点击监听
    }

}
