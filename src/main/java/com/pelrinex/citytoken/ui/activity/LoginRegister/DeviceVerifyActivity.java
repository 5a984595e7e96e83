/*
 * Shows the new-device verification screen and sets the app's device-verify flag from creation
 * until destruction. The verify button opens QuickLoginActivity with an action taken from the
 * action this screen was started with. The back button and the back key both close the activities
 * tracked by the app and open LoginActivity.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;

/**
 * 新设备登录验证
 */
public class DeviceVerifyActivity extends BaseCityActivity implements
		View.OnClickListener {
	@ViewInject(id=R.id.verify_button)
	private Button verifyButton;
	private TextView backView;

	/**
	 * Replaced in onCreate by the starting intent's action.
	 */
	private String sourceAction="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceverify);
		// Cleared in onDestroy, so the flag is set only while this screen exists.
		app.setDeviceVerifyShowing(true);
		verifyButton.setOnClickListener(this);

		backView = (TextView) findViewById(R.id.back_tv);
		backView.setOnClickListener(this);
		// Registered with the app so that finishActivities also closes this screen.
		app.addActivity(this);
		sourceAction = getIntent().getAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.setDeviceVerifyShowing(false);
	}

	@Override
	public void onClick(View view) {
		// from_login becomes from_verifyDevice; from_quicklogin and from_register pass through as
		// they are. Any other action starts QuickLoginActivity with no action set.
		if(view.getId() == verifyButton.getId()){
			Intent intent = new Intent(this,QuickLoginActivity.class);
			if(sourceAction.equals("from_login")){
				intent.setAction("from_verifyDevice");
			}else if(sourceAction.equals("from_quicklogin")){
				intent.setAction("from_quicklogin");
			}else if(sourceAction.equals("from_register")){
				intent.setAction("from_register");
			}
			startActivity(intent);
		}else if(view.getId() == backView.getId()){
			// Closes the tracked activities before opening a fresh LoginActivity.
			app.finishActivities();
			finish();
			startActivity(new Intent(this,LoginActivity.class));
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key does the same as the back button: it closes the tracked activities and
		// returns to login.
		app.finishActivities();
		finish();
		startActivity(new Intent(this,LoginActivity.class));
	}
}
