/*
 * Confirms a submitted application: its single button closes the screen, and when the screen is
 * destroyed it broadcasts the refresh action that GreenApplyHomeActivity listens for, so that list
 * reloads from page 1.
 */
package com.pelrinex.citytoken.ui.activity.GreenChannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;

/**
 * 提交申请成功2
 */
public class GreenApplyResult2Activity extends BaseCityActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.btn_buchong, listenerName = "onClick", methodName = "onClick")
	private Button buchongButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greenapply_result2);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_buchong) {
			this.finish();
		}
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent from onDestroy so the list refreshes however the screen is left, by the button or
		// the back key.
		sendBroadcast(new Intent("android.intent.action.BROADCAST_REFRESHGREENAPPLY"));
	}
}
