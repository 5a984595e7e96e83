/*
 * Shows a paged list of guide entries of one type for a fixed city code and opens
 * NewsDetailActivity for a tapped entry. The type travels in the fragment arguments so that
 * onCreate can restore it. onCreateView resets paging, styles the list and calls loadData, whose
 * reply reaches handleMessage through the Handler. handleMessage appends parsed rows to the shared
 * strategies list and sets noMoreData on a short page; until then, onPullUpToRefresh keeps
 * advancing pageIndex.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.StrategyEntity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.adapter.StrategyAdapter;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略的列表
 * 
 */
@SuppressLint("ValidFragment")
public class StrategyListFragment extends Fragment implements Handler.Callback,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

	private TextView emptyView;
	private PullToRefreshListView listView;

	private StrategyAdapter adapter;

	/**
	 * Backing list shared with the adapter; onCreateView clears it and handleMessage appends to
	 * it.
	 */
	private ArrayList<StrategyEntity> strategies = new ArrayList<StrategyEntity>();

	private static final int MSG_LOAD = 1;

	private int pageIndex = 1;

	private static final int PAGE_SIZE = 10;

	/**
	 * Set once a page returns fewer than PAGE_SIZE rows; only onCreateView resets it.
	 */
	private boolean noMoreData = false;

	private Handler handler = new Handler(this);

	private String type;

	// The framework recreates the fragment after a rotation or process restore with this
	// constructor; the type comes back from the arguments.
	public StrategyListFragment() {
	}

	/**
	 * Stores type in both the field and the arguments Bundle; onCreate then overwrites the field
	 * from the arguments.
	 */
	public StrategyListFragment(String type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_refresh_listview, null);

		emptyView = (TextView) view.findViewById(R.id.nodata);

		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);

		// Rows on the inner ListView are separated by a transparent divider 20 pixels high.
		ListView refreshListView = listView.getRefreshableView();
		refreshListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		refreshListView.setDividerHeight(20);

		adapter = new StrategyAdapter(getActivity(), strategies);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		// Each new view starts again from page 1 with an empty list.
		pageIndex = 1;
		noMoreData = false;
		strategies.clear();
		loadData();

		return view;
	}

	// 加载数据
	private void loadData() {

		// 请求参数
		Map<String, String> map = new HashMap<String, String>();
		// cityCode is fixed, and every call sends the current pageIndex; the parameters are
		// wrapped under code M0334 in the same two Gson steps as the other lists.
		map.put("type", type);
		map.put("cityCode", "3402");
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(PAGE_SIZE));

		List<Map<String, String>> listParams = CommonUtils.toSingleEntryMaps(map);
		RequestData requestBodyParams = CommonUtils.createRequestWithNewId("M0334", new Gson()
				.toJson(listParams));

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
		// Every reply ends the refresh, whatever its code or body, so the spinner always stops.
		listView.onRefreshComplete();

		// Only "0000" counts as success. Any other code shows the server message as a toast and
		// leaves the list as it was; the failed page is asked for again on the next pull.
		if ("0000".equals(result.getCode())) {

			String resultData = result.getData().toString();

			if (!TextUtils.isEmpty(resultData) && !"null".equals(resultData)) {
				try {
					// Rows are only appended here; onCreateView clears the list before the first
					// request.
					if (msg.what == MSG_LOAD) {

						JSONArray resultDataArray = new JSONArray(resultData);

						for (int i = 0; i < resultDataArray.length(); i++) {

							JSONObject dataObject = resultDataArray
									.getJSONObject(i);

							StrategyEntity entity = new StrategyEntity();

							// Every key read below must be present; getString throws JSONException
							// on a missing one, parsing stops, and earlier rows stay in the list.
							entity.setId(dataObject.getString("pageId"));
							entity.setTitle(dataObject.getString("title"));
							entity.setTime(dataObject
									.getString("publishTime"));
							entity.setLinkUrl(dataObject.getString("linkUrl"));
							entity.setImageUrl(dataObject
									.getString("imageUrl"));
							entity.setDesc(dataObject.getString("desc"));
							entity.setIsComment(dataObject
									.getString("isComment"));
							strategies.add(entity);
						}

						// Example: 10 rows keep noMoreData false and restore the loading footer; 3
						// rows set it, so the next pull-up only closes the spinner.
						if (resultDataArray.length() < PAGE_SIZE) {

							noMoreData = true;

							listView.getLoadingLayoutProxy()
									.setLoadingDrawable(null);
							listView.getLoadingLayoutProxy().setRefreshingLabel(
									"");

						} else {
							listView.getLoadingLayoutProxy()
									.setLoadingDrawable(
											getResources().getDrawable(
													2131165292));
							listView.getLoadingLayoutProxy().setRefreshingLabel(
									"正在加载中...");

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Also reached for an empty or "null" body. Unlike EventListFragment, pageIndex is not
			// stepped back then, so the next pull asks for the following page.
			if (strategies.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

		} else {
			BaseToast.showToastNotRepeat(getActivity(), result.getMessage(), 2000);
			if (pageIndex > 1) {
				pageIndex--;
			}
		}

		return false;
	}

	/**
	 * Left empty: the list only pulls from the end.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

		// Example: after page 1 returns 10 rows, a pull sets pageIndex to 2 and the load runs one
		// second later.
		if (!noMoreData) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		StrategyEntity entity = (StrategyEntity) parent
				.getItemAtPosition(position);

		// Sends mode 0 along with the row's id, link, comment flag, title, description and image
		// as extras.
		Intent i = new Intent(getActivity(), NewsDetailActivity.class);
		i.putExtra("mode", 0);
		i.putExtra("id", entity.getId());
		i.putExtra("linkUrl", entity.getLinkUrl());
		i.putExtra("isComment", entity.getIsComment());
		i.putExtra("title", entity.getTitle());
		i.putExtra("desc", entity.getDesc());
		i.putExtra("image", entity.getImageUrl());

		startActivity(i);
	}

}
