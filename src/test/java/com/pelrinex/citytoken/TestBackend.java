package com.pelrinex.citytoken;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrinex.citytoken.backend.BackendServer;
import com.pelrinex.citytoken.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in on 127.0.0.1 and points the app's server setting at it. */
public final class TestBackend {
    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        return start(null);
    }

    /** As start(), with the stand-in's content read from dataFile instead of its data.json. */
    public static BackendServer start(String dataFile) throws Exception {
        BackendServer server = BackendServer.start(0, dataFile);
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

    /** Waits until screen c is started (others started meanwhile are skipped) and returns its Intent. */
    public static Intent started(Class<?> c) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }
}
