package com.pelrinex.citytoken;

import com.iflytek.android.framework.toast.BaseToast;
import com.pelrinex.citytoken.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** Base of the tests that talk to the app's server: starts the backend stand-in before each test and stops it after. */
public abstract class BackendTestBase {
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = TestBackend.start();
        // Each test is a fresh app start, but static fields outlive the previous test, and the
        // clock starts again: a toast it left would hide the same text in this test.
        ReflectionHelpers.setStaticField(BaseToast.class, "toast", null);
    }

    @After
    public void stopBackend() {
        server.stop();
    }
}
