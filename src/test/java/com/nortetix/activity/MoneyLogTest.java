package com.nortetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetix.AppTest;
import com.nortetix.entity.Good;
import com.nortetix.entity.Log;
import com.nortetix.view.LoadMoreListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** #10 jobs 5-8: transfers, the log screens, phone credit and sale records. */
public class MoneyLogTest extends AppTest {

    /** Clicks the view and starts the screen it opened, with the intent it was given. */
    private static MyActivity my() {
        // setup() runs the full create, start and resume lifecycle, so every call yields a newly
        // loaded account screen rather than a reused instance.
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    /** The log rows the screen's list holds. */
    private static List<Log> rows(Activity a, int list) {
        ListAdapter adapter = ((ListView) a.findViewById(list)).getAdapter();
        List<Log> out = new ArrayList<>();
        // A list whose adapter is still null yields an empty list instead of throwing, so waitFor
        // predicates built on rows can poll before the first page arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add((Log) adapter.getItem(i));
        }
        return out;
    }

    /** Clicks the filter or tab, then waits for the list to hold count rows, each of one of the types. */
    private static List<Log> filter(Activity a, int list, int button, int count, String... types) {
        // A button of 0 means no click: the list is checked as it already stands, which is how
        // callers verify a screen's first, unfiltered load.
        if (button != 0) {
            click(a, button);
        }
        waitFor(() -> {
            List<Log> rows = rows(a, list);
            // Only the part before the first " | " of oper_type is compared, so "健康金转出 | <name>"
            // counts as "健康金转出". Size and types must match in the same poll: after the 分享收益 filter
            // leaves one row, the 流量奖 click still fails until that single row's type changes.
            return rows.size() == count && rows.stream().allMatch(r -> List.of(types).contains(r.getOper_type().split(" \\| ")[0]));
        });
        // The rows are read again after the wait, so callers get the settled list rather than a
        // snapshot from inside the predicate.
        return rows(a, list);
    }

    /**
     * Returns right after confirming, without waiting for the outcome, so callers choose whether
     * to expect the screen to finish or a refusal toast.
     */
    private YezcActivity transfer(String phone, String money) {
        YezcActivity out = open(my(), R.id.jkjzc, YezcActivity.class);
        // Waiting for the sender's stored balance to appear makes sure the screen has loaded
        // before any field is typed into.
        waitFor(() -> texts(out).contains(server.member("13800000001").optString("leftmoney")));
        type(out, R.id.phone, phone);
        type(out, R.id.zcjf, money);
        click(out, R.id.button_login);
        confirm();
        return out;
    }

    @Test
    public void transfersMoneyAndBothLogsShowIt() throws Exception {
        logIn("13800000001");
        YezcActivity out = transfer("13800000002", "50");
        waitFor(out::isFinishing);
        assertEquals("转出成功", toast());
        // Moving 50 takes the sender from 1000.00 to 950.00 and the receiver from 50.00 to 100.00,
        // the starting balances the refusal test shows untouched.
        assertEquals("950.00", server.member("13800000001").getString("leftmoney"));
        assertEquals("100.00", server.member("13800000002").getString("leftmoney"));

        MoneyLogActivity mine = open(my(), R.id.allscore, MoneyLogActivity.class);
        // Twelve rows are the sender's 11 seeded entries plus the transfer, which the list puts at
        // index 0.
        waitFor(() -> rows(mine, R.id.loglist).size() == 12);
        Log sent = rows(mine, R.id.loglist).get(0);
        assertEquals("健康金转出 | 李四", sent.getOper_type());
        assertEquals("-50.00", sent.getScore());
        assertEquals("950.00", sent.getAfter_Score());

        logIn("13800000002");
        JfjlTabMenu theirs = open(my(), R.id.gxscore_ll, JfjlTabMenu.class);
        // The receiver had no earlier entries, so one row is expected; its before-score 50.00 plus
        // 50.00 gives the shown 100.00.
        waitFor(() -> texts(theirs).contains("100.00") && rows(theirs, R.id.loglist).size() == 1);
        Log got = rows(theirs, R.id.loglist).get(0);
        assertEquals("健康金转入 | 张三", got.getOper_type());
        assertEquals("+50.00", got.getScore());
        assertEquals("50.00", got.getBefore_Score());
    }

