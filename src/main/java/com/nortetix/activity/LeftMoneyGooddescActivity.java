/*
 * Shows one redeemable good passed in the launching Intent and loads its HTML description from the
 * server into a WebView. onCreate fills the header from the good, then meminfo posts the good id
 * with the stored token through OkHttp. The response body goes through mHandler to the main
 * thread: code "0" renders the styled HTML, and any other code shows a toast with the server
 * message. Tapping the order bar opens a bottom popup from showPop, where the chosen spec and
 * quantity are written into the shared good before it is forwarded to SytActivity.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.nortetix.R;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One onClick serves both the activity's views and the popup's minus and plus buttons, because all
 * of them register this activity as their listener.
 */
public class LeftMoneyGooddescActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * delgood and addgood are assigned only inside showPop, so they stay null until the popup is
     * opened for the first time.
     */
    private ImageView back1,showimage,delgood,addgood;
    private  TextView btn_one,btn_two;
    /**
     * count belongs to the popup layout and is assigned in showPop; onClick reads it only for the
     * popup's buttons.
     */
    private TextView title,goodname,price,postpfice,storenum,show_name,count,yuanjia;
    private LinearLayout gotoorder;
    private WebView new_web;
    private MyApplication myApp = MyApplication.getInstance();
    private String userid;
    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * This same Good instance is mutated by the popup (spec and count) and then forwarded whole to
     * the next screen.
     */
    private Good good;

    /**
     * bottomView is inflated once and reused by every popup, so the quantity text keeps its value
     * between openings.
     */
    View bottomView;
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gooddesc);

        //设置全屏
        Utils.fullScreen(this);

        //获取保存的用户id
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Falls back to "" when no user id has been saved.
        userid = settings.getString("userid", "");

        title = (TextView)findViewById(R.id.title);
        title.setText("商品详情");

        btn_one = (TextView)findViewById(R.id.btn_one);
        btn_one.setText("新增");
        // btn_one gets a label but stays hidden on this screen.
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView)findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back1 = (ImageView)findViewById(R.id.back1);


        //监听
        back1.setOnClickListener(this);

        showimage = (ImageView) findViewById(R.id.showimage);
        gotoorder = (LinearLayout) findViewById(R.id.gotoorder);
        gotoorder.setOnClickListener(this);



        goodname = (TextView)findViewById(R.id.goodname);
        price = (TextView)findViewById(R.id.price);
        storenum = (TextView)findViewById(R.id.storenum);
        postpfice = (TextView)findViewById(R.id.postpfice);
        yuanjia = (TextView)findViewById(R.id.yuanjia);
        // Strike-through styling for an original price; the text itself is cleared further down.
        yuanjia.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);

        // Precondition: the Intent must carry a Serializable "good", because the lines below
        // dereference it directly.
        good = (Good)getIntent().getSerializableExtra("good");

        show_name = (TextView)findViewById(R.id.show_name);
        show_name.setText("立即兑换");

        storenum.setText("库存: "+good.getOKNum());
        price.setText("¥ "+good.getPrice());
        postpfice.setText("规格: "+good.getGoodStandard());
        yuanjia.setText("");
        goodname.setText(good.getName());
        Glide.with(this).load(good.getUrl()).into(showimage);

        new_web = (WebView)findViewById(R.id.new_web);

        // Inflated here once; showPop wraps this same view in a new PopupWindow on each call.
        bottomView = View.inflate(this,R.layout.activity_select1,null);

        // Called after good is read, because the request needs good.getId().
        meminfo();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showPop(){
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The popup is full width and only as tall as its content.
        mPopupWindow = new PopupWindow(bottomView,width,height);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        // The window is dimmed to half alpha while the popup is open, and the dismiss listener
        // restores it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

        });

        //设置动画
        mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle);

        // Anchored to the bottom of the decor view with no offset, so it slides up from the screen
        // edge.
        mPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM,0,0);
        ImageView showimage = (ImageView)bottomView.findViewById(R.id.goodurl);
        Glide.with(this).load(good.getUrl()).into(showimage);

        TextView price = (TextView)bottomView.findViewById(R.id.price);
        price.setText(good.getPrice());


        AblGridView shopgood =(AblGridView) bottomView.findViewById(R.id.shopgood);

        final List<GoodType> goodTypeList = new ArrayList<>();
        // Specs are separated by "&". For example, "red&blue" yields two types with ids "0" and
        // "1", and only the first is marked selected ("是"). Because split drops trailing empty
        // strings, "red&" yields only "red".
        if(good.getSpec().contains("&")){
            String[] specs = good.getSpec().split("&");
            for(int i=0;i<specs.length;i++){
                GoodType goodType = new GoodType();
                goodType.setId(i+"");
                goodType.setGoodtype(specs[i]);
                if(i==0){
                    goodType.setIsshow("是");
                }else {
                    goodType.setIsshow("否");
                }
                goodTypeList.add(goodType);
            }
        }else {
            // Without "&", the whole spec string becomes a single preselected entry with id "0".
            GoodType goodType = new GoodType();
            goodType.setId("0");
            goodType.setGoodtype(good.getSpec());
            goodType.setIsshow("是");
            goodTypeList.add(goodType);
        }

        // Each opening resets the chosen standard to the first spec, to match the preselected
        // item.
        good.setGoodStandard(goodTypeList.get(0).getGoodtype());

        final GoodTypeAdapter goodTypeAdapter = new GoodTypeAdapter(this, goodTypeList);

        shopgood.setAdapter(goodTypeAdapter);
        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Keeps exactly one item marked "是", the one that was tapped.
                for (int i=0;i<goodTypeList.size();i++){
                    if(i == position){
                        goodTypeList.get(i).setIsshow("是");
                    }else {
                        goodTypeList.get(i).setIsshow("否");
                    }
                }

                good.setGoodStandard(goodTypeList.get(position).getGoodtype());

                //通知数据源更新
                goodTypeAdapter.notifyDataSetChanged();
            }
        });

        delgood = (ImageView) bottomView.findViewById(R.id.delgood);
        delgood.setOnClickListener(this);
        addgood = (ImageView) bottomView.findViewById(R.id.addgood);
        addgood.setOnClickListener(this);
        count = (TextView) bottomView.findViewById(R.id.count);
        TextView gotoorder = (TextView)bottomView.findViewById(R.id.gotoorder);
        gotoorder.setText("立即兑换");
        gotoorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity is copied from the popup's text as a string.
                good.setCount(count.getText().toString());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("good", good);
                intent.putExtras(bundle);
                // Integer division turns milliseconds into whole seconds since the epoch.
                intent.putExtra("time", "" + System.currentTimeMillis()/1000);
                intent.setClass(LeftMoneyGooddescActivity.this, SytActivity.class);
                // REORDER_TO_FRONT brings an existing SytActivity instance forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                mPopupWindow.dismiss();
            }
        });

        ImageView del = (ImageView) bottomView.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.back1:
                finish();
                break;
            case R.id.delgood:
                // 购买商品数量
                int good_count = Utils.convertToInt(count.getText().toString(),0);

                // Keeps the quantity at 1 or more: 3 becomes 2, while 1 or an unparsed 0 becomes
                // 1.
                if(good_count < 2){
                    count.setText("1");
                }else {
                    count.setText(""+(--good_count));
                }
                break;
            case R.id.addgood:
                // 购买商品数量
                int good_count1 = Utils.convertToInt(count.getText().toString(),0);

                // Increments with no upper bound; stock is not checked here.
                count.setText(""+(++good_count1));

                break;
            case R.id.gotoorder:
                showPop();
                break;

            // Opens LxkfActivity, reusing an existing instance if one is already in the task.
            case R.id.yjfk:

                intent.setClass(LeftMoneyGooddescActivity.this, LxkfActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }


    /**
     * 请求数据
     *
     */
    private void meminfo() {
        // The endpoint is the application's base URL plus the good_info path.
        String url = myApp.getNewURL()+ HttpToPc.good_info;

        Map<String, String> params = new HashMap<>();
        params.put("goodinfoid",good.getId());

        // The token is read from the same preferences file as the user id, through the application
        // context.
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);;
        String userToken = preferences.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();

        // Each parameter is logged and added as a form field; only goodinfoid is present.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:", entry.getKey() +":"+entry.getValue());
            builder.add(entry.getKey(),entry.getValue().toString());
        }

        RequestBody formBody = builder.build();

        // The token travels in the "usertoken" header, with the parameters as a form-encoded POST
        // body.
        Request request = new Request.Builder().post(formBody).url(url).addHeader("usertoken",userToken).build();
        final Call call = new HTTPSUtils(this).getInstance().newCall(request);

        // OkHttp runs these callbacks off the main thread, so the result is passed on to mHandler
        // instead of touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only printed; the page keeps its header fields and has no
                // description.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg=new Message();
                // The whole body is read as a string; what = 100 is the tag handleMessage checks
                // for.
                msg.obj= response.body().string();
                msg.what=100;
                mHandler.sendMessage(msg);
            }

        });

    }

    /**
     * Created as a field initializer while the activity is constructed, so the no-argument Handler
     * binds to that thread's looper and handleMessage runs where views may be updated.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==100){
                try{
                    String json = msg.obj.toString();
                    // Normalized with the helper before parsing.
                    json = Utils.nullToempty(json);

                    JSONObject jObject = new JSONObject(json);
                    System.out.println(json);

                    // getString throws when "code" or "messgin" is missing, and the catch below
                    // swallows it.
                    String code = jObject.getString("code");
                    String messgin = jObject.getString("messgin");

                    if(code.equals("0")){

                        // Links tapped in the description open inside this WebView rather than in
                        // another app.
                        new_web.setWebViewClient(new WebViewClient(){
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });

                        JSONObject data = jObject.getJSONObject("data");
                        String goodcontent = data.getString("goodcontent");
                        System.out.println("str="+ goodcontent);

                        // The style rule caps images at the view width and keeps their aspect
                        // ratio.
                        String css = "<style>\n" +
                                "img{\n" +
                                " max-width:100%;\n" +
                                "height:auto\n" +
                                "}\n" +
                                "</style>";
                        // The CSS is placed before the server HTML so it applies to every image in
                        // it.
                        goodcontent = css + goodcontent;
                        // The HTML is loaded as it is, with the "text/html" type and "utf-8" encoding.
                        new_web.loadDataWithBaseURL(null, goodcontent, "text/html", "utf-8", null);

                    }else {
                        // Any code other than "0" shows the server's message as a toast.
                        ToastUtil.show(getApplicationContext(),messgin);
                    }


                }catch (Exception e){
                    // JSON and other errors are only printed, so the description area stays empty.
                    e.printStackTrace();
                }

            }
        }
    };

}
