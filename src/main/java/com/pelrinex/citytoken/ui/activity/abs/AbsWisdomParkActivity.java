/*
 * Shows a web page inside a native screen and answers the page's bridge requests, mainly to pick
 * or take a photo and send it back to the page as Base64. onCreate sets up the title bar,
 * registers this activity as the URL listener, hands the layouts to setupBrowserListener and
 * attaches webView. A valueRequest stores the page's callBackMethod; an uploadPicPanel request
 * opens the photo popup, which leads to the camera (request code 1) or the gallery (request code
 * 3). onActivityResult decodes the picture, stores its Base64 in imageBase64 and posts message 18,
 * and handleMessage then calls callBackMethod with that data.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer2;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 智慧园区
 */
public class AbsWisdomParkActivity extends BaseAbsVer2 implements Handler.Callback,
        View.OnClickListener, BaseAbsVer2.UrlListener {

    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webViewContainer;
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;
    @ViewInject(id = R.id.result_title_tv)
    protected TextView resultTitle;
    @ViewInject(id = R.id.refresh, listenerName = "onClick", methodName = "onClick")
    protected Button refreshButton;
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backButton;
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightImageButton;
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightTextButton;

    /**
     * Latest encoded picture: written in onActivityResult before message 18 is posted and read by
     * handleMessage, so both must run in that order; it is cleared when there is no network.
     */
    private String imageBase64 = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);

        resultTitle.setText("");

        // Must run after titleBar is assigned above, because configureTitleBarButtons works on
        // that field.
        initTitle();// 自定义标题栏
        // A blank title keeps whatever title the title bar already shows.
        if (!StringUtils.isBlank(title)) {
            titleBar.setTitle(title);
        }


        // Registering this activity as the listener makes onUrlLoaded re-run the title-button
        // setup after each URL load.
        setUrlListener(this);
        setupBrowserListener(titleBar, webViewContainer, loadingLayout, progressLayout);

        // The web view is attached only after the listener setup; onDestroy detaches it again.
        webViewContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 18:
                // Wraps the encoded picture in a one-key JSON object, so the page receives
                // something like {"imgBase64":"iVBOR..."}.
                String imageJson = "{\"imgBase64\":\""+imageBase64+"\"}";
                // Calls the function the page named in its last valueRequest; with callBackMethod
                // "showPic" the script is showPic({"imgBase64":"..."}).
                webView.loadJavaScript(callBackMethod + "(" + imageJson + ")");
                break;
            default:
                break;
        }
        // Returns false whether or not the message was 18.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The refresh button reloads user info, and the back text steps back in the page or leaves
        // the screen.
        if (id == R.id.refresh) {
            requestUserInfo();
        } else if (id == R.id.back_tv) {
            goBackOrExit();
        }
    }

    /**
     * valueRequest协议处理
     */
    @Override
    protected boolean handleValueRequest(List<String> args, Map<String, String> params,
            String successstr) {
        // The base handler always runs first, even when params are missing.
        super.handleValueRequest(args, params, successstr);

        if (params == null || params.size() == 0) {
            // With no params nothing is read, and the method returns true instead of false.
            return true;
        }

        String valueTypeValue = params.get("valueType");
        Logger.log("", "Child_valueTypeValue==>" + valueTypeValue);

        // 获取子类的html回调接口
        callBackMethod = params.get("callBackMethod");

        if ("uploadPicPanel".equals(valueTypeValue)) {
            showPhotoMenu();
        } else if ("getPageParams".equals(valueTypeValue)) {
            // pageParams goes into the script as written, so it must already be a valid JavaScript
            // value such as a JSON object.
            webView.loadJavaScript("getPageParams(" + pageParams + ")");
        }
        return false;
    }

    /**
     * jumpRequest协议处理
     */
    @Override
    protected boolean handleJumpRequest(Map<String, String> params) {

        super.handleJumpRequest(params);

        if (params == null || params.size() == 0) {
            return true;
        }

        String jumpTypeValue = params.get("jumpType");
        Logger.log("", "Child_jumpTypeValue==>" + jumpTypeValue);

        // Only finishView is handled here; other jump types fall through to the false return.
        if ("finishView".equals(jumpTypeValue)) {
            finish();
        }

        return false;
    }

    /**
     * 显示拍照popup
     */
    private void showPhotoMenu() {
        // 构建一个popupwindow的布局
        if (popupDialog == null) {
            // The popup is created once and reused; openCamera and openGallery create it the same
            // way if it is still missing.
            popupDialog = new PhotoPopupWindow2(AbsWisdomParkActivity.this, "",
                    new PhotoChoiceListener(), 0, "");
        }

        popupDialog.setItemVisibility("", View.GONE);
        popupDialog.setItemVisibility("", View.VISIBLE);
        popupDialog.setItemVisibility("", View.VISIBLE);

        // Shows the popup at the bottom with no offset, and skips this when it is already showing,
        // so repeated requests do not stack popups.
        if (!popupDialog.isShowing()) {
            // 显示窗口
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.activity_base_ver1_abs, null);
            popupDialog.showAtLocation(contentView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        }
    }

    /**
     * Routes popup item clicks by view id: take_photo goes to openCamera and select_photo goes to
     * openGallery.
     */
    private class PhotoChoiceListener implements View.OnClickListener {
        Intent pendingIntent = null;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.take_photo) {
                openCamera(pendingIntent);

            } else if (id == R.id.select_photo) {
                openGallery(pendingIntent);

            }
        }
    }

    /**
     * 打开照相界面
     */
    private void openCamera(Intent intent) {
        if (popupDialog == null) {
            popupDialog = new PhotoPopupWindow2(AbsWisdomParkActivity.this, "",
                    new PhotoChoiceListener(), 0, "");
        }
        // The popup is closed before any check, so it also disappears when storage is unavailable.
        popupDialog.dismiss();

        // Camera capture needs mounted external storage; otherwise a toast is shown and nothing
        // starts.
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "",
                    2000);
            return;
        }

        // Each capture uses the same file name under uploadPath, so a new photo replaces the last
        // one at that path.
        pendingParams = uploadPath + "zj.jpg";
        boolean isCreated = CommonUtils.createFileIfAbsent(pendingParams);
        if (!isCreated) {
            // On failure the path is cleared so that onActivityResult does not decode an old file.
            pendingParams = "";
            BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to the file instead of returning it
        // in the result intent.
        cameraIntent
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pendingParams)));

        // Request code 1 selects the camera branch in onActivityResult.
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * 打开图库
     */
    private void openGallery(Intent intent) {
        if (popupDialog == null) {
            popupDialog = new PhotoPopupWindow2(AbsWisdomParkActivity.this, "",
                    new PhotoChoiceListener(), 0, "");
        }
        popupDialog.dismiss();

        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "",
                    2000);
            return;
        }

        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // Request code 3 selects the gallery branch in onActivityResult.
        startActivityForResult(pickIntent, 3);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip both branches and go straight to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                Logger.log("", "tmpPicPath==>" + pendingParams);
                // Reads back the file named by pendingParams that openCamera prepared.
                Bitmap bm = pageHelper.decodeSampledBitmap(pendingParams);
                // Each accepted picture gets a new random tag.
                pendingTag = UUID.randomUUID().toString();
                // 将图片转为Base64并通知页面加载图片
                    if (commUtils.isNetworkAvailable()) {
                        imageBase64 = ImageStore.bitmapToBase64(bm);
                        Message message = new Message();
                        message.what = 18;
                        // The number 18 matches the case in handleMessage that sends the picture
                        // to the page.
                        handler.sendMessage(message);

                    } else {
                        imageBase64 = "";
                        BaseToast.showToastNotRepeat(
                                this,
                                "",
                                2000);
                    }
                break;

            case 3:

                // The gallery result is resolved to a file path before decoding; if no bitmap can
                // be decoded, a toast is shown and the page is not told.
                String picturePath = ImageStore.getPathFromIntent(this, data);
                Logger.log("", "picturePath = " + picturePath);

                Bitmap bitmap = pageHelper.decodeSampledBitmap(picturePath);
                if (bitmap == null) {
                    BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    break;
                }
                pendingTag = UUID.randomUUID().toString();

                // 将图片转为Base64并通知页面加载图片
                    if (commUtils.isNetworkAvailable()) {
                        imageBase64 = ImageStore.bitmapToBase64(bitmap);
                        Message message = new Message();
                        message.what = 18;
                        handler.sendMessage(message);

                    } else {
                        imageBase64 = "";
                        BaseToast.showToastNotRepeat(
                                this,
                                "",
                                2000);
                    }
                break;

            default:
                break;
            }
        }
        // The base class always sees the result after the local handling, whatever the code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 自定义按钮
    protected void initTitle() {
        this.configureTitleBarButtons(titleBar, this);
    }

    // 页面回调时重新配置标题栏按钮
    @Override
    public String onUrlLoaded(String url) {
        // Re-applies the title-bar buttons after each URL load and returns null.
        this.configureTitleBarButtons(titleBar, this);
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the shared web view from its container after the base class has been destroyed.
        if (webView != null && webViewContainer != null) {
            webViewContainer.removeView(webView);
        }
    }

}
