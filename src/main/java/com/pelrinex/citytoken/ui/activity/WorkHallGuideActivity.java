/*
 * Shows the guide page for one work item and offers an apply action in the title bar. onCreate
 * reads the work id, title, apply link and serviceState from the intent extras and loads the guide
 * page for that id into webView. An apply click checks login first and real-name state second. It
 * then opens the special apply screen when an apply link was passed, and the standard work screen
 * otherwise, forwarding the stored values.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseAbsVer3_1;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsStandardWorkActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.JumpRouter;
import com.iflytek.android.framework.annotation.ViewInject;

/**************************************************************************
 * 【类的功能说明】  ：办事大厅 -- 事项指南
 **************************************************************************/
public class WorkHallGuideActivity extends BaseAbsVer3_1 implements
        Handler.Callback, View.OnClickListener {
    @ViewInject(id = R.id.right_function_image_1)
    private ImageView rightImage;
    @ViewInject(id = R.id.web_view)
    private LinearLayout webContainer;
    @ViewInject(id = R.id.back_tv)
    private TextView backText;
    @ViewInject(id = R.id.left_function_image_1)
    private ImageView leftImage;

    private String workId;

    /**
     * 页面传入的标题
     */
    private String pageTitle;

    private String applyLinkUrl = "";
    private String serviceState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_hall_guide);

        // The left control is restyled as a close button and the right image is hidden, so the
        // right text is the only action.
        leftImage.setImageResource(R.mipmap.close_icon);
        backText.setText("关闭");
        rightImage.setVisibility(View.GONE);
        // This class is the handler callback, and its handleMessage handles no codes.
        handler = new Handler(this);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);
        // A click on the right text is the apply action handled in onClick.
        titleBar.setRightTextClickListener(this);
        // The intent must carry extras. Any key read here that is absent yields null.
        pageTitle = getIntent().getExtras().getString("title");
        workId = getIntent().getExtras().getString("work_id");

        String webUrl = "http://news.app.example/topic/work-guid/index.html?"
                + "serviceId=" + workId;
        // applyLinkUrl decides which screen the apply click opens. WorkHallActivity's residence
        // tile passes a non-empty one.
        applyLinkUrl = getIntent().getExtras().getString("apply_link_url");
        serviceState = getIntent().getExtras().getString("serviceState");

        webContainer.addView(webView);
        webView.loadUrl(webUrl);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_function_text_1:
                // 申请意向点击

                // 若用户未登录
                if (TextUtils.isEmpty(app.getLoginUserId())) {

                    startActivity(new Intent(WorkHallGuideActivity.this,
                            LoginActivity.class));

                } else {

                    // 若用户未实名认证
                    if (!"1".equals(app.getRealNameState())) {

                        JumpRouter.doJump(WorkHallGuideActivity.this, "abssmrz",
                                null);

                    } else {
                        // apply_link_url 不为空时跳转到专项办事申请界面
                        if (!TextUtils.isEmpty(applyLinkUrl)
                                && !"".equals(applyLinkUrl)) {

                            Intent workIntent = new Intent(
                                    WorkHallGuideActivity.this,
                                    SpecialWorkApplyActivity.class);
                            workIntent.putExtra("work_id", workId);
                            workIntent.putExtra("apply_link_url", applyLinkUrl);
                            workIntent.putExtra("serviceState", serviceState);
                            startActivity(workIntent);

                        } else {

                            // 否则跳转到标准化办事界面
                            Intent intent = new Intent(WorkHallGuideActivity.this,
                                    AbsStandardWorkActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("webUrl","http://news.app.example/topic/reborn/index.html#/Entrance");
                            bundle.putString("title",pageTitle);
                            bundle.putString("workId","办事申请");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No message codes are handled, so every message is returned unconsumed.
        switch (msg.what) {
            default:
                break;
        }
        return false;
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
}
