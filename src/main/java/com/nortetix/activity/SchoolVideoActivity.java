/*
 * Lists tutorial videos under an image carousel. onCreate sets up the header, a load-more-only
 * refresh layout and a list whose adapter shares schoolList. setData then fills that list with six
 * hard-coded entries, and getNewsList posts a request for carousel items. The OkHttp callback runs
 * off the main thread, so it passes the raw body to mHandler with what set to 100. The handler
 * keeps the items whose ismain is "是" and then calls initView, which configures and starts the
 * Banner with the collected images and titles. Tapping a row opens VideoActivity with that row's
 * School.
 */
package com.nortetix.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.SchoolAdapter;
import com.nortetix.entity.School;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.Utils;
import com.nortetix.view.GlideImageLoader;
import com.nortetix.view.MyListView;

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

/**
 * 视频学堂
 */
public class SchoolVideoActivity extends BaseActivity implements View.OnClickListener, OnBannerListener {
    /**
     * Name of the SharedPreferences file that getNewsList reads the login token from.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private ImageView back;
    private MyListView list_new;

    private SchoolAdapter adapter;
    private Banner banner;
    /**
     * The handler fills images and imageTitle in parallel, one pair for each kept item, so index i
     * in both lists belongs to the same slide.
     */
    private ArrayList<String> images = new ArrayList<>();//图片
    private ArrayList<String> imageTitle = new ArrayList<>();//图片专题
    SmartRefreshLayout mRefreshLayout;

    private int page = 1;
    /**
     * The same list instance is handed to SchoolAdapter, so setData can add rows and call
     * notifyDataSetChanged without creating a new adapter.
     */
    private List<School> schoolList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_video);
        Utils.fullScreen(this);

        title = findViewById(R.id.title);
        title.setText("教学视频");
        btn_one = findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.smartRefreshLayout_home);
        // Pull-to-refresh is disabled, so only the load-more gesture at the bottom remains,
        // handled by the listener below.
        mRefreshLayout.setEnableRefresh(false);//设置不允许刷新
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Only the page counter changes here: the list has no more pages, so the load
                // finishes at once.
                page++;
                mRefreshLayout.finishLoadmore(true);
            }
        });

        list_new = findViewById(R.id.list_new);
        // The adapter has to exist before setData runs at the end of onCreate, because setData
        // calls adapter.notifyDataSetChanged.
        adapter = new SchoolAdapter(this, schoolList);
        list_new.setAdapter(adapter);
        list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent to_home = new Intent();
                to_home.setClass(SchoolVideoActivity.this, VideoActivity.class);
                Bundle bundle = new Bundle();
                // The list passed to the adapter is this same instance, so the position from the
                // click indexes the row that was tapped.
                bundle.putSerializable("school", schoolList.get(position));
                to_home.putExtras(bundle);
                startActivity(to_home);
            }
        });
        // setData fills the list synchronously, so the videos show at once. getNewsList is
        // asynchronous, and the banner is only started after its response arrives.
        setData();
        getNewsList();
    }

    //表示暂时从活动返回
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Only the handler calls this, after a response whose code is "0". If the request fails or
     * returns another code, the banner is never configured or started.
     */
    private void initView() {
        banner = findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(imageTitle);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置图片集合
        banner.setImages(images);
        //设置点击事件
        banner.setOnBannerListener(this);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    //新闻-转盘
    private void getNewsList() {
        // The target is the base URL from MyApplication followed by the carousel_list path.
        String url = myApp.getNewURL() + HttpToPc.carousel_list;
        // The map stays empty, so the loop adds no fields and the POST carries an empty form body;
        // the only input the server receives is the usertoken header.
        Map<String, String> map = new HashMap<>();
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // If no token is stored, the default is an empty string, so addHeader still gets a
        // non-null value.
        String token = settings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.i("参数:", "" + entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .post(body).url(url)
                .addHeader("usertoken", token)
                .build();
        HTTPSUtils certificates = new HTTPSUtils(this);
        //获取okhttpClient对象
        OkHttpClient client = certificates.getInstance();
        //创建一个Call
        final Call call = client.newCall(request);
        //加入调度然后，处理请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure no message is posted, so the handler never runs and the banner stays
                // unstarted.
                mRefreshLayout.finishLoadmore(true);//传入false表示刷新失败
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string here on the worker thread, because
                // body().string() does I/O and can be consumed only once. The text then goes to
                // the main-thread handler, since views must not be touched in this callback.
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // A code other than "0" simply skips the banner. A missing key or malformed
                    // JSON throws JSONException, which the catch below logs, leaving the lists as
                    // they were.
                    if (json.getString("code").equals("0")) {
                        JSONArray dataArray = json.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            // Example: three items whose ismain values are "是", something else and
                            // "是" add two images and two titles, taken from the first and third
                            // items in that order.
                            if (item.getString("ismain").equals("是")) {
                                images.add(item.getString("listimage"));
                                imageTitle.add(item.getString("title"));
                            }
                        }
                        // initView runs after the loop so the Banner receives the complete lists;
                        // start() is the last call in it.
                        initView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Banner taps arrive here but trigger no action.
     */
    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * Adds six fixed entries with ids "5", "0", "1", "2", "3", "4" in that order. A tap looks up
     * the row by its list position, not by id.
     */
    private void setData() {
        School school = new School();
        school.setId("5");
        school.setFlag("去学习");
        school.setName("甄选的注册方法");
        school.setTextcox("甄选的注册方法");
        school.setTvurl("http://admin.media.example/uploads/20230302/43df1991bd849652fc7a5e6e6f414d23.mp4");
        schoolList.add(school);

        School school1 = new School();
        school1.setId("0");
        school1.setFlag("去学习");
        school1.setName("甄选实名认证方法");
        school1.setTextcox("甄选实名认证方法");
        school1.setTvurl("http://admin.media.example/uploads/20230302/dafceb09a648b62d9c1565e7a4efff91.mp4");
        schoolList.add(school1);

        School school2 = new School();
        school2.setId("1");
        school2.setFlag("去学习");
        school2.setName("甄选充值方法");
        school2.setTextcox("甄选充值方法");
        school2.setTvurl("http://admin.media.example/uploads/20230302/575b0d0b1d07b1784fa96aa890819a53.mp4");
        schoolList.add(school2);

        School school3 = new School();
        school3.setId("2");
        school3.setFlag("去学习");
        school3.setName("甄选怎么拼团");
        school3.setTextcox("甄选怎么拼团");
        school3.setTvurl("http://admin.media.example/uploads/20230302/5b1719681c305a7980cc0d1b0b63587c.mp4");
        schoolList.add(school3);

        School school4 = new School();
        school4.setId("3");
        school4.setFlag("去学习");
        school4.setName("甄选如何查看收益");
        school4.setTextcox("甄选如何查看收益");
        school4.setTvurl("http://admin.media.example/uploads/20230302/1eb18b9e0d5fb59af74e39592373f898.mp4");
        schoolList.add(school4);

        School school5 = new School();
        school5.setId("4");
        school5.setFlag("去学习");
        school5.setName("甄选怎么提现");
        school5.setTextcox("甄选怎么提现");
        school5.setTvurl("http://admin.media.example/uploads/20230302/cf2bb463e6b1c3793b2b86903e630652.mp4");
        schoolList.add(school5);

        // Refreshes the ListView with the six new rows and ends any load-more indicator that is
        // running.
        adapter.notifyDataSetChanged();
        mRefreshLayout.finishLoadmore(true);//传入false表示刷新失败
    }
}
