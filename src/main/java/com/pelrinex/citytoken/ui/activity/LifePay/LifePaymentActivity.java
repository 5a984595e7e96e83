/*
 * Hosts the bill-payment screen. A locally packaged HTML page runs in a BaseWebView built in code,
 * and it calls into the activity through the bridge registered as lifeComponents. Bridge calls
 * change which of three layouts is visible, open native screens for a result, or send server
 * requests. Each request's reply reaches mHandler under a fixed message code, and handleMessage
 * then calls the named JavaScript callback with the reply data. Returning child screens, the
 * refresh button and a broadcast each reload the page by removing, reloading and re-adding the
 * same WebView, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.pelrinex.citytoken.ui.activity.LifePay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.ChangeLifeFamilyActivity;
import com.pelrinex.citytoken.ui.activity.MyPaymentActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 
 * 
 *生活缴费
 */
public class LifePaymentActivity extends BaseCityActivity implements
		Handler.Callback, View.OnClickListener {

	// 页面重新加载后发送的消息
	private static final int REFRESH_PAGE = 37;

	/**
	 * Filled from the layout by the ViewInject framework. Its first right image opens the
	 * add-family screen with request code 17.
	 */
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;

	// 弹框用户操作回调方法名
	private String callbackMethod;
	
	/**
	 * Only a home_account bridge call writes this field, from its third argument. It is read only
	 * when a message-16 reply is passed back, where it becomes the second JavaScript argument.
	 */
	private String callbackArg; // 回调方法第二个参数

	/**
	 * Created in code rather than taken from the layout, so every reload path has to put it back
	 * into webContainer itself.
	 */
	private BaseWebView webView;

	private LinearLayout progressLayout;

	private LinearLayout loadingLayout;

	private LinearLayout webContainer;
	
	/**
	 * Kept so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private RefreshBillReceiver refreshReceiver;

	/**
	 * The annotation names onClick as the click handler, so a refresh tap lands in the
	 * R.id.refresh case below.
	 */
	@ViewInject(id = R.id.refresh, listenerName = "onClick", methodName = "onClick")
	public Button refreshButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_payment);
		// A Handler built with a callback uses the looper of the creating thread, here the main
		// thread. Server replies and posted bridge messages therefore touch views and the WebView
		// there.
		mHandler = new Handler(this); // 主线程的
		titleBar.setRightImage1ClickListener(this);

		webView = new BaseWebView(this);
		fixWebView(webView);
		// Stops the WebView from offering to store form passwords.
		webView.getSettings().setSavePassword(false);
		webContainer = (LinearLayout) findViewById(R.id.life_webview);
		progressLayout = (LinearLayout) findViewById(R.id.progressDialog);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_jiazai);
		webView.loadUrl("file:///android_asset/mobilepage/html/life_cost_all.html");
		// Registers LifeWebComponents under the name lifeComponents; its onExec receives the
		// page's bridge calls.
		webView.registerComponents("lifeComponents", new LifeWebComponents());
		webContainer.addView(webView);
		
		// The flag is reset to 0 and committed at once, so the delayed message 168 is posted once
		// each time the flag is set to 1.
		if(preUtil.getString("showLife").equals("1")){
			otherHandler.sendEmptyMessageDelayed(168, 500L);
			preUtil.putString("showLife", "0");
			preUtil.commit();
		}
		//注册广播
		refreshReceiver = new RefreshBillReceiver();
		// RefreshBillReceiver uses this single action to reload the page.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.intent.action.BROADCAST_REFRSHPAYBILL");
		registerReceiver(refreshReceiver, myIntentFilter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// The progress layout stays visible until a message 34 is handled, for example after a
			// loadWait end call or a failed reply.
			webContainer.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			webContainer.removeAllViews();
			webView.loadUrl("file:///android_asset/mobilepage/html/life_cost_all.html");
			webContainer.addView(webView);
			break;
		case R.id.right_function_image_1:
			Intent addAcouunt = new Intent(LifePaymentActivity.this,
					AddLifeFamilyActivity.class);
			addAcouunt.setAction("ADDELIFEFAMILY");
			// Request code 17 is one of the four codes that onActivityResult answers by reloading
			// the page.
			startActivityForResult(addAcouunt, 17);
			break;
		}
	}
	/**
	 * [判断网络状态]
	 */
	private boolean isNetworkAvailable() {
		// 如果无连接,
		if (!commUtils.isNetworkAvailable()) {
			return false;
		} else {

			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 17 to 20 belong to the add-family, modify-family, first-account and
		// change/all-account screens. Only a RESULT_OK return reloads the page; a cancelled screen
		// leaves it as it is. These request codes do not share a numbering with the handler's
		// message codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 17:
			case 18:
			case 19:
			case 20:
				webContainer.removeAllViews();
				webView.loadUrl("file:///android_asset/mobilepage/html/life_cost_all.html");
				webContainer.addView(webView);

				Message sendMsg = new Message();
				sendMsg.what = REFRESH_PAGE;
				mHandler.sendMessage(sendMsg);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Codes 16, 17, 18, 35 and 36 are server replies, and each is the what code given to
	 * ServerRequest in one query method. Codes 19 and 34 are posted locally with no obj, so
	 * apiResult is null for them and those branches never read it. Result code 0000 counts as
	 * success. Returning false lets Handler also run its own handleMessage, which does nothing on
	 * a plain Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		ApiResult apiResult = (ApiResult) msg.obj;
		// A reply goes to the callback its request was sent for, which travels with the message.
		String jsMethod = msg.getData().getString("jsMethod");
		switch (msg.what) {
		case 16:
			if ("0000".equals(apiResult.getResultCode())
					&& !StringUtils.isBlank(apiResult.getResultData())) {
				// This is the family-list reply. The data and callbackArg are spliced in as raw
				// text. For example, callback show, data [1] and callbackArg 2 give show([1],2).
				webView.loadJavaScript(jsMethod + "("
						+ apiResult.getResultData() + "," + callbackArg + ")");
			} else {
				// The usual failure path posts 34 to restore the views, calls the callback with no
				// arguments and shows a toast.
				Message sendMsg = new Message();
				sendMsg.what = 34;
				mHandler.sendMessage(sendMsg);
				webView.loadJavaScript(jsMethod + "()");
				BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
			}
			break;
		case 17:
			// This is the group-bills reply from queryGroupBills. Success needs code 0000 and
			// non-blank data.
			if ("0000".equals(apiResult.getResultCode())
					&& !StringUtils.isBlank(apiResult.getResultData())) {
				webView.loadJavaScript(jsMethod + "("
						+ apiResult.getResultData() + ")");
			} else {
				Message sendMsg = new Message();
				sendMsg.what = 34;
				mHandler.sendMessage(sendMsg);
				webView.loadJavaScript(jsMethod + "()");
				BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
			}
			break;
		case 18:
			// This is the average-bill reply. Unlike 16 and 17, only the code is checked, so blank
			// data is passed to the callback as it stands.
			if ("0000".equals(apiResult.getResultCode())) {
				webView.loadJavaScript(jsMethod + "("
						+ apiResult.getResultData() + ")");
			} else {
				Message sendMsg = new Message();
				sendMsg.what = 34;
				mHandler.sendMessage(sendMsg);
				webView.loadJavaScript(jsMethod + "()");
				BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
			}
			break;
		case 19:
			// This is loadWait start. callbackMethod is read when this message is handled, not
			// when it was posted, so it names whichever bridge call set the field last.
			webContainer.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			webView.loadJavaScript(callbackMethod + "()");
			break;
		case 34:
			// This is the common end state: web content visible, loading and progress layouts
			// hidden.
			webContainer.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			break;
		case 35:
			// This is the delete reply. On success the page's callback runs with no arguments.
			if ("0000".equals(apiResult.getResultCode())) {
				webView.loadJavaScript(msg.getData().getString("jsMethod") + "()");
				BaseToast.showToastNotRepeat(this, "信息删除成功...", 2000);
			} else {
				BaseToast.showToastNotRepeat(this, "信息删除失败...", 2000);
			}
			break;
			case 36:
				if ("0000".equals(apiResult.getResultCode())) {
					webView.loadJavaScript(jsMethod + "("
							+ apiResult.getResultData() + ")");
				} else {
					// The loading layout is shown here, but the posted message 34 hides it again
					// when handled, so the end state matches case 34.
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					Message sendMsg = new Message();
					sendMsg.what = 34;
					mHandler.sendMessage(sendMsg);
					webView.loadJavaScript(jsMethod + "()");
				}
				break;
		}
		return false;
	}

	/**
	 * 查询家庭列表 <br/>
	 * 
	 */
	public void queryFamilyList(String callback) {

		// Every query method follows the same steps. The parameters pass through
		// CommonUtils.toSingleEntryMaps and are serialized with Gson.
		// CommonUtils.createRequestWithNewId wraps them with a service code, and the wrapper is
		// serialized again into the data field beside key. The what code given to ServerRequest,
		// here 16, selects the handleMessage branch, and the callback name is passed along.
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", app.getLoginUserId());

		List<Map<String, String>> data = CommonUtils
				.toSingleEntryMaps(reqParams);
		Map<String, String> params = new HashMap<String, String>();
		RequestData mRequest = CommonUtils.createRequestWithNewId(
				"M0318", new Gson().toJson(data));
		params.put("key", "YOUR_APP_KEY");
		params.put("data",
				new Gson().toJson(mRequest));
		ServerRequest request = new ServerRequest(this, "",
				params, mHandler, 16,
				AppConstants.MODE_ONE, false,
				"信息获取中...",callback);
		request.send();
	}

	/**
	 * 
	 * 查询用户所有缴费账单 <br/>
	 * 
	 */
	public void queryGroupBills(String callback,String groupId) {

		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", app.getLoginUserId());
		reqParams.put("groupId", groupId);

		List<Map<String, String>> data = CommonUtils
				.toSingleEntryMaps(reqParams);
		Map<String, String> params = new HashMap<String, String>();
		RequestData mRequest = CommonUtils.createRequestWithNewId(
				"M0319", new Gson().toJson(data));
		params.put("key", "YOUR_APP_KEY");
		params.put("data",
				new Gson().toJson(mRequest));
		// The reply is handled as message 17.
		ServerRequest request = new ServerRequest(this, "",
				params, mHandler, 17,
				AppConstants.MODE_ONE, false,
				"信息获取中...",callback);
		request.send();
	}

	/**
	 * 
	 * 查询用户单个账户平均账单<br/>
	 * 
	 */
	public void queryAverageBills(String callback,String accType,String accNo) {
		Map<String, String> reqParams = new HashMap<String, String>();
		// statTime is the current calendar year as four digits, taken from the device clock in the
		// default time zone.
		reqParams.put("statTime", new SimpleDateFormat("yyyy").format(new Date()));
		reqParams.put("payType",accType);
		reqParams.put("payAccNo",accNo);

		List<Map<String, String>> data = CommonUtils
				.toSingleEntryMaps(reqParams);
		Map<String, String> params = new HashMap<String, String>();
		RequestData mRequest = CommonUtils.createRequestWithNewId(
				"M0359", new Gson().toJson(data));
		params.put("key", "YOUR_APP_KEY");
		params.put("data",
				new Gson().toJson(mRequest));
		ServerRequest request = new ServerRequest(this, "",
				params, mHandler, 18,
				AppConstants.MODE_ONE, false,
				"信息获取中...",callback);
		request.send();
	}

	/**
	 * 
	 * 缴费管理户号删除<br/>
	 * 
	 */
	public void deleteAccount(String callback,
			String accCode,String accGroup,String accType) {

		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("payAccNo", accCode);
		reqParams.put("userId", app.getLoginUserId());
		reqParams.put("groupId", accGroup);
		reqParams.put("payType", accType);

		List<Map<String, String>> data = CommonUtils
				.toSingleEntryMaps(reqParams);
		Map<String, String> params = new HashMap<String, String>();
		RequestData mRequest = CommonUtils.createRequestWithNewId(
				"M0324", new Gson().toJson(data));
		params.put("key", "YOUR_APP_KEY");
		params.put("data",
				new Gson().toJson(mRequest));
		// The reply is handled as message 35.
		ServerRequest request = new ServerRequest(this, "",
				params, mHandler, 35,
				AppConstants.MODE_ONE, false,
				"信息删除中...",callback);
		request.send();
	}
	
	/**
	 * 页面内容查询
	 * */
	public void loadPageContent(String callback) {
		Map<String, String> reqParams = new HashMap<String, String>();
		// pageId and cityCode are fixed values, and the reply is handled as message 36.
		reqParams.put("pageId", "2");
		reqParams.put("cityCode", "3402");

		List<Map<String, String>> data = CommonUtils
				.toSingleEntryMaps(reqParams);
		Map<String, String> params = new HashMap<String, String>();
		RequestData mRequest = CommonUtils.createRequestWithNewId(
				"P0105", new Gson().toJson(data));
		params.put("key", "YOUR_APP_KEY");
		params.put("data",
				new Gson().toJson(mRequest));
		ServerRequest request = new ServerRequest(this, "",
				params, mHandler, 36,
				AppConstants.MODE_ONE, false,"信息删除中...",callback);
		request.send();
	}

	/**
	 * This is the bridge target for the page. onInit does nothing and onExec returns null on every
	 * path, so results reach the page only through later loadJavaScript calls made from
	 * handleMessage.
	 */
	public class LifeWebComponents extends AbsComponents {

		@Override
		protected void onInit(Context context, BrowserCore core) {

		}

		@Override
		protected ComponentsResult onExec(String action, String callbackId,
				JSONArray data) throws Exception {
			Log.i("fw", "action====>" + action);
			Log.i("fw", "callBackMethod====>" + callbackId);
			Log.i("fw", "params====>" + data);
			// 回调函数名
			callbackMethod = callbackId;
			// With no network, the loading layout replaces the web content and no request is sent
			// and no callback is called. Every action stops here, templ included.
			if (!isNetworkAvailable()) {// 判断网络连接状态
				webContainer.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				return null;
			} else if ("templ".equals(action)) {

			} else if ("loadWait".equals(action)) {
				// Index 0 is start, end or delete, and any other value does nothing. A missing
				// index makes getString throw a JSONException, which leaves through the throws
				// clause of onExec.
				String loadType = data.getString(0);
				if ("start".equals(loadType)) {
					// Start and end are posted to mHandler, which applies the view changes on the
					// main thread.
					Message msg = new Message();
					msg.what = 19;
					mHandler.sendMessage(msg);
				} else {
					if ("end".equals(loadType)) {
						Message msg = new Message();
						msg.what = 34;
						mHandler.sendMessage(msg);
					} else if ("delete".equals(loadType)) {
						// The account number, group id and pay type come from indexes 1 to 3.
						// Nothing is sent until the user confirms, and cancel only closes the
						// dialog.
						final String payAccNo = data.getString(1);
						final String payGroupId = data.getString(2);
						final String payType = data.getString(3);
						final String deleteCallback = callbackId;
						new SweetAlertDialog(LifePaymentActivity.this,
								SweetAlertDialog.WARNING_TYPE)
								.setTitleText("确认删除")
								.setContentText("你确定删除户号？").setCancelText("取消")
								.setConfirmText("确定").showCancelButton(true)
								.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										// The callback is taken when the dialog opened and travels
										// with the request, so the delete result goes to it.
										deleteAccount(deleteCallback, payAccNo,payGroupId,payType);
										
									}
								}).show();
					}
				}
			} else if ("data".equals(action)){
				// Index 0 picks the request; each query passes the current callback name so its
				// reply can call it.
				String requestType = data.getString(0);
				if("home_family".equals(requestType)){
					//获取户号信息列表
					queryFamilyList(callbackMethod);
				}else if("home_account".equals(requestType)){
					//查询户号户类信息
					String groupId = data.getString(1);
					// The reply to this request is message 17, which does not use callbackArg.
					callbackArg = data.getString(2);
					queryGroupBills(callbackMethod,groupId);
				}else if("home_average".equals(requestType)){
					//查询各缴费账号平均账单
					String accType = data.getString(1);
					String accNo = data.getString(2);
					queryAverageBills(callbackMethod,accType,accNo);
				}else if("view".equals(requestType)){
					// view loads page content with fixed page and city values.
					loadPageContent(callbackMethod);
				}else if("change".equals(requestType)){
					//户号信息修改
					String accountValue = data.getString(1);
					String accountType = data.getString(2);
					String groupId = data.getString(3);
					String groupName = data.getString(4);
					String groupAddress = data.getString(5);
					// Indexes 1 to 5 carry the account value, account type, group id, name and
					// address. The group id is sent as familyId, and request code 20 reloads the
					// page on success.
					Intent followToJingfei = new Intent(
							LifePaymentActivity.this,
							ChangeLifeFamilyActivity.class);
					followToJingfei.putExtra(
							"accountValue", accountValue);
					followToJingfei.putExtra(
							"accountType", accountType);
					followToJingfei.putExtra(
							"familyId", groupId);
					followToJingfei
							.putExtra("familyName", groupName);
					followToJingfei.putExtra(
							"familyAddress", groupAddress);
					startActivityForResult(followToJingfei,
							20);
				}
			}else{
				// Index 0 is the click type and index 1 its main value. Unknown click types and
				// unknown actions do nothing.
				if("appClick".equals(action)){
					String clickType = data.getString(0);
					String clickValue = data.getString(1);
					if("family".equals(clickType)){
						String familyName = data.getString(2);
						String address = data.getString(3);
						// Request code 18.
						Intent followToModifyFamily = new Intent(
								LifePaymentActivity.this,
								ModifyLifeFamilyActivity.class);
						followToModifyFamily
								.setAction("MODIFYELIFEFAMILY");
						followToModifyFamily.putExtra("familyId",
								clickValue);
						followToModifyFamily.putExtra(
								"familyName", familyName);
						followToModifyFamily.putExtra(
								"familyAddress", address);
						startActivityForResult(followToModifyFamily,
								18);
					}else if("first".equals(clickType)){
						// familyState carries the literal first. Only the account type is passed,
						// under request code 19.
						Intent followToJingfei = new Intent(
								LifePaymentActivity.this,
								AddLifeAccountActivity.class);
						followToJingfei.putExtra(
								"accountType", clickValue);
						followToJingfei.putExtra(
								"familyState", clickType);
						startActivityForResult(followToJingfei,
								19);
					}else if("all".equals(clickType)){
						// Indexes 2 to 5 add the account value, family id, family name and
						// jfState. clickValue becomes accountType.
						String accountValue =  data.getString(2);
						String familyId =  data.getString(3);
						String familyName =  data.getString(4);
						String jfType =  data.getString(5);
						Intent followToJingfei = new Intent(
								LifePaymentActivity.this,
								AddLifeAccountActivity.class);
						followToJingfei.putExtra(
								"accountValue", accountValue);
						followToJingfei.putExtra(
								"accountType", clickValue);
						followToJingfei.putExtra(
								"familyState", clickType);
						followToJingfei
								.putExtra("familyId", familyId);
						followToJingfei.putExtra(
								"familyName", familyName);
						followToJingfei.putExtra(
								"jfState", jfType);
						startActivityForResult(followToJingfei,
								20);
					}else if("report".equals(clickType)){
						String groudId = data.getString(2);
						// getString turns a JSON null into the text null, so a blank id and a null
						// id both mean there is no family group. For example, report, x, null
						// shows the toast.
						if(StringUtils.isBlank(groudId) || "null".equals(groudId)){
							BaseToast.showToastNotRepeat(LifePaymentActivity.this,
									"您还没有家庭账号...", 2000);
						}else{
							Intent intent = new Intent(
									LifePaymentActivity.this,
									LifeBillReportActivity.class);
							intent.putExtra("pramData",
									clickValue);
							intent.putExtra("groudId", groudId);
							startActivity(intent);
						}
					}else if("record".equals(clickType)){
						// Opened with startActivity, so returning from it does not reload the
						// page.
						Intent cashRechargePage = new Intent(
								LifePaymentActivity.this,
								MyPaymentActivity.class);
						cashRechargePage.putExtra("mode", 0);
						startActivity(cashRechargePage);
					}
				}
			}
			return null;
		}

	}
	
	/**
	 * The WebView is detached from its container before it is destroyed, and the receiver from
	 * onCreate is unregistered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webView != null) {
			if (webContainer != null) {
				// 把webView从webViewContainer中移除掉..
				webContainer.removeView(webView);
			}
			// 移除webView中的子视图
			webView.removeAllViews();
			webView.destroy(); // 注销掉webview
		}
		unregisterReceiver(refreshReceiver);
	}
	/**
	 * Reloads the page like the other reload paths, and also registers a fresh LifeWebComponents
	 * under the same bridge name. The action check repeats the filter.
	 */
	class RefreshBillReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.BROADCAST_REFRSHPAYBILL")){
				webContainer.removeAllViews();
				webView.loadUrl("file:///android_asset/mobilepage/html/life_cost_all.html");
				webView.registerComponents("lifeComponents", new LifeWebComponents());
				webContainer.addView(webView);
			}
		}
	}
}
