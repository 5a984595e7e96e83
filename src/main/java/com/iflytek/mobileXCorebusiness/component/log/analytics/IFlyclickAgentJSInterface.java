/*
 * Lets a WebView's JavaScript record events through IFlyclickAgent. It registers itself on the
 * WebView under its simple class name. Its onEvent and onEventValue methods parse the values JSON
 * into AnalyticsBaseDataBean and call the agent overload with or without extra data, depending on
 * whether extradata is present. Events are recorded with the Context given to the constructor, not
 * the one passed to the registration methods.
 */
package com.iflytek.mobileXCorebusiness.component.log.analytics;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.iflytek.mobileXCorebusiness.component.log.modle.AnalyticsBaseDataBean;
import com.iflytek.mobileXCorebusiness.component.log.util.JsonUtil;

import java.util.Map;

public class IFlyclickAgentJSInterface {
	private Context context;

	public IFlyclickAgentJSInterface(Context context) {
		this.context = context;
	}

	/**
	 * 此方法放在OnCreate内
	 * 
	 * @param context
	 * @param wv
	 */
	@JavascriptInterface
	public void MobclickAgentJSInterface(Context context, WebView wv) {
		// The registered name is the simple class name, so page script reaches the methods as
		// IFlyclickAgentJSInterface.onEvent(...).
		wv.addJavascriptInterface(this, IFlyclickAgentJSInterface.class.getSimpleName());
	}

	/**
	 * 此方法放在OnCreate内
	 * 
	 * @param context
	 * @param wv
	 * @param wc
	 */
	@JavascriptInterface
	public void MobclickAgentJSInterface(Context context, WebView wv, WebChromeClient wc) {
		wv.addJavascriptInterface(this, IFlyclickAgentJSInterface.class.getSimpleName());
		wv.setWebChromeClient(wc);
	}

	/**
	 * 记录事件次数，values为json，其中extradata为事件参数
	 * @param eventId
	 * @param values
	 */
	@JavascriptInterface
	public void onEvent(String eventId, String values) {
		Map<String, String> dataMap = null;
		// Only extradata is taken from values; the eventId argument is used as the id. For
		// example, {"extradata":{"k":"v"}} records onEvent with {k=v}, while JSON without
		// extradata records a plain count event.
		AnalyticsBaseDataBean jsEventInfo = (AnalyticsBaseDataBean) JsonUtil.fromJson(values, AnalyticsBaseDataBean.class);
		dataMap = jsEventInfo.extradata;
		if (dataMap == null) {
			IFlyclickAgent.onEvent(context, eventId);
		} else {
			IFlyclickAgent.onEvent(context, eventId, dataMap);
		}
	}

	/**
	 * 记录事件值，values为json，其中extradata为事件参数，duration为数值
	 * @param eventId
	 * @param values
	 */
	@JavascriptInterface
	public void onEventValue(String eventId, String values) {
		Map<String, String> dataMap = null;
		// Same parsing as onEvent, except that duration is also read from the JSON and passed on
		// in both branches.
		AnalyticsBaseDataBean jsEventInfo = (AnalyticsBaseDataBean) JsonUtil.fromJson(values, AnalyticsBaseDataBean.class);
		dataMap = jsEventInfo.extradata;
		if (dataMap == null) {
			IFlyclickAgent.onEventValue(context, eventId,jsEventInfo.duration);
		} else {
			IFlyclickAgent.onEventValue(context, eventId, dataMap, jsEventInfo.duration);
		}
	}
}
