/*
 * Shows the work-hall web page with mostly inherited behaviour. onCreate sets up the title bar and
 * its buttons, registers this activity as the page-finish listener, passes the three layouts to
 * setBrowserCoreListener and attaches webView. The bridge handlers run the base implementation and
 * only log the request type. The back text calls the inherited backEvent.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 办事大厅
 */
public class AbsWorkHallActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener,
        BaseAbsVer3.PageFinishListener {

    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webViewContainer;
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backButton;
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected ImageView rightImageButton;
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightTextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);

        // title_bar is an inherited field; it is assigned here before initTitle uses it.
        title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setLeftImage1Visibility(View.GONE);

        initTitle();// 自定义标题栏
        if (!StringUtils.isBlank(mTitle)) {
            title_bar.setTitle(mTitle);
        }

        // The page-finish hook below does nothing and returns null.
        setmOnPageFinishListener(this);
        setBrowserCoreListener(title_bar, webViewContainer, loadingLayout, progressLayout);

        // Attached after the listeners are set up; onDestroy detaches it.
        webViewContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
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
        if (id == R.id.back_tv)
        {
            // Only the back text is handled, even though the right buttons are also injected with
            // this listener.
            backEvent();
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
        Logger.log("", "Child_valueTypeValue==>" + valueTypeValue);

        // No value types are handled here beyond logging; the base call above does the work.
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
        Logger.log("", "Child_jumpTypeValue==>" + jumpTypeValue);

        return false;
    }

    // 自定义按钮
    protected void initTitle() {
        // Must run after title_bar is assigned in onCreate.
        this.initTitleFunc(title_bar, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null && webViewContainer != null) {
            // Detaches the web view from its container after the base class has been destroyed.
            webViewContainer.removeView(webView);
        }
    }

    @Override
    public String onPageFinish(String url) {
        return null;
    }
}
