/*
 * Tests the start of the app under Robolectric against the test server: registering with an SMS
 * code, logging in, resetting the password and opening the four tabs. fillRegistration fills the
 * register form and waits until the server has issued a code, which the test then types back in or
 * deliberately gets wrong. logOn drives the login screen and returns the intent it started, or
 * null when it only showed a toast. The tab helper clicks a TabMenu button and builds that tab's
 * screen separately, waiting for its texts. Other tests check the get-code countdown timers and
 * the network-error toast.
 */
package com.nortetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.nortetix.AppTest;
import com.nortetix.dialog.CommonDialog_xieyi1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Timer;

/** The start: register, log in, reset the password, reach the four tabs. */
public class StartTest extends AppTest {
    private static final String PHONE = "13900001111";

    private RegisterActivity fillRegistration(String inviteCode) {
        // The form gets the invite code, a name, PHONE, and the same password twice.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.yqcode, inviteCode);
        type(reg, R.id.username, "王五");
        type(reg, R.id.zh, PHONE);
        type(reg, R.id.pow, "abc123");
        type(reg, R.id.qrmm, "abc123");
        ((CheckBox) reg.findViewById(R.id.agreement)).setChecked(true);
        click(reg, R.id.getphnoeno);
        // The code is read back from the server, so the test can type the real code or a different
        // one.
        waitFor(() -> server.smsCode(PHONE, "注册") != null);
        return reg;
    }

    /** Logs in on LogonActivity; returns the screen it opened, or null. */
    private Intent logOn(String phone, String password) {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        type(logon, R.id.zh, phone);
        type(logon, R.id.pass, password);
        int toasts = ShadowToast.shownToastCount();
        // Old started intents are cleared, so the return value is only what this login started.
        shadowOf(logon).clearNextStartedActivities();
        click(logon, R.id.btn);
        // A login either finishes the screen or shows a toast; waiting for whichever comes first
        // covers success and failure.
        waitFor(() -> logon.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return shadowOf(logon).getNextStartedActivity();
    }

    /**
     * Switches TabMenu to a tab and shows that tab's screen. Robolectric can't start TabActivity's
     * embedded activities (LocalActivityManager), so the tab's screen is started as TabMenu's tab
     * starts it: without extras.
     */
    private static Activity tab(TabMenu tabs, int button, String tag, Class<? extends Activity> screen, String... shown) {
        tabs.findViewById(button).performClick();
        // The tab's tag proves the button switched TabHost to the expected tab.
        assertEquals(tag, tabs.mth.getCurrentTabTag());
        Activity tab = Robolectric.buildActivity(screen).setup().get();
        waitForText(tab, shown);
        return tab;
    }

    @Test
    public void registerLogInAndVisitTheFourTabs() throws Exception {
        RegisterActivity reg = fillRegistration("ZS0001");
        type(reg, R.id.phoneno, server.smsCode(PHONE, "注册"));
        click(reg, R.id.btn);
        waitFor(reg::isFinishing);
        // Registering closes the form and opens the login screen.
        assertEquals(LogonActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // The invite code typed at registration is stored as the new member's pcode.
        assertEquals("ZS0001", server.member(PHONE).getString("pcode"));

        Intent next = logOn(PHONE, "abc123");
        assertEquals(TabMenu.class.getName(), next.getComponent().getClassName());
        TabMenu tabs = Robolectric.buildActivity(TabMenu.class, next).setup().get();
        Activity healthy = tab(tabs, R.id.radio_button0, "商品", HealthyActivity.class, "健康食品", "日用百货", "有机小米", "野生蜂蜜", "秒杀专区", "视频");
        assertTrue(texts(healthy).matches("(?s).*(系统升级公告|积分规则调整).*"));

        Activity home = tab(tabs, R.id.radio_button1, "订单", HomeActivity.class);
        // The agreement dialog appears on the 订单 tab; its OK button is tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog_xieyi1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> texts(home).contains("品荐二区") && texts(home).contains("品荐一区第3期"));
        // Accepting the dialog makes the server record is_consent_agreement as "1".
        waitFor(() -> "1".equals(server.member(PHONE).optString("is_consent_agreement")));

        tab(tabs, R.id.radio_button2, "客户", LeftMoneyGoodActivity.class, "积分兑好礼", "积分好礼", "保温杯", "雨伞");
        // The 我的 tab must show the invite code the server gave the new member and a balance of
        // 0.00.
        String invite = server.member(PHONE).getString("invitecode");
        tab(tabs, R.id.radio_button3, "我的", MyActivity.class, "王五", invite, "0.00");
    }

    @Test
    public void refusesBadInputAndResetsThePassword() throws Exception {
        assertNull(logOn("13800000001", "wrong"));
        assertEquals("账号或密码错误", toast());
        assertNull(logOn("13800000001", ""));
        assertEquals("密码不能为空", toast());

        RegisterActivity reg = fillRegistration("ZS0001");
        // Types a code sure to differ from the one sent: 111111 if the code was 000000, otherwise
        // 000000.
        type(reg, R.id.phoneno, "000000".equals(server.smsCode(PHONE, "注册")) ? "111111" : "000000");
        click(reg, R.id.btn);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
        // A wrong code creates no member.
        assertNull(server.member(PHONE));

        ForgetProActivity forget = Robolectric.buildActivity(ForgetProActivity.class).setup().get();
        type(forget, R.id.zh, "13800000002");
        click(forget, R.id.getphnoeno);
        waitFor(() -> server.smsCode("13800000002", "忘记密码") != null);
        type(forget, R.id.phoneno, server.smsCode("13800000002", "忘记密码"));
        type(forget, R.id.newpay, "new456");
        type(forget, R.id.turepay, "new456");
        click(forget, R.id.btn);
        waitFor(forget::isFinishing);
        // After the reset the old password is refused and the new one is accepted.
        assertNull(logOn("13800000002", "123456"));
        assertTrue(logOn("13800000002", "new456") != null);
    }

    @Test
    public void aSecondGetCodeTapBeforeTheFirstTickIsIgnoredAndLeavingCancelsTheCountdown() throws Exception {
        ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class).setup();
        type(reg.get(), R.id.zh, PHONE);
        // Returns the Timer started by the first of two quick get-code taps.
        Timer first = tapGetCodeTwice(reg.get(), () -> reg.get().timer);
        reg.pause().stop().destroy();
        // Destroying the register screen cancels that Timer.
        assertTrue(cancelled(first));

        ForgetProActivity forget = Robolectric.buildActivity(ForgetProActivity.class).setup().get();
        type(forget, R.id.zh, "13800000002");
        // The reset screen is still open, so its Timer is not cancelled.
        assertFalse(cancelled(tapGetCodeTwice(forget, () -> forget.timer)));
    }

    @Test
    public void passwordResetReportsANetworkError() throws Exception {
        ForgetProActivity forget = Robolectric.buildActivity(ForgetProActivity.class).setup().get();
        type(forget, R.id.zh, "13800000002");
        type(forget, R.id.phoneno, "123456");
        type(forget, R.id.newpay, "new456");
        type(forget, R.id.turepay, "new456");
        // The server is stopped after the form is filled, so the tap on btn fails to reach it; the
        // screen must stay open and show the network toast.
        server.stop();
        click(forget, R.id.btn);
        waitFor(() -> "网络出错，请再试一次".equals(toast()));
        assertFalse(forget.isFinishing());
    }
}
