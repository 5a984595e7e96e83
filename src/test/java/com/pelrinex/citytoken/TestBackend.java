package com.pelrinex.citytoken;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrinex.citytoken.backend.BackendServer;
import com.pelrinex.citytoken.util.AppConstants;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in on 127.0.0.1 and points the app's server setting at it. */
public final class TestBackend {
    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        AppConstants.SERVER = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive from background threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
