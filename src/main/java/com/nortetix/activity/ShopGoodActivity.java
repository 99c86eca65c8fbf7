/*
 * Shows one shop's goods in a list filtered by listing status, switches that filter with four
 * tabs, opens a detail screen for a tapped row, and sends single-field changes for a good.
 * onCreate finds the views and makes the first request. Each tab click stores a goodflag/shopflag
 * pair and a tab code, then calls GoodInfo again. GoodInfo posts a signed form through OkHttp and
 * passes the raw body to mHandler2 on the main thread, which refills datas and sets a fresh
 * adapter. addGood posts a change, and through mHandler3 reloads the list with the current flags
 * when the server replies with code "0".
 */
package com.nortetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ShopGoodAdapter;
import com.nortetix.entity.SupplierGood1;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopGoodActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String PREFS_NAME = "MyUserInfo";
    private String userid;

    private MyApplication myApp = MyApplication.getInstance();
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private ImageView back ;

    private ListView list_new;
    /**
     * Rows of the list as last loaded. mHandler2 clears and refills this list, and the item click
     * reads it by position, so it must stay in the order the adapter shows.
     */
    private List<SupplierGood1> datas=new ArrayList<>();
    private ShopGoodAdapter adapter ;
    private LinearLayout nomessage ;

    public TextView tab1,tab2,tab3,tab4;
    TextView line1,line2,line3,line4;

    String no,type;
    private String goodinfoid;

    /**
     * Filter pair sent with every list request. Tab clicks and updateView overwrite it before
     * calling GoodInfo, and it starts with the same values tab 1 sets.
     */
    private String GoodFlag="已上架";
    private String ShopFlag="已上架";

    /**
     * Code of the selected tab, read only by updateView. Tab 3 and tab 4 both store "3".
     */
    private String tab="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopgood);
        Utils.fullScreen(this);

        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid=sp.getString("userid", "");

        title = (TextView) findViewById(R.id.title);
        title.setText("商品管理");
        btn_one = (TextView) findViewById(R.id.btn_one) ;
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two) ;
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back) ;
        back.setOnClickListener(this);
        list_new = (ListView) findViewById(R.id.list_new) ;

        nomessage = (LinearLayout) findViewById(R.id.nomessage) ;

        tab1 = (TextView)findViewById(R.id.tab1);
        tab1.setOnClickListener(this);
        tab2 = (TextView)findViewById(R.id.tab2);
        tab2.setOnClickListener(this);
        tab3 = (TextView)findViewById(R.id.tab3);
        tab3.setOnClickListener(this);
        tab4 = (TextView)findViewById(R.id.tab4);
        tab4.setOnClickListener(this);

        line1=(TextView)findViewById(R.id.line1);
        line2=(TextView)findViewById(R.id.line2);
        line3=(TextView)findViewById(R.id.line3);
        line4=(TextView)findViewById(R.id.line4);;


        // First load uses the initial filter pair, and the list stays empty until mHandler2
        // handles the reply.
        GoodInfo();

        //事件处理
        list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent=new Intent();
                intent.setClass(ShopGoodActivity.this, GooddescActivity.class);

                Bundle bd=new Bundle();
                // position is the row position, and it indexes datas directly. That only holds while
                // the adapter shows datas in the same order with no header rows.
                bd.putSerializable("good",datas.get(position));
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        switch(v.getId())
        {
            // Views without a case return before any tab styling. Java matches case labels by
            // value, so placing default first changes nothing.
            default:
                return;
            case R.id.back:
                finish();
                break;
            case R.id.tab1:
                tab1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab1.setTextColor(getResources().getColor(R.color.black));
                tab2.setTextColor(getResources().getColor(R.color.huise));
                tab3.setTextColor(getResources().getColor(R.color.huise));
                line1.setBackgroundColor(getResources().getColor(R.color.black));
                line2.setBackgroundColor(getResources().getColor(R.color.transparent));
                line3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tab4.setTextColor(getResources().getColor(R.color.huise));
                tab4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                line4.setBackgroundColor(getResources().getColor(R.color.transparent));
                // Tab 1 asks for goods whose goodflag and shopflag are both 已上架.
                GoodFlag="已上架";
                ShopFlag="已上架";
                tab="1";
                GoodInfo();
                break;
            case R.id.tab2:
                tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab1.setTextColor(getResources().getColor(R.color.huise));
                tab2.setTextColor(getResources().getColor(R.color.black));
                tab3.setTextColor(getResources().getColor(R.color.huise));
                line1.setBackgroundColor(getResources().getColor(R.color.transparent));
                line2.setBackgroundColor(getResources().getColor(R.color.black));
                line3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tab4.setTextColor(getResources().getColor(R.color.huise));
                tab4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                line4.setBackgroundColor(getResources().getColor(R.color.transparent));
                // Tab 2 sends goodflag as an empty string with shopflag 已下架. The empty value is
                // still put in the map and signed.
                GoodFlag="";
                ShopFlag="已下架";
                tab="2";
                GoodInfo();
                break;
            case R.id.tab3:
                tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab1.setTextColor(getResources().getColor(R.color.huise));
                tab2.setTextColor(getResources().getColor(R.color.huise));
                tab3.setTextColor(getResources().getColor(R.color.black));
                line1.setBackgroundColor(getResources().getColor(R.color.transparent));
                line2.setBackgroundColor(getResources().getColor(R.color.transparent));
                line3.setBackgroundColor(getResources().getColor(R.color.black));
                tab4.setTextColor(getResources().getColor(R.color.huise));
                tab4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                line4.setBackgroundColor(getResources().getColor(R.color.transparent));
                // Tab 3 sends goodflag 待审核 with shopflag 已上架.
                GoodFlag="待审核";
                ShopFlag="已上架";
                tab="3";
                GoodInfo();
                break;
            case R.id.tab4:
                tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab1.setTextColor(getResources().getColor(R.color.huise));
                tab2.setTextColor(getResources().getColor(R.color.huise));
                tab4.setTextColor(getResources().getColor(R.color.black));
                line1.setBackgroundColor(getResources().getColor(R.color.transparent));
                line2.setBackgroundColor(getResources().getColor(R.color.transparent));
                line4.setBackgroundColor(getResources().getColor(R.color.black));
                tab3.setTextColor(getResources().getColor(R.color.huise));
                tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                line3.setBackgroundColor(getResources().getColor(R.color.transparent));
                // Tab 4 sends goodflag 已下架 with shopflag 已上架 but stores the tab code "3", the same
                // as tab 3, so updateView handles the two alike.
                GoodFlag="已下架";
                ShopFlag="已上架";
                tab="3";
                GoodInfo();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 同一组件切换，暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 同一组建切换，恢复
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 更新界面
     *
     */
    public void updateView() {

            // Only GoodFlag is reset from the stored tab code, and ShopFlag keeps what the last
            // tab click set. For example, after tab 2 the code is "2", so GoodFlag becomes 已下架
            // while ShopFlag stays 已下架. Code "3" and any other value take the last branch.
            if (tab.equals("1"))
            {
                GoodFlag="已上架";
            }else if (tab.equals("2"))
            {
                GoodFlag="已下架";
            }else
            {
                GoodFlag="已下架";
            }

        GoodInfo();

    }




    /**
     * 获取店铺商品列表
     */
    private void GoodInfo() {



        // Every field meant to be signed must be put before the sign is computed, because a field
        // added afterwards would be sent without being covered by it.
        Map<String, String> params = new HashMap<>();

        String url = myApp.getNewURL() + HttpToPc.get_shopgood_own;
        params.put("goodflag", GoodFlag);
        params.put("shopflag", ShopFlag);
        params.put("shoptype", "本地生活");
        // The shop id must come in the launching intent. A missing extra puts null here, and the
        // toString call in the form loop then throws.
        params.put("shopid", getIntent().getStringExtra("shopid"));
        // The timestamp is in whole seconds, so 12345678 ms becomes "12345".
        params.put("timestamp",System.currentTimeMillis() / 1000+"");
        // The sign is Utils.getSign over the map with keys passed through Utils.toUpperKey, with
        // Utils.yanzheng() appended and the whole string hashed by MD5.md5. "sign" is put
        // afterwards, so it is not part of its own input.
        String signs=Utils.getSign(Utils.toUpperKey(params));
        String sign = signs + Utils.yanzheng();
        sign = MD5.md5(sign);
        params.put("sign", sign);

        SharedPreferences usertoken = MyApplication.getAppContext().getSharedPreferences("MyUserInfo",MODE_PRIVATE);

        // The token is read from the same preferences file named by PREFS_NAME. An empty string is
        // sent when none is stored.
        String    token  = usertoken.getString("token", "");
        //创建一个Request
        FormBody.Builder  b=new FormBody.Builder();
        //添加参数，等同于表单提交
        for(Map.Entry<String, String> entry:params.entrySet()) {
            Log.i("参数:", entry.getKey()+":"+entry.getValue());
            // Every map entry becomes a form field. Each value must be non-null, or toString
            // throws here.
            b.add(entry.getKey(),entry.getValue().toString());
        }
        FormBody requestBody = b.build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("usertoken",token)
                .build();
        HTTPSUtils httpUtils=	new HTTPSUtils(this);
        //建立联系 创建请求的调度中心
        OkHttpClient okHttpClient = httpUtils.getInstance();
        //准备执行
        Call call = okHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so onResponse only reads the
        // body and hands it to mHandler2 instead of touching views.
        okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only printed. The list keeps its previous rows and the user
                // sees no message.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                Message msg = new Message();
                // string() reads the whole body once. The HTTP status is not checked, so a body
                // that is not JSON reaches the handler and ends in its catch.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler2.sendMessage(msg);

            }
        };
        //送入请求队列
        call.enqueue(callback);

    }


    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * Looper and may update views. Message code 100 carries the response body as a String.
     */
    private Handler mHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==100){
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());

                    // Code "0" counts as success. Any other code empties the list and shows the
                    // nomessage view.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        //选处理  清除原有数据
                        datas.clear();
                        for (int i = 0; i <jsonArray.length(); i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            SupplierGood1 good = new SupplierGood1();
                            // A row missing any of these keys makes getString throw. The catch
                            // then skips the adapter update, with datas already cleared and partly
                            // refilled.
                            good.setId(json_data.getString("goodinfoid"));
                            good.setGoodName(json_data.getString("goodname"));
                            good.setImageurl(json_data.getString("goodimage"));

                            // org.json getString returns the text "null" for a JSON null, so a
                            // null postpfice is stored as "0".
                            if (json_data.getString("postpfice").equals("null")) {
                                good.setPass_money("0");
                            } else {
                                good.setPass_money(json_data.getString("postpfice"));
                            }
                            good.setPrice(json_data.getString("saleprice"));
                            good.setType(json_data.getString("goodflag"));
                            good.setStock(json_data.getString("storenum"));
                            good.setShopflag(json_data.getString("shopflag"));
                            datas.add(good);
                        }
                        // On success the empty view is hidden whatever the row count, and a new
                        // adapter is set each time instead of notifying the old one.
                        nomessage.setVisibility(View.GONE) ;
                        adapter = new ShopGoodAdapter(ShopGoodActivity.this, datas,ShopGoodActivity.this);
                        list_new.setAdapter(adapter);
                    }else {
                        datas.clear();
                        adapter = new ShopGoodAdapter(ShopGoodActivity.this, datas,ShopGoodActivity.this);
                        list_new.setAdapter(adapter);
                        nomessage.setVisibility(View.VISIBLE) ;
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }

    };

    /**
     * Posts one changed field for a good: att is the form key and flag its value, signed together
     * with goodinfoid and the timestamp. For example, addGood("12", "goodflag", "已下架") sends
     * goodinfoid=12 and goodflag=已下架. att must not be "timestamp" or "sign", since the map keeps
     * one value per key and the later put would replace it. Using "goodinfoid" would replace the
     * id.
     */
    public void addGood(String goodinfoid, String att, String flag){

        Map<String, String> params = new HashMap<>();

        String url = myApp.getNewURL() + HttpToPc.upload_good;
        params.put("goodinfoid", goodinfoid);
        params.put(att, flag);

        params.put("timestamp",System.currentTimeMillis() / 1000+"");
        String signs=Utils.getSign(Utils.toUpperKey(params));
        String sign = signs + Utils.yanzheng();
        sign = MD5.md5(sign);
        params.put("sign", sign);

        SharedPreferences usertoken = MyApplication.getAppContext().getSharedPreferences("MyUserInfo",MODE_PRIVATE);

        String    token  = usertoken.getString("token", "");
        //创建一个Request
        FormBody.Builder  b=new FormBody.Builder();
        //添加参数，等同于表单提交
        for(Map.Entry<String, String> entry:params.entrySet()) {
            Log.i("参数:", entry.getKey()+":"+entry.getValue());
            b.add(entry.getKey(),entry.getValue().toString());
        }
        FormBody requestBody = b.build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("usertoken",token)
                .build();
        HTTPSUtils httpUtils=	new HTTPSUtils(this);
        //建立联系 创建请求的调度中心
        OkHttpClient okHttpClient = httpUtils.getInstance();
        //准备执行
        Call call = okHttpClient.newCall(request);
        okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only printed. No message is shown and the list is not reloaded.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                // Routed to mHandler3, not mHandler2, so the reply is read as an update result
                // rather than as list data.
                mHandler3.sendMessage(msg);

            }
        };
        //送入请求队列
        call.enqueue(callback);
    }

    private Handler mHandler3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // On code "0" the list reloads with the current GoodFlag and ShopFlag. The server's
            // messgin text is shown whether or not the code is "0".
            if(msg.what==100){
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());

                    if (jsonObject.getString("code").equals("0")) {
                        GoodInfo();

                    }
                    ToastUtil.show(getApplicationContext(), jsonObject.getString("messgin"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }

    };
}
