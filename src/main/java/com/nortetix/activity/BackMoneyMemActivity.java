/*
 * Lists entries returned by the server for the launching intent's "type" and opens a follow-up
 * screen for the one tapped. initView calls meminfo1, which posts the type and the app's version
 * code; the OkHttp callback passes the reply to mHandler on the main thread. mHandler rebuilds
 * userList from it, binds the grid and installs the tap handler. Type "1" opens TxActivity and
 * type "0" opens ZrActivity, each receiving the tapped User as a serializable extra and a
 * timestamp in seconds; any other type opens nothing.
 */
package com.nortetix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.BackMoneyMemAdapter;
import com.nortetix.entity.Area;
import com.nortetix.entity.User;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.Common;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackMoneyMemActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title, btn_one, btn_two;
    private ImageView back;
    private static final String PREFS_NAME = "MyUserInfo";//文件名
    private MyApplication myApp = MyApplication.getInstance();
    private BackMoneyMemAdapter adapter;
    private GridView shopgood;
    private List<User> userList = new ArrayList<>();
    private List<Area> areaList=new ArrayList<>();
    /**
     * Holds the saved "userid" after onCreate and the saved "token" once meminfo1 runs; only the
     * token is sent, as the usertoken header.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_getbackmoneymem);
        Utils.fullScreen(this);
        SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = sp.getString("userid", "");
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化组件,尽量早一些，比如在onCreate ()方法中调用initView()
     */
    private void initView() {
        //自定义标题
        title = (TextView) findViewById(R.id.title);
        title.setText("选择");

        //自定义按钮
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_one.setOnClickListener(this);

        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        btn_two.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        shopgood = (GridView) findViewById(R.id.shopgood);
        // The request starts after shopgood is looked up, because the reply handler binds the
        // adapter to it.
        meminfo1();
    }


    @Override
    public void onClick(View v) {
        // 在这里可以按需要处理多个View的点击事件
        int id = v.getId();
        // Only the back arrow is handled; the two title buttons are hidden, and clicks on them do
        // nothing here.
        if (id == R.id.back) {
            finish();
        }
    }

    private void meminfo() {
        String URL = myApp.getNewURL() + HttpToPc.area;
        Map<String, String> logins = new HashMap<>();
        logins.put("type",getIntent().getStringExtra("type"));
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> stringStringEntry : logins.entrySet()) {
            Log.i("参数:", stringStringEntry.getKey() + ":" + stringStringEntry.getValue());
            builder.add(stringStringEntry.getKey(), stringStringEntry.getValue().toString());
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().post(body).url(URL).addHeader("usertoken", userid).build();
        OkHttpClient client = new HTTPSUtils(this).getInstance();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler4.sendMessage(message);
            }
        });
    }

    private Handler mHandler4 = new Handler() {

        @SuppressLint({"HandlerLeak", "DefaultLocale"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String result_str = msg.obj.toString();
                    result_str = Utils.nullToempty(result_str);
                    JSONObject jsonobject = new JSONObject(result_str);
                    System.out.println(result_str);
                    String code = jsonobject.getString("code");
                    String messgin = jsonobject.getString("messgin");
                    if (code.equals("0")) {
                        areaList.clear();
                        JSONArray data = jsonobject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Area area = new Area();
                            area.setAreaid(obj.getString("areaid"));
                            area.setAreaname(obj.getString("area"));
                            if (obj.has("is_jm")) {
                                area.setIsjiami(obj.getString("is_jm"));
                            } else {
                                area.setIsjiami("否");
                            }
                            areaList.add(area);
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Builds and queues the list request. The intent must carry "type", or the later equals checks
     * in the tap handler throw.
     */
    private void meminfo1() {
        int vercode = Common.getVerCode(getApplicationContext());
        System.out.println("vercode:" + vercode);
        String URL = myApp.getNewURL() + HttpToPc.sp_list;
        Map<String, String> logins = new HashMap<>();
        logins.put("type",getIntent().getStringExtra("type"));
        // The version code is an int, and + "" turns it into text because form fields take only
        // strings.
        logins.put("vercode", vercode + "");
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> stringStringEntry : logins.entrySet()) {
            Log.i("参数:", stringStringEntry.getKey() + ":" + stringStringEntry.getValue());
            builder.add(stringStringEntry.getKey(), stringStringEntry.getValue().toString());
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().post(body).url(URL).addHeader("usertoken", userid).build();
        OkHttpClient client = new HTTPSUtils(this).getInstance();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only printed; mHandler never runs, so the grid stays empty and no
                // error is shown.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; the body is read here and posted to the main
                // thread, where the grid can be changed.
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Field-initialized, so the no-argument Handler binds to the main thread's looper and
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {

        @SuppressLint({"HandlerLeak", "DefaultLocale"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String result_str = msg.obj.toString();
                    result_str = Utils.nullToempty(result_str);
                    JSONObject jsonobject = new JSONObject(result_str);
                    System.out.println(result_str);
                    // A reply missing "code" or "messgin" throws JSONException, which is caught
                    // below, and nothing is bound.
                    String code = jsonobject.getString("code");
                    String messgin = jsonobject.getString("messgin");
                    if (code.equals("0")) {
                        // Cleared before refilling so a repeated reply does not add duplicate
                        // rows.
                        userList.clear();
                        JSONArray data = jsonobject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            User user = new User();
                            // JSON keys do not map onto User setters by name: sp_id goes to id,
                            // memname to name, bankcard to bankcode, branchbank to khh, loginphone
                            // to phone and shopname to linkman. Every key must be present, or
                            // getString throws and this reply binds no adapter.
                            user.setId(obj.getString("sp_id"));
                            user.setBank(obj.getString("bank"));
                            user.setName(obj.getString("memname"));
                            user.setBankcode(obj.getString("bankcard"));
                            user.setKhh(obj.getString("branchbank"));
                            user.setPhone(obj.getString("loginphone"));
                            user.setLinkman(obj.getString("shopname"));
                            userList.add(user);
                        }
                        adapter = new BackMoneyMemAdapter(BackMoneyMemActivity.this, userList);
                        shopgood.setAdapter(adapter);
                        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The type is read from the launching intent at tap time, so it
                                // matches the type meminfo1 sent.
                                if (getIntent().getStringExtra("type").equals("1")) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // putSerializable requires User to implement Serializable,
                                    // which is what lets the whole record travel in the intent.
                                    bundle.putSerializable("user", userList.get(position));
                                    intent.putExtras(bundle);
                                    // Only the TxActivity path sets txflag "fws", and it does not
                                    // forward the type extra.
                                    intent.putExtra("txflag", "fws");
                                    // Integer division drops the milliseconds, so the value is
                                    // whole seconds as text; for example, 12,345 ms gives "12".
                                    intent.putExtra("time", (System.currentTimeMillis() / 1000) + "");
                                    intent.setClass(BackMoneyMemActivity.this,TxActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                } else if (getIntent().getStringExtra("type").equals("0")) {
                                    Intent intent = new Intent();
                                    // ZrActivity receives the type and the same seconds timestamp,
                                    // but no txflag.
                                    intent.putExtra("type", getIntent().getStringExtra("type"));
                                    intent.putExtra("time", (System.currentTimeMillis() / 1000) + "");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("user", userList.get(position));
                                    intent.putExtras(bundle);
                                    intent.setClass(BackMoneyMemActivity.this,ZrActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // A nonzero code shows the server's messgin text and leaves the grid
                        // unchanged.
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
