/*
 * Hosts a web page inside the base web-view activity and lets that page ask for a photo, which is
 * sent back to it as Base64. A value request with valueType "uploadPicPanel" stores the page's
 * callback name in jsMethod and opens a picker popup. Choosing camera or gallery starts an
 * activity for result. onActivityResult decodes the image, stores its Base64 in imageBase64 and
 * posts message 18 to mHandler. handleMessage then calls the stored JavaScript function with that
 * data. The browser listener switches between the page, loading and progress layouts according to
 * verifyInfo(), and takes the title from the page unless mTitle fixes it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.ui.activity.LoginRegister.QuickLoginActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 描述：上传电子证照专用页面
 */
public class AbsElectPicActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener
{
	/**
	 * Receives the shared web view in onCreate; onDestroy detaches it again.
	 */
	@ViewInject(id=R.id.abs_webview)
	protected LinearLayout webViewContainer;
	
	/**
	 * Shown in place of the page whenever verifyInfo() returns false.
	 */
	@ViewInject(id=R.id.ll_jiazai)
	protected LinearLayout loadingLayout;
	
	/**
	 * Made visible at page start only when verifyInfo() passes, and hidden again in
	 * onPageFinished.
	 */
	@ViewInject(id=R.id.progressDialog)
	protected LinearLayout progressDialogLayout;
	
	@ViewInject(id=R.id.back_tv, listenerName="onClick", methodName="onClick")
	protected TextView backButton;
	
	@ViewInject(id=R.id.right_function_image_1,listenerName="onClick", methodName="onClick")
	protected TextView rightImageButton;
	
	
	
