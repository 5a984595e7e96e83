/*
 * Turns a RadioGroup into a segmented control by restyling each child, which must be a Button
 * subclass such as RadioButton. Each child gets a state-based text colour and a checked/unchecked
 * background built from two GradientDrawable resources tinted with tintColor. Only the outer ends
 * of the group get full corner radii. updateBackground does the styling. It runs after inflation
 * and whenever the colours change, so children added later stay unstyled until it runs again. The
 * inner CornerRadiiHelper picks each child's radii from its index and the group orientation.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pelrinex.citytoken.R;

public class SegmentedGroup extends RadioGroup {

	private Resources resources;
	private int tintColor, strokeWidth, checkedColor;
	private CornerRadiiHelper cornerHelper;
	/**
	 * Boxed Float so getDimension's float result can be stored. It is only read when the helper is
	 * built.
	 */
	private Float cornerRadius;

	/**
	 * Code-created default: 1px stroke, white checked text, 3px radius, tint from a colour
	 * resource, and no XML attributes.
	 */
	public SegmentedGroup(Context context) {
		super(context);
		strokeWidth = 1;
		checkedColor = Color.parseColor("#FFFFFF");
		cornerRadius = 3.0f;
		resources = getResources();
		tintColor = resources.getColor(R.color.red_text_color);
		cornerHelper = new CornerRadiiHelper(cornerRadius);
	}

	/**
	 * readAttributes must run before the helper is built, because the helper copies the radius
	 * into its arrays at construction; changing cornerRadius afterwards has no effect.
	 */
	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 1;
		checkedColor = Color.parseColor("#FFFFFF");
		cornerRadius = 3.0f;
		resources = getResources();
		tintColor = resources.getColor(R.color.red_text_color);
		readAttributes(attrs);
		cornerHelper = new CornerRadiiHelper(cornerRadius);
	}

	/**
	 * Reads the SegmentedGroup styleable by index. getDimension returns pixels already scaled from
	 * dp/sp. checkedColor falls back to white rather than to the current field value.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray attributes = getContext().getTheme()
				.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);
		try {

			// The int cast truncates, so a 1.5px dimension becomes a 1px stroke.
			strokeWidth = (int) attributes.getDimension(0, strokeWidth);
			cornerRadius = attributes.getDimension(2, cornerRadius);
			tintColor = attributes.getColor(3, tintColor);
			checkedColor = attributes.getColor(1,
					getResources().getColor(android.R.color.white));
		} finally {
			// recycle sits in finally so the TypedArray is returned even if a read throws.
			attributes.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateBackground();
	}

	public void setColors(int tintColor, int checkedTextColor) {
		this.tintColor = tintColor;
		this.checkedColor = checkedTextColor;
		updateBackground();
	}

	/**
	 * Styles every child, then gives every child but the last new layout params with a negative
	 * trailing margin. Example: with strokeWidth 2 in a horizontal group, each segment but the
	 * last gets right margin -2, so the next segment's left stroke covers its right stroke. The
	 * new params copy only width, height and weight, so any other margins or gravity on those
	 * children are lost.
	 */
	public void updateBackground() {
		int count = super.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			styleSegment(child);
			// The last child keeps its params because it has no neighbour to overlap.
			if (i == count - 1) {
				break;
			}
			RadioGroup.LayoutParams currentParams = (RadioGroup.LayoutParams) child
					.getLayoutParams();
			RadioGroup.LayoutParams params = new LayoutParams(
					currentParams.width, currentParams.height,
					currentParams.weight);
			// Overlap neighbouring segments so their strokes are not drawn twice
			if (this.getOrientation() == LinearLayout.HORIZONTAL) {
				params.setMargins(0, 0, -strokeWidth, 0);
			} else {
				params.setMargins(0, 0, 0, -strokeWidth);
			}

			child.setLayoutParams(params);
		}

	}

	/**
	 * Casts child to Button, so any other child type throws ClassCastException.
	 */
	private void styleSegment(View child) {
		int checked = cornerHelper.getCheckedRes();
		int unchecked = cornerHelper.getUncheckedRes();

		// Matched in order, first match wins: pressed gives gray, unpressed and unchecked gives
		// the tint, unpressed and checked gives checkedColor.
		int states[][] = { { android.R.attr.state_pressed },
				{
						-android.R.attr.state_pressed,
						-android.R.attr.state_checked
				},
				{
						-android.R.attr.state_pressed,
						android.R.attr.state_checked
				}
		};
		int colors[] = { Color.GRAY, tintColor, checkedColor };
		ColorStateList colorStateList = new ColorStateList(states, colors);
		((Button) child).setTextColor(colorStateList);

		// mutate() gives this child its own drawable state, so recolouring it does not change
		// other users of the same resource. Both resources must be shape drawables for the
		// GradientDrawable casts below.
		Drawable backgroundCheckedDrawable = resources.getDrawable(checked)
				.mutate();
		Drawable backgroundUncheckedDrawable = resources.getDrawable(unchecked)
				.mutate();

		((GradientDrawable) backgroundCheckedDrawable).setColor(tintColor);
		((GradientDrawable) backgroundCheckedDrawable).setStroke(strokeWidth,
				tintColor);
		((GradientDrawable) backgroundUncheckedDrawable).setStroke(strokeWidth,
				tintColor);
		((GradientDrawable) backgroundCheckedDrawable).setCornerRadii(cornerHelper
				.getCornerRadii(child));
		((GradientDrawable) backgroundUncheckedDrawable).setCornerRadii(cornerHelper
				.getCornerRadii(child));

		// The checked background is filled and stroked with the tint; the unchecked one only gets
		// a tint stroke and keeps the fill from its resource.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { -android.R.attr.state_checked },
				backgroundUncheckedDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_checked },
				backgroundCheckedDrawable);
		// setBackground exists from API 16; older devices use the deprecated call.
		if (Build.VERSION.SDK_INT >= 16) {
			child.setBackground(stateListDrawable);
		} else {
			child.setBackgroundDrawable(stateListDrawable);
		}

	}

	// Picks the corner radii of a segment from its position in the group
	private class CornerRadiiHelper {

		private final int checkedRes;
		private final int uncheckedRes;
		/**
		 * 0.1dp, an almost square corner (0.3px at density 3).
		 */
		private final float smallRadius;
		private final float[] firstHorizontalRadii;
		private final float[] lastHorizontalRadii;
		private final float[] middleRadii;
		private final float[] fullRadii;
		private final float[] firstVerticalRadii;
		private final float[] lastVerticalRadii;
		private float radius;
		private float[] currentRadii;
		/**
		 * lastCount and lastIndex cache the last position so repeated queries skip the branch
		 * logic.
		 */
		private int lastCount;
		private int lastIndex;

		public CornerRadiiHelper(float radius) {
			this.checkedRes = R.drawable.radio_checked;
			this.uncheckedRes = R.drawable.radio_unchecked;
			this.smallRadius = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, .1f, getResources()
							.getDisplayMetrics());
			this.lastCount = -1;
			this.lastIndex = -1;
			this.radius = radius;
			this.firstHorizontalRadii = new float[] {
					this.radius, this.radius,
					smallRadius, smallRadius,
					smallRadius, smallRadius,
					this.radius, this.radius
			};
			this.lastHorizontalRadii = new float[] {
					smallRadius, smallRadius,
					this.radius, this.radius,
					this.radius, this.radius,
					smallRadius, smallRadius
			};
			this.middleRadii = new float[] {
					smallRadius, smallRadius,
					smallRadius, smallRadius,
					smallRadius, smallRadius,
					smallRadius, smallRadius
			};
			this.fullRadii = new float[] {
					this.radius, this.radius,
					this.radius, this.radius,
					this.radius, this.radius,
					this.radius, this.radius
			};
			this.firstVerticalRadii = new float[] {
					this.radius, this.radius,
					this.radius, this.radius,
					smallRadius, smallRadius,
					smallRadius, smallRadius
			};
			this.lastVerticalRadii = new float[] {
					smallRadius, smallRadius,
					smallRadius, smallRadius,
					this.radius, this.radius,
					this.radius, this.radius
			};
		}

		private int getSegmentCount() {
			return getChildCount();
		}

		private int getChildIndex(View child) {
			return indexOfChild(child);
		}

		/**
		 * Example for three horizontal segments: index 0 gets firstHorizontalRadii (left corners
		 * rounded), index 1 gets middleRadii, and index 2 gets lastHorizontalRadii (right corners
		 * rounded). A single segment gets fullRadii. Orientation is read only when the cached
		 * count or index changes.
		 */
		private void updateRadii(int segmentCount, int childIndex) {
			if (lastCount == segmentCount && lastIndex == childIndex) {
				return;
			}
			lastCount = segmentCount;
			lastIndex = childIndex;
			if (lastCount == 1) {
				currentRadii = fullRadii;
			} else if (lastIndex == 0) {
				currentRadii = getOrientation() == HORIZONTAL ? firstHorizontalRadii
						: firstVerticalRadii;
			} else if (lastIndex == lastCount - 1) {
				currentRadii = getOrientation() == HORIZONTAL ? lastHorizontalRadii
						: lastVerticalRadii;
			} else {
				currentRadii = middleRadii;
			}
		}

		/**
		 * Returns the shared array itself, not a copy.
		 */
		public float[] getCornerRadii(View child) {
			updateRadii(getSegmentCount(), getChildIndex(child));
			return currentRadii;
		}

		public int getCheckedRes() {
			return R.drawable.radio_checked;

		}

		public int getUncheckedRes() {
			return R.drawable.radio_unchecked;

		}
	}

}
