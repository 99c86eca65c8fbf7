/*
 * Builds a home screen from several server requests: a banner carousel, a single top image, a
 * horizontal bar of areas, a list of cycles for the chosen area, and a grid of later cycles.
 * onCreate wires the views and init starts the two carousel requests, while each onResume starts
 * the area and member-info requests. Every request method posts a form with the stored token
 * through OkHttp and hands the response body, tagged with what = 100, to its own Handler. That
 * Handler parses the JSON on the main thread and rewrites the shared lists behind the adapters.
 * The area handler fills newTypes, sets up the bar and picks the first area, which triggers
 * getDatas. The member-info handler may show an agreement dialog whose confirm path ends in
 * agreement() and a saved preference flag.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.HomeAdapter;
import com.nortetix.adapter.HomeJlViewAdapter;
import com.nortetix.dialog.CommonDialog_xieyi1;
import com.nortetix.entity.Good;
import com.nortetix.entity.Home;
import com.nortetix.entity.NewType;
import com.nortetix.entity.School;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;
import com.nortetix.view.GlideImageLoader;
import com.nortetix.view.HorizontalNavigationBar;
import com.nortetix.view.MyHorizontalNavigationBar;
import com.nortetix.view.MyListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  首页
 */
public class HomeActivity extends AppCompatActivity implements HorizontalNavigationBar.OnHorizontalNavigationSelectListener, OnBannerListener {

    /**
     * Application singleton; every request method takes its base URL from getNewURL() on it.
     */
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Same preferences file that the request methods open by the literal name "MyUserInfo" to read
     * the token.
     */
    private static final String PREFS_NAME = "MyUserInfo";

    private MyListView list_new;
    private HomeAdapter adapter;
    private Banner banner;

    //交易类别
    private MyHorizontalNavigationBar mHorizontalNavigationBar;
    /**
     * Areas parsed from the area response; an index here equals the index of the matching item in
     * the navigation bar, which select relies on.
     */
    private ArrayList<NewType> newTypes = new ArrayList<NewType>();

    private TextView title, btn_one, btn_two;
    private ImageView back;

    int page = 1;

    private List<Home> homes = new ArrayList<>();
    /**
     * images and imageTitle are filled in the same loop as schools, so one banner position refers
     * to the same entry in all three lists.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> imageTitle = new ArrayList<String>();
    private ArrayList<School> schools = new ArrayList<School>();

    private AblGridView shopgood;
    private HomeJlViewAdapter adapter1;
    private LinearLayout isshow;

    private ImageView img;


    /**
     * Parallel arrays of five entries each, where the same index pairs a label with its drawable.
     */
    private String[] icon_name = new String[]{"新手指南", "实名认证", "我的粉丝", "分享好友", "产品预购"};
    private int[] icon = new int[]{R.mipmap.xszn, R.mipmap.smrz, R.mipmap.tdlj, R.mipmap.fxtd, R.mipmap.cz};

    /**
     * Id of the selected area, sent as "areaid" by getDatas and matched against newTypes to build
     * cycle names; it stays empty until the area response arrives.
     */
    private String goodtypeid = "";

    /**
     * Backing list of the grid; mHandler3 rewrites it in place and only notifies adapter1.
     */
    private List<Good> datas = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Utils.fullScreen(this);
        //加入list
        myApp.addActivity(this);

