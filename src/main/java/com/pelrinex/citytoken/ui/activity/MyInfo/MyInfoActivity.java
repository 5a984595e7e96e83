/*
 * Shows the signed-in user's profile and lets the user change the avatar or open an editor for a
 * single field. Values live on the shared app object. onCreate first paints them from that cache
 * with refreshUserInfo, then requestUserInfo asks the server, and the reply (message 18 to the
 * Handler) overwrites the cache and repaints. An avatar change runs as a chain of activity
 * results: camera (1) or gallery (3), then the system crop screen (2), then uploadHeadImage, whose
 * reply (message 16) ends in saveHeadImage. Edit rows start ModifyMyInfoActivity with one number
 * as both field type and request code, and onActivityResult copies the matching app value back
 * into its view.
 */
package com.pelrinex.citytoken.ui.activity.MyInfo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.abs.AbsSmrzActivity;
import com.pelrinex.citytoken.ui.activity.ModifyMyInfoActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.smartxycustomview.ConfirmDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.LoadingDialog;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.android.framework.volley.RequestQueue;
import com.iflytek.android.framework.volley.toolbox.Volley;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements Handler.Callback so that every ServerRequest reply handed the handler field comes
 * back to handleMessage, on the thread that built the Handler in onCreate.
 */
public class MyInfoActivity extends BaseCityActivity implements Handler.Callback {

    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    private TextView back;//返回
    @ViewInject(id = R.id.info_head_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout headLayout;//头像
    @ViewInject(id = R.id.head_pic, listenerName = "onClick", methodName = "onClick")
    private ImageView headPic;//头像图标
    @ViewInject(id = R.id.info_nick_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout nickLayout;//昵称

    @ViewInject(id = R.id.txt_rzzt)
    private TextView realNameStatus;//认证状态
    @ViewInject(id = R.id.nickname)
    private TextView nickName;//昵称

    private RelativeLayout detailLayout, extraLayout;
    private TextView detailA;

    @ViewInject(id = R.id.info_address_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout addressLayout;//地址
    @ViewInject(id = R.id.address)
    private TextView addressName;
    @ViewInject(id = R.id.info_phone_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout phoneLayout;//电话
    @ViewInject(id = R.id.phone)
    private TextView phone;

    @ViewInject(id = R.id.info_xingming_layout)
    private RelativeLayout nameLayout;//姓名
    @ViewInject(id = R.id.xingming)
    private TextView userName;
    @ViewInject(id = R.id.info_gongs_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout companyLayout;//公司
    @ViewInject(id = R.id.gongs)
    private TextView company;
    @ViewInject(id = R.id.info_zhiwei_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout positionLayout;//职位
    @ViewInject(id = R.id.zhiwei)
    private TextView position;
    @ViewInject(id = R.id.info_email_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout emailLayout;//邮箱
    @ViewInject(id = R.id.email)
    private TextView email;
    @ViewInject(id = R.id.info_shimingrz_layout, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout realNameLayout;//实名认证
    @ViewInject(id = R.id.shimingrz)
    private TextView realName;

    @ViewInject(id = R.id.info_shenfenzheng_layout)
    private RelativeLayout idCardLayout;//身份证
    @ViewInject(id = R.id.shenfenzheng)
    private TextView idCard;

    /**
     * Fixed scratch file for the avatar flow: the camera writes its photo here, case 1 of
     * onActivityResult crops it from here, and both popup buttons create it before starting.
     */
    private static final String headImgPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg" + File.separator + "userHead.jpg";
    /**
     * Crop output below Android N; onActivityResult case 2 checks that its Base64 is non-blank,
     * and uploadHeadImage sends that same Base64 on those versions.
     */
    private static final String cutHeadImgPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg" + File.separator + "cutUserHead.jpg";
    private PhotoPopupWindow headPopup;
    /**
     * Carries the crop source between two activity results: set in case 1 on N and above and in
     * case 3 on every version, then read again in case 2 to decode the cropped image.
     */
    private Uri photoUri;
    /**
     * Cropped avatar held from onActivityResult case 2 until uploadHeadImage encodes it and
     * saveHeadImage writes it to the per-user file, both only on N and above.
     */
    private Bitmap headBitmap;
    /**
     * Passed as the size argument to every ImageStore.displayImage call in this class.
     */
    private static final int headSize = 40;
    private LoadingDialog loadingDialog;
    private ImageStore imageHelper;
    private CommonUtils uploadHelper;
    private RequestQueue requestQueue;
    /**
     * Built in onCreate with this activity as callback and handed to every ServerRequest, so each
     * reply reaches handleMessage with the request's message code.
     */
    private Handler handler;
    private ConfirmDialog customView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // The handler has to exist before requestUserInfo runs, because that call hands it to
        // ServerRequest.
        handler = new Handler(this);
        loadingDialog = new LoadingDialog(this);
        imageHelper = new ImageStore(this);
        uploadHelper = new CommonUtils(this);
        requestQueue = Volley.newRequestQueue(this);
        // Cached values are painted first, so the screen is filled before the network reply;
        // message 18 later overwrites app and calls this again.
        refreshUserInfo();
        requestUserInfo();


    }


    /**
     * 初始化用户信息
     */
    private void refreshUserInfo() {
        // Per-user avatar file that saveHeadImage writes, e.g. user id 42 gives
        // .../.citytoken/headImg/42.jpg. When it exists it wins over the cached head URL, which is
        // only the fallback.
        String headImgFile = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg" + File.separator + app.getLoginUserId() + '.' + "jpg";
        File file = new File(headImgFile);
        if (file.exists()) {
            ImageStore.displayImage(this, headSize, headImgFile, null, headPic);
        } else {
            ImageStore.displayImage(app, headSize, null, app.getHeadUrl(), headPic);
        }
        // The literal text "null" counts as blank, because org.json getString in message 18 turns
        // a JSON null into that text; only nickname and company check for it.
        if (StringUtils.isBlank(app.getNickName()) || "null".equals(app.getNickName())) {
            nickName.setText("--");
        } else {
            nickName.setText(app.getNickName());
        }
        if (StringUtils.isBlank(app.getAddress())) {
            addressName.setText("--");
        } else {
            addressName.setText(app.getAddress());
        }
        if (StringUtils.isBlank(app.getName())) {
            userName.setText("--");
        } else {
            userName.setText(app.getName());
        }

        if (StringUtils.isBlank(app.getIdCard())) {
            idCard.setText("--");
        } else {
            // Keeps the first three and the last four characters, e.g. "123456789012345678"
            // becomes "123****5678".
            String maskedIdCard = app.getIdCard().substring(0,3)+"****"+app.getIdCard().substring(app.getIdCard().length()-4,app.getIdCard().length());
            idCard.setText(maskedIdCard);
        }

        Log.i("",  "app.getIsbelieve()=" + app.getAuthStatus());
        // Auth status sets only the badge background: blank and "0" use text_bg2, "1" uses
        // text_bg1, "2" or "3" use text_bg3. Every branch clears both texts, and any other value
        // leaves the views as they were.
        if (StringUtils.isBlank(app.getAuthStatus())) {
            realName.setText("");
            realNameStatus.setText("");
            realNameStatus.setBackgroundResource(R.drawable.text_bg2);

        } else if ("1".equals(app.getAuthStatus())) {
            realNameStatus.setText("");
            realNameStatus.setBackgroundResource(R.drawable.text_bg1);
            realName.setText("");

        } else if ("2".equals(app.getAuthStatus()) || "3".equals(app.getAuthStatus())) {
            realNameStatus.setText("");
            realNameStatus.setBackgroundResource(R.drawable.text_bg3);
            realName.setText("");

        } else if ("0".equals(app.getAuthStatus())) {
            realNameStatus.setText("");
            realNameStatus.setBackgroundResource(R.drawable.text_bg2);
            realName.setText("");

        }


        if (StringUtils.isBlank(app.getCompany()) || app.getCompany().equals("null")) {
            company.setText("--");
        } else {
            company.setText(app.getCompany());
        }

        if (StringUtils.isBlank(app.getPosition())) {
            position.setText("--");
        } else {
            position.setText(app.getPosition());
        }

        if (StringUtils.isBlank(app.getPhone())) {
            phone.setText("--");
        } else {
            // Same masking as the ID card, e.g. "12345678901" becomes "123****8901".
            String maskedPhone = app.getPhone().substring(0,3)+"****"+app.getPhone().substring(app.getPhone().length()-4,app.getPhone().length());
            phone.setText(maskedPhone);
        }

        if (StringUtils.isBlank(app.getEmail()) || !app.getEmail().contains("@")) {
            email.setText("--");
        } else {
            String maskedEmail = app.getEmail().substring(0,3)+"****"+app.getEmail().substring(app.getEmail().indexOf("@"),app.getEmail().length());
            email.setText(maskedEmail);
        }


    }


    /**
     * Each edit row sends the value it shows to ModifyMyInfoActivity, with the "--" placeholder
     * turned back into an empty string. The field type is reused as request code, so
     * onActivityResult knows which view to refill.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_tv: {

                // Both ways out (this button and the back key in onKeyDown) send this broadcast
                // before the activity goes away.
                sendBroadcast(new Intent("android.intent.action.FRAGMENT_BROADCAST_USER"));

                finish();
                break;
            }
            case R.id.head_pic: {
                // The camera permission is checked before the popup opens because it offers taking
                // a photo. When it is missing, request code 123 leads to
                // onRequestPermissionsResult, which opens the popup only if it is granted.
                boolean hasCameraPermission = EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA});
                if (hasCameraPermission) {
                    showHeadDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
                }
                break;
            }
            case R.id.info_nick_layout: {//昵称
                intent.setClass(this, ModifyMyInfoActivity.class);
                intent.putExtra("name", "--".equals(nickName.getText().toString()) ? "" : nickName.getText().toString());
                intent.putExtra("fieldType", 4);
                startActivityForResult(intent, 4);
                break;
            }
            case R.id.info_address_layout: {//地址
                intent.setClass(this, ModifyMyInfoActivity.class);
                intent.putExtra("name", "--".equals(addressName.getText().toString()) ? "" : addressName.getText().toString());
                intent.putExtra("fieldType", 6);
                startActivityForResult(intent, 6);
                break;
            }
            case R.id.info_gongs_layout: {//公司
                intent.setClass(this, ModifyMyInfoActivity.class);
                intent.putExtra("name", "--".equals(company.getText().toString()) ? "" : company.getText().toString());
                intent.putExtra("fieldType", 10);
                startActivityForResult(intent, 10);
                break;
            }
            case R.id.info_zhiwei_layout: {//职位
                intent.setClass(this, ModifyMyInfoActivity.class);
                intent.putExtra("name", "--".equals(position.getText().toString()) ? "" : position.getText().toString());
                intent.putExtra("fieldType", 11);
                startActivityForResult(intent, 11);
                break;
            }
            case R.id.info_email_layout: {//邮箱
                intent.setClass(this, ModifyMyInfoActivity.class);
                intent.putExtra("name", "--".equals(email.getText().toString()) ? "" : email.getText().toString());
                intent.putExtra("fieldType", 13);
                startActivityForResult(intent, 13);
                break;
            }
            case R.id.info_shenfenzheng_layout: {//身份证
                intent.setClass(this, ModifyMyInfoActivity.class);
                intent.putExtra("name", "--".equals(idCard.getText().toString()) ? "" : idCard.getText().toString());
                intent.putExtra("fieldType", 8);
                startActivityForResult(intent, 8);
                break;
            }
            case R.id.info_xingming_layout: {//姓名

                intent.setClass(this, ModifyMyInfoActivity.class);
                intent.putExtra("name", "--".equals(userName.getText().toString()) ? "" : userName.getText().toString());
                intent.putExtra("fieldType", 7);
                startActivityForResult(intent, 7);
                break;
            }

            case R.id.info_shimingrz_layout: {//实名认证
                // Status "1" opens AbsSmrzActivity and returns at once; every other status, blank
                // included, goes through JumpRouter instead.
                if ("1".equals(app.getAuthStatus())) {
                    intent.setClass(this, AbsSmrzActivity.class);
                    intent.putExtra("", getIntent().getStringExtra(""));
                    startActivity(intent);
                    return;
                }
                JumpRouter.doJump(this, "", null);
                break;
            }
        }

    }

    /**
     * The popup is built once and reused, and PhotoOptionListener handles its buttons; a second
     * tap while it shows does nothing.
     */
    private void showHeadDialog() {
        if (headPopup == null) {
            headPopup = new PhotoPopupWindow(this, new PhotoOptionListener());
            headPopup.setTitle(R.string.txt_mod_head);
        }
        if (!headPopup.isShowing()) {
            // A freshly inflated copy of this screen's layout is used only as the anchor view for
            // showAtLocation, which puts the popup at the bottom edge.
            View v = LayoutInflater.from(this).inflate(R.layout.activity_my_info, null);
            headPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read, since the request with code 123 asks for CAMERA
        // alone; a denial does nothing.
        if (requestCode == 123) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showHeadDialog();
                }
            }
        }
    }

    /**
     * 拍照，选取图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not RESULT_OK, such as a cancelled camera, picker or crop, is
        // ignored, while super is still called for every code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // headPopup is not null here because request codes 1 and 3 are started only
                    // from its listener.
                    headPopup.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(headImgPath));
                        cropImage(photoUri);
                    } else {
                        Uri uri = Uri.fromFile(new File(headImgPath));
                        cropImage(uri);
                    }
                    break;
                case 3:
                    headPopup.dismiss();
                    // The picked content URI becomes the crop input and, on N and above, also the
                    // crop output, because cropImage passes the same URI as "output".
                    photoUri = data.getData();
                    cropImage(photoUri);
                    break;
                case 2:
                    // On N and above the cropped image is decoded from photoUri, which cropImage
                    // used as the output target, and then uploaded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        headBitmap = ImageStore.getBitmapFromUri(photoUri, this);
                        uploadHeadImage();
                    } else {
                        // Below N the crop screen returns a bitmap in the "data" extra, but the
                        // upload sends the file at cutHeadImgPath, so that file's Base64 has to be
                        // non-blank before the network check and the upload.
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            headBitmap = (Bitmap) bundle.getParcelable("data");
                            String headBase64 = ImageStore.loadBitmapAsBase64(cutHeadImgPath);
                            if (StringUtils.isNotBlank(headBase64)) {
                                if (uploadHelper.isNetworkAvailable()) {
                                    uploadHeadImage();
                                } else {
                                    BaseToast.showToastNotRepeat(MyInfoActivity.this, "",
                                            2000);
                                }
                            } else {
                                BaseToast.showToastNotRepeat(MyInfoActivity.this, "头像获取失败", 2000);
                            }
                        }
                    }

                    break;
                // Codes 4 to 13 return from ModifyMyInfoActivity. The view is refilled from app,
                // not from the returned intent, and without the masking or "--" placeholder that
                // refreshUserInfo applies.
                case 4: {
                    nickName.setText(app.getNickName());
                    break;
                }
                case 6: {
                    addressName.setText(app.getAddress());
                    break;
                }
                case 10: {
                    company.setText(app.getCompany());
                    break;
                }
                case 11: {
                    position.setText(app.getPosition());
                    break;
                }
                case 12: {
                    phone.setText(app.getPhone());
                    break;
                }
                case 13: {
                    email.setText(app.getEmail());
                    break;
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 裁剪头像
     */
    private void cropImage(Uri uri) {
        // Starts the system crop screen with request code 2; the result is handled in
        // onActivityResult case 2 on both version paths.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Below N the crop is written to the cut-image file, which case 2 then reads.
        intent.putExtra("output", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? uri : Uri.fromFile(new File(cutHeadImgPath)));
        intent.setDataAndType(uri, "image/*");
        // return-data asks for the cropped bitmap in the result's "data" extra, which the pre-N
        // branch of case 2 reads.
        intent.putExtra("return-data", true);
        intent.putExtra("crop", "true");
        /* 1:1的比例裁剪图片 */
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        // Builds the request body: the userId map goes through toSingleEntryMaps and Gson into a
        // RequestData, and that object is serialized again into the "data" form field next to
        // "key". uploadHeadImage builds the same envelope with one more parameter.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        List<Map<String, String>> maps = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(maps));
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key", "");
        requestParams.put("data", new Gson().toJson(requestData));
        // The reply returns to handleMessage with what set to 18, which fills app and repaints the
        // screen.
        new ServerRequest(MyInfoActivity.this, AppConstants.url("https://server.example/mserver/rest/ms/"), requestParams, handler,
                18, AppConstants.MODE_ONE, false, "信息修改中，请稍后...").send();
    }

    /**
     * 上传头像
     */
    private void uploadHeadImage() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        // On N and above the held bitmap is encoded; below N the file written by the crop is read,
        // so headBitmap does not reach the request there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            params.put("headBase64", ImageStore.bitmapToBase64(headBitmap));
        } else {
            params.put("headBase64", ImageStore.loadBitmapAsBase64(cutHeadImgPath));
        }
        List<Map<String, String>> maps = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(maps));
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key", "");
        requestParams.put("data", new Gson().toJson(requestData));
        // The reply comes back as message 16, which on result code "0000" saves the image locally
        // through saveHeadImage.
        new ServerRequest(MyInfoActivity.this, AppConstants.url("https://server.example/mserver/rest/ms/"), requestParams, handler,
                16, AppConstants.MODE_ONE, true, "信息修改中，请稍后...").send();
    }

    private void requestHeadUrl() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        List<Map<String, String>> maps = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(maps));
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key", "");
        requestParams.put("data", new Gson().toJson(requestData));
        new ServerRequest(MyInfoActivity.this, AppConstants.url("https://server.example/mserver/rest/ms/"), requestParams, handler,
                17, AppConstants.MODE_ONE, false, "信息修改中，请稍后...").send();
    }

