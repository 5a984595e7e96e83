// Stand-in for the host app's remote-login service, the one a plug-in's UserInfoLoader binds on the action
// com.remote.service.remote.login: its IRemoteLogin binder answers with the login the host holds ("" = nobody logged in).
package com.iflytek.mobilex_coreframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteLoginService extends Service {
    private String loginInfo = "";
    private String loginActivityName = "";

    /** The host's login (e.g. its user JSON) and the host activity that signs a user in. */
    public void setLogin(String loginInfo, String loginActivityName) {
        this.loginInfo = loginInfo;
        this.loginActivityName = loginActivityName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IRemoteLogin.Stub() {
            @Override
            public String getLoginInfo(String appId, String packageName, String activityName) {
                return loginInfo;
            }

            @Override
            public String getMainAppPackageName() {
                return getPackageName();
            }

            @Override
            public String getMainAppLoginActivityName() {
                return loginActivityName;
            }
        };
    }
}
