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
        phoneNumber = getIntent().getExtras().getString("phoneNumber");
        checkCode = getIntent().getExtras().getString("checkCode");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button:
                String password1 = telphoneEt.getText().toString().trim();
                if (!phoneNumber.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                    BaseToast.showToastNotRepeat(QuickLogin2Activity.this, "请输入正确的手机号", 2000);
                } else if (password1.matches("^.*?((?=[a-zA-Z][a-zA-Z0-9]*[0-9])|(?=[0-9][a-zA-Z0-9]*[a-zA-Z])).*$")&&!password1.matches("^\\d{6,16}$")
                        && password1.length() >= 6 && password1.length() <= 16 ) {
                    submitPassword();
                } else {
                    BaseToast.showToastNotRepeat(QuickLogin2Activity.this, "请输入6-16位的数字和字母组合", 2000);

                }
                break;
        }

    }

    /**
     * 设置密码（上一个页面传来的手机号和验证码，用户输入的密码）
     */
    private void submitPassword() {
        Map<String, String> map1 = new HashMap<>();
        map1.put("phoneNum", phoneNumber);
        Map<String, String> map2 = new HashMap<>();
        map2.put("password", HashUtil.hash(telphoneEt.getText().toString().trim(), "SHA-1").toUpperCase());
        Map<String, String> map3 = new HashMap<>();
        map3.put("verifyCode", checkCode);
        Map<String, String> map4 = new HashMap<>();
        map4.put("source", "0");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(map1);
        list.add(map2);
        list.add(map3);
        list.add(map4);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0102", new Gson().toJson(list));
        Map<String, String> pms = new HashMap<>();
        pms.put("key", "");
        pms.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", pms, handler, WHAT_SET_PASSWORD, AppConstants.MODE_ONE, true, "正在设置密码...")
                              .execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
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
                        String data1 = apiResult.getResultData().toString();
                        app.setName(JSONUtils.getString(data1, "name", ""));// name
                        app.setUserId(JSONUtils.getString(data1, "userId", ""));// userId
                        app.setHighSafetyState(JSONUtils.getString(data1, "highSafetyState", ""));
                        app.setPhoneNum(JSONUtils.getString(data1, "phoneNum", ""));// phoneNum
                        app.setImageHead(JSONUtils.getString(data1, "imageHead", ""));// 头像
                        app.setCompany(JSONUtils.getString(data1, "company", ""));// company
                        app.setIdentityNum(JSONUtils.getString(data1, "identityNum", ""));// identityNum
                        app.setIsBelieve(JSONUtils.getString(data1, "isbelieve", ""));// isbelieve
                        app.setIsExistSBKAccount(JSONUtils.getString(data1, "isExistSBKAccount", ""));// isExistSBKAccount
                        app.setGestureState(JSONUtils.getString(data1, "gestureState", ""));// 手势状态
                        app.setPassword(JSONUtils.getString(data1, "password", ""));// 密码
                        shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

                        AppInitializer.init(this, app);
                        // 上报设备信息
                        reportDeviceInfo();
                    }
                } else {
                    BaseToast.showToastNotRepeat(QuickLogin2Activity.this, new JsonParser().parse(apiResult.getResultMessage()).getAsString(),
                            2000);
                }
                break;
            case 34:// 上报设备信息接口请求返回结果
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
        Map<String, String> map10 = new HashMap<>();
        map10.put("userId", app.getLoginUserId()); // userId
        map10.put("mobileId", DeviceUtil.getDeviceId2(this)); // 手机唯一识别码
        map10.put("mobileName", Build.MODEL); // 手机型号
        map10.put("version", app.getSetting("VERSION_NAME", "")); // 软件版本号
        List<Map<String, String>> list10 = CommonUtils.toSingleEntryMaps(map10);
        RequestData requestData10 = CommonUtils.createRequestWithNewId("M0228", new Gson().toJson(list10));
        Map<String, String> pms10 = new HashMap<>();
        pms10.put("key", "");
        pms10.put("data", new Gson().toJson(requestData10));
        new ServerRequest(QuickLogin2Activity.this, "", pms10, handler, 34,
                AppConstants.MODE_ONE, false, "请稍后...").execute();
    }

    /**
     * 登录
     * @param loginId 手机号码
     * @param password 登录密码
     */
    private void requestLogin(String loginId, String password) {
        Map<String, String> map5 = new HashMap<>();
        map5.put("phoneNum", loginId);
        Map<String, String> map4 = new HashMap<>();
        map4.put("password", HashUtil.hash(password,"SHA-1").toUpperCase());
        Map<String, String> map3 = new HashMap<>();
        map3.put("cityCode", "3402");
        Map<String, String> map2 = new HashMap<>();
        map2.put("token", app.getToken());
        Map<String, String> map1 = new HashMap<>();
        map1.put("source", "0");
        List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
        list1.add(map5);
        list1.add(map4);
        list1.add(map3);
        list1.add(map2);
        list1.add(map1);
        RequestData requestData1 = CommonUtils.createRequestWithNewId("A0103", new Gson().toJson(list1));
        Map<String, String> params1 = new HashMap<>();
        params1.put("key", "");
        params1.put("data", new Gson().toJson(requestData1));
        new ServerRequest(QuickLogin2Activity.this, "", params1, handler, WHAT_LOGIN, AppConstants.MODE_ONE, true, "登录中...")
                              .execute();
    }

}
