/*
 * Checks the phone number and password format locally, asks the server whether the number is
 * already registered, confirms the number in a dialog and requests an SMS code. On success it
 * opens Register2Activity with the phone and password. Requests go through ServerRequest with this
 * activity's Handler, and handleMessage chains the two replies. MSG_CHECK_EXIST opens the
 * confirmation dialog, whose confirm button calls sendCheckCode, and MSG_SEND_CODE opens the next
 * screen. Two text watchers keep the register button enabled only while both fields hold text.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.smartxycustomview.ConfirmDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {
    // 更新数据标识
    private static final int MSG_CHECK_EXIST = 0x00;
    /**
     * What-codes passed to ServerRequest so each reply reaches its case in handleMessage.
     */
    private static final int MSG_SEND_CODE = 0x01;

    @ViewInject(id = R.id.telphone_et)
    private EditText phoneEditText;
    @ViewInject(id = R.id.register_et)
    private EditText passwordEditText;
    @ViewInject(id = R.id.register_button, listenerName = "onClick", methodName = "onClick")
    private Button registerButton;

    /**
     * Kept so handleMessage can avoid opening a second dialog while one is showing, and so the
     * confirm listener can dismiss it.
     */
    private ConfirmDialog confirmDialog;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        app.addActivity(this);

        handler = new Handler(this);

        // Both fields are watched because the button state depends on the two of them together.
        phoneEditText.addTextChangedListener(phoneWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button:
                String phone = phoneEditText.getText().toString().trim();
                String passwrod = passwordEditText.getText().toString().trim();
                // The number must be exactly 11 digits starting with 13 through 19: "13812345678"
                // passes, while "12812345678" and the ten-digit "1381234567" fail.
                if (!phone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                    BaseToast.showToastNotRepeat(this,
                            "请输入正确的手机号", 2000);
                } else if (!passwrod.matches("^.*?((?=[a-zA-Z][a-zA-Z0-9]*[0-9])|(?=[0-9][a-zA-Z0-9]*[a-zA-Z])).*$")
                        || passwrod.matches("^\\d{6,16}$")
                        || passwrod.length() < 6 || passwrod.length() > 16) {
                    // Reached when the password is shorter than 6 or longer than 16 characters, is
                    // all digits, or lacks a letter and a digit joined by a run of letters or
                    // digits. The lookahead needs a letter later followed by a digit, or a digit
                    // later followed by a letter, with only letters or digits between them. For
                    // example, "abc123" passes; "123456" and "abcdef" fail; and "ab-12" fails
                    // because the hyphen breaks the run.
                    BaseToast.showToastNotRepeat(this,
                            "请输入6-16位的数字和字母组合", 2000);
                } else {
                    // 判断注册电话是否存在
                    checkPhoneExists(phoneEditText.getText().toString()
                            .trim());
                }
                break;
        }
    }

    /**
     * 判断手机号是否已注册
     */
    private void checkPhoneExists(String phoneNum) {
        // Service A0106 with only the phone number; the isExists value in the reply decides
        // whether the confirmation dialog opens.
        Logger.debug("RegisterActivity", "judgePhoneIsExist---phoneNum = "
                + phoneNum);
        Map<String, String> loginnameMap = new HashMap<String, String>();
        loginnameMap.put("phoneNum", phoneNum);
        List<Map<String, String>> jsonList = new ArrayList<Map<String, String>>();
        jsonList.add(loginnameMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0106",
                new Gson().toJson(jsonList));
        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("key", "");
        bodyParam.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", bodyParam, handler,
                MSG_CHECK_EXIST, AppConstants.MODE_ONE, true, "获取数据...");
        request.send();
    }

    /**
     * 发送短信验证码
     */
    private void sendCheckCode(String phoneNum) {
        Logger.debug("RegisterActivity", "sendCheckCode---phoneNum = " + phoneNum);
        Map<String, String> phoneNumberMap = new HashMap<String, String>();
        phoneNumberMap.put("phoneNum", phoneNum);
        Map<String, String> msgtypeMap = new HashMap<String, String>();
        // Same SMS request as the resend in Register2Activity, service A0101 with template type
        // "1"; only a "0000" reply moves on to the next screen.
        msgtypeMap.put("msgTeplType", "1");
        List<Map<String, String>> jsonList = new ArrayList<Map<String, String>>();
        jsonList.add(phoneNumberMap);
        jsonList.add(msgtypeMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0101",
                new Gson().toJson(jsonList));
        Map<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("key", "");
        bodyParam.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", bodyParam, handler,
                MSG_SEND_CODE, AppConstants.MODE_ONE, true, "正在发送验证码...");
        request.send();
    }

    // 监听输入框输入数字
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button needs both fields non-empty, so each watcher also checks the other field;
            // the format rules are enforced only when the button is clicked.
            if (s.length() != 0
                    && !TextUtils
                    .isEmpty(passwordEditText.getText().toString())) {
                registerButton.setEnabled(true);
            } else {
                registerButton.setEnabled(false);
            }
        }
    };
    // 监听输入框输入数字
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() != 0
                    && !TextUtils.isEmpty(phoneEditText.getText().toString())) {
                registerButton.setEnabled(true);
            } else {
                registerButton.setEnabled(false);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case MSG_CHECK_EXIST:
                // 判断是否存在
                String isExists = null;
                // Only a "0000" reply is parsed; its result data must be a JSON object holding
                // isExists, where "0" means the number is not yet registered.
                if ("0000".equals(result.getResultCode())) {
                    String jsondata = result.getResultData().toString();
                    isExists = new JsonParser().parse(jsondata).getAsJsonObject().getAsJsonObject()
                            .get("isExists").getAsString();
                    if ("0".equals(isExists)) { //表示电话号码未注册
                        // A reply that arrives while the dialog is already showing does not stack
                        // a second one. Its confirm button dismisses it and sends the SMS to
                        // whatever number is in the field at that moment.
                        if (confirmDialog == null || !confirmDialog.isShowing()) {
                            confirmDialog = new ConfirmDialog("确认手机号码",
                                    "我们将发送验证码短信到这个号码：\n"
                                            + phoneEditText.getText()
                                            .toString().trim(), "取消", "确定",
                                    this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    sendCheckCode(phoneEditText
                                            .getText().toString()
                                            .trim());
                                }
                            });
                            // The dialog is centred against the root of a freshly inflated copy of
                            // this screen's layout.
                            View rootView = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
                            confirmDialog.showAtLocation(rootView, Gravity.CENTER,0,0);
                        }
                    } else {
                        BaseToast.showToastNotRepeat(this,
                                "电话号码已注册", 2000);
                    }
                } else {
                    BaseToast.showToastNotRepeat(this,
                            result.getResultMessage(), 2000);
                }
                break;
            case MSG_SEND_CODE:
                // 发送验证码返回结果
                String resultMessage = null;
                // On success the trimmed phone and password are passed as extras; this screen is
                // not finished and stays beneath the next one.
                if ("0000".equals(result.getResultCode())
                        ) {
                    // 注册第二步
                    app.addActivity(this);
                    Intent intent = new Intent(this, Register2Activity.class);
                    intent.putExtra("phoneNumber", phoneEditText.getText()
                            .toString().trim());
                    intent.putExtra("password", passwordEditText.getText()
                            .toString().trim());
                    startActivity(intent);
                } else {
                    resultMessage = result.getResultMessage();
                    // A blank server message is replaced by a default text so the toast always
                    // shows something.
                    if (StringUtils.isBlank(resultMessage)) {
                        resultMessage = "验证码发送失败,请稍后再试...";
                    }
                    BaseToast.showToastNotRepeat(this, resultMessage, 2000);
                }
                break;
        }
        return false;
    }
}
