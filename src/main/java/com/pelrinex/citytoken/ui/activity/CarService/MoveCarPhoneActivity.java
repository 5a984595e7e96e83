/*
 * Binds or changes the phone number linked to a car, after confirming it with an SMS code. The
 * screen's mode comes from the intent action, and carId/carCardNum come from extras. Sending a
 * code (reply 16) starts a 60-second countdown driven by delayed message 18. Submitting checks the
 * code (reply 17), and only on success posts the number (reply 19), which ends with RESULT_OK.
 * Every reply comes back through handleMessage on the same Handler, keyed by the what passed to
 * ServerRequest, so the code values and the switch cases must stay in step.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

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
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.CarInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挪车输入手机号码
 * PackageName:com.pelrinex.citytoken.ui.activity.CarService
 */
public class MoveCarPhoneActivity extends BaseCityActivity implements Handler.Callback,View.OnClickListener {
    /**
     * Number of one-second ticks shown before the resend label can be tapped again.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.quick_button, listenerName = "onClick", methodName = "onClick")
    private Button quickButton;
    @ViewInject(id = R.id.send_verify, listenerName = "onClick", methodName = "onClick")
    private TextView sendVerifyTv;
    @ViewInject(id = R.id.phonenumber_et)
    private EditText phoneEt;//输入车主电话
    @ViewInject(id = R.id.carNumber_tv)
    private TextView carNumberTv;
    @ViewInject(id = R.id.checkcode_et)
    private EditText checkCodeEt;//输入验证码
    @ViewInject(id = R.id.call_verify)
    private TextView callVerifyTv;

    /**
     * Overwritten in onCreate from the intent action, so this initial value never drives the UI.
     */
    private String mode = "modify";
    private Handler handler;
    private CarInfo carInfo;
    /**
     * Counts down from COUNTDOWN_SECONDS on each message-18 tick and resets to it on reaching 0.
     */
    private int countdown = COUNTDOWN_SECONDS;
    private String verifyCode;

