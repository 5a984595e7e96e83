/*
 * Final screen of the biometric collection flow. It deletes the stored living photo and shows a
 * success or failure icon and text, depending on whether the launching intent carries the success
 * action. It then reports status 1 or 0 for the logged-in user to the server. The reply, routed to
 * handleMessage with what code 16, is ignored. Back is disabled, so the only exits are the next
 * button and the back text, which both call app.finishActivities.
 */
package com.pelrinex.citytoken.ui.activity.LivingRecognize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：生物特征结果页
 */
public class LivingCollectionResultActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    // 预览图
    @ViewInject(id = R.id.result_image)
    private ImageView resultImage;

    // 结果
    @ViewInject(id = R.id.result_text)
    private TextView resultText;

    @ViewInject(id = R.id.back_tv, methodName = "onClick", listenerName = "onClick")
    private TextView backTv;
    @ViewInject(id = R.id.next_button, methodName = "onClick", listenerName = "onClick")
    private Button nextBtn;
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    // 消息处理
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        app.addActivity(this);
        mHandler = new Handler(this);
        // The photo written by the home screen is removed as soon as this page opens, whatever the
        // outcome.
        FileUtils.deleteFile(AppConstants.LIVING_PHOTO_PATH);
        nextBtn.setText("完成");
        titleBar.setTitle(getResources().getString(R.string.living_collection));

        // A null action counts as failure, as does any action other than success.
        if(getIntent().getAction() != null && getIntent().getAction().equals("success")){
            // 采集成功
            resultImage.setImageResource(R.mipmap.commit_success_icon);
            resultText.setText("恭喜您的生物特征信息采集成功！");
            submitStatus("1");
        } else {
            // 采集失败
            resultImage.setImageResource(R.mipmap.commit_error_icon);
            resultText.setText("抱歉，您的生物特征信息注册失败，\n请稍后再试！");
            submitStatus("0");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message, including the status reply, so the outcome of
        // submitStatus has no effect on the screen.
        return false;
    }
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.next_button:
            // Both views fall through to the same exit.
            case  R.id.back_tv:
                app.finishActivities();
                break;
        }
    }

    /**
     * 提交采集结果状态
     */
    private void submitStatus(String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        // status is "1" for success or "0" for failure, as passed from onCreate.
        params.put("status", status);
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);

        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(list));

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new Gson().toJson(requestData));

        ServerRequest request = new ServerRequest(LivingCollectionResultActivity.this,
                AppConstants.url("https://api.service.example/mserver/rest/ms/") ,paramsMap, mHandler,
                16, AppConstants.MODE_ONE,false,"");
        request.send();
    }

}
