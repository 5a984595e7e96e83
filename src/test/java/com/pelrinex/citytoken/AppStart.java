/*
 * Boots the application under Robolectric and checks that the first screen shows both the privacy
 * container and the splash image. The backend is started first, so AppConstants.SERVER points at
 * it before any screen runs. It is stopped in finally, so a failed assertion does not leave its
 * port open.
 */
package com.pelrinex.citytoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.backend.BackendServer;
import com.pelrinex.citytoken.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: CityTokenApplication, then SplashActivity showing the privacy page of a first launch. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer server = TestBackend.start();
        try {
            // Robolectric builds the Application class named in the manifest, so this confirms the
            // custom class is the one in use.
            assertTrue(RuntimeEnvironment.getApplication() instanceof CityTokenApplication);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.privacyContainer_wv).getVisibility());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.img_splash).getVisibility());
        } finally {
            server.stop();
        }
    }
}
