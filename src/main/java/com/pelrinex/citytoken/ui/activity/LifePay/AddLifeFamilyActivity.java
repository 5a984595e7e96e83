/*
 * Lets the logged-in user bind a new family group by name and address, and lists the groups
 * already bound. On create it focuses the name field, asks for the soft keyboard after a short
 * delay, and fetches the bound groups (reply code 16). Save validates input, asks the server
 * whether the name exists (17), and only if the reply says "0" and fewer than four groups are
 * known sends the add request (18). A successful add sets RESULT_OK and finishes. All three
 * replies come back through handleMessage on the one mHandler, told apart by the code passed to
 * ServerRequest.
 */
package com.pelrinex.citytoken.ui.activity.LifePay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.LifeFamilyInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 生活缴费-绑定家庭
 */
public class AddLifeFamilyActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	@ViewInject(id = R.id.bianji_ly)
	private LinearLayout bianji_ly;
	@ViewInject(id = R.id.jiating_et)
	private EditText jiating_et;
	@ViewInject(id = R.id.savebtn, listenerName = "onClick", methodName = "onClick")
	private Button savebtn;
	@ViewInject(id = R.id.sc_scrollview)
	private ScrollView scrollView;
	@ViewInject(id = R.id.ly_root)
	private LinearLayout ly_root;

	@ViewInject(id = R.id.jtaddress_et)
	private EditText jtaddress_et;// 家庭地址

	/**
	 * Stays null until the first reply to code 16 arrives. If a code 17 reply comes before that,
	 * the four-group limit check is skipped.
	 */
	private List<LifeFamilyInfo> groups;// 已经绑定的家庭
	private Handler mHandler;
	private CommonUtils requestHelper;
	@ViewInject(id = R.id.jiatingls_tv)
	private TextView jiatingls_tv;// 已绑定家庭列表
	@ViewInject(id = R.id.jtlstitle_tv)
	private TextView jtlstitle_tv;// 已绑定家庭列表标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lifefamily);
		// Built with this activity as callback, so every reply that ServerRequest posts lands in
		// handleMessage. It must exist before loadFamilyList passes it along.
		mHandler = new Handler(this);
		requestHelper = new CommonUtils(this);

		jiating_et.setFocusable(true);
		jiating_et.setFocusableInTouchMode(true);
		jiating_et.requestFocus();

		// Runs once about one second after creation on the Timer's own thread and then cancels the
		// timer, so the keyboard request is delayed rather than made at once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) jiating_et.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(jiating_et, 0);
				timer.cancel();
			}

		}, 998);

		loadFamilyList();
	}

	/**
	 * 从服务器端获取已经绑定的家庭列表
	 */
	private void loadFamilyList() {
		Map<String, String> pms = new HashMap<String, String>();
		pms.put("userId", app.getLoginUserId());
		// Every request uses the same envelope: the parameters become a list of single-entry maps,
		// are wrapped in a RequestData with the service code, and that RequestData is serialized
		// into "data" next to "key".
		List<Map<String, String>> entry = CommonUtils.toSingleEntryMaps(pms);
		RequestData data = CommonUtils.createRequestWithNewId("M0318", new Gson().toJson(entry));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "YOUR_APP_KEY");
		requestMap.put("data", new Gson().toJson(data));

		new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), requestMap, mHandler, 16,
				AppConstants.MODE_ONE, true, "信息获取中...").send();

	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;
		switch (msg.what) {
		case 16:
			// Created on first use so the size checks below never meet null. On a failed reply the
			// previous entries are kept, because clear only runs on success.
			if (groups == null)
				groups = new ArrayList<LifeFamilyInfo>();
			if ("0000".equals(apiResult.getResultCode())
					&& !StringUtils.isBlank(apiResult.getResultData())) {
				JsonArray res = new JsonParser().parse(apiResult.getResultData()).getAsJsonArray();
				// Cleared before refilling so that a repeated load replaces the list instead of
				// appending duplicates.
				groups.clear();
				for (int i = 0; i < res.size(); i++) {
					JsonObject item = (JsonObject) res.get(i);
					LifeFamilyInfo info = new LifeFamilyInfo();
					info.setId(item.getAsJsonObject().get("groupId").getAsString());
					info.setName(item.getAsJsonObject().get("groupName").getAsString());
					groups.add(info);
				}
			} else {
				BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
			}
			if (groups.size() == 0) {
				jiatingls_tv.setVisibility(View.GONE);
				jtlstitle_tv.setVisibility(View.GONE);

			} else {
				jiatingls_tv.setVisibility(View.VISIBLE);
				jtlstitle_tv.setVisibility(View.VISIBLE);

				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < groups.size(); i++) {
					buffer.append(groups.get(i).getName());
					buffer.append("、");
				}
				// Drops the trailing separator: names A and B build "A、B、", which becomes "A、B".
				// This branch only runs when at least one name was appended, so the buffer is
				// never empty here.
				jiatingls_tv.setText(buffer.substring(0, buffer.length() - 1));

			}
			break;
		case 17:
			if ("0000".equals(apiResult.getResultCode())
					&& !StringUtils.isBlank(apiResult.getResultData())) {
				String res = apiResult.getResultData().toString();
				String isUsed = JSONUtils.getString(res, "isGroupExists", "");
				// Only "0" counts as a free name. Any other value, including the "" default when
				// the field is missing, is reported as an existing family.
				if ("0".equals(isUsed)) {
					if (groups != null) {
						// With four groups already bound, the fifth is refused. Returning here
						// skips addGroup entirely.
						if (groups.size() >= 4) {
							BaseToast.showToastNotRepeat(this, "不能添加过多的家庭组...", 2000);
							return false;
						}
					}
					addGroup();
				} else {
					BaseToast.showToastNotRepeat(this, "家庭已存在...", 2000);
				}
			} else {
				BaseToast.showToastNotRepeat(this, "信息查询失败...", 2000);
			}
			break;

		case 18:
			if ("0000".equals(apiResult.getResultCode())) {
				BaseToast.showToastNotRepeat(this, "信息保存成功...", 2000);
				// RESULT_OK lets the caller tell a completed save from a back press.
				setResult(RESULT_OK);
				finish();
			} else {
				BaseToast.showToastNotRepeat(this, "信息保存失败...", 2000);
			}
			break;
		}

		// Returning false lets the Handler's own handleMessage run too; a plain Handler does
		// nothing there.
		return false;
	}

	/**
	 * 判断当前家庭是否存在
	 */

	private void checkGroupExists() {
		Map<String, String> pms = new HashMap<String, String>();
		pms.put("userId", app.getLoginUserId());
		pms.put("groupName", jiating_et.getText().toString().trim());
		List<Map<String, String>> entry = CommonUtils.toSingleEntryMaps(pms);
		RequestData data = CommonUtils.createRequestWithNewId("M0325", new Gson().toJson(entry));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "YOUR_APP_KEY");
		requestMap.put("data", new Gson().toJson(data));

		new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), requestMap, mHandler, 17,
				AppConstants.MODE_ONE, true, "信息查询中...").send();
	}

	/**
	 * Reached only from the code 17 branch. It reads both fields again at that moment, so text
	 * edited while the check was pending is what gets saved.
	 */
	private void addGroup() {
		Map<String, String> pms = new HashMap<String, String>();
		pms.put("userId", app.getLoginUserId());
		pms.put("groupName", jiating_et.getText().toString().trim());
		pms.put("groupAddress", jtaddress_et.getText().toString().trim());

		List<Map<String, String>> entry = CommonUtils.toSingleEntryMaps(pms);
		RequestData data = CommonUtils.createRequestWithNewId("M110326", new Gson().toJson(entry));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "YOUR_APP_KEY");
		requestMap.put("data", new Gson().toJson(data));

		new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), requestMap, mHandler, 18,
				AppConstants.MODE_ONE, true, "信息提交中...").send();
	}

	/**
	 * 验证输入
	 */
	private boolean validateInput() {
		// The name is checked before the network, so an empty name shows its message even when
		// offline.
		if (StringUtils.isBlank(jiating_et.getText().toString())) {
			BaseToast.showToastNotRepeat(this, "家庭名称不能空~", 2000);
			return false;
		}

		if (!requestHelper.isNetworkAvailable()) {
			BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savebtn:// 保存
			if (validateInput()) {
				// 验证通过后交服务器检查家庭是否已存在
				checkGroupExists();
			}
			break;

		}
	}
}
