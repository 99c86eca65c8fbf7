/*
 * Shows a paged grid of goods filtered by a goods type chosen from a horizontal navigation bar.
 * Creation asks for the type list. Its reply fills newTypes, builds the bar, picks the first type
 * and asks for page 1 of goods. Both replies reach mHandler, which was built on the main thread,
 * so its cases can touch views: 99 carries the types, 100 a goods page and 101 a failed goods
 * request. The fields page, goodtypeid and datas are shared by the load-more listener, the bar's
 * select callback and the handler, so page and goodtypeid must be set before getDatas reads them.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ScoreGoodGridViewAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.NewType;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;
import com.nortetix.view.HorizontalNavigationBar;
import com.nortetix.view.MyHorizontalNavigationBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back arrow and as the bar's selection listener, whose
 * select callback reloads the grid for the chosen type.
 */
public class ScoreGoodActivity extends AppCompatActivity  implements View.OnClickListener,
        HorizontalNavigationBar.OnHorizontalNavigationSelectListener{
    private MyApplication myApp = MyApplication.getInstance();
    private TextView title;
    private TextView btn_one,btn_two;
    private ImageView back;
    private AblGridView shopgood;
    private ScoreGoodGridViewAdapter adapter1;
    private String userid;
    /**
     * Name of the private preferences file read for the user id here and, under the same literal
     * name, for the token in each request method.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * Backing list for the grid. Page 1 replaces it and later pages append to it. The item click
     * listener indexes it by grid position, so its order must match the adapter's.
     */
    private List<Good> datas = new ArrayList<Good>();
    /**
     * Types in bar order; select maps a bar index to a type id through this list.
     */
    private ArrayList<NewType> newTypes = new ArrayList<NewType>();

    private MyHorizontalNavigationBar mHorizontalNavigationBar;
    /*******
     * 楼梯
     *******/
    private ScrollView main_scrollview;
    private ImageView   mFloatBtn;
    SmartRefreshLayout mRefreshLayout;
    /**
     * 1-based page sent to the server: raised by load-more, reset to 1 by select, lowered again by
     * a failed goods request.
     */
    int page = 1;
    /**
     * Page size sent with every goods request.
     */
    int limit =10;
    int total =0;
    /**
     * Type id sent with goods requests; empty until the type reply sets it to the first type's id.
     */
    String goodtypeid = "";
//商品列表
    private Handler mHandler = new Handler() {
        // Dispatches on msg.what: 100 is a goods page body, 99 is the type list body, 101 is a
        // failed goods request.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {

                    System.out.println("--------------onResponse--------------" + msg.obj.toString());
                    // msg.obj is the raw response body string; a body that isn't JSON, or lacks
                    // code or data, throws into the catch below and leaves datas as it was.
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject jb = new JSONObject(str);
                    String code = jb.getString("code");
                    // Only code "0" counts as success. Any other code shows the server's messgin
                    // text, and the grid keeps its old contents.
                    if (code.equals("0")) {

                        JSONArray ja = jb.getJSONArray("data");
                        // Example: after select sets page to 1, the old goods are cleared and
                        // replaced. On load-more with page 2, the next ten (limit 10) are appended
                        // after the first ten.
                        if(page ==1){
                            datas.clear();
                        }

                        JSONObject t;
                        // Every field is read with getString, so an item missing any of these keys
                        // throws out of the loop, and goods added earlier in this pass stay in
                        // datas.
                        for (int i = 0; i < ja.length(); i++) {
                            t = ja.getJSONObject(i);
                            Good good = new Good();
                            good.setId(t.getString("goodinfoid"));
                            good.setName(t.getString("goodname"));
                            good.setPrice(t.getString("saleprice"));
                            good.setUrl(t.getString("goodimage"));
                            good.setPostpfice(t.getString("postpfice"));
                            good.setGoodBarCode(t.getString("goodbarcode"));
                            good.setGoodStandard(t.getString("goodstandard"));
                            good.setSupplierid(t.getString("supplierid"));
                            good.setOKNum(t.getString("storenum"));
                            good.setFirstprice(t.getString("marketprice"));
                            datas.add(good);
                        }
                        // A new adapter is built over the whole list on each reply, so the grid
                        // shows every page loaded so far.
                        adapter1 = new ScoreGoodGridViewAdapter(ScoreGoodActivity.this, datas);
                        shopgood.setAdapter(adapter1);
                    } else {
                        String messgin = jb.getString("messgin");
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }finally {
                    // Runs whether or not parsing succeeded, so a reply that arrives always closes
                    // the load-more footer as a success; only message 101 reports failure.
                    mRefreshLayout.finishLoadmore(true);
                }
            }else
            if (msg.what == 99) {
                try {

                    System.out.println("--------------onResponse--------------" + msg.obj.toString());
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject jb = new JSONObject(str);
                    String code = jb.getString("code");
                    if (code.equals("0")) {

                        JSONArray ja = jb.getJSONArray("data");
                        // The type list is rebuilt from scratch on each reply.
                        newTypes.clear();
                        JSONObject t;
                        for (int i = 0; i < ja.length(); i++) {
                            t = ja.getJSONObject(i);
                            NewType goodType = new NewType();
                            goodType.setId(t.getString("goodtypeid"));
                            goodType.setName(t.getString("goodtype"));

                            newTypes.add(goodType);
                        }
                            //楼梯导航
                        setmove();
                        // setmove has already highlighted index 0, so the first type becomes the
                        // current filter, and getDatas loads it with the current page.
                        goodtypeid = newTypes.get(0).getId();
                        getDatas();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }else
            if (msg.what == 101) {
                // The footer closes as failed. The page > 1 check keeps page from dropping to 0
                // when a first-page request fails.
                mRefreshLayout.finishLoadmore(false);
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };
    /**
     * Handles the member-info reply from get_mem_info. On code "0", an empty or literal "null"
     * memname opens SmrzActivity; any other code shows messgin.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject jb = new JSONObject(str);
                    System.out.println(str);
                    String code = jb.getString("code");
                    String messgin = jb.getString("messgin");
                    if (code.equals("0")) {

                        JSONObject t = jb.getJSONObject("data");
                        if((t.getString("memname").equals(""))||(t.getString("memname").equals("null"))){

                            Intent intent = new Intent();
                            // The time extra is the current Unix time in whole seconds, e.g.
                            // 123456 ms gives "123".
                            intent.putExtra("time", "" + System.currentTimeMillis() / 1000);
                            intent.setClass(ScoreGoodActivity.this, SmrzActivity.class);
                            // REORDER_TO_FRONT brings an existing instance of that activity
                            // forward instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);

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
     * Binds views, hides the two header buttons, wires scroll-to-top, load-more and item taps, and
     * then starts the type request that drives the first goods load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_good1);
        Utils.fullScreen(ScoreGoodActivity.this);

        SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // userid defaults to an empty string when nothing is stored; each request method later
        // assigns the stored token to it and sends that as the usertoken header.
        userid = settings1.getString("userid", "");

        title = (TextView)findViewById(R.id.title);
        title.setText("云帆甄选");
        btn_one = (TextView)findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView)findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        shopgood =(AblGridView)findViewById(R.id.shopgood);

        mHorizontalNavigationBar =(MyHorizontalNavigationBar)findViewById(R.id.horizontal_navigation);
        mHorizontalNavigationBar.setChannelSplit(true);
        /*******
         * 楼梯
         *******/
        main_scrollview = (ScrollView) findViewById(R.id.main_scrollview);
        mFloatBtn = (ImageView) findViewById(R.id.floating_btn_main);
        mFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the outer ScrollView back to its top.
                main_scrollview.scrollTo(0, 0);
            }
        });

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout_home);

        // Pull-to-refresh is off and only bottom load-more is active, so choosing a type in the
        // bar is the only path back to page 1.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page advances before the request. A failed load lowers it again, so the next
                // pull asks for that page again.
                page ++;
                getDatas();
            }
        });
        //商品详情
        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Position i indexes datas directly, which holds because the adapter is built over
                // that same list.
                bundle.putSerializable("good", datas.get(i));
                intent.putExtras(bundle);
                intent.setClass(ScoreGoodActivity.this,ScoreGooddescActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // The types are requested first, and their reply loads page 1 of the first type.
        getGoodType();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings1.getString("userid", "");

        // Only the back arrow is handled; any other id falls through with no effect.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    //获取数据
    private void getDatas(){
        // Posts one form request for the current goodtypeid and page, with page size limit.
        // Example: page 3 with limit 10 asks for the third block of ten goods of that type.
        String url = myApp.getNewURL() + HttpToPc.good_list;
        Map<String, String> params = new HashMap<String, String>();
        params.put("goodtypeid",goodtypeid);
        // supplierid and goodflag are sent empty, and shoptype is a fixed value.
        params.put("supplierid","");
        params.put("goodflag","");
        params.put("shoptype","套餐");
        params.put("page",""+page);
        params.put("limit",""+limit);
        // The stored token, or an empty string if none is saved, is what the usertoken header
        // carries.
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        FormBody.Builder mbuilder = new FormBody.Builder();
        for (Map.Entry<String,String> entry : params.entrySet()) {
            Log.i("参数:",entry.getKey()+":"+entry.getValue());
            mbuilder.add(entry.getKey(),entry.getValue().toString());
        }
        RequestBody mRequestBody = mbuilder.build();
        final Request request = new Request.Builder()
                .post(mRequestBody)
                .url(url).addHeader("usertoken", userid)
                .build();
        // The callback runs on an OkHttp worker thread. UI work is handed to mHandler.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler.sendEmptyMessage(101);

            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                Message m = new Message();
                m.what = 100;
                // The whole body is read on the worker thread. Any HTTP status reaches the handler
                // as message 100, where only the JSON code decides success.
                m.obj = response.body().string();
                mHandler.sendMessage(m);
            }
        });

    }
    /**
     *   设置楼梯导航
     * */
    public void setmove(){
        // Fills the bar with the current types, registers this activity for select callbacks and
        // highlights index 0. It is called from the type reply on the main thread.
        mHorizontalNavigationBar.setItems(newTypes);

        // 设置导航栏点击监听
        mHorizontalNavigationBar.addOnHorizontalNavigationSelectListener(this);
        mHorizontalNavigationBar.setCurrentChannelItem(0);
    }
    @Override
    public void select(int index) {
        // Maps the tapped bar index to its type id and restarts at page 1 so the reply replaces
        // datas. Example: tapping index 2 loads page 1 of the third type in newTypes.
        goodtypeid = newTypes.get(index).getId();
        page = 1;
        getDatas();
    }
    //商品分类
    private void getGoodType(){
        // Requests the type list for the same fixed shoptype value that getDatas sends; the reply
        // reaches mHandler as message 99.
        String url = myApp.getNewURL() + HttpToPc.goodtype_list;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type","套餐");
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        FormBody.Builder mbuilder = new FormBody.Builder();
        for (Map.Entry<String,String> entry : params.entrySet()) {
            Log.i("参数:",entry.getKey()+":"+entry.getValue());
            mbuilder.add(entry.getKey(),entry.getValue().toString());
        }
        RequestBody mRequestBody = mbuilder.build();
        final Request request = new Request.Builder()
                .post(mRequestBody)
                .url(url).addHeader("usertoken", userid)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure no message is sent, so the bar stays empty and no goods request is
                // made.
                mRefreshLayout.finishLoadmore(true);
                System.out.println("--------------onFailure--------------" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                Message m = new Message();
                m.what = 99;
                m.obj = response.body().string();
                mHandler.sendMessage(m);
            }
        });

    }
    private void get_mem_info(){
        // Posts to the member-info endpoint with the token as usertoken; the reply reaches
        // mHandler2 as message 100, and failures are only logged.
        String url =myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> params = new HashMap<String, String>();
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        FormBody.Builder mbuilder = new FormBody.Builder();
        // params is empty, so this loop adds nothing and the form body has no fields.
        for (Map.Entry<String,String> entry : params.entrySet()) {
            Log.i("参数:",entry.getKey()+":"+entry.getValue());
            mbuilder.add(entry.getKey(),entry.getValue().toString());
        }
        RequestBody mRequestBody = mbuilder.build();
        final Request request = new Request.Builder()
                .post(mRequestBody)
                .url(url).addHeader("usertoken", token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                Message m = new Message();
                m.obj = response.body().string();
                m.what = 100;
                mHandler2.sendMessage(m);
            }
        });

    }
}
