package com.pelrinex.citytoken.ui.widget;

import android.widget.PopupWindow;

/**
 * 网页页面的弹出窗口，返回键时若在显示则先关闭它。
 */
public class CustomPopupWindow extends PopupWindow {
}
