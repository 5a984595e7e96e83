/*
 * Shows a paged list of car services for one type id and opens a detail screen for a tapped row.
 * onCreateView wires the pull-to-refresh list to an adapter over the shared entities list, then
 * calls loadData. loadData sends a request, and the reply comes back through the Handler to
 * handleMessage. handleMessage appends the parsed rows and updates pageCount, which
 * onPullUpToRefresh compares with pageIndex to decide whether to request another page.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.entity.CarServiceEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.CarServiceDetailActivity;
import com.pelrinex.citytoken.ui.adapter.CarServiceAdapter;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车服务的列表
 * 
 */
@SuppressLint("ValidFragment")
public class CarServiceListFragment extends BaseCityFragment implements
		Handler.Callback, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	private TextView emptyView;
	private PullToRefreshListView listView;

	private CarServiceAdapter adapter;

	/**
	 * Backing list shared with the adapter; handleMessage appends to it and then notifies the
	 * adapter, so the adapter must be built over this same instance.
	 */
	private ArrayList<CarServiceEntity> entities = new ArrayList<CarServiceEntity>();

	public static final int MSG_LOAD = 1;

	/**
	 * 1-based page sent by loadData; the pull handlers change it before each request.
	 */
	private int pageIndex = 1;

	private static final int PAGE_SIZE = 10;

	/**
	 * Highest page known to exist: pageIndex after a short reply, pageIndex + 1 after a full one.
	 * It stays 0 until a successful non-empty reply, so pull-up requests nothing before that.
	 */
	private int pageCount = 0;

	private String typeId;

	private Handler handler;

	public static final int STATUS_NONE = 0;

	public static final int STATUS_LOADING = 1;

	public static final int STATUS_ERROR = 2;

	/**
	 * The Handler is built with this fragment as its callback, so server replies reach
	 * handleMessage on the looper of the thread that constructs the fragment.
	 */
	public CarServiceListFragment(String typeId) {
		this.typeId = typeId;
		handler = new Handler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_refresh_listview, null);

		emptyView = (TextView) view.findViewById(R.id.nodata);

		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);

		adapter = new CarServiceAdapter(getActivity(), entities);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		loadData();

		return view;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {

		// 请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("typeId", typeId);
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(PAGE_SIZE));

		// The parameters become a list of one-entry maps, are serialised with Gson and wrapped in
		// a RequestData under code M0508, and that is serialised again as the data field.
		List<Map<String, String>> listParams = CommonUtils.toSingleEntryMaps(map);
		RequestData requestBodyParams = CommonUtils.createRequestWithNewId("M0508",
				new Gson().toJson(listParams));

		// 服务器参数
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("key", "");
		requestData.put("data", new Gson().toJson(requestBodyParams));

		// 请求列表数据
		new ServerRequest(getActivity(), "", requestData, handler, MSG_LOAD,
				AppConstants.MODE_ONE, true, "获取数据...").send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is expected to be the ApiResult delivered for MSG_LOAD; the refresh is ended
		// first so the footer spinner stops on every reply.
		ApiResult apiResult = (ApiResult) msg.obj;
		switch (msg.what) {
		case MSG_LOAD:

			listView.onRefreshComplete();
			// Only code "0000" parses rows; any other code shows the empty view whatever the list
			// holds.
			if ("0000".equals(apiResult.getCode())) {
				String resultData = apiResult.getData().toString();
				// 解析更多数据
				if (!TextUtils.isEmpty(resultData)
						&& !"null".equals(resultData)) {
					try {
						JSONArray resultDataArray = new JSONArray(resultData);

						// Fewer than PAGE_SIZE rows hides the loading footer and marks this page as
						// the last; onPullUpToRefresh reads pageCount to decide whether more pages load.
						if (resultDataArray.length() < PAGE_SIZE) {
							pageCount = pageIndex;

							listView.getLoadingLayoutProxy().setLoadingDrawable(
									null);

							listView.getLoadingLayoutProxy().setRefreshingLabel(
									"");

						} else {
							// Worked case: page 1 returns 10 rows, so pageCount becomes 2 and the
							// next pull-up requests page 2; if page 2 returns 4 rows, pageCount
							// stays 2 and further pulls only close the spinner.
							pageCount = pageIndex + 1;

							listView.getLoadingLayoutProxy().setLoadingDrawable(
									getResources().getDrawable(
											2131165292));
							listView.getLoadingLayoutProxy().setRefreshingLabel(
									"正在加载中...");
						}

						for (int i = 0; i < resultDataArray.length(); i++) {

							JSONObject dataObject = resultDataArray
									.getJSONObject(i);

							CarServiceEntity entity = new CarServiceEntity();
							// getString throws JSONException when a key is missing; parsing then
							// stops and rows added before the bad one stay in the list.
							entity.setId(dataObject.getString("serviceId"));
							entity.setImageUrl(dataObject
									.getString("logoImageUrl"));
							entity.setName(dataObject.getString("serviceName"));
							entity.setAddress(dataObject.getString("address"));

							// 新列表中保存列表项
							entities.add(entity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (entities.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Resets to the first page and reloads after a one-second delay on the handler.
		pageIndex = 1;

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// A further page is requested only while pageCount is ahead of pageIndex; otherwise the
		// spinner is closed on a later handler turn without any request.
		if (pageCount > pageIndex) {
			pageIndex++;

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}, 1000);

		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		CarServiceEntity entity = (CarServiceEntity) parent
				.getItemAtPosition(position);

		// getItemAtPosition can return null, for example for a header row, and such taps open
		// nothing; the detail screen gets the service id as the "id" extra.
		if (entity != null) {
			Intent i = new Intent(getActivity(), CarServiceDetailActivity.class);

			i.putExtra("id", entity.getId());

			startActivity(i);
		}

	}

}
