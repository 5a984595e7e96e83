/*
 * Hosts a web page for a business application and lets it ask for a photo that is uploaded and
 * rendered back into the page. onCreate builds the page URL from the intent extras and the
 * logged-in user and registers JsComponents under "workComponents". JsComponents routes page
 * calls: "rendercard" stores its arguments in renderArgs and opens the photo popup. The camera or
 * gallery result reaches onActivityResult, which encodes the image as Base64 and passes it through
 * uploadImage to renderCard. renderCard posts the image with the stored arguments and returns the
 * response to the page; "start" and "end" calls become messages 16 and 17 that show and hide the
 * page loading dialog.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DelayedTask;
import com.pelrinex.citytoken.util.HttpUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.base.BaseAbsVer1;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务申请对接场景
 */
public class SpecialWorkApplyActivity extends BaseAbsVer1 implements Handler.Callback {
	/**
	 * One fixed file that the camera writes each capture into, so each new photo replaces the
	 * previous one.
	 */
	private static final String APPLY_IMAGE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ ".citytoken"
			+ File.separator
			+ "applyImg"
			+ File.separator
			+ "applyImage.jpg";

	@ViewInject(id = R.id.web_view)
	private LinearLayout webContainer;
	/** 进度条 */
	private LoadingDialog uploadDialog;
	/** 加载的web的url */
	private String applyLinkUrl = "";
	/**
	 * Taken from the "work_id" extra and sent to the page as serviceId.
	 */
	private String workId;
	private String serviceState = "";

	/**
	 * Runs handleMessage on this activity, which turns page "start"/"end" calls into showing or
	 * hiding webLoadingDialog.
	 */
	private Handler messageHandler;
	/**
	 * Created on first use in showPhotoPopup and reused after that; onActivityResult dismisses it
	 * once a photo comes back.
	 */
	private PhotoPopupWindow photoPopup;
	private ImageStore imageHelper;
	/** 网络请求助手 */
	private CommonUtils httpHelper;
	/** 前端渲染时需要的参数 */
	private JSONArray renderArgs;
	/** 渲染卡片接口返回的结果 */
	private String renderedCardHtml = "";

