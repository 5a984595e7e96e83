/*
 * Runs a keyword search screen: the user types a term or taps a saved keyword, the term goes to
 * the server in one request, and the reply fills five sectioned result lists whose rows open
 * detail screens. A search can start from the IME search key, a tapped history row, or a "keyword"
 * intent extra read in onResume; each of these sets fromHistory and then calls search(). The reply
 * comes back through handler into handleMessage, which rebuilds the five adapters over the shared
 * result lists and appends the parsed items, each tagged with a type code. It then puts a heading
 * row first in each list that has items. onItemClick reads those same lists by row position and
 * uses the type code to choose the screen to open, while clearing the input hides the results and
 * shows the stored history again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.SearchHistoryStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.SearchResultEntity;
import com.pelrinex.citytoken.ui.adapter.SearchHistoryAdapter;
import com.pelrinex.citytoken.ui.adapter.SearchResultWithMoreAdapter;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.ui.widget.MyEditText;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Handler callback, click listener and item-click listener for all five result
 * lists, so onClick and onItemClick branch on the view id.
 */
public class SearchActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing lists for the five result sections. The adapters built in handleMessage wrap these
	 * same list objects, which lets onItemClick index them directly with the clicked row position.
	 * After a reply with items, index 0 of a list is a heading row.
	 */
	private ArrayList<SearchResultEntity> yellowPagesResults = new ArrayList<SearchResultEntity>();
	private ArrayList<SearchResultEntity> dictionaryResults = new ArrayList<SearchResultEntity>();
	private ArrayList<SearchResultEntity> strategyResults = new ArrayList<SearchResultEntity>();
	private ArrayList<SearchResultEntity> newsResults = new ArrayList<SearchResultEntity>();
	private ArrayList<SearchResultEntity> serviceResults = new ArrayList<SearchResultEntity>();

	@ViewInject(id = R.id.city_search_list)
	private ListViewInScrollView yellowPagesList;
	@ViewInject(id = R.id.zidian_search_list)
	private ListViewInScrollView dictionaryList;
	@ViewInject(id = R.id.gonglue_search_list)
	private ListViewInScrollView strategyList;
	@ViewInject(id = R.id.kuaixun_search_list)
	private ListViewInScrollView newsList;
	@ViewInject(id = R.id.city_banshi_list)
	private ListViewInScrollView serviceList;
	@ViewInject(id = R.id.back_layout, methodName = "onClick", listenerName = "onClick")
	private LinearLayout backLayout;
	// 搜索编辑框
	@ViewInject(id = R.id.et_home_search)
	private MyEditText searchInput;
	// 尚未搜索
	@ViewInject(id = R.id.rl_icon)
	private RelativeLayout iconLayout;
	/**
	 * Built in initViews with this activity as its callback, so replies to search() arrive in
	 * handleMessage.
	 */
	private Handler handler;
	@ViewInject(id = R.id.delete_iv, methodName = "onClick", listenerName = "onClick")
	private ImageView clearButton;
	// 历史记录
	private ArrayList<String> historyKeywords;
	// 搜索历史列表
	@ViewInject(id = R.id.search_hislist)
	private ListViewInScrollView historyList;
	private SearchHistoryAdapter historyAdapter;
	private SearchResultWithMoreAdapter yellowPagesAdapter;
	private SearchResultWithMoreAdapter dictionaryAdapter;
	private SearchResultWithMoreAdapter strategyAdapter;
	private SearchResultWithMoreAdapter newsAdapter;
	private SearchResultWithMoreAdapter serviceAdapter;
	private SearchHistoryStore historyStore;
	// 标记 如果是在历史记录点击的（因为点击历史记录刷新界面）
	private boolean fromHistory;
	/**
	 * Last history keyword tapped. Used as the adapter keyword while fromHistory is true.
	 */
	private String keyword;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first. A non-empty "keyword" extra is stored in
		// history and searched once, then removed from the intent so later returns keep the
		// current input and results.
		if (getIntent() != null && getIntent().getStringExtra("keyword") != null
				&& !getIntent().getStringExtra("keyword").equals("")) {
			searchInput.setText(getIntent().getStringExtra("keyword"));
			historyStore.addSearchHistory(searchInput.getText().toString());
			iconLayout.setVisibility(View.GONE);
			fromHistory = false;
			historyList.setVisibility(View.GONE);
			search(searchInput.getText().toString());
			getIntent().removeExtra("keyword");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
	}

	// 加载历史记录
	private void showSearchHistory() {
		// Only a null history hides the list here. A non-null but empty history still makes the
		// list visible, and the text watcher hides it again when the size is 0.
		if (historyStore.getSearchHistory(SearchActivity.this) == null) {
			historyList.setVisibility(View.GONE);
		} else {
			historyList.setVisibility(View.VISIBLE);
			// The adapter is rebuilt over the list just fetched, so historyKeywords always holds
			// the same list the history rows show, and the history click listener indexes into it.
			historyKeywords = historyStore.getSearchHistory(SearchActivity.this);
			if (historyKeywords != null) {
				historyAdapter = new SearchHistoryAdapter(SearchActivity.this, historyKeywords);
				historyList.setAdapter(historyAdapter);
			}
		}
	}

	/**
	 * Wraps the term as a one-element JSON array of {"search": term}, passes it to
	 * CommonUtils.createRequestWithNewId with a fixed code, then serializes the returned
	 * RequestData again as the "data" parameter.
	 */
	private void search(String search) {
		Map<String, String> paramsData = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("search", search);
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		datas.add(params);
		Gson gson = new Gson();
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"M010701", gson.toJson(datas));
		paramsData.put("key", "");
		paramsData.put("data", gson.toJson(requestData));
		// The 17 passed here is the message code that handleMessage switches on. If the two values
		// differ, the reply is ignored.
		new ServerRequest(this, "", paramsData, handler, 17, AppConstants.MODE_ONE, true, "搜索中...").send();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.finish();
			break;
		case R.id.delete_iv:
			searchInput.setText("");
			break;
		}
	}

	/**
	 * Creates handler before anything can call search(). historyStore is only created near the end
	 * of this method, so showSearchHistory must stay after it.
	 */
	private void initViews() {
		handler = new Handler(this);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 当移动到最后一条的时候 最后一条是清空列表
				if (position == historyKeywords.size()) {
					// The footer is added after every keyword row, so its position equals the
					// keyword count. With 3 keywords, positions 0 to 2 are keywords and position 3
					// is the footer, which clears the history.
					historyStore.clearSearchHistory(historyStore.getSearchHistory(SearchActivity.this));
					historyList.setVisibility(View.GONE);
					CommonUtils.hideKeyboard(SearchActivity.this);
				} else {
					iconLayout.setVisibility(View.GONE);
					// Set fromHistory before setText so handleMessage labels the results with the tapped
					// keyword rather than whatever the input holds when the response arrives.
					fromHistory = true;
					keyword = historyKeywords.get(position);
					// Calling setText fires onTextChanged with non-empty text, which only shows
					// the clear button, so the result lists are not hidden before the search runs.
					searchInput.setText(keyword);
					// 将光标置于编辑框末尾
					searchInput.setSelection(keyword.length());
					historyList.setVisibility(View.GONE);
					// 按照相应的关键字搜索
					search(historyKeywords.get(position));
				}
			}
		});
		searchInput.requestFocus();
		searchInput.addTextChangedListener(new TextWatcher() {
			// Reacts only to the change to or from empty text. Any non-empty text just shows the
			// clear button and leaves old results visible until a new reply replaces them.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					// Empty input, whether typed or set by the clear button, returns the screen to
					// its start state: results hidden, icon and history shown.
					yellowPagesList.setVisibility(View.GONE);
					dictionaryList.setVisibility(View.GONE);
					strategyList.setVisibility(View.GONE);
					newsList.setVisibility(View.GONE);
					serviceList.setVisibility(View.GONE);
					showSearchHistory();
					clearButton.setVisibility(View.GONE);
					iconLayout.setVisibility(View.VISIBLE);
					// The null check on historyStore covers text changes that could happen before
					// initViews creates the store.
					if (historyStore == null || historyStore.getSearchHistory(SearchActivity.this) == null || historyStore.getSearchHistory(SearchActivity.this).size() == 0) {
						historyList.setVisibility(View.GONE);
					} else {
						historyList.setVisibility(View.VISIBLE);
						if (historyAdapter != null) {
							historyAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		yellowPagesList.setOnItemClickListener(this);
		dictionaryList.setOnItemClickListener(this);
		strategyList.setOnItemClickListener(this);
		newsList.setOnItemClickListener(this);
		serviceList.setOnItemClickListener(this);
		// Stored under the name "search_history". It is read here and by the history taps, and
		// written by the IME search and onResume.
		historyStore = new SearchHistoryStore(this, "search_history");
		// 给历史记录列表加脚
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footView = inflater.inflate(R.layout.foot_view, null);
		// The footer counts as an extra row after the keywords, which is why the history click
		// listener treats position == size as the footer.
		historyList.addFooterView(footView);
		searchInput
				.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the search action is consumed, returning true. Any other editor
						// action returns false, so its default handling still applies.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getWindow()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Input made only of spaces counts as empty: the user gets a toast and
							// no search is made or saved to history.
							if (searchInput.getText().toString().trim()
									.equals("")) {
								BaseToast.showToastNotRepeat(SearchActivity.this, "请输入搜索内容。", 0);
							} else {
								// The raw, untrimmed text is both saved and searched, so leading
								// or trailing spaces reach the history and the request.
								historyStore.addSearchHistory(searchInput.getText().toString());
								iconLayout.setVisibility(View.GONE);
								// fromHistory is false, so results are labelled with the live input text.
								fromHistory = false;
								historyList.setVisibility(View.GONE);
								// 按全文搜索按键搜索
								search(searchInput.getText().toString());
							}
							return true;
						}
						return false;
					}
				});
		showSearchHistory();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Stays true unless at least one section gets items. In that case the "no results" toast
		// is shown.
		boolean isNull = true;
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case 17:
			// Only result code "0000" is parsed. Any other code, or any other message code, falls
			// through to return false.
			if ("0000".equals(result.getResultCode())) {
				if (fromHistory) {
					// Each adapter gets the label that matches how the search began: the tapped
					// keyword for a history search, otherwise the current input. For example,
					// after tapping "tax" the label is "tax" even if the input changes before the
					// reply arrives.
					serviceAdapter = new SearchResultWithMoreAdapter(this, serviceResults, keyword);
				} else {
					serviceAdapter = new SearchResultWithMoreAdapter(this, serviceResults, searchInput.getText().toString());
				}
				serviceAdapter.clearResults();
				serviceList.setVisibility(View.VISIBLE);
				// All five lists are made visible here, before any items are parsed. Lists that
				// stay empty therefore show only what their empty adapter renders.
				serviceList.setAdapter(serviceAdapter);

				if (fromHistory) {
					yellowPagesAdapter = new SearchResultWithMoreAdapter(this, yellowPagesResults, keyword);
				} else {
					yellowPagesAdapter = new SearchResultWithMoreAdapter(this, yellowPagesResults, searchInput.getText().toString());
				}
				yellowPagesAdapter.clearResults();
				yellowPagesList.setVisibility(View.VISIBLE);
				yellowPagesList.setAdapter(yellowPagesAdapter);

				if (fromHistory) {
					dictionaryAdapter = new SearchResultWithMoreAdapter(this, dictionaryResults, keyword);
				} else {
					dictionaryAdapter = new SearchResultWithMoreAdapter(this, dictionaryResults, searchInput.getText().toString());
				}
				dictionaryAdapter.clearResults();
				dictionaryList.setVisibility(View.VISIBLE);
				dictionaryList.setAdapter(dictionaryAdapter);

				if (fromHistory) {
					strategyAdapter = new SearchResultWithMoreAdapter(this, strategyResults, keyword);
				} else {
					strategyAdapter = new SearchResultWithMoreAdapter(this, strategyResults, searchInput.getText().toString());
				}
				strategyAdapter.clearResults();
				strategyList.setVisibility(View.VISIBLE);
				strategyList.setAdapter(strategyAdapter);

				if (fromHistory) {
					newsAdapter = new SearchResultWithMoreAdapter(this, newsResults, keyword);
				} else {
					newsAdapter = new SearchResultWithMoreAdapter(this, newsResults, searchInput.getText().toString());
				}
				newsAdapter.clearResults();
				newsList.setVisibility(View.VISIBLE);
				newsList.setAdapter(newsAdapter);

				// The reply data is a JSON array of sections. Each section is an object with a
				// "name" that picks the target list and a "value" holding that section's items.
				String info = result.getResultData().toString();
				JsonArray jsonArrayItem;
				jsonArrayItem = new JsonParser().parse(info)
						.getAsJsonArray();
				for (int i = 0; i < jsonArrayItem.size(); i++) {
					// Every section is checked against all five names, so a section whose name
					// matches none of them is skipped without error.
					if (JSONUtils.getString(jsonArrayItem.get(i).toString(), "name", "").equals("政务服务")) {
						String value = JSONUtils.getString(jsonArrayItem.get(i)
								.toString(), "value", "");
						// "value" is read as a string and then parsed again, so the items arrive
						// as a JSON array encoded inside a string.
						JsonArray items = new JsonParser().parse(value).getAsJsonArray();

						for (int j = 0; j < items.size(); j++) {
							SearchResultEntity resultEntity = null;
							JsonObject itemsJson = (JsonObject) items.get(j);
							resultEntity = new SearchResultEntity();
							resultEntity.setPhoneNumber(itemsJson.getAsJsonObject().get("mobilePhone").getAsString());
							resultEntity.setSearchTitle(itemsJson.getAsJsonObject().get("serviceName").getAsString());
							resultEntity.setCustomUrl(itemsJson.getAsJsonObject().get("customUrl").getAsString());
							// This section alone stores customUrl, and it uses type "4".
							// onItemClick later sends customUrl as "apply_link_url".
							resultEntity.setType("4");
							resultEntity.setJumpUrl(itemsJson.getAsJsonObject().get("url").getAsString());
							resultEntity.setId(itemsJson.getAsJsonObject().get("id").getAsString());
							resultEntity.setIsTitle(false);
							serviceResults.add(resultEntity);
							serviceAdapter.notifyDataSetChanged();
						}

					}
					// Items in this section use type "1". This adapter is not notified inside the
					// loop, only when its heading row is inserted below.
					if (JSONUtils.getString(jsonArrayItem.get(i).toString(), "name", "").equals("办事字典")) {
						String value = JSONUtils.getString(jsonArrayItem.get(i)
								.toString(), "value", "");
						JsonArray items = new JsonParser().parse(value).getAsJsonArray();

						for (int j = 0; j < items.size(); j++) {
							SearchResultEntity resultEntity = null;
							JsonObject itemsJson = (JsonObject) items.get(j);
							resultEntity = new SearchResultEntity();
							resultEntity.setPhoneNumber(itemsJson.getAsJsonObject().get("mobilePhone").getAsString());
							resultEntity.setSearchTitle(itemsJson.getAsJsonObject().get("serviceName").getAsString());
							resultEntity.setType("1");
							resultEntity.setJumpUrl(itemsJson.getAsJsonObject().get("url").getAsString());
							resultEntity.setId(itemsJson.getAsJsonObject().get("id").getAsString());
							resultEntity.setIsTitle(false);
							dictionaryResults.add(resultEntity);
						}
					}
					if (JSONUtils.getString(jsonArrayItem.get(i).toString(), "name", "").equals("城市黄页")) {
						String value = JSONUtils.getString(jsonArrayItem.get(i)
								.toString(), "value", "");
						JsonArray items = new JsonParser().parse(value).getAsJsonArray();

						for (int j = 0; j < items.size(); j++) {
							SearchResultEntity resultEntity = null;
							JsonObject itemsJson = (JsonObject) items.get(j);
							resultEntity = new SearchResultEntity();
							resultEntity.setPhoneNumber(itemsJson.getAsJsonObject().get("mobilePhone").getAsString());
							resultEntity.setSearchTitle(itemsJson.getAsJsonObject().get("serviceName").getAsString());
							// Type "0" is the code onItemClick requires before it opens the
							// organization screen with this id.
							resultEntity.setType("0");
							resultEntity.setJumpUrl(itemsJson.getAsJsonObject().get("url").getAsString());
							resultEntity.setId(itemsJson.getAsJsonObject().get("id").getAsString());
							resultEntity.setIsTitle(false);
							yellowPagesResults.add(resultEntity);
							yellowPagesAdapter.notifyDataSetChanged();
						}

					}
					if (JSONUtils.getString(jsonArrayItem.get(i).toString(), "name", "").equals("办事攻略")) {
						String value = JSONUtils.getString(jsonArrayItem.get(i)
								.toString(), "value", "");
						JsonArray items = new JsonParser().parse(value).getAsJsonArray();

						for (int j = 0; j < items.size(); j++) {
							SearchResultEntity resultEntity = null;
							JsonObject itemsJson = (JsonObject) items.get(j);
							resultEntity = new SearchResultEntity();
							resultEntity.setPhoneNumber(itemsJson.getAsJsonObject().get("mobilePhone").getAsString());
							resultEntity.setSearchTitle(itemsJson.getAsJsonObject().get("serviceName").getAsString());
							resultEntity.setType("2");
							resultEntity.setJumpUrl(itemsJson.getAsJsonObject().get("url").getAsString());
							// Any value other than the string "false" counts as commentable. For
							// example, "true" becomes "1" and "false" becomes "0".
							if (itemsJson.getAsJsonObject().get("isComment").getAsString().equals("false")) {
								resultEntity.setIsComment("0");
							} else {
								resultEntity.setIsComment("1");
							}
							resultEntity.setId(itemsJson.getAsJsonObject().get("id").getAsString());
							resultEntity.setIsTitle(false);
							strategyResults.add(resultEntity);
							strategyAdapter.notifyDataSetChanged();
						}

					}
					if (JSONUtils.getString(jsonArrayItem.get(i).toString(), "name", "").equals("城市快讯")) {
						String value = JSONUtils.getString(jsonArrayItem.get(i)
								.toString(), "value", "");
						JsonArray items = new JsonParser().parse(value).getAsJsonArray();
						for (int j = 0; j < items.size(); j++) {
							SearchResultEntity resultEntity = null;
							JsonObject itemsJson = (JsonObject) items.get(j);
							resultEntity = new SearchResultEntity();
							resultEntity.setPhoneNumber(itemsJson.getAsJsonObject().get("mobilePhone").getAsString());
							resultEntity.setSearchTitle(itemsJson.getAsJsonObject().get("serviceName").getAsString());
							resultEntity.setType("3");
							// Same rule as the type "2" section: only "false" maps to "0", and
							// anything else maps to "1".
							if (itemsJson.getAsJsonObject().get("isComment").getAsString().equals("false")) {
								resultEntity.setIsComment("0");
							} else {
								resultEntity.setIsComment("1");
							}
							resultEntity.setJumpUrl(itemsJson.getAsJsonObject().get("url").getAsString());
							resultEntity.setId(itemsJson.getAsJsonObject().get("id").getAsString());
							resultEntity.setIsTitle(false);
							newsResults.add(resultEntity);
							newsAdapter.notifyDataSetChanged();
						}

					}
				}
				// The heading rows are added only after parsing ends, at index 0, which shifts
				// every item down by one. A section with 2 items ends up as size 3, with the
				// heading at position 0 and items at positions 1 and 2.
				if (serviceResults.size() != 0) {
					isNull = false;
					SearchResultEntity entity = new SearchResultEntity();
					// The heading text shown for this list differs from the section name it was
					// parsed from.
					entity.setSearchTitle("办事大厅");
					entity.setIsTitle(true);
					serviceResults.add(0, entity);
					serviceAdapter.notifyDataSetChanged();
				}
				if (yellowPagesResults.size() != 0) {
					isNull = false;
					SearchResultEntity entity = new SearchResultEntity();
					entity.setSearchTitle("城市黄页");
					entity.setIsTitle(true);
					yellowPagesResults.add(0, entity);
					yellowPagesAdapter.notifyDataSetChanged();
				}
				if (dictionaryResults.size() != 0) {
					isNull = false;
					SearchResultEntity entity = new SearchResultEntity();
					entity.setSearchTitle("办事指南");
					entity.setIsTitle(true);
					dictionaryResults.add(0, entity);
					dictionaryAdapter.notifyDataSetChanged();
				}
				if (strategyResults.size() != 0) {
					isNull = false;
					SearchResultEntity entity = new SearchResultEntity();
					entity.setSearchTitle("办事攻略");
					entity.setIsTitle(true);
					strategyResults.add(0, entity);
					strategyAdapter.notifyDataSetChanged();
				}
				if (newsResults.size() != 0) {
					isNull = false;
					SearchResultEntity entity = new SearchResultEntity();
					entity.setSearchTitle("城市快讯");
					entity.setIsTitle(true);
					newsResults.add(0, entity);
					newsAdapter.notifyDataSetChanged();
				}
				// Returning true marks the message as handled by this callback. Every other path
				// reaches the final return false.
				if (isNull) {
					BaseToast
							.showToastNotRepeat(SearchActivity.this, "无搜索结果",
									2000);
					return true;
				}
			}
			break;
		default:

			break;

		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The position indexes straight into the list behind the clicked view, so heading rows,
		// which are flagged by isTitle, must be skipped. The type check then confirms the row came
		// from the matching section.
		switch (adapter.getId()) {
		// 城市黄页
		case R.id.city_search_list:
			if (!yellowPagesResults.get(position).isTitle()) {
				if ("0".equals(yellowPagesResults.get(position).getType())) {
					Intent intent = new Intent(SearchActivity.this, OrganizationDetailActivity.class);
					intent.putExtra("orgId", yellowPagesResults.get(position).getId());
					startActivity(intent);
				}
			}
			break;
		// 办事大厅
		case R.id.city_banshi_list:
			if (!serviceResults.get(position).isTitle()) {
				if ("4".equals(serviceResults.get(position).getType())) {
					Intent intent = new Intent(this, WorkHallGuideActivity.class);
					intent.putExtra("title", serviceResults.get(position).getSearchTitle());
					intent.putExtra("work_id", serviceResults.get(position).getId());
					intent.putExtra("link_url", serviceResults.get(position).getJumpUrl());
					intent.putExtra("apply_link_url", serviceResults.get(position).getCustomUrl());
					// The service item's mobilePhone value, stored as phoneNumber during parsing,
					// is sent to the next screen under the key "serviceState".
					intent.putExtra("serviceState", serviceResults.get(position).getPhoneNumber());
					startActivity(intent);
				}
			}
			break;
		// 办事字典
		case R.id.zidian_search_list:
			if (!dictionaryResults.get(position).isTitle()) {
				if ("1".equals(dictionaryResults.get(position).getType())) {
					Intent intent = new Intent(this, WorkDictionaryGuideActivity.class);
					intent.putExtra("serviceId", dictionaryResults.get(position).getId());
					startActivity(intent);
				}
			}
			break;
		// 办事攻略
		case R.id.gonglue_search_list:
			if (!strategyResults.get(position).isTitle()) {
				if ("2".equals(strategyResults.get(position).getType())) {
					Intent intent = new Intent(this, NewsDetailActivity.class);
					intent.putExtra("id", strategyResults.get(position).getId());
					// Strategy and news rows open the same detail activity. They are told apart
					// only by "mode", 0 here and 1 for news, and both send empty "desc" and
					// "image".
					intent.putExtra("mode", 0);
					intent.putExtra("linkUrl", strategyResults.get(position).getJumpUrl());
					intent.putExtra("title", strategyResults.get(position).getSearchTitle());
					intent.putExtra("isComment", strategyResults.get(position).getIsComment());
					intent.putExtra("desc", "");
					intent.putExtra("image", "");
					startActivity(intent);
				}
			}
			break;

		// 城市快讯
		case R.id.kuaixun_search_list:
			if (!newsResults.get(position).isTitle()) {
				if ("3".equals(newsResults.get(position).getType())) {
					Intent intent = new Intent(this, NewsDetailActivity.class);
					// Same extras as the strategy branch but with mode 1. The isComment value is
					// the "0"/"1" string set during parsing.
					intent.putExtra("mode", 1);
					intent.putExtra("id", newsResults.get(position).getId());
					intent.putExtra("linkUrl", newsResults.get(position).getJumpUrl());
					intent.putExtra("title", newsResults.get(position).getSearchTitle());
					intent.putExtra("isComment", newsResults.get(position).getIsComment());
					intent.putExtra("desc", "");
					intent.putExtra("image", "");
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

}
