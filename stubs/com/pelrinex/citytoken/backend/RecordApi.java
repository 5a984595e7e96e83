// Part of the server stand-in (see BackendServer): the user's own records — cars and move-car service, payment
// families and accounts, bill orders and payments, coupons, messages, service windows, applications, uploads.
package com.pelrinex.citytoken.backend;

import static com.pelrinex.citytoken.backend.BackendServer.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class RecordApi {

    private static final Pattern PAID = Pattern.compile("resultStatus\\W*9000");

    static void register(BackendServer s) {
        Map<String, BackendServer.Api> a = s.api;

        // 车辆与挪车服务
        a.put("M0236", r -> r.recs("cars"));
        a.put("M0504", r -> {
            String carNum = r.get("carNum"), frame = r.get("frameNum").toUpperCase();
            for (Map<String, Object> c : s.list("citizens")) {
                for (Map<String, Object> v : sub(c, "vehicles")) {
                    if (carNum.equals(v.get("plateNum")) && r.get("carType").equals(v.get("plateType"))
                            && !frame.isEmpty() && str(v.get("vin")).toUpperCase().endsWith(frame)) return m("succesFlag", "1");
                }
            }
            throw new Fail("0001", "车辆信息不匹配，请核对号牌号码与车架号");
        });
        a.put("M0404", r -> {
            Map<String, Object> car = saveCar(r, r.get("carNum"), r.get("frameNum"), r.get("carType"), r.get("nickname"));
            return m("carId", car.get("carId"), "otherBind", moveOwner(s, r.get("carNum"), str(r.user().get("userId"))) == null ? "0" : "1");
        });
        a.put("M0506", r -> {
            Map<String, Object> car = car(r, "carId", r.get("carId"));
            car.put("nickname", r.get("nickname"));
            return null;
        });
        a.put("M110513", r -> {
            r.recs("cars").remove(car(r, "carNum", r.get("plateNum")));
            return null;
        });
        a.put("M0505", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> v : where(s.list("violations"), "carNum", r.get("carNum"))) {
                String flag = r.get("dealFlag");
                if (!"0".equals(flag) && !"1".equals(flag) || flag.equals(v.get("dealFlag"))) out.add(v);
            }
            return out;
        });
        a.put("M0615", r -> {
            if (!r.get("phoneNum").matches("1[3-9]\\d{9}")) throw new Fail("0001", "手机号格式不正确");
            Map<String, Object> car = car(r, "carId", r.get("carId"));
            Map<String, Object> other = moveOwner(s, str(car.get("carNum")), str(r.user().get("userId")));
            if (other != null) throw new Fail("0001", "该车辆已被其他用户绑定挪车服务");
            car.put("movePhone", r.get("phoneNum"));
            return null;
        });
        a.put("Y160106", r -> {
            Map<String, Object> car = first(r.recs("cars"), "carNum", r.get("carNum"));
            if (car == null || str(car.get("movePhone")).isEmpty()) return m("isSuccess", "0");
            car.put("movePhone", "");
            return m("isSuccess", "1");
        });
        a.put("M0118", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : r.recs("cars")) {
                if (!str(c.get("movePhone")).isEmpty()) out.add(m("carCardNum", c.get("carNum"), "carName", c.get("nickname")));
            }
            return out;
        });
        a.put("M0102", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if ("1".equals(r.user().get("isbelieve"))) out.add(m("medalName", "实名认证", "type", "1"));
            for (Map<String, Object> c : r.recs("cars")) {
                if (!str(c.get("movePhone")).isEmpty()) {
                    out.add(m("medalName", "车卡", "type", "2"));
                    break;
                }
            }
            return out;
        });
        a.put("M0634", r -> {
            r.user();
            Map<String, Object> owner = moveOwner(s, r.get("carNum"), "");
            if (owner == null) throw new Fail("0001", "该车辆未开通挪车服务");
            String shortNumber = "9501" + String.format("%07d", s.random.nextInt(10000000));
            String from = r.get("fromNum");
            s.recs("", "moveCalls").add(0, m("carNum", r.get("carNum"), "fromNum", from.length() == 11 ? from.substring(0, 3) + "****" + from.substring(7) : from,
                    "address", r.get("address"), "callTime", now(), "shortNumber", shortNumber));
            return m("shortNumber", shortNumber);
        });
        a.put("M0235", r -> where(s.recs("", "moveCalls"), "carNum", r.get("plateNumber")));

        // 缴费家庭与户号
        a.put("M0318", r -> r.recs("groups"));
        a.put("M0325", r -> m("isGroupExists", first(r.recs("groups"), "groupName", r.get("groupName")) == null ? "0" : "1"));
        a.put("M0326", r -> group(r, r.get("groupName"), ""));
        a.put("M110326", r -> group(r, r.get("groupName"), r.get("groupAddress")));
        a.put("M0327", r -> {
            Map<String, Object> g = first(r.recs("groups"), "groupId", r.get("groupId"));
            Map<String, Object> same = first(r.recs("groups"), "groupName", r.get("groupName"));
            if (g == null) throw new Fail("0001", "家庭不存在");
            if (same != null && same != g) throw new Fail("0001", "家庭已存在");
            g.put("groupName", r.get("groupName"));
            return null;
        });
        a.put("M0322", r -> addAccount(r, r.get("groupId"), r.get("groupName"), r.get("groupAddress"), r.get("payAccNo"), r.get("billType"), false));
        a.put("M110322", a.get("M0322"));
        a.put("M110364", r -> {
            Map<String, Object> acc = account(r, r.get("groupId"), r.get("payAccNo"), r.get("billType"));
            addAccount(r, r.get("newGroupId"), r.get("newGroupName"), r.get("newGroupAddress"), r.get("payAccNo"), r.get("billType"), false);
            r.recs("accounts").remove(acc);
            return null;
        });
        a.put("M0324", r -> {
            r.recs("accounts").remove(account(r, r.get("groupId"), r.get("payAccNo"), r.get("payType")));
            return null;
        });
        a.put("M0323", r -> billInfo(bill(s, r.get("payAccNo"), r.get("payType"))));
        a.put("M0321", r -> {
            Map<String, Object> c = first(where(s.list("payCompanies"), "payType", r.get("payType")), "payCityCode", r.get("payCityCode"));
            if (c == null) throw new Fail("0001", "暂无缴费单位");
            return m("payCityName", c.get("payCityName"));
        });
        a.put("M0319", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> acc : where(r.recs("accounts"), "groupId", r.get("groupId"))) {
                out.add(billInfo(bill(s, str(acc.get("payAccNo")), str(acc.get("payType")))));
            }
            return out;
        });
        a.put("M0359", r -> {
            List<Map<String, Object>> months = new ArrayList<>();
            double sum = 0;
            for (Map<String, Object> b : sub(bill(s, r.get("payAccNo"), r.get("payType")), "bills")) {
                if (str(b.get("month")).startsWith(r.get("statTime"))) {
                    months.add(b);
                    sum += num(b.get("amount"));
                }
            }
            return m("average", money(months.isEmpty() ? 0 : sum / months.size()), "bills", months);
        });
        a.put("M110365", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : r.recs("payments")) {
                if (findAccount(r, r.get("groupId"), str(p.get("payNo")), str(p.get("type"))) != null) out.add(p);
            }
            return out;
        });
        a.put("M0309", r -> page(where(r.recs("payments"), "type", r.get("type")), r.get("pageIndex"), r.get("pageSize")));

        // 账单缴费订单：检查（M0672）、下单（M0673）、支付参数（M0674）、回传支付结果（M0675）
        a.put("M0672", r -> {
            for (Map<String, Object> o : r.recs("orders")) {
                if (r.get("householdNum").equals(o.get("householdNum")) && r.get("householdType").equals(o.get("householdType"))
                        && "1".equals(o.get("status"))) return m("isOrder", "1", "orderNum", o.get("orderNum"));
            }
            return m("isOrder", "0", "orderNum", "");
        });
        a.put("M0673", r -> {
            Map<String, Object> b = bill(s, r.get("householdNum"), r.get("householdType"));
            if (num(billInfo(b).get("payMoney")) <= 0) throw new Fail("0001", "该户号暂无欠费");
            if (!r.get("couponId").isEmpty()) coupon(r, r.get("couponId"));
            Map<String, Object> o = m("orderNum", s.id(), "householdNum", r.get("householdNum"), "householdType", r.get("householdType"),
                    "payAmt", r.get("payAmt"), "orderAmt", r.get("orderAmt"), "couponId", r.get("couponId"), "payChannel", r.get("payChannel"),
                    "status", "1", "createTime", now());
            r.recs("orders").add(o);
            return m("flag", "1", "orderNum", o.get("orderNum"));
        });
        a.put("M0674", r -> {
            Map<String, Object> o = order(r, r.get("orderNum"));
            String pay = "out_trade_no=" + o.get("orderNum") + "&total_amount=" + o.get("orderAmt") + "&subject=生活缴费" + o.get("householdNum");
            return m("param", Base64.getEncoder().encodeToString(pay.getBytes(StandardCharsets.UTF_8)));
        });
        a.put("M0675", r -> {
            Map<String, Object> o = order(r, r.get("orderNum"));
            String result = new String(Base64.getMimeDecoder().decode(r.get("param")), StandardCharsets.UTF_8);
            if ("1".equals(o.get("status")) && PAID.matcher(result).find()) {
                o.put("status", "2");
                for (Map<String, Object> month : sub(bill(s, str(o.get("householdNum")), str(o.get("householdType"))), "bills")) month.put("paid", "1");
                for (Map<String, Object> c : r.recs("coupons")) if (o.get("couponId").equals(voucher(c).get("voucherId"))) c.put("isUse", "1");
                r.recs("payments").add(0, m("type", o.get("householdType"), "payNo", o.get("householdNum"), "paySum", o.get("orderAmt"), "payTime", now()));
                notify(r, "缴费成功", "户号" + o.get("householdNum") + "缴费" + o.get("orderAmt") + "元已到账");
            }
            return m("status", o.get("status"));
        });

        // 医保缴费：查询待缴年度（M0619）、下单（M0620）、登记缴费（M0917）
        a.put("M0619", r -> {
            Map<String, Object> c = first(s.list("citizens"), "1".equals(r.get("certType")) ? "idCard" : "socialno", r.get("certNum"));
            if (c == null || r.get("certNum").isEmpty()) throw new Fail("0001", "未查询到参保信息");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> y : sub(c, "insuranceYears")) {
                if (!"1".equals(y.get("paid"))) {
                    Map<String, Object> e = m("idCard", c.get("idCard"), "name", c.get("name"), "personNo", c.get("personNo"), "socialno", c.get("socialno"));
                    e.putAll(y);
                    out.add(e);
                }
            }
            if (out.isEmpty()) throw new Fail("0001", "暂无待缴费年度");
            return out;
        });
        a.put("M0620", r -> {
            r.user();
            Map<String, Object> y = first(sub(first(s.list("citizens"), "idCard", r.get("idCard")), "insuranceYears"), "year", r.get("year"));
            if (y == null || "1".equals(y.get("paid"))) throw new Fail("0001", "该年度无需缴费");
            String orderNum = s.id();
            r.recs("insuranceOrders").add(m("orderNum", orderNum, "idCard", r.get("idCard"), "year", r.get("year"), "money", y.get("money"), "status", "1"));
            return m("alipayJson", "out_trade_no=" + orderNum + "&total_amount=" + y.get("money") + "&subject=城乡居民医保" + r.get("year") + "年度");
        });
        a.put("M0917", r -> {
            for (Map<String, Object> o : reversed(r.recs("insuranceOrders"))) {
                if (r.get("idCard").equals(o.get("idCard")) && "1".equals(o.get("status"))) {
                    o.put("status", "2");
                    first(sub(first(s.list("citizens"), "idCard", r.get("idCard")), "insuranceYears"), "year", str(o.get("year"))).put("paid", "1");
                    notify(r, "医保缴费成功", o.get("year") + "年度医保" + o.get("money") + "元缴费成功");
                    return null;
                }
            }
            throw new Fail("0001", "未找到待缴费订单");
        });

        // 优惠券
        a.put("M1120", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : r.recs("coupons")) {
                Map<String, Object> v = voucher(c);
                if (r.get("type").isEmpty() || r.get("type").equals(v.get("voucherType"))) out.add(v);
            }
            return m("data", page(out, r.get("pageIndex"), r.get("pageSize")));
        });
        a.put("M0314", r -> {
            coupon(r, r.get("voucherId")).put("isUse", "1");
            return null;
        });
        a.put("Z1001", r -> m("count", String.valueOf(where(r.recs("coupons"), "seen", "0").size())));
        a.put("Z1002", r -> {
            for (Map<String, Object> c : r.recs("coupons")) c.put("seen", "1");
            return m("count", "0");
        });

        // 消息与服务窗
        a.put("Y110024", r -> m("messagecount", String.valueOf(where(r.recs("messages"), "isread", "0").size())));
        a.put("Y110025", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> msg : r.recs("messages")) out.add(message(msg));
            return out;
        });
        a.put("Y110023", r -> {
            for (Map<String, Object> msg : r.recs("messages")) {
                Map<String, Object> v = message(msg);
                if (r.get("messageid").equals(v.get("messageid"))) {
                    msg.put("isread", "1");
                    return m("content", v.get("content"), "pushtime", v.get("messagetime"));
                }
            }
            throw new Fail("0001", "消息不存在");
        });
        a.put("M0502", r -> {
            for (Map<String, Object> msg : r.recs("messages")) msg.put("isread", "1");
            return null;
        });
        a.put("Fwc003", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> w : s.list("serviceWindows")) {
                List<Map<String, Object>> msgs = sub(w, "messages");
                int unread = 0;
                for (Map<String, Object> msg : msgs) if (first(r.recs("fwcRead"), "msgId", str(msg.get("msgId"))) == null) unread++;
                Map<String, Object> last = msgs.isEmpty() ? m() : msgs.get(msgs.size() - 1);
                out.add(m("id", w.get("id"), "fwcName", w.get("fwcName"), "imgPath", w.get("imgPath"), "introduction", w.get("introduction"),
                        "enterpriseName", w.get("enterpriseName"), "msgTitle", last.get("msgTitle"), "createTime", last.get("createTime"),
                        "msgNum", String.valueOf(unread)));
            }
            return page(out, r.get("pageIndex"), r.get("pageSize"));
        });
        a.put("Fwc004", r -> {
            for (Map<String, Object> w : s.list("serviceWindows")) {
                if (!r.get("fwcId").isEmpty() && !r.get("fwcId").equals(str(w.get("id")))) continue;
                for (Map<String, Object> msg : sub(w, "messages")) {
                    String id = str(msg.get("msgId"));
                    if ((r.get("msgId").isEmpty() || r.get("msgId").equals(id)) && first(r.recs("fwcRead"), "msgId", id) == null) {
                        r.recs("fwcRead").add(m("msgId", id));
                    }
                }
            }
            return null;
        });

        // 办事申请与材料
        a.put("M0572", r -> m("data", page(r.recs("applications"), r.get("pageNo"), r.get("pageSize"))));
        a.put("M0575", r -> {
            Map<String, Object> w = first(s.list("workServices"), "serviceId", r.get("serviceId"));
            if (w == null) throw new Fail("0001", "事项不存在");
            return m("appAttList", sub(w, "appAttList"));
        });
        // 一卡通事项材料（L1021）：本人证照库中已有的材料标 hasDzzz
        a.put("L1021", r -> {
            Map<String, Object> w = first(s.list("workServices"), "serviceId", r.get("serviceId"));
            if (w == null) throw new Fail("0001", "事项不存在");
            Map<String, Object> c = first(s.list("citizens"), "idCard", r.get("idcard").toUpperCase());
            List<Map<String, Object>> atts = new ArrayList<>();
            for (Map<String, Object> att : sub(w, "appAttList")) {
                Map<String, Object> e = new LinkedHashMap<>(att);
                e.put("hasDzzz", first(sub(c, "certificates"), "contentCode", str(att.get("zzKey"))) == null ? "0" : "1");
                atts.add(e);
            }
            return m("appAttList", atts);
        });
        a.put("M0570", r -> {
            Map<String, Object> mat = m();
            for (Map.Entry<String, String> e : r.p.entrySet()) if (!e.getKey().startsWith("custom")) mat.put(e.getKey(), e.getValue());
            r.recs("materials").add(mat);
            return null;
        });
        a.put("M0571", r -> {
            r.recs("materials").removeAll(where(r.recs("materials"), "id", r.get("id")));
            return null;
        });
        a.put("M0645", r -> apply(r, "老年优待证申请", r.get("olderCardStr")));
        a.put("M2002", r -> apply(r, "一卡通申请", r.get("healthFamilyCardStr")));
        BackendServer.Api upload = r -> {
            String b64 = r.get("materialBase64").isEmpty() ? r.get("imgStr") : r.get("materialBase64");
            if (b64.isEmpty()) throw new Fail("0001", "未收到文件");
            String url = s.saveFile(".png", Base64.getMimeDecoder().decode(b64));
            return m("name", url, "imgUrl", url, "objectId", url.substring(url.lastIndexOf('/') + 1));
        };
        // 绿色通道申请：列表（L1014）、详情（L1013）；提交与补充材料走留空方法名的请求
        a.put("L1014", r -> page(r.recs("greenApplications"), r.get("pageIndex"), r.get("pageSize")));
        a.put("L1013", r -> green(r));
        // 留空方法名的请求（上传头像/材料/证件照、登记或删除附件、绿色通道提交、缴费家庭查重/修改/删除、读取个人资料），按所带参数处理
        a.put("", r -> {
            if (!r.get("headBase64").isEmpty()) {
                String url = s.saveFile(".png", Base64.getMimeDecoder().decode(r.get("headBase64")));
                r.user().put("imageHead", url);
                bump(r.user());
                return m("name", url, "imgUrl", url);
            }
            if (!r.get("imageStr").isEmpty()) return s.saveFile(".png", Base64.getMimeDecoder().decode(r.get("imageStr")));
            if (!r.get("materialBase64").isEmpty() || !r.get("imgStr").isEmpty()) return upload.call(r);
            if (r.p.containsKey("attaname")) return a.get("M0570").call(r);
            if (r.p.containsKey("line") && r.p.containsKey("station")) return ContentApi.busSites(s, r);
            if (r.p.containsKey("greenChannelId")) {
                Map<String, Object> g = green(r);
                if (!r.p.containsKey("checkid")) return g;
                keepGreen(r, g);
                g.put("state", "0");
                g.put("zmclsj", now());
                return null;
            }
            if (r.p.containsKey("groupId")) { // 缴费家庭：带地址为修改名称与地址，否则删除家庭及其户号
                Map<String, Object> g = first(r.recs("groups"), "groupId", r.get("groupId"));
                if (g == null) throw new Fail("0001", "家庭不存在");
                if (r.p.containsKey("groupAddress")) {
                    a.get("M0327").call(r);
                    g.put("groupAddress", r.get("groupAddress"));
                    return null;
                }
                r.recs("groups").remove(g);
                r.recs("accounts").removeAll(where(r.recs("accounts"), "groupId", r.get("groupId")));
                return null;
            }
            if (r.p.containsKey("groupName")) return a.get("M0325").call(r);
            if (r.p.containsKey("userid")) {
                Map<String, Object> g = m("id", s.id(), "checkid", String.format("%06d", s.random.nextInt(1000000)),
                        "checkpwd", String.format("%06d", s.random.nextInt(1000000)), "state", "0", "clsj", "", "clyj", "", "cjsj", now());
                keepGreen(r, g);
                r.recs("greenApplications").add(0, g);
                return m("checkid", g.get("checkid"), "checkpwd", g.get("checkpwd"), "greenChannelId", g.get("id"));
            }
            if (r.p.containsKey("id")) return a.get("M0571").call(r);
            return AccountApi.profile(r.user());
        });
        a.put("M0362", upload);
        a.put("M2004", upload);
        a.put("P0104", upload);
    }

    /** 提交申请：连同已登记的材料记入办事记录，回复申请号。 */
    private static Object apply(BackendServer.Req r, String workName, String content) {
        if (content.isEmpty()) throw new Fail("0001", "申请信息不完整");
        Map<String, Object> app = m("applyId", r.s.id(), "workName", workName, "stateDesc", "已提交", "worktime", now(),
                "content", content, "materials", new ArrayList<>(r.recs("materials")));
        r.recs("applications").add(0, app);
        r.recs("materials").clear();
        return app.get("applyId");
    }

    private static Map<String, Object> green(BackendServer.Req r) {
        Map<String, Object> g = first(r.recs("greenApplications"), "id", r.get("greenChannelId"));
        if (g == null) throw new Fail("0001", "申请不存在");
        return g;
    }

    /** 绿色通道提交与补充材料所填各项，按详情读回的名字存下。 */
    private static void keepGreen(BackendServer.Req r, Map<String, Object> g) {
        for (String k : "hpzl hphm qsdd mddd fssj qksm sqrxm sjhm xsztp jsztp dsrxm dsrdh bjdh tpdz1 tpdz2 tpdz3".split(" ")) {
            if (r.p.containsKey(k)) g.put(k, r.get(k));
        }
    }

    static Map<String, Object> saveCar(BackendServer.Req r, String carNum, String frameNum, String carType, String nickname) {
        if (carNum.isEmpty()) throw new Fail("0001", "请输入号牌号码");
        Map<String, Object> car = first(r.recs("cars"), "carNum", carNum);
        if (car == null) {
            String id = r.s.id();
            r.recs("cars").add(car = m("id", id, "carId", id, "carNum", carNum, "movePhone", ""));
        }
        car.put("frameNum", frameNum.toUpperCase());
        car.put("plateType", carType);
        car.put("carType", carType);
        car.put("nickname", nickname);
        return car;
    }

    /** 已为该车牌绑定挪车电话的车辆（排除 exceptUid 的），没有则为 null。 */
    private static Map<String, Object> moveOwner(BackendServer s, String carNum, String exceptUid) {
        for (String uid : s.users.keySet()) {
            Map<String, Object> c = first(s.recs(uid, "cars"), "carNum", carNum);
            if (!uid.equals(exceptUid) && c != null && !str(c.get("movePhone")).isEmpty()) return c;
        }
        return null;
    }

    private static Map<String, Object> car(BackendServer.Req r, String field, String value) {
        Map<String, Object> car = first(r.recs("cars"), field, value);
        if (car == null) throw new Fail("0001", "车辆不存在");
        return car;
    }

    private static Object group(BackendServer.Req r, String name, String address) {
        if (name.trim().isEmpty()) throw new Fail("0001", "请输入家庭名称");
        if (first(r.recs("groups"), "groupName", name) != null) throw new Fail("0001", "家庭已存在");
        Map<String, Object> g = m("groupId", r.s.id(), "groupName", name, "groupAddress", address);
        r.recs("groups").add(g);
        return g;
    }

    /** 把户号加入家庭（groupId 为空时按名称找或新建家庭）；同一家庭已有该户号时 2101，reuse 为 true 时直接沿用。 */
    @SuppressWarnings("unchecked")
    static Object addAccount(BackendServer.Req r, String groupId, String groupName, String address, String accNo, String type, boolean reuse) {
        bill(r.s, accNo, type);
        Map<String, Object> g = groupId.isEmpty() ? first(r.recs("groups"), "groupName", groupName) : first(r.recs("groups"), "groupId", groupId);
        if (g == null && !groupId.isEmpty()) throw new Fail("0001", "家庭不存在");
        if (g == null) g = (Map<String, Object>) group(r, groupName, address);
        if (findAccount(r, str(g.get("groupId")), accNo, type) != null) {
            if (reuse) return null;
            throw new Fail("2101", "所选家庭存在该户号");
        }
        r.recs("accounts").add(m("groupId", g.get("groupId"), "payAccNo", accNo, "payType", type));
        return null;
    }

    private static Map<String, Object> account(BackendServer.Req r, String groupId, String accNo, String type) {
        Map<String, Object> acc = findAccount(r, groupId, accNo, type);
        if (acc == null) throw new Fail("0001", "户号不存在");
        return acc;
    }

    private static Map<String, Object> findAccount(BackendServer.Req r, String groupId, String accNo, String type) {
        for (Map<String, Object> acc : r.recs("accounts")) {
            if (groupId.equals(acc.get("groupId")) && accNo.equals(acc.get("payAccNo")) && type.equals(acc.get("payType"))) return acc;
        }
        return null;
    }

    /** 公用事业单位的户号账单（data.json 的 lifeBills）。 */
    private static Map<String, Object> bill(BackendServer s, String accNo, String type) {
        for (Map<String, Object> b : where(s.list("lifeBills"), "payAccNo", accNo)) if (type.equals(b.get("payType"))) return b;
        throw new Fail("0001", "户号不存在，请核对后重新输入");
    }

    private static Map<String, Object> billInfo(Map<String, Object> b) {
        double unpaid = 0;
        for (Map<String, Object> month : sub(b, "bills")) if (!"1".equals(month.get("paid"))) unpaid += num(month.get("amount"));
        return m("payAccNo", b.get("payAccNo"), "payType", b.get("payType"), "payAccName", b.get("payAccName"), "address", b.get("address"),
                "payMoney", money(unpaid), "state", unpaid > 0 ? "1" : "0");
    }

    private static Map<String, Object> order(BackendServer.Req r, String orderNum) {
        Map<String, Object> o = first(r.recs("orders"), "orderNum", orderNum);
        if (o == null) throw new Fail("0001", "订单不存在");
        return o;
    }

    /** 用户持有的优惠券，须未使用且未过期。 */
    private static Map<String, Object> coupon(BackendServer.Req r, String voucherId) {
        for (Map<String, Object> c : r.recs("coupons")) {
            Map<String, Object> v = voucher(c);
            if (voucherId.equals(v.get("voucherId"))) {
                if (!"0".equals(v.get("isUse"))) throw new Fail("0001", "优惠券已使用或已过期");
                return c;
            }
        }
        throw new Fail("0001", "优惠券不存在");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> voucher(Map<String, Object> c) {
        Map<String, Object> v = m();
        v.putAll((Map<String, Object>) c.get("voucher"));
        boolean expired = str(v.get("voucherEnd")).compareTo(today()) < 0;
        v.put("isUse", "0".equals(c.get("isUse")) && expired ? "2" : c.get("isUse"));
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> message(Map<String, Object> msg) {
        Map<String, Object> v = m();
        v.putAll((Map<String, Object>) msg.get("message"));
        v.put("isread", msg.get("isread"));
        return v;
    }

    private static void notify(BackendServer.Req r, String title, String content) {
        r.recs("messages").add(0, m("isread", "0", "message", m("messageid", r.s.id(), "title", title, "content", content, "type", "1", "messagetime", now())));
    }
}
