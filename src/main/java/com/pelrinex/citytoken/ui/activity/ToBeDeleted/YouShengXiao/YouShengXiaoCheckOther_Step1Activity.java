/*
 * Lets the applicant pick one housing option returned by the server, then routes to the next
 * screen based on that pick. onCreate reads two serialized extras, keeps the submission's starting
 * houseType, shows the name and ID, and requests the option list. handleMessage parses the reply
 * into JuzhuzhengEntity objects. showHouses turns each one into a radio button tagged with its
 * entity and checks the first, and applyHouseType copies the tagged entity's type data into the
 * submission. onClick reads the stored otheType to choose the following activity and passes both
 * objects on.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.JuzhuzhengEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu.XiaoShengChuCheckHouseStep3Activity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouShengXiaoCheckOther_Step1Activity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	 @ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	 public Button nextButton;

	@ViewInject(id = R.id.radioGroup_houseyj)
	private RadioGroup houseRadioGroup;
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;

	
	private XiaoshengchuVerifyEntity verifyEntity;
	private XiaoShengChuInfo submitInfo;
	/**
	 * Saved before any option is applied, so applyHouseType can restore it for types that the
	 * mapping does not cover.
	 */
	private String initialHouseType;
	/**
	 * handleMessage appends parsed entries here, and showHouses rebuilds the buttons from the
	 * whole list.
	 */
	private List<JuzhuzhengEntity> houseList;

	private Handler handler;
	/**
	 * Label of the checked option, set by HouseCheckedListener and sent to the next screen as the
	 * selectStr extra.
	 */
	String selectedStr;
	private com.google.gson.Gson gson = new com.google.gson.Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_check_other__step1);
		app.addActivity(this);
		handler = new Handler(this);
		houseList = new ArrayList<JuzhuzhengEntity>();
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");
		initialHouseType = submitInfo != null ? submitInfo.getHouseType() : null;

		showInfo(submitInfo);
		loadHouseList(submitInfo);
		/**选择监听*/
		houseRadioGroup.setOnCheckedChangeListener(new HouseCheckedListener(this));
	}

	/**
	 * 选择房产类型
	 * 
	 * @param rb
	 *            选择的类型
	 */
	private void applyHouseType(RadioButton rb) {
		// Nothing changes unless both extras arrived and the button carries an entity tag;
		// addHouseOption tags every button it builds.
		if (verifyEntity == null || submitInfo == null) {
			return;
		}
		JuzhuzhengEntity tag = (JuzhuzhengEntity) rb.getTag();
		if (tag == null) {
			return;
		}
		// Type "4" maps to houseType "2" and copies the residence fields. Type "2" maps to
		// houseType "5", and "6" maps to houseType "4". Any other type copies otheType and
		// restores the houseType the screen was opened with. Only type "4" keeps residence fields.
		if (!"4".equals(tag.getType())) {
			submitInfo.setJzzCode("");
			submitInfo.setJzzXzqhName("");
			submitInfo.setJzzXzqhCode("");
			submitInfo.setJzzAddress("");
			submitInfo.setJzzHoldername("");
		}
		if("4".equals(tag.getType())) {
			submitInfo.setOtheType("4");
			submitInfo.setHouseType("2");
			submitInfo.setJzzCode(tag.getJZZBH());
			submitInfo.setJzzXzqhName(tag.getAreaName());
			submitInfo.setJzzXzqhCode(tag.getAreaCode());
			submitInfo.setJzzAddress(tag.getAddress());
			submitInfo.setJzzHoldername(tag.getName());
		} else if("2".equals(tag.getType())) {
			submitInfo.setOtheType("2");
			submitInfo.setHouseType("5");
		} else if("6".equals(tag.getType())) {
			submitInfo.setOtheType("6");
			submitInfo.setHouseType("4");
		} else {
			// Example: type "3" gives otheType "3" and puts back the houseType the screen opened
			// with.
			submitInfo.setOtheType(tag.getType());
			submitInfo.setHouseType(initialHouseType);
		}
	}

	private void showInfo(XiaoShengChuInfo info) {
		nameText.setText(info.getName());
		identityCardText.setText(info.getIdcard());
		// The ID row is hidden when the ID is blank.
		if (StringUtils.isBlank(info.getIdcard())) {
			identityCardLayout.setVisibility(View.GONE);
		} else {
			identityCardLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showHouses(List<JuzhuzhengEntity> houseList) {
		// Old buttons are removed so each call rebuilds the group from the full list.
		houseRadioGroup.removeAllViews();
		if (houseList != null && houseList.size() != 0) {
			for (int i = 0; i < houseList.size(); i++) {
				JuzhuzhengEntity tag = houseList.get(i);
				// Only type "4" labels add the address: desc "X" with address "Y" shows "X(地址：Y)".
				if(tag.getType().equals("4"))
					addHouseOption(tag.getDesc() + "(地址："+tag.getAddress()+")", tag, false);
				else
					addHouseOption(tag.getDesc(), tag, false);
			}
			// The first option is checked and applied at once, so the submission already carries a
			// type if the user taps next without choosing.
			if(houseRadioGroup.getChildCount() !=0){
				RadioButton rb =  (RadioButton)houseRadioGroup.getChildAt(0);
				rb.setChecked(true);
				
				applyHouseType(rb);
			}
		}
	}

	private void addHouseOption(String optionString, JuzhuzhengEntity house, boolean isSelected) {
		RadioButton rb = new RadioButton(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		android.widget.RadioGroup.LayoutParams lp = new android.widget.RadioGroup.LayoutParams(
				android.widget.RadioGroup.LayoutParams.MATCH_PARENT,
				android.widget.RadioGroup.LayoutParams.WRAP_CONTENT
				);
		
		// Each option fills the group's width and sits 20 pixels below the one above it.
		lp.setMargins(0, 20, 0, 0);
		rb.setButtonDrawable(R.drawable.radiocheck_selector);
		rb.setPadding(10, 0, 0, 0);
		rb.setText(optionString);
		// applyHouseType reads this tag back to fill the submission.
		rb.setTag(house);
		rb.setChecked(isSelected);
		rb.setTextSize(14);
		houseRadioGroup.addView(rb, lp);
	}

	

	@Override
	public boolean handleMessage(Message msg) {
		// what 16 is the reply to loadHouseList; only code "0000" is parsed, and any other code
		// shows the server message.
		ApiResult ret = (ApiResult) msg.obj;
		if("0000".equals(ret.getCode())) {
			String data = ret.getData().toString();
			try {
				switch (msg.what) {
				case 16:
					JuzhuzhengEntity house;
					JSONArray ja = new JSONArray(data);
					if(ja.length()>0){
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							house = new JuzhuzhengEntity();
							house.setAddress(jo.getString("address"));
							house.setName(jo.getString("name"));
							house.setType(jo.getString("type"));
							house.setDesc(jo.getString("desc"));
							// areaName is read only for type "4" entries, while areaCode, idcard
							// and JZZBH are required on every entry. A missing key throws, keeps
							// any entries already added, skips showHouses and shows the exception
							// message.
							if("4".equals(house.getType())) {
								house.setAreaName(jo.getString("areaName"));//区县名称
							}
							house.setAreaCode(jo.getString("areaCode"));//区县代码
							house.setIdcard(jo.getString("idcard"));
							house.setJZZBH(jo.getString("JZZBH"));
											
							houseList.add(house);
						}
					}
					// Also runs for an empty reply, which empties the group and leaves the
					// submission's type as it was.
					showHouses(houseList);
					
					break;
				case 17:
					// Case 17 opens that activity without passing the serialized extras.
					Intent intent = new Intent(
							YouShengXiaoCheckOther_Step1Activity.this,
							XiaoShengChuCheckHouseStep3Activity.class);
					startActivity(intent);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				BaseToast.showToastNotRepeat(this, e.getMessage(), 5000);
			}
		} else {
			BaseToast.showToastNotRepeat(this, ret.getMessage(), 5000);
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.nextstep:
			// Type "4" goes straight to submit without the selectStr extra; "2" goes to step 3,
			// "6" to submit, and any other type to step 2, all three with selectStr.
			if("4".equals(submitInfo.getOtheType())) {
				intent = new Intent(YouShengXiaoCheckOther_Step1Activity.this, YouShengXiaoSubmitActivity.class);
				Bundle bundle1=new Bundle();
				bundle1.putSerializable("xscinfo", verifyEntity);
				bundle1.putSerializable("xscsubmitinfo", submitInfo);
				intent.putExtras(bundle1);
				startActivity(intent);
				return;
			}else if("2".equals(submitInfo.getOtheType())) {
				intent = new Intent(YouShengXiaoCheckOther_Step1Activity.this, YouShengXiaoCheckOther_Step3Activity.class);
			}else if("6".equals(submitInfo.getOtheType())) {
				intent = new Intent(YouShengXiaoCheckOther_Step1Activity.this, YouShengXiaoSubmitActivity.class);
			}else{
				intent = new Intent(YouShengXiaoCheckOther_Step1Activity.this, YouShengXiaoCheckOther_Step2Activity.class);
			}
			/**记住选择*/
			intent.putExtra("selectStr", selectedStr);
			Bundle bundle=new Bundle();
			bundle.putSerializable("xscinfo", verifyEntity);
			bundle.putSerializable("xscsubmitinfo", submitInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	private void loadHouseList(XiaoShengChuInfo info) {
		// Sends nothing without a submission; otherwise it sends the ID, the getIsCity value under
		// key iswuhu, and the logged-in user ID.
		if (info != null) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("idcard", info.getIdcard());
			dataMap.put("iswuhu", info.getIsCity());
			dataMap.put("userid", app.getLoginUserId());

			// Single-entry maps are serialized into a RequestData under a fixed service code, and
			// that object is serialized again as the data value; the reply returns as what 16.
			List<Map<String, String>> dataMapList = CommonUtils.toSingleEntryMaps(dataMap);
			RequestData requestData = CommonUtils.createRequestWithNewId("YSX012", new com.google.gson.Gson().toJson(
					dataMapList));
			Map<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("key", "");
			requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
			new ServerRequest(this, "", requestMap, handler,
					16, AppConstants.MODE_ONE, true, "正在获取配置项信息...").start();
		}
	}

	

	private class HouseCheckedListener implements RadioGroup.OnCheckedChangeListener {
		HouseCheckedListener(YouShengXiaoCheckOther_Step1Activity activity) {
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The group looks up the newly checked button, and its label is stored before its type
			// is applied.
			RadioButton rb = (RadioButton) group.findViewById(checkedId);
			selectedStr = rb.getText().toString();
			applyHouseType(rb);
		}
	}
}
