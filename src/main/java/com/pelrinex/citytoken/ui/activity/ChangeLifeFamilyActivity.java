/*
 * Lets the user move a bill-payment account from its current family group to another existing
 * group, or to a new group whose name and address are typed in. onCreate reads the current group
 * and account from the Intent, builds the list adapter and requests the user's groups. Each server
 * request is sent with a what code (16 list, 17 name check, 18 save, 19 update) that handleMessage
 * switches on. familyId_new is the shared selection: "-1" means new-group mode with the name and
 * address fields editable, and any other value is the id of a tapped row. A new group's name is
 * checked first (17) before the update (19) is sent, while picking an existing group sends the
 * update at once.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.LifeFamilyInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.KeyboardScrollHelper;
import com.pelrinex.citytoken.util.ServerRequest;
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
 * Description： 生活缴费修改家庭组
 */
public class ChangeLifeFamilyActivity extends BaseCityActivity implements Callback, OnClickListener {

    private String defaultText;
    private String accountValue = "";
    private String accountType = "";
    private String familyName = "";
    /**
     * Group the account is in now, taken from the Intent; its row hides the checkbox and it is
     * sent as groupId by updateFamily.
     */
    private String familyId_old = "";
    /**
     * Target group id: "-1" selects new-group mode, otherwise it is the id of the tapped row;
     * convert, onClick, validateInput and updateFamily all branch on it.
     */
    private String familyId_new = "";
    /**
     * familyName and familyAddress start as the Intent values and are overwritten by a row tap or
     * by validateInput; updateFamily sends them as the new group's name and address.
     */
    private String familyAddress = "";


