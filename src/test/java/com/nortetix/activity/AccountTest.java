/*
 * Drives the account, settings and information screens on Robolectric's main looper against
 * AppTest's server, and checks both what the screens show and what the server stored. Most tests
 * start from my(), which logs a member in and waits for MyActivity to load, and then reach each
 * screen with open() from a click. Replies arrive asynchronously, so helpers wait on new toasts,
 * on the screen finishing or on expected text. One test stops the server and another holds the
 * server's monitor, to reach the network-error and timeout paths.
 */
package com.nortetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nortetix.AppTest;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.dialog.CommonDialog_http;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The account, settings and information screens, reached from MyActivity (我的). */
public class AccountTest extends AppTest {
    /**
     * The seeded member that the tests change. The asserts below expect login password 123456, an
     * empty pay password, an empty real name and invite code LS0002.
     */
    private static final String LISI = "13800000002";

    /** Clicks the view and starts the screen it opened, with the intent it was given. */
    /** The image shows the uploaded picture (red.png), not the grey placeholder. */
    private static boolean isRed(ImageView img) {
        // A drawable that is not a bitmap, such as the placeholder or nothing at all, counts as
        // not loaded yet, so waitFor keeps polling.
        if (!(img.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // Only the centre pixel is sampled. Pure red (255,0,0) passes both thresholds, while a
        // grey (200,200,200) fails the green test.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 180 && Color.green(pixel) < 120;
    }

    private MyActivity my(String phone) {
        logIn(phone);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The invite code appears only once the member reply has been drawn, so screens opened
        // from the returned page start from loaded data.
        waitFor(() -> texts(my).contains(server.member(phone).optString("invitecode")));
        return my;
    }

    /** Logs in on LogonActivity; true when it opened TabMenu. */
    private boolean logsIn(String phone, String password) {
        // A fresh LogonActivity each time lets a test log in several times, for example with the
        // old and then the new password.
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        type(logon, R.id.zh, phone);
        type(logon, R.id.pass, password);
        // The count is taken before the click, so the wait ends on a new toast even when its text
        // matches an earlier one.
        int toasts = ShadowToast.shownToastCount();
        click(logon, R.id.btn);
        // A successful login finishes the screen and a refused one shows a toast, so either
        // outcome ends the wait.
        waitFor(() -> logon.isFinishing() || ShadowToast.shownToastCount() > toasts);
        Intent next = shadowOf(logon).getNextStartedActivity();
        // A refused login starts nothing, so next is null and the result is false.
        return next != null && next.getComponent().getClassName().equals(TabMenu.class.getName());
    }

    /** Types the new password twice and sends it; waits for the server's word. */
    private static void submitPassword(Activity screen, int first, int second, String password) {
        int toasts = ShadowToast.shownToastCount();
        type(screen, first, password);
        type(screen, second, password);
        click(screen, R.id.login_btn_login);
        // This waits for any new toast, whether success or error; callers then check its text, the
        // screen's finishing state or the server's record.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void settingsChangePasswordsBindACardAndAddAChild() throws Exception {
        MyActivity my = my(LISI);
        SetActivity set = open(my, R.id.set, SetActivity.class);

        EditPayActivity pay = open(set, R.id.edit_pay, EditPayActivity.class);
        // With no pay password set yet, the old-password row stays hidden. Its visibility is set
        // only after the server replies, hence the wait.
        waitFor(() -> pay.findViewById(R.id.show).getVisibility() == View.GONE);
        submitPassword(pay, R.id.newpay, R.id.turepay, "112233");
        assertTrue(pay.isFinishing());
        assertEquals("112233", server.member(LISI).getString("pay_password"));

        EditPayActivity pay2 = open(set, R.id.edit_pay, EditPayActivity.class);
        waitFor(() -> pay2.findViewById(R.id.show).getVisibility() == View.VISIBLE);
        // The second change needs the pay password set by the first.
        type(pay2, R.id.oldpow, "112233");
        submitPassword(pay2, R.id.newpay, R.id.turepay, "223344");
        assertTrue(pay2.isFinishing());
        assertEquals("223344", server.member(LISI).getString("pay_password"));

        EditPay1Activity sms = open(pay2, R.id.wjmm, EditPay1Activity.class);
        click(sms, R.id.getphnoeno);
        // The server keeps each code it sends by phone number and purpose, so the test reads the
        // code from the server.
        waitFor(() -> server.smsCode(LISI, "支付密码") != null);
        type(sms, R.id.code, server.smsCode(LISI, "支付密码"));
        submitPassword(sms, R.id.newpay, R.id.turepay, "334455");
        assertTrue(sms.isFinishing());
        assertEquals("334455", server.member(LISI).getString("pay_password"));

        EditPowsActivity pows = open(set, R.id.edit_pows, EditPowsActivity.class);
        type(pows, R.id.old_pow, "123456");
        submitPassword(pows, R.id.x_pow, R.id.t_pow, "abc789");
        assertTrue(pows.isFinishing());
        // The old password must now fail and the new one succeed, which proves the server replaced
        // it.
        assertFalse(logsIn(LISI, "123456"));
        assertTrue(logsIn(LISI, "abc789"));

        // The card is bound in the verified holder's name (SmrzActivity, realNameVerification).
        server.member(LISI).put("memname", "李四");
        BankActivity bank = open(set, R.id.bank, BankActivity.class);
        waitFor(() -> texts(bank).contains("李四"));
        type(bank, R.id.bankcard, "6222020200007654321");
        type(bank, R.id.khbankname, "中国工商银行");
        // The branch name goes in the field with id ylphone, and the reopened screen is expected
        // to show it back.
        type(bank, R.id.ylphone, "北京海淀支行");
        click(bank, R.id.getphnoeno);
        waitFor(() -> server.smsCode(LISI, "银行卡") != null);
        type(bank, R.id.code, server.smsCode(LISI, "银行卡"));
        click(bank, R.id.btn);
        waitFor(bank::isFinishing);
        // Reopening the screen shows the bound card read back from the server.
        BankActivity again = open(set, R.id.bank, BankActivity.class);
        waitFor(() -> texts(again).contains("6222020200007654321") && shown.contains("北京海淀支行"));

        RegisterSonActivity son = open(set, R.id.addson, RegisterSonActivity.class);
        // The child screen gets the parent's code as the pcode extra, and the child's record must
        // carry it.
        assertEquals("LS0002", son.getIntent().getStringExtra("pcode"));
        assertEquals("1", open(son, R.id.agreement_text, TreatyActivity.class).getIntent().getStringExtra("id"));
        // This waits for the account number the server assigns before reading it from the screen,
        // since the test cannot know it in advance.
        waitFor(() -> texts(son).contains("199"));
        String child = ((TextView) son.findViewById(R.id.zh)).getText().toString();
        type(son, R.id.username, "李小四");
        type(son, R.id.pow, "son123");
        type(son, R.id.qrmm, "son123");
        ((CheckBox) son.findViewById(R.id.agreement)).setChecked(true);
        click(son, R.id.btn);
        waitFor(son::isFinishing);
        // The child's stored pcode equals the parent's code, which links the new account to its
        // parent.
        assertEquals("LS0002", server.member(child).getString("pcode"));
        assertTrue(logsIn(child, "son123"));

        ZxkfActivity kf = open(set, R.id.zxkf, ZxkfActivity.class);
        assertTrue(texts(kf).contains("联系客服"));
    }

    @Test
    public void passwordChangesReportANetworkError() throws Exception {
        logIn(LISI);
        // Both screens are built while the server still runs, so their setup requests succeed and
        // only the submits fail.
        EditPowsActivity pows = Robolectric.buildActivity(EditPowsActivity.class).setup().get();
        EditPay1Activity sms = Robolectric.buildActivity(EditPay1Activity.class).setup().get();
        server.stop();
        type(pows, R.id.old_pow, "123456");
        submitPassword(pows, R.id.x_pow, R.id.t_pow, "abc789");
        assertEquals("网络出错，请再试一次", toast());
        // After a failure the screen stays open so the user can try again.
        assertFalse(pows.isFinishing());
        // No code is requested first, because this test only checks how the network failure is
        // reported.
        type(sms, R.id.code, "123456");
        submitPassword(sms, R.id.newpay, R.id.turepay, "334455");
        assertEquals("网络出错，请再试一次", toast());
    }

    @Test
    public void aSecondGetCodeTapBeforeTheFirstTickIsIgnored() throws Exception {
        logIn(LISI);
        BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
        // cancelled() is false while the timer still takes tasks, so the countdown started by the
        // first tap is still running after the second.
        assertFalse(cancelled(tapGetCodeTwice(bank, () -> bank.timer)));

        EditPay1Activity sms = Robolectric.buildActivity(EditPay1Activity.class).setup().get();
        assertFalse(cancelled(tapGetCodeTwice(sms, () -> sms.timer)));
    }

    @Test
    public void realNameVerification() throws Exception {
        MyActivity my = my(LISI);
        SmrzActivity smrz = open(my, R.id.smrz, SmrzActivity.class);
        // texts() reads a field's hint when the field is empty, so this hint shows the name field
        // empty and the member not yet verified.
        waitFor(() -> texts(smrz).contains("请输入真实姓名"));
        type(smrz, R.id.username, "李四");
        type(smrz, R.id.usercode, "11010519491231002X");
        click(smrz, R.id.btn);
        waitFor(smrz::isFinishing);
        assertEquals("实名认证成功", toast());
        assertEquals("李四", server.member(LISI).getString("memname"));
        assertEquals("11010519491231002X", server.member(LISI).getString("memsfz"));

        // Once verified, the screen shows the stored name and ID and hides the submit button.
        SmrzActivity again = open(my, R.id.smrz, SmrzActivity.class);
        waitFor(() -> texts(again).contains("11010519491231002X"));
        assertTrue(shown.contains("李四"));
        assertEquals(View.GONE, again.findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void realNameReplyAfterTheTimeoutThenRetry() throws Exception {
        MyActivity my = my(LISI);
        SmrzActivity smrz = open(my, R.id.smrz, SmrzActivity.class);
        waitFor(() -> texts(smrz).contains("请输入真实姓名"));
        type(smrz, R.id.username, "李四");
        type(smrz, R.id.usercode, "11010519491231002X");
        synchronized (server) { // the server answers after the 8 s timeout has offered a retry
            click(smrz, R.id.btn);
            // idleFor moves the looper's clock ahead 8 s, firing the screen's timeout without any
            // real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            // The check runs while the monitor is still held, so the dialog is seen before any
            // reply can arrive.
            assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog_http);
        }
        // Once the monitor is released, the late reply still finishes the screen even though the
        // retry dialog is open.
        waitFor(smrz::isFinishing);
        // Tapping 确定 afterwards must not undo the stored result, as the asserts that follow check.
        confirm();
        assertEquals("实名认证成功", toast());
        assertEquals("李四", server.member(LISI).getString("memname"));
    }

    @Test
    public void myPageShowsTheMemberAndOpensHeadImageQrAndFans() throws Exception {
        MyActivity my = my("13800000001");
        String page = texts(my);
        // Passing the page as the message prints everything on screen if a value is missing.
        assertTrue(page, page.contains("张三 - 2") && page.contains("邀请码:ZS0001") && page.contains("1000.00")
                && page.contains("500.00") && page.contains("福利卡:1|比例:10%"));

        click(my, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) my.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("ZS0001"));

        AddHeadActivity head = open(my, R.id.yuanimage, AddHeadActivity.class);
        // The tap asks for an image picker; the test answers it with a copy of red.png placed in
        // the cache directory.
        click(head, R.id.img);
        Intent picked = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picked.getAction());
        File image = new File(head.getCacheDir(), "picked.png");
        try (InputStream in = getClass().getResourceAsStream("/server/uploads/red.png")) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // receiveResult delivers the pick to onActivityResult, which uploads the picture and then
        // toasts.
        shadowOf(head).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> "头像修改成功".equals(toast()));
        String url = server.member("13800000001").getString("headimage");
        assertTrue(url, url.contains("/uploads/"));
        head.finish();
        // Reopening the screen makes it load the picture from the server's URL, not from the local
        // pick.
        AddHeadActivity again = open(my, R.id.yuanimage, AddHeadActivity.class);
        ImageView img = again.findViewById(R.id.img);
        waitFor(() -> isRed(img));

        EwmActivity ewm = open(my, R.id.addson, EwmActivity.class);
        ImageView qr = ewm.findViewById(R.id.ewm);
        waitFor(() -> texts(ewm).contains("ZS0001") && qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing decodes the drawn bitmap, proving the QR code holds the invite code and not just
        // any image.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("ZS0001", new QRCodeReader().decode(binary).getText());

        MyKhActivity fans = open(my, R.id.myfins, MyKhActivity.class);
        waitFor(() -> texts(fans).contains("李四") && shown.contains("王芳") && shown.contains("13800000003"));
    }

    @Test
    public void newsCentreListsMeetingsAndNotices() throws Exception {
        MyActivity my = my(LISI);
        NewsListActivity news = open(my, R.id.newlist, NewsListActivity.class);
        waitFor(() -> texts(news).contains("年度会员大会") && shown.contains("2026-12-20至2026-12-21"));
        // The meetings tab comes first, so no notice may be listed yet.
        assertFalse(shown.contains("系统升级公告"));
        ListView list = news.findViewById(R.id.list_new);
        // Position 0 opens the first meeting; the started intent is then used to build
        // NewsActivity.
        list.performItemClick(list, 0, 0);
        NewsActivity meeting = Robolectric.buildActivity(NewsActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        String text = texts(meeting);
        // The absence of the raw tag shows the HTML body is rendered, not shown as markup.
        assertTrue(text, text.contains("年度会员大会") && text.contains("2026-12-20至2026-12-21") && text.contains("年度会员大会在北京召开。") && !text.contains("<p>"));

        // tab7 switches the same list over to notices, so the meetings must disappear.
        click(news, R.id.tab7);
        waitFor(() -> texts(news).contains("系统升级公告") && shown.contains("2026-12-05 10:00:00"));
        assertFalse(shown.contains("年度会员大会"));
        list.performItemClick(list, 1, 1);
        NewsActivity notice = Robolectric.buildActivity(NewsActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        text = texts(notice);
        assertTrue(text, text.contains("积分规则调整") && text.contains("2026-12-08 10:00:00") && text.contains("积分规则自下月起调整。"));
    }

    @Test
    public void manualAndTutorialVideos() throws Exception {
        MyActivity my = my(LISI);
        SchoolActivity manual = open(my, R.id.xszn, SchoolActivity.class);
        // The manual is static text, so it is read at once with no wait.
        assertTrue(texts(manual).contains("品荐专区参与规则"));

        SchoolVideoActivity videos = open(my, R.id.phoness, SchoolVideoActivity.class);
        waitFor(() -> texts(videos).contains("新品上市") && shown.contains("甄选实名认证方法"));
        SmartRefreshLayout refresh = videos.findViewById(R.id.smartRefreshLayout_home);
        ScrollView scroll = (ScrollView) refresh.getChildAt(0);
        // Scrolling to the bottom first makes the pull-up count as load-more, not as a refresh.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // The load-more spinner: the layout's loading state, and the screen's page it raised.
        Field loading = SmartRefreshLayout.class.getDeclaredField("loading");
        loading.setAccessible(true);
        Field page = SchoolVideoActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        pullUp(refresh);
        // This lets the main looper run one 10 ms step before the counter and spinner are checked.
        waitFor(() -> true);
        // The page counter has gone from 1 to 2 after the successful load.
        assertEquals(2, page.getInt(videos));
        assertFalse(loading.getBoolean(refresh));

        ListView list = videos.findViewById(R.id.list_new);
        list.performItemClick(list, 1, 1);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        assertTrue(texts(video).contains("甄选实名认证方法"));
    }

    @Test
    public void feedbackIsStoredAndListed() throws Exception {
        MyActivity my = my(LISI);
        LxkfActivity lxkf = open(my, R.id.yjfk, LxkfActivity.class);
        type(lxkf, R.id.lytitle, "物流太慢");
        type(lxkf, R.id.textcox, "希望发货快一点");
        click(lxkf, R.id.ly);
        // Submitting first asks for confirmation, and nothing is sent until dialog_ok is tapped.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        JSONArray rows = server.table("userback");
        JSONObject row = rows.getJSONObject(0);
        assertEquals("物流太慢", row.getString("backtitle"));
        // memid 2 is the logged-in member's id, so the feedback was stored under that member.
        assertEquals("2", row.getString("memid"));

        FklogActivity log = open(lxkf, R.id.lylog, FklogActivity.class);
        // The log must show the date the server recorded for the row.
        waitFor(() -> texts(log).contains("物流太慢") && shown.contains(row.optString("backdate")));
    }

    @Test
    public void refusesWrongPasswordsCodesAndIdNumbers() throws Exception {
        MyActivity my = my(LISI);
        SetActivity set = open(my, R.id.set, SetActivity.class);

        EditPowsActivity pows = open(set, R.id.edit_pows, EditPowsActivity.class);
        type(pows, R.id.old_pow, "000000");
        submitPassword(pows, R.id.x_pow, R.id.t_pow, "abc789");
        assertEquals("原密码错误", toast());
        assertFalse(pows.isFinishing());
        // The stored password is unchanged after the refusal.
        assertEquals("123456", server.member(LISI).getString("password"));

        EditPay1Activity sms = open(open(set, R.id.edit_pay, EditPayActivity.class), R.id.wjmm, EditPay1Activity.class);
        click(sms, R.id.getphnoeno);
        waitFor(() -> server.smsCode(LISI, "支付密码") != null);
        // The typed code always differs from the one sent: if the server sent 000000 the test
        // types 111111, otherwise it types 000000.
        type(sms, R.id.code, "000000".equals(server.smsCode(LISI, "支付密码")) ? "111111" : "000000");
        submitPassword(sms, R.id.newpay, R.id.turepay, "334455");
        assertEquals("验证码错误", toast());
        assertFalse(sms.isFinishing());
        // The pay password is still empty, so nothing was written.
        assertEquals("", server.member(LISI).getString("pay_password"));

        SmrzActivity smrz = open(my, R.id.smrz, SmrzActivity.class);
        waitFor(() -> texts(smrz).contains("请输入真实姓名"));
        type(smrz, R.id.username, "李四");
        // This differs from the accepted ID only in its last character, which breaks the check
        // digit.
        type(smrz, R.id.usercode, "110105194912310021");
        click(smrz, R.id.btn);
        // The toast is checked without any wait, so the refusal happens on the device before any
        // request is made.
        assertEquals("身份证无效，不是合法的身份证号码", toast());
        assertFalse(smrz.isFinishing());
        // The real name stays empty because nothing reached the server.
        assertEquals("", server.member(LISI).getString("memname"));
    }
}
