/*
 * Shows the member's balance and point totals and a paged transaction log with three tabs and, on
 * the balance tab, a row of type filters. onCreate wires the views, then starts two independent
 * OkHttp requests: show_button for the log and meminfo for the totals. Each request reads the
 * saved token and sends it as the usertoken header. OkHttp callbacks run off the main thread, so
 * each one hands its reply body to a Handler (mHandler for totals, mHandler2 for the log), which
 * updates the views. The log request depends on shared fields: type picks the endpoint and parsing
 * branch, opentypestr the filter, and page the position; every tab or filter change resets page to
 * 1 so the reply replaces the list instead of appending to it.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.AllLogAdapter;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class JfjlTabMenu extends AppCompatActivity implements View.OnClickListener {
    /**
     * Preferences file holding the login token; both requests read its "token" entry, falling back
     * to an empty header value.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    private ImageView back;
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * score_all, score_zs and helpscore show the totals filled by mHandler; buyScore and sellScore
     * are only used as filter buttons in onClick.
     */
    private TextView score_all, score_zs, helpscore, sellScore, buyScore;
    private TextView all, leader, push;
    private MyListView list;
    private AllLogAdapter adapter;
    /**
     * Backing list owned by adapter; it is only changed inside mHandler2, followed by
     * notifyDataSetChanged.
     */
    private List<Log> logList = new ArrayList<Log>();
    /**
     * One-based page sent to the log endpoint; load-more raises it, tab and filter changes reset
     * it to 1, and a failed request lowers it again.
     */
    int page = 1;
    /**
     * Holds one of "余额", "积分" or "消费积分", set by the tab listener; show_button and mHandler2 both
     * branch on it, and any value other than the first two takes the "消费积分" branch.
     */
    private String type = "余额";

    public RadioGroup radioGroup;
    private LinearLayout opentype;
    RadioButton tab1, tab2, tab3;
    TextView line1, line2, line3;
    /**
     * Sent as oper_type only while type is "余额"; the empty string is what the "all" button sets.
     */
    private String opentypestr = "";
    SmartRefreshLayout mRefreshLayout;
    // Numbers the log requests; only the reply of the latest one fills the list.
    private int logRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jfjl);
        Utils.fullScreen(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        score_all = (TextView) findViewById(R.id.score_all);
        score_zs = (TextView) findViewById(R.id.score_zs);
        helpscore = (TextView) findViewById(R.id.helpscore);
        all = (TextView) findViewById(R.id.all);
        all.setOnClickListener(this);
        buyScore = (TextView) findViewById(R.id.buyScore);
        buyScore.setOnClickListener(this);
        sellScore = (TextView) findViewById(R.id.sellScore);
        sellScore.setOnClickListener(this);
        leader = (TextView) findViewById(R.id.leader);
        leader.setOnClickListener(this);
        push = (TextView) findViewById(R.id.push);
        push.setOnClickListener(this);
        opentype = (LinearLayout) findViewById(R.id.opentype);

        list = (MyListView) findViewById(R.id.loglist);
        adapter = new AllLogAdapter(this, logList);
        list.setAdapter(adapter);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout_home);
        mRefreshLayout.setEnableRefresh(false); //是否启用下拉刷新功能
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is raised before the request; if the request fails, mHandler2 lowers it
                // so the next load-more asks for the same page again.
                page++;
                show_button();
            }
        });
        // init must run before any tab change, because the radio listener set up in clickevent
        // styles tab1..tab3 and line1..line3.
        init();
        clickevent();
        // The log and totals requests are independent, so their replies may arrive in either
        // order.
        show_button();
        meminfo();
    }

    @Override
    public void onResume() {
        // Nothing reloads here, so the totals and log stay as they were fetched in onCreate.
        super.onResume();
    }

    /**
     * Each filter resets page to 1 so the reply clears the list. The filter only reaches the
     * server on the "余额" tab, because show_button sends oper_type only there; on the other tabs
     * the filter row is hidden.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.all:
                opentypestr = "";
                page = 1;
                show_button();
                break;
            case R.id.leader:
                opentypestr = "销售提成";
                page = 1;
                show_button();
                break;
            case R.id.push:
                opentypestr = "分享奖励";
                page = 1;
                show_button();
                break;
            case R.id.buyScore:
                opentypestr = "充值";
                page = 1;
                show_button();
                break;
            case R.id.sellScore:
                opentypestr = "提现";
                page = 1;
                show_button();
                break;
        }
    }

    private void clickevent() {
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        // Each case bolds the chosen tab, paints its underline black and the others with the "bai"
        // colour, sets type, shows the filter row only for the balance tab, and reloads from page
        // 1. opentypestr is kept, so returning to the balance tab reuses the last filter.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab1:
                        tab1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                        line1.setBackgroundColor(getResources().getColor(R.color.black));
                        line2.setBackgroundColor(getResources().getColor(R.color.bai));

                        tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        line3.setBackgroundColor(getResources().getColor(R.color.bai));
                        type = "余额";
                        opentype.setVisibility(View.VISIBLE);
                        page = 1;
                        show_button();
                        break;
                    case R.id.tab2:
                        tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tab2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                        line1.setBackgroundColor(getResources().getColor(R.color.bai));
                        line2.setBackgroundColor(getResources().getColor(R.color.black));

                        tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        line3.setBackgroundColor(getResources().getColor(R.color.bai));

                        type = "积分";
                        opentype.setVisibility(View.GONE);
                        page = 1;
                        show_button();
                        break;
                    case R.id.tab3:
                        tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tab3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                        line2.setBackgroundColor(getResources().getColor(R.color.bai));
                        line3.setBackgroundColor(getResources().getColor(R.color.black));

                        tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        line1.setBackgroundColor(getResources().getColor(R.color.bai));

                        type = "消费积分";
                        opentype.setVisibility(View.GONE);
                        page = 1;
                        show_button();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Looks up the tab buttons and underline views that the radio listener restyles.
     */
    private void init() {
        tab1 = (RadioButton) findViewById(R.id.tab1);
        tab2 = (RadioButton) findViewById(R.id.tab2);
        tab3 = (RadioButton) findViewById(R.id.tab3);
        line3 = (TextView) findViewById(R.id.line3);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
    }

    /**
     * Fetches the totals. params is never filled, so the form body is empty and only the token
     * header identifies the user; unlike show_button, no sign is sent.
     */
    private void meminfo() {
        String url = myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> params = new HashMap<>();
        SharedPreferences setting = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String token = setting.getString("token", "");

        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            android.util.Log.i("参数:", entry.getKey() + ":" + entry.getValue().toString());
            body.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody form = body.build();
        Request request = new Request.Builder().post(form).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        // The Message is created here and filled in the callback; on failure nothing is sent, so
        // the totals views keep their layout text.
        final Message message = new Message();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully on the OkHttp thread, so the handler only receives a
                // String.
                message.obj = response.body().string();
                message.what = 100;
                mHandler.sendMessage(message);
            }

        });
    }

    /**
     * Runs on the main thread and fills the three total views from data.leftmoney, data.score and
     * data.consume_score when code is "0", otherwise shows messgin as a toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String msgStr = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsObj = new JSONObject(msgStr);
                    System.out.println(msgStr);
                    String status = jsObj.getString("code");
                    // getString throws when a key is absent, so a reply without "messgin" falls
                    // into the catch and leaves the totals unchanged, even with code "0".
                    String messgin = jsObj.getString("messgin");
                    if (status.equals("0")) {
                        JSONObject data = jsObj.getJSONObject("data");
                        score_all.setText(data.getString("leftmoney"));
                        score_zs.setText(data.getString("score"));
                        helpscore.setText(data.getString("consume_score"));
                    } else {
                        ToastUtil.show(getApplicationContext(), jsObj.getString("messgin"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ;
    };

    /**
     * Builds and sends one signed log request for the current type, filter and page.
     */
    private void show_button() {

        Map<String, String> params = new HashMap<String, String>();
        String url;
        if (type.equals("余额")) {
            url = myApp.getNewURL() + HttpToPc.memmoneylog_list;
            params.put("oper_type", opentypestr);
        } else if (type.equals("积分")) {
            url = myApp.getNewURL() + HttpToPc.memsocrelog_list;
            // The "积分" tab sends an empty scoretype and the third tab sends "消费积分"; both use the
            // same endpoint.
            params.put("scoretype", "");
        } else {
            url = myApp.getNewURL() + HttpToPc.memsocrelog_list;
            params.put("scoretype", "消费积分");
        }
        params.put("page", page + "");
        params.put("limit", "20");
        // Seconds, not milliseconds: a clock of 123456789012 ms is sent as "123456789".
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        // The signature covers page, limit, timestamp and the type-specific key; sign itself is
        // added only after it is computed, so it is not part of its own input.
        String data = Utils.toUpperKey(params);
        String sign = Utils.getSign(data) + Utils.yanzheng();
        params.put("sign", MD5.md5(sign));
        SharedPreferences setting = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String token = setting.getString("token", "");
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            android.util.Log.i("参数:", entry.getKey() + ":" + entry.getValue().toString());
            body.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody form = body.build();
        Request request = new Request.Builder().post(form).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        final Message message = new Message();
        // Tags the message with a fresh number on the main thread before the call starts, and the
        // same tagged message is used for both success and failure.
        message.arg1 = ++logRequest;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Failure reuses the message with what 101 so mHandler2 can stop the load-more
                // animation and roll back the page.
                message.what = 101;
                mHandler2.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                message.obj = response.body().string();
                message.what = 100;
                mHandler2.sendMessage(message);
            }

        });

    }

    /**
     * This handler fills logList from the log endpoints. The field names it reads, such as
     * after_moeny versus after_score, depend on the current type, so a reply that a tab or filter
     * change has overtaken is dropped.
     */
    private Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != logRequest) {
                return;
            }
            // The page only goes back on pages above 1: a failed load of page 3 sets page to 2, so
            // the next load-more requests 3 again, while a failed page 1 stays at 1.
            if (msg.what == 101) {
                mRefreshLayout.finishLoadmore(false);
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
            if (msg.what == 100) {
                try {
                    JSONObject jsObj = new JSONObject(msg.obj.toString());
                    String status = jsObj.getString("code");
                    if (status.equals("0")) {
                        // Page 1 replaces the list, which is how a tab or filter change clears the
                        // old rows; later pages are appended.
                        if (page == 1) {
                            logList.clear();
                        }

                        JSONArray repList = jsObj.getJSONArray("data");
                        for (int i = 0; i < repList.length(); i++) {
                            JSONObject data = repList.getJSONObject(i);
                            Log log = new Log();

                            // The balance endpoint spells its fields "moeny" and does not carry
                            // the to_memid and memid fields read in the score branch.
                            if (type.equals("余额")) {


                                log.setAfter_Score(data.getString("after_moeny"));
                                log.setBefore_Score(data.getString("before_moeny"));
                                // The sign comes from after minus before, not from the amount:
                                // before 50 and after 80 give 30, shown as "+" plus oper_moeny; no
                                // change or a decrease is shown with "-".
                                if (Utils.convertToDouble(data.getString("after_moeny"), 0) - Utils.convertToDouble(data.getString("before_moeny"), 0) > 0) {
                                    log.setScore("+" + data.getString("oper_moeny"));
                                } else {
                                    log.setScore("-" + data.getString("oper_moeny"));
                                }

                                log.setId(data.getString("logid"));
                                // On Android, org.json returns the text "null" for a JSON null, so
                                // this test catches rows without a nickname; otherwise the
                                // nickname is appended after " | ".
                                if (data.getString("nickname").equals("null")) {
                                    log.setOper_type(data.getString("oper_type"));
                                } else {
                                    log.setOper_type(data.getString("oper_type") + " | " + data.getString("nickname"));
                                }
                                log.setOutDesc(data.getString("outdesc"));
                                log.setOper_date(data.getString("oper_date"));
                            } else {
                                log.setAfter_Score(data.getString("after_score"));
                                log.setBefore_Score(data.getString("before_score"));
                                log.setId(data.getString("logid"));
                                log.setToUser(data.getString("to_memid"));
                                log.setFromUser(data.getString("memid"));
                                if (data.getString("nickname").equals("null")) {
                                    log.setOper_type(data.getString("oper_type"));
                                } else {
                                    log.setOper_type(data.getString("oper_type") + " | " + data.getString("nickname"));
                                }
                                log.setOutDesc(data.getString("outdesc"));
                                log.setOper_date(data.getString("oper_date"));
                                // Same sign rule as the balance branch, applied to after_score
                                // minus before_score, with oper_score as the amount.
                                if (Utils.convertToDouble(data.getString("after_score"), 0) - Utils.convertToDouble(data.getString("before_score"), 0) > 0) {
                                    log.setScore("+" + data.getString("oper_score"));
                                } else {
                                    log.setScore("-" + data.getString("oper_score"));
                                }
                            }
                            logList.add(log);
                        }
                        // Notified once after the whole page is added, and also on an empty page,
                        // so a cleared page 1 with no rows shows an empty list.
                        adapter.notifyDataSetChanged();
                    } else {

                        // A non-zero code leaves the list as it was, so on page 1 the old rows
                        // stay visible under the toast.
                        ToastUtil.show(getApplicationContext(), jsObj.getString("messgin"));

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {
                    // Ends the load-more animation as successful after any reply, including a
                    // non-zero code or a parse error; only the network-failure path reports false,
                    // and only that path rolls back the page.
                    mRefreshLayout.finishLoadmore(true);
                }
            }


        }
    };

}