    /**
     * 保存头像到本地并显示
     */
    private void saveHeadImage() {
        // Same per-user path that refreshUserInfo checks first, so a saved avatar shows on later
        // visits. Below N nothing is written here and only the success toast appears.
        String headImgFileName = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg" + File.separator + app.getLoginUserId() + '.' + "jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageHelper.saveBitmap(headImgFileName, headBitmap);
            ImageStore.displayImage(app, headSize, headImgFileName, "", headPic);
        }
        BaseToast.showToastNotRepeat(this, "修改头像成功", 2000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each reply carries an ApiResult in obj, and the switch picks the originating request by
        // what. Case 16 returns true and the others fall through to return false.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16: {
                Log.i("", "" + apiResult.getResultMessage());
                // Result code "0000" counts as success here and in case 18.
                if ("0000".equals(apiResult.getResultCode())) {
                    saveHeadImage();
                } else {
                    BaseToast.showToastNotRepeat(this, "修改头像失败", 2000);
                }
                return true;
            }
            case 17: {
                if (StringUtils.isBlank(apiResult.getResultData())) {
                    String strHead = apiResult.getResultData();
                    if (!StringUtils.isNotBlank(strHead)) {
                        Bitmap bitmap = imageHelper.decodeBase64ToBitmap(strHead);
                        String imaPath = imageHelper.saveImageToPath(bitmap, "headImg" + File.separator
                                + app.getLoginUserId() + ".jpg");
                        app.setHeadUrl(imaPath);
                        ImageStore.displayImage(app, headSize, imaPath, "", headPic);

                    }
                    BaseToast.showToastNotRepeat(this, "修改头像成功", 2000);
                } else {
                    BaseToast.showToastNotRepeat(this, "修改头像失败", 2000);
                }
                break;
            }
            case 18:
                if ("0000".equals(apiResult.getResultCode())) {
                    // All ten fields are read with getString before any setter runs, so one
                    // missing key throws JSONException, which is only printed and leaves app and
                    // the views unchanged.
                    String result = apiResult.getResultData().toString();
                    if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String nickname = jsonObject.getString("nickname");
                            String phoneNumber = jsonObject.getString("phoneNumber");
                            String email = jsonObject.getString("email");
                            String address = jsonObject.getString("address");
                            String company = jsonObject.getString("company");
                            String certificateNo = jsonObject.getString("certificateNo");
                            String post = jsonObject.getString("post");
                            String userName = jsonObject.getString("userName");
                            String realNameFlag = jsonObject.getString("realNameFlag");
                            String headUrl = jsonObject.getString("headUrl");
                            app.setNickName(nickname);
                            app.setPhone(phoneNumber);
                            app.setEmail(email);
                            app.setAddress(address);
                            app.setCompany(company);
                            app.setIdCard(certificateNo);
                            app.setPosition(post);
                            app.setName(userName);
                            app.setAuthStatus(realNameFlag);
                            app.setHeadUrl(headUrl);
                            // refreshUserInfo may show the local avatar file, but the next line
                            // then loads the image from headUrl, so after this reply the server
                            // URL decides what is shown.
                            refreshUserInfo();
                            ImageStore.displayImage(this, headSize, null, app.getHeadUrl(), headPic);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    BaseToast.showToastNotRepeat(this, "", 2000);
                }
                break;
        }
        return false;
    }

    /**
     * Handles the popup's two buttons. Both need mounted external storage and an existing or newly
     * created headImgPath before their intent starts, and each leaves the result to
     * onActivityResult (1 for camera, 3 for gallery).
     */
    private class PhotoOptionListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Grants this package read access to the shared image collection before either
                // intent starts.
                grantUriPermission(getPackageName(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            switch (v.getId()) {
                case R.id.select_photo: {
                    String status = Environment.getExternalStorageState();
                    if (!status.equals(Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(MyInfoActivity.this, "",
                                2000);
                        return;
                    }
                    if (!CommonUtils.createFileIfAbsent(headImgPath)) {
                        BaseToast.showToastNotRepeat(MyInfoActivity.this, "选择图片上传出错", 2000);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The gallery result comes back in case 3 as a content URI; headImgPath is
                    // only created on this path, never written.
                    startActivityForResult(intent, 3);
                    break;
                }
                case R.id.take_photo: {
                    String status = Environment.getExternalStorageState();
                    if (!status.equals(Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(MyInfoActivity.this,
                                "", 2000);
                        return;
                    }
                    if (!CommonUtils.createFileIfAbsent(headImgPath)) {
                        BaseToast.showToastNotRepeat(MyInfoActivity.this, "拍照上传出错", 2000);
                        return;
                    }
                    // The camera writes its photo to headImgPath through EXTRA_OUTPUT: a
                    // FileProvider URI with read permission on N and above, a plain file URI below
                    // N. Case 1 rebuilds the matching URI for cropping.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MyInfoActivity.this, getPackageName() + ".fileProvider", new File(headImgPath)));
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headImgPath)));
                    }
                    startActivityForResult(intent, 1);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 下载头像
     */
    private void downloadHead(final String url) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                File file = new File(headImgPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String target = headImgPath;
                final File targetFile = new File(target);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                new com.lidroid.xutils.HttpUtils().download(url,
                        target,
                        true,
                        true,
                        new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                Logger.info("", "onStart");
                            }

                            @Override
                            public void onFailure(com.lidroid.xutils.exception.HttpException error, String strMsg) {
                            }

                            @Override
                            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> bytesHandler) {
                                Bitmap bitmap = imageHelper.decodeSampledBitmap(headImgPath);
                                String imaPath = imageHelper.saveImageToPath(bitmap, "headImg" + File.separator
                                        + app.getLoginUserId() + ".jpg");
                                app.setHeadUrl(imaPath);
                                refreshUserInfo();
                            }

                            @Override
                            public void onLoading(long total,
                                                  long current,
                                                  boolean isUploading) {
                            }
                        });
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled. An open popup is closed and the key
        // consumed, so the activity stays. Otherwise the same broadcast as the back button is sent
        // and the default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (headPopup != null) {
                if (headPopup.isShowing()) {
                    headPopup.dismiss();
                    return true;
                }
            }
            sendBroadcast(new Intent("android.intent.action.FRAGMENT_BROADCAST_USER"));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
