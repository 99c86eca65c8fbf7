/*
 * Loads the member's sale records once and shows them in a list. onCreate gives the adapter the
 * list field and posts the sell_log request. mHandler appends one SellLog per row and refreshes
 * the adapter; a non-zero code only shows messgin. There is no paging or reload, so rows are added
 * to the empty list once per screen instance.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.JgLogAdapter;
import com.nortetix.entity.SellLog;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出售记录: the member's sale records, shown by JgLogAdapter.
 */
public class SellMoneyActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Filled only by mHandler; the adapter holds this same instance.
     */
    private List<SellLog> list = new ArrayList<>();
    private JgLogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_money);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("出售记录");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new JgLogAdapter(this, list, this);
        ((ListView) findViewById(R.id.loglist)).setAdapter(adapter);
        // This is the only request the screen makes. Reopening the screen is the only way to
        // refresh the rows.
        new HTTPSUtils(this).post(HttpToPc.sell_log, Utils.sign(new HashMap<String, String>()), mHandler);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled; other messages are ignored.
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (!json.getString("code").equals("0")) {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                        // Returns early and leaves the list and adapter unchanged.
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        SellLog log = new SellLog();
                        // The getString fields id, goodname, price and type must be present, or a
                        // JSONException ends the loop at that row. The optString fields become an
                        // empty string when absent.
                        log.setId(o.getString("id"));
                        log.setTurnno(o.optString("turnno"));
                        log.setGoodname(o.getString("goodname"));
                        log.setPrice(o.getString("price"));
                        log.setUrl(o.optString("goodimage"));
                        log.setType(o.getString("type"));
                        log.setRecFlag(o.optString("recflag"));
                        log.setMatchTime(o.optString("matchtime"));
                        log.setPayTime(o.optString("paytime"));
                        log.setPayVoucher(o.optString("payvoucher"));
                        log.setMemName(o.optString("memname"));
                        log.setBank(o.optString("bank"));
                        log.setBankCard(o.optString("bankcard"));
                        log.setBranchBank(o.optString("branchbank"));
                        log.setBuy_MemName(o.optString("buy_memname"));
                        log.setBuy_MemPhone(o.optString("buy_memphone"));
                        log.setSell_MemName(o.optString("sell_memname"));
                        log.setSell_MemPhone(o.optString("sell_memphone"));
                        list.add(log);
                    }
                    // Reached only if every row parsed. If a row throws, the rows added before it
                    // stay in the list, but this call is skipped.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
