/*
 * Scrolls a ScrollView so that a chosen input view sits above the soft keyboard. A layout listener
 * on a parent view treats its bottom shrinking by more than a quarter of the display height as the
 * keyboard opening, and growing by as much as the keyboard closing. On opening it posts a scroll
 * by the overlap, and on closing it scrolls back to the top.
 */
package com.pelrinex.citytoken.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

/**
 * 当输入框位于软键盘下面的时候， 将输入框向上滚动到屏幕可见区域中 注：要在有滚动条的布局中使用
 */

public class KeyboardScrollHelper {

	@SuppressLint("NewApi")
	public static void keepViewAboveKeyboard(final Activity activity,
			int parentViewId, final int inputViewId, final int scrollViewId) {

		final ViewGroup parentView = (ViewGroup) activity
				.findViewById(parentViewId);

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final int displayHight = wm.getDefaultDisplay().getHeight();
        // Example: a 1920 px display gives a 480 px threshold, so smaller layout shifts are
        // ignored.
        final int keyboardHeight = displayHight / 4;

		parentView
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							final int right, final int bottom, int oldLeft,
							int oldTop, int oldRight, int oldBottom) {
						int changeBottom = oldBottom - bottom;
						final ScrollView scrollView = (ScrollView) activity.findViewById(scrollViewId);
						if (changeBottom > keyboardHeight) {// 键盘弹出
							// Posting defers the measurement until the current layout pass has
							// finished.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									ScrollView sv = (ScrollView) activity.findViewById(scrollViewId);
									View editView = activity.findViewById(inputViewId);
									int[] location = new int[2];
									editView.getLocationOnScreen(location);
									int inputHeight = editView.getHeight();

									Rect visibleFrame = new Rect();
									activity.getWindow().getDecorView()
											.getWindowVisibleDisplayFrame(visibleFrame);
									int statusBarHeight = visibleFrame.top;
									// Example: input top 1500, height 100, new bottom 1000, status
									// bar 60 gives 1500+100-1000-60+10=550 px of scroll.
									int offset = location[1] + inputHeight - bottom
											- statusBarHeight + 10;

									if (offset > 0)
										sv.scrollBy(0, offset);
								}
							});
						} else if (-changeBottom > keyboardHeight) {// 恢复
							scrollView.scrollTo(0, 0);
						}

					}
				});
	}

}
