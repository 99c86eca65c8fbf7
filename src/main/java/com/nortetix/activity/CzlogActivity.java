/*
 * Shows a paged log list with a load-more footer: onCreate binds a ZrLogAdapter to logList and
 * hooks the list's load-more callback. onResume resets page to 1 and calls show_button, and
 * loadMore waits one second on the main thread before incrementing page and calling show_button
 * again. page and limit hold the paging position shared by these paths.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.R;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ZrLogAdapter;
import com.nortetix.entity.Log;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class CzlogActivity extends AppCompatActivity implements View.OnClickListener{
    private static final  String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private TextView wzfh,cantuan,lingdao,zhitui,all;
    private List<Log> logList = new ArrayList<Log>();
    private LoadMoreListView list;
    private LoadingView loadView;
    private ZrLogAdapter adapter;
    private LinearLayout nomessage;
    private String userid;

    /**
     * One-based page number, reset to 1 on every resume and increased by one per load-more.
     */
    int page = 1;
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zrrz_new);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Utils.fullScreen(this);
        // Passes this activity to MyApplication.addActivity.
        myApp.addActivity(this);
        userid = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userid","");
        findViewById(R.id.back).setOnClickListener(this);
        wzfh = (TextView)findViewById(R.id.wzfh);
        wzfh.setOnClickListener(this);
        cantuan = (TextView)findViewById(R.id.cantuan);
        cantuan.setOnClickListener(this);
        lingdao = (TextView)findViewById(R.id.lingdao);
        lingdao.setOnClickListener(this);
        zhitui = (TextView)findViewById(R.id.zhitui);
        zhitui.setOnClickListener(this);
        all = (TextView)findViewById(R.id.all);
        all.setOnClickListener(this);
        list = (LoadMoreListView) findViewById(R.id.loglist);
        nomessage = (LinearLayout)findViewById(R.id.nomessage);
        loadView = (LoadingView) findViewById(R.id.loadView);
        loadView.setLoadingText("加载中...");
        adapter = new ZrLogAdapter(CzlogActivity.this, logList);
        list.setAdapter(adapter);
        // LoadMoreListView calls onloadMore, which defers to loadMore rather than fetching
        // directly.
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
    }

    private void loadMore() {
        // The Handler is created on the main thread, so the delayed Runnable also runs there and
        // page is only changed on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Incremented just before show_button so the next call sees the new page.
                page++;
                show_button();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting before show_button makes each return to the screen start again from the first
        // page.
        page = 1;
        show_button();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void show_button(){

    }

    /**
     * Parses a decimal string, falling back to defaultValue for null or empty input or anything
     * Double.parseDouble rejects; ("12.5", 0) gives 12.5, ("abc", 0) gives 0.0 and (null, 1.0)
     * gives 1.0.
     */
    public static double convertToDouble(String number, double defaultValue) {
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        try {
            // parseDouble ignores leading and trailing whitespace and accepts "NaN" and
            // "Infinity", so " 3 " yields 3.0 rather than the default.
            return Double.parseDouble(number);
        } catch (Exception e) {      }
        return defaultValue;
    }
}
