/*
 * Bottom popup menu built in code whose rows reuse the ids take_photo, select_photo and rl_extend,
 * so a shared click listener can branch on view id. The type chooses the labels: "msg_gz" turns
 * the two rows into follow and share, "msg_savepic" leaves a single save-image row, and any other
 * type gives take photo and choose from album. The certificate-library row is always created but
 * hidden, and setItemVisibility toggles rows afterwards by the codes "1", "2" and "3".
 */
package com.pelrinex.citytoken.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

/**
 * 底部弹出菜单。条目 "1" 拍照、"2" 从相册选择、"3" 从证照库选择（默认隐藏）；
 * 类型 "msg_gz" 为关注/分享，"msg_savepic" 只有保存图片。
 */
public class PhotoPopupWindow2 extends PopupWindow {

	/**
	 * Always the row with id take_photo, whatever its label.
	 */
	private final TextView takeItem;
	private final TextView selectItem;
	/**
	 * Created for every type, so this field is never null and code "3" works on any menu.
	 */
	private final TextView extendItem;

	public PhotoPopupWindow2(Activity activity, String type, OnClickListener listener) {
		this(activity, type, listener, 0, "");
	}

	public PhotoPopupWindow2(Activity activity, String type, OnClickListener listener,
			int unused, String unusedText) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		LinearLayout menu = new LinearLayout(activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
		if ("msg_gz".equals(type)) {
			// Under "msg_gz" the follow row has the select_photo id and sits on top, and the share
			// row has the take_photo id, so listeners must map ids with the type in mind.
			selectItem = item(menu, R.id.select_photo, "关注", listener, density);
			takeItem = item(menu, R.id.take_photo, "分享", listener, density);
		} else {
			// Under "msg_savepic" the save-image action also uses the take_photo id.
			takeItem = item(menu, R.id.take_photo, "msg_savepic".equals(type) ? "保存图片" : "拍照",
					listener, density);
			selectItem = item(menu, R.id.select_photo, "从相册选择", listener, density);
			if ("msg_savepic".equals(type)) {
				// The album row still exists under this type, only hidden, so
				// setItemVisibility("2", View.VISIBLE) would show it.
				selectItem.setVisibility(View.GONE);
			}
		}
		extendItem = item(menu, R.id.rl_extend, "从证照库选择", listener, density);
		extendItem.setVisibility(View.GONE);
		// Cancel only dismisses; the next statement gives it an 8 dp top gap.
		TextView cancel = item(menu, 0, "取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}, density);
		((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = (int) (8 * density);

		setContentView(menu);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable and outside touchable, together with the transparent background, let Back or
		// an outside tap close the menu.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Adds a 48 dp white row to parent, using the parent's context; the 1 px bottom margin lets
	 * the grey background show as a divider.
	 */
	private TextView item(LinearLayout parent, int id, String text, OnClickListener listener,
			float density) {
		TextView item = new TextView(parent.getContext());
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
		lp.bottomMargin = 1;
		parent.addView(item, lp);
		return item;
	}

	/** item: "1" 拍照，"2" 从相册选择，"3" 从证照库选择；其他值不处理 */
	public void setItemVisibility(String item, int visibility) {
		// The visibility value is passed straight through, so View.GONE removes the row's space
		// and View.INVISIBLE keeps it; under "msg_gz", code "1" controls the share row.
		if ("1".equals(item)) {
			takeItem.setVisibility(visibility);
		} else if ("2".equals(item)) {
			selectItem.setVisibility(visibility);
		} else if ("3".equals(item)) {
			extendItem.setVisibility(visibility);
		}
	}

	/**
	 * Alias of setItemVisibility.
	 */
	public void setButtonVisibility(String item, int visibility) {
		setItemVisibility(item, visibility);
	}
}
