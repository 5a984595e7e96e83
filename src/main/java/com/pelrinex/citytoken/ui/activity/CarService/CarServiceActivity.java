/*
 * Shows the car-life home page from a bundled HTML asset inside a BaseWebView and serves that page
 * through a JavaScript bridge, CarComponents. Each bridge call stores the page's callback name in
 * jsCallback, then either posts a message code to mHandler directly or starts a ServerRequest
 * whose result comes back to the same handler under its own code. handleMessage answers by running
 * callback(json) in the page, and it shows or dismisses the loading dialog and toasts on failure.
 * Screens started for result with request codes 21 to 24 reload the page and re-register the
 * bridge when they return RESULT_OK, and so does the delete-car broadcast. The receiver is
 * registered in onCreate and unregistered in onDestroy, where the WebView is also detached and
 * destroyed.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.CarDao;
import com.pelrinex.citytoken.entity.CarInfo;
import com.pelrinex.citytoken.entity.CarInfoToWeb;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.BianminQueryActivity;
import com.pelrinex.citytoken.ui.activity.CarServiceDetailActivity;
import com.pelrinex.citytoken.ui.activity.CarServiceListActivity;
import com.pelrinex.citytoken.ui.activity.CarlifeActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyHomeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 车生活首页
 */
public class CarServiceActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Bound by id through the ViewInject annotation, not findViewById; onCreate routes taps on its
     * right image to this activity's onClick.
     */
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    //请求回调参数名
    private String jsCallback;
    //调用本地服务的WebView
    private BaseWebView webView;

    /**
     * Created once in onCreate; shown by code 35 and dismissed by code 36, and also dismissed on
     * several empty-result and failure paths in handleMessage.
     */
    private LoadingDialog loadingDialog;

    //数据库操作
    private CarDao carDao;
    /**
     * Refilled from carDao each time handleMessage handles code 16, which requestCarList posts
     * only when no user is logged in.
     */
    private List<CarInfo> carList;
    /**
     * Created on the first carDelete bridge call and reused after that; only its car number is
     * set. The confirm listener reads it at tap time, so a second carDelete before confirming
     * changes which number gets unbound.
     */
    private CarInfo selectedCar;
    /**
     * Built lazily by showPopupWindow and kept for reuse.
     */
    private PhotoPopupWindow popupWindow;
    /**
     * Parent of webView; every reload path empties it and adds webView back.
     */
    private LinearLayout webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs first; setContentView must come before the views are looked up below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_service);
        // Built with this activity as callback on the thread running onCreate, so every code
        // posted by the bridge or by ServerRequest ends up in handleMessage on the UI thread.
        mHandler = new Handler(this);
        carDao = new CarDao(this);
        loadingDialog = new LoadingDialog(this, "信息获取中...");
        titleBar.setRightImage1ClickListener(this);
        // Built in code rather than inflated, so the reload paths can detach it and attach it to
        // webContainer again.
        webView = new BaseWebView(CarServiceActivity.this);
        fixWebView(webView);
        // Turns off the WebView's saving of form passwords.
        webView.getSettings().setSavePassword(false);
        webContainer = (LinearLayout) findViewById(R.id.carservice_webview);
        //首页web加载
        webView.loadUrl("file:///android_asset/mobilepage/html/car_home.html");
        // The page reaches native code under the name carComponents. Each reload path repeats
        // loadUrl and this registration with a fresh CarComponents instance.
        webView.registerComponents("carComponents", new CarComponents());
        webContainer.addView(webView);
        // One-shot flag: when the stored showCar value is "1", message 168 goes to otherHandler
        // after 500 ms. The flag is then reset to "0" and committed, so this does not fire again
        // until something sets the flag back.
        if (preUtil.getString("showCar").equals("1")) {
            otherHandler.sendEmptyMessageDelayed(168, 500);
            preUtil.putString("showCar", "0");
            preUtil.commit();
        }

        // The filter holds only the delete-car action. This registration must stay paired with
        // unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BROADCAST_DELETECAR");
        registerReceiver(carDeleteReceiver, intentFilter);
    }

    /**
     * When a car is deleted elsewhere, this clears the container, reloads the home page and
     * registers a fresh bridge, so the page asks for its data again.
     */
    private BroadcastReceiver carDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.BROADCAST_DELETECAR")) {
                webContainer.removeView(webView);
                webContainer.removeAllViews();
                webView.loadUrl("file:///android_asset/mobilepage/html/car_home.html");
                webView.registerComponents("carComponents", new CarComponents());
                webContainer.addView(webView);
            }
        }
    };


    /**
     * Dispatches on msg.what. Codes 17, 18, 19, 34 and 259 come from ServerRequest and carry an
     * ApiResult in msg.obj. Codes 16, 35 and 36 are posted from inside this class with no obj, so
     * result is null for them and those branches never read it. Returning false lets the Handler's
     * own handleMessage run afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        //handler回调
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            // Cars stored locally, used for a logged-out user. Each CarInfo is mapped to
            // CarInfoToWeb, and the list is sent as JSON to the last jsCallback. For example, two
            // stored cars give callback([{...},{...}]) and none gives callback([]).
            case 16:
                carList = carDao.getCarList();
                List<CarInfoToWeb> webCarList = new ArrayList<>();
                // Both branches send the JSON array; only the empty branch dismisses the loading
                // dialog.
                if (carList != null && carList.size() > 0) {
                    //有车辆数据
                    for (int i = 0; i < carList.size(); i++) {
                        CarInfoToWeb carInfo = new CarInfoToWeb();
                        // Each stored car needs a non-null id, since toString is called on it
                        // directly.
                        carInfo.setId(carList.get(i).getId().toString());
                        carInfo.setCarNum(carList.get(i).getCarNumber());
                        carInfo.setFrameNum(carList.get(i).getCarFrameNumber());
                        carInfo.setNickname(carList.get(i).getCarNick());
                        carInfo.setPlateType(carList.get(i).getCarTypeCode());
                        webCarList.add(carInfo);
                    }
                    String jsonStr = gson.toJson(webCarList);
                    //将车辆信息返回web
                    webView.loadJavaScript(jsCallback + "(" + jsonStr + ")");
                } else {
                    //无车辆数据
                    if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                        loadingDialog.dismissLoading();
                    }
                    String jsonStr = gson.toJson(webCarList);
                    webView.loadJavaScript(jsCallback + "(" + jsonStr + ")");
                }
                break;
            // Server car list for a logged-in user. The callback name comes back under "jsMethod"
            // in the message data, as passed to ServerRequest by requestCarList, so a later bridge
            // call that overwrites jsCallback does not redirect this answer.
            case 17:
                //从服务器获取车辆信息
                if ("0000".equals(result.getResultCode())) {
                    String carListMethod = msg.getData().getString("jsMethod");
                    if (!StringUtils.isBlank(result.getResultData())) {
                        // The result data is placed unquoted inside the call, so it must already
                        // be a valid JavaScript expression such as a JSON array.
                        webView.loadJavaScript(carListMethod + "(" + result.getResultData() + ")");
                    } else {
                        //没有车辆数据
                        List<CarInfo> carInfos = new ArrayList<>();
                        // Blank server data is answered with an empty JSON array, "[]", so the
                        // page still gets its callback.
                        String jsonStr = gson.toJson(carInfos);
                        webView.loadJavaScript(carListMethod + "(" + jsonStr + ")");
                        if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                            loadingDialog.dismissLoading();
                        }
                    }

                } else {
                    if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                        loadingDialog.dismissLoading();
                    }
                    BaseToast.showToastNotRepeat(CarServiceActivity.this, "信息获取失败...", 2000);
                }
                break;
            // Violation records. requestIllegalRecords received jsCallback with a flag appended,
            // and the last character is split off here. For example, "showList3" gives
            // showList(3,<data>). This split only works for a one-character flag, and the count is
            // inserted unquoted.
            case 18:
                //获取违章信息
                if ("0000".equals(result.getResultCode())) {
                    String js = msg.getData().getString("jsMethod");
                    String jsMethodName = "";
                    String count = "";
                    // An empty jsMethod leaves both parts empty, so the page gets a call with an
                    // empty name.
                    if (js.length() != 0) {
                        jsMethodName = js.substring(0, js.length() - 1);
                        count = js.substring(js.length() - 1, js.length());
                    }
                    //将违章信息返回web
                    webView.loadJavaScript(jsMethodName + "(" + count + "," + result.getResultData() + ")");
                } else {
                    if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                        loadingDialog.dismissLoading();
                    }
                    BaseToast.showToastNotRepeat(CarServiceActivity.this, "信息获取失败...", 2000);
                }
                break;
            // Shared by unbindCar and requestBindInfo. Neither passes a callback name, so success
            // calls whatever jsCallback the latest bridge call stored.
            case 19:
                //解除绑定
                if ("0000".equals(result.getResultCode())) {
                    // A missing isSuccess key yields the "" default, so it counts as a failure.
                    String flag = JSONUtils.getString(result.getResultData().toString(), "isSuccess", "");
                    if ("1".equals(flag)) {
                        //解绑成功
                        webView.loadJavaScript(jsCallback + "(1)");//执行web方法
                        BaseToast.showToastNotRepeat(CarServiceActivity.this, "解除绑定成功...", 2000);
                    } else {
                        //解绑失败
                        BaseToast.showToastNotRepeat(CarServiceActivity.this, "解除绑定失败...", 2000);
                    }

                } else {
                    BaseToast.showToastNotRepeat(CarServiceActivity.this, "解除绑定失败...", 2000);
                }
                break;
            // Service-provider list, passed raw to the callback name carried in the message data.
            case 34:
                //获取服务商服务列表
                if ("0000".equals(result.getResultCode())) {
                    webView.loadJavaScript(msg.getData().getString("jsMethod") + "(" + result.getResultData() + ")");
                } else {
                    if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                        loadingDialog.dismissLoading();
                    }
                    BaseToast.showToastNotRepeat(CarServiceActivity.this, "信息获取失败...", 2000);
                }
                break;
            // loadWait "start": shows the dialog, then calls the page's callback with no
            // arguments.
            case 35:
                //点击loading事件，显示loading
                if (loadingDialog != null) {
                    loadingDialog.showLoading();
                }
                webView.loadJavaScript(jsCallback + "()");
                break;
            // loadWait "end": only dismisses the dialog and does not call back into the page.
            case 36:
                if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                    loadingDialog.dismissLoading();
                }
                break;
            // Banner images. A result other than "0000" is dropped, with no toast and no change to
            // the dialog.
            case 259:
                //获取轮播banner信息
                if ("0000".equals(result.getResultCode())) {
                    String js = msg.getData().getString("jsMethod");
                    //将轮播信息返回web
                    webView.loadJavaScript(js + "(" + result.getResultData() + ")");
                }
                break;
        }
        return false;
    }

    /**
     * Title-bar add button. A logged-out user is sent to login, and a logged-in user to
     * AddCarActivity with action ADDOBJ. Both use request code 21, so either screen's RESULT_OK
     * return reloads the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_function_image_1:
                //车辆添加
                if (TextUtils.isEmpty(app.getLoginUserId())) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 21);
                } else {
                    Intent intent = new Intent(this, AddCarActivity.class);
                    intent.setAction("ADDOBJ");
                    startActivityForResult(intent, 21);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request codes 21 to 24 with RESULT_OK rebuild the page. Any other code, or a cancelled
     * result, leaves it as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //刷新car_home.html
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 21:
                case 22:
                case 23:
                case 24:
                    // webView must be removed before addView, because adding a view that already
                    // has a parent throws IllegalStateException.
                    webContainer.removeAllViews();
                    webView.loadUrl("file:///android_asset/mobilepage/html/car_home.html");
                    webView.registerComponents("carComponents", new CarComponents());
                    webContainer.addView(webView);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Gate at the top of every bridge call. On false it shows a toast, and onExec returns null
     * without storing the callback or answering the page.
     */
    private boolean checkNetwork() {
        //检测网络情况
        if (!commUtils.isNetworkAvailable()) {
            BaseToast.showToastNotRepeat(CarServiceActivity.this, "网络未连接，请先连接网络", 2000);
            return false;
        }
        return true;
    }

    /**
     * With no logged-in user it posts code 16 to read cars from the local database. Otherwise it
     * sends service M0236 with the userId, and the answer returns as code 17 with jsMethod in the
     * message data.
     */
    private void requestCarList(String jsMethod) {
        if (StringUtils.isBlank(app.getLoginUserId())) {
            Message message = new Message();
            message.what = 16;
            mHandler.sendMessage(message);
        } else {
            //获取车辆信息
            Map<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("userId", app.getLoginUserId());
            // The request body is the JSON of this list wrapped in a RequestData with the service
            // code. The outer params then carry that RequestData as JSON under "data".
            List<Map<String, String>> datas = CommonUtils.toSingleEntryMaps(infoMap);
            RequestData requestData = CommonUtils.createRequestWithNewId("M0236", new Gson().toJson(datas));
            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("key", "YOUR_APP_KEY");
            httpParams.put("data", new Gson().toJson(requestData));
            new ServerRequest(CarServiceActivity.this, "", httpParams, mHandler, 17, AppConstants.MODE_ONE, false, "信息获取中...", jsMethod).send();
        }

    }

    /**
     * Sends the plate number, frame number, plate type and deal flag as service M0505. The answer
     * arrives as code 18, and jsMethod carries the callback name plus the trailing flag that
     * handleMessage splits off.
     */
    private void requestIllegalRecords(String jsMethod, String carNum, String frameNum, String carType, String dealFlag) {
        //获取违章信息
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("carNum", carNum);
        infoMap.put("frameNum", frameNum);
        infoMap.put("carType", carType);
        infoMap.put("dealFlag", dealFlag);
        List<Map<String, String>> datas = CommonUtils.toSingleEntryMaps(infoMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0505", new Gson().toJson(datas));
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("key", "YOUR_APP_KEY");
        httpParams.put("data", new Gson().toJson(requestData));
        new ServerRequest(CarServiceActivity.this, AppConstants.url("https://service.example/mserver/rest/ms/"), httpParams, mHandler, 18, AppConstants.MODE_ONE, false, "信息提交中...", jsMethod).send();
    }

    /**
     * Sends service C11001 with an empty parameter map; the answer returns as code 34 with
     * jsMethod attached.
     */
    private void requestServiceList(String jsMethod) {
        //服务商列表查询
        Map<String, String> map = new HashMap<String, String>();
        List<Map<String, String>> datas = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils.createRequestWithNewId("C11001", new Gson().toJson(datas));
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("key", "YOUR_APP_KEY");
        httpParams.put("data", new Gson().toJson(requestData));
        // jsMethod comes back in the message data for case 34.
        new ServerRequest(CarServiceActivity.this, AppConstants.url("https://service.example/mserver/rest/ms/"), httpParams, mHandler, 34, AppConstants.MODE_ONE, false, "信息提交中...", jsMethod).send();
    }

    /**
     * Sends service M0501 with no parameters and no callback name. Its answer takes the same
     * code-19 path as unbindCar.
     */
    private void requestBindInfo() {
        Map<String, String> infoMap = new HashMap<String, String>();
        List<Map<String, String>> datas = CommonUtils.toSingleEntryMaps(infoMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0501", new Gson().toJson(datas));
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("key", "YOUR_APP_KEY");
        httpParams.put("data", new Gson().toJson(requestData));
        new ServerRequest(CarServiceActivity.this, AppConstants.url("https://service.example/mserver/rest/ms/"), httpParams, mHandler, 19, AppConstants.MODE_ONE, false, "信息获取中...").send();
    }

    /**
     * Banner request with fixed pageId and cityCode values, an empty key, an empty URL and no
     * dialog text. The answer arrives as code 259 with jsMethod attached.
     */
    public void requestBanner(String jsMethod) {
        //获取轮播图片信息
        Map<String, String> bannerMap = new HashMap<>();
        bannerMap.put("pageId", "7");
        bannerMap.put("cityCode", "3402");
        List<Map<String, String>> lunbodatas = CommonUtils.toSingleEntryMaps(bannerMap);
        RequestData lublorequestData = CommonUtils.createRequestWithNewId("P0105", new Gson().toJson(lunbodatas));
        Map<String, String> lunboParams = new HashMap<>();
        lunboParams.put("key", "");
        lunboParams.put("data", new Gson().toJson(lublorequestData));
        new ServerRequest(this, "", lunboParams, mHandler, 259, AppConstants.MODE_ONE, false, "", jsMethod).send();
    }

    /**
     * Sends the logged-in userId and the chosen plate as service Y160106. The code-19 answer calls
     * back jsCallback(1) on success.
     */
    private void unbindCar(String number) {
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("userId", app.getLoginUserId());
        infoMap.put("carNum", number);
        List<Map<String, String>> datas = CommonUtils.toSingleEntryMaps(infoMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("Y160106", new Gson().toJson(datas));
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put("key", "YOUR_APP_KEY");
        httpParams.put("data", new Gson().toJson(requestData));
        new ServerRequest(CarServiceActivity.this, AppConstants.url("https://service.example/mserver/rest/ms/"), httpParams, mHandler, 19, AppConstants.MODE_ONE, true, "信息提交中...").send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adPop is inherited, and an open one is dismissed before the activity goes away.
        if (adPop != null && adPop.isShowing()) {
            adPop.dismiss();
        }
        if (webView != null) {
            if (webContainer != null) {
                // Detaches the WebView from its container before its child views are removed and
                // it is destroyed.
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(carDeleteReceiver);
    }


    /**
     * Entry point for calls from the page. objName picks a group, methodName is kept as the
     * callback, and params holds positional arguments. Every call overwrites jsCallback, so codes
     * 16, 19 and 35, which read that field, answer the most recent caller. Codes that carry
     * jsMethod in the message are not affected.
     */
    public class CarComponents extends AbsComponents {
        @Override
        protected ComponentsResult onExec(String objName, String methodName, JSONArray params) throws Exception {
            // Without a network nothing happens, and jsCallback keeps its earlier value.
            if (!checkNetwork()) {
                return null;
            }
            //设置js回调的方法
            jsCallback = methodName;
            if ("templ".equals(objName)) {
                //不做处理
            } else if ("loadWait".equals(objName)) {
                //点击loading事件，显示loading
                String loadingflag = params.getString(0);
                // Any other value than "start" or "end" is ignored.
                if ("start".equals(loadingflag)) {
                    Message msgStart = new Message();
                    msgStart.what = 35;
                    mHandler.sendMessage(msgStart);
                } else if ("end".equals(loadingflag)) {
                    Message msgEnd = new Message();
                    msgEnd.what = 36;
                    mHandler.sendMessage(msgEnd);
                }
            } else if ("data".equals(objName)) {
                //通用的向服务器请求数据
                String reqType = params.getString(0);
                // The data group dispatches on params[0]. Each branch passes the current callback
                // name on to its request method.
                if ("carList".equals(reqType)) {
                    //通过当前用户id从服务器请求车辆列表
                    requestCarList(jsCallback);
                } else if ("illegal".equals(reqType)) {
                    //违章查询
                    String carNum = params.getString(1);//车牌号
                    String frameNum = params.getString(2);//车架号
                    String carType = params.getString(3);//类型
                    String dealFlag = params.getString(4);//处理标志
                    // Appended to the callback name as one more character, which handleMessage
                    // case 18 splits off again as the count.
                    String flag = params.getString(5);
                    requestIllegalRecords(jsCallback + flag, carNum, frameNum, carType, dealFlag);
                } else if ("serverList".equals(reqType)) {
                    //获取服务商服务列表
                    requestServiceList(jsCallback);
                } else if ("lunbopic".equals(reqType)) {
                    //滚动图片
                    requestBanner(jsCallback);
                }
            } else if ("appClick".equals(objName)) {
                // The appClick group dispatches on params[0] and mostly opens other screens.
                // Screens started for a result use codes 21 to 24, so their RESULT_OK return
                // reloads this page.
                String apiMode = params.getString(0);
                if ("carEdit".equals(apiMode)) {
                    //修改车辆信息
                    String carId = params.getString(1);
                    String carNumber = params.getString(2);
                    String carNickName = params.getString(3);

                    Intent intent = new Intent(CarServiceActivity.this, ModifyCarActivity.class);
                    intent.putExtra("carId", carId);
                    intent.putExtra("nickname", carNickName);
                    intent.putExtra("carno", carNumber);
                    // Request code 22, so a successful edit reloads the page.
                    CarServiceActivity.this.startActivityForResult(intent, 22);
                } else if ("illegal".equals(apiMode)) {
                    //跳转到更多违法查询页面
                    String carNum = params.getString(1);//车牌号
                    String frameNum = params.getString(2);//车架号
                    String carType = params.getString(3);//类型
                    String dealFlag = params.getString(4);//处理标志
                    // The value at index 5 is forwarded under the extra name "flag".
                    String dataTmp = params.getString(5);
                    Intent intent = new Intent(CarServiceActivity.this, MoreIllegalServiceActivity.class);
                    intent.putExtra("carNum", carNum);
                    intent.putExtra("frameNum", frameNum);
                    intent.putExtra("carType", carType);
                    intent.putExtra("dealFlag", dealFlag);
                    intent.putExtra("flag", dataTmp);
                    // Request code 23, so a RESULT_OK return from the violation page reloads this
                    // page.
                    CarServiceActivity.this.startActivityForResult(intent, 23);
                } else if ("convenience".equals(apiMode)) {
                    //便民查询
                    Intent intent = new Intent(CarServiceActivity.this, BianminQueryActivity.class);
                    CarServiceActivity.this.startActivity(intent);
                } else if ("carAdd".equals(apiMode)) {
                    //车辆添加
                    if (TextUtils.isEmpty(app.getLoginUserId())) {
                        Intent loginIntent = new Intent(CarServiceActivity.this, LoginActivity.class);
                        CarServiceActivity.this.startActivityForResult(loginIntent, 21);
                    } else {
                        Intent intent = new Intent(CarServiceActivity.this, AddCarActivity.class);
                        intent.setAction("ADDOBJ");
                        CarServiceActivity.this.startActivityForResult(intent, 21);
                    }
                } else if ("carCall".equals(apiMode)) {
                    //不做处理
                } else if ("carServiceList".equals(apiMode)) {
                    //车生活服务列表界面
                    Intent intent = new Intent(CarServiceActivity.this, CarServiceListActivity.class);
                    CarServiceActivity.this.startActivity(intent);
                } else if ("carServiceDetail".equals(apiMode)) {
                    //车生活服务详情界面
                    Intent intent = new Intent(CarServiceActivity.this, CarServiceDetailActivity.class);
                    // Only params[1] is used, as the service id.
                    intent.putExtra("id", params.getString(1));
                    CarServiceActivity.this.startActivity(intent);
                } else if ("carLife".equals(apiMode)) {
                    //车生活界面
                    Intent intent = new Intent(CarServiceActivity.this, CarlifeActivity.class);
                    CarServiceActivity.this.startActivity(intent);
                } else if ("carCard".equals(apiMode)) {
                    //车卡界面
                    Intent intent = new Intent(CarServiceActivity.this, CarcardActivity.class);
                    CarServiceActivity.this.startActivity(intent);
                } else if ("carDetail".equals(apiMode)) {
                    // Arguments arrive in the order dataTmp, plate number, frame number, plate
                    // type.
                    String dataTmp = params.getString(1);//dataTmp
                    String carNum = params.getString(2);//car_cardnum
                    String frameNum = params.getString(3);//framnum
                    String carType = params.getString(4);//plateType
                    Intent intent = new Intent(CarServiceActivity.this, CarDetailActivity.class);
                    intent.putExtra("datatmp", dataTmp);
                    intent.putExtra("carNum", carNum);
                    intent.putExtra("frameNum", frameNum);
                    intent.putExtra("carType", carType);
                    CarServiceActivity.this.startActivity(intent);
                } else if ("home_ad".equals(apiMode)) {
                    // The page must send the ad fields in this order: link 1, title 2, image 3, id
                    // 4, description 5, comment flag 6.
                    String id = params.getString(4);//广告id
                    String linkUrl = params.getString(1);//广告链接
                    String title = params.getString(2);//广告标题
                    String desc = params.getString(5);//广告描述
                    String image = params.getString(3);//广告图片
                    String isComment = params.getString(6);//是否支持评论
                    Intent intent = new Intent(CarServiceActivity.this,
                            NewsDetailActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("linkUrl", linkUrl);
                    intent.putExtra("title", title);
                    intent.putExtra("desc", desc);
                    intent.putExtra("image", image);
                    intent.putExtra("isComment", isComment);
                    CarServiceActivity.this.startActivity(intent);
                } else if ("carRecord".equals(apiMode)) {
                    //联系记录
                    Intent intent = new Intent(CarServiceActivity.this, CarContactActivity.class);
                    // Only index 2, the plate number, is forwarded.
                    intent.putExtra("carCardNum", params.getString(2));
                    CarServiceActivity.this.startActivity(intent);
                } else if ("carTelChange".equals(apiMode)) {
                    //挪车电话变更
                    Intent intent = new Intent(CarServiceActivity.this, MoveCarPhoneActivity.class);
                    intent.putExtra("carId", params.getString(1));
                    intent.putExtra("carCardNum", params.getString(2));
                    intent.setAction("modify");
                    // The change and bind variants open the same screen with action modify or
                    // bind. Both use code 21, so a RESULT_OK return reloads the page.
                    CarServiceActivity.this.startActivityForResult(intent, 21);
                } else if ("carTelBind".equals(apiMode)) {
                    //挪车电话绑定
                    Intent intent = new Intent(CarServiceActivity.this, MoveCarPhoneActivity.class);
                    intent.putExtra("carId", params.getString(1));
                    intent.putExtra("carCardNum", params.getString(2));
                    intent.setAction("bind");
                    CarServiceActivity.this.startActivityForResult(intent, 21);
                } else if ("carAppeal".equals(apiMode)) {
                    //申诉
                    params.getString(1);
                    // Opens the bottom popup defined by showPopupWindow and PopupClickListener.
                    showPopupWindow();
                } else if ("carMove".equals(apiMode)) {
                    //一键挪车
                    if (TextUtils.isEmpty(app.getLoginUserId())) {
                        Intent intent = new Intent(CarServiceActivity.this, LoginActivity.class);
                        // Code 24 makes a successful login reload the page. A logged-in user gets
                        // the move-car screen without a result.
                        CarServiceActivity.this.startActivityForResult(intent, 24);
                    } else {
                        Intent intent = new Intent(CarServiceActivity.this, MoveCarCallActivity.class);
                        CarServiceActivity.this.startActivity(intent);
                    }
                } else if ("carDelete".equals(apiMode)) {
                    //解除绑定
                    if (selectedCar == null) {
                        selectedCar = new CarInfo();
                    }
                    // Index 2 is the plate shown in the dialog and later sent by unbindCar.
                    selectedCar.setCarNumber(params.getString(2));
                    new SweetAlertDialog(CarServiceActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("确认解除绑定")
                            .setContentText("是否解绑" + selectedCar.getCarNumber() + "的挪车服务？")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // Reads selectedCar when tapped rather than when the dialog
                                    // was built.
                                    unbindCar(selectedCar.getCarNumber());
                                }
                            })
                            .show();
                } else if ("greenchannel".equals(apiMode)) {
                    Intent intent = new Intent(CarServiceActivity.this, GreenApplyHomeActivity.class);
                    CarServiceActivity.this.startActivity(intent);
                }
            }
            // Every path returns null, so each answer to the page goes through a JavaScript
            // callback rather than a return value.
            return null;
        }

        @Override
        protected void onInit(Context context, BrowserCore browserCore) {
        }
    }

    /**
     * Reuses one popup and skips showing it while it is already open. A fresh, unattached copy of
     * the activity layout is inflated only to serve as the anchor view for showAtLocation at the
     * bottom.
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PhotoPopupWindow(CarServiceActivity.this, new PopupClickListener(), "life");
        }
        if (!popupWindow.isShowing()) {
            View parent = LayoutInflater.from(CarServiceActivity.this).inflate(
                    R.layout.activity_car_service, null);
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * select_photo closes the popup; take_photo passes a fixed number to ViewUtil.dial and leaves
     * the popup open.
     */
    private class PopupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_photo:
                    popupWindow.dismiss();
                    break;
                case R.id.take_photo:
                    ViewUtil.dial(CarServiceActivity.this, "4000000000");
                    break;
            }
        }
    }
}
