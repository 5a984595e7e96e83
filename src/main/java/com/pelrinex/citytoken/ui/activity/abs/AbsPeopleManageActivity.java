/*
 * Hosts a web page in the inherited webView inside webViewContainer and switches between the page,
 * the failure panel llJiaZai and the progress panel, based on network state and load errors.
 * Requests from the page arrive through handleValueRequest and handleJumpRequest. A
 * "uploadPicPanel" request stores callBackMethod and opens the photo popup. The camera or gallery
 * result is then decoded in onActivityResult and stored as Base64 in imgBase64, and message 18
 * makes handleMessage pass it to that page function. callBackMethod therefore has to be set by a
 * value request before the picture comes back, and each new value request replaces it.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.content.Intent;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseAbsVer2;
import com.pelrinex.citytoken.ui.activity.ContactUsActivity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyInfoActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as the browser callback target, the Handler.Callback for message 18 and the click
 * listener for the title bar views injected below.
 */
public class AbsPeopleManageActivity extends BaseAbsVer2 implements BaseAbsVer2.UrlListener,Handler.Callback,View.OnClickListener{

	/**
	 * The shared webView is added to this container at the end of onCreate and removed from it in
	 * onDestroy.
	 */
	@ViewInject(id = R.id.abs_webview)
	protected LinearLayout webViewContainer;
	/**
	 * Shown in place of the page when the device is offline at page start or finish, or when the
	 * host lookup fails.
	 */
	@ViewInject(id = R.id.ll_jiazai)
	protected LinearLayout llJiaZai;
	
	@ViewInject(id = R.id.result_title_tv)
	protected TextView tvTitle;
	
	@ViewInject(id = R.id.refresh, listenerName = "onClick", methodName = "onClick")
	protected Button refreshBtn;
	
	@ViewInject(id = R.id.progressDialog)
	protected LinearLayout llProgressDialog;

	// 返回
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	protected TextView backBtn;
	
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightImage1;
	
	@ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
	protected TextView rightText1;
	
	/**
	 * Latest picture encoded as Base64, written in onActivityResult and read by handleMessage case
	 * 18; it is cleared to empty when there is no network.
	 */
	private String imgBase64 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		// The title bar stays hidden while a page is shown and is made visible only in the offline
		// and host-lookup-failure branches below.
		titleBar.setVisibility(View.GONE);
		titleBar.setLeftImage1Visibility(View.GONE);
		// 标题
		tvTitle.setText("");
		initTitleBar();
		requestUserInfo();
		
		// A non-blank title is fixed; the progress and title callbacks below only write the page's
		// own title while title is blank.
		if (!StringUtils.isBlank(title)) {
			titleBar.setTitle(title);
		}
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// citytoken scheme URLs go to JumpRouter, and its result decides whether the
				// WebView drops the load; any other URL returns false and loads normally.
				if (url.contains("citytoken://openvc?vcname=")) {
					return JumpRouter.handleNewsDetailExternalUrl(
							AbsPeopleManageActivity.this, url);
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!isNetworkConnected()) {
					titleBar.setVisibility(View.VISIBLE);
					// Clearing title here also lets onProgressChanged and onReceivedTitle write
					// the page title on later loads.
					title = "";
					titleBar.setTitle(title);
					webViewContainer.setVisibility(View.GONE);
					llJiaZai.setVisibility(View.VISIBLE);
					llProgressDialog.setVisibility(View.GONE);
				} else {
					titleBar.setVisibility(View.GONE);
					webViewContainer.setVisibility(View.VISIBLE);
					llJiaZai.setVisibility(View.GONE);
					llProgressDialog.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (StringUtils.isBlank(title)) {
					String pageTitle = view.getTitle();
					titleBar.setTitle(pageTitle);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The back arrow is shown only when the WebView has history to return to.
				if (view.canGoBack()) {
					titleBar.setLeftImage1Visibility(View.VISIBLE);
				} else {
					titleBar.setLeftImage1Visibility(View.GONE);
				}
				if (!isNetworkConnected()) {
					titleBar.setVisibility(View.VISIBLE);
					title = "";
					titleBar.setTitle(title);
					webViewContainer.setVisibility(View.GONE);
					llJiaZai.setVisibility(View.VISIBLE);
					llProgressDialog.setVisibility(View.GONE);
				} else {
					titleBar.setVisibility(View.GONE);
					webViewContainer.setVisibility(View.VISIBLE);
					llJiaZai.setVisibility(View.GONE);
					llProgressDialog.setVisibility(View.GONE);
				}
				// Records the URL the WebView ended on, which can differ from the requested one
				// after redirects.
				webUrl = view.getUrl();

				if (StringUtils.isBlank(shareDesc)) {
					// Setting a single space first makes shareDesc non-blank, so the description
					// script runs once, even if the page never reports a value.
					shareDesc = " ";
					// 先获取分享内容的描述
					view.loadUrl("javascript:window.getShareData.OnGetDescription(document.querySelector(\"meta[name=Description]\").getAttribute('content'))");
				}
				// shareImageUrl gets no placeholder, so this script reruns after every finished
				// page until shareImageUrl becomes non-blank.
				if (StringUtils.isBlank(shareImageUrl)) {
					// 获取分享图片Url
					view.loadUrl("javascript:window.getShareData.OnGetImgaeUrl(document.getElementsByTagName('img')[0].getAttribute('src'))");
				}
			}

			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				AbsPeopleManageActivity.this.errorCode = errorCode;

				// Only a failed host lookup swaps in the failure panel; any other error code keeps
				// the page visible and just hides the progress panel.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					titleBar.setVisibility(View.VISIBLE);
					title = "";
					titleBar.setTitle(title);
					webViewContainer.setVisibility(View.GONE);
					llJiaZai.setVisibility(View.VISIBLE);
					llProgressDialog.setVisibility(View.GONE);
				} else {
					titleBar.setVisibility(View.GONE);
					webViewContainer.setVisibility(View.VISIBLE);
					llJiaZai.setVisibility(View.GONE);
					llProgressDialog.setVisibility(View.GONE);
				}

