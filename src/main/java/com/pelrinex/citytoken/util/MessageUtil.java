/*
 * Wraps Toast and AlertDialog.Builder so screens can show short or long messages and one-button,
 * confirm or cancellable dialogs from string resources. The int overloads resolve the id with
 * context.getString and hand off to the String overloads, so there is one place per toast length
 * that calls Toast.makeText.
 */
package com.pelrinex.citytoken.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelrinex.citytoken.R;

public class MessageUtil {

	public static void showDefaultError(Context context) {
		showShortToast(context, R.string.err_other);
	}

	public static void showLongToast(Context context, int resId) {
		showLongToast(context, context.getString(resId));
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG)
				.show();
	}

	public static void showShortToast(Context context, int resId) {
		showShortToast(context, context.getString(resId));
	}

	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT)
				.show();
	}

	public static void showNetworkError(Context context) {
		showShortToast(context, context.getString(R.string.err_net));
	}

	public static void showInfoDialog(Context context, int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.c_info_title);
		builder.setMessage(msgId);

		// A null listener means OK just dismisses the dialog.
		builder.setPositiveButton(R.string.c_ok, null);

		builder.show();
	}


	public static void showCancellableDialog(Context context, int msgId
			, int btnId, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.c_info_title);
		builder.setMessage(msgId);

		// Cancelling calls the same listener as the positive button, but with which set to 0
		// rather than DialogInterface.BUTTON_POSITIVE (-1), so the listener can tell the two
		// apart.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onClick(dialogInterface, 0);
			}
		});

		// Returning true consumes BACK and MENU, so BACK does not reach the dialog's default
		// cancel handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
			}
		});

		builder.setPositiveButton(btnId, listener);

		builder.show();
	}

	public static void showTitledDialog(Context context, int titleId, int msgId, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(titleId);
		builder.setMessage(msgId);

		builder.setPositiveButton(R.string.c_ok, listener);
		// Cancel has no listener, so only OK reaches the caller's callback.
		builder.setNegativeButton(R.string.c_cancel, null);

		builder.show();
	}

	public static void showConfirmDialog(Context context, int msgId, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(msgId);

		builder.setPositiveButton(R.string.c_ok, listener);
		builder.setNegativeButton(R.string.c_cancel, null);

		builder.show();
	}
}
