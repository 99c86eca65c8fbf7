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
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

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

/**
 * 出售记录: the member's sale records, shown by JgLogAdapter.
 */
public class SellMoneyActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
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
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", 0).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().post(builder.build()).url(myApp.getNewURL() + HttpToPc.sell_log)
                .addHeader("usertoken", token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (!json.getString("code").equals("0")) {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        SellLog log = new SellLog();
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
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
