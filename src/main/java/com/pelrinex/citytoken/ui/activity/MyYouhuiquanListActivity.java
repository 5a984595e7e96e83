/*
 * Lists the user's vouchers page by page, PAGESIZE at a time, appending each page to youhuiListrs,
 * which the adapter shows. Pulling at the list's end bumps pageIndex and loads the next page after
 * one second; once a page comes back short, isLoadAll stops further requests and message 17 just
 * ends the refresh. Tapping a card either runs an unused class "4" voucher through two
 * confirmations and an M0314 use request, or returns the voucher to the caller, depending on the
 * intent action. A successful use clears the list and reloads it from page 1. A Z1002 red-dot
 * request is also sent on create, and all replies reach handleMessage by msg.what.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.YouhuiquanInfo;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyYouhuiquanListActivity extends BaseCityActivity implements
		View.OnClickListener, android.os.Handler.Callback, PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Its right text opens the usage instructions page through onClick.
	 */
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	
	private PullToRefreshListView  refreshListView;//支持上拉下拉刷新的listview
	private YouhuiAdapter adapter;

	private Handler handler;
	/**
	 * youhuiList holds only the latest page parsed; youhuiListrs gathers all pages and is the list
	 * the adapter shows.
	 */
	private List<YouhuiquanInfo> youhuiList = new ArrayList<>();
	/**
	 * From the "youhui_type" extra, blank becomes "", sent as the "type" of each page request.
	 */
	private String youhuiType;
	/**
	 * Intent action or "", checked for "LifePaymentBillActivity" when filtering pages.
	 */
	private String action;
	private static final int REQUEST_RED_DOT=222;
	/**
	 * 1-based page to request next; isLoadAll turns true once a page returns fewer than PAGESIZE
	 * items.
	 */
	private int pageIndex=1;
	private boolean isLoadAll=false;
	List<YouhuiquanInfo> youhuiListrs;
	private TextView noticeTv;//暂无可用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_youhuiquan_list);
		handler = new Handler(this);
		youhuiListrs = new ArrayList<YouhuiquanInfo>();
		initViews();
		// action and youhuiType are read before the first load, which uses both.
		action = getIntent().getAction() == null ? "" :getIntent()
				.getAction();
		youhuiType = StringUtils.isBlank(getIntent().getStringExtra(
				"youhui_type")) ? "" : getIntent().getStringExtra("youhui_type");
		loadYouhuiList();
		
		// Sent right after the first page request; each reply is handled on its own code.
		requestRedDot();

	}

	private void initViews() {
		refreshListView=(PullToRefreshListView) findViewById(R.id.youhuiquanlist);
        //仅支持上拉加载更多
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		// This activity receives the pull callbacks, which load the next page.
		refreshListView.setOnRefreshListener(this);
		
		noticeTv=(TextView) findViewById(R.id.notice_tv);
		
		titleBar.setRightTextClickListener(this);
		// The adapter keeps a reference to youhuiListrs, so appends and clears there show after
		// notifyDataSetChanged.
		adapter = new YouhuiAdapter(this, youhuiListrs);
		refreshListView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {

		// Opens CommonHtmlActivity with the page address and title as extras.
		if (v.getId() == R.id.right_function_text_1) {
			Intent intent = new Intent(this, CommonHtmlActivity.class);
			intent.putExtra("html", "http://news.vendor-portal.example/discount/index.html");
			intent.putExtra("title", "使用说明");
			startActivity(intent);
		}

	}
	/**
	 * Page size sent to the server and also the threshold for deciding that all pages are loaded.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * 分页加载优惠券
	 */
	private void loadYouhuiList() {

		// M1120 page request; the reply returns as code 16.
		Map<String, String> map = new HashMap<>();
		map.put("userId", app.getLoginUserId());
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(PAGESIZE));
		map.put("type",youhuiType);
		List<Map<String, String>> datas=CommonUtils.toSingleEntryMaps(map);
		RequestData requestData=CommonUtils.createRequestWithNewId("M1120",new com.google.gson.Gson().toJson(datas));

		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("key", "YOUR_APP_KEY");
		requestMap.put("data", new com.google.gson.Gson().toJson(requestData));

		new ServerRequest(this, AppConstants.url("https://pro.vendor-portal.example/mserver/rest/ms/"), requestMap,
				handler, 16, AppConstants.MODE_ONE, true,
				"加载中...").send();
	}

	/**
	 * 获取优惠券红点
	 */
	private void requestRedDot() {
		// Z1002 request with type "1"; on a "0000" reply handleMessage sends a broadcast.
		Map<String, String> map = new HashMap<>();
		map.put("userId", app.getLoginUserId());
		map.put("type", "1");
		List<Map<String, String>> datas=CommonUtils.toSingleEntryMaps(map);
		
		RequestData requestData=CommonUtils.createRequestWithNewId("Z1002",new com.google.gson.Gson().toJson(datas));

		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("key", "");
		requestMap.put("data", new com.google.gson.Gson().toJson(requestData));

		new ServerRequest(this, "", requestMap, handler,
				REQUEST_RED_DOT, AppConstants.MODE_ONE, false, "").send();
	}

	/**
	 * 优惠券 ： 使用
	 */
	private void useVoucher(String voucherId) {
		// M0314 request for one voucher id; the reply returns as code 18.
		Map<String, String> map = new HashMap<>();
		map.put("userId", app.getLoginUserId());
		map.put("voucherId", voucherId);
		List<Map<String, String>> datas=CommonUtils.toSingleEntryMaps(map);
		
		RequestData requestData=CommonUtils.createRequestWithNewId("M0314",new com.google.gson.Gson().toJson(datas));

		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("key", "");
		requestMap.put("data", new com.google.gson.Gson().toJson(requestData));

		// On success the reply handler clears youhuiListrs and reloads the list from the
		// first page.
		new ServerRequest(this, "", requestMap, handler,
				18, AppConstants.MODE_ONE, false, "").send();
	}
	@Override
	public boolean handleMessage(Message msg) {
		// For code 17, sent by sendEmptyMessageDelayed, msg.obj is null and result is not read.
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		
		case 16:
			if ("0000".equals(result.getResultCode())) {
				String jsonStr = result.getResultData().toString();
				// A blank or "[]" payload leaves the list, paging and refresh state untouched.
				if (!StringUtils.isBlank(jsonStr) && !"[]".equals(jsonStr)) {
					refreshListView.onRefreshComplete();
					// The payload is parsed as an object whose "data" member holds this page's
					// voucher array.
					JsonObject respobj=new JsonParser().parse(result.getResultData()).getAsJsonObject();
					youhuiList=new com.google.gson.Gson().fromJson(respobj.get("data"),new com.google.gson.reflect.TypeToken<List<YouhuiquanInfo>>(){}.getType());
					// A page of 7 sets isLoadAll and changes the footer label; a full page of 10
					// leaves paging open.
					if(youhuiList.size()<PAGESIZE){
						isLoadAll=true;
						refreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
						refreshListView.getLoadingLayoutProxy().setRefreshingLabel("已全部加载...");
					}else{
						refreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.wz));
						refreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
					}
					// From "LifePaymentBillActivity" only vouchers with isUse "0" are appended;
					// otherwise the whole page is. Either way the notice replaces the list while
					// nothing has gathered.
					if (action.equals("LifePaymentBillActivity")) {
						for (int i=0;youhuiList.size()>i;i++){
							if (youhuiList.get(i).getIsUse().equals("0")){
								youhuiListrs.add(youhuiList.get(i));	
							}
						}
						if (youhuiListrs.size() == 0) {
							noticeTv.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
						} else {
							noticeTv.setVisibility(View.GONE);
							refreshListView.setVisibility(View.VISIBLE);
						}
	
					} else {
						youhuiListrs.addAll(youhuiList);
						if (youhuiListrs.size() == 0) {
							noticeTv.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
						} else {
							noticeTv.setVisibility(View.GONE);
							refreshListView.setVisibility(View.VISIBLE);
						}
					}
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
					}
					Log.i("fw", "youhuiListrs.size()="+youhuiListrs.size());
				}
				
			} else {
				// A failed page reply hides the list and shows the notice, even if earlier pages
				// were loaded.
				noticeTv.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			}
			break;
		case REQUEST_RED_DOT:
			if ("0000".equals(result.getResultCode())) {
				// The broadcast carries only its action string.
				sendBroadcast(new Intent("com.iflyun.citytoken.hongdian"));
			}
			break;
		case 18:
			if ("0000".equals(result.getResultCode())) {
				// Clears the list and reloads it from the first page.
				youhuiListrs.clear();
				adapter.notifyDataSetChanged();
				// Paging restarts at page 1 with isLoadAll cleared, so the reload rebuilds the
				// list from the server.
				pageIndex=1;
				isLoadAll=false;
				loadYouhuiList();
			}else {
				BaseToast.showToastNotRepeat(this, "更新失败...", 2000);
			}
			break;
		case 17:
			// Sent by the pull callbacks when everything is loaded; it only ends the refresh
			// animation.
			refreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Binds voucher rows from the list passed in, which here is youhuiListrs itself.
	 */
	private class YouhuiAdapter extends BaseAdapter {

		private Context context;
		private List<YouhuiquanInfo> items = null;

		public YouhuiAdapter(Context context, List<YouhuiquanInfo> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Rows are inflated only when no recycled view is given; the holder cached in the tag
			// saves later lookups.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_youhuijuanver2, parent, false);
				holder = new ViewHolder();
				holder.cardLayout = (RelativeLayout) view
					.findViewById(R.id.yhj_rl_kapian);
				holder.descTv = (TextView) view.findViewById(R.id.yhj_yhjDesTv);
				holder.validityTv = (TextView) view
						.findViewById(R.id.yhj_youxiaoqiTv);
				holder.statusTv = (TextView) view
						.findViewById(R.id.yhj_shiyongztTv);
				//已失效图标
				holder.expiredIcon=(ImageView) view.findViewById(R.id.img_yishixiao);
				//已使用图标
				holder.usedIcon=(ImageView) view.findViewById(R.id.img_yishiyong);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final YouhuiquanInfo info = items.get(position);
			if (info != null) {
				String desc = "10% 水费减免，单笔优惠最高 5 元";
				// isUse "0", "1" and "2" choose the card background, status label and which icon
				// shows, for unused, used and expired vouchers.
				if (info.getIsUse().equals("0")) {
					holder.cardLayout
						.setBackgroundResource(R.mipmap.yhqnouser);
					holder.statusTv.setText("未使用");
					holder.usedIcon.setVisibility(View.GONE);
					holder.expiredIcon.setVisibility(View.GONE);
				} else if (info.getIsUse().equals("1")) {
					holder.cardLayout
							.setBackgroundResource(R.mipmap.yhqother);
					holder.statusTv.setText("已使用");
					holder.usedIcon.setVisibility(View.VISIBLE);
					holder.expiredIcon.setVisibility(View.GONE);
				} else if (info.getIsUse().equals("2")) {
					holder.cardLayout
							.setBackgroundResource(R.mipmap.yhqother);
					holder.statusTv.setText("已过期");
					holder.expiredIcon.setVisibility(View.VISIBLE);
					holder.usedIcon.setVisibility(View.GONE);
				}
				
				// A non-blank voucher name replaces the default description.
				desc = !StringUtils.isBlank(info.getVoucherName()) ? info
						.getVoucherName() : desc;
				
				holder.descTv.setText(desc);
				String validity = "有效期：" + info.getVoucherStart() + "至"
						+ info.getVoucherEnd();
				holder.validityTv.setText(validity);
				// The listener is set on each bind and captures this row's info, so a recycled
				// view acts on the voucher it now shows.
				holder.cardLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// action 为 mimeFrom 时在此使用优惠券，否则将所选优惠券返回给调用方
						if (getIntent().getAction() != null
								&& getIntent().getAction().equals("mimeFrom")) {
							// In "mimeFrom" mode only unused class "4" vouchers react; taps on any
							// other card do nothing.
							if (info.getVoucherClass().equals("4") && info.getIsUse().equals("0")) {// isUse 0：未使用
								new SweetAlertDialog(MyYouhuiquanListActivity.this,
										SweetAlertDialog.WARNING_TYPE)
										.setTitleText("是否使用优惠券")
										.setContentText("请在店面出示，按照管理人员指示操作")
										.setCancelText("取消")
										.setConfirmText("使用")
										.showCancelButton(true)
										.setCancelClickListener(
												new SweetAlertDialog.OnSweetClickListener() {
													
													@Override
													public void onClick(
															SweetAlertDialog sDialog) {
														sDialog.dismiss();
														
													}
												})
										.setConfirmClickListener(
												new SweetAlertDialog.OnSweetClickListener() {
													
													@Override
													public void onClick(
															SweetAlertDialog sDialog) {
														sDialog.dismiss();
														// A second confirmation is shown before the use
														// request, since the use cannot be undone.
														new SweetAlertDialog(
																MyYouhuiquanListActivity.this,
																3)
																.setTitleText("是否使用优惠券")																
																.setContentText("使用后，无法取消，是否确认")																
																.setCancelText("否")
																.setConfirmText("是")
																.showCancelButton(
																		true)
																.setCancelClickListener(
																		new SweetAlertDialog.OnSweetClickListener() {
																			
																			@Override
																			public void onClick(
																					SweetAlertDialog sDialog) {
																				sDialog.dismiss();
																				
																			}
																		})
																.setConfirmClickListener(
																		new SweetAlertDialog.OnSweetClickListener() {
																			
																			@Override
																			public void onClick(SweetAlertDialog sDialog) {
																				sDialog.dismiss();
																				// 不可逆的
																				// The list is cleared only after a successful use,
																				// so the reload rebuilds it instead of
																				// appending the same vouchers again.
																				useVoucher(info.getVoucherId());
																			}
																		}).show();
													}
												}).show();
									}
								}
							else {
								// Outside "mimeFrom" mode the tapped voucher goes back to the
								// caller as the serializable "item_youhuiquan" extra with
								// RESULT_OK.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("item_youhuiquan", info);
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							}
						
						
				}
				});
			}
			
			
			return view;
		}

		class ViewHolder {
			RelativeLayout cardLayout;
			TextView descTv;
			TextView validityTv;
			TextView statusTv;
			ImageView expiredIcon;
			ImageView usedIcon;
		}
	}

	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		// Does the same as onPullUpToRefresh: while pages remain, the next page is requested after
		// one second, otherwise message 17 ends the refresh after one second.
		if(!isLoadAll){
			pageIndex++;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadYouhuiList();
				}
			}, 1000);
		}else{
			handler.sendEmptyMessageDelayed(17, 1000);
		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase refreshView) {
		if(!isLoadAll){
			// pageIndex rises before the delayed load, so loadYouhuiList asks for the following
			// page; e.g. after page 1 it sends pageIndex "2".
			pageIndex++;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadYouhuiList();
				}
			}, 1000);
		}else{
			handler.sendEmptyMessageDelayed(17, 1000);
		}
	}
}
