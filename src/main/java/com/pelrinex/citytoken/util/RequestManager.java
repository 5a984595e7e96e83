/*
 * Holds one request queue for the process, built from the application instance on the first call
 * and reused afterwards; synchronized so racing first calls share one queue.
 */
package com.pelrinex.citytoken.util;

import com.iflytek.android.framework.volley.RequestQueue;
import com.iflytek.android.framework.volley.toolbox.Volley;
import com.pelrinex.citytoken.application.CityTokenApplication;

/**
 * 全局唯一的请求队列
 */
public class RequestManager {
	private static RequestQueue requestQueue;

	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(CityTokenApplication.getInstance());
		}
		return requestQueue;
	}
}
