/*
 * Sends one encrypted form request through the app's Volley queue and reports the decrypted
 * outcome as an ApiResult on a caller-supplied Handler. A constructor encrypts the "data"
 * parameter and stores the callback target. send then checks connectivity, shows the optional
 * loading dialog and queues the request. It decrypts and parses the reply, handling the "-999"
 * logout code and a change in the secretKey value. Each outcome (no network, decoded reply,
 * failure) is posted as a message with the caller's messageWhat. Only messages built by deliver
 * carry the jsMethod bundle and close the loading dialog.
 */
package com.pelrinex.citytoken.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ResponseData;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.android.framework.volley.DefaultRetryPolicy;
import com.iflytek.android.framework.volley.Response;
import com.iflytek.android.framework.volley.VolleyError;
import com.iflytek.android.framework.volley.toolbox.StringRequest;
import com.iflytek.mobileXCorebusiness.base.utils.security.EncryptionService;
import com.iflytek.mobileXCorebusiness.base.utils.security.EncryptionVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 加密请求接口，并通过Handler回调解密后的结果
 */
public class ServerRequest {
    public static final String TAG = "VolleyUtils";
    /**
     * Checks connectivity before send queues anything.
     */
    private CommonUtils networkChecker;
    private Context context;
    // 动画view
    private LoadingDialog waitPopup;
    /**
     * Either the caller's own map, updated in place, or a new one. After construction its "data"
     * entry holds the encrypted value and "key" the matching key.
     */
    private Map<String, String> params;
    @SuppressLint("HandlerLeak")
    public Handler handler;
    /**
     * Copied into every message posted to the handler so the receiver can tell which request
     * answered.
     */
    private int messageWhat;
    private String url;
    private CityTokenApplication app;
    /**
     * Empty unless the nine-argument constructor sets it; deliver passes it in the message bundle.
     */
    private String jsMethod = "";
    private int requestMethod;
    private String loadingMessage;

    /**
     * When context is null, every field except context stays unset. A null or empty params map is
     * replaced by a new map, so the value encrypted is whatever get("data") returns from it. A
     * non-empty caller map has its "data" replaced and "key" added.
     */
    public ServerRequest(Context context, String url, Map<String, String> params,
                         Handler handler, int messageWhat, int requestMethod, boolean isShowLoading, String loadingMessage) {
        this.context = context;
        if (context == null) return;
        networkChecker = new CommonUtils(context);
        app = CityTokenApplication.getInstance();
        this.url = url;
        if (params == null || params.size() == 0) {
            this.params = new HashMap<>();
        } else {
            this.params = params;
        }
        // 编码
        EncryptionVO vo = EncryptionService.encrypt(this.params.get("data"), context);
        this.params.put("key", vo.getKey());
        this.params.put("data", vo.getData());
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.requestMethod = requestMethod;
        this.loadingMessage = loadingMessage;
        if (isShowLoading) {
            // The dialog is only created here; send shows it and deliver hides it.
            waitPopup = new LoadingDialog(context, loadingMessage);
        }
    }

    /**
     * Same as the constructor above, plus jsMethod for the result bundle.
     */
    public ServerRequest(Context context, String url, Map<String, String> params,
                         Handler handler, int messageWhat, int requestMethod, boolean isShowLoading,
                         String loadingMsg, String jsMethod) {
        this.context = context;
        if (context == null) return;
        networkChecker = new CommonUtils(context);
        app = CityTokenApplication.getInstance();
        this.url = url;
        if (params == null || params.size() == 0) {
            this.params = new HashMap<>();
        } else {
            this.params = params;
        }
        // 编码
        EncryptionVO vo = EncryptionService.encrypt(this.params.get("data"), context);
        this.params.put("key", vo.getKey());
        this.params.put("data", vo.getData());
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.requestMethod = requestMethod;
        this.loadingMessage = loadingMsg;
        this.jsMethod = jsMethod;
        if (isShowLoading) {
            waitPopup = new LoadingDialog(context, loadingMsg);
        }
    }

