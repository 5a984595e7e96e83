/*
 * Hosts a hybrid one-card application screen: a web page loaded into the inherited WebView drives
 * the flow, and native code answers its requests. Page scripts call OneCardJsComponents.onExec,
 * which stores the page's callback name in the shared jsMethod field and either starts a server
 * request, opens the camera, gallery or certificate viewer, or posts a message to mHandler. Server
 * replies and upload results come back through handleMessage, keyed by msg.what, which pushes the
 * data into the page with loadJavaScript. attachmentEntity holds the attachment the page last
 * acted on and must be set before a photo result can be uploaded. backStatu decides whether Back
 * navigates the web history or closes the screen.
 */
package com.pelrinex.citytoken.ui.activity.OneCardSolution;

import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.RequestManager2;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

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
 * 个人City Token一卡通页面
 */
public class OneCarHomeActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener,RequestManager2.JsOperationListener{

    /**
     * Holds the inherited webView. onCreate adds it, the refresh button removes and re-adds it,
     * and onDestroy detaches it before the view is destroyed.
     */
    private  LinearLayout  webViewContainer;

    /**
     * Opens the certificate viewer through lookZJFile with key "1", which uses request code 21.
     */
    @ViewInject(id=R.id.view_pic,listenerName="onClick",methodName="onClick")
    private ImageView view_pic;

    @ViewInject(id=R.id.take_photo,listenerName="onClick",methodName="onClick")
    private ImageView take_photo;

    @ViewInject(id=R.id.select_photo,listenerName="onClick",methodName="onClick")
    private ImageView select_photo;

    /**
     * Loading spinner. The page callbacks show it only while a page is loading with the network
     * available, and the refresh button also shows it.
     */
    @ViewInject(id=R.id.progressDialog)
    private LinearLayout progressDialog;

    /**
     * Panel shown in place of the web content when verifyInfo reports no network. The page
     * callbacks and the refresh button switch its visibility.
     */
    @ViewInject(id=R.id.ll_jiazai)
    private LinearLayout ll_jiazai;

    @ViewInject(id=R.id.back_tv,listenerName="onClick",methodName="onClick")
    private TextView back_tv;

    /**
     * Hides everything except the spinner and reloads the page from scratch.
     */
    @ViewInject(id=R.id.refresh,listenerName="onClick",methodName="onClick")
    public Button refresh;

    /**
     * Worked out once, when the class loads, from the external storage root. It ends with a
     * separator, so takePhoto appends the file name directly.
     */
    private static final String CAMERA_IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator +
            ".citytoken" + File.separator + "oneCardImg" + File.separator + "upload" + File.separator;
    /**
     * Given a fresh random UUID each time a photo result is processed in onActivityResult.
     */
    private String tmpPicId = "";
    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult case 1. It is
     * reset to "" when the target file cannot be created.
     */
    private String tmpPicPath = "";
    /**
     * A random UUID created once per onCreate. It is sent to the page as workSubmitId when the
     * page asks for one_card_init.
     */
    private String aoid = "";
    /**
     * Keeps the serviceId most recently passed to loadApplyInfo by the one_card_material request.
     */
    private String affairid = "";

    /**
     * 多张证件
     */
    private Map<String, List<OneCardCertificatesEntity>> zjls = new HashMap<String, List<OneCardCertificatesEntity>>();

    /**
     * The attachment the page last selected. It is replaced by the one_card_id, one_card_photo,
     * one_card_file and one_card_clpop actions. While it is null, lookZJFile does nothing and a
     * photo result shows an error toast instead of uploading. Its id becomes the upload target.
     */
    private AttachmentEntity attachmentEntity;

    /**
     * Shown by submitApply and dismissed when message 50 arrives, so it covers exactly one submit
     * round trip.
     */
    private LoadingDialog smartXYProgressDialog;

    /**
     * 选择图片方式的弹窗
     */
    private PhotoPopupWindow selectPhotoPopupWindow;

    /**
     * Rebuilt from scratch on every message 19 and then serialized back to the page.
     */
    private ArrayList<AttachmentEntity> mDatas = new ArrayList<>();

