/*
 * A linear layout manager that measures itself by measuring every adapter item through the
 * recycler and summing the sizes along its orientation. Each item is fetched, measured with its
 * margins and handed back to the recycler. The summed size applies only on an axis whose spec is
 * not EXACTLY; an exact spec keeps its given size.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性布局
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

	/**
	 * A reused output buffer: index 0 holds the width and index 1 the height, both including
	 * margins.
	 */
	private int[] measuredSize = new int[2];
	
	public WrapContentLinearLayoutManager(Context context) {
		super(context);
	}
	
	public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		//获得宽和高的模式以及尺寸
		final int widthMode = View.MeasureSpec.getMode(widthSpec);
		final int heightMode = View.MeasureSpec.getMode(heightSpec);
		final int widthSize = View.MeasureSpec.getSize(widthSpec);
		final int heightSize = View.MeasureSpec.getSize(heightSpec);

		//循环获得该布局内各个视图的尺寸
		int width = 0;
		int height = 0;
		// Every item is measured, not only the visible ones, so the cost grows with the item count
		// on each measure pass.
		for (int i = 0; i < getItemCount(); i++) {
			measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, 0), View.MeasureSpec.makeMeasureSpec(i, 0), measuredSize);

			// Orientation 0 is horizontal. Vertical items 100, 120 and 80 px tall give a height of
			// 100+600+120+600+80+600 = 2100 and the first item's width. Horizontal items sum their
			// widths and use the first item's height plus 600.
			if (getOrientation() == 0) {//是否是横向
				width = width + measuredSize[0];
				if (i == 0) {
					//高度取第一个视图的高度，并额外加上600
					height = height + measuredSize[1] + 600;
				}
			} else {
				//循环叠加各个视图的高度，每个额外加上600
				height = height + measuredSize[1] + 600;
				// In vertical mode the width comes only from the first item; wider later items do
				// not widen the result.
				if (i == 0) {
					//宽度取第一个视图的宽度
					width = measuredSize[0] ;
				}
			}

		}

		//最终对该ViewGroup的宽和高进行设置
		setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width, heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
	}


	//由回收池取出视图，测量其尺寸
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
		try {
			//从回收池获取指定位置的View
			View view = recycler.getViewForPosition(position);
			// The view may be newly bound for this position, because measuring goes through the
			// recycler.
			if (view != null) {
				//获取view的布局参数
				RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
				// getChildMeasureSpec removes the manager's padding from the available space and
				// applies the item's width and height params.
				int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,  getPaddingLeft() + getPaddingRight(), p.width);
				int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,  getPaddingTop() + getPaddingBottom(), p.height);
				//测量view的宽度和高度
				view.measure(childWidthSpec, childHeightSpec);
				//返回该视图占用的空间的宽和高度，并加入ItemView的外边距属性
				measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
				// Margins count toward the space taken: a 50 px tall item with 8 px top and bottom
				// margins reports 66.
				measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
				//回收该View
				recycler.recycleView(view);
			}
		} catch (Exception e) {
			// On failure the error is printed and measuredDimension keeps the previous item's
			// values, which onMeasure then adds for this item.
			e.printStackTrace();
		}


	}
}
