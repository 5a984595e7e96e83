/*
 * Loads the user's bound accounts of five kinds from the server one kind at a time, shows each
 * record as a row in a list, and lets the user pick rows to submit before going to the home
 * screen. onCreate requests type 5, and handleMessage receives each reply with the type as the
 * message code and turns its JSON into FamilyTypeItemView rows. onAnimationEnd2 maps a finished
 * type to the next one to request (5, 4, 2, 0, then 3). It is called directly when a reply brings
 * no rows or fails, and each added row also gets this activity as its animation-end listener. Type
 * 3 ends the chain: the button is enabled and either the empty layout or the list is shown. A
 * click then sends the checked rows as a JSON array with code MSG_GO_HOME, and a "0000" reply to
 * that goes home.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.FamilyTypeItemView;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定推送
 */
public class BandPushActivity extends BaseCityActivity implements Handler.Callback,
		View.OnClickListener, FamilyTypeItemView.AnimationEndListener {
	/**
	 * Message code for the submit reply; it differs from the load types 0 to 5, which also arrive
	 * as message codes, so handleMessage can tell a submit reply from a load reply.
	 */
	private static final int MSG_GO_HOME = 0x07;

	@ViewInject(id = R.id.help_message)
	private TextView helpMessage;
	@ViewInject(id = R.id.empty_layout)
	private LinearLayout emptyLayout;
	@ViewInject(id = R.id.family_no_scroll_view)
	private ScrollView familyScrollView;
	@ViewInject(id = R.id.family_no_layout)
	private LinearLayout familyLayout;
	@ViewInject(id = R.id.dataxieyi_tv, methodName = "onClick", listenerName = "onClick")
	private TextView dataPolicyView;

	/**
	 * 接口回调
	 */
	private Handler handler;
	@ViewInject(id = R.id.into_btn, methodName = "onClick", listenerName = "onClick")
	private Button intoButton;
	/**
	 * Rebuilt from scratch on every button click, so earlier selections never carry over.
	 */
	private StringBuilder jsonBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_push);
		handler = new Handler(this);
		// Stays disabled until onAnimationEnd2 handles type 3, so the user can't submit while rows
		// are still being loaded.
		intoButton.setEnabled(false);
		// Type 5 is the first link of the load chain; every later request is started from
		// onAnimationEnd2.
		loadBindInfo(5);

		// Colours the 《用户须知》 part of the policy text with blue_text so that it reads as a link.
		ViewUtil.highlightText(
				dataPolicyView,
				dataPolicyView.getText().toString(),
				"《用户须知》",
				getResources().getColor(R.color.blue_text));
	}

	/**
	 * 加载绑定信息
	 * */
	private void loadBindInfo(int type) {
		// Sends userId and the account type under service code A110206. The type is also passed as
		// the handler's message code, so the reply reaches handleMessage with msg.what equal to
		// the type asked for.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("userId", app.getLoginUserId());
		maps.put("type", String.valueOf(type));
		List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
		// 封装请求数据
		RequestData requestData = CommonUtils.createRequestWithNewId("A110206", new Gson().toJson(reqMaps));

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("key", "");
		mapParams.put("data", new Gson().toJson(requestData));
		// 发送请求
		new ServerRequest(this, "", mapParams,
				handler, type,
				AppConstants.MODE_ONE, false, "请稍后...").send();
	}

	/**
	 * 提交绑定信息
	 * */
	private void submitBindInfo(String bindInfo) {
		// bindInfo is the JSON array text built in onClick; it is sent under "bindInfoList" with
		// code A110207, and the reply comes back as MSG_GO_HOME.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("userId", app.getLoginUserId());
		maps.put("bindInfoList", bindInfo);

		List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
		// 封装请求数据
		RequestData requestData = CommonUtils.createRequestWithNewId("A110207", new Gson().toJson(reqMaps));

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("key", "");
		mapParams.put("data", new Gson().toJson(requestData));
		// 发送请求
		new ServerRequest(this, "", mapParams,
				handler, MSG_GO_HOME,
				AppConstants.MODE_ONE, false, "请稍后...").send();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.into_btn:// 开始体验
			// 如果有数据
			if ((familyLayout.getChildAt(0) instanceof FamilyTypeItemView)) {
				jsonBuilder = new StringBuilder();
				jsonBuilder.append("[");
				try {
					JSONObject userNote = null;
					FamilyTypeItemView familyItem = null;
					int type = -1;
					// 遍历所有信息
					for (int i = 0; i < familyLayout.getChildCount(); i++) {
						// The cast assumes every child of familyLayout is a FamilyTypeItemView,
						// which holds because handleMessage only adds such rows.
						familyItem = (FamilyTypeItemView) familyLayout.getChildAt(i);
						if (familyItem.getIsChecked()) {// 如果选中
							userNote = new JSONObject();
							type = familyItem.getType();
							// Only types 0, 2 and 3 are written out. Type 4 and 5 rows have their
							// checkboxes hidden and no case here, so they are never submitted.
							switch (type) {
							case 0:// 水费/气费，需要返回编号
							case 2:
								userNote.put("type", String.valueOf(type));
								userNote.put("doorno",
										familyItem.getFDJNumber());
								// Each object is followed by a comma. For two checked water rows
								// with numbers A and B, the text becomes
								// [{"type":"0","doorno":"A"},{"type":"0","doorno":"B"}, and the
								// last comma is cut below.
								jsonBuilder.append(userNote.toString());
								jsonBuilder.append(",");
								break;
							case 3:// 车牌号需要返回车牌号，车牌，车架号
								userNote.put("type", String.valueOf(type));
								userNote.put("plateNum",
										familyItem.getRemark());
								userNote.put("plateType",
										familyItem.getCarType());
								userNote.put("vin", familyItem.getFDJNumber());
								jsonBuilder.append(userNote.toString());
								jsonBuilder.append(",");
								break;
							}
						}
					}
				} catch (JSONException ex) {
					// A JSONException stops the loop early; the objects already appended are still
					// closed into an array and used.
					ex.printStackTrace();
				}
				// 删除结尾的","
				if (jsonBuilder.toString().endsWith(",")) {
					jsonBuilder.delete(jsonBuilder.length() - 1,
							jsonBuilder.length());
				}
				jsonBuilder.append("]");
				// 没有选中项则直接进入首页
				if("[]".equals(jsonBuilder.toString())){
					goHome();
				}else{
					// 提交信息
					submitBindInfo(jsonBuilder.toString());
				}
			} else {// 没有数据，跳过
				goHome();// 进入首页
			}
			break;
		case R.id.dataxieyi_tv:// 查看数据授权和隐私政策
			// Opens the data authorization and privacy page in CommonHtmlActivity, which takes the
			// page address and title as extras.
			Intent intent = new Intent(this, CommonHtmlActivity.class);
			intent.putExtra("html", "http://news.portal.example/credit/security_protocols.html");
			intent.putExtra("title", "数据授权和隐私政策");
			startActivity(intent);
			break;
		}

	}
	
	/**
	 * 前往主页
	 * */
	private void goHome(){
		// Starts HomeActivity, sends the FRAGMENT_BROADCAST action to any receivers, and finishes
		// this screen, so it drops off the back stack.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		sendBroadcast(new Intent("android.intent.action.FRAGMENT_BROADCAST"));
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is expected to be an ApiResult for both load and submit replies.
		ApiResult apiResult = (ApiResult) msg.obj;
		if ("0000".equals(apiResult.getResultCode())) {
			// 如果是提交绑定信息
			if (msg.what == MSG_GO_HOME) {
				goHome();
			} else {// 获取绑定信息
				// String.valueOf turns null result data into "null", which the next check treats
				// the same as an empty reply.
				String jsonString = String.valueOf(apiResult.getResultData());
				if (!TextUtils.isEmpty(jsonString)
						&& !"null".equals(jsonString)) {
					// Remembered so that, after a parse error, the catch block can tell whether
					// any row was added for this type.
					int childCountBefore = familyLayout.getChildCount();
					try {
						JSONArray jsonArray = null;
						JSONObject jsonObject = null;
						FamilyTypeItemView familyItem = null;
						LinearLayout.LayoutParams layoutParams = null;
						int count = -1;
						switch (msg.what) {
						case 0:// 水费
							jsonArray = new JSONArray(jsonString);
							count = jsonArray.length();
							// An empty array adds no rows, so no row listener can move the chain
							// on; it is advanced directly.
							if (count > 0) {// 有数据
								for (int i = 0; i < count; i++) {
									jsonObject = jsonArray.getJSONObject(i);
									familyItem = new FamilyTypeItemView(this,
											0);
									familyItem.setTypeImage(
											R.mipmap.band_push_water_icon);
									familyItem.setTypeName("水费账户");
									familyItem.setFDJNumber(jsonObject
											.getString("doorno"));// 户号
									familyItem.setRemark(jsonObject
											.getString("address"));// 地址
									familyItem.setCheckBoxVisibility(true);// 显示勾选框
									familyItem.setAnimationEndListener(this);
									layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// Types 0, 2, 3 and 4 get a 15-pixel top margin; type 5 rows
									// are added without layout params.
									layoutParams.topMargin = 15;
									familyLayout.addView(familyItem,
											layoutParams);
								}
							} else {// 无数据
								onAnimationEnd2(msg.what);
							}
							break;
						case 2:// 气费
							jsonArray = new JSONArray(jsonString);
							count = jsonArray.length();
							if (count > 0) {// 有数据
								for (int i = 0; i < count; i++) {
									jsonObject = jsonArray.getJSONObject(i);
									familyItem = new FamilyTypeItemView(this,
											2);
									familyItem.setTypeImage(
											R.mipmap.band_push_gas_icon);
									familyItem.setTypeName("气费账号");
									familyItem.setFDJNumber(jsonObject
											.getString("doorno"));// 户号
									familyItem.setRemark(jsonObject
											.getString("address"));// 地址
									familyItem.setCheckBoxVisibility(true);// 显示勾选框
									familyItem.setAnimationEndListener(this);
									layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.topMargin = 15;
									familyLayout.addView(familyItem,
											layoutParams);
								}
							} else {
								onAnimationEnd2(msg.what);
							}
							break;
						case 3:// 车牌
							jsonArray = new JSONArray(jsonString);
							count = jsonArray.length();
							if (count > 0) {// 有数据
								for (int i = 0; i < count; i++) {
									jsonObject = jsonArray.getJSONObject(i);
									familyItem = new FamilyTypeItemView(this,
											3);
									familyItem.setTypeImage(
											R.mipmap.band_push_car_icon);
									familyItem.setCarType(jsonObject
											.getString("plateType"));
									familyItem.setTypeName("车牌号");
									familyItem.setRemark(jsonObject
											.getString("plateNum"));
									familyItem.setFDJNumber(jsonObject
											.getString("vin"));// 车架号
									familyItem.setCheckBoxVisibility(true);// 显示勾选框
									familyItem.setAnimationEndListener(this);
									layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.topMargin = 15;
									familyLayout.addView(familyItem,
											layoutParams);
								}
							} else {
								onAnimationEnd2(msg.what);
							}
							break;
						case 4:// 社保
							// Type 4 is read as one JSON object and always adds exactly one row.
							// There is no empty branch, so the next step of the chain depends on
							// that row's listener or on the catch block below.
							jsonObject = new JSONObject(jsonString);
							familyItem = new FamilyTypeItemView(this,
									4);
							familyItem.setTypeImage(
									R.mipmap.band_push_fund_icon);
							familyItem.setTypeName("社保");
							familyItem.setRemark(jsonObject
									.getString("unitName"));// 单位名称
							familyItem.setCheckBoxVisibility(false);// 隐藏勾选框
							familyItem.setAnimationEndListener(this);
							layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.topMargin = 15;
							familyLayout.addView(familyItem, layoutParams);
							break;
						case 5:// 公积金
							// Type 5 is requested first, so its rows sit at the top of the list.
							jsonArray = new JSONArray(jsonString);
							count = jsonArray.length();
							if (count > 0) {// 有数据
								for (int i = 0; i < count; i++) {
									jsonObject = jsonArray.getJSONObject(i);
									familyItem = new FamilyTypeItemView(this,
											5);
									familyItem.setTypeImage(
											R.mipmap.band_push_society_icon);
									familyItem.setTypeName("公积金");
									familyItem.setRemark(jsonObject
											.getString("unitName"));// 公积金单位名称
									familyItem.setCheckBoxVisibility(false);// 隐藏勾选框
									familyItem.setAnimationEndListener(this);
									familyLayout.addView(familyItem);
								}
							} else {// 无数据
								onAnimationEnd2(msg.what);
							}
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// No row was added, so no row listener can advance the chain.
						if (familyLayout.getChildCount() == childCountBefore) {
							onAnimationEnd2(msg.what);
						}
					}
				} else {
					// An empty or "null" reply adds nothing, so the chain is moved on here.
					onAnimationEnd2(msg.what);
				}
			}

		} else {
			// A failed submit only shows the server message for 2000 ms and leaves the user on
			// this screen so they can try again.
			if (msg.what == MSG_GO_HOME) {// 如果是提交绑定信息
				BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(),
						2000);
			} else {
				// A failed load skips that type and moves to the next, so one failing request
				// doesn't leave the button disabled.
				onAnimationEnd2(msg.what);
			}
		}
		return false;
	}

	@Override
	public void onAnimationEnd2(int type) {
		// Called either by the code above or by a row's listener. Each call with types 5, 4, 2 or
		// 0 sends exactly one new request.
		Logger.log("onAnimationEnd", "type = " + type);
		// 加载顺序：公积金 -> 社保 -> 气费 -> 水费 -> 车牌
		switch (type) {
		case 0:// 水费
			loadBindInfo(3);
			break;
		case 2:// 气费
			loadBindInfo(0);
			break;
		case 3:// 车牌，全部加载完成
			// 设置能点击
			intoButton.setEnabled(true);
			// 如果没有一条数据
			int count = familyLayout.getChildCount();
			Logger.log("onAnimationEnd", "childCount = " + count);
			// No rows from any type: shows help message 3 and the empty layout instead of the
			// list.
			if (count == 0) {
				helpMessage.setText(R.string.band_push_help_message_3);
				emptyLayout.setVisibility(View.VISIBLE);
				familyScrollView.setVisibility(View.GONE);
			} else {
				helpMessage.setText(R.string.band_push_help_message_2);
				emptyLayout.setVisibility(View.GONE);
				familyScrollView.setVisibility(View.VISIBLE);
			}
			break;
		case 4:// 社保
			loadBindInfo(2);
			break;
		case 5:// 公积金
			loadBindInfo(4);
			break;
		default:
			break;
		}
	}
}
