/*
 * Collects an ID card number or social security card number plus a phone number, queries the
 * payable insurance years with request M0619, and hands the parsed result to
 * JiaofeiConfirmActivity. The two number fields are mutually exclusive: the text watchers set in
 * onCreate disable one field when the other has text. onClick validates the inputs and calls
 * requestPayInfo, whose reply reaches handleMessage with what 16. There, a success code builds one
 * YibaoYearInfo per array entry and fills the shared personalInfo before launching the confirm
 * screen, while error codes show a toast or open JiaofeiResultActivity in failure mode. Back
 * presses are ignored while the sample-card popup is open.
 */
package com.pelrinex.citytoken.ui.activity.YibaoJiaofei;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.YibaoPersonalInfo;
import com.pelrinex.citytoken.entity.YibaoYearInfo;
import com.pelrinex.citytoken.ui.activity.abs.AbsMedicalActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.AdPopupWindow;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaofeiHomeActivity extends BaseCityActivity implements
Handler.Callback, View.OnClickListener {
    @ViewInject(id = R.id.submit_button, listenerName = "onClick", methodName = "onClick")
    private Button submitButton;
    @ViewInject(id = R.id.et_sbk)
    private EditText socialNoEdit;
    @ViewInject(id = R.id.et_sfz)
    private EditText idCardEdit;
    @ViewInject(id = R.id.et_tel)
    private EditText phoneEdit;
    /**
     * Reused across lookups; handleMessage clears it before refilling, so a second query never
     * appends to the results of the first.
     */
    private ArrayList<YibaoYearInfo> yearInfos;
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightFunctionText;
    protected TitleBar titleBar;
    @ViewInject(id = R.id.tv_shebaoka, listenerName = "onClick", methodName = "onClick")
    private TextView socialCardText;
    private Handler handler;
    @ViewInject(id = R.id.shbzk)
    private TextView socialCardStatusText;
    @ViewInject(id = R.id.sfzhm)
    private TextView idCardNumberText;
    private AdPopupWindow popupWindow;

    // 个人信息
    private YibaoPersonalInfo personalInfo;
    private SweetAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ybjf_home);
        handler = new Handler(this);
        yearInfos = new ArrayList<YibaoYearInfo>();
        // One instance lives for the whole activity; each successful reply overwrites its fields
        // before it is serialized into the confirm screen's intent.
        personalInfo = new YibaoPersonalInfo();
        ViewUtil.highlightText(socialCardText, socialCardText.getText().toString(), "查看样单", getResources().getColor(R.color.red));
        // Prefilled before the watchers are attached, so this setText does not trigger them; the
        // length check below applies the same lock by hand.
        idCardEdit.setText(app.getIdCard());
        // Places the cursor after the prefilled text.
        idCardEdit.setSelection(app.getIdCard().length());
        // Only a complete 18-character ID locks the social number field; a shorter prefill leaves
        // both fields editable until the user types.
        if(idCardEdit.getText().toString().length() == 18){
            socialNoEdit.setEnabled(false);
            socialCardStatusText.setTextColor(getResources().getColor(R.color.text_light));
        }
        phoneEdit.setText(app.getPhone());
        phoneEdit.setSelection(app.getPhone().length());

        // Typing any character into the social number disables the ID field and greys its label,
        // and clearing it restores both. Together with the next watcher, this keeps only one
        // identifier editable at a time.
        socialNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    idCardEdit.setEnabled(false);
                    idCardNumberText.setTextColor(getResources().getColor(R.color.text_light));
                }else{
                    idCardNumberText.setTextColor(getResources().getColor(R.color.black));
                    idCardEdit.setEnabled(true);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirror of the watcher above, for the ID field.
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                    socialNoEdit.setEnabled(false);
                    socialCardStatusText.setTextColor(getResources().getColor(R.color.text_light));
                }else{
                    socialCardStatusText.setTextColor(getResources().getColor(R.color.black));
                    socialNoEdit.setEnabled(true);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Shown each time this screen is created; confirming only dismisses it.
        new SweetAlertDialog(this)
        .setContentText("新生儿医保出生两个月内进行参保登记后，可缴纳当前医保费用。")
        .setConfirmText("确定")
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        })
        .show();
        // Passes this activity as the title bar's right-text click listener, so those clicks
        // arrive in onClick.
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setRightTextClickListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Assumes msg.obj holds an ApiResult. The result code is checked before msg.what, so the
        // error branches below do not depend on the message number.
        ApiResult result = (ApiResult)msg.obj;
        if ("0000".equals(result.getResultCode())) {
            if (msg.what == 16) {
                String yearInfo = result.getResultData().toString();
                // Rejects both empty data and the text null. In either case nothing happens except
                // the dialog dismissal at the end.
                if(!TextUtils.isEmpty(yearInfo) && !"null".equals(yearInfo)){
                    try {
                        JSONArray yearArr = new JSONArray(yearInfo);
                        // An empty array stops here with no toast and no navigation, so the
                        // confirm screen, which reads entry 0, is never opened with an empty list.
                        if(yearArr.length() == 0){
                            if (smartXYProgressDialog!=null&&smartXYProgressDialog.isShowing()) {
                                smartXYProgressDialog.dismiss();
                            }
                            return false;
                        }
                        yearInfos.clear();
                        for(int i=0; i<yearArr.length();i++){
                            JSONObject yearObj = yearArr.getJSONObject(i);
                            YibaoYearInfo item = new YibaoYearInfo();
                            // Only entry 0 is marked chosen, matching the confirm screen's default
                            // selection of the first year.
                            if(i == 0){
                                item.setChoiced(true);
                            }else{
                                item.setChoiced(false);
                            }
                            item.setYear(JSONUtils.getString(yearObj, "year", ""));
                            // The server's money field goes into accout, which the confirm screen
                            // later sends back as the payment amount.
                            item.setAccout(JSONUtils.getString(yearObj, "money", ""));
                            item.setBankAccount(JSONUtils.getString(yearObj, "bankAccount", ""));
                            item.setBankSerialNum(JSONUtils.getString(yearObj, "bankSerialNum", ""));
                            item.setDebitDate(JSONUtils.getString(yearObj, "debitDate", ""));
                            item.setHandleDate(JSONUtils.getString(yearObj, "handleDate", ""));
                            item.setPayType(JSONUtils.getString(yearObj, "payType", ""));
                            item.setUnitName(JSONUtils.getString(yearObj, "unitName", ""));
                            item.setUnitNo(JSONUtils.getString(yearObj, "unitNo", ""));
                            item.setSocialSerialNum(JSONUtils.getString(yearObj, "socialSerialNum", ""));
                            item.setInsuranceType(JSONUtils.getString(yearObj, "insuranceType", ""));
                            yearInfos.add(item);

                            // These personal fields are overwritten on every pass, so after the
                            // loop personalInfo holds the values of the last array entry. For
                            // example, with two entries whose unitName differs, the second one
                            // wins.
                            personalInfo.setBankAccount(JSONUtils.getString(yearObj, "bankAccount", ""));
                            personalInfo.setBankSerialNum(JSONUtils.getString(yearObj, "bankSerialNum", ""));
                            personalInfo.setDebitDate(JSONUtils.getString(yearObj, "debitDate", ""));
                            personalInfo.setHandleDate(JSONUtils.getString(yearObj, "handleDate", ""));
                            personalInfo.setIdCard(JSONUtils.getString(yearObj, "idCard", ""));
                            personalInfo.setPayType(JSONUtils.getString(yearObj, "payType", ""));
                            personalInfo.setName(JSONUtils.getString(yearObj, "name", ""));
                            personalInfo.setPersonNo(JSONUtils.getString(yearObj, "personNo", ""));
                            personalInfo.setUnitName(JSONUtils.getString(yearObj, "unitName", ""));
                            personalInfo.setUnitNo(JSONUtils.getString(yearObj, "unitNo", ""));
                            personalInfo.setSocialno(JSONUtils.getString(yearObj, "socialno", ""));
                            personalInfo.setSocialSerialNum(JSONUtils.getString(yearObj, "socialSerialNum", ""));
                            personalInfo.setInsuranceType(JSONUtils.getString(yearObj, "insuranceType", ""));
                        }
                        personalInfo.setYear(yearInfos);
                        // The phone comes from the input field, not from the reply, and is later
                        // sent with the payment request.
                        personalInfo.setPhone(phoneEdit.getText().toString());
                        Intent intent = new Intent(this,JiaofeiConfirmActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("personalInfo", personalInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if ("9000".equals(result.getResultCode()) || "0001".equals(result.getResultCode())) {
            BaseToast.showToastNotRepeat(JiaofeiHomeActivity.this, result.getResultMessage(), 2000);
        }else {    //其余跳转到缴费结果也主页，以失败形式显示
            Intent intent=new Intent(this,JiaofeiResultActivity.class);
            intent.setAction("from_payFail");
            startActivity(intent);
        }
        // Every path reaches this except the early return on an empty year array, which dismisses the dialog itself.
        if (smartXYProgressDialog!=null&&smartXYProgressDialog.isShowing()) {
            smartXYProgressDialog.dismiss();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right_function_text_1:
            Intent medical = new Intent(JiaofeiHomeActivity.this,AbsMedicalActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl","http://news.portal.example/topic/medicalRecord/index.html#/medicalRecord");
            bundle.putString("title","缴费记录");
            medical.putExtras(bundle);
            startActivity(medical);
            break;
        case R.id.submit_button:
            // At least one identifier must be non-blank; whitespace alone counts as empty in this
            // check.
            if (socialNoEdit.getText().toString().trim().length()==0&&idCardEdit.getText().toString().trim().length()==0) {
                BaseToast.showToastNotRepeat(this, "社会保障卡号和身份证号必须选填一项!", 2000);
                return;
            }
            // The ID must be exactly 18 characters unless a social number is entered. For example,
            // ID 12345 with an empty social number is rejected, while any non-empty social number
            // skips this check.
            if (idCardEdit.getText().toString().length()!=18 && socialNoEdit.getText().toString().length()==0) {
                BaseToast.showToastNotRepeat(this, "请输入正确的身份证号码！", 2000);
                return;
            }
            // Only length is checked, so any 11 characters pass, digits or not.
            if (phoneEdit.getText().toString().length()!=11) {
                BaseToast.showToastNotRepeat(this, "请输入正确的手机号码！", 2000);
                return;
            }
            // The dialog is shown before the request and dismissed in handleMessage when message
            // 16 returns.
            if (smartXYProgressDialog!=null) {
                smartXYProgressDialog.show();
            }
            requestPayInfo();
            break;
        case R.id.tv_shebaoka:
            // A new popup is built on each tap. The freshly inflated layout only serves as the
            // anchor for centering, and popupWindow keeps the latest popup for onBackPressed.
            popupWindow = new AdPopupWindow(this, R.layout.center_popwindow);
            View root = LayoutInflater.from(this).inflate(R.layout.activity_ybjf_home, null);
            popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the popup is visible, back is swallowed entirely: it neither closes the popup nor
        // leaves the screen.
        if(popupWindow != null && popupWindow.isShowing()){
            return;
        }
        super.onBackPressed();
    }

    // 网络请求
    private void requestPayInfo(){
        // The ID field wins when it has text and is sent as certType 1. Otherwise the social
        // number is upper-cased and sent as certType 2, so abc123 becomes ABC123. With both fields
        // empty no certNum is sent, but onClick rejects that case first.
        Map<String,String> bizParam = new HashMap<String, String>();
        if(idCardEdit.getText().toString().length() > 0){
            bizParam.put("certNum", idCardEdit.getText().toString().trim());
            bizParam.put("certType", "1");
        }else if(socialNoEdit.getText().toString().length() > 0){
            bizParam.put("certNum", socialNoEdit.getText().toString().toUpperCase().trim());
            bizParam.put("certType", "2");
        }
        bizParam.put("phone", phoneEdit.getText().toString());
        List<Map<String, String>> bizList = CommonUtils.toSingleEntryMaps(bizParam);
        RequestData data = CommonUtils.createRequestWithNewId("M0619",new Gson().toJson(bizList));
        Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new Gson().toJson(data));
        // The reply comes back to handleMessage as message 16 through this activity's handler.
        new ServerRequest(JiaofeiHomeActivity.this, "", paramsMap, handler,16, AppConstants.MODE_ONE,false,"获取数据...").send();
    }
}
