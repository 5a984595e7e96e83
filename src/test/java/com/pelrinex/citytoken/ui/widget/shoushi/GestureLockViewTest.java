/*
 * Drives GestureLockView with synthetic touches inside a bare activity and records each listener
 * callback as a string, so a test can compare the whole call order at once. show attaches the view
 * and idles the looper so it has a size. draw then turns point numbers into cell centres. In
 * verify mode the view is given the SHA-1 hash, upper-cased, of the saved point code.
 */
package com.pelrinex.citytoken.ui.widget.shoushi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelrinex.citytoken.util.HashUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureLockViewTest {

	/**
	 * Callbacks are appended in call order, and tests compare the list's toString form.
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	private FrameLayout container;

	private final GestureEvents.GestureListener listener = new GestureEvents.GestureListener() {
		@Override
		public void onGestureCodeInput(String code) {
			events.add("input:" + code);
		}

		@Override
		public void onCheckedSuccess() {
			events.add("success");
		}

		@Override
		public void onCheckedFail() {
			events.add("fail");
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
	}

	private GestureLockView show(boolean verify, String saved) {
		GestureLockView view = new GestureLockView(activity, verify, saved, listener);
		// Attaching through setParentView and then idling lets layout run. draw needs a non-zero
		// width and height.
		view.setParentView(container);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Draws through the given points (1..9, row by row) and lifts the finger. */
	private void draw(GestureLockView view, int... points) {
		// One cell is a third of the shorter side. Point 5 is index 4, so x = (4 % 3 + 0.5) * cell
		// and y = (4 / 3 + 0.5) * cell, the grid's centre.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int index = points[i] - 1;
			float x = (index % 3 + 0.5f) * cell;
			float y = (index / 3 + 0.5f) * cell;
			// The first point is DOWN and each later point is MOVE, all with one timestamp. An UP
			// at the last point ends the gesture.
			view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == points.length - 1) {
				view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	@Test
	public void verifyModeAcceptsTheSavedPatternOnly() {
		String saved = HashUtil.hash("1235", "SHA-1").toUpperCase();
		GestureLockView view = show(true, saved);

		draw(view, 1, 2, 3, 5);
		assertEquals("[input:1235, success]", events.toString());

		// a finished gesture takes no input until it is cleared
		events.clear();
		draw(view, 1, 4, 7);
		assertEquals("[]", events.toString());

		view.clearGesture(0L);
		shadowOf(Looper.getMainLooper()).idle();
		draw(view, 5, 3, 2, 1);
		// The same points drawn in reverse give a different code and fail the check.
		assertEquals("[input:5321, fail]", events.toString());
	}

	@Test
	public void editModeOnlyReportsTheCode() {
		GestureLockView view = show(false, "");
		draw(view, 7, 8, 9, 6, 3);
		// Edit mode reports only the code, never success or fail.
		assertEquals("[input:78963]", events.toString());
	}

	@Test
	public void disabledViewIgnoresTouches() {
		GestureLockView view = show(true, HashUtil.hash("1235", "SHA-1").toUpperCase());
		// A disabled view records nothing, even for the saved pattern.
		view.setEnabled(false);
		draw(view, 1, 2, 3, 5);
		assertEquals("[]", events.toString());
	}
}
