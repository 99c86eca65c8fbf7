/*
 * Shows a grid of areas fetched from the server for the "type" carried by the launching intent,
 * and opens BackMoneyMemActivity for the area the user taps. initView starts meminfo, whose OkHttp
 * callback hands the raw reply to mHandler on the main thread; mHandler fills areaList, binds the
 * grid and installs the tap handler. Areas marked "是" first ask for a password, which mimayazheng
 * posts to the server, and mHandler2 opens the next screen only when the server answers code "0".
 * The tapped area passes between these steps through chosenArea, so that field must be set before
 * mimayazheng runs.
 */
package com.nortetix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.nortetix.adapter.BackMoneyAreaMemAdapter;
import com.nortetix.dialog.CommonDialog_yazheng;
import com.nortetix.entity.Area;
import com.nortetix.http.HttpToPc;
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

public class BackMoneyAreaMemActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title, btn_one, btn_two;
    private ImageView back;
    /**
     * Preferences file name; meminfo and mimayazheng spell the same name out literally, so all
     * three reads use one file.
     */
    private static final String PREFS_NAME = "MyUserInfo";//文件名
    private MyApplication myApp = MyApplication.getInstance();
    private BackMoneyAreaMemAdapter adapter;
    private GridView shopgood;
    private List<Area> areaList = new ArrayList<>();
    /**
     * Holds two values in turn: onCreate stores the saved "userid", but each request first
     * overwrites it with the saved "token", so the usertoken header carries the token.
     */
    private String userid;
    private TextView isshow;
    /**
     * Area whose password the user confirmed. It is written in the dialog callback just before
     * mimayazheng and read again by mHandler2 when the reply arrives, so a second confirmation
     * before that reply changes the areaid that opens the next screen.
     */
    private Area chosenArea = new Area();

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
        title.setText("选择区域");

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
        isshow = (TextView) findViewById(R.id.isshow);
        // The launching intent must carry a "type" extra; without one, getStringExtra returns null
        // and the equals call throws. The isshow label is visible only for type "1".
        if (getIntent().getStringExtra("type").equals("1")) {
            isshow.setVisibility(View.VISIBLE);
        } else {
            isshow.setVisibility(View.GONE);
        }
        // The request starts only after shopgood is looked up, because the reply handler sets the
        // adapter on that view.
        meminfo();
    }

    @Override
    public void onClick(View v) {
        // 在这里可以按需要处理多个View的点击事件
        int id = v.getId();
        // Only the back arrow is handled; btn_one and btn_two are hidden, and clicks on them reach
        // this method but do nothing.
        if (id == R.id.back) {
            finish();
        }
    }

    /**
     * Posts the intent's type to the area endpoint without blocking; all UI work waits for
     * mHandler to receive the reply as what 100.
     */
    private void meminfo() {
        String URL = myApp.getNewURL() + HttpToPc.area;
        Map<String, String> logins = new HashMap<>();
        logins.put("type", getIntent().getStringExtra("type"));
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
                // A network failure is only printed. No message reaches mHandler, so the grid
                // stays empty and the user sees no error.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread. The body is read into a string here and handed
                // to mHandler, because the grid may only be changed on the main thread.
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Built in a field initializer, so the no-argument Handler binds to the looper of the thread
     * creating the activity (the main thread), and handleMessage runs there.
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
                    // The reply must contain "code" and "messgin"; a missing key throws
                    // JSONException, which is caught below, and then nothing is shown.
                    String code = jsonobject.getString("code");
                    String messgin = jsonobject.getString("messgin");
                    if (code.equals("0")) {
                        // Clearing first keeps a repeated load from adding duplicates.
                        areaList.clear();
                        JSONArray data = jsonobject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Area area = new Area();
                            area.setAreaid(obj.getString("areaid"));
                            area.setAreaname(obj.getString("area"));
                            // Areas with no is_jm key count as unprotected. For example,
                            // {"areaid":"7","area":"A"} gets isjiami "否", so a tap opens
                            // BackMoneyMemActivity directly with areaid "7".
                            if (obj.has("is_jm")) {
                                area.setIsjiami(obj.getString("is_jm"));
                            } else {
                                area.setIsjiami("否");
                            }
                            areaList.add(area);
                        }
                        // The adapter is bound only after the loop, so a reply with a bad entry
                        // leaves the grid unbound.
                        adapter = new BackMoneyAreaMemAdapter(BackMoneyAreaMemActivity.this, areaList);
                        shopgood.setAdapter(adapter);
                        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                // Both branches of this type check run the same steps; only
                                // isjiami "是" brings up the password dialog.
                                if (getIntent().getStringExtra("type").equals("0")) {
                                    if (areaList.get(position).getIsjiami().equals("是")) {
                                        CommonDialog_yazheng dialog = new CommonDialog_yazheng(BackMoneyAreaMemActivity.this, R.style.dialogno, new CommonDialog_yazheng.OnCloseListener() {
                                            @Override
                                            public void onClick(Dialog dialog, boolean confirm, String mima) {
                                                if (confirm) {
                                                    // position is captured by the callback, so the area
                                                    // is taken from areaList only when the user
                                                    // confirms; the dialog is dismissed whether or not
                                                    // they confirm.
                                                    chosenArea = areaList.get(position);
                                                    mimayazheng(mima);
                                                }
                                                dialog.dismiss();
                                            }
                                        }).setTitle("密码验证");
                                        dialog.show();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(BackMoneyAreaMemActivity.this, BackMoneyMemActivity.class);
                                        intent.putExtra("type", getIntent().getStringExtra("type"));
                                        intent.putExtra("areaid", areaList.get(position).getAreaid());
                                        // REORDER_TO_FRONT brings an existing BackMoneyMemActivity
                                        // instance forward instead of creating one. That instance
                                        // does not override onNewIntent, so its getIntent still
                                        // returns the extras from its first launch.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    }
                                } else {
                                    if (areaList.get(position).getIsjiami().equals("是")) {
                                        CommonDialog_yazheng dialog = new CommonDialog_yazheng(BackMoneyAreaMemActivity.this, R.style.dialogno, new CommonDialog_yazheng.OnCloseListener() {
                                            @Override
                                            public void onClick(Dialog dialog, boolean confirm, String mima) {
                                                if (confirm) {
                                                    chosenArea = areaList.get(position);
                                                    mimayazheng(mima);
                                                }
                                                dialog.dismiss();
                                            }
                                        }).setTitle("密码验证");
                                        dialog.show();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(BackMoneyAreaMemActivity.this, BackMoneyMemActivity.class);
                                        intent.putExtra("type", getIntent().getStringExtra("type"));
                                        intent.putExtra("areaid", areaList.get(position).getAreaid());
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    } else {
                        // Any code other than "0" shows the server's messgin text and leaves the
                        // grid unchanged.
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends the chosen area's id and the typed password to the password-check endpoint; chosenArea
     * must already hold the tapped area, since its areaid is read here.
     */
    private void mimayazheng(String mima) {
        String URL = myApp.getNewURL() + HttpToPc.pd_area_pwd;
        Map<String, String> logins = new HashMap<>();
        logins.put("areaid", chosenArea.getAreaid());
        logins.put("pwd", mima);
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> stringStringEntry : logins.entrySet()) {
            // the password value is masked in the log
            Log.i("参数:", stringStringEntry.getKey() + ":" + ("pwd".equals(stringStringEntry.getKey()) ? "***" : stringStringEntry.getValue()));
            // Form fields follow HashMap iteration order, so the server cannot depend on areaid
            // coming before pwd.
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
                // The reply goes to mHandler2 rather than mHandler; this keeps it apart from the
                // area-list reply, which uses the same what value of 100.
                mHandler2.sendMessage(message);
            }
        });
    }

    private Handler mHandler2 = new Handler() {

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
                    // Code "0" means the password was accepted. Both branches then build the same
                    // intent, using chosenArea's id as read at this moment and forwarding the type
                    // unchanged.
                    if (code.equals("0")) {
                        if (getIntent().getStringExtra("type").equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(BackMoneyAreaMemActivity.this, BackMoneyMemActivity.class);
                            intent.putExtra("type", getIntent().getStringExtra("type"));
                            intent.putExtra("areaid", chosenArea.getAreaid());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BackMoneyAreaMemActivity.this, BackMoneyMemActivity.class);
                            intent.putExtra("type", getIntent().getStringExtra("type"));
                            intent.putExtra("areaid", chosenArea.getAreaid());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }

                    } else {
                        // A rejected password shows the server message, and the user stays on the
                        // area grid and can tap again.
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
