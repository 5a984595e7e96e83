/*
 * Holds the path of a ViaFly directory on external storage, computed once at class load and ending
 * with a separator so file names append directly.
 */
package com.iflytek.mobileXCorebusiness.base.log;

import java.io.File;

/**
 * 调试日志相关常量
 */
public final class DebugLog {

	/** 外部存储上的调试目录（放置 speech.ini 等调试配置） */
	public static final String DIR_EXT_VIAFLY = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "ViaFly" + File.separator;

	private DebugLog() {
	}
}
