/*
 * Connects script calls from a web page to native code. onExec takes an action name, a script
 * callback name and a JSON string, copies the string's top-level keys into keyList and dataMap,
 * and routes by action. The two interface actions start a server request whose result comes back
 * to handleMessage through the same Handler. The other actions post a message to that Handler, so
 * their work runs after onExec has already returned null. handleMessage builds a reply, calls the
 * script callback through the web view, and for most actions also passes the parsed data to the
 * host's OperationCallback. actionName, callBackMethod, keyList and dataMap are fields that each
 * call replaces, so a message from an earlier call that reads them sees the newest call's values.
 * The exceptions are values copied into the message itself.
 */
package com.pelrinex.citytoken.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.AbsInitEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js交互和webview交互的媒介
 */
public class JsBridgeComponent extends AbsComponents implements Handler.Callback{

	/**
	 * Message codes for handleMessage. The two interface codes are given to ServerRequest so the
	 * response arrives under them.
	 */
	private final int MSG_INTERFACE_REQUEST = 17;

	private final int MSG_INTERFACE_VER2_REQUEST = 18;

	private final int MSG_JUMP_REQUEST = 33;

	private final int MSG_INIT_REQUEST = 49;

	private final int MSG_INIT_VER2_REQUEST = 50;

	private final int MSG_VALUE_REQUEST = 65;

	private final int MSG_VALUE_VER2_REQUEST = 66;
	
	/** 需要操作标示符*/
	private String actionName = "";

	/** 网页内核*/
	private BaseWebView webView;

	/** 上下文*/
    private Context context;

	private com.google.gson.Gson gson = new com.google.gson.Gson();

	/**js端回调方法 */
	private String callBackMethod;

	private List<String> keyList;

	private Map<String, String> dataMap;

	private OperationCallback operationCallback;

	private Handler handler;

	public CityTokenApplication app = CityTokenApplication.getInstance();

    public JsBridgeComponent(Context context,  BaseWebView webView) {
    	super();
		this.context = context;
		this.webView = webView;
		handler = new Handler(this);
    }

	@Override
	protected void onInit(Context context, BrowserCore browserCoreProxy) {

	}

