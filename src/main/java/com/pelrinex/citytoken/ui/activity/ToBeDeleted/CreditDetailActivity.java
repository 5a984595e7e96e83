/*
 * Shows the detail page for one credit record (dissent, reservation or complaint), chosen by the
 * intent action, and answers that page's native calls. The page's data call makes DetailComponents
 * load the record by the action's id extra, and handleMessage hands the reply to the JavaScript
 * callback named in the message bundle. Reservation details also keep the raw reply so that a
 * change-date request can pass it to CreditApplyActivity. Confirming a cancel sends a request
 * whose success closes this screen with RESULT_OK, so the opener reloads.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CreditDetailActivity extends BaseActivity implements Handler.Callback{
    /**
     * Message code of the cancel request; its success closes the screen instead of calling the
     * page.
     */
    private static final int REQUEST_DETAIL_CODE = 11;
    /**
     * Id extra of the last objection or reservation detail loaded. dissentResponse and the cancel
     * confirmation reuse it, and complaint loads leave it unchanged.
     */
    String recordId = "";
    /**
     * Raw reply of the reservation detail request; stays empty until that reply arrives, and is
     * passed on as changeDateInfo.
     */
    String responseData = "";
    private Handler handler;
    private BaseWebView webView;
    private LinearLayout webContainer;

    /**
     * Set on every onExec call and handed to each request when it is sent.
     */
    private String jsCallback;

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.right_function_layout)
    private LinearLayout rightLayout;
    private TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiche_mp);
        titleText = (TextView)this.findViewById(R.id.title_tv);
        titleText.setText(getIntent().getStringExtra("title"));
        rightLayout.setVisibility(View.GONE);
        handler = new Handler(this);
        webView = new BaseWebView(CreditDetailActivity.this);
        webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
        webContainer.removeAllViews();

        // 根据传递的Action加载不同的界面
        if (getIntent().getAction().equals("objectionDetail")) {
            webView.loadUrl("file:///android_asset/mobilepage/html/credit_dissent_detail.html");
        }else if (getIntent().getAction().equals("resertionDetail")){
            webView.loadUrl("file:///android_asset/mobilepage/html/credit_query_detail.html");
        }else if (getIntent().getAction().equals("complaintDetail")){
            webView.loadUrl("file:///android_asset/mobilepage/html/credit_report_detail.html");
        }
        // Registered under the same interface name as in CreditApplyActivity.
        webView.registerComponents("creditComponents", new DetailComponents());
        webContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        // Any code other than the string 0000 only shows the server message as a toast.
        if ("0000".equals(result.getCode())) {
            switch (msg.what){
                // RESULT_OK lets CreditApplyActivity reload, because it opens reservation details
                // with startActivityForResult.
                case REQUEST_DETAIL_CODE:
                    this.setResult(RESULT_OK);
                    this.finish();
                    break;
                // The callback name is read from the message bundle under jsMethod rather than
                // from jsCallback, so a later call from the page does not redirect this reply.
                case 16:
                    webView.loadJavaScript(msg.getData().getString("jsMethod") + "("
                            + result.getData() + ")");
                    break;
                case 17:
                    // Kept for the change-date confirmation.
                    responseData = result.getData();
                    webView.loadJavaScript(msg.getData().getString("jsMethod") + "("
                            + result.getData() + ")");
                    break;
                case 18:
                    webView.loadJavaScript(msg.getData().getString("jsMethod") + "("
                            + result.getData() + ")");
                    break;
                default:
                    break;
            }
        } else {
            BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
        }
        return false;
    }

    public class DetailComponents extends AbsComponents {

        @Override
        protected void onInit(Context ctx, BrowserCore browserCore) {
        }

        @Override
        protected ComponentsResult onExec(String action, String callName,
                                          JSONArray args) throws Exception {
            jsCallback = callName;
            // For data, the record is loaded by the action's own extra key: id, rid or cid.
            if ("data".equals(action)) {
                if(getIntent().getAction().equals("objectionDetail")){
                    recordId = getIntent().getStringExtra("id");
                    loadObjectionDetail(recordId);
                }else if(getIntent().getAction().equals("resertionDetail")){
                    recordId = getIntent().getStringExtra("rid");
                    loadReservationDetail(recordId);
                }else if(getIntent().getAction().equals("complaintDetail")){
                    loadComplaintDetail(getIntent().getStringExtra("cid"));
                }
            }else if("appClick".equals(action)) {
                String clickAction = args.getString(0);
                // changeDate and cancelAppoint first ask for confirmation, and their cancel
                // buttons only dismiss the dialog.
                if (clickAction.equals("changeDate")) {
                    SweetAlertDialog changeDateDialog = new SweetAlertDialog(CreditDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                    changeDateDialog.setTitleText("确认改期预约查询")
                            .setCancelText("取消")
                            .setConfirmText("确认")
                            .showCancelButton(true)
                            .setCancelClickListener(new ChangeDateCancelListener(this))
                            .setConfirmClickListener(new ChangeDateConfirmListener(this));
                    changeDateDialog.show();
                } else if(clickAction.equals("cancelAppoint")){
                    SweetAlertDialog cancelAppointDialog = new SweetAlertDialog(CreditDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                    cancelAppointDialog.setTitleText("确认取消预约")
                            .setCancelText("取消")
                            .setConfirmText("确认")
                            .showCancelButton(true)
                            .setCancelClickListener(new CancelAppointCancelListener(this))
                            .setConfirmClickListener(new CancelAppointConfirmListener(this));
                    cancelAppointDialog.show();
                } else if(clickAction.equals("getResponse")){
                    // getResponse passes the page's second argument as the reply data, while
                    // dissentResponse passes recordId, which is set only after an objectionDetail
                    // data call.
                    Intent intent = new Intent(CreditDetailActivity.this, MyResponseActivity.class);
                    intent.setAction("getResponse");
                    intent.putExtra("data", args.getString(1));
                    intent.putExtra("title", "我的投诉举报回复函");
                    startActivity(intent);
                } else if(clickAction.equals("dissentResponse")){
                    Intent intent = new Intent(CreditDetailActivity.this, MyResponseActivity.class);
                    intent.setAction("dissentResponse");
                    intent.putExtra("id", recordId);
                    intent.putExtra("title", "我的异议申请回复函");
                    startActivity(intent);
                }
            }
            // Null for every action; replies reach the page through loadJavaScript.
            return null;
        }
    }

    /**
     * Sends the reservation id under M0337 with REQUEST_DETAIL_CODE. It is called only from the
     * cancel confirmation, and its success finishes the screen.
     */
    final void loadQueryDetail(String detailId) {
        Map<String, String> detailMap = new HashMap<String, String>();
        detailMap.put("rid", detailId);
        // 参数
        List<Map<String, String>> param = CommonUtils.toSingleEntryMaps(detailMap);
        // 请求数据
        RequestData requestData = CommonUtils
                .createRequestWithNewId("M0337",
                        new com.google.gson.Gson().toJson(param));
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
        // jsCallback is handed to the request here; handleMessage reads the callback name back
        // from the message bundle instead of from the field.
        ServerRequest task = new ServerRequest(this, "", requestMap,
                handler, REQUEST_DETAIL_CODE, AppConstants.MODE_ONE, true, "加载中...",
                jsCallback);
        task.start();
    }

    /**
     * Loads an objection record by id under M0573, with reply code 16.
     */
    private void loadObjectionDetail(String detailId) {
        Map<String, String> detailMap = new HashMap<String, String>();
        detailMap.put("id", detailId);
        // 参数
        List<Map<String, String>> param = CommonUtils.toSingleEntryMaps(detailMap);
        // 请求数据
        RequestData requestData = CommonUtils
                .createRequestWithNewId("M0573",
                        new com.google.gson.Gson().toJson(param));
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest task = new ServerRequest(this, "", requestMap,
                handler, 16, AppConstants.MODE_ONE, true, "加载中...",
                jsCallback);
        task.start();
    }

    /**
     * Loads a reservation by rid under M0336, with reply code 17, whose data is also stored in
     * responseData.
     */
    private void loadReservationDetail(String detailId){
        Map<String, String> detailMap = new HashMap<String, String>();
        detailMap.put("rid", detailId);
        // 参数
        List<Map<String, String>> param = CommonUtils.toSingleEntryMaps(detailMap);
        // 请求数据
        RequestData requestData = CommonUtils
                .createRequestWithNewId("M0336",
                        new com.google.gson.Gson().toJson(param));
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest task = new ServerRequest(this, "", requestMap,
                handler, 17, AppConstants.MODE_ONE, true, "加载中...",
                jsCallback);
        task.start();
    }

    /**
     * Loads a complaint by cid under M0338, with reply code 18.
     */
    private void loadComplaintDetail(String detailId){
        Map<String, String> detailMap = new HashMap<String, String>();
        detailMap.put("cid", detailId);
        // 参数
        List<Map<String, String>> param = CommonUtils.toSingleEntryMaps(detailMap);
        // 请求数据
        RequestData requestData = CommonUtils
                .createRequestWithNewId("M0338",
                        new com.google.gson.Gson().toJson(param));
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", "");
        requestMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest task = new ServerRequest(this, "", requestMap,
                handler, 18, AppConstants.MODE_ONE, true, "加载中...",
                jsCallback);
        task.start();
    }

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

    /**
     * The constructor argument is not stored, and the listener only dismisses the dialog.
     */
    private class ChangeDateCancelListener implements SweetAlertDialog.OnSweetClickListener {
        ChangeDateCancelListener(DetailComponents components) {
        }

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
        }
    }

    private class ChangeDateConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        ChangeDateConfirmListener(DetailComponents components) {
        }

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            // Opens CreditApplyActivity in change_date mode with the stored reservation reply. If
            // that reply has not arrived, the empty string is passed and CreditApplyActivity keeps
            // no change-date info. finish keeps this detail screen out of the back stack.
            sDialog.dismiss();
            Intent intent = new Intent(CreditDetailActivity.this, CreditApplyActivity.class);
            intent.setAction("change_date");
            intent.putExtra("title", "改期预约查询");
            intent.putExtra("changeDateInfo", responseData);
            startActivity(intent);
            finish();
        }
    }

    private class CancelAppointCancelListener implements SweetAlertDialog.OnSweetClickListener {
        CancelAppointCancelListener(DetailComponents components) {
        }

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismiss();
        }
    }

    private class CancelAppointConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        CancelAppointConfirmListener(DetailComponents components) {
        }

        @Override
        public void onClick(SweetAlertDialog sDialog) {
            // Dismisses the dialog, then sends the cancel request for recordId; the screen closes
            // only when that request succeeds.
            sDialog.dismiss();
            loadQueryDetail(recordId);
        }
    }
}
