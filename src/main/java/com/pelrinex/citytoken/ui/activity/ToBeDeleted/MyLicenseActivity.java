/*
 * Lists certificate types and opens LicenseDetailActivity for the one tapped, passing its id and
 * name as extras. The list starts with three built-in entries added before the adapter is created.
 * A server request for certificate types can append more entries to the same list; the response is
 * handled in handleMessage, which then calls notifyDataSetChanged.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.CertificateEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.CertificateAdapter;
import com.pelrinex.citytoken.ui.activity.LicenseDetailActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的证件
 * 
 */
public class MyLicenseActivity extends BaseActivity implements Callback, OnItemClickListener {
	/**
	 * Shared between the request code passed to ServerRequest and the msg.what value checked in
	 * handleMessage.
	 */
	private static final int REQUEST_LICENSES = 0;// 请求证件类型
	@ViewInject(id = R.id.my_license_list_view)
	private ListView licenseListView;
	private Handler handler;
	/**
	 * Owned by this activity and passed to CertificateAdapter, so any change must be followed by
	 * adapter.notifyDataSetChanged.
	 */
	private ArrayList<CertificateEntity> licenses = new ArrayList<CertificateEntity>();
	private CertificateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_license);
		handler = new Handler(this);
		// Runs before the adapter is built so the first layout already shows the three default
		// entries.
		addDefaultLicenses();
		adapter = new CertificateAdapter(this, licenses);
		licenseListView.setAdapter(adapter);
		licenseListView.setOnItemClickListener(this);
	}

	/**
	 * 添加默认的三种证件类型
	 */
	private void addDefaultLicenses() {
		CertificateEntity license1 = new CertificateEntity();
		license1.setId("1");
		license1.setName("户口证");
		licenses.add(license1);
		CertificateEntity license2 = new CertificateEntity();
		license2.setId("2");
		license2.setName("身份证");
		licenses.add(license2);
		CertificateEntity license3 = new CertificateEntity();
		license3.setId("3");
		license3.setName("居住证");
		licenses.add(license3);
	}

	/**
	 * 获取所有证件类型
	 */
	private void requestLicenses() {
		Map<String, String> userParam = new HashMap<String, String>();
		userParam.put("userId", app.getLoginUserId());
		List<Map<String, String>> userList = CommonUtils.toSingleEntryMaps(userParam);
		String userListJson = new com.google.gson.Gson().toJson(userList);
		// The user id is wrapped as single-entry maps and serialized with Gson under service code
		// M0108.
		RequestData userRequest = CommonUtils.createRequestWithNewId("M0108", userListJson);
		Map<String, String> userParams = new HashMap<String, String>();
		userParams.put("key", "");
		userParams.put("data", new com.google.gson.Gson().toJson(userRequest));
		ServerRequest httpTask = new ServerRequest(MyLicenseActivity.this, "", userParams, handler, REQUEST_LICENSES, AppConstants.MODE_ONE, true, "获取数据...");
		httpTask.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		String data;
		JSONObject obj;
		JSONArray resultArray;
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case REQUEST_LICENSES:
			if ("0000".equals(result.getCode())) {
				data = result.getData().toString();
				if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
					try {
						// Returned entries are appended after the defaults without checking ids,
						// so a returned id of "1" would show twice.
						resultArray = new JSONArray(data);
						// A missing certificateId or certificateName ends the loop with a
						// JSONException. Entries added before it stay in the list, but
						// notifyDataSetChanged is not reached.
						for (int i = 0; i < resultArray.length(); i++) {
							obj = resultArray.getJSONObject(i);
							CertificateEntity entity = new CertificateEntity();
							entity.setId(obj.getString("certificateId"));
							entity.setName(obj.getString("certificateName"));
							licenses.add(entity);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item from the adapter, not from licenses by index, so the row that was clicked
		// is the one whose id is passed on.
		CertificateEntity entity = (CertificateEntity) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, LicenseDetailActivity.class);
		intent.putExtra("certificateId", entity.getId());
		intent.putExtra("certificateName", entity.getName());
		startActivity(intent);
	}
}
