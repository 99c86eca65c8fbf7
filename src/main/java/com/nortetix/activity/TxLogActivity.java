/*
 * Paged list of the member's withdrawal records, 20 per request. Each resume resets page to 1 and
 * requests it. Reaching the list end calls loadMore, which waits 1000 ms, raises page and requests
 * again. show_button posts the signed page query. Its callback forwards the body as what=100, or a
 * failure as what=101, to mHandler1 on the UI thread. mHandler1 turns each record into a Log row
 * in logList, which the adapter displays.
 */
package com.nortetix.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.TxLogAdapter;
import com.nortetix.entity.Log;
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

public class TxLogActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView back;
    private TextView title, btn_one, btn_two,cantuan,zhitui,lingdao,all;
   private TextView wzfh;
    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";


    private String userid;
    private TxLogAdapter adapter;
    /**
     * The same list object is handed to the adapter. The handler changes it in place and then
     * calls notifyDataSetChanged, so it is never replaced.
     */
    private List<Log> logList = new ArrayList<>();
    private LoadingView loadView;
    private LoadMoreListView list;
    private LinearLayout nomessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_log);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Utils.fullScreen(this);
        myApp.addActivity(this);
        userid = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("userid", "");
        title = (TextView) findViewById(R.id.title);
        title.setText("提现明细");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        wzfh = (TextView) findViewById(R.id.wzfh);
        wzfh.setOnClickListener(this);
        cantuan = (TextView) findViewById(R.id.cantuan);
        cantuan.setOnClickListener(this);
        lingdao = (TextView) findViewById(R.id.lingdao);
        lingdao.setOnClickListener(this);
        zhitui = (TextView) findViewById(R.id.zhitui);
        zhitui.setOnClickListener(this);
        all = (TextView) findViewById(R.id.all);
        all.setOnClickListener(this);
        list = (LoadMoreListView) findViewById(R.id.loglist);
        nomessage = (LinearLayout) findViewById(R.id.nomessage);
        loadView = (LoadingView) findViewById(R.id.loadView);
        loadView.setLoadingText("加载中...");
        adapter = new TxLogAdapter(this, logList);
        list.setAdapter(adapter);
        // LoadMoreListView calls this listener, and loadMore delays and then requests the next
        // page.
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
    }

    /**
     * Waits 1000 ms, then requests the next page. The page number is raised before the request, and
     * a request that fails takes it back.
     */
    private void loadMore() {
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
        // Resetting to 1 makes the next success clear old rows. Coming back to the screen
        // therefore reloads from the first page instead of appending.
        page = 1;
        show_button();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the page held in page at call time. It is called from onResume and from loadMore,
     * and the result is handled by mHandler1.
     */
    private void show_button() {


        String URL = myApp.getNewURL() + HttpToPc.memgetmoneyrec_list;

        Map<String, String> item = new HashMap<String, String>();
        item.put("page", page + "");
        item.put("limit", limit + "");
        item.put("timestamp", System.currentTimeMillis() / 1000 + "");
        // Signs page, limit and timestamp before "sign" is added; the resulting value becomes the
        // fourth form field.
        String signStr = MD5.md5(Utils.getSign(Utils.toUpperKey(item)) + Utils.yanzheng());
        item.put("sign", signStr);
        String token = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : item.entrySet()) {
            android.util.Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body)
                .url(URL)
                .addHeader("usertoken", token)
                .build();

        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Failure sends what=101 with no body, so mHandler1 can end the loading state and
                // step page back.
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

    /**
     * Runs on the UI thread. It handles a server reply (100) or a network failure (101).
     */
    private Handler mHandler1 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((msg.what == 100)) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    if (object.getString("code").equals("0")) {
                        nomessage.setVisibility(View.GONE);
                        // Only the first page clears the list; later pages append. After three
                        // pages (60 rows), a resume resets page to 1 and these 60 rows are
                        // replaced by the new first 20.
                        if (page == 1) {
                            logList.clear();
                        }
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Log log = new Log();
                            log.setOper_date(obj.getString("gettime"));
                            log.setScore(obj.getString("getmoeny"));
                            log.setId(obj.getString("getmoneyrecid"));
                            // When "shopname" is present, "loginphone" is required as well. A
                            // missing required key in any record throws, ends the loop and goes to
                            // the catch below.
                            if (obj.has("shopname")){
                                log.setOper_type("提现" + " | " + obj.getString("shopname") + " | " + obj.getString("loginphone") + "[复制]");
                                log.setFromUser(obj.getString("loginphone"));
                            }else{
                                log.setOper_type("提现");
                                log.setFromUser("");
                            }
                            // "kfphone" is optional; without it the row gets an empty string.
                            if (obj.has("kfphone")){
                                log.setKfphone(obj.getString("kfphone"));
                            }else{
                                log.setKfphone("");
                            }
                            log.setFlag(obj.getString("vtype"));
                            log.setBefore_Score(obj.getString("before_score"));
                            log.setAfter_Score(obj.getString("after_score"));
                            log.setOutDesc(obj.getString("remarks"));
                            logList.add(log);
                        }
                        adapter.notifyDataSetChanged();
                        list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(getApplicationContext(), object.getString("messgin"));
                        list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                        // On a server error, the empty-state view appears only when no rows are
                        // loaded yet; rows already shown stay visible.
                        if (logList.size() == 0) {
                            nomessage.setVisibility(View.VISIBLE);
                        } else {
                            nomessage.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 101) {
                list.setLoadCompleted();
                loadView.setVisibility(View.GONE);
                // page never drops below 1. For example, loadMore raises 2 to 3, the request
                // fails, page goes back to 2, and the next scroll asks for 3 again.
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }

        }
    };
    /**
     * page is 1-based. limit is sent as the page size on every request.
     */
    int page = 1, limit = 20;
}
