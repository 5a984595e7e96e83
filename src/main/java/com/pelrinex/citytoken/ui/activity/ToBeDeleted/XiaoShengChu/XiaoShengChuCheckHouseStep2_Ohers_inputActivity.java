/*
 * Collects a home address for the housing step: shows the student's details from the
 * "xscsubmitinfo" extra, offers the possible property holders from the "xscinfo" extra as radio
 * buttons, and fills an area spinner and then a street spinner from the region service. Checking a
 * holder runs applyOwnerSelection, which writes holder name and relation into submitInfo and keeps
 * the ID card number to check in checkIdcard. Choosing an area requests its streets, and
 * handleMessage routes replies by request code, 16 for areas and 17 for streets. On next step,
 * area, street and typed address must all be present; they are joined into submitInfo's common
 * address and both objects go to step 3.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.widget.AdapterView;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.dao.XiaoShengChuDao;
import com.pelrinex.citytoken.entity.JuzhuzhengEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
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

/**
 * 其它住房类型填写家庭地址
 */
public class XiaoShengChuCheckHouseStep2_Ohers_inputActivity extends BaseActivity implements Handler.Callback,View.OnClickListener{

	@ViewInject(id=R.id.nextstep,listenerName="onClick",methodName="onClick")
	public Button nextStepButton;
	
	@ViewInject(id=R.id.back_tv,listenerName="onClick",methodName="onClick")
	public TextView backText;
	
	@ViewInject(id=R.id.radioGroup_owner)
	private RadioGroup ownerRadioGroup;
	
	
	@ViewInject(id=R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id=R.id.txt_xsc_name)
	private TextView nameText;
	
	@ViewInject(id=R.id.rl_base_school)
	private RelativeLayout schoolLayout;
	@ViewInject(id=R.id.txt_xsc_school)
	private TextView schoolText;
	
	@ViewInject(id=R.id.rl_base_identitycard)
	private RelativeLayout identitycardLayout;
	@ViewInject(id=R.id.txt_xsc_identitycard)
	private TextView identitycardText;
	
	@ViewInject(id=R.id.rl_base_order)
	private RelativeLayout orderLayout;
	
	@ViewInject(id=R.id.txt_cqsyr_value)
	private TextView ownerText;
	@ViewInject(id=R.id.txt_xsc_order)
	private TextView orderText;
	
	@ViewInject(id=R.id.consignee_address_tv)
	private TextView addressText;
	
	@ViewInject(id=R.id.ll_houseinfo)
	private LinearLayout houseInfoLayout;
	
	@ViewInject(id=R.id.spinner_layout)
	private LinearLayout spinnerLayout;
	
