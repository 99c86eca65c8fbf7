// A stand-in for the app's backend, written for this project: serves the HttpToPc paths on
// 127.0.0.1 from in-memory state loaded from seed.json, and placeholder images under /uploads/.
package server;

import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    /** One path: the calling member (null before login) and the form params give the reply's data. */
    interface Handler {
        Object handle(JSONObject member, Map<String, String> p) throws Exception;
    }

    private record Route(boolean signed, boolean member, Handler handler) {}

    /** A reply with its own messgin. */
    private record Done(String messgin, Object data) {}

    /** A whole reply, for a path whose reply holds more than code, messgin and data. */
    private record Whole(JSONObject reply) {}

    /** A refusal: code "1" with this messgin. */
    static class Refused extends RuntimeException {
        Refused(String messgin) {
            super(messgin);
        }
    }

    private static final int SIGNED = 1, MEMBER = 2;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final String signKey, base;
    private final JSONObject db;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();

    public StandInServer(int port, String signKey) {
        this.signKey = signKey;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            try (InputStream in = StandInServer.class.getResourceAsStream("/server/seed.json")) {
                db = new JSONObject(new String(in.readAllBytes(), UTF_8));
            }
            base = "http://127.0.0.1:" + http.getAddress().getPort();
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::serve);

        on(HttpToPc.login, SIGNED, this::login);
        on(HttpToPc.Register, SIGNED, this::register);
        on(HttpToPc.ems_login_check, SIGNED, this::smsCheck);
        on(HttpToPc.forget_password, SIGNED, this::forgetPassword);
        on(HttpToPc.getchildphone, MEMBER, (m, p) -> freshPhone());
        on(HttpToPc.meminfo, MEMBER, this::meminfo);
        on(HttpToPc.agreement, MEMBER, (m, p) -> {
            m.put("is_consent_agreement", "1");
            return done("已同意", "");
        });
        on(HttpToPc.carousel_list, 0, (m, p) -> pick("news", n -> any(p.get("new_type"), n.optString("new_type"))));
        on(HttpToPc.goodtype_list, 0, (m, p) -> pick("goodtypes", t -> any(p.get("type"), t.optString("type"))));
        on(HttpToPc.good_list, 0, this::goodList);
        on(HttpToPc.area, 0, this::area);
        on(HttpToPc.cycle, 0, this::cycle);
        on(HttpToPc.tripartite_recharge, SIGNED | MEMBER, this::tripartiteRecharge);

        // #10b transfers, the logs, phone credit and sale records
        on(HttpToPc.leftmoney_out, SIGNED | MEMBER, this::leftmoneyOut);
        on(HttpToPc.memmoneylog_list, SIGNED | MEMBER, (m, p) -> page(own("moneylog", m, r -> any(p.get("oper_type"), r.optString("oper_type"))), p));
        on(HttpToPc.memsocrelog_list, SIGNED | MEMBER, (m, p) -> page(own("scorelog", m, r -> any(p.get("scoretype"), r.optString("scoretype"))), p));
        on(HttpToPc.mem_profit_cache, SIGNED | MEMBER, this::profitCache);
        on(HttpToPc.mem_yj_cache, SIGNED | MEMBER, this::yjCache);
        on(HttpToPc.mem_yj_cache_log, SIGNED | MEMBER, this::yjCacheLog);
        on(HttpToPc.huafei_list, MEMBER, (m, p) -> new JSONObject().put("code", "200").put("datas", pick("huafei_list", h -> true)));
        on(HttpToPc.huafei_recharge, SIGNED | MEMBER, this::huafeiRecharge);
        on(HttpToPc.recharge_task, MEMBER, (m, p) -> page(own("huafei_orders", m, o -> true), p));
        on(HttpToPc.sell_log, SIGNED | MEMBER, this::sellLog);

        // #11 Sand cashier gateway: the library's gateway_url setting points here (JSON in, ret_code out)
        http.createContext("/gateway/api", ex -> gateway(ex, this::gatewayApi));
        http.createContext("/gateway/order/memberWallet", ex -> gateway(ex, this::memberWallet));
        http.createContext("/gateway/cashier", this::cashierPage);

        // #10 recharges and withdrawals
        on(HttpToPc.sp_list, MEMBER, (m, p) -> pick("sp_list", s -> true));
        on(HttpToPc.recharge, SIGNED | MEMBER, this::recharge);
        on(HttpToPc.mempayrec, SIGNED | MEMBER, (m, p) -> page(own("payrecs", m, r -> true), p));
        on(HttpToPc.pd_area_pwd, MEMBER, this::areaPassword);
        on(HttpToPc.alipay, SIGNED, (m, p) -> payPage(p, "支付宝支付"));
        on(HttpToPc.fastpayment, SIGNED, (m, p) -> payPage(p, "快捷支付"));
        on(HttpToPc.withdraw_cash, SIGNED | MEMBER, this::withdraw);
        on(HttpToPc.memgetmoneyrec_list, SIGNED | MEMBER, (m, p) -> page(own("getmoneyrecs", m, r -> true), p));

        // #7 Account, settings and information
        on(HttpToPc.edit_password, SIGNED | MEMBER, this::editPassword);
        on(HttpToPc.edit_paypassword, SIGNED | MEMBER, this::editPayPassword);
        on(HttpToPc.edit_mem_bank, SIGNED | MEMBER, this::editMemBank);
        on(HttpToPc.mem_certification, SIGNED | MEMBER, this::memCertification);
        on(HttpToPc.edit_headimage, SIGNED | MEMBER, this::editHeadImage);
        on(HttpToPc.mem_khlist, SIGNED | MEMBER, this::memKhList);
        on(HttpToPc.userback, SIGNED | MEMBER, this::userback);
        on(HttpToPc.userback_list, SIGNED | MEMBER, (m, p) -> page(own("userback", m, r -> true), p));
        // #8 Goods, checkout, purchase cycles, addresses and orders
        on(HttpToPc.good_info, 0, this::goodInfo);
        on(HttpToPc.address_list, MEMBER, (m, p) -> own("addresses", m, a -> true));
        on(HttpToPc.add_address, SIGNED | MEMBER, this::addAddress);
        on(HttpToPc.edit_address, SIGNED | MEMBER, this::editAddress);
        on(HttpToPc.address_default, SIGNED | MEMBER, this::addressDefault);
        on(HttpToPc.del_address, SIGNED | MEMBER, this::delAddress);
        on(HttpToPc.add_scoreorder, SIGNED | MEMBER, this::addScoreorder);
        on(HttpToPc.scoreorder_list, SIGNED | MEMBER, this::scoreorderList);
        on(HttpToPc.order_trail, SIGNED | MEMBER, this::orderTrail);
        on(HttpToPc.cyclegood, 0, (m, p) -> new Whole(cyclegood(p))); // its reply has turnset beside data
        on(HttpToPc.add_order, SIGNED | MEMBER, this::addOrder);
        on(HttpToPc.cycle_join_log, SIGNED | MEMBER, this::cycleJoinLog);
        http.createContext("/trail/", this::trailPage);
        // The seed's joins carry their time of day; they were made on their cycle's opening day.
        try {
            for (JSONObject j : each(db.getJSONArray("cycle_joins"))) {
                j.put("create_date", cycleOf(j.getString("cycleid")).getString("opendate") + " " + j.remove("time"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // #9 Local life, paying a shop by scanning, the shop owner's screens
        on(HttpToPc.shoptype, 0, (m, p) -> pick("shoptypes", t -> true));
        on(HttpToPc.shop_list, 0, this::shopList);
        on(HttpToPc.get_shopgood, 0, this::shopGoods);
        on(HttpToPc.add_shop_order, SIGNED | MEMBER, this::addShopOrder);
        on(HttpToPc.change_score, SIGNED | MEMBER, this::changeScore);
        on(HttpToPc.shop_order_list, SIGNED | MEMBER, (m, p) -> page(own("shop_orders", m, o -> any(p.get("orderflag"), o.optString("orderflag"))), p));
        on(HttpToPc.shop_hx_order_info, MEMBER, this::shopOrderInfo);
        on(HttpToPc.shoporder_fk, SIGNED | MEMBER, this::payShopOrder);
        // The member's money moved out: shop payments and moves to another member (transfers).
        on(HttpToPc.SocreLog_zc, SIGNED | MEMBER, (m, p) -> page(own("moneylog", m, r -> amount(r.optString("after_moeny")).compareTo(amount(r.optString("before_moeny"))) < 0
                && (r.optString("oper_type").equals(SHOP_PAYMENT) || !r.optString("to_memid").isEmpty())), p));
        on(HttpToPc.get_shopgood_own, SIGNED | MEMBER, this::ownShopGoods);
        on(HttpToPc.upload_good, SIGNED | MEMBER, this::uploadGood);
        on(HttpToPc.shop_core, MEMBER, (m, p) -> new JSONObject(myShop(m, null), new String[]{"shopid", "shopname", "shop_money"}));
        on(HttpToPc.shop_withdrawal, SIGNED | MEMBER, this::shopWithdrawal);
        on(HttpToPc.shop_money_log, SIGNED | MEMBER, (m, p) -> {
            String shopid = myShop(m, p.get("shopid")).getString("shopid");
            return page(pick("shop_money_log", r -> r.optString("shopid").equals(shopid)), p);
        });
    }

    public static void main(String[] args) throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), UTF_8);
        Matcher key = Pattern.compile("<string name=\"sign_key\">(.*?)</string>").matcher(xml);
        if (!key.find()) {
            throw new IllegalStateException("no sign_key in strings.xml");
        }
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8866, key.group(1)).start();
    }

    public void start() {
        http.start();
        System.out.println("stand-in server at " + base);
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last issued by ems_login_check for this phone and type, or null. */
    public synchronized String smsCode(String phone, String type) {
        return smsCodes.get(phone + "|" + type);
    }

    /** The member with this phone (its live state: balances, passwords...), or null. */
    public synchronized JSONObject member(String phone) {
        return members.get(phone);
    }

    /** Logs the member with this phone in, as the login path does, and returns the new token. */
    public synchronized String token(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, members.get(phone));
        return token;
    }

    /** A copy of a state table's rows (orders, logs, ...), newest first, for a test to read. */
    public synchronized JSONArray table(String name) throws JSONException {
        return new JSONArray(db.optJSONArray(name) == null ? "[]" : db.getJSONArray(name).toString());
    }

    /**
     * The outside payment service (WeChat, Alipay, quick pay) reports a tripartite_recharge order
     * paid: the stand-in never does so by itself; only a test calls this. Credits the order's money
     * to the member's leftmoney as 用户充值.
     */
    public synchronized void markPaid(String orderNo) throws JSONException {
        JSONObject order = each(db.getJSONArray("recharge_orders")).stream()
                .filter(o -> o.optString("order_no").equals(orderNo)).findFirst().orElseThrow();
        if (order.getString("state").equals("未支付")) {
            order.put("state", "已支付");
            JSONObject m = members.values().stream().filter(x -> x.optString("userid").equals(order.optString("memid"))).findFirst().orElseThrow();
            move(m, "leftmoney", amount(order.getString("paymoney")), "用户充值", order.getString("paytype"), null);
        }
    }

    private void on(String path, int flags, Handler handler) {
        routes.put(path, new Route((flags & SIGNED) != 0, (flags & MEMBER) != 0, handler));
    }

    private static Refused no(String messgin) {
        return new Refused(messgin);
    }

    private static Done done(String messgin, Object data) {
        return new Done(messgin, data);
    }

    private String url(String file) {
        return base + "/uploads/" + file;
    }

    /** Turns the seed's relative values into served ones: image files into URLs, cycle days into dates. */
    private void load() throws JSONException {
        for (JSONObject m : each(db.getJSONArray("members"))) {
            members.put(m.getString("phone"), m);
        }
        for (JSONObject g : each(db.getJSONArray("goods"))) {
            g.put("goodimage", url(g.getString("goodimage")));
        }
        for (JSONObject n : each(db.getJSONArray("news"))) {
            n.put("listimage", url(n.getString("listimage")));
        }
        for (JSONObject a : each(db.getJSONArray("areas"))) {
            for (JSONObject c : each(a.getJSONArray("cycles"))) {
                LocalDate open = LocalDate.now().plusDays(c.getInt("open"));
                c.put("opendate", open.toString());
                c.put("bdate", open + " 00:00:00");
                c.put("edate", open.plusDays(c.getInt("days") - 1) + " 23:59:59");
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route route = routes.get(path);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.equals(HttpToPc.uploadImages) && type != null && type.startsWith("multipart/form-data")) {
                send(ex, 200, "application/json; charset=utf-8", upload(ex, type).toString().getBytes(UTF_8));
                return;
            }
            if (route == null) {
                byte[] uploaded;
                synchronized (this) {
                    uploaded = uploads.get(path);
                }
                InputStream in = uploaded != null ? new java.io.ByteArrayInputStream(uploaded)
                        : path.startsWith("/uploads/") ? StandInServer.class.getResourceAsStream("/server" + path) : null;
                if (in == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    try (in) {
                        send(ex, 200, "image/png", in.readAllBytes());
                    }
                }
                return;
            }
            Map<String, String> p = params(ex);
            JSONObject reply = new JSONObject();
            try {
                Object out;
                synchronized (this) {
                    out = call(route, ex.getRequestHeaders().getFirst("usertoken"), p);
                }
                if (out instanceof Page) {
                    send(ex, 200, "text/html; charset=utf-8", ((Page) out).html().getBytes(UTF_8));
                    return;
                }
                if (out instanceof Whole) {
                    reply = ((Whole) out).reply();
                } else {
                    Done d = out instanceof Done ? (Done) out : done("成功", out);
                    reply.put("code", "0").put("messgin", d.messgin()).put("data", d.data() == null ? "" : d.data());
                }
            } catch (Refused r) {
                reply.put("code", "1").put("messgin", r.getMessage()).put("data", "");
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("code", "1").put("messgin", "服务器错误").put("data", "");
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private Object call(Route route, String token, Map<String, String> p) throws Exception {
        if (route.signed()) {
            Map<String, String> rest = new HashMap<>(p);
            String sign = rest.remove("sign");
            if (sign == null || !sign.equals(MD5.md5(Utils.getSign(Utils.toUpperKey(rest)) + signKey))) {
                throw no("签名错误");
            }
        }
        JSONObject member = tokens.get(token == null ? "" : token);
        if (route.member() && member == null) {
            throw no("请先登录");
        }
        return route.handler().handle(member, p);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : all.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static List<JSONObject> each(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.optJSONObject(i));
        }
        return list;
    }

    /** The items of a seed table that pass the test. */
    private JSONArray pick(String table, Predicate<JSONObject> keep) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : each(db.getJSONArray(table))) {
            if (keep.test(o)) {
                out.put(o);
            }
        }
        return out;
    }

    /** A filter param matches: absent or "" matches everything. */
    private static boolean any(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /** Checks and uses up the SMS code issued for this phone and type. */
    private void useCode(String phone, String type, String code) {
        if (code == null || !code.equals(smsCodes.remove(phone + "|" + type))) {
            throw no("验证码错误");
        }
    }

    private JSONObject byInvite(String code) {
        return members.values().stream().filter(m -> m.optString("invitecode").equals(code)).findFirst().orElse(null);
    }

    private String freshPhone() {
        String phone;
        do {
            phone = "199" + String.format("%08d", random.nextInt(100_000_000));
        } while (members.containsKey(phone));
        return phone;
    }

    private Object login(JSONObject caller, Map<String, String> p) throws JSONException {
        JSONObject m = members.get(p.get("phone"));
        if (m == null || !m.getString("password").equals(p.get("passkey"))) {
            throw no("账号或密码错误");
        }
        String phone = m.getString("phone");
        return done("登录成功", new JSONObject().put("token", token(phone)).put("userid", m.getString("userid")).put("phone", phone));
    }

    private Object smsCheck(JSONObject caller, Map<String, String> p) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(p.get("phone") + "|" + p.get("type"), code);
        System.out.println("短信验证码 " + p.get("phone") + " " + p.get("type") + ": " + code);
        return done("验证码已发送", "");
    }

    /** A member joins under the member whose invite code is pcode; child="1" is a child account (no SMS code). */
    private Object register(JSONObject caller, Map<String, String> p) throws JSONException {
        String phone = p.getOrDefault("phone", "");
        if (byInvite(p.get("pcode")) == null) {
            throw no("邀请码不存在");
        }
        if (members.containsKey(phone)) {
            throw no("该手机号已注册");
        }
        if (!"1".equals(p.get("child"))) {
            useCode(phone, "注册", p.get("code"));
        }
        String invite;
        do {
            invite = "YQ" + String.format("%04d", random.nextInt(10_000));
        } while (byInvite(invite) != null);
        JSONObject m = new JSONObject(db.getJSONObject("new_member").toString());
        m.put("userid", String.valueOf(members.size() + 1)).put("phone", phone).put("password", p.get("passkey"))
                .put("nickname", p.get("nickname")).put("invitecode", invite).put("pcode", p.get("pcode")).put("addtime", now());
        members.put(phone, m);
        return done("注册成功", "");
    }

    private Object forgetPassword(JSONObject caller, Map<String, String> p) throws JSONException {
        JSONObject m = members.get(p.get("phone"));
        if (m == null) {
            throw no("账号不存在");
        }
        useCode(p.get("phone"), "忘记密码", p.get("code"));
        m.put("password", p.get("passkey"));
        return done("密码修改成功", "");
    }

    private Object meminfo(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject d = new JSONObject(m.toString());
        d.remove("password");
        d.put("pay_password", m.getString("pay_password").isEmpty() ? "" : "已设置");
        return d;
    }

    /** shoptype and goodtypeid filter ("" = all); page/limit (default 10) page the list, no page = all. */
    private Object goodList(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray all = pick("goods", g -> any(p.get("shoptype"), g.optString("shoptype"))
                && any(p.get("goodtypeid"), g.optString("goodtypeid")));
        return page(all, p);
    }

    /** Without type: {id, area, in_rush} (home tab); with type: {areaid, area, is_jm} (area picker). */
    private Object area(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : each(db.getJSONArray("areas"))) {
            out.put(p.containsKey("type")
                    ? new JSONObject().put("areaid", a.get("id")).put("area", a.get("area")).put("is_jm", a.get("is_jm"))
                    : new JSONObject().put("id", a.get("id")).put("area", a.get("area")).put("in_rush", a.get("in_rush")));
        }
        return out;
    }

    /** The area's cycles; is_in "1" not started, "0" running, "2" ended, from the dates vs now. */
    private Object cycle(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject area = row("areas", "id", p.get("areaid"), "区域不存在");
        String now = now();
        JSONArray out = new JSONArray();
        for (JSONObject c : each(area.getJSONArray("cycles"))) {
            out.put(new JSONObject(c, new String[]{"cycleid", "cyclenum", "opendate", "edate", "state", "is_handle", "percentage", "range"})
                    .put("is_in", now.compareTo(c.getString("bdate")) < 0 ? "1" : now.compareTo(c.getString("edate")) < 0 ? "0" : "2"));
        }
        return out;
    }

    /** An unpaid order of an outside payment (paytype 微信充值, 支付宝充值, 快捷支付); data is its order_no. */
    private Object tripartiteRecharge(JSONObject m, Map<String, String> p) throws JSONException {
        BigDecimal money = positive(p.get("paymoney"));
        String orderNo = serial("CZ");
        prepend("recharge_orders", new JSONObject().put("order_no", orderNo).put("memid", m.getString("userid"))
                .put("paytype", p.getOrDefault("paytype", "")).put("paymoney", yuan(money))
                .put("state", "未支付").put("create_time", now()));
        return done("下单成功", orderNo);
    }

    // ---- Shared by the paths of every job: uploads, paging, the pay password, balances and their logs ----

    /** uploadImages: keeps the multipart part "file" and answers code, domain and data (its path under /uploads/). */
    private JSONObject upload(HttpExchange ex, String type) throws IOException, JSONException {
        synchronized (this) {
            if (tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("usertoken"))) == null) {
                return new JSONObject().put("code", "1").put("messgin", "请先登录").put("data", "");
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) {
            return new JSONObject().put("code", "1").put("messgin", "请选择图片").put("data", "");
        }
        String path = "/uploads/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        synchronized (this) {
            uploads.put(path, java.util.Arrays.copyOfRange(body, start + 4, end));
        }
        return new JSONObject().put("code", "0").put("messgin", "上传成功").put("domain", base).put("data", path);
    }

    /** The row of the table whose key column holds value; refuses with messgin when there is none. */
    private JSONObject row(String table, String key, String value, String messgin) throws JSONException {
        JSONArray found = db.has(table) ? pick(table, r -> r.optString(key).equals(value)) : new JSONArray();
        if (found.length() == 0) {
            throw no(messgin);
        }
        return found.getJSONObject(0);
    }

    /** The page of the list that page/limit (default 10) ask for; without page, the whole list. */
    static JSONArray page(JSONArray all, Map<String, String> p) throws JSONException {
        if (!p.containsKey("page")) {
            return all;
        }
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        int from = Math.max(0, (Integer.parseInt(p.get("page")) - 1) * limit);
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + limit); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    /** Refuses a member with no pay password, or a wrong one. */
    static void payPassword(JSONObject m, String password) {
        if (m.optString("pay_password").isEmpty()) {
            throw no("请先设置支付密码");
        }
        if (!m.optString("pay_password").equals(password)) {
            throw no("支付密码错误");
        }
    }

    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            throw no("金额不正确");
        }
    }

    /** An amount above zero; refuses another with 请输入正确的金额. */
    static BigDecimal positive(String text) {
        BigDecimal money = amount(text == null ? "" : text);
        if (money.signum() <= 0) {
            throw no("请输入正确的金额");
        }
        return money;
    }

    /** Money as the replies write it: two decimals. */
    static String yuan(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A fresh order or record number with this prefix. */
    private String serial(String prefix) {
        return prefix + System.currentTimeMillis() + random.nextInt(10);
    }

    private String now() {
        return LocalDateTime.now().format(TIME);
    }

    /**
     * Adds amount (negative: takes it) to the member's balance field and logs the move: leftmoney in
     * "moneylog" (memmoneylog_list), score, consume_score and rush_card in "scorelog"
     * (memsocrelog_list, scoretype 积分, 消费积分 or 抢购卡). other is the counterparty, or null.
     * Refuses taking more than the member has; returns the log entry, newest first in its table.
     */
    JSONObject move(JSONObject m, String field, BigDecimal amount, String operType, String outdesc, JSONObject other) throws JSONException {
        BigDecimal before = new BigDecimal(m.getString(field));
        BigDecimal after = before.add(amount);
        if (after.signum() < 0) {
            throw no(field.equals("leftmoney") ? "余额不足" : field.equals("consume_score") ? "消费积分不足" : field.equals("rush_card") ? "抢购卡不足" : "积分不足");
        }
        int scale = field.equals("rush_card") ? 0 : 2;
        m.put(field, after.setScale(scale, RoundingMode.HALF_UP).toPlainString());
        boolean money = field.equals("leftmoney");
        String suffix = money ? "_moeny" : "_score";
        JSONObject log = new JSONObject().put("logid", nextId(money ? "moneylog" : "scorelog", "logid")).put("memid", m.getString("userid"))
                .put("oper_type", operType).put("outdesc", outdesc).put("oper_date", now())
                .put("nickname", other == null ? JSONObject.NULL : other.getString("nickname"))
                .put("to_memid", other == null ? "" : other.getString("userid"))
                .put("before" + suffix, before.setScale(scale, RoundingMode.HALF_UP).toPlainString())
                .put("after" + suffix, after.setScale(scale, RoundingMode.HALF_UP).toPlainString())
                .put("oper" + suffix, amount.abs().setScale(scale, RoundingMode.HALF_UP).toPlainString());
        if (!money) {
            log.put("scoretype", field.equals("score") ? "积分" : field.equals("consume_score") ? "消费积分" : "抢购卡");
        }
        prepend(money ? "moneylog" : "scorelog", log);
        return log;
    }

    /** Puts the row first in the seed table (made if missing), so that lists read newest first. */
    void prepend(String table, JSONObject row) throws JSONException {
        JSONArray old = db.optJSONArray(table);
        JSONArray rows = new JSONArray().put(row);
        for (int i = 0; old != null && i < old.length(); i++) {
            rows.put(old.get(i));
        }
        db.put(table, rows);
    }

    /** The rows of a table that belong to the member (memid = its userid) and pass the test, as stored (newest first). */
    JSONArray own(String table, JSONObject m, Predicate<JSONObject> keep) throws JSONException {
        if (!db.has(table)) {
            return new JSONArray();
        }
        return pick(table, r -> r.optString("memid").equals(m.optString("userid")) && keep.test(r));
    }

    // #10b transfers, the logs, phone credit and sale records

    /** Moves money from the member's leftmoney to the member whose phone is memphone; both get a money-log entry. */
    private Object leftmoneyOut(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject to = members.get(p.getOrDefault("memphone", "").trim());
        if (to == null) {
            throw no("该会员不存在");
        }
        if (to == m) {
            throw no("不能转给自己");
        }
        BigDecimal money = positive(p.get("money"));
        move(m, "leftmoney", money.negate(), "健康金转出", "转给" + to.getString("phone"), to);
        move(to, "leftmoney", money, "健康金转入", "来自" + m.getString("phone"), m);
        return done("转出成功", "");
    }

    /** 待发补贴: the member's commissions by type and state ("0" 待发放, "1" 已发放, "2" 已失效), with their cycle and the member they came from. */
    private Object profitCache(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : each(own("profit_cache", m, r -> any(p.get("type"), r.optString("type"))
                && any(p.get("state"), r.optString("state")) && any(p.get("cycleid"), r.optString("cycleid"))))) {
            JSONObject[] cycle = cycleAndArea(r.getString("cycleid"));
            JSONObject from = members.get(r.optString("fromphone"));
            out.put(new JSONObject(r.toString()).put("area", cycle[1].get("area")).put("cyclenum", cycle[0].get("cyclenum"))
                    .put("nickname", from == null ? "" : from.get("nickname")));
        }
        return out;
    }

    /** 待发业绩: the member's performance per cycle by state; yf_yj is the sum of that cycle's mem_yj_cache_log entries. */
    private Object yjCache(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : each(own("yj_cache", m, r -> any(p.get("state"), r.optString("state")) && any(p.get("cycleid"), r.optString("cycleid"))))) {
            JSONObject[] cycle = cycleAndArea(r.getString("cycleid"));
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject l : each(own("yj_cache_log", m, l -> l.optString("cycleid").equals(r.optString("cycleid"))))) {
                sum = sum.add(amount(l.getString("yf_yj")));
            }
            out.put(new JSONObject(r.toString()).put("area", cycle[1].get("area")).put("cyclenum", cycle[0].get("cyclenum"))
                    .put("yf_yj", yuan(sum)));
        }
        return out;
    }

    /** The performance entries of one cycle: who it came from and how much. */
    private Object yjCacheLog(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject l : each(own("yj_cache_log", m, l -> any(p.get("cycleid"), l.optString("cycleid"))))) {
            JSONObject from = members.get(l.optString("fromphone"));
            out.put(new JSONObject(l.toString()).put("nickname", from == null ? "" : from.get("nickname")));
        }
        return out;
    }

    /** Pays a huafei_list product from leftmoney and hands the top-up to the carrier: an order 充值中 that recharge_task lists. */
    private Object huafeiRecharge(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject product = row("huafei_list", "product_id", p.get("product_id"), "充值产品不存在");
        String mobile = p.getOrDefault("mobile", "").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw no("手机号不正确");
        }
        String orderNo = serial("HF");
        move(m, "leftmoney", amount(product.getString("yfprice")).negate(), "话费充值", product.getString("pro_name") + " " + mobile, null);
        prepend("huafei_orders", new JSONObject().put("out_order_sn", orderNo).put("memid", m.getString("userid"))
                .put("mobile", mobile).put("product_id", product.getString("product_id")).put("spec", product.getString("spec"))
                .put("pay_price", product.getString("yfprice")).put("pay_type", "余额")
                .put("pay_date", LocalDateTime.now().format(CARRIER_TIME)).put("huafei_suss_time", "").put("order_state", "充值中"));
        return done("充值已提交", orderNo);
    }

    private static final DateTimeFormatter CARRIER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * The phone-credit carrier reports a top-up done: the stand-in never does so by itself; only a
     * test calls this. The order becomes 已充值 with its arrival time.
     */
    public synchronized void huafeiDone(String outOrderSn) throws JSONException {
        JSONObject order = each(db.getJSONArray("huafei_orders")).stream()
                .filter(o -> o.optString("out_order_sn").equals(outOrderSn)).findFirst().orElseThrow();
        order.put("order_state", "已充值").put("huafei_suss_time", LocalDateTime.now().format(CARRIER_TIME));
    }

    /** 出售记录: the member's sale records, with the good's image and the payment voucher as served URLs. */
    private Object sellLog(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : each(own("sell_log", m, r -> true))) {
            JSONObject row = new JSONObject(r.toString());
            for (String image : new String[]{"goodimage", "payvoucher"}) {
                if (!row.optString(image).isEmpty()) {
                    row.put(image, url(row.getString(image)));
                }
            }
            out.put(row);
        }
        return page(out, p);
    }

    // #11 Sand cashier gateway
    // A stand-in for the Sand cashier gateway (an outside billing service) that NFTPayUtil posts orders to:
    // it keeps each order, answers ret_code/ret_msg/data as JSON, and serves the order's cashier page unpaid.

    /** The keys an order must carry (as NFTPayUtil.CashierPaySingle sends it) before the gateway keeps it. */
    private static final String[] GATEWAY_KEYS = {"jump_scheme", "mer_key", "notify_url", "return_url", "goods_name",
            "product_code", "pay_extra", "sign", "meta_option", "order_amt"};

    /** One gateway path: the JSON body gives the reply's data. */
    private interface GatewayPath {
        Object handle(JSONObject body) throws Exception;
    }

    /**
     * The Sand gateway reports an order paid: the stand-in never does so by itself; only a test calls
     * this (the outside payment service does it). Its cashier page then links back with paysuccess.
     */
    public synchronized void markGatewayPaid(String tokenId) throws JSONException {
        keptOrder(tokenId).put("state", "已支付");
    }

    /** Answers the JSON body as the gateway does: ret_code "000000" with data, or "999999" with the refusal as ret_msg. */
    private void gateway(HttpExchange ex, GatewayPath path) throws IOException {
        try {
            JSONObject reply = new JSONObject();
            try {
                JSONObject body;
                try {
                    body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                } catch (JSONException e) {
                    throw no("请求报文格式错误");
                }
                Object data;
                synchronized (this) {
                    data = path.handle(body);
                }
                reply.put("ret_code", "000000").put("ret_msg", "成功").put("data", data);
            } catch (Refused r) {
                reply.put("ret_code", "999999").put("ret_msg", r.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply.put("ret_code", "999999").put("ret_msg", "系统错误");
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    /** /gateway/api: checks and keeps the order (values URL-decoded) unpaid in "gateway_orders"; data is its token_id. */
    private Object gatewayApi(JSONObject body) throws JSONException {
        JSONObject order = new JSONObject();
        for (String key : GATEWAY_KEYS) {
            String value = URLDecoder.decode(body.optString(key), UTF_8);
            if (value.isEmpty()) {
                throw no("缺少参数" + key);
            }
            order.put(key, value);
        }
        if (amount(order.getString("order_amt")).signum() <= 0) {
            throw no("金额不正确");
        }
        String tokenId = UUID.randomUUID().toString().replace("-", "");
        prepend("gateway_orders", order.put("token_id", tokenId).put("state", "未支付").put("create_time", now()));
        return new JSONObject().put("token_id", tokenId);
    }

    /** /gateway/order/memberWallet: data.jumpUrl is the cashier page of the order with this token_id. */
    private Object memberWallet(JSONObject body) throws JSONException {
        String tokenId = keptOrder(body.optString("token_id")).getString("token_id");
        return new JSONObject().put("jumpUrl", base + "/gateway/cashier?token_id=" + tokenId);
    }

    /** The kept order with this token_id; refuses an unknown one. */
    private JSONObject keptOrder(String tokenId) throws JSONException {
        return row("gateway_orders", "token_id", tokenId, "订单不存在");
    }

    /** /gateway/cashier?token_id=: the order's cashier page (goods, amount, state); paid, it links back with paysuccess. */
    private void cashierPage(HttpExchange ex) throws IOException {
        try {
            String page;
            synchronized (this) {
                JSONObject order = keptOrder(params(ex).getOrDefault("token_id", ""));
                boolean paid = order.getString("state").equals("已支付");
                page = "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body><h3>收银台</h3>"
                        + "<p>商品：" + order.getString("goods_name").replace("&", "&amp;").replace("<", "&lt;") + "</p>"
                        + "<p>金额：" + order.getString("order_amt") + " 元</p><p>状态：" + order.getString("state") + "</p>"
                        + (paid ? "<p><a href=\"sandyunaccount://?result=paysuccess\">返回商户</a></p>" : "") + "</body></html>";
            }
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
        } catch (Refused r) {
            send(ex, 404, "text/plain; charset=utf-8", r.getMessage().getBytes(UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    // #10 recharges and withdrawals

    /** A reply that is an HTML page, not JSON (the pages of the outside payment services). */
    private record Page(String html) {}

    /** An offline recharge: a pay record 待审核 with the provider's account and the voucher image, until an operator approves it. */
    private Object recharge(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject sp = row("sp_list", "sp_id", p.get("sp_id"), "请选择服务商");
        BigDecimal money = positive(p.get("paymoney"));
        if (p.getOrDefault("payimage", "").isEmpty()) {
            throw no("请上传付款凭证");
        }
        prepend("payrecs", new JSONObject().put("payrecid", serial("PR"))
                .put("memid", m.getString("userid")).put("sp_id", sp.getString("sp_id")).put("shopname", sp.getString("shopname"))
                .put("loginphone", sp.getString("loginphone")).put("bankcard", p.getOrDefault("bankcard", ""))
                .put("payimage", p.get("payimage")).put("paytype", p.getOrDefault("paytype", ""))
                .put("paymoney", yuan(money))
                .put("vtype", "待审核").put("submitdate", now()).put("remarks", ""));
        return done("提交成功，等待审核", "");
    }

    /**
     * An operator approves an offline recharge after checking its voucher: the stand-in never does
     * so by itself; only a test calls this. Credits the money to leftmoney as 用户充值.
     */
    public synchronized void approveRecharge(String payrecid) throws JSONException {
        JSONObject rec = each(db.getJSONArray("payrecs")).stream()
                .filter(r -> r.optString("payrecid").equals(payrecid)).findFirst().orElseThrow();
        if (rec.getString("vtype").equals("待审核")) {
            rec.put("vtype", "已通过");
            JSONObject m = members.values().stream().filter(x -> x.optString("userid").equals(rec.optString("memid"))).findFirst().orElseThrow();
            move(m, "leftmoney", amount(rec.getString("paymoney")), "用户充值", "线下充值 " + rec.getString("shopname"), null);
        }
    }

    /** An area's password (is_jm 是): pwd must be the area's password. */
    private Object areaPassword(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject area = row("areas", "id", p.get("areaid"), "区域不存在");
        if (area.optString("is_jm").equals("是") && !area.optString("password").equals(p.get("pwd"))) {
            throw no("密码错误");
        }
        return done("验证成功", "");
    }

    /** The outside payment service's page of a tripartite_recharge order (POST from the app, GET from the browser): its amount and state. */
    private Object payPage(Map<String, String> p, String service) throws JSONException {
        JSONObject order = row("recharge_orders", "order_no", p.get("order_no"), "订单不存在");
        return new Page("<html><head><meta charset=\"utf-8\"><title>" + service + "</title></head><body>"
                + "<h1>" + service + "</h1><p>订单号: " + order.optString("order_no") + "</p>"
                + "<p>金额: ￥" + order.optString("paymoney") + "</p><p>状态: " + order.optString("state") + "</p></body></html>");
    }

    /** Takes the money from leftmoney (a 提现 money-log entry) into a withdrawal record 待审核 to the member's bound card. */
    private Object withdraw(JSONObject m, Map<String, String> p) throws JSONException {
        if (m.optString("bankcard").isEmpty()) {
            throw no("请先绑定银行卡");
        }
        payPassword(m, p.get("paypassword"));
        BigDecimal money = positive(p.get("getmoeny"));
        String card = m.getString("bankcard");
        JSONObject log = move(m, "leftmoney", money.negate(), "提现",
                "提现到" + m.optString("branchbank") + "(" + card.substring(Math.max(0, card.length() - 4)) + ")", null);
        prepend("getmoneyrecs", new JSONObject().put("getmoneyrecid", serial("TX"))
                .put("memid", m.getString("userid")).put("gettime", now()).put("gettype", p.getOrDefault("gettype", ""))
                .put("getmoeny", yuan(money)).put("vtype", "待审核")
                .put("before_score", log.getString("before_moeny")).put("after_score", log.getString("after_moeny"))
                .put("remarks", log.getString("outdesc")));
        return done("提现申请已提交", "");
    }

    // #7 Account, settings and information

    /** A required param: refuses it missing or blank with the messgin. */
    private static String need(Map<String, String> p, String key, String messgin) {
        String value = p.getOrDefault(key, "").trim();
        if (value.isEmpty()) {
            throw no(messgin);
        }
        return value;
    }

    /** The login password: password must be the current one, newpasskey the new one. */
    private Object editPassword(JSONObject m, Map<String, String> p) throws JSONException {
        if (!m.getString("password").equals(p.get("password"))) {
            throw no("原密码错误");
        }
        m.put("password", need(p, "newpasskey", "新密码不能为空"));
        return done("密码修改成功", "");
    }

    /**
     * The pay password. type "0": password is the current one ("" sets the first one, while none
     * is set); type "1": code is the SMS code of type 支付密码 sent to the member's phone.
     */
    private Object editPayPassword(JSONObject m, Map<String, String> p) throws JSONException {
        String newPassword = need(p, "newpassword", "新密码不能为空");
        if ("1".equals(p.get("type"))) {
            useCode(m.getString("phone"), "支付密码", p.get("code"));
        } else if (!m.getString("pay_password").equals(p.getOrDefault("password", ""))) {
            throw no("原支付密码错误");
        }
        m.put("pay_password", newPassword);
        return done("支付密码设置成功", "");
    }

    /**
     * The member's bank card: bankcard, branchbank (开户行) and bank (开户支行); meminfo returns them.
     * code is the SMS code of type 银行卡 sent to the member's phone.
     */
    private Object editMemBank(JSONObject m, Map<String, String> p) throws JSONException {
        useCode(m.getString("phone"), "银行卡", p.get("code"));
        m.put("bankcard", need(p, "bankcard", "银行卡号不能为空")).put("branchbank", need(p, "branchbank", "开户行不能为空")).put("bank", need(p, "bank", "开户支行不能为空"));
        return done("银行卡绑定成功", "");
    }

    /** Real-name verification: stores memname and memsfz once. */
    private Object memCertification(JSONObject m, Map<String, String> p) throws JSONException {
        if (!m.getString("memname").isEmpty()) {
            throw no("已实名认证");
        }
        m.put("memsfz", need(p, "memsfz", "身份证号不能为空")).put("memname", need(p, "memname", "用户姓名不能为空"));
        return done("实名认证成功", "");
    }

    /** The head image: the URL uploadImages served the file under. */
    private Object editHeadImage(JSONObject m, Map<String, String> p) throws JSONException {
        m.put("headimage", need(p, "headimage", "请选择头像"));
        return done("头像修改成功", "");
    }

    /** The member's downline: members whose pcode is the given invite code, and theirs, and so on. */
    private int team(String invitecode) {
        int count = 0;
        for (JSONObject f : members.values()) {
            if (f.optString("pcode").equals(invitecode)) {
                count += 1 + team(f.optString("invitecode"));
            }
        }
        return count;
    }

    /** 我的粉丝: the members who joined with m's invite code, with their direct and team counts; paged. */
    private Object memKhList(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray fans = new JSONArray();
        for (JSONObject f : members.values()) {
            if (f.optString("pcode").equals(m.getString("invitecode"))) {
                int direct = 0;
                for (JSONObject g : members.values()) {
                    direct += g.optString("pcode").equals(f.getString("invitecode")) ? 1 : 0;
                }
                fans.put(new JSONObject().put("nickname", f.getString("nickname")).put("phone", f.getString("phone"))
                        .put("addtime", f.optString("addtime")).put("push_num", String.valueOf(direct))
                        .put("teammemnum", String.valueOf(team(f.getString("invitecode")))));
            }
        }
        return page(fans, p);
    }

    /** 意见反馈: stores the feedback with the date, newest first in "userback" (userback_list). */
    private Object userback(JSONObject m, Map<String, String> p) throws JSONException {
        String title = need(p, "backtitle", "标题不能为空");
        String content = need(p, "backco", "内容不能为空");
        prepend("userback", new JSONObject().put("backid", nextId("userback", "backid")).put("memid", m.getString("userid"))
                .put("backtitle", title).put("backco", content).put("backdate", now()));
        return done("提交成功", "");
    }

    // #8 Goods, checkout, purchase cycles, addresses and orders

    private JSONObject goodOf(String id) throws JSONException {
        return row("goods", "goodinfoid", id, "商品不存在");
    }

    /** The cycle with this id, and the area that holds it. */
    private JSONObject[] cycleAndArea(String id) throws JSONException {
        for (JSONObject a : each(db.getJSONArray("areas"))) {
            for (JSONObject c : each(a.getJSONArray("cycles"))) {
                if (c.optString("cycleid").equals(id)) {
                    return new JSONObject[]{c, a};
                }
            }
        }
        throw no("该期不存在");
    }

    private JSONObject cycleOf(String id) throws JSONException {
        return cycleAndArea(id)[0];
    }

    /** The member's own address with this memadrid; refuses with messgin when there is none. */
    private JSONObject addressOf(JSONObject m, String id, String messgin) throws JSONException {
        JSONArray a = own("addresses", m, r -> r.optString("memadrid").equals(id));
        if (a.length() == 0) {
            throw no(messgin);
        }
        return a.getJSONObject(0);
    }

    /** One more than the largest id in the table's key column. */
    private String nextId(String table, String key) throws JSONException {
        int max = 0;
        for (JSONObject r : each(db.optJSONArray(table) == null ? new JSONArray() : db.getJSONArray(table))) {
            max = Math.max(max, Integer.parseInt(r.getString(key)));
        }
        return String.valueOf(max + 1);
    }

    /** The good's row (its goodcontent is what the detail screens show). */
    private Object goodInfo(JSONObject m, Map<String, String> p) throws JSONException {
        return new JSONObject(goodOf(p.get("goodinfoid")).toString());
    }

    /** Makes the address the member's only default one. */
    private void makeDefault(JSONObject m, JSONObject address) throws JSONException {
        for (JSONObject a : each(own("addresses", m, r -> true))) {
            a.put("isdefaut", a == address ? "是" : "否");
        }
    }

    /** Copies the form's fields into the address; refuses an incomplete one. */
    private JSONObject fill(JSONObject a, Map<String, String> p) throws JSONException {
        for (String k : new String[]{"getman", "getphone", "province", "city", "district", "adr"}) {
            a.put(k, need(p, k, "请填写完整的收货信息"));
        }
        for (String k : new String[]{"provincecode", "citycode", "districtcode"}) {
            a.put(k, p.getOrDefault(k, a.optString(k)));
        }
        return a;
    }

    /** A new address; the member's first one, or one sent with isdefaut 是, is the default. */
    private Object addAddress(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject a = fill(new JSONObject().put("memadrid", nextId("addresses", "memadrid")).put("memid", m.getString("userid"))
                .put("isdefaut", "否"), p);
        boolean first = own("addresses", m, r -> true).length() == 0;
        prepend("addresses", a);
        if (first || "是".equals(p.get("isdefaut"))) {
            makeDefault(m, a);
        }
        return done("添加成功", "");
    }

    /** Changes the member's address; isdefaut 是 makes it the default (the default stays one while sent 否). */
    private Object editAddress(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject a = fill(addressOf(m, p.get("memadrid"), "地址不存在"), p);
        if ("是".equals(p.get("isdefaut"))) {
            makeDefault(m, a);
        }
        return done("修改成功", "");
    }

    private Object addressDefault(JSONObject m, Map<String, String> p) throws JSONException {
        makeDefault(m, addressOf(m, p.get("memadrid"), "地址不存在"));
        return done("设置成功", "");
    }

    /** Deletes the member's address; when it was the default, the newest one left becomes the default. */
    private Object delAddress(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject a = addressOf(m, p.get("memadrid"), "地址不存在");
        db.put("addresses", pick("addresses", r -> r != a));
        JSONArray left = own("addresses", m, r -> true);
        if (a.getString("isdefaut").equals("是") && left.length() > 0) {
            makeDefault(m, left.getJSONObject(0));
        }
        return done("删除成功", "");
    }

    private String orderNo() {
        return "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", random.nextInt(10_000));
    }

    /**
     * Buys goodnum of a good (余额, 积分, 秒杀 or 套餐) with the pay password: charges saleprice ×
     * goodnum, the total the checkout shows, from score for 积分 goods, from leftmoney for the
     * others, takes the stock and stores the order, 待发货.
     */
    private Object addScoreorder(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject g = goodOf(p.get("goodinfoid"));
        if (!List.of("余额", "积分", "秒杀", "套餐").contains(g.getString("shoptype"))) {
            throw no("商品不存在");
        }
        JSONObject adr = addressOf(m, p.get("memadrid"), "请选择收货地址");
        payPassword(m, p.get("paypassword"));
        int num;
        try {
            num = Integer.parseInt(p.getOrDefault("goodnum", "").trim());
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num < 1) {
            throw no("购买数量不正确");
        }
        int stock = g.getInt("storenum");
        if (stock == 0) {
            throw no("商品已售罄");
        }
        if (num > stock) {
            throw no("库存不足");
        }
        boolean score = g.getString("shoptype").equals("积分");
        BigDecimal price = amount(g.getString("saleprice"));
        BigDecimal total = price.multiply(BigDecimal.valueOf(num));
        String no = orderNo();
        move(m, score ? "score" : "leftmoney", total.negate(), score ? "积分兑换" : "认购下单",
                g.getString("goodname") + " x" + num + " 订单" + no, null);
        g.put("storenum", String.valueOf(stock - num));
        prepend("scoreorders", new JSONObject().put("scoreoderid", nextId("scoreorders", "scoreoderid")).put("order_no", no)
                .put("memid", m.getString("userid")).put("getman", adr.getString("getman")).put("getphone", adr.getString("getphone"))
                .put("getadr", adr.getString("province") + adr.getString("city") + adr.getString("district") + adr.getString("adr"))
                .put("ordertime", now()).put("ordermoney", yuan(total))
                .put("orderflag", "待发货").put("pay_flag", "已支付").put("pay_type", score ? "积分" : "余额")
                .put("shoptype", g.getString("shoptype")).put("buyerdesc", p.getOrDefault("buyerdesc", ""))
                .put("goodinfoid", g.getString("goodinfoid")).put("goodname", g.getString("goodname"))
                .put("goodprcie", g.getString("saleprice")).put("goodstandard", p.getOrDefault("goodstandard", ""))
                .put("goodnum", String.valueOf(num)).put("express_name", "").put("express_no", "").put("send_time", "").put("finish_time", ""));
        return done("购买成功", no);
    }

    /** The member's orders by orderflag, pay_type and shoptype ("" or absent = all), newest first. */
    private Object scoreorderList(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : each(own("scoreorders", m, o -> any(p.get("orderflag"), o.optString("orderflag"))
                && any(p.get("pay_type"), o.optString("pay_type")) && any(p.get("shoptype"), o.optString("shoptype"))))) {
            JSONObject g = goodOf(o.getString("goodinfoid"));
            String supplier = "";
            for (JSONObject s : each(db.getJSONArray("suppliers"))) {
                if (s.getString("supplierid").equals(g.optString("supplierid"))) {
                    supplier = s.getString("supplier");
                }
            }
            out.put(new JSONObject(o.toString()).put("goodimage", g.getString("goodimage")).put("supplier", supplier));
        }
        return page(out, p);
    }

    /** The delivery messages of an order, from its state, newest first. */
    private JSONArray trail(JSONObject o) throws JSONException {
        JSONArray up = new JSONArray();
        up.put(new JSONObject().put("time", o.getString("ordertime")).put("title", "订单已提交"));
        if (o.getString("pay_flag").equals("已支付")) {
            up.put(new JSONObject().put("time", o.getString("ordertime")).put("title", "订单已支付，等待商家发货"));
        }
        if (!o.getString("send_time").isEmpty()) {
            up.put(new JSONObject().put("time", o.getString("send_time"))
                    .put("title", "商家已发货，" + o.getString("express_name") + " 运单号 " + o.getString("express_no")));
        }
        if (o.getString("orderflag").equals("已完成")) {
            up.put(new JSONObject().put("time", o.getString("finish_time")).put("title", "已签收，感谢您的购买"));
        }
        if (o.getString("orderflag").equals("已转售")) {
            up.put(new JSONObject().put("time", o.getString("finish_time")).put("title", "订单已转售"));
        }
        JSONArray down = new JSONArray();
        for (int i = up.length() - 1; i >= 0; i--) {
            down.put(up.get(i));
        }
        return down;
    }

    /** order_trail: shoporderd is the member's order id; list = its messages, trail_url = its page. */
    private Object orderTrail(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray o = own("scoreorders", m, r -> r.optString("scoreoderid").equals(p.get("shoporderd")));
        if (o.length() == 0) {
            throw no("订单不存在");
        }
        return new JSONObject().put("list", trail(o.getJSONObject(0)))
                .put("trail_url", base + "/trail/" + o.getJSONObject(0).getString("order_no"));
    }

    /** /trail/{order_no}: the delivery page of the order, as the carrier's tracking page shows it. */
    private void trailPage(HttpExchange ex) throws IOException {
        try {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            synchronized (this) {
                String no = ex.getRequestURI().getPath().substring("/trail/".length());
                JSONArray o = pick("scoreorders", r -> r.optString("order_no").equals(no));
                if (o.length() == 0) {
                    send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                    return;
                }
                JSONObject order = o.getJSONObject(0);
                html.append("<h3>订单 ").append(no).append(" ").append(order.getString("orderflag")).append("</h3><p>")
                        .append(order.getString("express_name")).append(" ").append(order.getString("express_no")).append("</p><ul>");
                for (JSONObject t : each(trail(order))) {
                    html.append("<li>").append(t.getString("time")).append(" ").append(t.getString("title")).append("</li>");
                }
            }
            send(ex, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    /**
     * cyclegood: data = the cycle's goods (paged), and beside data, turnset = the day's sessions
     * (prebegindate, realenddate): today's, or before the cycle opens its first day's.
     */
    private JSONObject cyclegood(Map<String, String> p) throws JSONException {
        JSONObject c = cycleOf(p.get("cycleid"));
        JSONArray goods = new JSONArray();
        for (int i = 0; i < c.getJSONArray("goods").length(); i++) {
            goods.put(goodOf(c.getJSONArray("goods").getString(i)));
        }
        LocalDate day = LocalDate.now();
        LocalDate open = LocalDate.parse(c.getString("opendate"));
        LocalDate last = LocalDate.parse(c.getString("edate").substring(0, 10));
        day = day.isBefore(open) ? open : day.isAfter(last) ? last : day;
        JSONArray turnset = new JSONArray();
        for (JSONObject t : each(db.getJSONArray("turnset"))) {
            turnset.put(new JSONObject().put("prebegindate", day + " " + t.getString("begin")).put("realenddate", day + " " + t.getString("end")));
        }
        return new JSONObject().put("code", "0").put("messgin", "成功").put("data", page(goods, p)).put("turnset", turnset);
    }

    /**
     * Joins a running cycle with one of its goods, paid from leftmoney (what the screen shows:
     * saleprice × 1); is_card "1" uses up a rush card. Records the join.
     */
    private Object addOrder(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject[] ca = cycleAndArea(p.get("cycleid"));
        JSONObject c = ca[0];
        String now = now();
        if (now.compareTo(c.getString("bdate")) < 0) {
            throw no("该期未开始");
        }
        if (now.compareTo(c.getString("edate")) >= 0) {
            throw no("该期已结束");
        }
        JSONObject g = goodOf(p.get("goodinfoid"));
        boolean inCycle = false;
        for (int i = 0; i < c.getJSONArray("goods").length(); i++) {
            inCycle |= c.getJSONArray("goods").getString(i).equals(g.getString("goodinfoid"));
        }
        if (!inCycle) {
            throw no("商品不存在");
        }
        addressOf(m, p.get("memadrid"), "请选择收货地址");
        if (!"余额".equals(p.get("paytype"))) {
            throw no("不支持的支付方式");
        }
        boolean card = "1".equals(p.get("is_card"));
        if (card && new BigDecimal(m.getString("rush_card")).signum() <= 0) {
            throw no("抢购卡不足");
        }
        String title = ca[1].getString("area") + "第" + c.getString("cyclenum") + "期 " + g.getString("goodname");
        move(m, "leftmoney", amount(g.getString("saleprice")).negate(), "认购下单", title, null);
        if (card) {
            move(m, "rush_card", BigDecimal.ONE.negate(), "认购下单", title, null);
        }
        prepend("cycle_joins", new JSONObject().put("joinid", nextId("cycle_joins", "joinid")).put("memid", m.getString("userid"))
                .put("cycleid", c.getString("cycleid")).put("goodinfoid", g.getString("goodinfoid")).put("memadrid", p.get("memadrid"))
                .put("money", g.getString("saleprice")).put("is_card", card ? "1" : "0").put("freeca", "1".equals(p.get("freeca")) ? "1" : "0")
                .put("create_date", now));
        return done("参与成功", "");
    }

    /** The member's joins of the cycle: create_date, is_success ("0" when the cycle failed, state 3). */
    private Object cycleJoinLog(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject c = cycleOf(p.get("cycleid"));
        JSONArray out = new JSONArray();
        for (JSONObject j : each(own("cycle_joins", m, j -> j.optString("cycleid").equals(c.optString("cycleid"))))) {
            out.put(new JSONObject().put("create_date", j.getString("create_date")).put("is_success", c.getString("state").equals("3") ? "0" : "1"));
        }
        return out;
    }

    // #9 Local life, paying a shop by scanning, the shop owner's screens

    /** The money log's oper_type of a shop order paid from the balance (SocreLog_zc lists these). */
    private static final String SHOP_PAYMENT = "购买本地商品";

    /** The shop with this id; refuses an unknown one. */
    private JSONObject shop(String shopid) throws JSONException {
        return row("shops", "shopid", shopid, "店铺不存在");
    }

    /** The shop the member runs (members' shopid); shopid, if sent, must be it. */
    private JSONObject myShop(JSONObject m, String shopid) {
        String own = m.optString("shopid");
        if (own.isEmpty()) {
            throw no("您还没有店铺");
        }
        if (shopid != null && !shopid.equals(own)) {
            throw no("不是您的店铺");
        }
        try {
            return shop(own);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A local good's shelf state: goodflag (已上架, 待审核, 已下架) or the owner's shopflag (已上架, 已下架); unset is 已上架. */
    private static String shelf(JSONObject good, String flag) {
        return good.optString(flag, "已上架");
    }

    /** A good that a shop sells now: on the shelf in both flags. */
    private static boolean onSale(JSONObject good) {
        return shelf(good, "goodflag").equals("已上架") && shelf(good, "shopflag").equals("已上架");
    }

    /** The type's shops, nearest first to the device at lat (latitude) and lng (longitude). */
    private Object shopList(JSONObject m, Map<String, String> p) throws JSONException {
        double lng, lat;
        try {
            lat = Double.parseDouble(p.getOrDefault("lat", ""));
            lng = Double.parseDouble(p.getOrDefault("lng", ""));
        } catch (NumberFormatException e) {
            throw no("无法获取您的位置");
        }
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject s : each(pick("shops", s -> any(p.get("shoptypeid"), s.optString("shoptypeid"))))) {
            StringBuilder images = new StringBuilder();
            for (int i = 0; i < s.getJSONArray("shopimage").length(); i++) {
                images.append(i == 0 ? "" : ",").append('"').append(url(s.getJSONArray("shopimage").getString(i))).append('"');
            }
            shops.add(new JSONObject(s, new String[]{"shopid", "shopname", "shoptypeid", "shopadr", "linkphone", "jd_adr", "wd_adr"})
                    .put("shopimage", "[" + images + "]")
                    .put("distance", String.valueOf(Math.round(metres(lat, lng, s.getDouble("wd_adr"), s.getDouble("jd_adr"))))));
        }
        shops.sort((a, b) -> Long.compare(Long.parseLong(a.optString("distance")), Long.parseLong(b.optString("distance"))));
        return page(new JSONArray(shops), p);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The goods a shop sells now, paged. */
    private Object shopGoods(JSONObject m, Map<String, String> p) throws JSONException {
        shop(p.get("shopid"));
        return page(pick("goods", g -> g.optString("shopid").equals(p.get("shopid")) && any(p.get("shoptype"), g.optString("shoptype")) && onSale(g)), p);
    }

    /** Pays paymentorder's goods of the shop with consume_score; the order waits as 待核销 for the shop to redeem. */
    private Object addShopOrder(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject shop = shop(p.get("shopid"));
        JSONArray lines;
        try {
            lines = new JSONArray(p.getOrDefault("paymentorder", ""));
        } catch (JSONException e) {
            throw no("请选择商品");
        }
        if (lines.length() == 0) {
            throw no("请选择商品");
        }
        BigDecimal total = BigDecimal.ZERO;
        JSONArray goods = new JSONArray();
        for (JSONObject line : each(lines)) {
            List<JSONObject> found = each(pick("goods", g -> g.optString("goodinfoid").equals(line.optString("goodinfoid"))
                    && g.optString("shopid").equals(shop.optString("shopid")) && onSale(g)));
            if (found.isEmpty()) {
                throw no("商品不存在");
            }
            int num = line.optInt("goodnum");
            if (num <= 0) {
                throw no("商品数量不正确");
            }
            JSONObject g = found.get(0);
            total = total.add(new BigDecimal(g.getString("saleprice")).multiply(BigDecimal.valueOf(num)));
            goods.put(new JSONObject().put("goodinfoid", g.get("goodinfoid")).put("goodname", g.get("goodname"))
                    .put("goodnum", num).put("price", g.get("saleprice")));
        }
        payPassword(m, p.get("pay_password"));
        String orderNo = serial("BD");
        move(m, "consume_score", total.negate(), "本地生活消费", shop.getString("shopname") + " " + orderNo, null);
        prepend("shop_orders", new JSONObject().put("order_no", orderNo).put("shopid", shop.get("shopid")).put("shopname", shop.get("shopname"))
                .put("memid", m.getString("userid")).put("getman", p.getOrDefault("getman", "")).put("linkphone", p.getOrDefault("linkphone", ""))
                .put("ordermoney", yuan(total)).put("orderflag", "待核销")
                .put("create_time", now()).put("goods", goods));
        return done("下单成功", orderNo);
    }

    /** type "0": leftmoney to consume_score; "1": consume_score to leftmoney. */
    private Object changeScore(JSONObject m, Map<String, String> p) throws JSONException {
        BigDecimal money = amount(p.getOrDefault("money", ""));
        if (money.signum() <= 0) {
            throw no("请输入正确的数量");
        }
        String from, to, what;
        if ("0".equals(p.get("type"))) {
            from = "leftmoney";
            to = "consume_score";
            what = "余额转消费积分";
        } else if ("1".equals(p.get("type"))) {
            from = "consume_score";
            to = "leftmoney";
            what = "消费积分转余额";
        } else {
            throw no("转换类型不正确");
        }
        move(m, from, money.negate(), what, what, null);
        move(m, to, money, what, what, null);
        return done("转换成功", "");
    }

    private JSONObject shopOrder(String orderNo) throws JSONException {
        return row("shop_orders", "order_no", orderNo, "订单不存在");
    }

    /** One shop order: time, money and shop (shopanme, as JfzcActivity reads it), its goods in data. */
    private Object shopOrderInfo(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject o = shopOrder(p.get("order_no"));
        JSONArray goods = new JSONArray();
        for (JSONObject line : each(o.getJSONArray("goods"))) {
            List<JSONObject> g = each(pick("goods", x -> x.optString("goodinfoid").equals(line.optString("goodinfoid"))));
            goods.put(new JSONObject(line.toString()).put("goodimage", g.isEmpty() ? "" : g.get(0).getString("goodimage")));
        }
        return new JSONObject(o, new String[]{"order_no", "shopid", "shopname", "ordermoney", "orderflag", "create_time", "getman", "linkphone"})
                .put("shopanme", o.get("shopname")).put("data", goods);
    }

    /** Pays a shop's 待付款 order (made at its counter) from the member's leftmoney into the shop's balance. */
    private Object payShopOrder(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject o = shopOrder(p.get("order_no"));
        if (!o.optString("orderflag").equals("待付款")) {
            throw no("该订单已支付");
        }
        JSONObject shop = shop(o.getString("shopid"));
        BigDecimal money = new BigDecimal(o.getString("ordermoney"));
        move(m, "leftmoney", money.negate(), SHOP_PAYMENT, shop.getString("shopname") + " " + o.getString("order_no"), null);
        shopMove(shop, money, "订单收款");
        o.put("orderflag", "已付款").put("memid", m.getString("userid")).put("getman", m.getString("nickname"))
                .put("linkphone", m.getString("phone")).put("pay_time", now());
        return done("付款成功", "");
    }

    /** Adds amount (negative: takes it) to the shop's shop_money and logs it in "shop_money_log" (shop_money_log). */
    private void shopMove(JSONObject shop, BigDecimal amount, String type) throws JSONException {
        BigDecimal before = new BigDecimal(shop.getString("shop_money"));
        BigDecimal after = before.add(amount);
        if (after.signum() < 0) {
            throw no("店铺余额不足");
        }
        shop.put("shop_money", yuan(after));
        prepend("shop_money_log", new JSONObject().put("id", nextId("shop_money_log", "id"))
                .put("shopid", shop.get("shopid")).put("type", type).put("create_date", now())
                .put("oper_money", yuan(amount.abs()))
                .put("bef_money", yuan(before))
                .put("aft_money", yuan(after)));
    }

    /** The owner's goods of the shop by goodflag and shopflag ("" = any). */
    private Object ownShopGoods(JSONObject m, Map<String, String> p) throws JSONException {
        String shopid = myShop(m, p.get("shopid")).getString("shopid");
        JSONArray out = new JSONArray();
        for (JSONObject g : each(pick("goods", g -> g.optString("shopid").equals(shopid) && any(p.get("shoptype"), g.optString("shoptype"))
                && any(p.get("goodflag"), shelf(g, "goodflag")) && any(p.get("shopflag"), shelf(g, "shopflag"))))) {
            out.put(new JSONObject(g.toString()).put("goodflag", shelf(g, "goodflag")).put("shopflag", shelf(g, "shopflag")));
        }
        return out;
    }

    /** The owner puts a good of the shop on or off the shelf (shopflag), or sets its saleprice or storenum. */
    private Object uploadGood(JSONObject m, Map<String, String> p) throws JSONException {
        String shopid = myShop(m, null).getString("shopid");
        List<JSONObject> found = each(pick("goods", g -> g.optString("goodinfoid").equals(p.get("goodinfoid")) && g.optString("shopid").equals(shopid)));
        if (found.isEmpty()) {
            throw no("商品不存在");
        }
        JSONObject g = found.get(0);
        if (p.containsKey("shopflag")) {
            if (!p.get("shopflag").equals("已上架") && !p.get("shopflag").equals("已下架")) {
                throw no("状态不正确");
            }
            g.put("shopflag", p.get("shopflag"));
            return done(p.get("shopflag").equals("已上架") ? "上架成功" : "下架成功", "");
        }
        if (p.containsKey("saleprice")) {
            BigDecimal price = amount(p.get("saleprice"));
            if (price.signum() <= 0) {
                throw no("售价不正确");
            }
            g.put("saleprice", yuan(price));
            return done("修改成功", "");
        }
        if (p.containsKey("storenum")) {
            if (!p.get("storenum").matches("\\d+")) {
                throw no("库存不正确");
            }
            g.put("storenum", String.valueOf(Integer.parseInt(p.get("storenum"))));
            return done("修改成功", "");
        }
        throw no("请选择修改的内容");
    }

    /** Moves money from the owner's shop balance to the owner's leftmoney. */
    private Object shopWithdrawal(JSONObject m, Map<String, String> p) throws JSONException {
        JSONObject shop = myShop(m, p.get("shopid"));
        BigDecimal money = positive(p.get("money"));
        shopMove(shop, money.negate(), "提现到余额");
        move(m, "leftmoney", money, "店铺提现", shop.getString("shopname"), null);
        return done("提现成功", "");
    }
}
