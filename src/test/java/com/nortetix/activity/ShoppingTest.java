/*
 * Drives the shopping screens under Robolectric against the test server and checks both what the
 * screens show and what the server's tables hold afterwards. Small static helpers find list rows
 * by their visible text, tap them, follow the intent a screen started, and open and fill the pick
 * and pay popups. Each test logs a member in first, walks a good from its list through its detail
 * and checkout, then reads the member's balance, score or orders back from the server. The order
 * matters: a popup or next screen only exists after the tap that opens it, and the server's
 * replies arrive asynchronously, so most steps wait on a condition before asserting.
 */
package com.nortetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortetix.AppTest;
import com.nortetix.entity.Good;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Goods, checkout, the four kinds of goods, purchase cycles, addresses and orders. */
public class ShoppingTest extends AppTest {
    /**
     * Phone number of the member most tests log in as; it is also the key for the server's member
     * lookups.
     */
    private static final String ZS = "13800000001";

    /** The texts a view shows, its children's included. */
    private static String text(View view) {
        // Depth-first walk: each TextView adds its text plus a newline, then each child of a
        // ViewGroup is visited in order, so a row's texts come out top to bottom.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The row of the list whose texts contain shown, or -1. */
    private static int row(AdapterView<?> list, String shown) {
        Adapter adapter = list.getAdapter();
        // A list with no adapter yet yields -1 rather than failing, so callers can keep polling
        // until data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row each time, so the
            // texts come from the current data, not a recycled view.
            if (text(adapter.getView(i, null, list)).contains(shown)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row must exist; callers wait for it with row or waitRow first.
     */
    private static View rowView(AdapterView<?> list, String shown) {
        return list.getAdapter().getView(row(list, shown), null, list);
    }

    /** Waits for the row and taps it. */
    private static void tap(AdapterView<?> list, String shown) {
        // Waits first because rows come from the server; the index is then read again because the
        // wait's own result is not kept.
        waitFor(() -> row(list, shown) >= 0);
        int i = row(list, shown);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** Starts the screen that from asked for, as the app does, and checks that it is cls. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> cls) {
        // Robolectric hands out each started intent only once, so this consumes the intent the
        // screen asked for.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Returns the controller, not the activity, so a test can drive the lifecycle itself, as
        // the countdown test does with pause, stop and destroy.
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static PopupWindow popupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View popup() {
        assertTrue(popupWindow().isShowing());
        return popupWindow().getContentView();
    }

    /** A good's detail from the grid of its list screen. */
    private static <T extends Activity> T detail(Activity list, int grid, String name, Class<T> cls) {
        tap(list.findViewById(grid), name);
        T detail = next(list, cls);
        WebView web = detail.findViewById(R.id.new_web);
        // The detail counts as loaded once its WebView received HTML through loadDataWithBaseURL.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return detail;
    }

    /** Picks the spec and quantity in the detail's popup (opened by open) and goes to the checkout. */
    private static SytActivity choose(Activity detail, int open, String spec, int count) {
        click(detail, open);
        View pop = popup();
        // The "关闭" text is how this checks that the latest popup is the picker and not an older
        // window.
        assertTrue(text(pop).contains("关闭"));
        if (spec != null) {
            tap(pop.findViewById(R.id.shopgood), spec);
        }
        // The picker starts at a quantity of one, so count 2 means one tap on addgood and count 11
        // means ten taps.
        for (int i = 1; i < count; i++) {
            pop.findViewById(R.id.addgood).performClick();
        }
        pop.findViewById(R.id.gotoorder).performClick();
        return next(detail, SytActivity.class);
    }

    /** The checkout's pay popup, opened once the default address and the balance have come. */
    private static View payPopup(Activity syt, String address) {
        // The pay popup needs the default address; waiting for its text means the checkout's
        // address request has come back.
        waitFor(() -> texts(syt).contains(address));
        View[] pop = new View[1];
        // The balance may arrive after the popup opened, so each try closes any showing popup,
        // opens it afresh and checks that leftmoney shows "账户健康金".
        waitFor(() -> {
            if (popupWindow() != null && popupWindow().isShowing()) {
                popupWindow().dismiss();
            }
            click(syt, R.id.gotoorder);
            pop[0] = popup();
            return text(pop[0].findViewById(R.id.leftmoney)).contains("账户健康金");
        });
        return pop[0];
    }

    /** Pays in the pay popup with 余额 and the password; waits for the server's answer. */
    private static void pay(Activity syt, String address, String password, String answer) {
        View pop = payPopup(syt, address);
        ((TextView) pop.findViewById(R.id.paypow)).setText(password);
        // The toast count is noted before the tap, so an older toast with the same text can't
        // satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        pop.findViewById(R.id.gotoorder).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && answer.equals(toast()));
    }

    private String member(String phone, String field) throws Exception {
        return server.member(phone).getString(field);
    }

    private GooddescActivity healthyDetail(String name) {
        HealthyActivity healthy = Robolectric.buildActivity(HealthyActivity.class).setup().get();
        return detail(healthy, R.id.shopgood, name, GooddescActivity.class);
    }

    @Test
    public void goodsDetailShowsTheGoodAndLeadsToCheckout() {
        logIn(ZS);
        GooddescActivity detail = healthyDetail("有机小米");
        String shown = texts(detail);
        assertTrue(shown, shown.contains("有机小米") && shown.contains("¥ 39.90") && shown.contains("库存: 100") && shown.contains("立即购买"));
        WebView web = detail.findViewById(R.id.new_web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("东北有机小米，颗粒饱满。"));

        // One tap on addgood makes the quantity 2; the checkout then shows X2 and 2 × 39.90 =
        // 79.80.
        SytActivity syt = choose(detail, R.id.show_name, "1000克", 2);
        waitFor(() -> texts(syt).contains("建国路1号"));
        shown = texts(syt);
        assertTrue(shown, shown.contains("规格: 1000克") && shown.contains("X2") && shown.contains("79.80") && shown.contains("张三"));
    }

    @Test
    public void checkoutPaysWithBalanceOrMakesAnUnpaidWechatOrder() throws Exception {
        logIn(ZS);
        // 野生蜂蜜 has postage; the checkout shows 包邮 and charges price × count.
        GooddescActivity detail = healthyDetail("野生蜂蜜");
        SytActivity syt = choose(detail, R.id.show_name, null, 1);
        waitFor(() -> texts(syt).contains("68.00"));
        pay(syt, "建国路1号", "888888", "购买成功");
        // A successful balance payment closes the checkout.
        assertTrue(syt.isFinishing());
        // The member starts with 1000.00; 1000.00 − 68.00 = 932.00.
        assertEquals("932.00", member(ZS, "leftmoney"));
        JSONObject order = server.table("scoreorders").getJSONObject(0);
        assertEquals("野生蜂蜜 待发货 250克 1 68.00 余额", order.getString("goodname") + " " + order.getString("orderflag") + " "
                + order.getString("goodstandard") + " " + order.getString("goodnum") + " " + order.getString("ordermoney") + " " + order.getString("pay_type"));
        JSONObject log = server.table("moneylog").getJSONObject(0);
        assertEquals("认购下单 932.00", log.getString("oper_type") + " " + log.getString("after_moeny"));

        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        waitFor(() -> texts(my).contains("932.00"));
        click(my, R.id.order);
        OrderTabMenu orders = next(my, OrderTabMenu.class);
        // The first tab lists every order, so 秒杀大米 appears there; tab2 filters it out and keeps
        // the new 待发货 order.
        AdapterView<?> list = waitRow(orders, R.id.list_new, "秒杀大米");
        click(orders, R.id.tab2);
        waitFor(() -> row(list, "野生蜂蜜") >= 0 && row(list, "秒杀大米") < 0);
        assertTrue(text(rowView(list, "野生蜂蜜")).contains("待发货"));

        // 微信: the popup offers it (paytype "1"); the order it makes stays unpaid.
        SytActivity wx = choose(detail, R.id.show_name, null, 1);
        View pop = payPopup(wx, "建国路1号");
        assertEquals(View.VISIBLE, pop.findViewById(R.id.wx_pay).getVisibility());
        String words = text(pop);
        assertTrue(words, words.contains("余额支付") && words.contains("微信支付") && words.contains("关闭"));
        pop.findViewById(R.id.type_wx).performClick();
        pop.findViewById(R.id.gotoorder).performClick();
        waitFor(() -> "下单成功".equals(toast()));
        // The wx order is written to recharge_orders as unpaid, and the balance checked next stays
        // at 932.00.
        JSONObject recharge = server.table("recharge_orders").getJSONObject(0);
        assertEquals("未支付 微信充值 68.00", recharge.getString("state") + " " + recharge.getString("paytype") + " " + recharge.getString("paymoney"));
        assertEquals("932.00", member(ZS, "leftmoney"));
    }

    @Test
    public void aGoodTappedWhileAnotherTypeLoadsIsTheOneShown() throws Exception {
        logIn(ZS);
        HealthyActivity healthy = Robolectric.buildActivity(HealthyActivity.class).setup().get();
        AdapterView<?> grid = waitRow(healthy, R.id.shopgood, "野生蜂蜜");
        // The sleep lets the background load finish and the idle delivers its result, so the grid
        // holds 健康食品's goods before the switch.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Good shown = (Good) grid.getAdapter().getItem(0);
        // Taps 日用百货; its goods arrive while the main thread is busy, and a tap then opens the good shown.
        ((ViewGroup) ((ViewGroup) healthy.findViewById(R.id.horizontal_navigation)).getChildAt(0)).getChildAt(1).performClick();
        // The main looper is not idled here, so the new category's goods are loaded but not yet
        // delivered to the grid.
        Thread.sleep(1000);
        shadowOf(healthy).clearNextStartedActivities();
        // A null view is passed because only the position matters; at position 0 the adapter still
        // holds the good recorded before the switch.
        grid.performItemClick(null, 0, 0);
        assertEquals(shown.getName(), ((Good) shadowOf(healthy).getNextStartedActivity().getSerializableExtra("good")).getName());
        // Once the looper runs, the grid holds only the new category's single good.
        waitFor(() -> row(grid, "竹纤维毛巾") >= 0 && grid.getAdapter().getCount() == 1);
    }

    @Test
    public void aFailedLoadMoreOfSetGoodsIsAskedForAgain() throws Exception {
        logIn(ZS);
        ScoreGoodActivity sets = Robolectric.buildActivity(ScoreGoodActivity.class).setup().get();
        waitRow(sets, R.id.shopgood, "家庭养生套餐");
        // Drives a load-more of the set goods' list, presumably one that fails, and expects it to
        // be requested again.
        failLoadMore(sets, 1);
    }

    @Test
    public void scoreFlashSaleAndSetGoodsAreBoughtInTheirCurrency() throws Exception {
        logIn(ZS);
        LeftMoneyGoodActivity scoreGoods = Robolectric.buildActivity(LeftMoneyGoodActivity.class).setup().get();
        waitFor(() -> texts(scoreGoods).contains("积分兑好礼") && row(scoreGoods.findViewById(R.id.shopgood), "雨伞") >= 0);
        LeftMoneyGooddescActivity cup = detail(scoreGoods, R.id.shopgood, "保温杯", LeftMoneyGooddescActivity.class);
        // A score good is paid from score: the score ends at 300.00 while leftmoney stays at
        // 1000.00.
        pay(choose(cup, R.id.gotoorder, "500毫升", 1), "建国路1号", "888888", "购买成功");
        assertEquals("300.00", member(ZS, "score"));
        assertEquals("1000.00", member(ZS, "leftmoney"));
        assertEquals("保温杯 积分", server.table("scoreorders").getJSONObject(0).getString("goodname") + " "
                + server.table("scoreorders").getJSONObject(0).getString("pay_type"));

        HealthyActivity healthy = Robolectric.buildActivity(HealthyActivity.class).setup().get();
        click(healthy, R.id.mszq);
        MiaoshaGoodActivity flash = next(healthy, MiaoshaGoodActivity.class);
        assertTrue(text(rowView(waitRow(flash, R.id.goodlist, "秒杀大米"), "秒杀大米")).contains("抢购中"));
        MiaoshaGooddescActivity rice = detail(flash, R.id.goodlist, "秒杀大米", MiaoshaGooddescActivity.class);
        // Closed and opened again, the picker still offers every standard.
        click(rice, R.id.gotoorder);
        popup().findViewById(R.id.del).performClick();
        pay(choose(rice, R.id.gotoorder, "10斤", 1), "建国路1号", "888888", "购买成功");
        // 1000.00 − 990.10 = 9.90 for one 10斤 of 秒杀大米.
        assertEquals("990.10", member(ZS, "leftmoney"));

        click(healthy, R.id.yfzx);
        ScoreGoodActivity sets = next(healthy, ScoreGoodActivity.class);
        assertEquals("云帆甄选", ((TextView) sets.findViewById(R.id.title)).getText().toString());
        waitForText(sets, "超值套餐");
        ScoreGooddescActivity set = detail(sets, R.id.shopgood, "家庭养生套餐", ScoreGooddescActivity.class);
        pay(choose(set, R.id.gotoorder, null, 1), "建国路1号", "888888", "购买成功");
        // 990.10 − 691.10 = 299.00 for the set.
        assertEquals("691.10", member(ZS, "leftmoney"));
        JSONArray orders = server.table("scoreorders");
        // Index 0 is the set just bought and index 1 the rice before it, so the table lists the
        // newest order first.
        assertEquals("家庭养生套餐 套餐 秒杀大米 秒杀 10斤", orders.getJSONObject(0).getString("goodname") + " " + orders.getJSONObject(0).getString("shoptype")
                + " " + orders.getJSONObject(1).getString("goodname") + " " + orders.getJSONObject(1).getString("shoptype")
                + " " + orders.getJSONObject(1).getString("goodstandard"));
        // The goods row at index 7 drops from 10 to 9 after the one flash purchase; the refusal
        // test checks it stays at 10.
        assertEquals("9", server.table("goods").getJSONObject(7).getString("storenum"));
    }

    /**
     * Finds the list on the screen and returns it once a row with the given text is there.
     */
    private static AdapterView<?> waitRow(Activity screen, int list, String shown) {
        AdapterView<?> view = screen.findViewById(list);
        waitFor(() -> row(view, shown) >= 0);
        return view;
    }

    @Test
    public void purchaseCyclesCountDownAndAreJoinedWithBalance() throws Exception {
        logIn(ZS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AdapterView<?> cycles = waitRow(home, R.id.list_new, "品荐一区第4期");
        // 第4期 opens in two days: the countdown runs to its opendate at 00:00:00.
        View notStarted = rowView(cycles, "品荐一区第4期");
        // The countdown text is set by a timer, so the test waits for it before parsing the hours.
        waitFor(() -> text(notStarted).contains("距开始:"));
        Matcher hours = Pattern.compile("距开始:(\\d+):").matcher(text(notStarted));
        assertTrue(hours.find());
        int h = Integer.parseInt(hours.group(1));
        // Opening at midnight two days ahead leaves between 24 and 48 hours; at 10:00 today, for
        // example, it is 38 hours.
        assertTrue("hours to start: " + h, h >= 24 && h < 48);

        tap(cycles, "品荐一区第3期");
        HomeGoodActivity goods = next(home, HomeGoodActivity.class);
        waitRow(goods, R.id.shopgood, "竹纤维毛巾");
        // The three session times of 第3期 are shown once its goods have loaded.
        waitFor(() -> texts(goods).contains("10:00") && texts(goods).contains("15:00") && texts(goods).contains("20:00"));
        HomeGooddescActivity desc = detail(goods, R.id.shopgood, "有机小米", HomeGooddescActivity.class);
        click(desc, R.id.gotoorder);
        popup().findViewById(R.id.gotoorder).performClick();
        HomeSytActivity syt = next(desc, HomeSytActivity.class);
        View pop = payPopup(syt, "建国路1号");
        assertEquals(View.VISIBLE, pop.findViewById(R.id.qgkll).getVisibility());
        // The popup charges one 有机小米 at 39.90, and 1000.00 − 39.90 = 960.10 is the balance checked
        // below.
        assertEquals("39.90", ((TextView) pop.findViewById(R.id.money)).getText().toString());
        // switch_def is tapped before paying; the server then records rush_card "1" alongside the
        // balance payment.
        pop.findViewById(R.id.switch_def).performClick();
        pop.findViewById(R.id.gotoorder).performClick();
        waitFor(() -> "参与成功".equals(toast()));
        assertTrue(syt.isFinishing());
        assertEquals("960.10", member(ZS, "leftmoney"));
        assertEquals("1", member(ZS, "rush_card"));

        // Tapping a cycle row in the home's shopgood list opens its participation log, not its
        // goods.
        tap(home.findViewById(R.id.shopgood), "第3期");
        RgLogActivity joined = next(home, RgLogActivity.class);
        String today = java.time.LocalDate.now().toString();
        // The log for 第3期 holds the participation just made, dated today, with 成功.
        waitFor(() -> texts(joined).contains(today) && texts(joined).contains("成功"));
        tap(home.findViewById(R.id.shopgood), "第2期");
        RgLogActivity past = next(home, RgLogActivity.class);
        waitFor(() -> texts(past).contains("10:05:12") && texts(past).contains("失败"));
        assertTrue(texts(past).contains("第2期参与明细"));
    }

    @Test
    public void leavingACycleStopsItsSessionCountdowns() {
        logIn(ZS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 第4期 opens in two days: all three sessions count down to their start.
        tap(waitRow(home, R.id.list_new, "品荐一区第4期"), "品荐一区第4期");
        // The controller is kept so the screen can be destroyed while its countdowns still run.
        ActivityController<HomeGoodActivity> goods = opened(home, HomeGoodActivity.class);
        TextView session = goods.get().findViewById(R.id.time1);
        waitFor(() -> session.getText().toString().startsWith("距开始:"));
        goods.pause().stop().destroy();
        String left = session.getText().toString();
        // Three seconds on the main looper would move a running countdown; an unchanged text means
        // destroying the screen stopped its timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, session.getText().toString());
    }

    @Test
    public void aNetworkErrorAtPayingHidesTheDialogAndSaysSo() {
        logIn(ZS);
        SytActivity syt = choose(healthyDetail("野生蜂蜜"), R.id.show_name, null, 1);
        Good good = new Good();
        good.setId("1");
        good.setName("有机小米");
        good.setPrice("39.90");
        good.setCount("1");
        // The cycle checkout is built directly from a Good and a homeid, so both checkouts can be
        // tested in one run.
        HomeSytActivity home = Robolectric.buildActivity(HomeSytActivity.class, new Intent().putExtra("good", good).putExtra("homeid", "3")).setup().get();
        // Both pay popups are opened once while the server is up, so the address and balance are
        // already shown when it goes down.
        payPopup(home, "建国路1号");
        payPopup(syt, "建国路1号");
        server.stop();
        // Four cases: each checkout, paying with the balance and with type_wx; each must show the
        // network toast, hide the dialog and keep the screen open.
        for (Activity screen : new Activity[] {syt, home}) {
            for (boolean wechat : new boolean[] {false, true}) {
                View pop = payPopup(screen, "建国路1号");
                if (wechat) {
                    pop.findViewById(R.id.type_wx).performClick();
                }
                int toasts = ShadowToast.shownToastCount();
                pop.findViewById(R.id.gotoorder).performClick();
                waitFor(() -> ShadowToast.shownToastCount() > toasts && "网络出错，请再试一次".equals(toast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertFalse(screen.isFinishing());
            }
        }
    }

    @Test
    public void addressesAreAddedMadeDefaultEditedDeletedAndChosen() throws Exception {
        logIn(ZS);
        SytActivity syt = choose(healthyDetail("野生蜂蜜"), R.id.show_name, null, 1);
        waitFor(() -> texts(syt).contains("建国路1号"));
        click(syt, R.id.shdz);
        // The address list is started for a result, with request code 1001, so its choice comes
        // back to the checkout.
        ShadowActivity.IntentForResult asked = shadowOf(syt).getNextStartedActivityForResult();
        assertEquals(1001, asked.requestCode);
        ActivityController<AdrListActivity> listScreen = Robolectric.buildActivity(AdrListActivity.class, asked.intent).setup();
        AdrListActivity adrs = listScreen.get();
        AdapterView<?> list = waitRow(adrs, R.id.adrlist, "燕郊开发区1号");

        click(adrs, R.id.btn_one);
        AddAdrActivity add = next(adrs, AddAdrActivity.class);
        type(add, R.id.man, "张小三");
        type(add, R.id.phone, "13900009999");
        type(add, R.id.province, "天津市");
        type(add, R.id.city, "天津市");
        type(add, R.id.district, "和平区");
        type(add, R.id.address, "南京路9号");
        click(add, R.id.save);
        waitFor(add::isFinishing);
        // Pausing and resuming the list makes it load again, which is how a saved address appears.
        listScreen.pause().resume();
        waitFor(() -> row(list, "南京路9号") >= 0);
        assertTrue(text(rowView(list, "南京路9号")).contains("【非默认地址】"));

        rowView(list, "南京路9号").findViewById(R.id.moren).performClick();
        // Setting a default asks for confirmation in a dialog; the old default becomes 【非默认地址】.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> row(list, "南京路9号") >= 0 && text(rowView(list, "南京路9号")).contains("【默认地址】"));
        assertTrue(text(rowView(list, "建国路1号")).contains("【非默认地址】"));

        rowView(list, "南京路9号").findViewById(R.id.edit).performClick();
        AddAdrActivity edit = next(adrs, AddAdrActivity.class);
        assertEquals("张小三", ((TextView) edit.findViewById(R.id.man)).getText().toString());
        type(edit, R.id.address, "南京路10号");
        click(edit, R.id.save);
        waitFor(edit::isFinishing);
        listScreen.pause().resume();
        waitFor(() -> row(list, "南京路10号") >= 0);

        rowView(list, "燕郊开发区1号").findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> row(list, "燕郊开发区1号") < 0);
        // Of the three addresses, deleting 燕郊开发区1号 leaves two.
        assertEquals(2, list.getAdapter().getCount());
        JSONArray mine = new JSONArray();
        // Collects the rows with memid "1" as address and isdefaut, in table order.
        for (int i = 0; i < server.table("addresses").length(); i++) {
            JSONObject a = server.table("addresses").getJSONObject(i);
            if (a.getString("memid").equals("1")) {
                mine.put(a.getString("adr") + " " + a.getString("isdefaut"));
            }
        }
        assertEquals("[\"南京路10号 是\",\"建国路1号 否\"]", mine.toString());

        // A tapped row goes back to the checkout, which shows it.
        tap(list, "建国路1号");
        assertTrue(adrs.isFinishing());
        // Robolectric doesn't deliver results between built activities, so the list's result code
        // and intent are fed to the checkout by hand.
        shadowOf(syt).receiveResult(asked.intent, shadowOf(adrs).getResultCode(), shadowOf(adrs).getResultIntent());
        assertTrue(texts(syt).contains("北京市-北京市-朝阳区-建国路1号"));

        // Leaving the list without a choice: the checkout shows the default address again.
        click(syt, R.id.shdz);
        Intent again = shadowOf(syt).getNextStartedActivityForResult().intent;
        AdrListActivity left = Robolectric.buildActivity(AdrListActivity.class, again).setup().get();
        // Going back without a tap gives the checkout no address, and it reloads the default, now
        // 南京路10号.
        click(left, R.id.back);
        shadowOf(syt).receiveResult(again, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        waitFor(() -> texts(syt).contains("天津市-天津市-和平区-南京路10号"));
    }

    @Test
    public void ordersAreListedByStateAndShowTheirDelivery() throws Exception {
        logIn(ZS);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        click(my, R.id.order);
        OrderTabMenu orders = next(my, OrderTabMenu.class);
        AdapterView<?> list = waitRow(orders, R.id.list_new, "野生蜂蜜");
        // The first tab lists the 健康食品 orders but not the score good 雨伞.
        assertTrue(row(list, "有机小米") >= 0 && row(list, "雨伞") < 0);

        click(orders, R.id.tab7);
        waitFor(() -> row(list, "雨伞") >= 0 && row(list, "野生蜂蜜") < 0);
        click(orders, R.id.tab9);
        waitFor(() -> row(list, "秒杀大米") >= 0 && list.getAdapter().getCount() == 1);
        click(orders, R.id.tab6);
        waitFor(() -> row(list, "有机小米") >= 0);
        click(orders, R.id.tab3);
        waitFor(() -> row(list, "野生蜂蜜") >= 0 && list.getAdapter().getCount() == 1);

        tap(list, "野生蜂蜜");
        OrderdescActivity desc = next(orders, OrderdescActivity.class);
        String shown = texts(desc);
        assertTrue(shown, shown.contains("顺丰速运") && shown.contains("SF1234567890") && shown.contains("2026-12-02 16:40:00"));

        click(desc, R.id.PassMag);
        PossMagActivity messages = next(desc, PossMagActivity.class);
        AdapterView<?> trail = waitRow(messages, R.id.posslist, "运单号 SF1234567890");
        // The trail lists its newest step first: 商家已发货 at row 0, 订单已提交 at row 2.
        assertEquals(0, row(trail, "商家已发货"));
        assertEquals(2, row(trail, "订单已提交"));

        tap(trail, "商家已发货");
        PossdescActivity page = next(messages, PossdescActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.new_web)).getLastLoadedUrl();
        // The trail page's URL ends with the order number.
        assertTrue(url, url.endsWith("/trail/SO202612011108450003"));
        // The page is fetched from the test server to check it shows the carrier, the waybill and
        // 已发货.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), UTF_8);
            assertTrue(html, html.contains("顺丰速运 SF1234567890") && html.contains("已发货"));
        }
    }

    @Test
    public void refusesAWrongPasswordTooLittleMoneyStockAndSoldOutGoods() throws Exception {
        logIn(ZS);
        SytActivity syt = choose(healthyDetail("有机小米"), R.id.show_name, "500克", 1);
        // A wrong password keeps the checkout open and takes no money.
        pay(syt, "建国路1号", "111111", "支付密码错误");
        assertFalse(syt.isFinishing());
        assertEquals("1000.00", member(ZS, "leftmoney"));

        HealthyActivity healthy = Robolectric.buildActivity(HealthyActivity.class).setup().get();
        click(healthy, R.id.mszq);
        MiaoshaGoodActivity flash = next(healthy, MiaoshaGoodActivity.class);
        assertTrue(text(rowView(waitRow(flash, R.id.goodlist, "秒杀食用油"), "秒杀食用油")).contains("已售罄"));
        MiaoshaGooddescActivity oil = detail(flash, R.id.goodlist, "秒杀食用油", MiaoshaGooddescActivity.class);
        assertTrue(texts(oil).contains("已售罄"));
        PopupWindow before = popupWindow();
        click(oil, R.id.gotoorder);
        // Tapping buy on a sold-out good opens no new popup and starts no screen.
        assertTrue(popupWindow() == before && (before == null || !before.isShowing()));
        assertTrue(shadowOf(oil).getNextStartedActivity() == null);
        // The server refuses it too, whatever opens the checkout with it.
        Good good = (Good) oil.getIntent().getSerializableExtra("good");
        good.setCount("1");
        // Builds the checkout directly from the sold-out good with a quantity of 1 and the current
        // time in seconds, to check the server refuses it too.
        Intent intent = new Intent().putExtra("good", good).putExtra("time", "" + System.currentTimeMillis() / 1000);
        pay(Robolectric.buildActivity(SytActivity.class, intent).setup().get(), "建国路1号", "888888", "商品已售罄");

        MiaoshaGooddescActivity rice = detail(flash, R.id.goodlist, "秒杀大米", MiaoshaGooddescActivity.class);
        // A quantity of 11 is more than the stock of 10, so the server refuses it and the stock is
        // unchanged.
        pay(choose(rice, R.id.gotoorder, null, 11), "建国路1号", "888888", "库存不足");
        assertEquals("10", server.table("goods").getJSONObject(7).getString("storenum"));

        logIn("13800000003");
        // This member has 300.00, and 8 × 39.90 = 319.20, so the balance is too low and stays at
        // 300.00.
        pay(choose(healthyDetail("有机小米"), R.id.show_name, null, 8), "漕溪北路88号", "123456", "余额不足");
        assertEquals("300.00", member("13800000003", "leftmoney"));

        logIn("13800000002");
        SytActivity noPassword = choose(healthyDetail("有机小米"), R.id.show_name, null, 1);
        // This member has no pay password; the server asks for one, and setpaypow then opens
        // EditPayActivity.
        pay(noPassword, "望京街5号", "", "请先设置支付密码");
        payPopup(noPassword, "望京街5号").findViewById(R.id.setpaypow).performClick();
        assertEquals(EditPayActivity.class.getName(), shadowOf(noPassword).getNextStartedActivity().getComponent().getClassName());

        // Without a default address the order is refused, not lost to a crash.
        AdrListActivity adrs = Robolectric.buildActivity(AdrListActivity.class).setup().get();
        AdapterView<?> list = waitRow(adrs, R.id.adrlist, "望京街5号");
        // Deletes this member's only address, so the checkout has no default to send.
        rowView(list, "望京街5号").findViewById(R.id.del).performClick();
        confirm();
        waitFor(() -> row(list, "望京街5号") < 0);
        pay(choose(healthyDetail("有机小米"), R.id.show_name, null, 1), "", "", "请选择收货地址");
        // At the end scoreorders holds six rows.
        assertEquals(6, server.table("scoreorders").length());
    }
}