        title = (TextView) findViewById(R.id.title);
        title.setText("品荐专区");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        // The title bar's two buttons and back arrow are all hidden on this screen.
        btn_one.setVisibility(View.GONE);

        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.GONE);

        mHorizontalNavigationBar = (MyHorizontalNavigationBar) findViewById(R.id.horizontal_navigation);
        mHorizontalNavigationBar.setChannelSplit(true);

        shopgood = (AblGridView) findViewById(R.id.shopgood);
        // The adapter is given the datas list itself, so later clear and add calls on datas show
        // up after notifyDataSetChanged without passing a new list.
        adapter1 = new HomeJlViewAdapter(this, datas);
        shopgood.setAdapter(adapter1);


        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                Intent intent = new Intent();
                Bundle b = new Bundle();
                // The tapped Good is passed as the serializable extra "good"; position i indexes
                // datas because the grid shows that list in order.
                b.putSerializable("good", datas.get(i));
                intent.putExtras(b);
                intent.setClass(HomeActivity.this, RgLogActivity.class);
                // REORDER_TO_FRONT brings an existing RgLogActivity in the task to the front
                // instead of stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

            }
        });

        img = (ImageView) findViewById(R.id.img);

        // Container of the grid, shown only while datas holds at least one item.
        isshow = (LinearLayout) findViewById(R.id.isshow);

        //内容初始化
        init();


    }

    /**
     * Stores the given value under "readtlid" in MyUserInfo; commit writes synchronously and its
     * boolean result is ignored. mHandler8 calls it with "1" after the agreement request succeeds.
     */
    public void SaveUserDate1(String readtlid) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("readtlid", readtlid);
        // Commit the edits!
        editor.commit();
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

        // Both requests run on every resume, so the area list, and after it the cycles of the
        // first area, are fetched again each time the screen returns.
        area();

        meminfo();

    }

    /**
     * Called by mHandler2 once newTypes has been rebuilt, so the bar gets the full item list
     * before the first item is selected.
     */
    public void setmove() {

        // 设置数据模型
        mHorizontalNavigationBar.setItems(newTypes);

        // 设置切换回调监听器
        mHorizontalNavigationBar.addOnHorizontalNavigationSelectListener(this);

        // 设定默认显示
        mHorizontalNavigationBar.setCurrentChannelItem(0);


    }

    @Override
    public void select(int index) {
        // index comes from the bar and must be within newTypes; changing area replaces goodtypeid
        // and fetches that area's cycles again.
        goodtypeid = newTypes.get(index).getId();
        page = 1;
        getDatas();
    }

    private void init() {


        list_new = (MyListView) findViewById(R.id.list_new);

        // HomeAdapter shows homes, which mHandler3 rebuilds.
        adapter = new HomeAdapter(this, homes);
        list_new.setAdapter(adapter);

        list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items flagged "参与中" or "待开始" open HomeGoodActivity with their cycle id;
                // taps on any other flag do nothing. getFlag is not null here because mHandler3
                // sets a flag on each Home it adds.
                if (homes.get(position).getFlag().equals("参与中") || homes.get(position).getFlag().equals("待开始")) {
                    Intent intent = new Intent();
                    intent.putExtra("homeid", homes.get(position).getId());
                    intent.setClass(HomeActivity.this, HomeGoodActivity.class);
                    startActivity(intent);

                }

            }
        });


        // Both requests hit the same carousel endpoint with different new_type values: "轮播" feeds
        // the banner through mHandler, "首页" feeds the single image through mHandlera. They run at
        // the same time and do not depend on each other.
        getNewsList();

        getNewsList1();

    }


    private void initView() {
        //设置banner样式
        banner = (Banner) findViewById(R.id.banner);

        // Runs from mHandler after the whole data array is parsed, so the banner is configured
        // with the filled images and imageTitle lists.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(imageTitle);
        //设置轮播间隔
        banner.setDelayTime(3000);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置指示器的位置
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置图片网址或地址的集合
        banner.setImages(images)
                //设置banner的点击事件
                .setOnBannerListener(this)
                //必须最后调用的方法，启动轮播图。
                .start();

    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes schools, which lines up with the banner images because both are
        // appended in the same parsing loop. Only entries whose new_type was "视频" open
        // VideoActivity; other taps are ignored.
        if (schools.get(position).getFlag().equals("视频")) {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, VideoActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("school", schools.get(position));
            intent.putExtras(b);
            startActivity(intent);
        }


    }

    /**
     * Created at field initialisation on the main thread with the no-argument constructor, so it
     * runs on the main looper and may touch views. It handles the area response from area().
     */
    private Handler mHandler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String json = Utils.nullToempty(msg.obj.toString());
                        JSONObject json1 = new JSONObject(json);
                        System.out.println(json);
                        String code = json1.getString("code");
                        // Only code "0" is treated as success; any other code leaves newTypes and
                        // the bar unchanged.
                        if (code.equals("0")) {
                            newTypes.clear();

                            JSONArray jsonArray = json1.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                NewType newType = new NewType();
                                newType.setId(object.getString("id"));
                                newType.setName(object.getString("area"));
                                // in_rush "1" maps to "是"; any other value, including a missing
                                // flag string, maps to "否".
                                if (object.getString("in_rush").equals("1")) {
                                    newType.setIsshow("是");
                                } else {
                                    newType.setIsshow("否");
                                }

                                newTypes.add(newType);
                            }
                            // After the bar is set, the first area becomes the selection and its
                            // cycles are requested. An empty data array makes newTypes.get(0)
                            // throw, the catch below prints it, and no cycle request is sent.
                            setmove();
                            goodtypeid = newTypes.get(0).getId();
                            page = 1;
                            getDatas();

                        }
                    } catch (Exception e) {
                        // Any JSON or index error is only printed, so a bad response leaves the
                        // screen as it was.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void area() {
        // Requests the list of areas with an empty form body; the token goes in the "usertoken"
        // header and is an empty string when none is stored.
        String url = myApp.getNewURL() + HttpToPc.area;
        Map<String, String> params = new HashMap<String, String>();
        final SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();

        // Copies params into the form; here the map is empty, so the loop adds nothing.
        for (Map.Entry<String, String> pair : params.entrySet()) {
            Log.i("参数:", pair.getKey() + ":" + pair.getValue());
            builder.add(pair.getKey(), pair.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        // enqueue runs the call off the main thread, so both callbacks below run on a background
        // thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed; the handler is never called and the lists
                // keep their old contents.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //子线程不能更新ui 需要使用handler
                Message msg = new Message();
                // The body is read on the background thread and handed over as a string; what =
                // 100 matches the only case the handler acts on.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler2.sendMessage(msg);
            }
        });


    }


    /**
     * Handles the "轮播" carousel response: each data element adds an image, a title and a School,
     * and the banner is then built from them.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String json = Utils.nullToempty(msg.obj.toString());
                        JSONObject json1 = new JSONObject(json);
                        System.out.println(json);
                        String code = json1.getString("code");
                        if (code.equals("0")) {
                            schools.clear();

                            JSONArray jsonArray = json1.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                images.add(object.getString("listimage"));
                                imageTitle.add(object.getString("title"));
                                School school = new School();
                                // The School id is just the loop index as a string, for example
                                // "0" for the first element.
                                school.setId(i + "");
                                school.setName(object.getString("title"));
                                school.setTvurl(object.getString("listimage"));
                                school.setFlag(object.getString("new_type"));

                                schools.add(school);

                            }
                            // The banner is configured only after the loop, so it starts with
                            // every parsed image.
                            initView();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the banner entries by posting new_type "轮播"; the response goes to mHandler.
     */
    private void getNewsList() {
        String url = myApp.getNewURL() + HttpToPc.carousel_list;
        Map<String, String> params = new HashMap<String, String>();
        params.put("new_type", "轮播");
        final SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> pair : params.entrySet()) {
            Log.i("参数:", pair.getKey() + ":" + pair.getValue());
            builder.add(pair.getKey(), pair.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //子线程不能更新ui 需要使用handler
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });


    }

    /**
     * Handles the "首页" response: only element 0 is loaded into img with Glide, and later elements
     * are looped over but not used. An empty array leaves img unchanged.
     */
    private Handler mHandlera = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String json = Utils.nullToempty(msg.obj.toString());
                        JSONObject json1 = new JSONObject(json);
                        System.out.println(json);
                        String code = json1.getString("code");
                        if (code.equals("0")) {

                            JSONArray jsonArray = json1.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                if (i == 0) {

                                    Glide.with(HomeActivity.this).load(object.getString("listimage")).into(img);

                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same endpoint as getNewsList but with new_type "首页"; the response goes to mHandlera.
     */
    private void getNewsList1() {
        String url = myApp.getNewURL() + HttpToPc.carousel_list;
        Map<String, String> params = new HashMap<String, String>();
        params.put("new_type", "首页");
        final SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> pair : params.entrySet()) {
            Log.i("参数:", pair.getKey() + ":" + pair.getValue());
            builder.add(pair.getKey(), pair.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //子线程不能更新ui 需要使用handler
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandlera.sendMessage(msg);
            }
        });


    }

    /**
     * Handles the cycle list for the selected area: it rebuilds homes for the list and datas for
     * the grid, then refreshes both adapters and the grid container.
     */
    private Handler mHandler3 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String json = Utils.nullToempty(msg.obj.toString());
                        JSONObject json1 = new JSONObject(json);
                        System.out.println(json);
                        String code = json1.getString("code");

                        if (code.equals("0")) {
                            JSONArray jsonArray = json1.getJSONArray("data");
                            // Both lists are cleared before parsing so each response replaces,
                            // rather than extends, what is shown.
                            homes.clear();
                            datas.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Home home = new Home();
                                //状态，参与中，发放中，待开始，已失败，已完成
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String time = sdf.format(new Date());
                                // The flag is chosen in order. If Utils.compareDate returns true
                                // for the current time against opendate at 00:00:00, the item is
                                // "待开始". Otherwise state "0" gives "参与中", "3" gives "已失败", "1"
                                // gives "发放中" when is_handle is "1" and "参与中" otherwise, and any
                                // other state gives "已完成". For example, state "1" with is_handle
                                // "0" shows "参与中".
                                if (Utils.compareDate(time, object.getString("opendate") + " 00:00:00")) {
                                    home.setFlag("待开始");

                                } else if (object.getString("state").equals("0")) {
                                    home.setFlag("参与中");
                                } else if (object.getString("state").equals("3")) {
                                    home.setFlag("已失败");
                                } else if (object.getString("state").equals("1")) {
                                    if (object.getString("is_handle").equals("1")) {
                                        home.setFlag("发放中");
                                    } else {
                                        home.setFlag("参与中");
                                    }
                                } else {
                                    home.setFlag("已完成");
                                }
                                //进度条
                                if (Utils.convertToDouble(object.getString("percentage"), 0.00) > 100) {
                                    home.setBarcont("100");
                                } else {
                                    home.setBarcont(Utils.convertToInt(object.getString("percentage"), 0) + "");
                                }
                                home.setId(object.getString("cycleid"));
                                // The name is the matching area's name plus the cycle number, for
                                // example area "A" with cyclenum "5" gives "A第5期". The loop does
                                // not break, so with repeated ids the last match wins, and with no
                                // match the name stays unset.
                                for (int j = 0; j < newTypes.size(); j++) {
                                    if (newTypes.get(j).getId().equals(goodtypeid)) {
                                        home.setName(newTypes.get(j).getName() + "第" + object.getString("cyclenum") + "期");
                                    }
                                }

                                //限购价格
                                home.setXgprice(object.getString("range"));

                                //图片
                                home.setUrl("https://t7.baidu.com/it/u=2141219545,3103086273&fm=193&f=GIF");
                                //时间
                                if (object.getString("is_in").equals("0")) {
                                    home.setType("距结束:");
                                    home.setExpirationTime(Utils.stringToLong(object.getString("edate")));
                                } else if (object.getString("is_in").equals("1")) {
                                    home.setType("距开始:");
                                    home.setExpirationTime(Utils.stringToLong(object.getString("opendate") + " 00:00:00"));
                                } else {
                                    home.setType("已结束");

                                }

                                // The grid skips element 0 and adds a Good while datas.size() <=
                                // 3, so it takes at most four items. With six or more elements,
                                // indexes 1 to 4 are added, and at index 5 the size is 4 and the
                                // check fails.
                                if (i != 0) {

                                    if (datas.size() <= 3) {
                                        Good good = new Good();
                                        good.setId(object.getString("cycleid"));
                                        good.setName("第" + object.getString("cyclenum") + "期");
                                        datas.add(good);


                                    }

                                }
                                homes.add(home);
                            }
                            // cancelAllTimers on HomeAdapter is called before each redraw of the
                            // list, on both the success and the error path.
                            adapter.cancelAllTimers();
                            adapter.notifyDataSetChanged();

                            // The grid container is visible only when at least one Good was added,
                            // so a response with zero or one element hides it.
                            if (datas.size() > 0) {
                                isshow.setVisibility(View.VISIBLE);

                            } else {
                                isshow.setVisibility(View.GONE);
                            }

                            adapter1.notifyDataSetChanged();
                        } else {
                            // A non-zero code empties both the list and the grid; datas was just
                            // cleared, so isshow always ends up GONE on this path.
                            homes.clear();
                            adapter.cancelAllTimers();
                            adapter.notifyDataSetChanged();

                            datas.clear();
                            adapter1.notifyDataSetChanged();

                            if (datas.size() > 0) {
                                isshow.setVisibility(View.VISIBLE);

                            } else {
                                isshow.setVisibility(View.GONE);
                            }

                            adapter1.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void getDatas() {
        // Posts the selected area as "areaid" and sends the response to mHandler3; page is not
        // part of the form.
        String url = myApp.getNewURL() + HttpToPc.cycle;
        Map<String, String> params = new HashMap<String, String>();
        params.put("areaid", goodtypeid);
        final SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> pair : params.entrySet()) {
            Log.i("参数:", pair.getKey() + ":" + pair.getValue());
            builder.add(pair.getKey(), pair.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //子线程不能更新ui 需要使用handler
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler3.sendMessage(msg);
            }
        });


    }

    /**
     * Handles the member-info response. getString("messgin") throws when that key is absent, and
     * the catch then skips the whole check, including the dialog.
     */
    private Handler mHandler9 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String json = Utils.nullToempty(msg.obj.toString());
                        JSONObject json1 = new JSONObject(json);
                        System.out.println(json);
                        String code = json1.getString("code");
                        String messgin = json1.getString("messgin");
                        if (code.equals("0")) {
                            JSONObject object = json1.getJSONObject("data");
                            //1是0未同意
                            if (!object.getString("is_consent_agreement").equals("1")) {

                                new CommonDialog_xieyi1(HomeActivity.this, R.style.dialogno, new CommonDialog_xieyi1.OnCloseListener() {

                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        if (confirm) {
                                            //确认同意
                                            agreement();
                                        } else {
                                            TabMenu.radio_button0.performClick();

                                        }

                                        dialog.dismiss();
                                    }
                                }).setTitle("品荐专区参与规则").show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void meminfo() {
        // Fetches the current member's info with an empty form and the stored token; mHandler9
        // decides from it whether the rules dialog appears.
        String url = myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> params = new HashMap<String, String>();
        final SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> pair : params.entrySet()) {
            Log.i("参数:", pair.getKey() + ":" + pair.getValue());
            builder.add(pair.getKey(), pair.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //子线程不能更新ui 需要使用handler
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler9.sendMessage(msg);
            }
        });


    }

    /**
     * Handles the agreement response: only code "0" stores readtlid = "1" through SaveUserDate1,
     * and any other code or error leaves the preference unchanged.
     */
    private Handler mHandler8 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String json = Utils.nullToempty(msg.obj.toString());
                        JSONObject json1 = new JSONObject(json);
                        System.out.println(json);
                        String code = json1.getString("code");
                        if (code.equals("0")) {

                            SaveUserDate1("1");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void agreement() {
        // Records consent with an empty form and the stored token; it is reached only from the
        // dialog's confirm path, and the result goes to mHandler8.
        String url = myApp.getNewURL() + HttpToPc.agreement;
        Map<String, String> params = new HashMap<String, String>();
        final SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> pair : params.entrySet()) {
            Log.i("参数:", pair.getKey() + ":" + pair.getValue());
            builder.add(pair.getKey(), pair.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //子线程不能更新ui 需要使用handler
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler8.sendMessage(msg);
            }
        });


    }


}
