/*
 * Walks the local-life screens against the test server: shops near a faked GPS fix, a shop's goods
 * into the checkout paid with consume points, moving money between balance and points, listed
 * local orders, paying a counter order by a scanned code, and the shop owner's tools. Helpers
 * compose into the flows: my() logs in and opens the 我的 screen, hotpot() opens shop 1 with the
 * Shop extra the shop list would pass, cart() adds the first two goods and opens the checkout,
 * submit() fills and confirms it, and scan() feeds an order number back as the capture result.
 * Assertions read both the views and the server's tables. The recurring sum is 128.00 + 22.00 =
 * 150.00 charged against 300.00 points, leaving 150.00.
 */
package com.nortetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortetix.AppTest;
import com.nortetix.dialog.CommonDialog_show_ewm;
import com.nortetix.entity.Shop;
import com.nortetix.google.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 本地生活: shops near the device, a shop's goods and checkout, balance moves, local orders, paying a shop by scanning, the shop owner. */
public class LocalLifeTest extends AppTest {
    /**
     * The counter order the tests expect to cost 88.00 at 老北京火锅: paying it from a 1000.00 balance
     * leaves 912.00 and raises shop 1's money from 500.00 to 588.00.
     */
    private static final String COUNTER_ORDER = "SD20261201001";

