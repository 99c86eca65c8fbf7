/*
 * Moves an amount between the member's balance and consumption points. onCreate sets the labels
 * from intent extras and asks meminfo for both current figures. The button posts the typed amount
 * and the type extra, signed, to change_score. The result handler closes the screen on code "0".
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Moves an amount between balances: extra type "0" leftmoney to consume_score, "1" back; the
 * amount field is labelled with extra textname, the title is extra title if sent.
 */
public class ChangeScoreActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();
    private TextView leftmoney, consume_score;
    private EditText price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_score);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        String textname = getIntent().getStringExtra("textname");
        // Without a title extra the title is textname with "数量:" removed, e.g. "积分数量:" becomes
        // "积分". At least one of the two extras must be present.
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(title != null ? title : textname.replace("数量:", ""));
        ((TextView) findViewById(R.id.textname)).setText(textname);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        leftmoney = findViewById(R.id.leftmoney);
        consume_score = findViewById(R.id.consume_score);
        price = findViewById(R.id.price);
        new HTTPSUtils(this).post(HttpToPc.meminfo, new HashMap<String, String>(), mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn:
                // Only an empty field is rejected; the amount is sent exactly as typed, with no
                // number check in this screen.
                if (price.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "请输入数量");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                // Passed through unchanged from the caller; if the extra is absent, the value
                // stored is null.
                map.put("type", getIntent().getStringExtra("type"));
                map.put("money", price.getText().toString());
                new HTTPSUtils(this).post(HttpToPc.change_score, Utils.sign(map), mHandler2);
                break;
        }
    }

    /** meminfo: the two balances. */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    // messgin is read before the code, so a reply without it ends in the catch
                    // even when code is "0".
                    String messgin = r.getString("messgin");
                    if (r.getString("code").equals("0")) {
                        JSONObject data = r.getJSONObject("data");
                        // The figures are shown as the server sends them, after the 余额: and 消费积分:
                        // prefixes.
                        leftmoney.setText("余额:" + data.getString("leftmoney"));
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

    /** change_score: done closes the screen; the server's word is shown either way. */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    String messgin = r.getString("messgin");
                    if (r.getString("code").equals("0")) {
                        // The balances on screen are not refreshed; the screen closes instead.
                        finish();
                    }
                    ToastUtil.show(getApplicationContext(), messgin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
