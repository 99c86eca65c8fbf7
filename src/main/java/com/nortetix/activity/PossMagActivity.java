/*
 * Shows the delivery steps of one order and opens a page for its trail link. getData posts the
 * shoporderd and type extras to order_trail. mHandler stores trail_url in trailUrl, replaces list
 * with the time and title of each step, and refreshes the adapter. The tap handler passes trailUrl
 * on, so every row opens the same link. The link is empty until a reply arrives.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.PossMagAdapter;
import com.nortetix.entity.Poss;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流信息: the delivery messages of one order (extras shoporderd, type), newest first. A tap
 * opens the trail page of the delivery.
 */
public class PossMagActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    private List<Poss> list = new ArrayList<>();
    private PossMagAdapter adapter;
    /**
     * Set only from a code 0 reply. It stays empty before the first reply and after an error.
     */
    private String trailUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_possmag);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("物流信息");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView posslist = (ListView) findViewById(R.id.posslist);
        adapter = new PossMagAdapter(this, list);
        posslist.setAdapter(adapter);
        posslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PossMagActivity.this, PossdescActivity.class);
                // The tapped position is not used; every row passes the same trailUrl.
                intent.putExtra("trailUrl", trailUrl);
                startActivity(intent);
            }
        });
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("shoporderd", Utils.nullToempty(getIntent().getStringExtra("shoporderd")));
        params.put("type", Utils.nullToempty(getIntent().getStringExtra("type")));
        new HTTPSUtils(this).post(HttpToPc.order_trail, Utils.sign(params), mHandler);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled; other messages are ignored.
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (json.getString("code").equals("0")) {
                        JSONObject data = json.getJSONObject("data");
                        trailUrl = data.getString("trail_url");
                        JSONArray ja = data.getJSONArray("list");
                        // Cleared only after data, trail_url and list have all been read, so a
                        // reply missing any of them keeps the old rows.
                        list.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            Poss p = new Poss();
                            // Rows keep the server's order; nothing is sorted here.
                            p.setTime(ja.getJSONObject(i).getString("time"));
                            p.setTitle(ja.getJSONObject(i).getString("title"));
                            list.add(p);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
