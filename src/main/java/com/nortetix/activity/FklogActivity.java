/*
 * Loads the user's past feedback from userback_list once, when the screen opens, and shows it with
 * NewAdapter, using NewsData as the row type. The reply replaces the rows only on code "0"; any
 * other code keeps the current rows and toasts the server's message.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.NewAdapter;
import com.nortetix.entity.NewsData;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's feedback (意见反馈) history. */
public class FklogActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to redraw.
     */
    private List<NewsData> datas = new ArrayList<>();
    private NewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fklog);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("反馈记录");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new NewAdapter(this, datas);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        show_button();
    }

    private void show_button() {
        new HTTPSUtils(this).post(HttpToPc.userback_list, Utils.sign(new HashMap<String, String>()), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (json.getString("code").equals("0")) {
                        // Cleared only after a success code, so a failed reload leaves the earlier
                        // rows in place.
                        datas.clear();
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            NewsData news = new NewsData();
                            // Feedback fields map onto the news fields: backid, backtitle, backco
                            // and backdate become the id, title, text and date.
                            news.setId(jo.getString("backid"));
                            news.setNewsTitle(jo.getString("backtitle"));
                            news.setTextcox(jo.getString("backco"));
                            news.setNewsDate(jo.getString("backdate"));
                            datas.add(news);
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