    public void send() {
        if (context == null) return;
        final ApiResult apiResult = new ApiResult();
        // This code is overwritten on every outcome that reaches the handler.
        apiResult.setResultCode("0000");

        final Message message = new Message();
        // Without a network the handler gets "0001" at once, with no jsMethod bundle; the loading
        // dialog has not been shown yet, so nothing needs closing.
        if (!networkChecker.isNetworkAvailable()) {
            BaseToast.showToastNotRepeat(context, "网络未连接，请先连接网络", 2000);
            apiResult.setResultCode("0001");
            apiResult.setResultMessage("网络未连接，请先连接网络");
            message.what = messageWhat;
            message.obj = apiResult;
            handler.sendMessage(message);
            return;
        }

        // 仅接受0~3的请求方式，其余为-1
        int method = -1;
        // The chosen value is passed to StringRequest as its Volley method code.
        if (requestMethod == 0) {
            method = 0;
        } else if (requestMethod == 1) {
            method = 1;
        } else if (requestMethod == 2) {
            method = 2;
        } else if (requestMethod == 3) {
            method = 3;
        }

        //显示加载条
        if (waitPopup != null) {
            // Shown only after the network check passes.
            waitPopup.show();
        }
        // 获取请求队列
        RequestManager.getRequestQueue();
        // 使用volley包封装的StringRequest
        StringRequest request = new StringRequest(method, AppConstants.url("https://service.example/mserver/rest/ms/"), new Response.Listener() {
            // 成功，返回加密的json数据
            @SuppressLint({"ShowToast", "NewApi"})
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @SuppressLint({"ShowToast", "NewApi"})
            public void handleResponse(String response) {
                try {
                    // The reply is decoded in three steps: outer JSON into an EncryptionVO,
                    // decryption to a JSON string, and that string into ResponseData. Any
                    // exception along the way ends in sendFailure.
                    EncryptionVO enc = new com.google.gson.Gson().fromJson(response, EncryptionVO.class);
                    String decResp = EncryptionService.decrypt(enc, context);
                    ResponseData resp = new com.google.gson.Gson().fromJson(decResp, ResponseData.class);

                    String apiResultCode = "";
                    String apiResultMsg = "";
                    String apiResultData = "";
                    String apiResultTime = "";
                    // Status "1" unpacks the result JSON; any other status becomes "0001" with the
                    // server's error message. A null result throws at the length check below and
                    // ends in sendFailure.
                    if ("1".equals(resp.getStatus())) {
                        //接口结果
                        String json = resp.getResult();
                        //记录
                        if (json.length() > 2000) {
                            // Long results are logged in 2000-character slices, each tagged with
                            // its start offset. For example, 4500 characters log slices 0–2000,
                            // 2000–4000 and 4000–4500.
                            int strLen = 0;
                            while (strLen < json.length()) {
                                int nextLen = strLen + 2000;
                                if (nextLen < json.length()) {
                                    Logger.log("method:" + resp.getMethod() + "，" + "strLen:" + strLen + " response:" + json.substring(strLen, nextLen));
                                } else {
                                    Logger.log("method:" + resp.getMethod() + "，" + "strLen:" + strLen + " response:" + json.substring(strLen, json.length()));
                                }
                                strLen = strLen + 2000;
                            }
                        } else {
                            Logger.log("method:" + resp.getMethod() + " response:" + json);
                        }
                        // A blank result leaves all four fields empty, so the code handed to the
                        // handler is an empty string, not "0000".
                        if (StringUtils.isNotBlank(json)) {
                            apiResultCode = JSONUtils.getString(json, "resultCode", "");
                            apiResultMsg = JSONUtils.getString(json, "resultMsg", "");
                            apiResultData = JSONUtils.getString(json, "result", "");
                            apiResultTime = JSONUtils.getString(json, "secretKey", "");
                        }
                        // The whole result JSON goes into resultTime, while the secretKey value is
                        // kept in apiResultTime for the refresh check below.
                        apiResult.setResultTime(json);
                        apiResult.setResultCode(apiResultCode);
                        apiResult.setResultMessage(apiResultMsg);
                        apiResult.setResultData(apiResultData);
                    } else {
                        apiResult.setResultCode("0001");
                        apiResult.setResultMessage(resp.getErrMsg());
                    }
                    // -999：账号下线，提示重新登录
                    if ("-999".equals(apiResult.getResultCode())) {
                        // The confirm button opens LoginActivity and finishes the app's current
                        // activity; no cancel button is shown.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("下线通知")
                                .setContentText("检测到您的掌上通账号已异常退出，建议您重新登录后修改密码")
                                .setConfirmText("重新登录")
                                .showCancelButton(false)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                        context.startActivity(loginIntent);
                                        app.getCurrentActivity().finish();
                                    }
                                });
                        // The user session is cleared before the dialog appears, whatever the user
                        // then chooses.
                        app.clearUserSession();
                        // The dialog stored in the application object acts as a guard. A new one
                        // is shown only when none is stored or the stored one is no longer
                        // showing, so repeated -999 replies do not stack dialogs.
                        if (app.getProgressDialog() == null) {
                            Logger.log("fw2", "app.getSweetAlertDialog()==null");
                            app.setProgressDialog(sweetAlertDialog);
                            app.getProgressDialog().show();
                        } else {
                            Logger.log("fw2", "app.getSweetAlertDialog()!=null");
                            Logger.log("fw2", "app.getSweetAlertDialog().isShowing()=" + app.getProgressDialog().isShowing());
                            if (!app.getProgressDialog().isShowing()) {
                                app.setProgressDialog(sweetAlertDialog);
                                app.getProgressDialog().show();
                            }
                        }
                    }
                    // Runs for every decoded reply, including other statuses where apiResultTime
                    // stays empty. Whenever the value differs from the stored one, it is saved and
                    // a FRAGMENT_BROADCAST_USER broadcast is sent.
                    if (!apiResultTime.equals(app.getIsRefreshUserInfo())) {
                        Logger.log("fw2", "app.getIsRefreshUserInfo()=" + app.getIsRefreshUserInfo() + "isRefesh=" + apiResultTime);
                        app.setIsRefreshUserInfo(apiResultTime);
                        final Intent intent = new Intent("android.intent.action.FRAGMENT_BROADCAST_USER");
                        context.sendBroadcast(intent);
                    }
                    // The message is still delivered after a -999 notice or a broadcast, so the
                    // caller always receives the result code.
                    deliver(apiResult, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(apiResult, message);
                }
            }
        }, // 失败，执行默认的错误回调
                new Response.ErrorListener() {
                    // Any Volley error, including the 40 s timeout, is reported as the same
                    // network failure.
                    @SuppressLint("ShowToast")
                    public void onErrorResponse(VolleyError error) {
                        sendFailure(apiResult, message);
                    }
                }) {
            // 在这里传服务器需要的参数
            protected Map<String, String> getParams() {
                // 日志中不输出加密密钥
                Map<String, String> loggedParams = new HashMap<>(params);
                // Removing "key" from a copy keeps it out of the log, while the original map, key
                // included, is what gets sent.
                loggedParams.remove("key");
                Logger.log(TAG, "request:" + String.valueOf(loggedParams));
                return params;
            }

            // 设置请求头
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // 添加请求超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, -1.0F));
        // Tagging with the context lets pending requests from that context be cancelled together
        // by tag. The retry policy above gives one 40 s attempt with no retries.
        request.setTag(context);
        // 将请求加入队列中
        app.addRequest(request);
    }

    /**
     * This and the next four methods are aliases that just call send.
     */
    public void execute() {
        send();
    }

    public void sendRequest() {
        send();
    }

    public void start() {
        send();
    }

    public void request() {
        send();
    }

    public void startRequest() {
        send();
    }

    // 网络异常或应答无法解析：回调 0001 并关闭加载框
    private void sendFailure(ApiResult apiResult, Message message) {
        apiResult.setResultCode("0001");
        apiResult.setResultMessage("网络异常，请检查网络");
        deliver(apiResult, message);
    }

    // 结果交给 handler（带 jsMethod），并关闭加载框
    private void deliver(ApiResult apiResult, Message message) {
        // Fills and posts the Message created in send, with jsMethod in its data bundle even when
        // empty.
        message.what = messageWhat;
        message.obj = apiResult;
        Bundle b = new Bundle();
        Logger.log(TAG, "jsMethod:" + jsMethod);
        b.putString("jsMethod", jsMethod);
        message.setData(b);
        handler.sendMessage(message);
        // The dialog is closed only after the message is posted, so it stays up until the result
        // is handed over.
        hideLoading();
    }

    // 隐藏进度条
    private void hideLoading() {
        if (waitPopup != null && waitPopup.isShowing()) {
            waitPopup.dismiss();
        }
    }
}
