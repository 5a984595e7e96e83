/*
 * Sends log uploads and strategy-config requests to the log server through one shared Volley
 * queue. The constructor stores the URL and online flag in static fields that every static call
 * reads, so until an instance exists all sends fail locally, and a later instance replaces the
 * earlier settings. Failures found before sending, on the network or while decoding all reach the
 * listener as status "0" replies.
 */
package com.iflytek.mobileXCorebusiness.component.log.httputil;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.android.framework.volley.Request;
import com.iflytek.android.framework.volley.RequestQueue;
import com.iflytek.android.framework.volley.Response;
import com.iflytek.android.framework.volley.VolleyError;
import com.iflytek.android.framework.volley.toolbox.StringRequest;
import com.iflytek.android.framework.volley.toolbox.Volley;
import com.iflytek.mobileXCorebusiness.base.utils.security.EncryptionService;
import com.iflytek.mobileXCorebusiness.base.utils.security.EncryptionVO;
import com.iflytek.mobileXCorebusiness.component.log.IFlyAnalyticsManager;
import com.iflytek.mobileXCorebusiness.component.log.LogConmponentConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 日志服务接口。请求与业务请求相同：RequestData 的 JSON 经 EncryptionService 加密后以表单 key、data 提交，
 * 回复为加密的 ResponseData。未联网模式、未设置地址或 context 时不发请求，直接回复失败（status "0"），日志留在本地。
 */
public class ServerApi {

	/** 上传日志的接口编号，参数为日志 JSON 数组 */
	public static final String METHOD_UPLOAD = "uploadAnalyticsData";
	/** 获取上传策略配置的接口编号 */
	public static final String METHOD_CONFIG = "getAnalyticsConfig";

	private static String serverUrl;
	private static boolean onLine;
	private static RequestQueue requestQueue;
	private static final Gson GSON = new Gson();

	/**
	 * @param strUrl      日志服务地址
	 * @param isOnLineApp 是否联网上报
	 */
	public ServerApi(String strUrl, Boolean isOnLineApp) {
		serverUrl = strUrl;
		// Boolean.TRUE.equals makes a null flag count as offline.
		onLine = Boolean.TRUE.equals(isOnLineApp);
	}

	public static void uploadData(String json, IResponseListener listener) {
		send(METHOD_UPLOAD, json, listener);
	}

	/**
	 * 从服务端取上传策略配置并保存；result 中可有 whitchStrategy、interval、dataSize、whitchStore、firstOrIntervalUpload
	 */
	public static void initStrageConfig() {
		if (!LogConmponentConfig.canDownConfig) {
			return;
		}
		send(METHOD_CONFIG, "[]", new IResponseListener() {
			@Override
			public void onResponse(ResponseData response) {
				// A failed reply, or one with no result, leaves the current settings as they are.
				if (!"1".equals(response.getStatus()) || response.getResult() == null) {
					return;
				}
				try {
					// Each key is applied only when it is present, in the order shown. A
					// non-numeric value makes getInt throw JSONException, which is caught, so keys
					// after the bad one are skipped: with {"interval":"soon","dataSize":50},
					// neither interval nor dataSize is applied.
					JSONObject config = new JSONObject(response.getResult());
					if (config.has("whitchStrategy")) {
						LogConmponentConfig.setWhitchStrategy(config.getInt("whitchStrategy"));
					}
					if (config.has("interval")) {
						LogConmponentConfig.setInterval(config.getInt("interval"));
					}
					if (config.has("dataSize")) {
						LogConmponentConfig.setDataSize(config.getInt("dataSize"));
					}
					if (config.has("whitchStore")) {
						LogConmponentConfig.setWhitchStore(config.getInt("whitchStore"));
					}
					if (config.has("firstOrIntervalUpload")) {
						LogConmponentConfig.setFirstorintervalupload(config.getBoolean("firstOrIntervalUpload"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void send(String method, String params, final IResponseListener listener) {
		final Context context = IFlyAnalyticsManager.context;
		// This check comes before any encryption, so nothing is built when offline, and in that
		// case the listener is called synchronously on the caller's thread.
		if (!onLine || serverUrl == null || context == null) {
			listener.onResponse(new ResponseData("0", "log server not available"));
			return;
		}
		// Each request carries a fresh random UUID, the method name and the params. Gson
		// serializes it, and it is encrypted under a new session key.
		RequestData data = new RequestData(UUID.randomUUID().toString(), method, params);
		final EncryptionVO vo = EncryptionService.encrypt(GSON.toJson(data), context);
		StringRequest request = new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseData reply;
				// Any RuntimeException from parsing or from decrypt, including the
				// IllegalArgumentException for a tampered or foreign reply, becomes the "bad
				// reply" failure, and so does a null result from Gson.
				try {
					EncryptionVO enc = GSON.fromJson(response, EncryptionVO.class);
					reply = GSON.fromJson(EncryptionService.decrypt(enc, context), ResponseData.class);
				} catch (RuntimeException e) {
					reply = null;
				}
				listener.onResponse(reply != null ? reply : new ResponseData("0", "bad reply"));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A missing error message becomes the text "null".
				listener.onResponse(new ResponseData("0", String.valueOf(error.getMessage())));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// The form sends the two Base64 halves of the EncryptionVO built above under the
				// names key and data.
				Map<String, String> form = new HashMap<String, String>();
				form.put("key", vo.getKey());
				form.put("data", vo.getData());
				return form;
			}
		};
		queue(context).add(request);
	}

	/**
	 * The queue is created lazily on the application context and shared by all requests;
	 * synchronized ensures that concurrent first calls build only one queue.
	 */
	private static synchronized RequestQueue queue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}
}