	/** web加载loading */
	private LoadingDialog webLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_work_apply);

		uploadDialog = new LoadingDialog(this, "正在上传图片...");
		webLoadingDialog  = new LoadingDialog(this, "");
		messageHandler = new Handler(this);
		httpHelper = new CommonUtils(this);
		imageHelper = new ImageStore(this);

		/** 从bundle 获取信息 */
		workId = getIntent().getExtras().getString("work_id");
		// The extras bundle is read without a null check, so this screen needs an intent carrying
		// work_id, apply_link_url and serviceState.
		applyLinkUrl = getIntent().getExtras().getString("apply_link_url");
		serviceState = getIntent().getExtras().getString("serviceState");
		
		// Values are joined into the query as they are; workId gets a new random UUID on every
		// launch, while serviceId carries the work_id extra.
		String urlString = applyLinkUrl + "?userId=" + app.getLoginUserId() + "&serviceId=" + workId
				+ "&name=" + app.getName() + "&idCard="
				+ app.getIdentityNum() + "&phone=" + app.getPhoneNum()
				+ "&serviceState=" + serviceState + "&workId="
				+ UUID.randomUUID();

		// 把webview添加到线性布局里面
		webView.loadUrl(urlString);
		// The page reaches JsComponents under the name "workComponents"; renderArgs and the photo
		// flow depend on this registration.
		webView.registerComponents("workComponents", new JsComponents());
		webContainer.addView(webView);

	}
	/**
	 * Creates the popup only once; the isShowing check keeps a second "rendercard" call from
	 * showing it again while it is open.
	 */
	private void showPhotoPopup() {
		if (photoPopup == null) {
			photoPopup = new PhotoPopupWindow(SpecialWorkApplyActivity.this,
					new PhotoOptionListener());
			photoPopup.setTitleRes(R.string.update_pic_title);
		}
		if (!photoPopup.isShowing()) {
			View view = LayoutInflater.from(SpecialWorkApplyActivity.this).inflate(
					R.layout.activity_my_info, null);
			photoPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * Handles the two popup buttons; both need mounted external storage and an existing
	 * APPLY_IMAGE_PATH file before they start another activity, or they show a toast instead.
	 */
	private class PhotoOptionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					if (CommonUtils
							.createFileIfAbsent(APPLY_IMAGE_PATH)) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image straight into APPLY_IMAGE_PATH, which
						// is why onActivityResult for request 1 decodes that path and not the
						// returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(APPLY_IMAGE_PATH)));
						startActivityForResult(intent, 1);
					} else {
						BaseToast.showToastNotRepeat(SpecialWorkApplyActivity.this,
								"拍照上传出错", 2000);
					}
				} else {
					BaseToast.showToastNotRepeat(SpecialWorkApplyActivity.this,
							"", 2000);
				}
				break;
			case R.id.select_photo:
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					if (CommonUtils
							.createFileIfAbsent(APPLY_IMAGE_PATH)) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						// Request code 3 marks a gallery pick; the picked URI comes back in the
						// result intent and is resolved by getImagePathFromIntent.
						startActivityForResult(intent, 3);
					} else {
						BaseToast.showToastNotRepeat(SpecialWorkApplyActivity.this,
								"选择图片上传出错", 2000);
					}
				} else {
					BaseToast.showToastNotRepeat(SpecialWorkApplyActivity.this,
							"", 2000);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 定义一个内部类JsComponents 继承AbsComponents，处理前端页面的回调
	 */
	public class JsComponents extends AbsComponents {
		@Override
		protected void onInit(Context context, BrowserCore core) {

		}

		/**
		 * Every branch returns null; only "completed" and "error_alert" read args, each taking the
		 * string at index 0.
		 */
		@Override
		protected ComponentsResult onExec(String feature, String method, JSONArray args) throws Exception {
			if("data".equals(feature) && "rendercard".equals(method)) {
				// Holds the upload target for renderCard: index 0 the URL, index 1 the form field
				// name for the image, index 2 an object of extra form fields.
				renderArgs = args;
				showPhotoPopup();
			}
			else if ("start".equals(feature)) {
				Message msg = new Message();
				msg.what = 16;
				messageHandler.sendMessage(msg);
			}
			else if("end".equals(feature)){
				Message msg = new Message();
				msg.what = 17;
				messageHandler.sendMessage(msg);
			}
			else if ("completed".equals(feature)) {
				String jumpUrl = args.getString(0);
				// Clears child views and then loads the URL sent by the page in the same web view.
				webView.removeAllViews();
				webView.loadUrl(jumpUrl);
			}
			else if ("error_alert".equals(feature)) {
				String title = args.getString(0);
				SweetAlertDialog alertDialog = new SweetAlertDialog(SpecialWorkApplyActivity.this)
						.setContentText(title)
						.setTitleText("")
						.setConfirmText("")
						.showCancelButton(false)
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								// Confirming the error dialog also closes this activity.
								finish();
							}
						});
				alertDialog.show();
			}
			return null;
		}
	}
	/**
	 * android平台 调用系统的相机、相册时，在回调函数onActivityResult方法中根据返回的requestCode和resultCode分别处理不同的逻辑。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and request codes other than 1 and 3 fall
		// through the switch; super is called in every case.
		if (resultCode == RESULT_OK) { // 确认要上传
			switch (requestCode) {
			case 1: // 拍照上传后
				photoPopup.dismiss();
				// The camera path has no null check on the decoded bitmap, unlike the gallery
				// branch below.
				uploadImage(ImageStore.bitmapToBase64(imageHelper.decodeSampledBitmap(APPLY_IMAGE_PATH)));
				break;
			case 3: // 选择照片后
				photoPopup.dismiss();
				String imagePath = getImagePathFromIntent(data);
				Bitmap photoBitmap = imageHelper.decodeSampledBitmap(imagePath);
				// A null bitmap, for example when getImagePathFromIntent returned null, shows a
				// toast and skips the upload.
				if (photoBitmap == null) {
					BaseToast.showToastNotRepeat(SpecialWorkApplyActivity.this,
							"请选择图片上传~", 2000);
				} else {
					String photoBase64 = ImageStore.bitmapToBase64(photoBitmap);
					uploadImage(photoBase64);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * For a "content" URI it reads the media DATA column of the first row; for any other scheme it
	 * returns the URI path. The result is null when the cursor is null, has no rows or lacks the
	 * column; the cursor is closed in finally even if reading fails.
	 */
	private String getImagePathFromIntent(Intent data) {
		Uri imageUri = data.getData();
		String imagePath = null;
		if (imageUri.getScheme().equals("content")) {
			String[] imageProjection = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(imageUri, imageProjection,
					null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(imageProjection[0]);
						if (columnIndex >= 0) {
							imagePath = c.getString(columnIndex);
						}
					}
				} finally {
					c.close();
				}
			}
		} else {
			imagePath = imageUri.getPath();
		}
		return imagePath;
	}


	/**
	 * Uploads only when the network is reported available; otherwise it shows a toast and the
	 * image is dropped.
	 */
	private void uploadImage(String base64) {
		if (httpHelper.isNetworkAvailable()) {
			renderCard(base64);
		}else
		{
			BaseToast.showToastNotRepeat(SpecialWorkApplyActivity.this,
					"", 2000);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the web view from its container before destroying it.
		if (webView != null) {
			if (webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;

		switch (msg.what) {
		case 16:
			// The isLoading checks keep repeated "start" or "end" calls from showing the dialog
			// twice or dismissing it when it is not shown.
			if (webLoadingDialog != null && !webLoadingDialog.isLoading()) {
				webLoadingDialog.showLoading();
			}
			break;
		case 17:
			if (webLoadingDialog != null && webLoadingDialog.isLoading()) {
				webLoadingDialog.dismissLoading();
			}
			break;
		}
		return false;
	}
	/**
	 * Requires that a "rendercard" call has already filled renderArgs with at least three entries.
	 * Example: renderArgs ["u", "img", {"a":"1"}] posts to "u" with img=<base64> and a=1.
	 */
	private void renderCard(final String base64) {
		if (uploadDialog != null) {
			// 接口正在请求中
			uploadDialog.showLoading();
		}

		DelayedTask.start(new DelayedTask.Callback() {
			@Override
			public void onRun() throws Exception {
				String url = renderArgs.getString(0);

				Map<String, String> params = new HashMap<String, String>();
				params.put(renderArgs.getString(1), base64);

				JSONObject extra = renderArgs.getJSONObject(2);
				Iterator<String> keys = extra.keys();
				// Extra fields are put after the image, so an extra key equal to renderArgs[1]
				// replaces the Base64 value.
				while (keys.hasNext()) {
					String key = keys.next();
					params.put(key, extra.getString(key));
				}

				renderedCardHtml = HttpUtil.post(url, params);
			}

			@Override
			public void onComplete() {
				if (uploadDialog != null && uploadDialog.isLoading()) {
					uploadDialog.dismissLoading();
				}

				// The response is inserted unquoted as the argument to the page's rendercard
				// function, so it must be valid script.
				webView.loadJavaScript("rendercard(" + renderedCardHtml + ")");
			}

			@Override
			public void onError(Exception e) {
				if (uploadDialog != null && uploadDialog.isLoading()) {
					uploadDialog.dismissLoading();
				}
				// Any exception thrown in onRun, including a bad renderArgs entry, ends here with
				// a toast.
				BaseToast.showToastNotRepeat(SpecialWorkApplyActivity.this, "图片上传失败", 2000);
			}
		});

	}
}
