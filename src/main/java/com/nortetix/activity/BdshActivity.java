/*
 * Shows a local-services screen: a carousel of news images, a two-tile shortcut grid, a horizontal
 * bar of shop categories and a paged list of nearby shops. onCreate wires the views and starts two
 * POST requests. The category reply fills the bar, picks the first category and requests its
 * shops, and the carousel reply builds the banner. Each OkHttp callback runs off the UI thread and
 * forwards the raw body as a Message to a Handler, so all parsing and view updates happen on the
 * main thread. Shop paging lives in page/limit, and shopSeq tags each shop request so only the
 * newest reply is applied.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.AdrGridViewAdapter;
import com.nortetix.entity.NewType;
import com.nortetix.entity.Shop;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.LocationUtils1;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;
import com.nortetix.view.GlideImageLoader;
import com.nortetix.view.HorizontalNavigationBar;
import com.nortetix.view.LoadMoreListView;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the bar's select callback to switch categories and the banner click callback, which
 * does nothing here.
 */
public class BdshActivity extends AppCompatActivity implements View.OnClickListener, HorizontalNavigationBar.OnHorizontalNavigationSelectListener,OnBannerListener{
    private static final String PREFS_NAME = "MyUserInfo";
    private LoadMoreListView list;
    private AdrGridViewAdapter adapter;
    private ImageView back;
    /**
     * Supplies the base URL (getNewURL) that every request in this class is built on.
     */
    private MyApplication myApp= MyApplication.getInstance();
    private Banner banner;
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private MyHorizontalNavigationBar mHorizontalNavigationBar;
    private LinearLayout nomessage;
    /**
     * Starts as the saved userid, then each request method overwrites it with the stored token and
     * sends it as the usertoken header.
     */
    private String userid;
    /**
     * One list instance shared by the adapter, the item click handler and mHandler2, so a tapped
     * row's position indexes it directly.
     */
    private List<Shop> shopList;
    private String shoptype;
    private String shoptypeid;
    /**
     * One-based page sent to the server: select resets it to 1 and loadMore increments it, and
     * when it is 1 the next reply replaces shopList instead of appending.
     */
    int page = 1;
    int limit = 20;
    /** Counts shop requests; mHandler2 takes only the reply to the latest one (its arg1). */
    int shopSeq = 0;
    int total = 0;
    /**
     * Hold the last known position between requests; they stay empty until a location is obtained
     * and are sent unchanged when none is available.
     */
    private String JD_Adr = "";
    private String WD_Adr = "";
    /**
     * Categories in server order; a position reported by the bar indexes this list in select.
     */
    private ArrayList<NewType> newTypes=new ArrayList<>();
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> imageTitle = new ArrayList<>();
    private AblGridView gview;
    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;
    /**
     * Entry i of icon_name labels icon i, and gview's click handler maps position 0 and 1 to these
     * entries, so reordering them changes which action each tile runs.
     */
    private String[] icon_name = new String[]{"话费充值", "典当"};
    private int[] icon = new int[]{R.mipmap.hfcz, R.mipmap.dd};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdsh);
        Utils.fullScreen(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The userid read here is later replaced by the token in each request method.
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = sp.getString("userid","");
        list = findViewById(R.id.loglist);
        title = (TextView) findViewById(R.id.title);
        title.setText("本地生活");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back) ;
        back.setVisibility(View.GONE);
        nomessage = (LinearLayout) findViewById(R.id.nomessage);
        mHorizontalNavigationBar = (MyHorizontalNavigationBar) findViewById(R.id.horizontal_navigation);
        mHorizontalNavigationBar.setChannelSplit(true);
        // Created before the adapter so the adapter and mHandler2 operate on the same list; the
        // handler mutates it and then calls notifyDataSetChanged.
        shopList=new ArrayList<>();
        adapter=new AdrGridViewAdapter(this,shopList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View v, int pos, long id) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Hands the tapped Shop to AdrShopGoodActivity as the serializable extra "shop".
                bundle.putSerializable("shop", shopList.get(pos));
                intent.putExtras(bundle);
                intent.setClass(BdshActivity.this, AdrShopGoodActivity.class);
                BdshActivity.this.startActivity(intent);
            }
        });
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                // The fetch is deferred; loadMore waits before bumping the page.
                loadMore();
            }
        });
        gview = (AblGridView) findViewById(R.id.gview);
        data_list = new ArrayList<Map<String, Object>>();
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View v, int pos, long id) {
                Intent intent = new Intent();
                if(pos==0){
                    intent.setClass(BdshActivity.this, TelephonechargesActivity.class);
                    startActivity(intent);
                }else if(pos==1){
                    ToastUtil.show(getApplicationContext(),"研发中");
                }
            }
        });
        // Fills data_list before the SimpleAdapter below is built over that same list instance.
        getData();
        //新建适配器
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        // Binds map key "image" to R.id.image and "text" to R.id.text in each item5 row.
        sim_adapter = new SimpleAdapter(this, data_list, R.layout.item5, from, to);
        gview.setAdapter(sim_adapter);
        // The two requests below run independently and their replies can arrive in either order;
        // only getshop_type leads on to the first shop request.
        page = 1;
        getNewsList();
        getshop_type();
    }
    /**
     * Rebuilds data_list in place from the parallel icon arrays and returns that same instance;
     * with two entries it yields two maps.
     */
    public List<Map<String, Object>> getData() {
        //icon和iconName的长度是相同的，这里任选其一都可以
        data_list.clear();
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", icon_name[i]);
            data_list.add(map);
        }
        return data_list;
    }
    /**
     * The Handler is created on the UI thread, so after 1000 ms the runnable bumps page and calls
     * getshop there; e.g. page 1 becomes 2, and that reply is appended rather than replacing rows.
     */
    private void loadMore(){
        Handler mHandler = new Handler();
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                page++;
                getshop();
            }

        };
        mHandler.postDelayed(mRunnable, 1000);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View view) {
        // Only R.id.back is handled; any other view id falls through and does nothing.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
    /**
     * Must run after newTypes is filled: it hands the categories to the bar, registers this
     * activity for select callbacks and marks position 0 as current.
     */
    public void setmove() {
        // 添加频道Bar事件监听
        mHorizontalNavigationBar.setItems(newTypes);
        mHorizontalNavigationBar.addOnHorizontalNavigationSelectListener(this);
        mHorizontalNavigationBar.setCurrentChannelItem(0);
    }
    @Override
    public void select(int position) {
        shoptypeid=newTypes.get(position).getId();
        shoptype=newTypes.get(position).getName();
        page=1;
        getshop();
    }
    /**
     * Parses the category reply on the main thread; what 100 marks a message carrying a response
     * body.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 100) {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject object = new JSONObject(str);
                    System.out.println(str);
                    // Both "code" and "messgin" must exist: a missing key throws JSONException,
                    // the catch below swallows it and nothing is shown.
                    String code = object.getString("code");
                    String message = object.getString("messgin");
                    // Code "0" is success; any other code only shows the empty view.
                    if (code.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Cleared before refilling so a repeated reply does not duplicate
                        // categories.
                        newTypes.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            NewType newType=new NewType();
                            newType.setId(obj.getString("shoptypeid"));
                            newType.setName(obj.getString("shoptype"));
                            newTypes.add(newType);
                        }
                        setmove();
                        // The first category becomes the default; if "data" is empty, get(0)
                        // throws, the catch swallows it and no shop request is sent.
                        shoptypeid=newTypes.get(0).getId();
                        shoptype=newTypes.get(0).getName();
                        getshop();
                    } else {
                        nomessage.setVisibility(View.VISIBLE);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //获取商家分类
    private void getshop_type() {
        // The form map is empty, so this POST carries an empty body and only the usertoken header.
        String url=myApp.getNewURL()+ HttpToPc.shoptype;
        Map<String, Object> maps = new HashMap<>();
        // The token stored under MyUserInfo is what goes out as the usertoken header.
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo",Context.MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String,Object> entry: maps.entrySet()) {
            Log.i("参数:", entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody formBody = builder.build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("usertoken", userid)
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's worker thread, so the body is read here and handed to mHandler,
                // because views may only be touched on the main thread.
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler.sendMessage(message);
            }
        };
        // The call is enqueued asynchronously; onFailure only prints, so a network error leaves
        // the screen unchanged.
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(callback);
    }
    private Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A reply to an earlier request (a load-more sent before a category switch) is
                // dropped, so it neither clears nor mixes into the current category's list.
                if (msg.what == 100 && msg.arg1 == shopSeq) {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject object = new JSONObject(str);
                    System.out.println(str);
                    String code = object.getString("code");
                    // The clear happens before the code check, so a failed first page empties the
                    // list and then shows the empty view.
                    if(page==1){
                        shopList.clear();
                    }
                    if (code.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        nomessage.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Shop shop = new Shop();
                            shop.setId(obj.getString("shopid"));
                            shop.setName(obj.getString("shopname"));
                            // An unparseable distance falls back to 0.0; above 1000 it is divided
                            // by 1000, so "2500" shows as doubleToString(2.5)+"km", while exactly
                            // 1000 stays in the "m" branch.
                            double distance=Utils.convertToDouble(obj.getString("distance"), 0.0);
                            if(distance>1000){
                                shop.setDistance(Utils.doubleToString(distance/1000)+"km");
                            }else{
                                shop.setDistance(Utils.doubleToString(distance)+"m");
                            }
                            // A JSON null comes back from getString as the text "null", so it is
                            // handled like an empty string.
                            if(obj.getString("shopimage").equals("null")||obj.getString("shopimage").equals("")){
                                shop.setImageurl("");
                                shop.setAllImage("");
                            }else{
                                // Drops the first and last character, then the first element's own
                                // outer characters; e.g. ["a.jpg","b.jpg"] stores "a.jpg","b.jpg"
                                // as allImage and a.jpg as imageurl.
                                String substr=obj.getString("shopimage").substring(1,obj.getString("shopimage").length()-1);
                                shop.setAllImage(substr);
                                if(substr.contains(",")){
                                    String parts[]=substr.split(",");
                                    shop.setImageurl(parts[0].substring(1,parts[0].length()-1));
                                }else{
                                    shop.setImageurl(substr.substring(1,substr.length()-1));
                                }

                            }
                            shop.setShop_adr(obj.getString("shopadr"));
                            shop.setLinkPhone(obj.getString("linkphone"));
                            // Category name and id come from the current selection, not from the
                            // reply.
                            shop.setShoptype(shoptype);
                            shop.setShoptypeid(shoptypeid);
                            shop.setJd(obj.getString("jd_adr"));
                            shop.setWd(obj.getString("wd_adr"));
                            shopList.add(shop);
                        }
                        // setLoadCompleted lets LoadMoreListView fire its load-more callback again
                        // for the next page.
                        adapter.notifyDataSetChanged();
                        list.setLoadCompleted();
                    }else{
                        // On a later page (e.g. page 3 returning a non-zero code) rows already
                        // loaded stay and the empty view stays hidden; only an empty list shows
                        // it.
                        if(shopList.size()==0){
                            nomessage.setVisibility(View.VISIBLE);
                        }else{
                            nomessage.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        list.setLoadCompleted();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    private void getshop() {
        // showLocation may return null; the previous JD_Adr/WD_Adr are then sent, which are empty
        // on the first call.
        Location location = LocationUtils1.getInstance(BdshActivity.this).showLocation();
        String result;
        if(location != null){
            result = "纬度：" + location.getLatitude() + "经度：" + location.getLongitude();
            // Longitude goes into JD_Adr and latitude into WD_Adr; latitude is sent as "lat" and
            // longitude as "lng".
            JD_Adr=""+location.getLongitude();
            WD_Adr=""+location.getLatitude();
            Log.d("FLY.LocationUtils", result);
        }
        String url=myApp.getNewURL()+ HttpToPc.shop_list;
        Map<String, Object> maps = new HashMap<>();
        maps.put("shoptypeid", shoptypeid);
        maps.put("lat", WD_Adr);
        maps.put("lng", JD_Adr);
        maps.put("page", page+"");
        maps.put("limit", limit+"");
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo",Context.MODE_PRIVATE).getString("token", "");
        // Incremented before sending and captured as final, so the callback can tag its reply with
        // this request's number.
        final int seq = ++shopSeq;
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String,Object> entry: maps.entrySet()) {
            Log.i("参数:", entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody formBody = builder.build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("usertoken", userid)
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                message.arg1 = seq;
                mHandler2.sendMessage(message);
            }
        };
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(callback);
    }
    /**
     * Requests carousel entries for the fixed new_type value; the reply is handled by mHandler7.
     */
    private void getNewsList() {
        String url=myApp.getNewURL()+ HttpToPc.carousel_list;
        Map<String, Object> maps = new HashMap<>();
        maps.put("new_type","本地");
        userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo",Context.MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String,Object> entry: maps.entrySet()) {
            Log.i("参数:", entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody formBody = builder.build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("usertoken", userid)
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler7.sendMessage(message);
            }
        };
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(callback);
    }
    /**
     * Appends each listimage URL and its title in the same iteration, keeping images and
     * imageTitle index-aligned for the banner; the lists are not cleared between replies.
     */
    private Handler mHandler7 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 100) {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject object = new JSONObject(str);
                    System.out.println(str);
                    String code = object.getString("code");
                    String message = object.getString("messgin");
                    if (code.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            images.add(obj.getString("listimage"));
                            imageTitle.add(obj.getString("title"));
                        }
                        // 设置图片标题:自动对应
                        initView();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Configures the banner from images and imageTitle; start must be the last call, after every
     * setter.
     */
    private void initView() {
        banner = (Banner) findViewById(R.id.banner);
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        // Glide 加载图片简单用法
        banner.setImageLoader(new GlideImageLoader());
        // 设置轮播动画
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播要显示的标题和图片对应
        banner.setBannerTitles(imageTitle);
        // 设置轮播时间
        banner.setDelayTime(3000);
        // 设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(true);
        // 设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // 设置轮播要显示的图片
        banner.setImages(images)
                // 设置点击事件，banner设置方法全部调用完毕时最后调用start
                .setOnBannerListener(this).start();
    }
    @Override
    public void OnBannerClick(int position) {
    }
}
