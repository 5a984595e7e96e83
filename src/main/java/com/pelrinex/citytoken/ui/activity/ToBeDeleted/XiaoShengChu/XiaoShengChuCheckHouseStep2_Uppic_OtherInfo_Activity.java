/*
 * Collects the shared-ownership details for an application passed in by intent, then forwards it
 * to the step-3 submit screen. These details are district, street, detailed address, co-owner name
 * and usage. onCreate shows the incoming read-only fields, presets the usage to the first radio
 * button, and requests the district list with message code 16. Picking a district requests its
 * streets with code 17, and handleMessage fills each spinner behind a placeholder entry whose code
 * is "0". The spinner listeners keep areaCode and streetCode in step with the selected position,
 * and onClick will not continue while either is blank or "0".
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.dao.XiaoShengChuDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写提交相关信息
 */
public class XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    @ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
    public Button nextStepButton;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    public TextView backTv;

    @ViewInject(id = R.id.rl_base_name)
    private RelativeLayout nameLayout;
    @ViewInject(id = R.id.txt_xsc_name)
    private TextView nameText;
    @ViewInject(id = R.id.rl_base_school)
    private RelativeLayout schoolLayout;
    @ViewInject(id = R.id.txt_xsc_school)
    private TextView schoolText;
    @ViewInject(id = R.id.rl_base_identitycard)
    private RelativeLayout identityCardLayout;
    @ViewInject(id = R.id.txt_xsc_identitycard)
    private TextView identityCardText;
    @ViewInject(id = R.id.rl_base_order)
    private RelativeLayout orderLayout;
    @ViewInject(id = R.id.txt_xsc_order)
    private TextView orderText;

    @ViewInject(id = R.id.txt_house_number)
    private TextView houseNumberText;
    @ViewInject(id = R.id.txt_house_owner)
    private TextView houseOwnerText;

    @ViewInject(id = R.id.consignee_address_tv)
    private TextView addressText;

    @ViewInject(id = R.id.area_spinner)
    private Spinner areaSpinner;

    /**
     * Parallel to areaCodes: both are built together in handleMessage case 16 with the placeholder
     * at index 0, so a spinner position indexes straight into the codes.
     */
    String[] areaNames;
    String[] areaCodes;
    int areaIndex;

    @ViewInject(id = R.id.street_spinner)
    Spinner streetSpinner;

    /**
     * Built by handleMessage case 17, or reset to a single placeholder entry when no district is
     * chosen; the names and codes always have the same length.
     */
    String[] streetNames;
    String[] streetCodes;
    int streetIndex;



    @ViewInject(id = R.id.hj_gyr_tv)
    private EditText ownerNameEdit;

    @ViewInject(id = R.id.radioGroup_use)
    private RadioGroup useRadioGroup;


    private CommonUtils requestHelper;
    private Handler handler;
    private XiaoShengChuDao dao;
    private XiaoshengchuVerifyEntity verifyEntity;
    private XiaoShengChuInfo sqinfo;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    private int selectedIndex = 0;
    private String address = "";
    /**
     * Both codes start empty, so onClick's blank check blocks the next step until a spinner
     * selection has set them.
     */
    String areaCode = "";
    String streetCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_sheng_chu_check_house_step2_uppic_ohterinfo);
        app.addActivity(this);

        handler = new Handler(this);
        requestHelper = new CommonUtils(this);

        dao = new XiaoShengChuDao(this);

        // Both extras are forwarded unchanged to step 3 under the same keys; updateCommonUse
        // records nothing unless both are present.
        verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
        sqinfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");

        // fillInfo runs before the radio listener is attached, so checking the default button
        // there does not reach the listener; fillInfo records the usage itself.
        fillInfo(sqinfo);

        useRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateCommonUse((RadioButton) group.findViewById(checkedId));
            }
        });
        //先获取第一级地区（县区）
        requestRegions("",16);

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                areaIndex=position;
                areaCode = areaCodes[areaIndex];
                Logger.log("fw", "position=="+position);
                Logger.log("fw", "areaIndex=="+areaIndex);
                // Any real district (position above 0) requests its streets with code 17; the
                // reply replaces the street adapter in handleMessage.
                if (areaIndex != 0) {
                    requestRegions(areaCode, 17);
                } else {
                    //县区未选择， 街道设为请选择
                    streetSpinner.setSelection(0);

                    String[] items = new String[1];   // 用来装载街道定义下来的字符串数组
                    items[0] = "请选择所在街道";
                    // The street codes shrink to a single "0", so the street listener maps
                    // position 0 to "0" and onClick keeps blocking until a district and a street
                    // are both chosen.
                    streetCodes = new String[]{"0"};
                    ArrayAdapter<String> streetAdapter = new ArrayAdapter<String>(XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.this, R.layout.adapter_area, items);
                    streetSpinner.setAdapter(streetAdapter);  // 绑定街道的值到其适配器中
                    streetIndex = 0;
                    streetCode = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // "0" is treated by onClick exactly like an unselected value.
                areaIndex = 0;
                areaCode = "0";
                streetIndex = 0;
                streetCode = "0";
            }
        });

        streetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position is valid for streetCodes because the current street adapter was
                // built from an array of the same length.
                streetIndex=position;
                streetCode = streetCodes[streetIndex];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                streetIndex = 0;
                streetCode = "0";
            }
        });
    }

    /**
     * With a null entity nothing is shown and no usage is preset, so sqinfo keeps whatever usage
     * it arrived with.
     */
    private void fillInfo(XiaoShengChuInfo entity) {
        if (entity != null) {
            nameText.setText(entity.getName());
            schoolText.setText(entity.getSchool());
            identityCardText.setText(entity.getIdcard());
            orderText.setText(entity.getEnrollment());
            Logger.log("fw","info.getCommonHouseCode()="+entity.getCommonHouseCode());
            houseNumberText.setText(entity.getCommonHouseCode());
            houseOwnerText.setText(entity.getCommonHoldername());

            //当证件号码为空时隐藏证件号码
            if(StringUtils.isBlank(entity.getIdcard())){
                identityCardLayout.setVisibility(View.GONE);
            }else {
                identityCardLayout.setVisibility(View.VISIBLE);
            }
            //当报名单号为空时隐藏报名单号
            if(StringUtils.isBlank(entity.getEnrollment())){
                orderLayout.setVisibility(View.GONE);
            }else {
                orderLayout.setVisibility(View.VISIBLE);
            }

            //默认选择第一项
            RadioButton defaultRadioButton = (RadioButton)useRadioGroup.getChildAt(0);
            defaultRadioButton.setChecked(true);
            // The explicit call is needed because the check-change listener is not attached yet
            // when this runs.
            updateCommonUse(defaultRadioButton);
        }
    }

    /**
     * Stores the checked button's visible label as the usage value.
     */
    private void updateCommonUse(RadioButton button) {
        if (verifyEntity != null && sqinfo != null) {
            String selectStr = button.getText().toString();
            Logger.log("fw","selectStr="+selectStr);
            sqinfo.setCommonUse(selectStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextstep:
                // Checks run in the order district, street, detailed address, co-owner name; the
                // first failure shows its toast and nothing is forwarded.
                if (StringUtils.isBlank(areaCode.trim()) || "0".equals(areaCode)) {
                    BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.this, "请选择所在区域...", 2000);
                } else if (StringUtils.isBlank(streetCode.trim()) || "0".equals(streetCode)) {
                    BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.this, "请选择所在街道...", 2000);
                } else if (StringUtils.isBlank(addressText.getText().toString())) {
                    BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.this, "请输入详细有效地址...", 2000);
                } else if (StringUtils.isBlank(ownerNameEdit.getText().toString())) {
                    BaseToast.showToastNotRepeat(XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.this, "请输入产权共有人姓名...", 2000);
                } else {
                    // The parts are joined with no separator: area code "A1", street code "S2" and
                    // text "X Road" give "A1S2X Road".
                    address= areaCode+streetCode+addressText.getText().toString();
                    sqinfo.setCommonAddress(address);
                    sqinfo.setCommonSharename(ownerNameEdit.getText().toString());

                    sqinfo.setStateFCZM("0");

                    // Step 3 reads the same two extras back and submits sqinfo as it stands here.
                    Intent intent = new Intent(this, XiaoShengChuCheckHouseStep3Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xscinfo", verifyEntity);
                    bundle.putSerializable("xscsubmitinfo", sqinfo);
                    intent.putExtras(bundle);
                    this.startActivity(intent);
                }
                break;
            case R.id.back_tv:
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is expected to be an ApiResult. Only code "0000" counts as success.
        ApiResult result = (ApiResult) msg.obj;
        // Any code other than "0000" shows the server's message instead; a success reply is parsed
        // as a JSON array of objects carrying areaName and areaCode.
        if ("0000".equals(result.getCode())) {
            String responseStr = result.getData().toString();
            try {
                // msg.what is the requestState given to requestRegions: 16 for districts, 17 for
                // the streets of one district.
                switch (msg.what) {
                    case 16: {
                        JSONArray arr = new JSONArray(responseStr);

                        // One slot longer than the reply to hold the placeholder: a reply of 3
                        // districts gives length 4, with real codes at indexes 1 to 3.
                        areaNames = new String[arr.length() + 1];
                        areaCodes = new String[arr.length() + 1];

                        areaNames[0] = "请选择所在区域";
                        areaCodes[0] = "0";

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = arr.getJSONObject(i);
                            areaNames[i + 1] = object.getString("areaName");
                            areaCodes[i + 1] = object.getString("areaCode");
                        }

                        ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.this, R.layout.adapter_area, areaNames);
                        areaSpinner.setAdapter(areaAdapter);  // 绑定区域的值到其适配器中
                        // The selection returns to the placeholder, so after each reload the user
                        // has to pick a district again.
                        areaSpinner.setSelection(0);
                    }
                    break;
                    case 17: {
                        JSONArray arr = new JSONArray(responseStr);

                        streetNames = new String[arr.length() + 1];
                        streetCodes = new String[arr.length() + 1];

                        streetNames[0] = "请选择所在街道";
                        streetCodes[0] = "0";
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = arr.getJSONObject(i);
                            streetNames[i + 1] = object.getString("areaName");
                            streetCodes[i + 1] = object.getString("areaCode");
                        }

                        ArrayAdapter<String> streetAdapter = new ArrayAdapter<String>(XiaoShengChuCheckHouseStep2_Uppic_OtherInfo_Activity.this, R.layout.adapter_area, streetNames);
                        streetSpinner.setAdapter(streetAdapter);  // 绑定街道的值到其适配器中
                        // The street selection likewise returns to its placeholder after each
                        // district change.
                        streetSpinner.setSelection(0);

                    }
                    break;
                }
            } catch (JSONException e) {
                // A parse failure is only printed; no toast is shown.
                e.printStackTrace();
            }
        } else {
            BaseToast.showToastNotRepeat(this, result.getMessage(), 5000);
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes this screen and still passes the event on to the base class.
                finish();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取区域或街道列表
     * @param areaCode 上级地区编码，空字符串表示第一级
     * @param requestState 回调消息标识
     */
    final void requestRegions(String areaCode,int requestState) {

        //构造请求体
        Map<String, String> map = new HashMap<String, String>();
        map.put("areaCode",areaCode);
        // The parent code is wrapped as a list of single-entry maps, then serialized into a
        // request for service "M0361".
        List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0361", new com.google.gson.Gson().toJson(params));
        Map<String, String> request = new HashMap<String, String>();
        request.put("key", "");
        request.put("data", new com.google.gson.Gson().toJson(requestData));

        // The reply comes back through handler to handleMessage with msg.what equal to
        // requestState, and the text argument is the progress message shown while waiting.
        ServerRequest task = new ServerRequest(this, "", request, handler, requestState, AppConstants.MODE_ONE, false, "获取数据...");
        task.send();
    }

}
