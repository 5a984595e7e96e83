/*
 * Hosts a web page in the shared web view from BaseAbsVer3 and carries out the native actions the
 * page asks for: picking or capturing an image, showing images in a pager, choosing certificates,
 * and opening work-item detail screens. Page requests arrive as maps in valueRequest and
 * jumpRequest, which store the page's callback name in jsMethod and then open a popup or start a
 * child activity. Results return through onActivityResult. Images are decoded, converted to Base64
 * and sent to the page through handler message 17, while certificate choices are merged into
 * certificatesMap under their zzKey and returned as JSON. An uploadPicPanel or lookZJFile request
 * has to set attachment first, or a certificate result is dropped.
 */
package com.pelrinex.citytoken.ui.activity.abs;


import com.pelrinex.citytoken.util.AppConstants;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.pelrinex.citytoken.ui.activity.MyInfo.AbsMyWorkDetailVer1Activity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyBanshiDetailActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleMessage serves as the Handler.Callback entry point, and onCreate registers the activity as
 * its own page-finish listener.
 */
public class AbsXiaoShengChuVer1Activity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener, BaseAbsVer3.PageFinishListener {

    /**
     * 返回按钮
     */
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backTv;

    /**
     * The web view is added to this container in onCreate and removed from it in onDestroy.
     */
    @ViewInject(id = R.id.abs_webview)
    private LinearLayout webViewContainer;

    /**
     * Passed to setBrowserCoreListener together with the title bar, the container and the progress
     * layout.
     */
    @ViewInject(id = R.id.ll_jiazai)
    private LinearLayout loadingLayout;

    @ViewInject(id = R.id.progressDialog)
    private LinearLayout progressLayout;

    /**
     * Created lazily by whichever of showPhotoPopup, launchCamera, pickPhoto or openCertificates
     * runs first. The last three dismiss it before starting their own activity.
     */
    private PhotoPopupWindow photoPopup;
    /**
     * Built once when the class loads, from the external storage root. It ends in a separator so a
     * file name can be appended directly, as launchCamera does.
     */
    private static final String UPLOAD_DIR = Environment
            .getExternalStorageDirectory()
            .getPath()
            + File.separator
            + ".citytoken"
            + File.separator
            + "oneCardImg"
            + File.separator
            + "upload" + File.separator;
    /**
     * Holds the current certificate context: the zzKey from the page and isMe, which is always set
     * to "1" here. openCertificates and result 23 use its zzKey as the key into certificatesMap.
     */
    private AttachmentEntity attachment;

