/*
 * Runs a short job on a new thread and reports its outcome through a Handler bound to the Looper
 * of the thread that built the task. The worker sleeps for the delay, checks the shared volatile
 * cancelled flag, calls onRun and posts MSG_DONE or MSG_ERROR; handleMessage then calls onComplete
 * or onError unless cancelled was set meanwhile.
 */
package com.pelrinex.citytoken.util;

import android.os.Handler;
import android.os.Message;

/**
 * 延迟调用任务, 请不要针对这个类继承而在里面增加复杂的程式, 此类只适合简短的延迟任务.
 */
public class DelayedTask {
	/**
	 * 包含实现细节
	 */
	public static interface Callback {
		/**
		 * Runs on the worker thread; any Exception it throws goes to onError, and onComplete
		 * follows only a normal return.
		 */
		public void onRun() throws Exception;
		public void onError(Exception e);
		public void onComplete();
	}

	private static final int MSG_DONE = 0x01;
	private static final int MSG_ERROR = 0x02;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DONE:
				if (!cancelled)
					callback.onComplete();
				break;
			case MSG_ERROR:
				if (!cancelled)
					callback.onError((Exception) msg.obj);
				break;
			}
		}
	};

	private Callback callback = null;
	private volatile boolean cancelled = false;

	/**
	 * 
	 * @param callback 含实现细节的执行过程
	 */
	public DelayedTask(Callback callback) {
		this.callback = callback;

		if (null == callback) {
			throw new IllegalArgumentException("");
		}
	}

	/**
	 * 
	 * 创建方法. <br>
	 * 
	 * @param callback 含实现细节的执行过程
	 */
	public static DelayedTask start(Callback callback) {
		DelayedTask task = new DelayedTask(callback);
		task.execute(0);
		return task;
	}

	/**
	 * 
	 * 创建方法. <br>
	 * 
	 * @param callback 含实现细节的执行过程
	 * @param delayMillis 延迟启动的时间，毫秒
	 */
	public static DelayedTask startDelayed(Callback callback, long delayMillis) {
		DelayedTask task = new DelayedTask(callback);
		task.execute(delayMillis);
		return task;
	}

	/**
	 * 
	 * 执行方法. <br>
	 * 
	 * @param delayMillis 延迟启动的时间，毫秒
	 */
	public void execute(final long delayMillis) {
		cancelled = false;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				try {
					if (delayMillis > 0) {
						Thread.sleep(delayMillis);
					}

					// Checked only once, after the sleep: a cancel during the delay skips onRun
					// and sends no message, but an onRun that has started runs to its end.
					if (cancelled)
						return;

					callback.onRun();
					msg.what = MSG_DONE;
				} catch (Exception e) {
					msg.what = MSG_ERROR;
					msg.obj = e;
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 一旦开始执行不能被打断；设置为true后，如果执行完毕，则会跳过MSG_DONE或MSG_ERROR回调
	 */
	public void cancel() {
		cancelled = true;
	}
}
