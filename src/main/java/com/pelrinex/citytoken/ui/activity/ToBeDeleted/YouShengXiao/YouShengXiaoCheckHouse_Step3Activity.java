/*
 * Collects the address and co-owner name for a house check step, then passes the enriched
 * submission on to the submit screen. onCreate reads two serialized extras, shows the applicant's
 * name, ID and house fields, sets the use choice to the first radio button, and requests the area
 * list. The spinners fill asynchronously: handleMessage builds the name and code arrays from each
 * reply, picking an area sends a street request for that area's code, and the listeners record the
 * chosen names. onClick checks those names and two text fields, writes them into the submission
 * object and starts the next activity.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.widget.AdapterView;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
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

public class YouShengXiaoCheckHouse_Step3Activity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	 @ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	 public Button nextButton;

	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	public TextView backTextView;

	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;
	@ViewInject(id = R.id.txt_house_number)
	private TextView houseNumberText;
	@ViewInject(id = R.id.txt_house_owner)
	private TextView houseOwnerText;
	@ViewInject(id = R.id.consignee_address_tv)
	private TextView addressText;
	@ViewInject(id = R.id.area_spinner)
	private Spinner areaSpinner;

	@ViewInject(id = R.id.street_spinner)
	Spinner streetSpinner;
	
	@ViewInject(id = R.id.hj_gyr_tv)
	private EditText coOwnerEdit;
	@ViewInject(id = R.id.radioGroup_use)
	private RadioGroup useRadioGroup;

	private CommonUtils requestHelper;
	private Handler handler;
	private XiaoshengchuVerifyEntity verifyEntity;
	private XiaoShengChuInfo submitInfo;

	/**
	 * Parallel arrays: index 0 holds the prompt text and code "0", and index i+1 holds the ith
	 * server entry, so a spinner position indexes both arrays directly.
	 */
	String[] areaNames,areaCodes;
	/**
	 * Last area spinner position picked; 0 is the prompt row.
	 */
	int areaCount;
	String[] streetNames,streetCodes;
	int streetCount;
	
	private com.google.gson.Gson gson = new com.google.gson.Gson();
	private int selectedOption = 0;
	
	/**
	 * 选择地址
	 */
	private String fullAddress = "";
	//选择的地区
	String selectedArea = "";
	//选择的街道
	String selectedStreet = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_check_house__step3);
		app.addActivity(this);
		handler = new Handler(this);
		requestHelper = new CommonUtils(this);
		// The same two keys are used when onClick hands the objects to the next screen, so both
		// objects travel through the whole flow.
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");

		// Runs before the radio listener is attached, so checking the first button here does not
		// reach UseCheckedListener; showInfo calls updateCommonUse itself instead.
		showInfo(submitInfo);


		/** 类型组监听 */
		useRadioGroup.setOnCheckedChangeListener(new UseCheckedListener(
				this));
		
		// An empty area code with what 16 asks for the top-level list; handleMessage case 16 fills
		// the area spinner from the reply.
		loadAreas("",16);
		areaSpinner.setOnItemSelectedListener(new AreaItemSelectedListener(this));
		
		streetSpinner.setOnItemSelectedListener(new StreetItemSelectedListener(this));
	}

	private void showInfo(XiaoShengChuInfo info) {
		if (info != null) {
			nameText.setText(info.getName());
			identityCardText.setText(info.getIdcard());
			
			Logger.debug("fw", "info.getCommonHouseCode()="+info.getCommonHouseCode());
			houseNumberText.setText(info.getCommonHouseCode());
			houseOwnerText.setText(info.getCommonHoldername());
			
			if (StringUtils.isBlank(info.getIdcard())) {
				identityCardLayout.setVisibility(View.GONE);
			} else {
				identityCardLayout.setVisibility(View.VISIBLE);
			}
			// The first child of the use group is checked by default, so the submission always
			// starts with that button's label as its use.
			RadioButton rb = (RadioButton) useRadioGroup.getChildAt(0);
			rb.setChecked(true);
			updateCommonUse(rb);
		}
	}


	/**
	 * 将所选项的文字存为用途
	 * 
	 * @param rb
	 *            选择的类型
	 */
	private void updateCommonUse(RadioButton rb) {
		// Both serialized extras must be present; if either is missing, the choice is not
		// recorded.
		if (verifyEntity == null || submitInfo == null) {
			return;
		}
		String selectStr = rb.getText().toString();
		Logger.debug("fw", "selectStr=" + selectStr);
		// The button's visible label is stored as it is, so changing that text in the layout also
		// changes the value that is submitted.
		submitInfo.setCommonUse(selectStr);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextstep:
			// Checks run in order and stop at the first empty field, so each tap shows at most one
			// prompt; selectedArea and selectedStreet are empty while the prompt rows are
			// selected.
			if(StringUtils.isBlank(selectedArea.trim())){
				BaseToast.showToastNotRepeat(this, "请选择所在区域...", 2000);
				return;
			}
			
			if(StringUtils.isBlank(selectedStreet.trim())){
				BaseToast.showToastNotRepeat(this, "请选择所在街道...", 2000);
				return;
			}
			if (StringUtils.isBlank(addressText.getText().toString())) {
				BaseToast.showToastNotRepeat(this, "请输入详细有效地址...", 2000);
				return;
			}
			
			if(StringUtils.isBlank(coOwnerEdit.getText().toString())){
				BaseToast.showToastNotRepeat(this, "请输入产权共有人姓名...", 2000);
				return;
			}
			//所选地区 + 所选街道 + 详细地址
			fullAddress = selectedArea+selectedStreet+addressText.getText().toString();
			submitInfo.setCommonAddress(fullAddress);
			submitInfo.setCommonSharename(coOwnerEdit.getText().toString());
			submitInfo.setStateFCZM("0");
			Intent intent = new Intent(YouShengXiaoCheckHouse_Step3Activity.this, YouShengXiaoSubmitActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("xscinfo", verifyEntity);
			bundle.putSerializable("xscsubmitinfo", submitInfo);
			intent.putExtras(bundle);
			// This activity is not finished here, so going back returns to the filled-in form.
			startActivity(intent);
			break;
		case R.id.back_tv:
			finish();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is the value passed to loadAreas, 16 for the area list and 17 for streets; only
		// code "0000" is parsed, and any other code shows the server message.
		ApiResult ret = (ApiResult) msg.obj;
		if("0000".equals(ret.getCode())) {
			String data = ret.getData().toString();
			try {
				switch (msg.what) {
				case 16://区域
					
					JSONArray jarry = new JSONArray(data);
	        		
	        		// Arrays are one longer than the reply so that index 0 can hold the prompt; an
	        		// empty reply leaves only the prompt.
	        		areaNames = new String[jarry.length()+1];
	        		areaCodes = new String[jarry.length()+1];
	        		areaNames[0] = "请选择所在区域";
	        		areaCodes[0] = "0";
	        		for (int i = 0; i < jarry.length(); i++) {
		        		JSONObject jobj = jarry.getJSONObject(i);
		        		areaNames[i+1] = jobj.getString("areaName");
		        		areaCodes[i+1] = jobj.getString("areaCode");
					}
	        		//building adapter
	        		ArrayAdapter<String> areadAdapter = new ArrayAdapter<String>(this,
	        			R.layout.adapter_area, areaNames);
	        		areaSpinner.setAdapter(areadAdapter);
	        		// Resets the spinner to the prompt row after each load.
	        		areaSpinner.setSelection(0);
	        		
					break;
					
				case 17://街道
					// Street entries are read with the same areaName and areaCode keys as areas.
					JSONArray sjarry = new JSONArray(data);
	        		
					streetNames = new String[sjarry.length()+1];
					streetCodes = new String[sjarry.length()+1];
	        		streetNames[0] = "请选择所在街道";
	        		streetCodes[0] = "0";
	        		for (int i = 0; i < sjarry.length(); i++) {
	        			JSONObject jobj = sjarry.getJSONObject(i);
	        			streetNames[i+1] = jobj.getString("areaName");
	        			streetCodes[i+1] = jobj.getString("areaCode");
					}
	        		//building adapter
	        		ArrayAdapter<String> streetAdapter = new ArrayAdapter<String>(this,
	        				R.layout.adapter_area, streetNames);
	        		streetSpinner.setAdapter(streetAdapter);
	        		streetSpinner.setSelection(0);
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			BaseToast.showToastNotRepeat(this, ret.getMessage(), 5000);
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is then still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载城市地址，根据areaCode
	 * @param areaCode
	 * @param msg
	 */
	final void loadAreas(String areaCode,int msg) {
		// The body is built in layers: the areaCode map becomes single-entry maps, those are
		// serialized with Gson into a RequestData under a fixed service code, and that object is
		// serialized again as the data value.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("areaCode", areaCode);
		List<Map<String, String>> dataMapList = CommonUtils.toSingleEntryMaps(dataMap);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0361",
				new com.google.gson.Gson().toJson(dataMapList));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "");
		requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
		// msg comes back as the reply's what, which is how handleMessage tells area loads from
		// street loads.
		new ServerRequest(this, "", requestMap, handler,
				msg, AppConstants.MODE_ONE, false, "获取数据...").start();
	}

	private class UseCheckedListener implements RadioGroup.OnCheckedChangeListener {
		UseCheckedListener(YouShengXiaoCheckHouse_Step3Activity activity) {
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The recorded use is the checked button's label.
			updateCommonUse((RadioButton) group.findViewById(checkedId));
		}
	}

	private class AreaItemSelectedListener implements AdapterView.OnItemSelectedListener {
		AreaItemSelectedListener(YouShengXiaoCheckHouse_Step3Activity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes areaNames and areaCodes directly because both keep the prompt
			// at 0.
			areaCount = position;
			selectedArea = position == 0 ? "" : areaNames[position];
			if (position != 0) {
				// Each real area pick sends a fresh street request for that area's code; picking
				// the prompt sends none.
				loadAreas(areaCodes[position], 17);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class StreetItemSelectedListener implements AdapterView.OnItemSelectedListener {
		StreetItemSelectedListener(YouShengXiaoCheckHouse_Step3Activity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			streetCount = position;
			// Position 0 is the prompt row and clears the street.
			selectedStreet = position == 0 ? "" : streetNames[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
