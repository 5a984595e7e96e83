/*
 * Builds an alert dialog entirely in code: an optional warning mark or custom image, a title,
 * optional content and a row of cancel and confirm buttons. The fluent setters change text and
 * visibility and return the dialog for chaining. Both buttons and the dialog's cancel event go
 * through onClick, which calls the matching listener if one is set and otherwise just dismisses.
 */
package com.pelrinex.citytoken.ui.widget.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

/**
 * 提示对话框：标题、内容、取消/确定按钮，按类型显示警告图标或自定义图片。
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * Only WARNING_TYPE changes the layout in the constructor, by showing the warning mark; any
	 * other value leaves it hidden, and the custom image appears only through setCustomImage.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int WARNING_TYPE = 3;
	public static final int CUSTOM_IMAGE_TYPE = 4;

	private final TextView titleText;
	private final TextView contentText;
	private final TextView warningIcon;
	private final ImageView customImage;
	private final TextView cancelButton;
	private final TextView confirmButton;
	/**
	 * Remembers whether content may be shown, so a later setContentText respects an earlier
	 * showContentText(false).
	 */
	private boolean showContent = true;
	private OnSweetClickListener cancelClickListener;
	private OnSweetClickListener confirmClickListener;

	public SweetAlertDialog(Context context) {
		this(context, NORMAL_TYPE);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// Must come before setContentView, because window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);

		warningIcon = new TextView(context);
		warningIcon.setText("!");
		warningIcon.setTextColor(Color.parseColor("#F8BB86"));
		warningIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		warningIcon.setGravity(Gravity.CENTER);
		warningIcon.setVisibility(alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
		root.addView(warningIcon);

		customImage = new ImageView(context);
		customImage.setVisibility(View.GONE);
		root.addView(customImage, new LinearLayout.LayoutParams(dp(60), dp(60)));

		titleText = new TextView(context);
		titleText.setText("提示");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setTextColor(Color.parseColor("#575757"));
		titleText.setGravity(Gravity.CENTER);
		titleText.setPadding(0, dp(8), 0, dp(8));
		root.addView(titleText);

		contentText = new TextView(context);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentText.setTextColor(Color.parseColor("#797979"));
		contentText.setGravity(Gravity.CENTER);
		contentText.setVisibility(View.GONE);
		root.addView(contentText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, pad, 0, 0);
		cancelButton = button(context, "取消", Color.parseColor("#A5A5A5"));
		cancelButton.setVisibility(View.GONE);
		confirmButton = button(context, "确定", context.getResources().getColor(R.color.red_text_color));
		buttons.addView(cancelButton);
		buttons.addView(confirmButton);
		root.addView(buttons);

		setContentView(root);
		// Back or a tap outside cancels the dialog, and this routes that cancel to the cancel
		// listener as if the cancel button were pressed; without a listener, onClick calls dismiss
		// again.
		setOnCancelListener(d -> onClick(cancelButton));
		// A transparent window background lets the rounded corners of the root drawable show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView button(Context context, String text, int color) {
		TextView b = new TextView(context);
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		b.setGravity(Gravity.CENTER);
		b.setPadding(dp(20), dp(8), dp(20), dp(8));
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(dp(4));
		b.setBackground(d);
		// Zero width with weight 1 shares the row equally; when the cancel button is gone, the
		// confirm button fills it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(dp(8), 0, dp(8), 0);
		b.setLayoutParams(lp);
		b.setOnClickListener(this);
		return b;
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: at density 1.5, dp(15) is 22.5 plus 0.5, truncated to 23.
		return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public SweetAlertDialog setTitleText(String text) {
		// An empty string keeps the current title and leaves it visible; null clears the title and
		// hides it.
		if (!"".equals(text)) titleText.setText(text);
		titleText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentText.setText(text);
		// Content shows only when showContent is true and the text is neither null nor empty.
		contentText.setVisibility(showContent && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog showContentText(boolean show) {
		showContent = show;
		contentText.setVisibility(show && contentText.getText() != null
				&& contentText.getText().length() > 0 ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setCustomImage(int resId) {
		customImage.setImageResource(resId);
		customImage.setVisibility(View.VISIBLE);
		warningIcon.setVisibility(View.GONE);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		// Always makes the cancel button visible, even when the text is empty and the default
		// label is kept.
		if (!TextUtils.isEmpty(text)) cancelButton.setText(text);
		cancelButton.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		if (!TextUtils.isEmpty(text)) confirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// The view is compared by identity: anything other than the cancel button, including the
		// confirm button, selects the confirm listener. A set listener replaces the default
		// dismiss, so it must close the dialog itself if needed.
		OnSweetClickListener listener = v == cancelButton ? cancelClickListener : confirmClickListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			dismiss();
		}
	}

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}
}
