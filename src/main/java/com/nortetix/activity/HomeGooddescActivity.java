/*
 * Shows the detail page for one points-exchange item passed in the launching Intent, then lets the
 * user pick a spec in a bottom popup and go on to the exchange screen. onCreate fills the header
 * fields from the Good and calls meminfo, which posts the item id to the server on an OkHttp
 * background thread. The raw reply is handed to mHandler as message 100, and the handler parses it
 * on the main thread and renders the returned HTML in the WebView. Tapping the order bar calls
 * showPop, which builds the spec grid from the Good's spec string. The chosen spec and count are
 * written back into the same Good object before it is forwarded.
 */
package com.nortetix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.GoodTypeAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.GoodType;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

//积分兑换商品详情
public class HomeGooddescActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * Shared application instance; meminfo reads the server base URL from it.
     */
    private MyApplication myApp = MyApplication.getInstance();
    private String userid;
    private TextView title;//标题栏文字
    private TextView btn_two;//标题栏第二个按钮
    private TextView btn_one;//标题栏第一个按钮
    private ImageView back1;//标题栏 返回按钮
    private ImageView showimage;
    private LinearLayout gotoorder;

    private TextView goodname;
    private TextView price;
    private TextView storenum;
    private TextView postpfice;
    private TextView yuanjia;
    private TextView show_name;
    /**
     * Single Good instance shared by the header, the popup and the forwarded Intent; showPop and
     * its listeners mutate it in place.
     */
    private Good good;
    private WebView new_web;


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gooddesc);
        //-----------------初始化时调用--------
        Utils.fullScreen(this);

        // Same preferences file that meminfo later reads the token from.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings.getString("userid", "");

        //---------------标题栏显示-------------
        title = (TextView) findViewById(R.id.title);
        title.setText("商品详情");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        //---------------标题栏返回-------------
        back1 = (ImageView) findViewById(R.id.back1);
        back1.setOnClickListener(this);


        showimage = (ImageView) findViewById(R.id.showimage);
        gotoorder = findViewById(R.id.gotoorder);
        gotoorder.setOnClickListener(this);

        goodname = findViewById(R.id.goodname);
        price = findViewById(R.id.price);
        storenum = findViewById(R.id.storenum);
        postpfice = findViewById(R.id.postpfice);
        yuanjia = findViewById(R.id.yuanjia);
        yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//加删除线
        // The launching Intent must carry a Good under "good"; the getters just below dereference
        // it with no null check.
        good = (Good) getIntent().getSerializableExtra("good");
        show_name = findViewById(R.id.show_name);
        show_name.setText("立即兑换");
        storenum.setText("库存: " + good.getOKNum());
        price.setText("¥ " + good.getPrice());
        postpfice.setText("规格: " + good.getGoodStandard());
        yuanjia.setText("");
        Glide.with(this).load(good.getUrl()).into(showimage);
        goodname.setText(good.getName());

        new_web = (WebView) findViewById(R.id.new_web);

        // Inflated once and reused by every showPop call, so the popup's child views and listeners
        // are looked up again on each opening.
        bottomView = View.inflate(this, R.layout.activity_select1, null);
        // Starts the asynchronous detail request; the WebView stays empty until the handler
        // receives a reply.
        meminfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @SuppressLint("InflateParams")
    private PopupWindow mPopupWindow;
    private View bottomView;
    private ImageView delgood;
    private ImageView addgood;
    private TextView count;

    private void showPop() {

        // A new PopupWindow is built on each tap, wrapping the same bottomView.
        mPopupWindow = new PopupWindow(bottomView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);//点击空白区域可以取消
        mPopupWindow.setFocusable(true);
        // Dims the activity window to half opacity while the popup is up; the dismiss listener
        // below restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;//控制透明度
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle); //设置动画
        //设置弹出窗体显示的位置
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);


        ImageView goodurl = (ImageView) bottomView.findViewById(R.id.goodurl);
        Glide.with(this).load(good.getUrl()).into(goodurl);

        TextView price = (TextView) bottomView.findViewById(R.id.price);
        price.setText(good.getPrice());
        AblGridView gridView = (AblGridView) bottomView.findViewById(R.id.shopgood);

        // Spec options are rebuilt from the Good's spec string each time the popup opens, so a
        // previous selection is not kept.
        final List<GoodType> mlist = new ArrayList<>();

        // Specs are separated by '&'. For example "A&B" gives two entries with ids "0" and "1",
        // and only the first is marked "是". String.split drops trailing empty pieces, so "A&B&"
        // also gives two.
        if(good.getSpec().contains("&")){
            String[] spec_arr = good.getSpec().split("&");
            for (int i = 0; i < spec_arr.length; i++) {
                GoodType gt = new GoodType();
                gt.setId(i + "");
                gt.setGoodtype(spec_arr[i]);
                if (i == 0) {
                    gt.setIsshow("是");
                } else {
                    gt.setIsshow("否");
                }
                mlist.add(gt);
            }
        }
        else{
            GoodType gt = new GoodType();
            gt.setId("0");
            gt.setGoodtype( good.getSpec());
            gt.setIsshow("是");
            mlist.add(gt);
        }


        // mlist always has at least one entry here, so index 0 exists; the first spec becomes the
        // default standard on every opening.
        good.setGoodStandard(mlist.get(0).getGoodtype());

        final GoodTypeAdapter mspotAdapter = new GoodTypeAdapter(this, mlist);
        gridView.setAdapter(mspotAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps exactly one option marked "是" (the tapped one) and records its text as the
                // Good's standard before the grid redraws.
                for (int i = 0; i < mlist.size(); i++) {
                    if (i == position) {
                        mlist.get(i).setIsshow("是");
                    } else {
                        mlist.get(i).setIsshow("否");
                    }
                }
                good.setGoodStandard(mlist.get(position).getGoodtype());
                mspotAdapter.notifyDataSetChanged();
            }
        });

        delgood = (ImageView) bottomView.findViewById(R.id.delgood);
        delgood.setOnClickListener(this);
        // The plus and minus buttons are hidden, so count keeps the value it already has in the
        // popup layout unless changed elsewhere.
        delgood.setVisibility(View.GONE);
        addgood = (ImageView) bottomView.findViewById(R.id.addgood);
        addgood.setOnClickListener(this);
        addgood.setVisibility(View.GONE);
        count = (TextView) bottomView.findViewById(R.id.count);
        TextView gotoorder1 = (TextView) bottomView.findViewById(R.id.gotoorder);
        gotoorder1.setText("立即兑换");
        gotoorder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count text is copied into the Good just before the Good is serialized into
                // the Intent.
                good.setCount(count.getText().toString());
                Intent i = new Intent();
                Bundle bd = new Bundle();
                bd.putSerializable("good", good);
                i.putExtras(bd);
                // Passes on the "homeid" extra this activity was started with; it is null if the
                // caller gave none.
                i.putExtra("homeid", getIntent().getStringExtra("homeid"));
                i.setClass(HomeGooddescActivity.this, HomeSytActivity.class);
                // REORDER_TO_FRONT brings an existing HomeSytActivity forward instead of stacking
                // another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                mPopupWindow.dismiss();
            }
        });

        ImageView del = (ImageView) bottomView.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        int bmint = 0;
        switch (view.getId()) {
            case R.id.addgood:
                // The count text is parsed with 0 as the fallback argument, then increased by one.
                bmint = Utils.convertToInt(count.getText().toString(), 0);
                bmint++;
                count.setText(bmint + "");
                break;
            case R.id.back1:
                finish();
                break;
            case R.id.delgood:
                bmint = Utils.convertToInt(count.getText().toString(), 0);
                // Decreasing never goes below 1: for example "3" becomes "2", while "1" or "0"
                // becomes "1".
                if (bmint < 2) {
                    count.setText("1");
                } else {
                    bmint--;
                    count.setText(bmint + "");
                }
                break;
            case R.id.gotoorder:
                showPop();
                break;
            case R.id.yjfk:
                i.setClass(this, LxkfActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                break;

        }
    }

    private void meminfo() {

        String urlstr = myApp.getNewURL() + HttpToPc.good_info;
        Map<String, String> contentMap = new HashMap<String, String>();
        contentMap.put("goodinfoid", good.getId());
        // The token comes from the same "MyUserInfo" preferences; an empty string is still sent as
        // the usertoken header when none is stored.
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        //表单参数
        FormBody.Builder builder = new FormBody.Builder();
        // Only one form field is sent, goodinfoid; each field is logged before it is added.
        for (Map.Entry<String, String> entry : contentMap.entrySet()) {
            Log.i("参数:", entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder.build();
        //创建一个请求对象
        Request request = new Request.Builder()
                .post(body)
                .url(urlstr)
                .addHeader("usertoken",token)
                .build();
        //发送请求获取响应
        HTTPSUtils httpsUtils = new HTTPSUtils(this);
        OkHttpClient client = httpsUtils.getInstance();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed, so the description area stays blank and the
                // user sees no message.
                System.out.println("--------------onFailure--------------" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //成功
                Message megs = new Message();
                // Runs on an OkHttp worker thread, so the body is read here and the UI work goes
                // through mHandler. Any HTTP status reaches the handler, not just success codes.
                megs.obj = response.body().string();
                megs.what = 100;
                mHandler.sendMessage(megs);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    // The reply must be a JSON object with "code" and "messgin"; a missing key or
                    // malformed text throws and lands in the catch below.
                    String json = Utils.nullToempty(msg.obj.toString());
                    JSONObject jo = new JSONObject(json);
                    System.out.println(json);
                    String code = jo.getString("code");
                    String message = jo.getString("messgin");
                    if (code.equals("0")) { //返回成功
                        // Links tapped inside the description open in this same WebView; returning
                        // true tells the WebView the load was handled here.
                        new_web.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        // On success the HTML comes from data.goodcontent; if it is absent,
                        // getString throws and nothing is rendered.
                        String goodcontent = jo.getJSONObject("data").getString("goodcontent");
                        System.out.println("str=" + goodcontent);

	                    // The style rule limits every image to the WebView's width and keeps its
	                    // aspect ratio, so wide product pictures do not force horizontal
	                    // scrolling.
	                    String getwebstr = "<style>\n" +
			                    "img{\n" +
			                    " max-width:100%;\n" +
			                    "height:auto\n" +
			                    "}\n" +
			                    "</style>";
	                    getwebstr=getwebstr+goodcontent;

                        // The HTML is loaded as it is, so '%', '#' and Chinese text show intact.
                        new_web.loadDataWithBaseURL(null, getwebstr, "text/html", "utf-8", null);

                    } else {
                        // Any code other than "0" shows the server's messgin text as a toast
                        // instead of content.
                        ToastUtil.show(getApplicationContext(), message);
                    }

                } catch (Exception ex) {
                    // Parse errors are only printed; the page keeps its header data and an empty
                    // description.
                    ex.printStackTrace();
                }
            }
        }
    };

}
