/*
 * Shows the outcome of a submitted application: the service number and check time from the
 * launching intent are formatted into string resources, and the appState code picks the status
 * label.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;

public class WorkResultActivity extends BaseCityActivity {
	@ViewInject(id = R.id.result_status_tv)
	private TextView statusText;
	@ViewInject(id = R.id.work_no_tv)
	private TextView workNoText;
	@ViewInject(id = R.id.work_time_tv)
	private TextView workTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_result);

		/**
		 * 申办成功、表单提交成功的信息提示页面
		 */
		Bundle bundle = getIntent().getExtras();
		// Extras are required; without them bundle is null and this call throws.
		String appState = bundle.getString("appState");
		String serviceNo = bundle.getString("serviceNo");
		String checkTime = bundle.getString("checkTime");

		workNoText.setText(getString(R.string.work_apply_no_hint, serviceNo));
		workTimeText.setText(getString(R.string.work_apply_time_hint, checkTime));

		// Only codes -2, -1, 0, 1, 2, 5 and 8 have labels; any other or missing code leaves the
		// status text as the layout sets it.
		if ("-2".equals(appState)) {
			statusText.setText("正在预审");
		} else if ("-1".equals(appState)) {
			statusText.setText("预审未通过");
		} else if ("0".equals(appState)) {
			statusText.setText("预审通过");
		} else if ("1".equals(appState)) {
			statusText.setText("提交成功");
		} else if ("2".equals(appState)) {
			statusText.setText("办理中");
		} else if ("5".equals(appState)) {
			statusText.setText("办理完成");
		} else if ("8".equals(appState)) {
			statusText.setText("办理异常");
		}
	}
}