    @Test
    public void everyLogScreenListsItsFilteredRows() throws Exception {
        logIn("13800000001");
        MoneyLogActivity money = open(my(), R.id.allscore, MoneyLogActivity.class);
        // Unfiltered, the money log holds 11 rows of 11 types; each filter button after it narrows
        // the list to exactly one row of its type.
        filter(money, R.id.loglist, 0, 11, "用户充值", "充值", "认购下单", "消费补贴", "流量奖", "产品补贴", "育成奖", "分享收益", "销售提成", "分享奖励", "提现");
        assertEquals("分享收益 | 王芳", filter(money, R.id.loglist, R.id.fxsy, 1, "分享收益").get(0).getOper_type());
        filter(money, R.id.loglist, R.id.lljl, 1, "流量奖");
        filter(money, R.id.loglist, R.id.xfbt, 1, "消费补贴");
        filter(money, R.id.loglist, R.id.cpbt, 1, "产品补贴");
        filter(money, R.id.loglist, R.id.ycj, 1, "育成奖");
        assertEquals("-200.00", filter(money, R.id.loglist, R.id.rgxd, 1, "认购下单").get(0).getScore());
        assertEquals("+650.00", filter(money, R.id.loglist, R.id.yhcz, 1, "用户充值").get(0).getScore());

        JfjlTabMenu jfjl = open(my(), R.id.scorelog, JfjlTabMenu.class);
        waitFor(() -> texts(jfjl).contains("1000.00") && texts(jfjl).contains("500.00") && texts(jfjl).contains("300.00"));
        filter(jfjl, R.id.loglist, 0, 11, "用户充值", "充值", "认购下单", "消费补贴", "流量奖", "产品补贴", "育成奖", "分享收益", "销售提成", "分享奖励", "提现");
        filter(jfjl, R.id.loglist, R.id.leader, 1, "销售提成");
        filter(jfjl, R.id.loglist, R.id.push, 1, "分享奖励");
        filter(jfjl, R.id.loglist, R.id.buyScore, 1, "充值");
        assertEquals("-100.00", filter(jfjl, R.id.loglist, R.id.sellScore, 1, "提现").get(0).getScore());
        // Tab 2 switches to a different family of entry types, six rows across five types; tab 3
        // keeps two of those types.
        filter(jfjl, R.id.loglist, R.id.tab2, 6, "抢购使用", "积分兑换", "消费赠送", "系统发放", "余额转消费积分");
        filter(jfjl, R.id.loglist, R.id.tab3, 2, "消费赠送", "余额转消费积分");

        ScoreLogActivity score = open(my(), R.id.fhscore, ScoreLogActivity.class);
        filter(score, R.id.loglist, 0, 2, "积分兑换", "消费赠送");
        assertTrue(texts(score).contains("积分明细"));
        ScoreLogActivity card = open(my(), R.id.qgk_ll, ScoreLogActivity.class);
        // The same ScoreLogActivity class, opened from a different entry point, lists other rows;
        // this score is shown without decimals.
        assertEquals("-1", filter(card, R.id.loglist, 0, 2, "抢购使用", "系统发放").get(0).getScore());

        LogTabMenu profit = open(my(), R.id.dfyj, LogTabMenu.class);
        filter(profit, R.id.list_new, 0, 5, "消费补贴", "流量奖", "育成奖", "分享收益", "产品补贴");
        filter(profit, R.id.list_new, R.id.tab1, 2, "消费补贴", "流量奖");
        filter(profit, R.id.list_new, R.id.tab2, 2, "育成奖", "分享收益");
        filter(profit, R.id.list_new, R.id.tab3, 1, "产品补贴");
        // Returning to tab0 must restore all five rows after the narrower tabs.
        filter(profit, R.id.list_new, R.id.tab0, 5, "消费补贴", "流量奖", "育成奖", "分享收益", "产品补贴");
        assertEquals("来自【品荐一区第1期】王芳【13800000003】", filter(profit, R.id.list_new, R.id.fxsy, 1, "分享收益").get(0).getOutDesc());
        filter(profit, R.id.list_new, R.id.llj, 1, "流量奖");
        filter(profit, R.id.list_new, R.id.xfbt, 1, "消费补贴");
        filter(profit, R.id.list_new, R.id.cpbt, 1, "产品补贴");
        filter(profit, R.id.list_new, R.id.ycj, 1, "育成奖");

        LogTabMenu yj = open(my(), R.id.dfyj_ll, LogTabMenu.class);
        filter(yj, R.id.list_new, 0, 3, "业绩");
        // Each pair is a tab and the cycle number its single row names; the loop ends on tab2,
        // whose row names cycle 1.
        for (int[] tab : new int[][]{{R.id.tab1, 3}, {R.id.tab3, 2}, {R.id.tab2, 1}}) {
            click(yj, tab[0]);
            waitFor(() -> rows(yj, R.id.list_new).size() == 1 && rows(yj, R.id.list_new).get(0).getOutDesc().equals("来自【品荐一区第" + tab[1] + "期】"));
        }
        // This is cycle 1's row, left selected by the last tab in the loop.
        assertEquals("800.00", rows(yj, R.id.list_new).get(0).getScore());
        ListView list = yj.findViewById(R.id.list_new);
        // A null view with position 0 fires the item listener as a tap on the first row would; the
        // detail screen it opens should list contributions of 300.00 and 500.00, together the
        // row's 800.00.
        list.performItemClick(null, 0, 0);
        LogDesc desc = next(yj, LogDesc.class);
        waitFor(() -> texts(desc).contains("来自:李四【13800000002】") && texts(desc).contains("来自:王芳【13800000003】"));
        assertTrue(texts(desc).contains("300.00") && texts(desc).contains("500.00"));
    }

