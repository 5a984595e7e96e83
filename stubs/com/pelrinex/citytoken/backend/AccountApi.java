// Part of the server stand-in (see BackendServer): accounts, codes, devices, passwords, gesture, real name, profile.
package com.pelrinex.citytoken.backend;

import static com.pelrinex.citytoken.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountApi {

    static void register(BackendServer s) {
        Map<String, BackendServer.Api> a = s.api;
        a.put("A0101", r -> sendCode(s, r.get("phoneNum"), r.get("msgTeplType")));
        a.put("A01011", r -> {
            String phone = r.get("phoneNum");
            if (phone.isEmpty()) phone = str(socialCard(s, r.get("socailCard")).get("phone"));
            sendCode(s, phone, r.get("msgTeplType").replace("C", ""));
            return m("phone", phone);
        });
        a.put("A0106", r -> m("isExists", s.byPhone(r.get("phoneNum")) == null ? "0" : "1"));
        a.put("A0107", r -> {
            s.checkCode(r.get("phoneNum"), r.get("verifyCode"), false);
            return null;
        });
        a.put("M0812", r -> {
            String phone = r.get("phoneNum");
            if (s.byPhone(phone) != null) throw new Fail("0001", "该手机号已注册");
            if (r.get("password").isEmpty()) throw new Fail("0001", "请设置密码");
            s.checkCode(phone, r.get("yzm"), true);
            String uid = s.id();
            Map<String, Object> u = m("userId", uid, "phoneNum", phone, "password", sha1(r.get("password")).toUpperCase(),
                    "name", r.get("name"), "identityNum", r.get("idcard").toUpperCase(), "nation", r.get("nation"), "sex", r.get("sex"),
                    "isbelieve", "0", "highSafetyState", "1", "gestureState", "0", "gesture", "", "imageHead", "", "company", "",
                    "nickname", "", "address", "", "post", "", "email", "", "token", "", "createTime", now(), "stamp", "1",
                    "removed", new ArrayList<String>());
            s.users.put(uid, u);
            for (Map<String, Object> c : s.list("coupons")) s.recs(uid, "coupons").add(m("seen", "0", "isUse", "0", "voucher", c));
            for (Map<String, Object> msg : s.list("messages")) s.recs(uid, "messages").add(m("isread", "0", "message", msg));
            return m("userId", uid);
        });
        a.put("A0103", r -> {
            Map<String, Object> u = s.byPhone(r.get("phoneNum"));
            if (u == null || !r.get("password").equalsIgnoreCase(str(u.get("password")))) throw new Fail("0001", "账号或密码错误");
            return login(s, u);
        });
        a.put("A0104", r -> {
            Map<String, Object> u = s.byPhone(r.get("phoneNum"));
            if (u == null) throw new Fail("1002", "该手机号未注册");
            s.checkCode(r.get("phoneNum"), r.get("verifyCode"), true);
            return login(s, u);
        });
        a.put("G0115", r -> {
            Map<String, Object> u = s.byPhone(r.get("mobilephone"));
            if (u == null || !r.get("password").equalsIgnoreCase(str(u.get("password")))) throw new Fail("0001", "登录密码错误");
            return null;
        });
        a.put("M0822", r -> {
            Map<String, Object> u = r.user();
            if (!r.get("name").isEmpty()) u.put("name", r.get("name"));
            return null;
        });
        a.put("A0108", r -> set(r.user(), "highSafetyState", r.get("highSafetyState")));
        a.put("M0616", r -> set(r.user(), "gestureState", r.get("state")));
        a.put("M0617", r -> {
            set(r.user(), "gesture", r.get("password").toUpperCase());
            return set(r.user(), "gestureState", "1");
        });
        a.put("M0911", r -> set(r.user(), "pushToken", r.get("token")));

        // 设备：首台设备直接信任，之后的新设备需验证（1001），被移除的设备为 1003
        a.put("M0228", r -> {
            Map<String, Object> u = r.user();
            List<Map<String, Object>> devices = r.recs("devices");
            Map<String, Object> d = first(devices, "mobileId", r.get("mobileId"));
            if (d == null && !devices.isEmpty()) {
                boolean removed = ((List<?>) u.get("removed")).contains(r.get("mobileId"));
                throw new Fail(removed ? "1003" : "1001", "当前设备需要验证");
            }
            trust(r, devices, d);
            return null;
        });
        a.put("M02291", r -> {
            Map<String, Object> u = r.user();
            sendCode(s, str(u.get("phoneNum")), "device");
            return null;
        });
        a.put("M0230", r -> {
            Map<String, Object> u = r.user();
            s.checkCode(str(u.get("phoneNum")), r.get("verifyCode"), true);
            List<Map<String, Object>> devices = r.recs("devices");
            trust(r, devices, first(devices, "mobileId", r.get("mobileId")));
            ((List<?>) u.get("removed")).remove(r.get("mobileId"));
            return null;
        });
        a.put("M0231", r -> r.recs("devices"));
        a.put("M0232", r -> {
            Map<String, Object> d = first(r.recs("devices"), "mobileId", r.get("mobileId"));
            if (d == null) throw new Fail("0001", "设备不存在");
            r.recs("devices").remove(d);
            @SuppressWarnings("unchecked") List<String> removed = (List<String>) r.user().get("removed");
            removed.add(r.get("mobileId"));
            return null;
        });
        a.put("M0233", r -> {
            Map<String, Object> u = s.byPhone(r.get("phoneNum"));
            if (u == null) throw new Fail("0001", "用户不存在");
            List<Map<String, Object>> devices = s.recs(str(u.get("userId")), "devices");
            devices.remove(first(devices, "mobileId", r.get("mobileId")));
            return null;
        });

        // 密码与手机号
        a.put("M0661", r -> {
            Map<String, Object> u = s.byPhone(r.get("phoneNumber"));
            if (u == null) throw new Fail("0001", "用户不存在");
            return m("flag", "1".equals(u.get("isbelieve")) ? "1" : "0");
        });
        a.put("M0635", r -> {
            for (Map<String, Object> u : s.users.values()) {
                if (r.get("name").equals(u.get("name")) && r.get("idCard").equalsIgnoreCase(str(u.get("identityNum")))) {
                    throw new Fail("1001", "身份信息验证通过");
                }
            }
            throw new Fail("0001", "姓名与身份证号不匹配");
        });
        a.put("A0105", r -> {
            Map<String, Object> u = s.byPhone(r.get("phoneNum"));
            if (u == null) throw new Fail("0001", "用户不存在");
            s.checkCode(r.get("phoneNum"), r.get("verifyCode"), true);
            return set(u, "password", r.get("password").toUpperCase());
        });
        a.put("Y160108", r -> {
            Map<String, Object> u = r.user();
            if (!r.get("oldPhone").equals(u.get("phoneNum"))) throw new Fail("0001", "原手机号不正确");
            if (s.byPhone(r.get("newPhone")) != null) throw new Fail("0001", "该手机号已被绑定");
            s.checkCode(r.get("newPhone"), r.get("yzm"), true);
            set(u, "phoneNum", r.get("newPhone"));
            return m("isSuccess", "1");
        });

        // 实名：社保卡短信认证（A0202/A0203）、身份证照片提交审核（A0201）、认证后绑定推送信息（A110206/A110207）
        a.put("A0202", r -> {
            Map<String, Object> card = socialCard(s, r.get("cardNo"));
            sendCode(s, str(card.get("phone")), "6");
            return m("phoneNum", card.get("phone"));
        });
        a.put("A0203", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> card = socialCard(s, r.get("cardNo"));
            s.checkCode(str(card.get("phone")), r.get("verifyCode"), true);
            Map<String, Object> c = card;
            u.put("name", c.get("name"));
            u.put("identityNum", c.get("idCard"));
            set(u, "isbelieve", "1");
            return m("idCard", c.get("idCard"), "name", c.get("name"));
        });
        a.put("A0201", r -> {
            if (r.get("frontImgUrl").isEmpty() || r.get("backImgUrl").isEmpty() || r.get("handImgUrl").isEmpty()) {
                throw new Fail("0001", "请上传完整的身份证照片");
            }
            r.recs("realNamePhotos").add(m("front", r.get("frontImgUrl"), "back", r.get("backImgUrl"), "hand", r.get("handImgUrl"), "time", now()));
            return set(r.user(), "isbelieve", "0");
        });
        a.put("A110206", r -> {
            Map<String, Object> c = s.citizen(r.user());
            String type = r.get("type");
            if ("4".equals(type)) {
                if (c == null || c.get("unitName") == null) throw new Fail("0001", "未查询到社保信息");
                return m("unitName", c.get("unitName"));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            if (c == null) return out;
            if ("3".equals(type)) return sub(c, "vehicles");
            if ("5".equals(type)) return sub(c, "funds");
            for (Map<String, Object> b : where(s.list("lifeBills"), "idCard", str(c.get("idCard")))) {
                if (type.equals(b.get("payType"))) out.add(m("doorno", b.get("payAccNo"), "address", b.get("address")));
            }
            return out;
        });
        a.put("A110207", r -> {
            r.user();
            List<Map<String, Object>> items = s.gson.fromJson(r.get("bindInfoList"),
                    new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {}.getType());
            for (Map<String, Object> it : items) {
                if ("3".equals(it.get("type"))) {
                    RecordApi.saveCar(r, str(it.get("plateNum")), str(it.get("vin")), str(it.get("plateType")), "");
                } else {
                    RecordApi.addAccount(r, "", "我的家", "", str(it.get("doorno")), str(it.get("type")), true);
                }
            }
            return null;
        });

        // 个人资料（M0112 与留空方法名的资料请求给出同一份资料，见 RecordApi）
        a.put("M0114", r -> {
            Map<String, Object> u = r.user();
            for (String k : new String[]{"nickname", "address", "company", "post", "email"}) {
                if (!r.get(k).isEmpty()) u.put(k, r.get(k));
            }
            if (!r.get("phoneNumber").isEmpty()) u.put("contactPhone", r.get("phoneNumber"));
            bump(u);
            return null;
        });
        a.put("M0112", r -> profile(r.user()));
    }

    /** 发验证码。模板：1 注册、4 换绑新号须未注册；2、5 找回/修改密码须已注册。 */
    static Object sendCode(BackendServer s, String phone, String type) {
        if (!phone.matches("1[3-9]\\d{9}")) throw new Fail("0001", "手机号格式不正确");
        boolean exists = s.byPhone(phone) != null;
        if (("1".equals(type) || "4".equals(type)) && exists) throw new Fail("0001", "该手机号已注册");
        if (("2".equals(type) || "5".equals(type)) && !exists) throw new Fail("0001", "该用户不存在");
        s.newCode(phone);
        return null;
    }

    static Map<String, Object> socialCard(BackendServer s, String cardNo) {
        Map<String, Object> c = first(s.list("citizens"), "cardNo", cardNo);
        if (c == null || cardNo.isEmpty()) throw new Fail("0001", "未查询到社保卡信息");
        return c;
    }

    static Map<String, Object> login(BackendServer s, Map<String, Object> u) {
        u.put("token", s.id());
        Map<String, Object> c = s.citizen(u);
        return m("userId", u.get("userId"), "name", u.get("name"), "phoneNum", u.get("phoneNum"), "imageHead", u.get("imageHead"),
                "company", u.get("company"), "identityNum", u.get("identityNum"), "isbelieve", u.get("isbelieve"),
                "isExistSBKAccount", c != null && c.get("cardNo") != null ? "1" : "0", "gestureState", u.get("gestureState"),
                "password", u.get("gesture"), "highSafetyState", u.get("highSafetyState"));
    }

    static Map<String, Object> profile(Map<String, Object> u) {
        return m("userName", u.get("name"), "nickname", u.get("nickname"),
                "phoneNumber", str(u.get("contactPhone")).isEmpty() ? u.get("phoneNum") : u.get("contactPhone"), "email", u.get("email"),
                "address", u.get("address"), "company", u.get("company"), "certificateNo", u.get("identityNum"), "post", u.get("post"),
                "realNameFlag", u.get("isbelieve"), "headUrl", u.get("imageHead"), "rzfs", "1".equals(u.get("isbelieve")) ? "sbk" : "");
    }

    private static void trust(BackendServer.Req r, List<Map<String, Object>> devices, Map<String, Object> d) {
        if (d == null) devices.add(d = m("mobileId", r.get("mobileId")));
        d.put("mobileName", r.get("mobileName"));
        d.put("version", r.get("version"));
        d.put("updateTime", now());
    }

    private static Object set(Map<String, Object> u, String k, String v) {
        u.put(k, v);
        bump(u);
        return null;
    }
}
