// Part of the server stand-in (see BackendServer): the servers the app posts to outside its REST endpoint: the pay
// server's order endpoint (/pay-rest/pay/appPay), the portal's social-card store (/csl-activity/securityCard/saveSocialCard)
// and the city Wi-Fi portal (/wx.html). Fields come form-encoded or as query pairs; the answers are JSON.
package com.pelrinex.citytoken.backend;

import static com.pelrinex.citytoken.backend.BackendServer.*;

import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class PortalApi {
    /** The DES key the app and the Wi-Fi portal share for the href of wx.html. */
    private static final String WIFI_KEY = "YOUR_ENCRYPTION_KEY";

    static String handle(BackendServer s, String path, Map<String, String> f) {
        if (path.equals("/pay-rest/pay/appPay")) {
            return s.gson.toJson(pay(s, s.gson.fromJson(f.getOrDefault("params", "{}"), new TypeToken<Map<String, Object>>() {}.getType())));
        }
        if (path.endsWith("/saveSocialCard")) {
            Map<String, Object> u = s.users.get(f.getOrDefault("userId", ""));
            if (u == null) return s.gson.toJson(m("success", false, "msg", "用户不存在"));
            u.put("socialCard", m("areaCode", f.get("areaCode"), "idCard", f.get("idCard"), "realName", f.get("realName"), "time", now()));
            return s.gson.toJson(m("success", true));
        }
        return s.gson.toJson(m("success", wifi(f.getOrDefault("href", ""))));
    }

    /** The pay server's answer to an order: what the chosen pay SDK is started with (resultCode 1000), or why not. */
    private static Map<String, Object> pay(BackendServer s, Map<String, Object> order) {
        String no = str(order.get("appOrderNo"));
        if (no.isEmpty()) return m("resultCode", "1001", "resultMsg", "订单号为空");
        String type = str(order.get("payType"));
        Object result;
        if ("1".equals(type)) {
            result = "out_trade_no=" + no + "&biz_content=" + URLEncoder.encode(s.gson.toJson(order), StandardCharsets.UTF_8);
        } else if ("2".equals(type)) {
            result = s.gson.toJson(m("appid", "", "partnerid", "", "prepayid", no, "noncestr", s.id(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", s.id()));
        } else if ("3".equals(type)) {
            result = s.id();
        } else {
            return m("resultCode", "1002", "resultMsg", "不支持的支付方式");
        }
        return m("resultCode", "1000", "resultMsg", "下单成功", "result", result);
    }

    /** Authorises the device named in href: hex of DES("n=user&u=device&t=time&l=length of the part before &l"). */
    private static boolean wifi(String href) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(WIFI_KEY.getBytes(StandardCharsets.UTF_8))));
            Matcher p = Pattern.compile("n=.*&u=.+&t=.+&l=(\\d+)").matcher(new String(c.doFinal(HexFormat.of().parseHex(href)), StandardCharsets.UTF_8));
            return p.matches() && Integer.parseInt(p.group(1)) == p.start(1) - 3;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
