/*
 * Shows a floating card at the top of the screen describing the organization behind an incoming
 * phone number. onStartCommand reads the number from the start intent. When the network is
 * available it sends a server request whose reply comes back through the handler to handleMessage;
 * otherwise it reads a cached entity from OrganizationDao. Both paths end in showComingCard, which
 * replaces any earlier card in the WindowManager, and a server result is also saved through the
 * DAO. The destroyed flag, set in onDestroy, stops cards from being added after the service ends,
 * and onDestroy also removes the current card.
 */
package com.pelrinex.citytoken.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.dao.OrganizationDao;
import com.pelrinex.citytoken.entity.OrganizationEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.FloatingCallView;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示卡片的 服务
 */
public class ShowComingService extends Service implements Handler.Callback {

    private static final String logTag = "ShowComingService";

    /**
     * 窗口管理器
     */
    private WindowManager windowManager;
    /**
     * 设置窗口管理参数
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 窗口展示的 卡片 视图
     */
    private FloatingCallView cardView;

    /**
     * 组织信息的 数据库访问对象
     */
    private OrganizationDao organizationDao;
    /**
     * Used here only to check whether the network is available before choosing between the server
     * and the local cache.
     */
    private CommonUtils requestHelper;

    /**
     * 当前来电号码
     */
    public String phoneNumber;

    /**
     * Created in onCreate with this service as its callback, so the server reply tagged 257 is
     * handled in handleMessage.
     */
    private Handler handler;

    /**
     * 服务是否已销毁
     */
    private boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(logTag, "onCreate");

        // Built on the thread that runs onCreate, so handleMessage runs on that same thread.
        handler = new Handler(this);

        organizationDao = new OrganizationDao(this);
        requestHelper = new CommonUtils(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(logTag, "onStartCommand");

        //查找电话号码
        Bundle extras = intent != null ? intent.getExtras() : null;
        // A null intent or a missing extra leaves phoneNumber null, and then no request is sent
        // and no card is shown.
        phoneNumber = extras != null ? extras.getString("phoneNumber") : null;

        if (!TextUtils.isEmpty(phoneNumber)) {

          //检查 网络是否可用
            if (requestHelper.isNetworkAvailable()) {
                //进行网络请求
                requestUserInfo(phoneNumber);
            }
            else {
                // Offline fallback that reads the cached entity for this number; if there is no
                // cached row, nothing is shown.
                OrganizationEntity organizationEntity = organizationDao.getOrganizationDataByPhone(phoneNumber);
                // 展示 卡片
                if (null!=organizationEntity) {
                    showComingCard(this,organizationEntity);
                }
            }
        }

        // Returns whatever the base Service returns, so restart behaviour is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that a server reply arriving later returns early in showComingCard instead
        // of adding a window to a dead service.
        destroyed = true;
        // Both stay null when no card was ever shown, so there is nothing to remove.
        if (null != windowManager && null != cardView) {
            // 当服务销毁时，移除 卡片视图
            windowManager.removeView(cardView);
        }
    }

    /**
     * 网络请求 获取 本联系人 信息
     * @param phone 联系人电话号码
     */
    private void requestUserInfo(String phone) {

        // 请求参数
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("phoneNumber", phone);
        // Sends the DAO's stored update time along with the number.
        paramMap.put("updateTime", organizationDao.getUpdateTime());

        // Turns the parameters into a list of single-entry maps, which is serialized to JSON as
        // the payload of request "Y0101".
        List<Map<String, String>> dataList =CommonUtils.toSingleEntryMaps(paramMap);

        RequestData data= CommonUtils.createRequestWithNewId("Y0101", new Gson().toJson(dataList));

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("key","" );
        requestParams.put("data", new Gson().toJson(data));

        // 257 is the message code that handleMessage matches to recognise this reply.
        ServerRequest request = new ServerRequest(this, "", requestParams, handler, 257, AppConstants.MODE_ONE, false, "");
        request.send();
    }


    /*********************************************************
     * 展示卡片的方法
     ********************************************************/
    private void showComingCard(Context context, OrganizationEntity organizationEntity) {
        Logger.log(logTag, "showComingCard");
        // Guards against replies that arrive after onDestroy.
        if (destroyed) {
            return;
        }
        windowManager = getWindowManager(context);
        layoutParams = new WindowManager.LayoutParams();
        // 设置类型
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // 设置宽高
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        // 状态栏高度
        layoutParams.y = ViewUtil.getStatusBarHeight(context);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 像素格式
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置靠上
        layoutParams.gravity = Gravity.TOP;

        // 设置窗口不获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 移除之前的卡片视图
        if (null != cardView) {
            // Removes the previous card first, so that repeated calls leave only one card on
            // screen.
            windowManager.removeView(cardView);
        }
        // 创建卡片视图
        cardView = new FloatingCallView(context, windowManager);
        cardView.setParams(layoutParams);
        // 设置卡片显示的信息
        cardView.setUserInfo(organizationEntity);
        // 添加到窗口管理器
        windowManager.addView(cardView, layoutParams);
    }

    /**
     * 获取 windowManager 的实例
     *
     * @return WindowManager 对象
     */
    private WindowManager getWindowManager(Context context) {

        if (null == windowManager) {
            // Fetched from the application context once and then reused; showComingCard also
            // stores the result in the field.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    @Override
    public boolean handleMessage(Message message) {
        ApiResult result = (ApiResult) message.obj;

        switch (message.what) {

            case 257:
                // For result code "0000" the payload is parsed; any other code shows the server's
                // message as a toast for 2000 ms.
                if("0000".equals(result.getResultCode())){
                    String str = result.getResultData().toString();
                    // The literal string "null" is treated as an empty payload, so nothing is
                    // parsed.
                    if (!TextUtils.isEmpty(str)&&!"null".equals(str)){
                        try{
                            JSONObject json = new JSONObject(str);
                            String userType = json.getString("userType");
                            // A card is built only for userType "1"; other types are neither shown
                            // nor cached.
                            if ("1".equals(userType)){
                                OrganizationEntity orgEntity = new OrganizationEntity();
                                orgEntity.setLogoUrl(json.getString("headUrl"));
                                orgEntity.setOrgName(json.getString("company"));
                                orgEntity.setDepartment(json.getString("department"));
                                orgEntity.setPhoneNumber(json.getString("phoneNumber"));
                                orgEntity.setUpdateTime(json.getString("updateTime"));
                                // 展示 卡片
                                showComingCard(this,orgEntity);
                                // The card is shown before the save, so a failing save does not
                                // stop it from appearing.
                                organizationDao.saveOrUpdateOrganizationData(orgEntity);
                            }
                        } catch (JSONException e) {
                            // getString throws when a key is missing, so a partial reply shows and
                            // saves nothing.
                            e.printStackTrace();
                        }
                    }
                }else {
                    BaseToast.showToastNotRepeat(this,result.getResultMessage() , 2000);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
