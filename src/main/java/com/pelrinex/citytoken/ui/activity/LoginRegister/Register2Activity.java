/*
 * Collects the SMS verification code for a new account, submits the registration, then logs the
 * account in and reports the device before routing onward. Each server call builds a JSON list of
 * single-entry maps and wraps it in a RequestData with a service code. It then hands that to
 * ServerRequest together with this activity's Handler and a what-code. Replies come back through
 * handleMessage, whose cases chain registration, login and device report in that order. A
 * Handler-driven 60-second countdown locks the resend button, and it starts in onCreate because
 * the previous screen sends the first SMS before launching this one.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppInitializer;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.HashUtil;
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
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Handler.Callback, so every countdown tick and every server reply arrives in
 * handleMessage on the thread that created the handler in onCreate.
 */
public class Register2Activity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {
    // 更新数据标识
    private static final int MSG_COUNTDOWN = 0x00;
    /**
     * Each request passes one of these what-codes to ServerRequest so its reply lands in the
     * matching handleMessage case; MSG_COUNTDOWN is posted locally and carries no result object.
     */
    private static final int MSG_SEND_CODE = 0x01;
    private static final int MSG_REGISTER = 0x02;
    private static final int MSG_LOGIN = 0x03;
    private static final int MSG_VOICE_CODE = 0x04;
    private static final int MSG_REPORT_DEVICE = 34;

    /**
     * Despite its id, its trimmed text is sent as the "yzm" field in submitRegister, and the
     * watcher enables the register button only while it is non-empty.
     */
    @ViewInject(id = R.id.telphone_et)
    private EditText phoneEditText;
    @ViewInject(id = R.id.send_verify, listenerName = "onClick", methodName = "onClick")
    private TextView sendVerifyView;
    @ViewInject(id = R.id.register_button, listenerName = "onClick", methodName = "onClick")
    private Button registerButton;
    @ViewInject(id = R.id.call_verify, listenerName = "onClick", methodName = "onClick")
    private TextView callVerifyView;

    /**
     * 验证码重发总计秒数
     */
    private static final int COUNTDOWN_TOTAL = 60;
    /**
     * 倒计时剩余秒数
     */
    private int countdownSeconds = COUNTDOWN_TOTAL;

