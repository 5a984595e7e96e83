package com.iflytek.mobileXCorebusiness.component.log.util;

import android.content.Context;
import android.util.Log;

import com.iflytek.mobileXCorebusiness.component.log.modle.AnalyticsBaseDataBean;
import com.iflytek.mobileXCorebusiness.component.log.store.IAnalyticsDataProcess;

import java.util.Calendar;
import java.util.Locale;

/**
 * 类说明 ：debug 日志工具类
 */

@SuppressWarnings("all")
public class IFlyLogUtil {

	/** DEBUG. The DEBUG switch */
	public static boolean D = true;

	/** ERROR. The ERROR switch */
	public static boolean E = true;

	/** INFO. The INFO switch */
	public static boolean I = true;
	
	/**
	 * When set, log calls also pass each message on as a JSON record with eventtype 5, tagged by
	 * eventid.
	 */
	private static IAnalyticsDataProcess mIAnalyticsDataProcess;

	
	/**
	 * <p> A simple method to record the return time of a method.
	 * <p> It will be recorded the time when calling this method, and it will
	 * also record the time delta when calling the debugging method {@link #d(Context, String, boolean)}
	 * <p> If calling the debugging method {@link #d(Context, String)}, this method will no take effect.
	 * <p> This method can only use in same application.
	 */
	public static void prepareLog( String tag ) {
		// Held in one static field, so nested or concurrent timings overwrite each other's start.
		startLogTimeInMillis = Calendar.getInstance().getTimeInMillis();
		Log.d( tag, "日志计时开始：" + startLogTimeInMillis );
	}

	/**
	 * <p> A simple method to record the return time of a method.
	 * <p> It will be recorded the time when calling this method, and it will
	 * also record the time delta when calling the debugging method {@link #d(Context, String, boolean)}
	 * <p> If calling the debugging method {@link #d(Context, String)}, this method will no take effect.
	 * <p> This method can only use in same application.
	 */
	public static void prepareLog( Context context ) {
		// The tag is the simple name of the runtime class, not of the declared type.
		prepareLog( context.getClass().getSimpleName() );
	}

	/**
	 * <p> A simple method to record the return time of a method.
	 * <p> It will be recorded the time when calling this method, and it will
	 * also record the time delta when calling the debugging method {@link #d(Context, String, boolean)}
	 * <p> If calling the debugging method {@link #d(Context, String)}, this method will no take effect.
	 * <p> This method can only use in same application.
	 */
	public static void prepareLog( Class<?> cls ) {
		prepareLog( cls.getSimpleName() );
	}

	/**
	 * Prepare time a simple method to record the return time of a method.
	 * <p> It will be recorded the time when calling this method, and it will
	 * also record the time delta when calling the debugging method {@link #d(Context, String, boolean)}
	 */
	public static void d( String tag, String message, boolean recordTime ) {
		// The delta is printed whatever recordTime holds. Before any prepareLog the start is 0, so
		// it shows the full epoch milliseconds.
		Log.d( tag, message + ":" + ( Calendar.getInstance().getTimeInMillis() - startLogTimeInMillis ) + "ms" );
	}

	/**
	 * A simple method to record the return time of a method.
	 * <p> The class name of the context will be recorded, and it will
	 * also record the time delta when calling the debugging method {@link #d(Context, String, boolean)}
	 */
	public static void d( Context context, String message, boolean recordTime ) {
		d( context.getClass().getSimpleName(), message, recordTime );
	}

