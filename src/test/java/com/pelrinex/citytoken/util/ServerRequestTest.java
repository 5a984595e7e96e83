/*
 * Checks ServerRequest's reply handling: a "0000" success, "0001" for both an error status and an
 * unreachable server, and "-999" ending the session. send builds the request the same way the
 * screens do, lets the handler store the reply, and blocks until it arrives. The last test stands
 * up its own HttpServer, which answers every path with one encrypted envelope, and points
 * AppConstants.SERVER at it.
 */
package com.pelrinex.citytoken.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.mobileXCorebusiness.base.utils.security.EncryptionService;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** ServerRequest's reply handling, with requests built by CommonUtils as the screens build them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest extends BackendTestBase {
    private ApiResult send(String method, Map<String, String> params) throws Exception {
        // The params are wrapped by toSingleEntryMaps and serialized into the request made for
        // this method name. The body then carries an empty key and that request as data.
        RequestData data = CommonUtils.createRequestWithNewId(method, new Gson().toJson(CommonUtils.toSingleEntryMaps(params)));
        Map<String, String> request = new HashMap<>();
        request.put("key", "");
        request.put("data", new Gson().toJson(data));
        final ApiResult[] result = new ApiResult[1];
        // The handler on the main looper stores the reply that ServerRequest posts as msg.obj.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            result[0] = (ApiResult) msg.obj;
            return true;
        });
        new ServerRequest(CityTokenApplication.getInstance(), "", request, handler, 7, AppConstants.MODE_ONE, false, "").send();
        TestBackend.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void successReplyIsDecryptedIntoTheResult() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", "13812345678");
        params.put("msgTeplType", "1");
        ApiResult result = send("A0101", params);
        assertEquals("0000", result.getResultCode());
        // The backend must have recorded an SMS code for the number, not merely replied with
        // success.
        assertNotNull(server.lastCode("13812345678"));
    }

    @Test
    public void errorStatusAndUnreachableServerGive0001() throws Exception {
        // An unknown method gets an error status, and the message names the method.
        ApiResult result = send("NO_SUCH", new HashMap<>());
        assertEquals("0001", result.getResultCode());
        assertTrue(result.getResultMessage().contains("NO_SUCH"));

        // Once the shared server is stopped, the next send cannot connect and comes back with the
        // fixed network-error message.
        server.stop();
        result = send("A0101", new HashMap<>());
        assertEquals("0001", result.getResultCode());
        assertEquals("网络异常，请检查网络", result.getResultMessage());
    }

    @Test
    public void minus999LogsTheUserOut() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // address.
        HttpServer offline = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        offline.createContext("/", exchange -> {
            // The inner reply carries "-999". It is wrapped in an envelope with status "1",
            // encrypted by EncryptionService with a null key, and sent as Gson JSON.
            String inner = "{\"resultCode\":\"-999\",\"resultMsg\":\"下线\",\"result\":\"\",\"secretKey\":\"\"}";
            Map<String, String> envelope = new HashMap<>();
            envelope.put("status", "1");
            envelope.put("result", inner);
            byte[] body = new Gson().toJson(EncryptionService.encrypt(new Gson().toJson(envelope), null))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        offline.start();
        AppConstants.SERVER = "http://127.0.0.1:" + offline.getAddress().getPort() + "/";
        CityTokenApplication app = CityTokenApplication.getInstance();
        // A user id is set so there is a session for the -999 reply to end.
        app.setUserId("u1");
        try {
            ApiResult result = send("M0231", new HashMap<>());
            assertEquals("-999", result.getResultCode());
            // After -999 the application reports no login and has its progress dialog showing.
            assertFalse(app.isLoggedIn());
            assertTrue(app.getProgressDialog().isShowing());
        } finally {
            // Stops at once in finally, so the port is released even when an assertion fails.
            offline.stop(0);
        }
    }
}
