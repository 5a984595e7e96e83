/*
 * Posts a main-thread task that finishes the activity five minutes after the last call to
 * onActivity; each call removes the pending task and posts a new one.
 */
package com.pelrinex.citytoken.ui.widget.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面 5 分钟无识别活动时自动关闭；onActivity() 重新计时，shutdown() 后不再计时。
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;
	private boolean shutdown;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finishTask);
		// After shutdown the old task is still removed, but no new one is posted.
		if (!shutdown) {
			handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
		}
	}

	public void shutdown() {
		shutdown = true;
		handler.removeCallbacks(finishTask);
	}
}
