/*
 * Lets the user set a new password for a phone number that arrives, with a verification code, in
 * the launching Intent. onCreate reads the mobile and code extras and picks the title from the
 * Intent action. onClick checks the two password fields and calls submitNewPassword, which sends
 * request A0105; the reply comes back through handler to handleMessage as WHAT_SET_PASSWORD. On a
 * "0000" result, handleMessage sends the device-unbind request, clears the stored profile in app
 * and moves on to LoginActivity. Any other result code shows the server's message.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.HashUtil;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindPwdActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    @ViewInject(id=R.id.find_button,listenerName="onClick",methodName="onClick")
    private Button findButton;
    @ViewInject(id=R.id.title_tv)
    private TextView titleTv;
    private Handler handler;
    @ViewInject(id=R.id.password_et)
    private EditText passwordEt;
    @ViewInject(id=R.id.again_et)
    private EditText againEt;
    private String mobile;// 手机号
    private String verifyCode;// 验证码
    private String action;// 页面来源标记
    private static final int WHAT_SET_PASSWORD = 0;// 修改密码
    private static final int WHAT_UNBIND_DEVICE = 1;// 解绑设备


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        handler = new Handler(this);
        // getStringExtra gives null when an extra is absent; both values are sent to the server
        // unchanged in submitNewPassword.
        mobile = getIntent().getStringExtra("mobile");// 手机号
        verifyCode = getIntent().getStringExtra("code");// 验证码
        action = getIntent().getAction();
        // A null or blank action and "findpwd" both give the 找回密码 title; any other action keeps
        // the layout's own title text.
        if (StringUtils.isBlank(action)) {
            titleTv.setText("找回密码");
        } else if (action.equals("modifypass")) {
            titleTv.setText("重新设置密码");
        } else if (action.equals("findpwd")) {
            titleTv.setText("找回密码");
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast to ApiResult, and what is the code that was handed to ServerRequest
        // together with handler.
        ApiResult apiResult = (ApiResult) msg.obj;
        // Only the password reply is acted on. A WHAT_UNBIND_DEVICE reply reaches this method, but
        // no branch handles it, and false is returned in every case.
        if (msg.what == WHAT_SET_PASSWORD){// 修改密码
            if ("0000".equals(apiResult.getResultCode())) {
                BaseToast.showToastNotRepeat(this, "密码设置成功！", 2000);
                // The unbind request is sent only after the new password has been accepted, and
                // before the session values are cleared.
                unbindDevice(); // 解绑手机

                clearSessionAndGoHome(); // 清除主页面相关信息，跳转主页面
                // clearSessionAndGoHome has already started HomeActivity and called finish. Then
                // finishAllActivities runs and LoginActivity is started, so LoginActivity is the
                // last activity started.
                app.finishAllActivities();
                Intent intent = new Intent();
                intent.setClass(FindPwdActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
            }
        }
        return false;
    }

    /**
     * 清除主页面相关信息，跳转主页面
     */
    private void clearSessionAndGoHome() {
        // Resets the cached profile: text fields become empty, realNameStatus and
        // isExistSBKAccount become "0", and both switches are set back to true.
        app.setUserId("");
        app.setCompany("");
        app.setIdentityNum("");
        app.setImageHead("");
        app.setIsBelieve("");
        app.setName("");
        app.setRealNameStatus("0");
        app.setScanSwitch(true);
        app.setWriteCardSwitch(true);
        app.setIsExistSBKAccount("0");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not currently shown has no effect.
        notificationManager.cancel(4393);

        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_button:
                String password = passwordEt.getText().toString();
                String again = againEt.getText().toString();
                // Accepts 6 to 16 characters that contain a letter and a digit joined only by
                // letters and digits, in either order. For example, "abc123" passes, "abcdef"
                // fails because it has no digit, and "ab1" fails on length.
                if (password.matches("^.*?((?=[a-zA-Z][a-zA-Z0-9]*[0-9])|(?=[0-9][a-zA-Z0-9]*[a-zA-Z])).*$")
                        && password.length() >= 6 && password.length() <= 16) {
                    // Digit-only input is also rejected here; "123456" gets the same hint as a
                    // failed pattern.
                    if (password.matches("^\\d{6,16}$")) {
                        BaseToast.showToastNotRepeat(this, "6-16位的数字和字母组合", 2000);
                        return;
                    }
                } else {
                    BaseToast.showToastNotRepeat(this, "6-16位的数字和字母组合", 2000);
                    return;
                }


                // The two fields are compared only after the format check, so the mismatch toast
                // appears only when the first password is well formed.
                if (!password.equals(again)) {
                    BaseToast.showToastNotRepeat(this, "两次输入密码不一致", 2000);
                    return;
                }
                submitNewPassword(password);
                break;
        }

    }

    /**
     * 修改新密码
     * @param password 密码
     */
    private void submitNewPassword(String password) {
        Map<String, String> maps = new HashMap<>();
        maps.put("phoneNum", mobile);
        // The same SHA-1-then-uppercase transform is used for the password in the A0102 and A0103
        // requests of QuickLogin2Activity.
        maps.put("password", HashUtil.hash(password,"SHA-1").toUpperCase());
        maps.put("verifyCode", verifyCode);
        // The flat map becomes a list of one-entry maps before serialization; QuickLogin2Activity
        // builds the same shape by hand.
        List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0105", new Gson().toJson(reqMaps));
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("key", "");
        mapParams.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), mapParams, handler, WHAT_SET_PASSWORD, AppConstants.MODE_ONE, true, "修改中...")
                              .execute();
    }

    /**
     * 解绑设备
     */
    private void unbindDevice() {
        Map<String, String> maps = new HashMap<>();
        maps.put("phoneNum", mobile);
        // Sends the phone number and the id from DeviceUtil.getDeviceId2 as request M0233, with
        // WHAT_UNBIND_DEVICE as the reply code.
        maps.put("mobileId", DeviceUtil.getDeviceId2(this));
        List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0233", new Gson().toJson(reqMaps));
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("key", "");
        mapParams.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), mapParams, handler, WHAT_UNBIND_DEVICE, AppConstants.MODE_ONE, false, "修改中...")
                              .execute();
    }
}