	// 待传给H5的图片Base64
	private String imageBase64="";
    
    
    /**
     * The layout must be set before title_bar is looked up. setupTitleBar runs once here and again
     * after every page finishes, because the right-hand button depends on the current title.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_ver1_abs);
		
		title_bar = (TitleBar) this.findViewById(R.id.title_bar);
		title_bar.setLeftImage1Visibility(View.GONE);
		setupTitleBar();
		
		// A non-blank mTitle pins the title; the listener callbacks below only write page titles
		// while mTitle is blank.
		if (!StringUtils.isBlank(mTitle))
		{
			title_bar.setTitle(mTitle);
		}
		
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (StringUtils.isBlank(mTitle))
				{
					title_bar.setTitle(title);
				}
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (StringUtils.isBlank(mTitle))
				{
					// Re-read on each progress step, so the bar follows the page title while it is
					// still loading.
					String pageTitle = view.getTitle();
					title_bar.setTitle(pageTitle);
				}
			}
			
			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				return false;
			}
			
			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// If verifyInfo() fails, the page is hidden behind the loading layout. Otherwise
				// the page shows with the progress overlay until onPageFinished.
				if (!verifyInfo())
				{
					webViewContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressDialogLayout.setVisibility(View.GONE);
				}else
				{
					webViewContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressDialogLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The left arrow appears only while the web view has history to go back to.
				if (view.canGoBack()) 
				{
					title_bar.setLeftImage1Visibility(View.VISIBLE);
				}
				else 
				{
					title_bar.setLeftImage1Visibility(View.GONE);
				}
				if (!verifyInfo())
				{
					webViewContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressDialogLayout.setVisibility(View.GONE);
				}else
				{
					webViewContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressDialogLayout.setVisibility(View.GONE);
				}
				// Re-run because the finished page may have set the title to "电子证照列表", which is
				// the one title that turns on the right function area.
				setupTitleBar();
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		
		// The listener is attached first, so the callbacks are in place before the view joins the
		// layout.
		webViewContainer.addView(webView);
		
	}
    
    
	/**
	 * Message 18 wraps imageBase64 in a JSON literal and calls jsMethod with it. For example,
	 * jsMethod "cb" and imageBase64 "QUJD" run cb({"imgBase64":"QUJD"}). All other codes fall
	 * through to the superclass handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 18:
			String detailData = "{\"imgBase64\":\"" + imageBase64 + "\"}";
			webView.loadJavaScript(jsMethod+"(" + detailData + ")");
			break;
		default:
			break;
		}
		return false;
	}
	
	
	/**
	 * The back text calls backEvent. Either right-hand control opens the usage instructions in
	 * CommonHtmlActivity with a fixed title.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.back_tv:
			backEvent();
			break;
		case R.id.right_function_image_1:
		case R.id.right_function_text_1:
			Intent intent = new Intent(this,CommonHtmlActivity.class);
			intent.putExtra("html", "https://uc.example/dzzzMobile/toUserIntroduce");
			intent.putExtra("title", "使用说明");
			startActivity(intent);
			break;
		}
	}
	
	
	//处理H5想客户端传递的值的数据
	@Override
	protected boolean valueRequest(List<String> fellowStep, Map<String,String> methodInfo, String destinationUrl)
	{
		// The superclass runs first. A null or empty map returns true. Otherwise jsMethod is
		// overwritten with the request's callBackMethod, whatever the valueType, and the method
		// returns false.
		super.valueRequest(fellowStep, methodInfo, destinationUrl);
		
		if(methodInfo==null||methodInfo.size()==0){//如果没有得到有效的值，就直接忽略
			return true;
		}
		
		String valueTypeValue = methodInfo.get("valueType");
		Logger.log("fw", "Child_valueTypeValue==>"+valueTypeValue);
		jsMethod = methodInfo.get("callBackMethod"); //js回调函数名
		
		// Only "uploadPicPanel" triggers native work; the photo result later goes to whichever
		// jsMethod was stored last.
		if("uploadPicPanel".equals(valueTypeValue)){
			//上传电子证照
			showPhotoPopup();
		}else if("".equals(valueTypeValue)){
			
		}
		
		return false;
	}
	
	//处理H5向客户端传递跳转的数据
	@Override
	protected boolean jumpRequest(Map<String,String> methodInfo)
	{
		// After the superclass, a null or empty map returns true. "findPass" opens
		// QuickLoginActivity with action "findpwd", and the method returns false.
		super.jumpRequest(methodInfo);
		
		if(methodInfo==null||methodInfo.size()==0){//如果没有得到有效的值，就直接忽略
			return true;
		}
		
		String jumpTypeValue = methodInfo.get("jumpType");
		Logger.log("fw", "Child_jumpTypeValue==>"+jumpTypeValue);
		
		if("findPass".equals(jumpTypeValue)){
			//找回密码(返登录界面)
			Intent intent = new Intent(AbsElectPicActivity.this,QuickLoginActivity.class);
			intent.setAction("findpwd");
			startActivity(intent);
		}else if("".equals(jumpTypeValue)){
			
		}
		return false;
	}
	
	
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int CAMERA_FROM_FRONT = 1; // 拍照前
    private static final int PIC_FROM_LOCALPHOTO = 3; // 本地相册前
	
    /**
     * Routes the popup's two items to the camera or gallery launcher. Both launchers build their
     * own Intent, so the field passed in is only a placeholder.
     */
    private class PhotoSelectListener implements View.OnClickListener{
        Intent intent = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    //拍照获取图片
                    launchCamera(intent);
                    break;
                case R.id.select_photo:
                    //本地相册获取图片
                	launchGallery(intent);
                    break;
            }
        }
    }
    
    /**
     * Creates the popup lazily and reuses it. Before showing, it hides item "3" and shows items
     * "1" and "2". A popup that is already on screen is not shown a second time. It is anchored at
     * the bottom of a freshly inflated copy of the activity layout.
     */
    private void showPhotoPopup() {
        if(selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new PhotoSelectListener(), 0,"");
        }
        selectPhotoPopupWindow.setItemVisibility("3", View.GONE);
        selectPhotoPopupWindow.setItemVisibility("1", View.VISIBLE);
        selectPhotoPopupWindow.setItemVisibility("2", View.VISIBLE);
        if(!selectPhotoPopupWindow.isShowing()) {
            View rootview = LayoutInflater.from(this).inflate(R.layout.activity_base_ver1_abs, null);
            selectPhotoPopupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }
    }
    
    /**
     * 调用相机取得图片
     *
     */
    private void launchCamera(Intent intent) {
        // Dismisses the popup and requires mounted external storage. Every capture writes to the
        // same "zj.jpg" under CAMERA_IMAGE_SAVE_PATH, so each new photo replaces the last. If the
        // file cannot be created, tmpPicPath is cleared and a toast is shown instead.
        if(selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new PhotoSelectListener(),
                    0,"");
        }
        selectPhotoPopupWindow.dismiss();
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			tmpPicPath = CAMERA_IMAGE_SAVE_PATH + "zj.jpg";
			if (CommonUtils.createFileIfAbsent(tmpPicPath)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the image to tmpPicPath. That is why
				// onActivityResult decodes from that path and not from the returned Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));
				startActivityForResult(intent, CAMERA_FROM_FRONT);
			} else {
				tmpPicPath = "";
				BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
			}
		} else{
			BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
		}
    }
    
    /**
     * 点击本地相册获取图片
     *
     */
    private void launchGallery(Intent intent) {
        // Dismisses the popup. With storage mounted, it opens an image picker under
        // PIC_FROM_LOCALPHOTO; otherwise it shows a storage toast.
        if(selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new PhotoSelectListener(),
                    0,"");
        }
        selectPhotoPopupWindow.dismiss();
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
		} else{
			BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
		}
    }
    
    /**
     * Only RESULT_OK results are handled here. A cancelled pick or shot leaves imageBase64 and
     * jsMethod unchanged and sends nothing to the page.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
    	String imagePath = "";
    	Bitmap bitmap = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_FROM_FRONT:// 拍照获取图片
				Logger.log("fw", "tmpPicPath==>"+tmpPicPath);
				// A null bitmap means the file at tmpPicPath could not be decoded. The switch then
				// exits with a toast and the page gets no callback.
				bitmap = imageUtil.decodeSampledBitmap(tmpPicPath);
				if(bitmap==null){
					BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
					break;
				}
				// A fresh UUID is stored in tmpPicId for every decoded image.
				tmpPicId = UUID.randomUUID().toString();
				// The Base64 is built only when the network is available. Without a network,
				// imageBase64 is emptied and message 18 is never sent.
				if(this.commUtils.isNetworkAvailable()){
					imageBase64 = ImageStore.bitmapToBase64(bitmap);
			    	Message msg = new Message();
					msg.what = 18;
					mHandler.sendMessage(msg);
			    }else{
			    	imageBase64="";
			    	BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
			    }
				break;
			case PIC_FROM_LOCALPHOTO:// 本地相册获取图片
				// The picked image's file path is resolved from the returned Intent before it is
				// decoded.
				imagePath = ImageStore.getPathFromIntent(this,
						data);
                Logger.log("fw", "picturePath = "+imagePath);
				bitmap = imageUtil.decodeSampledBitmap(imagePath);
				if(bitmap==null){
					BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
				}else{
					tmpPicId = UUID.randomUUID().toString();
				    if(this.commUtils.isNetworkAvailable()){
				    	imageBase64 = ImageStore.bitmapToBase64(bitmap);
						Message msg = new Message();
						msg.what = 18;
						mHandler.sendMessage(msg);
				   }else{
					   imageBase64="";
					   BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
				   }
				}
				
				break;
			}
		}
		
    	// Runs for every request and result code, after the local handling.
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
    
    
	//根据标题动态设置按钮可见性
	protected void setupTitleBar()
	{
		// initTitleFunc sets up the standard buttons first. The exact title "电子证照列表" then adds the
		// right function area, plus the right text and its click handler when mRightText is
		// non-blank.
		initTitleFunc(title_bar, this);
		//电子证照特殊处理
		if ("电子证照列表".equals(title_bar.getTitle()))
		{
			title_bar.setRightFunctionLayoutVisibility(View.VISIBLE);
			if (!StringUtils.isBlank(mRightText))
			{
				title_bar.setRightTextVisibility(View.VISIBLE);
				title_bar.setRightText(mRightText);
				title_bar.setRightTextClickListener(this);
			}
		}
	}
    
	/**
	 * Removing the web view after the superclass teardown detaches it from this activity's
	 * container.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != webView && null != webViewContainer)
		{
			webViewContainer.removeView(webView);
		}
	}
	
}
