/*
 * Shows the student's name, school, ID card and enrollment from the "xscsubmitinfo" extra, asks
 * the server for a list of housing entries for that ID card, and turns each entry into a radio
 * button. handleMessage parses the reply for request code 16, addOptions builds the buttons and
 * checks the first one, and every check change runs applySelection, which writes the chosen entry
 * into the shared submitInfo. On next step, submitInfo and verifyEntity go on to step 3 when
 * otheType is "4", or otherwise to the address input screen together with the chosen button's
 * label.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

public class XiaoShengChuCheckHouseStep2_OhersActivity extends BaseActivity implements Handler.Callback,View.OnClickListener{
	@ViewInject(id=R.id.radioGroup_houseyj)
	private RadioGroup houseRadioGroup;
	private Handler handler;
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
	@ViewInject(id=R.id.txt_xsc_order)
	private TextView orderText;
	
	
	@ViewInject(id=R.id.nextstep,listenerName="onClick",methodName="onClick")
	public Button nextStepButton;
	
	
	private XiaoShengChuDao dao;
	private XiaoshengchuVerifyEntity verifyEntity;
	private XiaoShengChuInfo submitInfo;
	private String initialHouseType;
	private List<JuzhuzhengEntity> juzhuzhengList;
	private com.google.gson.Gson gson=new com.google.gson.Gson();
	/**
	 * Text of the last button reported by the group listener, passed as "selectStr" to the input
	 * screen, which uses it as its owner label; only the listener sets it, so it stays null until
	 * a check change fires.
	 */
	String selectStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_sheng_chu_check_house_step2__ohers);
		app.addActivity(this);
		handler = new Handler(this);
		juzhuzhengList = new ArrayList<JuzhuzhengEntity>();
		verifyEntity=(XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo=(XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");
		// Captured before any selection changes submitInfo, so applySelection can put the entry's
		// house type back when the user moves from a "4" entry, which forces "2", to another one.
		initialHouseType = submitInfo != null ? submitInfo.getHouseType() : null;
		showInfo(submitInfo);
		// The buttons are only built when the reply reaches handleMessage with code 16, so the
		// check listener attached on the next line is already in place for them.
		requestJuzhuzheng(submitInfo);
		houseRadioGroup.setOnCheckedChangeListener(new HouseCheckedListener(this));	
	}
	
	/**
	 * 保存选中的住房类型
	 * @param rb
	 */
	private void applySelection(RadioButton rb){
		if(verifyEntity==null || submitInfo==null)return;
		// The tag is the JuzhuzhengEntity set in addOption; a button without a tag leaves
		// submitInfo unchanged.
		JuzhuzhengEntity selectItem = (JuzhuzhengEntity) rb.getTag();
		if(selectItem!=null){
			// Only type "4" copies the permit fields into submitInfo and sets HouseType "2". Any
			// other type copies otheType, restores the entry houseType and clears the permit fields.
			if("4".equals(selectItem.getType())){
				submitInfo.setOtheType("4");
				submitInfo.setHouseType("2");
				submitInfo.setJzzCode(selectItem.getJZZBH());
				submitInfo.setJzzXzqhName(selectItem.getAreaName());
				submitInfo.setJzzXzqhCode(selectItem.getAreaCode());
				submitInfo.setJzzAddress(selectItem.getAddress());
				submitInfo.setJzzHoldername(selectItem.getName());
			}else {
				submitInfo.setOtheType(selectItem.getType());
				submitInfo.setHouseType(initialHouseType);
				submitInfo.setJzzCode("");
				submitInfo.setJzzXzqhName("");
				submitInfo.setJzzXzqhCode("");
				submitInfo.setJzzAddress("");
				submitInfo.setJzzHoldername("");
			}
			Logger.d("fw","selectItem.getType()="+selectItem.getType());
		}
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
	}
	
	/**
	 * 添加选项
	 */
	private void addOptions(List<JuzhuzhengEntity> list){
		// Removes buttons from any earlier call, so the group shows only the entries of the given
		// list.
		houseRadioGroup.removeAllViews();
		if(list !=null || list.size()!=0){
			for(int i=0;i<list.size();i++){
				JuzhuzhengEntity entity=list.get(i);
				// Example: an entry with type "4", desc "D" and address "A" is labelled "D(地址：A)",
				// while other types show only desc; type must be non-null because equals is called
				// on it.
				if(entity.getType().equals("4")){
					addOption(entity.getDesc()+"(地址："+entity.getAddress()+")", entity, false);
				}
				else {
					addOption(entity.getDesc(), entity, false);
				}
			}
			// Checking the first button fires the group listener, which also records selectStr;
			// the direct call then applies the same entry again with the same result.
			if(houseRadioGroup.getChildCount()!=0){
				RadioButton rb=(RadioButton) houseRadioGroup.getChildAt(0);
				rb.setChecked(true);
				applySelection(rb);
			}
		}
	}
	/**
	 * 添加单选按钮
	 * @param title
	 * @param item
	 * @param checked
	 */
	private void addOption(String title,JuzhuzhengEntity item, boolean checked) {
		RadioButton rb = new RadioButton(this);
		float s = this.getResources().getDisplayMetrics().density; 
		// Each option spans the group's width; the top margin of 20 and the left padding of 10 are
		// raw pixels, and setTextSize(14) is in sp.
		android.widget.RadioGroup.LayoutParams parames = new android.widget.RadioGroup.LayoutParams(android.widget.RadioGroup.LayoutParams.FILL_PARENT, android.widget.RadioGroup.LayoutParams.WRAP_CONTENT);
		parames.setMargins(0, 20, 0, 0);	
		rb.setButtonDrawable(R.drawable.radiocheck_selector);
		rb.setPadding(10, 0, 0, 0);
		rb.setText(title);
		rb.setTag(item);
		rb.setChecked(checked);
		rb.setTextSize(14);
		
		houseRadioGroup.addView(rb, parames);
	}
	/*
	 * 处理请求结果
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is the ApiResult delivered by ServerRequest, and msg.what is the request code it
		// was started with.
		ApiResult result= (ApiResult) msg.obj;
		// Only code "0000" is treated as success; any other code closes the screen and shows the
		// server message for 5000 ms.
		if("0000".equals(result.getCode())){
			String data=result.getData().toString();
			try{
				switch (msg.what) {
				case 16://请求居住证
					JSONArray array=new JSONArray(data);
					if(array.length()>0){	
						for(int i=0;i<array.length();i++){
							JSONObject juzhuzhengObject=array.getJSONObject(i);
							JuzhuzhengEntity entity=new JuzhuzhengEntity();
							// getString throws JSONException for a missing key, so every entry
							// must carry address, name, type, desc, areaCode, idcard and JZZBH;
							// areaName is read only for type "4". A parse error finishes the
							// activity and toasts the exception message.
							entity.setAddress(juzhuzhengObject.getString("address"));
							entity.setName(juzhuzhengObject.getString("name"));
							entity.setType(juzhuzhengObject.getString("type"));
							entity.setDesc(juzhuzhengObject.getString("desc"));
							if("4".equals(entity.getType())){
								entity.setAreaName(juzhuzhengObject.getString("areaName"));
							}
							entity.setAreaCode(juzhuzhengObject.getString("areaCode"));
							entity.setIdcard(juzhuzhengObject.getString("idcard"));
							entity.setJZZBH(juzhuzhengObject.getString("JZZBH"));
							juzhuzhengList.add(entity);
						}
					}
					// Also runs for an empty array, which leaves the group without buttons and
					// submitInfo unchanged.
					addOptions(juzhuzhengList);
					break;
				case 17:
					// Opens step 3 without any extras.
					Intent intent=new Intent(this,XiaoShengChuCheckHouseStep3Activity.class);
					startActivity(intent);
					break;
				}
			}catch (JSONException e) {
				finish();
				e.printStackTrace();
				BaseToast.showToastNotRepeat(this, e.getMessage(), 5000);
			}
		}else {
			finish();
			BaseToast.showToastNotRepeat(this, result.getMessage(), 5000);
		}
		return false;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击下一步
		case R.id.nextstep:
			// otheType was written by applySelection from the checked entry; "4" entries go
			// straight to step 3 because their permit fields are already in submitInfo.
			if("4".equals(submitInfo.getOtheType())){
				Intent intent=new Intent(this,XiaoShengChuCheckHouseStep3Activity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("xscinfo", verifyEntity);
				bundle.putSerializable("xscsubmitinfo", submitInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}else {
				// Other types go to the input screen, which reads selectStr as its owner label and
				// asks for the address.
				Intent intent=new Intent(this,XiaoShengChuCheckHouseStep2_Ohers_inputActivity.class);
				intent.putExtra("selectStr", selectStr);
				Bundle bundle=new Bundle();
				bundle.putSerializable("xscinfo", verifyEntity);
				bundle.putSerializable("xscsubmitinfo", submitInfo);
				intent.putExtras(bundle);
				startActivity(intent);			
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * 请求居住证
	 */
	private void requestJuzhuzheng(XiaoShengChuInfo submitInfo){
		// Nothing is requested when submitInfo is null.
		if(submitInfo!=null){
			Map<String, String> map=new HashMap<String, String>();
			map.put("idcard", submitInfo.getIdcard());
			map.put("iswuhu", submitInfo.getIsCity());
			map.put("userid",app.getLoginUserId());
			// The parameters go through CommonUtils.toSingleEntryMaps and are wrapped with service
			// id "XSC006" into a RequestData; its JSON is sent as "data" with an empty "key", and
			// the reply comes back to handleMessage with code 16.
			List<Map<String, String>> list=CommonUtils.toSingleEntryMaps(map);
			RequestData requestData=CommonUtils.createRequestWithNewId("XSC006",new com.google.gson.Gson().toJson(list));
			Map<String, String> pamras=new HashMap<String, String>();
			pamras.put("key", "");
			pamras.put("data", new com.google.gson.Gson().toJson(requestData));
			new ServerRequest(this, "", pamras, handler, 16, AppConstants.MODE_ONE, true, "正在获取配置项信息...").start();
		}
	}

	private class HouseCheckedListener implements RadioGroup.OnCheckedChangeListener {
		/**
		 * The activity argument is not kept; the listener works on the outer instance's fields.
		 */
		HouseCheckedListener(XiaoShengChuCheckHouseStep2_OhersActivity activity) {
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The button text, including the address suffix for type "4", becomes selectStr before
			// the entry is applied.
			RadioButton rb = (RadioButton) group.findViewById(checkedId);
			selectStr = rb.getText().toString();
			applySelection(rb);
		}
	}
}
