/*
 * Builds and sends the app's server calls and routes their replies to one listener. Each request
 * method packs its fields into a list of one-entry maps (by hand in login, through
 * CommonUtils.toSingleEntryMaps elsewhere). It then wraps that JSON in a RequestData with a fixed
 * request code and sends it, serialized as "data" beside an empty "key", through a ServerRequest
 * tagged with one MSG_ code. handleMessage then hands the ApiResult, the optional jsMethod and
 * that code to the listener given to setListener.
 */
package com.pelrinex.citytoken.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestManager2 implements Handler.Callback {

	/**
	 * Read once when the object is created; it supplies the token, user id, name and phone that
	 * the request methods send.
	 */
	protected CityTokenApplication app = CityTokenApplication.getInstance();

	protected Context context;
	protected Handler handler;

	/**
	 * Null until setListener is called, and handleMessage drops any reply that arrives before
	 * then.
	 */
	private JsOperationListener listener;
	public interface JsOperationListener {
		/**
		 * handleMessage ignores the returned String.
		 */
		String doOperation(ApiResult apiResult,String jsMethod,int what);
	}

	/**
	 * Values of Message.what, one per request kind; handleMessage acts only on these six.
	 */
	public static final int MSG_LOGIN = 1;
	public static final int MSG_REGISTER_DEVICE = 2;
	public static final int MSG_UPDATE_PROFILE = 3;
	public static final int MSG_BIND_ABILITY = 4;
	public static final int MSG_UPLOAD_MATERIAL = 5;
	public static final int MSG_REPORT_TOKEN = 6;

	public RequestManager2(Context context) {
		this.context = context;
		// Handler(Callback) binds to the calling thread's Looper and throws if there is none, so
		// create this object on a thread with a Looper, such as the main thread; handled messages
		// run on that thread.
		this.handler = new Handler(this);
	}

	/**
	 * 登录
	 * @param phoneNum     登录账号
	 * @param password    密码
	 */
	public void login(String phoneNum, String password){

		Map<String, Object> paramPhoneNum = new HashMap<String, Object>();
		paramPhoneNum.put("phoneNum", phoneNum);
		Map<String, Object> paramPassword = new HashMap<String, Object>();
		// The password is sent as HashUtil.hash(password, "SHA-1") upper-cased, not as typed.
		paramPassword.put("password", HashUtil.hash(password,"SHA-1").toUpperCase());
		Map<String, Object> paramCityCode = new HashMap<String, Object>();
		paramCityCode.put("cityCode", "3402");
		Map<String, Object> paramToken = new HashMap<String, Object>();
		paramToken.put("token", app.getToken());
		Map<String, Object> paramSourrce = new HashMap<String, Object>();
		paramSourrce.put("source", "0");
		// The five one-entry maps go in this order: phone number, password hash, city code, token,
		// source.
		List<Map<String, Object>> param = new ArrayList<Map<String, Object>>();
		param.add(paramPhoneNum);
		param.add(paramPassword);
		param.add(paramCityCode);
		param.add(paramToken);
		param.add(paramSourrce);

		RequestData requestData = CommonUtils.createRequestWithNewId("A0103", new Gson().toJson(param));
		Map<String, String> paramJs = new HashMap<String, String>();
		String key = "";
		paramJs.put("key", key);
		paramJs.put("data", new Gson().toJson(requestData));

		new ServerRequest(context, "", paramJs, handler, MSG_LOGIN, AppConstants.MODE_ONE, true, "登录中...").send();

	}

	/**
	 * 注册设备
	 */
	public void registerDevice() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("userId", app.getLoginUserId());
		// An empty string when phone-state or storage permission is missing, since getDeviceId2
		// returns "" in that case.
		map.put("mobileId", DeviceUtil.getDeviceId2(context));
		map.put("mobileName", Build.MODEL);
		// Read from the secure store under VERSION_NAME, with "" passed as the default.
		map.put("version", app.getSecureString("VERSION_NAME", ""));

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

		RequestData requestData = CommonUtils.createRequestWithNewId("M0228", new Gson().toJson(list));

		Map<String, String> paramJs = new HashMap<String, String>();
		String key = "";
		paramJs.put("key", key);
		paramJs.put("data", new Gson().toJson(requestData));

		new ServerRequest(
				context,
				"",
				paramJs,
				handler,
				MSG_REGISTER_DEVICE,
				AppConstants.MODE_ONE,
				true,
				"请稍后...").send();
	}

	/**
	 * 更新用户Profile信息
	 */
	public void updateProfile()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", app.getLoginUserId());
		map.put("name", app.getName());
		map.put("phone", app.getPhoneNum());

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

		RequestData requestData = CommonUtils.createRequestWithNewId("M0822", new Gson().toJson(list));

		Map<String, String> paramJs = new HashMap<String, String>();
		String key = "";
		paramJs.put("key", key);
		paramJs.put("data", new Gson().toJson(requestData));
		new ServerRequest(
				context,
				"",
				paramJs,
				handler,
				MSG_UPDATE_PROFILE,
				AppConstants.MODE_ONE,
				true,
				"请稍后...")
				.send();
	}

	/**
	 * 绑定能力
	 */
	public void bindAbility(String mobileId, String customerRedirectUrl)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("ucUserId", app.getLoginUserId());
		// abilityId carries the mobileId argument.
		map.put("abilityId", mobileId);
		map.put("customRedirectUrl", customerRedirectUrl);

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

		Map<String, String> paramJs = new HashMap<String, String>();
		RequestData requestData = CommonUtils.createRequestWithNewId("M085", new Gson().toJson(list));
		String key = "";
		paramJs.put("key", key);
		paramJs.put("data", new Gson().toJson(requestData));

		// bindAbility and uploadMaterial pass a URL from AppConstants.url, while the other
		// requests pass an empty string.
		new ServerRequest(
				context,
				AppConstants.url("https://server.example/mserver/rest/ms/"),
				paramJs,
				handler,
				MSG_BIND_ABILITY,
				AppConstants.MODE_ONE,
				false,
				"请稍后...")
				.send();
	}

	/**
	 * 上传素材
	 */
	public void uploadMaterial(String oid, String materialBase64, String jsTodo)
	{
		Map<String, String> map = new HashMap<String, String>();

		map.put("oid", oid);
		map.put("materialBase64", materialBase64);

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

		Map<String, String> paramJs = new HashMap<String, String>();
		RequestData requestData = CommonUtils.createRequestWithNewId("M2004", new Gson().toJson(list));
		String key = "";
		paramJs.put("key", key);
		paramJs.put("data", new Gson().toJson(requestData));

		// Only this request passes jsTodo on to ServerRequest.
		new ServerRequest(
				context,
				AppConstants.url("https://server.example/mserver/rest/ms/"),
				paramJs,
				handler,
				MSG_UPLOAD_MATERIAL,
				AppConstants.MODE_ONE,
				true,
				"请稍后...",jsTodo)
				.send();
	}

	/**
	 * 申报城市Token
	 */
	public void reportToken(String body)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", app.getLoginUserId());		// 会员ID
		map.put("token", body);					// Token

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

		RequestData requestData = CommonUtils.createRequestWithNewId("M0911", new Gson().toJson(list));

		Map<String, String> paramJs = new HashMap<String, String>();
		String key = "";
		paramJs.put("key", key);
		paramJs.put("data", new Gson().toJson(requestData));
		new ServerRequest(
				context,
				"",
				paramJs,
				handler,
				MSG_REPORT_TOKEN,
				AppConstants.MODE_ONE,
				false,
				"请稍后...")
				.send();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Other codes are ignored. Returning false lets the Handler also run its own
		// handleMessage, which does nothing for a plain Handler.
		switch (msg.what)
		{
			case MSG_LOGIN:
			case MSG_REGISTER_DEVICE:
			case MSG_UPDATE_PROFILE:
			case MSG_BIND_ABILITY:
			case MSG_UPLOAD_MATERIAL:
			case MSG_REPORT_TOKEN:
				// msg.obj must hold an ApiResult for these codes or the cast throws; jsMethod is
				// null when the data bundle lacks it.
				ApiResult apiResult = (ApiResult) msg.obj;
				String jsMethod = msg.getData().getString("jsMethod");
				if (listener != null) {
					listener.doOperation(apiResult,jsMethod,msg.what);
				}

				break;
		}
		return false;
	}

	public void setListener(JsOperationListener listener)
	{
		this.listener = listener;
	}
}
