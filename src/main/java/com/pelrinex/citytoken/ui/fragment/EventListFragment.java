/*
 * Shows a paged list of event entries for one event id, filtered by an isOutDate flag, and opens
 * NewsDetailActivity for a tapped entry. onCreateView picks the adapter variant from the category
 * and calls loadData for page 1. The reply comes back through the Handler to handleMessage, which
 * parses the rows into the shared events list. onPullUpToRefresh advances pageIndex and reloads
 * until a short page sets noMoreData, and handleMessage moves pageIndex back when a later page
 * comes back empty or fails.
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
import com.pelrinex.citytoken.entity.NewsEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.adapter.NewsAdapter;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * 获取新闻列表
 * 
 */
@SuppressLint("ValidFragment")
public class EventListFragment extends BaseCityFragment implements Handler.Callback,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

	private TextView emptyView;
	private PullToRefreshListView listView;

	private NewsAdapter adapter;

	/**
	 * Backing list shared with the adapter; it is cleared only when page 1 is parsed and appended
	 * to for later pages.
	 */
	private ArrayList<NewsEntity> events = new ArrayList<NewsEntity>();

	private static final int MSG_LOAD = 0;

	private int pageIndex = 1;

	private static final int PAGE_SIZE = 10;

	/**
	 * Sent as isOutDate with every request; EventTabFragment passes "0" or "1".
	 */
	private String outDateFlag;

	private String eventId;

	private String category;

	/**
	 * Set once a page returns fewer than PAGE_SIZE rows; from then on pull-up only closes the
	 * spinner. Nothing in this class resets it.
	 */
	private boolean noMoreData = false;

	/**
	 * Built at field initialisation with this fragment as its callback, so replies reach
	 * handleMessage on the constructing thread's looper.
	 */
	private Handler handler = new Handler(this);

	public EventListFragment(String eventId, String outDateFlag, String category) {
		this.eventId = eventId;
		this.outDateFlag = outDateFlag;
		this.category = category;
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

		// The special category gets adapter variant 2 and every other category gets variant 1;
		// onItemClick checks the same string.
		if ("蓝天救援".equals(category)) {
			adapter = new NewsAdapter(getActivity(), events, 2);
		} else {
			adapter = new NewsAdapter(getActivity(), events, 1);
		}

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		loadData(eventId, outDateFlag);

		return view;
	}

	private void loadData(String eventId, String isOutDate) {

		// 新闻参数
		Map<String, String> map = new HashMap<String, String>();
		// Each call sends the current pageIndex, so callers move pageIndex before calling; the
		// parameters are wrapped under code C0002 in the same two Gson steps as the other lists.
		map.put("id", eventId);
		map.put("pageSize", String.valueOf(PAGE_SIZE));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("isOutDate", isOutDate);

		List<Map<String, String>> listParams = CommonUtils.toSingleEntryMaps(map);
		RequestData requestBodyParams = CommonUtils.createRequestWithNewId("C0002",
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
		ApiResult result = (ApiResult) msg.obj;

		// Any code other than "0000" toasts the server message and steps pageIndex back, so the
		// next pull asks for the same page again.
		if ("0000".equals(result.getCode())) {

			String resultData = result.getData().toString();

			if (!TextUtils.isEmpty(resultData) && !"null".equals(resultData)) {
				try {

					if (msg.what == MSG_LOAD) {
						// Clearing on page 1 keeps a reload of the first page from duplicating
						// rows.
						if (pageIndex == 1) {
							events.clear();
						}

						JSONArray resultDataArray = new JSONArray(resultData);

						for (int i = 0; i < resultDataArray.length(); i++) {

							JSONObject dataObject = resultDataArray
									.getJSONObject(i);

							NewsEntity entity = new NewsEntity();
							entity.setId(dataObject.getString("id"));
							entity.setTitle(dataObject.getString("title"));
							entity.setDesc(dataObject.getString("description"));
							entity.setImageUrl(dataObject.getString("imgUrl"));
							entity.setLinkUrl(dataObject.getString("linkUrl"));
							entity.setStatus(dataObject.getString("isOutDate"));
							entity.setIsFind(JSONUtils.getString(dataObject,
									"isFind", ""));
							entity.setIsComment(dataObject
									.getString("isComment"));

							// When both times are present the text is start, then 至, then end; for
							// example "A" and "B" give "A至B". If either is empty, the time is
							// blank.
							String startTime = dataObject
									.getString("startTime");
							String endTime = dataObject.getString("endTime");

							if (!TextUtils.isEmpty(startTime)
									&& !TextUtils.isEmpty(endTime)) {
								entity.setTime(startTime + "至" + endTime);
							} else {
								entity.setTime("");
							}

							events.add(entity);
						}

						if (events.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();

							listView.onRefreshComplete();

							// Example: a page of 10 rows keeps paging on; a page of 7 sets
							// noMoreData and clears the footer drawable and label.
							if (resultDataArray.length() < PAGE_SIZE) {

								noMoreData = true;

								listView.getLoadingLayoutProxy()
										.setLoadingDrawable(null);
								listView.getLoadingLayoutProxy()
										.setRefreshingLabel("");

							} else {
								listView.getLoadingLayoutProxy()
										.setLoadingDrawable(
												getResources().getDrawable(
														2131165292));
								listView.getLoadingLayoutProxy()
										.setRefreshingLabel("正在加载中...");
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (pageIndex > 1) {
				pageIndex--;
			}

			// Runs for every successful reply, including an empty body or a JSON error, so the
			// spinner stops and the empty view matches the list.
			listView.onRefreshComplete();
			if (events.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

		} else {
			BaseToast.showToastNotRepeat(getActivity(), result.getMessage(), 2000);
			listView.onRefreshComplete();
			if (pageIndex > 1) {
				pageIndex--;
			}
		}

		return false;
	}

	/**
	 * Left empty: the list is set to PULL_FROM_END, so only pull-up starts a load.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

		if (!noMoreData) {
			pageIndex++;

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData(eventId, outDateFlag);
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
		NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);

		// Status holds the row's isOutDate value; in the special category a row with "1" only
		// shows a toast and opens nothing.
		if ("1".equals(entity.getStatus()) && "蓝天救援".equals(category)) {
			BaseToast.showToastNotRepeat(getActivity(), "此救援已关闭", 2000);
		} else {

			// The row's id, link, title, description, image and comment flag go as extras,
			// together with the fixed action string.
			Intent i = new Intent(getActivity(), NewsDetailActivity.class);
			i.setAction("kuaixundetail");
			i.putExtra("id", entity.getId());
			i.putExtra("linkUrl", entity.getLinkUrl());
			i.putExtra("title", entity.getTitle());
			i.putExtra("desc", entity.getDesc());
			i.putExtra("image", entity.getImageUrl());
			i.putExtra("isComment", entity.getIsComment());

			startActivity(i);
		}
	}
}
