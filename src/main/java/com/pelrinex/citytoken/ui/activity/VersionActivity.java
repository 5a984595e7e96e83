/*
 * Shows the current version by joining the now_version string resource with the "VERSION_NAME"
 * value read through getSecureString on the application.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.base.BaseCityActivity;

/**
 * 描述 ：显示当前版本号
 *
 */
public class VersionActivity extends BaseCityActivity {

	private CityTokenApplication application;
	
	private TextView versionText;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);

		application=(CityTokenApplication)getApplication();
		
		initView();
	}

	private void initView() {
		versionText=(TextView)findViewById(R.id.now_version);
		// If no "VERSION_NAME" value is stored, the default empty string is used, so only the
		// label text is shown.
		versionText.setText(getResources().getString(R.string.now_version)+application.getSecureString("VERSION_NAME", ""));
	}

}
