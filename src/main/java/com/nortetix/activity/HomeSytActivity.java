/*
 * Shows an order confirmation for one good passed in the launching Intent, loads the member's
 * default shipping address and account info, and lets the user submit the order. onCreate fills
 * the goods views and computes the total, then starts the member-info and address requests. Each
 * OkHttp callback posts what=100 (or 101 on failure) to its own Handler, so all view updates run
 * on the main thread. The order button needs adrId, set by the default-address response or the
 * address picker. It then opens a bottom popup built from the state the member-info response
 * filled in, where confirming either posts the order or requests a recharge and launches a WeChat
 * mini program.
 */
package com.nortetix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.R;
import com.nortetix.entity.Address;
import com.nortetix.entity.Good;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three views wired in onCreate: back, shdz and the
 * page-level gotoorder.
 */
public class HomeSytActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String PREFS_NAME = "MyUserInfo";
    private PopupWindow mPopupWindow;
    private View bottomView;
    private TextView title,btn_one,btn_two,gotoorder,postpfice,count,price,goodname,allmoney,userName,userPhoto,userAdr;
    private LinearLayout shdz;
    private ImageView back,goodurl;
    private MyApplication myApp = MyApplication.getInstance();
    private ProgressDialog progressDialog;
    /**
     * An empty string means no shipping address is chosen yet, and onClick refuses to open the
     * payment popup while it is empty. It is filled by the default-address response (memadrid) or
     * by the picker result (id).
     */
    private String adrId = "";
    private Good good;
    /**
     * Receives the province, city and district ids of whichever address last filled adrId.
     */
    private Address adr = new Address();
    private String uuid;
    /**
     * paytype is "余额" by default, so confirming the popup without touching the choice takes the
     * score() path. is_card and is_btk hold "0" or "1" from the popup switches and are sent as
     * is_card and freeca. The other four stay empty until the member-info response arrives; a
     * popup opened before that shows no balance and hides the WeChat and card sections.
     */
    private String myleftscore = "",qgqs= "",btk="",paytype="余额",is_card="0",is_btk = "0",showtype = "";
    EditText paypow;
    public static SytActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_syt);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        uuid = Utils.getMyUUID();
        title = (TextView) findViewById(R.id.title);
        title.setText("确认订单");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        shdz = (LinearLayout) findViewById(R.id.shdz);
        shdz.setOnClickListener(this);
        // The launching Intent must carry a Serializable Good under "good"; its getters are used
        // directly on the next lines and again by heji, score and the popup.
        good = (Good)getIntent().getSerializableExtra("good");
        goodname = (TextView) findViewById(R.id.goodname);
        goodname.setText(good.getName());
        price = (TextView) findViewById(R.id.price);
        price.setText(good.getPrice());
        count = (TextView) findViewById(R.id.count);
        count.setText("X"+good.getCount());
        goodurl = (ImageView) findViewById(R.id.goodurl);
        Glide.with(this).load(good.getUrl()).into(goodurl);
        postpfice= (TextView) findViewById(R.id.postpfice);
        postpfice.setText("包邮");
        allmoney = (TextView) findViewById(R.id.allmoney);
        gotoorder = (TextView) findViewById(R.id.gotoorder);
        gotoorder.setOnClickListener(this);
        userName = (TextView) findViewById(R.id.userName);
        userPhoto = (TextView) findViewById(R.id.userPhoto);
        userAdr = (TextView) findViewById(R.id.userAdr);
        // Inflated once and reused by every showPop call, so the popup's switches and check images
        // keep their state between openings, matching the fields they set.
        bottomView = View.inflate(this,R.layout.activity_fk1, null);
        // heji runs first so allmoney is filled before any popup reads it. The two requests below
        // run in parallel, and their responses may arrive in either order because they update
        // separate state.
        heji();
        meminfo();
        Defaut_Address();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request may still be pending when the activity ends, so the dialog is closed here
        // rather than left attached to a destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wraps the shared bottomView in a new PopupWindow on every call, then refreshes its texts and
     * re-attaches all listeners, so values fetched since the last opening are shown.
     */
    private void showPop(){
        mPopupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity to half alpha while the popup is up; the dismiss listener restores
        // full opacity, whether the popup closes by an outside touch, the del button or a
        // confirmed payment.
        params.alpha =0.5f;
        getWindow().setAttributes(params);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha =1f;
                getWindow().setAttributes(params);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle);
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        ((TextView)bottomView.findViewById(R.id.money)).setText(allmoney.getText().toString());
        ((TextView)bottomView.findViewById(R.id.name)).setText("立即购买");
        ((TextView)bottomView.findViewById(R.id.leftmoney)).setText(myleftscore);
        ((TextView)bottomView.findViewById(R.id.score)).setText("");

        LinearLayout wx_pay = (LinearLayout) bottomView.findViewById(R.id.wx_pay);
        // The WeChat option appears only when the member-info response reported paytype "1"; the
        // empty default hides it.
        if(showtype.equals("1")){
            wx_pay.setVisibility(View.VISIBLE);
        }else{
            wx_pay.setVisibility(View.GONE);
        }
        LinearLayout qgkll = (LinearLayout) bottomView.findViewById(R.id.qgkll);
        // A count is parsed with 0 as the fallback, so "2" shows the section and an empty or
        // unparsed value hides it; the same applies to btk below.
        if (Utils.convertToInt(qgqs,0)<1) {
            qgkll.setVisibility(View.GONE);
        }else{
            qgkll.setVisibility(View.VISIBLE);
        }
        LinearLayout btkll = (LinearLayout) bottomView.findViewById(R.id.btkll);
        if (Utils.convertToInt(btk,0)<1) {
            btkll.setVisibility(View.GONE);
        }else{
            btkll.setVisibility(View.VISIBLE);
        }
        ((TextView)bottomView.findViewById(R.id.qgk)).setText(qgqs);
        ((TextView)bottomView.findViewById(R.id.btk)).setText(btk);

        // The two images act as a radio pair: each click swaps the check images and sets paytype,
        // which the confirm button reads to pick the request.
        final ImageView type_ye=(ImageView) bottomView.findViewById(R.id.type_ye);
        final ImageView type_wx=(ImageView) bottomView.findViewById(R.id.type_wx);
        type_ye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_ye.setImageResource(R.mipmap.checkon);
                type_wx.setImageResource(R.mipmap.checkoff);
                paytype = "余额";
            }
        });
        type_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_wx.setImageResource(R.mipmap.checkon);
                type_ye.setImageResource(R.mipmap.checkoff);
                paytype = "微信";
            }
        });

        // Only records the choice; the value is sent as is_card by score(), not by the WeChat
        // recharge.
        Switch switch_def = bottomView.findViewById(R.id.switch_def);
        switch_def.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if(isChecked){
                    is_card = "1";
                }else{
                    is_card = "0";
                }
            }
        });
        Switch switch_btk = bottomView.findViewById(R.id.switch_btk);
        switch_btk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if(isChecked){
                    is_btk = "1";
                }else{
                    is_btk = "0";
                }
            }
        });

        paypow = (EditText) bottomView.findViewById(R.id.paypow);

        // This local gotoorder is the popup's confirm button and shadows the field of the same
        // name on the page.
        TextView gotoorder = (TextView) bottomView.findViewById(R.id.gotoorder);
        TextView setpaypow = (TextView) bottomView.findViewById(R.id.setpaypow);
        gotoorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the asynchronous request starts; mHandler2 or
                // mHandler22 hides it when the response or the failure comes back.
                showProgressDialog("提示","正在加载......");
                if(paytype.equals("微信")){
                    wxpay();
                }else{
                    score();
                }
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
        // Opens the pay-password editor with a "time" extra in epoch seconds, without closing the
        // popup.
        setpaypow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String tmptime = "" + System.currentTimeMillis() / 1000;
                intent.putExtra("time", tmptime);
                intent.setClass(HomeSytActivity.this, EditPayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                HomeSytActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Starts the address list for request code 1001; the chosen address returns through
            // onActivityResult.
            case R.id.shdz:
                Intent intent = new Intent();
                String tmptime = "" + System.currentTimeMillis() / 1000;
                intent.putExtra("time", tmptime);
                intent.setClass(HomeSytActivity.this, AdrListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivityForResult(intent, 1001);
                break;
            case R.id.gotoorder:
                // Blocks the popup until an address id exists, whether from the default-address
                // lookup or from the picker.
                if(adrId.equals("")){
                    ToastUtil.show(getApplicationContext(), "请选择收货地址");
                    return;
                }
                showPop();
                break;
        }

    }

    /**
     * Multiplies price by count, both parsed from strings with 0 as the fallback, and formats to
     * two decimals: price "12.5" and count "3" give 37.5, shown as "37.50". The text is later
     * reused as the popup amount and as paymoney in wxpay.
     */
    private void heji(){
        double tt = Utils.convertToDouble(good.getPrice(),0) * Utils.convertToDouble(good.getCount(),0);
        DecimalFormat df = new DecimalFormat("0.00");
        allmoney.setText(df.format(tt));
    }

    /**
     * Posts the order with the chosen address, the popup choices and the good id; the cycle id
     * comes from the "homeid" Intent extra.
     */
    private void score() {
        String url = myApp.getNewURL() + HttpToPc.add_order;
        Map<String, String> params = new HashMap<>();
        params.put("cycleid",getIntent().getStringExtra("homeid"));
        params.put("memadrid",adrId);
        params.put("uuid",uuid);
        params.put("paytype",paytype);
        params.put("is_card",is_card);
        params.put("freeca",is_btk);
        params.put("goodinfoid",good.getId());
        params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        // The signature is the MD5 of the uppercased, joined parameters plus Utils.yanzheng().
        // sign is added only after it is computed, so it is never part of its own input.
        String data = Utils.toUpperKey(params);
        String sign = MD5.md5(Utils.getSign(data)+ Utils.yanzheng());
        params.put("sign", sign);
        // The login token stored under "token" goes in the usertoken header; an absent token sends
        // an empty header value.
        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:",entry.getKey()+":"+entry.getValue());
            // Every map value must be non-null here; a missing "homeid" extra would put null in
            // the map and toString would throw.
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            // Runs on an OkHttp worker thread, so it only posts 101 and leaves the view work to
            // the handler.
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                mHandler2.sendEmptyMessage(101);
            }
            // The body can be read only once, so it is read here on the worker thread and passed
            // on as a String in msg.obj.
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                // All three handlers treat 100 as "response body received". A failure posts 101,
                // which hides the dialog.
                msg.what=100;
                mHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * Created on the main thread, so it runs on the main Looper and may touch views. Code "0"
     * closes the activity after a placed order, and the server's messgin is shown in either case.
     */
    private Handler mHandler2 = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==100){
                try{
                    String goodsinfo = msg.obj.toString();
                    goodsinfo = Utils.nullToempty(goodsinfo);
                    JSONObject job = new JSONObject(goodsinfo);
                    System.out.println(goodsinfo);
                    String code = job.getString("code");
                    String messgin = job.getString("messgin");
                    if(code.equals("0")) {
                        finish();
                    }
                    ToastUtil.show(getApplicationContext(), messgin);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the dialog closes even when the body is not valid JSON
                    // or lacks code or messgin.
                    hideProgressDialog();
                }
            }else if(msg.what==101){
                hideProgressDialog();
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };

    /**
     * Handles the address picker result. An empty "man" extra makes it fetch the default address
     * again; otherwise it copies the returned contact, the region names joined with "-", and the
     * ids.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if(data.getStringExtra("man").equals("")){
                Defaut_Address();
            }else {
                userAdr.setVisibility(View.VISIBLE);
                userName.setText(data.getStringExtra("man"));
                userPhoto.setText(data.getStringExtra("phone"));
                userAdr.setText(data.getStringExtra("storeidinprovincename") + "-" + data.getStringExtra("storeidincityname") + "-" + data.getStringExtra("storeidindistrictname") + "-" + data.getStringExtra("address"));
                adrId = data.getStringExtra("id");
                adr.setStoreIDInProvinceID(data.getStringExtra("storeidinprovinceid"));
                adr.setStoreIDInCityID(data.getStringExtra("storeidincityid"));
                adr.setStoreIDInDistrictID(data.getStringExtra("storeidindistrictid"));
            }
        }
    }

    /**
     * Sends an empty form, so the loop adds nothing and the server identifies the member only by
     * the usertoken header. A failure is only logged, and the address views keep their current
     * text.
     */
    private void Defaut_Address() {
        String url = myApp.getNewURL() + HttpToPc.address_list;
        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:",entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=100;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Looks for the entry whose isdefaut is "是" and copies its contact, address and region codes
     * into the views, adrId and adr. A non-zero code shows the choose-an-address prompt instead.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==100){
                try{
                    JSONObject job = new JSONObject(msg.obj.toString());
                    String code = job.getString("code");
                    if(code.equals("0")) {
                        JSONArray data = job.getJSONArray("data");
                        boolean isOne = false;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            if(obj.getString("isdefaut").equals("是")){
                                userAdr.setVisibility(View.VISIBLE);
                                userName.setText(obj.getString("getman"));
                                userPhoto.setText(obj.getString("getphone"));
                                userAdr.setText(obj.getString("province")+"-"+obj.getString("city")+"-"+obj.getString("district")+"-"+obj.getString("adr"));
                                adrId = obj.getString("memadrid");
                                adr.setStoreIDInProvinceID(obj.getString("provincecode"));
                                adr.setStoreIDInCityID(obj.getString("citycode"));
                                adr.setStoreIDInDistrictID(obj.getString("districtcode"));
                                isOne = true;
                            }
                            if(!isOne) {
                                userAdr.setVisibility(View.GONE);
                                userName.setText("请选择收货地址!");
                            }
                        }
                    }else{
                        userAdr.setVisibility(View.GONE);
                        userName.setText("请选择收货地址!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };



    /**
     * Fetches account data that the payment popup needs, using the same empty-form, token-header
     * request as the address lookup. A failure is only logged, so the popup then keeps its empty
     * defaults.
     */
    private void meminfo() {
        String url = myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:",entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=100;
                mHandler3.sendMessage(msg);
            }
        });
    }

    private Handler mHandler3 = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==100){
                try{
                    String goodsinfo = msg.obj.toString();
                    goodsinfo = Utils.nullToempty(goodsinfo);
                    JSONObject job = new JSONObject(goodsinfo);
                    System.out.println(goodsinfo);
                    String code = job.getString("code");
                    String messgin = job.getString("messgin");
                    if(code.equals("0")) {
                        JSONObject datajobj = job.getJSONObject("data");
                        // Stored with its label already prefixed, so showPop can put it in
                        // leftmoney as is.
                        myleftscore = "账户健康金: "+datajobj.getString("leftmoney");
                        // rush_card and freeca are counts tested against 1 in showPop; paytype
                        // decides whether the WeChat option appears.
                        qgqs = datajobj.getString("rush_card");
                        btk = datajobj.getString("freeca");
                        showtype = datajobj.getString("paytype");
                    }else{
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Requests a recharge of the displayed total, e.g. paymoney "37.50", with the fixed type
     * "微信充值" rather than the paytype field. The request is signed the same way as score().
     */
    private void wxpay() {
        String url = myApp.getNewURL() + HttpToPc.tripartite_recharge;
        Map<String, String> params = new HashMap<>();
        params.put("paytype", "微信充值");
        params.put("paymoney", allmoney.getText().toString());
        params.put("uuid",uuid);
        params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        String data = Utils.toUpperKey(params);
        String sign = MD5.md5(Utils.getSign(data)+ Utils.yanzheng());
        params.put("sign", sign);
        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:",entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                // A new uuid is taken after a failed attempt, and again in mHandler22's finally
                // after a response, so the next recharge request never reuses the last uuid.
                uuid = Utils.getMyUUID();
                System.out.println("--------------onFailure--------------"+e.toString());
                mHandler22.sendEmptyMessage(101);
            }
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=100;
                mHandler22.sendMessage(msg);
            }
        });
    }

    /**
     * On code "0" the data string is handed to toWXPay as the scene value of the mini-program
     * path. The server message is shown in either case.
     */
    private Handler mHandler22 = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==100){
                try{
                    String json = msg.obj.toString();
                    json = Utils.nullToempty(json);
                    JSONObject job = new JSONObject(json);
                    System.out.println(json);
                    String code = job.getString("code");
                    String mes = job.getString("messgin");
                    if (code.equals("0")) {
                        toWXPay(job.getString("data"));
                    }
                    ToastUtil.show(getApplicationContext(), job.getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // Runs even when parsing fails, so the uuid is refreshed and the dialog closed
                    // after every recharge response.
                    uuid = Utils.getMyUUID();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }else if(msg.what==101){
                hideProgressDialog();
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };

    private IWXAPI iwxapi; //微信支付
    /**
     * Creates and registers the SDK API on each call, then asks the app to open the release build
     * of the mini program at pages/zf/index with the server id as scene. Exceptions are only
     * printed, so a failed launch leaves the page as it is.
     */
    private void toWXPay(String id) {
        try {
            String appId = "YOUR_WX_APP_ID";
            iwxapi = WXAPIFactory.createWXAPI(this, appId);
            iwxapi.registerApp(appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINIPROGRAM_ORIGINAL_ID";// 填小程序原始id
            req.path = "pages/zf/index?scene=" + id;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls reuse it and
     * update title and message only if it is still showing; show() then brings a hidden one back
     * with its last text.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Can be called when no dialog was ever created, so both the failure and the response paths
     * can call it.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
