/*
 * Shows a paged log of score changes for the kind named in the oper_type extra. That value also
 * forms the title and is sent as scoretype. onResume resets page to 1 and requests it, and the
 * load-more callback increments page and requests the next one. mHandler turns each row into a Log
 * with a signed amount, clears logList only for page 1, refreshes the adapter and toggles the
 * empty-state text. setLoadCompleted runs after every handled reply.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.QGMLogAdapter;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The paged log of one score kind (extra oper_type: 积分 or 抢购卡). */
public class ScoreLogActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    private LoadMoreListView list;
    private TextView nomessage;
    private List<Log> logList = new ArrayList<>();
    private QGMLogAdapter adapter;
    /**
     * Read once in onCreate and sent as scoretype with every page.
     */
    private String type;
    int page = 1;
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        type = getIntent().getStringExtra("oper_type");
        ((TextView) findViewById(R.id.title)).setText(type + "明细");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nomessage = findViewById(R.id.nomessage);
        list = findViewById(R.id.loglist);
        adapter = new QGMLogAdapter(this, logList);
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                // Incremented before the post, so mHandler appends the reply instead of clearing.
                page++;
                show_button();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate sends no request, so the first load happens here. Resetting to 1 makes the
        // reply replace any rows already shown.
        page = 1;
        show_button();
    }

    private void show_button() {
        Map<String, String> map = new HashMap<>();
        map.put("scoretype", type);
        map.put("page", page + "");
        map.put("limit", limit + "");
        new HTTPSUtils(this).post(HttpToPc.memsocrelog_list, Utils.sign(map), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (json.getString("code").equals("0")) {
                        if (page == 1) {
                            logList.clear();
                        }
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            Log log = new Log();
                            log.setId(jo.getString("logid"));
                            log.setOper_type(jo.getString("oper_type"));
                            log.setBefore_Score(jo.getString("before_score"));
                            log.setAfter_Score(jo.getString("after_score"));
                            log.setOper_date(jo.getString("oper_date"));
                            log.setComefromdesc(jo.getString("outdesc"));
                            // Every row starts with isShow 否.
                            log.setIsShow("否");
                            // The sign comes from after minus before, as JfjlTabMenu shows it.
                            if (Utils.convertToDouble(jo.getString("after_score"), 0) - Utils.convertToDouble(jo.getString("before_score"), 0) > 0) {
                                log.setScore("+" + jo.getString("oper_score"));
                            } else {
                                log.setScore("-" + jo.getString("oper_score"));
                            }
                            logList.add(log);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                    }
                    // Evaluated after a success or a non-zero code, so a failed page 1 with no
                    // rows shows the empty-state text.
                    nomessage.setVisibility(logList.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so it runs after every handled reply, including one that throws.
                    list.setLoadCompleted();
                }
            }
        }
    };
}
