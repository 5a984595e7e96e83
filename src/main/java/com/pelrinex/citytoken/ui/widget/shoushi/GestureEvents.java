/*
 * Holds the GestureListener callbacks that GestureLockView calls when a gesture ends and, in
 * verify mode, with the result of the check.
 */
package com.pelrinex.citytoken.ui.widget.shoushi;

/**
 * 手势密码视图的回调。
 */
public class GestureEvents {

	public interface GestureListener {
		/** 手指抬起，code 为依次经过的点（"1"~"9"）连成的串 */
		void onGestureCodeInput(String code);

		/** 校验模式下与保存的手势一致 */
		void onCheckedSuccess();

		/** 校验模式下与保存的手势不一致 */
		void onCheckedFail();
	}
}
