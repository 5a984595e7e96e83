/*
 * Hosts a web page for one of several credit flows, chosen by the intent action, and answers that
 * page's native calls. onCreate picks the page from the action. The page then calls
 * ApplyComponents.onExec, which stores the callback name in jsCallback and then starts a
 * ServerRequest, opens another screen or starts the photo flow. Server replies come back through
 * handler into handleMessage, which passes the result data to the stored callback. The photo flow
 * runs PhotoClickListener, then onActivityResult, then uploadImage, and its reply reaches the page
 * through handleMessage in the same way.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 信用相关（异议申请/预约查询/投诉举报）
 */
public class CreditApplyActivity extends BaseActivity implements
        Handler.Callback, View.OnClickListener {
    /**
     * Message codes given to ServerRequest and matched in handleMessage, which treats all four the
     * same way.
     */
    private static final int REQUEST_LOAD_CODE = 5;
    private static final int REQUEST_USER_CODE = 6;
    /**
     * REQUEST_APPOINT_CODE is also the request code for opening a reservation detail for a result.
     * Handler messages and activity results are separate channels, so the two uses do not collide.
     */
    private static final int REQUEST_APPOINT_CODE = 16;
    private static final int REQUEST_AP_APPOINT_CODE = 17;
    /**
     * Single fixed file that the camera writes into and that onActivityResult decodes from, so
     * each new photo overwrites the previous one.
     */
    private static final String IMAGE_FILE_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + File.separator
            + "citytoken"
            + File.separator
            + ".applyImg"
            + File.separator
            + "applyImage.jpg";
    private Handler handler;
    private BaseWebView webView;
    private LinearLayout webContainer;
    private ImageStore imageUtils;
    private CommonUtils requestHelper;

    /**
     * Name of the page's JavaScript function from the latest onExec call. Each reply in
     * handleMessage goes to whatever name is stored when it arrives, so a later call from the page
     * redirects earlier pending replies to its own callback.
     */
    private String jsCallback;
    /**
     * Created on the first upload request and reused afterwards.
     */
    private PhotoPopupWindow photoPopup;
    /**
     * Stays empty unless a from_query or change_date intent brings a non-empty changeDateInfo
     * extra, so it is never null; the page asks for it with changeOldDate.
     */
    private String changeDateInfo = "";

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.right_function_layout)
    private LinearLayout rightLayout;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiche_mp);
        // The right-side title-bar actions are hidden in every flow.
        rightLayout.setVisibility(View.GONE);
        handler = new Handler(this);
        imageUtils = new ImageStore(this);
        requestHelper = new CommonUtils(this);
        webView = new BaseWebView(CreditApplyActivity.this);
        titleText = (TextView)this.findViewById(R.id.title_tv);
        // The layout's default title stays when no title extra is given.
        if (getIntent() != null && getIntent().getStringExtra("title") != null) {
            titleText.setText(getIntent().getStringExtra("title"));
        }

        webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
        // The container is cleared so that only the WebView created above is shown.
        webContainer.removeAllViews();

        // 根据传递的Action加载不同的界面
        if (getIntent().getAction().equals("from_creditApp")) {
            webView.loadUrl("https://news.credit-portal.example/my_credit/html/credit_application_dissent.html"
                    + "?userId=" + app.getLoginUserId()
                    + "&name=" + this.app.getName() + "&idCard="
                    + this.app.getIdCard() + "&mobile=" + this.app.getMobile());
        } else if(!(getIntent().getAction().equals("from_query")) && !(getIntent().getAction().equals("change_date"))){
            if (getIntent().getAction().equals("from_jubao")) {
                webView.loadUrl("https://news.credit-portal.example/my_credit/html/credit_complaint_report.html"
                        + "?userId=" + this.app.getLoginUserId()
                        + "&name=" + this.app.getName() + "&idCard="
                        + this.app.getIdCard() + "&mobile=" + this.app.getMobile());
            } else if (getIntent().getAction().equals("from_manager")) {
                webView.loadUrl("file:///android_asset/mobilepage/html/credit_record.html");
            }
        } else {
            // Only a non-null, non-empty extra replaces the default empty string.
            if(getIntent().getStringExtra("changeDateInfo") != null &&
                    !getIntent().getStringExtra("changeDateInfo").equals("")){
                changeDateInfo = getIntent().getStringExtra("changeDateInfo");
            }
            webView.loadUrl("https://news.credit-portal.example/my_credit/html/credit_appointment_query.html"
                    + "?userId=" + this.app.getLoginUserId()
                    + "&name=" + this.app.getName() + "&idCard="
                    + this.app.getIdCard() + "&mobile=" + this.app.getMobile());
        }
        // Pages reach ApplyComponents under the name creditComponents, the same name that
        // CreditDetailActivity registers.
        webView.registerComponents("creditComponents", new ApplyComponents());
        webContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast without a check, so every message sent to this handler must carry an
        // ApiResult.
        ApiResult result = (ApiResult) msg.obj;
        // Only a result code equal to the string 0000 reaches the page; any other code shows the
        // server message as a toast, and the callback is not called. The data is inserted raw, for
        // example jsCallback showList and data [1,2] give the script showList([1,2]), so it must
        // be a valid JavaScript expression.
        if ("0000".equals(result.getCode())) {
            switch (msg.what) {
                case REQUEST_LOAD_CODE:
                    webView.loadJavaScript(this.jsCallback + "("
                            + result.getData() + ")");
                    break;
                case REQUEST_USER_CODE:
                    webView.loadJavaScript(this.jsCallback + "("
                            + result.getData() + ")");
                    break;
                case REQUEST_APPOINT_CODE:
                    webView.loadJavaScript(this.jsCallback + "("
                            + result.getData() + ")");
                    break;
                case REQUEST_AP_APPOINT_CODE:
                    webView.loadJavaScript(this.jsCallback + "("
                            + result.getData() + ")");
                    break;
                default:
                    break;
            }
        } else {
            BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Bridge the loaded page calls; onExec gets the action, the page's callback name and the
     * argument array.
     */
    public class ApplyComponents extends AbsComponents {

        @Override
        protected void onInit(Context ctx, BrowserCore browserCore) {
        }

        @Override
        protected ComponentsResult onExec(String action, String callName,
                                          JSONArray args) throws Exception {
            // Overwritten on every call, including calls that send no request.
            jsCallback = callName;
            // For data, from_query and change_date load time slots only when the first argument is
            // timeList, while from_manager loads user info whatever the argument. The first
            // argument is read again below for every action, so args needs at least one element;
            // otherwise getString throws and the exception leaves onExec.
            if ("data".equals(action)) {
                if(getIntent().getAction().equals("from_query") ||
                        getIntent().getAction().equals("change_date")){
                    if(args.getString(0).equals("timeList")){
                        queryTimeList();
                    }
                }else if (getIntent().getAction().equals("from_manager")){
                    queryUserInfo();
                }
                // Answered at once without a server call, using the reservation reply passed in by
                // CreditDetailActivity; nothing is sent back when it is empty.
                if(args.getString(0).equals("changeOldDate")){
                    if(!changeDateInfo.equals("")){
                        webView.loadJavaScript(CreditApplyActivity.this.jsCallback + "(" +
                                changeDateInfo + ")");
                    }
                }
            } else if ("appClick".equals(action)) {
                // For appClick, the first argument names the click and the second carries its
                // payload where one is needed.
                String clickAction = args.getString(0);
                if (clickAction.equals("uploadFile")) {
                    showPhotoPopup();
                } else if (clickAction.equals("applyForm")) {
                    submitForm(args.getString(1));
                } else if (clickAction.equals("objectionDetail")){
                    Intent intent = new Intent(CreditApplyActivity.this, com.pelrinex.citytoken.ui.activity.ToBeDeleted.CreditDetailActivity.class);
                    intent.setAction("objectionDetail");
                    intent.putExtra("title", "异议申请记录");
                    intent.putExtra("id", args.getString(1));
                    startActivity(intent);
                } else if (clickAction.equals("resertionDetail")){
                    Intent intent = new Intent(CreditApplyActivity.this, com.pelrinex.citytoken.ui.activity.ToBeDeleted.CreditDetailActivity.class);
                    intent.setAction("resertionDetail");
                    intent.putExtra("title", "预约查询记录");
                    intent.putExtra("rid", args.getString(1));
                    // Only the reservation detail is opened for a result; when it finishes with
                    // RESULT_OK, onActivityResult reloads this page.
                    startActivityForResult(intent, REQUEST_APPOINT_CODE);
                } else if(clickAction.equals("complaintDetail")){
                    Intent intent = new Intent(CreditApplyActivity.this, com.pelrinex.citytoken.ui.activity.ToBeDeleted.CreditDetailActivity.class);
                    intent.setAction("complaintDetail");
                    intent.putExtra("cid", args.getString(1));
                    intent.putExtra("title", "投诉举报记录");
                    startActivity(intent);
                }
            } else if ("completed".equals(action)) {
                // For completed, the page hands over finished HTML, which opens in
                // CommonHtmlActivity under the current title; finish removes this form from the
                // back stack.
                String html = args.getString(0);
                Intent intent = new Intent();
                intent.setClass(CreditApplyActivity.this,
                        CommonHtmlActivity.class);
                intent.putExtra("html", html);
                intent.putExtra("title", titleText.getText().toString());
                startActivity(intent);
                finish();
            }
            // Null is returned for every action; replies reach the page later through
            // loadJavaScript.
            return null;
        }
    }

    /**
     * Sends the page's JSON form fields to a service code chosen by the action: W2005 for
     * from_creditApp, W2006 for from_query and change_date, W2007 for from_jubao. from_manager and
     * other actions send nothing. Every reply goes to jsCallback through handleMessage.
     */
    private void submitForm(String data) {
        Map<String, String> jsonMap = JSONUtils.parseKeyAndValueToMap(data);
        // 参数
        List<Map<String, String>> param = CommonUtils
                .toSingleEntryMaps(JSONUtils.parseKeyAndValueToMap(data));
        if (getIntent().getAction().equals("from_creditApp")) {
            // 发送申请
            RequestData requestData = CommonUtils.createRequestWithNewId(
                    "W2005", new com.google.gson.Gson().toJson(param));
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("key", "");
            // param is turned into JSON text first, and then the whole RequestData is serialized
            // again, so the parameter list travels as a JSON string embedded in the outer JSON
            // under data; key is always empty.
            requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
            // handler and the message code are passed so the reply can be matched in
            // handleMessage; the other arguments are the same in every request in this class.
            ServerRequest task = new ServerRequest(this, "", requestMap,
                    handler, REQUEST_AP_APPOINT_CODE, AppConstants.MODE_ONE, true, "");
            task.start();
        } else if (getIntent().getAction().equals("from_query") || getIntent().getAction().equals("change_date")) {
            // 发送预约
            RequestData requestData = CommonUtils.createRequestWithNewId(
                    "W2006", new com.google.gson.Gson().toJson(param));
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("key", "");
            requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
            ServerRequest task = new ServerRequest(this, "", requestMap,
                    handler, REQUEST_LOAD_CODE, AppConstants.MODE_ONE, true, "");
            task.start();
        } else if(getIntent().getAction().equals("from_jubao")){
            // 发送投诉
            RequestData requestData = CommonUtils.createRequestWithNewId(
                    "W2007", new com.google.gson.Gson().toJson(param));
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("key", "");
            requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
            ServerRequest task = new ServerRequest(this, "", requestMap,
                    handler, REQUEST_AP_APPOINT_CODE, AppConstants.MODE_ONE, true, "");
            task.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before destroy so that no destroyed view
        // stays in the layout; the null checks cover an onCreate that did not reach these
        // assignments.
        super.onDestroy();
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Nothing is handled here; photo choices go to PhotoClickListener.
     */
    @Override
    public void onClick(View v) {

    }

    // 显示拍照框
    private void showPhotoPopup() {
        if (photoPopup == null) {
            photoPopup = new PhotoPopupWindow(this, new PhotoClickListener());
            photoPopup.setTitle(R.string.update_pic_title);
        }
        // isShowing stops a second show while the popup is open; the freshly inflated layout
        // serves only as the anchor for bottom placement.
        if (!photoPopup.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_my_info, null);
            photoPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    // 拍照监听
    private class PhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            // Both choices first need mounted external storage and an existing or newly created
            // IMAGE_FILE_PATH; otherwise a toast is shown and nothing starts.
            switch (v.getId()) {
                // 拍照
                case R.id.take_photo:
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(CreditApplyActivity.this,
                                "sd卡不可用，请重新安装sd卡", 2000);
                    } else if (!CommonUtils
                            .createFileIfAbsent(IMAGE_FILE_PATH)) {
                        BaseToast.showToastNotRepeat(CreditApplyActivity.this,
                                "拍照上传出错", 2000);
                    } else {
                        // The camera writes the full image into IMAGE_FILE_PATH, and request code
                        // 1 tells onActivityResult to decode from that file.
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(IMAGE_FILE_PATH)));
                        startActivityForResult(intent, 1);
                    }
                    break;
                // 从图库选取照片
                case R.id.select_photo:
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        BaseToast.showToastNotRepeat(CreditApplyActivity.this,
                                "sd卡不可用，请重新安装sd卡", 2000);
                    } else if (!CommonUtils
                            .createFileIfAbsent(IMAGE_FILE_PATH)) {
                        BaseToast.showToastNotRepeat(CreditApplyActivity.this,
                                "选择图片上传出错", 2000);
                    } else {
                        // The pick comes back under request code 3, with the image URI in the
                        // returned intent; the prepared file is not used on this path.
                        intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 上传图片
    private void uploadImage(String image) {
        // Returns before building the request when there is no network, so the chosen image is
        // dropped and the page gets no callback.
        if (!requestHelper.isNetworkAvailable()) {
            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
            return;
        }
        Map<String, String> imageMap = new HashMap<String, String>();
        // The image travels as one Base64 string under imgStr, which is about a third larger than
        // the raw bytes.
        imageMap.put("imgStr", image);
        // 参数
        List<Map<String, String>> param = CommonUtils.toSingleEntryMaps(imageMap);
        // 请求数据
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "W2004", new com.google.gson.Gson().toJson(param));
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
        // The reply uses REQUEST_APPOINT_CODE, so the upload result goes to the callback stored by
        // the uploadFile click.
        ServerRequest task = new ServerRequest(this, "", requestMap,
                handler, REQUEST_APPOINT_CODE, AppConstants.MODE_ONE, true, "");
        task.start();
    }

    // 获取预约时间列表
    private void queryTimeList() {
        // Sends W2008 with parameters built from an empty map; the reply reaches the page under
        // REQUEST_LOAD_CODE.
        List<Map<String, String>> param = CommonUtils
                .toSingleEntryMaps(new HashMap<String, String>());
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "W2008", new com.google.gson.Gson().toJson(param));
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest task = new ServerRequest(this, "", requestMap,
                handler, REQUEST_LOAD_CODE, AppConstants.MODE_ONE, true, "");
        task.start();
    }

    // 获取用户信息
    private void queryUserInfo() {
        Map<String, String> userMap = new HashMap<String, String>();
        // Only the logged-in user's id is sent, under service code M0335.
        userMap.put("userId", app.getLoginUserId());
        // 参数
        List<Map<String, String>> param = CommonUtils.toSingleEntryMaps(userMap);
        // 请求数据
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0335", new com.google.gson.Gson().toJson(param));
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest task = new ServerRequest(this, "", requestMap,
                handler, REQUEST_USER_CODE, AppConstants.MODE_ONE, true, "");
        task.start();
    }

    // 返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; super is still called for every result.
        if (resultCode == RESULT_OK) {
            String image;
            Bitmap bitmap;
            switch (requestCode) {
                // 拍照
                case 1:
                    // The popup stays open until a picture comes back and is closed here.
                    if (photoPopup != null) {
                        photoPopup.dismiss();
                    }
                    // Decodes the file the camera wrote, then encodes it as Base64 for upload.
                    bitmap = imageUtils.decodeSampledBitmap(IMAGE_FILE_PATH);
                    image = ImageStore.bitmapToBase64(bitmap);
                    uploadImage(image);
                    break;
                // 从图库选择
                case 3:
                    if (photoPopup != null) {
                        photoPopup.dismiss();
                    }
                    // A missing path or a failed decode shows a toast instead of uploading.
                    String path = getPathFromIntent(data);
                    bitmap = path == null ? null : imageUtils.decodeSampledBitmap(path);
                    if (bitmap == null) {
                        BaseToast.showToastNotRepeat(CreditApplyActivity.this,
                                "请选择图片上传~", 2000);
                    } else {
                        image = ImageStore.bitmapToBase64(bitmap);
                        uploadImage(image);
                    }
                    break;
                // Reached when a reservation detail opened above finishes with RESULT_OK, which
                // CreditDetailActivity sets only after a successful cancel request; the page is
                // then reloaded.
                case REQUEST_APPOINT_CODE:
                    webView.reload();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 获取照片地址
    private String getPathFromIntent(Intent data) {
        String path;
        Uri originalUri = data.getData();
        if (originalUri.getScheme().equals("content")) {
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = getContentResolver().query(originalUri, projection,
                    null, null, null);
            path = null;
            if (cursor != null) {
                try {
                    int column_index = cursor
                            .getColumnIndex(projection[0]);
                    if (cursor.moveToFirst() && column_index >= 0) {
                        path = cursor.getString(column_index);
                    }
                } finally {
                    // The cursor is closed even when reading throws.
                    cursor.close();
                }
            }
        } else {
            path = originalUri.getPath();
        }
        return path;
    }
}
