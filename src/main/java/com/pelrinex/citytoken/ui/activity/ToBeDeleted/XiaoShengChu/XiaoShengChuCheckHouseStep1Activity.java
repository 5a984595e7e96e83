/*
 * Shows a student's application summary and lets the user pick one of two household-registration
 * paths for the next step. onCreate reads the verified student from the "xscinfo" extra and an
 * in-progress submission from "xscsubmitinfo", building a fresh submission from the student when
 * none was passed. showInfo fills the summary rows and hides the ID-card and enrollment rows when
 * they are blank. onClick stamps a house type on the shared submission and forwards both objects,
 * under the same extra keys, to the step-2 screen that matches the tapped row.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.dao.XiaoShengChuDao;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

public class XiaoShengChuCheckHouseStep1Activity extends BaseActivity implements View.OnClickListener{

	// 入住户籍
	@ViewInject(id = R.id.rl_haveHouse, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout haveHouseLayout;
	
	// 其他户籍
	@ViewInject(id = R.id.rl_otherHouse, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout otherHouseLayout;
	
	
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	// 学生姓名
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	
	@ViewInject(id = R.id.rl_base_school)
	private RelativeLayout schoolLayout;
	// 就读学校
	@ViewInject(id = R.id.txt_xsc_school)
	private TextView schoolText;
	
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout idCardLayout;
	// 身份证号
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView idCardText;
	
	@ViewInject(id = R.id.rl_base_order)
	private RelativeLayout orderLayout;
	// 申请序列号
	@ViewInject(id = R.id.txt_xsc_order)
	private TextView orderText;
	
	
	private XiaoShengChuDao dao;
	// 要办申请的学生信息
	private XiaoshengchuVerifyEntity verifyEntity;
	// 要提交的申请信息
	private XiaoShengChuInfo submitInfo;

	private com.google.gson.Gson serializer = new com.google.gson.Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_sheng_chu_checkhouse_step1);
		app.addActivity(this);
		dao=new XiaoShengChuDao(this);
		verifyEntity=(XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo=(XiaoShengChuInfo)getIntent().getSerializableExtra("xscsubmitinfo");
		// Arriving from the no-parent screen, the submission already holds the address and
		// certificate state set there, so it is kept as is; it is built from verifyEntity only
		// when no submission was passed in.
		if(submitInfo==null){
			submitInfo=new XiaoShengChuInfo();
			submitInfo.CopyxscInfo(verifyEntity);
		}
		showInfo(submitInfo);
	}

	private void showInfo(XiaoShengChuInfo info) {
		nameText.setText(info.getName());
		schoolText.setText(info.getSchool());
		idCardText.setText(info.getIdcard());
		orderText.setText(info.getEnrollment());
		// A blank ID card or enrollment number hides the whole row instead of showing an empty
		// label; name and school rows always stay visible.
		if (StringUtils.isBlank(info.getIdcard())) {
			idCardLayout.setVisibility(View.GONE);
		} else {
			idCardLayout.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isBlank(info.getEnrollment())) {
			orderLayout.setVisibility(View.GONE);
		} else {
			orderLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the two layouts whose @ViewInject names onClick as listener route clicks here, so
		// the switch handles just those two ids.
		switch (v.getId()) {
		case R.id.rl_otherHouse:
			// 选择其它户籍
			submitInfo.setHouseType("1");
			Intent otherIntent = new Intent(this,XiaoShengChuCheckHouseStep2_OhersActivity.class);
			Bundle otherBundle = new Bundle();
			otherBundle.putSerializable("xscinfo", verifyEntity);
			otherBundle.putSerializable("xscsubmitinfo", submitInfo);
			otherIntent.putExtras(otherBundle);
			startActivity(otherIntent);
			
			break;
		case R.id.rl_haveHouse:
			// 下一步，选择入住户籍
			submitInfo.setHouseType("0");
			Intent houseIntent = new Intent(this,XiaoShengChuCheckHouseStep2_OwnerCodeActivity.class);
			Bundle houseBundle = new Bundle();
			houseBundle.putSerializable("xscinfo", verifyEntity);
			houseBundle.putSerializable("xscsubmitinfo", submitInfo);
			houseIntent.putExtras(houseBundle);
			startActivity(houseIntent);
			
			break;
		}		
	}
	
}
