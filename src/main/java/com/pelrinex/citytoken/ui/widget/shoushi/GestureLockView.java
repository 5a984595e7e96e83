/*
 * 3 by 3 pattern lock that tracks touches and draws itself in one view. Touch events add each
 * newly hit dot to selected in order. On lift, the dots become a digit string that goes to the
 * listener, and in verify mode the uppercased result of HashUtil.hash(code, "SHA-1") is compared
 * with savedPassword. finished then blocks touches until clearGesture resets the state after its
 * delay, and onDraw paints circles, connecting lines and a trailing line to the finger from the
 * same fields, in red after a failed check.
 */
package com.pelrinex.citytoken.ui.widget.shoushi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrinex.citytoken.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。手指经过的点依次记为 "1"~"9"，抬起时回调 onGestureCodeInput；
 * 校验模式下再把 HashUtil.hash(手势, "SHA-1") 的大写值与保存的密码比较，回调成功或失败。
 * 一次输入后视图不再接受触摸，直到调用 clearGesture 清除。
 */
public class GestureLockView extends View {

	private final boolean verifyMode;
	/**
	 * Compared case-sensitively with the uppercased hash, so it has to be stored uppercase to ever
	 * match.
	 */
	private final String savedPassword;
	private final GestureEvents.GestureListener listener;
	/**
	 * Dot indexes 0..8 in the order they were touched, with no repeats.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Side length of one grid cell, a third of the shorter view side; stays 0 until the first size
	 * change.
	 */
	private float cell;
	private float touchX;
	private float touchY;
	private boolean drawing;
	private boolean finished;
	/**
	 * Set only by a failed verification; it turns the drawing red until clearGesture runs.
	 */
	private boolean error;

	public GestureLockView(Context context, boolean verifyMode, String savedPassword,
			GestureEvents.GestureListener listener) {
		super(context);
		this.verifyMode = verifyMode;
		this.savedPassword = savedPassword;
		this.listener = listener;
	}

	/** 以屏幕宽度为边长的正方形加入父容器 */
	public void setParentView(ViewGroup parent) {
		// Both sides use the screen width, so the view is square; a 1080 px screen gives 360 px
		// cells.
		int size = parent.getContext().getResources().getDisplayMetrics().widthPixels;
		parent.addView(this, new ViewGroup.LayoutParams(size, size));
	}

	/** delay 毫秒后清除已画的手势，重新接受输入 */
	public void clearGesture(long delay) {
		// The reset is posted rather than run directly, so even a delay of 0 clears the state on a
		// later turn of the view's message loop.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				selected.clear();
				drawing = false;
				finished = false;
				error = false;
				invalidate();
			}
		}, delay);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		cell = Math.min(w, h) / 3f;
	}

	private float centerX(int index) {
		// Column is index % 3 and row is index / 3; index 5 is centered at (2.5 * cell, 1.5 *
		// cell).
		return (index % 3 + 0.5f) * cell;
	}

	private float centerY(int index) {
		return (index / 3 + 0.5f) * cell;
	}

	private int hit(float x, float y) {
		// A touch must land within 30% of a cell from a dot's center to hit it; anything else
		// returns -1.
		float radius = cell * 0.3f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while finished or disabled also means the view receives no further
		// events of that touch sequence.
		if (!isEnabled() || finished) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			drawing = true;
			int index = hit(touchX, touchY);
			// contains keeps each dot at most once, so a code never repeats a digit and is at most
			// nine digits long.
			if (index >= 0 && !selected.contains(index)) {
				selected.add(index);
			}
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			// Lifting without having touched any dot leaves finished false, so the user can simply
			// try again.
			if (selected.isEmpty()) {
				break;
			}
			finished = true;
			StringBuilder code = new StringBuilder();
			for (int i : selected) {
				// Indexes 0..8 are written as 1..9, so top-left, center, bottom-right gives "159".
				code.append(i + 1);
			}
			onGestureFinished(code.toString());
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void onGestureFinished(String code) {
		// Runs in both modes before any check, so that setup mode receives the code to store.
		listener.onGestureCodeInput(code);
		if (!verifyMode) {
			return;
		}
		if (HashUtil.hash(code, "SHA-1").toUpperCase().equals(savedPassword)) {
			listener.onCheckedSuccess();
		} else {
			error = true;
			listener.onCheckedFail();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Blue while drawing or after a match, red after a failed check.
		int color = error ? Color.parseColor("#C70C1E") : Color.parseColor("#1E90FF");
		float radius = cell * 0.3f;
		paint.setStrokeWidth(cell / 40);
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(on ? color : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(i), centerY(i), radius / 3, paint);
			}
		}
		paint.setColor(color);
		// Lines join consecutive selected dots in the order they were touched.
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
					centerX(selected.get(i)), centerY(selected.get(i)), paint);
		}
		// While the finger is down, a line follows it from the last selected dot.
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
		}
	}
}
