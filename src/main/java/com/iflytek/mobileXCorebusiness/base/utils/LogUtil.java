package com.iflytek.mobileXCorebusiness.base.utils;

import android.util.Log;

/**
 * 为算法模块提供自带日志打印功能, 可控制是否打印
 */
public class LogUtil {
	
	/** 日志记录标志 */
	protected static boolean mLoggingEnabled=true;
	
	/**
	 * 设置Logging
	 * @param enabled 是否启用
	 */
	public static void setDebugLogging(boolean enabled){
		mLoggingEnabled=enabled;
	}
	
	/**
	 * 判断是否启用Logging
	 * @return 是否启用
	 */
	public static boolean isDebugLogging(){
		return mLoggingEnabled;
	}

	/**
	 * Send a {@link Log#VERBOSE} log message.
	 * @param tag
	 * @param msg
	 */
    public static int v(String tag, String msg) {
    	if(!mLoggingEnabled){
    		return 0;
    	}
        return Log.v(tag, msg);
     }
    
	/**
	 * Send a {@link Log#VERBOSE} log message.
	 * @param tag
	 * @param msg
	 * @param tr An exception to log
	 */
     public static int v(String tag, String msg, Throwable tr) {
    	if(!mLoggingEnabled){
    		return 0;
    	} 
        return Log.v(tag, msg, tr);
     }

 	/**
 	 * Send a {@link Log#DEBUG} log message.
 	 * @param tag
 	 * @param msg
 	 */
     public static int d(String tag, String msg) {
    	if(!mLoggingEnabled){
    		return 0;
    	}
        return Log.d(tag, msg);
     }

 	/**
 	 * Send a {@link Log#DEBUG} log message.
 	 * @param tag
 	 * @param msg
 	 * @param tr An exception to log
 	 */
     public static int d(String tag, String msg, Throwable tr) {
    	if(!mLoggingEnabled){
    		return 0;
    	} 
        return Log.d(tag, msg, tr);
     }

 	/**
 	 * Send a {@link Log#INFO} log message.
 	 * @param tag
 	 * @param msg
 	 */
     public static int i(String tag, String msg) {
    	if(!mLoggingEnabled){
    		return 0;
    	} 
        return Log.i(tag, msg);
     }

 	/**
 	 * Send a {@link Log#INFO} log message.
 	 * @param tag
 	 * @param msg
 	 * @param tr An exception to log
 	 */
     public static int i(String tag, String msg, Throwable tr) {
    	if(!mLoggingEnabled){
    		return 0;
    	}
        return Log.i(tag, msg, tr);
     }

 	/**
 	 * Send a {@link Log#WARN} log message.
 	 * @param tag
 	 * @param msg
 	 */
     public static int w(String tag, String msg) {
    	if(!mLoggingEnabled){
    		return 0;
    	} 
        return Log.w(tag, msg);
     }
    
 	/**
 	 * Send a {@link Log#WARN} log message.
 	 * @param tag
 	 * @param msg
 	 * @param tr An exception to log
 	 */
     public static int w(String tag, String msg, Throwable tr) {
    	if(!mLoggingEnabled){
    		return 0;
    	} 
        return Log.w(tag, msg, tr);
     }
     
 	/*
 	 * Send a {@link Log#WARN} log message and log the exception.
 	 * @param tag
 	 * @param tr An exception to log
 	 */
     public static int w(String tag, Throwable tr) {
    	if(!mLoggingEnabled){
    		return 0;
    	} 
        return Log.w(tag, tr);
     }
     
 	/**
 	 * Send an {@link Log#ERROR} log message.
 	 * @param tag
 	 * @param msg
 	 */
    public static int e(String tag, String msg) {
    	if(!mLoggingEnabled){
    		return 0;
    	}
        return Log.e(tag, msg);
     }

	/**
	 * Send a {@link Log#ERROR} log message.
	 * @param tag
	 * @param msg
	 * @param tr An exception to log
	 */
     public static int e(String tag, String msg, Throwable tr) {
    	if(!mLoggingEnabled){
    		return 0;
    	} 
        return Log.e(tag, msg, tr);
     }
}
