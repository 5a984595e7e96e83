/*
 * Loads a grouped key-value configuration file from a fixed path when the singleton is first
 * created, parses it with IniParser into a map from group name to Properties, and answers lookups
 * from that map. The string getters return the raw value or null. Each flag getter is true only
 * when its value equals "true" ignoring case, so a missing file, group or key all read as false.
 * Separately, the class sends fixed-action broadcasts through a caller-supplied Context and holds
 * one cached session id string.
 */
package com.iflytek.mobileXCorebusiness.base.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.mobileXCorebusiness.base.log.DebugLog;
import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;
import com.iflytek.mobileXCorebusiness.pluginFramework.parser.IniParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * 测试辅助工具 <br>
 * 1.用于获取某些测试的属性值<br>
 * 2.或者是某些特征应用<br>
 */
public class TestHelper {

	/** TAG */
	private static final String TAG = "TestHelper";
	/**
	 * Group names in the configuration file; each getter pairs one of these with a key, and
	 * getValue returns null when the group is absent.
	 */
	private static final String PRO_MSC = "MSC";
	private static final String PRO_VAD = "VAD";
	private static final String PRO_STAT = "STAT";
	private static final String PRO_ADDRESS = "ADDRESS";
	private static final String PRO_LOG = "LOGFLAG";

	/** 单例 */
	private static TestHelper mInstance;

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static TestHelper getInstance() {
		// Lazy creation without locking; the first call reads the file, and later edits to the
		// file are not seen because init runs only from the constructor.
		if (mInstance == null) {
			mInstance = new TestHelper();
		}
		return mInstance;
	}

	/** 文件 */
	private final String INI_FILE = DebugLog.DIR_EXT_VIAFLY + "speech.ini";

	/** 参数组 */
	private Map<String, Properties> mIniFile;
	/** 缓存的mscsessionid */
	private String mCacheSessionId;

	/**
	 * 构造函数
	 */
	private TestHelper() {
		init();
	}

	/**
	 * 文件结构 新建属性组 属性组{键=属性}
	 */
	private void init() {
		File file = new File(INI_FILE);

		// A missing file leaves mIniFile null, which getValue treats as "no value" for every
		// lookup rather than failing.
		if (!file.exists()) {
			LogUtil.e(TAG, "FileNotFound  " + INI_FILE);
			return;
		}

		try {
			InputStream inputStream = new FileInputStream(file);
			mIniFile = IniParser.readFile(inputStream);
			LogUtil.e(TAG, "init file ok " + INI_FILE);
			inputStream.close();
		} catch (FileNotFoundException e) {
			// On a read failure the map is reset to null, so all lookups fall back to null or
			// false.
			mIniFile = null;
			LogUtil.e(TAG, "FileNotFoundException " + INI_FILE);
		} catch (IOException e) {
			mIniFile = null;
			LogUtil.e(TAG, "IOException " + INI_FILE);
		}
	}

	/**
	 * 获取msc的url地址
	 * 
	 * @return 如果不存在，则返回空
	 */
	public String getURL() {
		return getValue(PRO_MSC, "URL");
	}

	/**
	 * 获取VAD日志记录
	 * 
	 * @return 是否设置VAD记录
	 */
	public boolean getVadLogFlag() {
		String info = getValue(PRO_VAD, "VAD_LOG");
		// For example "TRUE" or "true" gives true, while "yes", "1" or a missing key give false;
		// the other flag getters below follow the same rule.
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取IMEI
	 */
	public String getIMEI() {
		return getValue(PRO_MSC, "IMEI");
	}
	
	/**
	 * 获取IMSI
	 */
	public String getIMSI() {
		return getValue(PRO_MSC, "IMSI");
	}

	/**
	 * 获取属性值
	 * 
	 * @param group 组
	 * @param key 键
	 * @return 返回键的数值
	 */
	private String getValue(String group, String key) {
		String value = null;

		// Checks both the whole map and the requested group, so a file without the group answers
		// null instead of throwing.
		if (mIniFile == null || mIniFile.get(group) == null) {
			return value;
		}

		// Properties.getProperty returns null for a key not present in the group.
		value = mIniFile.get(group).getProperty(key);
		return value;
	}
	
	/**
	 * 获取通话日志记录
	 * 
	 * @return 是否上传
	 */
	public boolean getCallLogFlag() {
		String info = getValue(PRO_LOG, "UPLOAD_CALL_LOG");
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取短信日志
	 * 
	 * @return 是否上传
	 */
	public boolean getSmsLogFlag() {
		String info = getValue(PRO_LOG, "UPLOAD_SMS_LOG");
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取联系人日志
	 * 
	 * @return 是否上传
	 */
	public boolean getMscLogFlag() {
		String info = getValue(PRO_LOG, "UPLOAD_CONTACT_LOG");
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取auth日志
	 * 
	 * @return 是否上传
	 */
	public boolean getAuthLogFlag() {
		String info = getValue(PRO_LOG, "UPLOAD_AUTH_LOG");
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取统计日志记录
	 * 
	 * @return 是否设置统计记录
	 */
	public boolean getStatLogFlag() {
		String info = getValue(PRO_STAT, "STAT_LOG");
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取调度日志
	 * 
	 * @return 是否上传
	 */
	public boolean getScheduleLogFlag() {
		String info = getValue(PRO_LOG, "UPLOAD_SCHEDULE_LOG");
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取ADB调试日志
	 * 
	 * @return 是否上传
	 */
	public boolean getAdbLogFlag() {
		String info = getValue(PRO_LOG, "UPLOAD_ADB_LOG");
		if (info != null && info.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * 发送播放广播
	 * 
	 * @param context 上下文
	 */
	public void sendPlayBeginBroadcast(Context context, int mode) {
		// Broadcast actions are fixed strings; receivers must register for the same action, and
		// the mode arrives as the int extra "playMode".
		Intent intent = new Intent("com.iflytek.cmcc.PLAYBEGIN");
		intent.putExtra("playMode", mode);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送插入播放广播
	 * 
	 * @param context 上下文
	 */
	public void sendPlayInterruptBroadcast(Context context) {
		Intent intent = new Intent("com.iflytek.cmcc.PLAYINTERRUPT");
		context.sendBroadcast(intent);
	}

	/**
	 * 发送安装广播
	 * 
	 * @param context 上下文
	 */
	public void sendPluginInstallBroadcast(Context context) {
		Intent intent = new Intent("com.iflytek.cmcc.PLUGININSTALL");
		context.sendBroadcast(intent);
	}

	/**
	 * 发送卸载广播
	 * 
	 * @param context 上下文
	 */
	public void sendPluginUninstallBroadcast(Context context) {
		Intent intent = new Intent("com.iflytek.cmcc.PLUGINUNINSTALL");
		context.sendBroadcast(intent);
	}

	/**
	 * 设置Msc会话id
	 * 
	 * @param sid 会话标识
	 */
	public void setMscSessionId(String sid) {
		// Null or empty ids are ignored, so the previously cached id stays in place rather than
		// being cleared.
		if (!TextUtils.isEmpty(sid)) {
			mCacheSessionId = new String(sid);
		}
	}

	/**
	 * 获取缓存的会话标识
	 * 
	 * @return 会话id
	 */
	public String getMscSessionId() {
		// Null until setMscSessionId has been called with a non-empty value.
		return mCacheSessionId;
	}
	
}
