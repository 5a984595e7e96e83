/*
 * Hosts the base class's webView inside webContainer and sets up a TitleBar from the base-class
 * fields title, titleShowType, rightImageRes and rightText. Leaving the page runs through two
 * paths: the back_tv click and dispatchKeyEvent for the hardware back key. Both treat a current
 * URL containing "whg/goSuccess" as a finished flow: they finish the activity and jump to
 * "cultureCenter" through JumpRouter instead of stepping back through web history. The web view is
 * attached in onCreate and detached in onDestroy.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.base.BaseAbsVer2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

import java.util.List;
import java.util.Map;

public class AbsCulturalCenterActivity extends BaseAbsVer2 implements Handler.Callback, View.OnClickListener {

    protected TitleBar titleBar;
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightFunctionImage;
    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webContainer;
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);
        // 加载右侧功能
        initRightFunction();
        if (!StringUtils.isBlank(title)) {
            titleBar.setTitle(title);
        }
        webView.setBrowserCoreListenerListener(new AppWebViewClient(this));
        // The web view is attached to this layout here and removed again in onDestroy.
        webContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No message ids are handled here; every message goes to the base class and false is
        // returned.
        super.handleMessage(msg);
        switch (msg.what) {

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                // With web history, a success page ends this screen and opens "cultureCenter"; any
                // other page steps back one entry. With no history, the activity finishes.
                if (webView.canGoBack()) {
                    String currentUrl = webView.getCurrentUrl();
                    Logger.log("fw", "webView.getCurrentUrl()" + currentUrl);
                    if (currentUrl.contains("whg/goSuccess")) {
                        finish();
                        JumpRouter.doJump(this, "cultureCenter", null);
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean handleValueRequest(List<String> jumpList, Map<String, String> params, String callback) {
        // The base result is ignored. The return value is true only when params is null or empty,
        // and false for any other map.
        super.handleValueRequest(jumpList, params, callback);
        boolean has = false;
        if (params == null || params.size() == 0) {
            has = true;
        } else {
            String valueType = params.get("valueType");
            Logger.log("fw", "Child_valueTypeValue==>" + valueType);
            if ("".equals(valueType)) {

            } else if ("".equals(valueType)) {
            } else if ("".equals(valueType)) {
            } else if ("".equals(valueType)) {
            }
        }
        return has;
    }

    @Override
    protected boolean handleJumpRequest(Map<String, String> params) {
        // Same rule as handleValueRequest: only null or empty params returns true.
        super.handleJumpRequest(params);
        boolean has = false;
        if (params == null || params.size() == 0) {
            has = true;
        } else {
            String jumpType = params.get("jumpType");
            Logger.log("fw", "Child_jumpTypeValue==>" + jumpType);
            if ("".equals(jumpType)) {

            } else if ("".equals(jumpType)) {
            } else if ("".equals(jumpType)) {
            }
        }
        return has;
    }

    protected void initRightFunction() {
        // "1" shows the right-side layout, adding the image only when rightImageRes is nonzero and
        // the text only when rightText is not blank. "2" hides it, and any other value leaves it
        // as the layout set it.
        if ("1".equals(titleShowType)) {
            titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
            if (rightImageRes != 0) {
                titleBar.setRightImage1(rightImageRes);
                titleBar.setRightImage1ClickListener(this);
            }
            if (!StringUtils.isBlank(rightText)) {
                titleBar.setRightText(rightText);
                titleBar.setRightTextClickListener(this);
            }
        } else if ("2".equals(titleShowType)) {
            titleBar.setRightFunctionLayoutVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null && webContainer != null) {
            webContainer.removeView(webView);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // Only the first down event of the back key is handled here. Repeats, up events and other
        // keys go straight to super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // An open popupDialog takes priority: it is dismissed and false is returned without
            // calling super, so the page and the activity stay as they are.
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
                return flag;
            } else {
                String currentUrl = webView.getCurrentUrl();
                Logger.log("fw", "webView.getCurrentUrl()" + currentUrl);
                if (currentUrl.contains("whg/goSuccess")) {
                    finish();
                    JumpRouter.doJump(this, "cultureCenter", null);
                    return flag;
                } else {
                    // The page's androidBack() script is called first, and the activity finishes
                    // only when the web view has no history to go back to.
                    webView.loadJavaScript("androidBack()");
                    if (!webView.canGoBack()) {
                        finish();
                    }
                }
            }
        }
        flag = super.dispatchKeyEvent(event);
        return flag;
    }
}
