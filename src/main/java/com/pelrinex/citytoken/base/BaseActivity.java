/*
 * Extends BaseCityActivity with state shared by pages that take or pick a photo to upload: the
 * folder for captured images, the popup menu, an ImageStore helper and three strings that describe
 * the image being uploaded.
 */
package com.pelrinex.citytoken.base;

import android.os.Bundle;

import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ImageStore;

import java.io.File;

/**
 * 旧版页面基类：拍照/选图上传所用的弹出菜单、图片处理与上传中的图片信息
 */
public class BaseActivity extends BaseCityActivity {
	/** 拍照图片的保存目录 */
	protected String imageUploadDir = AppConstants.ROOT_PATH + "upload" + File.separator;
	/** 拍照/相册弹出菜单 */
	protected PhotoPopupWindow2 popupDialog;
	protected ImageStore pageHelper;
	/** 上传中图片的 ID、本地路径及名称 */
	protected String pageKey = "";
	protected String pageTag = "";
	protected String pageParam = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the only place the helper is created, after super.onCreate, so pageHelper is
		// null until onCreate runs.
		pageHelper = new ImageStore(this);
	}
}