	/**
	 * A simple method to record the return time of a method.
	 * <p> The class name of the context will be recorded, and it will
	 * also record the time delta when calling the debugging method {@link #d(Context, String, boolean)}
	 */
	public static void d( Class<?> cls, String message, boolean recordTime ) {
		d( cls.getSimpleName(), message, recordTime );
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 */
	public static void d( String tag, String message ) {
		  if( D ) {
			  Log.d( tag, message );
			  // A record is forwarded only when D is on and setLogHandler has supplied a process.
			  if(null != mIAnalyticsDataProcess){
				  AnalyticsBaseDataBean data = new AnalyticsBaseDataBean();
	        		data.desc = message;
	        		data.eventid = tag;
	        		data.date = System.currentTimeMillis();
	        		data.eventtype = 5;
	        		mIAnalyticsDataProcess.process(JsonUtil.toJson(data));
	          }
		  }
	  }

	/**
	 * Send a {@link Log#DEBUG} log message.
	 */
	public static void d( Context context, String message ) {
		d( context.getClass().getSimpleName(), message );
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 */
	public static void d( Class<?> cls, String message ) {
		d( cls.getSimpleName(), message );
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 */
	public static void d( Context context, String message, Object... args ) {
		String simpleName = context.getClass().getSimpleName();
		d( simpleName, buildMessage(simpleName, message, args ) );
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 */
	public static void d( Class<?> cls, String message, Object... args ) {
		String simpleName = cls.getSimpleName();
		d( simpleName, buildMessage(simpleName, message, args ) );
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 */
	public static void i( String tag, String message ) {
			Log.i( tag, message );
			if(null != mIAnalyticsDataProcess){
				  AnalyticsBaseDataBean data = new AnalyticsBaseDataBean();
	        		data.desc = message;
	        		data.eventid = tag;
	        		data.date = System.currentTimeMillis();
	        		data.eventtype = 5;
	        		mIAnalyticsDataProcess.process(JsonUtil.toJson(data));
	          }
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 */
	public static void i( Context context, String message ) {
		i( context.getClass().getSimpleName(), message );
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 */
	public static void i( Class<?> cls, String message ) {
		i( cls.getSimpleName(), message );
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 */
	public static void i( Context context, String message, Object... args ) {
		String simpleName = context.getClass().getSimpleName();
		i( simpleName,  buildMessage(simpleName, message, args ) );
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 */
	public static void i( Class<?> cls, String message, Object... args ) {
		String simpleName = cls.getSimpleName();
		i( simpleName, buildMessage(simpleName, message, args ) );
	}

	/**
	 * Send a {@link Log#ERROR} log message.
	 */
	public static void e( String tag, String message ) {
			// This logs and forwards whatever the E switch holds.
			Log.e( tag, message );
			if(null != mIAnalyticsDataProcess){
				  AnalyticsBaseDataBean data = new AnalyticsBaseDataBean();
	        		data.desc = message;
	        		data.eventid = tag;
	        		data.date = System.currentTimeMillis();
	        		data.eventtype = 5;
	        		mIAnalyticsDataProcess.process(JsonUtil.toJson(data));
	          }
	}

	/**
	 * Send a {@link Log#ERROR} log message.
	 */
	public static void e( Context context, String message ) {
		e( context.getClass().getSimpleName(), message );
	}

	/**
	 * Send a {@link Log#ERROR} log message.
	 */
	public static void e( Class<?> cls, String message ) {
		e( cls.getSimpleName(), message );
	}

	/**
	 * Send a {@link Log#ERROR} log message.
	 */
	public static void e( Context context, String message, Object... args ) {
		String simpleName = context.getClass().getSimpleName();
		e( simpleName, buildMessage(simpleName, message, args ) );
	}

	/**
	 * Send a {@link Log#ERROR} log message.
	 */
	public static void e( Class<?> cls, String message, Object... args ) {
		String simpleName = cls.getSimpleName();
		e( simpleName, buildMessage(simpleName, message, args ) );
	}

	/**
	 * Sets the DEBUG switch.
	 */
	public static void debug( boolean debug ) {
		IFlyLogUtil.D = debug;
	}

	/**
	 * Sets the INFO switch.
	 */
	public static void info( boolean info ) {
		IFlyLogUtil.I = info;
	}

	/**
	 * Sets the ERROR switch.
	 */
	public static void error( boolean error ) {
		IFlyLogUtil.E = error;
	}

	/**
	 * A simple switch for the setting the log switch.
	 */
	public static void setVerbose( boolean debug, boolean info, boolean error ) {
		// Of these switches, only D is read by the logging methods here.
		D = debug;
		I = info;
		E = error;
	}

	/**
	 * Make all log switches opened.
	 */
	public static void openAll() {
		D = true;
		I = true;
		E = true;
	}

	/**
	 * Make all log switches closed.
	 */
	public static void closeAll() {
		D = false;
		I = false;
		E = false;
	}

	//=============================================================================================
	// Private method
	//=============================================================================================
	private static String buildMessage(String eventId, String format, Object... args ) {
		// A null args array leaves the format as it is. Otherwise, specifiers must match args or
		// String.format throws IllegalFormatException.
		if( args != null ) format = String.format(Locale.US, format, args );
		String caller = "<unknown>";
		// Index 0 is buildMessage and index 1 the d/i/e overload that called it, so the scan
		// starts at the overload's caller.
		StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
		for( int i = 2; i < trace.length; i++ ) {
			Class<?> clazz = trace[i].getClass();
			if( !clazz.equals( IFlyLogUtil.class ) ) {
				String callingClass = trace[i].getClassName();
				// Strips the package and then any outer-class prefix, e.g. "a.b.Outer$Inner"
				// becomes "Inner".
				callingClass = callingClass.substring( callingClass.lastIndexOf( '.' ) + 1 );
				callingClass = callingClass.substring( callingClass.lastIndexOf( '$' ) + 1 );

				caller = callingClass + "." + trace[i].getMethodName();
				break;
			}
		}

		// Example: thread 12, caller "Inner.run" and message "x=3" give "[12] Inner.run: x=3".
		return String.format(
				Locale.US,
				"[%d] %s: %s",
				Thread.currentThread().getId(),
				caller,
				format
		);
	}
	
	/**
	 * Passing null stops forwarding. The process is kept in a static field until replaced.
	 */
	public static void setLogHandler(IAnalyticsDataProcess process){
		mIAnalyticsDataProcess = process;
	}

	//=============================================================================================
	// Time variable for prepare time
	//=============================================================================================
	/**
	 * The start time when calling {@link #prepareLog(Context)}.
	 */
	public static long startLogTimeInMillis;
}
