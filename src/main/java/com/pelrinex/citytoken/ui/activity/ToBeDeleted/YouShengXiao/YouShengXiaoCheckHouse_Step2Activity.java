/*
 * Shows the student's name, ID number, house code and owner from the "xscsubmitinfo" extra, and
 * lets the user attach up to ten house-proof pictures taken by camera or picked from the gallery.
 * Each picture is decoded, sent as Base64 in an upload request, and added to the attachment list
 * only after a successful reply. Deleting a list item sends a delete request, and the item is
 * removed when that reply arrives. All requests run through ServerRequest, which reports back to
 * handleMessage with the task code given to it. The next step needs at least one attachment, and
 * leaving the screen sends a submit request when any exist.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.entity.AttachFile;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.adapter.AttachAdapter;
import com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu.XiaoShengChuCheckHouseStep2_UppicActivity;
import com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu.XiaoShengChuCheckHouseStep3Activity;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class YouShengXiaoCheckHouse_Step2Activity extends BaseActivity
        implements Handler.Callback, View.OnClickListener, AttachAdapter.OnItemDeleteListener {

    /**
     * Camera shots are written here as <pictureId>.jpg. The path is built once, when the class
     * loads, from the external storage root.
     */
    private static final String imageDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "citytoken"
            + File.separator + ".xscImg" + File.separator;

    @ViewInject(id = R.id.nextstep, listenerName = "onClick", methodName = "onClick")
    public Button nextStepButton;

    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    public TextView backTextView;

    /**
     * Tapping this image opens the photo-source popup, unless ten attachments are already listed.
     */
    @ViewInject(id = R.id.up_cqzpic_img, listenerName = "onClick", methodName = "onClick")
    private ImageView upPicImageView;// 房屋证明上传

    @ViewInject(id = R.id.hukou_list)
    private ListViewInScrollView hukouListView;

    private PhotoPopupWindow photoPopupWindow;// 图片选择 pop

    @ViewInject(id = R.id.rl_base_name)
    private RelativeLayout nameLayout;
    @ViewInject(id = R.id.txt_xsc_name)
    private TextView nameTextView;// 姓名

    @ViewInject(id = R.id.rl_base_identitycard)
    private RelativeLayout identityLayout;
    @ViewInject(id = R.id.txt_xsc_identitycard)
    private TextView identityTextView;// 身份证件号

    @ViewInject(id = R.id.txt_house_number)
    private TextView houseNumberTextView;// 被订房屋编号

    @ViewInject(id = R.id.txt_house_owner)
    private TextView houseOwnerTextView;// 房屋业主姓名

    private CommonUtils requestHelper;
    private ImageStore bitmapUtil;
    /**
     * Pictures confirmed by the server, in display order. Its size decides three things: whether
     * the next step is allowed (at least one), whether more may be added (fewer than ten), and
     * whether leaving sends a submit.
     */
    private ArrayList<AttachFile> attachments;
    private Handler handler;
    private AttachAdapter adapter;
    // 接收的数据类 控制流程
    private XiaoshengchuVerifyEntity verifyEntity;
    // 提交的最终数据
    private XiaoShengChuInfo submitInfo;

    /**
     * These three fields describe the one picture currently being uploaded. They are set when the
     * camera is launched or a gallery pick returns, and read again when upload reply 16 arrives to
     * build the list entry. A new pick overwrites them.
     */
    private String pictureId = "";
    private String pictureName = "";
    private String picturePath = "";

    private com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * List position of the attachment whose delete request is pending. onItemDelete sets it and
     * reply 17 removes that position, so the list must not shift between request and reply.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置layout
        setContentView(R.layout.activity_you_sheng_xiao_check_house__step2);

        app.addActivity(this);

        handler = new Handler(this);
        // 数据请求帮助类
        requestHelper = new CommonUtils(this);
        // 图片工具类
        bitmapUtil = new ImageStore(this);
        // 附件 list
        attachments = new ArrayList<AttachFile>();

        // Both extras are read under the same keys this screen later forwards. Later handlers call
        // submitInfo methods without a null check, so the "xscsubmitinfo" extra is needed.
        verifyEntity = (XiaoshengchuVerifyEntity) getIntent().getSerializableExtra("xscinfo");
        submitInfo = (XiaoShengChuInfo) getIntent().getSerializableExtra("xscsubmitinfo");

        showStudentInfo(submitInfo);

        // Created only after attachments exists. Delete taps in the list call back into
        // onItemDelete.
        adapter = new AttachAdapter(this, attachments, 1);
        adapter.setOnItemDeleteListener(this);
        hukouListView.setAdapter(adapter);

    }

    /**
     * Fills the four read-only text rows from the submitted info and does nothing when it is null.
     */
    private void showStudentInfo(XiaoShengChuInfo submitInfo) {

        if (submitInfo != null) {
            nameTextView.setText(submitInfo.getName());
            identityTextView.setText(submitInfo.getIdcard());

            Logger.debug("fw", "info.getCommonHouseCode()=" + submitInfo.getCommonHouseCode());

            houseNumberTextView.setText(submitInfo.getCommonHouseCode());
            houseOwnerTextView.setText(submitInfo.getCommonHoldername());

            // Only the identity row is hidden on a blank ID number. The name row is always left
            // visible.
            if (StringUtils.isBlank(submitInfo.getIdcard())) {
                identityLayout.setVisibility(View.GONE);
            } else {
                identityLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    // 模拟一些图片数据
    private void addSampleAttachments() {
        AttachFile attachement = new AttachFile();
        attachement.setRandomId(UUID.randomUUID().toString());
        attachement.setFileName(attachement.getRandomId().substring(0, 7) + ".jpg");
        attachement.setLocalpach("/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");

        AttachFile attachement1 = new AttachFile();
        attachement1.setRandomId(UUID.randomUUID().toString());
        attachement1.setFileName(attachement1.getRandomId().substring(0, 7) + ".jpg");
        attachement1.setLocalpach("/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");

        AttachFile attachment = new AttachFile();
        attachment.setRandomId(UUID.randomUUID().toString());
        attachment.setFileName(attachement1.getRandomId().substring(0, 7) + ".jpg");
        attachment.setLocalpach("/storage/emulated/0/citytoken/xscImg/ccc085b9-de0c-4911-92f4-c99ae8af5805.jpg");

        attachments.add(attachement);
        attachments.add(attachement1);
        attachments.add(attachment);
    }

    @Override
    public void onItemDelete(int type, int position, String attachId) {
        this.selectedIndex = position;
        sendDeleteRequest(attachId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nextstep:
            // 下一步

            if (attachments.size() == 0) {
                BaseToast.showToastNotRepeat(this, "请上传房产证明材料...", 2000);
                return;
            }

            // The next step receives state "0". submitCheckHouse sets "1" instead when the user
            // leaves backwards.
            submitInfo.setStateFCZM("0");

            // Forwards both objects under the keys this screen read, so the next screen gets the
            // same extras.
            Intent intent = new Intent(this, YouShengXiaoCheckHouse_Step3Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xscinfo", verifyEntity);
            bundle.putSerializable("xscsubmitinfo", submitInfo);
            intent.putExtras(bundle);
            startActivity(intent);

            break;

        case R.id.back_tv:
            // Closes the screen and sends the submit request, using the submitted info's id as the
            // student id. That request is only sent when attachments exist.
            finish();
            submitCheckHouse(submitInfo.getId());
            break;
        case R.id.up_cqzpic_img: {
            // With nine pictures one more is allowed. With ten the popup is not opened.
            if (attachments.size() >= 10) {
                BaseToast.showToastNotRepeat(this, "最多只能上传10张图片...", 2000);
                return;
            } else {
                // The popup is created once and reused. Its buttons are handled by
                // PhotoOptionListener.
                if (photoPopupWindow == null) {
                    photoPopupWindow = new PhotoPopupWindow(this, new PhotoOptionListener(), "update");
                }

                if (!photoPopupWindow.isShowing()) {
                    // The inflated layout only supplies a view for showAtLocation to anchor the
                    // popup at the bottom.
                    View outermost = LayoutInflater.from(this).inflate(
                            R.layout.activity_xiao_sheng_chu_check_house_step1__no_parent, null);
                    // 显示window
                    photoPopupWindow.showAtLocation(outermost, Gravity.BOTTOM, 0, 0);
                }
            }
        }
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is the ApiResult from ServerRequest, and msg.what is the code given to that
        // task: 16 upload, 17 delete, 18 submit on leaving.
        ApiResult result = (ApiResult) msg.obj;

        // Only code "0000" changes state, dispatched on the task code. Code "1001" redirects, and
        // any other code only shows a toast.
        if ("0000".equals(result.getCode())) {
            String data = result.getData().toString();// 返回s
            try {
                switch (msg.what) {

                case 16: { // 保存图片信息

                    JSONObject json = new JSONObject(data);

                    // The entry is built from the pending picture fields, which still hold the
                    // values of the upload that produced this reply.
                    AttachFile newAttachment = new AttachFile();
                    newAttachment.setFileName(pictureName);
                    newAttachment.setRandomId(pictureId);

                    newAttachment.setLocalpach(picturePath);
                    if (this.attachments == null) {
                        this.attachments = new ArrayList<AttachFile>();
                    }
                    this.attachments.add(newAttachment);
                    adapter.notifyDataSetChanged();
                }
                    break;

                case 17: {// 删除图片信息
                    // Removes by the position stored in onItemDelete, not by the attachment id.
                    this.attachments.remove(this.selectedIndex);
                    adapter.notifyDataSetChanged();
                }
                    break;

                // The submit sent on leaving succeeded, so this screen closes.
                case 18: {
                    // 暂存权限 房屋证明
                    finish();
                }

                    break;
                case 19: {
                    // 暂存权限 房屋证明 图片保存成功
                    Intent intent = new Intent(this, XiaoShengChuCheckHouseStep3Activity.class);
                    startActivity(intent);
                }

                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("1001".equals(result.getCode())) {

            // On "1001", opens the upload-picture step of the other flow and passes it both
            // objects under the same keys.
            Intent intent = new Intent(this, XiaoShengChuCheckHouseStep2_UppicActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("xscinfo", verifyEntity);
            bundle.putSerializable("xscsubmitinfo", submitInfo);
            intent.putExtras(bundle);

            startActivity(intent);

        } else {
            // A failed upload always shows the same size message. A failed delete or submit shows
            // the server's message.
            if (msg.what == 16) {
                BaseToast.showToastNotRepeat(this, "上传资源过大，请重新选择...", 5000);
            } else {
                BaseToast.showToastNotRepeat(this, result.getMessage(), 5000);
            }
        }

        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    // ////////////跳页返回事件/////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sends the submit request (only if attachments exist), closes the
            // screen, and still passes the event on to the superclass.
            submitCheckHouse(submitInfo.getId());
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 选中图片返回事件
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the popup stays open and the pending picture
        // fields are unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

            // For a camera shot, pictureId, pictureName and picturePath were set before the camera
            // was launched, and the camera wrote its image to that file.
            case 1: {// 拍照
                // 取消弹出图片汇总框
                photoPopupWindow.dismiss();

                Logger.debug("fw", "tmpPicPath==>" + picturePath);

                Bitmap bitmap = bitmapUtil.decodeSampledBitmap(picturePath);

                uploadPicture(pictureId, verifyEntity, ImageStore.bitmapToBase64(bitmap), pictureName);

                break;
            }
            // For a gallery pick, a new id is made only after the bitmap decodes. A failed pick
            // therefore leaves the earlier pending fields untouched.
            case 3: {// 相册选图
                // 取消弹出图片汇总框
                photoPopupWindow.dismiss();
                // 获取到用户选择图片
                String picturePath = getPicturePath(data);

                Logger.debug("fw", "picturePath = " + picturePath);

                Bitmap bitmap = bitmapUtil.decodeSampledBitmap(picturePath);

                // A null bitmap covers a path that could not be resolved or decoded. In that case
                // nothing is uploaded.
                if (bitmap == null) {
                    BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    break;
                }

                // The name keeps the first seven characters of the id. For example, "3f2a9c1e-…"
                // becomes "3f2a9c1.jpg".
                pictureId = UUID.randomUUID().toString();
                pictureName = pictureId.substring(0, 7) + ".jpg";
                this.picturePath = picturePath;

                uploadPicture(pictureId, verifyEntity, ImageStore.bitmapToBase64(bitmap), pictureName);

                break;
            }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取到用户选中的图片的绝对路径
     * 
     * @param data
     * @return 图片的绝对路径
     */
    private String getPicturePath(Intent data) {
        String picturePath = null;

        Uri uri = data.getData();

        // A content URI is turned into a file path through the MediaStore DATA column. Any other
        // scheme uses the URI path directly. The picker must return data with a URI. A query with
        // no cursor, no row or no DATA column gives a null path.
        if (uri.getScheme().equals("content")) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameIdx = cursor.getColumnIndex(proj[0]);
                        if (nameIdx >= 0) {
                            picturePath = cursor.getString(nameIdx);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } else {
            picturePath = uri.getPath();
        }

        return picturePath;
    }

    /**
     * The network is checked first. Without a connection only a toast is shown and no request
     * starts.
     */
    private void uploadPicture(String pictureId, XiaoshengchuVerifyEntity xscInfo, String pictureBasse64, String pictureName) {
        Logger.debug("updatePicToWeb", "oid = " + pictureId);

        if (requestHelper.isNetworkAvailable()) {
            sendUploadRequest(pictureId, xscInfo, pictureBasse64, pictureName);
        } else {

            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
        }
    }

    /**
     * Builds the request for service code "YSX002". The parameters are turned into a list of maps,
     * that list is serialized into a RequestData, and the RequestData is serialized again under
     * "data" beside an empty "key".
     */
    private void sendUploadRequest(String pictureId, XiaoshengchuVerifyEntity xscInfo, String pictureBase64, String pictureName) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", pictureId);
        // The student id comes from the verify entity passed in, not from the submitted info.
        param.put("studentId", xscInfo.getStuid());

        param.put("materialBase64", pictureBase64);
        param.put("imageName", pictureName);

        // The same type value "1" is sent with the submit request in submitCheckHouse.
        param.put("type", "1");// 房屋材料

        List<Map<String, String>> myArrayList = CommonUtils.toSingleEntryMaps(param);
        RequestData rd = CommonUtils.createRequestWithNewId("YSX002", new com.google.gson.Gson().toJson(myArrayList));

        // 获取 map集合
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new com.google.gson.Gson().toJson(rd));

        // Task code 16 routes the reply to the upload branch of handleMessage, where the pending
        // picture fields become a list entry.
        ServerRequest loadTask = new ServerRequest(this, "", map, handler, 16, AppConstants.MODE_ONE, true, "正在上传图片...");
        loadTask.start();
    }

    /**
     * Sends service code "YSX003" with only the attachment id. The reply comes back under task
     * code 16's neighbour 17, which removes the entry at selectedIndex.
     */
    private void sendDeleteRequest(String pictureId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", pictureId);

        List<Map<String, String>> myArrayList = CommonUtils.toSingleEntryMaps(param);
        RequestData rd = CommonUtils.createRequestWithNewId("YSX003", new com.google.gson.Gson().toJson(myArrayList));
        // 获取 map集合

        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new com.google.gson.Gson().toJson(rd));

        ServerRequest loadTask = new ServerRequest(this, "", map, handler, 17, AppConstants.MODE_ONE, true, "正在删除图片...");
        loadTask.start();
    }

    /**
     * Does nothing when no picture is attached. Otherwise it sets state "1" and sends service code
     * "YSX013" with the student id and type "1". Its reply comes back under task code 18, which
     * closes the screen.
     */
    private void submitCheckHouse(String studentId) {

        if (attachments.size() == 0) {
            return;
        }

        submitInfo.setStateFCZM("1");

        Map<String, String> param = new HashMap<String, String>();
        param.put("studentId", studentId);

        param.put("type", "1");// 房屋材料

        List<Map<String, String>> myArrayList = CommonUtils.toSingleEntryMaps(param);
        RequestData rd = CommonUtils.createRequestWithNewId("YSX013", new com.google.gson.Gson().toJson(myArrayList));
        // 获取 map集合

        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new com.google.gson.Gson().toJson(rd));

        ServerRequest loadTask = new ServerRequest(this, "", map, handler, 18, AppConstants.MODE_ONE, true, "正在删除图片...");
        loadTask.start();
    }

    // popupwindow点击监听
    private class PhotoOptionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.take_photo: {
                // The camera path needs mounted external storage, because the shot is written
                // under imageDir.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    pictureId = UUID.randomUUID().toString();
                    pictureName = pictureId.substring(0, 7) + ".jpg";
                    picturePath = imageDir + pictureId + ".jpg";
                    // The target file is created first, and its URI is passed as EXTRA_OUTPUT so
                    // the camera writes the full image there instead of returning it in the
                    // result.
                    if (CommonUtils.createFileIfAbsent(picturePath)) {
                        // 启动相机拍照
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
                        startActivityForResult(intent, 1);
                    } else {
                        // When the file cannot be created, the pending fields are cleared so no
                        // stale path is used for a later upload.
                        pictureId = "";
                        pictureName = "";
                        picturePath = "";
                        BaseToast.showToastNotRepeat(YouShengXiaoCheckHouse_Step2Activity.this, "拍照上传出错", 2000);
                    }
                } else {
                    BaseToast.showToastNotRepeat(YouShengXiaoCheckHouse_Step2Activity.this, "sd卡不可用，请重新安装sd卡", 2000);
                }
            }
                break;

            case R.id.select_photo: {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The gallery pick asks only for images. Its result URI is resolved to a file
                    // path by getPicturePath.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 3);
                } else {
                    BaseToast.showToastNotRepeat(YouShengXiaoCheckHouse_Step2Activity.this, "sd卡不可用，请重新安装sd卡", 2000);
                }
            }
                break;

            default:
                break;
            }

        }

    }
}
