package com.nortetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nortetix.AppTest;
import com.nortetix.activity.wxapi.WXPayEntryActivity;
import com.nortetix.unit.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.StandInServer;

/** Recharges (offline with a voucher, 预购, Alipay, quick pay, WeChat) and withdrawals, through the screens. */
public class RechargeTest extends AppTest {
    /**
     * Every test logs in as this account first and checks its leftmoney, which starts at 1000.00.
     */
    private static final String ZS = "13800000001";

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the activity opened last, checked to be of this class. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        // Removes the head of the activity's started-activity queue, so each intent can be taken
        // once; a screen that started nothing leaves next null and the assertion throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps an option of MyActivity's 充值 popup. */
    private Intent recharge(int option, Class<? extends Activity> screen) {
        MyActivity my = start(MyActivity.class, new Intent());
        click(my, R.id.chongzhi);
        // The popup is looked up as the application's latest PopupWindow, so this must directly
        // follow the click that shows it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        return opened(my, screen);
    }

    private static void tapItem(Activity a, int grid, int position) {
        // Tapping before the adapter exists would hit an empty grid, so the tap waits for the
        // first load.
        waitFor(() -> ((AdapterView<?>) a.findViewById(grid)).getAdapter() != null);
        AdapterView<?> view = a.findViewById(grid);
        view.performItemClick(null, position, position);
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The page must be served as HTML before its whole body is read as UTF-8.
        assertTrue(c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void offlineRechargeWithAVoucherWaitsForTheOperator() throws Exception {
        logIn(ZS);
        ZrActivity zr = start(ZrActivity.class, recharge(R.id.smgwq, ZrActivity.class));
        waitFor(() -> texts(zr).contains("6222020200008888888") && texts(zr).contains("北京康源贸易有限公司"));

        click(zr, R.id.img);
        // Item 0 of the image dialog leads to the gallery picker, whose ACTION_PICK request is
        // taken from the queue.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(zr).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File voucher = new File(zr.getCacheDir(), "voucher.png");
        // A blank 40x30 PNG in the cache directory stands in for the picked voucher and is handed
        // back as the picker's result.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", voucher);
        shadowOf(zr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(voucher)));
        // The private imgurl field turns non-empty once the upload has answered, so submitting
        // earlier would count as having no voucher.
        waitFor(() -> !ReflectionHelpers.<String>getField(zr, "imgurl").isEmpty());

        type(zr, R.id.price, "200");
        click(zr, R.id.tuichu);
        confirm();
        waitFor(zr::isFinishing);
        assertEquals("提交成功，等待审核", toast());
        JSONObject rec = server.table("payrecs").getJSONObject(0);
        assertEquals("待审核", rec.getString("vtype"));
        assertEquals("200.00", rec.getString("paymoney"));
        assertEquals("1", rec.getString("sp_id"));
        assertTrue(rec.getString("payimage").contains("/uploads/"));
        // Submitting only records a 待审核 request; the balance stays 1000.00 until an operator
        // approves it.
        assertEquals("1000.00", server.member(ZS).getString("leftmoney"));

        MySocreActivity mine = start(MySocreActivity.class, new Intent());
        click(mine, R.id.zrlog);
        ZrLogActivity log = start(ZrLogActivity.class, opened(mine, ZrLogActivity.class));
        waitFor(() -> texts(log).contains("200.00") && texts(log).contains("待审核") && texts(log).contains("康源服务中心"));

        server.approveRecharge(rec.getString("payrecid"));
        // Approval credits 200, so 1000.00 becomes 1200.00, and the log entry keeps 1000.00 as its
        // before amount.
        assertEquals("1200.00", server.member(ZS).getString("leftmoney"));
        JSONObject entry = server.table("moneylog").getJSONObject(0);
        assertEquals("用户充值", entry.getString("oper_type"));
        assertEquals("200.00", entry.getString("oper_moeny"));
        assertEquals("1000.00", entry.getString("before_moeny"));
        MySocreActivity after = start(MySocreActivity.class, new Intent());
        waitFor(() -> texts(after).contains("余额:1200.00"));
    }

    @Test
    public void preorderGoesThroughTheAreaPasswordAndAProviderToTheRecharge() throws Exception {
        logIn(ZS);
        MyActivity my = start(MyActivity.class, new Intent());
        click(my, R.id.gwz);
        GwzActivity goods = start(GwzActivity.class, opened(my, GwzActivity.class));
        waitFor(() -> texts(goods).contains("预购礼包一") && texts(goods).contains("预购礼包二"));
        tapItem(goods, R.id.shopgood, 0);
        Intent toAreas = opened(goods, BackMoneyAreaMemActivity.class);
        assertEquals("0", toAreas.getStringExtra("type"));

        BackMoneyAreaMemActivity areas = start(BackMoneyAreaMemActivity.class, toAreas);
        waitFor(() -> texts(areas).contains("品荐一区") && texts(areas).contains("品荐二区"));
        tapItem(areas, R.id.shopgood, 1);
        // The area is opened with a password; a wrong one must toast and start nothing.
        type(ShadowDialog.getLatestDialog(), "0000");
        confirm();
        waitForToast("密码错误");
        assertNull(shadowOf(areas).getNextStartedActivity());
        tapItem(areas, R.id.shopgood, 1);
        type(ShadowDialog.getLatestDialog(), "1234");
        confirm();
        waitFor(() -> shadowOf(areas).peekNextStartedActivity() != null);
        Intent toProviders = opened(areas, BackMoneyMemActivity.class);
        // The second area, at position 1, carries areaid "2" into the provider list.
        assertEquals("2", toProviders.getStringExtra("areaid"));

        BackMoneyMemActivity providers = start(BackMoneyMemActivity.class, toProviders);
        waitFor(() -> texts(providers).contains("康源服务中心") && texts(providers).contains("惠民服务中心"));
        tapItem(providers, R.id.shopgood, 1);
        ZrActivity zr = start(ZrActivity.class, opened(providers, ZrActivity.class));
        waitFor(() -> texts(zr).contains("6222020200008888888"));
    }

    private static void type(android.app.Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.dialog_edit)).setText(text);
    }

    /** Alipay or quick pay: an unpaid order, then the browser on the service's page of it. */
    private void payInTheBrowser(int option, Class<? extends Activity> screen, String paytype, String path) throws Exception {
        Activity pay = start(screen, recharge(option, screen));
        type(pay, R.id.price, "300");
        click(pay, R.id.tuichu);
        confirm();
        waitFor(pay::isFinishing);
        // Index 0 holds the order just placed; the balance is not touched until the outside
        // payment arrives.
        JSONObject order = server.table("recharge_orders").getJSONObject(0);
        assertEquals(paytype, order.getString("paytype"));
        assertEquals("未支付", order.getString("state"));
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri page = browser.getData();
        assertEquals(path, page.getPath());
        // The browser page must point at this exact order through its order_no query parameter.
        assertEquals(order.getString("order_no"), page.getQueryParameter("order_no"));
        String html = get(page.toString());
        assertTrue(html, html.contains("￥300.00") && html.contains("未支付"));
    }

    @Test
    public void onlineRechargesWaitForTheOutsidePayment() throws Exception {
        logIn(ZS);
        payInTheBrowser(R.id.zfb, ZfbZrActivity.class, "支付宝充值", "/api/alipay");
        payInTheBrowser(R.id.kjzf, LjzfZrActivity.class, "快捷支付", "/api/fastpayment");
        // Both browser orders stay unpaid, so the balance is still 1000.00.
        assertEquals("1000.00", server.member(ZS).getString("leftmoney"));

        // Resetting clears earlier toasts, so waitForToast matches only this order's reply.
        ShadowToast.reset();
        WxZrActivity wx = start(WxZrActivity.class, recharge(R.id.fws, WxZrActivity.class));
        type(wx, R.id.price, "100");
        click(wx, R.id.tuichu);
        confirm();
        waitForToast("下单成功");
        JSONObject order = server.table("recharge_orders").getJSONObject(0);
        assertEquals("微信充值", order.getString("paytype"));
        assertEquals("wxcz", Constants.Name);

        // Saving the uuid shows that a failed payment makes the screen take a new one.
        String uuid = WxZrActivity.uuid;
        payResult(-1);
        assertEquals("支付失败", toast());
        assertFalse(uuid.equals(WxZrActivity.uuid));
        payResult(0);
        assertEquals("支付成功", toast());
        // A success result alone credits nothing; only the server's markPaid raises the balance,
        // 1000.00 plus 100 giving 1100.00.
        assertEquals("1000.00", server.member(ZS).getString("leftmoney"));
        server.markPaid(order.getString("order_no"));
        assertEquals("1100.00", server.member(ZS).getString("leftmoney"));
    }

    @Test
    public void quickPayRetrySendsTheOrderAgain() throws Exception {
        logIn(ZS);
        LjzfZrActivity pay = start(LjzfZrActivity.class, recharge(R.id.kjzf, LjzfZrActivity.class));
        type(pay, R.id.price, "300");
        // The order request is lost (the server is down); 重试 on the timeout prompt sends it again.
        String uuid = LjzfZrActivity.uuid;
        server.stop();
        click(pay, R.id.tuichu);
        confirm();
        // A changed uuid shows the order request was sent, here into a stopped server.
        waitFor(() -> !uuid.equals(LjzfZrActivity.uuid));
        // Eight idle seconds let the request time out so the retry prompt appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // A new server on the same port and signing key replaces the stopped one, and the session
        // is logged in on it again before 重试 is confirmed.
        server = new StandInServer(8866, pay.getString(R.string.sign_key));
        server.start();
        logIn(ZS);
        confirm();
        waitFor(pay::isFinishing);
        // Exactly one order exists, the one sent by the retry.
        assertEquals(1, server.table("recharge_orders").length());
    }

    /** WeChat hands the pay result back to WXPayEntryActivity, sent as its SDK sends it. */
    private static void payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key and the sendresp content mirror what the WeChat SDK adds, so the entry
        // activity accepts the bundle as a real reply.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, intent);
        // The entry activity must finish at once after handing on the result.
        assertTrue(entry.isFinishing());
    }

    private TxActivity withdrawal(String amount, String password) {
        MySocreActivity mine = start(MySocreActivity.class, new Intent());
        click(mine, R.id.tx);
        TxActivity tx = start(TxActivity.class, opened(mine, TxActivity.class));
        // An empty card number means the bound card has not loaded yet; the member with no card
        // shows 设置银行卡 instead.
        waitFor(() -> !((TextView) tx.findViewById(R.id.bankno)).getText().toString().isEmpty());
        type(tx, R.id.txcount, amount);
        type(tx, R.id.paypow, password);
        return tx;
    }

    @Test
    public void withdrawalTakesTheMoneyToTheBoundCard() throws Exception {
        logIn(ZS);
        TxActivity tx = withdrawal("100", "888888");
        assertTrue(texts(tx).contains("6222020200001234567"));
        click(tx, R.id.btn);
        confirm();
        waitFor(tx::isFinishing);
        assertEquals("提现申请已提交", toast());
        // Withdrawing 100 from 1000.00 leaves 900.00, which the log entry records as its after
        // amount.
        assertEquals("900.00", server.member(ZS).getString("leftmoney"));
        JSONObject entry = server.table("moneylog").getJSONObject(0);
        assertEquals("提现", entry.getString("oper_type"));
        assertEquals("900.00", entry.getString("after_moeny"));

        MySocreActivity mine = start(MySocreActivity.class, new Intent());
        waitFor(() -> texts(mine).contains("余额:900.00"));
        click(mine, R.id.txlog);
        TxLogActivity log = start(TxLogActivity.class, opened(mine, TxLogActivity.class));
        waitFor(() -> texts(log).contains("100.00") && texts(log).contains("待审核") && texts(log).contains("操作后: 900.00"));
    }

    @Test
    public void anEarlierWithdrawalsTimeoutLeavesTheNextOneWaiting() {
        logIn(ZS);
        TxActivity tx = withdrawal("100", "000000");
        click(tx, R.id.btn);
        confirm();
        waitForToast("支付密码错误");
        // The refused withdrawal's timeout, due 8 s after it, must not close the next one's dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        type(tx, R.id.paypow, "888888");
        server.stop();
        click(tx, R.id.btn);
        confirm();
        Dialog saving = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The new save dialog must still be showing once the earlier request's timeout has fired.
        assertTrue(saving.isShowing());
    }

    @Test
    public void refusesWrongPasswordTooLittleMoneyNoCardAndNoVoucher() throws Exception {
        logIn(ZS);
        TxActivity tx = withdrawal("100", "000000");
        click(tx, R.id.btn);
        confirm();
        waitForToast("支付密码错误");
        // 5000 exceeds the 1000.00 balance, so the refusal comes after the password check has
        // passed.
        tx = withdrawal("5000", "888888");
        click(tx, R.id.btn);
        confirm();
        waitForToast("余额不足");
        assertFalse(tx.isFinishing());

        ZrActivity zr = start(ZrActivity.class, recharge(R.id.smgwq, ZrActivity.class));
        waitFor(() -> texts(zr).contains("6222020200008888888"));
        type(zr, R.id.price, "200");
        click(zr, R.id.tuichu);
        confirm();
        waitForToast("请上传付款凭证");
        // No record is written without a voucher, even with an amount entered.
        assertEquals(0, server.table("payrecs").length());

        logIn("13800000002");
        TxActivity noCard = withdrawal("10", "123456");
        assertTrue(texts(noCard).contains("设置银行卡"));
        int toasts = ShadowToast.shownToastCount();
        click(noCard, R.id.btn);
        // The no-card check answers locally with exactly one toast, without sending a request.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请绑定银行银行", toast());
        assertEquals("1000.00", server.member(ZS).getString("leftmoney"));
        assertEquals("50.00", server.member("13800000002").getString("leftmoney"));
        // No refused step changes either balance or adds a withdrawal record.
        assertEquals(0, server.table("getmoneyrecs").length());
    }
}
