/*
 * Hosts the shared web view in a screen whose page reads and writes locally stored service windows
 * and their messages. The page sends value requests that valueRequest dispatches on their
 * valueType, calling the two DAO objects with the logged-in user id. It answers by running a
 * JavaScript call named by the request's callBackMethod, with the result as its argument. onCreate
 * must create both DAOs and read the page parameters before any request arrives. The title bar is
 * set up again each time a page finishes loading.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.dao.ServiceWindowDao;
import com.pelrinex.citytoken.dao.ServiceWindowMessageDao;
import com.pelrinex.citytoken.entity.ServiceWindow;
import com.pelrinex.citytoken.entity.ServiceWindowMessage;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsServiceWindowActivity extends BaseAbsVer3 implements
		Handler.Callback, View.OnClickListener, BaseAbsVer3.PageFinishListener {

	/**
	 * Container that receives the base class's webView in onCreate; onDestroy removes the view
	 * from it again.
	 */
	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webViewContainer = null;
	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout loadingLayout;

	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout progressLayout;

	/**
	 * The injection attributes name onClick as the click handler, but onClick acts only on
	 * back_tv, so taps on the two right-hand function views reach it and do nothing.
	 */
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backText;
	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	protected ImageView rightImage;
	@ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightText;

	protected TitleBar titleBar;
	private ServiceWindowDao serviceWindowDao;
	private ServiceWindowMessageDao serviceWindowMessageDao;
	/**
	 * Raw page_params extra, kept as text and later pasted unquoted into a JavaScript call; empty
	 * when the extra is blank.
	 */
	private String pageParams = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById and before the injected container is used
		// below.
		setContentView(R.layout.activity_base_ver1_abs);
		app.addActivity(this);

		serviceWindowDao = new ServiceWindowDao(this);
		serviceWindowMessageDao = new ServiceWindowMessageDao(this);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImage1Visibility(View.GONE);
		// The title bar starts hidden; initTitle and the page-finish listener pass it to the base
		// class, which may change it.
		titleBar.setVisibility(View.GONE);
		initTitle();
		if (!StringUtils.isBlank(mTitle)) {
			titleBar.setTitle(mTitle);
		}

		Bundle bundle = getIntent().getExtras();
		// A blank or absent extra becomes "", so a later page_params request produces a call with
		// no argument, such as cb().
		pageParams = StringUtils.isBlank(bundle.getString("page_params")) ? ""
				: bundle.getString("page_params");
		setmOnPageFinishListener(this);
		setBrowserCoreListener(titleBar, webViewContainer, loadingLayout,
				progressLayout);

		// Added only after setBrowserCoreListener has received the container and loading views.
		webViewContainer.addView(webView);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No message codes are handled here, so every message is left to the base class and false
		// is returned.
		super.handleMessage(msg);
		switch (msg.what) {

		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			backEvent();
			break;
		}
	}

	// Handles value requests from the page, answering through its JS callback
	@Override
	protected boolean valueRequest(List<String> keyList,
			Map<String, String> childValueMap, String childResultValue) {
		super.valueRequest(keyList, childValueMap, childResultValue);
		if (childValueMap == null || childValueMap.size() == 0) {
			return true;
		}
		String childValueTypeValue = childValueMap.get("valueType");
		Logger.log("fw", "Child_valueTypeValue==>" + childValueTypeValue);
		if ("page_params".equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			// Example: callBackMethod "cb" and page_params {"a":1} give the script cb({"a":1}).
			String msgJsonString = jsMethod + "(" + pageParams + ")";
			webView.loadJavaScript(msgJsonString);
		} else if ("getMsgList"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");
			// Example: params {"fwcId":"7","pageNum":"1","pageSize":"10"} lead to
			// getSWMsgList(userId, "1", "10", "7"); missing keys become "".
			String swId = JSONUtils.getString(params, "fwcId", "");
			String pageNo = JSONUtils.getString(params, "pageNum", "");
			String pageSize = JSONUtils.getString(params, "pageSize", "");
			List<ServiceWindowMessage> list = serviceWindowMessageDao
					.getSWMsgList(app.getLoginUserId(), pageNo, pageSize, swId);
			String msgJsonString = jsMethod + "("
					+ gson.toJson(list) + ")";
			webView.loadJavaScript(msgJsonString);
		} else if ("getMsg"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			// Same query and reply as getNewMsg: the user's newest message, with no params read.
			ServiceWindowMessage item = serviceWindowMessageDao
					.getNewSWM(app.getLoginUserId());
			String msgJsonString = jsMethod + "(" + gson.toJson(item)
					+ ")";
			webView.loadJavaScript(msgJsonString);
		} else if ("getNewMsg"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			ServiceWindowMessage item = serviceWindowMessageDao
					.getNewSWM(app.getLoginUserId());
			String msgJsonString = jsMethod + "(" + gson.toJson(item)
					+ ")";
			webView.loadJavaScript(msgJsonString);
		} else if ("getMsgById"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");
			String msgId = JSONUtils.getString(params, "msgId", "");
			ServiceWindowMessage item = serviceWindowMessageDao
					.getSWMByID(msgId, app.getLoginUserId());
			String msgJsonString = jsMethod + "(" + gson.toJson(item)
					+ ")";
			webView.loadJavaScript(msgJsonString);
		} else if ("insertNewMsg"
				.equals(childValueTypeValue) || "UpdateMsg".equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");

			ServiceWindowMessage item = new ServiceWindowMessage();
			item.setUserId(app.getLoginUserId());
			item.setMsgId(JSONUtils.getString(params, "msgId", ""));
			item.setFwcId(JSONUtils.getString(params, "fwcId", ""));
			item.setTempleteCode(JSONUtils.getString(params, "templeteCode", ""));
			item.setTitle(JSONUtils.getString(params, "title", ""));
			item.setMsgContent(JSONUtils.getString(params, "msgContent", ""));
			item.setPushTime(JSONUtils.getString(params, "pushTime", ""));
			item.setStatus(JSONUtils.getString(params, "status", ""));
			item.setReadType(JSONUtils.getString(params, "readType", ""));
			item.setReadFlag(JSONUtils.getString(params, "readFlag", ""));
			item.setUserId(app.getLoginUserId());
			
			// The returned string from the DAO is quoted and passed back unchanged.
			String isTopTemp = serviceWindowMessageDao
					.saveOrUpdateSWM(item);

			String msgJsonString = jsMethod + "('"
					+ isTopTemp + "')";
			webView.loadJavaScript(msgJsonString);
		} else if ("insertNewMsgList"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");
			try {
				// Each array element is saved as soon as it is read, so if a later element fails
				// to parse, the earlier ones stay saved, the exception is only printed, and no
				// callback is sent.
				JSONArray jsonArray = new JSONArray(params);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ServiceWindowMessage item = new ServiceWindowMessage();
					item.setUserId(app.getLoginUserId());
					item.setMsgId(JSONUtils.getString(object, "id", ""));
					item.setFwcId(JSONUtils.getString(object, "fwcId", ""));
					item.setTempleteCode(JSONUtils.getString(object,
							"templeteCode", ""));
					item.setTitle(JSONUtils.getString(object, "title", ""));
					item.setMsgContent(JSONUtils.getString(object, "msgContent",
							""));
					item.setPushTime(JSONUtils.getString(object, "pushTime", ""));
					item.setStatus(JSONUtils.getString(object, "status", ""));
					item.setReadType(JSONUtils.getString(object, "readType",
							""));
					item.setReadFlag(JSONUtils
							.getString(object, "readFlag", ""));
					item.setUserId(app.getLoginUserId());

					serviceWindowMessageDao.saveOrUpdateSWM(item);
				}
				String msgJsonString = jsMethod + "('"
						+ true + "')";
				webView.loadJavaScript(msgJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("deleteMsgListBySWID"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");
			String fwcId = JSONUtils.getString(params, "fwcId", "");
			// Deletes all of this user's messages belonging to the given service window id.
			boolean isDel = serviceWindowMessageDao.deleteMsgBySWID(
					fwcId, app.getLoginUserId());
			String msgJsonString = jsMethod + "('" + isDel
					+ "')";
			webView.loadJavaScript(msgJsonString);
		} else if ("setServiceWindowTop"
				.equals(childValueTypeValue) || "followServiceWindow".equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");

			ServiceWindow item = new ServiceWindow();
			item.setSwId((JSONUtils.getString(params, "swId", "")));
			item.setFwcName((JSONUtils.getString(params, "fwcName", "")));
			item.setPingyin((JSONUtils.getString(params, "pingyin", "")));
			item.setFwcType((JSONUtils.getString(params, "fwcType", "")));
			item.setIntroduction((JSONUtils.getString(params,
					"introduction", "")));
			item.setImgPath((JSONUtils.getString(params, "imgPath", "")));
			item.setLinkmanEmail((JSONUtils.getString(params,
					"linkmanEmail", "")));
			item.setServiceTel((JSONUtils.getString(params, "serviceTel", "")));
			item.setServiceQq((JSONUtils.getString(params, "serviceQq", "")));
			item.setTopFlag((JSONUtils.getString(params, "topFlag", "")));
			item.setUserId(app.getLoginUserId());

			String isTopTemp = serviceWindowDao.saveOrUpdateSW(item);

			String msgJsonString = jsMethod + "('"
					+ isTopTemp + "')";
			webView.loadJavaScript(msgJsonString);
		} else if ("cancelServiceWindowFollowBySWID"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");
			String fwcId = JSONUtils.getString(params, "fwcId", "");
			// Messages are removed before the service window itself, but the reply reports only
			// the window deletion result.
			boolean isDelMsg = serviceWindowMessageDao.deleteMsgBySWID(
					fwcId, app.getLoginUserId());
			boolean isDel = serviceWindowDao.deleteSWByID(fwcId, app.getLoginUserId());
			String msgJsonString = jsMethod + "('" + isDel
					+ "')";
			webView.loadJavaScript(msgJsonString);
		} else if ("setServiceWindowRead"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");
			String fwcId = JSONUtils.getString(params, "fwcId", "");
			// Marks this user's messages for the given service window as read and returns the
			// boolean outcome to the page.
			boolean isUpdated = serviceWindowMessageDao
					.updataMsgReaded(fwcId, app.getLoginUserId());
			String msgJsonString = jsMethod + "('" + isUpdated
					+ "')";
			webView.loadJavaScript(msgJsonString);
		} else if ("insertAllServiceWindow"
				.equals(childValueTypeValue)) {
			// No callBackMethod is read in this branch, so the reply uses whatever jsMethod value
			// is already held.
			String params = childValueMap.get("params");
			// A blank params value returns false at once, with no save and no reply.
			if (StringUtils.isBlank(params)) {
				return false;
			}
			try {
				JSONArray jsonArray = new JSONArray(params);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ServiceWindow item = new ServiceWindow();
					// Bulk entries carry the window id under "id", unlike the single-window
					// branch.
					item.setSwId(JSONUtils.getString(object, "id", ""));
					item.setFwcName(JSONUtils.getString(object, "fwcName", ""));
					item.setPingyin(JSONUtils.getString(object, "pingyin", ""));
					item.setFwcType(JSONUtils.getString(object, "fwcType", ""));
					item.setIntroduction(JSONUtils.getString(object,
							"introduction", ""));
					item.setImgPath(JSONUtils.getString(object, "imgPath", ""));
					item.setLinkmanEmail(JSONUtils.getString(object,
							"linkmanEmail", ""));
					item.setServiceTel(JSONUtils.getString(object, "serviceTel",
							""));
					item.setServiceQq(JSONUtils.getString(object, "serviceQq",
							""));
					item.setTopFlag(JSONUtils.getString(object, "topFlag", ""));
					item.setUserId(app.getLoginUserId());

					serviceWindowDao.saveOrUpdateSW(item);
				}
				String msgJsonString = jsMethod + "('"
						+ true + "')";
				webView.loadJavaScript(msgJsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		} else if ("getAllServiceWindow"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			// Returns every service window stored for the logged-in user, serialized as a JSON
			// array.
			List<ServiceWindow> list = serviceWindowDao.getSWList(app
					.getLoginUserId());
			String msgJsonString = jsMethod + "("
					+ gson.toJson(list) + ")";
			webView.loadJavaScript(msgJsonString);
		} else if ("getServiceWindowByMessage"
				.equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			// Same reply shape as getAllServiceWindow, but the list comes from getSWListByMsg.
			List<ServiceWindow> list = serviceWindowDao.getSWListByMsg(app
					.getLoginUserId());
			String msgJsonString = jsMethod + "("
					+ gson.toJson(list) + ")";
			webView.loadJavaScript(msgJsonString);
		} else if ("getServiceWindow".equals(childValueTypeValue)) {
			jsMethod = childValueMap.get("callBackMethod");
			String params = childValueMap.get("params");
			String fwcId = JSONUtils.getString(params, "fwcId", "");
			// A single window looked up by fwcId and user id; the item is serialized with gson
			// whatever the DAO returns.
			ServiceWindow item = serviceWindowDao
					.getSWByID(fwcId, app.getLoginUserId());
			String msgJsonString = jsMethod + "(" + gson.toJson(item)
					+ ")";
			webView.loadJavaScript(msgJsonString);
		}
		return false;
	}

	@Override
	protected boolean jumpRequest(Map<String, String> childUrlMap) {
		super.jumpRequest(childUrlMap);
		if (childUrlMap == null || childUrlMap.size() == 0) {
			return true;
		}
		String childJumpTypeValue = childUrlMap.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>" + childJumpTypeValue);
		if ("".equals(childJumpTypeValue)) {

		} else if ("".equals(childJumpTypeValue)) {

		}
		return false;
	}

	/**
	 * Hands the title bar and this activity to the base class; called both in onCreate and after
	 * each page finishes loading.
	 */
	protected void initTitle() {
		initTitleFunc(titleBar, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is detached only when both references exist, and only after the base class's
		// own teardown has run.
		if (null != webView && null != webViewContainer)
			webViewContainer.removeView(webView);
	}

	@Override
	public String onPageFinish(String url) {
		// Re-runs the title setup for the newly loaded page; the null return is the value the
		// listener hands back.
		initTitle();
		return null;
	}

	private void spinDelay() {
		// The loop body is empty, so the method only advances i from 1 until it reaches 10 and has
		// no other effect.
		int i = 1;
		for (; i < 10; i++)
			;
	}
}
