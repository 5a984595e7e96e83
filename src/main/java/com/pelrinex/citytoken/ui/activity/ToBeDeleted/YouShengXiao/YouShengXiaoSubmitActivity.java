/*
 * Shows the result of submitting an application on a single screen. onCreate reads two
 * serializable extras and shows a "submitting" state, then checks the network; when it is
 * available, submitApply sets a state value on the info, serializes it with Gson and starts a
 * ServerRequest. The reply comes back to handleMessage through the Handler built on this activity,
 * which updates the image, title and description and sets resultState to "1" or "2". The title-bar
 * back button and the hardware back key both read resultState to decide whether to call
 * app.finishActivities before finishing.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouShengXiaoSubmitActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	public TextView backTv;

	private Handler handler;
	private CommonUtils apiHelper;
	private com.google.gson.Gson gson = new com.google.gson.Gson();

	private XiaoshengchuVerifyEntity verifyEntity;
	private XiaoShengChuInfo submitInfo;
	private String resultState = "0";// '0'提交中、'1'报名成功、'2'报名失败

	@ViewInject(id = R.id.result_img)
	private ImageView resultImg;
	@ViewInject(id = R.id.result_title_tv)
	private TextView resultTitleTv;
	@ViewInject(id = R.id.result_des_tv)
	private TextView resultDesTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_sheng_xiao_submit);
		app.addActivity(this);

		handler = new Handler(this);
		apiHelper = new CommonUtils(this);

		// If the "xscsubmitinfo" extra is missing, submitApply sends nothing, so the screen stays
		// in the submitting state with resultState "0".
		verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
		submitInfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");

		resultImg.setImageResource(R.mipmap.rzshibai_icon);
		resultTitleTv.setText("正在提交申请，请稍等!");
		resultDesTv.setText("");
		resultState = "0";
		checkNetworkAndSubmit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		// Any code other than "0000" counts as failure for every request. Success only updates the
		// screen for id 16, the id passed to ServerRequest in submitApply.
		if ("0000".equals(result.getCode())) {
			result.getData().toString();
			try {
				switch (msg.what) {
				case 16: // 提交报名请求
					resultState = "1";
					resultImg.setImageResource(R.mipmap.commit_success_icon);
					resultTitleTv.setText("恭喜报名成功!");
					resultDesTv.setText(result.getMessage());
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			resultState = "2";
			resultImg.setImageResource(R.mipmap.commit_error_icon);
			resultTitleTv.setText("很抱歉报名失败!");
			resultDesTv.setText(result.getMessage());
		}
		// Returning false lets the Handler's own handleMessage run as well, which for a plain
		// Handler adds nothing.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			// Only after a successful submission does leaving this screen also call
			// app.finishActivities; this activity registered itself with app in onCreate.
			if ("1".equals(resultState)) {
				app.finishActivities();
			}
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 检查网络并提交报名请求
	 */
	private void checkNetworkAndSubmit() {
		// Without a network no request is made, and resultState becomes "2", so back then only
		// finishes this activity.
		if (apiHelper.isNetworkAvailable()) {
			submitApply();
		} else {
			resultImg.setImageResource(R.mipmap.rzshibai_icon);
			resultTitleTv.setText("网络未连接，请先连接网络!");
			resultDesTv.setText("");
			resultState = "2";
			BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 重写返回键
			if ("1".equals(resultState)) {
				app.finishActivities();
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交报名请求
	 */
	private void submitApply() {
		if (submitInfo != null) {
			// Example: houseType "0" with hasParents "1" and commonSuccess "1" sends state "1",
			// and any other combination under "0" sends "0". houseType "2" sends "1" only when
			// otheType is "4". Any other houseType keeps whatever state the info already had.
			if ("0".equals(submitInfo.getHouseType())) {
				if ("1".equals(submitInfo.getHasParents())) {// 有父母
					if ("1".equals(submitInfo.getCommonSuccess())) {
						submitInfo.setState("1");
						submitInfo.setCommonSuccess("1");
					} else {
						submitInfo.setState("0");
					}
				} else {// 无父母
					submitInfo.setState("0");
				}
			} else if ("2".equals(submitInfo.getHouseType())) {
				if ("4".equals(submitInfo.getOtheType())) {
					submitInfo.setState("1");
				} else {
					submitInfo.setState("0");
				}
			}
			String applyInfo = gson.toJson(submitInfo);
			Logger.log("fw", "applyInfo==>" + applyInfo);

			Map<String, String> keyValue = new HashMap<String, String>();
			keyValue.put("applyInfo", applyInfo); // 报名信息
			keyValue.put("userid", app.getLoginUserId());
			// The payload is nested twice: the parameter list is JSON-encoded into a RequestData
			// with code "YSX008", and that RequestData is JSON-encoded again under "data" next to
			// an empty "key".
			List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(keyValue);
			RequestData data = CommonUtils.createRequestWithNewId("YSX008", new com.google.gson.Gson().toJson(params));
			Map<String, String> paramsResult = new HashMap<String, String>();
			paramsResult.put("key", "");
			paramsResult.put("data", new com.google.gson.Gson().toJson(data));
			// Passing handler with what 16 routes the reply to handleMessage on this activity.
			new ServerRequest(this, "", paramsResult, handler, 16, AppConstants.MODE_ONE, true, "正在提交报名信息...").start();
		}
	}

}