    /** The screen that from started last, built with its intent. */
    private MyActivity my(String phone) {
        // Logging in before building the screen makes it load this member's data.
        logIn(phone);
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    /** The shown child of a list or grid (after layout) at this position. */
    private static View row(AbsListView list, int position) {
        // Children appear only after the adapter's data has arrived and been laid out; the
        // position indexes shown children, so it matches the adapter position only while the list
        // is not scrolled.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private String field(String phone, String name) throws Exception {
        // Values come back as strings, so callers compare two-decimal forms such as "150.00".
        return server.member(phone).getString(name);
    }

    private JSONObject shop(String id) throws Exception {
        // Linear search by shopid, rereading the table on each access; a missing shop throws
        // AssertionError so the test fails with its id.
        for (int i = 0; i < server.table("shops").length(); i++) {
            if (server.table("shops").getJSONObject(i).getString("shopid").equals(id)) {
                return server.table("shops").getJSONObject(i);
            }
        }
        throw new AssertionError("no shop " + id);
    }

    /** 老北京火锅 as BdshActivity hands it to AdrShopGoodActivity. */
    private static AdrShopGoodActivity hotpot() {
        // Filled by hand with the fields the goods screen reads; AllImage holds quoted image URLs
        // joined by a comma, and distance 6.18km matches what the shop list shows for this shop.
        Shop shop = new Shop();
        shop.setId("1");
        shop.setName("老北京火锅");
        shop.setDistance("6.18km");
        shop.setAllImage("\"http://127.0.0.1:8866/uploads/red.png\",\"http://127.0.0.1:8866/uploads/orange.png\"");
        shop.setShop_adr("北京市朝阳区建国路88号");
        shop.setLinkPhone("01085550001");
        shop.setJd("116.4700");
        shop.setWd("39.9080");
        // Sent under the "shop" key, which the goods screen reads in its setup.
        return Robolectric.buildActivity(AdrShopGoodActivity.class, new Intent().putExtra("shop", shop)).setup().get();
    }

    /** Puts one of each of the shop's first two goods in the cart and goes to the checkout. */
    private static BdshSytActivity cart(AdrShopGoodActivity shop) {
        // Waiting for both names guarantees rows 0 and 1 exist before their add buttons are
        // clicked.
        waitForText(shop, "双人火锅套餐", "招牌牛肉面");
        AbsListView goods = shop.findViewById(R.id.shopgood);
        // One of each: 128.00 + 22.00 gives the 150.00 the checkout shows.
        row(goods, 0).findViewById(R.id.addgood).performClick();
        row(goods, 1).findViewById(R.id.addgood).performClick();
        return open(shop, R.id.gobay, BdshSytActivity.class);
    }

    /** Fills in the checkout and submits it with this pay password. */
    private static void submit(BdshSytActivity syt, String payPassword, String points) {
        // Waiting for the member's points first ensures the form has loaded before fields are
        // typed.
        waitForText(syt, points);
        type(syt, R.id.userName, "张三");
        type(syt, R.id.userPhoto, "13800000001");
        type(syt, R.id.paypow, payPassword);
        click(syt, R.id.gotoorder);
        // Accepts the confirmation dialog the submit raises; without it no order is sent.
        confirm();
    }

    /** Scans the order on 购买本地商品 (opened from 我的) and waits for its details. */
    private JfzcActivity scan(String phone, String orderNo, String... shown) {
        JfzcActivity jfzc = open(my(phone), R.id.jfzc, JfzcActivity.class);
        // Both permissions are granted first so the scan button goes straight to CaptureActivity
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(jfzc, R.id.smsb);
        Intent capture = shadowOf(jfzc).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Returns the order number under qr_scan_result as a successful scan would, which makes
        // the screen look up that order.
        shadowOf(jfzc).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", orderNo));
        waitForText(jfzc, shown);
        return jfzc;
    }

    @Test
    public void localLifeListsShopsOfATypeByDistance() throws Exception {
        // The distance texts shown on the list are checked against this fix.
        Location beijing = new Location(LocationManager.GPS_PROVIDER);
        beijing.setLatitude(39.9087);
        beijing.setLongitude(116.3975);
        // Location permission is granted before the last known location is set so the screen can
        // read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, beijing);

        BdshActivity bdsh = open(my("13800000001"), R.id.bdsh, BdshActivity.class);
        waitForText(bdsh, "本地美食节", "餐饮美食", "休闲养生", "老北京火锅", "距离: 6.18km");
        // The first type tab lists only its own shops, so the other type's shop is absent.
        assertFalse(texts(bdsh).contains("康乐足道"));

        // The navigation bar's first child holds the type tabs; index 1 is the second type, whose
        // shops replace the first type's.
        ViewGroup types = (ViewGroup) ((ViewGroup) bdsh.findViewById(R.id.horizontal_navigation)).getChildAt(0);
        types.getChildAt(1).performClick();
        waitFor(() -> texts(bdsh).contains("康乐足道") && !texts(bdsh).contains("老北京火锅"));
        assertTrue(texts(bdsh).contains("距离: 10.88km"));

        AbsListView shops = bdsh.findViewById(R.id.loglist);
        shops.performItemClick(row(shops, 0), 0, 0);
        AdrShopGoodActivity shop = next(bdsh, AdrShopGoodActivity.class);
        waitForText(shop, "康乐足道", "北京市海淀区中关村大街1号", "足疗六十分钟", "电话", "导航");
        click(shop, R.id.shop_adr_img);
        // Tapping the address image with no map app installed only shows this toast.
        waitFor(() -> "您尚未安装百度地图app".equals(toast()));

        AbsListView grid = bdsh.findViewById(R.id.gview);
        // The grid's first entry opens TelephonechargesActivity.
        grid.performItemClick(row(grid, 0), 0, 0);
        next(bdsh, TelephonechargesActivity.class);
    }

    @Test
    public void aShopsGoodsAndTheCheckoutPaidWithConsumePoints() throws Exception {
        logIn("13800000001");
        AdrShopGoodActivity shop = hotpot();
        waitForText(shop, "北京市朝阳区建国路88号", "双人火锅套餐", "￥128.00", "招牌牛肉面", "￥22.00");

        AbsListView goods = shop.findViewById(R.id.shopgood);
        goods.performItemClick(row(goods, 0), 0, 0);
        BdshGooddescActivity desc = next(shop, BdshGooddescActivity.class);
        assertTrue(texts(desc).contains("双人火锅套餐"));
        // The description is loaded as HTML through loadDataWithBaseURL, with image URLs pointing
        // at the server's uploads.
        String html = shadowOf((WebView) desc.findViewById(R.id.new_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("含锅底和六道菜") && html.contains("http://127.0.0.1:8866/uploads/red.png"));

        BdshSytActivity syt = cart(shop);
        assertTrue(texts(syt).contains("150.00"));
        // 888888 is the correct pay password; 300.00 is the member's points the form must show
        // first.
        submit(syt, "888888", "300.00");
        waitFor(syt::isFinishing);
        assertEquals("下单成功", toast());
        // Points drop from 300.00 by the 150.00 order total.
        assertEquals("150.00", field("13800000001", "consume_score"));
        JSONObject order = server.table("shop_orders").getJSONObject(0);
        assertEquals("1", order.getString("memid"));
        assertEquals("150.00", order.getString("ordermoney"));
        assertEquals("待核销", order.getString("orderflag"));
        // The order keeps one entry per good added, so two.
        assertEquals(2, order.getJSONArray("goods").length());
        assertEquals("150.00", server.table("scorelog").getJSONObject(0).getString("after_score"));
    }

    @Test
    public void aFailedPageOfAShopsGoodsIsAskedForAgain() throws Exception {
        logIn("13800000001");
        AdrShopGoodActivity shop = hotpot();
        waitForText(shop, "双人火锅套餐");
        ScrollView scroll = shop.findViewById(R.id.main_scrollview);
        // Scrolling to the content's full height puts the view at its bottom, where releasing a
        // touch loads the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Stopping the server makes that page request fail.
        server.stop();
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(() -> "网络出错，请再试一次".equals(toast()));
        // The page counter must not advance on failure, so the next release asks for the same page
        // again.
        assertEquals(1, shop.page);
    }

    @Test
    public void theSubmitTimeoutPromptsARetryOnlyWhileTheReplyIsAwaited() {
        logIn("13800000001");
        BdshSytActivity syt = cart(hotpot());
        submit(syt, "000000", "300.00");
        waitFor(() -> "支付密码错误".equals(toast()));
        // The count lets the test notice the second reply's toast, whose text equals the first
        // one's.
        int toasts = ShadowToast.shownToastCount();
        // The server holds the second submit: the first one's timeout, due 15 s after it, leaves
        // the new dialog up; the second's own timeout then offers the retry.
        synchronized (server) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            submit(syt, "000000", "300.00");
            Dialog progress = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(progress.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertFalse(progress.isShowing());
        }
        // The reply comes before the retry is confirmed; confirming it then just closes the prompt.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("支付密码错误", toast());
        Dialog retry = ShadowDialog.getLatestDialog();
        // The reply came first, so confirming the retry only closes the prompt and the checkout
        // stays open.
        confirm();
        assertFalse(retry.isShowing());
        assertFalse(syt.isFinishing());
    }

    @Test
    public void theShopsGridKeepsTheChosenCountWhenTheNextPageLoads() throws Exception {
        logIn("13800000001");
        AdrShopGoodActivity shop = hotpot();
        waitForText(shop, "双人火锅套餐", "招牌牛肉面");
        AbsListView goods = shop.findViewById(R.id.shopgood);
        row(goods, 0).findViewById(R.id.addgood).performClick();

        // Released at the bottom, the screen loads the next page (none left) and redraws the grid.
        ListAdapter before = goods.getAdapter();
        ScrollView scroll = shop.findViewById(R.id.main_scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // ACTION_UP at the bottom triggers the next-page load, which finds nothing but rebuilds
        // the adapter.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> goods.getAdapter() != before);
        // The first good's chosen count of 1 must survive the new adapter, and the second stays 0.
        assertEquals("1", ((TextView) row(goods, 0).findViewById(R.id.count)).getText().toString());
        assertEquals("0", ((TextView) row(goods, 1).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void movesMoneyBetweenBalanceAndConsumePoints() throws Exception {
        MyActivity my = my("13800000001");
        // Balance to points: 1000.00 - 100 = 900.00 balance and 300.00 + 100 = 400.00 points.
        ChangeScoreActivity toPoints = open(my, R.id.change, ChangeScoreActivity.class);
        waitForText(toPoints, "余额:1000.00", "消费积分:300.00", "余额转消费积分数量:");
        type(toPoints, R.id.price, "100");
        click(toPoints, R.id.btn);
        waitFor(toPoints::isFinishing);
        assertEquals("900.00", field("13800000001", "leftmoney"));
        assertEquals("400.00", field("13800000001", "consume_score"));

        // The reverse: 900.00 + 100 = 1000.00 balance and 400.00 - 100 = 300.00 points.
        ChangeScoreActivity back = open(my, R.id.change1, ChangeScoreActivity.class);
        waitForText(back, "余额:900.00", "消费积分:400.00", "消费积分转余额数量:");
        type(back, R.id.price, "100");
        click(back, R.id.btn);
        waitFor(back::isFinishing);
        assertEquals("1000.00", field("13800000001", "leftmoney"));
        assertEquals("300.00", field("13800000001", "consume_score"));

        // Entry 0 is the later, points-to-balance move, so scorelog lists newest first; entry 1 is
        // the earlier move.
        JSONObject points = server.table("scorelog").getJSONObject(0);
        assertEquals("消费积分", points.getString("scoretype"));
        assertEquals("消费积分转余额", points.getString("oper_type"));
        assertEquals("300.00", points.getString("after_score"));
        assertEquals("余额转消费积分", server.table("scorelog").getJSONObject(1).getString("oper_type"));
        // The moneylog field is read under its own name, oper_moeny.
        assertEquals("100.00", server.table("moneylog").getJSONObject(0).getString("oper_moeny"));
    }

    @Test
    public void myLocalOrdersShowTheirCodeAndGoods() throws Exception {
        logIn("13800000001");
        BdshSytActivity syt = cart(hotpot());
        submit(syt, "888888", "300.00");
        waitFor(syt::isFinishing);
        // Taken from the server so the list can be checked for the order's real number.
        String orderNo = server.table("shop_orders").getJSONObject(0).getString("order_no");

        FlOrderTabMenu orders = open(my("13800000001"), R.id.beshorder, FlOrderTabMenu.class);
        // The contact name and phone show joined by two spaces.
        waitForText(orders, orderNo, "老北京火锅", "待核销", "150.00", "张三  13800000001");
        AbsListView list = orders.findViewById(R.id.list_new);
        // The row's qpj button opens a dialog with the order number as text and a bitmap image of
        // its code.
        row(list, 0).findViewById(R.id.qpj).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code instanceof CommonDialog_show_ewm);
        assertEquals(orderNo, ((TextView) code.findViewById(R.id.dialog_text)).getText().toString());
        assertTrue(((ImageView) code.findViewById(R.id.dialog_image)).getDrawable() instanceof BitmapDrawable);

        // Clicking the row opens the order's goods detail.
        list.performItemClick(row(list, 0), 0, 0);
        BdshGoodsdescActivity goods = next(orders, BdshGoodsdescActivity.class);
        waitForText(goods, orderNo, "双人火锅套餐", "招牌牛肉面");
    }

    @Test
    public void paysAShopOrderByScanningIt() throws Exception {
        JfzcActivity jfzc = scan("13800000001", COUNTER_ORDER, "1000.00", "老北京火锅", "88.00", "2026-12-01 12:30:00");
        // The pay button asks for confirmation before paying.
        click(jfzc, R.id.button_login);
        confirm();
        waitFor(jfzc::isFinishing);
        assertEquals("付款成功", toast());
        assertEquals("912.00", field("13800000001", "leftmoney"));
        // Shop 1 goes from 500.00 to 588.00, and the income log records the 88.00 and the new
        // total.
        assertEquals("588.00", shop("1").getString("shop_money"));
        JSONObject income = server.table("shop_money_log").getJSONObject(0);
        assertEquals("88.00", income.getString("oper_money"));
        assertEquals("588.00", income.getString("aft_money"));
        assertEquals("已付款", server.table("shop_orders").getJSONObject(0).getString("orderflag"));
    }

    @Test
    public void theTransferOutLogListsTheShopPayment() throws Exception {
        JfzcActivity paid = scan("13800000001", COUNTER_ORDER, "88.00");
        click(paid, R.id.button_login);
        confirm();
        waitFor(paid::isFinishing);

        // The transfer-out log is reached through JfzcActivity's btn_one; the entry shows -88.00
        // and the balance before and after.
        ZclogActivity log = open(open(my("13800000001"), R.id.jfzc, JfzcActivity.class), R.id.btn_one, ZclogActivity.class);
        waitForText(log, "-88.00", "购买本地商品", "操作前: 1000.00", "操作后: 912.00", "老北京火锅 " + COUNTER_ORDER);
    }

    @Test
    public void theShopOwnerManagesGoodsAndWithdrawsShopMoney() throws Exception {
        SetActivity plain = open(my("13800000001"), R.id.set, SetActivity.class);
        // Clicking is retried until the started activity carries pcode ZS0001, because an early
        // click, before the member's data arrives, need not start it with that code.
        waitFor(() -> {
            click(plain, R.id.addson);
            Intent son = shadowOf(plain).getNextStartedActivity();
            return son != null && "ZS0001".equals(son.getStringExtra("pcode"));
        });
        // This member owns no shop, so goods management stays hidden.
        assertFalse(texts(plain).contains("商品管理"));

        SetActivity set = open(my("13800000003"), R.id.set, SetActivity.class);
        waitForText(set, "商品管理", "门店类别", "店铺提现", "店铺资金明细");

        ShopGoodActivity goods = open(set, R.id.shop_good, ShopGoodActivity.class);
        waitForText(goods, "双人火锅套餐", "招牌牛肉面");
        AbsListView list = goods.findViewById(R.id.list_new);
        // Taking the first good off sale needs a confirmation; it then leaves both the owner's
        // list and the customer's shop page.
        row(list, 0).findViewById(R.id.changetype).performClick();
        confirm();
        waitFor(() -> "下架成功".equals(toast()) && !texts(goods).contains("双人火锅套餐"));
        AdrShopGoodActivity onSale = hotpot();
        waitForText(onSale, "招牌牛肉面");
        assertFalse(texts(onSale).contains("双人火锅套餐"));

        // Waiting for the list to shrink to one row makes row 0 the remaining good before its
        // price button is clicked.
        waitFor(() -> list.getChildCount() == 1 && texts(goods).contains("招牌牛肉面"));
        row(list, 0).findViewById(R.id.edit_price).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText("20");
        confirm();
        waitForText(goods, "￥20.00");

        ShopTypeListActivity types = open(set, R.id.shop_type, ShopTypeListActivity.class);
        waitForText(types, "餐饮美食", "休闲养生");

        ChangeShopScoreToMemActivity withdraw = open(set, R.id.shop_tx, ChangeShopScoreToMemActivity.class);
        waitForText(withdraw, "店铺提现", "500.00");
        // Withdrawing 200 moves shop money 500.00 to 300.00 and the owner's balance from 300.00 to
        // 500.00.
        type(withdraw, R.id.zcjf, "200");
        click(withdraw, R.id.button_login);
        confirm();
        waitFor(withdraw::isFinishing);
        assertEquals("500.00", field("13800000003", "leftmoney"));
        assertEquals("300.00", shop("1").getString("shop_money"));

        ShopMoneyLogActivity log = open(set, R.id.shop_log, ShopMoneyLogActivity.class);
        // The shop money log shows the withdrawal and the earlier order income.
        waitForText(log, "-200.00", "提现到余额", "+500.00", "订单收款");
    }

    @Test
    public void refusesAWrongPayPasswordTooFewPointsMoreThanTheBalanceAndAPaidOrder() throws Exception {
        logIn("13800000001");
        BdshSytActivity syt = cart(hotpot());
        // A wrong pay password keeps the checkout open and leaves points at 300.00.
        submit(syt, "000000", "300.00");
        waitFor(() -> "支付密码错误".equals(toast()));
        assertFalse(syt.isFinishing());
        assertEquals("300.00", field("13800000001", "consume_score"));

        // This member's points fall short of 150.00, so the checkout refuses before any pay
        // password is asked and opens the balance-to-points screen with its label.
        logIn("13800000002");
        BdshSytActivity poor = cart(hotpot());
        type(poor, R.id.userName, "李四");
        type(poor, R.id.userPhoto, "13800000002");
        click(poor, R.id.gotoorder);
        assertEquals("消费积分不足", toast());
        assertEquals("余额转消费积分数量:", next(poor, ChangeScoreActivity.class).getIntent().getStringExtra("textname"));

        // A 50.00 balance cannot cover converting 100, so the balance stays unchanged.
        ChangeScoreActivity change = open(my("13800000002"), R.id.change, ChangeScoreActivity.class);
        waitForText(change, "余额:50.00");
        type(change, R.id.price, "100");
        click(change, R.id.btn);
        waitFor(() -> "余额不足".equals(toast()));
        assertFalse(change.isFinishing());
        assertEquals("50.00", field("13800000002", "leftmoney"));

        // Nor can it cover the 88.00 counter order.
        JfzcActivity poorScan = scan("13800000002", COUNTER_ORDER, "88.00");
        click(poorScan, R.id.button_login);
        confirm();
        waitFor(() -> "余额不足".equals(toast()));

        JfzcActivity paid = scan("13800000001", COUNTER_ORDER, "88.00");
        click(paid, R.id.button_login);
        confirm();
        waitFor(paid::isFinishing);
        // After the first member pays, a second payment of the same order is refused and the
        // balance stays at 912.00.
        JfzcActivity again = scan("13800000001", COUNTER_ORDER, "88.00");
        click(again, R.id.button_login);
        confirm();
        waitFor(() -> "该订单已支付".equals(toast()));
        assertFalse(again.isFinishing());
        assertEquals("912.00", field("13800000001", "leftmoney"));

        SetActivity set = open(my("13800000003"), R.id.set, SetActivity.class);
        waitForText(set, "店铺提现");
        ChangeShopScoreToMemActivity withdraw = open(set, R.id.shop_tx, ChangeShopScoreToMemActivity.class);
        waitForText(withdraw, "588.00");
        // 600 exceeds the shop's 588.00, so the withdrawal is refused and the owner's balance
        // stays 300.00.
        type(withdraw, R.id.zcjf, "600");
        click(withdraw, R.id.button_login);
        confirm();
        waitFor(() -> "店铺余额不足".equals(toast()));
        assertEquals("300.00", field("13800000003", "leftmoney"));
    }
}
