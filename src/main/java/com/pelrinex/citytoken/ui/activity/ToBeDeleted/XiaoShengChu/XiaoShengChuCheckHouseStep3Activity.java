/*
 * Submits the application built by the earlier steps and shows the result. onCreate reads the two
 * extras, shows a pending message and checks the network. If the network is up, submitApplication
 * sets the state field from the house type and related flags and posts the whole info as JSON with
 * message code 16. handleMessage switches the image and text to success or failure and records
 * that in resultState. Leaving by the back button or key closes this screen, and after a success
 * it also calls app.finishAllActivities.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交报名结果
 */
public class XiaoShengChuCheckHouseStep3Activity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    public TextView backTv;

    @ViewInject(id = R.id.result_img)
    private ImageView resultImage;
    @ViewInject(id = R.id.result_title_tv)
    private TextView resultTitleText;

    @ViewInject(id = R.id.result_des_tv)
    private TextView resultDesText;

    private XiaoshengchuVerifyEntity verifyEntity;
    private XiaoShengChuInfo sqinfo;
    private Handler handler;
    private CommonUtils requestHelper;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * "0" means pending, "1" means the server accepted the application, and "2" means failure or
     * no network.
     */
    private String resultState = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_sheng_chu_check_house_step3);
        app.addActivity(this);

        handler = new Handler(this);
        requestHelper = new CommonUtils(this);
        verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
        sqinfo = (XiaoShengChuInfo)getIntent().getSerializableExtra("xscsubmitinfo");

        // The pending screen uses the failure icon until a reply or the network check replaces it.
        resultImage.setImageResource(R.mipmap.rzshibai_icon);
        resultTitleText.setText("正在提交申请，请稍等!");
        resultDesText.setText("");
        resultState = "0";

        //提交申请
        checkNetworkThenSubmit();
    }




    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        // Any code other than "0000" shows failure with the server's message; a success reply
        // changes the screen only for message 16, the code used by submitApplication.
        if ("0000".equals(result.getCode())) {
            String responseStr = result.getData().toString();
            try {
                switch (msg.what) {
                    case 16:
                        resultState = "1";
                        resultImage.setImageResource(R.mipmap.commit_success_icon);
                        resultTitleText.setText("恭喜报名成功!");
                        resultDesText.setText(result.getMessage());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            resultState = "2";
            resultImage.setImageResource(R.mipmap.commit_error_icon);
            resultTitleText.setText("很抱歉报名失败!");
            resultDesText.setText(result.getMessage());
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                // Only after a success does it call finishAllActivities to leave the whole flow;
                // when pending or failed, only this screen closes, returning to step 2.
                if ("1".equals(resultState)) {
                    app.finishAllActivities();
                }
                finish();
                break;
        }
    }

    private void checkNetworkThenSubmit() {
        // When offline, the result is marked as failed without sending anything, and this screen
        // offers no retry.
        if (!requestHelper.isNetworkAvailable()) {
            resultImage.setImageResource(R.mipmap.rzshibai_icon);
            resultTitleText.setText("网络未连接，请先连接网络!");
            resultDesText.setText("");
            resultState = "2";
            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
        } else {
            submitApplication();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ("1".equals(resultState)) {
                    app.finishAllActivities();
                }
                finish();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void submitApplication() {
        // A null sqinfo sends nothing, leaving the screen pending with state "0".
        if (sqinfo != null) {
            // House type "0" gives state "1" only when has-parents and common-success are both
            // "1", and "0" otherwise. House type "2" gives "1" only when the other type is "4".
            // Any other house type keeps the state sqinfo already has.
            if ("0".equals(sqinfo.getHouseType())) {
                if ("1".equals(sqinfo.getHasParents())) {
                    //有父母则要检验共有登记是否成功
                    if ("1".equals(sqinfo.getCommonSuccess())) {
                        sqinfo.setState("1");
                        sqinfo.setCommonSuccess("1");
                    }else {
                        sqinfo.setState("0");
                    }
                }else {
                    sqinfo.setState("0");
                }
            } else if ("2".equals(sqinfo.getHouseType())) {
                if ("4".equals(sqinfo.getOtheType())) {
                    sqinfo.setState("1");
                } else {
                    sqinfo.setState("0");
                }
            }

            // The whole info object, including the fields set in step 2, is sent as one JSON
            // string.
            String applyInfo = gson.toJson(sqinfo);
            Logger.log("fw", "applyInfo==>" + applyInfo);

            //构造请求体
            Map<String, String> map = new HashMap<String, String>();
            map.put("applyInfo", applyInfo);
            // The logged-in user's id is sent alongside the application under "userid".
            map.put("userid", app.getLoginUserId());
            List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(map);
            RequestData requestData = CommonUtils.createRequestWithNewId("XSC007", new com.google.gson.Gson().toJson(params));
            Map<String, String> request = new HashMap<String, String>();
            request.put("key", "");
            request.put("data", new com.google.gson.Gson().toJson(requestData));

            // The reply reaches handleMessage with msg.what 16, the only case its switch handles.
            ServerRequest task = new ServerRequest(this, "", request, handler, 16, AppConstants.MODE_ONE, true, "正在提交报名信息...");
            task.send();
        }
    }
}