    @Test
    public void aFailedLoadMoreOfTheLogIsAskedForAgain() throws Exception {
        logIn("13800000001");
        JfjlTabMenu jfjl = open(my(), R.id.scorelog, JfjlTabMenu.class);
        waitFor(() -> rows(jfjl, R.id.loglist).size() == 11);
        failLoadMore(jfjl, 1);
        // After the failed next-page request the list still holds the first page's 11 rows,
        // neither cleared nor duplicated.
        assertEquals(11, rows(jfjl, R.id.loglist).size());
    }

    @Test
    public void anOpenedScoreLogRowStaysOpenWhenTheListRedraws() throws Exception {
        logIn("13800000001");
        ScoreLogActivity score = open(my(), R.id.fhscore, ScoreLogActivity.class);
        filter(score, R.id.loglist, 0, 2, "积分兑换", "消费赠送");
        ListView list = score.findViewById(R.id.loglist);
        // Child views exist only after a layout pass, so the test waits for both rows to be drawn
        // before touching row 0.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.comefromdescshow).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.comefromdesc).getVisibility());

        // Scrolled to its end, the list asks for the next page (none left) and redraws its rows.
        boolean[] redrawn = {false};
        // The observer records the adapter's change notification; the wait also requires layout to
        // finish, so getChildAt returns the rebound rows.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> redrawn[0] && !list.isLayoutRequested());
        // Row 0 must still be expanded after rebinding, so its open state has to outlive the
        // redraw of the row view.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.comefromdesc).getVisibility());
    }

    /** Runs the step with the server stopped, then waits for the screen to say that the network failed. */
    private static void failsOnTheNetwork(Runnable step) {
        // Counting toasts beforehand makes the wait pass only on a new toast, not on one with the
        // same text left by an earlier step.
        int toasts = ShadowToast.shownToastCount();
        step.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("网络出错，请再试一次", toast());
    }

