/*
 * Shows a detail screen for a product passed in the Intent under "good", fetches its rich-text
 * description from the server and lets the user pick a spec and quantity before buying. onCreate
 * reads the user id from preferences, fills the labels from the Good, then calls meminfo, which
 * sends a form POST on an OkHttp thread and passes the raw body to mHandler with what 100.
 * mHandler parses the JSON on the main thread and loads the returned HTML into the WebView.
 * Tapping the order bar opens a bottom PopupWindow through showPop, but only when both the Intent
 * flag and the good's flag equal "抢购中". The popup edits the same Good and the shared count view,
 * and its buy button forwards the Good to SytActivity.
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

import androidx.annotation.NonNull;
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
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MiaoshaGooddescActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Supplies the server base URL through getNewURL when meminfo builds the request address.
     */
    private  MyApplication myApp = MyApplication.getInstance();
    private TextView title,price,goodname,postpfice,storenum,yuanjia,btn_one,btn_two,show_name;
    private ImageView showimage,back1,delgood,addgood;
    private PopupWindow mPopupWindow;
    private LinearLayout gotoorder;
    private WebView new_web;
    /**
     * Inflated once in onCreate and reused by every showPop call; each call wraps this same view
     * in a new PopupWindow.
     */
    private View bottomView;
    /**
     * Only assigned in showPop, from inside bottomView; the delgood and addgood clicks that read
     * it come from that same view, so they can only happen after the popup has been built.
     */
    private TextView count;
    /**
     * Read from the "good" extra in onCreate; the popup writes the chosen spec and count into it
     * before it is handed to SytActivity.
     */
    private Good good;
    private String userid;
    /**
     * Preference file that holds both the user id read in onCreate and the token read in meminfo.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gooddesc);
        Utils.fullScreen(this);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid=settings.getString("userid","");
        title=(TextView)findViewById(R.id.title);
        title.setText("商品详情");
        btn_one=(TextView)findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two=(TextView)findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back1=(ImageView)findViewById(R.id.back1);
        back1.setOnClickListener(this);
        showimage=(ImageView)findViewById(R.id.showimage);
        gotoorder=(LinearLayout)findViewById(R.id.gotoorder);
        gotoorder.setOnClickListener(this);
        goodname=(TextView)findViewById(R.id.goodname);
        price=(TextView)findViewById(R.id.price);
        storenum=(TextView)findViewById(R.id.storenum);
        postpfice=(TextView)findViewById(R.id.postpfice);
        yuanjia=(TextView)findViewById(R.id.yuanjia);
        // Strikes through the original price so it reads as the old price beside the current one.
        yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        good= (Good) getIntent().getSerializableExtra("good");
        show_name=(TextView)findViewById(R.id.show_name);
        show_name.setText(getIntent().getStringExtra("setMsflag"));
        // The label starts with the Intent flag text. It is red only when that flag is "抢购中" and
        // the good is not "已售罄"; a sold-out good changes the text to "已售罄" and turns grey, and any
        // other Intent flag is grey.
        if(getIntent().getStringExtra("setMsflag").equals("抢购中")){
            if(good.getFlag().equals("已售罄")){
                show_name.setText("已售罄");
                show_name.setBackgroundResource(R.drawable.bg_round_huise);
            }else{
                show_name.setBackgroundResource(R.drawable.bg_round_red);
            }
        }else{
            show_name.setBackgroundResource(R.drawable.bg_round_huise);
        }
        storenum.setText("库存: "+good.getOKNum()+"");
        price.setText("¥ "+good.getPrice()+"");
        postpfice.setText("规格: "+good.getGoodStandard());
        yuanjia.setText("价格 ¥ "+good.getFirstprice());
        goodname.setText(good.getName());
        Glide.with(this).load(good.getUrl()).into(showimage);
        new_web=(WebView)findViewById(R.id.new_web);
        // Inflated with a null parent so it can later become the PopupWindow content.
        bottomView = View.inflate(this, R.layout.activity_select1, null);
        // The description request runs once for each creation of the activity.
        meminfo();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void showPop() {


        mPopupWindow = new PopupWindow(bottomView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        //设置点击窗口外边窗口消失
        mPopupWindow.setFocusable(true);

        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity to half opacity while the popup is open. The dismiss listener
        // restores 1f, so outside taps, the close icon and the buy button all undo the dimming.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //监听窗口
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popupWindow隐藏时恢复屏幕正常透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置PopupWindow弹出窗体的动画效果
        mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle);
        // 设置PopupWindow弹出窗体的显示位置
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        ImageView goodurl=(ImageView)bottomView.findViewById(R.id.goodurl);
        Glide.with(this).load(good.getUrl()).into(goodurl);
        TextView price1=(TextView)bottomView.findViewById(R.id.price);
        price1.setText(good.getPrice());
        AblGridView shopgood=(AblGridView) bottomView.findViewById(R.id.shopgood);
        //取得PopupWindow视图并查找响应控件，对它们进行处理……


        final List<GoodType> goodTypeList=new ArrayList<>();
        //规格以&分隔，默认选中第一个
        if(good.getSpec().contains("&")){
            String[] goodstands=good.getSpec().split("&");
            for(int i=0;i<goodstands.length;i++){
                GoodType g=new GoodType();
                g.setId(i+"");
                g.setGoodtype(goodstands[i]);
                if(i==0){
                    g.setIsshow("是");
                }else{
                    g.setIsshow("否");
                }
                goodTypeList.add(g);
            }
        }else{
            GoodType g=new GoodType();
            g.setId("0");
            g.setGoodtype(good.getSpec());
            g.setIsshow("是");
            goodTypeList.add(g);
        }
        // Each time the popup opens, the good's standard is reset to the first option so it
        // matches the preselected item; a choice made on an earlier opening is not kept.
        good.setGoodStandard(goodTypeList.get(0).getGoodtype());
        final GoodTypeAdapter goodTypeAdapter=new GoodTypeAdapter(MiaoshaGooddescActivity.this,goodTypeList);
        shopgood.setAdapter(goodTypeAdapter);

        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps exactly one item marked "是": the tapped position is selected and every
                // other is cleared before the adapter redraws.
                for(int i=0;i<goodTypeList.size();i++){
                    if(i==position){
                        goodTypeList.get(i).setIsshow("是");
                    }else{
                        goodTypeList.get(i).setIsshow("否");
                    }
                }
                good.setGoodStandard(goodTypeList.get(position).getGoodtype());
                goodTypeAdapter.notifyDataSetChanged();
            }
        });

        delgood=(ImageView)bottomView.findViewById(R.id.delgood);
        delgood.setOnClickListener(this);
        addgood=(ImageView)bottomView.findViewById(R.id.addgood);
        addgood.setOnClickListener(this);
        // Its text is the quantity passed on at purchase; the starting value comes from the
        // layout.
        count=(TextView)bottomView.findViewById(R.id.count);
        TextView btn_one=(TextView)bottomView.findViewById(R.id.gotoorder);
        btn_one.setText("立即购买");
        btn_one.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The quantity is copied as the displayed string, not as a number.
                good.setCount(count.getText().toString());
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("good", good);
                intent.putExtras(bundle);
                // Passes the current time in whole seconds as a string, e.g. 1700000000123 ms
                // becomes "1700000000".
                intent.putExtra("time",(System.currentTimeMillis()/1000)+"");
                intent.setClass(MiaoshaGooddescActivity.this,SytActivity.class);
                // If a SytActivity instance is already in the task, it is brought to the front
                // instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        ImageView del=(ImageView)bottomView.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.back1:
                finish();
                break;
            case R.id.delgood://购物车减商品数量
                // Text that is not a number counts as 0. The value never drops below 1: "1" stays
                // "1" and "5" becomes "4".
                int delcount=Utils.convertToInt(count.getText().toString(),0);
                if(delcount<2){
                    count.setText("1");
                }else{
                    delcount-=1;
                    count.setText(delcount+"");
                }
                break;
            case R.id.addgood://购物车加商品数量
                // Empty or non-numeric text counts as 0, so the first tap shows "1"; otherwise "3"
                // becomes "4".
                int add=Utils.convertToInt(count.getText().toString(),0);
                add+=1;
                count.setText(add+"");
                break;
            case R.id.gotoorder://选择购买数量、型号
                // The popup opens only when both the Intent flag and the good's own flag are
                // "抢购中"; in every other case the tap does nothing.
                if(getIntent().getStringExtra("setMsflag").equals("抢购中")){
                    if(good.getFlag().equals("抢购中")){
                        showPop();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Created without a Looper while the activity is built on the main thread, so handleMessage
     * runs on the main thread and may touch the WebView. Only messages with what 100 are handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    // Expects fields "code", "messgin" and "data.goodcontent"; a missing field or
                    // bad JSON is caught below and only printed, leaving the description empty.
                    String nullToempty = Utils.nullToempty(msg.obj.toString());
                    JSONObject result = new JSONObject(nullToempty);
                    System.out.println(nullToempty);
                    String code = result.getString("code");
                    String mess = result.getString("messgin");
                    // Code "0" means success; any other code shows the server's "messgin" text as
                    // a toast.
                    if (code.equals("0")) {
                        // Loads tapped links inside this WebView and returns true, so links do not
                        // open in another app.
                        new_web.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String src) {
                                view.loadUrl(src);
                                return true;
                            }
                        });
                        String str= result.getJSONObject("data").getString("goodcontent");
                        System.out.println("str="+str);
                        // Prepends a CSS rule that caps images at the container width and keeps
                        // their aspect ratio, so wide images in the description fit the screen.
                        String html = "<style>\n" + "img{\n max-width:100%;\n" + "height:auto\n" + "}\n" + "</style>" + str;
                        new_web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    } else {
                        ToastUtil.show(getApplicationContext(), mess);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private void meminfo(){
        // The endpoint is the current base URL plus the good_info path.
        String BASE_URL = myApp.getNewURL()+ HttpToPc.good_info;
        //参数
        Map<String, String> params = new HashMap<>();
        params.put("goodinfoid", good.getId());
        // The token comes from the same preference file and is sent in the "usertoken" header; if
        // none is stored, it is an empty string.
        SharedPreferences settingCShop= MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String token = settingCShop.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        // 获取参数
        Set<Map.Entry<String, String>> entries = params.entrySet();
        // Each map entry becomes a form field; here the only one is goodinfoid, the good's id.
        for (Map.Entry<String, String> entry : entries) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder.build();
        final Request request = new Request.Builder().post(body).url(BASE_URL).addHeader("usertoken",token).build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure is only printed, so the description area stays blank and no
                // message is shown.
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread, so the body is read to a string here
                // and passed to mHandler, because views may only be changed on the main thread.
                Message msg=new Message();
                msg.obj=response.body().string();
                msg.what=100;
                mHandler.sendMessage(msg);
            }
        });
    }
}
