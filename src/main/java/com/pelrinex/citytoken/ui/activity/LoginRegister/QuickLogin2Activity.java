/*
 * Second step of quick registration: the user enters a password for a phone number and a
 * verification code passed in the Intent extras. A valid click sends A0102 under
 * WHAT_SET_PASSWORD. On "0000", handleMessage logs in with A0103 under WHAT_LOGIN, using the same
 * phone and the field's current text. A successful login stores the profile into app, runs
 * AppInitializer.init and reports the device with M0228 under what 34. That last reply routes by
 * app.getRealNameStatus() to a JumpRouter target or HomeActivity, or to DeviceVerifyActivity for
 * codes 1001 and 1003. All three requests share one handler, and the what codes tell their replies
 * apart.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.HashUtil;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.AppInitializer;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickLogin2Activity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Its text is the password that is validated, hashed and sent by this screen.
     */
    @ViewInject(id = R.id.telphone_et)
    private EditText telphoneEt;
    @ViewInject(id = R.id.register_button, listenerName = "onClick", methodName = "onClick")
    private Button registerButton;
    private Handler handler;
    private String phoneNumber;// 从上一个页面获取的请求入参
    private String checkCode;// 验证码
    private static final int WHAT_SET_PASSWORD = 0;// 快速注册设置密码
    private static final int WHAT_LOGIN = 1;// 登录
    private ShoushipassDao shoushipassDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicklogin2);
        app.addActivity(this);
        handler = new Handler(this);
        shoushipassDao = new ShoushipassDao(this);
        // Precondition: the launching Intent carries extras containing phoneNumber, because
        // onClick calls matches on it without a null check.
        phoneNumber = getIntent().getExtras().getString("phoneNumber");
        checkCode = getIntent().getExtras().getString("checkCode");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button:
                String password = telphoneEt.getText().toString().trim();
                // This checks the phone number passed from the previous screen, not an input
                // field; "13800000000" passes.
                if (!phoneNumber.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                    BaseToast.showToastNotRepeat(QuickLogin2Activity.this, "请输入正确的手机号", 2000);
                } else if (password.matches("^.*?((?=[a-zA-Z][a-zA-Z0-9]*[0-9])|(?=[0-9][a-zA-Z0-9]*[a-zA-Z])).*$")&&!password.matches("^\\d{6,16}$")
                        && password.length() >= 6 && password.length() <= 16 ) {
                    // Reached only when the password has 6 to 16 characters, contains a letter and
                    // a digit joined through letters and digits, and is not digits only. For
                    // example, "pass12" passes, while "123456" and "passwd" fail.
                    submitPassword();
                } else {
                    // One hint covers every password failure: wrong length, a missing letter or
                    // digit, or digits only.
                    BaseToast.showToastNotRepeat(QuickLogin2Activity.this, "请输入6-16位的数字和字母组合", 2000);

                }
                break;
        }

    }

    /**
     * 设置密码（上一个页面传来的手机号和验证码，用户输入的密码）
     */
    private void submitPassword() {
        // Builds one single-key map per field and adds them to the list in a fixed order:
        // phoneNum, password, verifyCode, source.
        Map<String, String> phoneMap = new HashMap<>();
        phoneMap.put("phoneNum", phoneNumber);
        Map<String, String> passwordMap = new HashMap<>();
        // Re-reads and trims the field rather than taking the value checked in onClick. The
        // password is hashed with SHA-1 and uppercased, as in requestLogin.
        passwordMap.put("password", HashUtil.hash(telphoneEt.getText().toString().trim(), "SHA-1").toUpperCase());
        Map<String, String> verifyCodeMap = new HashMap<>();
        verifyCodeMap.put("verifyCode", checkCode);
        Map<String, String> sourceMap = new HashMap<>();
        sourceMap.put("source", "0");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(phoneMap);
        list.add(passwordMap);
        list.add(verifyCodeMap);
        list.add(sourceMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0102", new Gson().toJson(list));
        Map<String, String> pms = new HashMap<>();
        pms.put("key", "");
        pms.put("data", new Gson().toJson(requestData));
        // The reply reaches handleMessage as WHAT_SET_PASSWORD.
        new ServerRequest(this, "", pms, handler, WHAT_SET_PASSWORD, AppConstants.MODE_ONE, true, "正在设置密码...")
                              .execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what tells which request answered: WHAT_SET_PASSWORD, WHAT_LOGIN, or 34 from
        // reportDeviceInfo.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case WHAT_SET_PASSWORD:// 快速注册设置密码请求返回的结果
                if ("0000".equals(apiResult.getResultCode())) {// 密码设置成功
                    // 然后用手机号和刚输入的密码自动登录
                    requestLogin(phoneNumber, telphoneEt.getText().toString().trim());
                } else {
                    BaseToast.showToastNotRepeat(QuickLogin2Activity.this, apiResult.getResultMessage(), 2000);
                }
                break;
            case WHAT_LOGIN:// 登录请求返回结果
                if ("0000".equals(apiResult.getResultCode())) {
                    if (apiResult.getResultData().toString() != null) {
                        // 提取用户数据
                        String data = apiResult.getResultData().toString();
                        // Each profile value defaults to empty text when its key is missing.
                        app.setName(JSONUtils.getString(data, "name", ""));// name
                        app.setUserId(JSONUtils.getString(data, "userId", ""));// userId
                        app.setHighSafetyState(JSONUtils.getString(data, "highSafetyState", ""));
                        app.setPhoneNum(JSONUtils.getString(data, "phoneNum", ""));// phoneNum
                        app.setImageHead(JSONUtils.getString(data, "imageHead", ""));// 头像
                        app.setCompany(JSONUtils.getString(data, "company", ""));// company
                        app.setIdentityNum(JSONUtils.getString(data, "identityNum", ""));// identityNum
                        app.setIsBelieve(JSONUtils.getString(data, "isbelieve", ""));// isbelieve
                        app.setIsExistSBKAccount(JSONUtils.getString(data, "isExistSBKAccount", ""));// isExistSBKAccount
                        app.setGestureState(JSONUtils.getString(data, "gestureState", ""));// 手势状态
                        app.setPassword(JSONUtils.getString(data, "password", ""));// 密码
                        shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

                        // Runs after the profile setters and before reportDeviceInfo, which reads
                        // app.getLoginUserId().
                        AppInitializer.init(this, app);
                        // 上报设备信息
                        reportDeviceInfo();
                    }
                } else {
                    // The error message is parsed as JSON and shown through getAsString, so a
                    // quoted JSON string appears without its quotes.
                    BaseToast.showToastNotRepeat(QuickLogin2Activity.this, new JsonParser().parse(apiResult.getResultMessage()).getAsString(),
                            2000);
                }
                break;
            case 34:// 上报设备信息接口请求返回结果
                // "0000" and "1002" both go on to routing. Status "2" or "3" jumps to "register",
                // "0" jumps to "abssmrz", and any other value goes to HomeActivity; each route is
                // followed by app.finishAllActivities.
                if ("0000".equals(apiResult.getResultCode())||apiResult.getResultCode().equals("1002")) {
                    if (app.getRealNameStatus().equals("2")|| app.getRealNameStatus().equals("3")){
                        JumpRouter.doJump(this, "register", null);
                        app.finishAllActivities();
                    } else if (app.getRealNameStatus().equals("0")) {
                        JumpRouter.doJump(this, "abssmrz", null);
                        app.finishAllActivities();
                    } else {
                        startActivity(new Intent(this, HomeActivity.class));
                        app.finishAllActivities();
                    }
                } else if (apiResult.getResultCode().equals("1001")||apiResult.getResultCode().equals("1003")) {
                    // "1001" or "1003" open DeviceVerifyActivity with action from_quicklogin
                    // without finishing anything. Other codes do nothing.
                    Intent intent = new Intent(QuickLogin2Activity.this, DeviceVerifyActivity.class);
                    intent.setAction("from_quicklogin");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /***
     * 上报设备信息
     */
    private void reportDeviceInfo() {
        // Built as a HashMap and converted with CommonUtils.toSingleEntryMaps, unlike the
        // hand-ordered lists in submitPassword and requestLogin.
        Map<String, String> maps = new HashMap<>();
        maps.put("userId", app.getLoginUserId()); // userId
        maps.put("mobileId", DeviceUtil.getDeviceId2(this)); // 手机唯一识别码
        maps.put("mobileName", Build.MODEL); // 手机型号
        maps.put("version", app.getSetting("VERSION_NAME", "")); // 软件版本号
        List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0228", new Gson().toJson(reqMaps));
        Map<String, String> pms = new HashMap<>();
        pms.put("key", "");
        pms.put("data", new Gson().toJson(requestData));
        // 34 must match the literal case in handleMessage, since it has no named constant.
        new ServerRequest(QuickLogin2Activity.this, "", pms, handler, 34,
                AppConstants.MODE_ONE, false, "请稍后...").execute();
    }

    /**
     * 登录
     * @param loginId 手机号码
     * @param password 登录密码
     */
    private void requestLogin(String loginId, String password) {
        Map<String, String> phoneMap = new HashMap<>();
        phoneMap.put("phoneNum", loginId);
        Map<String, String> passwordMap = new HashMap<>();
        passwordMap.put("password", HashUtil.hash(password,"SHA-1").toUpperCase());
        Map<String, String> cityCodeMap = new HashMap<>();
        // cityCode is a fixed value and token comes from app.getToken(); both go into every login
        // sent from this screen.
        cityCodeMap.put("cityCode", "3402");
        Map<String, String> tokenMap = new HashMap<>();
        tokenMap.put("token", app.getToken());
        Map<String, String> sourceMap = new HashMap<>();
        sourceMap.put("source", "0");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(phoneMap);
        list.add(passwordMap);
        list.add(cityCodeMap);
        list.add(tokenMap);
        list.add(sourceMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0103", new Gson().toJson(list));
        Map<String, String> params = new HashMap<>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // The reply reaches handleMessage as WHAT_LOGIN.
        new ServerRequest(QuickLogin2Activity.this, "", params, handler, WHAT_LOGIN, AppConstants.MODE_ONE, true, "登录中...")
                              .execute();
    }

}