    /** 输入验证码文本监控事件 */
    private TextWatcher checkCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if ((editable.length() != 0) && (!TextUtils.isEmpty(MoveCarPhoneActivity.this.checkCodeEt.getText().toString())))
                MoveCarPhoneActivity.this.quickButton.setEnabled(true);
            else
                MoveCarPhoneActivity.this.quickButton.setEnabled(false);
        }
    };
    /** 输入手机号码文本监控事件 */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            if ((editable.length() != 0) && (!TextUtils.isEmpty(MoveCarPhoneActivity.this.phoneEt.getText().toString())))
                MoveCarPhoneActivity.this.quickButton.setEnabled(true);
            else
                MoveCarPhoneActivity.this.quickButton.setEnabled(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_car_phone);
        this.handler = new Handler(this);
        // A blank action becomes "", which matches no branch below: the title and texts keep their
        // layout defaults and the phone field is prefilled.
        this.mode = StringUtils.isBlank(getIntent().getAction()) ? "" : getIntent().getAction();
        if("modify".equals(mode)){//修改挪车电话
            this.titleBar.setTitle("修改挪车电话");
            this.titleBar.setRightTextVisibility(View.GONE);
            this.quickButton.setText("确定");
            this.callVerifyTv.setVisibility(View.GONE);
        }else if("bind".equals(mode)){//绑定挪车电话
            this.titleBar.setTitle("绑定挪车电话");
            this.titleBar.setRightTextVisibility(View.GONE);
            this.quickButton.setText("确定");
            this.callVerifyTv.setVisibility(View.GONE);
        }else if("move".equals(mode)){//挪车操作
            this.titleBar.setTitle("挪车");
            this.titleBar.setRightTextVisibility(View.VISIBLE);
            this.quickButton.setText("呼叫车主");
            this.callVerifyTv.setVisibility(View.VISIBLE);
        }
        this.carInfo = new CarInfo();
        this.carInfo.setCarId(getIntent().getStringExtra("carId"));
        this.carInfo.setCarNumber(getIntent().getStringExtra("carCardNum"));
        // Only "modify" starts with an empty phone field; every other mode prefills it with the
        // user's own number from app.
        if("modify".equals(mode)){
            this.phoneEt.setText("");
        }else{
            this.phoneEt.setText(app.getPhoneNumber());
        }
        // The listeners are attached after the prefill, so setting that text does not change the
        // button's enabled state.
        this.phoneEt.addTextChangedListener(phoneWatcher);
        this.checkCodeEt.addTextChangedListener(checkCodeWatcher);
        this.carNumberTv.setText(this.carInfo.getCarNumber());
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so that it cannot fire on a destroyed screen.
        handler.removeMessages(18);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.quick_button:
                String phoneNum = phoneEt.getText().toString().trim();
                String verifyNum = checkCodeEt.getText().toString().trim();
                // The number must be 11 digits starting with 13 to 19. For example, "13812345678"
                // passes, while "12812345678" or a 10-digit number shows the toast.
                if(!phoneNum.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")){
                    BaseToast.showToastNotRepeat(MoveCarPhoneActivity.this, "请输入正确的手机号", 2000);
                }else if(verifyNum.equals("")){
                    BaseToast.showToastNotRepeat(MoveCarPhoneActivity.this, "请输入正确的验证码", 2000);
                }else{
                    submitVerifyCode(verifyNum);
                }
                break;
            case R.id.send_verify:
                String phone  = phoneEt.getText().toString().trim();
                if(phone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")){
                    // "8" is sent as msgTeplType with the phone number.
                    sendVerifyCode(phone, "8");
                }else{
                    BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 18 is sent with sendEmptyMessage, so its obj is null; only cases 16, 17 and 19
        // read result.
        ApiResult result = (ApiResult)msg.obj;
        switch (msg.what){
            case 16://发送验证码
                if("0000".equals(result.getResultCode())){
                    this.verifyCode = JSONUtils.getString(result.getResultData().toString(), "verifyCode", "");
                    // Starts the countdown straight away; the first tick shows "60秒" and disables
                    // the resend view.
                    handler.sendEmptyMessage(18);
                }else{
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                }
                break;
            case 17://检测验证码是否正确
                if("0000".equals(result.getResultCode())){
                    submitCarPhone();//提交挪车电话
                }else{
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                }
                break;
            case 18://发送验证码倒数
                // Trace from 60: ticks show 60 down to 1, one second apart. The 61st tick finds 0,
                // restores 60 and re-enables the view as "重新获取".
                if(countdown==0) {
                    countdown = COUNTDOWN_SECONDS;
                    sendVerifyTv.setText("重新获取");
                    sendVerifyTv.setEnabled(true);
                }
                else {
                    sendVerifyTv.setEnabled(false);
                    sendVerifyTv.setText(countdown + "秒");
                    countdown--;
                    handler.sendEmptyMessageDelayed(18,1000);
                }
                break;
            case 19://提交挪车信息
                if("0000".equals(result.getResultCode())){
                    BaseToast.showToastNotRepeat(this, "绑定成功...", 2000);
                    // Reports success to the caller before closing.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                }
                break;
        }
        return false;
    }

    /**
     * 发送验证码
     * @param phoneNum
     * @param msgTeplType
     */
    private void sendVerifyCode(String phoneNum,String msgTeplType) {
        Map<String,String> phoneNumMap = new HashMap<>();
        // The phone is read again from the field rather than from the phoneNum argument; the
        // caller has just validated this same trimmed text.
        phoneNumMap.put("phoneNum", this.phoneEt.getText().toString().trim());
        Map<String,String> msgTeplTypeap = new HashMap<>();
        msgTeplTypeap.put("msgTeplType",msgTeplType);
        // The payload is a JSON array of two single-key objects, phoneNum followed by msgTeplType.
        List dataList = new ArrayList();
        dataList.add(phoneNumMap);
        dataList.add(msgTeplTypeap);
        RequestData reqData = CommonUtils.createRequestWithNewId(
                "A0101",
                new Gson().toJson(dataList));
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("key", "");
        reqMap.put("data",new Gson().toJson(reqData));
        // 16 is the what that handleMessage switches on for this reply.
        ServerRequest servlet = new ServerRequest(this, "", reqMap, handler,
                16, AppConstants.MODE_ONE, true, "正在发送验证码...");
        servlet.send();
    }

    /**
     * 提交验证码
     * @param verifyCode
     */
    private void submitVerifyCode(String verifyCode){
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put("phoneNum",this.phoneEt.getText().toString());
        dataMap.put("verifyCode",verifyCode);
        List<Map<String,String>> dataList = CommonUtils.toSingleEntryMaps(dataMap);
        RequestData reqData = CommonUtils.createRequestWithNewId(
                "A0107",
                new Gson().toJson(dataList));
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("key", "");
        reqMap.put("data",new Gson().toJson(reqData));
        // The reply arrives as 17; success there triggers submitCarPhone.
        ServerRequest servlet = new ServerRequest(this, "", reqMap, handler,17, AppConstants.MODE_ONE, true, "请稍后...");
        servlet.send();
    }

    /**
     * Runs only after case 17 confirms the code. It links the phone to carInfo's carId for the
     * logged-in user, and the reply is handled as 19.
     */
    private void submitCarPhone() {
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put("userId",this.app.getLoginUserId());
        dataMap.put("carId",this.carInfo.getCarId());
        dataMap.put("phoneNum",this.phoneEt.getText().toString());
        List<Map<String,String>> dataList = CommonUtils.toSingleEntryMaps(dataMap);
        RequestData reqData = CommonUtils.createRequestWithNewId(
                "M0615",
                new Gson().toJson(dataList));
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("key", "");
        reqMap.put("data",new Gson().toJson(reqData));
        ServerRequest servlet = new ServerRequest(this, "", reqMap, handler,19,
                AppConstants.MODE_ONE, true, "请稍后...");
        servlet.send();
    }
}
