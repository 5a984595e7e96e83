/*
 * Collects three ID-card photos (front, back and hand-held) and submits their server URLs as an
 * identity certification request. Tapping a photo slot sets currentSide to "1", "2" or "3" and
 * opens a shared PhotoPopupWindow, whose listener starts either the camera, writing to that side's
 * fixed file (request 1), or the gallery picker (request 3). onActivityResult decodes the image
 * into the shared bitmap field, and uploadImage sends it as Base64 (what 22). handleMessage stores
 * the returned imgUrl and shows the bitmap for the side currentSide names. Submit needs all three
 * URLs (what 23) and on success removes the local files and opens ApprovingActivity.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the Handler.Callback for upload and submit replies and as the click listener for
 * the three photo slots and the submit button.
 */
public class SfzrzActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Fixed camera targets, one per side, under a hidden folder on external storage. Each capture
     * for a side overwrites the same file, and onActivityResult decodes it from this path.
     */
    private final static String FRONT_IMG_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
            + ".citytoken" + File.separator + "headImg" + File.separator + "sfzzheng.jpg";
    private final static String BACK_IMG_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
            + ".citytoken" + File.separator + "headImg" + File.separator + "sfzfan.jpg";
    private final static String HAND_IMG_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator
            + ".citytoken" + File.separator + "headImg" + File.separator + "sfzshouchi.jpg";

    @ViewInject(id = R.id.iv_zhengmian, listenerName = "onClick", methodName = "onClick")
    private ImageView frontImage;// 身份证正面照

    @ViewInject(id = R.id.iv_fanmian, listenerName = "onClick", methodName = "onClick")
    private ImageView backImage;// 身份证反面照

    @ViewInject(id = R.id.iv_shouchi, listenerName = "onClick", methodName = "onClick")
    private ImageView handImage;// 身份证手持照

    @ViewInject(id = R.id.submit_button, listenerName = "onClick", methodName = "onClick")
    private Button submitButton;// 提交

    /**
     * Turns the saved files or picked gallery paths into bitmaps, returning null when decoding
     * fails.
     */
    private ImageStore imageHelper;

    private Handler handler;
    private PhotoPopupWindow pickDialog;
    /**
     * Names the slot being filled: "1" front, "2" back, "3" hand-held. It is saved in
     * onSaveInstanceState because Android may recreate this activity while the camera or gallery
     * is in front. Without that, a restored activity would fall back to "1".
     */
    private String currentSide = "1";
    /**
     * These three stay empty until their upload succeeds; submit refuses while any of them is
     * empty.
     */
    private String frontImgUrl = "";
    private String backImgUrl = "";
    private String handImgUrl = "";
    /**
     * Holds the most recently decoded image. onActivityResult sets it before uploading, and
     * handleMessage later displays it in the slot for the current side.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfzrz);
        handler = new Handler(this);
        imageHelper = new ImageStore(this);
        if (savedInstanceState != null) {
            // Restores the slot chosen before recreation, defaulting to front when nothing was
            // saved.
            currentSide = savedInstanceState.getString("currentSide", "1");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentSide", currentSide);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zhengmian: // 身份证正面
                currentSide = "1";
                // The popup is created once and reused for all three slots; its listener reads
                // currentSide at click time, so one instance serves every side.
                if (null == pickDialog) {
                    pickDialog = new PhotoPopupWindow(this, new PhotoOptionListener(), "update");
                }
                if (!pickDialog.isShowing()) {
                    // A fresh inflation of this screen's layout is passed as the parent view for
                    // showAtLocation, centred on screen.
                    View layout = LayoutInflater.from(this).inflate(R.layout.activity_sfzrz, null);
                    pickDialog.showAtLocation(layout, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.iv_fanmian: // 身份证反面
                currentSide = "2";
                if (null == pickDialog) {
                    pickDialog = new PhotoPopupWindow(this, new PhotoOptionListener(), "update");
                }
                if (!pickDialog.isShowing()) {
                    View layout = LayoutInflater.from(this).inflate(R.layout.activity_sfzrz, null);
                    pickDialog.showAtLocation(layout, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.iv_shouchi: // 手持身份证
                currentSide = "3";
                if (null == pickDialog) {
                    pickDialog = new PhotoPopupWindow(this, new PhotoOptionListener(), "update");
                }
                if (!pickDialog.isShowing()) {
                    View layout = LayoutInflater.from(this).inflate(R.layout.activity_sfzrz, null);
                    pickDialog.showAtLocation(layout, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.submit_button: // 提交
                // Checks run front, back, then hand-held; the first missing URL gets a toast and
                // stops the submit.
                if (frontImgUrl.equals("")) {
                    BaseToast.showToastNotRepeat(this, "身份证正面照片未上传", 1000);
                    return;
                }
                if (backImgUrl.equals("")) {
                    BaseToast.showToastNotRepeat(this, "身份证反面照片未上传", 1000);
                    return;
                }
                if (handImgUrl.equals("")) {
                    BaseToast.showToastNotRepeat(this, "身份证手持照片未上传", 1000);
                    return;
                }
                submitCertification();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            // The target slot comes from currentSide as it is when the reply is handled. A result
            // code other than "0000" leaves that slot's URL and image unchanged, with no message.
            case 22: // 上传照片
                if (currentSide.equals("1")) {
                    if ("0000".equals(result.getResultCode())) {
                        String data = result.getResultData().toString();
                        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                            frontImgUrl = JSONUtils.getString(data, "imgUrl", "");
                            frontImage.setImageBitmap(bitmap);
                        }
                    }
                } else if (currentSide.equals("2")) {
                    if ("0000".equals(result.getResultCode())) {
                        String data = result.getResultData().toString();
                        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                            backImgUrl = JSONUtils.getString(data, "imgUrl", "");
                            backImage.setImageBitmap(bitmap);
                        }
                    }
                } else if (currentSide.equals("3")) {
                    if ("0000".equals(result.getResultCode())) {
                        String data = result.getResultData().toString();
                        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                            handImgUrl = JSONUtils.getString(data, "imgUrl", "");
                            handImage.setImageBitmap(bitmap);
                        }
                    }
                }
                break;
            case 23: // 提交
                if ("0000".equals(result.getResultCode())) {
                    // Sets the auth state to "0" before leaving. The intent carries the action
                    // "sfzrz", and this activity is finished so Back does not return to it.
                    app.setAuthState("0");
                    // 照片已交给服务器，不再留在公共存储里
                    FileUtils.deleteFile(FRONT_IMG_PATH);
                    FileUtils.deleteFile(BACK_IMG_PATH);
                    FileUtils.deleteFile(HAND_IMG_PATH);
                    Intent intent = new Intent(SfzrzActivity.this, ApprovingActivity.class);
                    intent.setAction("sfzrz");
                    startActivity(intent);
                    SfzrzActivity.this.finish();
                } else {
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                }
                break;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled camera, is ignored and the popup
        // stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1 is the camera. The picture is read from the side's fixed file that
                // EXTRA_OUTPUT pointed to, so the returned intent is not used.
                case 1:
                    if (pickDialog != null) {
                        pickDialog.dismiss();
                    }
                    if (currentSide.equals("1")) {
                        bitmap = imageHelper.decodeBitmap(FRONT_IMG_PATH);

                        if (bitmap != null) {
                            uploadImage(bitmap);
                        }else{
                            BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                        }
                    }else if(currentSide.equals("2")){
                        bitmap = imageHelper.decodeBitmap(BACK_IMG_PATH);
                        if (bitmap != null) {
                            uploadImage(bitmap);
                        }else{
                            BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                        }
                    }else if(currentSide.equals("3")){
                        bitmap = imageHelper.decodeBitmap(HAND_IMG_PATH);
                        if (bitmap != null) {
                            uploadImage(bitmap);
                        }else{
                            BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                        }
                    }
                    break;
                // Request 3 is the gallery. The image path comes from the returned Uri, and the
                // bitmap goes to whichever slot currentSide names.
                case 3:
                    if (pickDialog != null) {
                        pickDialog.dismiss();
                    }
                    String imgPath = ImageStore.getPathFromUri(this, data.getData());
                    bitmap = imageHelper.decodeBitmap(imgPath);

                    if (bitmap != null) {
                        uploadImage(bitmap);
                    }else{
                        BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    }
                    break;
            }
        }
    }

    /**
     * 上传单张照片
     *
     * @param bitmap
     */
    private void uploadImage(Bitmap bitmap) {
        // Encodes the whole bitmap as Base64 into a one-element list under service code P0104. The
        // reply arrives as what 22 and is matched to a slot through currentSide.
        Map<String, String> map = new HashMap<String, String>();
        map.put("imgStr", ImageStore.bitmapToBase64(bitmap));
        List<Map<String, String>> dataListMap = CommonUtils.toSingleEntryMaps(map);
        RequestData request = CommonUtils.createRequestWithNewId("P0104", new Gson().toJson(dataListMap));
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", "");
        param.put("data", new Gson().toJson(request));
        new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), param, handler, 22, AppConstants.MODE_ONE, true, "上传中...").execute();
    }

    /**
     * 照片选取来源 - 拍照或相册
     */
    private class PhotoOptionListener implements View.OnClickListener {
        /**
         * Both options require mounted external storage and first create the current side's file,
         * aborting with a toast if that fails. The gallery starts request 3 and the camera starts
         * request 1, and onActivityResult branches on these codes.
         */
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.select_photo: // 从相册获取
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(SfzrzActivity.this, "sd卡不可用，请重新安装sd卡", 2000);
                        return;
                    }
                    if (currentSide.equals("1")) {
                        boolean createFileFlag = CommonUtils.createFileIfAbsent(FRONT_IMG_PATH);
                        if (!createFileFlag) {
                            BaseToast.showToastNotRepeat(SfzrzActivity.this, "身份证正面上传出错", 2000);
                            return;
                        }
                    } else if (currentSide.equals("2")) {
                        boolean createFileFlag = CommonUtils.createFileIfAbsent(BACK_IMG_PATH);
                        if (!createFileFlag) {
                            BaseToast.showToastNotRepeat(SfzrzActivity.this, "身份证反面上传出错", 2000);
                            return;
                        }
                    } else if (currentSide.equals("3")) {
                        boolean createFileFlag = CommonUtils.createFileIfAbsent(HAND_IMG_PATH);
                        if (!createFileFlag) {
                            BaseToast.showToastNotRepeat(SfzrzActivity.this, "身份证手持上传出错", 2000);
                            return;
                        }
                    }

                    // Lets the user pick any image; the chosen item returns as a content Uri to
                    // onActivityResult.
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");

                    startActivityForResult(intent, 3);
                    break;
                case R.id.take_photo: // 拍照
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(SfzrzActivity.this, "sd卡不可用，请重新安装sd卡", 2000);
                        return;
                    }
                    if (currentSide.equals("1")) {
                        boolean createFileFlag = CommonUtils.createFileIfAbsent(FRONT_IMG_PATH);
                        if (!createFileFlag) {
                            BaseToast.showToastNotRepeat(SfzrzActivity.this, "拍照上传出错", 2000);
                            return;
                        }
                    } else if (currentSide.equals("2")) {
                        boolean createFileFlag = CommonUtils.createFileIfAbsent(BACK_IMG_PATH);
                        if (!createFileFlag) {
                            BaseToast.showToastNotRepeat(SfzrzActivity.this, "拍照上传出错", 2000);
                            return;
                        }
                    } else if (currentSide.equals("3")) {
                        boolean createFileFlag = CommonUtils.createFileIfAbsent(HAND_IMG_PATH);
                        if (!createFileFlag) {
                            BaseToast.showToastNotRepeat(SfzrzActivity.this, "拍照上传出错", 2000);
                            return;
                        }
                    }

                    // EXTRA_OUTPUT tells the camera app to write the full image to the side's
                    // file, which onActivityResult then decodes from the same path.
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (currentSide.equals("1")) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FRONT_IMG_PATH)));
                    } else if (currentSide.equals("2")) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BACK_IMG_PATH)));
                    } else if (currentSide.equals("3")) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(HAND_IMG_PATH)));
                    }

                    startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the popup is showing only closes the popup, and returning true consumes the
        // key. Otherwise, and for repeated key events, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 按返回键
            if (null != pickDialog) {
                if (pickDialog.isShowing()) {
                    pickDialog.dismiss();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submitCertification() {
        // Sends the logged-in user id, the three uploaded image URLs and source "0" under service
        // code A0201.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        map.put("frontImgUrl", frontImgUrl);
        map.put("backImgUrl", backImgUrl);
        map.put("handImgUrl", handImgUrl);
        map.put("source", "0");

        // map to list<map>
        List<Map<String, String>> dataListMap = CommonUtils.toSingleEntryMaps(map);

        RequestData request = CommonUtils.createRequestWithNewId("A0201", new Gson().toJson(dataListMap));
        // 构建请求
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", "");
        param.put("data", new Gson().toJson(request));
        // The reply arrives in handleMessage as what 23; only a "0000" result leaves this screen.
        new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), param, handler, 23, AppConstants.MODE_ONE, true, "上传中...").execute();
    }
}
