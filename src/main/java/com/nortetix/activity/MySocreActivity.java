/*
 * Shows three balances from meminfo and links to their record screens and the TxActivity screen.
 * onResume calls meminfo each time the screen comes to the front, so the balances refresh after
 * returning from any screen opened here. mHandler fills the three labels from a code 0 reply, or
 * shows messgin otherwise. onClick handles the back arrow and the four links.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/** 我的资产: the member's three balances and the ways to their records. */
public class MySocreActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Filled only by mHandler. They keep their layout text until the first reply.
     */
    private TextView leftmoney, score, consume_score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysocre);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("我的资产");
        findViewById(R.id.back).setOnClickListener(this);
        leftmoney = findViewById(R.id.leftmoney);
        score = findViewById(R.id.score);
        consume_score = findViewById(R.id.consume_score);
        findViewById(R.id.txlog).setOnClickListener(this);
        findViewById(R.id.sell).setOnClickListener(this);
        findViewById(R.id.zrlog).setOnClickListener(this);
        findViewById(R.id.tx).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called here rather than in onCreate, so a change made on a screen opened from here shows
        // on return.
        meminfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.txlog:
                startActivity(new Intent(this, TxLogActivity.class));
                break;
            case R.id.sell:
                startActivity(new Intent(this, SellMoneyActivity.class));
                break;
            case R.id.zrlog:
                startActivity(new Intent(this, ZrLogActivity.class));
                break;
            case R.id.tx:
                startActivity(new Intent(this, TxActivity.class));
                break;
        }
    }

    private void meminfo() {
        new HTTPSUtils(this).post(HttpToPc.meminfo, new HashMap<String, String>(), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled; other messages leave the labels unchanged.
            if (msg.what == 100) {
                try {
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    // getString requires messgin in every reply, including code 0 ones. Without
                    // it, the catch logs the exception and no label changes.
                    String messgin = r.getString("messgin");
                    if (r.getString("code").equals("0")) {
                        JSONObject data = r.getJSONObject("data");
                        // Each value gets a Chinese prefix. For example, leftmoney "12.50" becomes
                        // 余额:12.50.
                        leftmoney.setText("余额:" + data.getString("leftmoney"));
                        score.setText("积分:" + data.getString("score"));
                        consume_score.setText("消费积分:" + data.getString("consume_score"));
                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
