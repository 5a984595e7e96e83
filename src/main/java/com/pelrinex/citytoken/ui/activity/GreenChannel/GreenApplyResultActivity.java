/*
 * Shows the query number and password received through the intent extras checkid and checkpwd
 * after an application is submitted. The back button just closes the screen. The other button
 * opens GreenApplyAddMaterialActivity with the same greenChannelId extra and then closes this one.
 * Either way, onDestroy broadcasts the refresh action that makes GreenApplyHomeActivity reload its
 * list from page 1.
 */
package com.pelrinex.citytoken.ui.activity.GreenChannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;

/**
 * 提交申请成功 点击"补充材料"跳转至“补充材料“页面 点击返回按钮，按返回键，跳转至”我的申请“页面
 */
public class GreenApplyResultActivity extends BaseCityActivity implements View.OnClickListener {
	

	@ViewInject(id = R.id.btn_buchong, listenerName = "onClick", methodName = "onClick")
	private Button buchongButton;
	
	@ViewInject(id = R.id.btn_back, listenerName = "onClick", methodName = "onClick")
	private Button backButton;
	
	@ViewInject(id = R.id.tv_notice2)
	private TextView noticeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greenapply_result);
		
		// A missing extra shows as the text null, because getStringExtra returns null and string
		// concatenation prints it that way.
		noticeView.setText("查询编号 " + getIntent().getStringExtra("checkid") + "  随机密码 "
		        + getIntent().getStringExtra("checkpwd"));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		} else if (v.getId() == R.id.btn_buchong) {
			Intent i = new Intent(this,GreenApplyAddMaterialActivity.class);
			i.putExtra("greenChannelId",getIntent().getStringExtra("greenChannelId"));
			startActivity(i);
			this.finish();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendBroadcast(new Intent("android.intent.action.BROADCAST_REFRESHGREENAPPLY"));
	}

}
