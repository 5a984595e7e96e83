/*
 * Shows a work-guide web page and links it to native screens. onCreate reads homeParams, using a
 * default JSON object when it is blank, and installs a BrowserCoreListener. That listener records
 * load errors, keeps the title in step with the page and chooses which of the web view, the retry
 * layout or the progress layout to show. The page asks for guideConditions to receive homeParams.
 * Its jump requests open a detail page in a new instance of this activity or one of several native
 * apply screens chosen by workType. The back button first asks the page's doBack and only then
 * moves back in the history or finishes.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.content.Intent;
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
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.activity.Laonianka.LaoniankaActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.OneCarHomeActivity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.activity.SpecialWorkApplyActivity;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.util.List;
import java.util.Map;

/**
 * 办事指南
 */
public class AbsWorkGuideActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener, JsBridgeComponent.OperationCallback {

    @ViewInject(id = R.id.abs_webview)
    private LinearLayout webViewContainer;
    @ViewInject(id = R.id.ll_jiazai)
    private LinearLayout loadingLayout;
    @ViewInject(id = R.id.progressDialog)
    private LinearLayout progressLayout;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    private TextView backButton;
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightImageButton;

    /**
     * JSON text sent to the page's initByCondition; set once in onCreate.
     */
    String homeParams = "";


    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_ver1_abs);

        // 获取所有入参并设置
        Bundle extras = getIntent().getExtras();
        // A blank extra is replaced by an object with the fields more, apartment and area, each
        // set to an empty value, so the page always receives an object.
        homeParams = StringUtils.isBlank(extras.getString("homeParams")) ? "{\"more\":\"\",\"apartment\":\"\",\"area\":\"\"}" : extras.getString("homeParams");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);

        // Runs here for the first layout and again after every page finishes, since titleShowType
        // decides the right button.
        initRightFunction();

        // A non-blank mTitle fixes the title; otherwise the two callbacks below copy the page's
        // title.
        if (!StringUtils.isBlank(mTitle)) {
            titleBar.setTitle(mTitle);
        }

        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {


            @Override
            public boolean onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                // 记录WebView错误码
                webErrorCode = errorCode;
                // Returning false leaves error handling to the web core; the code is only stored
                // for onPageFinished.
                return false;

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (StringUtils.isBlank(mTitle)) {
                    titleBar.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (StringUtils.isBlank(mTitle)) {
                    // Copies the page title on every progress step, so the bar shows it before
                    // loading ends.
                    String webTitle = view.getTitle();
                    titleBar.setTitle(webTitle);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL loads inside this web view.
                return false;
            }


            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The left image appears only when the web view has history to go back to.
                if (view.canGoBack()) {
                    titleBar.setLeftImage1Visibility(View.VISIBLE);
                } else {
                    titleBar.setLeftImage1Visibility(View.GONE);
                }


                // Cases are checked in order: a failed verifyInfo shows the retry layout;
                // otherwise a host lookup error recorded since onPageStarted shows it; otherwise
                // the page is shown. The progress layout is hidden in all three cases.
                if (!verifyInfo()) {
                    webViewContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);

                } else if (webErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    webViewContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    webViewContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                }

                initRightFunction();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clears the code left by the previous page so that its error is not applied to
                // this load.
                webErrorCode = 0;
                if (!verifyInfo()) {
                    webViewContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);

                } else {
                    // When the check passes, the progress layout stays visible until
                    // onPageFinished hides it.
                    webViewContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                return false;
            }

        });

        // The web view is attached after its listener is set; onDestroy removes it.
        webViewContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base handler processes every message; no codes are handled here, and the method
        // always returns false.
        super.handleMessage(msg);
        switch (msg.what) {
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_tv) {

            // With history, the page gets a chance to handle back; without history the screen
            // returns RESULT_OK and closes.
            if(webView.canGoBack()) {
                Logger.log("","");
                // From API 19, evaluateJavascript returns doBack's result, and the native goBack
                // runs only if that result is blank or the text null. For example, no return value
                // yields "null" and goes back, while a returned true keeps the page.
                if (Build.VERSION.SDK_INT >= 19) {
                    Logger.log("","");
                    webView.evaluateJavascript("doBack()", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            goBackIfBlank((String)value);
                        }

                        public void goBackIfBlank(String value) {
                            Logger.log("",""+value);
                            // 这里会返回字符串null
                            if (StringUtils.isBlank(value) || "null".equals(value)) {
                                webView.goBack();
                            }
                        }
                    });
                } else {
                    // Older versions cannot read a result, so doBack is sent and goBack follows
                    // regardless.
                    Logger.log("","");
                    webView.loadJavaScript("doBack()");
                    webView.goBack();
                }

            }else{
                setResult(RESULT_OK);
                finish();
            }

        } else if (id == R.id.right_function_image_1) {
            // The right image button opens the native search screen.
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * valueRequest协议处理
     */
    @Override
    protected boolean valueRequest(List<String> args, Map<String, String> params,
                                   String successstr) {
        super.valueRequest(args, params, successstr);

        if (params == null || params.size() == 0) {
            // With no params nothing is read, and the method returns true instead of false.
            return true;
        }

        String valueTypeValue = params.get("valueType");
        Logger.log("", "valueTypeValue==>" + valueTypeValue);

        if ("guideConditions".equals(valueTypeValue)) {
            // homeParams is inserted as a JavaScript literal, so it must stay valid JSON.
            webView.loadJavaScript("initByCondition(" + homeParams + ")");
        }
        return false;
    }

    /**
     * jumpRequest协议处理
     */
    @Override
    protected boolean jumpRequest(Map<String, String> params) {
        super.jumpRequest(params);

        if (params == null || params.size() == 0) {
            return true;
        }

        //跳转的方式
        String jumpTypeValue = params.get("jumpType");
        Logger.log("", "jumpTypeValue==>" + jumpTypeValue);

        if ("guideDetail".equals(jumpTypeValue)) {
            //serviceName、serviceId（服务标题、服务id）
            String paramsStr = params.get("params");
            // Takes serviceId from the JSON text in the params entry, or the given default when
            // the key is absent, and appends it to the detail URL.
            String serviceId = JSONUtils.getString(paramsStr, "serviceId", "");
            JSONUtils.getString(paramsStr, "serviceName", "");

            String url = "http://news.portal.example/topic/work-guid/index.html?serviceId=" + serviceId;
            // Opens a new instance of this activity; no homeParams extra is passed, so that
            // instance uses the default conditions.
            Intent intent = new Intent(this, AbsWorkGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", url);
            bundle.putString("title", "");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("applyWork".equals(jumpTypeValue)) {
            //"0":标准
            //"1":申请链接配置
            //"2":一证通
            //"3":老年卡
            //"4":入驻事项的申请链接配置
            String workType = params.get("workType");
            String workId = params.get("workId");

            // Each workType opens a different screen: 0 opens the standard work page with workId;
            // 1 and 4 share the apply-link screen, which gets customUrl and serviceState; 2 and 3
            // open their own native screens. Any other value opens nothing.
            if ("0".equals(workType)) {
                Intent intent = new Intent(this, AbsStandardWorkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "http://news.portal.example/topic/reborn/index.html#/Entrance");
                bundle.putString("title", "");
                bundle.putString("workId", workId);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if ("1".equals(workType) || "4".equals(workType)) {
                String customUrl = params.get("customUrl");

                String serviceState = params.get("serviceState");
                Intent intent = new Intent(this, SpecialWorkApplyActivity.class);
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

        return false;
    }

    // 自定义按钮
    protected void initRightFunction() {
        // Only 1 shows the right buttons and wires their clicks to onClick, and 2 hides them; any
        // other value leaves the layout as it was.
        if ("1".equals(titleShowType)) {//显示
            titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
            titleBar.setRightImage1ClickListener(AbsWorkGuideActivity.this);

        } else if ("2".equals(titleShowType)) {//隐藏
            titleBar.setRightFunctionLayoutVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the web view from its container after the base class has been destroyed.
        if (webView != null && webViewContainer != null) {
            webViewContainer.removeView(webView);
        }
    }

}
