/*
 * Lets a plugin read the host app's login information through an IRemoteLogin service that is
 * bound when the loader is built. Binding is asynchronous: the subclass's connected() and
 * disConnected() callbacks report when the service arrives or goes away. isConnected, which those
 * callbacks set, decides whether getUserInfo and perferUserInfo query the service at all. When the
 * host reports no login, both methods ask the service for the host's login activity, start it
 * explicitly and finish the calling activity.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.mobileXCorebusiness.base.utils.CommonUtil;
import com.iflytek.mobilex_coreframework.IRemoteLogin;

/**
 * <p>Title:UserInfoLoader.java<／p>
 */
public abstract class UserInfoLoader {

    private IRemoteLogin mService;
    private boolean isConnected = false;
    private ServiceConnection mServiceConnection;
    private Context mContext;
    private String mAppId;

    /**
     * 登录初始化
     *
     * @param context 上下文对象
     * @param appId   AppId
     */
    public UserInfoLoader(Context context, String appId) {
        // Uses the application context so the service binding is not tied to the lifetime of a
        // passed-in activity.
        mContext = context.getApplicationContext();
        this.mAppId = appId;
        if (!isConnected) {
            initConnection();
        } else {
            connected();
        }
    }

    /**
     * 用户信息接口远程连接
     */
    private void initConnection() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                isConnected = false;
                disConnected();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Converts the raw binder into an IRemoteLogin proxy before marking the connection
                // live, so connected() can already use the service.
                mService = IRemoteLogin.Stub.asInterface(service);
                isConnected = true;
                connected();
            }
        };

        // Binds only when no proxy is held. The result arrives later in onServiceConnected, so
        // queries made right after construction still see isConnected as false.
        if (mService == null) {
            Intent intent = new Intent();
            /** 远程登录service action*/
            intent.setAction("com.remote.service.remote.login");
            mContext.bindService(CommonUtil.getExplicitIntent(mContext, intent), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 远程登录服务已连接回调
     */
    public abstract void connected();

    /**
     * 远程登录服务断开回调
     */
    public abstract void disConnected();

    /**
     * 获取用户信息
     */
    public ResultInfo getUserInfo(Activity activity) {

        ResultInfo resultInfo = new ResultInfo();

        if (isConnected) {
            String userInfo = "";

            try {
                // A RemoteException leaves userInfo as the empty string, so a failed call is
                // handled like "not logged in" and leads to the login page.
                userInfo = mService.getLoginInfo(mAppId, activity.getPackageName(), activity.getLocalClassName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if ("".equals(userInfo)) {

                gotoLogin(activity);
                resultInfo.setResCode(false);
                resultInfo.setResultStr("主应用尚未登录");
            } else {
                resultInfo.setResCode(true);
                resultInfo.setResultStr(userInfo);
            }
        } else {
            resultInfo.setResCode(false);
            resultInfo.setResultStr("主应用尚未打开");
        }

        return resultInfo;
    }

    /**
     * 获取用户信息
     */
    public ResultInfo perferUserInfo(Activity activity, String hint, int... iCode) {
        ResultInfo resultInfo = new ResultInfo();

        if (isConnected) {
            String userInfo = "";
            String mainAppPackageName = "";
            String mainAppLoginActivityName = "";

            try {
                userInfo = mService.getLoginInfo(mAppId, activity.getPackageName(), activity.getLocalClassName());
                mainAppPackageName = mService.getMainAppPackageName();
                mainAppLoginActivityName = mService.getMainAppLoginActivityName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if ("".equals(userInfo)) {
                gotoLogin(activity);
            } else {
                // Unlike getUserInfo, a logged-in result also redirects. The host's login activity
                // is started with the caller's package, activity name, hint and iCode as extras,
                // and the caller is finished.
                if (!TextUtils.isEmpty(mainAppPackageName) && !TextUtils.isEmpty(mainAppLoginActivityName)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(mainAppPackageName, mainAppLoginActivityName));
                    intent.putExtra("ISFROMSDK", true);
                    intent.putExtra("PACKAGENAME", activity.getPackageName());
                    intent.putExtra("ACTIVITYNAME", activity.getLocalClassName());
                    // iCode is varargs, so this extra is an int array, which is empty when no
                    // codes are passed.
                    intent.putExtra("ICODE", iCode);
                    intent.putExtra("HINT", hint);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            // While connected, the result code is true in both branches; when no login was found,
            // the result string is empty.
            resultInfo.setResCode(true);
            resultInfo.setResultStr(userInfo);

        } else {
            resultInfo.setResCode(false);
            resultInfo.setResultStr("主应用尚未打开");
        }

        return resultInfo;
    }

    /**
     * 跳转主应用登录页面
     */
    private void gotoLogin(Activity activity) {

        String mainAppPackageName = "";
        String mainAppLoginActivityName = "";

        try {
            mainAppPackageName = mService.getMainAppPackageName();
            mainAppLoginActivityName = mService.getMainAppLoginActivityName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // If either name is empty, including after a RemoteException, nothing is started and the
        // calling activity stays open.
        if (!TextUtils.isEmpty(mainAppPackageName) && !TextUtils.isEmpty(mainAppLoginActivityName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mainAppPackageName, mainAppLoginActivityName));
            intent.putExtra("ISFROMSDK", true);
            intent.putExtra("PACKAGENAME", activity.getPackageName());
            intent.putExtra("ACTIVITYNAME", activity.getLocalClassName());
            activity.startActivity(intent);
            // Finishing the caller means that leaving the login page does not return to it.
            activity.finish();
        }
    }
}
