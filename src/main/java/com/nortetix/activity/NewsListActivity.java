/*
 * Shows a two-tab message list, meetings and announcements, loaded from the server. onCreate wires
 * the views and the radio group, then calls NewsType for the default type. Each tab change sets
 * type and calls NewsType again. NewsType posts a form with new_type and the stored token, numbers
 * the request, and the OkHttp callback, on a background thread, hands the reply body to mHandler
 * on the main thread. The handler drops replies that are not the latest, parses the JSON and
 * refills datas, which the adapter and the item-click listener share. Tapping an item opens
 * NewsActivity with that NewsData.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.NewAdapter;
import com.nortetix.entity.NewsData;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.MyHorizontalNavigationBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *   消息中心
 */

public class NewsListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title,btn_one,btn_two;



    private ListView list_new;
    private NewAdapter newAdapter;
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Shared by the adapter and the click listener; the handler refills it in place and never
     * reassigns it, so both keep seeing the same list.
     */
    private List<NewsData> datas = new ArrayList<>();


    private MyHorizontalNavigationBar mHorizontalNavigationBar;
    public RadioGroup radioGroup1;
    RadioButton tab6,tab7;
    /**
     * The current tab's type: it is sent as new_type and also read by the handler when it builds
     * each item's date.
     */
    private String type="会议";
    private static final String PREFS_NAME = "MyUserInfo";
    // Numbers the list requests; only the reply of the latest one, the current tab's, is shown.
    private int newsRequest = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_news);
        Utils.fullScreen(NewsListActivity.this);
        myApp.addActivity(this);

        title = (TextView) findViewById(R.id.title);
        title.setText("消息中心");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);


        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        list_new=  (ListView) findViewById(R.id.list_new);
        // The adapter is built here but set on the list only when a reply arrives, so the list
        // stays empty until the first reply.
        newAdapter=new NewAdapter(this, datas);
        list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent=new Intent();
                intent.setClass(NewsListActivity.this, NewsActivity.class);
                // Position i indexes datas directly, since the adapter is built over that same
                // list.
                intent.putExtra("NewsData", datas.get(i));
                startActivity(intent);

            }
        });

        tab6 = (RadioButton) findViewById(R.id.tab6);
        tab7 = (RadioButton) findViewById(R.id.tab7);
        // The listener is installed before the first load; the initial load at the next call is
        // not a check change, so it runs once, with the default type.
        clickevent();

        NewsType();


    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }


    private void clickevent() {
        radioGroup1 = (RadioGroup) findViewById(R.id.main_radio1);

        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two tab ids change type and reload; any other checked id leaves both as
                // they are.
                switch (i) {
                    case R.id.tab6:
                        tab6.setTextColor(getResources().getColor(R.color.red));
                        tab7.setTextColor(getResources().getColor(R.color.black));
                        type="会议";
                        NewsType();


                        break;

                    case R.id.tab7:
                        tab7.setTextColor(getResources().getColor(R.color.red));
                        tab6.setTextColor(getResources().getColor(R.color.black));
                        type="公告";
                        NewsType();

                        break;


                }
            }
        });
    }




    private void NewsType() {


        // The endpoint is the application's base URL plus the carousel_list path.
        String url = myApp.getNewURL() + HttpToPc.carousel_list;
        Map<String, String> p = new HashMap<>();
        p.put("new_type", type);
        SharedPreferences pref = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored token the header is still sent, carrying the empty default.
        String token = pref.getString("token", "");
        RequestBody body;
        FormBody.Builder formbodyBuild = new FormBody.Builder();
        // The map holds one entry, so the form has the single field new_type.
        for (Map.Entry<String, String> entry : p.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            formbodyBuild.add(entry.getKey(), entry.getValue().toString());
        }
        body = formbodyBuild.build();
        Request request = new Request.Builder().post(

                body).url(url).addHeader("usertoken", token).build();

        // The counter is bumped before the call is queued and captured in sent. For example, tab6
        // sends 1 and tab7 then sends 2; when reply 1 arrives its arg1 of 1 no longer equals 2, so
        // it is dropped.
        final int sent = ++newsRequest;
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(final Call call, IOException e) {

                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                Message msg = new Message();
                // The body is read here, on OkHttp's thread, because reading it is blocking I/O;
                // the handler receives a plain string.
                msg.obj = response.body().string();
                msg.what = 100;
                msg.arg1 = sent;
                // The message is sent to a handler bound to the thread that created the activity,
                // where views can be touched.
                mHandler.sendMessage(msg);

            }
        });

    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both the counter check and NewsType run on the main thread, so newsRequest is never
            // read and written at the same time.
            if (msg.what == 100 && msg.arg1 == newsRequest) {
                try {
                    String data = Utils.nullToempty(msg.obj.toString());
                    JSONObject json = new JSONObject(data);
                    System.out.println(data);


                    // getString throws if a key is missing; the catch below then leaves the list
                    // unchanged.
                    String code = json.getString("code");
                    String messgin = json.getString("messgin");
                    if (code.equals("0")) {
                        // The items are read into a list of their own first, so a reply that fails
                        // to parse leaves the shown list as it was.
                        List<NewsData> items = new ArrayList<>();
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            NewsData data1 = new NewsData();
                            data1.setId(object.getString("newsid"));
                            data1.setNewsTitle(object.getString("title"));
                            // The current type is the one the request was sent with, since the
                            // reply of an earlier tab's request is dropped. Meeting items show the
                            // range "bdate至edate", for example "2022-01-01至2022-01-03". Other
                            // items show sendtimes.
                            if(type.equals("会议")){
                                data1.setNewsDate(object.getString("bdate")+"至"+object.getString("edate"));
                            }else {
                                data1.setNewsDate(object.getString("sendtimes"));
                            }

                            data1.setTextcox(object.getString("newcontent"));
                            items.add(data1);
                        }
                        datas.clear();
                        datas.addAll(items);


                        // Setting the adapter on each reply attaches it the first time, which is
                        // what first makes the list visible.
                        list_new.setAdapter(newAdapter);
                        newAdapter.notifyDataSetChanged();

                    } else {
                        // A non-zero code empties the list and shows the server's message as a
                        // toast.
                        datas.clear();
                        list_new.setAdapter(newAdapter);
                        newAdapter.notifyDataSetChanged();
                        ToastUtil.show(getApplicationContext(), messgin);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

}