    /**
     * Sends photo uploads. Because this activity is registered as its listener in onCreate,
     * results return through doOperation.
     */
    private RequestManager2 mserRequestUtil;
    /**
     * 禁止返回上一页
     * "0"：不禁止  ， "1" ：禁止
     */
    private String backStatu = "0";
    /**
     * The request helper and its listener are set up first, so uploads started later always have
     * somewhere to report. The JS component is registered under "oneCardComponents", which is the
     * name page scripts use to reach OneCardJsComponents.onExec.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_one_car_home);
        mserRequestUtil = new RequestManager2(this);
        mserRequestUtil.setListener(this);

        smartXYProgressDialog = new LoadingDialog(this, "提交中...", false, "");
        // A new id is made for each activity instance, so every screen opening gets its own
        // workSubmitId.
        aoid = UUID.randomUUID().toString();

        webViewContainer = (LinearLayout) findViewById(R.id.onecard_webview);
        String url = "http://portal.example/spa/yd/";
        webView.loadUrl(url);
        webView.registerComponents("oneCardComponents", new OneCardJsComponents());
        webViewContainer.addView(webView);
        // Both page start and page finish re-check the network, so the offline panel can appear or
        // clear on each load.
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning false lets the WebView itself load every URL the page navigates to.
                return false;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                //内核开始加载页面后的回调
                if(!verifyInfo()){
                    webViewContainer.setVisibility(View.GONE);
                    ll_jiazai.setVisibility(View.VISIBLE);
                    progressDialog.setVisibility(View.GONE);
                }else {
                    webViewContainer.setVisibility(View.VISIBLE);
                    ll_jiazai.setVisibility(View.GONE);
                    progressDialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                //内核页面加载完成后的回调
                if(!verifyInfo()){
                    webViewContainer.setVisibility(View.GONE);
                    ll_jiazai.setVisibility(View.VISIBLE);
                    progressDialog.setVisibility(View.GONE);
                }else{
                    webViewContainer.setVisibility(View.VISIBLE);
                    ll_jiazai.setVisibility(View.GONE);
                    progressDialog.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadResource(final WebView view, final String url) {
                //内核加载网页资源后的回调
            }

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
            }

            @Override
            public void onReceivedTitle(final WebView view, final String title) {
                //收到网页标题后的回调
            }

            // Returning false means load errors get no special handling here.
            @Override
            public boolean onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                //内核承载的网页加载出错后的回调,如果处理了该回调,则返回true,否则返回false
                return false;
            }

            @Override
            public boolean onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                return false;
            }
        });
    }

    /**
     * Runs on mHandler's thread for server replies, upload results and page-posted messages. It
     * picks a branch by msg.what and returns false on every path.
     */
    @Override
    public boolean handleMessage(Message msg) {

        super.handleMessage(msg);

        // Messages posted without an obj, such as 39 or the 34 and 35 posted by loadWait, give a
        // null result here.
        ApiResult result = (ApiResult) msg.obj;
        Bundle data = msg.getData();
        // The page callback name is read from the message bundle. A message built in doOperation
        // has no bundle entries, so the name is null there.
        String method = data.getString("jsMethod");

        switch (msg.what) {
            // Reply to loadApplyInfo. On result code 0000 with non-blank data, each appAttList
            // entry becomes an AttachmentEntity. For example, two entries give a two-element array
            // passed to the callback.
            case 19: // 申请材料
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())) {
                    String users = result.getResultData().toString();
                    // Cleared before parsing, so results from earlier requests never mix with the
                    // new list.
                    mDatas.clear();
                    try {
                        JSONObject resultJson = new JSONObject(users);
                        JSONArray  jsonArray = resultJson.getJSONArray("appAttList");

                        // A missing key in any entry throws JSONException and stops the loop.
                        // Entries added before that point stay in mDatas and are still sent to the
                        // page.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AttachmentEntity entity = new AttachmentEntity();
                            entity.setId(jsonObject.getString("id"));
                            entity.setAppAttId(jsonObject.getString("appAttId"));
                            entity.setAppAttName(jsonObject.getString("appAttName"));
                            entity.setZzKey(jsonObject.getString("zzKey"));
                            entity.setHasDzzz(jsonObject.getString("hasDzzz"));
                            mDatas.add(entity);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.loadJavaScript(method +"("+gson.toJson(mDatas)+")");
                }else{
                    // On failure the callback still runs, with an empty array, so the page is
                    // never left without an answer.
                    webView.loadJavaScript(method +"([])");
                    BaseToast.showToastNotRepeat(this, "信息获取失败...",2000);

                }
                break;


            // Shared by the address and area requests. The reply data is inserted raw as the call
            // argument: data {"a":1} with callback cb becomes cb({"a":1}).
            case 36: // 地址、行政区域
            {
                if ("0000".equals(result.getResultCode())) {
                    webView.loadJavaScript(method +"("+result.getResultData()+")");
                }else{
                    // Result code 2001 skips the toast but still sends the empty array.
                    if(!"2001".equals(result.getResultCode())) {
                        BaseToast.showToastNotRepeat(this, "信息获取失败...",2000);
                    }
                    webView.loadJavaScript(method +"([])");
                }
            }
            break;

            // Six different request methods post their replies under this one code. The replies
            // are told apart only by the callback name each request carried.
            case 17: // 字典、婚姻、户籍、单位、认证点、子级区域
            {
                if ("0000".equals(result.getResultCode())) {
                    webView.loadJavaScript(method +"("+result.getResultData()+")");
                }else{
                    webView.loadJavaScript(method +"([])");
                }
            }
            break;
            case 39: // 初始化用户信息
            {
                // TmpUser reads the app's current user fields when it is created. Gson sends them
                // with workSubmitId to the fixed page function one_card_init, not to a callback
                // name.
                TmpUser user = new TmpUser();
                webView.loadJavaScript("one_card_init("+gson.toJson(user)+")");
            }
            break;
           // Submit reply. The progress dialog is closed first. On 0000 the callback gets '1' with
           // the result data, and backStatu becomes "1" so Back then closes the screen. Otherwise
           // it gets '0' with the message, for example cb('0','msg').
           case 50: // 提交申请
               if (smartXYProgressDialog != null && smartXYProgressDialog.isDialogShowing()) {
                   smartXYProgressDialog.dismissDialog();
               }
               if ("0000".equals(result.getResultCode())) {
                   backStatu = "1";
                   webView.loadJavaScript(method +"('1','"+result.getResultData()+"')");
               }else{
                   backStatu = "0";
                   webView.loadJavaScript(method +"('0','"+result.getResultMessage()+"')");
               }
            break;

           // Upload reply from doOperation. Its bundle has no callback name, so this branch calls
           // the fixed page function getObjectId.
           case RequestManager2.MSG_UPLOAD_MATERIAL: // 上传图片
           {
               Logger.log("fw", "MSG_UPLOADPIC");
               if ("0000".equals(result.getResultCode())) {
                   if(StringUtils.isBlank(result.getResultData())){
                       // Blank data on a 0000 result returns without calling the page at all.
                       return false;
                   }

                   Logger.log("fw", "MSG_UPLOADPIC");

                   String users = result.getResultData().toString();

                   // A missing objectId defaults to "". It is wrapped as the contentName of a
                   // one-element list, so the page receives an array such as
                   // [{"contentName":"id"}] as Gson renders it.
                   String objectId = JSONUtils.getString(users, "objectId", "");

                   List<OneCardCertificatesEntity> list = new ArrayList<>();

                   OneCardCertificatesEntity entity = new OneCardCertificatesEntity();

                   entity.setContentName(objectId);

                   list.add(entity);

                   webView.loadJavaScript("getObjectId(" + gson.toJson(list) + ")");

               }
           }
           break;
        }
        return false;
    }

    /**
     * The superclass handles the request first. An empty or null map returns true at once. For
     * getPageParams, the page's callBackMethod overwrites the shared jsMethod and receives
     * page_params wrapped in single quotes.
     */
    @Override
    protected boolean valueRequest(List<String> listParams,
                                   Map<String, String> mapParams,
                                   String methodName) {
        super.valueRequest(listParams, mapParams, methodName);
        if (mapParams == null || mapParams.size() == 0) {
            return true;
        }
        String valueType = mapParams.get("valueType");
        Logger.log("fw","Child_valueTypeValue==>" + valueType);
        if("getPageParams".equals(valueType)){
            jsMethod = mapParams.get("callBackMethod");
            webView.loadJavaScript(jsMethod+"('"+page_params+"')");
        }else if("".equals(valueType)){

        }else if("".equals(valueType)){

        }
        return false;
    }

    /**
     * The superclass runs first, and empty or null params return true. Only finishView acts here,
     * by closing the activity.
     */
    @Override
    protected boolean jumpRequest(Map<String, String> params) {
        super.jumpRequest(params);
        if (params == null || params.size() == 0) {
            return true;
        }
        //jumpType   进行跳转的类型值,  finishView:关闭当前页面
        String jumpType = params.get("jumpType");
        Logger.log("fw","Child_jumpTypeValue==>" + jumpType);

        //处理相关事件
        if("finishView".equals(jumpType)){
            finish();
        }else if("".equals(jumpType)){

        }else if("".equals(jumpType)){
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                // With web history and backStatu "0", Back steps back in the page. With "1", set
                // after a successful submit, it closes the screen. With no history it always
                // closes.
                if(webView.canGoBack()){
                  if("0".equals(backStatu)){
                      webView.goBack();
                  }else if("1".equals(backStatu)){
                      finish();
                  }
                }else{
                    finish();
                }

                break;
            case R.id.refresh:{
                // The container is emptied before the same webView is added again. An Android view
                // can have only one parent, so adding it while still attached would throw.
                webViewContainer.setVisibility(View.GONE);
                ll_jiazai.setVisibility(View.GONE);
                progressDialog.setVisibility(View.VISIBLE);
                webViewContainer.removeAllViews();
                String url = "http://portal.example/spa/yd/";
                webView.loadUrl(url);
                webViewContainer.addView(webView);
            }
            break;

            case R.id.select_photo:
            {
             // Passing null works because the intent argument is not read in the shown photo
             // methods.
             selectPhoto(null);
            }break;
            case R.id.take_photo:
            {
              takePhoto(null);
            }
            break;
            case R.id.view_pic:
            {
                lookZJFile(null,"1");
            }break;
            default:
                break;
        }
    }

    /**
     * takePhoto
     * @param intent
     */
    private void takePhoto(Intent intent) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
        }
        selectPhotoPopupWindow.dismiss();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
            return;
        }
        // The file name is fixed, so each capture overwrites the previous one.
        tmpPicPath = CAMERA_IMAGE_SAVE_PATH + "zj.jpg";
        // If the file cannot be created, the path is cleared and the camera is not launched.
        if (!CommonUtils.createFileIfAbsent(tmpPicPath)) {
            tmpPicPath = "";
            BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
            return;
        }
        //启动摄像机
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));
        startActivityForResult(intentCamera, 1);
    }

    /**
     * selectPhoto
     * @param intent
     */
    private void selectPhoto(Intent intent) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
        }
        selectPhotoPopupWindow.dismiss();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
            return;
        }
        //启动图库
        Intent intentPhoto = new Intent(Intent.ACTION_PICK);
        intentPhoto.setType("image/*");
        startActivityForResult(intentPhoto, 3);
    }

    /**
     * 查看证件
     * @param intent
     * @param key
     */
    private void lookZJFile(Intent intent,String key) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
        }
        selectPhotoPopupWindow.dismiss();
        if (attachmentEntity == null) {
            return;
        } else {
            Logger.log("fw","attachmentEntity.getZzKey()=" + attachmentEntity.getZzKey());
            List<OneCardCertificatesEntity> zjCode = zjls.get(attachmentEntity.getZzKey());
            Intent certificatesIntent = new Intent(this, CertificatesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("zjCode", (Serializable) zjCode);
            bundle.putString("isOneself",attachmentEntity.getIsMe());
            bundle.putString("zjzKey", attachmentEntity.getZzKey());
            certificatesIntent.putExtras(bundle);
            if("2".equals(key)) {
                startActivityForResult(certificatesIntent, 23);
            }else  if("1".equals(key))  {
                startActivityForResult(certificatesIntent, 21);
            }
        }
    }

    /**
     * Only RESULT_OK results for codes 1 and 3 are handled here. Every result, including 21 and
     * 23, then goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            //判断相应请求码 就可以判断当前请求是拍照(1)还是选择本地照片(3)了
            switch (requestCode) {
                case 1:
                    Logger.log("fw", "tmpPicPath==>" + tmpPicPath);
                    //对图片进行缩小
                    bitmap = imageUtil.decodeSampledBitmap(tmpPicPath);
                    tmpPicId = UUID.randomUUID().toString();

                    // An upload needs both a decoded bitmap and a chosen attachment, because the
                    // attachment id names the server material.
                    if (bitmap == null || attachmentEntity == null) {
                        BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
                    } else if (commUtils.isNetworkAvailable()) {
                        String base64 = ImageStore.bitmapToBase64(bitmap);
                        // The image goes up as base64. jsMethod is whatever the most recent page
                        // call set, which may differ from the call that started the photo.
                        mserRequestUtil.uploadMaterial(attachmentEntity.getId(), base64, jsMethod);
                    } else {
                        BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络",2000);
                    }

                    break;
                case 3:
                    // The path comes from the picker's returned intent. If the image cannot be
                    // decoded or no attachment is set, the user is asked to pick an image.
                    String picturePath = ImageStore.getPathFromIntent(this, data);
                    Logger.log("fw", "picturePath = " + picturePath);
                    //对本地文件进行缩小
                    bitmap = imageUtil.decodeSampledBitmap(picturePath);
                    if (bitmap == null || attachmentEntity == null) {
                        BaseToast.showToastNotRepeat(this, "请选择图片上传~",2000);
                    } else {
                        tmpPicId = UUID.randomUUID().toString();

                        if (commUtils.isNetworkAvailable()) {
                            String base64 = ImageStore.bitmapToBase64(bitmap);
                            //上传图片
                            mserRequestUtil.uploadMaterial(attachmentEntity.getId(), base64, jsMethod);
                        } else {
                            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络",2000);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 获取字典数据
     */
    public void getDictionaries() {
        Map<String,String> params = new HashMap<String,String>();

        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);

        RequestData requestData =
                CommonUtils.createRequestWithNewId("L1003", new Gson().toJson(listParams));

        params = new HashMap<String,String>();
        params.put("key", "YOUR_API_KEY");
        params.put("data", new Gson().toJson(requestData));

        new ServerRequest(this, "", params, mHandler, 17, AppConstants.MODE_ONE,
                false, "信息获取中...",jsMethod)
                .send();
    }

    /**
     * 申请详情
     * @param serviceId
     */
    private void loadApplyInfo(String serviceId) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("serviceId", serviceId);

        params.put("idcard", app.getIdCard());

        List<Map<String, String>> listParam = CommonUtils.toSingleEntryMaps(params);

        RequestData requestData = CommonUtils.createRequestWithNewId("L1021", new Gson().toJson(listParam));

        Map<String, String> param = new HashMap<String, String>();

        param.put("key", "");

        param.put("data", new Gson().toJson(requestData));

        new ServerRequest(this, "", param, mHandler, 19,
                AppConstants.MODE_ONE, false, "获取数据...",jsMethod).send();
    }

    /**
     * 根据身份证号获取地址
     */
    private void getAddressByIcard(String idcard) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("idcard",idcard);
        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData =
                CommonUtils.createRequestWithNewId("M0912", new Gson().toJson(listParams));
        params = new HashMap<String,String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 36, AppConstants.MODE_ONE,
                false, "获取数据...",jsMethod)
                .send();
    }

    /**
     * 获取行政区域
     */
    private void getAreaByAreaId(String areaId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("areaId",areaId);
        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData =
                CommonUtils.createRequestWithNewId("M0913", new Gson().toJson(listParams));
        params = new HashMap<String,String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 36, AppConstants.MODE_ONE,
                false, "获取数据...",jsMethod)
                .send();
    }

    /**
     * Receives clicks from the popup's buttons. Its intent field is always null, and the preview
     * button opens the viewer with key "2", which uses request code 23.
     */
    private class PhotoOptionClickListener implements View.OnClickListener {
        Intent intent = null;
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo://调用摄像机拍照
                    takePhoto(intent);
                    break;
                case R.id.select_photo:
                    selectPhoto(intent);
                    break;
                case R.id.yulan_photo:
                    lookZJFile(intent,"2");
                    break;
            }
        }
    }

    /**
     * 获取婚姻状况状况
     */
    private void getMarriageByIdcard(String idcard,String name) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("idcard",idcard);
        params.put("name",name);
        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData =
                CommonUtils.createRequestWithNewId("M0914", new Gson().toJson(listParams));
        params = new HashMap<String,String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 17, AppConstants.MODE_ONE,
                false, "获取数据...",jsMethod)
                .send();
    }

    /**
     * 获取户籍信息
     */
    private void getRegistryByIdcard(String idcard) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("idcard",idcard);
        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData =
                CommonUtils.createRequestWithNewId("M0915", new Gson().toJson(listParams));
        params = new HashMap<String,String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 17, AppConstants.MODE_ONE,
                false, "获取数据...",jsMethod)
                .send();
    }

    /**
     * 获取个人所处单位
     */
    private void getUnitByIcard(String idcards) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("idcards",idcards);
        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData =
                CommonUtils.createRequestWithNewId("L1008", new Gson().toJson(listParams));
        params = new HashMap<String,String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 17, AppConstants.MODE_ONE,
                false, "获取数据...",jsMethod)
                .send();
    }

    /**
     * 根据areaid 获取认证点
     */
    private void getCertificationSiteByAraeId(String dm) {
        if(StringUtils.isBlank(dm)){
            webView.loadJavaScript(jsMethod +"([])");
            return;
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("dm",dm);
        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData =
                CommonUtils.createRequestWithNewId("L1009", new Gson().toJson(listParams));
        params = new HashMap<String,String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 17, AppConstants.MODE_ONE,
                false, "获取数据...",jsMethod)
                .send();
    }

    /**
     * 根据父id获取areacode
     */
    private void getAraeCodeByAraeId(String areaCode) {
        if(StringUtils.isBlank(areaCode)){
            webView.loadJavaScript(jsMethod +"([])");
            return;
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("areaCode",areaCode);
        List<Map<String,String>> listParams = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData =
                CommonUtils.createRequestWithNewId("M0666", new Gson().toJson(listParams));
        params = new HashMap<String,String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 17, AppConstants.MODE_ONE,
                false, "获取数据...",jsMethod)
                .send();
    }

    /**
     * 申请提交
     */
    private void submitApply(String healthFamilyCardStr)  {

        if (smartXYProgressDialog != null) {// 启动进度条
            smartXYProgressDialog.showDialog();
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("healthFamilyCardStr",healthFamilyCardStr);

        List<Map<String, String>> listParams = CommonUtils.toSingleEntryMaps(params);

        RequestData requestData = CommonUtils.createRequestWithNewId("M2002", new Gson().toJson(listParams));

        Map<String, String> param = new HashMap<String, String>();

        param.put("key", "");

        param.put("data", new Gson().toJson(requestData));

        new ServerRequest(this, "", param, mHandler, 50,
                AppConstants.MODE_ONE, false, "获取数据...",jsMethod).send();
    }

    /**
     * Re-posts RequestManager2 results onto mHandler, so handleMessage processes them on the
     * handler's thread. jsCallback is not attached to the message, and the method always returns
     * null.
     */
    @Override
    public String doOperation(ApiResult result, String jsCallback, int what) {
        Message message = new Message();
        message.what = what;
        message.obj = result;
        mHandler.sendMessage(message);
        return null;
    }



    /**
     * 供页面Js调用的组件.
     */
    public class OneCardJsComponents extends AbsComponents {
        @Override
        protected void onInit(final Context appContext, final BrowserCore browserCore) {

        }
        /**
         * jsMethod is overwritten first, so every request started during this call captures this
         * callback. A missing parameter index makes getString throw, which propagates out of
         * onExec.
         */
        @Override
        protected ComponentsResult onExec(final String action, final String callBackMethod, final JSONArray params) throws Exception {
            Logger.log("fw","oneCardComponents-action====>"+action);
            Logger.log("fw","oneCardComponents-callBackMethod====>"+callBackMethod);
            Logger.log("fw","oneCardComponents-params====>"+params);
            jsMethod = callBackMethod;
            switch (action) {
                case "templ":
                    break;
                // Posts an empty message 34 for start or 35 for end. Any other value is ignored.
                case "loadWait"://"loadWait","start"
                {
                    String value = params.getString(0);
                    if ("start".equals(value)) {
                        Message message = new Message();
                        message.what = 34;
                        mHandler.sendMessage(message);
                    } else if ("end".equals(value)) {
                        Message message = new Message();
                        message.what = 35;
                        mHandler.sendMessage(message);
                    }
                }
                break;
                case "data"://"data","one_card_dict","字典"
                {
                    String valueKey = params.getString(0);
                    switch (valueKey){
                        case "one_card_dict":
                        {
                            getDictionaries();
                        }break;
                        case "one_card_address"://"one_card_address","idcard","籍贯地址"
                        {
                            String idcard = params.getString(1);
                            getAddressByIcard(idcard);
                        }
                        break;
                        case "one_card_area"://"one_card_area","areaId","行政地址查询"
                        {
                            String areaId = params.getString(1);
                            getAreaByAreaId(areaId);
                        }break;

                        // The page sends name at index 1 and id card at index 2. The call reorders
                        // them to match the method's parameters.
                        case "one_card_marriage"://"one_card_marriage","name","idcard","婚姻状况"
                        {
                            String name = params.getString(1);
                            String idcard = params.getString(2);
                            getMarriageByIdcard(idcard,name);
                        }break;
                        case "one_card_registry"://"one_card_registry","idcard","户籍状况"
                        {
                            String idcard = params.getString(1);
                            getRegistryByIdcard(idcard);
                        }break;
                        // Posted through the handler, so the init script runs in handleMessage,
                        // not inside this call.
                        case "one_card_init"://"one_card_init"  // 初始化
                        {
                            Message message = new Message();
                            message.what = 39;
                            mHandler.sendMessage(message);
                        }
                        break;
                        case "one_card_company"://"one_card_company","idcards",根据用户idcard查询个人所处单位
                        {
                            String idcards = params.getString(1);
                            getUnitByIcard(idcards);
                        }
                        break;
                        case "one_card_certificationsite"://"one_card_certificationsite","dm",根据地域areaid 获取认证点
                        {
                            String dm = params.getString(1);
                            getCertificationSiteByAraeId(dm);
                        }
                        break;
                        case "one_card_material"://"one_card_material","affairid","获取申请详情"
                        {
                            // Stored in affairid before the request, so it keeps the last
                            // requested service.
                            affairid = params.getString(1);
                            loadApplyInfo(affairid);
                        }
                        break;
                        case "one_card_childArea"://"one_card_childArea","areacode","根据父级节点查询 AreaCode子级"
                        {
                            String AreaCode = params.getString(1);
                            getAraeCodeByAraeId(AreaCode);
                        }
                        break;
                    }
                }
                break;
                // Index 1 is a JSON object string for the attachment actions. For submit and alert
                // it is passed on unchanged.
                case "appClick":
                {
                    String valueKey = params.getString(0);
                    String valueMap = params.getString(1);
                    switch (valueKey){
                        // Each attachment field missing from valueMap defaults to "". The viewer
                        // then opens with key "1".
                        case "one_card_id"://appclick","one_card_id","appAttName","上传文件"
                        {
                            attachmentEntity = new AttachmentEntity();
                            attachmentEntity.setAppAttName(JSONUtils.getString(valueMap, "appAttName", ""));
                            attachmentEntity.setAppAttId(JSONUtils.getString(valueMap, "appAttId", ""));
                            attachmentEntity.setId(JSONUtils.getString(valueMap,"id", ""));
                            attachmentEntity.setZzKey(JSONUtils.getString(valueMap,"zzKey", ""));
                            attachmentEntity.setIsMe(JSONUtils.getString(valueMap,"isMe", ""));
                            lookZJFile(null,"1");
                        }
                        break;
                        case "one_card_photo"://"appclick","one_card_photo","appAttName"  拍照
                        {
                            attachmentEntity = new AttachmentEntity();
                            attachmentEntity.setAppAttName(JSONUtils.getString(valueMap, "appAttName", ""));
                            attachmentEntity.setAppAttId(JSONUtils.getString(valueMap, "appAttId", ""));
                            attachmentEntity.setId(JSONUtils.getString(valueMap,"id", ""));
                            attachmentEntity.setZzKey(JSONUtils.getString(valueMap,"zzKey", ""));
                            attachmentEntity.setIsMe(JSONUtils.getString(valueMap,"isMe", ""));
                            takePhoto(null);
                        }break;
                        case "one_card_file"://"appclick","one_card_file","appAttName","本地文件"
                        {
                            attachmentEntity = new AttachmentEntity();
                            attachmentEntity.setAppAttName(JSONUtils.getString(valueMap, "appAttName", ""));
                            attachmentEntity.setAppAttId(JSONUtils.getString(valueMap, "appAttId", ""));
                            attachmentEntity.setId(JSONUtils.getString(valueMap,"id", ""));
                            attachmentEntity.setZzKey(JSONUtils.getString(valueMap,"zzKey", ""));
                            attachmentEntity.setIsMe(JSONUtils.getString(valueMap,"isMe", ""));
                            selectPhoto(null);
                        }
                        break;
                        // Makes no native change. It only calls back with an empty array.
                        case "one_card_delete"://"appclick","one_card_delete","appAttName"删除
                        {
                            webView.loadJavaScript(jsMethod+"([])");
                        }break;
                        case "one_card_submitApply"://"appclick","one_card_submitApply","submitStr" 网络请求
                        {
                            submitApply(valueMap);
                        }
                        break;
                        // Also copies hasDzzz, which selectPopItem hands to the popup before
                        // showing it.
                        case "one_card_clpop"://"appclick","one_card_clpop",  选择上传方式Option
                        {
                            attachmentEntity = new AttachmentEntity();
                            attachmentEntity.setAppAttName(JSONUtils.getString(valueMap, "appAttName", ""));
                            attachmentEntity.setAppAttId(JSONUtils.getString(valueMap, "appAttId", ""));
                            attachmentEntity.setId(JSONUtils.getString(valueMap,"id", ""));
                            attachmentEntity.setZzKey(JSONUtils.getString(valueMap,"zzKey", ""));
                            attachmentEntity.setIsMe(JSONUtils.getString(valueMap,"isMe", ""));
                            attachmentEntity.setHasDzzz(JSONUtils.getString(valueMap,"hasDzzz", ""));
                            selectPopItem(attachmentEntity);
                        }
                        break;
                        // Shows valueMap as the title of a warning dialog with no content and no
                        // cancel button.
                        case "alert"://alert,提示警告
                        {
                            new SweetAlertDialog(OneCarHomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(valueMap)
                                    .setContentText("")
                                    .setConfirmText("确定")
                                    .showCancelButton(false)
                                    .showContentText(false)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        break;
                    }
                }
                break;
            }
            // Returns null for every action. Results reach the page only through loadJavaScript.
            return null;
        }
    }

    /**
     * Its field initializers read the app's user data and aoid when the object is built, so each
     * message 39 sends the values current at that moment.
     */
    class TmpUser {
        private String userId = app.getLoginUserId();
        private String name = app.getUserName();
        private String icard = app.getIdCard();
        private String phoneNum = app.getPhoneNum();
        private String workSubmitId = aoid;
        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }
        public String getPhoneNum() {
            return phoneNum;
        }

        public void setIcard(String icard) {
            this.icard = icard;
        }
        public String getIcard() {
            return icard;
        }

        public void setName(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
        public String getUserId() {
            return userId;
        }

        public String getWorkSubmitId() {
            return workSubmitId;
        }

        public void setWorkSubmitId(String workSubmitId) {
            this.workSubmitId = workSubmitId;
        }
    }

    /**
     * The webView is removed from its container before destroy, and both are null-checked, so
     * teardown works even if onCreate did not finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            if(null != webViewContainer){
                (webViewContainer).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
    /**
     * Acts only on the first back key press, with no repeats. With history and backStatu "0" it
     * does nothing extra. With "1", or with no history, it finishes the activity. In every case
     * the event still goes on to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        Logger.log("fw","gggg");
        if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_DOWN && ev.getRepeatCount() == 0){
            if(webView.canGoBack()){
                if("0".equals(backStatu)){
                    Logger.log("fw","000");
                }else if("1".equals(backStatu)){
                    Logger.log("fw","1111");
                    finish();
                }
            }else{
                Logger.log("fw","333");
                finish();
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    /**
     * 选择上传图片方式
     * @param entity
     */
    private void selectPopItem(AttachmentEntity entity) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
        }
        selectPhotoPopupWindow.setHasDzzz(entity.getHasDzzz());
        if (!selectPhotoPopupWindow.isShowing()) {
            View addImageView = LayoutInflater.from(this).inflate(R.layout.activity_one_car_home, null);
            selectPhotoPopupWindow.showAtLocation(addImageView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Reports only network availability. The page callbacks use it to choose between web content
     * and the offline panel.
     */
    @Override
    protected boolean verifyInfo() {
        if(!commUtils.isNetworkAvailable()){
            return false;
        }
        return true;
    }


}