				return false;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (StringUtils.isBlank(AbsPeopleManageActivity.this.title)) {
					titleBar.setTitle(title);
				}
			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

		});

		webViewContainer.addView(webView);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 18: // 图片已转为Base64，回调给页面
			// Builds a JSON object and calls the stored page function with it; for example,
			// callBackMethod "onPic" produces onPic({"imgBase64":"..."}).
			String json = "{\"imgBase64\":\""+imgBase64+"\"}";
			webView.loadJavaScript(callBackMethod + "(" + json + ")");
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			goBackOrExit();
			break;
			
		case R.id.refresh:
			// Refresh reruns requestUserInfo and does not reload the web view.
			requestUserInfo();
			
			break;
		case R.id.right_function_image_1:
		// Both right-side title bar actions open a new instance of this activity, with the fixed
		// navigation URL passed under "webUrl".
		case R.id.right_function_text_1:
			Intent intent;
			intent = new Intent(this, AbsPeopleManageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("webUrl", "http://www.portal.example/service/allmanage/navigation");
			intent.putExtras(bundle);
			startActivity(intent);
			
            break;
		default:
			break;
		}
	}

	
	@Override
	protected boolean handleValueRequest(List<String> paramsAl,
			Map<String, String> values, String intentCommand) {
		super.handleValueRequest(paramsAl, values, intentCommand);
		// Returns true for a missing or empty map and false once the request has been dispatched.
		if (values == null || values.size() == 0) {
			return true;
		}
		String valueTypeValue = "";

		valueTypeValue = values.get("valueType");

		Logger.log("", "Child_valueTypeValue==>" + valueTypeValue);

		// callBackMethod is overwritten on every value request, and becomes null if the key is
		// absent; handleMessage later reads whichever value was stored last.
		callBackMethod = values.get("callBackMethod");
		
		if ("uploadPicPanel".equals(valueTypeValue)) {
			showPhotoPickPopup();
		}else if ("getPageParams".equals(valueTypeValue)) {
			// pageParams is concatenated into the script as raw text, so it must already be a
			// valid JavaScript expression such as a JSON object.
			webView.loadJavaScript("getPageParams"+"("+pageParams+")");
		}

		return false;
	}

	@Override
	protected boolean handleJumpRequest(Map<String, String> jumpTypeValues) {
		super.handleJumpRequest(jumpTypeValues);

		// An empty request returns true; a jumpType that matches none of the branches below
		// changes nothing and returns false.
		if (jumpTypeValues == null || jumpTypeValues.size() == 0) {
			return true;
		}
		String jumpTypeValue = "";

		jumpTypeValue = jumpTypeValues.get("jumpType");

		Logger.log("", "Child_jumpTypeValue==>" + jumpTypeValue);

		if ("contactUs".equals(jumpTypeValue)) {
			Intent intent = new Intent(this, ContactUsActivity.class);
			this.startActivity(intent);
		} else if ("finishView".equals(jumpTypeValue)) {
			this.finish();
		} else if ("myInfo".equals(jumpTypeValue)) {
        	Intent intent = new Intent(this,MyInfoActivity.class);
        	startActivity(intent);
        }

		return false;
	}
	
	
	/*************************** Camera Func **********************************/

	private class PhotoPickClickListener implements View.OnClickListener {

		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.select_photo: {

				pickPhoto(intent);

				break;
			}
			case R.id.take_photo: {
				takePhoto(intent);
				break;
			}

			default:
				break;
			}
		}
	}

	private void showPhotoPickPopup() {

		// The popup is created once and reused, so its listener and items persist across uploads.
		if (this.popupDialog == null) {
			this.popupDialog = new PhotoPopupWindow2(this, "",
					new PhotoPickClickListener(), 0, "");
		}
	
		this.popupDialog.setItemVisibility("", View.GONE);
		this.popupDialog.setItemVisibility("", View.VISIBLE);
		this.popupDialog.setItemVisibility("", View.VISIBLE);

		// The inflated layout only serves as the anchor view for showing the popup at the bottom
		// of the window.
		if (!this.popupDialog.isShowing()) {
			// 获取LayoutInflater实例
			LayoutInflater inflater = LayoutInflater.from(this);
			// 调用这个方法得到inflate view
			View myView = inflater.inflate(
					R.layout.activity_base_ver1_abs, null);

			this.popupDialog.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
		}

	}

	private void takePhoto(Intent intent) {
		if (this.popupDialog == null) {
			this.popupDialog = new PhotoPopupWindow2(this, "",
					new PhotoPickClickListener(), 0, "");
		}

		this.popupDialog.dismiss();

		// Both capture paths stop with a toast unless external storage is mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(this, "",
					2000);

			return;
		}

		// A single fixed file name is used, so each capture overwrites the previous one; the path
		// is kept in pendingParams across the camera round trip for case 1.
		pendingParams = uploadPath + "zj.jpg";
		if (!CommonUtils.createFileIfAbsent(pendingParams)) {
			pendingParams = "";
			BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);

			return;
		}
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(pendingParams)));

		// Request code 1 is matched by the "拍照" branch in onActivityResult.
		startActivityForResult(intent, 1);
	}

	private void pickPhoto(Intent intent) {
		if (this.popupDialog == null) {
			this.popupDialog = new PhotoPopupWindow2(this, "",
					new PhotoPickClickListener(), 0, "");
		}

		this.popupDialog.dismiss();

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(this, "",
					2000);

			return;
		}

		intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		// Request code 3 is matched by the "相册" branch in onActivityResult.
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK send nothing to the page; super.onActivityResult still runs
		// afterwards for every result.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			
			case 1: // 拍照
				Logger.log("", "tmpPicPath==>"+pendingParams);
				bitmap = pageHelper.decodeSampledBitmap(
						pendingParams);

				// Each accepted picture gets a fresh random pendingTag.
				pendingTag = UUID.randomUUID().toString();
				// Without network, imgBase64 is emptied and no message is sent, so the page
				// callback does not fire for this picture.
				if (commUtils.isNetworkAvailable()) {
					imgBase64 = ImageStore.bitmapToBase64(bitmap);
					Message msgMessage = new Message();
					msgMessage.what= 18;
					handler.sendMessage(msgMessage);
				} else {
					imgBase64 = "";
					BaseToast.showToastNotRepeat(this,
							"", 2000);
					
				}

				break;

			case 3: // 相册
				// Resolves the gallery result to a file path; a bitmap that fails to decode
				// produces the toast below and no callback.
				String imagePath = ImageStore.getPathFromIntent(this, data);
				Logger.log("", "picturePath = " + imagePath);
				// 调用自己写的工具类
				bitmap = pageHelper.decodeSampledBitmap(imagePath);
				if (bitmap == null) {
					BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
				} else {
					pendingTag = UUID.randomUUID().toString();

					if (commUtils.isNetworkAvailable()) {
						imgBase64 = ImageStore.bitmapToBase64(bitmap);
						Message msgMessage = new Message();
						msgMessage.what= 18;
						handler.sendMessage(msgMessage);
					} else {
						imgBase64 = "";
						BaseToast.showToastNotRepeat(this,
								"", 2000);
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*************************** Camera Func **********************************/
	
	protected void initTitleBar() {
		// The right-hand function area is shown only when the WebView's current URL contains
		// "allmanage/mapCheckPoint"; rightText and rightImageUrl each control their own view, and
		// each view that is shown gets this activity as its click listener.
		configureTitleBarButtons(titleBar, this);

		String currentUrl = webView.getUrl();
		
		if (!StringUtils.isBlank(currentUrl)
				&& currentUrl.contains("allmanage/mapCheckPoint")) {
			titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
		
			if (StringUtils.isBlank(rightText)) {
				titleBar.setRightTextVisibility(View.GONE);
			} else {
				titleBar.setRightTextVisibility(View.VISIBLE);
				titleBar.setRightText(rightText);
				titleBar.setRightTextClickListener(this);
			}

			if (StringUtils.isBlank(rightImageUrl)) {
				titleBar.getmRightImage1().setVisibility(View.GONE);
			} else {
				titleBar.getmRightImage1().setVisibility(View.VISIBLE);
				mImageLoader.displayImage(rightImageUrl,
						titleBar.getmRightImage1(), mOption);
				titleBar.setRightImage1ClickListener(this);
			}
		}
		
	}
	
	@Override
	public String onUrlLoaded(String parsedUrl) {

		// Shows a toast and returns null for every parsed URL.
		BaseToast.showToastNotRepeat(this, "", 2000);
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the shared webView from the container after super.onDestroy.
		if (webView != null && webViewContainer != null) {
			webViewContainer.removeView(webView);
		}
	}


	
}
