/*
 * Shows the logged-in user's green-channel applications as a paged list that grows when the user
 * pulls up from the end. loadEntities sends a paged request, and the reply arrives in
 * handleMessage tagged 16. handleMessage parses the JSON array into entityList, which the adapter
 * shares, and uses the page length to decide whether more pages exist. pageIndex and isLastPage
 * hold the paging state: a pull-up increments the page, while a pull-down or a refresh broadcast
 * resets it to 1 so the next reply replaces the list. Tapping an entry opens either the material
 * screen or the detail screen.
 */
package com.pelrinex.citytoken.ui.activity.GreenChannel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.GreenApplyDetailEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.GreenApplyAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
 * "绿色申请" "我的申请"List
 */
public class GreenApplyHomeActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
	
	/**
	 * Rows requested per page; a reply with fewer rows than this marks the last page.
	 */
	private static final int PAGE_SIZE = 10;
	
	@ViewInject(id = R.id.list_view)
	private PullToRefreshListView listView;
	@ViewInject(id = R.id.nodata)
	private TextView noDataView;
	
	@ViewInject(id = R.id.btn_apply, listenerName = "onClick", methodName = "onClick")
	private Button applyButton;
	
	private GreenApplyAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference, so handleMessage changes it in place and
	 * then calls notifyDataSetChanged.
	 */
	private List<GreenApplyDetailEntity> entityList = new ArrayList<GreenApplyDetailEntity>();
	private Handler handler;
	/**
	 * Set by handleMessage; when true, a pull-up only ends the refresh animation instead of
	 * requesting another page.
	 */
	private boolean isLastPage = false;
	/**
	 * One-based page number sent with each request; handleMessage also reads it, and a value of 1
	 * there means the list is cleared before new rows are added.
	 */
	private int pageIndex = 1;
	RefreshReceiver refreshReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_apply);
		
		// Replies from ServerRequest come back through this handler into handleMessage, and the
		// delayed pull-to-refresh loads are posted on it too.
		handler = new Handler(this);
		
		// 上拉刷新
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		
		// 加载数据
		new Handler().postDelayed(new Runnable() {
			// Posting with zero delay runs the first load after onCreate returns, once the adapter
			// and item listener below are attached.
			public void run() {
				loadEntities();
			}
		}, 0);
		
		adapter = new GreenApplyAdapter(this, entityList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Any screen that broadcasts this action, such as the two result screens when destroyed,
		// makes the list reload from page 1; the receiver is unregistered in onDestroy.
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter=new IntentFilter();
	    filter.addAction("android.intent.action.BROADCAST_REFRESHGREENAPPLY");
	    registerReceiver(refreshReceiver, filter);
	}
	
	/**
	 * 测试添加数据
	 */
	private void addSampleEntities() {
		GreenApplyDetailEntity greenApplyEntity = new GreenApplyDetailEntity();
		greenApplyEntity.setId("1111111111");
		greenApplyEntity.setState("处理中");
		entityList.add(greenApplyEntity);
		
		greenApplyEntity = new GreenApplyDetailEntity();
		greenApplyEntity.setId("222222222");
		greenApplyEntity.setState("处理中");
		entityList.add(greenApplyEntity);
		
		greenApplyEntity = new GreenApplyDetailEntity();
		greenApplyEntity.setId("333333333");
		greenApplyEntity.setState("处理中");
		entityList.add(greenApplyEntity);
		
		greenApplyEntity = new GreenApplyDetailEntity();
		greenApplyEntity.setId("44444444");
		greenApplyEntity.setState("处理中");
		entityList.add(greenApplyEntity);
		
	}
	class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resetting pageIndex before loading makes handleMessage clear the list, so the reload
			// replaces the entries rather than appending to them.
			if (intent.getAction().equals("android.intent.action.BROADCAST_REFRESHGREENAPPLY")){
				// 加载数据
				pageIndex = 1;
				loadEntities();
			}
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;
		// Only replies tagged 16, the code loadEntities passes to ServerRequest, are handled here.
		if (msg.what != 16) {
			return false;
		}
		JSONArray data = null;
		// Only result code 0000 is parsed; any other code shows the reply's message as a toast and
		// leaves the list as it is.
		if ("0000".equals(apiResult.getResultCode())) {
			String datas = apiResult.getResultData().toString();
			// An empty body or the literal text null adds nothing, and data stays null, which
			// later counts as the last page.
			if (!TextUtils.isEmpty(datas) && !"null".equals(datas)) {
				try {
					// Clearing happens only once the reply is known to carry data, so page 1
					// replaces earlier rows while later pages append.
					if (pageIndex == 1) {
						entityList.clear();
					}
					data = new JSONArray(datas);
					for (int i = 0; i < data.length(); i++) {
						JSONObject entityObj = data.getJSONObject(i);
						GreenApplyDetailEntity entity = new GreenApplyDetailEntity();
						entity.setId(entityObj.getString("id"));
						entity.setState(entityObj.getString("state"));
						entity.setClsj(entityObj.getString("clsj"));
						entity.setClyj(entityObj.getString("clyj"));
						// checkid is optional and defaults to an empty string, but the four fields
						// above use getString, so a missing one throws and ends the loop; rows
						// added before that stay in the list.
						entity.setCheckid(JSONUtils.getString(entityObj, "checkid", ""));
						entityList.add(entity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
		}
		// With no rows at all, the placeholder text replaces the list.
		if (entityList.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// For example, a reply of 7 rows is below PAGE_SIZE 10, so isLastPage becomes true and
			// the pull-up indicator loses its icon and label; a full 10 rows restores them so
			// another page can be pulled.
			if (data == null || data.length() < PAGE_SIZE) {
				isLastPage = true;
				listView.getLoadingLayoutProxy().setLoadingDrawable(null);
				listView.getLoadingLayoutProxy().setRefreshingLabel("");
			} else {
				isLastPage = false;
				listView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.arrow2));
				listView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
			}
		}
		
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_apply) {
			startActivity(new Intent(this, GreenApplyXieyiActivity.class));
		}
		
	}
	
	/**
	 * Shows a toast and returns false when commUtils reports no network.
	 */
	private boolean checkNetwork() {
		if (!commUtils.isNetworkAvailable()) {
			BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
			return false;
		}
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GreenApplyDetailEntity entity = (GreenApplyDetailEntity) parent.getItemAtPosition(position);
		if (checkNetwork()) {
			Intent intent;
			// A state of -1 opens the screen for adding material, and every other state opens the
			// detail screen; both receive the application id as greenChannelId.
			if ("-1".equals((entity.getState()))) {
				intent = new Intent(this, GreenApplyAddMaterialActivity.class);
			} else {
				intent = new Intent(this, GreenApplyDetailActivity.class);
			}
			intent.putExtra("greenChannelId", entity.getId());
			startActivity(intent);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Starting over at page 1 makes the next reply replace the list; the load waits one second
		// on handler.
		pageIndex = 1;
		handler.postDelayed(new Runnable() {
			public void run() {
				loadEntities();
			}
		}, 1000);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (!isLastPage) {
			// The page number advances before the request so that the reply is appended as the
			// next page.
			pageIndex++;
			handler.postDelayed(new Runnable() {
				public void run() {
					loadEntities();
				}
			}, 1000);
		} else {
			// On the last page no request is made, and posting the completion ends the loading
			// indicator after this callback returns.
			handler.post(new Runnable() {
				public void run() {
					listView.onRefreshComplete();
				}
			});
		}
	}
	
	/**
	 * 加载我的绿色申请列表
	 */
	private void loadEntities() {
		// Puts userid, pageIndex and pageSize in a map and passes it through
		// CommonUtils.toSingleEntryMaps. Gson serializes the result as the body of a RequestData
		// under code L1014, and Gson serializes that again into the data parameter; the reply
		// reaches handleMessage tagged 16.
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("userid", app.getLoginUserId());
		datas.put("pageIndex", String.valueOf(pageIndex));
		datas.put("pageSize", String.valueOf(PAGE_SIZE));
		List<Map<String, String>> datasMap = CommonUtils.toSingleEntryMaps(datas);
		RequestData requestData = CommonUtils.createRequestWithNewId("L1014",// 绿色申请首页列表
		        new com.google.gson.Gson().toJson(datasMap));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new com.google.gson.Gson().toJson(requestData));
		new ServerRequest(this, "", params, handler, 16, AppConstants.MODE_ONE, true, "获取数据...").send();
	}
	
}
