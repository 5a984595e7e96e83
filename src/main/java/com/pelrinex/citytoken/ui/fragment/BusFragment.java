/*
 * Searches bus lines and stops by keyword and keeps a local history of the entries opened. Typing
 * schedules message 17 half a second out, replacing any pending one, so a search is sent only
 * after a pause. The reply comes back as message 16 and fills listdata_ss, which backs the
 * suggestion list. Choosing a suggestion or a history row goes through openBus, which stamps the
 * time, stores the entry through BusDao and opens a line or stop screen by its type, while
 * onResume reloads the history.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.dao.BusDao;
import com.pelrinex.citytoken.entity.BusInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.Travel.BusListActivity;
import com.pelrinex.citytoken.ui.activity.Travel.BusSiteDetailActivity;
import com.pelrinex.citytoken.ui.adapter.BusSuggestionAdapter;
import com.pelrinex.citytoken.ui.adapter.SearchHistoryAdapter2;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.MyEditText;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusFragment extends BaseCityFragment implements
		Handler.Callback, View.OnClickListener {

	private MyEditText et_bus_search;
	/**
	 * 历史记录列表
	 */
	private ListView search_hislist;
	/**
	 * 提示列表
	 */
	private ListView bus_input_hislist;
	private LinearLayout ll_btn_search;
	private LinearLayout ll_nosearchlist;
	private TextView nodata;
	private LoadingDialog loadingDialog;
	/**
	 * 历史记录适配器
	 */
	SearchHistoryAdapter2 hisadapter;
	/**
	 * 提示列表适配器
	 */
	BusSuggestionAdapter bussearchadapter;
	private Button searchbtn;
	/**
	 * Passed to ServerRequest by searchBuses; the text actually searched is read from the field in
	 * handleMessage, whose case 17 declares its own local keyword.
	 */
	private String keyword = "";
	private ArrayList<String> routeNames;
	/**
	 * History rows from BusDao; loadHistory replaces this reference and builds a new adapter on
	 * the new list.
	 */
	private List<BusInfo> businfo = new ArrayList<BusInfo>();
	/**
	 * Suggestions from the last search reply; this same instance backs bussearchadapter, so it is
	 * cleared and refilled in place, never replaced.
	 */
	private ArrayList<BusInfo> listdata_ss = new ArrayList<BusInfo>();
	BusDao mdba;
	Handler mhandler;
	
	/**
	 * History is reloaded on each resume, so entries saved by openBus before it started another
	 * screen appear on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadHistory();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Drops a pending delayed search so it does not run after the views are gone.
		if (mhandler != null) {
			mhandler.removeMessages(17);
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bus,null);
		
		// Created with the view because the text watcher and handleMessage both touch view fields.
		mhandler = new Handler(this);

		mdba = new BusDao(getActivity());
		loadingDialog = new LoadingDialog(getActivity(), "请稍等...", true, "");
		et_bus_search = (MyEditText) view
				.findViewById(R.id.et_bus_search);
		search_hislist = (ListView) view.findViewById(R.id.search_hislist);
		ll_btn_search = (LinearLayout) view.findViewById(R.id.ll_btn_search);
		bus_input_hislist =(ListView) view
				.findViewById(R.id.bus_input_hislist);
		ll_nosearchlist = (LinearLayout) view
				.findViewById(R.id.ll_nosearchlist);
		nodata = (TextView) view.findViewById(R.id.nodata);
		searchbtn = (Button) view.findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(this);
		// Needs the views found above, and it creates bussearchadapter, which afterTextChanged
		// uses.
		setListeners();
		return view;
	}

	/**
	 * 初始化线路名称
	 */
	private void initRouteNames() {
		// Fills routeNames with eleven fixed labels at indices 0 to 10.
		routeNames = new ArrayList<String>();
		routeNames.add(0, "1路");
		routeNames.add(1, "11路");
		routeNames.add(2, "12路");
		routeNames.add(3, "13路");
		routeNames.add(4, "14路");
		routeNames.add(5, "15路");
		routeNames.add(6, "16路");
		routeNames.add(7, "17路");
		routeNames.add(8, "18路");
		routeNames.add(9, "19路");
		routeNames.add(10, "111路");
	}

	/**
	 * 搜索公交信息
	 */
	private void searchBuses(CharSequence key) {
		// The keyword is lower-cased and wrapped in single-entry maps, serialized with Gson into a
		// RequestData with a fresh id, then serialized again as "data". The reply reaches
		// handleMessage as what 16.
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key.toString().toLowerCase());
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);
		com.google.gson.Gson json = new com.google.gson.Gson();
		RequestData req = CommonUtils.createRequestWithNewId(
				"M0622", json.toJson(list));

		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "");
		requestMap.put("data", json.toJson(req));

		String jsMethod = "";
		ServerRequest sr = new ServerRequest(getActivity(), jsMethod,
				requestMap, mhandler, 16,
				AppConstants.MODE_ONE, false, "获取数据...", keyword);
		sr.send();
	}

	private void setListeners() {
		et_bus_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cancelling before rescheduling debounces typing: with keystrokes 300 ms apart,
				// only the last schedules a search that is sent 500 ms later.
				if (mhandler.hasMessages(17)) {
					mhandler.removeMessages(17);
				}
				if (TextUtils.isEmpty(s)) {
					nodata.setVisibility(View.GONE);
					// 显示搜索按钮区域
					ll_btn_search.setVisibility(View.VISIBLE);
					bus_input_hislist.setVisibility(View.GONE);
				} else {
					// Old suggestions are cleared at once so they are not shown against the new
					// text while the search is pending.
					listdata_ss.clear();
					bussearchadapter.notifyDataSetChanged();
					ll_btn_search.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					// 显示搜索提示列表，延时发起搜索
					bus_input_hislist.setVisibility(View.VISIBLE);
					mhandler.sendEmptyMessageDelayed(17, 500);
				}
			}
		});
		et_bus_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The search key only hides the keyboard and, when nothing has been found
						// and no no-data text is shown, shows the loading dialog; the request is
						// still the debounced one, whose reply dismisses the dialog.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) et_bus_search
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);

							imm.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							if (!et_bus_search.getText().toString().trim()
									.equals("")) {
								if (listdata_ss.size() == 0
										&& nodata.getVisibility() == View.GONE) {
									if (!loadingDialog.isShowing()) {
										loadingDialog.show();
									}
								}
								return true;
							} else {
								Toast.makeText(getActivity(), "请输入搜索内容...", 0)
										.show();
							}
						}
						return false;
					}
				});
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View foot = layoutInflater.inflate(R.layout.foot_view, null);
		// Added before any adapter is set, the footer sits at position businfo.size(), which the
		// click handler treats as clear-history.
		search_hislist.addFooterView(foot);
		search_hislist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With three history rows, positions 0 to 2 open entries and position 3 is the
				// footer.
				if (position == businfo.size()) {
					clearHistory();
					search_hislist.setVisibility(View.GONE);
					ll_nosearchlist.setVisibility(View.VISIBLE);
					CommonUtils.hideKeyboard(getActivity());
				} else {
					BusInfo busInfo = businfo.get(position);
					openBus(busInfo);
				}
			}
		});
		// Bound once to listdata_ss; later changes only call notifyDataSetChanged.
		bussearchadapter = new BusSuggestionAdapter(getActivity(),
				listdata_ss);
		bus_input_hislist.setAdapter(bussearchadapter);

		/**
		 * 输入框列表，点击选项
		 */
		bus_input_hislist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips taps that land after new typing has emptied the suggestions.
				if (listdata_ss != null && listdata_ss.size() != 0) {
					BusInfo busInfo = listdata_ss.get(position);
					openBus(busInfo);
				}
				return;
			}
		});
	}

	/**
	 * 打开公交线路，站点
	 */
	private void openBus(BusInfo busInfo) {
		// Clearing the field first triggers afterTextChanged with empty text, which cancels a
		// pending search and hides suggestions, even when busInfo is null.
		et_bus_search.setText("");
		if (busInfo == null) {
			return;
		}
		// The save time is stored as a string in the pattern yyyy年MM月dd日 HH:mm:ss through
		// saveOrUpdateBus.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String datetime = formatter.format(curDate);
		busInfo.setSavesj(datetime);
		mdba.saveOrUpdateBus(busInfo);
		search_hislist.setVisibility(View.VISIBLE);
		ll_btn_search.setVisibility(View.VISIBLE);
		bus_input_hislist.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		ll_nosearchlist.setVisibility(View.GONE);
		// Type "2" opens BusListActivity and type "1" opens BusSiteDetailActivity with action
		// "search"; any other type is saved to history but opens nothing.
		if ("2".equals(busInfo.getType())) {
			Intent intent = new Intent(getActivity(),
					BusListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("busInfo", busInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("1".equals(busInfo.getType())) {
			Intent intent = new Intent(getActivity(),
					BusSiteDetailActivity.class);
			Bundle bundle = new Bundle();
			intent.setAction("search");
			bundle.putSerializable("busInfo", busInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 清除全部历史记录
	 */
	private void clearHistory() {
		// Clears both the in-memory rows and the stored ones, then redraws the adapter still bound
		// to businfo.
		businfo.clear();
		mdba.deleteAllBus();
		hisadapter.notifyDataSetChanged();
	}

	private void loadHistory() {
		// The clear empties only the old list; the reference is then replaced by BusDao's result,
		// and the null check below covers a null return.
		businfo.clear();
		businfo = mdba.getBusList();
		if (businfo != null && businfo.size() > 0) {
			search_hislist.setVisibility(View.VISIBLE);
			ll_nosearchlist.setVisibility(View.GONE);
			hisadapter = new SearchHistoryAdapter2(getActivity(),
					businfo);
			search_hislist.setAdapter(hisadapter);
		} else {
			search_hislist.setVisibility(View.GONE);
			ll_nosearchlist.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 17 carries no obj, so this cast yields null, which that case never reads.
		ApiResult result = (ApiResult) msg.obj;
		// 通过回调得到的js方法名
		msg.getData().getString("jsMethod");
		switch (msg.what) {
		case 16:
			loadingDialog.dismiss();
			// On any other code, listdata_ss keeps its contents, which afterTextChanged already
			// emptied for the current text.
			if ("0000".equals(result.getResultCode())) {
				String resultStr = result.getResultData().toString();
				listdata_ss.clear();
				JSONObject jsonobj;
				BusInfo busInfo;
				try {
					JSONArray ja = new JSONArray(resultStr);
					for (int j = 0; j < ja.length(); j++) {
						jsonobj = ja.getJSONObject(j);
						busInfo = new BusInfo();
						busInfo.setType(jsonobj.getString("type"));
						// Entries of type "2" always get direction "1"; others take line_direct
						// from the reply.
						if ("2".equals(busInfo.getType())) {
							busInfo.setDirection("1");
						} else {
							busInfo.setDirection(jsonobj
									.getString("line_direct"));
						}
						busInfo.setLineNo(jsonobj.getString("line_no"));
						busInfo.setName(jsonobj.getString("name"));
						listdata_ss.add(busInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// No results shows the no-data text only if the field still holds non-blank text,
			// since it may have been emptied while the request was out.
			if (listdata_ss.size() == 0) {
				if (!TextUtils.isEmpty(et_bus_search.getText()
						.toString())
						&& et_bus_search.getText().toString().trim()
								.length() > 0) {
					nodata.setVisibility(View.VISIBLE);
				} else {
					nodata.setVisibility(View.GONE);
				}
				bus_input_hislist.setVisibility(View.GONE);
			} else {
				nodata.setVisibility(View.GONE);
				bussearchadapter.notifyDataSetChanged();
			}
			break;
		case 17:
			// Reads the field when the timer fires, so the search uses the final text rather than
			// the text at scheduling time.
			String keyword = et_bus_search.getText().toString().trim();
			searchBuses(keyword);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The button only validates: blank text or an empty suggestion list yields a toast, and it
		// sends no request of its own.
		if (v.getId() == R.id.searchbtn) {
			InputMethodManager imm = (InputMethodManager) et_bus_search
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (et_bus_search.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), "请输入搜索内容...", 0).show();
			}
			else if (listdata_ss.size() == 0) {
				Toast.makeText(getActivity(), "请输入有效的线路或站点名称...", 0)
						.show();
			}
		}
	}

}