	@Override
	protected ComponentsResult onExec(String action, String callbackMethod, JSONArray params) throws Exception {
		Logger.log("fw","CustomAbsComponents-action====>"+action);

		Logger.log("fw","CustomAbsComponents-callBackMethod====>"+callbackMethod);

		Logger.log("fw","CustomAbsComponents-params====>"+params);

		// Kept in fields because the jump, init and value branches read them later in
		// handleMessage.
		actionName = action;
		callBackMethod = callbackMethod;

		// The first parameter must exist; if params is empty, getString throws JSONException out
		// of onExec.
		String pWebdata = params.getString(0);

		Logger.log("fw","获取webdata==>"+pWebdata);

		keyList = new ArrayList<>();

		dataMap = new HashMap<>();

		// Set before the page keys are read, so a page key named callBackMethod overwrites it. The
		// interface actions then take that value as the callback.
		dataMap.put("callBackMethod", callbackMethod);

		if(!StringUtils.isBlank(pWebdata)) {
			// A blank string skips parsing, so dataMap holds only callBackMethod and the method
			// lookup below yields null.
			JSONObject jsonObject = new JSONObject(pWebdata);
			Iterator<String> keyIter = jsonObject.keys();
			while (keyIter.hasNext()) {
				// Only top-level keys are walked. For {"method":"getX","page":1}, keyList becomes
				// [method, page] and dataMap holds callBackMethod, method and page.
				String key = keyIter.next() + "";
				Logger.log("fw","key==>"+key);
				keyList.add(key);
				dataMap.put(key, JSONUtils.getString(pWebdata,key,""));
			}
			Logger.log("fw","封装webdata为dataPro");
		}

		if ("interface_request".equals(actionName)) {//请求接口

			Logger.log("fw","interface_request-step1");

			if(dataMap == null){
				return null;
			}
			// The method entry names the server interface; it stays in dataMap and is therefore
			// also sent among the request parameters.
			String interfaceName = dataMap.get("method");//接口名

			callBackMethod = dataMap.get("callBackMethod");//返回给js的回调方法

            requestInterface(callBackMethod,dataMap,interfaceName);

		} else if ("interface_ver2_request".equals(actionName)) {//请求接口 参数支持多层数据

			Logger.log("fw","interface_ver2_request-step1");

			if(dataMap == null){
				return null;
			}
			String interfaceName = dataMap.get("method");

			callBackMethod = dataMap.get("callBackMethod");

			requestInterfaceVer2(callBackMethod,dataMap,interfaceName);

		} else if ("jump_request".equals(actionName)) {//页面跳转

			Logger.log("fw","jump_request-step1");

			Message eventMsg = new Message();
			eventMsg.what = MSG_JUMP_REQUEST;
			eventMsg.obj = pWebdata;
			// The raw page string travels in the message because the fields may change before the
			// message is handled.
			handler.sendMessage(eventMsg);

		} else if ("init_request".equals(actionName)) {//页面初始化数据

			Logger.log("fw","init_request-step1");

			Message eventMsg = new Message();
			eventMsg.what = MSG_INIT_REQUEST;
			// The message carries nothing, so the reply goes to whatever callBackMethod holds when
			// the message is handled.
			handler.sendMessage(eventMsg);


		} else if ("init_ver2_request".equals(actionName)) {//页面初始化  参数支持多层数据

			Logger.log("fw","init_ver2_request-step1");

			Message eventMsg = new Message();

			Map<String, Object> msgParams = new HashMap<>();

			// The action and callback are copied into the message so this call's reply goes to
			// this call's callback.
			msgParams.put("actionType", actionName);//操作行为类型

			msgParams.put("jsMethod", callBackMethod);//js端回调方法

			eventMsg.what = MSG_INIT_VER2_REQUEST;

			eventMsg.obj = msgParams;

			handler.sendMessage(eventMsg);


		} else if ("value_request".equals(actionName)) {

			Logger.log("fw","value_request-step1");

			Message eventMsg = new Message();
			eventMsg.what = MSG_VALUE_REQUEST;
			eventMsg.obj = pWebdata;
			handler.sendMessage(eventMsg);


		} else if ("value_ver2_request".equals(actionName)) {//参数支持多层级数据

			Logger.log("fw","value_ver2_request-step1");

			Message eventMsg = new Message();
			Map<String, Object> msgParams = new HashMap<>();
			msgParams.put("actionType", actionName);
			msgParams.put("keys", keyList);
			msgParams.put("dataPro", dataMap);
			msgParams.put("jsMethod", callBackMethod);
			msgParams.put("webdata", pWebdata);
			eventMsg.what = MSG_VALUE_VER2_REQUEST;
			eventMsg.obj = msgParams;
			handler.sendMessage(eventMsg);

		}
		// Always returns null; the page gets answers only through callbacks invoked later by
		// handleMessage.
		return null;
	}

	
	/** 请求接口 */
	private   void requestInterface(final String jsCallbackMethod,
									final Map<String, String> pWebdataMap, final String interfaceName){
		// The whole dataMap, callBackMethod and method included, is passed through
		// toSingleEntryMaps and serialized with Gson as the request body.
		List<Map<String, String>> jsonList=CommonUtils.toSingleEntryMaps(pWebdataMap);
		Map<String, String> params = new HashMap<>();
		RequestData requestData = CommonUtils.createRequestWithNewId(interfaceName, new com.google.gson.Gson().toJson(jsonList));
		params.put("key", "YOUR_APP_KEY");
		params.put("data", new com.google.gson.Gson().toJson(requestData));
		// The handler and message code route the result back to handleMessage, which reads the
		// script callback name from the message data under jsMethod.
		new ServerRequest(context,"", params, handler, MSG_INTERFACE_REQUEST, AppConstants.MODE_ONE,
                false, "加载中...",jsCallbackMethod).send();

	}

