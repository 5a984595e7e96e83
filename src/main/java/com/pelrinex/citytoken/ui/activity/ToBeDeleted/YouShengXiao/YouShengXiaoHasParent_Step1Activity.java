/*
 * Shows the ward's name and ID card number and lets the user choose between two household proof
 * routes. onCreate reads the verification entity under "xscinfo" and the submission record under
 * "xscsubmitinfo". When no record was passed in, it builds one from the verification entity.
 * Tapping a row stamps a house type on the record ("0" for the household register row, "1" for the
 * other proof row). It then forwards both objects under the same keys to the matching next screen.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

/**
 * @ClassName: YouShengXiaoHasParent_Step1Activity
 * @Description: 有监护人信息界面
 */
public class YouShengXiaoHasParent_Step1Activity extends BaseActivity implements View.OnClickListener {

	//1、被监护人信息
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;

	@ViewInject(id = R.id.rl_haveHouse, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout haveHouseLayout; // 有户籍点击
	@ViewInject(id = R.id.rl_otherHouse, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout otherHouseLayout; // 其它证明件点击

	/**
	 * The submission record passed from screen to screen; onClick sets its house type before
	 * sending it on.
	 */
	private XiaoShengChuInfo submitInfo;
	private XiaoshengchuVerifyEntity verifyEntity;
	private com.google.gson.Gson gson = new com.google.gson.Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_you_sheng_xiao_has_parent__step1);

		app.addActivity(this);
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra(
				"xscinfo");
		submitInfo = (XiaoShengChuInfo) getIntent()
				.getSerializableExtra("xscsubmitinfo");

		// A missing "xscsubmitinfo" extra is allowed here: a new record is filled from the
		// verification entity, so showInfo always gets a non-null record.
		if (submitInfo == null) {
			submitInfo = new XiaoShengChuInfo();
			submitInfo.CopyxscInfo(verifyEntity);
		}

		showInfo(submitInfo);

	}

	private void showInfo(XiaoShengChuInfo info) {

		nameText.setText(info.getName());
		identityCardText.setText(info.getIdcard());
		// StringUtils.isBlank treats null, empty and whitespace-only values alike, so any of them
		// hides the ID row.
		if (StringUtils.isBlank(info.getIdcard())) {
			identityCardLayout.setVisibility(View.GONE);
		} else {
			identityCardLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_otherHouse:
			submitInfo.setHouseType("1"); // 有证明件
			Intent toOtherIntent = new Intent(this,
					YouShengXiaoCheckOther_Step1Activity.class);
			Bundle otherBundle = new Bundle();
			otherBundle.putSerializable("xscinfo", verifyEntity);
			otherBundle.putSerializable("xscsubmitinfo", submitInfo);
			toOtherIntent.putExtras(otherBundle);
			startActivity(toOtherIntent);
			break;
		case R.id.rl_haveHouse:
			submitInfo.setHouseType("0"); // 有户籍
			Intent toHouseIntent = new Intent(this,
					YouShengXiaoCheckHouse_Step1Activity.class);
			Bundle houseBundle = new Bundle();
			houseBundle.putSerializable("xscinfo", verifyEntity);
			houseBundle.putSerializable("xscsubmitinfo", submitInfo);
			toHouseIntent.putExtras(houseBundle);
			startActivity(toHouseIntent);
			break;
		default:
			break;
		}
	}

}
