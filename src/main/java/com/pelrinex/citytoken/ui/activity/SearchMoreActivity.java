/*
 * Shows a paged list of search results for one category, starting from the list and keyword passed
 * in the launching intent and fetching further pages from the server as the user pulls up or
 * submits a new keyword. The text of the first incoming entry picks a numeric category in type,
 * which is sent with every request and decides which detail screen a tap opens. requestSearch
 * sends the query through ServerRequest with message code 17, and handleMessage parses the reply
 * on the handler, rebuilding the list on page 1 or appending on later pages. page, keyword and
 * noMoreData are shared between the pull-up listener, the keyboard search action and the reply
 * handler.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.SearchResultEntity;
import com.pelrinex.citytoken.ui.adapter.SearchResultAdapter;
import com.pelrinex.citytoken.ui.widget.MyEditText;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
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

public class SearchMoreActivity extends BaseCityActivity implements
		Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	@ViewInject(id = R.id.et_home_search)
	private MyEditText searchEditText;
	@ViewInject(id = R.id.back_layout, listenerName = "onClick", methodName = "onClick")
	private LinearLayout backLayout;
	@ViewInject(id = R.id.city_banshi_list)
	private PullToRefreshListView listView;
	@ViewInject(id = R.id.delete_iv, listenerName = "onClick", methodName = "onClick")
	private ImageView deleteButton;
	/**
	 * Recreated in handleMessage when a fresh first page arrives, so code should read this field
	 * each time rather than keep its own reference.
	 */
	private SearchResultAdapter adapter;
	private Handler handler;
	/**
	 * Set once a reply holds fewer than 4 rows; while true, pulling up only ends the refresh
	 * animation without sending a request.
	 */
	private boolean noMoreData = false;
	/**
	 * One-based page number sent as the "start" parameter; raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int page = 1;
	/**
	 * Category code "1" to "5" taken from the incoming first row; it stays empty if that title
	 * matches none, and then no tap opens a detail screen.
	 */
	private String type = "";
	/**
	 * Backing list of the adapter; index 0 holds the title row, so data rows start at index 1.
	 */
	private ArrayList<SearchResultEntity> searchResults;
	/**
	 * Last submitted keyword, reused by load-more so paging follows the query that filled the
	 * list, not whatever is currently typed.
	 */
	private String keyword = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchmore);
		initViews();
		// Only pulling from the end is enabled, so only onPullUpToRefresh (load more) fires and
		// onPullDownToRefresh stays unused.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
	}

	/**
	 * Builds the request for the given key at the current page with a fixed page size of 10 and
	 * wraps it as JSON twice: the parameter list becomes the payload of a RequestData, which is
	 * then serialized into the "data" entry. The reply arrives on handler as message 17.
	 */
	private void requestSearch(String key) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("key",  key);
		params.put("size", "10");
		params.put("start", String.valueOf(page));
		// Splits the parameter map into a list of one-entry maps, the shape serialized as the
		// request payload.
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
		RequestData data = CommonUtils.createRequestWithNewId("M0621", new Gson().toJson(list));
		Map<String,String> dict = new  HashMap<String,String>();
		dict.put("key","");
		dict.put("data", new Gson().toJson(data));
		// The last argument is the text shown in the progress indicator while the request runs.
		new ServerRequest(this, "", dict, handler,
				17, AppConstants.MODE_ONE, true,
				"搜索中...").send();
	}

	/**
	 * Reads the intent extras "searchlist" and "searchMore"; both must be present and the list
	 * non-empty, since get(0) and length() are called on them directly.
	 */
	private void initViews() {
		searchResults = (ArrayList<SearchResultEntity>) getIntent()
				.getSerializableExtra("searchlist");
		// The title text of the first row selects the category in the order of this chain: for
		// example, the third label yields type "3".
		if (searchResults.get(0).getSearchTitle().equals("办事大厅")) {
			type = "1";
		}else if (searchResults.get(0).getSearchTitle().equals("办事指南")) {
			type = "2";
		}else if (searchResults.get(0).getSearchTitle().equals("城市黄页")) {
			type = "3";
		}else if (searchResults.get(0).getSearchTitle().equals("城市快讯")) {
			type = "4";
		}else if (searchResults.get(0).getSearchTitle().equals("办事攻略")) {
			type = "5";
		}
		handler = new Handler(this);
		keyword = getIntent().getStringExtra("searchMore");
		searchEditText.setText(keyword);
		// Puts the cursor at the end of the prefilled keyword.
		searchEditText.setSelection(getIntent().getStringExtra("searchMore").length());
		adapter = new SearchResultAdapter(this, searchResults,keyword);
		listView.setAdapter(adapter);
		// Toggles the clear button: visible whenever the field has text, gone when it is empty.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		/**
		 * 键盘搜索响应处理
		 */
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action is handled; other actions return false so
				// default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputManager = (InputMethodManager)(searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
					inputManager.hideSoftInputFromWindow(SearchMoreActivity.this.getWindow().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					if (!searchEditText.getText().toString().trim().equals("")) {
						keyword = searchEditText.getText().toString();
						// A new keyword restarts paging at page 1 and re-enables load-more, so the
						// reply replaces the list instead of appending to it.
						page = 1;
						noMoreData = false;
						requestSearch(searchEditText.getText()
								.toString());
						return true;
					} else {
						// Blank or whitespace-only input shows a prompt, sends nothing and falls
						// through to return false.
						BaseToast.showToastNotRepeat(SearchMoreActivity.this,
								"请输入搜索内容。", 2000);
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			InputMethodManager inputManager = (InputMethodManager)(searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
			inputManager.hideSoftInputFromWindow(SearchMoreActivity.this.getWindow().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.delete_iv:
			// Clearing the text also hides the clear button through the text watcher.
			searchEditText.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The message object is cast to ApiResult; any result code other than "0000" takes the
		// error branch at the end.
		ApiResult result = (ApiResult) msg.obj;
		if ("0000".equals(result.getResultCode())) {
			if (msg.what == 17) {
				if ("0000".equals(result.getResultCode())) {
					// The rows are a JSON array held as a string under "value"; a missing key
					// yields "" and parsing it then throws.
					String json = JSONUtils.getString(result.getResultData(),
							"value", "");
					JSONArray array = null;
					try {
						array = new JSONArray(json);
						// On page 1 with rows, the old list is cleared and a title row for the
						// current type is put back at index 0 before the rows are appended; with
						// no rows the current list stays and a toast is shown.
						if (page == 1) {
							if (array.length() > 0) {
								searchResults.clear();
								if (type.equals("1")) {
									SearchResultEntity searchEntity = new SearchResultEntity();
									searchEntity.setSearchTitle("办事大厅");
									searchEntity.setIsTitle(true);
									searchResults.add(0, searchEntity );
								}else if (type.equals("2")) {
									SearchResultEntity searchEntity = new SearchResultEntity();
									searchEntity.setSearchTitle("办事指南");
									searchEntity.setIsTitle(true);
									searchResults.add(0, searchEntity );
								}else if (type.equals("3")) {
									SearchResultEntity searchEntity = new SearchResultEntity();
									searchEntity.setSearchTitle("城市黄页");
									searchEntity.setType("0");
									searchEntity.setIsTitle(true);
									searchResults.add(0, searchEntity );
								}else if (type.equals("4")) {
									SearchResultEntity searchEntity = new SearchResultEntity();
									searchEntity.setSearchTitle("城市快讯");
									searchEntity.setIsTitle(true);
									searchResults.add(0, searchEntity );
								}else if (type.equals("5")) {
									SearchResultEntity searchEntity = new SearchResultEntity();
									searchEntity.setSearchTitle("办事攻略");
									searchEntity.setIsTitle(true);
									searchResults.add(0, searchEntity );
								}
								// A new adapter is set for the first page so the list view shows
								// the rebuilt list from the top.
								adapter = new SearchResultAdapter(this,
										searchResults,keyword);
								listView.setAdapter(adapter);
							} else {
								BaseToast.showToastNotRepeat(this, "无搜索结果",
										2000);
								return true;
							}
						}
						// Each row needs the keys id, customUrl, mobilePhone, url, isComment and
						// serviceName; a missing key throws JSONException and stops appending at
						// that row, keeping the rows added before it.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							SearchResultEntity searchResultEntity = new SearchResultEntity();
							searchResultEntity.setId(obj.getString("id"));
							searchResultEntity.setCustomUrl(obj
									.getString("customUrl"));
							searchResultEntity.setPhoneNumber(obj
									.getString("mobilePhone"));
							searchResultEntity.setJumpUrl(obj.getString("url"));
							searchResultEntity.setIsComment(obj.getString("isComment"));
							// Category 3 rows get type "0", as does the title row built for that
							// category above.
							if (type.equals("3")) {
								searchResultEntity.setType("0");
							}
							searchResultEntity.setSearchTitle(obj
									.getString("serviceName"));
							searchResults.add(searchResultEntity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (array == null) {
							array = new JSONArray();
						}
					}
					// Runs after both a successful parse and a parse failure, so the list redraws
					// and the pull-up animation ends either way.
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					// A page with fewer than 4 rows ends paging, even though 10 are requested.
					// noMoreData is set here and is reset by a new keyword search.
					if (array.length() < 4) {
						noMoreData = true;
						// 截断"上拉加载更多"
						listView.getLoadingLayoutProxy().setLoadingDrawable(
								null);
						// 重新设置"上拉加载更多"文字说明
						listView.getLoadingLayoutProxy().setRefreshingLabel("");
					} else {
						// With 4 or more rows the loading icon and label are restored, undoing an
						// earlier end-of-list state.
						listView.getLoadingLayoutProxy().setLoadingDrawable(
								getResources().getDrawable(
										R.drawable.home_pull_refresh));
						listView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在加载中...");
					}
				}
			}
		} else {
			listView.onRefreshComplete();
			// A failed load-more rolls the page back: a failure while fetching page 3 leaves page
			// at 2, so the next pull asks for page 3 again. Page 1 is never lowered.
			if (page > 1) {
				page = page - 1;
			}
			BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list index is position minus 1, and index 0 is the title row, so a tap at position 1
		// opens nothing and a tap at position 3 opens searchResults.get(2).
		if ((position - 1)!=0) {
			if (type.equals("1")) {
				Intent intent = new Intent(this,WorkHallGuideActivity.class);
				intent.putExtra("title",searchResults.get(position - 1).getSearchTitle());
				intent.putExtra("work_id", searchResults.get(position - 1).getId());
				intent.putExtra("link_url",searchResults.get(position - 1).getJumpUrl());
				intent.putExtra("apply_link_url",searchResults.get(position - 1).getCustomUrl());
				// The phone number field is passed under the "serviceState" key.
				intent.putExtra("serviceState", searchResults.get(position - 1).getPhoneNumber());
				startActivity(intent);
			}else if (type.equals("2")) {
				Intent intent = new Intent(this,WorkDictionaryGuideActivity.class);
		    	intent.putExtra("serviceId", searchResults.get(position - 1).getId());
				startActivity(intent);
			}else if (type.equals("3")) {
				Intent intent = new Intent(this, OrganizationDetailActivity.class);
				intent.putExtra("orgId",searchResults.get(position - 1).getId());
				startActivity(intent);
			}else if (type.equals("4")) {
				Intent intent = new Intent(this, NewsDetailActivity.class);
				// Categories 4 and 5 open the same detail screen, told apart by mode 1 versus mode
				// 0.
				intent.putExtra("mode", 1);
				intent.putExtra("id", searchResults.get(position - 1).getId());
				intent.putExtra("linkUrl",searchResults.get(position - 1).getJumpUrl());
				intent.putExtra("title",searchResults.get(position - 1).getSearchTitle());
				intent.putExtra("isComment",  searchResults.get(position - 1).getIsComment());
				intent.putExtra("desc", "");
				intent.putExtra("image","");
				startActivity(intent);
			}else if (type.equals("5")) {
				Intent intent = new Intent(this, NewsDetailActivity.class);
				intent.putExtra("id", searchResults.get(position - 1).getId());
				intent.putExtra("mode", 0);
				intent.putExtra("linkUrl",searchResults.get(position - 1).getJumpUrl());
				intent.putExtra("title",searchResults.get(position - 1).getSearchTitle());
				intent.putExtra("isComment",  searchResults.get(position - 1).getIsComment());
				intent.putExtra("desc", "");
				intent.putExtra("image","");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Load-more raises page first, then sends the request after a one-second delay using the
		// stored keyword.
		if (!noMoreData) {
			page = page + 1;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestSearch(keyword);
				}

			}, 1000);
		} else {
			// Completing the refresh is posted to the handler, so it runs after this callback has
			// returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}

			});
		}
	}

}
