/*
 * Password login screen. It also launches quick login, find-password, registration, the
 * shengUserLogin web page and the privacy page. onCreate wires RequestManager2 with this activity
 * as listener and attaches two TextWatchers that enable the login button only while both fields
 * have text. It also prefills the last login phone. A login click validates locally and calls
 * mserRequestUtil.login. Results come back through doOperation, which posts them to handler so
 * that handleMessage runs them on the main thread. A what of 1 stores the profile into app, runs
 * AppInitializer.init and calls registerDevice; a what of 2 routes to HomeActivity or
 * DeviceVerifyActivity by result code.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppInitializer;
import com.pelrinex.citytoken.util.RequestManager2;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsRegisterActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

public class LoginActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener, RequestManager2.JsOperationListener {
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    private TextView rightFunctionText;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    private TextView backText;
    @ViewInject(id = R.id.login_et)
    private EditText loginEt;
    @ViewInject(id = R.id.login_pwd_et)
    private EditText loginPwdEt;
    @ViewInject(id = R.id.login_button, listenerName = "onClick", methodName = "onClick")
    private Button loginButton;
    @ViewInject(id = R.id.find_pwd, listenerName = "onClick", methodName = "onClick")
    private TextView findPwdText;
    @ViewInject(id = R.id.quick_login, listenerName = "onClick", methodName = "onClick")
    private TextView quickLoginText;// 快捷登录
    private Handler handler;
    @ViewInject(id = R.id.privatePolicy_tv, listenerName = "onClick", methodName = "onClick")
    private TextView privatePolicyText;
    @ViewInject(id =R.id. shengUserLogin_rl,listenerName="onClick",methodName="onClick")
    private RelativeLayout shengUserLoginLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app.addActivity(this);
        handler = new Handler(this);
        // The listener is set here, before any click can reach mserRequestUtil.login, so that
        // results can reach doOperation.
        mserRequestUtil = new RequestManager2(this);
        mserRequestUtil.setListener(this);
        // The watchers are attached before the setText below, so prefilling the phone already runs
        // phoneWatcher. The password is still empty at that point, so the button stays disabled.
        loginEt.addTextChangedListener(phoneWatcher);
        loginPwdEt.addTextChangedListener(pwdWatcher);
        // 初始化的时候将上次登录的手机号设置给登录手机号
        loginEt.setText(app.getLoginPhone());
        // Moves the cursor after the prefilled number so that typing appends to it.
        loginEt.setSelection(loginEt.getText().length());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.login_button:
                // Both inputs are trimmed, so spaces around the password are not part of what is
                // sent.
                String loginId = loginEt.getText().toString().trim();
                String password = loginPwdEt.getText().toString().trim();
                // 判断手机号
                if (!loginId.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
                    BaseToast.showToastNotRepeat(LoginActivity.this, "请输入正确的手机号", 2000);
                    return;
                }

                // Only a minimum length is checked here, not the letter-and-digit rule used when a
                // password is set. The toast does not say which of the two inputs is wrong.
                if(password.length()<6){
                    BaseToast.showToastNotRepeat(LoginActivity.this, "输入账号或密码错误", 2000);
                    return;
                }

                // The result arrives later, through doOperation and then handleMessage.
                mserRequestUtil.login(loginId, password);
                break;
            case R.id.find_pwd:
                app.addActivity(this);
                // Find-password opens QuickLoginActivity, not FindPwdActivity. It passes the
                // action "findpwd", which is the same string FindPwdActivity checks for its title.
                Intent findPwdIntent = new Intent(this, QuickLoginActivity.class);
                findPwdIntent.setAction("findpwd");
                startActivity(findPwdIntent);
                break;
            case R.id.quick_login:
                app.addActivity(this);
                Intent quickLoginIntent = new Intent(LoginActivity.this, QuickLoginActivity.class);
                // "quick_login" separates this launch from the find-password one above, which has
                // the same target.
                quickLoginIntent.setAction("quick_login");
                startActivity(quickLoginIntent);
                break;

            case R.id.right_function_text_1:
                app.addActivity(this);
                // Registration opens a web page in AbsRegisterActivity, passing webUrl and title
                // plus empty titleShowType and rightText extras.
                Intent registerIntent = new Intent(LoginActivity.this, AbsRegisterActivity.class);
                Bundle registerBundle = new Bundle();
                registerBundle.putString("webUrl", "http://news.portal.example/topic/uclogin/v275/");
                registerBundle.putString("title", "注册");
                registerBundle.putString("titleShowType", ""); //不展示
                registerBundle.putString("rightText", "");
                registerIntent.putExtras(registerBundle);
                startActivity(registerIntent);
                break;

            case R.id.shengUserLogin_rl:
                // Unlike the other navigations, this branch does not call app.addActivity and
                // passes only the webUrl extra.
                Intent shengLoginIntent =new Intent(LoginActivity.this,AbsRegisterActivity.class);
                Bundle shengLoginBundle = new Bundle();
                shengLoginBundle.putString("webUrl", "https://sso.ahzwfw.gov.cn/uccp-user/resources/appSystem/login/login-select.html?callback=http://www.portal.example/csl-activity/province/skip?loginSource=0");
                shengLoginIntent.putExtras(shengLoginBundle);
                startActivity(shengLoginIntent);
                break;
            case  R.id.privatePolicy_tv:
                // The privacy page uses the extras html and title, which are different keys from
                // the AbsRegisterActivity launches.
                Intent policyIntent = new Intent(LoginActivity.this, CommonHtmlActivity.class);
                policyIntent.putExtra("html", "http://news.portal.example/credit/security_protocols.html");
                policyIntent.putExtra("title", "数据授权和隐私政策");
                startActivity(policyIntent);
                break;
        }

    }

    /**
     * 登录返回结果
     */
    @Override
    public boolean handleMessage(Message msg) {
        // doOperation placed the ApiResult in obj and the request method number in what.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case 1:// 登录
                if ("0000".equals(apiResult.getResultCode())) {
                    // The guard skips empty text and the literal text "null"; in those cases no
                    // profile is stored and registerDevice is not called.
                    String data=apiResult.getResultData().toString();
                    if(!TextUtils.isEmpty(data)&&!"null".equals(data)){
                        // Each profile value defaults to empty text when its key is missing.
                        // setIsBelieve reads the lowercase key isbelieve.
                        app.setName(JSONUtils.getString(data, "name", ""));
                        app.setHighSafetyState(JSONUtils.getString(data, "highSafetyState", ""));
                        app.setUserId(JSONUtils.getString(data, "userId", ""));
                        app.setPhoneNum(JSONUtils.getString(data,"phoneNum", ""));
                        app.setImageHead(JSONUtils.getString(data, "imageHead", ""));
                        app.setCompany(JSONUtils.getString(data, "company", ""));
                        app.setIdentityNum(JSONUtils.getString(data, "identityNum", ""));
                        app.setIsBelieve(JSONUtils.getString(data, "isbelieve", ""));
                        app.setIsExistSBKAccount(JSONUtils.getString(data, "isExistSBKAccount", ""));
                        app.setGestureState(JSONUtils.getString(data, "gestureState", ""));
                        app.setPassword(JSONUtils.getString(data, "password", ""));
                        // Runs after every profile setter and before registerDevice is sent.
                        AppInitializer.init(this, app);
                        // 注册设备
                        mserRequestUtil.registerDevice();
                    }
                } else {
                    BaseToast.showToastNotRepeat(LoginActivity.this, apiResult.getResultMessage(), 2000);
                }

                break;
            case 2: // 登录成功后返回用户信息的请求结果
                // "0000" and "1002" both start HomeActivity and then call app.finishAllActivities.
                // "1001" or "1003" open DeviceVerifyActivity with action from_login. Any other
                // code does nothing and shows no toast.
                if ("0000".equals(apiResult.getResultCode())||apiResult.getResultCode().equals("1002")) {
                    startActivity(new Intent(this, HomeActivity.class));
                    app.finishAllActivities();
                } else if (apiResult.getResultCode().equals("1001")||apiResult.getResultCode().equals("1003")) {
                    Intent intent = new Intent(LoginActivity.this, DeviceVerifyActivity.class);
                    intent.setAction("from_login");
                    startActivity(intent);
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing here
        // because handler is a plain Handler built with this callback.
        return false;
    }

    /**
     * 按下物理返回按钮时的事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 请求结果回调，转交给handler处理
    @Override
    public String doOperation(ApiResult result, String jsValue, int method) {
        // May be called on any thread that RequestManager2 uses. Copying method into what and the
        // result into obj moves the handling onto handler's thread. jsValue is not used, and null
        // is returned.
        Message msg = new Message();
        msg.what = method;
        msg.obj = result;
        handler.sendMessage(msg);
        return null;
    }

    /** 手机号输入变化时，两项都有内容才可点击登录 */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing "138" while the password is empty leaves the button disabled; it
            // enables once the password has at least one character.
            if (s.length() != 0 && !TextUtils.isEmpty(loginPwdEt.getText().toString())) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };

    /** 密码输入变化时，两项都有内容才可点击登录 */
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirrors phoneWatcher with the fields swapped, so either field becoming empty
            // disables the button.
            if (s.length() != 0 && !TextUtils.isEmpty(loginEt.getText().toString())) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    };
}
