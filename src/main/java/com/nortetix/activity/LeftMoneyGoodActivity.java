/*
 * Runs the points-store screen: a banner carousel on top and a grid of goods below, filtered by a
 * horizontal category tab bar. Each of the three server calls posts a form with OkHttp, and its
 * callback hands the raw body to a Handler so parsing and view updates happen on the main thread.
 * Order matters: the category reply fills the tabs, picks the first category and only then
 * requests page 1 of goods. Load-more asks for the next page of the same category, and a tab
 * change resets to page 1. The fields datas, page, goodtypeid and userid are shared by all these
 * paths.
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
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ScoreGoodGridViewAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.NewType;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;
import com.nortetix.view.GlideImageLoader;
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
 * 积分商城
 */

public class LeftMoneyGoodActivity extends AppCompatActivity implements View.OnClickListener, OnBannerListener, HorizontalNavigationBar.OnHorizontalNavigationSelectListener{

    private ImageView back;

    private TextView title, btn_one, btn_two;

    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Backs the grid adapter; each goods reply appends to it, and a reply for page 1 clears it
     * first so a new category replaces the old list.
     */
    private List<Good> datas=new ArrayList<Good>();
    private AblGridView shopgood;
    /**
     * Holds whichever preference value was read last: onCreate and onClick load "userid", while
     * each request method overwrites it with "token" and sends that as the usertoken header.
     */
    private String userid;
    private static final String PREFS_NAME = "MyUserInfo";
    private ScoreGoodGridViewAdapter adapter1;

    private ImageView mFloatBtn;

    private MyHorizontalNavigationBar mHorizontalNavigationBar;

    private ScrollView main_scrollview;
    /**
     * Category list; an index here matches the tab position passed to select().
     */
    private ArrayList<NewType> newTypes=new ArrayList<>();
    private Banner banner;

    SmartRefreshLayout mRefreshLayout;
    /**
     * Page number sent to the server, starting at 1; with limit 10, the first load-more sends
     * page=2, limit=10.
     */
    int page = 1;
    int limit = 10;
    int total = 0;
    /**
     * Empty until the category reply sets it to the first category's id, so no goods request is
     * sent before the categories arrive.
     */
    String goodtypeid = "";

    /**
     * Parallel to imageTitle: entry i of each belongs to the same carousel item.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> imageTitle = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_good);
        Utils.fullScreen(this);
        // "userid" is empty until a login has stored it.
        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings2.getString("userid", "");
        title = (TextView) findViewById(R.id.title);
        title.setText("积分商城");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        back.setVisibility(View.GONE);

        shopgood = (AblGridView) findViewById(R.id.shopgood);
        mHorizontalNavigationBar = findViewById(R.id.horizontal_navigation);
        mHorizontalNavigationBar.setChannelSplit(true);
        main_scrollview = findViewById(R.id.main_scrollview);
        //FloatBtn scroll to top
        mFloatBtn = (ImageView) findViewById(R.id.floating_btn_main);
        mFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the ScrollView that wraps the banner and grid back to its top.
                main_scrollview.scrollTo(0, 0);
            }
        });
        mRefreshLayout = findViewById(R.id.smartRefreshLayout_home);
        mRefreshLayout.setEnableRefresh(false);//关闭刷新
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Incremented before the request so getDatas() sends the next page number and its
                // reply is appended rather than replacing the list.
                page ++;
                getDatas();
            }
        });

        adapter1 = new ScoreGoodGridViewAdapter(this, datas);
        shopgood.setAdapter(adapter1);
        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // putSerializable only accepts a Serializable, so Good objects can be handed to
                // the detail screen this way.
                bundle.putSerializable("good", datas.get(position));
                intent.putExtras(bundle);
                intent.setClass(LeftMoneyGoodActivity.this, LeftMoneyGooddescActivity.class);
                // If the detail activity is already in the task, Android brings that instance
                // forward instead of creating another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // The categories are requested first, and their reply loads page 1 of the first category.
        // The banner request is sent alongside, and the two responses may arrive in either order.
        getGoodType();

        getNewsList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Reloads the stored "userid", replacing any token that a request method left in this
        // field.
        userid = settings2.getString("userid", "");
        switch (v.getId()) {

            case R.id.back:// 返回
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the carousel entries for the points store; its reply is handled by mHandler7,
     * separately from the goods and category replies.
     */
    private void getNewsList(){

        String _url = myApp.getNewURL() + HttpToPc.carousel_list;

        Map<String, String> map = new HashMap<String, String>();
        map.put("new_type", "积分");
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The token, not the user id, becomes the usertoken header below.
        userid = settings.getString("token", "");

        FormBody.Builder mFormBodyBuild = new FormBody.Builder();
        // HashMap iteration order is unspecified, so the form fields may be sent in any order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            mFormBodyBuild.add(entry.getKey(), entry.getValue().toString());
        }

