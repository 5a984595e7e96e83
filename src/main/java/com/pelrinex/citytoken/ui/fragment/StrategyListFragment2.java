/*
 * Shows a paged list of StrategyEntity items for one type, fetched PAGE_SIZE rows at a time and
 * appended when the user pulls up at the end of the list. onCreateView resets paging and calls
 * loadData, which sends the request with handler as its callback. handleMessage parses the reply
 * into strategies, which the adapter was built with, and refreshes the adapter. onPullUpToRefresh
 * moves pageIndex forward before loading, and handleMessage moves it back after an error code. A
 * short page sets hasNoMore, so later pulls only end the refresh, and a tapped row opens
 * NewsDetailActivity with that item's fields as extras.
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
 * Silences the lint check on fragment constructors, which the one-argument constructor would
 * trigger; that constructor also stores the type in the arguments.
 */
@SuppressLint("ValidFragment")
public class StrategyListFragment2 extends Fragment implements
		Handler.Callback, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Passed with each request as its message code and matched in the switch in handleMessage.
	 */
	private static final int MSG_LOAD_LIST = 1;

	/**
	 * Rows asked for per request; a reply with fewer rows than this marks the last page.
	 */
	private static final int PAGE_SIZE = 10;

	private PullToRefreshListView listView;
	private TextView emptyView;
	private StrategyAdapter adapter;
	/**
	 * Handed to the adapter in onCreateView; handleMessage appends each parsed page here and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<StrategyEntity> strategies = new ArrayList<>();
	/**
	 * 1-based page number; onPullUpToRefresh raises it before the request goes out, and an error
	 * reply lowers it, but never below 1.
	 */
	private int pageIndex = 1;
	/**
	 * Once true, onPullUpToRefresh stops asking for pages until onCreateView resets it.
	 */
	private boolean hasNoMore = false;
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the fragment, sends
	 * replies to handleMessage, and also runs the delayed page loads.
	 */
	private Handler handler = new Handler(this);

	private String type;

	// The framework recreates the fragment after a rotation or process restore with this
	// constructor; the type comes back from the arguments.
	public StrategyListFragment2() {
	}

	public StrategyListFragment2(String type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both constructors store the type in the arguments, so reading it back here gives the
		// same value after the no-argument re-creation.
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refresh_listview, null);
		emptyView = (TextView) view.findViewById(R.id.nodata);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		// Only the pull-up gesture at the end starts a refresh, so onPullUpToRefresh is the only
		// refresh callback that does work.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		ListView actualListView = listView.getRefreshableView();
		actualListView
				.setDivider(getResources().getDrawable(android.R.color.transparent));
		// setDividerHeight takes pixels, so rows are 20 px apart with a transparent divider.
		actualListView.setDividerHeight(20);

		adapter = new StrategyAdapter(getActivity(),
				strategies);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Each new view starts again from page 1 with an empty list.
		pageIndex = 1;
		hasNoMore = false;
		strategies.clear();
		loadData();
		return view;
	}

	/**
	 * The parameters are turned into single-entry maps and passed through new Gson().toJson(...). They are
	 * wrapped in a request for "M110402", and that request is passed through new Gson().toJson(...) again
	 * as "data".
	 */
	private void loadData() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("type", type);
		parameters.put("cityCode", "3402");
		parameters.put("pageIndex", String.valueOf(pageIndex));
		parameters.put("pageSize", String.valueOf(PAGE_SIZE));
		List<Map<String, String>> para = CommonUtils.toSingleEntryMaps(parameters);
		RequestData requestData = CommonUtils.createRequestWithNewId("M110402",new Gson().toJson(para));
		Map<String, String> requestNewsParams = new HashMap<>();
		requestNewsParams.put("key", "");
		requestNewsParams.put("data", new Gson().toJson(requestData));
		// The handler and MSG_LOAD_LIST go with the request; handleMessage expects msg.obj to be
		// an ApiResult.
		new ServerRequest(getActivity(), "", requestNewsParams, handler, MSG_LOAD_LIST ,AppConstants.MODE_ONE,true,"获取数据...").send();

	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;
		// Every reply ends the refresh, whatever its code or body, so the spinner always stops.
		listView.onRefreshComplete();
		// Only "0000" counts as success; every other code goes to the toast branch.
		if ("0000".equals(apiResult.getResultCode())) {
			String resultStr = apiResult.getResultData().toString();
			// An empty body or the literal text "null" skips parsing, but the empty view is still
			// updated below.
			if (!TextUtils.isEmpty(resultStr) && !"null".equals(resultStr)) {
				try {
					switch (msg.what) {
					case MSG_LOAD_LIST:
						// getString throws JSONException when a key is missing. Rows added before
						// the bad element stay in the list, and the page-size check below is
						// skipped for that reply.
						JSONArray array = new JSONArray(resultStr);
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							StrategyEntity info = new StrategyEntity();
							info.setId(item.getString("pageId"));
							info.setTitle(item.getString("title"));
							info.setTime(item.getString("publishTime"));
							info.setLinkUrl(item.getString("linkUrl"));
							info.setImageUrl(item.getString("imageUrl"));
							info.setDesc(item.getString("desc"));
							info.setIsComment(item.getString("isComment"));
							strategies.add(info);
						}
						// Example: page 3 returns 4 rows, and 4 < 10, so hasNoMore becomes true
						// and the loading drawable and label are cleared. A full page of 10
						// restores the drawable and the loading label.
						if (array.length() < PAGE_SIZE) {
							hasNoMore = true;
							listView.getLoadingLayoutProxy().setLoadingDrawable(
									null);
							listView.getLoadingLayoutProxy().setRefreshingLabel(
									"");
						} else {
							listView.getLoadingLayoutProxy().setLoadingDrawable(
									getResources().getDrawable(
											2131165292));
							listView.getLoadingLayoutProxy().setRefreshingLabel(
									"正在加载中...");
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The empty view depends only on the total count, so a later empty page keeps the
			// earlier rows on screen.
			if (strategies.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Any other code shows the server message for 2000 ms. The list stays unchanged, and
			// the failed page is asked for again on the next pull.
			BaseToast.showToastNotRepeat(getActivity(),
					apiResult.getResultMessage(), 2000);
			// Page 1 is never lowered, so a failed first load asks for page 1 again.
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
		// Returning false lets the Handler's own handleMessage run as well, but the plain Handler
		// built here adds nothing.
		return false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// only loading more from the end is used
	}

	/**
	 * Loads the next page one second later while more pages are expected; otherwise only
	 * completes the refresh.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!hasNoMore) {
			// Raised before the delay so the delayed loadData reads the next page number.
			pageIndex++;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}, 1000L);
		} else {
			// Posted, so the refresh completes after this callback has returned.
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
		// The row comes from the parent's adapter, and its fields are copied one by one into the
		// detail intent.
		StrategyEntity entity = (StrategyEntity) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("id", entity.getId());
		intent.putExtra("linkUrl", entity.getLinkUrl());
		intent.putExtra("isComment", entity.getIsComment());
		intent.putExtra("title", entity.getTitle());
		intent.putExtra("desc", entity.getDesc());
		intent.putExtra("image", entity.getImageUrl());
		startActivity(intent);
	}
}
