/*
 * Shows the goods of one order that was passed in as the "order" extra. The header text views are
 * filled from that GoodsOrder, and then setData posts its order number to the server. The reply is
 * read on an OkHttp worker thread and handed to mHandler as message 100. mHandler parses the JSON
 * and refills the same list object that the adapter was given. It then notifies the adapter so the
 * ListView redraws.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.BdshSytGoodAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.GoodsOrder;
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

//订单商品详情
public class BdshGoodsdescActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title, btn_one, btn_two ;
    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";
    private String userid;
    private GoodsOrder order;
    private TextView get_name,allmoney,orderno,orderflag,addtime;
    private ListView list_new;
    BdshSytGoodAdapter adapter;
    /**
     * The adapter keeps a reference to this list, so the handler must clear and refill it in
     * place; assigning a new list here would leave the adapter drawing the old one.
     */
    List<Good> list = new ArrayList<Good>();
    private TextView btn_onea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView on the next lines, or the
        // framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.acitivty_bdshgoods);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // This value is overwritten in setData with the stored "token", which is what the request
        // actually sends.
        userid = sp.getString("userid", "");
        title = (TextView) findViewById(R.id.title);
        title.setText("订单商品");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // The extra must be present: a missing "order" gives null and the setText calls below
        // throw.
        order=(GoodsOrder)getIntent().getSerializableExtra("order");
        get_name = (TextView) findViewById(R.id.get_name);
        get_name.setText(order.getLinkName() + "  " + order.getBuyPhone());
        allmoney = (TextView) findViewById(R.id.allmoney);
        allmoney.setText(order.getMoney() );
        orderno = (TextView) findViewById(R.id.orderno);
        orderno.setText(order.getOrderno());
        orderflag = (TextView) findViewById(R.id.orderflag);
        orderflag.setText(order.getType());
        addtime = (TextView) findViewById(R.id.addtime);
        addtime.setText(order.getBuyTime());
        list_new = (ListView) findViewById(R.id.list_new);
        adapter = new BdshSytGoodAdapter(this, list);
        list_new.setAdapter(adapter);
        // The request starts only after the adapter is attached, so the reply handler always has
        // an adapter to notify.
        setData();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The back image is the only view given this listener, so it is the only case.
            case R.id.back:
                finish();
                break;


        }
    }

    private void setData() {

        String url = myApp.getNewURL() + HttpToPc.shop_hx_order_info;
        Map<String, String> values = new HashMap<String, String>();
        // The order number is the only form field; the user is identified by the usertoken header
        // instead.
        values.put("order_no", order.getOrderno());

        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
        userid = sp.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            Log.i("参数:", e.getKey() + ":" + e.getValue());
            builder.add(e.getKey(), e.getValue().toString());
        }
        RequestBody body = builder.build();
        // 创建一个Request
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", userid).build();


        final OkHttpClient httpClient = new HTTPSUtils(this).getInstance();


        final Call call = httpClient.newCall(request);


        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
        // the UI work is passed through mHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is shown and the list stays empty.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                Message msg = new Message();
                // string() reads the whole body on the worker thread, so only a plain String
                // crosses to the main thread.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);


            }

        });
    }

    /**
     * Created without a Looper argument, this Handler binds to the thread that builds the
     * activity, the main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String result = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(result);
                    // getString throws when "code" or "messgin" is absent, which sends control to
                    // the catch below.
                    String code = jsonObject.getString("code");
                    String messgin = jsonObject.getString("messgin");
                    // Only code "0" fills the list; any other code, for example "1", just shows
                    // messgin as a toast and leaves the old rows.
                    if (code.equals("0")) {
                        // The list is cleared first so a repeated reply replaces the rows instead
                        // of appending duplicates.
                        list.clear();
                        // The rows sit one level down:
                        // {"code":"0","messgin":…,"data":{"data":[{goodinfoid, goodname, goodnum,
                        // goodimage, price},…]}}.
                        JSONArray jarry = jsonObject.getJSONObject("data").getJSONArray("data");

                        for (int i = 0; i < jarry.length(); i++) {
                            JSONObject item = jarry.getJSONObject(i);
                            Good good = new Good();
                            good.setId(item.getString("goodinfoid"));
                            good.setName(item.getString("goodname"));


                            // "goodnum" must be an integer, or this row and the rest of the reply
                            // are dropped by the catch, which redraws the rows read so far.
                            good.setBuycount(item.getInt("goodnum"));
                            good.setUrl(item.getString("goodimage"));
                           good.setPrice( item.getString("price"));

                            list.add(good);

                        }
                        adapter.notifyDataSetChanged();


                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The adapter is notified even on a parse error, so rows added before the
                    // failure still appear.
                    adapter.notifyDataSetChanged();
                }


            }
        }
    };
}
