/*
 * Lists the member records returned by mem_khlist, twenty per page, with a load-more callback for
 * further pages. onResume resets page to 1 and requests it, so each return to the screen reloads
 * from the start. The load-more callback increments page and requests the next one. mHandler
 * parses each row into a Kh with ready-made 直推 and 团队 labels, clears khList only for page 1, and
 * toggles the empty-state text.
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
import com.nortetix.adapter.MyKhAdapter;
import com.nortetix.entity.Kh;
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

/** 我的粉丝: the members who joined with the user's invite code, page by page. */
public class MyKhActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    private LoadMoreListView list;
    private TextView nomessage;
    /**
     * Shared by the adapter and mHandler. It is cleared only when a page-1 reply has code 0.
     */
    private List<Kh> khList = new ArrayList<>();
    private MyKhAdapter adapter;
    int page = 1;
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("我的粉丝");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nomessage = findViewById(R.id.nomessage);
        list = findViewById(R.id.loglist);
        adapter = new MyKhAdapter(this, khList);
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
        // onCreate sends no request, so the first load also happens here. Resetting to 1 makes the
        // reply replace any rows already shown.
        page = 1;
        show_button();
    }

    private void show_button() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        new HTTPSUtils(this).post(HttpToPc.mem_khlist, Utils.sign(map), mHandler);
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
                            khList.clear();
                        }
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            Kh kh = new Kh();
                            kh.setName(jo.getString("nickname"));
                            kh.setPhone(jo.getString("phone"));
                            kh.setTime(jo.getString("addtime"));
                            // The labels are built here. For example, push_num 3 and teammemnum 12
                            // become "直推:3  " and "团队:12".
                            kh.setPush_num("直推:" + jo.getString("push_num") + "  ");
                            kh.setTeammemnum("团队:" + jo.getString("teammemnum"));
                            khList.add(kh);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                    }
                    // Evaluated after a success or a non-zero code, so an error with no rows shows
                    // the empty-state text.
                    nomessage.setVisibility(khList.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, after a success, a non-zero code or an exception.
                    list.setLoadCompleted();
                }
            }
        }
    };
}
