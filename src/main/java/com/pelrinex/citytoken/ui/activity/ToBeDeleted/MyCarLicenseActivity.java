/*
 * Shows the signed-in user's driving-licence summary and a paged list of records, filled from two
 * server requests whose results come back as Messages to this activity's Handler. onCreate starts
 * the driver-info request and the first page request. When the user pulls up at the end of the
 * list, pageNo is incremented and the next page is requested after a one-second delay.
 * handleMessage branches on msg.what: record pages go into the records list that backs the
 * adapter, and driver info fills the header views. pageNo and allLoaded are shared by the pull
 * handler, the request builder and the response handler.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.DriverRecordInfo;
import com.pelrinex.citytoken.entity.MyDriverInfoEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.DriverRecordAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 - 驾驶证
 * 
 */
public class MyCarLicenseActivity extends BaseActivity implements Callback, OnRefreshListener2 {
	/**
	 * Used as both the request code handed to ServerRequest and the msg.what value that
	 * handleMessage switches on.
	 */
	private static final int REQUEST_RECORDS = 0;
	private static final int REQUEST_DRIVER_INFO = 1;// 加载驾驶员信息
	/**
	 * Uses this activity as its Callback, so both request codes end up in handleMessage.
	 */
	private Handler handler;
	@ViewInject(id = R.id.user_name_tv)
	private TextView userNameTv;// 用户姓名
	@ViewInject(id = R.id.car_license_no_tv)
	private TextView carLicenseNoTv;
	@ViewInject(id = R.id.total_score_tv)
	private TextView totalScoreTv;// 总分
	@ViewInject(id = R.id.clear_score_date_tv)
	private TextView clearScoreDateTv;// 清分日期
	@ViewInject(id = R.id.car_license_status_tv)
	private TextView carLicenseStatusTv;// 状态
	@ViewInject(id = R.id.vaild_date_tv)
	private TextView validDateTv;// 有效日期
	@ViewInject(id = R.id.nodata)
	private TextView noDataTv;
	@ViewInject(id = R.id.notice_tv)
	private TextView noticeTv;
	@ViewInject(id = R.id.organization_list)
	private PullToRefreshListView organizationList;
	/**
	 * Holds the same records list it was built with, so the list is changed in place and then
	 * notifyDataSetChanged is called.
	 */
	private DriverRecordAdapter recordAdapter;// 违章记录适配器
	private MyDriverInfoEntity driverInfo;
	private ArrayList<DriverRecordInfo> records = new ArrayList<DriverRecordInfo>();
	/**
	 * Set once a page returns fewer than PAGE_SIZE items, which stops further page requests from
	 * the pull-up handler.
	 */
	private boolean allLoaded = false;// 是否已全部加载完毕
	/**
	 * One-based page index, read by requestRecords. It is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int pageNo = 1;
	private static final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_license);
		handler = new Handler(this);
		// Issued before the view setup below; its result is applied to the header views only in
		// handleMessage.
		requestDriverInfo();
		userNameTv.setText(app.getUserName());
		// Only pulling from the end triggers a refresh, so onPullUpToRefresh is the path that
		// runs.
		organizationList.setMode(Mode.PULL_FROM_END);
		organizationList.setOnRefreshListener(this);
		noDataTv.setVisibility(View.GONE);
		recordAdapter = new DriverRecordAdapter(this, records);
		organizationList.setAdapter(recordAdapter);
		requestRecords();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending LoadMoreTask and any queued responses so none run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (!allLoaded) {
			// Incremented before the delayed request because requestRecords reads pageNo when it
			// builds its parameters.
			pageNo++;
			// 延迟加载下一页数据
			handler.postDelayed(new LoadMoreTask(this), 1000);
		} else {
			// Posted rather than called directly so the refresh indicator resets after this
			// refresh callback has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					organizationList.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		String data = "";
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case REQUEST_RECORDS:
			// "0000" is the success code; any other code goes to the else branch, which rolls back
			// the page.
			if ("0000".equals(result.getCode())) {
				data = result.getData().toString();
				// Skips parsing when the data is empty or is the literal text "null", but the
				// empty-list check below still runs.
				if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
					JSONArray resultArray;
					try {
						resultArray = new JSONArray(data);
						// The first page replaces the list and later pages append. A response for
						// page 1 therefore discards earlier records.
						if (pageNo == 1) {
							records.clear();
						}
						for (int i = 0; i < resultArray.length(); i++) {
							// Catching inside the loop drops only the malformed entry and keeps
							// the rest of the page.
							try {
								JSONObject obj = resultArray.getJSONObject(i);
								DriverRecordInfo recordinfo = new DriverRecordInfo();
								recordinfo.setHPHM(obj.getString("HPHM"));
								recordinfo.setWFKF(obj.getString("WFKF"));
								recordinfo.setWFSJ(obj.getString("WFSJ"));
								records.add(recordinfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						organizationList.onRefreshComplete();
						// With PAGE_SIZE 10, a page of 7 items sets allLoaded and blanks the
						// footer's drawable and label. A full page of 10 keeps loading enabled, so
						// the next pull fetches a page that may be empty, and 0 < 10 then ends
						// paging.
						if (resultArray.length() < PAGE_SIZE) {
							allLoaded = true;
							organizationList.getLoadingLayoutProxy().setLoadingDrawable(null);
							organizationList.getLoadingLayoutProxy().setRefreshingLabel("");
						} else {
							organizationList.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(2130837523));
							organizationList.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						organizationList.onRefreshComplete();
						BaseToast.showToastNotRepeat(this, "数据解析失败", 2000);
					}
				}
				// No records hides both the list and the notice and shows the no-data view
				// instead.
				if (records.size() == 0) {
					noticeTv.setVisibility(View.GONE);
					organizationList.setVisibility(View.GONE);
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					noticeTv.setVisibility(View.VISIBLE);
					organizationList.setVisibility(View.VISIBLE);
					noDataTv.setVisibility(View.GONE);
					recordAdapter.notifyDataSetChanged();
				}
			} else {
				// Rolling back means the next pull asks for the same page again; page 1 is never
				// lowered.
				if (pageNo > 1) {
					pageNo--;
				}
				organizationList.onRefreshComplete();
				BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
			}
			break;
		case REQUEST_DRIVER_INFO:
			if ("0000".equals(result.getCode())) {
				driverInfo = new MyDriverInfoEntity();
				driverInfo.setIsShowDriverNotice(false);
				data = result.getData().toString();
				// A missing pointsum falls back to "0", so the score text always has a number.
				driverInfo.setDriverFen("累计记分：" + JSONUtils.getString(data, "pointsum", "0") + "分");
				driverInfo.setDriverTime("清分日期：" + JSONUtils.getString(data, "qfrq", ""));
				driverInfo.setDabh(JSONUtils.getString(data, "dabh", "0"));
				driverInfo.setPointsum(JSONUtils.getString(data, "pointsum", "0"));
				driverInfo.setQfrq(JSONUtils.getString(data, "qfrq", ""));
				driverInfo.setZt(JSONUtils.getString(data, "zt", ""));
				driverInfo.setYxqs(JSONUtils.getString(data, "yxqs", ""));
				driverInfo.setYxqz(JSONUtils.getString(data, "yxqz", ""));
				carLicenseNoTv.setText(getString(R.string.car_license_no_hint, driverInfo.getDabh()));
				String content = getString(R.string.car_license_score_hint, driverInfo.getPointsum());
				SpannableString ss = new SpannableString(content);
				int contentLength = content.length();
				// Enlarges every character except the last one. For content of length 4, the end
				// index is 3, so characters 0 to 2 are doubled in size and character 3 stays
				// normal.
				ss.setSpan(new RelativeSizeSpan(2.0f), 0, contentLength - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				totalScoreTv.setText(ss);
				clearScoreDateTv.setText(driverInfo.getQfrq());
				carLicenseStatusTv.setText(driverInfo.getZt());
				validDateTv.setText(getString(R.string.vaild_date_format, driverInfo.getYxqs(), driverInfo.getYxqz()));
			} else {
				BaseToast.showToastNotRepeat(this, "您还没有驾照数据", 2000);
			}
			break;
		default:
			break;
		}
		// Returning false lets Handler also run its own handleMessage after this callback.
		return false;
	}

	/**
	 * 请求数据
	 */
	final void requestRecords() {
		// The parameters are wrapped as single-entry maps, serialized with Gson and placed in a
		// RequestData under service code M0603.
		Map<String, String> parma = new HashMap<String, String>();
		parma.put("userid", app.getLoginUserId());
		parma.put("pageNo", String.valueOf(pageNo));
		parma.put("pageSize", String.valueOf(PAGE_SIZE));

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(parma);
		String tableJson = new com.google.gson.Gson().toJson(list);
		RequestData request = CommonUtils.createRequestWithNewId("M0603", tableJson);

		Map<String, String> param = new HashMap<String, String>();
		param.put("key", "");
		// The outer form sends the serialized request under "data" with an empty "key".
		param.put("data", new com.google.gson.Gson().toJson(request));
		ServerRequest httpTask = new ServerRequest(MyCarLicenseActivity.this, "", param, handler, REQUEST_RECORDS, AppConstants.MODE_ONE, true, "获取数据...");
		httpTask.execute();
	}

	/**
	 * 请求用户驾驶员信息
	 */
	private void requestDriverInfo() {
		Map<String, String> userParam = new HashMap<String, String>();
		userParam.put("userId", app.getLoginUserId());
		List<Map<String, String>> userList = CommonUtils.toSingleEntryMaps(userParam);
		String userListJson = new com.google.gson.Gson().toJson(userList);
		RequestData userRequest = CommonUtils.createRequestWithNewId("M110021", userListJson);
		Map<String, String> userParams = new HashMap<String, String>();
		userParams.put("key", "");
		userParams.put("data", new com.google.gson.Gson().toJson(userRequest));
		ServerRequest httpTask = new ServerRequest(MyCarLicenseActivity.this, "", userParams, handler, REQUEST_DRIVER_INFO, AppConstants.MODE_ONE, false, "");
		httpTask.execute();
	}

	/**
	 * Static nested class holding an explicit activity reference. It is posted with a delay and
	 * removed in onDestroy along with the other handler callbacks.
	 */
	private static class LoadMoreTask implements Runnable {
		private final MyCarLicenseActivity activity;

		LoadMoreTask(MyCarLicenseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.requestRecords();
		}
	}
}
