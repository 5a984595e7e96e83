/*
 * Handles actions sent from web pages through the component framework. "jumpUrl" starts an
 * activity whose class name is args[0], "error" shows args[0] as a toast, and "photo" opens a
 * choice dialog whose first entry launches a camera chooser. Every action, known or not, returns
 * null.
 */
package com.iflytek.mobileXCorebusiness.browserFramework.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.io.File;

import org.json.JSONArray;

/**
 * 内置组件,目前主要提供web页面用于跳转到对应的界面以及显示Toast,扩展页面主要读取该组件,因此以后该类就是作为与页面的交互
 */
public class BaseComponents extends AbsComponents {

	private static final int CAMERA_REQUEST = 10000;

	private Context context;
	private  Activity activity;
	
	private final String ROOT_FILE = "iFlytek_YDPT";
	private String rootPath = Environment.getExternalStorageDirectory()	+ File.separator + ROOT_FILE + File.separator;
	
	
	/**
	 * 构造函数
	 */
	public BaseComponents(Context context) {
		this.context = context;
		// The cast requires the Context to be an Activity; any other Context throws
		// ClassCastException when the component is built.
		this.activity=(Activity)context;
	}

	/**
	 * 执行方法
	 * 
	 * @exception Exception
	 */
	@Override
	protected ComponentsResult onExec(String action, String plugin,	JSONArray args) throws Exception {

		if ("jumpUrl".equals(action)) {
			String param = args.getString(0);
			// An unknown class name throws ClassNotFoundException, which propagates out of onExec.
			Class activityClass = Class.forName(param);
			Intent intent = new Intent(super.getContext(), activityClass);
			super.getContext().startActivity(intent);
		} else if ("error".equals(action)) {
			String param=args.getString(0);
			BaseToast.DefaultToast(context, param, 2000);
		}else if ("photo".equals(action)) {
			final String[] items = { "拍照", "选择手机本地文件", "取消" };

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					switch (index) {
					case 0:
						try {
							Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							// The camera is asked to write its picture to catch.jpg under
							// rootPath, so each capture goes to the same file.
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootPath+ "catch.jpg")));
							// Started for result with CAMERA_REQUEST so the activity's result
							// handling can match the reply to this request.
							activity.startActivityForResult(Intent.createChooser(getImageByCamera, "请选择一个相机"), CAMERA_REQUEST);
						}catch (Exception e){
							e.printStackTrace();
							BaseToast.DefaultToast(context, "无法启动相机", 2000);
						} 
						break;
					}
				}
			});

			builder.create().show();
		}

		return null;
	}

	/**
	 * 初始化
	 */
	@Override
	protected void onInit(Context context, BrowserCore core) {
	}

}
