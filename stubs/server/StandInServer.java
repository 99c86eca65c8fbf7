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
        BigDecimal money = amount(p.getOrDefault("money", ""));
        if (money.signum() <= 0) {
            throw no("请输入正确的金额");
        }
        move(m, "leftmoney", money.negate(), "健康金转出", "转给" + to.getString("phone"), to);
        move(to, "leftmoney", money, "健康金转入", "来自" + m.getString("phone"), m);
        return done("转出成功", "");
    }

    /** The area and the cycle of a cycleid; refuses an unknown one. */
    private JSONObject[] cycleOf(String cycleid) throws JSONException {
        for (JSONObject a : each(db.getJSONArray("areas"))) {
            for (JSONObject c : each(a.getJSONArray("cycles"))) {
                if (c.optString("cycleid").equals(cycleid)) {
                    return new JSONObject[]{a, c};
                }
            }
        }
        throw no("周期不存在");
    }

    /** 待发补贴: the member's commissions by type and state ("0" 待发放, "1" 已发放, "2" 已失效), with their cycle and the member they came from. */
    private Object profitCache(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : each(own("profit_cache", m, r -> any(p.get("type"), r.optString("type"))
                && any(p.get("state"), r.optString("state")) && any(p.get("cycleid"), r.optString("cycleid"))))) {
            JSONObject[] cycle = cycleOf(r.getString("cycleid"));
            JSONObject from = members.get(r.optString("fromphone"));
            out.put(new JSONObject(r.toString()).put("area", cycle[0].get("area")).put("cyclenum", cycle[1].get("cyclenum"))
                    .put("nickname", from == null ? "" : from.get("nickname")));
        }
        return out;
    }

    /** 待发业绩: the member's performance per cycle by state; yf_yj is the sum of that cycle's mem_yj_cache_log entries. */
    private Object yjCache(JSONObject m, Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : each(own("yj_cache", m, r -> any(p.get("state"), r.optString("state")) && any(p.get("cycleid"), r.optString("cycleid"))))) {
            JSONObject[] cycle = cycleOf(r.getString("cycleid"));
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject l : each(own("yj_cache_log", m, l -> l.optString("cycleid").equals(r.optString("cycleid"))))) {
                sum = sum.add(amount(l.getString("yf_yj")));
            }
            out.put(new JSONObject(r.toString()).put("area", cycle[0].get("area")).put("cyclenum", cycle[1].get("cyclenum"))
                    .put("yf_yj", sum.setScale(2, RoundingMode.HALF_UP).toPlainString()));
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
        List<JSONObject> products = each(pick("huafei_list", h -> h.optString("product_id").equals(p.get("product_id"))));
        if (products.isEmpty()) {
            throw no("充值产品不存在");
        }
        String mobile = p.getOrDefault("mobile", "").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw no("手机号不正确");
        }
        JSONObject product = products.get(0);
        String orderNo = "HF" + System.currentTimeMillis() + random.nextInt(10);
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
        JSONArray found = db.has("gateway_orders") ? pick("gateway_orders", o -> o.optString("token_id").equals(tokenId)) : new JSONArray();
        if (found.length() == 0) {
            throw no("订单不存在");
        }
        return found.getJSONObject(0);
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
        List<JSONObject> sps = each(pick("sp_list", s -> s.optString("sp_id").equals(p.get("sp_id"))));
        if (sps.isEmpty()) {
            throw no("请选择服务商");
        }
        BigDecimal money = amount(p.getOrDefault("paymoney", ""));
        if (money.signum() <= 0) {
            throw no("请输入正确的金额");
        }
        if (p.getOrDefault("payimage", "").isEmpty()) {
            throw no("请上传付款凭证");
        }
        JSONObject sp = sps.get(0);
        prepend("payrecs", new JSONObject().put("payrecid", "PR" + System.currentTimeMillis() + random.nextInt(10))
                .put("memid", m.getString("userid")).put("sp_id", sp.getString("sp_id")).put("shopname", sp.getString("shopname"))
                .put("loginphone", sp.getString("loginphone")).put("bankcard", p.getOrDefault("bankcard", ""))
                .put("payimage", p.get("payimage")).put("paytype", p.getOrDefault("paytype", ""))
                .put("paymoney", money.setScale(2, RoundingMode.HALF_UP).toPlainString())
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
        List<JSONObject> areas = each(pick("areas", a -> a.optString("id").equals(p.get("areaid"))));
        if (areas.isEmpty()) {
            throw no("区域不存在");
        }
        if (areas.get(0).optString("is_jm").equals("是") && !areas.get(0).optString("password").equals(p.get("pwd"))) {
            throw no("密码错误");
        }
        return done("验证成功", "");
    }

    /** The outside payment service's page of a tripartite_recharge order (POST from the app, GET from the browser): its amount and state. */
    private Object payPage(Map<String, String> p, String service) {
        JSONObject order = each(db.optJSONArray("recharge_orders") == null ? new JSONArray() : db.optJSONArray("recharge_orders")).stream()
                .filter(o -> o.optString("order_no").equals(p.get("order_no"))).findFirst().orElseThrow(() -> no("订单不存在"));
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
        BigDecimal money = amount(p.getOrDefault("getmoeny", ""));
        if (money.signum() <= 0) {
            throw no("请输入正确的金额");
        }
        String card = m.getString("bankcard");
        JSONObject log = move(m, "leftmoney", money.negate(), "提现",
                "提现到" + m.optString("branchbank") + "(" + card.substring(Math.max(0, card.length() - 4)) + ")", null);
        prepend("getmoneyrecs", new JSONObject().put("getmoneyrecid", "TX" + System.currentTimeMillis() + random.nextInt(10))
                .put("memid", m.getString("userid")).put("gettime", now()).put("gettype", p.getOrDefault("gettype", ""))
                .put("getmoeny", money.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("vtype", "待审核")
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

    /** The member's bank card: bankcard, branchbank (开户行) and bank (开户支行); meminfo returns them. */
    private Object editMemBank(JSONObject m, Map<String, String> p) throws JSONException {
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
        int id = db.has("userback") ? db.getJSONArray("userback").length() + 1 : 1;
        prepend("userback", new JSONObject().put("backid", String.valueOf(id)).put("memid", m.getString("userid"))
                .put("backtitle", title).put("backco", content).put("backdate", now()));
        return done("提交成功", "");
    }
}