	private Handler handler;
	private XiaoShengChuDao dao;
	private XiaoshengchuVerifyEntity verifyEntity;
	private XiaoShengChuInfo submitInfo;
	private ArrayList<JuzhuzhengEntity> juzhuzhengList;
	private String selectedOwner = "";
	String checkIdcard;//校验身份证号码
	int areaSelection;//选择的区域
	@ViewInject(id=R.id.area_spinner)
	private Spinner areaSpinner;
	/**
	 * Parallel arrays: index 0 is a placeholder with code "0" and index i+1 holds the i-th entry
	 * of the reply, so a spinner position is also the array index.
	 */
	String[]areaNames,areaCodes;
	String[]streetNames,streetCodes;
	int streetSelection;
	@ViewInject(id=R.id.street_spinner)
	Spinner streetSpinner;
	private com.google.gson.Gson gson=new com.google.gson.Gson();
	private String fullAddress="";//详细地址
	/**
	 * Name of the chosen area or street, empty while the placeholder is selected, which onClick
	 * rejects.
	 */
	String selectedArea="";
	String selectedStreet="";
	private String ownerLabel="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_sheng_chu_check_house_step2__ohers_input);
		app.addActivity(this);
		handler = new Handler(this);
		// Read before showInfo, which uses it for the owner text; a blank or missing "selectStr"
		// falls back to the default label.
		ownerLabel=StringUtils.isBlank(getIntent().getStringExtra("selectStr"))?"产权所有人":getIntent().getStringExtra("selectStr");
		verifyEntity=(XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo=(XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");
		showInfo(submitInfo);
		// The listener is attached before addOwnerOptions, so checking the first holder runs
		// through it, and the direct call afterwards writes the same values again.
		ownerRadioGroup.setOnCheckedChangeListener(new OwnerCheckedListener(this));
		addOwnerOptions(verifyEntity);
		//所在区域
		requestRegion("", 16);
		areaSpinner.setOnItemSelectedListener(new AreaSelectedListener(this));	
		streetSpinner.setOnItemSelectedListener(new StreetSelectedListener(this));
	}
	
	/**
	 * 填充信息
	 */
	private void showInfo(XiaoShengChuInfo info){
		nameText.setText(info.getName());
		schoolText.setText(info.getSchool());
		identitycardText.setText(info.getIdcard());
		orderText.setText(info.getEnrollment());
		if(StringUtils.isBlank(info.getIdcard())){
			identitycardLayout.setVisibility(View.GONE);
		}
		else {
			identitycardLayout.setVisibility(View.VISIBLE);
		}
		if(StringUtils.isBlank(info.getEnrollment())){
			orderLayout.setVisibility(View.GONE);
		}
		else {
			orderLayout.setVisibility(View.VISIBLE);
		}
		// otheType must be non-null because equals is called on it. Example: label "A" with
		// otheType "0" shows "A所有人"; "1" shows a fixed text; any other value hides the house info
		// block and shows the label as it is.
		if(info.getOtheType().equals("0")){
			houseInfoLayout.setVisibility(View.VISIBLE);
			ownerText.setText(ownerLabel+"所有人");
		}
		else if (info.getOtheType().equals("1")) {
			houseInfoLayout.setVisibility(View.VISIBLE);
			ownerText.setText("住房产权所有人");
		}
		else {
			houseInfoLayout.setVisibility(View.GONE);
			ownerText.setText(ownerLabel);
		}
		
	}
	/**
	 * 设置监护人类型
	 * @param info
	 */
	private void addOwnerOptions(XiaoshengchuVerifyEntity info){
		ownerRadioGroup.removeAllViews();
		// Without a verifyEntity the group stays empty and nothing is applied.
		if(info!=null){
			// isCity "1" with hasParents "1" offers up to four holders (Pfname, Pmname, Wzfm,
			// Zfm); isCity "1" without parents, and any other isCity, offers only Xfname and
			// Xmname. Blank names are skipped, so the group can end up empty.
			if(submitInfo.getIsCity().equals("1")){//户籍
				if("1".equals(submitInfo.getHasParents())){//有父母
					if(!StringUtils.isBlank(info.getPfname())){
						addRadioButton(info.getPfname()+"(父亲)", info.getPfname(),false);
					}
					if(!StringUtils.isBlank(info.getPmname())){
						addRadioButton(info.getPmname()+"(母亲)", info.getPmname(), false);
					}
					if(!StringUtils.isBlank(info.getWzfm())){
						addRadioButton(info.getWzfm(), info.getWzfm(), false);
					}
					if(!StringUtils.isBlank(info.getZfm())){
						addRadioButton(info.getZfm(), info.getZfm(), false);
					}
				}
				//无父母
				else {
					if(!StringUtils.isBlank(info.getXfname())){
						addRadioButton(info.getXfname()+"(父亲)", info.getXfname(), false);
					}
					if(!StringUtils.isBlank(info.getXmname())){
						addRadioButton(info.getXmname()+"(母亲)", info.getXmname(), false);
					}
				}
			}
			else {//非户籍
				if(!StringUtils.isBlank(info.getXfname())){
					addRadioButton(info.getXfname()+"(父亲)", info.getXfname(), false);
				}
				if(!StringUtils.isBlank(info.getXmname())){
					addRadioButton(info.getXmname()+"(母亲)", info.getXmname(), false);
				}	
			}
		// Checking the first button gives submitInfo a holder even if the user never taps one.
		if(ownerRadioGroup.getChildCount()!=0){
			RadioButton rb=(RadioButton) ownerRadioGroup.getChildAt(0);
			rb.setChecked(true);
			applyOwnerSelection(rb);
		}
		}
	}
	/**
	 * 保存监护人信息
	 * @param rb
	 */
	private void applyOwnerSelection(RadioButton rb){
		if(verifyEntity==null || submitInfo==null)return;
		// The tag is the holder's plain name, without the "(父亲)" or "(母亲)" suffix of the button
		// text, so it can be compared with verifyEntity's names.
		String selectStr=rb.getTag().toString();
		Logger.d("fw","selectStr="+selectStr);
		if(submitInfo.getIsCity().equals("1")){//户籍
			if("1".equals(submitInfo.getHasParents())){//有父母
				// Names are compared father first, so if both parents have the same name, the
				// father's relation and ID card are used.
				if(selectStr.equals(verifyEntity.getPfname())){
					submitInfo.setCommonHoldername(verifyEntity.getPfname());
					submitInfo.setCommonRelation(submitInfo.isRelation("father"));
					checkIdcard=verifyEntity.getPfidcard();
				}
				else if (selectStr.equals(verifyEntity.getPmname())) {
					submitInfo.setCommonHoldername(verifyEntity.getPmname());
					submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
					checkIdcard=verifyEntity.getPmidcard();
				}
				//选择其他人时不校验身份证
				else {
					// The Wzfm and Zfm buttons end up here: the button text becomes the holder
					// name and the relation is "grandparent".
					submitInfo.setCommonHoldername(rb.getText().toString());
					submitInfo.setCommonRelation(submitInfo.isRelation("grandparent"));
					checkIdcard="";
				}
			}
			else {
				//无父母
				if(selectStr.equals(verifyEntity.getXfname())){
					submitInfo.setCommonHoldername(verifyEntity.getXfname());
					submitInfo.setCommonRelation(submitInfo.isRelation("father"));
					checkIdcard=verifyEntity.getXfidcard();
				}
				else if (selectStr.equals(verifyEntity.getXmname())) {
					submitInfo.setCommonHoldername(verifyEntity.getXmname());
					submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
					checkIdcard=verifyEntity.getXmidcard();
				}
			}
		}
		else {//非户籍父母身份
			if(selectStr.equals(verifyEntity.getXfname())){
				submitInfo.setCommonHoldername(verifyEntity.getXfname());
				submitInfo.setCommonRelation(submitInfo.isRelation("father"));
				checkIdcard=verifyEntity.getXfidcard();
			}
			else if (selectStr.equals(verifyEntity.getXmname())) {
				submitInfo.setCommonHoldername(verifyEntity.getXmname());
				submitInfo.setCommonRelation(submitInfo.isRelation("mother"));
				checkIdcard=verifyEntity.getXmidcard();
			}
		}
		Logger.d("fw","info.getCommonHoldername()="+submitInfo.getCommonHoldername());
		Logger.d("fw","info.getCommonRelation()="+submitInfo.getCommonRelation());
		Logger.d("fw","checkidcard="+checkIdcard);
	}
	/**
	 * 添加单选按钮
	 * @param title
	 * @param ownerName
	 * @param checked
	 */
	private void addRadioButton(String title, String ownerName,boolean checked){
		RadioButton rb = new RadioButton(this);
		float s = this.getResources().getDisplayMetrics().density; 
		// Each option spans the group's width; the top margin of 20 and the left padding of 10 are
		// raw pixels.
		android.widget.RadioGroup.LayoutParams parames = new android.widget.RadioGroup.LayoutParams(android.widget.RadioGroup.LayoutParams.FILL_PARENT, android.widget.RadioGroup.LayoutParams.WRAP_CONTENT);
		parames.setMargins(0, 20, 0, 0);	
		rb.setButtonDrawable(R.drawable.radiocheck_selector);
		rb.setPadding(10, 0, 0, 0);
		rb.setText(title);
		// This stores the owner's name as the tag; applyOwnerSelection compares it
		// against the names in verifyEntity.
		rb.setTag(ownerName);
		rb.setChecked(checked);
		rb.setTextSize(14);
		ownerRadioGroup.addView(rb, parames);
	}
	/**
	 * 请求区信息接口
	 * @param areaCode
	 * @param type
	 */
	final void requestRegion(String areaCode,final int type ) {
		// An empty areaCode asks for the areas, and a code from areaCodes asks for that area's
		// streets; type comes back as msg.what, so callers pass 16 for areas and 17 for streets.
		Map<String, String> param = new HashMap<String, String>();
		param.put("areaCode", areaCode);
		List<Map<String, String>> datas = CommonUtils.toSingleEntryMaps(param);
		// Built the same way as the other requests: service id "M0361", JSON of the RequestData as
		// "data" and an empty "key".
		RequestData reqData = CommonUtils.createRequestWithNewId("M0361",new com.google.gson.Gson().toJson(datas));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "");
		requestMap.put("data",new com.google.gson.Gson().toJson(reqData));
		new ServerRequest(XiaoShengChuCheckHouseStep2_Ohers_inputActivity.this, "",
				requestMap, handler, type, AppConstants.MODE_ONE, false, "获取数据...").start();
	}
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		// Any code other than "0000" only shows the server message for 2000 ms, and the screen
		// stays open.
		if ("0000".equals(result.getCode())) {
			String data = result.getData().toString();
			// Empty or "null" data returns early, so the spinner keeps its previous items.
			if (null == data || TextUtils.isEmpty(data) || "null".equals(data))
				return false;
			JSONArray array;
			switch (msg.what) {
			// 区域信息
			case 16:
				try {
					array = new JSONArray(data);
					// Example: a reply with two areas gives arrays of length 3, with the
					// placeholder at 0 and the entries at 1 and 2, matching the spinner positions;
					// the selection is reset to the placeholder.
					areaNames=new String[array.length()+1];
					areaCodes=new String[array.length()+1];
					areaNames[0]="请选择所在区域";
					areaCodes[0]="0";
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						areaNames[i+1] = json.getString("areaName");
						areaCodes[i+1] = json.getString("areaCode");
					}
					ArrayAdapter<String>items=new ArrayAdapter<String>(this,R.layout.adapter_area, areaNames);
					areaSpinner.setAdapter(items);
					areaSpinner.setSelection(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 街道信息
			case 17:
				try {
					array = new JSONArray(data);
					// Each new street list replaces the previous area's list and is reset to the
					// placeholder position.
					streetNames=new String[array.length()+1];
					streetCodes=new String[array.length()+1];
					streetNames[0]="请选择所在街道";
					streetCodes[0]="0";
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						streetNames[i+1] = json.getString("areaName");
						streetCodes[i+1] = json.getString("areaCode");
					}
					ArrayAdapter<String>items=new ArrayAdapter<String>(this, R.layout.adapter_area,streetNames);
					streetSpinner.setAdapter(items);
					streetSpinner.setSelection(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 18:
				// Opens step 3 without any extras.
				Intent intent=new Intent(this,XiaoShengChuCheckHouseStep3Activity.class);
				startActivity(intent);
				break;
			}
		}
		else{
			BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//下一步
		case R.id.nextstep:
			// Checks run in order area, street, address; the first missing one shows its toast and
			// stops the click.
			if(StringUtils.isBlank(selectedArea.trim()))
			{
				BaseToast.showToastNotRepeat(this,"请选择所在区域...", 2000);
				return;
			}
			if(StringUtils.isBlank(selectedStreet.trim()))
			{
				BaseToast.showToastNotRepeat(this,"请选择所在街道...", 2000);
				return;
			}
			if(StringUtils.isBlank(addressText.getText().toString()))
			{
				BaseToast.showToastNotRepeat(this,"请输入详细有效地址...", 2000);
				return;
			}
			// Example: area "A", street "B" and typed text "C" give "ABC", stored as the common
			// address.
			fullAddress=selectedArea+selectedStreet+addressText.getText().toString();
			submitInfo.setCommonAddress(fullAddress);//保存住房地址
			Logger.d("fw","addressStr===>" + fullAddress);
			Intent intent=new Intent(this,XiaoShengChuCheckHouseStep3Activity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("xscinfo", verifyEntity);
			bundle.putSerializable("xscsubmitinfo", submitInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.back_tv:
			finish();
			CommonUtils.exitTransition(this);
			break;

		default:
			break;
		}
	}

	private class OwnerCheckedListener implements RadioGroup.OnCheckedChangeListener {
		OwnerCheckedListener(XiaoShengChuCheckHouseStep2_Ohers_inputActivity activity) {
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button is looked up by id and applied, so the holder fields in
			// submitInfo follow every change.
			applyOwnerSelection((RadioButton) group.findViewById(checkedId));
		}
	}

	private class AreaSelectedListener implements AdapterView.OnItemSelectedListener {
		AreaSelectedListener(XiaoShengChuCheckHouseStep2_Ohers_inputActivity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			areaSelection = position;
			// Position 0 is the placeholder: it clears selectedArea and sends no request; any
			// other position stores the area name and asks for its streets with request code 17.
			selectedArea = position == 0 ? "" : areaNames[position];
			if (position != 0) {
				requestRegion(areaCodes[position], 17);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class StreetSelectedListener implements AdapterView.OnItemSelectedListener {
		StreetSelectedListener(XiaoShengChuCheckHouseStep2_Ohers_inputActivity activity) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			streetSelection = position;
			// Same placeholder rule: position 0 leaves selectedStreet empty, which blocks next
			// step.
			selectedStreet = position == 0 ? "" : streetNames[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
