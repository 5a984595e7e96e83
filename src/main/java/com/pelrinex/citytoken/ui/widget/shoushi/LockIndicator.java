/*
 * Draws a three-by-three grid of dots and fills each dot whose digit, '1' through '9', appears
 * anywhere in the path string; setPath stores the string and invalidate schedules the redraw.
 */
package com.pelrinex.citytoken.ui.widget.shoushi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势路径的小九宫格预览：setPath 中出现的点（"1"~"9"）填充显示。
 */
public class LockIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Must not be null, because onDraw calls indexOf on it; the order of digits and any repeats do
	 * not matter.
	 */
	private String path = "";

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPath(String path) {
		this.path = path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		float radius = cell / 4;
		paint.setStrokeWidth(radius / 4);
		for (int i = 0; i < 9; i++) {
			boolean on = path.indexOf((char) ('1' + i)) >= 0;
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(on ? Color.parseColor("#1E90FF") : Color.GRAY);
			canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, radius, paint);
		}
	}
}
