/*
 * Builds either a bottom menu for choosing a photo or a full-screen ad image, depending on the
 * constructor. The menu constructors create rows of plain TextViews through item and give the
 * action rows the ids take_photo, select_photo and yulan_photo, so one shared click listener can
 * tell them apart by id; Cancel only dismisses. The optional extra row is visible only while
 * oneself and hasDzzz are both true, and updateExtraItem recomputes this after each setter. The
 * image constructor inflates a layout instead, so the title and extra-row setters do nothing on
 * that popup.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrinex.citytoken.R;

/**
 * 底部弹出的图片选择菜单：拍照、从相册选择，"yulan" 模式多一项预览，"onecard" 模式多一项从证照库选择。
 * 带图片地址的构造方法弹出居中的活动图片，点击图片或关闭都交给监听器。
 */
public class PhotoPopupWindow extends PopupWindow {

	/**
	 * Grey title row at the top, hidden until setTitle receives non-empty text; null on the image
	 * popup.
	 */
	private TextView titleText;
	/**
	 * The preview or certificate-library row; null unless mode was "yulan" or "onecard".
	 */
	private TextView extraItem;
	/**
	 * Both flags start true, so the extra row shows until a setter turns one of them off.
	 */
	private boolean oneself = true;
	private boolean hasDzzz = true;

	/**
	 * An empty mode creates no extra row, giving just take photo, choose from album and cancel.
	 */
	public PhotoPopupWindow(Context context, OnClickListener listener) {
		this(context, listener, "");
	}

	public PhotoPopupWindow(Context context, OnClickListener listener, String mode) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.parseColor("#F0F0F0"));

		// An id of 0 tells item to set no id, and with a null listener a tap on the title does
		// nothing.
		titleText = item(context, menu, 0, "", null, density);
		titleText.setTextColor(Color.GRAY);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleText.setVisibility(View.GONE);
		if ("yulan".equals(mode)) {
			// Both extra modes reuse the yulan_photo id, so the listener gets the same id for
			// preview and for choosing from the library and must know which mode it created.
			extraItem = item(context, menu, R.id.yulan_photo, "预览", listener, density);
		} else if ("onecard".equals(mode)) {
			extraItem = item(context, menu, R.id.yulan_photo, "从证照库选择", listener, density);
		}
		item(context, menu, R.id.take_photo, "拍照", listener, density);
		item(context, menu, R.id.select_photo, "从相册选择", listener, density);
		// Cancel only dismisses; the next statement gives it an 8 dp top margin that separates it
		// from the action rows, and the cast holds because item attached
		// LinearLayout.LayoutParams.
		TextView cancel = item(context, menu, 0, "取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}, density);
		((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = (int) (8 * density);

		setContentView(menu);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable together with outside touchable lets Back or a tap outside dismiss the popup;
		// the transparent background drawable set below goes with this.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Full-screen popup that shows the image at imgUrl through ImageLoader. The image and the
	 * close button both forward their clicks to listener, and the popup does not dismiss itself on
	 * either tap, so the listener must check the view id and dismiss it.
	 */
	public PhotoPopupWindow(Context context, OnClickListener listener, String mode, String imgUrl) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.active_ad_popwindow, null);
		setContentView(contentView);
		ImageView image = (ImageView) contentView.findViewById(R.id.img_active);
		contentView.findViewById(R.id.cancel_btn).setOnClickListener(listener);
		image.setOnClickListener(listener);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		ImageLoader.getInstance().displayImage(imgUrl, image);
	}

	/**
	 * Appends one white, centered, 48 dp row to parent and returns it; at density 3 that is 144 px
	 * tall.
	 */
	private TextView item(Context context, LinearLayout parent, int id, String text,
			OnClickListener listener, float density) {
		TextView item = new TextView(context);
		if (id != 0) {
			item.setId(id);
		}
		item.setText(text);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(Color.parseColor("#333333"));
		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.WHITE);
		item.setOnClickListener(listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (48 * density));
		// The 1 px bottom margin lets the #F0F0F0 menu background show between rows as a divider
		// line.
		lp.bottomMargin = 1;
		parent.addView(item, lp);
		return item;
	}

	public void setTitle(String title) {
		if (titleText == null) {
			return;
		}
		titleText.setText(title);
		// A null or empty title hides the row again, so setTitle("") removes a title that was
		// shown earlier.
		titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Resolves the string through the title view's context; on the image popup there is no title
	 * view, so nothing happens.
	 */
	public void setTitle(int resId) {
		if (titleText != null) {
			setTitle(titleText.getContext().getString(resId));
		}
	}

	public void setTitleRes(int resId) {
		setTitle(resId);
	}

	public void setPicTag(String title) {
		setTitle(title);
	}

	/** 非本人办理时不能从本人的证照库选择 */
	public void setOneself(boolean oneself) {
		// The setSelfMode, setIsSelf and setIsMe aliases all end here.
		this.oneself = oneself;
		updateExtraItem();
	}

	public void setSelfMode(boolean oneself) {
		setOneself(oneself);
	}

	public void setIsSelf(boolean oneself) {
		setOneself(oneself);
	}

	public void setIsMe(boolean oneself) {
		setOneself(oneself);
	}

	/** hasDzzz 为 "0" 时没有电子证照，隐藏证照库一项 */
	public void setHasDzzz(String hasDzzz) {
		// Only the exact string "0" hides the row; null, "" or "1" all count as having one.
		this.hasDzzz = !"0".equals(hasDzzz);
		updateExtraItem();
	}

	private void updateExtraItem() {
		if (extraItem != null) {
			// Hidden as soon as either flag is false; on menus without an extra row nothing
			// happens.
			extraItem.setVisibility(oneself && hasDzzz ? View.VISIBLE : View.GONE);
		}
	}
}
