/*
 * Hosts a web page in a WebView and answers its native requests about service windows and their
 * pushed messages from local storage. handleValueRequest dispatches on the "valueType" parameter
 * and reads or writes for the logged-in user through ServiceWindowDao and ServiceWindowMessageDao.
 * It replies by running the page's callBackMethod with the result as its argument. The page is
 * loaded the first time the fragment is shown through onHiddenChanged, or when the refresh button
 * is pressed, and the WebView is detached and destroyed together with the view.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.WebViewFragment;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.dao.ServiceWindowDao;
import com.pelrinex.citytoken.dao.ServiceWindowMessageDao;
import com.pelrinex.citytoken.entity.ServiceWindow;
import com.pelrinex.citytoken.entity.ServiceWindowMessage;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务窗消息推送
 */
public class ServiceWindowMessageFragment extends WebViewFragment implements Handler.Callback, View.OnClickListener {
    /**
     * webContainer receives the WebView; loadingLayout and progressLayout are passed to
     * bindBrowserListener together with the title bar, and refreshButton reloads the page.
     */
    protected LinearLayout webContainer;
    protected LinearLayout loadingLayout;
    protected LinearLayout progressLayout;
    protected Button refreshButton;
    /**
     * False until the page has been loaded once through onHiddenChanged; it is reset to false on
     * each new view.
     */
    private boolean isPageLoaded;

