/*
 * Shows the user's service-window messages in a pull-to-refresh list, loaded page by page with
 * requestMessageList (operation Fwc003). Loading starts on resume, on pull-down, on pull-up and on
 * the BROADCAST_MESSAGEHOME broadcast. handleMessage (0x10) parses the page and caches it in
 * MessageDao, or falls back to the cached copy when the request fails. It then replaces or extends
 * displayedMessages, which backs the adapter. pageNumber and noMoreData are shared by the refresh
 * callbacks and the handler. Title-bar buttons mark all messages read (Fwc004, reply 0x12, then
 * reload), open the search page, or open a drop-down menu with add and scan entries.
 */
package com.pelrinex.citytoken.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.MessageDao;
import com.pelrinex.citytoken.entity.DropDownInfo;
import com.pelrinex.citytoken.entity.MessageClassifyEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.abs.AbsMessageContentListActivity;
import com.pelrinex.citytoken.ui.adapter.HomeMessageAdapter;
import com.pelrinex.citytoken.ui.widget.DropDownMenu;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
 * 会话-服务窗列表
 */
public class MessageHomeActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

	//设备尺寸
	public static int screenWidth;
	/**
	 * Static, filled by readScreenSize in onCreate and passed to DropDownMenu so the menu can size
	 * itself.
	 */
	public static int screenHeight;

	//分页大小
	private static final int PAGE_SIZE = 10;

	/**
	 * The annotation binds each title-bar view by id and routes its clicks to onClick.
	 */
	@ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightTextButton;
	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	protected ImageView searchServerButton;
	@ViewInject(id = R.id.right_function_image_2, listenerName = "onClick", methodName = "onClick")
	protected ImageView dropDownButton;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backButton;

	//下拉列表view
	private PullToRefreshListView messageListView;

	//adapter
	private HomeMessageAdapter messageAdapter;
	//消息handler
	private Handler messageHandler;
	//数据访问类
	private MessageDao messageDao;

	//消息接收器
	private MessageReceiver messageReceiver;

	//下拉框
	private DropDownMenu dropDownMenu;
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;

	//空列表view
	@ViewInject(id = R.id.nodata)
	private TextView noDataView;

	//列表
	private List<MessageClassifyEntity> messageClassifyList = new ArrayList<>();
	/**
	 * Backs the adapter. It is only changed in place with clear/addAll and never reassigned, so
	 * the adapter keeps seeing the same list; messageClassifyList holds just the latest page.
	 */
	private List<MessageClassifyEntity> displayedMessages = new ArrayList<>();

	/**
	 * One-based page index, sent as pageIndex.
	 */
	private int pageNumber = 1;
	/**
	 * Set when a page returns fewer than PAGE_SIZE items, which makes pull-up skip the request.
	 */
	private boolean noMoreData = false;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_home);

		app.loadUserInfo();
		app.addActivity(this);

		//handler
		messageHandler = new Handler(this);

		messageDao = new MessageDao(MessageHomeActivity.this);

		messageListView = (PullToRefreshListView) findViewById(R.id.ls_message);
		// BOTH enables pull-down for refresh and pull-up for the next page, delivered to
		// onPullDownToRefresh and onPullUpToRefresh.
		messageListView.setMode(PullToRefreshBase.Mode.BOTH);
		messageListView.setOnRefreshListener(this);
		messageListView.setOnItemClickListener(this);

		messageAdapter = new HomeMessageAdapter(MessageHomeActivity.this, displayedMessages);
		messageListView.setAdapter(messageAdapter);

		//设置消息接收器
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BROADCAST_MESSAGEHOME");
		// Registered here and unregistered in onDestroy; each matching broadcast reloads using the
		// current pageNumber.
		registerReceiver(messageReceiver, filter);

		//获取设备尺寸
		readScreenSize();

	}

	@Override
	protected void onResume() {
		super.onResume();


		//加载服务窗消息，从第一页起
		pageNumber = 1;
		// Runs on every return to the foreground, so pages appended earlier are replaced by page
		// 1.
		requestMessageList();

	}


	/**
	 * 模拟消息数据
	 */
	private void generateMockMessages() {
		messageClassifyList.clear();
		displayedMessages.clear();
		// Builds items for indices pageNumber-1 up to pageNumber*10-1: page 1 gives 0..9 (ten
		// items), page 2 gives 1..19 (nineteen items).
		for (int i = pageNumber - 1; i < pageNumber * 10; i++) {
			MessageClassifyEntity item = new MessageClassifyEntity();
			item.setMid(i + "");
			item.setTitle("违章助手" + i);
			item.setSubTitle("违章通知" + i);
			item.setTime("21:30");
			item.setNoReadCount(i + "");
			item.setImageUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1505728274595&di=f9bcfb8a1e3dc8b314c5ef9f981f13fd&imgtype=0&src=http%3A%2F%2Fimg.duoziwang.com%2F2016%2F11%2F24%2F22321935393.jpg");
			messageClassifyList.add(item);
		}
		//传递mock数据
		Message msg = new Message();
		msg.what = 0x10;
		messageHandler.sendMessage(msg);
	}

	/**
	 * 列表项事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
	                        int position, long id) {
		// Opens the service-window page through JumpRouter, passing the clicked entity serialized
		// to JSON as page_params and its fwcName as the title.
		MessageClassifyEntity messageClassifyEntity = (MessageClassifyEntity) parent.getItemAtPosition(position);
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("webUrl", "http://news.portal.example/topic/serviceWindow/v275/#/serviceWindow");
		paramsMap.put("title", messageClassifyEntity.getFwcName());
		paramsMap.put("titleShowType", "1");
		paramsMap.put("rightImageUrl", "http://static.assets.example/res/static/webresourcesCsl/img/fwchome.png");
		paramsMap.put("page_params", gson.toJson(messageClassifyEntity));
		JumpRouter.doJump(MessageHomeActivity.this, "serviceWindow", paramsMap);
	}

	/**
	 * 下拉事件
	 *
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		//处理数据之前，重置分页设置
		messageHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// After the 1 s delay, paging is reset so page 1 replaces the list and pull-up is
				// allowed again.
				noMoreData = false;
				pageNumber = 1;
				requestMessageList();
			}
		}, 1000);
	}

	/**
	 * 上拉事件
	 *
	 * @param refreshView
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Once the last page has arrived, no request is made; the delayed 0x11 only ends the
		// refresh animation.
		if (!noMoreData) {
			messageHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The page number is raised before the request, and the handler appends the
					// result because pageNumber is no longer 1.
					pageNumber++;
					requestMessageList();
				}
			}, 1000);
		} else {
			messageHandler.sendEmptyMessageDelayed(0x11, 1000);
		}

	}

	/**
	 * Activity默认按钮点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_function_text_1:
				// Sends Fwc004 with empty fwcId and msgId; a successful reply (0x12) reloads the
				// list.
				requestSetMessageFlag();
				break;
			case R.id.right_function_image_1:
				Intent searchIntent = new Intent(MessageHomeActivity.this, AbsMessageContentListActivity.class);
				Bundle extras = new Bundle();
				extras.putString("webUrl", "http://www.portal.example/csl-activity/servicewindowController/toSearchServer");
				extras.putString("titleShowType", "2");
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
				break;
			case R.id.right_function_image_2:
				// A new menu is built on every click and then shown below the title bar.
				showDropDownMenu(2);
				dropDownMenu.showBelow(titleBar);
				break;
			case R.id.back_tv:
				// The notice broadcast goes out before finish(), the same as the hardware back key
				// in onKeyDown.
				Intent intent = new Intent("com.iflyun.citytoken.notice");
				sendBroadcast(intent);
				finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only adds the broadcast; the superclass still performs the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent("com.iflyun.citytoken.notice");
			sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For 0x10 and 0x12, obj is an ApiResult from ServerRequest; the 0x11 case comes from
		// sendEmptyMessageDelayed and does not read it.
		ApiResult ar = (ApiResult) msg.obj;

		// 判断是否请求成功
		switch (msg.what) {
			case 0x10:

				// The latest-page list and noMoreData are reset, then refilled and recomputed
				// below.
				messageClassifyList.clear();

				noMoreData = false;

				if (("0000").equals(ar.getResultCode())) {
					//获取数据
					String dataStr = ar.getResultData().toString();
					if (!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)) {
						try {
							JSONArray jsonArray = new JSONArray(dataStr);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								MessageClassifyEntity item = new MessageClassifyEntity();
								// JSONUtils.getString supplies "" for absent keys; a JSONException
								// partway through keeps the items parsed so far.
								item.setMid(JSONUtils.getString(jsonObject, "id", ""));
								item.setFwcName(JSONUtils.getString(jsonObject, "fwcName", ""));
								item.setImageUrl(JSONUtils.getString(jsonObject, "imgPath", ""));
								item.setTitle(JSONUtils.getString(jsonObject, "msgTitle", ""));
								item.setTime(JSONUtils.getString(jsonObject, "createTime", ""));
								item.setNoReadCount(JSONUtils.getString(jsonObject, "msgNum", ""));
								item.setSubTitle(JSONUtils.getString(jsonObject, "introduction", ""));
								item.setEnterpriseName(JSONUtils.getString(jsonObject, "enterpriseName", ""));
								messageClassifyList.add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					//转换成Json字符串
					String messagesJson = gson.toJson(messageClassifyList);
					messageDao.saveMessage(messagesJson);
				} else {
					String messagesJson = messageDao.getMessage();
					Logger.debug("fw2", "tmpstr==>" + messagesJson);
					// On a failed request the cached JSON is parsed with fastjson; the result can
					// be null when nothing was cached, which the check below treats as empty.
					messageClassifyList = com.alibaba.fastjson.JSONArray.parseArray(messagesJson, MessageClassifyEntity.class);
				}

				if (messageClassifyList == null || messageClassifyList.size() <= 0) {
					messageListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					messageListView.onRefreshComplete();
				} else {
					messageListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					// A full page (10 or more items) means more may follow; for example 7 items
					// set noMoreData and change the footer label to "已经到底啦！".
					if (messageClassifyList.size() >= PAGE_SIZE) {
						//修改样式
						messageListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.download_selector));
						messageListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中...");
					} else {
						noMoreData = true;
						//修改样式
						messageListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
						messageListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("已经到底啦！");
					}
					//拼接数据
					if (pageNumber == 1) {
						displayedMessages.clear();
						displayedMessages.addAll(messageClassifyList);
					} else {
						displayedMessages.addAll(messageClassifyList);
					}
					messageAdapter.notifyDataSetChanged();
					messageListView.onRefreshComplete();
				}

				break;
			case 0x11:
				messageListView.onRefreshComplete();
				break;
			case 0x12:
				// 判断是否请求成功
				if (("0000").equals(ar.getResultCode())) {
					// On success the list reloads with the current pageNumber so unread counts
					// refresh.
					requestMessageList();
				}else {
					// 请求失败
					BaseToast.showToastNotRepeat(MessageHomeActivity.this, "设置失败...", 2000);
				}
				break;
		}
		return false;
	}

	/**
	 * 获取消息
	 */
	private void requestMessageList() {
		// Sends userId, flatForm "1", pageIndex and pageSize; the reply returns to handleMessage
		// as what 0x10.
		Map<String, String> filterMap = new HashMap<>();
		filterMap.put("userId",app.getLoginUserId());
		filterMap.put("flatForm","1");
		filterMap.put("pageIndex", String.valueOf(pageNumber));
		filterMap.put("pageSize", String.valueOf(PAGE_SIZE));

		//装配请求参数
		List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(filterMap);
		com.google.gson.Gson converter = new com.google.gson.Gson();
		RequestData reqData = CommonUtils.createRequestWithNewId("Fwc003", converter.toJson(params));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "");
		requestMap.put("data", converter.toJson(reqData));
		// 实例化请求工具类
		new ServerRequest(MessageHomeActivity.this, "", requestMap, messageHandler, 0x10, AppConstants.MODE_ONE, true, "获取数据...").send();

	}

	/**
	 * 设置消息已读
	 */
	private void requestSetMessageFlag() {
		Map<String, String> filterMap = new HashMap<>();
		filterMap.put("userId",app.getLoginUserId());
		filterMap.put("fwcId","");
		filterMap.put("msgId","");

		//装配请求参数
		List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(filterMap);
		com.google.gson.Gson converter = new com.google.gson.Gson();
		RequestData reqData = CommonUtils.createRequestWithNewId("Fwc004", converter.toJson(params));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "");
		requestMap.put("data", converter.toJson(reqData));
		// 实例化请求工具类
		new ServerRequest(MessageHomeActivity.this, "", requestMap, messageHandler,  0x12, AppConstants.MODE_ONE, true, "获取数据...").send();

	}

	/**
	 * 消息接收器
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the action so only BROADCAST_MESSAGEHOME triggers a reload.
			if (intent.getAction().equals("android.intent.action.BROADCAST_MESSAGEHOME")) {
				requestMessageList();
			}
		}
	}

	/**
	 * 获取屏幕长宽
	 */
	public void readScreenSize() {
		// Reads the default display's pixel size into the static fields.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * 下拉框事件
	 */
	private AdapterView.OnItemClickListener dropDownItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items are matched by display name, so these strings must match the names set in
			// buildDropDownItems.
			DropDownInfo dropDownInfo = (DropDownInfo) parent.getItemAtPosition(position);
			Logger.debug("fw", "item=" + dropDownInfo);
			if ("添加服务窗".equals(dropDownInfo.getItemName())) {
				Intent searchIntent = new Intent(MessageHomeActivity.this, AbsMessageContentListActivity.class);
				Bundle extras = new Bundle();
				extras.putString("webUrl", "http://www.portal.example/csl-activity/servicewindowController/toSearchLogin");
				extras.putString("titleShowType", "2");
				searchIntent.putExtras(extras);
				startActivity(searchIntent);
			} else if ("扫一扫".equals(dropDownInfo.getItemName())) {
				Intent openCameraIntent = new Intent(MessageHomeActivity.this, CaptureActivity.class);
				startActivity(openCameraIntent);
			}

			// The menu is closed after any item, including one that matches neither name.
			dropDownMenu.dismiss();
		}
	};

	/**
	 * 加载下拉框(从右侧)
	 *
	 * @param type
	 */
	private void showDropDownMenu(int type) {
		// type is passed through unchanged; onClick uses 2.
		dropDownMenu = new DropDownMenu(MessageHomeActivity.this, screenWidth, screenHeight, dropDownItemClickListener, buildDropDownItems(), type);
	}

	/**
	 * 下拉框item名称
	 *
	 * @return
	 */
	private ArrayList<String> getDropDownItemNames() {
		// Returns the same two labels as buildDropDownItems, in the same order, without icons.
		ArrayList<String> res = new ArrayList<>();
		res.add("添加服务窗");
		res.add("扫一扫");
		return res;
	}

	private ArrayList<DropDownInfo> buildDropDownItems() {
		// List order sets the menu order: add service window first, scan second.
		ArrayList<DropDownInfo> res = new ArrayList<>();

		DropDownInfo dropDownInfo_1 = new DropDownInfo();
		dropDownInfo_1.setItemName("添加服务窗");
		dropDownInfo_1.setImageId(R.mipmap.msg_add_item_icon);
		res.add(dropDownInfo_1);

		DropDownInfo dropDownInfo_2 = new DropDownInfo();
		dropDownInfo_2.setItemName("扫一扫");
		dropDownInfo_2.setImageId(R.mipmap.msg_scan_icon);
		res.add(dropDownInfo_2);
		return res;
	}

}
