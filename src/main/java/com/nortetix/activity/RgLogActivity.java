/*
 * Shows the participation records of one item passed in the launching Intent as a Serializable
 * extra under "good". onCreate sets the title from that item, binds RgLogAdapter to logList and
 * calls show_button(), which posts the item id with a timestamp and an MD5 sign. The OkHttp
 * callback hands the body to mHandler1 on the main thread. On code "0" it rebuilds logList with
 * each record's date and a success or failure label and hides the loading view. Otherwise it shows
 * the empty-state layout.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.RgLogAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RgLogActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private ImageView back;
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;

    private LinearLayout nomessage;


    private LoadingView loadView;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then
     * notifyDataSetChanged is called.
     */
    private List<Log> logList = new ArrayList<Log>();
    private RgLogAdapter adapter;
    private String userid;

    private ListView list;

    /**
     * Replaced in onCreate by the Intent extra; the title and show_button() read that object, so
     * the extra must be present.
     */
    Good good = new Good();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rg_log);
        //如果有标题栏使用这个代码
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Utils.fullScreen(this);
        myApp.addActivity(this);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings.getString("userid", "");
        good = (Good) getIntent().getSerializableExtra("good");

        title = (TextView) findViewById(R.id.title); //查找XML中TextView定义的标题控件
        title.setText(good.getName()+"参与明细");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back); //查找XML返回按钮
        back.setOnClickListener(this); //点击事件为类名本身

        list = (ListView) findViewById(R.id.loglist); //查找XML列表控件

        nomessage = (LinearLayout) findViewById(R.id.nomessage); // 暂无信息显示控件

        //加载进度条控件
        loadView = (LoadingView) findViewById(R.id.loadView);
        loadView.setLoadingText("加载中...");

        // The adapter is bound to the still-empty list before the request starts, so nothing shows
        // behind the loading view until data arrives.
        adapter = new RgLogAdapter(this, logList);
        list.setAdapter(adapter);

        show_button();
    }

    public void onResume() {
        super.onResume();
    }


    public void onClick(View v) {
        // 处理点击事件
        switch (v.getId()) {
            case R.id.back:
                RgLogActivity.this.finish(); //销毁本页面
                break;
            default:
                break;
        }
    }


    //查询参与明细
    private void show_button() {
        String url = myApp.getNewURL() + HttpToPc.cycle_join_log;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cycleid", good.getId());    //编号
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign covers cycleid and timestamp; Utils.yanzheng() is appended before hashing with
        // MD5.
        params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        String token = settings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> vo : params.entrySet()) {
            // Fully qualified because the name Log in this file refers to the imported
            // com.nortetix.entity.Log.
            android.util.Log.i("参数:", vo.getKey() + ":" + vo.getValue());
            builder.add(vo.getKey(), vo.getValue().toString());
        }
        FormBody formBody = builder.build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("usertoken", token)
                .build();
        OkHttpClient client = new HTTPSUtils(RgLogActivity.this).getInstance();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The handler hides loadView and says that the network failed.
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler1.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler1.sendMessage(message);
            }
        });
    }

    //处理数据
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    // A body that is not JSON or lacks code throws into the catch, which leaves
                    // the loading view visible.
                    JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
                    String value = jsonObject1.getString("code");
                    if (value.equals("0")) {
                        nomessage.setVisibility(View.GONE);

                        // Clearing first makes each successful reply replace the list rather than
                        // append to it.
                        logList.clear();

                        JSONArray jsonArray = jsonObject1.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Log log = new Log();

                            log.setOper_date(jsonObject.getString("create_date"));
                            // Only an is_success of exactly "0" is labelled 失败; any other value,
                            // including an empty string, is labelled 成功.
                            if (jsonObject.getString("is_success").equals("0"))
                                log.setScore("失败");
                            else
                                log.setScore("成功");

                            logList.add(log);
                        }
                        adapter.notifyDataSetChanged();

                        // The empty-state layout stays hidden on code "0" even when data is an
                        // empty array.
                        loadView.setVisibility(View.GONE);

                    } else {
                        loadView.setVisibility(View.GONE);
                        nomessage.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 101) {
                // On a failed request the loading view is hidden and nomessage is left as it was.
                loadView.setVisibility(View.GONE);
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };
}