    private View rootView;
    private ServiceWindowDao serviceWindowDao;
    private ServiceWindowMessageDao serviceWindowMessageDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a handler whose callback is this fragment's handleMessage.
        mHandler = new Handler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation builds new DAOs bound to the current activity.
        rootView = inflater.inflate(R.layout.fragment_message, null);
        serviceWindowDao = new ServiceWindowDao(getActivity());
        serviceWindowMessageDao = new ServiceWindowMessageDao(getActivity());
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);
        webContainer = (LinearLayout) rootView.findViewById(R.id.abs_webview);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_jiazai);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progressDialog);
        refreshButton = (Button) rootView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);

        // The title bar is configured before the title is set, and the title is applied only when
        // it is not blank.
        bindTitleBar();
        if (!StringUtils.isBlank(title)) {
            titleBar.setTitle(title);
        }

        // Browser callbacks are bound before the WebView is added to the container.
        bindBrowserListener(titleBar, webContainer, loadingLayout, progressLayout);

        // The WebView is added, but no URL is loaded here; loading waits for onHiddenChanged or
        // the refresh button.
        webContainer.addView(webView);
        isPageLoaded = false;
        return rootView;
    }

    /**
     * Base handling runs first for every request, and null or empty params return true with no
     * reply. Otherwise valueType chooses an action, and every branch stores the page's
     * callBackMethod before calling it with the result. Every non-empty request returns false,
     * including an unknown valueType, which gets no reply.
     */
    @Override
    protected boolean handleValueRequest(List<String> valueTypes, Map<String, String> params,
                                         String webData) {
        super.handleValueRequest(valueTypes, params, webData);
        if (params == null || params.size() == 0) {
            return true;
        } else {
            // valueType selects the branch; "params", where a branch uses it, is a JSON string
            // read field by field, with "" as each default.
            String Child_valueTypeValue = params.get("valueType");
            Logger.log("fw", "Child_valueTypeValue==>" + Child_valueTypeValue);

            if ("page_params".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                // pageParams is concatenated as it stands, so it reaches the script as a raw
                // expression.
                webView.loadJavaScript(callBackMethod + "(" + pageParams + ")");
            } else if ("getMsgList".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");
                // The paging values go to the DAO as strings without parsing, and a missing field
                // arrives as "".
                String fwcId = JSONUtils.getString(pageString, "fwcId", "");
                String pageNumS = JSONUtils.getString(pageString, "pageNum", "");
                String pageSizeS = JSONUtils.getString(pageString, "pageSize", "");
                List<ServiceWindowMessage> serviceWindowsList = serviceWindowMessageDao.getSWMsgList(app.getLoginUserId(), pageNumS, pageSizeS, fwcId);
                webView.loadJavaScript(callBackMethod + "(" + gson.toJson(serviceWindowsList) + ")");
            } else if ("getMsg".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                // getMsg and getNewMsg take the same path: the newest message for the user,
                // serialized by Gson, which writes a null result as null.
                ServiceWindowMessage serviceWindowMessage = serviceWindowMessageDao.getNewSWM(app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "(" + gson.toJson(serviceWindowMessage) + ")");
            } else if ("getNewMsg".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                ServiceWindowMessage serviceWindowMessage = serviceWindowMessageDao.getNewSWM(app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "(" + gson.toJson(serviceWindowMessage) + ")");
            } else if ("getMsgById".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");
                String msgId = JSONUtils.getString(pageString, "msgId", "");
                ServiceWindowMessage serviceWindowMessage = serviceWindowMessageDao.getSWMByID(msgId, app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "(" + gson.toJson(serviceWindowMessage) + ")");
            } else if ("insertNewMsg".equals(Child_valueTypeValue) || "UpdateMsg".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");

                // This single-message form reads the id from "msgId", while insertNewMsgList below
                // reads it from "id".
                ServiceWindowMessage serviceWindowMessage = new ServiceWindowMessage();
                serviceWindowMessage.setUserId(app.getLoginUserId());
                serviceWindowMessage.setMsgId(JSONUtils.getString(pageString, "msgId", ""));
                serviceWindowMessage.setFwcId(JSONUtils.getString(pageString, "fwcId", ""));
                serviceWindowMessage.setTempleteCode(JSONUtils.getString(pageString, "templeteCode", ""));
                serviceWindowMessage.setTitle(JSONUtils.getString(pageString, "title", ""));
                serviceWindowMessage.setMsgContent(JSONUtils.getString(pageString, "msgContent", ""));
                serviceWindowMessage.setPushTime(JSONUtils.getString(pageString, "pushTime", ""));
                serviceWindowMessage.setStatus(JSONUtils.getString(pageString, "status", ""));
                serviceWindowMessage.setReadType(JSONUtils.getString(pageString, "readType", ""));
                serviceWindowMessage.setReadFlag(JSONUtils.getString(pageString, "readFlag", ""));
                serviceWindowMessage.setUserId(app.getLoginUserId());
                String successStr = serviceWindowMessageDao.saveOrUpdateSWM(serviceWindowMessage);
                webView.loadJavaScript(callBackMethod + "('" + successStr + "')");


            } else if ("insertNewMsgList".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");

                try {
                    // Each array element is saved in turn, and 'true' is sent only after the loop.
                    // A JSON error prints the trace and sends no callback, and elements saved
                    // before it stay in storage.
                    JSONArray jsonArray = new JSONArray(pageString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ServiceWindowMessage serviceWindowMessage = new ServiceWindowMessage();
                        serviceWindowMessage.setUserId(app.getLoginUserId());
                        serviceWindowMessage.setMsgId(JSONUtils.getString(jsonObject, "id", ""));
                        serviceWindowMessage.setFwcId(JSONUtils.getString(jsonObject, "fwcId", ""));
                        serviceWindowMessage.setTempleteCode(JSONUtils.getString(jsonObject, "templeteCode", ""));
                        serviceWindowMessage.setTitle(JSONUtils.getString(jsonObject, "title", ""));
                        serviceWindowMessage.setMsgContent(JSONUtils.getString(jsonObject, "msgContent", ""));
                        serviceWindowMessage.setPushTime(JSONUtils.getString(jsonObject, "pushTime", ""));
                        serviceWindowMessage.setStatus(JSONUtils.getString(jsonObject, "status", ""));
                        serviceWindowMessage.setReadType(JSONUtils.getString(jsonObject, "readType", ""));
                        serviceWindowMessage.setReadFlag(JSONUtils.getString(jsonObject, "readFlag", ""));
                        serviceWindowMessage.setUserId(app.getLoginUserId());

                        serviceWindowMessageDao.saveOrUpdateSWM(serviceWindowMessage);
                    }

                    webView.loadJavaScript(callBackMethod + "('" + "true" + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if ("deleteMsgListBySWID".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");
                String fwcId = JSONUtils.getString(pageString, "fwcId", "");
                // The DAO's boolean is sent back as the quoted string 'true' or 'false'.
                boolean flag = serviceWindowMessageDao.deleteMsgBySWID(fwcId, app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "('" + flag + "')");

            } else if ("setServiceWindowTop".equals(Child_valueTypeValue) || "followServiceWindow".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");

                ServiceWindow serviceWindow = new ServiceWindow();

                // The window id is read from "swId" here, but from "id" in insertAllServiceWindow.
                serviceWindow.setSwId(JSONUtils.getString(pageString, "swId", ""));
                serviceWindow.setFwcName(JSONUtils.getString(pageString, "fwcName", ""));
                serviceWindow.setPingyin(JSONUtils.getString(pageString, "pingyin", ""));
                serviceWindow.setFwcType(JSONUtils.getString(pageString, "fwcType", ""));
                serviceWindow.setIntroduction(JSONUtils.getString(pageString, "introduction", ""));
                serviceWindow.setImgPath(JSONUtils.getString(pageString, "imgPath", ""));
                serviceWindow.setLinkmanEmail(JSONUtils.getString(pageString, "linkmanEmail", ""));
                serviceWindow.setServiceTel(JSONUtils.getString(pageString, "serviceTel", ""));
                serviceWindow.setServiceQq(JSONUtils.getString(pageString, "serviceQq", ""));
                serviceWindow.setTopFlag(JSONUtils.getString(pageString, "topFlag", ""));
                serviceWindow.setUserId(app.getLoginUserId());

                String successStr = serviceWindowDao.saveOrUpdateSW(serviceWindow);
                webView.loadJavaScript(callBackMethod + "('" + successStr + "')");
            } else if ("cancelServiceWindowFollowBySWID".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");
                String fwcId = JSONUtils.getString(pageString, "fwcId", "");
                // The window's messages are deleted first, and only the result of deleting the
                // window itself is reported back.
                serviceWindowMessageDao.deleteMsgBySWID(fwcId, app.getLoginUserId());
                boolean flag = serviceWindowDao.deleteSWByID(fwcId, app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "('" + flag + "')");
            } else if ("setServiceWindowRead".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");
                String fwcId = JSONUtils.getString(pageString, "fwcId", "");
                // Marks the window's messages as read for the user and reports the DAO's boolean
                // as a quoted string.
                boolean flag = serviceWindowMessageDao.updataMsgReaded(fwcId, app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "('" + flag + "')");
            } else if ("insertAllServiceWindow".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");
                // A blank params string returns false at once with no callback.
                if (StringUtils.isBlank(pageString)) return false;
                try {
                    // Same pattern as insertNewMsgList: each window is saved through
                    // saveOrUpdateSW, 'true' is sent after the loop, and a JSON error sends no
                    // reply.
                    JSONArray jsonArray = new JSONArray(pageString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ServiceWindow serviceWindow = new ServiceWindow();
                        serviceWindow.setSwId(JSONUtils.getString(jsonObject, "id", ""));
                        serviceWindow.setFwcName(JSONUtils.getString(jsonObject, "fwcName", ""));
                        serviceWindow.setPingyin(JSONUtils.getString(jsonObject, "pingyin", ""));
                        serviceWindow.setFwcType(JSONUtils.getString(jsonObject, "fwcType", ""));
                        serviceWindow.setIntroduction(JSONUtils.getString(jsonObject, "introduction", ""));
                        serviceWindow.setImgPath(JSONUtils.getString(jsonObject, "imgPath", ""));
                        serviceWindow.setLinkmanEmail(JSONUtils.getString(jsonObject, "linkmanEmail", ""));
                        serviceWindow.setServiceTel(JSONUtils.getString(jsonObject, "serviceTel", ""));
                        serviceWindow.setServiceQq(JSONUtils.getString(jsonObject, "serviceQq", ""));
                        serviceWindow.setTopFlag(JSONUtils.getString(jsonObject, "topFlag", ""));
                        serviceWindow.setUserId(app.getLoginUserId());

                        serviceWindowDao.saveOrUpdateSW(serviceWindow);
                    }
                    webView.loadJavaScript(callBackMethod + "('" + "true" + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("getAllServiceWindow".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                // Returns every stored window for the user as a Gson array.
                List<ServiceWindow> serviceWindowList = serviceWindowDao.getSWList(app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "(" + gson.toJson(serviceWindowList) + ")");
            } else if ("getServiceWindowByMessage".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                // Uses the DAO's by-message query for the user, and the list goes back as a JSON
                // array.
                List<ServiceWindow> serviceWindowList = serviceWindowDao.getSWListByMsg(app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "(" + gson.toJson(serviceWindowList) + ")");
            } else if ("getServiceWindow".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                String pageString = params.get("params");
                String fwcId = JSONUtils.getString(pageString, "fwcId", "");
                // Looks up one window by fwcId for the user; whatever the DAO returns is
                // serialized by Gson.
                ServiceWindow serviceWindow = serviceWindowDao.getSWByID(fwcId, app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "(" + gson.toJson(serviceWindow) + ")");
            } else if ("deleteServiceWindowByUserId".equals(Child_valueTypeValue)) {
                callBackMethod = params.get("callBackMethod");
                // Unlike the other boolean replies, this one is passed unquoted, so the callback
                // receives a bare boolean.
                boolean deleted = serviceWindowDao.deleteSWByUserId(app.getLoginUserId());
                webView.loadJavaScript(callBackMethod + "(" + deleted + ")");
            }
        }

        return false;
    }

    /**
     * Runs base handling, returns true for null or empty params, and otherwise only logs jumpType
     * before returning false.
     */
    @Override
    protected boolean handleJumpRequest(Map<String, String> params) {
        super.handleJumpRequest(params);
        if (params == null || params.size() == 0)
            return true;
        else {
            String jumpType = params.get("jumpType");
            Logger.log("fw", "Child_jumpTypeValue==>" + jumpType);
            if ("".equals(jumpType)) {
            } else if ("".equals(jumpType)) {
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The refresh button clears the WebView's child views, reloads the start page and hides
        // the title bar.
        int id = v.getId();
        if (id == R.id.refresh) {
            webView.removeAllViews();
            webView.loadUrl("http://portal.example/fwc-mobile/main/index");
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * The WebView is detached from its container before it is destroyed, after super.onDestroyView
     * has run.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Passes the title bar and this fragment to the base class's configureTitleBar.
     */
    protected void bindTitleBar() {
        configureTitleBar(titleBar, this);
    }

    /**
     * Callback for mHandler: no message codes are handled, and returning false lets the handler's
     * own handleMessage run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int type = msg.what;
        switch (type) {
            default:
        }
        return false;
    }

    /**
     * The first time the fragment is shown after a hide/show change, the start page is loaded, and
     * isPageLoaded prevents reloads on later shows. If the fragment is never hidden and shown,
     * this does not fire and the page waits for the refresh button.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log("MessageFragment", "onHiddenChanged bool " + hidden);
        if (!hidden && !isPageLoaded) {
            webView.loadUrl("http://portal.example/fwc-mobile/main/index");
            isPageLoaded = true;
        }
    }
}