	/** 请求接口 参数支持多层数据 */
	private   void requestInterfaceVer2(final String jsCallbackMethod,
										final Map<String, String> pWebdataMap, final String interfaceName){
		List<Map<String, String>> jsonList=CommonUtils.toSingleEntryMaps(pWebdataMap);
		Map<String, String> params = new HashMap<>();
		RequestData requestData = CommonUtils.createRequestWithNewId(interfaceName, new com.google.gson.Gson().toJson(jsonList));
		params.put("key", "YOUR_APP_KEY");
		params.put("data", new com.google.gson.Gson().toJson(requestData));
		// The request is the same as in requestInterface; only the message code differs, and that
		// code selects the ver2 reply branch.
		new ServerRequest(context,"", params, handler, MSG_INTERFACE_VER2_REQUEST, AppConstants.MODE_ONE,
				false, "加载中...",jsCallbackMethod).send();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_INTERFACE_REQUEST:
				Logger.log("fw","interface_request-step2");

				ApiResult result = (ApiResult) msg.obj;
				String jsMethod = msg.getData().getString("jsMethod");
				String returnJSON = "";

				// Blank result data becomes an empty string, for example
				// {"resultCode":"0","resultMsg":"ok","result":""}.
				if(StringUtils.isBlank(result.getResultData())){
						returnJSON = "{\"resultCode\":\""+ result.getResultCode()+"\""  +"," +
								"\"resultMsg\":\""+result.getResultMessage()+"\""  +"," +
								"\"result\":\"" +"\"" +"}";
				}else{

					// Only the first character is checked. Data starting with { or [ is inserted
					// as raw JSON; other data is wrapped in quotes, so abc gives "result":"abc".
					String oneStr = result.getResultData().substring(0, 1);

					if("{".equals(oneStr) || "[".equals(oneStr)){
						returnJSON = "{\"resultCode\":\""+ result.getResultCode()+"\""  +"," +
								"\"resultMsg\":\""+result.getResultMessage()+"\""  +"," +
								"\"result\":"+result.getResultData() +"}";
					}else{
						returnJSON = "{\"resultCode\":\""+ result.getResultCode()+"\""  +"," +
								"\"resultMsg\":\""+result.getResultMessage()+"\""  +"," +
								"\"result\":\"" +result.getResultData() +"\""+"}";
					}
				}

				Logger.log("fw","Build.VERSION_CODES.KITKAT ==19");
				// The reply goes to the callback passed through the request, not to the
				// callBackMethod field.
				webView.loadJavaScript(jsMethod + "("
						+ returnJSON + ")");

				// actionName is compared so the host hears about this reply only if no other
				// action has replaced it in the meantime; the callback's return value is ignored.
				if (operationCallback != null
						&& "interface_request"
						.equals(actionName)) {
					operationCallback
							.doOperation(actionName, keyList, dataMap, "");
				}

				break;
			case MSG_INTERFACE_VER2_REQUEST:
				Logger.log("fw","interface_ver2_request-step2");

				ApiResult ver2Result = (ApiResult) msg.obj;

				String ver2JsMethod = msg.getData().getString("jsMethod");

				JSONObject jsonObject = null;
				try {
					// If this text does not parse, the error is printed and the script callback
					// receives null.
					jsonObject = new JSONObject(ver2Result.getResultTime());
					Logger.log("fw2",jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// evaluateJavascript needs API 19, which is why the method is marked for KITKAT.
				webView.evaluateJavascript(ver2JsMethod + "("
						+ jsonObject + ")", null);

				if (operationCallback != null
						&& "interface_ver2_request"
						.equals(actionName)) {
					operationCallback
							.doOperation(actionName, keyList, dataMap, "");
				}

				break;
			case MSG_JUMP_REQUEST:

				Logger.log("fw","jump_request-step2");

				String params = (String) msg.obj;

				String resultJson = "";

				if (operationCallback != null && "jump_request".equals(actionName)
						) {
					// With a host callback, the host's return string goes to the page; without
					// one, the original JSON string is echoed back unchanged.
					resultJson = operationCallback.doOperation(actionName, keyList, dataMap, params);
					webView.loadJavaScript(callBackMethod + "(" + resultJson + ")");
				}else{
					webView.loadJavaScript(callBackMethod + "(" + params + ")");
				}

				break;
			case MSG_INIT_REQUEST:
				Logger.log("fw","init_request-step2");

				// User fields come from the application singleton and device info at handling
				// time, so they reflect the current login state.
				AbsInitEntity absInitEntity = new AbsInitEntity();
				absInitEntity.setUserId(app.getLoginUserId());
				absInitEntity.setUserName(app.getName());
				absInitEntity.setIdCard(app.getIdentityNum());
				absInitEntity.setIsAuth(app.getIsbelieve());
				absInitEntity.setPhoneNum(app.getPhoneNum());
				absInitEntity.setHeadImgUrl(app.getImageHead());
				absInitEntity.setVersionNumber(new DeviceUtil(context).getVersionName());
				absInitEntity.setSource("Android");
				absInitEntity.setPhoneModel(new DeviceUtil(context).getModel());

				webView.loadJavaScript(callBackMethod + "(" + gson.toJson(absInitEntity) + ")");
				break;
			case MSG_INIT_VER2_REQUEST:
				Logger.log("fw","init_ver2_request-step2");
				// The action and callback come from the message, not the fields, so a later call
				// cannot redirect this reply.
				Map<String, Object> initParams = (Map<String, Object>) msg.obj;

				String initAction = (String) initParams.get("actionType");

				String initJsMethod = (String) initParams.get("jsMethod");
				AbsInitEntity entity = new AbsInitEntity();
				entity.setUserId(app.getLoginUserId());
				entity.setUserName(app.getName());
				entity.setIdCard(app.getIdentityNum());
				entity.setIsAuth(app.getIsbelieve());
				entity.setPhoneNum(app.getPhoneNum());
				entity.setHeadImgUrl(app.getImageHead());
				entity.setVersionNumber(new DeviceUtil(context).getVersionName());
				entity.setSource("Android");
				entity.setPhoneModel(new DeviceUtil(context).getModel());

				if ("init_ver2_request".equals(initAction)) {
						webView.loadJavaScript(initJsMethod + "(" + gson.toJson(entity) + ")");
				}
				break;
			case MSG_VALUE_REQUEST:

				Logger.log("fw","value_request-step2");

				String valueWebdata = (String) msg.obj;

				if (operationCallback != null
						&& "value_request"
						.equals(actionName)) {
					// The host's return value is ignored, and the page's callback is not called
					// for this action.
					operationCallback.doOperation(actionName, keyList, dataMap, valueWebdata);
				}
				break;
			case MSG_VALUE_VER2_REQUEST:

				Logger.log("fw","value_ver2_request-step2");

				Map<String, Object> valueParams = (Map<String, Object>) msg.obj;

				String valueAction = (String) valueParams.get("actionType");

				List<String> valueKeys = (List<String>) valueParams.get("keys");

				Map<String, String> valueDataPro = (Map<String, String>) valueParams.get("dataPro");

				String valueJsMethod = (String) valueParams.get("jsMethod");

				// The callback name is added to the same map the host receives, so the host can
				// answer the page itself.
				valueDataPro.put("jsMethod", valueJsMethod);

				String valueReturnJson = (String) valueParams.get("returnJson");

				if (operationCallback != null
						&& "value_ver2_request"
						.equals(valueAction)) {
					operationCallback.doOperation(valueAction, valueKeys, valueDataPro, valueReturnJson);
				}
				break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	public void setOperationCallback(OperationCallback operationCallback) {
		this.operationCallback = operationCallback;
	}

	public interface OperationCallback{
		/** 执行操作*/
		public String doOperation(String action, List<String> keyList,
                                  Map<String, String> dataPro, String returnJson);
	}
}
