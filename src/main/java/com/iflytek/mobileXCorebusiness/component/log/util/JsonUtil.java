/*
 * Wraps Gson conversion to and from JSON, building a default Gson on each call. Every method
 * prints any exception and returns null instead of throwing.
 */
package com.iflytek.mobileXCorebusiness.component.log.util;

import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;

import java.util.List;

public class JsonUtil {

	public static String toJson(Object object) {
		String jsonStr = null;
		try {
			jsonStr = new GsonBuilder().create().toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Chosen at compile time for List arguments; it gives the same output as toJson(Object).
	 */
	public static String toJson(List<?> lists) {
		String jsonStr = null;
		try {
			jsonStr = new GsonBuilder().create().toJson(lists);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * The result is cast to List, so a token for a non-list type throws inside the try and yields
	 * null.
	 */
	public static List<?> fromJson(String json, TypeToken type) {
		List<?> list = null;
		try {
			list = (List<?>) new GsonBuilder().create().fromJson(json, type.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Object fromJson(String json, Class<?> clzz) {
		Object object = null;
		try {
			object = new GsonBuilder().create().fromJson(json, clzz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	static class User {
		String id;
		String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
