/*
 * Drives one phone-plus-code screen that serves four flows, chosen by the launching intent's
 * action: quick login, password recovery, password change and device verification. onCreate sets
 * the title and button text for the action. The click handlers validate the phone number and pass
 * it to request builders. Each builder posts through ServerRequest with its own message code, and
 * the reply comes back to handleMessage on the same handler, which starts the next step: code
 * check, then login, then device upload; or code check, then account flag, then the next screen.
 * The action string, the two input fields and the countdown counter are the state that the click
 * handlers and the reply handling share.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.AppInitializer;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快捷登录、找回密码、修改登录密码及设备验证页面
 */
public class QuickLoginActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    @ViewInject(id = R.id.title_tv)
    private TextView titleView;
    /**
     * Created in onCreate with this activity as its callback, so server replies and countdown
     * ticks all arrive in handleMessage on the thread that built it.
     */
    private Handler handler;
    @ViewInject(id = R.id.telphone_et)
    private EditText phoneEdit;
    @ViewInject(id = R.id.register_et)
    private EditText codeEdit;
    /**
     * The annotation wires this view to onClick. The same view also shows the countdown, and it
     * stays disabled while a countdown runs.
     */
    @ViewInject(id = R.id.send_verify, listenerName = "onClick", methodName = "onClick")
    private TextView sendVerifyView;
    @ViewInject(id = R.id.quick_button, listenerName = "onClick", methodName = "onClick")
    private Button quickButton;
    /**
     * Voice-code link. It is made unclickable and greyed once a voice call request succeeds, and
     * nothing in this class turns it back on.
     */
    @ViewInject(id = R.id.call_verify, listenerName = "onClick", methodName = "onClick")
    private TextView callVerifyView;

    /**
     * Length of the resend lock in seconds; countdown is reset to this value each time a countdown
     * finishes.
     */
    private final static int COUNTDOWN_SECONDS = 60;
    /**
     * Each message code tags the reply to one request kind so handleMessage can route it; two more
     * codes are declared near the end of the class.
     */
    private final static int MSG_COUNTDOWN = 0;
    private final static int MSG_SMS_CODE = 1;
    private final static int MSG_LOGIN = 2;
    private final static int MSG_QUICK_LOGIN_CHECK = 3;
    private final static int MSG_CHECK_PHONE = 4;//检查手机号是否存在/找回密码/修改登录密码
    private final static int MSG_DEVICE_CODE = 5;//设备验证码
    private final static int MSG_BIND_DEVICE = 6;//绑定设备
    private final static int MSG_VOICE_CODE = 7;
    private final static int MSG_DEVICE_VOICE_CODE = 8;
    private final static int MSG_VOICE_CHECK_PHONE = 9;

    /**
     * Seconds still to show on the resend view; it is decremented once per MSG_COUNTDOWN tick.
     */
    private int countdown = COUNTDOWN_SECONDS;
    /**
     * Read once in onCreate. Every later branch (titles, request choice, reply routing) compares
     * against it, so the launching intent has to set one of the known actions.
     */
    private String action;
    /**
     * Built in onCreate and queried with the new user id after a successful login.
     */
    private ShoushipassDao shoushipassDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicklogin);
        app = CityTokenApplication.getInstance();
        app.addActivity(this);
        handler = new Handler(this);
        shoushipassDao = new ShoushipassDao(this);
        action = getIntent().getAction();
        // Recovery and quick login leave the phone editable; the change-password and
        // device-verification modes fill it from the stored login phone and lock it.
        if (action.equals("findpwd")) {//找回密码
            titleView.setText("找回密码");
            quickButton.setText("下一步");
            phoneEdit.setEnabled(true);
        } else if (action.equals("quick_login")) {//快速登录
            titleView.setText("快捷登录");
            quickButton.setText("验证并登录");
            phoneEdit.setEnabled(true);
        } else if (action.equals("modifypass")) {//修改登录密码（验证手机号）
            titleView.setText("修改登录密码");
            phoneEdit.setText(app.getPhoneNum());
            phoneEdit.setEnabled(false);
            quickButton.setText("验证");
        } else if (action.equals("from_verifyDevice") || action.equals("from_quicklogin") || action.equals("from_register")) {
            //设备验证：来自验证设备、快速登录、注册
            titleView.setText("设备验证");
            // Device verification uses the phone already stored for the logged-in user rather than
            // user input.
            phoneEdit.setText(app.getPhoneNum());
            phoneEdit.setEnabled(false);
            quickButton.setText("验证");
            // A device code is requested as soon as the screen opens; this must come after the
            // setText above because requestDeviceVerifyCode reads the phone from phoneEdit.
            requestDeviceVerifyCode("0");
        }
        // Re-enables the voice link and colours its label red every time the screen is created.
        callVerifyView.setClickable(true);
        ViewUtil.highlightText(callVerifyView, callVerifyView.getText().toString(), "语音验证码", getResources().getColor(R.color.red));
        // The watchers are attached after any prefilled phone is set, so that setText does not run
        // phoneWatcher; the button state first changes when a code is typed.
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so the handler does not update views of a destroyed
        // activity.
        handler.removeMessages(MSG_COUNTDOWN);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_verify:
                String mobilePhone = phoneEdit.getText().toString().trim();
                // Requires 11 digits starting with 13 to 19: "13912345678" passes, "12912345678"
                // and "1391234567" fail with a toast.
                if (!mobilePhone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                    BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
                } else {
                    // Recovery and password change first confirm that the account exists, device
                    // modes resend a device code, and quick login sends an SMS code straight away
                    // with template type "3".
                    if (action.equals("findpwd") || action.equals("modifypass")) {
                        checkPhoneExists(mobilePhone, "0");
                    } else if (action.equals("from_verifyDevice") || action.equals("from_quicklogin") || action.equals("from_register")) {
                        requestDeviceVerifyCode("0");
                    } else {
                        requestSmsCode(mobilePhone, "3");
                    }
                }
                break;
            case R.id.quick_button:
                String phone = phoneEdit.getText().toString().trim();
                String verifyCode = codeEdit.getText().toString().trim();
                if (!phone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                    BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
                } else {
                    // Only emptiness is checked here; the server decides whether the code is
                    // right.
                    if (verifyCode.equals("")) {
                        BaseToast.showToastNotRepeat(this, "请输入正确的验证码", 2000);
                    } else {
                        // Recovery, password change and quick login all verify the code the same
                        // way; the split between logging in and checking the account flag happens
                        // in the MSG_QUICK_LOGIN_CHECK reply.
                        if (action.equals("findpwd") || action.equals("modifypass")) {
                            checkVerifyCode(phone, verifyCode);
                        } else if (action.equals("quick_login")) {
                            checkVerifyCode(phone, verifyCode);
                        } else if (action.equals("from_verifyDevice") || action.equals("from_quicklogin") || action.equals("from_register")) {
                            // Device modes skip the separate code check and send the code directly
                            // with the binding request.
                            verifyDevice(verifyCode);
                        }
                    }
                }
                break;
            case R.id.call_verify:
                String phoneNum = phoneEdit.getText().toString().trim();
                if (!phoneNum.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                    BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
                } else {
                    if (action.equals("findpwd") || action.equals("modifypass")) {
                        checkPhoneExists(phoneNum, "1");
                    } else if (action.equals("from_verifyDevice") || action.equals("from_quicklogin") || action.equals("from_register")) {
                        // The confirm dialog protects the voice call: only pressing the confirm
                        // button sends the request, with type "1" so the reply is routed to
                        // MSG_DEVICE_VOICE_CODE.
                        new SweetAlertDialog(this).setTitleText("获取免费语音验证码").setContentText("您将收到号码为05550000000的来电，请注意接听")
                                .setCancelText("取消").setConfirmText("确定").showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Cancel only closes the dialog; no request is sent.
                                        sDialog.dismiss();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Type "1" requests a voice call instead of the SMS sent for type
                                // "0".
                                requestDeviceVerifyCode("1");
                            }
                        }).show();
                    } else {
                        // This branch covers the quick_login action and any other action not
                        // handled above.
                        new SweetAlertDialog(this).setTitleText("获取免费语音验证码").setContentText("您将收到号码为05550000000的来电，请注意接听")
                                .setCancelText("取消").setConfirmText("确定").showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // "C3" is the voice counterpart of the SMS template "3" that quick
                                // login uses; recovery and password change use "C2" and "C5".
                                requestVoiceCode("C3");
                            }
                        }).show();
                    }
                }
        }
    }

    /**
     * Sends the phone and code under service A0107; the reply arrives as MSG_QUICK_LOGIN_CHECK.
     */
    private void checkVerifyCode(String phoneNum, String verifyCode) {
        Map<String, String> phoneNumMap = new HashMap<String, String>();
        phoneNumMap.put("phoneNum", phoneNum);
        Map<String, String> verifyCodeMap = new HashMap<String, String>();
        verifyCodeMap.put("verifyCode", verifyCode);
        List<Map<String, String>> stringMapList = new ArrayList<Map<String, String>>();
        stringMapList.add(phoneNumMap);
        stringMapList.add(verifyCodeMap);
        // Each request uses the same two-step encoding: a JSON list of single-entry maps is
        // wrapped by createRequestWithNewId with a service code, and that object is serialised
        // again into the "data" field next to an empty "key".
        RequestData data = CommonUtils.createRequestWithNewId("A0107", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        // The handler and message code passed here decide which case of handleMessage receives the
        // reply.
        ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_QUICK_LOGIN_CHECK,
                AppConstants.MODE_ONE, true, "加载中...");
        request.send();
    }

    //发送语音验证码
    private void requestVoiceCode(String msgTeplType) {
        // Reads the phone from the field at send time, trimmed, and sends it with the template
        // type and an empty socailCard entry under service A01011; the reply is MSG_VOICE_CODE.
        Map<String, String> phoneNumMap = new HashMap<String, String>();
        phoneNumMap.put("phoneNum", phoneEdit.getText().toString().trim());
        Map<String, String> msgTeplTypeMap = new HashMap<String, String>();
        msgTeplTypeMap.put("msgTeplType", msgTeplType);
        Map<String, String> socailCardMap = new HashMap<String, String>();
        socailCardMap.put("socailCard", "");
        List<Map<String, String>> stringMapList = new ArrayList<Map<String, String>>();
        stringMapList.add(phoneNumMap);
        stringMapList.add(msgTeplTypeMap);
        stringMapList.add(socailCardMap);
        RequestData data = CommonUtils.createRequestWithNewId("A01011", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_VOICE_CODE,
                AppConstants.MODE_ONE, true, "加载中...");
        request.send();
    }

    /**
     * Both code kinds run the same existence query under A0106; check only chooses the reply code,
     * "0" for SMS or "1" for voice, and any other value builds the request but never sends it.
     */
    private void checkPhoneExists(String phoneNum, String check) {
        Logger.log("RegisterActivity", "judgePhoneIsExist---phoneNum = " + phoneNum);
        Map<String, String> map = new HashMap<String, String>();
        map.put("phoneNum", phoneNum);
        List<Map<String, String>> stringMapList = new ArrayList<Map<String, String>>();
        stringMapList.add(map);
        RequestData data = CommonUtils.createRequestWithNewId("A0106", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        if (check.equals("0")) {//短信验证码
            ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_CHECK_PHONE,
                    AppConstants.MODE_ONE, true, "获取数据...");
            request.send();
        } else if (check.equals("1")) {//语音验证码
            ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_VOICE_CHECK_PHONE,
                    AppConstants.MODE_ONE, true, "获取数据...");
            request.send();
        }
    }

    /**
     * Sends user id, device id, untrimmed phone and codeType under service M02291; codeType "0"
     * replies to MSG_DEVICE_CODE, "1" to MSG_DEVICE_VOICE_CODE, and any other value sends nothing.
     */
    private void requestDeviceVerifyCode(String codeType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        map.put("mobileId", DeviceUtil.getDeviceId2(QuickLoginActivity.this));
        map.put("phoneNum", phoneEdit.getText().toString());
        map.put("type", codeType);
        List<Map<String, String>> stringMapList = CommonUtils.toSingleEntryMaps(map);
        RequestData data = CommonUtils.createRequestWithNewId("M02291", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        if (codeType.equals("0")) {
            ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_DEVICE_CODE, AppConstants.MODE_ONE,
                    true, "请稍后...");
            request.send();
        } else if (codeType.equals("1")) {
            ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_DEVICE_VOICE_CODE, AppConstants.MODE_ONE,
                    true, "请稍后...");
            request.send();
        }
    }

    /**
     * Sends the phone and template type under service A0101; the reply MSG_SMS_CODE starts the
     * resend countdown only on success.
     */
    private void requestSmsCode(String phoneNum, String msgTeplType) {
        Map<String, String> phoneNumMap = new HashMap<String, String>();
        phoneNumMap.put("phoneNum", phoneNum);
        Map<String, String> msgTeplTypeMap = new HashMap<String, String>();
        msgTeplTypeMap.put("msgTeplType", msgTeplType);
        List<Map<String, String>> stringMapList = new ArrayList<Map<String, String>>();
        stringMapList.add(phoneNumMap);
        stringMapList.add(msgTeplTypeMap);
        RequestData data = CommonUtils.createRequestWithNewId("A0101", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_SMS_CODE,
                AppConstants.MODE_ONE, true, "正在发送验证码...");
        request.send();
    }

    /**
     * Sends the typed code together with user id, device id, phone, model name and stored version
     * name under M0230; the reply MSG_BIND_DEVICE decides where the user goes next.
     */
    private void verifyDevice(String verifyCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        map.put("mobileId", DeviceUtil.getDeviceId2(QuickLoginActivity.this));
        map.put("phoneNum", phoneEdit.getText().toString());
        map.put("mobileName", Build.MODEL);
        map.put("verifyCode", verifyCode);
        map.put("version", app.getSecureString("VERSION_NAME", ""));
        List<Map<String, String>> stringMapList = CommonUtils.toSingleEntryMaps(map);
        RequestData data = CommonUtils.createRequestWithNewId("M0230", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_BIND_DEVICE, AppConstants.MODE_ONE,
                true, "请稍后...");
        request.send();
    }

    /**
     * Called only after the code check succeeds. It logs in under A0104 with a fixed cityCode, the
     * stored token and source "0", and the reply MSG_LOGIN stores the returned profile.
     */
    private void login(String phoneNum, String verifyCode) {
        Map<String, String> phoneNumMap = new HashMap<String, String>();
        phoneNumMap.put("phoneNum", phoneNum);
        Map<String, String> verifyCodeMap = new HashMap<String, String>();
        verifyCodeMap.put("verifyCode", verifyCode);
        Map<String, String> cityCodeMap = new HashMap<String, String>();
        cityCodeMap.put("cityCode", "3402");
        Map<String, String> tokenMap = new HashMap<String, String>();
        tokenMap.put("token", app.getToken());
        Map<String, String> sourceMap = new HashMap<String, String>();
        sourceMap.put("source", "0");
        List<Map<String, String>> stringMapList = new ArrayList<Map<String, String>>();
        stringMapList.add(phoneNumMap);
        stringMapList.add(verifyCodeMap);
        stringMapList.add(cityCodeMap);
        stringMapList.add(tokenMap);
        stringMapList.add(sourceMap);
        RequestData data = CommonUtils.createRequestWithNewId("A0104", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_LOGIN, AppConstants.MODE_ONE, true,
                "登录中...");
        request.send();

    }

    /**
     * Handles countdown ticks and every server reply. Most reply cases treat result code "0000" as
     * success and otherwise show the server's message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Countdown ticks carry no object, so apiResult is null for MSG_COUNTDOWN; only the reply
        // cases read it.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case MSG_COUNTDOWN:
                // Starting from 60, the view shows "60秒" down to "1秒" one second apart; the tick
                // after "1秒" finds 0, resets to 60 and re-enables the view as a resend link.
                if (countdown == 0) {
                    countdown = COUNTDOWN_SECONDS;
                    sendVerifyView.setText("重新获取");
                    sendVerifyView.setEnabled(true);
                } else {
                    sendVerifyView.setEnabled(false);
                    sendVerifyView.setText(countdown + "秒");
                    --countdown;
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
                break;
            case MSG_SMS_CODE: {//短信验证码反馈
                // Only a successful send starts the lock, so a failed send leaves the button free
                // to retry at once.
                if ("0000".equals(apiResult.getResultCode())) {
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
            }
            break;
            case MSG_QUICK_LOGIN_CHECK: {//验证码验证
                if ("0000".equals(apiResult.getResultCode())) {
                    // Reads both fields again when the reply arrives, so login sends whatever they
                    // hold at that moment.
                    if (action.equals("quick_login")) {//如果是快速登录，直接登录
                        login(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
                    } else {//修改登录密码，找回登录密码，查询账户标识
                        checkAccountFlag();
                    }
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
            }
            break;

            case MSG_LOGIN: {
                if ("0000".equals(apiResult.getResultCode())) {
                    // The result data is turned into a JSON string and each field is read from it
                    // with an empty-string default.
                    String quickLoginInfo = apiResult.getResultData().toString();
                    if (quickLoginInfo != null) {
                        // The profile fields are stored before uploadDeviceInfo and the DAO
                        // lookup, because both read app.getLoginUserId(). A missing key is stored as
                        // "".
                        app.updateUserId(JSONUtils.getString(quickLoginInfo, "userId", ""));
                        app.saveName(JSONUtils.getString(quickLoginInfo, "name", ""));
                        app.updateUserId(JSONUtils.getString(quickLoginInfo, "userId", ""));
                        app.savePhoneNum(JSONUtils.getString(quickLoginInfo, "phoneNum", ""));
                        app.saveImageHead(JSONUtils.getString(quickLoginInfo, "imageHead", ""));
                        app.saveCompany(JSONUtils.getString(quickLoginInfo, "company", ""));
                        app.saveIdentityNum(JSONUtils.getString(quickLoginInfo, "identityNum", ""));
                        app.saveIsbelieve(JSONUtils.getString(quickLoginInfo, "isbelieve", ""));
                        app.saveExistSBKAccount(JSONUtils.getString(quickLoginInfo, "isExistSBKAccount", ""));
                        app.saveGestureState(JSONUtils.getString(quickLoginInfo, "gestureState", ""));
                        app.saveShoushiPass(JSONUtils.getString(quickLoginInfo, "password", ""));
                        app.saveSafetyState(JSONUtils.getString(quickLoginInfo, "highSafetyState", ""));
                        shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
                        AppInitializer.init(this, app);
                        uploadDeviceInfo();
                    }
                } else if ("1002".equals(apiResult.getResultCode())) {
                    BaseToast.showToastNotRepeat(QuickLoginActivity.this, "该手机号未注册，请完成注册。", 2000);
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
            }
            break;

            case MSG_CHECK_PHONE: {
                if ("0000".equals(apiResult.getResultCode())) {
                    String phoneCheckInfo = apiResult.getResultData().toString();
                    // Skips the lookup when the data is empty or the literal text "null". Failure
                    // codes and empty data end the flow here without any toast.
                    if (!TextUtils.isEmpty(phoneCheckInfo) && !"null".equals(phoneCheckInfo)) {
                        String isExists = JSONUtils.getString(phoneCheckInfo, "isExists", "");
                        // Only "0" means the account is missing; any other value, including "" for
                        // a missing key, is treated as existing and sends the SMS.
                        if (isExists.equals("0")) {//不存在
                            BaseToast.showToastNotRepeat(QuickLoginActivity.this, "该用户不存在", 2000);
                        } else {//用户存在
                            // Recovery uses SMS template "2" and password change uses "5".
                            if ("findpwd".equals(action)) {//找回登录密码发送验证码
                                requestSmsCode(phoneEdit.getText().toString().trim(), "2");
                            } else if ("modifypass".equals(action)) {//修改登录密码发送验证码
                                requestSmsCode(phoneEdit.getText().toString().trim(), "5");
                            }
                        }
                    }
                }
            }
            break;
            case MSG_DEVICE_CODE: {//设备验证码
                // Shares the same countdown as SMS codes, so device-code resends are locked out
                // for the same 60 seconds.
                if ("0000".equals(apiResult.getResultCode())) {
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
            }
            break;
            case MSG_BIND_DEVICE: {//绑定设备验证
                if ("0000".equals(apiResult.getResultCode())) {
                    // setResult is called before finishAllActivities so that the caller can
                    // receive RESULT_OK.
                    if (action.equals("from_verifyDevice")) {//来自验证设备页面，绑定成功后直接跳转到主页
                        startActivity(new Intent(this, HomeActivity.class));
                        setResult(RESULT_OK);
                        app.finishAllActivities();
                    } else if (action.equals("from_quicklogin")) {
                        // Example: isbelieve "2" or "3" goes to the "register" route, "0" goes to
                        // "abssmrz", and anything else, such as "1" or "", opens HomeActivity;
                        // each path then closes every registered activity.
                        if (app.getIsbelieve().equals("2") || app.getIsbelieve().equals("3")) {
                            JumpRouter.doJump(QuickLoginActivity.this, "register", null);
                            app.finishAllActivities();
                        } else if (app.getIsbelieve().equals("0")) {
                            JumpRouter.doJump(QuickLoginActivity.this, "abssmrz", null);
                            app.finishAllActivities();
                        } else {
                            startActivity(new Intent(this, HomeActivity.class));
                            app.finishAllActivities();
                        }
                    } else if (action.equals("from_register")) {
                        if (app.getIsbelieve().equals("2") || app.getIsbelieve().equals("3")) {
                            JumpRouter.doJump(QuickLoginActivity.this, "register", null);
                            app.finishAllActivities();
                        } else if (app.getIsbelieve().equals("0")) {
                            JumpRouter.doJump(QuickLoginActivity.this, "abssmrz", null);
                            app.finishAllActivities();
                        } else {
                            startActivity(new Intent(this, HomeActivity.class));
                            app.finishAllActivities();
                        }
                    }
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
            }
            break;

            case MSG_VOICE_CODE: {
                // On success the link is greyed and made unclickable, so the voice call cannot be
                // requested again from this screen.
                if ("0000".equals(apiResult.getResultCode())) {
                    callVerifyView.setClickable(false);
                    ViewUtil.highlightText(callVerifyView, callVerifyView.getText().toString(), "语音验证码", getResources().getColor(R.color.text_light));
                    BaseToast.showToastNotRepeat(this, "您将收到号码为05550000000的来电，请注意接听", 5000);
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
            }
            break;
            case MSG_DEVICE_VOICE_CODE: {//设备验证语音验证码
                if ("0000".equals(apiResult.getResultCode())) {
                    callVerifyView.setClickable(false);
                    ViewUtil.highlightText(callVerifyView, callVerifyView.getText().toString(), "语音验证码", getResources().getColor(R.color.text_light));
                    BaseToast.showToastNotRepeat(this, "您将收到号码为05550000000的来电，请注意接听", 5000);
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
            }
            break;
            // Mirrors MSG_CHECK_PHONE but asks for confirmation before placing a voice call; a
            // missing account or a failure stops the flow.
            case MSG_VOICE_CHECK_PHONE: {//语音check phone
                if ("0000".equals(apiResult.getResultCode())) {
                    String phoneCheckInfo = apiResult.getResultData().toString();
                    if (!TextUtils.isEmpty(phoneCheckInfo) && !"null".equals(phoneCheckInfo)) {
                        String isExists = JSONUtils.getString(phoneCheckInfo, "isExists", "");
                        if (isExists.equals("0")) {//不存在
                            BaseToast.showToastNotRepeat(QuickLoginActivity.this, "该用户不存在", 2000);
                        } else {//用户存在
                            if ("findpwd".equals(action)) {//找回登录密码发送验证码
                                new SweetAlertDialog(this).setTitleText("获取免费语音验证码").setContentText("您将收到号码为05550000000的来电，请注意接听")
                                        .setCancelText("取消").setConfirmText("确定").showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        requestVoiceCode("C2");
                                    }
                                }).show();
                            } else if ("modifypass".equals(action)) {//修改登录密码发送验证码
                                new SweetAlertDialog(this).setTitleText("获取免费语音验证码").setContentText("您将收到号码为05550000000的来电，请注意接听")
                                        .setCancelText("取消").setConfirmText("确定").showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        requestVoiceCode("C5");
                                    }
                                }).show();
                            }
                        }
                    }
                }
            }
            break;

            case MSG_BIND_DEVICE_AFTER_LOGIN: {//登录后上传设备信息反馈
                // Result codes "0000" and "1002" both count as done: the password hint is cleared
                // and the user goes home.
                if ("0000".equals(apiResult.getResultCode()) || apiResult.getResultCode().equals("1002")) {//跳转到主页
                    startActivity(new Intent(this, HomeActivity.class));
                    app.setPasswordHint("");
                    setResult(RESULT_OK);
                    app.finishAllActivities();
                } else {
                    // Codes "1001" and "1003" open device verification with the from_quicklogin
                    // action, and this activity stays open behind it; any other code does nothing.
                    if (apiResult.getResultCode().equals("1001") || apiResult.getResultCode().equals("1003")) {
                        Intent intent = new Intent(this, DeviceVerifyActivity.class);
                        intent.setAction("from_quicklogin");
                        startActivity(intent);
                    }
                }
            }
            break;
            case MSG_GET_USER_FLAG:
                // Reached only after a successful code check in recovery or password change.
                if ("0000".equals(apiResult.getResultCode())) {
                    String flagInfo = apiResult.getResultData().toString();
                    if (flagInfo != null) {
                        String flag = JSONUtils.getString(flagInfo, "flag", "");
                        // Flag "1" adds an ID-card check before the password screen; any other
                        // flag, including a missing one, goes straight to FindPwdActivity.
                        if ("1".equals(flag)) {
                            // The phone, the code and the action are forwarded, so the next screen
                            // continues the same flow without asking for them again.
                            Intent intent = new Intent(this, CheckIdCardActivity.class);
                            intent.putExtra("mobile", phoneEdit.getText().toString().trim());
                            intent.putExtra("code", codeEdit.getText().toString().trim());
                            intent.setAction(action);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(this, FindPwdActivity.class);
                            intent.putExtra("mobile", phoneEdit.getText().toString().trim());
                            intent.putExtra("code", codeEdit.getText().toString().trim());
                            intent.setAction(action);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    BaseToast.showToastNotRepeat(QuickLoginActivity.this, apiResult.getResultMessage(), 2000);
                }
                break;
            default:
                break;
        }

        // Returning false also lets the Handler's own handleMessage run.
        return false;
    }

    /**
     * 上传设备信息
     */
    private void uploadDeviceInfo() {

        // Called from the MSG_LOGIN branch after the new user id has been stored. It reports this
        // device under M0228, and MSG_BIND_DEVICE_AFTER_LOGIN decides between home and device
        // verification.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        map.put("mobileId", DeviceUtil.getDeviceId2(QuickLoginActivity.this));
        map.put("mobileName", Build.MODEL);
        map.put("version", app.getSecureString("VERSION_NAME", ""));

        List<Map<String, String>> stringMapList = CommonUtils.toSingleEntryMaps(map);
        RequestData data = CommonUtils.createRequestWithNewId("M0228", new Gson().toJson(stringMapList));
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        // Passes false where the user-triggered requests pass true.
        ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_BIND_DEVICE_AFTER_LOGIN,
                AppConstants.MODE_ONE, false, "请稍后...");
        request.send();
    }


    /**
     * Declared apart from the other message codes; 0x10 is 16 and 0x22 is 34, so they do not
     * collide with codes 0 to 9.
     */
    final static int MSG_GET_USER_FLAG = 0X10;
    final static int MSG_BIND_DEVICE_AFTER_LOGIN = 0X22;

    /**
     * Asks service M0661 for the account flag of the phone in the field. The reply
     * MSG_GET_USER_FLAG decides between the ID-card check and the password screen.
     */
    private void checkAccountFlag() {
        String phoneNumber = phoneEdit.getText().toString().trim();
        Map<String, String> map = new HashMap<String, String>();
        // This service takes the key "phoneNumber", while the other requests here use "phoneNum".
        map.put("phoneNumber", phoneNumber);

        List<Map<String, String>> stringMapList = CommonUtils.toSingleEntryMaps(map);

        RequestData data = CommonUtils.createRequestWithNewId("M0661", new Gson().toJson(stringMapList));

        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("key", "");
        requestData.put("data", new Gson().toJson(data));
        ServerRequest request = new ServerRequest(this, "", requestData, handler, MSG_GET_USER_FLAG,
                AppConstants.MODE_ONE, false, "请稍后...");
        request.send();
    }

    /**
     * Keeps the submit button disabled unless both fields are non-empty; codeWatcher applies the
     * same rule from the other field.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: with phone "13912345678" and an empty code the button stays disabled;
            // typing any code into codeEdit enables it through codeWatcher.
            if (s.length() == 0 || TextUtils.isEmpty(codeEdit.getText().toString())) {
                quickButton.setEnabled(false);
            } else {
                quickButton.setEnabled(true);
            }
        }
    };

    /**
     * Counterpart of phoneWatcher: the same rule, checked when the code field changes.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0 || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                quickButton.setEnabled(false);
            } else {
                quickButton.setEnabled(true);
            }

        }
    };

}
