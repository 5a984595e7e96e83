/*
 * Chooses, adds or renames a family group, with the mode taken from the intent action. With no
 * action it defaults to choose mode, which hides the edit area. onCreate sets the title and
 * fields, then loads the user's groups (message 16). The next button validates the typed name and
 * usually checks it for duplicates first (17). Only when that check answers "0" does it send an
 * add or rename (18), and success finishes with RESULT_OK. Every request uses the same pattern:
 * parameters are turned into one-entry maps, wrapped with a service number, and sent with the
 * handler and a message code.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.KeyboardScrollHelper;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.LifeFamilyInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.joanzapata.android.QuickAdapter;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:选择或新增生活类家庭
 */
public class ChooseOrModifyLifeFamilyActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.listView)
    private ListView listView;
    @ViewInject(id = R.id.nodata)
    private TextView nodataTv;
    @ViewInject(id = R.id.jiatingls_tv)
    private TextView familyListTv;
    @ViewInject(id = R.id.bianji_ly)
    private LinearLayout editLayout;
    @ViewInject(id = R.id.jiating_et)
    private EditText familyNameEt;
    @ViewInject(id = R.id.ly_root)
    private LinearLayout rootLayout;
    @ViewInject(id = R.id.sv_)
    private ScrollView scrollView;
    @ViewInject(id = R.id.nextbtn, listenerName = "onClick", methodName = "onClick")
    private Button nextButton;
    @ViewInject(id = R.id.deljtbtn, listenerName = "onClick", methodName = "onClick")
    private Button deleteButton;

    @ViewInject(id = R.id.jtaddress_et)
    private EditText addressEt;

    private QuickAdapter<LifeFamilyInfo> adapter;
    private List<LifeFamilyInfo> families;
    private Handler handler;
    /**
     * One of "CHOOSELIFEFAMILY", "ADDELIFEFAMILY" or "MODIFYELIFEFAMILY"; it picks the title,
     * whether the edit area shows, and which request follows a passed duplicate check.
     */
    private String action;
    private String familyName;
    /**
     * Read from the intent and sent as groupId by the rename and delete requests.
     */
    private String familyId;
    private String draftName;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_life_family);
        handler = new Handler(this);
        familyId = getIntent().getStringExtra("familyId");
        familyName = getIntent().getStringExtra("familyName");
        draftName = "1";
        // A missing action falls back to choose mode. An unknown action matches no branch, so the
        // layout's own title and visibility stay.
        action = getIntent().getAction() == null ? "CHOOSELIFEFAMILY" : getIntent().getAction();
        if (action.equals("CHOOSELIFEFAMILY")) {
            titleBar.setTitle("选择家庭");
            editLayout.setVisibility(View.GONE);
        } else if (action.equals("ADDELIFEFAMILY")) {
            titleBar.setTitle("新增家庭");
            editLayout.setVisibility(View.VISIBLE);
        } else if (action.equals("MODIFYELIFEFAMILY")) {
            titleBar.setTitle("变更家庭");
            editLayout.setVisibility(View.VISIBLE);
            // Only rename mode pre-fills the field; later, onClick compares the field against this
            // original name.
            familyNameEt.setText(familyName);
        }

        familyNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting defers the scroll adjustment to a later pass of the main loop
                    // instead of running it inside the focus callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardScrollHelper.keepViewAboveKeyboard(
                                    ChooseOrModifyLifeFamilyActivity.this,
                                    rootLayout.getId(), nextButton.getId(),
                                    scrollView.getId());
                        }
                    });
                }
            }
        });

        // Each row's family is stored under a layout resource id, which View.setTag(int, Object)
        // accepts as a key.
        adapter = new QuickAdapter<LifeFamilyInfo>(this, R.layout.item_life_family) {

            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper holder, LifeFamilyInfo family) {
                holder.setText(R.id.name, family.getName());
                holder.getView().setTag(R.layout.item_life_family, family);
            }
        };

        listView.setAdapter(adapter);
        loadFamilies();
    }

    /**
     * Sends the user's id with service number M0318; its response is parsed in handleMessage case
     * 16 into groupId and groupName pairs.
     */
    private void loadFamilies() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        // 封装请求参数为单值Map
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        // 封装请求参数为服务端所需格式
        RequestData requestData = CommonUtils.createRequestWithNewId("M0318",
                new Gson().toJson(list));
        Map<String, String> map_request = new HashMap<String, String>();
        map_request.put("key", "YOUR_APP_KEY");
        map_request.put("data", new Gson().toJson(requestData));

        new ServerRequest(ChooseOrModifyLifeFamilyActivity.this,
                AppConstants.url("https://server.example/mserver/rest/ms/"), map_request, handler,
                16,
                AppConstants.MODE_ONE, true, "信息获取中...").send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The ApiResult cast is done for every message before the code is matched.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:
                // Created lazily so case 17 can test its size even if this response failed.
                if (families == null) {
                    families = new ArrayList<LifeFamilyInfo>();
                }

                Log.i("fw", " && StringUtils.isBlank(result.getResult())==>" + StringUtils.isBlank(result.getResultData()));
                // Parsing needs both the constant code and non-blank data. Otherwise a toast is
                // shown and families keeps what it held, which is empty on the first load.
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())) {
                    Log.d("fw", "data = " + result.getResultData());
                    JsonArray familiesJson = new JsonParser().parse(result.getResultData()).getAsJsonArray();
                    // Clearing first makes the parsed array replace the local list rather than
                    // extend it.
                    families.clear();
                    for (int i = 0; i < familiesJson.size(); i++) {
                        JsonObject familyJson = (JsonObject) familiesJson.get(i);
                        LifeFamilyInfo family = new LifeFamilyInfo();
                        // Each element must be a JSON object with groupId and groupName, since
                        // Gson's get returns null for a missing member.
                        family.setId(familyJson.getAsJsonObject().get("groupId").getAsString());
                        family.setName(familyJson.getAsJsonObject().get("groupName").getAsString());
                        families.add(family);
                    }
                } else {
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }

                // The empty and list labels are toggled whichever branch ran above.
                if (families.size() == 0) {
                    nodataTv.setVisibility(View.VISIBLE);
                    familyListTv.setVisibility(View.GONE);
                } else {
                    familyListTv.setVisibility(View.VISIBLE);
                    nodataTv.setVisibility(View.GONE);
                }
                adapter.addAll(families);
                break;

            case 17:
                // Only a value of "0" for isGroupExists lets the add or rename go ahead; any other
                // value shows the already-exists toast.
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())) {
                    String code = JSONUtils.getString(result.getResultData()
                            .toString(), "isGroupExists", "");
                    if ("0".equals(code)) {
                        // 提示是否新增确认
                        if (action.equals("ADDELIFEFAMILY")) {
                            // The test is on the count loaded at start. With 8 families the add is
                            // sent, and with 9 the too-many toast appears instead.
                            if (families == null || families.size() <= 8) {
                                // 新增
                                addFamily();
                            } else {
                                BaseToast.showToastNotRepeat(this, "不能添加过多的家庭组...", 2000);
                            }

                        } else if (action.equals("MODIFYELIFEFAMILY")) {
                            // 变更名字
                            modifyFamily();
                        }
                    } else {
                        BaseToast.showToastNotRepeat(this, "家庭已存在...", 2000);
                    }
                } else {
                    BaseToast.showToastNotRepeat(this, "信息查询失败...", 2000);
                }
                break;

            case 18:
                // Add and rename both report here; success returns RESULT_OK so the caller can
                // reload.
                if ("0000".equals(result.getResultCode())) {
                    Log.d("fw", "data = " + result.getResultData());
                    BaseToast.showToastNotRepeat(this, "信息保存成功...", 2000);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    BaseToast.showToastNotRepeat(this, "信息保存失败...", 2000);
                }
                break;

            case 34:
                // Delete responses use code 34 and, on success, also finish with RESULT_OK.
                if ("0000".equals(result.getResultCode())) {
                    Log.d("fw", "data = " + result.getResultData());
                    BaseToast.showToastNotRepeat(this, "信息删除成功...", 2000);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    BaseToast.showToastNotRepeat(this, "信息删除失败...", 2000);
                }
                break;
        }
        return false;
    }


    /**
     * Sends the trimmed name with service number M0325; the answer arrives as message 17.
     */
    private void queryFamilyName() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        params.put("groupName", familyNameEt.getText().toString().trim());
        // 封装请求参数为单值Map
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        // 封装请求参数为服务端所需格式
        RequestData requestData = CommonUtils.createRequestWithNewId("M0325",
                new Gson().toJson(list));
        Map<String, String> map_request = new HashMap<String, String>();
        map_request.put("key", "YOUR_APP_KEY");
        map_request.put("data", new Gson().toJson(requestData));

        new ServerRequest(ChooseOrModifyLifeFamilyActivity.this,
                AppConstants.url("https://server.example/mserver/rest/ms/"), map_request, handler,
                17,
                AppConstants.MODE_ONE, true, "信息查询中...").send();
    }


    /**
     * Sends the trimmed name without a groupId under service number M0326; the result arrives as
     * message 18.
     */
    private void addFamily() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        params.put("groupName", familyNameEt.getText().toString().trim());
        // 封装请求参数为单值Map
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        // 封装请求参数为服务端所需格式
        RequestData requestData = CommonUtils.createRequestWithNewId("M0326",
                new Gson().toJson(list));
        Map<String, String> map_request = new HashMap<String, String>();
        map_request.put("key", "YOUR_APP_KEY");
        map_request.put("data", new Gson().toJson(requestData));

        new ServerRequest(ChooseOrModifyLifeFamilyActivity.this,
                AppConstants.url("https://server.example/mserver/rest/ms/"), map_request, handler,
                18, AppConstants.MODE_ONE,
                true, "信息提交中...").send();

    }


    /**
     * Sends groupId with the trimmed new name under service number M0327, also answered as message
     * 18.
     */
    private void modifyFamily() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        params.put("groupId", familyId);
        params.put("groupName", familyNameEt.getText().toString().trim());
        // 封装请求参数为单值Map
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        // 封装请求参数为服务端所需格式
        RequestData requestData = CommonUtils.createRequestWithNewId("M0327",
                new Gson().toJson(list));
        Map<String, String> map_request = new HashMap<String, String>();
        map_request.put("key", "YOUR_APP_KEY");
        map_request.put("data", new Gson().toJson(requestData));

        new ServerRequest(ChooseOrModifyLifeFamilyActivity.this,
                AppConstants.url("https://server.example/mserver/rest/ms/"), map_request, handler,
                18, AppConstants.MODE_ONE,
                true, "信息提交中...").send();

    }

    /**
     * Sends userId, groupId and the trimmed name; the answer comes back under message code 34.
     */
    private void deleteFamily() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        params.put("groupId", familyId);
        params.put("groupName", familyNameEt.getText().toString().trim());
        // 封装请求参数为单值Map
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        // 封装请求参数为服务端所需格式
        RequestData requestData = CommonUtils.createRequestWithNewId("",
                new Gson().toJson(list));
        Map<String, String> map_request = new HashMap<String, String>();
        map_request.put("key", "YOUR_APP_KEY");
        map_request.put("data", new Gson().toJson(requestData));

        new ServerRequest(ChooseOrModifyLifeFamilyActivity.this,
                AppConstants.url("https://server.example/mserver/rest/ms/"), map_request, handler,
                34, AppConstants.MODE_ONE,
                true, "信息提交中...").send();

    }

    /**
     * 验证生活类家庭
     */
    private boolean validateName() {
        // Tests the untrimmed text for blankness, so a name of only spaces is rejected.
        if (StringUtils.isBlank(familyNameEt.getText().toString())) {
            BaseToast.showToastNotRepeat(this, "家庭名称不能空~", 2000);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deljtbtn:
                break;
            case R.id.nextbtn:
                if (validateName()) {
                    // In rename mode an unchanged name skips the duplicate check, since the name
                    // already belongs to this group. The comparison uses untrimmed text, so added
                    // spaces force the check.
                    if (action.equals("MODIFYELIFEFAMILY")
                            && familyName.equals(familyNameEt.getText().toString())) {
                        // 变更名字
                        modifyFamily();
                    } else {
                        // 查重
                        queryFamilyName();
                    }
                }
                break;
        }
    }

}
