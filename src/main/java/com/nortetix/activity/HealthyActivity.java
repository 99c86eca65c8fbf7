/*
 * Drives a home screen that shows a rounded image carousel, a vertically scrolling line of
 * announcement titles, a five-entry shortcut grid, a category bar and a paged goods grid, where
 * each tap opens another screen. onCreate wires the views and fires three independent POST
 * requests to the base URL from MyApplication, each carrying the token saved in the "MyUserInfo"
 * preferences as the usertoken header. Their OkHttp callbacks run off the main thread and pass
 * results back through mHandler or mHandler33 message codes or runOnUiThread, so the banner,
 * ticker and goods grid are built on the main thread. The category reply (code 97) picks the first
 * category and asks for the first goods page; choosing another category or scrolling to the end
 * loads more through getDatas with the shared page counter.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.paradoxie.autoscrolltextview.VerticalTextview;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.R;
import com.nortetix.adapter.GoodGridViewAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.NewType;
import com.nortetix.entity.School;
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
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own banner click listener and category-bar listener, so OnBannerClick and select
 * below are where taps on those two views arrive.
 */
public class HealthyActivity extends AppCompatActivity implements OnBannerListener,
        HorizontalNavigationBar.OnHorizontalNavigationSelectListener {
    /**
     * Shared application object: it supplies the base URL for every request, and onCreate adds
     * this activity to its list of activities.
     */
    private MyApplication myApp = MyApplication.getInstance();
    private Banner banner;
    /**
     * images, imageTitle and schools are parallel lists filled together by setdata1: index i in
     * each describes the same carousel slide, so OnBannerClick can look up schools by the banner
     * position.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> imageTitle = new ArrayList<String>();
    private ArrayList<School> schools = new ArrayList<School>();
    /**
     * Goods shown in the lower grid; setdata fills it in place, clearing it only for page 1, then
     * adapter1 is notified, and item clicks read the Good at the clicked position.
     */
    private List<Good> datas;
    /**
     * Categories from setdata2 in server order; select uses a navigation-bar position directly as
     * an index into this list.
     */
    private ArrayList<NewType> newTypes = new ArrayList<NewType>();
    private GoodGridViewAdapter adapter1;
    private AblGridView shopgood;
    /**
     * Each request builder overwrites it with the saved token just before sending it as the
     * usertoken header.
     */
    private String userid;
    private VerticalTextview mNeiRong;
    /**
     * Category id sent with every goods request; set to the first category when the category list
     * arrives and to the tapped one by select.
     */
    private String goodtypeid = "";
    private MyHorizontalNavigationBar mHorizontalNavigationBar;
    private ImageView showvideo;
    private ImageView mszq;
    SmartRefreshLayout mRefreshLayout;
    /**
     * page is 1-based and counts pages of limit goods; load-more raises it, select resets it to 1,
     * and the failure branches of mHandler lower it.
     */
    int page = 1, limit = 10;
    private ScrollView main_scrollview;
    private ImageView mFloatBtn;
    TextView more;

    /**
     * Wires every view and listener, then starts the banner, announcement and category requests;
     * the goods list itself is first requested only when categories arrive as handler code 97.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy);
        Utils.fullScreen(HealthyActivity.this);
        myApp.addActivity(this);
        shopgood = (AblGridView) findViewById(R.id.shopgood);
        datas = new ArrayList<Good>();
        Drawable drawable = getResources().getDrawable(R.mipmap.ss1);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        main_scrollview = findViewById(R.id.main_scrollview);
        mRefreshLayout = findViewById(R.id.smartRefreshLayout_home);
        // Pull-to-refresh is off; only load-more at the bottom is enabled, and that is what drives
        // paging.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is raised before the request and lowered again when it fails, so a
                // failed load-more asks for that page on the next try.
                page++;
                getDatas();
            }
        });
        mFloatBtn = findViewById(R.id.floating_btn_main);
        mFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_scrollview.scrollTo(0, 0);
            }
        });
        more = findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HealthyActivity.this, NewsListActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        adapter1 = new GoodGridViewAdapter(this, datas);
        shopgood.setAdapter(adapter1);
        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The clicked Good is passed whole as a Serializable under "good"; position
                // indexes datas directly, so datas must match what the adapter shows.
                bundle.putSerializable("good", datas.get(position));
                intent.putExtras(bundle);
                intent.setClass(HealthyActivity.this, GooddescActivity.class);
                intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        mHorizontalNavigationBar = (MyHorizontalNavigationBar) findViewById(R.id.horizontal_navigation);
        mHorizontalNavigationBar.setChannelSplit(true);
        mNeiRong = (VerticalTextview) findViewById(R.id.mNeiRong);
        gview = (AblGridView) findViewById(R.id.gview);
        data_list = new ArrayList<Map<String, Object>>();
        // Branches are chosen by grid position, which follows the order of icon and icon_name;
        // reordering those arrays without changing these branches sends taps to the wrong screen.
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                Intent intent = new Intent();
                if (i == 0) {
                    intent.setClass(HealthyActivity.this, SchoolActivity.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (i == 1) {
                    Intent intent2 = new Intent();
                    // Positions 1 to 3 pass the current time in whole seconds as a string, e.g.
                    // 1700000000123 ms becomes "1700000000".
                    String time = "" + System.currentTimeMillis() / 1000;
                    intent2.putExtra("time", time);
                    intent2.setClass(HealthyActivity.this, SmrzActivity.class);
                    intent2.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent2);
                } else if (i == 2) {
                    Intent intent2 = new Intent();
                    String time = "" + System.currentTimeMillis() / 1000;
                    intent2.putExtra("time", time);
                    intent2.setClass(HealthyActivity.this, MyKhActivity.class);
                    intent2.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent2);
                } else if (i == 3) {
                    Intent intent2 = new Intent();
                    String time = "" + System.currentTimeMillis() / 1000;
                    intent2.putExtra("time", time);
                    intent2.setClass(HealthyActivity.this, EwmActivity.class);
                    intent2.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent2);
                } else if (i == 4) {
                    // Position 4 reuses the outer intent and passes type "0"; position 0 passes no
                    // extras.
                    intent.putExtra("type", "0");
                    intent.setClass(HealthyActivity.this, ZrActivity.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        // getData must fill data_list before the SimpleAdapter below is built on it; from and to
        // map each entry's "image" and "text" keys onto the item5 views.
        getData();
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        sim_adapter = new SimpleAdapter(this, data_list, R.layout.item5, from, to);
        gview.setAdapter(sim_adapter);
        mszq = findViewById(R.id.mszq);
        mszq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HealthyActivity.this, MiaoshaGoodActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.yfzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HealthyActivity.this, ScoreGoodActivity.class);
                startActivity(intent);
            }
        });
        showvideo = (ImageView) findViewById(R.id.showvideo);
        showvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HealthyActivity.this, SchoolVideoActivity.class);
                intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        // The three requests are independent and may finish in any order; each result reaches the
        // main thread through its own handler message.
        getNewsList();
        getNewsList1();
        getGoodType();
    }

    private AblGridView gview;
    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;
    // 图标
    private int[] icon = {R.mipmap.xszn, R.mipmap.smrz, R.mipmap.tdlj, R.mipmap.fxtd, R.mipmap.cz};
    private String[] icon_name = {"新手指南", "实名认证", "我的粉丝", "分享好友", "产品预购"};

    /**
     * Rebuilds data_list from the two arrays, one map per shortcut, and returns that same list;
     * clearing first keeps repeated calls from duplicating the entries.
     */
    public List<Map<String, Object>> getData() {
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
     * Builds the carousel from images and imageTitle, so it must run after setdata1 has filled
     * them; mHandler calls it on message 98 on the main thread.
     */
    private void initView() {
        banner = (Banner) findViewById(R.id.banner);
        banner.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 30);//设置圆角的大小
            }
        });
        // Clipping to the outline is what makes the rounded rectangle from the provider above take
        // effect.
        banner.setClipToOutline(true);
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.setBannerTitles(imageTitle);
        // Slides advance every 3000 ms while auto play is on.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setImages(images)
                .setOnBannerListener(this)
                .start();
    }

    /**
     * position indexes schools, which follows images; only slides whose flag is "视频" open
     * VideoActivity with that School, and taps on other slides do nothing.
     */
    @Override
    public void OnBannerClick(int position) {
        if (schools.get(position).getFlag().equals("视频")) {
            Intent intent = new Intent();
            intent.setClass(HealthyActivity.this, VideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("school", schools.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts one page of goods for the current goodtypeid, page and limit; setdata parses the reply
     * on the main thread, and a network failure becomes message 101.
     */
    private void getDatas() {
        String url = myApp.getNewURL() + HttpToPc.good_list;
        Map<String, String> params = new HashMap<>();
        params.put("goodtypeid", goodtypeid);
        params.put("supplierid", "");
        params.put("goodflag", "");
        params.put("shoptype", "余额");
        params.put("page", "" + page);
        params.put("limit", "" + limit);
        // The token is read again from the preferences on every request, so a token saved later is
        // used from the next call on.
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, getApplicationContext().MODE_PRIVATE);
        userid = settings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, String>> entrys1 = params.entrySet();
        // Fields are added in HashMap iteration order, not the order in which they were put.
        for (Map.Entry<String, String> entry : entrys1) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", userid)
                .build();
        new HTTPSUtils(HealthyActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Among the four requests only this one reports failure to the user; the others
                // only log it and close the load-more spinner.
                mHandler.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; setdata runs on the main thread, since it
                // changes datas, the list the grid shows.
                final String content = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setdata(content);
                    }
                });
            }
        });
    }

    /**
     * Parses a goods page: with code "0", page 1 replaces datas and later pages append, then
     * message 99 refreshes the grid; any other code goes to message 100. For example, 10 goods on
     * page 1 plus 10 on page 2 leave 20 in datas.
     */
    private void setdata(String content) {
        try {
            System.out.println("--------------onResponse--------------" + content);
            content = Utils.nullToempty(content);
            JSONObject obj = new JSONObject(content);
            // Only the exact text "0" counts as success.
            String code = obj.getString("code");
            if (code.equals("0")) {
                JSONArray data = obj.getJSONArray("data");
                if (page == 1) {
                    datas.clear();
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject objmx = data.getJSONObject(i);
                    Good g = new Good();
                    g.setId(objmx.getString("goodinfoid"));
                    g.setName(objmx.getString("goodname"));
                    g.setPrice(objmx.getString("saleprice"));
                    g.setUrl(objmx.getString("goodimage"));
                    g.setPostpfice(objmx.getString("postpfice"));
                    g.setGoodBarCode(objmx.getString("goodbarcode"));
                    g.setGoodStandard(objmx.getString("goodstandard"));
                    g.setSupplierid(objmx.getString("supplierid"));
                    g.setOKNum(objmx.getString("storenum"));
                    g.setFirstprice(objmx.getString("marketprice"));
                    g.setSpec(objmx.getString("goodstandard"));
                    datas.add(g);
                }
                mHandler.sendEmptyMessage(99);//刷新商品列表
            } else {
                Message msg = new Message();
                msg.what = 100;
                // Any non-"0" code is passed as what 100 with the server's "messgin" text; the
                // handler does not show this text, it only clears page 1 (or lowers a later page)
                // and refreshes.
                msg.obj = obj.getString("messgin");
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The load-more spinner is closed as successful here whether parsing worked or not.
            mRefreshLayout.finishLoadmore(true);
        }
    }

    /**
     * Fetches the carousel entries (new_type "轮播"); setdata1 then posts 98 to build the banner.
     */
    private void getNewsList() {
        String url = myApp.getNewURL() + HttpToPc.carousel_list;
        Map<String, String> params = new HashMap<>();
        params.put("new_type", "轮播");
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, getApplicationContext().MODE_PRIVATE);
        userid = settings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, String>> entrys1 = params.entrySet();
        for (Map.Entry<String, String> entry : entrys1) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", userid)
                .build();
        new HTTPSUtils(HealthyActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mRefreshLayout.finishLoadmore(true);
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // setdata1 runs on the OkHttp worker thread, so the carousel lists are filled
                // there and only the banner build is sent to the main thread.
                String content = response.body().string();
                setdata1(content);
            }
        });
    }

    /**
     * Fetches announcements (new_type "公告"); here the raw body is forwarded as message 100 to
     * mHandler33 and parsed there on the main thread.
     */
    private void getNewsList1() {
        String url = myApp.getNewURL() + HttpToPc.carousel_list;
        Map<String, String> params = new HashMap<>();
        params.put("new_type", "公告");
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, getApplicationContext().MODE_PRIVATE);
        userid = settings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, String>> entrys1 = params.entrySet();
        for (Map.Entry<String, String> entry : entrys1) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", userid)
                .build();
        new HTTPSUtils(HealthyActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mRefreshLayout.finishLoadmore(true);
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler33.sendMessage(msg);
            }
        });
    }

    /**
     * Appends every returned entry to the carousel lists and to schools, giving each School its
     * index as id; nothing is cleared first, so a second reply would add duplicate slides.
     */
    private void setdata1(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            String code = obj.getString("code");
            String message = obj.getString("messgin");
            if (code.equals("0")) {
                JSONArray data = obj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject objmx = data.getJSONObject(i);
                    images.add(objmx.getString("listimage"));
                    imageTitle.add(objmx.getString("title"));
                    School s = new School();
                    s.setId("" + i);
                    s.setName(objmx.getString("title"));
                    s.setTvurl(objmx.getString("listimage"));
                    s.setFlag(objmx.getString("new_type"));
                    schools.add(s);
                }
                mHandler.sendEmptyMessage(98);//初始化轮播图
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-thread handler: 100 = error from goods list, 99 = goods parsed, 98 = banner data ready,
     * 97 = goods types ready, 101 = goods request failed.
     */
    private Handler mHandler = new Handler() {
        // Each Message carries one what code, so only the matching branch below acts on it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On a failed first page the list is emptied so no stale goods of another category
            // stay visible; a failed later page is asked for again on the next load-more.
            if (msg.what == 100) {
                if (page == 1) {
                    datas.clear();
                } else {
                    page--;
                }
                adapter1.notifyDataSetChanged();
            }
            if (msg.what == 101) {
                mRefreshLayout.finishLoadmore(false);
                // Page 1 is never lowered, so the counter stays at least 1.
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
            if (msg.what == 99) {
                adapter1.notifyDataSetChanged();
            }
            if (msg.what == 98) {
                initView();
            }
            // Categories are ready: the bar is filled, the first category becomes the active one,
            // and its goods are requested, the first goods request of this screen.
            if (msg.what == 97) {
                setmove();
                goodtypeid = newTypes.get(0).getId();
                getDatas();
            }
        }
    };

    /**
     * Parses the announcement reply on the main thread, replaces mNames with its titles and starts
     * the vertical ticker with them; a non-"0" code leaves the ticker untouched.
     */
    private Handler mHandler33 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String value = msg.obj.toString();
                    value = Utils.nullToempty(value);
                    JSONObject obj = new JSONObject(value);
                    System.out.println(value);
                    String code = obj.getString("code");
                    String message = obj.getString("messgin");
                    if (code.equals("0")) {
                        mNames.clear();
                        JSONArray data = obj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject objmx = data.getJSONObject(i);
                            mNames.add(objmx.getString("title"));
                        }
                        mNeiRong.setTextList(mNames);
                        mNeiRong.setText(13, 5, Color.BLACK);//设置属性
                        mNeiRong.setTextStillTime(3000);//设置停留时长间隔
                        mNeiRong.setAnimTime(300);//设置进入和退出的时间间隔
                        mNeiRong.startAutoScroll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Preferences file that holds the saved login token read by every request.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * Announcement titles shown by the ticker, rebuilt on each successful announcement reply.
     */
    private ArrayList<String> mNames = new ArrayList<String>();

    /**
     * Hands newTypes to the navigation bar, registers this activity for its selections and marks
     * the first item current; it relies on setdata2 having filled newTypes already.
     */
    public void setmove() {
        mHorizontalNavigationBar.setItems(newTypes);
        mHorizontalNavigationBar.addOnHorizontalNavigationSelectListener(this);
        mHorizontalNavigationBar.setCurrentChannelItem(0);
    }

    /**
     * Switches category: page goes back to 1 so setdata replaces the grid instead of appending to
     * the old category's goods.
     */
    @Override
    public void select(int position) {
        goodtypeid = newTypes.get(position).getId();
        page = 1;
        getDatas();
    }

    /**
     * Fetches the goods categories for shop type "余额"; setdata2 parses them on the OkHttp thread
     * and posts 97.
     */
    private void getGoodType() {
        String url = myApp.getNewURL() + HttpToPc.goodtype_list;
        Map<String, String> params = new HashMap<>();
        params.put("type", "余额");
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, getApplicationContext().MODE_PRIVATE);
        userid = settings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, String>> entrys1 = params.entrySet();
        for (Map.Entry<String, String> entry : entrys1) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", userid)
                .build();
        new HTTPSUtils(HealthyActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mRefreshLayout.finishLoadmore(true);
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                setdata2(content);
            }
        });
    }

    /**
     * Replaces newTypes with the returned categories in order and posts 97; on a non-"0" code or
     * bad JSON nothing is posted, so the category bar is not filled and the first goods page is
     * not requested.
     */
    private void setdata2(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            System.out.println("content=" + content);
            String code = obj.getString("code");
            if (code.equals("0")) {
                JSONArray data = obj.getJSONArray("data");
                newTypes.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject objmx = data.getJSONObject(i);
                    NewType s = new NewType();
                    s.setId(objmx.getString("goodtypeid"));
                    s.setName(objmx.getString("goodtype"));
                    newTypes.add(s);
                }
                mHandler.sendEmptyMessage(97);//设置分类导航并加载商品
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
