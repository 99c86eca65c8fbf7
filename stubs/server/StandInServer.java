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
        on(HttpToPc.SocreLog_zc, SIGNED | MEMBER, (m, p) -> page(own("moneylog", m, r -> r.optString("oper_moeny").startsWith("-")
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
                Done d = out instanceof Done ? (Done) out : done("成功", out);
                reply.put("code", "0").put("messgin", d.messgin()).put("data", d.data() == null ? "" : d.data());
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
                .put("nickname", p.get("nickname")).put("invitecode", invite).put("pcode", p.get("pcode"));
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
        List<JSONObject> areas = each(pick("areas", a -> a.optString("id").equals(p.get("areaid"))));
        if (areas.isEmpty()) {
            throw no("区域不存在");
        }
        String now = LocalDateTime.now().format(TIME);
        JSONArray out = new JSONArray();
        for (JSONObject c : each(areas.get(0).getJSONArray("cycles"))) {
            out.put(new JSONObject(c, new String[]{"cycleid", "cyclenum", "opendate", "edate", "state", "is_handle", "percentage", "range"})
                    .put("is_in", now.compareTo(c.getString("bdate")) < 0 ? "1" : now.compareTo(c.getString("edate")) < 0 ? "0" : "2"));
        }
        return out;
    }

    /** An unpaid order of an outside payment (paytype 微信充值, 支付宝充值, 快捷支付); data is its order_no. */
    private Object tripartiteRecharge(JSONObject m, Map<String, String> p) throws JSONException {
        BigDecimal money = amount(p.getOrDefault("paymoney", ""));
        if (money.signum() <= 0) {
            throw no("请输入正确的金额");
        }
        String orderNo = "CZ" + System.currentTimeMillis() + random.nextInt(10);
        prepend("recharge_orders", new JSONObject().put("order_no", orderNo).put("memid", m.getString("userid"))
                .put("paytype", p.getOrDefault("paytype", "")).put("paymoney", money.setScale(2, RoundingMode.HALF_UP).toPlainString())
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
        JSONObject log = new JSONObject().put("logid", String.valueOf(++logs)).put("memid", m.getString("userid"))
                .put("oper_type", operType).put("outdesc", outdesc).put("oper_date", now())
                .put("nickname", other == null ? "" : other.getString("nickname"))
                .put("to_memid", other == null ? "" : other.getString("userid"))
                .put("before" + suffix, before.setScale(scale, RoundingMode.HALF_UP).toPlainString())
                .put("after" + suffix, after.setScale(scale, RoundingMode.HALF_UP).toPlainString())
                .put("oper" + suffix, amount.setScale(scale, RoundingMode.HALF_UP).toPlainString());
        if (!money) {
            log.put("scoretype", field.equals("score") ? "积分" : field.equals("consume_score") ? "消费积分" : "抢购卡");
        }
        prepend(money ? "moneylog" : "scorelog", log);
        return log;
    }

    private int logs;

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

    // #9 Local life, paying a shop by scanning, the shop owner's screens

    /** The money log's oper_type of a shop order paid from the balance (SocreLog_zc lists these). */
    private static final String SHOP_PAYMENT = "购买本地商品";

    /** The shop with this id; refuses an unknown one. */
    private JSONObject shop(String shopid) throws JSONException {
        List<JSONObject> shops = each(pick("shops", s -> s.optString("shopid").equals(shopid)));
        if (shops.isEmpty()) {
            throw no("店铺不存在");
        }
        return shops.get(0);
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

    /** The type's shops, nearest first; lat carries the device's longitude and lng its latitude, as BdshActivity sends them. */
    private Object shopList(JSONObject m, Map<String, String> p) throws JSONException {
        double lng, lat;
        try {
            lng = Double.parseDouble(p.getOrDefault("lat", ""));
            lat = Double.parseDouble(p.getOrDefault("lng", ""));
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
        String orderNo = "BD" + System.currentTimeMillis() + random.nextInt(10);
        move(m, "consume_score", total.negate(), "本地生活消费", shop.getString("shopname") + " " + orderNo, null);
        prepend("shop_orders", new JSONObject().put("order_no", orderNo).put("shopid", shop.get("shopid")).put("shopname", shop.get("shopname"))
                .put("memid", m.getString("userid")).put("getman", p.getOrDefault("getman", "")).put("linkphone", p.getOrDefault("linkphone", ""))
                .put("ordermoney", total.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("orderflag", "待核销")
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
        List<JSONObject> found = each(pick("shop_orders", o -> o.optString("order_no").equals(orderNo)));
        if (found.isEmpty()) {
            throw no("订单不存在");
        }
        return found.get(0);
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
        shop.put("shop_money", after.setScale(2, RoundingMode.HALF_UP).toPlainString());
        prepend("shop_money_log", new JSONObject().put("id", String.valueOf(db.getJSONArray("shop_money_log").length() + 1))
                .put("shopid", shop.get("shopid")).put("type", type).put("create_date", now())
                .put("oper_money", amount.abs().setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("bef_money", before.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("aft_money", after.setScale(2, RoundingMode.HALF_UP).toPlainString()));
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
            g.put("saleprice", price.setScale(2, RoundingMode.HALF_UP).toPlainString());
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
        BigDecimal money = amount(p.getOrDefault("money", ""));
        if (money.signum() <= 0) {
            throw no("请输入正确的金额");
        }
        shopMove(shop, money.negate(), "提现到余额");
        move(m, "leftmoney", money, "店铺提现", shop.getString("shopname"), null);
        return done("提现成功", "");
    }
}
