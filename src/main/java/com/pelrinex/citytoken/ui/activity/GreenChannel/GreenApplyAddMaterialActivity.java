/*
 * Lets the user add supplementary material to an existing application identified by the
 * greenChannelId extra. On creation it requests the application detail (handler code 16) and fills
 * the read-only text views. Tapping one of three picture slots sets currentPic, checks camera
 * permission and opens a popup to shoot, pick or preview a photo. A returned photo is decoded,
 * uploaded as base64 (code 17), and the image name the server returns is stored for that slot.
 * Submit validates the input, then sends the slot names, contact fields and spinner number (code
 * 18), and every server reply is dispatched by msg.what in handleMessage.
 */
package com.pelrinex.citytoken.ui.activity.GreenChannel;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.GreenApplyDetailEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as its own Handler.Callback for server replies and as the click listener named in the
 * ViewInject annotations below.
 */
public class GreenApplyAddMaterialActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    /**
     * listenerName and methodName route clicks on the submit button and the three picture slots to
     * this class's onClick.
     */
    @ViewInject(id = R.id.submit_btn, listenerName = "onClick", methodName = "onClick")
    private Button mBtnSubmit;
    @ViewInject(id = R.id.et_tel)
    private EditText mTel;
    @ViewInject(id = R.id.et_name)
    private EditText mName;
    @ViewInject(id = R.id.pic1, listenerName = "onClick", methodName = "onClick")
    private ImageView iv1;
    @ViewInject(id = R.id.pic2, listenerName = "onClick", methodName = "onClick")
    private ImageView iv2;
    @ViewInject(id = R.id.pic3, listenerName = "onClick", methodName = "onClick")
    private ImageView iv3;

    @ViewInject(id = R.id.sp_baojing)
    private Spinner mSpinner;
    private ArrayAdapter<String> mAdapter;
    /**
     * Choices for the spinner. onCreate selects index 0, and the selected text is sent as bjdh on
     * submit.
     */
    private static final String emergencyNumbers[] = {"110", "120"};

    @ViewInject(id = R.id.tv_bianhao)
    private TextView mCheckid;
    @ViewInject(id = R.id.tv_mima)
    private TextView mCheckpwd;
    @ViewInject(id = R.id.tv_shijian)
    private TextView mFssj;
    @ViewInject(id = R.id.tv_qingxing)
    private TextView mQksm;
    @ViewInject(id = R.id.tv_zhuangtai)
    private TextView mState;
    @ViewInject(id = R.id.tv_yijian)
    private TextView mClyj;            //处理意见
    /**
     * Labels for the qksm codes "1", "2" and "3", in that order. Any other code leaves the text
     * view unchanged.
     */
    private static final String[] qksmLabels = {"救助危急病人", "应急抢险", "突发紧急救助"};

    private PhotoPopupWindow mPopupWindow;
    private ImageStore imageStore;

    private Handler handler;
    /**
     * Selected slot, "1" to "3", set by onClick. The permission callback, the popup, the photo
     * result and the upload response all read it to know which slot they serve.
     */
    private String currentPic = "1";
    /**
     * File the camera writes into for slot 1. createFileIfAbsent creates it before capture, and
     * onActivityResult decodes it back from the same path.
     */
    private static final String photo1 = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg" + File.separator + "";
    private static final String photo2 = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg" + File.separator + "";
    private static final String photo3 = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken" + File.separator + "headImg" + File.separator + "";
    /**
     * Image name returned by the server for each slot. An empty string means nothing is uploaded
     * yet; a non-empty name enables the preview option and is sent as tpdz1 to tpdz3.
     */
    private String pic1 = "";
    private String pic2 = "";
    private String pic3 = "";
    /**
     * Most recently decoded bitmap. It is only shown in a slot once its upload succeeds.
     */
    private Bitmap photo;

    private String greenChannelId = "";
    /**
     * Holds one entry per uploaded slot, under keys pic1 to pic3. Re-uploading a slot overwrites
     * its entry, so size() counts distinct slots for validateInput.
     */
    private HashMap<String, String> imgMap = new HashMap<String, String>();

    /**
     * Filled from the detail reply. Its checkid, checkpwd and id are reused by bucun, so a submit
     * sends empty values unless the detail load has succeeded.
     */
    private GreenApplyDetailEntity data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_add_material);
        // Created on the thread that runs onCreate, so handleMessage runs there and may touch
        // views directly.
        handler = new Handler(this);

        Intent extra = getIntent();
        greenChannelId = extra.getStringExtra("greenChannelId");

        imageStore = new ImageStore(this);
        data = new GreenApplyDetailEntity();

        // The request is asynchronous; the text views are filled later, when the code 16 reply
        // reaches handleMessage.
        loadDetail();

        mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, emergencyNumbers);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setSelection(0);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every what code handled here carries an ApiResult, and "0000" marks success. Any other
        // code shows the server's message as a toast.
        ApiResult result = (ApiResult) msg.obj;

        switch (msg.what) {
            case 16: {
                // Copies each field into data before display, so later requests use the server's
                // values and not the intent extra.
                if ("0000".equals(result.getResultCode())) {
                    String results = result.getResultData().toString();

                    // setValues
                    data.setId(JSONUtils.getString(results, "id", ""));
                    data.setHpzl(JSONUtils.getString(results, "hpzl", ""));
                    data.setFssj(JSONUtils.getString(results, "fssj", ""));
                    data.setQksm(JSONUtils.getString(results, "qksm", ""));
                    data.setSqrxm(JSONUtils.getString(results, "sqrxm", ""));
                    data.setSjhm(JSONUtils.getString(results, "sjhm", ""));
                    data.setCheckid(JSONUtils.getString(results, "checkid", ""));
                    data.setCheckpwd(JSONUtils.getString(results, "checkpwd", ""));
                    data.setState(JSONUtils.getString(results, "state", ""));
                    data.setClyj(JSONUtils.getString(results, "clyj", ""));

                    // displayValues
                    mCheckid.setText(data.getCheckid());
                    mCheckpwd.setText(data.getCheckpwd());
                    mFssj.setText(data.getFssj());
                    // The state text is a fixed string, and the clyj view is cleared instead of
                    // showing the loaded values.
                    mState.setText("需要提交补充材料");
                    mClyj.setText("");

                    // Maps the qksm code to a label, for example "2" shows qksmLabels[1].
                    if (data.getQksm().equals("1")) {
                        mQksm.setText(qksmLabels[0]);
                    } else if (data.getQksm().equals("2")) {
                        mQksm.setText(qksmLabels[1]);
                    } else if (data.getQksm().equals("3")) {
                        mQksm.setText(qksmLabels[2]);
                    }
                } else {
                    BaseToast.showToastNotRepeat(GreenApplyAddMaterialActivity.this, result.getResultMessage(), 2000);
                }
                break;
            }
            case 17: {
                if ("0000".equals(result.getResultCode())) {
                    // The result data is the server-side name of the uploaded image. That name,
                    // not the local file, is what gets submitted.
                    String imagename = result.getResultData().toString();
                    // Uses currentPic as it is when the reply arrives to decide which slot
                    // receives the bitmap and the name.
                    if (currentPic.equals("1")) {
                        iv1.setImageBitmap(photo);
                        pic1 = imagename;
                        imgMap.put("pic1", pic1);
                    } else if (currentPic.equals("2")) {
                        iv2.setImageBitmap(photo);
                        pic2 = imagename;
                        imgMap.put("pic2", pic2);
                    } else if (currentPic.equals("3")) {
                        iv3.setImageBitmap(photo);
                        pic3 = imagename;
                        imgMap.put("pic3", pic3);
                    }
                } else {
                    BaseToast.showToastNotRepeat(GreenApplyAddMaterialActivity.this, result.getResultMessage(), 2000);
                }
                break;
            }
            case 18: {
                if ("0000".equals(result.getResultCode())) {
                    // Resets the slot state after a successful submit, then replaces this screen
                    // with the result screen.
                    imgMap.clear();
                    pic1 = "";
                    pic2 = "";
                    pic3 = "";
                    Intent intent = new Intent(this, GreenApplyResult2Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    BaseToast.showToastNotRepeat(GreenApplyAddMaterialActivity.this, result.getResultMessage(), 2000);
                }
                break;
            }
        }
        // Returns false whichever case ran; the Handler's own handleMessage is still a no-op when
        // a callback is set.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic1:
                CommonUtils.hideKeyboard(this);
                currentPic = "1";
                // The popup opens at once only if the camera permission is already held. Otherwise
                // the request code 123 result reopens it from onRequestPermissionsResult.
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                    showPopueWindow(currentPic);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
                }
                break;
            case R.id.pic2:
                CommonUtils.hideKeyboard(this);
                currentPic = "2";
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                    showPopueWindow(currentPic);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
                }
                break;
            case R.id.pic3:
                CommonUtils.hideKeyboard(this);
                currentPic = "3";
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                    showPopueWindow(currentPic);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
                }
                break;
            case R.id.submit_btn:
                // Validation toasts its own message, so an invalid form just returns here.
                if (!validateInput()) return;

                // With no network, nothing is sent from this branch.
                if (commUtils.isNetworkAvailable()) {
                    bucun();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            // Checks only the first grant result. On denial the popup is simply not shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPopueWindow(currentPic); //用户允许
            }
        }
    }

    /**
     * Encodes the bitmap as base64 and sends it with what code 17. On success the reply's image
     * name lands in the current slot.
     */
    private void getImagePath(Bitmap photo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("imageStr", ImageStore.bitmapToBase64(photo));
        List<Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(paramList));
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new Gson().toJson(requestData));
        // All three requests build the same envelope and endpoint; only the params and the what
        // code 16, 17 or 18 differ.
        ServerRequest request = new ServerRequest(this, AppConstants.url("https://api.example/mserver/rest/ms/"),
                map, handler, 17, AppConstants.MODE_ONE, true, "");
        request.send();
    }

    /**
     * Requests the application detail using the greenChannelId taken from the intent.
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("greenChannelId", greenChannelId);

        List<Map<String, String>> paramList = CommonUtils
                .toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(paramList));
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, AppConstants.url("https://api.example/mserver/rest/ms/"),
                map, handler, 16, AppConstants.MODE_ONE, true, "");
        request.send();
    }

    /**
     * Submits the material. Slots that were never uploaded are sent as empty strings, and the
     * contact fields are sent as typed.
     */
    private void bucun() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("checkid", data.getCheckid());
        params.put("checkpwd", data.getCheckpwd());
        params.put("tpdz1", pic1);
        params.put("tpdz2", pic2);
        params.put("tpdz3", pic3);
        // Sends the spinner's text, "110" or "120".
        params.put("bjdh", mSpinner.getSelectedItem().toString());
        params.put("userid", app.getLoginUserId());
        params.put("greenChannelId", data.getId());
        params.put("dsrxm", mName.getText().toString());
        params.put("dsrdh", mTel.getText().toString());
        List<Map<String, String>> paramList = CommonUtils
                .toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(paramList));
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new Gson().toJson(requestData));
        ServerRequest request = new ServerRequest(this, AppConstants.url("https://api.example/mserver/rest/ms/"),
                map, handler, 18, AppConstants.MODE_ONE, true, "");
        request.send();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // A cancelled camera or picker returns another result code and is ignored, leaving the
        // popup as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 comes from take_photo. The file for the current slot is decoded,
                // and a null bitmap shows a toast asking the user to choose an image.
                case 1:
                    mPopupWindow.dismiss();
                    photo = null;
                    if (currentPic.equals("1")) {
                        photo = imageStore.decodeSampledBitmap(photo1);
                        if (photo == null) {
                            BaseToast
                                    .showToastNotRepeat(
                                            GreenApplyAddMaterialActivity.this,
                                            "请选择图片上传~", 2000);
                        } else {
                            getImagePath(photo);
                        }
                    } else if (currentPic.equals("2")) {
                        photo = imageStore.decodeSampledBitmap(photo2);
                        if (photo == null) {
                            BaseToast
                                    .showToastNotRepeat(
                                            GreenApplyAddMaterialActivity.this,
                                            "请选择图片上传~", 2000);
                        } else {
                            getImagePath(photo);
                        }
                    } else if (currentPic.equals("3")) {
                        photo = imageStore.decodeSampledBitmap(photo3);
                        if (photo == null) {
                            BaseToast
                                    .showToastNotRepeat(
                                            GreenApplyAddMaterialActivity.this,
                                            "请选择图片上传~", 2000);
                        } else {
                            getImagePath(photo);
                        }
                    }
                    break;
                case 3:
                    mPopupWindow.dismiss();
                    // In this method data is the result Intent, which shadows the entity field.
                    // Request code 3 comes from select_photo, and the returned URI is resolved to
                    // a file path before decoding.
                    String path = ImageStore.getPathFromUri(this,
                            data.getData());
                    photo = imageStore.decodeSampledBitmap(path);
                    if (photo == null) {
                        BaseToast.showToastNotRepeat(
                                GreenApplyAddMaterialActivity.this, "请选择图片上传~",
                                2000);
                    } else {
                        getImagePath(photo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A new popup is built on every call. A slot that already has an uploaded name gets the
     * "yulan" variant, which adds preview; an empty slot gets the plain one with an empty pic tag.
     */
    private void showPopueWindow(String pic) {
        // a picture already uploaded for this slot can also be previewed
        if ((pic.equals("1") && !pic1.equals(""))
                || (pic.equals("2") && !pic2.equals(""))
                || (pic.equals("3") && !pic3.equals(""))) {
            mPopupWindow = new PhotoPopupWindow(GreenApplyAddMaterialActivity.this,
                    new PhotoMenuListener(), "yulan");
        } else {
            mPopupWindow = new PhotoPopupWindow(GreenApplyAddMaterialActivity.this,
                    new PhotoMenuListener());
            mPopupWindow.setPicTag("");
        }

        // 显示窗口
        if (!mPopupWindow.isShowing()) {
            View rootView = LayoutInflater.from(this).inflate(
                    R.layout.activity_my_info, null);
            mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so the toast names only the first
     * problem.
     */
    private boolean validateInput() {
        // At least two distinct slots must be uploaded. For example, uploading slot 1 twice gives
        // size 1 and is rejected, while slots 1 and 3 give size 2 and pass.
        if (imgMap.size() < 2) {
            BaseToast.showToastNotRepeat(GreenApplyAddMaterialActivity.this, "请至少上传两张证明照片", 2000);
            return false;
        }
        if (mName.getText().toString().equals("")) {
            BaseToast.showToastNotRepeat(GreenApplyAddMaterialActivity.this, "请填写当事人姓名", 2000);
            return false;
        }
        if (mTel.getText().toString().equals("")) {
            BaseToast.showToastNotRepeat(GreenApplyAddMaterialActivity.this, "请填写申请人手机号码", 2000);
            return false;
        }
        // Counts characters, not digits. For example, "138" passes the empty check but fails here,
        // while any 11-character text passes.
        if (mTel.getText().toString().length() != 11) {
            BaseToast.showToastNotRepeat(GreenApplyAddMaterialActivity.this, "请填写正确的手机号码", 2000);
            return false;
        }
        return true;
    }


    /**
     * Handles the three popup buttons. The request codes 1 and 3 it starts must match the cases in
     * onActivityResult.
     */
    private class PhotoMenuListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    // The capture path needs mounted external storage. If file creation fails, the
                    // break leaves the switch without starting the camera.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        if (currentPic.equals("1")) {
                            if (!CommonUtils.createFileIfAbsent(photo1)) {
                                BaseToast.showToastNotRepeat(
                                        GreenApplyAddMaterialActivity.this,
                                        "拍照上传出错", 2000);
                                break;
                            }
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);// 启动摄像头拍照
                            // On API 24 and above, the camera receives a content URI from the
                            // FileProvider with authority packageName + ".fileProvider" plus a
                            // read grant. Older versions get a plain file URI.
                            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GreenApplyAddMaterialActivity.this, getPackageName() + ".fileProvider", new File(photo1)));
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photo1)));
                            }
                            // Code 1 tells onActivityResult to read the slot's fixed file, not the
                            // result Intent.
                            startActivityForResult(intent, 1);
                            break;
                        } else if (currentPic.equals("2")) {
                            if (!CommonUtils.createFileIfAbsent(photo2)) {
                                BaseToast.showToastNotRepeat(
                                        GreenApplyAddMaterialActivity.this,
                                        "拍照上传出错", 2000);
                                break;
                            }
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);// 启动摄像头拍照
                            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GreenApplyAddMaterialActivity.this, getPackageName() + ".fileProvider", new File(photo2)));
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photo2)));
                            }
                            startActivityForResult(intent, 1);
                            break;
                        } else if (currentPic.equals("3")) {
                            if (!CommonUtils.createFileIfAbsent(photo3)) {
                                BaseToast.showToastNotRepeat(
                                        GreenApplyAddMaterialActivity.this,
                                        "拍照上传出错", 2000);
                                break;
                            }
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);// 启动摄像头拍照
                            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GreenApplyAddMaterialActivity.this, getPackageName() + ".fileProvider", new File(photo3)));
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photo3)));
                            }
                            startActivityForResult(intent, 1);
                            break;
                        }
                    } else {
                        BaseToast.showToastNotRepeat(
                                GreenApplyAddMaterialActivity.this, "",
                                2000);
                    }
                    break;
                case R.id.select_photo:
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        // The picker returns a URI in the result Intent, handled as request code
                        // 3.
                        Intent intent = new Intent(
                                Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent,
                                3);
                    } else {
                        BaseToast.showToastNotRepeat(
                                GreenApplyAddMaterialActivity.this, "",
                                2000);
                    }
                    break;
                // Passes the current slot's server image name as a one-element list opened at
                // index 0. It is reachable only from the "yulan" popup, which requires a non-empty
                // name.
                case R.id.yulan_photo: {
                    ArrayList<String> urls = new ArrayList<String>();
                    if (currentPic.equals("1")) {
                        urls.add(pic1);
                    } else if (currentPic.equals("2")) {
                        urls.add(pic2);
                    } else if (currentPic.equals("3")) {
                        urls.add(pic3);
                    }
                    Intent intent = new Intent(GreenApplyAddMaterialActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                    mPopupWindow.dismiss();
                    break;
                }
            }
        }
    }
}
