/*
 * Wraps one named private SharedPreferences file with plain getters and setters and keeps a search
 * history in it as a single newline-joined string, newest first, capped at ten entries. The put
 * methods write with apply, which returns before the disk write, while the save methods and
 * history updates use commit, which writes before returning. All writes go through one editor
 * created in the constructor.
 */
package com.pelrinex.citytoken.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SharedPreferences 读写及搜索历史
 */
public class SearchHistoryStore {
	private static final String KEY_HISTORY = "searchHistory";
	/** 历史记录之间的分隔符 */
	private static final String SEPARATOR = "\n";
	private static final int MAX_HISTORY = 10;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SearchHistoryStore(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putString(String key, String value) {
		editor.putString(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value).apply();
	}

	public void saveString(String key, String value) {
		editor.putString(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public void commit() {
		editor.commit();
	}

	/** 搜索历史，最近的在前；从未搜索过时为 null */
	public ArrayList<String> getSearchHistory(Context context) {
		String history = preferences.getString(KEY_HISTORY, null);
		if (history == null) {
			// null means the key was never written or has been cleared; an empty stored string
			// gives an empty list.
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		if (history.length() > 0) {
			list.addAll(Arrays.asList(history.split(SEPARATOR)));
		}
		return list;
	}

	public void addSearchHistory(String keyword) {
		if (keyword == null || keyword.trim().length() == 0) {
			return;
		}
		ArrayList<String> list = getSearchHistory(null);
		if (list == null) {
			list = new ArrayList<String>();
		}
		// Removing the first equal entry before inserting keeps keywords unique: history "a\nb"
		// plus "b" becomes "b\na".
		list.remove(keyword);
		list.add(0, keyword);
		// An eleventh entry pushes out the oldest, which is the last one.
		while (list.size() > MAX_HISTORY) {
			list.remove(list.size() - 1);
		}
		saveString(KEY_HISTORY, join(list));
	}

	public void clearSearchHistory(ArrayList<String> history) {
		if (history != null) {
			// The caller's list is emptied too, so a displayed list matches storage.
			history.clear();
		}
		editor.remove(KEY_HISTORY).commit();
	}

	private static String join(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(SEPARATOR);
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