        RequestBody body = mFormBodyBuild.build();
        Request request = new Request.Builder().post(body).url(_url).addHeader("usertoken", userid)
                .build();
        Call call = new HTTPSUtils(LeftMoneyGoodActivity.this).getInstance().newCall(request);
        // enqueue returns at once; OkHttp runs both callbacks on its own worker thread, not on the
        // UI thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // A failure is only logged, so the banner is never set up on this visit.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Message message=new Message();
                // The body is read to a string on the worker thread and passed through the
                // Handler, because views may only be touched on the main thread.
                message.obj=response.body().string();
                message.what=100;
                mHandler7.sendMessage(message);
            }

        });

    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity,
     * which is the main thread.
     */
    private Handler mHandler7 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String json = Utils.nullToempty(msg.obj.toString());
                        JSONObject obj = new JSONObject(json);
                        System.out.println(json);
                        String code = obj.getString("code");
                        String messgin = obj.getString("messgin");
                        // Only code "0" fills the carousel; any other code leaves the banner unset
                        // without a message to the user.
                        if (code.equals("0")) {
                            JSONArray data = obj.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jo = data.getJSONObject(i);
                                images.add(jo.getString("listimage"));
                                imageTitle.add(jo.getString("title"));
                            }

                            // Called once the lists are filled, so the banner starts with every
                            // entry from this reply.
                            initView();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
            }
        }
    };
    /**
     * 初始化一些视图基本数据
     */
    private void initView() {
        banner = findViewById(R.id.banner);
        // Circle indicator with the title drawn inside the image; setBannerTitles below supplies
        // those titles in the same order as images.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.setBannerTitles(imageTitle);
        // Each image stays for 3000 ms before auto-play moves to the next.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // start() runs last so that all settings above are in place before the banner begins.
        banner.setImages(images)
                .setOnBannerListener(this)
                .start();
    }

    /**
     * Taps on carousel images are accepted but do nothing.
     */
    @Override
    public void OnBannerClick(int position) {

    }



    /**
     * 获取积分商品列表
     */
    private void getDatas(){

        // Posts goodtypeid, shoptype, page and limit; empty supplierid and goodflag are still sent
        // as fields.
        String _url = myApp.getNewURL() + HttpToPc.good_list;

        Map<String, String> map = new HashMap<String, String>();
        map.put("goodtypeid", goodtypeid);
        map.put("supplierid", "");
        map.put("goodflag", "");
        map.put("shoptype", "积分");
        map.put("page", page + "");
        map.put("limit", limit + "");
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // As in the other request methods, the token replaces userid and goes into the usertoken
        // header.
        userid = settings.getString("token", "");

        FormBody.Builder mFormBodyBuild = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            mFormBodyBuild.add(entry.getKey(), entry.getValue().toString());
        }

        RequestBody body = mFormBodyBuild.build();
        Request request = new Request.Builder().post(body).url(_url).addHeader("usertoken", userid)
                .build();
        Call call = new HTTPSUtils(LeftMoneyGoodActivity.this).getInstance().newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // Stops the load-more spinner so the footer does not stay stuck after a network
                // error.
                mRefreshLayout.finishLoadmore(true);
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Message message=new Message();
                message.what=100;
                message.obj=response.body().string();
                // What 100 routes the reply to the goods branch of mHandler; what 99 on the same
                // Handler marks a category reply.
                mHandler.sendMessage(message);
            }

        });

    }

    /**
     * Parses both goods replies (what 100) and category replies (what 99) on the main thread;
     * mHandler7 reuses 100 without clashing because it is a different Handler.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //查询返回结果
            if(msg.what==100){
                try {
                    System.out.println("--------------onResponse--------------"+msg.obj.toString());
                    String json= Utils.nullToempty(msg.obj.toString());
                    JSONObject obj=new JSONObject(json);
                    String code=obj.getString("code");
                    if(code.equals("0")){
                        JSONArray data=obj.getJSONArray("data");
                        // Page 1 means a first load or a tab switch, so old goods are dropped
                        // before the new ones are added.
                        if(page == 1){
                            datas.clear();
                        }

                        for(int i=0;i<data.length();i++){
                            JSONObject jo=data.getJSONObject(i);
                            Good g=new Good();
                            // getString throws if a key is missing; the catch below then skips the
                            // remaining items and the notify call for this reply.
                            g.setId(jo.getString("goodinfoid"));
                            g.setName(jo.getString("goodname"));
                            g.setPrice(jo.getString("saleprice"));
                            g.setUrl(jo.getString("goodimage"));
                            g.setPostpfice(jo.getString("postpfice"));
                            g.setGoodBarCode(jo.getString("goodbarcode"));
                            g.setGoodStandard(jo.getString("goodstandard"));
                            g.setSupplierid(jo.getString("supplierid"));
                            g.setOKNum(jo.getString("storenum"));
                            g.setFirstprice(jo.getString("marketprice"));
                            // Spec and standard are both filled from the same "goodstandard"
                            // value.
                            g.setSpec(jo.getString("goodstandard"));
                            datas.add(g);
                        }
                        adapter1.notifyDataSetChanged();
                    }else{
                        // On a non-zero code, a page-1 request still empties the grid, so the
                        // previous category's goods do not stay visible, and the server's
                        // "messgin" text is shown as a toast.
                        if(page == 1){
                            datas.clear();
                        }
                        adapter1.notifyDataSetChanged();
                        ToastUtil.show(getApplicationContext(),obj.getString("messgin"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Runs after success, error code or parse failure alike, so the load-more
                    // footer always finishes.
                    mRefreshLayout.finishLoadmore(true);
                }

            }else  if(msg.what==99){
                try {
                    System.out.println("--------------onResponse--------------"+msg.obj.toString());
                    String json= Utils.nullToempty(msg.obj.toString());
                    JSONObject obj=new JSONObject(json);
                    String code=obj.getString("code");
                    if(code.equals("0")){
                        JSONArray data=obj.getJSONArray("data");
                        // Cleared so a repeated category reply does not duplicate tabs.
                        newTypes.clear();
                        for(int i=0;i<data.length();i++){
                            JSONObject jo=data.getJSONObject(i);
                            NewType newType = new NewType();
                            newType.setId(jo.getString("goodtypeid"));
                            newType.setName(jo.getString("goodtype"));
                            newTypes.add(newType);
                        }

                        setmove();
                        // An empty category array makes get(0) throw; the catch only prints it, so
                        // the tabs stay empty and no goods are requested.
                        goodtypeid = newTypes.get(0).getId();
                        // Loads page 1 of the first category, as page still holds its starting
                        // value of 1.
                        getDatas();

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }
    };

    /**
     * 设置tab切换指示器
     */
    public void setmove(){
        // The tabs show newTypes in order, which keeps a tab position equal to its index in that
        // list.
        mHorizontalNavigationBar.setItems(newTypes);
        //Set the callback of the selected channel and name
        mHorizontalNavigationBar.addOnHorizontalNavigationSelectListener(this);
        //Set current selected channel item real position
        mHorizontalNavigationBar.setCurrentChannelItem(0);
    }

    /*
     * 回调方法，当tab切换后，自动调取网络进行数据刷新
     * */
    @Override
    public void select(int position) {

        // Switching category restarts paging, so the reply clears datas and replaces the grid.
        goodtypeid = newTypes.get(position).getId();
        page = 1;
        getDatas();
    }
    /**
     * Requests the points-store categories; the what-99 reply fills the tabs and starts the first
     * goods load.
     */
    private void getGoodType(){
        String _url = myApp.getNewURL() + HttpToPc.goodtype_list;

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "积分");
      
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings.getString("token", "");

        FormBody.Builder mFormBodyBuild = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            mFormBodyBuild.add(entry.getKey(), entry.getValue().toString());
        }

        RequestBody body = mFormBodyBuild.build();
        Request request = new Request.Builder().post(body).url(_url).addHeader("usertoken", userid)
                .build();
        Call call = new HTTPSUtils(LeftMoneyGoodActivity.this).getInstance().newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // Ends the load-more footer; with no categories, goodtypeid stays empty and no
                // goods load follows.
                mRefreshLayout.finishLoadmore(true);
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Message message=new Message();
                message.what=99;
                message.obj=response.body().string();
                mHandler.sendMessage(message);
            }

        });

    }
}
