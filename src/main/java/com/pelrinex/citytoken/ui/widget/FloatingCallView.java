/*
 * Shows caller information in a window added through a WindowManager: an organization's name,
 * logo, department and phone, with a close image that stops ShowComingService. The user can drag
 * the window around. Each touch event sets the window's x and y to the finger's screen position
 * minus the offset where the finger first touched inside the view. setParams must supply the
 * layout params used for this window before any touch arrives, because every move rewrites them
 * and passes them to updateViewLayout.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.OrganizationEntity;
import com.pelrinex.citytoken.service.ShowComingService;
import com.pelrinex.citytoken.util.ViewUtil;

public class FloatingCallView extends LinearLayout {

	private Context context;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	/**悬浮窗布局的宽度*/
	public static int viewWidth;
	/**悬浮窗布局的高度*/
	public static int viewHeight;
	/**退出*/
	private ImageView closeImage;
	/**单位*/
	private TextView companyView;
	/**头像*/
	private ImageView headImage;
	/**姓名*/
	private TextView nameView;
	/**职务*/
	private TextView jobView;
	/**联系电话*/
	private TextView phoneView;

	/**图片加载器*/
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	/**图片展示配置*/
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader
			.core.DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.me_unhead)
			.showImageOnFail(R.mipmap.me_unhead).showImageForEmptyUri(R.mipmap.me_unhead)
			.cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.build();

	private static int sTouchSlop;

	public FloatingCallView(Context context, WindowManager windowManager) {
		super(context);
		this.context = context;
		this.windowManager = windowManager;
		LayoutInflater.from(context).inflate(R.layout.float_coming_call_view, this);
		View view = findViewById(R.id.float_window_layout);
		// The static width and height come from the layout's declared params. The last constructed
		// instance overwrites them, and they hold MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead
		// of pixels when the layout uses those.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		closeImage = (ImageView) view.findViewById(R.id.close_image);
		companyView = (TextView) view.findViewById(R.id.user_company_tv);
		headImage = (ImageView) view.findViewById(R.id.user_image_head);
		nameView = (TextView) view.findViewById(R.id.user_name_tv);
		jobView = (TextView) view.findViewById(R.id.user_job_desc_tv);
		phoneView = (TextView) view.findViewById(R.id.user_phone_tv);
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing stops the service instead of removing this view from the window manager
				// here.
				context.stopService(new Intent(context, ShowComingService.class));
			}
		});
	}

	public void setUserInfo(OrganizationEntity entity) {
		companyView.setText(entity.getOrgName());
		// Loading, failure and an empty URL all show the default head image. Loaded images are
		// cached in memory only and decoded as RGB_565.
		imageLoader.displayImage(entity.getLogoUrl(), headImage, displayOptions);
		// The name line is filled with the department, and the job line is hidden, because the
		// entity fills the person-style card.
		nameView.setText(entity.getDepartment());
		jobView.setVisibility(View.GONE);
		phoneView.setText(entity.getPhoneNumber());
	}

	/**
	 * 用于记录开始滑动时的坐标。
	 */
	private float downX, downY;

	/**
	 * 用于记录手指按下时的坐标。
	 */
	private float downRawX, downRawY;

	/**
	 * 用于记录手指移动的坐标。
	 */
	private float rawX, rawY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The offset of the finger inside the view stays fixed for the whole drag, so the
				// window moves without jumping under the finger.
				downX = event.getX();
				downY = event.getY();
				// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
				downRawX = event.getRawX();
				downRawY = event.getRawY() - ViewUtil.getStatusBarHeight(getContext());
				rawX = event.getRawX();
				rawY = event.getRawY() - ViewUtil.getStatusBarHeight(getContext());
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move refreshes the finger's screen position and shifts the window to match.
				rawX = event.getRawX();
				rawY = event.getRawY() - ViewUtil.getStatusBarHeight(getContext());
				this.updateWindowPosition();
				break;
			case MotionEvent.ACTION_UP:
				this.updateWindowPosition();
				// The offset is cleared after the last update; the next ACTION_DOWN sets it again.
				downY = downX = 0;
				break;
		}
		// All events are consumed so that MOVE and UP keep arriving for this view after DOWN.
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	/**
	 * 更新悬浮窗在屏幕中的位置。
	 */
	private void updateWindowPosition() {
		// With the finger at raw (500, 900), a 60 px status bar and a touch at (40, 30) inside the
		// view, the window goes to x = 500 - 40 = 460 and y = 840 - 30 = 810.
		layoutParams.x = (int) (rawX - downX);
		layoutParams.y = (int) (rawY - downY);
		windowManager.updateViewLayout(this, layoutParams);
	}
}