    @Test
    public void listsStopLoadingAndKeepTheirPageWhenTheNetworkFails() throws Exception {
        logIn("13800000003");
        SetActivity set = open(my(), R.id.set, SetActivity.class);
        waitForText(set, "店铺资金明细");
        ShopMoneyLogActivity shop = open(set, R.id.shop_log, ShopMoneyLogActivity.class);
        waitForText(shop, "订单收款");
        MyActivity my = my();
        MySocreActivity assets = open(my, R.id.mymoney, MySocreActivity.class);
        // Every screen is opened while the server is up, so each one loads its first page;
        // stopping the server afterwards makes every later request fail.
        server.stop();

        // Scrolled to the end twice: the next page fails each time, and the list stays on page 1.
        LoadMoreListView list = shop.findViewById(R.id.loglist);
        for (int i = 0; i < 2; i++) {
            failsOnTheNetwork(() -> list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
            // The page counter stays at 1 after each failure; a second failure proves it does not
            // drift either.
            assertEquals(1, shop.page);
        }
        Good cycle = new Good();
        cycle.setId("3");
        cycle.setName("第3期");
        List<Activity> loading = new ArrayList<>();
        failsOnTheNetwork(() -> loading.add(open(assets, R.id.txlog, TxLogActivity.class)));
        failsOnTheNetwork(() -> loading.add(open(assets, R.id.zrlog, ZrLogActivity.class)));
        // RgLogActivity takes its cycle from the "good" extra, so it is built directly with a Good
        // carrying only an id and a name.
        failsOnTheNetwork(() -> loading.add(Robolectric.buildActivity(RgLogActivity.class, new Intent().putExtra("good", cycle)).setup().get()));
        // OrderTabMenu is not added to loading, so only the three log screens have their loadView
        // checked.
        failsOnTheNetwork(() -> open(my, R.id.order, OrderTabMenu.class));
        for (Activity a : loading) {
            // GONE means the loading indicator was hidden after the failure rather than left
            // showing.
            assertEquals(View.GONE, a.findViewById(R.id.loadView).getVisibility());
        }
    }

    @Test
    public void theRechargeLogClosesFromItsReturnLabel() {
        CzlogActivity log = Robolectric.buildActivity(CzlogActivity.class).setup().get();
        click(log, R.id.back);
        assertTrue(log.isFinishing());
    }

    /** Opens 话费慢充 from BdshActivity's 话费 entry, as the app does. */
    private TelephonechargesActivity phoneCredit() {
        BdshActivity bdsh = Robolectric.buildActivity(BdshActivity.class).setup().get();
        AdapterView<?> grid = bdsh.findViewById(R.id.gview);
        // Clearing the started-activity queue ensures next returns the screen opened by this tap
        // and not one queued earlier.
        shadowOf(bdsh).clearNextStartedActivities();
        grid.performItemClick(null, 0, 0);
        TelephonechargesActivity tel = next(bdsh, TelephonechargesActivity.class);
        // Both ends of the product grid must have loaded before topUp picks a product by position.
        waitFor(() -> texts(tel).contains("移动话费50元") && texts(tel).contains("电信话费200元"));
        return tel;
    }

    private static void topUp(TelephonechargesActivity tel, int product, String mobile) {
        AdapterView<?> grid = tel.findViewById(R.id.shopgood);
        // The product is chosen by grid position: 0 is the 50元 mobile product the first test buys.
        grid.performItemClick(null, product, 0);
        type(tel, R.id.phonecode, mobile);
        click(tel, R.id.chozhi);
        confirm();
    }

    @Test
    public void topsUpPhoneCreditAndTheLogShowsTheOrder() throws Exception {
        logIn("13800000001");
        TelephonechargesActivity tel = phoneCredit();
        topUp(tel, 0, "13800000001");
        waitFor(tel::isFinishing);
        // The 50元 product costs 49.50, so 1000.00 drops to 950.50; the order stays 充值中 until the
        // server marks it done.
        assertEquals("950.50", server.member("13800000001").getString("leftmoney"));
        JSONObject order = server.table("huafei_orders").getJSONObject(0);
        assertEquals("充值中", order.getString("order_state"));
        assertEquals("话费充值", server.table("moneylog").getJSONObject(0).getString("oper_type"));

        // phoneCredit builds a fresh BdshActivity and charge screen, so the log is opened from
        // newly loaded state.
        ChfLogActivity log = open(phoneCredit(), R.id.btn_one, ChfLogActivity.class);
        waitFor(() -> texts(log).contains("充值中") && texts(log).contains("13800000001") && texts(log).contains("49.50【面值：50元】"));

        server.huafeiDone(order.getString("out_order_sn"));
        // A new log screen is opened after the server change, because the earlier one holds the
        // state from before it.
        ChfLogActivity after = open(phoneCredit(), R.id.btn_one, ChfLogActivity.class);
        waitFor(() -> texts(after).contains("已到账"));
    }

    @Test
    public void showsSaleRecordsAndOpensOne() throws Exception {
        logIn("13800000001");
        MySocreActivity assets = open(my(), R.id.mymoney, MySocreActivity.class);
        SellMoneyActivity sell = open(assets, R.id.sell, SellMoneyActivity.class);
        ListView list = sell.findViewById(R.id.loglist);
        // The wait also needs the third order number in the screen's text, not only three adapter
        // items.
        waitFor(() -> list.getAdapter().getCount() == 3 && texts(sell).contains("ZR202611090003"));

        // The rows as the list binds them (the screen shows only the first two without scrolling).
        View done = null, unpaid = null, waiting = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a new row for each position,
            // including rows the screen has not drawn.
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            if (name.equals("有机小米")) {
                done = row;
            } else if (name.equals("野生蜂蜜")) {
                unpaid = row;
            } else {
                // Any row whose name is neither of the other two is taken as the waiting one.
                waiting = row;
            }
        }
        // The waiting row hides its flag button and the finished row hides its payment button; the
        // clicks below use the buttons that remain.
        assertEquals(View.GONE, waiting.findViewById(R.id.flag).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.dakuan).getVisibility());

