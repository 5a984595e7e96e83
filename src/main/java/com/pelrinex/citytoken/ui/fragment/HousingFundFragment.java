/*
 * Shows one of three paged lists of housing fund records, chosen by a type string of "0", "1" or
 * "2", with a separate list, adapter, page number and end flag for each. onAttach reads the type
 * from the arguments and calls loadData, which sends an "M0607" request for that type's current
 * page with the shared Handler as the reply target. handleMessage appends the parsed rows to that
 * type's list and switches the empty view. A pull from the list's end advances the page and loads
 * again, until a short page sets the end flag. handleMessage uses listView and emptyView, so
 * replies are expected only after onCreateView has run.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.HousingFundEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.HousingFundAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 公积金记录
 */
@SuppressLint("ValidFragment")
public class HousingFundFragment extends BaseCityFragment implements Handler.Callback,
		PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView listView;
	private TextView emptyView;
	/**
	 * One adapter per list; onCreateView builds all three but attaches only the one whose index
	 * matches type.
	 */
	private HousingFundAdapter adapter0;
	private HousingFundAdapter adapter1;
	private HousingFundAdapter adapter2;
	private ArrayList<HousingFundEntity> list0 = new ArrayList<HousingFundEntity>();
	private ArrayList<HousingFundEntity> list1 = new ArrayList<HousingFundEntity>();
	private ArrayList<HousingFundEntity> list2 = new ArrayList<HousingFundEntity>();
	/**
	 * Used as msg.what for the requests of types "0", "1" and "2"; handleMessage treats all three
	 * codes alike and picks the target list from type, not from the code.
	 */
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;
	/**
	 * Sent as pageSize; a reply with fewer rows than this is taken as the last page.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Each type has a page number starting at 1 and an end flag. The page is raised before each
	 * extra load and lowered again if the reply fails, and once the flag is set it stops further
	 * loads for that type.
	 */
	private int page0 = 1;
	private boolean noMore0 = false;
	private int page1 = 1;
	private boolean noMore1 = false;
	private int page2 = 1;
	private boolean noMore2 = false;
	/**
	 * Must be non-null and one of "0", "1" or "2"; any other string builds the params but sends no
	 * request and fills no list.
	 */
	private String type;
	/**
	 * Created in the constructor with this fragment as callback, so it receives the server replies
	 * and also runs the delayed page loads posted by onPullUpToRefresh.
	 */
	private Handler handler;

	// The framework recreates the fragment after a rotation or process restore with this
	// constructor; the type comes back from the arguments.
	public HousingFundFragment() {
		handler = new Handler(this);
	}

	/**
	 * Also stores type in the arguments, because onAttach reads it back from there and overwrites
	 * the field.
	 */
	public HousingFundFragment(String type) {
		super();
		this.type = type;
		handler = new Handler(this);
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_refresh_listview, null);
		emptyView = (TextView) v.findViewById(R.id.nodata);
		listView = (PullToRefreshListView) v.findViewById(R.id.list_view);
		// Only a pull from the end starts a load; onPullDownToRefresh does nothing.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		adapter0 = new HousingFundAdapter(getActivity(), list0);
		adapter1 = new HousingFundAdapter(getActivity(), list1);
		adapter2 = new HousingFundAdapter(getActivity(), list2);
		if (type.equals("0")) {
			listView.setAdapter(adapter0);
		} else if (type.equals("1")) {
			listView.setAdapter(adapter1);
		} else if (type.equals("2")) {
			listView.setAdapter(adapter2);
		}
		return v;
	}

	/**
	 * Collects userid, type, pageNo and pageSize and turns them into a list with
	 * CommonUtils.toSingleEntryMaps. That list's JSON goes into an "M0607" RequestData, whose own
	 * JSON is sent as "data" with an empty "key". For type "1" with page1 at 3, pageNo is "3",
	 * pageSize is "10", and the reply arrives with msg.what TYPE_SECOND.
	 */
	private void loadData(String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", app.getLoginUserId());
		params.put("type", type);
		if (type.equals("0")) {
			params.put("pageNo", String.valueOf(this.page0));
		} else if (type.equals("1")) {
			params.put("pageNo", String.valueOf(this.page1));
		} else if (type.equals("2")) {
			params.put("pageNo", String.valueOf(this.page2));
		}
		params.put("pageSize", String.valueOf(PAGE_SIZE));
		List<Map<String, String>> requestData = CommonUtils.toSingleEntryMaps(params);
		RequestData data = CommonUtils.createRequestWithNewId("M0607",
				new Gson().toJson(requestData));
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", "");
		map.put("data", new Gson().toJson(data));
		if (type.equals("0")) {
			new ServerRequest(getActivity(), "", map, 
					handler, TYPE_FIRST, AppConstants.MODE_ONE, true,
					"获取数据...").send();
		} else if (type.equals("1")) {
			new ServerRequest(getActivity(), "", map, 
					handler, TYPE_SECOND, AppConstants.MODE_ONE, true,
					"获取数据...").send();
		} else if (type.equals("2")) {
			new ServerRequest(getActivity(), "", map, 
					handler, TYPE_THIRD, AppConstants.MODE_ONE, true,
					"获取数据...").send();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// do nothing.
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Once the matching noMore flag is set, a pull only completes the refresh. Otherwise the
		// page is advanced first, then loadData runs after 1000 ms.
		if (this.type.equals("0")) {
			if (!noMore0) {
				this.page0 = this.page0 + 1;
				// The page is already raised when the delayed load runs, so the request asks for
				// the next page; a failed reply lowers it again in handleMessage.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData(type);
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
		} else if (this.type.equals("1")) {
			if (!this.noMore1) {
				this.page1 = this.page1 + 1;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData(type);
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
		} else if (this.type.equals("2")) {
			if (!this.noMore2) {
				this.page2 = this.page2 + 1;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData(type);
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
	}

	/**
	 * The first page load starts here, before the view exists. getArguments is used without a null
	 * check, so the fragment must carry arguments with "type".
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		type = getArguments().getString("type");
		loadData(type);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is cast to ApiResult without a check, so every message reaching this callback is
		// assumed to carry one.
		ApiResult ar = (ApiResult) msg.obj;
		// Every reply ends the refresh, whatever its code or body, so the spinner always stops.
		listView.onRefreshComplete();
		// Only result code "0000" counts as success. Any other code shows the empty view and
		// leaves the list's visibility as it was; the failed page is asked for again on the next
		// pull.
		if ("0000".equals(ar.getResultCode())) {
			String json = ar.getResultData().toString();
			// An empty body or the literal text "null" skips parsing and leaves the list and the
			// empty view untouched.
			if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
				try {
					switch (msg.what) {
					case TYPE_FIRST:
					case TYPE_SECOND:
					case TYPE_THIRD:
						// Each row needs incomeType, totalMoney, incomeMon, useType and useTime. A
						// missing key throws, and the catch below swallows it, which keeps the
						// rows added before it but skips the end-of-page check.
						JSONArray ja = new JSONArray(json);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							HousingFundEntity hfe = new HousingFundEntity();
							hfe.setType(jo.getString("incomeType"));
							hfe.setBalance(jo.getString("totalMoney"));
							hfe.setAmount(jo.getString("incomeMon"));
							hfe.setTypeName(jo.getString("useType"));
							hfe.setTime(jo.getString("useTime"));
							if (this.type.equals("0")) {
								list0.add(hfe);
							} else if (this.type.equals("1")) {
								list1.add(hfe);
							} else if (this.type.equals("2")) {
								list2.add(hfe);
							}
						}
						// Example: page 3 returning 7 rows sets the end flag and blanks the
						// loading drawable and label. Exactly 10 rows keeps loading enabled; if
						// that was the last page, the next pull returns 0 rows and sets the flag
						// then.
						if (ja.length() < PAGE_SIZE) {
							if (this.type.equals("0")) {
								this.noMore0 = true;
							} else if (this.type.equals("1")) {
								this.noMore1 = true;
							} else if (this.type.equals("2")) {
								this.noMore2 = true;
							}
							listView.getLoadingLayoutProxy().setLoadingDrawable(
									null);
							listView.getLoadingLayoutProxy()
									.setRefreshingLabel("");
						} else {
							listView.getLoadingLayoutProxy()
									.setLoadingDrawable(
											getResources().getDrawable(
													R.drawable.ic_launcher));
							listView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载中...");
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, and shows the empty view only while the type's
				// list has no rows at all.
				if (this.type.equals("0")) {
					if (list0.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter0.notifyDataSetChanged();
					}
				} else if (this.type.equals("1")) {
					if (list1.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter1.notifyDataSetChanged();
					}
				} else if (this.type.equals("2")) {
					if (list2.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter2.notifyDataSetChanged();
					}
				}
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			// The page > 1 guard keeps page 1 in place when the first load fails. After a failed
			// pull from page 2 to 3, the page returns to 2.
			if (type.equals("0") && page0 > 1) {
				page0--;
			} else if (type.equals("1") && page1 > 1) {
				page1--;
			} else if (type.equals("2") && page2 > 1) {
				page2--;
			}
		}
		// Returning false lets the Handler's own handleMessage run as well; the Handler here is a
		// plain Handler.
		return false;
	}
}
