/*
 * Shows up to 100 flash-sale goods in a grid and opens a detail screen for a tapped one. onCreate
 * builds the grid on the datas list and requests a single page with shoptype 秒杀 and empty filter
 * values; there is no paging. mHandler replaces datas with the parsed rows, marks each row 抢购中 or
 * 已售罄 from its stock count, and refreshes the adapter.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.MiaoshaGoodGridViewAdapter;
import com.nortetix.entity.Good;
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
 * 秒杀专区: the flash-sale goods (good_list, shoptype 秒杀). A good with stock is 抢购中, one without
 * is 已售罄; a tap opens its detail.
 */
public class MiaoshaGoodActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Shared by the adapter and the tap handler. mHandler clears and refills this same instance,
     * so positions match the grid.
     */
    private List<Good> datas = new ArrayList<>();
    private MiaoshaGoodGridViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miaosha_good);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("秒杀专区");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView goodlist = (GridView) findViewById(R.id.goodlist);
        adapter = new MiaoshaGoodGridViewAdapter(this, datas);
        goodlist.setAdapter(adapter);
        goodlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MiaoshaGoodActivity.this, MiaoshaGooddescActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("good", datas.get(position));
                intent.putExtras(bundle);
                // The extra is 抢购中 for every tapped good, whatever flag mHandler gave it.
                intent.putExtra("setMsflag", "抢购中");
                // An existing detail instance in the task is brought to the front instead of a new
                // one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        getDatas();
    }

    private void getDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("goodtypeid", "");
        params.put("supplierid", "");
        params.put("goodflag", "");
        params.put("shoptype", "秒杀");
        // One fixed page of 100 rows. Goods beyond that are never requested.
        params.put("page", "1");
        params.put("limit", "100");
        new HTTPSUtils(this).post(HttpToPc.good_list, params, mHandler);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled; other messages are ignored.
            if (msg.what == 100) {
                try {
                    JSONObject obj = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (obj.getString("code").equals("0")) {
                        JSONArray data = obj.getJSONArray("data");
                        // Cleared only after data parsed as an array, so a reply without data
                        // keeps the old grid.
                        datas.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jo = data.getJSONObject(i);
                            Good g = new Good();
                            g.setId(jo.getString("goodinfoid"));
                            g.setName(jo.getString("goodname"));
                            g.setPrice(jo.getString("saleprice"));
                            g.setUrl(jo.getString("goodimage"));
                            g.setGoodStandard(jo.getString("goodstandard"));
                            g.setSpec(jo.getString("goodstandard"));
                            g.setOKNum(jo.getString("storenum"));
                            g.setFirstprice(jo.getString("marketprice"));
                            // Stock above zero gives 抢购中, anything else gives 已售罄. For example,
                            // storenum "3" becomes 3 and gives 抢购中, while "0" gives 已售罄.
                            g.setFlag(Utils.convertToInt(g.getOKNum(), 0) > 0 ? "抢购中" : "已售罄");
                            datas.add(g);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getApplicationContext(), obj.getString("messgin"));
                    }
                } catch (Exception e) {
                    // A missing field stops parsing at that row. The exception is only logged.
                    e.printStackTrace();
                }
            }
        }
    };
}
