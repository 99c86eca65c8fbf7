/*
 * Shows one shop passed in the "shop" extra: its name, distance, address and images at the top,
 * then a grid of its goods loaded page by page from the server. getDatas posts a form request on
 * OkHttp's background thread, and the callback hands the body or a failure to mHandler2, which
 * runs on the main thread, parses the JSON into datas and rebuilds the grid adapter. A touch
 * listener on the scroll view raises page when the bottom is reached and calls getDatas again
 * after a second, with isfoot holding off repeat triggers in that time. Tapping the address icon
 * starts a location client whose listener opens Baidu Map navigation from the current position to
 * the shop. The buy button forwards every good with a positive buy count to the checkout screen.
 */
package com.nortetix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ShopGoodGridViewAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.Shop;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;
import com.nortetix.view.GlideImageLoader;

import java.io.IOException;
import java.io.Serializable;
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

public class AdrShopGoodActivity extends AppCompatActivity implements OnBannerListener{
    private final static String PREFS_NAME = "MyUserInfo";
    private TextView title, gobay, shop_name, juli, shop_adr, btn_one, btn_two;
    private ImageView back, shop_phone, shop_adr_img;
    private AblGridView shopgood;
    private ShopGoodGridViewAdapter adapter1;
    private List<Good> datas;
    private Shop shop;
    private String userid;
    /**
     * Shared application object; getDatas reads the server base URL from it.
     */
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Page number sent with each goods request; it starts at 1, rises on each bottom scroll and
     * falls back by one when a request fails.
     */
    int page = 1;
    /**
     * Number of goods asked for per page.
     */
    int limit = 10;
    int total = 0;
    private String isfoot = "1";  // 是否加载成功，防止没完加载又可以加载
    LocationClient mLocClient;
    private ScrollView main_scrollview;
    // 定位相关
    public MyLocationListenner myListener = new MyLocationListenner();
    private Banner banner;
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> imageTitle = new ArrayList<>();
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null) {
                return;
            }
            // Web navigation is turned off, so only the Baidu Map app can handle the route; when
            // it can't, the catch below shows a toast.
            BaiduMapNavigation.setSupportWebNavi(false);
            NaviParaOption para = new NaviParaOption();
            para.startPoint(new LatLng(location.getLatitude(), location.getLongitude()));
            para.startName("从这里开始");
            // LatLng takes latitude first, so shop.getWd() supplies latitude and shop.getJd()
            // longitude, each run through Utils.convertToDouble with 0 as the second argument.
            para.endPoint(new LatLng(Utils.convertToDouble(shop.getWd(), 0), Utils.convertToDouble(shop.getJd(), 0)));
            para.endName("到这里结束");
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, AdrShopGoodActivity.this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
                ToastUtil.show(getApplicationContext(),"您尚未安装百度地图app");
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_good);
        Utils.fullScreen(this);
        if (getSupportActionBar() != null) { //隐藏标题栏
            getSupportActionBar().hide();
        }
        // The shop must be in the intent; the lines below read it straight away.
        shop = (Shop) getIntent().getSerializableExtra("shop");
        title = (TextView) findViewById(R.id.title);
        title.setText(shop.getName());
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_name.setText(shop.getName());
        juli = (TextView) findViewById(R.id.juli);
        juli.setText("距离: " + shop.getDistance());
        shop_adr = (TextView) findViewById(R.id.shop_adr);
        shop_adr.setText(shop.getShop_adr());
        shop_phone = (ImageView) findViewById(R.id.shop_phone);
        shop_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6 the CALL_PHONE permission is checked at run time; if it is
                // missing it is requested with code 101 and this tap ends without dialing, so the
                // dialer opens only on a tap made once it is held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE};
                    for (int i = 0; i < mPermissionList.length; i++) {
                        if (AdrShopGoodActivity.this.checkSelfPermission(mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                            AdrShopGoodActivity.this.requestPermissions(mPermissionList, 101);
                            return;
                        }
                    }
                }
                // The number from the shop is put into a tel: URI for the dialer.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getLinkPhone()));
                startActivity(intent);
            }
        });
        shop_adr_img = (ImageView) findViewById(R.id.shop_adr_img);
        shop_adr_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client of an earlier tap is stopped before a new one starts.
                if (mLocClient != null) {
                    mLocClient.stop();
                }
                // 第一步，创建LocationClient类
                mLocClient = new LocationClient(AdrShopGoodActivity.this);
                // 第二步，注册监听
                mLocClient.registerLocationListener(myListener);
                // 第三步，开始定位
                mLocClient.start();
            }
        });
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdrShopGoodActivity.this.finish();
            }
        });
        // The userid read here is later replaced in getDatas by the stored "token" value.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings.getString("userid", "");
        datas = new ArrayList<>();
        shopgood = (AblGridView) findViewById(R.id.shopgood);
        main_scrollview = findViewById(R.id.main_scrollview);
        main_scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The bottom is reached when the content height fits within scroll offset plus
                    // viewport height; for example content 2000, viewport 800 and scrollY 1200
                    // gives 2000 <= 2000, which triggers a load.
                    if (main_scrollview.getChildAt(0).getMeasuredHeight() <= main_scrollview.getScrollY() + main_scrollview.getHeight()) {
                        // isfoot is "0" from the trigger until the delayed task runs, so further
                        // finger lifts at the bottom during that second neither raise page again
                        // nor queue another load.
                        if (isfoot.equals("1")) {
                            isfoot = "0";
                            page++;
                            main_scrollview.fullScroll(ScrollView.FOCUS_DOWN);////自动滑动到底部

                            // The Handler is made on the main thread, so the delayed task runs
                            // there about 1000 ms later.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isfoot = "1";
                                    getDatas();
                                }
                            }, 1 * 1000);
                        }
                    }
                }

                // Returning false leaves the event to the ScrollView, so normal scrolling still
                // works.
                return false;
            }
        });
        // allImage is a comma-separated list; each piece loses its first and last character, so
        // "xabcx" becomes "abc", and each piece needs at least two characters for substring. An
        // empty or null value leaves the banner without images.
        String allImage = shop.getAllImage();
        if (allImage != null && !allImage.equals("")) {
            if (allImage.contains(",")) {
                String[] splits = allImage.split(",");
                for (int i = 0; i < splits.length; i++) {
                    images.add(splits[i].substring(1, splits[i].length() - 1));
                    // Titles are kept one per image, each empty, so the banner's title list
                    // matches its image list in length.
                    imageTitle.add("");
                }
            } else {
                images.add(allImage.substring(1, allImage.length() - 1));
                imageTitle.add("");
            }
        }
        gobay = (TextView) findViewById(R.id.gobay);
        gobay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Good> list = new ArrayList<>();
                // Only goods whose buy count is above zero go to checkout; if none are, a toast
                // asks the user to choose goods.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getBuycount() > 0) {
                        list.add(datas.get(i));
                    }
                }
                if (list.size() == 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodlist", (Serializable) list);
                    intent.putExtras(bundle);
                    intent.putExtra("shopid", shop.getId());
                    intent.setClass(AdrShopGoodActivity.this, BdshSytActivity.class);
                    // REORDER_TO_FRONT brings an existing checkout activity forward instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // position indexes datas, the same list the grid adapter was built from.
                bundle.putSerializable("good", datas.get(position));
                intent.putExtras(bundle);
                intent.setClass(AdrShopGoodActivity.this, BdshGooddescActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        // initView must run after the image lists are filled above, since it hands them to the
        // banner; getDatas then loads the first page.
        initView();
        getDatas();
    }

    /**
     * Configures the banner to show the shop images with circle indicators centred, auto-playing
     * every 3000 ms, and registers this activity for banner clicks.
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
        banner.setImages(images)
                .setOnBannerListener(this)
                .start();
    }

    @Override
    protected void onDestroy() {
        // The location client exists only after the address icon has been tapped, hence the null
        // check before stopping it.
        if (mLocClient != null) {
            mLocClient.stop();
        }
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
     * Builds a form POST with shop id, shop type, page and limit, sends the stored token in the
     * usertoken header, and enqueues it; results reach the UI only through mHandler2.
     */
    private void getDatas() {
        String url = myApp.getNewURL() + HttpToPc.get_shopgood;
        Map<String, String> params = new HashMap<>();
        params.put("shopid", shop.getId());
        params.put("shoptype", "本地生活");
        params.put("page", page + "");
        params.put("limit", limit + "");
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The userid field now holds the "token" preference, falling back to an empty string, and
        // that value goes into the usertoken header.
        userid = settings.getString("token", "");
        FormBody.Builder formBodyBuild = new FormBody.Builder();
        // Each parameter is logged and added to the form body in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            formBodyBuild.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody formBody = formBodyBuild.build();
        Request request = new Request.Builder().post(formBody)
                .url(url).addHeader("usertoken", userid)
                .build();
        // enqueue returns at once; OkHttp runs the callbacks off the main thread, so they post
        // messages to mHandler2 instead of touching views.
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is handed to mHandler2, which lowers the page number again, so
                // the next scroll to the bottom asks for the same page.
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler2.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                // The whole body is read as a string here, on the background thread, whatever the
                // HTTP status is.
                message.obj = response.body().string();
                message.what = 100;
                mHandler2.sendMessage(message);
            }
        });
    }

    /**
     * This handler is created on the main thread and so handles messages on it. What 100 marks the
     * goods list response posted by getDatas, and 101 its failure.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String result = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(result);
                    String code = jsonObject.getString("code");
                    // The value is not used, but getString throws if "messgin" is absent, which
                    // sends the whole response to the catch below.
                    jsonObject.getString("messgin");
                    // Code "0" marks success; any other code shows the server's "messgin" text as
                    // a toast.
                    if (code.equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Page 1 replaces the list, so a first load starts clean; later pages are
                        // appended to what is already shown.
                        if (page == 1) {
                            datas.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Good good = new Good();
                            good.setId(json.getString("goodinfoid"));
                            good.setName(json.getString("goodname"));
                            good.setPrice(json.getString("saleprice"));
                            good.setUrl(json.getString("goodimage"));
                            good.setPostpfice(json.getString("postpfice"));
                            good.setGoodBarCode(json.getString("goodbarcode"));
                            good.setGoodSaleType(json.getString("gtype"));
                            // org.json returns a JSON null from getString as the text "null",
                            // which is swapped here for a default label; goodcontent below is
                            // handled the same way.
                            if (json.getString("goodstandard").equals("null")) {
                                good.setGoodStandard("无属性");
                            } else {
                                good.setGoodStandard(json.getString("goodstandard"));
                            }
                            if (json.getString("goodcontent").equals("null")) {
                                good.setGoodContent("暂无简介");
                            } else {
                                good.setGoodContent(json.getString("goodcontent"));
                            }
                            // Type is fixed to "否" and first price to "0" for every good from this
                            // list.
                            good.setType("否");
                            good.setOKNum(json.getString("storenum"));
                            good.setFirstprice("0");
                            good.setRedscore(json.getString("give_socre"));
                            datas.add(good);
                        }
                        // A new adapter over the whole datas list is set after each page, so the
                        // grid redraws with all goods loaded so far.
                        adapter1 = new ShopGoodGridViewAdapter(AdrShopGoodActivity.this, datas);
                        shopgood.setAdapter(adapter1);
                    } else {
                        ToastUtil.show(getApplicationContext(), jsonObject.getString("messgin"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (msg.what == 101) {
                // page never drops below 1, so a failed first load retries page 1.
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };

    /**
     * Required by OnBannerListener, which initView registers; banner taps have no effect here.
     */
    @Override
    public void OnBannerClick(int position) {

    }
}
