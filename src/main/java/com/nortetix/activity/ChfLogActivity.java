/*
 * Lists paginated order records from the server's recharge_task endpoint, with a load-more list
 * and an empty-state view. onResume resets page to 1 and calls show_button; the list's load-more
 * callback goes through loadMore, which after one second bumps page and calls show_button again.
 * show_button posts page and row count with the stored token, and the OkHttp callback forwards the
 * body or a failure to mHandler on the thread that created the activity. mHandler turns each item
 * of data into a Log entity appended to logList, which the adapter shares, clearing it first when
 * page is 1. page is the state shared by all three paths, and the handler's rules depend on which
 * page was asked for.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ChfLog1Adapter;
import com.nortetix.entity.Log;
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
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChfLogActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    public  RadioGroup radioGroup;
    private ImageView back;
    private ChfLog1Adapter adapter;
    RadioButton tab0;
    RadioButton tab3;
    private LoadMoreListView list;
    private String userid;
    private LinearLayout nomessage;

    private List<Log> logList = new ArrayList<Log>();
    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_czhf_log);
        if (getSupportActionBar()!=null)
            getSupportActionBar().hide();
        Utils.fullScreen(this);
        myApp.addActivity(this);
        userid = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userid", "");
        title = (TextView)findViewById(R.id.title);
        title.setText("预购明细");
        btn_one = (TextView)findViewById(R.id.btn_one);
        btn_one.setText("冻结明细");
        btn_one.setVisibility(View.GONE);
        btn_one.setOnClickListener(this);
        btn_two = (TextView)findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        radioGroup.setVisibility(View.GONE);
        list = (LoadMoreListView) findViewById(R.id.loglist);
        nomessage = (LinearLayout) findViewById(R.id.nomessage);
        // The adapter holds this same logList instance, so the handler edits the list in place and
        // then calls notifyDataSetChanged instead of making a new adapter.
        adapter = new ChfLog1Adapter(this,logList);
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
    }
    /**
     * 1-based page number sent with each request; onResume resets it, loadMore raises it and a
     * network failure lowers it.
     */
    int page =1 ;
    int limit = 20;

    private void loadMore() {
        // page is raised only when the delayed runnable fires, one second after the load-more
        // callback, not at the moment the list asks.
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
        // Each return to the screen reloads from the first page, and the handler then clears
        // logList instead of appending duplicates.
        page =1;
        show_button();//数据请求
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void show_button() {
        String path = myApp.getNewURL()+ "/api/recharge_task";
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        // The server is asked for 10 rows per page.
        params.put("limit", "10");
        String usertoken = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        userid  = usertoken;
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            android.util.Log.i("参数:", param.getKey() + ":" + param.getValue());
            formBodyBuilder.add(param.getKey(), param.getValue().toString());
        }
        FormBody formBody = formBodyBuilder.build();
        Request request =
                new Request.Builder().post(formBody).url(path).addHeader("usertoken",usertoken).build();
        HTTPSUtils mClient = new HTTPSUtils(this);
        mClient.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                mHandler.sendEmptyMessage(101);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                // 100 marks a body to parse; failures send 101 with no body.
                mHandler.sendMessage(msg);
            }
        });
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String res = msg.obj.toString();
                    res = Utils.nullToempty(res);
                    JSONObject jsonObject = new JSONObject(res);
                    System.out.println(res);
                    String rtnCode = jsonObject.getString("code");
                    // Any non-"0" code goes to the else branch, which reads "messgin" for the
                    // toast.
                    if (rtnCode.equals("0")){
                        nomessage.setVisibility(View.GONE);
                        // later pages are appended to the first one
                        if (page == 1)
                            logList.clear();
                        JSONArray array= jsonObject.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            JSONObject item = array.getJSONObject(i);
                            Log sub = new Log();
                            String vStime = "";
                            String vTime = "";
                            // Values longer than 12 characters are cut into fixed slices, e.g.
                            // "12345678901234" becomes "1234-56-78 90-12-34"; 12 characters or
                            // fewer are shown as sent.
                            if(item.getString("pay_date").length()>12){
                                vStime = item.getString("pay_date").substring(0,4)+"-"+
                                        item.getString("pay_date").substring(4,6)+"-"+
                                        item.getString("pay_date").substring(6,8)+" "+
                                        item.getString("pay_date").substring(8,10)+"-"+
                                        item.getString("pay_date").substring(10,12)+"-"+
                                        item.getString("pay_date").substring(12,14);
                                sub.setOper_date("支付时间："+ vStime);
                            }else{
                                sub.setOper_date("支付时间："+ item.getString("pay_date"));
                            }
                            // Same slicing as pay_date, applied to the arrival time.
                            if(item.getString("huafei_suss_time").length()>12){
                                vTime = item.getString("huafei_suss_time").substring(0,4)+"-"+
                                        item.getString("huafei_suss_time").substring(4,6)+"-"+
                                        item.getString("huafei_suss_time").substring(6,8)+" "+
                                        item.getString("huafei_suss_time").substring(8,10)+"-"+
                                        item.getString("huafei_suss_time").substring(10,12)+"-"+
                                        item.getString("huafei_suss_time").substring(12,14);
                                sub.setVTime("到账时间："+vTime);
                            }else{
                                sub.setVTime("到账时间："+ item.getString("huafei_suss_time"));
                            }
                            // Combines the paid price with the face value, e.g. pay_price "9.8"
                            // and spec "10" give "9.8【面值：10元】".
                            sub.setScore(item.getString("pay_price") + "【面值："+item.getString("spec")+"元】");
                            sub.setId(item.getString("out_order_sn"));
                            sub.setOper_type(item.getString("pay_type"));
                            // Only two order_state values are matched exactly: "已充值" is shown as
                            // "已到账", "充值中" is kept, and any other value, including an unexpected
                            // one, is shown as "已退款".
                            if(item.getString("order_state").equals("已充值")){
                                sub.setFlag("已到账");
                            }else if(item.getString("order_state").equals("充值中")){
                                sub.setFlag("充值中");
                            }else{
                                sub.setFlag("已退款");
                            }

                            sub.setToUser(item.getString("mobile"));
                            // These three fields are filled with empty strings rather than left
                            // unset.
                            sub.setBefore_Score("");
                            sub.setAfter_Score("");
                            sub.setOutDesc("");
                            logList.add(sub);
                        }
                        adapter.notifyDataSetChanged();
                        // Ends the list's current load-more so the next scroll to the bottom can
                        // trigger another.
                        list.setLoadCompleted();
                    }else{
                        String rtnMsg = jsonObject.getString("messgin");
                        ToastUtil.show(getApplicationContext(),rtnMsg);
                        list.setLoadCompleted();
                        // After a non-zero code the empty view appears only if nothing has been
                        // loaded yet; earlier pages stay visible otherwise.
                        if (logList.size()==0)
                            nomessage.setVisibility(View.VISIBLE);
                        else
                            nomessage.setVisibility(View.GONE);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (msg.what == 101){
                list.setLoadCompleted();
                // Undoes the increment from loadMore so the next attempt asks for the same page,
                // e.g. a failed page 3 drops back to 2 and the next load-more requests 3 again;
                // page never goes below 1.
                if (page > 1)
                    page--;
                ToastUtil.show(getApplicationContext(),"网络出错，请再试一次");
            }
        }
    };
}
