/*
 * Lets a user send a move-car call for a plate number after an SMS code for their phone number is
 * verified. All requests report back through one handler. Sending a code (A0101) replies as
 * message 16, which starts a once-per-second countdown on message 18. The submit button verifies
 * the code (A0107, message 17), and on success submitMoveCall sends the call (M0634, message 19);
 * that reply opens MoveCarCallWaitActivity. submitMoveCall needs the address written by the
 * location listener and the type name chosen in the spinner, which it converts back into a code.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.CarInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoveCarCallActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Seconds shown on the send button after a code is sent, and the value countdown is reset to.
     */
    private static final int DEFAULT_COUNTDOWN = 60;
    @ViewInject(id = R.id.quick_button, listenerName = "onClick", methodName = "onClick")
    private Button quickButton;
    @ViewInject(id = R.id.send_verify, listenerName = "onClick", methodName = "onClick")
    private TextView sendVerifyButton;
    @ViewInject(id=R.id.phonenumber_et)
    private EditText phoneNumberInput;
    @ViewInject(id=R.id.checkcode_et)
    private EditText checkCodeInput;
    @ViewInject(id=R.id.carNumber_et)
    private EditText carNumberInput;
    @ViewInject(id=R.id.carType_value_tv)
    private Spinner carTypeSpinner;

    @ViewInject(id=R.id.selectcartypetv)
    private TextView carTypeText;
    private ArrayAdapter<String> carTypeAdapter;
    /**
     * Remaining seconds; each message 18 shows this value and then decrements it.
     */
    private int countdown = DEFAULT_COUNTDOWN;
    private String verifyCode;
    private Handler handler;
    private CarInfo carInfo;
    /**
     * Raw resource entries. Characters 0-1 are the type code and everything from index 3 on is the
     * display name, so "AB:Name" splits into AB and Name. Entries shorter than three characters
     * make substring throw.
     */
    private String [] carTypeEntries;
    /**
     * Display names only, in the same order as carTypeEntries; the spinner shows these.
     */
    private String [] carTypeNames;
    /**
     * Milliseconds between periodic location updates.
     */
    private static final int LOCATION_SCAN_SPAN=5000;
    private LocationClient locationClient = null;
    /**
     * Address from the latest GPS or network fix. It stays empty until one arrives, and
     * submitMoveCall will not send while it is blank.
     */
    private String location="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_call);
        handler = new Handler(this);
        app.addActivity(this);
        carInfo=new CarInfo();
        carTypeEntries =getResources().getStringArray(R.array.all_cartype);
        carTypeNames=new String[carTypeEntries.length];

        for(int i=0;i<carTypeEntries.length;i++){
            String type =carTypeEntries[i].substring(3, carTypeEntries[i].length());
            String code =carTypeEntries[i].substring(0, 2);
            carTypeNames[i]=type;
        }
        carTypeAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,carTypeNames);
        carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carTypeSpinner.setAdapter(carTypeAdapter);
        carTypeSpinner.setSelection(0);//设置默认显示 与adapter第一条记录一样
        carTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the display name, not the code; submitMoveCall looks the code up again in
                // carTypeEntries.
                String type= (String) carTypeSpinner.getSelectedItem();
                if(carInfo==null)  carInfo=new CarInfo();
                carInfo.setCarType(type);
                Logger.log("fw", "chooseCarType=>" + type);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        phoneNumberInput.addTextChangedListener(phoneNumberWatcher);
        checkCodeInput.addTextChangedListener(checkCodeWatcher);
        carNumberInput.addTextChangedListener(carNumberWatcher);
        // The watcher is attached first, so pre-filling the stored phone number already runs
        // afterTextChanged. That enables quickButton when the number is not empty.
        phoneNumberInput.setText(app.getPhoneNumber());
        // Starting here lets fixes arrive while the user fills in the form.
        startLocation();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.send_verify:
                String phoneNum=phoneNumberInput.getText().toString().trim();
                // Accepts 11 digits starting with 1 and a second digit from 3 to 9. For example,
                // 13800000000 passes, while 12800000000 and the 10-digit 1380000000 fail.
                if(!phoneNum.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")){
                    BaseToast.showToastNotRepeat(this,"请输入正确的手机号",2000);
                }else{
                    requestVerifyCode(phoneNum,"9");
                }
                break;
            case R.id.quick_button:
                String phoneNumber = phoneNumberInput.getText().toString().trim();
                String checkCode = checkCodeInput.getText().toString().trim();
                String carNumber = carNumberInput.getText().toString().trim();
                // Checks run in this order, and the first failure shows its toast and returns. The
                // order is: plate empty, plate under five characters ("A1234" passes, "A123"
                // fails), phone format, then empty code.
                if(StringUtils.isBlank(carNumber)){
                    BaseToast.showToastNotRepeat(this,"请输入挪车车牌号",2000);
                    return;
                }
                if(carNumber.length()<5){
                    BaseToast.showToastNotRepeat(this,"请输入正确的车牌号",2000);
                    return;
                }
                if(!phoneNumber.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")){
                    BaseToast.showToastNotRepeat(this,"请输入正确的手机号",2000);
                    return;
                }
                if(checkCode.equals("")){
                    BaseToast.showToastNotRepeat(this,"请输入正确的验证码",2000);
                    return;
                }
                // Only the code is checked here. The move-call request follows in handleMessage
                // once the server accepts the code as message 17.
                submitVerifyCode(checkCode);
                break;
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Message 18 comes from sendEmptyMessage, so its obj, and thus apiResult, is null. Only
        // cases 16, 17 and 19 read apiResult.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:
                if ("0000".equals(apiResult.getResultCode())) {
                    // Falls back to an empty string when the reply has no verifyCode key.
                    verifyCode = JSONUtils.getString(apiResult.getResultData().toString(), "verifyCode","");
                    // Starts the countdown at once; case 18 then reschedules itself.
                    handler.sendEmptyMessage(18);                 //timer
                }else{
                    BaseToast.showToastNotRepeat(this,apiResult.getResultMessage(),2000);
                }
                break;
            case 17:
                if ("0000".equals(apiResult.getResultCode())) {
                    submitMoveCall();
                } else {
                    BaseToast.showToastNotRepeat(this,apiResult.getResultMessage(),2000);
                }
                break;
            case 18:
                // Traced from 60: each tick shows the value, decrements it and posts the next tick
                // one second later, so the button counts 60 down to 1 while disabled. The tick
                // that finds 0 resets to 60 and re-enables the button.
                if (countdown==0) {                                // 如果到了0秒，变为初始设定
                    countdown = DEFAULT_COUNTDOWN;
                    sendVerifyButton.setText("重新获取");
                    sendVerifyButton.setEnabled(true);
                } else {                                            // 否则减1并再次发送延迟消息
                    sendVerifyButton.setEnabled(false);
                    sendVerifyButton.setText(countdown + "秒");
                    countdown--;
                    handler.sendEmptyMessageDelayed(18, 1000L);
                }
                break;
            case 19:
                // Hands the reply and the form values to the waiting screen. The plate sent is the
                // fixed two-character prefix plus the upper-cased input.
                Intent intent =new Intent(this,MoveCarCallWaitActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("location",location);
                bundle.putString("carnumber", "皖B" + carNumberInput.getText().toString().toUpperCase());
                bundle.putString("phoneNumber", phoneNumberInput.getText().toString().trim());
                bundle.putString("resultMsg", apiResult.getResultMessage());
                bundle.putString("resultCode",apiResult.getResultCode());
                bundle.putString("result",apiResult.getResultData());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
        return false;
    }
    /**
     * Configures the client for GPS, bd09ll coordinates, addresses and a fix every
     * LOCATION_SCAN_SPAN ms. It then starts the client and asks for an immediate fix.
     */
    private void startLocation(){
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);  // 打开gps
        option.setCoorType("bd09ll");  // 设置坐标类型
        option.setAddrType("all");
        option.setPriority(2);
        option.setProdName("demoapp");
        option.setScanSpan(LOCATION_SCAN_SPAN);
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if(location == null) {
                    return;
                }
                // Only GPS and network fixes update location; other location types keep the
                // previous address.
                if(location.getLocType() == BDLocation.TypeGpsLocation)
                {
                    MoveCarCallActivity.this.location=location.getAddrStr();
                }else if(location.getLocType() == BDLocation.TypeNetWorkLocation)
                {
                    MoveCarCallActivity.this.location=location.getAddrStr();
                }
            }

            public void handleLocation(BDLocation location) {

            }
        });
    }
    /**
     * Each watcher enables quickButton when its own field is non-empty and disables it when empty.
     * The button therefore follows whichever field changed last, and onClick checks all fields
     * again.
     */
    private TextWatcher checkCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0 || TextUtils.isEmpty(checkCodeInput.getText().toString())) {
                quickButton.setEnabled(false);
            } else {
                quickButton.setEnabled(true);
            }
        }
    };
    private TextWatcher phoneNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0 || TextUtils.isEmpty(phoneNumberInput.getText().toString())) {
                quickButton.setEnabled(false);
            } else {
                quickButton.setEnabled(true);
            }
        }
    };
    private TextWatcher carNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0 || TextUtils.isEmpty(carNumberInput.getText().toString())) {
                quickButton.setEnabled(false);
            } else {
                quickButton.setEnabled(true);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Stopped only if it was started; the field is then cleared.
        if(locationClient!=null&&locationClient.isStarted()){
            locationClient.stop();
            locationClient=null;
        }
    }
    /**
     * Builds the two one-entry maps by hand and reads the phone field again; onClick passed the
     * same trimmed text. The reply comes back as message 16.
     */
    private void requestVerifyCode(String phoneNum, String msgType) {
        Map<String, String> phoneNumMap=new HashMap<String, String>();
        phoneNumMap.put("phoneNum",phoneNumberInput.getText().toString().trim());
        Map<String, String> msgTypeMap=new HashMap<String, String>();
        msgTypeMap.put("msgTeplType", msgType);
        List<Map<String, String>> paramsMap=new ArrayList<Map<String, String>>();
        paramsMap.add(phoneNumMap);
        paramsMap.add(msgTypeMap);
        String dataParam= new Gson().toJson(paramsMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0101",dataParam);
        String requestString =  new Gson().toJson(requestData);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", requestString);
        ServerRequest request = new ServerRequest(this, "", params, handler, 16, AppConstants.MODE_ONE, true, "正在发送验证码...");
        request.send();
    }
    /**
     * Sends the phone number and the code typed by the user under request code A0107; the reply
     * comes back as message 17.
     */
    private void submitVerifyCode(String verifyCode) {
        Map<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("phoneNum",phoneNumberInput.getText().toString());
        paramHashMap.put("verifyCode",verifyCode);
        List<Map<String, String>> paramMaps = CommonUtils.toSingleEntryMaps(paramHashMap);
        Gson jsonSerializer =new Gson();
        String dataParam = jsonSerializer.toJson(paramMaps);
        RequestData requestData = CommonUtils.createRequestWithNewId("A0107",dataParam);
        String requestString =  jsonSerializer.toJson(requestData);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", requestString);
        ServerRequest request = new ServerRequest(this, "", params, handler, 17, AppConstants.MODE_ONE, true, "请稍后...");
        request.send();
    }
    private void submitMoveCall() {
        // Turns the chosen display name back into its two-character code by scanning
        // carTypeEntries. If the name is blank or matches no entry, the code stays as it was.
        if(!StringUtils.isBlank(carInfo.getCarType())){
            for (int i=0;i<carTypeEntries.length;i++) {
                String type = carTypeEntries[i].substring(3, carTypeEntries[i].length());
                String code = carTypeEntries[i].substring(0, 2);
                if(type.equals(carInfo.getCarType())){
                    carInfo.setCarTypeCode(code);
                    break;
                }
            }
        }
        String phoneNumber = phoneNumberInput.getText().toString().trim();
        String checkCode = checkCodeInput.getText().toString().trim();
        String carNumber = carNumberInput.getText().toString().trim().toUpperCase();
        // Without an address the request is not sent, and the user is asked to turn on GPS.
        if(StringUtils.isBlank(location)){
            BaseToast.showToastNotRepeat(this,"请开启手机GPS定位...",2000);
            return;
        }
        // Sent under request code M0634 with the plate prefixed as on the waiting screen; the
        // reply arrives as message 19.
        Map<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("userId",app.getLoginUserId());
        paramHashMap.put("fromNum", phoneNumber);
        paramHashMap.put("plateType",carInfo.getCarTypeCode());
        paramHashMap.put("address", location);
        paramHashMap.put("carNum","皖B"+carNumber);
        paramHashMap.put("source","1");
        List<Map<String, String>> paramMaps = CommonUtils.toSingleEntryMaps(paramHashMap);
        Gson jsonSerializer =new Gson();
        String dataParam = jsonSerializer.toJson(paramMaps);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0634",dataParam);
        String requestString =  jsonSerializer.toJson(requestData);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", requestString);
        ServerRequest request = new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), params, handler, 19, AppConstants.MODE_ONE, true, "请稍后...");
        request.send();
    }

}
