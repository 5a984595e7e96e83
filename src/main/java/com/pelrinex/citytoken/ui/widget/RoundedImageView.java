/*
 * ImageView that clips its drawing to a rounded rectangle with a corner radius of one eighth of
 * its shorter side, for example 25 px on a 200 by 300 view.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按视图宽高较小边的 1/8 为半径裁剪四角。
 */
public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		float radius = Math.min(getWidth(), getHeight()) / 8f;
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Save and restore keep the clip limited to super.onDraw, leaving the canvas as it was for
		// anything drawn afterwards.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