        shadowOf(sell).clearNextStartedActivities();
        done.findViewById(R.id.flag).performClick();
        QrskActivity qrsk = next(sell, QrskActivity.class);
        String shown = texts(qrsk);
        for (String s : new String[]{"商品: 有机小米", "金额：39.90", "手机号码：13800000001", "姓    名：王芳", "手机号码：13800000003",
                "开户行  ：北京朝阳支行", "银行卡号：6222020200001234567", "匹配时间: 2026-11-06 09:15:00", "支付时间: 2026-11-06 11:20:00"}) {
            // The failure message carries the screen's whole text, so a missing line can be found
            // without rerunning.
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        unpaid.findViewById(R.id.dakuan).performClick();
        DaKuanActivity dakuan = next(sell, DaKuanActivity.class);
        assertTrue(texts(dakuan).contains("订单号: 2\n商品: 野生蜂蜜\n金额: 68.00"));
    }

    @Test
    public void refusesUnknownPhonesAndTooLittleBalance() throws Exception {
        logIn("13800000001");
        YezcActivity unknown = transfer("13899999999", "50");
        waitFor(() -> "该会员不存在".equals(toast()));
        assertFalse(unknown.isFinishing());
        // 1000.01 against a 1000.00 balance is refused by one cent; in both refusals the screen
        // stays open and neither balance moves.
        YezcActivity tooMuch = transfer("13800000002", "1000.01");
        waitFor(() -> "余额不足".equals(toast()));
        assertFalse(tooMuch.isFinishing());
        assertEquals("1000.00", server.member("13800000001").getString("leftmoney"));
        assertEquals("50.00", server.member("13800000002").getString("leftmoney"));

        logIn("13800000002");
        TelephonechargesActivity tel = phoneCredit();
        int toasts = ShadowToast.shownToastCount();
        // The second member holds 50.00, too little for product 1, so the top-up is refused.
        topUp(tel, 1, "13800000002");
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "余额不足".equals(toast()));
        assertFalse(tel.isFinishing());
        assertEquals("50.00", server.member("13800000002").getString("leftmoney"));
        assertEquals(0, server.table("huafei_orders").length());
        // No order row is created and moneylog keeps its 11 seeded rows, so refused attempts write
        // nothing.
        assertEquals(11, server.table("moneylog").length());
    }
}
