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
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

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

/** 我的粉丝: the members who joined with the user's invite code, page by page. */
public class MyKhActivity extends AppCompatActivity {
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private LoadMoreListView list;
    private TextView nomessage;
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
                page++;
                show_button();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        show_button();
    }

    private void show_button() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");
        map.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(map)) + Utils.yanzheng()));
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        String token = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        Request request = new Request.Builder().post(builder.build())
                .url(myApp.getNewURL() + HttpToPc.mem_khlist).addHeader("usertoken", token).build();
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
                            kh.setPush_num("直推:" + jo.getString("push_num") + "  ");
                            kh.setTeammemnum("团队:" + jo.getString("teammemnum"));
                            khList.add(kh);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                    }
                    nomessage.setVisibility(khList.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    list.setLoadCompleted();
                }
            }
        }
    };
}
