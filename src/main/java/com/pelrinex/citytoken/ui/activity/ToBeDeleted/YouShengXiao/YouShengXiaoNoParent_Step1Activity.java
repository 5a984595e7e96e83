/*
 * Collects the father's and mother's names and ID card numbers for a ward with no guardian record,
 * then forwards them to step two. onCreate creates a submission record, copies the ward's data
 * into it from the verification entity passed under "xscinfo", and shows the ward's name and ID.
 * When the next-step button is tapped, validateForm checks the four fields in a fixed order and
 * stops at the first problem with a toast. Only when every check passes are the trimmed values
 * written into the record. The record is then sent with the verification entity to the step-two
 * screen.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

/**
 * @ClassName: YouShengXiaoNoParent_Step1Activity
 * @Description: 无监护人信息界面
 */
public class YouShengXiaoNoParent_Step1Activity extends BaseActivity implements View.OnClickListener{

	//1、被监护人信息
	@ViewInject(id = R.id.rl_base_name)
	private RelativeLayout nameLayout;
	@ViewInject(id = R.id.txt_xsc_name)
	private TextView nameText;
	@ViewInject(id = R.id.rl_base_identitycard)
	private RelativeLayout identityCardLayout;
	@ViewInject(id = R.id.txt_xsc_identitycard)
	private TextView identityCardText;
	
	@ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
	public Button nextButton;
	
	//父亲
	@ViewInject(id=R.id.et_parent_fq_name)
	private TextView fatherNameText;//父亲姓名
	@ViewInject(id=R.id.et_parent_fq_identityCard)
	private TextView fatherIdCardText;//父亲身份证
	
	//母亲
	@ViewInject(id=R.id.et_parent_mq_identityCard)
	private TextView motherIdCardText;//母亲身份证
	@ViewInject(id=R.id.et_parent_mq_name)
	private TextView motherNameText;//母亲姓名
	
	private ImageStore bitmapHelper;
	private XiaoshengchuVerifyEntity verifyEntity;
	private XiaoShengChuInfo submitInfo;
	private com.google.gson.Gson gson = new com.google.gson.Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_no_parent__step1);
		app.addActivity(this);
		bitmapHelper = new ImageStore(this);
		
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent()
				.getSerializableExtra("xscinfo");
		
		if (submitInfo == null) {
			submitInfo = new XiaoShengChuInfo();
		}
		
		// The copy runs on every create, so the ward's name and ID always come from the
		// verification entity, not from an earlier record.
		submitInfo.CopyxscInfo(verifyEntity);
		
		showInfo(submitInfo);
	}
	

	private void showInfo(XiaoShengChuInfo info) {
		if (info != null) {
			Logger.debug("fw", "info==>" + info.getId());

			nameText.setText(info.getName());
			identityCardText.setText(info.getIdcard());
			if (StringUtils.isBlank(info.getIdcard())) {
				identityCardLayout.setVisibility(View.GONE);
			} else {
				identityCardLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	

	/**
	 * 验证表单
	 */
	private boolean validateForm() {
		// Starts false so every failing branch returns false; only the final branch sets it true.
		boolean flag = false;

		String name = fatherNameText.getText().toString();
		if (StringUtils.isBlank(name)) {
			BaseToast.showToastNotRepeat(this, "请填写需要报名的父亲姓名...", 2000);
		} else if (StringUtils.isBlank(fatherIdCardText.getText().toString())) {
			BaseToast.showToastNotRepeat(this, "请填写需要报名的父亲身份证号码...", 2000);
		} else if (fatherIdCardText.getText().toString().length() < 18) {
			BaseToast.showToastNotRepeat(this, "请输入正确的身份证号码...", 2000);
		} else if (StringUtils.isBlank(motherNameText.getText().toString())) {
			BaseToast.showToastNotRepeat(this, "请填写需要报名的母亲姓名...", 2000);
		} else if (StringUtils.isBlank(motherIdCardText.getText().toString())) {
			BaseToast.showToastNotRepeat(this, "请填写需要报名的母亲身份证号码...", 2000);
		} else if (motherIdCardText.getText().toString().length() < 18) {
			BaseToast.showToastNotRepeat(this, "请输入正确的身份证号码...", 2000);
		}else {
			// The checks above run on the untrimmed text, so surrounding spaces count toward the
			// 18-character length; only the stored values are trimmed.
			submitInfo.setfName(fatherNameText.getText().toString().trim());
			submitInfo.setfIdcard(fatherIdCardText.getText().toString().trim());
			submitInfo.setmName(motherNameText.getText().toString().trim());
			submitInfo.setmIdcard(motherIdCardText.getText().toString().trim());
			flag = true;
		}
		return flag;
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nextstep:
			// Step two reads the record under "xscsubmitinfo" and uses it without a null check, so
			// both extras must be set under these exact keys.
			if(validateForm()){
				Intent intent = new Intent(this, YouShengXiaoNoParent_Step2Activity.class);
				Bundle bundle = new Bundle();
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
}
