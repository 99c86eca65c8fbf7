/*
 * Shows one Good passed in the starting intent and lets the user open a bottom purchase sheet.
 * onCreate fills the header views straight from that Good and then calls meminfo. meminfo posts
 * the good's id, and mHandler renders the returned HTML content in the WebView on the main thread.
 * Tapping the buy row builds a PopupWindow over a layout inflated once in onCreate and dims the
 * window while it shows. The sheet's confirm button copies the count text into the Good and passes
 * it to SytActivity.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.entity.Good;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Its onClick handles the back arrow and the buy row; the sheet's confirm and close buttons have
 * their own listeners.
 */
public class ScoreGooddescActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();

    private TextView title;
    private TextView btn_one,btn_two;
    private TextView show_name,storenum,postpfice,goodname,yuanjia;
    private TextView price,count;
    private WebView new_web;
    private ImageView back1,addgood,delgood;
    /**
     * Set from the "good" extra in onCreate before any view or request uses it; the sheet later
     * writes the chosen count back into it.
     */
    private Good good;
    private ImageView  showimage;
    private LinearLayout gotoorder;
    private String userid;
    private static final String PREFS_NAME = "MyUserInfo";
    private PopupWindow mPopupWindow;
    /**
     * Inflated once and reused by every showPop call, so each new popup re-binds the same child
     * views and listeners.
     */
    private View bottomView;
    /**
     * Renders the good_info reply: on code "0" it loads data.goodcontent into the WebView;
     * otherwise it shows messgin.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject jb = new JSONObject(str);
                    System.out.println(str);
                    String code = jb.getString("code");
                    // messgin is read before the code check, so a reply without that key throws
                    // into the catch even when code is "0".
                    String messgin = jb.getString("messgin");
                    if (code.equals("0")) {

                        //配置显示
                        new_web.setWebViewClient(new WebViewClient(){
                            // Keeps link taps inside this WebView by loading the URL itself and
                            // returning true.
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        JSONObject data = jb.getJSONObject("data");
                        String content = data.getString("goodcontent");
                        System.out.println("str=" + content);
                        // The prepended style caps images at the view width and keeps their
                        // proportions, so wide pictures in the content don't overflow.
                        String html = "<style>\nimg{\n max-width:100%;\nheight:auto\n}\n</style>" + content;
                        // Loads the string as UTF-8 HTML with no base URL and no history URL.
                        new_web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gooddesc);
        Utils.fullScreen(ScoreGooddescActivity.this);
        SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings1.getString("userid", "");
        title = (TextView)findViewById(R.id.title);
        title.setText("商品详情");
        btn_one = (TextView)findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView)findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back1 = (ImageView)findViewById(R.id.back1);
        back1.setOnClickListener(this);

        showimage = (ImageView)findViewById(R.id.showimage);
        gotoorder = (LinearLayout)findViewById(R.id.gotoorder);
        gotoorder.setOnClickListener(this);
        goodname = (TextView)findViewById(R.id.goodname);
        price = (TextView)findViewById(R.id.price);
        storenum =(TextView)findViewById(R.id.storenum);
        postpfice =(TextView)findViewById(R.id.postpfice);
        yuanjia =(TextView)findViewById(R.id.yuanjia);
        TextPaint tp = yuanjia.getPaint();
        // Draws the yuanjia price with a strike-through line.
        tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        good =(Good) getIntent().getSerializableExtra("good");
        show_name = (TextView)findViewById(R.id.show_name);
        show_name.setText("立即购买");
        storenum.setText("库存: "+good.getOKNum());
        price.setText("¥ "+good.getPrice());
        postpfice.setText("规格: "+good.getGoodStandard());
        yuanjia.setText("价格 ¥ "+good.getFirstprice());
        goodname.setText(good.getName());
        Glide.with(this).load(good.getUrl()).
                into(showimage);
        // new_web is bound before meminfo starts the request, so the handler can use it when the
        // reply arrives.
        new_web =(WebView)findViewById(R.id.new_web);
        // Inflated without a parent; showPop gives it full width and wrapped height.
        bottomView = View.inflate(this, R.layout.activity_select, null);
        meminfo();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    /**
     * 显示选项
     */
    private void showPop() {
        // Builds a new PopupWindow over the shared bottomView on each call.
        mPopupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        /** 点击其他地方消失 */
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background set above, together with outside touch, lets a tap outside
        // close the sheet; focus lets it take key events.
        mPopupWindow.setOutsideTouchable(true);
        //PopupWindow获取焦点
        mPopupWindow.setFocusable(true);


        //设置背景灰色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to half opacity while the sheet shows. The dismiss listener
        // restores alpha 1 whether the sheet closes by an outside tap, del or purchase.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        /**设置动画*/
        mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle);
        // Anchored to the decor view at the bottom with no offset, using the DialogWindowStyle
        // animation set above.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0, 0);
        /**内容赋值*/
        ImageView goodurl = (ImageView)bottomView.findViewById(R.id.goodurl);
        Glide.with(this).load(good.getUrl()).
                into(goodurl);

        ((TextView)bottomView.findViewById(R.id.price)).setText(good.getPrice());
        delgood = (ImageView)bottomView.findViewById(R.id.delgood);
        delgood.setOnClickListener(this);
        // Both the minus and plus buttons are hidden, so the count can't be changed from this
        // sheet.
        delgood.setVisibility(View.GONE);
        addgood = (ImageView)bottomView.findViewById(R.id.addgood);
        addgood.setOnClickListener(this);
        addgood.setVisibility(View.GONE);
        count = (TextView)bottomView.findViewById(R.id.count);
        TextView gotoorder = (TextView)bottomView.findViewById(R.id.gotoorder);

        gotoorder.setOnClickListener(new View.OnClickListener() {//购买

            @Override
            public void onClick(View v) {

                // The count view's text is stored as the quantity before the Good is put in the
                // extras.
                good.setCount(count.getText().toString());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("good", good);
                intent.putExtras(bundle);
                // Current Unix time in whole seconds, e.g. 123456 ms gives "123".
                intent.putExtra("time", "" + System.currentTimeMillis() / 1000);
                intent.setClass(ScoreGooddescActivity.this, SytActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                // Dismissing after starting the next screen also runs the dismiss listener, so the
                // window alpha is restored.
                mPopupWindow.dismiss();

            }
        });
        //隐藏弹窗
        ImageView del = (ImageView) bottomView.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {//隐藏弹窗

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();

            }
        });
    }

    //立即购买 点击事件

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back1:
                finish();
                break;


            // This is the row in the activity layout; the sheet has its own view with the same id,
            // which its own listener above handles.
            case R.id.gotoorder: //立即购买
                showPop();

                break;

        }

    }
    private void meminfo(){
        // Posts the good's id to the good_info endpoint with the stored token as usertoken. The
        // reply reaches mHandler as message 100, and failures are only logged.
        String url =myApp.getNewURL() + HttpToPc.good_info;
        Map<String, String> params = new HashMap<String, String>();
        params.put("goodinfoid",good.getId());
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        FormBody.Builder mbuilder = new FormBody.Builder();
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
                // The body is read fully here, off the main thread, before it is handed to
                // mHandler.
                m.obj = response.body().string();
                m.what = 100;
                mHandler.sendMessage(m);
            }
        });

    }
}
