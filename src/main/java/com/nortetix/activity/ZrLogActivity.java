/*
 * Shows a paged list of payment records fetched from the server, each turned into a Log row for
 * ZrLogAdapter. onResume resets to page 1 and calls show_button, and the list's load-more callback
 * goes through loadMore, which raises page and calls show_button again. show_button posts a signed
 * form request with the stored token, and the OkHttp callback passes the body or a failure to
 * mHandler1. mHandler1 parses the JSON into logList, refreshes the adapter and decides whether the
 * empty placeholder is shown.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ZrLogAdapter;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZrLogActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";
    private String userid;
    private ImageView back;
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private TextView wzfh,cantuan,lingdao,zhitui,all;
    private ZrLogAdapter adapter;
    private LoadMoreListView list;
    private LinearLayout nomessage;
    private List<Log> logList = new ArrayList<>();
    private LoadingView loadView;
    private MyApplication myApp= MyApplication.getInstance();
    /**
     * Current page, shared by loadMore, onResume, show_button and mHandler1; it starts at 1, rises
     * by one per load-more and drops back by one when a load-more request fails.
     */
    int page=1;//页码
    int limit=20;//每页条数
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_log);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Utils.fullScreen(this);
        myApp.addActivity(this);
        userid=getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userid", "");

        title = (TextView) findViewById(R.id.title);
        title.setText("预购明细");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        wzfh=(TextView)findViewById(R.id.wzfh);
        cantuan=(TextView)findViewById(R.id.cantuan);
        lingdao=(TextView)findViewById(R.id.lingdao);
        zhitui=(TextView)findViewById(R.id.zhitui);
        all=(TextView)findViewById(R.id.all);
        wzfh.setOnClickListener(this);
        cantuan.setOnClickListener(this);
        lingdao.setOnClickListener(this);
        zhitui.setOnClickListener(this);
        all.setOnClickListener(this);
        list = (LoadMoreListView) findViewById(R.id.loglist);
        nomessage=(LinearLayout)findViewById(R.id.nomessage);
        loadView = (LoadingView) findViewById(R.id.loadView);
        loadView.setLoadingText("加载中...");
        adapter = new ZrLogAdapter(ZrLogActivity.this,logList);
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });


    }

    private void loadMore() {
        // The next page is fetched one second after the list asks for more; page is raised inside
        // the delayed task, so a failed request lowers it again in mHandler1 and the same page is
        // asked for next time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                show_button();


            }
        }, 1000);
    }





    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen reloads from the first page; because mHandler1 clears logList
        // when page is 1, the reload replaces the rows instead of appending.
        page = 1;
        show_button();
    }





    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * Built with no Looper argument while the activity is constructed, so it runs on the main
     * thread and may touch views; what 100 carries a response body string, what 101 marks a
     * network failure.
     */
    private Handler mHandler1 = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json=new JSONObject(msg.obj.toString());
                    String state=json.getString("code");
                    // Only code "0" fills the list; any other code shows the messgin text and
                    // leaves logList unchanged.
                    if(state.equals("0")){
                        nomessage.setVisibility(View.GONE);
                       // On page 1 the old rows are dropped before adding; later pages append to
                       // what is already there.
                       if(page==1){
                           logList.clear();


                       }

                        JSONArray array = json.getJSONArray("data");

                        for (int i=0;i<array.length();i++){

                                // submitdate, paymoney, payrecid and vtype are read with
                                // getString, so a record missing any of them throws and ends
                                // parsing in the catch, while kfphone and remarks fall back to an
                                // empty string.
                                JSONObject jo=array.getJSONObject(i);
                                Log zlog=new Log();
                                zlog.setOper_date(jo.getString("submitdate"));
                                zlog.setScore(jo.getString("paymoney"));
                                zlog.setId(jo.getString("payrecid"));
                                // The shop name and login phone are added to the label only when
                                // shopname is present and is neither empty nor the text "null"; in
                                // that branch loginphone must also exist, or getString throws.
                                if(jo.has("shopname")) {
                                    if(jo.getString("shopname").equals("")||jo.getString("shopname").equals("null")) {
                                        zlog.setOper_type("预购");
                                    }else{
                                        zlog.setOper_type("预购 | "+jo.getString("shopname")+" | "+jo.getString("loginphone"));
                                    }
                                }else{
                                    zlog.setOper_type("预购");
                                }
                                zlog.setFlag(jo.getString("vtype"));

                            if(jo.has("kfphone")) {
                                zlog.setKfphone(jo.getString("kfphone"));
                            }else{
                                    zlog.setKfphone("");
                                }
                                if(jo.has("remarks")) {
                                    zlog.setOutDesc(jo.getString("remarks"));
                                }else{
                                    zlog.setOutDesc("");
                                }
                                logList.add(zlog);

                        }
                      
                        adapter.notifyDataSetChanged();
                        list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                    }else {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                        list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                        // With an error code the placeholder appears only if nothing is loaded
                        // yet, so an error on a later page keeps the rows already shown.
                        if(logList.size()==0){
                            nomessage.setVisibility(View.VISIBLE);
                        }else{
                            nomessage.setVisibility(View.GONE);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 101) {
                list.setLoadCompleted();
                loadView.setVisibility(View.GONE);
                // Page 1 is never lowered; if a load-more for page 3 fails, page goes back to 2
                // and the next loadMore asks for page 3 again.
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };


    private void show_button() {


        String url= myApp.getNewURL()+ HttpToPc.mempayrec;




        Map map = new HashMap();
        map.put("page", page+"");
        map.put("limit", limit+"");
        map.put("timestamp", (System.currentTimeMillis() / 1000) + "");
        // The sign is built from page, limit and timestamp through Utils.getSign and
        // Utils.toUpperKey, then hashed with MD5 after Utils.yanzheng() is appended; it is
        // computed before sign is put in the map, so it never covers itself.
        String sign = Utils.getSign(Utils.toUpperKey(map));
        map.put("sign", MD5.md5(sign+Utils.yanzheng()));
        //读取token
        String token = MyApplication.getAppContext().getSharedPreferences(
                "MyUserInfo", MODE_PRIVATE).getString("token", "");

        RequestBody requestBody;
        FormBody.Builder builder = new FormBody.Builder();
        Iterator entries = map.entrySet().iterator();
        Map.Entry entry;
        String name = "";
        String value = "";
        // Each map entry becomes one form field and is also written to logcat; every key and value
        // put above is a String, so the casts hold.
        while (entries.hasNext()) {
            entry = (Map.Entry) entries.next();
            name = (String) entry.getKey();
            android.util.Log.i("参数:",name+":"+(String) entry.getValue());
            value = (String) entry.getValue();
            builder.add(name, value.toString());
        }
        requestBody = builder.build();



        // The token saved under MyUserInfo goes in the usertoken header, as an empty string when
        // none is stored.
        final Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("usertoken",token)
                .build();


        HTTPSUtils httpsUtils = new HTTPSUtils(ZrLogActivity.this);
        OkHttpClient okHttpClient = httpsUtils.getInstance();

        // Callbacks run on an OkHttp thread. onResponse therefore hands the body to mHandler1
        // instead of updating views directly. onFailure prints the error and sends 101, on which
        // mHandler1 ends the loading and takes the page back.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler1.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                android.os.Message msg = new android.os.Message();
                // Any HTTP status reaches this method, so it is sent as what 100 and judged only
                // by the JSON code.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler1.sendMessage(msg);


            }

        });

    }


}