    /**
     * Groups from the last list response; created in case 16 and re-added to the adapter whenever
     * the selection changes so that every row is redrawn.
     */
    private List<LifeFamilyInfo> familyList;
    private Handler handler;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.bianji_ly)
    private LinearLayout editLayout;
    @ViewInject(id = R.id.jiating_et)
    private EditText familyNameEdit;

    @ViewInject(id = R.id.ly_root)
    private LinearLayout rootLayout;
    @ViewInject(id = R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(id = R.id.savebtn, methodName = "onClick", listenerName = "onClick")
    private Button saveButton;
    @ViewInject(id = R.id.jtaddress_et)
    private EditText addressEdit;
    @ViewInject(id = R.id.jiatingls_tv)
    private TextView familyListLabel;
    @ViewInject(id = R.id.listView)
    private ListView listView;
    @ViewInject(id = R.id.addfamilycheckBox)
    private ImageView addFamilyCheckBox;
    @ViewInject(id = R.id.addfamilyll, methodName = "onClick", listenerName = "onClick")
    private LinearLayout addFamilyLayout;
    private QuickAdapter<LifeFamilyInfo> familyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_lifefamily);
        handler = new Handler(this);
        familyId_old = getIntent().getStringExtra("familyId");
        Log.i("fw","familyId_old="+familyId_old);
        familyName = getIntent().getStringExtra("familyName");
        familyAddress = getIntent().getStringExtra("familyAddress");
        accountType = getIntent().getStringExtra("accountType");
        accountValue = getIntent().getStringExtra("accountValue");
        // Start in new-group mode, so the add-new option shows as chosen and the text fields stay
        // editable until a row is tapped.
        familyId_new = "-1";
        familyNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The scroll adjustment is posted to the handler's queue instead of run inside
                    // the focus callback, so it runs after the focus change has been handled; it
                    // keeps the save button above the keyboard in the scroll view.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            KeyboardScrollHelper.keepViewAboveKeyboard(
                                    ChangeLifeFamilyActivity.this,
                                    rootLayout.getId(), saveButton.getId(),
                                    scrollView.getId());
                        }
                    });
                }

            }
        });
        // Each row shows the group name and stores its LifeFamilyInfo as a tag keyed by the layout
        // id, which the row's click listener reads back.
        familyAdapter=new QuickAdapter<LifeFamilyInfo>(this,R.layout.item_life_family) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper viewHolder, LifeFamilyInfo item) {
                viewHolder.setText(R.id.name,item.getName());
                viewHolder.getView().setTag(R.layout.item_life_family,item);
                String s=item.getId();
                Log.i("fw","s = ["+ s + "]");
                // The account's current group cannot be the target, so that row has no checkbox;
                // if the Intent gave no familyId, this equals call is false for every row.
                if(item.getId().equals(familyId_old)){
                    ((ImageView)viewHolder.getView().findViewById(R.id.checkBox)).setVisibility(View.GONE);
                }else{
                    ((ImageView)viewHolder.getView().findViewById(R.id.checkBox)).setVisibility(View.VISIBLE);
                }
                // In new-group mode every row gets checked_icon2, the add-new option gets
                // checked_icon1 and both text fields are editable.
                if("-1".equals(familyId_new)){
                    ((ImageView)viewHolder.getView().findViewById(R.id.checkBox)).setImageResource(R.mipmap.checked_icon2);
                    addFamilyCheckBox.setImageResource(R.mipmap.checked_icon1);
                    familyNameEdit.setEnabled(true);//可编辑
                    addressEdit.setEnabled(true);//可编辑
                }else {
                    // With an existing group chosen the typed name and address are not used, so
                    // both fields are locked and only the matching row gets checked_icon1.
                    familyNameEdit.setEnabled(false);//不可编辑
                    addressEdit.setEnabled(false);//不可编辑
                    if (item.getId().equals(familyId_new)) {
                        ((ImageView) viewHolder.getView().findViewById(R.id.checkBox)).setImageResource(R.mipmap.checked_icon1);
                        addFamilyCheckBox.setImageResource(R.mipmap.checked_icon2);
                    } else {
                        ((ImageView) viewHolder.getView().findViewById(R.id.checkBox)).setImageResource(R.mipmap.checked_icon2);
                    }
                }
                viewHolder.getView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageView imageView=(ImageView)view.findViewById(R.id.checkBox);

                        TextView tv_name=(TextView)view.findViewById(R.id.name);
                        // The icon is set at once for feedback; the rebuild below then redraws all
                        // rows from the new familyId_new.
                        imageView.setImageResource(R.mipmap.checked_icon1);
                        LifeFamilyInfo lifeFamilyInfo = (LifeFamilyInfo) view.getTag(R.layout.item_life_family);
                        // Copying the row's id, name and address here is what lets updateFamily
                        // send them without reading the text fields.
                        familyId_new=lifeFamilyInfo.getId();
                        familyName=lifeFamilyInfo.getName();
                        familyAddress=lifeFamilyInfo.getAddress();
                        // Clearing and re-adding familyList makes convert run again for every row,
                        // which moves the chosen icon and updates the add-new option and field
                        // states.
                        familyAdapter.clear();
                        familyAdapter.addAll(familyList);
                        familyAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(familyAdapter);
        loadFamilyList();
    }

    /**
     * Requests every group of the logged-in user; the reply is handled by case 16 of
     * handleMessage.
     */
    private void loadFamilyList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", app.getLoginUserId());

        // Every request here is built the same way: the parameter map becomes a list of
        // single-entry maps, is serialised with Gson into a RequestData under a service code, and
        // that is serialised again as the "data" value next to "key".
        List<Map<String, String>> reqBean = CommonUtils.toSingleEntryMaps(params);

        RequestData data = CommonUtils.createRequestWithNewId("M0318", new Gson().toJson(reqBean));

        params = new HashMap<>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(data));
        // The what code 16 passed here is the one handleMessage switches on to parse the group
        // list.
        new ServerRequest(this,
                AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
                16, AppConstants.MODE_ONE, true,
                "信息获取中...").send();

    }

    @Override
    public boolean handleMessage(Message msg) {
        // All cases cast msg.obj to ApiResult, so every message sent to this handler must carry
        // one.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:// 加载所有组
                // The list is created even when the request fails, so the size check and addAll
                // below always have a list to work on.
                if (familyList == null) {
                    familyList = new ArrayList<>();
                }
                // A result code other than "0000" or a blank payload counts as failure; the label
                // is then hidden if no groups were loaded earlier.
                if (!"0000".equals(result.getResultCode())
                        || StringUtils.isBlank(result.getResultData())) {

                    // Toast msg
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                } else {
                    // The payload must be a JSON array whose elements each carry groupId,
                    // groupName and groupAddress; one LifeFamilyInfo is built per element, in
                    // server order.
                    JsonArray lifes = new JsonParser()
                            .parse(result.getResultData()).getAsJsonArray();
                    // Clearing first means a second response replaces the list instead of
                    // appending to it.
                    familyList.clear();
                    for (int index = 0; index < lifes.size(); index++) {
                        JsonObject life = (JsonObject) lifes.get(index);
                        LifeFamilyInfo lifeFamilyInfo = new LifeFamilyInfo();
                        lifeFamilyInfo.setId(life.getAsJsonObject().get("groupId").getAsString());
                        lifeFamilyInfo.setName(life.getAsJsonObject().get("groupName").getAsString());
                        lifeFamilyInfo.setAddress(life.getAsJsonObject().get("groupAddress").getAsString());
                        familyList.add(lifeFamilyInfo);
                    }
                }
                if(familyList.size()==0){
                    familyListLabel.setVisibility(View.GONE);
                }else{
                    familyListLabel.setVisibility(View.VISIBLE);
                }
                familyAdapter.addAll(familyList);
                break;
            case 17:// 查询某组是否存在
                if (!"0000".equals(result.getResultCode())
                        || StringUtils.isBlank(result.getResultData())) {

                    // Toast msg
                    BaseToast.showToastNotRepeat(this, "信息查询失败...", 2000);
                } else {
                    // An isGroupExists value of "0" means the name is free; any other value shows
                    // the "family exists" toast.
                    if("0".equals(JSONUtils.getString(result.getResultData().toString(), "isGroupExists", ""))){
                        String name=familyNameEdit.getText().toString();
                        String address = addressEdit.getText().toString();
                        // The update goes out only if the name field is still non-blank and
                        // new-group mode is still on.
                        if(!StringUtils.isBlank(name)&&"-1".equals(familyId_new)){
                            // At most four groups: with 3 loaded a new one is sent, with 4 the
                            // toast is shown and nothing is sent.
                            if(familyList!=null&&familyList.size()>=4){
                                BaseToast.showToastNotRepeat(this, "不能添加过多的家庭组...", 2000);
                            }else{
                                // updateFamily sends the familyName and familyAddress that
                                // validateInput copied from the fields.
                                updateFamily();
                            }

                        }
                    }else{
                        BaseToast.showToastNotRepeat(this, "家庭已存在...", 2000);
                    }
                }
                break;
            case 18:// 保存数据
                // Only the result code decides here; a blank payload still counts as success.
                if (!"0000".equals(result.getResultCode())) {

                    // Toast msg
                    BaseToast.showToastNotRepeat(this, "信息保存失败...", 2000);
                } else {
                    BaseToast.showToastNotRepeat(this, "信息保存成功...", 2000);
                    // RESULT_OK tells the calling screen the change went through before this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 19:// 提交数据

                if (!"0000".equals(result.getResultCode())) {
                    // Result code "2101" gets its own message, saying the chosen family already
                    // holds this account number; other failures get a general one.
                    if("2101".equals(result.getResultCode())){
                        // Toast msg
                        BaseToast.showToastNotRepeat(this, "所选家庭存在该户号...", 2000);
                    }else {
                        // Toast msg
                        BaseToast.showToastNotRepeat(this, "信息提交失败...", 2000);
                    }

                } else {
                    BaseToast.showToastNotRepeat(this, "信息提交成功...", 2000);
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
        // Returning false marks the message as not handled by this callback.
        return false;
    }

    /**
     * Must run after validateInput, which copies the typed name into familyName; the trimmed name
     * is looked up for the user and the reply goes to case 17.
     */
    private void checkFamilyExists(){
        Map<String, String> params = new HashMap<>();
        params.put("userId", app.getLoginUserId());
        params.put("groupName", familyName.trim());
        List<Map<String, String>> reqBean = CommonUtils.toSingleEntryMaps(params);

        RequestData data = CommonUtils.createRequestWithNewId("M0325", new Gson().toJson(reqBean));

        params = new HashMap<>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(data));

        new ServerRequest(this,
                AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
                17, AppConstants.MODE_ONE, true,
                "信息查询中...").send();
    }

    /**
     * Sends the account, bill type and chosen group with the typed name and address under code 18.
     */
    private void saveFamilyInfo() {

        Map<String, String> params = new HashMap<>();
        params.put("userId", app.getLoginUserId());
        params.put("payAccNo", accountValue);
        // A blank or "-1" id is sent as an empty groupId, e.g. in new-group mode "-1" becomes "".
        params.put("groupId", (StringUtils.isBlank(familyId_new) || ("-1".equals(familyId_new)) ? "" : familyId_new));
        params.put("groupName", familyNameEdit.getText().toString().trim());
        String address = addressEdit.getText().toString().trim();
        params.put("groupAddress", StringUtils.isBlank(address)?"":address);
        params.put("billType", accountType);

        List<Map<String, String>> reqBean = CommonUtils.toSingleEntryMaps(params);

        RequestData data = CommonUtils.createRequestWithNewId("M110322", new Gson().toJson(reqBean));

        params = new HashMap<>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(data));

        new ServerRequest(this,
                AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
                18, AppConstants.MODE_ONE, true,
                "信息提交中...").send();
    }

    /**
     * Moves the account from familyId_old to the target group; the reply goes to case 19.
     */
    private void updateFamily( ) {

        Map<String, String> params = new HashMap<>();
        params.put("userId", app.getLoginUserId());
        Log.i("fw","familyId_old========>"+familyId_old);
        params.put("groupId", familyId_old);
        // As in saveFamilyInfo, new-group mode sends an empty newGroupId, so the server relies on
        // newGroupName and newGroupAddress.
        params.put("newGroupId", (StringUtils.isBlank(familyId_new) || ("-1".equals(familyId_new)) ? "" : familyId_new));
        params.put("newGroupName", familyName);
        params.put("newGroupAddress", familyAddress);
        params.put("payAccNo", accountValue);
        params.put("billType", accountType);

        List<Map<String, String>> reqBean = CommonUtils.toSingleEntryMaps(params);

        RequestData data = CommonUtils.createRequestWithNewId("M110364", new Gson().toJson(reqBean));

        params = new HashMap<>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(data));

        new ServerRequest(this,
                AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
                19, AppConstants.MODE_ONE, true,
                "信息提交中...").send();
    }

    /**
     * Returns true at once for any id other than "-1", since the fields are locked then; in
     * new-group mode a blank name is refused with a toast.
     */
    private boolean validateInput() {
        String name = familyNameEdit.getText().toString();

        if(!familyId_new.equals("-1")){
            return true;
        }
        if (StringUtils.isBlank(name)&&("-1".equals(familyId_new))) {
            BaseToast.showToastNotRepeat(this, "家庭名称不能空~", 2000);
            return false;
        }
        // Copies the untrimmed name and trimmed address into the shared fields that
        // checkFamilyExists and updateFamily send.
        familyName=name;
        familyAddress = addressEdit.getText().toString().trim();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.savebtn:
                // A blank or "-1" id means a new group, which is validated and name-checked first;
                // a chosen existing group is updated directly.
                if (StringUtils.isBlank(familyId_new)||"-1".equals(familyId_new)) {
                    if(validateInput()) {
                        checkFamilyExists();
                    }

                } else {
                    updateFamily();
                }
                break;
            case R.id.addfamilyll:
                // Re-selects new-group mode, redraws every row so none shows as chosen, and
                // unlocks the text fields.
                addFamilyCheckBox.setImageResource(R.mipmap.checked_icon1);
                familyId_new="-1";
                familyAdapter.clear();
                familyAdapter.addAll(familyList);
                familyAdapter.notifyDataSetChanged();
                familyNameEdit.setEnabled(true);//可编辑
                addressEdit.setEnabled(true);//可编辑
                break;
            default:
                break;
        }
    }
}
