// Part of the server stand-in (see BackendServer): queries over the content of data.json — home page, news,
// search, yellow pages, travel, car services, personal records, certificates, versions and downloads, scans.
package com.pelrinex.citytoken.backend;

import static com.pelrinex.citytoken.backend.BackendServer.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ContentApi {

    /** 搜索分区：M0621 的 type 1..5 与 M010701 的分区名。 */
    private static final String[] KINDS = {"services", "guides", "orgs", "news", "strategies"};
    private static final String[] NAMES = {"政务服务", "办事字典", "城市黄页", "城市快讯", "办事攻略"};

    static void register(BackendServer s) throws IOException {
        Map<String, BackendServer.Api> a = s.api;
        Map<String, byte[]> h5 = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : s.obj("h5frame").entrySet()) {
            if (!"updateTime".equals(e.getKey())) h5.put(e.getKey(), str(e.getValue()).getBytes(StandardCharsets.UTF_8));
        }
        s.files.put("h5frame.zip", zip(h5));
        Map<String, byte[]> apk = new LinkedHashMap<>();
        apk.put("version.txt", str(s.obj("version").get("latest")).getBytes(StandardCharsets.UTF_8));
        s.files.put("citytoken.apk", zip(apk));

        // 首页：弹窗广告、公告、版本与 H5 包更新
        a.put("M0131", r -> {
            for (Map<String, Object> ad : s.list("ads")) {
                if (first(s.recs(r.uid(), "adsSeen"), "id", str(ad.get("id"))) == null) return ad;
            }
            return m("id", "", "img", "", "url", "");
        });
        a.put("M0132", r -> {
            s.recs(r.uid(), "adsSeen").add(m("id", r.get("imgId")));
            return null;
        });
        a.put("M0626", r -> {
            for (Map<String, Object> n : s.list("notices")) {
                if (first(s.recs(r.uid(), "noticesRead"), "id", str(n.get("id"))) == null) return n;
            }
            return null;
        });
        a.put("M0627", r -> {
            s.recs(r.uid(), "noticesRead").add(m("id", r.get("noticeId")));
            return null;
        });
        BackendServer.Api version = r -> {
            Map<String, Object> v = s.obj("version");
            if (compare(r.get("curVersionNo"), str(v.get("latest"))) >= 0) return m("updateFlag", "0", "updateMessage", "", "clientDownloadUrl", "");
            return m("updateFlag", v.get("updateFlag"), "updateMessage", v.get("updateMessage"), "clientDownloadUrl", s.baseUrl() + "files/citytoken.apk");
        };
        a.put("M3007", version);
        a.put("M0110", version);
        a.put("M3002", r -> m("updateTime", s.obj("h5frame").get("updateTime"), "url", s.baseUrl() + "files/h5frame.zip"));
        a.put("P0105", r -> where(s.list("banners"), "pageId", r.get("pageId")));
        a.put("W2003", r -> s.obj("shareConfig"));
        a.put("M0111", r -> {
            if (r.get("feedback").trim().isEmpty()) throw new Fail("0001", "请填写反馈内容");
            s.recs("", "feedback").add(m("feedback", r.get("feedback"), "phoneNumber", r.get("phoneNumber"), "userId", r.uid(), "time", now()));
            return null;
        });

        // 新闻与活动
        a.put("C0001", r -> s.list("newsTypes"));
        a.put("C0002", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : where(s.list("news"), "typeId", r.get("id"))) {
                String end = str(n.get("endTime"));
                String outDate = !end.isEmpty() && end.compareTo(today()) < 0 ? "1" : "0";
                if (!outDate.equals(r.get("isOutDate"))) continue;
                Map<String, Object> e = m("id", "", "title", "", "description", "", "imgUrl", "", "linkUrl", "", "isComment", "0", "startTime", "", "endTime", "");
                e.putAll(n);
                e.put("isOutDate", outDate);
                out.add(e);
            }
            return page(out, r.get("pageIndex"), r.get("pageSize"));
        });
        a.put("M0821", r -> {
            Map<String, Object> u = r.user();
            return u.get("token") + "-" + r.get("thirdAppId");
        });

        // 搜索
        a.put("M010701", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < KINDS.length; i++) {
                List<Map<String, Object>> found = search(s, KINDS[i], r.get("search"));
                // 每区至多 4 条：多于 3 条时搜索页显示“更多”
                if (!found.isEmpty()) out.add(m("name", NAMES[i], "value", page(found, "1", "4")));
            }
            return out;
        });
        a.put("M0621", r -> {
            int type = r.get("type").matches("[1-5]") ? Integer.parseInt(r.get("type")) : 1;
            return m("value", page(search(s, KINDS[type - 1], r.get("key")), r.get("start"), r.get("size")));
        });

        // 黄页
        a.put("Y0101", r -> {
            Map<String, Object> org = first(s.list("orgs"), "phoneNumber", r.get("phoneNumber"));
            if (org == null) return null;
            Map<String, Object> e = m("userType", "1", "company", org.get("userName"), "department", "", "updateTime", "");
            e.putAll(org);
            return e;
        });
        a.put("Y0102", r -> {
            Map<String, Object> org = first(s.list("orgs"), "userId", r.get("userId"));
            if (org == null) throw new Fail("0001", "机构不存在");
            return org;
        });
        a.put("Y0103", r -> s.list("orgCategories"));
        a.put("Y0104", r -> m("data", page(where(s.list("orgs"), "userCatageValue", r.get("userCatageValue")), r.get("pageIndex"), r.get("pageSize"))));

        // 出行：公交线路与到站、公共自行车
        a.put("M0622", r -> {
            String key = r.get("key").toLowerCase();
            List<Map<String, Object>> out = new ArrayList<>();
            List<String> names = new ArrayList<>();
            if (key.isEmpty()) return out;
            for (Map<String, Object> line : s.list("busLines")) {
                List<Map<String, Object>> st = sub(line, "stations");
                if (str(line.get("lineNo")).toLowerCase().contains(key) || str(line.get("lineName")).toLowerCase().contains(key)) {
                    for (String d : new String[]{"1", "2"}) {
                        List<Map<String, Object>> dir = stops(line, d);
                        out.add(m("type", "1", "line_direct", d, "line_no", line.get("lineNo"),
                                "name", line.get("lineName") + "(" + dir.get(0).get("name") + "-" + dir.get(dir.size() - 1).get("name") + ")"));
                    }
                }
                for (Map<String, Object> station : st) {
                    String n = str(station.get("name"));
                    if (n.toLowerCase().contains(key) && !names.contains(n)) {
                        names.add(n);
                        out.add(m("type", "2", "line_direct", "1", "line_no", "", "name", n));
                    }
                }
            }
            return out;
        });
        a.put("M0623", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> line : s.list("busLines")) {
                Map<String, Object> at = arrival(s, line, r.get("direct"), r.get("station"));
                if (at != null) out.add(at);
            }
            return out;
        });
        a.put("M0606", r -> {
            Map<String, Object> line = first(s.list("busLines"), "lineNo", r.get("name"));
            if (line == null) throw new Fail("0001", "线路不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> bus : where(where(s.list("buses"), "lineNo", r.get("name")), "direct", r.get("direct"))) {
                Map<String, Object> st = first(sub(line, "stations"), "stationId", str(bus.get("stationId")));
                out.add(m("direct", bus.get("direct"), "stationId", bus.get("stationId"), "runtime", bus.get("runtime"),
                        "lineNo", bus.get("lineNo"), "stationName", st == null ? "" : st.get("name"), "busNo", bus.get("busNo")));
            }
            return out;
        });
        a.put("M0602", r -> {
            double x = num(r.get("x")), y = num(r.get("y"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : s.list("bikes")) if (meters(x, y, num(b.get("X")), num(b.get("Y"))) <= 3000) out.add(b);
            out.sort((p, q) -> Double.compare(meters(x, y, num(p.get("X")), num(p.get("Y"))), meters(x, y, num(q.get("X")), num(q.get("Y")))));
            return out;
        });

        // 车主服务、攻略、便民电话
        a.put("C11001", r -> s.list("carServices"));
        a.put("M0507", r -> s.list("carServiceTypes"));
        a.put("M0508", r -> page(where(s.list("carServices"), "typeId", r.get("typeId")), r.get("pageIndex"), r.get("pageSize")));
        a.put("M0509", r -> {
            Map<String, Object> c = first(s.list("carServices"), "serviceId", r.get("serviceId"));
            if (c == null) throw new Fail("0001", "商家不存在");
            return c;
        });
        a.put("M0332", r -> s.list("strategyTypes"));
        a.put("M0334", r -> page(r.get("type").isEmpty() ? s.list("strategies") : where(s.list("strategies"), "type", r.get("type")), r.get("pageIndex"), r.get("pageSize")));
        a.put("M0608", r -> where(s.list("convenience"), "flag", r.get("flag")));

        // 个人档案：公积金与医保余额、驾驶证、信用分、缴费月数、电子证照
        a.put("M0101", r -> {
            Map<String, Object> c = s.citizen(r.user());
            return c == null ? m() : m("fundOver", c.get("fundOver"), "healthcareOver", c.get("healthcareOver"));
        });
        a.put("M110021", r -> {
            Map<String, Object> c = s.citizen(r.user());
            return c == null ? null : c.get("licence");
        });
        BackendServer.Api credit = r -> {
            Map<String, Object> c = s.citizen(r.user());
            return c == null ? m("point", "", "isAuth", "0", "pageUrl", "") : c.get("credit");
        };
        a.put("M0670", credit);
        a.put("M0840", r -> {
            Map<String, Object> c = s.citizen(r.user());
            return m("formonths", c == null ? "" : str(c.get("insuranceMonths")));
        });
        a.put("L1006", r -> {
            Map<String, Object> c = first(s.list("citizens"), "idCard", r.get("idcard").toUpperCase());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> cert : sub(c, "certificates")) {
                if (!r.get("zzKey").isEmpty() && !("," + r.get("zzKey") + ",").contains("," + cert.get("contentCode") + ",")) continue;
                boolean cached = first(s.recs("", "downloads"), "key", r.get("deviceToken") + "/" + cert.get("code")) != null;
                out.add(m("code", cert.get("code"), "contentCode", cert.get("contentCode"), "contentName", cert.get("contentName"),
                        "hasCache", cached ? "1" : "0"));
            }
            return out;
        });
        a.put("L1007", r -> {
            for (Map<String, Object> c : s.list("citizens")) {
                Map<String, Object> cert = first(sub(c, "certificates"), "code", r.get("code"));
                if (cert == null) continue;
                Map<String, byte[]> pics = new LinkedHashMap<>();
                pics.put(cert.get("code") + ".png", Base64.getDecoder().decode(str(cert.get("image"))));
                s.recs("", "downloads").add(m("key", r.get("customToken") + "/" + cert.get("code")));
                return Base64.getEncoder().encodeToString(zip(pics));
            }
            throw new Fail("0001", "证照不存在");
        });

        // 老年卡与一卡通申请页：按身份证号查户籍、地址、婚姻、单位，行政区域与下级、认证点、字典
        BackendServer.Api registry = r -> person(s, r.get("idcard")).get("registry");
        a.put("L1002", registry);
        a.put("M0915", registry);
        BackendServer.Api address = r -> {
            Map<String, Object> c = person(s, r.get("idcard"));
            return m("idcard", c.get("idCard"), "address", c.get("address"), "areaId", c.get("areaId"));
        };
        a.put("L1005", address);
        a.put("M0912", address);
        a.put("M0914", r -> {
            Map<String, Object> c = person(s, r.get("idcard"));
            if (!r.get("name").equals(c.get("name"))) throw new Fail("0001", "姓名与身份证号不符");
            return m("name", c.get("name"), "marriage", c.get("marriage"));
        });
        a.put("L1008", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : r.get("idcards").split(",")) {
                Map<String, Object> c = first(s.list("citizens"), "idCard", id.trim().toUpperCase());
                if (c != null) out.add(m("idcard", c.get("idCard"), "unitName", c.get("unitName")));
            }
            return out;
        });
        BackendServer.Api area = r -> where(s.list("areas"), "areaId", r.get("areaId"));
        a.put("L1004", area);
        a.put("M0913", area);
        a.put("M0666", r -> where(s.list("areas"), "parentCode", r.get("areaCode")));
        a.put("L1009", r -> where(s.list("certSites"), "dm", r.get("dm")));
        a.put("L1003", r -> s.obj("dictionaries"));

        // 能力页、令牌与扫码
        a.put("M085", r -> {
            Map<String, Object> u = r.user();
            String url = r.get("customRedirectUrl").isEmpty() ? str(s.obj("abilities").get(r.get("abilityId"))) : r.get("customRedirectUrl");
            if (url.isEmpty()) throw new Fail("0001", "能力不存在");
            return url + (url.contains("?") ? "&" : "?") + "token=" + u.get("token");
        });
        BackendServer.Api token = r -> m("token", r.user().get("token"));
        a.put("M0667", token);
        a.put("M0772", token);
        a.put("M0919", r -> {
            if (s.users.get(r.uid()) == null) throw new Fail("2001", "登录已失效，请重新登录");
            if (!"1".equals(r.user().get("isbelieve"))) throw new Fail("3001", "请先完成实名认证");
            return m("token", r.user().get("token"));
        });
        a.put("M0843", r -> {
            String url = r.get("url");
            return url + (url.contains("?") ? "&" : "?") + "token=" + r.user().get("token");
        });
        a.put("SCAN001", r -> {
            Map<String, Object> c = first(s.list("scanCodes"), "url", r.get("url"));
            if (c == null) throw new Fail("0001", "二维码无效");
            return c;
        });
        a.put("M0916", r -> {
            r.user();
            String code = s.id();
            s.recs("", "guideCodes").add(m("code", code, "userId", r.uid(), "time", now()));
            return m("code", code, "loginurl", s.obj("whLogin").get("loginurl"));
        });
        a.put("M0618", r -> {
            r.user();
            List<Map<String, Object>> logins = s.recs("", "webLogins");
            Map<String, Object> l = first(logins, "id", r.get("id"));
            if ("1".equals(r.get("type"))) {
                if (l != null) throw new Fail("2001", "二维码已使用，请刷新网页后重新扫码");
                logins.add(m("id", r.get("id"), "userId", r.uid(), "state", "1", "time", now()));
            } else if (l == null || !"1".equals(l.get("state")) || !r.uid().equals(l.get("userId"))) {
                throw new Fail("2001", "二维码已失效，请刷新网页后重新扫码");
            } else {
                l.put("state", r.get("type"));
            }
            return null;
        });
    }

    private static List<Map<String, Object>> search(BackendServer s, String kind, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (key.trim().isEmpty()) return out;
        for (Map<String, Object> c : s.list(kind)) {
            String name = any(c, "serviceName", "userName", "title");
            if (!name.toLowerCase().contains(key.trim().toLowerCase())) continue;
            String comment = any(c, "isComment");
            out.add(m("id", any(c, "id", "userId", "pageId"), "serviceName", name, "url", any(c, "url", "linkUrl"),
                    "mobilePhone", any(c, "mobilePhone", "phoneNumber", "serviceState"), "customUrl", any(c, "customUrl"),
                    "isComment", "0".equals(comment) ? "false" : "true"));
        }
        return out;
    }

    private static Map<String, Object> person(BackendServer s, String idcard) {
        Map<String, Object> c = first(s.list("citizens"), "idCard", idcard.toUpperCase());
        if (c == null || idcard.isEmpty()) throw new Fail("0001", "未查询到该身份证号的信息");
        return c;
    }

    private static String any(Map<String, Object> c, String... keys) {
        for (String k : keys) if (!str(c.get(k)).isEmpty()) return str(c.get(k));
        return "";
    }

    /** 比较点分版本号，如 2.7.5 与 2.10.0。 */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** 线路一个方向的各站：方向 "1" 依数据顺序，"2" 反向。 */
    private static List<Map<String, Object>> stops(Map<String, Object> line, String direct) {
        return "2".equals(direct) ? reversed(sub(line, "stations")) : sub(line, "stations");
    }

    /** 线路在某方向上的起止站与离该站最近的来车；该站不在线路上为 null。 */
    private static Map<String, Object> arrival(BackendServer s, Map<String, Object> line, String direct, String station) {
        List<Map<String, Object>> st = stops(line, direct);
        int at = st.indexOf(first(st, "name", station));
        if (at < 0) return null;
        Map<String, Object> near = null;
        int dist = -1;
        for (Map<String, Object> bus : where(where(s.list("buses"), "lineNo", str(line.get("lineNo"))), "direct", direct)) {
            int i = st.indexOf(first(st, "stationId", str(bus.get("stationId"))));
            if (i >= 0 && i <= at && (dist < 0 || at - i < dist)) {
                dist = at - i;
                near = st.get(i);
            }
        }
        return m("direct", direct, "lineNo", line.get("lineNo"), "lineName", line.get("lineName"),
                "beginStation", st.get(0).get("name"), "endStation", st.get(st.size() - 1).get("name"),
                "distance", dist < 0 ? "" : String.valueOf(dist), "arriveStation", near == null ? "" : near.get("name"));
    }

    /** 一条线路一个方向的各站及停在站上的车（留空方法名、带 line 与 station 的请求）。 */
    static Map<String, Object> busSites(BackendServer s, BackendServer.Req r) {
        Map<String, Object> line = first(s.list("busLines"), "lineNo", r.get("line"));
        if (line == null) throw new Fail("0001", "线路不存在");
        List<Map<String, Object>> st = stops(line, r.get("direct"));
        Map<String, Object> info = arrival(s, line, r.get("direct"), r.get("station"));
        if (info == null) info = arrival(s, line, r.get("direct"), str(st.get(0).get("name")));
        List<Map<String, Object>> buses = new ArrayList<>();
        for (Map<String, Object> station : st) {
            Map<String, Object> bus = first(where(where(s.list("buses"), "lineNo", r.get("line")), "direct", r.get("direct")), "stationId", str(station.get("stationId")));
            buses.add(m("stationId", station.get("stationId"), "stationName", station.get("name"), "direct", r.get("direct"),
                    "lineNo", r.get("line"), "offset", bus == null ? "" : "0", "busNo", bus == null ? "" : bus.get("busNo")));
        }
        return m("line", s.gson.toJson(info), "buses", s.gson.toJson(buses));
    }

    /** 经纬度两点间的近似距离（米）。 */
    private static double meters(double x1, double y1, double x2, double y2) {
        double dy = Math.toRadians(y2 - y1), dx = Math.toRadians(x2 - x1) * Math.cos(Math.toRadians((y1 + y2) / 2));
        return 6371000 * Math.sqrt(dx * dx + dy * dy);
    }
}
