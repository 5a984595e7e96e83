/*
 * Lets the user rename, readdress or delete one family group whose id, name and address arrive as
 * intent extras, and shows the names of all the user's groups fetched from the server. Each server
 * call builds a form with "key" and "data" fields and sends it through ServerRequest with its own
 * what code. The reply comes back to handleMessage on mHandler: 16 for the group list, 17 for the
 * name check, 18 for the save and 34 for the delete. A changed name must pass the check (17)
 * before saveFamily runs, while an unchanged name saves directly. A successful save or delete ends
 * the screen with RESULT_OK.
 */
package com.pelrinex.citytoken.ui.activity.LifePay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.LifeFamilyInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 变更生活家庭组信息界面
 */
public class ModifyLifeFamilyActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

	@ViewInject(id = R.id.ly_root)
	private LinearLayout     ly_root;
	@ViewInject(id = R.id.scroll)
	private ScrollView       scroll;
	@ViewInject(id = R.id.title_bar)
	private TitleBar         title_bar;
	@ViewInject(id = R.id.bianji_ly)
	private LinearLayout     bianji_ly;

	// 家庭名称EditText输入框
	@ViewInject(id = R.id.jiating_et)
	private EditText         jiating_et;
	// 保存按钮
	@ViewInject(id = R.id.savebtn, methodName = "onClick", listenerName = "onClick")
	private Button           savebtn;
	// 删除按钮
	@ViewInject(id = R.id.deljtbtn, methodName = "onClick", listenerName = "onClick")
	private Button           deljtbtn;
	// 家庭地址EditText输入框
	@ViewInject(id = R.id.jtaddress_et)
	private EditText         jtaddress_et;
	// 家庭列表显示的TextView
	@ViewInject(id = R.id.jiatingls_tv)
	private TextView         jiatingls_tv;
	// 家庭分组列表小标题
	@ViewInject(id = R.id.jtlstitle_tv)
	private TextView         jtlstitle_tv;

	/**
	 * Created in onCreate before any request is sent, because every ServerRequest here posts its
	 * reply to this handler.
	 */
	private Handler          mHandler;
	/**
	 * Values from the launching intent: familyId identifies the group in the save and delete
	 * requests, and familyName is the baseline that hasNameChanged compares against.
	 */
	private String           familyId, familyName, familyAddress;

	/**
	 * 家庭列表
	 */
	private List<LifeFamilyInfo> familyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_life_family);
		mHandler = new Handler(this);
		familyId = getIntent().getStringExtra("familyId");
		familyName = getIntent().getStringExtra("familyName");
		familyAddress = getIntent().getStringExtra("familyAddress");

		jiating_et.setText(familyName);
		jtaddress_et.setText(familyAddress);

		// 软键盘弹起
		jtaddress_et.setFocusable(true);
		jtaddress_et.setFocusableInTouchMode(true);
		// Focus goes to the address field first, so the delayed showSoftInput call targets a view
		// that already holds focus.
		jtaddress_et.requestFocus();
		final Timer timer = new Timer();
		// The keyboard is shown from a Timer about 998 ms later; the task cancels its own timer,
		// so the background thread ends after this single run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) jtaddress_et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(jtaddress_et, 0);
				timer.cancel();
			}
		}, 998);

		// The list request starts at creation; familyList stays null until its reply arrives,
		// which is why the name-check branch tests it for null.
		loadFamilyList();
	}

	/**
     * 加载家庭列表
     */
    private void loadFamilyList(){
        // Only the logged-in user id is sent. The map goes through CommonUtils.toSingleEntryMaps,
        // is wrapped by Gson in a RequestData, and that object is serialized again into the "data"
        // field; the other requests in this class use the same two-level encoding.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        RequestData rd = CommonUtils.createRequestWithNewId("M0318", new Gson().toJson(list));

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new Gson().toJson(rd));

        // What code 16 routes the reply to the list branch of handleMessage.
        ServerRequest request = new ServerRequest(ModifyLifeFamilyActivity.this,
                AppConstants.url("https://api.service.example/mserver/rest/ms/"), paramsMap, mHandler, 16, AppConstants.MODE_ONE,true,"");
        request.send();
    }
	@Override
	public boolean handleMessage(Message msg) {
		// Every branch reads the reply as an ApiResult from msg.obj, and the handler always
		// returns false.
		ApiResult data = (ApiResult) msg.obj;
		switch (msg.what) {
			case 16:
                // Created lazily so the size checks below never see null; a failed reply keeps the
                // previous contents, because clear runs only on success.
                if(familyList == null){
                   familyList = new ArrayList<LifeFamilyInfo>();
                }
               if ("0000".equals(data.getResultCode())&& !StringUtils.isBlank(data.getResultData())) {
                   // The reply data must be a JSON array of objects, each supplying groupId and
                   // groupName; a missing key throws here.
                   JsonArray  array = new JsonParser().parse(data.getResultData()).getAsJsonArray();
                   familyList.clear();
                   JsonObject obj;
                   for(int i = 0; i<array.size();i++){
                	   obj = (JsonObject) array.get(i);
                	   LifeFamilyInfo familyInfo = new LifeFamilyInfo();
                	   familyInfo.setId(obj.getAsJsonObject().get("groupId").getAsString());
                	   familyInfo.setName(obj.getAsJsonObject().get("groupName").getAsString());
                	   familyList.add(familyInfo);
                   }
               } else {// 显示错误消息
                   BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this,
                           "", 2000);
               }
               // 添加家庭列表显示内容
               if(familyList.size() == 0){// 无家庭组时
                   jiatingls_tv.setVisibility(View.GONE);
                   jtlstitle_tv.setVisibility(View.GONE);
               } else {
                   jiatingls_tv.setVisibility(View.VISIBLE);
                   jtlstitle_tv.setVisibility(View.VISIBLE);
                   // Each name is followed by 、 and the last character is then cut off: for groups
                   // A and B the buffer holds A、B、 and the view shows A、B. The else branch
                   // guarantees at least one name, so length-1 is never negative.
                   StringBuffer stringBuffer = new StringBuffer();
                   for(int i=0; i < familyList.size(); i++){
                       stringBuffer.append(familyList.get(i).getName());
                       stringBuffer.append("、");
                   }
                   jiatingls_tv.setText(stringBuffer.substring(0, stringBuffer.length()-1));
               }
				break;
			case 17:
				if ("0000".equals(data.getResultCode())&& !StringUtils.isBlank(data.getResultData())) {
					// The name is free only when isGroupExists reads "0"; any other value shows a
					// toast and nothing is saved.
					if("0".equals(JSONUtils.getString(data.getResultData().toString(), "isGroupExists", ""))){// 名称可用
						//名称可用，并且家庭组不超过8个时允许保存
						if(familyList!=null&&familyList.size()>8){
							// Saving is blocked only when more than 8 groups are loaded: with 8
							// the size test fails and saveFamily runs, with 9 this toast shows.
							BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this, "不能添加过多的家庭组...", 2000);
						} else {//允许家庭组名称修改后保存名称
							saveFamily();
						}
					} else {// 名称不可用时
						BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this, "", 2000);
					}
				} else {// 显示错误消息
					BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this, "", 2000);
				}
				break;

			case 18:
				if ("0000".equals(data.getResultCode())) {
					BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this,
							"信息保存成功...", 2000);
					// RESULT_OK is set before finish so the launching screen receives it.
					setResult(RESULT_OK);
					finish();
				} else {// 显示错误消息
					BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this,
							"", 2000);
				}
				break;
			case 34:
				if ("0000".equals(data.getResultCode())) {
					BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this,
							"信息删除成功...", 2000);
					setResult(RESULT_OK);
					finish();
				} else {// 显示错误消息
					BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this,
							"", 2000);
				}
				break;
		}
		return false;
	}

	/**
	 * 检查家庭组名称是否重复
	 */
	private void checkFamilyName() {
		// Sends the trimmed new name with the user id; the answer lands in case 17, which decides
		// whether saveFamily runs.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", app.getLoginUserId());
		params.put("groupName", jiating_et.getText().toString().trim());

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
		RequestData rd = CommonUtils.createRequestWithNewId("", new Gson().toJson(list));

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("key", "");
		paramsMap.put("data", new Gson().toJson(rd));

		ServerRequest request = new ServerRequest(ModifyLifeFamilyActivity.this,
				AppConstants.url("https://api.service.example/mserver/rest/ms/"), paramsMap,
				mHandler, 17, AppConstants.MODE_ONE,true,"");
		request.send();
	}

	/**
	 * 保存家庭组信息
	 */
	private void saveFamily() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", app.getLoginUserId());
		// The group is identified by familyId from the intent, and name and address are sent
		// trimmed, so surrounding spaces never reach the server.
		params.put("groupId", familyId);
		params.put("groupName", jiating_et.getText().toString().trim());
		params.put("groupAddress", jtaddress_et.getText().toString().trim());

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
		RequestData rd = CommonUtils.createRequestWithNewId("", new Gson().toJson(list));

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("key", "");
		paramsMap.put("data", new Gson().toJson(rd));

		ServerRequest request = new ServerRequest(ModifyLifeFamilyActivity.this,
				AppConstants.url("https://api.service.example/mserver/rest/ms/"), paramsMap,
				mHandler, 18, AppConstants.MODE_ONE,true,"");
		request.send();
	}

	/**
	 * 删除家庭组
	 */
	private void deleteFamily() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", app.getLoginUserId());
		// Only the user id and familyId are sent; this is called only from the confirm button of
		// the delete dialog.
		params.put("groupId", familyId);

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
		RequestData rd = CommonUtils.createRequestWithNewId("", new Gson().toJson(list));

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("key", "");
		paramsMap.put("data", new Gson().toJson(rd));

		ServerRequest request = new ServerRequest(ModifyLifeFamilyActivity.this,
				AppConstants.url("https://api.service.example/mserver/rest/ms/"), paramsMap,
				mHandler, 34, AppConstants.MODE_ONE,true,"");
		request.send();
	}

	/**
	 * Returns false and shows a toast for a blank name. Otherwise it compares the untrimmed text
	 * with the original, so adding a trailing space counts as a change and triggers the name
	 * check.
	 */
	private boolean hasNameChanged() {
		String curFamilyName = jiating_et.getText().toString();
		if (StringUtils.isBlank(curFamilyName)) {// 空白则不能保存
			BaseToast.showToastNotRepeat(ModifyLifeFamilyActivity.this,"家庭名称不能空~", 2000);
			return false;
		}
		return !curFamilyName.equals(familyName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.savebtn: {// 保存
				// When hasNameChanged returns false the name is either blank, which ends at its
				// toast with no request, or unchanged and non-blank, which skips the check and
				// saves directly.
				if (hasNameChanged()) { // 家庭组名称发生改变
					checkFamilyName();
				} else if (!StringUtils.isBlank(jiating_et.getText().toString())) { // 家庭组名称未发生改变
					saveFamily();
				}
			}
			break;
			case R.id.deljtbtn: {// 删除家庭组
				// Deletion waits for confirmation: cancel only dismisses the dialog, while confirm
				// dismisses it and then sends the delete request.
				new SweetAlertDialog(ModifyLifeFamilyActivity.this,SweetAlertDialog.WARNING_TYPE)
						.setTitleText("")
						.setContentText("你确定删除家庭组？")
						.setCancelText("")
						.setConfirmText("")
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
								deleteFamily();
							}
						}).show();
			}
		}
	}

}
