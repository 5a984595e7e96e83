/*
 * Checks under Robolectric that a plug-in reads the host's login through UserInfoLoader, which
 * binds to RemoteLoginService. The test registers the service with the shadow package manager
 * under an intent-filter action and gives Robolectric the service's binder so that bindService
 * reaches it. It then builds the loader and idles the main looper so the binding completes. With
 * the first login value, getUserInfo reports failure, starts HOST_LOGIN and finishes the plug-in
 * activity; once the service holds a JSON login, the same call returns that JSON with a success
 * code.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.iflytek.mobilex_coreframework.RemoteLoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plug-in reads the host's login through UserInfoLoader, bound to the host's remote-login service. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoLoaderTest {
    private static final String HOST_LOGIN = "com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity";

    @Test
    public void thePluginGetsTheHostsLoginOrIsSentToTheHostsLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName host = new ComponentName(app, RemoteLoginService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(host);
        // The intent filter lets an implicit bind with this action resolve to the registered
        // component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(host, new IntentFilter("com.remote.service.remote.login"));
        RemoteLoginService service = Robolectric.setupService(RemoteLoginService.class);
        // Without this mapping the shadow application would hand no binder to the loader's
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(host, service.onBind(null));

        UserInfoLoader loader = new UserInfoLoader(app, "citytoken") {
            @Override
            public void connected() {
            }

            @Override
            public void disConnected() {
            }
        };
        // Binding is delivered on the main looper, so idling here lets the connection callback run
        // before getUserInfo is called.
        shadowOf(Looper.getMainLooper()).idle();

        Activity plugin = Robolectric.buildActivity(Activity.class).setup().get();
        // With this login value the loader must fail, start the login class the service was given,
        // and finish the calling activity.
        service.setLogin("", HOST_LOGIN);
        assertFalse(loader.getUserInfo(plugin).isResCode());
        assertEquals(HOST_LOGIN, shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(plugin.isFinishing());

        // Same loader and activity flow as above, but now the service returns a login, so no
        // redirect is expected.
        service.setLogin("{\"userId\":\"u1\"}", HOST_LOGIN);
        ResultInfo info = loader.getUserInfo(plugin);
        assertTrue(info.isResCode());
        assertEquals("{\"userId\":\"u1\"}", info.getResultStr());
    }
}