    /**
     * Created in onCreate with this activity as callback; shared by the self-rescheduling
     * countdown loop and every ServerRequest reply.
     */
    private Handler handler;
    /**
     * These six values are read from the launch extras in onCreate and sent unchanged in the
     * registration request; phoneNumber and password are reused for the automatic login that
     * follows.
     */
    private String phoneNumber; // 手机号
    private String password; // 密码
    private String idCardNumber; // 身份证号
    private String sex; // 性别
    private String nation; // 民族
    private String userName; // 姓名
    private ShoushipassDao shoushipassDao; // 手势密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        app.addActivity(this);
        // Used after a successful login to look up gesture data for the logged-in user id.
        shoushipassDao = new ShoushipassDao(this);
        // RegisterActivity in this document puts only phoneNumber and password into the intent, so
        // the sfzId, sex, mingzu and name keys are absent on that path; a blank value is replaced
        // by an empty string.
        Bundle b = getIntent().getExtras();
        phoneNumber = StringUtils.isBlank(b.getString("phoneNumber")) ? "" : b
                .getString("phoneNumber");
        password = StringUtils.isBlank(b.getString("password")) ? "" : b
                .getString("password");
        idCardNumber = StringUtils.isBlank(b.getString("sfzId")) ? "" : b
                .getString("sfzId");
        sex = StringUtils.isBlank(b.getString("sex")) ? "" : b
                .getString("sex");
        nation = StringUtils.isBlank(b.getString("mingzu")) ? "" : b
                .getString("mingzu");
        userName = StringUtils.isBlank(b.getString("name")) ? "" : b
                .getString("name");
        handler = new Handler(this);
        // The countdown begins at once because an SMS code was already sent before this screen
        // opened, keeping the resend button disabled for the first 60 seconds.
        handler.sendEmptyMessage(MSG_COUNTDOWN);
        // The voice-code link starts clickable with its keyword in red; a successful voice request
        // later dims it and makes it unclickable.
        callVerifyView.setClickable(true); // 语音验证码添加点击事件
        ViewUtil.highlightText(callVerifyView, callVerifyView.getText()
                .toString(), "语音验证码", getResources().getColor(R.color.red));
        // Keeps the register button disabled until a code has been typed.
        phoneEditText.addTextChangedListener(phoneTextWatcher);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // Service A0101 with message template type "1", the same payload RegisterActivity uses for
        // the first SMS; a "0000" reply restarts the countdown in handleMessage.
        Map<String, String> phoneNumberMap = new HashMap<String, String>();
        phoneNumberMap.put("phoneNum", phoneNumber);
        Map<String, String> msgtypeMap = new HashMap<String, String>();
        msgtypeMap.put("msgTeplType", "1");
        List<Map<String, String>> jsonList = new ArrayList<Map<String, String>>();
        jsonList.add(phoneNumberMap);
        jsonList.add(msgtypeMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0101",
                new Gson().toJson(jsonList));
        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("key", "");
        bodyParam.put("data", new Gson().toJson(requestData));
        // The reply is delivered to handler with what = MSG_SEND_CODE; the body carries an empty
        // "key" and, under "data", the RequestData serialized a second time around the already
        // serialized list.
        ServerRequest request = new ServerRequest(this, "", bodyParam, handler,
                MSG_SEND_CODE, AppConstants.MODE_ONE, true, "正在发送验证码...");
        request.send();
    }

    /**
     * 语音验证码
     */
    private void requestVoiceCode() {
        Map<String, String> phoneNumberMap = new HashMap<String, String>();
        phoneNumberMap.put("phoneNum", phoneNumber);
        Map<String, String> msgtypeMap = new HashMap<String, String>();
        // Voice codes use service A01011 with template type "C1" plus a socailCard entry left
        // empty; this runs only after the user confirms the dialog opened in onClick.
        msgtypeMap.put("msgTeplType", "C1");
        Map<String, String> socailNumberMap = new HashMap<String, String>();
        socailNumberMap.put("socailCard", "");
        List<Map<String, String>> jsonList = new ArrayList<Map<String, String>>();
        jsonList.add(phoneNumberMap);
        jsonList.add(msgtypeMap);
        jsonList.add(socailNumberMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A01011",
                new Gson().toJson(jsonList));
        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("key", "");
        bodyParam.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", bodyParam, handler,
                MSG_VOICE_CODE, AppConstants.MODE_ONE, true, "加载中...");
        request.send();
    }

    /**
     * 点击按钮 注册
     */
    private void submitRegister() {
        // The registration payload is eight single-entry maps in a fixed order; every field except
        // yzm comes from the launch extras, and registSource is fixed at "0".
        Map<String, String> idNumberMap = new HashMap<String, String>();
        idNumberMap.put("idcard", idCardNumber);
        Map<String, String> userNameMap = new HashMap<String, String>();
        userNameMap.put("name", userName);
        Map<String, String> nationMap = new HashMap<String, String>();
        nationMap.put("nation", nation);
        Map<String, String> yzmMap = new HashMap<String, String>();
        yzmMap.put("yzm", phoneEditText.getText().toString().trim());
        Map<String, String> passwordMap = new HashMap<String, String>();
        passwordMap.put("password", password);
        Map<String, String> registSourceMap = new HashMap<String, String>();
        registSourceMap.put("registSource", "0");

        Map<String, String> sexMap = new HashMap<String, String>();
        sexMap.put("sex", sex);

        Map<String, String> phoneNumberMap = new HashMap<String, String>();
        phoneNumberMap.put("phoneNum", phoneNumber);
        List<Map<String, String>> jsonList = new ArrayList<Map<String, String>>();
        jsonList.add(idNumberMap);
        jsonList.add(userNameMap);
        jsonList.add(nationMap);
        jsonList.add(yzmMap);
        jsonList.add(passwordMap);
        jsonList.add(registSourceMap);
        jsonList.add(sexMap);
        jsonList.add(phoneNumberMap);
        // Service M0812 performs the registration; on a "0000" reply handleMessage logs in with
        // the same phoneNumber and password.
        RequestData requestData = CommonUtils.createRequestWithNewId("M0812",
                new Gson().toJson(jsonList));
        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("key", "");
        bodyParam.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", bodyParam, handler,
                MSG_REGISTER, AppConstants.MODE_ONE, true, "正在注册...");
        request.send();
    }

    // 监听输入框输入数字
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text enables the button; clearing the field disables it again.
            if (s.length() != 0) {
                registerButton.setEnabled(true);
            } else {
                registerButton.setEnabled(false);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // For MSG_COUNTDOWN msg.obj is null, so result is only read in the reply cases.
        final  ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            // Each tick shows the remaining seconds and schedules the next one 1000 ms later.
            // Starting from 60, the labels run "60秒" down to "1秒". The tick that then finds 0
            // resets the counter to 60 and re-enables the button as "重新获取", so the lock lasts
            // about 60 seconds and the counter is ready for the next send.
            case MSG_COUNTDOWN:
                // 倒计时
                if (countdownSeconds == 0) {
                    countdownSeconds = COUNTDOWN_TOTAL;
                    sendVerifyView.setText("重新获取");
                    sendVerifyView.setEnabled(true);
                } else {
                    sendVerifyView.setEnabled(false);
                    sendVerifyView.setText("" + countdownSeconds + "秒");
                    countdownSeconds--;
                    // 每1秒触发一次
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
                break;
            // Only a "0000" reply restarts the countdown and locks the resend button again; any
            // other code leaves it enabled so the user can retry.
            case MSG_SEND_CODE:
                // 发送验证码
                if ("0000".equals(result.getResultCode())
                        ) {
                    // 启动倒计时
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                } else {
                    // For this service the failure message is parsed as a JSON string value and
                    // shown without quotes, whereas the voice and register branches show the raw
                    // message.
                    BaseToast.showToastNotRepeat(this,
                            new JsonParser().parse(result.getResultMessage())
                                    .getAsString(), 2000);
                }
                break;
            case MSG_VOICE_CODE:
                if ("0000".equals(result.getResultCode())) {
                    // Making the link unclickable and dimming its keyword allows one successful
                    // voice request per instance of this screen.
                    callVerifyView.setClickable(false); // 语音验证码取消点击事件
                    ViewUtil.highlightText(callVerifyView, callVerifyView
                                    .getText().toString(), "语音验证码",
                            getResources().getColor(R.color.text_light));
                    BaseToast.showToastNotRepeat(this, "您将收到号码为01234567890的来电，请注意接听", 5000);
                } else {
                    BaseToast.showToastNotRepeat(this,
                            result.getResultMessage(), 2000);
                }
                break;
            // Registration success immediately starts the login request; failure only shows the
            // server message and leaves the form as it is.
            case MSG_REGISTER:
                // 注册
                if ("0000".equals(result.getResultCode()) ) {
                    // 注册成功 调用登录接口
                    login(phoneNumber, password);
                } else {
                    BaseToast.showToastNotRepeat(this,
                            result.getResultMessage(), 2000);
                }
                break;
            // A successful login copies the profile fields from the result data into app, each
            // defaulting to an empty string when the key is missing.
            case MSG_LOGIN:
                // 登录
                if ("0000".equals(result.getResultCode())) {
                    String jsondata = null;
                    if (result.getResultData().toString() != null) {
                        jsondata = result.getResultData().toString();
                        // 保存用户信息
                        app.setName(JSONUtils.getString(jsondata, "name", ""));
                        app.setUserId(JSONUtils.getString(jsondata, "userId", ""));
                        app.setPhoneNum(JSONUtils.getString(jsondata, "phoneNum",
                                ""));
                        app.setImageHead(JSONUtils.getString(jsondata, "imageHead",
                                ""));
                        app.setCompany(JSONUtils.getString(jsondata, "company", ""));
                        app.setIdentityNum(JSONUtils.getString(jsondata, "identityNum",
                                ""));
                        app.setIsBelieve(JSONUtils.getString(jsondata, "isbelieve", ""));
                        app.setIsExistSBKAccount(JSONUtils.getString(jsondata,
                                "isExistSBKAccount", ""));
                        app.setGestureState(JSONUtils.getString(jsondata,
                                "gestureState", ""));
                        app.setPassword(JSONUtils.getString(jsondata, "password", ""));
                        app.setHighSafetyState(JSONUtils.getString(jsondata, "highSafetyState", ""));
                        // These three calls run only after the profile fields are stored; the
                        // gesture lookup and the device report both read app.getLoginUserId().
                        shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
                        AppInitializer.init(this, app);
                        reportDeviceInfo();
                    }
                } else {
                    // Login failures are shown like send-code failures, with the message parsed as
                    // a JSON string; registration has already succeeded by this point, so the
                    // account exists even though no login took place.
                    BaseToast.showToastNotRepeat(this,
                            new JsonParser().parse(result.getResultMessage())
                                    .getAsString(), 2000);
                }
                break;
            case MSG_REPORT_DEVICE:
                ApiResult resultInfos = (ApiResult) msg.obj;
                // Codes "0000" and "1002" both continue into the app. The destination follows
                // app.getAuthState(): "2" or "3" jumps to the "register" route, "0" to the
                // "abssmrz" route, and anything else opens HomeActivity. Each branch then calls
                // app.finishAllActivities().
                if ("0000".equals(resultInfos.getResultCode())
                        || resultInfos.getResultCode().equals("1002")) {
                    if (app.getAuthState().equals("2")
                            || app.getAuthState().equals("3")) {
                        JumpRouter.doJump(this,"register",null);
                        app.finishAllActivities();
                    } else if (app.getAuthState().equals("0")) {
                            JumpRouter.doJump(this,"abssmrz",null);
                            app.finishAllActivities();}
                    else{
                        Intent intent=new Intent(this, HomeActivity.class);
                        startActivity(intent);
                        app.finishAllActivities();
                    }

                } else if (resultInfos.getResultCode().equals("1001")
                        || resultInfos.getResultCode().equals("1003")) {
                    // Codes "1001" and "1003" open device verification with action
                    // "from_register"; unlike the branches above, nothing is finished here, and
                    // any other code does nothing at all.
                    Intent deviceIntent = new Intent(Register2Activity.this, DeviceVerifyActivity.class);
                    deviceIntent.setAction("from_register");
                    startActivity(deviceIntent);
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler built with a callback.
        return false;
    }

    /**
     * Reports the device after login through service M0228: user id, a device id from DeviceUtil,
     * Build.MODEL and the stored VERSION_NAME. The map is split into single-entry maps by
     * CommonUtils, and the reply arrives as MSG_REPORT_DEVICE.
     */
    private void reportDeviceInfo() {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("userId", app.getLoginUserId());
        properties.put("mobileId", DeviceUtil.getDeviceId2(this));
        properties.put("mobileName", Build.MODEL);
        properties.put("version", app.getValue("VERSION_NAME", ""));
        List<Map<String, String>> jsonList = CommonUtils
                .toSingleEntryMaps(properties);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0228",
                new Gson().toJson(jsonList));
        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("key", "");
        bodyParam.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", bodyParam, handler,
                MSG_REPORT_DEVICE, AppConstants.MODE_ONE, false, "请稍后...");
        request.send();
    }

    @Override
    public void onClick(View v) {
        // Clicks reach here through the ViewInject listener bindings on the three views declared
        // above.
        switch (v.getId()) {
            case R.id.send_verify:
                // 发送验证码
                sendVerifyCode();
                break;
            case R.id.register_button:
                submitRegister();
                break;
            case R.id.call_verify:
                //语音验证码
                SweetAlertDialog alertDialog = new SweetAlertDialog(this);
                alertDialog.setTitleText("获取免费语音验证码")
                        .setContentText("您将收到号码为01234567890的来电，请注意接听")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                requestVoiceCode();
                            }
                        })
                        .show();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so the delayed loop stops rescheduling itself once the
        // activity is destroyed.
        handler.removeMessages(MSG_COUNTDOWN);
        super.onDestroy();
    }

    /**
     * Logs in with the freshly registered credentials through service A0103. The password goes out
     * as its SHA-1 hash in upper case, while submitRegister sent it as received. City code "3402",
     * source "0" and the app's stored token go with it, and the reply arrives as MSG_LOGIN.
     */
    private void login(String phoneNum, String password) {
        Logger.debug("LoginActivity", "loadLoginInfo---phoneNum = " + phoneNum);
        Logger.debug("LoginActivity", "loadLoginInfo---password = ******");
        Map<String, String> loginnameMap = new HashMap<String, String>();
        loginnameMap.put("phoneNum", phoneNum);
        Map<String, String> pwdMap = new HashMap<String, String>();
        pwdMap.put("password", HashUtil.hash(password, "SHA-1")
                .toUpperCase());
        Map<String, String> cityCodeMap = new HashMap<String, String>();
        cityCodeMap.put("cityCode", "3402");
        Map<String, String> tokenMap = new HashMap<String, String>();
        tokenMap.put("token", app.getToken());
        Map<String, String> sourceMap = new HashMap<String, String>();
        sourceMap.put("source", "0");
        List<Map<String, String>> jsonList = new ArrayList<Map<String, String>>();
        jsonList.add(loginnameMap);
        jsonList.add(pwdMap);
        jsonList.add(cityCodeMap);
        jsonList.add(tokenMap);
        jsonList.add(sourceMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0103",
                new Gson().toJson(jsonList));
        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("key", "");
        bodyParam.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", bodyParam, handler,
                MSG_LOGIN, AppConstants.MODE_ONE, true, "获取数据...");
        request.send();
    }
}
