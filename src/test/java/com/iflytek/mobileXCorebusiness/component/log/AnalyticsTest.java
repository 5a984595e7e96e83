/*
 * Runs a local log server and drives the analytics manager against it to show that events stay in
 * the local store until their count reaches the server's dataSize, then leave together in one
 * upload. Every request and reply passes through EncryptionService, so the server decrypts the
 * key/data form, answers the config method with the upload rule and records the params of any
 * other method. The test waits for that rule to apply before logging events, and idles the main
 * looper so that posted work runs.
 */
package com.iflytek.mobileXCorebusiness.component.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.mobileXCorebusiness.base.utils.security.EncryptionService;
import com.iflytek.mobileXCorebusiness.base.utils.security.EncryptionVO;
import com.iflytek.mobileXCorebusiness.component.log.analytics.IFlyclickAgent;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ServerApi;
import com.iflytek.mobileXCorebusiness.component.log.store.IAnalyticsDataProcess;
import com.iflytek.mobileXCorebusiness.component.log.store.StoreFactory;
import com.pelrinex.citytoken.TestBackend;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Events stored by the click agent reach a log server once the data-size rule the server configures fires. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Gson gson = new Gson();
    /**
     * Thread-safe list, as the server thread adds uploads while the test thread reads them.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    /** Log server: decrypts each form post, hands out the upload rule, records uploaded events. */
    private HttpServer logServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // Splitting at the first '=' only keeps any '=' padding inside the value.
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            RequestData request = gson.fromJson(EncryptionService.decrypt(
                    new EncryptionVO(form.get("key"), form.get("data")), null), RequestData.class);
            Map<String, String> reply = new HashMap<>();
            reply.put("status", "1");
            if (ServerApi.METHOD_CONFIG.equals(request.getMethod())) {
                // With a dataSize of 2, the second stored event is expected to trigger the upload.
                reply.put("result", "{\"whitchStrategy\":1,\"dataSize\":2}");
            } else {
                uploads.add(request.getParams());
            }
            byte[] body = gson.toJson(EncryptionService.encrypt(gson.toJson(reply), null)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void eventsAreUploadedOnceTheDataSizeIsReached() throws Exception {
        HttpServer server = logServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            IFlyAnalyticsManager.context = app;
            IFlyAnalyticsManager.initializer("http://127.0.0.1:" + server.getAddress().getPort() + "/log", true);
            // Waits until the config reply has set dataSize to 2, so the rule is active before any
            // event is logged.
            TestBackend.await(() -> LogConmponentConfig.getDataSize() == 2);
            IFlyAnalyticsManager.initLogConfig();
            IAnalyticsDataProcess store = StoreFactory.create();

            IFlyclickAgent.onEvent(app, "open_card");
            IFlyAnalyticsManager.execute();
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background work time before the looper is idled again to run what it
            // posted.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, store.getAnalyticsDataCount());
            assertTrue("nothing is uploaded below the threshold", uploads.isEmpty());

            IFlyclickAgent.onEvent(app, "pay_bill");
            // Advances the paused main looper's clock by 10 seconds so delayed tasks run, then
            // waits for the store to empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            TestBackend.await(() -> store.getAnalyticsDataCount() == 0);
            assertEquals(1, uploads.size());
            // Both events must arrive in the one upload.
            assertTrue(uploads.get(0).contains("open_card") && uploads.get(0).contains("pay_bill"));
        } finally {
            // Recovery and server shutdown run even when an assertion fails.
            IFlyAnalyticsManager.recovery();
            server.stop(0);
        }
    }
}
