package com.pelrinex.citytoken.ui.activity.Laonianka;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback so every ServerRequest reply and the init message land in
 * handleMessage on the handler built in onCreate, and as the click listener named in the
 * ViewInject annotations below.
 */
public class LaoniankaActivity extends BaseCityActivity implements Handler.Callback,
        View.OnClickListener {
    /**
     * The annotation binds the view by id and names onClick as its click handler, which routes
     * back_tv to the same history-or-finish logic as the hardware Back key.
     */
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    private TextView backView;
    /**
     * Callback function name from the most recent onExec call; it is overwritten on each call, so
     * requests capture it when they are built, while the blank-area shortcuts read it at call
     * time.
     */
    private String jsCallback;
    @ViewInject(id = R.id.refresh, listenerName = "onClick", methodName = "onClick")
    public Button refreshButton;
    private BaseWebView webView;
    /**
     * Only "0" or "1" are assigned: "1" after a successful submission (message 34), which makes
     * Back finish the activity instead of stepping back through web history.
     */
    private String submitState = "0";
    private LinearLayout webContainer;
    private Handler handler;
    /**
     * Material entry the page last clicked; it is replaced on each photo, file, id or clpop click,
     * and later results (camera, gallery, certificate selection, upload binding) are attached to
     * whatever it holds when they arrive.
     */
    private AttachmentEntity selectedAttachment;
    /**
     * Shown while an online page load is in progress and hidden when it finishes or the device is
     * offline.
     */
    @ViewInject(id = R.id.progressDialog)
    private LinearLayout progressLayout;
    /**
     * Shown in place of the web container whenever a page load starts or finishes without a
     * network.
     */
    @ViewInject(id = R.id.ll_jiazai)
    private LinearLayout loadingLayout;
    private LoadingDialog loadingDialog;
    private ImageStore pictureHelper;
    /**
     * Created lazily by whichever method needs it first, so every user of it checks for null
     * before calling dismiss or show.
     */
    private PhotoPopupWindow actionPopup;
    @ViewInject(id = R.id.take_photo, listenerName = "onClick", methodName = "onClick")
    private ImageView takePhotoView;
    @ViewInject(id = R.id.select_photo, listenerName = "onClick", methodName = "onClick")
    private ImageView selectPhotoView;
    @ViewInject(id = R.id.view_pic, listenerName = "onClick", methodName = "onClick")
    private ImageView viewPicView;
    /**
     * Server-side path returned by the last image upload; reset to empty when an upload reply
     * fails, in which case the binding sends an empty attapath.
     */
    private String uploadedFilePath = "";
    /**
     * Fresh UUID per decoded photo; it becomes the uuid of the certificate sent to the page in
     * message 17, so the page can refer to the upload by it later (for example in
     * one_card_delete).
     */
    private String tmpPicId = "";
    /**
     * Last path segment of uploadedFilePath, used as the certificate content name in both the
     * binding and the reply to the page.
     */
    private String uploadedFileName = "";
    /**
     * Upload directory under external storage, computed once when the class loads; takePhoto
     * writes the camera output file here.
     */
    private static final String uploadDir = Environment
            .getExternalStorageDirectory().getPath()
            + File.separator
            + ".appfiles"
            + File.separator
            + "oneCardImg" + File.separator + "upload" + File.separator;

    /**
     * Camera output file path; set before the camera starts and read back in onActivityResult case
     * 1, or cleared to empty if the file could not be created.
     */
    private String tmpPicPath = "";
    /**
     * List returned by CertificatesActivity; on the first selection for a zzKey it is stored
     * directly as that key's list in certificatesByZzKey.
     */
    private List<OneCardCertificatesEntity> checkedCertificates = new ArrayList<OneCardCertificatesEntity>();
    /**
     * Per-zzKey certificate lists whose checked flags record what is currently bound;
     * onActivityResult diffs new selections against them and one_card_delete unchecks entries in
     * them.
     */
    private Map<String, List<OneCardCertificatesEntity>> certificatesByZzKey = new HashMap<String, List<OneCardCertificatesEntity>>();
    /**
     * Rebuilt from appAttList on each successful material reply (message 18) and sent to the page
     * as JSON; entries carry id, appAttId, appAttName and zzKey.
     */
    private ArrayList<AttachmentEntity> attachments = new ArrayList<AttachmentEntity>();
    private Gson gson = new Gson();
    /**
     * Random UUID made once per activity instance; sent as aoid in every attachment binding and to
     * the page in one_card_init, so all bindings from one screen share it.
     */
    private String workSubmitId = "";
    /**
     * Set by the one_card_material call and sent as affairid in bindings; it stays empty until the
     * page has asked for materials.
     */
    private String materialId = "";
    /**
     * Builds the web view in code, registers the native component before loading the page, and
     * attaches a listener that swaps between the web container and the offline layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laonianka);
        // Replies from ServerRequest and the init message posted from onExec are delivered to
        // handleMessage through this handler.
        handler = new Handler(this);
        pictureHelper = new ImageStore(this);
        loadingDialog = new LoadingDialog(this, "提交中...", false, "");
        workSubmitId = UUID.randomUUID().toString();
        webView = new BaseWebView(this);
        fixWebView(webView);
        // Disables saved passwords and on-screen zoom buttons; LOAD_NO_CACHE makes every load
        // fetch from the network.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE); // 不读缓存
        webContainer = (LinearLayout) findViewById(R.id.laonianka_webview);
        // Registration comes before loadUrl so the component is in place when the page's script
        // starts calling the "oneCardComponents" name.
        webView.registerComponents("oneCardComponents", new OneCardComponents());
        webContainer.addView(webView);
        webView.loadUrl("https://news.service.example/spa/index.html#/precedence/");
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself rather than handing it
                // to another app.
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode,
                                           String description, String failingUrl) {
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Checked on every page start: offline hides the page and shows the offline
                // layout, online shows the page with the progress layout on top.
                boolean state = isNetworkAvailable();
                if (state == false) {
                    webContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    webContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Same check as on start, except that online it hides the progress layout because
                // loading has ended.
                boolean state = isNetworkAvailable();
                if (state == false) {
                    webContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    webContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean onDownloadStart(String url, String userAgent,
                                           String contentDisposition, String mimetype, long contentLength) {
                return false;
            }
        });
    }

    /**
     * Asks service M0666 for the areas under areaCode; the reply is handled by message 16, which
     * passes the raw result data to the callback or an empty array on failure.
     */
    private void requestChildArea(String areaCode) {
        // With no area code no request is sent; the page gets an empty array right away through
        // the current callback.
        if (StringUtils.isBlank(areaCode)) {
            webView.loadJavaScript(jsCallback + "([])");
            return;
        }
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("areaCode", areaCode);
        // toSingleEntryMaps splits the argument map into a list of one-entry maps, the shape used
        // by every request in this class before it is serialized by Gson.
        List<Map<String, String>> a0666Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0666",new Gson().toJson(a0666Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        // handleMessage answers with the bundle's jsMethod entry, so the callback name is passed
        // in here at request time rather than read from the field when the reply arrives.
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                16, AppConstants.MODE_ONE, false, "获取数据...", jsCallback);
        sr.send();
    }

    /**
     * Sends service M0571 for the attachment id; message 37 calls the page callback with an empty
     * array on success or shows a toast on failure.
     */
    public void loadAttachment(String attaId) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("id", attaId);
        List<Map<String, String>> a0571Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0571",new Gson().toJson(a0571Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                37, AppConstants.MODE_ONE, true, "处理附件信息...",
                jsCallback);
        sr.send();
    }

    /**
     * Same M0571 request as loadAttachment but without a callback and on message 38, which only
     * shows a toast on failure; used when a certificate is unchecked in the selection screen.
     */
    public void deleteAttachment(String attaId) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("id", attaId);
        List<Map<String, String>> a0571Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0571",new Gson().toJson(a0571Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                38, AppConstants.MODE_ONE, true, "处理附件信息...");
        sr.send();
    }

    /**
     * Opens the bottom popup (take photo, preview, select photo) for the clicked material; isMe
     * "1" switches the popup into its own-person mode, any other value including empty turns it
     * off.
     */
    private void showActionPopup(AttachmentEntity attachmentEntity) {
        if (actionPopup == null) {
            actionPopup = new PhotoPopupWindow(this, new AttachmentClickListener(),"onecard");
        }
        // The popup is created before this check, so a null entry still leaves a popup ready for
        // later calls.
        if(attachmentEntity==null){
            return;
        }
        String isMe = attachmentEntity.getIsMe();
        if("1".equals(isMe)){
            actionPopup.setOneself(true);
        }else {
            actionPopup.setOneself(false);
        }
        // Calling showAtLocation again while the popup is showing is avoided; the anchor is a
        // freshly inflated layout passed only for its window token and gravity.
        if (!actionPopup.isShowing()) {
            // 设置layout在PopupWindow中显示的位置
            View rootView = LayoutInflater.from(this).inflate(
                    R.layout.activity_one_car_home, null);
            actionPopup.showAtLocation(rootView, Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Starts the camera writing to a file in uploadDir; the result comes back in onActivityResult
     * with request code 1.
     */
    private void takePhoto(Intent data) {
        if (actionPopup == null) {
            actionPopup = new PhotoPopupWindow(this, new AttachmentClickListener(),"onecard");
        }
        actionPopup.dismiss();
        // The camera output goes to external storage, so without mounted storage the user gets a
        // toast and nothing starts.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
            return;
        }
        // The file name is fixed, so each capture overwrites the previous one; only the latest
        // photo is kept on disk.
        tmpPicPath = uploadDir + "zj.jpg";
        boolean result = CommonUtils.createFileIfAbsent(tmpPicPath);
        if (!result) {
            tmpPicPath = "";
            BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
            return;
        }

        Intent getImageByCamera = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the full image to
        // that file instead of returning a thumbnail in the intent.
        getImageByCamera.putExtra("output",
                Uri.fromFile(new File(tmpPicPath)));
        startActivityForResult(getImageByCamera, 1);
    }


    /**
     * Looks up the household record for an id card number with L1002; reply handled by message 16
     * like the area lookups.
     */
    private void requestRegistry(String idCardNumber) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("idcard", idCardNumber);
        List<Map<String, String>> l1002Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("L1002",new Gson().toJson(l1002Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                16, AppConstants.MODE_ONE, false, "获取数据...",
                jsCallback);
        sr.send();
    }

    /**
     * Asks M0575 for the materials of a service; message 18 parses appAttList into attachments and
     * sends that list to the callback.
     */
    private void requestMaterial(String serviceCode) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("serviceId", serviceCode);
        List<Map<String, String>> m0575Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0575",new Gson().toJson(m0575Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                18, AppConstants.MODE_ONE, false, "获取数据...",
                jsCallback);
        sr.send();
    }

    /**
     * L1004 lookup for an area id, answered by message 19, which passes the raw result data or an
     * empty array.
     */
    private void requestArea(String sysAreaId) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("areaId", sysAreaId);
        List<Map<String, String>> l1004Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("L1004",new Gson().toJson(l1004Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                19, AppConstants.MODE_ONE, false, "获取数据...",
                jsCallback);
        sr.send();
    }

    /**
     * L1009 lookup keyed by dm; a blank area code short-circuits to an empty array without a
     * request, like requestChildArea.
     */
    private void requestCertificationSite(String areaCode) {
        if (StringUtils.isBlank(areaCode)) {
            webView.loadJavaScript(jsCallback + "([])");
            return;
        }
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("dm", areaCode);
        List<Map<String, String>> l1009Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("L1009",new Gson().toJson(l1009Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                16, AppConstants.MODE_ONE, false, "获取数据...",
                jsCallback);
        sr.send();
    }


    /**
     * L1005 lookup by id card number, answered by message 19.
     */
    private void requestAddress(String idCardNumber) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("idcard", idCardNumber);
        List<Map<String, String>> l1005Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("L1005",new Gson().toJson(l1005Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this, "", httpParams, handler,
                19, AppConstants.MODE_ONE, false, "获取数据...",
                jsCallback);
        sr.send();
    }

    /**
     * Opens CertificatesActivity with the current certificate list for the selected material's
     * zzKey; clickType picks the request code, "1" for 21 and "2" for 23, which decides how
     * onActivityResult reports back to the page.
     */
    private void previewAttachment(Intent data, String clickType) {
        if (actionPopup == null) {
            actionPopup = new PhotoPopupWindow(this, new AttachmentClickListener(),"onecard");
        }
        actionPopup.dismiss();
        // Without a selected material there is no zzKey to look up, so the popup is closed and
        // nothing starts.
        if (selectedAttachment == null) {
            return;
        }
        Logger.debug("fw","attachmentEntity.getZzKey()="+selectedAttachment.getZzKey());
        // Null the first time a zzKey is opened, in which case the bundle carries null under
        // zjCode.
        List<OneCardCertificatesEntity> zjCertificates = certificatesByZzKey
                .get(selectedAttachment.getZzKey());
        Intent intent = new Intent(this, CertificatesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("zjCode", (Serializable) zjCertificates);
        bundle.putString("isOneself", selectedAttachment.getIsMe());
        bundle.putString("zjzKey", selectedAttachment.getZzKey());
        intent.putExtras(bundle);
        // Any clickType other than "1" or "2" builds the intent but starts nothing.
        if ("2".equals(clickType)) {
            startActivityForResult(intent, 23);
        } else if ("1".equals(clickType)) {
            startActivityForResult(intent, 21);
        }
    }

    /**
     * Opens the system gallery for an image; the pick returns in onActivityResult with request
     * code 3.
     */
    private void pickPhoto(Intent data) {
        if (actionPopup == null) {
            actionPopup = new PhotoPopupWindow(this, new AttachmentClickListener(),"onecard");
        }
        actionPopup.dismiss();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
            return;
        }
        Intent selectPictureIntent = new Intent(
                Intent.ACTION_PICK);
        selectPictureIntent.setType("image/*");
        startActivityForResult(selectPictureIntent, 3);
    }

    /**
     * Sends the Base64 image with the logged-in user id to service M0362 on the given server
     * address; message 36 receives the stored path and continues with bindUploadedAttachment.
     */
    private void uploadImage(String uuid,String image) {
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("oid", app.getLoginUserId());
        arg.put("materialBase64", image);
        List<Map<String, String>> m0362Arg = CommonUtils.toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0362",new Gson().toJson(m0362Arg));

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "YOUR_API_KEY");
        httpParams.put("data",new Gson().toJson(requestData));
        ServerRequest sr = new ServerRequest(this,
                AppConstants.url("https://pro.service.example/mserver/rest/ms/"), httpParams, handler,
                36, AppConstants.MODE_ONE, true, "信息提交中...",
                jsCallback);
        sr.send();
    }
    /**
     * Only RESULT_OK results are handled; cancelled results fall through to the superclass call at
     * the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                case 21:
                    // Returned list from CertificatesActivity; a missing extra or no selected
                    // material ends handling here, and the early return also skips the superclass
                    // call.
                    checkedCertificates = (List<OneCardCertificatesEntity>) data
                            .getSerializableExtra("zjCode");
                    if (checkedCertificates == null) {
                        return;
                    }
                    if (selectedAttachment == null) {
                        return;
                    }
                    Logger.debug("fw","zjzKey="+selectedAttachment.getZzKey());
                    List<OneCardCertificatesEntity> zjCertificates = certificatesByZzKey
                            .get(selectedAttachment.getZzKey());
                    // zjIds collects entries whose checked state differs from the stored list,
                    // matched by code; selectedCertificates collects every checked entry and is
                    // what the page receives.
                    List<OneCardCertificatesEntity> zjIds = new ArrayList<OneCardCertificatesEntity>();
                    List<OneCardCertificatesEntity> selectedCertificates=new ArrayList<OneCardCertificatesEntity>();
                    // 得到选中的证件code
                    for (OneCardCertificatesEntity certificate : checkedCertificates) {
                        if(certificate.isChecked()){
                            selectedCertificates.add(certificate);
                        }
                        // First selection for this zzKey: every checked entry counts as a change
                        // and will be bound.
                        if (zjCertificates == null) {
                            if (certificate.isChecked()) {
                                zjIds.add(certificate);
                            }
                            continue;
                        }
                        // For a stored entry with the same code, a flip from unchecked to checked
                        // or back is recorded and copied into the stored flag. Example: stored A
                        // checked and B unchecked, returned A unchecked and B checked, gives zjIds
                        // [A, B] and stored A false, B true; a returned code with no stored match
                        // is not added to zjIds.
                        for (OneCardCertificatesEntity certificateI : zjCertificates) {
                            if (certificateI.getCode().equals(
                                    certificate.getCode())) {
                                if (certificate.isChecked()
                                    && !certificateI.isChecked()) {
                                    zjIds.add(certificate);
                                    certificateI.setChecked(true);
                                } else if (!certificate.isChecked()
                                        && certificateI.isChecked()) {
                                    zjIds.add(certificate);
                                    certificateI.setChecked(false);
                                }
                            }
                        }
                    }
                    // The first selection stores the returned list itself; later selections keep
                    // the stored list, whose flags the loop above has already brought up to date.
                    if (zjCertificates == null) {
                        certificatesByZzKey.put(selectedAttachment.getZzKey(),
                                checkedCertificates);
                    } else {
                        certificatesByZzKey.put(selectedAttachment.getZzKey(),
                                zjCertificates);
                    }
                    Logger.debug("fw","zjIds.size()="+zjIds.size());
                    // Each changed entry is bound with M0570 when now checked or sent through
                    // deleteAttachment by its uuid when now unchecked; both reply on message 38.
                    if (zjIds.size() > 0) {
                        for (OneCardCertificatesEntity id : zjIds) {
                            if(id.isChecked()){
                                bindAttachment(id, selectedAttachment);
                            }else{
                                deleteAttachment(id.getUuid());
                            }
                        }
                    }
                    // Request 21 (one_card_id) sends the checked list to one_card_id; request 23
                    // (preview from the popup) sends it to one_card_clpop with a second argument
                    // '1'.
                    if (requestCode == 21) {
                        webView.loadJavaScript("one_card_id("+ gson.toJson(selectedCertificates) + ")");
                    }else if(requestCode == 23){
                        webView.loadJavaScript("one_card_clpop("+ gson.toJson(selectedCertificates) + ",'1')");
                    }
                    break;
                case 3:// 图库选取图片
                    // Resolves the picked image's path, decodes a sampled bitmap and, when online,
                    // uploads it as Base64; a null bitmap produces a toast and no upload.
                    String photoPath = ImageStore.getPathFromIntent(this, data);
                    Logger.debug("fw","picturePath = " + photoPath);
                    Bitmap pickPhotoBitmap = pictureHelper.decodeSampledBitmap(photoPath);
                    if (pickPhotoBitmap == null) {
                        BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    } else {
                        // A new id is made before the network check, so even an offline attempt
                        // replaces tmpPicId.
                        tmpPicId = UUID.randomUUID().toString();
                        if (commUtils.isNetworkAvailable()) {
                            String image = ImageStore.bitmapToBase64(pickPhotoBitmap);
                            uploadImage(tmpPicId,image);
                        } else {
                            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
                        }
                    }
                    break;
                case 1:// 调用相机拍照
                    Logger.debug("fw","tmpPicPath==>" + tmpPicPath);
                    // Decodes the file the camera wrote to tmpPicPath; if decoding fails, for
                    // example because capture was aborted or the path is empty, a toast is shown
                    // and nothing is uploaded.
                    Bitmap takePhotoBitmap = pictureHelper.decodeSampledBitmap(tmpPicPath);
                    if (takePhotoBitmap == null) {
                        BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
                        break;
                    }
                    tmpPicId = UUID.randomUUID().toString();
                    if (commUtils.isNetworkAvailable()) {
                        String image = ImageStore.bitmapToBase64(takePhotoBitmap);
                        uploadImage(tmpPicId,image);
                    } else {
                        BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached for every result except the two early returns in the certificate case.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Receives the popup's button clicks and maps them to the capture, preview (request 23) and
     * gallery flows.
     */
    private class AttachmentClickListener implements
            View.OnClickListener {
        /**
         * Stays null; it is only passed through to methods that do not read it.
         */
        Intent data = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:// 拍照
                    takePhoto(data);
                    break;
                case R.id.yulan_photo:
                    previewAttachment(data, "2");
                    break;
                case R.id.select_photo:// 选相册
                    pickPhoto(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * JavaScript bridge: the page calls onExec with an action, a callback name and a JSON array
     * whose first element names the function and whose second element carries its argument.
     */
    public class OneCardComponents extends AbsComponents {
        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,
                                          JSONArray params) throws Exception {
            Logger.debug("fw","action====>" + action);
            Logger.debug("fw","callBackMethod====>" + callBackMethod);
            Logger.debug("fw","params====>" + params);
            // Stored for every call, so a reply to an earlier request still goes to the name
            // captured when that request was built.
            jsCallback = callBackMethod;
            // "templ" is accepted and does nothing.
            if ("templ".equals(action)) {

            } else if ("data".equals(action)) {
                // Lookup functions each send one server request whose reply calls back into the
                // page; params index 1 must exist or getString throws out of onExec.
                String tmpFun = params.getString(0);
                if ("one_card_address".equals(tmpFun)) {// 获取地址
                    String idCardNumber = params.getString(1);
                    requestAddress(idCardNumber);
                } else if ("one_card_area".equals(tmpFun)) {// 地区代码查询
                    String sysAreaId = params.getString(1);
                    requestArea(sysAreaId);
                } else if ("one_card_registry".equals(tmpFun)) {// 获取户口簿信息
                    String idCardNumber = params.getString(1);
                    requestRegistry(idCardNumber);
                } else if ("one_card_init".equals(tmpFun)) {// 获取初始化信息
                    // Posted to the handler instead of answered directly; handleMessage case 35
                    // then calls one_card_init with the user data and workSubmitId.
                    Message msg = new Message();
                    msg.what = 35;
                    handler.sendMessage(msg);
                } else if ("one_card_company".equals(tmpFun)) {
                    String zjzKey = params.getString(1);
                } else if ("one_card_certificationsite".equals(tmpFun)) {
                    String areaCode = params.getString(1);
                    requestCertificationSite(areaCode);
                }else if ("one_card_material".equals(tmpFun)) {
                    String serviceCode = params.getString(1);
                    // Remembered so later attachment bindings can send it as affairid.
                    materialId = serviceCode;
                    requestMaterial(serviceCode);
                }else if("one_card_childArea".equals(tmpFun)){
                    String areaCode = params.getString(1);
                    requestChildArea(areaCode);
                }
            } else if ("appClick".equals(action)) {// 点击
                // Click functions coming from the page; data is a JSON string for most functions
                // and plain title text for "alert".
                String tmpFun = params.getString(0);
                // Read before the branch, so every appClick call must pass a second element.
                String data = params.getString(1);
                if ("one_card_id".equals(tmpFun)) {
                    // Copies the clicked material's fields from the data JSON, each defaulting to
                    // empty, then opens certificate selection with request code 21.
                    selectedAttachment = new AttachmentEntity();
                    selectedAttachment.setAppAttName(JSONUtils.getString(data,
                            "appAttName", ""));
                    selectedAttachment.setAppAttId(JSONUtils.getString(data,
                            "appAttId", ""));
                    selectedAttachment.setId(JSONUtils.getString(data, "id", ""));
                    selectedAttachment.setZzKey(JSONUtils.getString(data,
                            "zzKey", ""));
                    selectedAttachment.setIsMe(JSONUtils
                            .getString(data, "isMe", ""));
                    previewAttachment(null, "1");
                } else if ("one_card_photo".equals(tmpFun)) {
                    // Same material copy, then straight to the camera; the result is uploaded and
                    // bound to this material.
                    selectedAttachment = new AttachmentEntity();
                    selectedAttachment.setAppAttName(JSONUtils.getString(data,
                            "appAttName", ""));
                    selectedAttachment.setAppAttId(JSONUtils.getString(data,
                            "appAttId", ""));
                    selectedAttachment.setId(JSONUtils.getString(data, "id", ""));
                    selectedAttachment.setZzKey(JSONUtils.getString(data,
                            "zzKey", ""));
                    selectedAttachment.setIsMe(JSONUtils
                            .getString(data, "isMe", ""));
                    takePhoto(null);
                } else if ("one_card_file".equals(tmpFun)) {
                    // Same material copy, then the gallery picker with request code 3.
                    selectedAttachment = new AttachmentEntity();
                    selectedAttachment.setAppAttName(JSONUtils.getString(data,
                            "appAttName", ""));
                    selectedAttachment.setAppAttId(JSONUtils.getString(data,
                            "appAttId", ""));
                    selectedAttachment.setId(JSONUtils.getString(data, "id", ""));
                    selectedAttachment.setZzKey(JSONUtils.getString(data,
                            "zzKey", ""));
                    selectedAttachment.setIsMe(JSONUtils
                            .getString(data, "isMe", ""));
                    pickPhoto(null);
                } else if ("one_card_delete".equals(tmpFun)) {
                    // Removes an attachment by uuid: the first checked entry with that uuid in the
                    // zzKey's list is unchecked so a later selection diff treats it as unbound,
                    // then M0571 is sent with the current callback.
                    String uuid = JSONUtils.getString(data,
                            "uuid", "");
                    String zzKey = JSONUtils.getString(data,
                            "zzKey", "");
                    List<OneCardCertificatesEntity> oneCardCertificatesEntities = certificatesByZzKey.get(zzKey);
                    if(oneCardCertificatesEntities!=null){
                        for(OneCardCertificatesEntity oneCardCertificatesEntity:oneCardCertificatesEntities){
                            if(oneCardCertificatesEntity.getUuid().equals(uuid)&&oneCardCertificatesEntity.isChecked()){
                                oneCardCertificatesEntity.setChecked(false);
                                break;
                            }
                        }
                    }
                    // Sent even when no stored list or entry matched the uuid.
                    loadAttachment(uuid);
                } else if ("one_card_submitApply".equals(tmpFun)) {// M0645
                    // 动态提交
                    submitApply(data);
                }else if("one_card_clpop".equals(tmpFun)){
                    // Same material copy, then the action popup, whose preview button leads to
                    // request code 23.
                    selectedAttachment = new AttachmentEntity();
                    selectedAttachment.setAppAttName(JSONUtils.getString(data,
                            "appAttName", ""));
                    selectedAttachment.setAppAttId(JSONUtils.getString(data,
                            "appAttId", ""));
                    selectedAttachment.setId(JSONUtils.getString(data, "id", ""));
                    selectedAttachment.setZzKey(JSONUtils.getString(data,
                            "zzKey", ""));
                    selectedAttachment.setIsMe(JSONUtils
                            .getString(data, "isMe", ""));
                    showActionPopup(selectedAttachment);
                }else if("alert".equals(tmpFun)){
                    // Shows a warning dialog whose title is the data string, with only a confirm
                    // button and no content text.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
                            LaoniankaActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText(data)
                            .setContentText("")
                            .setConfirmText("确定")
                            .showCancelButton(false)
                            .showContentText(false)
                            .setCancelClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).show();
                }
            }
            // No result is returned to the bridge; every answer to the page goes through
            // loadJavaScript instead.
            return null;
        }

        @Override
        protected void onInit(Context context, BrowserCore core) {

        }
    }
    /**
     * Thin wrapper over commUtils.isNetworkAvailable used by the page load listener.
     */
    private boolean isNetworkAvailable() {
        boolean state = commUtils.isNetworkAvailable();
        if (state == false) {
            return false;
        }
        return true;
    }

    /**
     * Back key handling on the first key-down only (repeat count 0): before submission it steps
     * back in web history; after submission, or with no history, it finishes the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("fw","gggg");
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {// 是否有返回历史记录
                // Returning true here consumes the key so the superclass does not also close the
                // activity.
                if ("0".equals(submitState)) {
                    Logger.debug("fw", "000");
                    webView.goBack();
                    return true;
                } else if ("1".equals(submitState)) {
                    Logger.debug("fw", "1111");
                    // finish is called but the event still reaches the superclass below.
                    finish();// 退出当前Activity
                }
            } else {
                Logger.debug("fw", "333");
                finish();
            }
        }

        // Every other key, and the finishing back presses, continue to the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 上传到服务器凭证
     */
    private void bindAttachment(OneCardCertificatesEntity certificate,
                                AttachmentEntity matEntity) {
        // Binds a selected certificate to the material with service M0570, using the certificate
        // uuid as id, this screen's workSubmitId and the materialId from one_card_material; either
        // argument null sends nothing.
        if (certificate == null || matEntity == null) {
            return;
        }
        // Upload date is formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 附件业务类型
        String attatype = "1";
        // 该附件的上传次数
        String attauploadnum = "1";
        // 未被删除
        String isdelete = "0";
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("id", certificate.getUuid());
        // 办件id
        arg.put("aoid", workSubmitId);
        // 服务id
        arg.put("affairid", materialId);
        // 材料节点id
        arg.put("moid", matEntity.getId());
        // 服务材料id
        arg.put("smmaterialoid", matEntity.getAppAttId());
        // 服务材料名
        arg.put("smmaterialname", matEntity.getAppAttName());
        // 材料下的附件名
        arg.put("attaname", certificate.getContentName());
        // No file path for a certificate chosen in the selection screen; bindUploadedAttachment
        // sends the uploaded path in the same field.
        arg.put("attapath", "");
        // 附件描述
        arg.put("attadesc", "");
        // 附件上传时间
        arg.put("attauploaddate", sdf.format(new Date()));
        // 附件业务类型
        arg.put("attatype", attatype);
        // 该附件的上传次数
        arg.put("attauploadnum", attauploadnum);
        // 所属证照证件
        arg.put("zzkey", certificate.getCode());
        // 是否被删除
        arg.put("isdelete", isdelete);
        List<Map<String, String>> m0570Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0570",new Gson().toJson(m0570Arg));
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data", new Gson().toJson(requestData));
        // Reply goes to message 38, which only reports failure, so the page is not called back for
        // this binding.
        ServerRequest sr = new ServerRequest(this, "", httpParams,
                handler, 38, AppConstants.MODE_ONE,
                true, "处理附件信息...");
        sr.send();
    }

    /**
     * 上传到服务器凭证
     */
    private void bindUploadedAttachment(
            OneCardCertificatesEntity certificate,
            AttachmentEntity matEntity) {
        // Same M0570 binding for a freshly uploaded photo, with the stored path from message 36;
        // reply 17 sends the new certificate to the page.
        if (certificate == null || matEntity == null) {
            return;
        }
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 附件业务类型
        String attatype = "1";
        // 该附件的上传次数
        String attauploadnum = "1";
        // 未被删除
        String isdelete = "0";
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("id", certificate.getUuid());
        // 办件id
        arg.put("aoid", workSubmitId);
        // 服务id
        arg.put("affairid", materialId);
        // 材料节点id
        arg.put("moid", matEntity.getId());
        // 服务材料id
        arg.put("smmaterialoid", matEntity.getAppAttId());
        // 服务材料名
        arg.put("smmaterialname", matEntity.getAppAttName());
        // 材料下的附件名
        arg.put("attaname", certificate.getContentName());
        // 上传后的文件路径
        if (StringUtils.isBlank(uploadedFilePath)) {
            // Blank means the upload reply had no name, so the binding goes out without a path.
            arg.put("attapath", "");
        } else {
            arg.put("attapath", uploadedFilePath);
        }
        // 附件描述
        arg.put("attadesc", "");
        // 附件上传时间
        arg.put("attauploaddate", sdf.format(new Date()));
        // 附件业务类型
        arg.put("attatype", attatype);
        // 该附件的上传次数
        arg.put("attauploadnum", attauploadnum);
        // 所属证照证件
        arg.put("zzkey", certificate.getCode());
        // 是否被删除
        arg.put("isdelete", isdelete);

        List<Map<String, String>> m0570Arg =CommonUtils.toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0570",new Gson().toJson(m0570Arg));
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data", new Gson().toJson(requestData));
        // Carries the callback so message 17 can return the uploaded certificate to the page with
        // a second argument '0'.
        ServerRequest sr = new ServerRequest(this, "", httpParams,
                handler, 17, AppConstants.MODE_ONE,
                true, "处理附件信息...", jsCallback);
        sr.send();
    }

    /**
     * Dispatches on the message code given to ServerRequest, or 35 for the init message from
     * onExec; "0000" is the success code checked in each branch.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Null for the init message, which is why case 35 never reads result.
        ApiResult result = (ApiResult) msg.obj;
        Bundle bundle = msg.getData();
        // getData returns an empty bundle when none was set, so jsMethod is null for the init
        // message rather than throwing.
        String jsMethod = bundle.getString("jsMethod");
        switch (msg.what) {
            // Result data is placed into the JavaScript call as is, so it must already be a valid
            // JavaScript expression such as an array or object literal.
            case 16: {
                if ("0000".equals(result.getResultCode())) {
                    webView.loadJavaScript(jsMethod + "("
                            + result.getResultData() + ")");
                } else {
                    webView.loadJavaScript(jsMethod + "([])");
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }
            }
            break;
            // Success also needs non-blank data; a JSON parse error is printed and whatever
            // entries were parsed before it are still sent.
            case 18: {
                if ("0000".equals(result.getResultCode())
                        && !StringUtils.isBlank(result.getResultData())) {
                    String resultData = result.getResultData().toString();
                    // Cleared first so each material reply replaces the list instead of adding to
                    // it.
                    attachments.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        JSONArray arrayList = jsonObject
                                .getJSONArray("appAttList");
                        for (int i = 0; i < arrayList.length(); i++) {
                            JSONObject jsonObj = arrayList.getJSONObject(i);
                            AttachmentEntity attachment = new AttachmentEntity();
                            attachment.setId(jsonObj.getString("id"));
                            attachment.setAppAttId(jsonObj.getString("appAttId"));
                            attachment.setAppAttName(jsonObj.getString("appAttName"));
                            attachment.setZzKey(jsonObj.getString("zzKey"));
                            attachments.add(attachment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.loadJavaScript(jsMethod + "("
                            + gson.toJson(attachments) + ")");
                } else {
                    webView.loadJavaScript(jsMethod + "([])");
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }
            }
            break;
            // Gson writes TmpUser's fields (user id, name, id card, phone and workSubmitId) as the
            // one_card_init argument.
            case 35: {
                webView.loadJavaScript("one_card_init("
                        + gson.toJson(new TmpUser())
                        + ")");
            }
            break;
            // Builds the certificate from the upload's tmpPicId and file name so the page shows
            // the attachment it just bound.
            case 17: {
                if ("0000".equals(result.getResultCode())) {
                    OneCardCertificatesEntity certificate = new OneCardCertificatesEntity();
                    certificate.setUuid(tmpPicId);
                    certificate.setContentName(uploadedFileName);
                    webView.loadJavaScript(jsMethod + "("
                            + gson.toJson(certificate) + ",'0')");
                } else {
                    webView.loadJavaScript(jsMethod + "([])");
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }
            }
            break;
            // Reply to loadAttachment: success calls the captured callback with an empty array,
            // failure only shows a toast.
            case 37: {
                if ("0000".equals(result.getResultCode())) {
                    webView.loadJavaScript(jsMethod + "([])");
                } else {
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }
            }
            break;
            // Shared by bindAttachment and deleteAttachment; success is silent.
            case 38: {
                if(!"0000".equals(result.getResultCode())){
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }
            }
            break;
            // Image upload reply: reads the stored path from the "name" field of the result data
            // and binds it to the selected material.
            case 36: {
                if ("0000".equals(result.getResultCode())
                        && !StringUtils.isBlank(result.getResultData())) {
                    String resultData = result.getResultData().toString();
                    uploadedFilePath = JSONUtils.getString(resultData, "name",
                            "");
                    OneCardCertificatesEntity certificate = new OneCardCertificatesEntity();
                    Logger.debug("fw","上传tmpPicId=" + tmpPicId);
                    certificate.setUuid(tmpPicId);
                    if (!StringUtils.isBlank(uploadedFilePath)) {
                        // Keeps the part after the last slash, for example "a/b/c.jpg" gives
                        // "c.jpg"; a path without a slash gives lastIndexOf -1, so the whole
                        // string is kept.
                        uploadedFileName = uploadedFilePath
                                .substring(uploadedFilePath.lastIndexOf("/") + 1,
                                        uploadedFilePath.length());
                        certificate.setContentName(uploadedFileName);
                    }
                    // With no selected material the upload stays unbound and the page gets no
                    // reply.
                    if (selectedAttachment != null) {
                        // 添加新的凭证信息
                        bindUploadedAttachment(certificate,
                                selectedAttachment);
                    }
                } else {
                    // Clears the path so a later binding cannot reuse an older upload's path;
                    // uploadedFileName keeps its previous value.
                    uploadedFilePath = "";
                    BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                }
            }
            break;
            // Submission reply: the dialog shown by submitApply is closed first, then the state
            // and the page are updated.
            case 34: {
                if (loadingDialog != null && loadingDialog.isDialogShowing()) {
                    loadingDialog.dismissDialog();
                }
                if ("0000".equals(result.getResultCode())) {
                    submitState = "1";
                    // JSONObject.quote turns the text into a quoted, escaped JavaScript string,
                    // for example a value containing a double quote gets a backslash before it, so
                    // the call stays well formed; a null value becomes the text "null".
                    webView.loadJavaScript(jsMethod + "('1',"
                            + JSONObject.quote(String.valueOf(result.getResultData())) + ")");
                } else {
                    submitState = "0";
                    webView.loadJavaScript(jsMethod + "('0',"
                            + JSONObject.quote(String.valueOf(result.getResultMessage())) + ")");
                }
            }
            break;
            // Like case 16, except that result code 2001 still sends an empty array but shows no
            // toast.
            case 19: {
                if ("0000".equals(result.getResultCode())) {
                    webView.loadJavaScript(jsMethod + "("
                            + result.getResultData() + ")");
                } else {
                    if (!"2001".equals(result.getResultCode())) {
                        BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                    }
                    webView.loadJavaScript(jsMethod + "([])");
                }
            }
            break;
            default:
                break;
        }
        // Returning false also runs Handler.handleMessage, which the plain Handler built in
        // onCreate leaves empty.
        return false;
    }

    /**
     * 提交申请
     *
     * @param oldCardString
     */
    private void submitApply(String oldCardString) {
        // Shows the blocking dialog before sending M0645 with the page's form string; case 34
        // closes it whatever the result.
        if (loadingDialog != null) {
            loadingDialog.showDialog();
        }
        Map<String, String> arg = new HashMap<String, String>();
        arg.put("olderCardStr", oldCardString);
        List<Map<String, String>> m0645Arg = CommonUtils
                .toSingleEntryMaps(arg);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0645",new Gson().toJson(m0645Arg));
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("key", "");
        httpParams.put("data",new Gson().toJson(requestData));
        // The request's own progress flag is false, so only loadingDialog is shown during
        // submission.
        ServerRequest sr = new ServerRequest(this, "", httpParams,
                handler, 34,
                AppConstants.MODE_ONE, false, "获取数据...", jsCallback);
        sr.send();
    }

    /**
     * Data holder serialized for one_card_init; its fields are filled from the app session and the
     * activity when an instance is created.
     */
    class TmpUser {
        /**
         * Field initializers run at construction, so each init message reflects the login values
         * at that moment.
         */
        private String userId = app.getLoginUserId();
        private String name = app.getName();
        private String icard = app.getIcard();
        private String phoneNum = app.getPhoneNum();
        private String workSubmitId = LaoniankaActivity.this.workSubmitId;

        public void setIcard(String icard) {
            this.icard = icard;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getIcard() {
            return icard;
        }

        public String getName() {
            return name;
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
     * Handles the injected views: back, refresh, and the direct photo, gallery and preview
     * buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                // Same rule as the Back key: before submission step back in web history, after
                // submission or with no history finish.
                if (webView.canGoBack()) {// 是否有返回历史记录
                    if ("0".equals(submitState)) {
                        webView.goBack();
                    } else if ("1".equals(submitState)) {
                        finish();// 退出当前Activity
                    }
                } else {
                    finish();
                }
                break;
            // Shows only the progress layout, reloads the start page and puts the same web view
            // back into the container.
            case R.id.refresh:
                webContainer.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // The web view is taken out and added back to the container after loadUrl; the
                // listener then sets visibility again on start and finish.
                webContainer.removeAllViews();
                webView.loadUrl("https://news.service.example/spa/index.html#/precedence/");
                webContainer.addView(webView);
                break;
            // Direct buttons act on whatever selectedAttachment already holds; preview does
            // nothing if none is set.
            case R.id.take_photo:// 调用拍照
                takePhoto(null);
                break;
            case R.id.select_photo:// 调用相册
                pickPhoto(null);
                break;
            case R.id.view_pic: // 查看凭证明细
                previewAttachment(null, "1");
                break;
            default:
                break;
        }
    }
    /**
     * Removes the web view from its container before destroy, so it is no longer attached to the
     * window when torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
