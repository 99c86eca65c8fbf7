/*
 * Lists a shop's money log page by page in a load-more list. onResume sets page to 1 and calls
 * show_button, and the list's load-more callback waits one second, raises page, then calls it
 * again. show_button posts a signed form with the shop id, page and limit. mHandler1 on the main
 * thread clears the rows for page 1, appends each entry with a signed amount, and notifies the
 * adapter. A network failure lowers page again, so the next load asks for the same page.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.AllLogAdapter;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMoneyLogActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";

    private MyApplication myApp = MyApplication.getInstance();
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private ImageView back;
    private TextView wzfh;
    private TextView cantuan;
    private TextView lingdao;
    private TextView zhitui;
    private TextView all;


    private LinearLayout nomessage;

    private LoadingView loadView;

    private String userid;
    private LoadMoreListView list;
    /**
     * Rows shared with the adapter built in onCreate. The handler clears and appends to this same
     * list and then notifies, so it must not be replaced by another list.
     */
    private List<Log> logList=new ArrayList<Log>();
    private AllLogAdapter adapter;

    /**
     * page is 1-based and is the only paging state: loadMore raises it, onResume resets it, and a
     * network failure lowers it. limit is sent as the page size.
     */
    int page =1;
    int limit=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zrrz_new);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        Utils.fullScreen(this);
        myApp.addActivity(this);
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = sp.getString("userid", "");

        title = (TextView) findViewById(R.id.title);
        title.setText("明细");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        wzfh=(TextView) findViewById(R.id.wzfh);
        wzfh.setOnClickListener(this);
        cantuan=(TextView) findViewById(R.id.cantuan);
        cantuan.setOnClickListener(this);
        lingdao=(TextView) findViewById(R.id.lingdao);
        lingdao.setOnClickListener(this);
        zhitui=(TextView) findViewById(R.id.zhitui);
        zhitui.setOnClickListener(this);
        all=(TextView) findViewById(R.id.all);
        all.setOnClickListener(this);


        list = (LoadMoreListView) findViewById(R.id.loglist);
        nomessage = (LinearLayout) findViewById(R.id.nomessage);
        loadView=(LoadingView) findViewById(R.id.loadView);
        loadView.setLoadingText("加载中...");
        // The adapter is made once over logList, and later loads only change logList and notify
        // it.
        adapter = new AllLogAdapter(this,logList);
        list.setAdapter(adapter);

        // The success, error-code and network-failure branches of mHandler1 each call
        // list.setLoadCompleted to end the list's loading state.
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });

    }

    private void loadMore(){
        // execute the task
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    page++;
                    show_button();
            }
        }, 1000);
    }
    /**
     * 同一组建切换，恢复
     */
    @Override
    public void onResume() {
        // Runs after onCreate too, so this is also the first load. Setting page to 1 makes the
        // handler clear logList before adding rows, so returning to the screen refetches from the
        // start.
        super.onResume();
        page =1;
        show_button();
    }

    @Override
    public void onClick(View v)
    {
        // Only back has a case, so clicks on wzfh, cantuan, lingdao, zhitui and all match nothing
        // and do nothing.
        switch(v.getId())
        {
            case R.id.back:
                finish();
                break;

        }
    }

    //获取店铺资金明细
    private void show_button(){
        String url = myApp.getNewURL()+HttpToPc.shop_money_log;
        Map<String, String> params = new HashMap<>();
        params.put("shopid", getIntent().getStringExtra("shopid"));
        // page and limit are put before the sign is computed, so both are covered by it.
        params.put("page", ""+page);
        params.put("limit", ""+limit);
        params.put("timestamp",System.currentTimeMillis() / 1000+"");
        String signs= Utils.getSign(Utils.toUpperKey(params));
        String sign = signs+Utils.yanzheng();
        sign= MD5.md5(sign);
        params.put("sign", sign);
        SharedPreferences usertoken = MyApplication.getAppContext().getSharedPreferences("MyUserInfo",MODE_PRIVATE);

        String    token  = usertoken.getString("token", "");
//创建一个Request
        FormBody.Builder b = new FormBody.Builder();
        //添加参数，等同于表单提交
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // android.util.Log is written out in full because Log in this file is the imported
            // entity class.
            android.util.Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            b.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody requestBody = b.build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("usertoken", token)
                .build();
        HTTPSUtils httpUtils = new HTTPSUtils(this);
        //建立联系 创建请求的调度中心
        OkHttpClient okHttpClient = httpUtils.getInstance();
        //准备执行
        Call call = okHttpClient.newCall(request);
        okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Message 101 lets the main thread end the loading state and undo the page
                // increment.
                mHandler1.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler1.sendMessage(msg);

            }
        };
        //送入请求队列
        call.enqueue(callback);
    }


    private Handler mHandler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==100){
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());

                    if (jsonObject.getString("code").equals("0")) {
                        nomessage.setVisibility(View.GONE) ;
                        // Only page 1 clears the rows. Later pages append, so the list grows
                        // across load-more calls.
                        if(page==1){
                            logList.clear();
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i <jsonArray.length(); i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);

                            Log log = new Log();
                            log.setAfter_Score(json_data.getString("aft_money"));
                            log.setBefore_Score(json_data.getString("bef_money"));
                            log.setId(json_data.getString("id"));
                            log.setOper_date(json_data.getString("create_date"));
                            log.setOper_type(json_data.getString("type"));
                            // The sign in front of oper_money comes from comparing the two
                            // balances, not from type. bef_money 10 and aft_money 25 give diff 15
                            // and "+", while equal balances give 0 and fall to "-".
                            double aft = Utils.convertToDouble(json_data.getString("aft_money"), 0);
                            double be = Utils.convertToDouble(json_data.getString("bef_money"), 0);
                            double diff = aft-be;
                            if (diff>0){
                                log.setScore("+"+json_data.getString("oper_money"));
                            }else {
                                log.setScore("-"+json_data.getString("oper_money"));
                            }
                            logList.add(log);
                        }
                        adapter.notifyDataSetChanged() ;

                        list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                    }else {
                        // With a non-zero code, existing rows are kept and page is not lowered.
                        // The empty view appears only when nothing has been loaded.
                        ToastUtil.show(getApplicationContext(), jsonObject.getString("messgin"));
                        list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                        if(logList.size()==0){
                            nomessage.setVisibility(View.VISIBLE) ;
                        }else{
                            nomessage.setVisibility(View.GONE) ;
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }else if(msg.what==101){
                list.setLoadCompleted();
                loadView.setVisibility(View.GONE);
                // page is lowered only when above 1. A failed first load leaves it at 1, while a
                // failed load of page 4 returns to 3, and the next scroll asks for 4 again.
                if(page>1){
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }

    };

    /**
     * Returns defaultValue when number is null, empty or not a valid double. For example, "12.5"
     * gives 12.5 and "abc" gives defaultValue. The handler calls Utils.convertToDouble rather than
     * this method.
     */
    public static double convertToDouble(String number, double defaultValue) {
        if(TextUtils.isEmpty(number))
            return defaultValue;
        try {
            return Double.parseDouble(number);

        } catch (Exception e) {
            return defaultValue;
        }
    }
}
