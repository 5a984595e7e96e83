/*
 * Gauge view that draws a grey 270-degree track with a colored arc over it for value / maxCount,
 * and prints score in the middle. The setters only store a value and invalidate; onDraw recomputes
 * all geometry from the current size, so value, maxCount and score can be set in any order.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrinex.citytoken.R;

/**
 * 信用分进度环：270 度的圆弧，按 value / maxCount 画出已达部分，中间写分数。
 */
public class ProgressView extends View {

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private float maxCount = 100;
	private float value;
	private int score;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The progress arc reuses this red, so the number and the arc always share one color.
		textPaint.setColor(getResources().getColor(R.color.red_text_color));
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setValue(float value) {
		this.value = value;
		invalidate();
	}

	public void setScore(int score) {
		this.score = score;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is 1/15 of the shorter side, and the arc box is inset by half a stroke so the
		// stroke stays inside the view; a 300 px square gives a 20 px stroke and a box spanning
		// 10..290.
		float stroke = Math.min(getWidth(), getHeight()) / 15f;
		float half = stroke / 2;
		arcRect.set(half, half, getWidth() - half, getHeight() - half);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(Color.parseColor("#E5E5E5"));
		// Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 leaves a
		// 90-degree gap centered at the bottom.
		canvas.drawArc(arcRect, 135, 270, false, arcPaint);
		// For example, value 60 with maxCount 100 sweeps 162 degrees.
		float sweep = 270 * value / maxCount;
		arcPaint.setColor(textPaint.getColor());
		canvas.drawArc(arcRect, 135, sweep, false, arcPaint);
		textPaint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
		// The text size is a quarter of the shorter side, 75 px on a 300 px view; subtracting half
		// of ascent plus descent, where ascent is negative, centers the digits vertically.
		canvas.drawText(String.valueOf(score), getWidth() / 2f,
				getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