    /**
     * Maps each zzKey to the certificate list the certificate screen last returned. Its checked
     * flags are changed by the merge in onActivityResult and cleared by zjDelete.
     */
    private Map<String, List<OneCardCertificatesEntity>> certificatesMap = new HashMap<String, List<OneCardCertificatesEntity>>();
    /**
     * Receives the list from the latest certificate result. valueRequest and openCertificates
     * declare locals with the same name that hide this field.
     */
    private List<OneCardCertificatesEntity> certificates = new ArrayList<OneCardCertificatesEntity>();
    /**
     * Base64 of the last decoded image, read by handleMessage for message 17. It is reset to empty
     * when there is no network.
     */
    private String imageBase64 = "";
    /**
     * The file the camera writes to, which is read back on result 1. It is set to empty when the
     * file cannot be created.
     */
    private String tmpPicPath = "";
    private String requestUuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);
        // The title bar has to be found before initTitle, because initTitle passes it to
        // initTitleFunc.
        title_bar = (TitleBar) this.findViewById(R.id.title_bar);
        title_bar.setLeftImage1Visibility(View.GONE);
        initTitle();
        // mTitle is applied only when it is not blank; otherwise the title bar keeps its existing
        // text.
        if (!StringUtils.isBlank(mTitle))
            title_bar.setTitle(mTitle);
        setmOnPageFinishListener(this);
        setBrowserCoreListener(title_bar, webViewContainer, loadingLayout, progressLayout);
        webViewContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 16 clears the web view's back history. Message 17 hands the latest image to the
        // page.
        switch (msg.what){
            case 16:{
                webView.clearHistory();
                break;
            }
            case 17:{
				// Builds a JSON object around the Base64 text, then calls jsMethod with it. For
				// example, jsMethod "cb" and Base64 "abc" give the call cb({"imgBase64":"abc"}).
				String resultSaveJson = "{\"imgBase64\":\""+ imageBase64 +"\"}";
                webView.loadJavaScript(jsMethod + "(" + resultSaveJson + ")");
                break;
            }
            default:
                break;

        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                backEvent();
                break;
            case R.id.left_function_text_1:{
                // The clearSession() call is queued into the page before the activity finishes.
                webView.loadJavaScript("clearSession()");
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 功能说明：value对应方法
     *
     * @param urlList
     * @param jsonMap
     * @param url
     * @return boolean
     */

    @Override
    protected boolean valueRequest(List<String> urlList, Map<String, String> jsonMap, String url) {
        // The base handling runs first. A null or empty map returns true; every other path returns
        // false after dispatching on valueType.
        super.valueRequest(urlList, jsonMap, url);
        if (jsonMap == null || jsonMap.size() == 0)
            return true;
        // 获取valueType的值
        String value = jsonMap.get("valueType");
        Logger.log("fw", "valueTypeValue==>" + value);
        // Stores the callback and builds an attachment keyed by the zzKey from popData, then shows
        // the photo popup. Every pick or capture that follows reports to this callback.
        if ("uploadPicPanel".equals(value)) {
            // 上传图片弹出框
            String popData = jsonMap.get("popData");
            // 回调方法名称
            jsMethod = jsonMap.get("callBackMethod");
            attachment = new AttachmentEntity();
            attachment.setZzKey(JSONUtils.getString(popData, "zzKey", ""));
            attachment.setIsMe("1");
            showPhotoPopup(attachment);
        } else if ("imageView".equals(value)) {// 轮播图片
            // pics must be a JSON array of objects. If an element is missing imgUrl, get throws,
            // the catch ends the loop, and the URLs collected so far are still shown.
            ArrayList<String> imgUrls = new ArrayList<String>();
            String pics = jsonMap.get("pics");
            try {
                JSONArray jsonArray = new JSONArray(pics);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = (JSONObject) jsonArray.get(j);
                    imgUrls.add(object.get("imgUrl") + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (imgUrls.size() > 0) {
                Intent intent = new Intent(AbsXiaoShengChuVer1Activity.this,
                        ImagePagerActivity.class);
                intent.putExtra("image_urls", imgUrls);
                intent.putExtra("image_index", 1);
                startActivity(intent);
            }

        } else if ("zjDelete".equals(value)) {
            // If no list is stored for the zzKey, this returns false without changing anything.
            // Otherwise only the first entry whose uuid matches and is checked gets unchecked;
            // matching entries that are unchecked are skipped and the search goes on.
            String params = jsonMap.get("params");
            String uuid = JSONUtils.getString(params, "uuid", "");
            String zzKey = JSONUtils.getString(params, "zzKey", "");
            List<OneCardCertificatesEntity> certificates = certificatesMap
                    .get(zzKey);
            if (certificates == null)
                return false;
            // 只取消第一个匹配且已选中的证件
            for (OneCardCertificatesEntity oneCardCertificatesEntity : certificates) {
                if (oneCardCertificatesEntity.getUuid().equals(uuid)) {
                    if (oneCardCertificatesEntity.isChecked()) {
                        oneCardCertificatesEntity.setChecked(false);
                        break;
                    }
                }
            }

        }
        return false;
    }

    /***
     * 功能说明：jump对应的方法
     *
     * @param jsonMap
     */

    @Override
    protected boolean jumpRequest(Map<String, String> jsonMap) {
    	String params;
        // Same pattern as valueRequest: the base handling runs first, and a null or empty map
        // returns true.
        super.jumpRequest(jsonMap);
        if (jsonMap == null || jsonMap.size() == 0)
            return true;
        String json;
        // 获取jumpType的值
        String value = jsonMap.get("jumpType");
        Logger.log("fw", "jumpTypeValue==>" + value);
        // takePhoto and takeCamera only store the callback and then open the gallery or the camera
        // directly, without the popup.
        if ("takePhoto".equals(value)) {// 从照片选择
            // 拍照或者从相册参数
            params = jsonMap.get("params");
            // 回调方法名称
            jsMethod = jsonMap.get("callBackMethod");
            pickPhoto(null);
        } else if ("takeCamera".equals(value)) {// 拍照
            // 拍照或者从相册参数
            params = jsonMap.get("params");
            // 回调方法名称
            jsMethod = jsonMap.get("callBackMethod");
            launchCamera(null);
        } else if ("lookZJFile".equals(value)) {
            // 查看证件档案参数
            params = jsonMap.get("params");
            // 回调方法名称
            jsMethod = jsonMap.get("callBackMethod");
            // Sets the attachment from the params zzKey and goes straight to the certificate
            // screen. This also lets a later result 23 be merged.
            attachment = new AttachmentEntity();
            attachment.setZzKey(JSONUtils.getString(params, "zzKey", ""));
            attachment.setIsMe("1");
            openCertificates(null, "");
        } else if ("bsDetail".equals(value)) {
            // bsls holds JSON whose result.data is an array. The loop picks the first element
            // whose backlogId equals bsid. For example, with bsid "42" and data
            // [{"backlogId":"7"},{"backlogId":"42","status":"5"}], the second element is chosen,
            // and linkUrl keeps that element's whole JSON text.
            String detailParams = jsonMap.get("params");
            String res = JSONUtils.getString(detailParams, "bsls", "");
            // 获取当前想要查看的办事id
            String bsid = JSONUtils.getString(detailParams, "bsid", "");
            Logger.log("fw", "bsid--->" + bsid);
            // data
            res = JSONUtils.getString(res, "result", "");
            res = JSONUtils.getString(res, "data", "");
            String status = "";
            String linkUrl = "";
            String oid = "";
            String workName = "";
            String applyName = "";
            try {
                JSONArray array = new JSONArray(res);
                for (int i = 0; i < array.length(); i++) {
                    json = array.getString(i);
                    if (bsid.equals(JSONUtils.getString(json, "backlogId", ""))) {
                        linkUrl = json;
                        status = JSONUtils.getString(json, "status", "");
                        oid = JSONUtils.getString(json, "oid", "");
                        workName = JSONUtils.getString(json, "workName", "");
                        applyName = JSONUtils.getString(json, "applyName", "");
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A blank linkUrl means there was no match or parsing failed. The user sees a toast
            // and the method returns true.
            if (StringUtils.isBlank(linkUrl)) {
                BaseToast.showToastNotRepeat(AbsXiaoShengChuVer1Activity.this, "暂无此办事项进度",
                        2000);
                return true;
            }
            Logger.log("fw", "status==>" + status);
            // A status of "0" or "5" leads to the progress page; any other status, including
            // empty, leads to MyBanshiDetailActivity, which receives the whole matched element as
            // linkUrl.
            if ("0".equals(status) || "5".equals(status)) {
                // 状态为0或5时跳转到办事进度页面
                Intent intent = new Intent(this,
                        AbsMyWorkDetailVer1Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl",
                        "http://news.portal.example/topic/my_work/html/work_schedule_ems.html");
                bundle.putString("title", "办事进度");
                bundle.putString("titleShowType", "2");
                // caseNo goes straight onto the intent. The bundle added afterwards by putExtras
                // is merged with it, so both sets of extras arrive.
                intent.putExtra("caseNo", bsid);
                bundle.putString("oid", oid);
                bundle.putString("workName", workName);
                bundle.putString("applyName", applyName);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this,
                        MyBanshiDetailActivity.class);
                intent.putExtra("linkUrl", linkUrl);
                intent.putExtra("jsonstr", "");
                intent.putExtra("oid", "");
                startActivity(intent);
            }
        }else if ("sxcQuery".equals(value)) {
            // Opens a new instance of this activity on a URL built from AppConstants.url plus a
            // fixed path, with an empty title and titleShowType "2". The params value is read but
            // not sent.
            params = jsonMap.get("params");
            Intent intent = new Intent(this,
                    AbsXiaoShengChuVer1Activity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl",
                    AppConstants.url("http://172.16.10.249:8080/") + "csl-sxbm/city/kindergarten/xsc/getUserInfo");
            bundle.putString("title", "");
            bundle.putString("titleShowType", "2");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return false;
    }

    /**
     * The popup is created even when entity is null, before the early return. isMe "1" selects the
     * own-user mode, and any other value, including null, turns it off.
     */
    private void showPhotoPopup(AttachmentEntity entity) {
        if (photoPopup == null)
            photoPopup = new PhotoPopupWindow(AbsXiaoShengChuVer1Activity.this,
                    new PhotoClickListener(),"onecard");
        if (entity == null) {
            return;
        }
        if ("1".equals(entity.getIsMe())) {
            photoPopup.setIsMe(true);
        } else {
            photoPopup.setIsMe(false);
        }
        // The popup is only shown when it is not already visible. Each time, a fresh anchor view
        // is inflated and the popup is placed at the bottom.
        if (!photoPopup.isShowing()) {
            View rootView = LayoutInflater.from(AbsXiaoShengChuVer1Activity.this).inflate(
                    R.layout.activity_work_ver1_abs, null);
            photoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 功能说明：拍照
     *
     * @param data
     */
    private void launchCamera(Intent data) {
        // The popup is dismissed first. The method then checks that external storage is mounted
        // and makes sure the target file exists before starting the camera.
        if (photoPopup == null)
            photoPopup = new PhotoPopupWindow(AbsXiaoShengChuVer1Activity.this,
                    new PhotoClickListener(),"onecard");
        photoPopup.dismiss();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(AbsXiaoShengChuVer1Activity.this, "sd卡不可用，请重新安装sd卡",
                    2000);
            return;
        }
        // The file name is fixed, so each capture overwrites the one before it.
        tmpPicPath = UPLOAD_DIR + "zj.jpg";
        // If the file cannot be created, tmpPicPath is cleared so that no stale path is decoded
        // later.
        if (!CommonUtils.createFileIfAbsent(tmpPicPath)) {
            tmpPicPath = "";
            BaseToast.showToastNotRepeat(AbsXiaoShengChuVer1Activity.this, "拍照上传出错",
                    2000);
            return;
        }
        // 启动系统的相机
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE); // action is capture
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(tmpPicPath)));
        // Request code 1 is handled in onActivityResult, which decodes tmpPicPath because the
        // camera writes to that path.
        startActivityForResult(intent, 1);// 用户点击了从照相机获取
    }

    /***
     * 选择图片
     *
     * @param data
     */
    private void pickPhoto(Intent data) {
        // Same storage check as launchCamera. No file is prepared, because the picked image's path
        // comes back in the result intent.
        if (photoPopup == null)
            photoPopup = new PhotoPopupWindow(AbsXiaoShengChuVer1Activity.this,
                    new PhotoClickListener(),"onecard");
        photoPopup.dismiss();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(AbsXiaoShengChuVer1Activity.this, "sd卡不可用，请重新安装sd卡",
                    2000);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        /*
         * 如果朋友们要限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型所有类型则写 image/*
		 */

        startActivityForResult(intent, 3);
    }

    private void openCertificates(Intent data, String code) {
        if (photoPopup == null)
            photoPopup = new PhotoPopupWindow(AbsXiaoShengChuVer1Activity.this,
                    new PhotoClickListener(),"onecard");
        photoPopup.dismiss();
        // Returns silently when no upload or lookZJFile request has set the attachment.
        if (attachment == null) {
            return;
        }
        List<OneCardCertificatesEntity> certificates = certificatesMap
                .get(attachment.getZzKey());
        Intent intent = new Intent(AbsXiaoShengChuVer1Activity.this,
                CertificatesActivity.class);
        Bundle bundle = new Bundle();
        // The stored list for the zzKey goes to the certificate screen. It is null the first time
        // a key is used, before any result has been stored.
        bundle.putSerializable("zjCode",
                (Serializable) certificates);
        bundle.putString("isOneself", attachment.getIsMe());
        bundle.putString("zjzKey", attachment.getZzKey());
        intent.putExtras(bundle);
        startActivityForResult(intent, 23);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. super.onActivityResult runs after the switch,
        // except when case 23 returns early.
        if (resultCode == RESULT_OK) {
            String picturePath;
            Bitmap orgImg;
            switch (requestCode) {
                case 3:
                    // The gallery image path is resolved from the returned intent, and a sampled
                    // bitmap is decoded from it. A null bitmap shows a toast asking the user to
                    // choose a picture.
                    picturePath = imageUtil.getPathFromIntent(this, data);
                    Logger.log("fw", "picturePath = " + picturePath);
                    orgImg = imageUtil.decodeSampledBitmap(picturePath);
                    if (orgImg != null) {
                        requestUuid = UUID.randomUUID().toString();
                        // Without a network, imageBase64 is cleared and nothing is sent to the
                        // page.
                        if (commUtils.isNetworkAvailable()) {
                            imageBase64 = ImageStore.bitmapToBase64(orgImg);
                            // imageBase64 is assigned before message 17 is sent, because
                            // handleMessage reads the field rather than anything carried in the
                            // message.
                            Message message = new Message();
                            message.what = 17;
                            mHandler.sendMessage(message);
                        } else {
                            imageBase64 = "";
                            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
                        }
                    } else {
                        BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    }
                    break;
                case 1:
                    Logger.log("fw", "tmpPicPath==>" + tmpPicPath);
                    // Decodes the file the camera wrote. An empty path or a failed decode shows a
                    // toast and leaves the page without a callback.
                    orgImg = imageUtil.decodeSampledBitmap(tmpPicPath);
                    if (orgImg == null) {
                        BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
                        break;
                    }
                    requestUuid = UUID.randomUUID().toString();
                    if (commUtils.isNetworkAvailable()) {
                        imageBase64 = ImageStore.bitmapToBase64(orgImg);
                        Message message = new Message();
                        message.what = 17;
                        mHandler.sendMessage(message);
                    } else {
                        imageBase64 = "";
                        BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
                    }
                    break;
                case 23:
                    // Merges the returned certificates into the stored list. For example, stored
                    // [A checked, B unchecked] and returned [A unchecked, B checked, C checked]
                    // change the stored list to A unchecked and B checked. C is not added, the
                    // page receives [B, C], and zjIds ends up with 2 entries.
                    certificates = (List<OneCardCertificatesEntity>) data
                            .getSerializableExtra("zjCode");
                    if (certificates == null)
                        return;
                    if (attachment == null) {
                        return;
                    }
                    List<OneCardCertificatesEntity> currentCertificates = certificatesMap
                            .get(attachment.getZzKey());
                    List<OneCardCertificatesEntity> zjIds = new ArrayList<OneCardCertificatesEntity>();
                    List<OneCardCertificatesEntity> returnZjIds = new ArrayList<OneCardCertificatesEntity>();// 返回给前台的证件code
                    // returnZjIds collects every checked entry of the returned list, whatever was
                    // stored before. That list is what the page receives.
                    for (OneCardCertificatesEntity oneCardCertificatesEntity : certificates) {
                        if (oneCardCertificatesEntity.isChecked())
                            returnZjIds.add(oneCardCertificatesEntity);// 用于返回给前台携带的值
                        // When nothing is stored for the key yet, the returned list itself is
                        // stored below, and only its checked entries count as changes.
                        if (currentCertificates == null) {
                            if (oneCardCertificatesEntity.isChecked())
                                zjIds.add(oneCardCertificatesEntity);
                            continue;
                        }
                        // Entries are matched by code. A checked flag is copied onto the stored
                        // entry only when it differs, and each copy is recorded in zjIds, which is
                        // only logged.
                        for (OneCardCertificatesEntity certificatesEntity : currentCertificates) {
                            if (certificatesEntity.getCode().equals(
                                    oneCardCertificatesEntity.getCode())) {
                                if (oneCardCertificatesEntity.isChecked()
                                        && !certificatesEntity.isChecked()) {
                                    zjIds.add(oneCardCertificatesEntity);
                                    certificatesEntity.setChecked(true);
                                } else if (!oneCardCertificatesEntity
                                        .isChecked()
                                        && certificatesEntity.isChecked()) {
                                    zjIds.add(oneCardCertificatesEntity);
                                    certificatesEntity.setChecked(false);
                                }
                            }
                        }

                    }
                    if (currentCertificates == null)
                        certificatesMap.put(attachment.getZzKey(), certificates);
                    else
                        certificatesMap.put(attachment.getZzKey(),
                                currentCertificates);
                    Logger.log("fw", "zjIds.size()=" + zjIds.size());
                    // The page callback receives the checked certificates as a JSON array, or []
                    // when none are checked.
                    webView.loadJavaScript(jsMethod + "("
                            + gson.toJson(returnZjIds) + ")");
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes the popup's take, select and preview buttons to the three launch methods. The data
     * field stays null and is passed through unchanged.
     */
    private class PhotoClickListener implements View.OnClickListener {
        Intent data = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.take_photo:
                    launchCamera(data);
                    break;
                case R.id.select_photo:
                    pickPhoto(data);
                    break;
                case R.id.yulan_photo:
                    openCertificates(data, "");
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Called from onCreate after title_bar has been assigned. Subclasses can override it to set up
     * a different title.
     */
    protected void initTitle() {
        initTitleFunc(title_bar, this);
    }

    @Override
    public void onDestroy() {
        // The web view is removed from the container after the base teardown, guarded against
        // either being null.
        super.onDestroy();
        if (webView != null && webViewContainer != null)
            webViewContainer.removeView(webView);
    }

    /**
     * Registered as the page-finish listener in onCreate. It does nothing and returns null.
     */
    @Override
    public String onPageFinish(String url) {
        return null;
    }
}
