/*
 * Builds a centred confirmation popup in code: a translucent full-screen mask holds a rounded
 * white card with a title, optional content, a divider and a row of buttons. The cancel button
 * exists only when cancelText is not null and just dismisses the popup. The confirm button calls
 * the caller's listener, so that listener must dismiss the popup itself.
 */
package com.pelrinex.citytoken.ui.widget.smartxycustomview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

/**
 * 居中的确认框（全屏半透明遮罩）：标题、可选内容、取消与确定按钮。
 * 取消只关闭窗口，确定交给 listener；cancelText 为 null 时只有一个按钮（通知框）。
 */
public class ConfirmDialog extends PopupWindow {

	public ConfirmDialog(String title, String cancelText, String confirmText, Context context,
			View.OnClickListener listener) {
		this(title, null, cancelText, confirmText, context, listener);
	}

	public ConfirmDialog(String title, String content, String cancelText, String confirmText,
			Context context, View.OnClickListener listener) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels, e.g. 32 at density 2, used as padding on every text view.
		int pad = (int) (16 * density);
		FrameLayout mask = new FrameLayout(context);
		mask.setBackgroundColor(0x80000000);
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		card.setBackground(bg);
		// Makes the card consume its own touches so they stop at the card and do not reach the
		// mask behind it.
		card.setClickable(true);

		TextView titleText = text(context, title, 17, Color.parseColor("#333333"), pad);
		card.addView(titleText);
		if (content != null) {
			card.addView(text(context, content, 14, Color.parseColor("#666666"), pad));
		}
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#E5E5E5"));
		card.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		LinearLayout buttons = new LinearLayout(context);
		if (cancelText != null) {
			TextView cancel = text(context, cancelText, 16, Color.parseColor("#666666"), pad);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// Zero width with weight 1 splits the row equally between the buttons; with no cancel
			// button the confirm button takes the whole row.
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		TextView confirm = text(context, confirmText, 16,
				context.getResources().getColor(R.color.red_text_color), pad);
		confirm.setOnClickListener(listener);
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		card.addView(buttons);

		// The card is four fifths of the screen width, e.g. 864 px on a 1080 px screen, and its
		// height follows its content.
		FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mask.addView(card, cardParams);
		setContentView(mask);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input such as Back while it is shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private TextView text(Context context, String text, int sp, int color, int pad) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}
}
