/*
 * Confirms and pays for a single Good passed in the launching intent. onCreate fills the order
 * card, works out the total, and starts two background requests: one for member info (balance text
 * and whether WeChat pay is offered) and one for the default address. Tapping the address row
 * opens AdrListActivity for a replacement, and tapping the order button opens a bottom popup to
 * choose a payment way. Each OkHttp callback passes its raw body to its own main-thread Handler,
 * which updates the shared fields adrId, myscore, showtype and uuid that later requests and the
 * popup read.
 */
package com.nortetix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SytActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String PREFS_NAME = "MyUserInfo";
    private ImageView back, goodurl;
    private TextView title, postpfice, btn_one, btn_two, goodname, price, count, allmoney, userName, userPhoto, userAdr,gotoorder, goodstandard;
    private LinearLayout shdz;
    private MyApplication myApp = MyApplication.getInstance();
    private PopupWindow mPopupWindow;
    private ProgressDialog progressDialog;
    private View bottomView;
    /**
     * Points at the most recently created instance and is never cleared here.
     */
    public static SytActivity instance;
    private Good good;
    /**
     * Only the three region codes are written, by the default-address handler or by
     * onActivityResult; nothing in this class reads them back.
     */
    private Address adr = new Address();
    /**
     * State shared between the async handlers and the popup: adrId is the address sent with a
     * balance order, myscore is the balance line shown in the popup, paytype picks the submit
     * route, and showtype "1" makes the WeChat option visible.
     */
    private String adrId = "", myscore = "", paytype = "余额", showtype = "";
    private EditText paypow;
    /**
     * Sent with both order and recharge requests; wxpay replaces it after every attempt, so each
     * WeChat recharge goes out with a fresh value.
     */
    private String uuid;
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syt);
        instance=this;
        Utils.fullScreen(this);
        myApp.addActivity(this);
        // Taken once here, so a balance order sent twice from this screen carries the same uuid.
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
        // The extra must be present: good is dereferenced on the next lines and in every request.
        good = (Good) getIntent().getSerializableExtra("good");

        goodname = (TextView) findViewById(R.id.goodname);
        goodname.setText(good.getName());
        price = (TextView) findViewById(R.id.price);
        price.setText(good.getPrice());
        count = (TextView) findViewById(R.id.count);
        count.setText("X" + good.getCount());

        goodurl = (ImageView) findViewById(R.id.goodurl);
        Glide.with(this).load(good.getUrl()).into(goodurl);
        postpfice = (TextView) findViewById(R.id.postpfice);
        postpfice.setText("包邮");
        allmoney = (TextView) findViewById(R.id.allmoney);
        gotoorder = (TextView) findViewById(R.id.gotoorder);
        gotoorder.setOnClickListener(this);
        userName = (TextView) findViewById(R.id.userName);
        userPhoto = (TextView) findViewById(R.id.userPhoto);
        userAdr = (TextView) findViewById(R.id.userAdr);
        goodstandard = (TextView) findViewById(R.id.goodstandard);
        goodstandard.setText("规格: " + good.getGoodStandard());
        // Inflated once and reused by every popup, so the ticked payment icon and the typed
        // password stay as they were when the popup is reopened.
        bottomView = View.inflate(this, R.layout.activity_fk, null);
        // The total has to be set before any popup opens, because showPop copies allmoney and
        // wxpay sends its text as the amount.
        heji();
        // The two requests run at the same time and may finish in either order; they update
        // different fields through different handlers, so order does not matter.
        meminfo();
        Defaut_Address();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismissing here stops a dialog that is still showing from outliving its window when the
        // activity finishes mid-request.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Builds a new PopupWindow around the shared bottomView each time. Results from meminfo that
     * have not arrived yet leave the balance line blank and the WeChat row hidden, since showtype
     * is still "".
     */
    private void showPop() {
        mPopupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity while the popup is up; the dismiss listener puts alpha back to 1
        // however the popup closes.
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
        mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle);
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        ((TextView) bottomView.findViewById(R.id.money)).setText(allmoney.getText().toString());
        ((TextView)bottomView.findViewById(R.id.score)).setText("");
        TextView gotoorder = (TextView) bottomView.findViewById(R.id.gotoorder);
        TextView leftmoney = (TextView) bottomView.findViewById(R.id.leftmoney);
        TextView setpaypow = (TextView) bottomView.findViewById(R.id.setpaypow);
        leftmoney.setText(myscore);
        LinearLayout wx_pay = (LinearLayout) bottomView.findViewById(R.id.wx_pay);
        // Only an exact "1" from the member-info response shows the WeChat row; any other value,
        // including the initial "", hides it.
        if (showtype.equals("1"))
        {
            wx_pay.setVisibility(View.VISIBLE);
        }else{
            wx_pay.setVisibility(View.GONE);
        }
        gotoorder.setText("立即购买");
        // Stored in the field so score() can read the typed password when the submit button is
        // pressed.
        paypow = (EditText) bottomView.findViewById(R.id.paypow);
        gotoorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request is queued, and the matching handler hides
                // it when the reply or the failure comes back.
                showProgressDialog("提示", "正在加载......");
                if (paytype.equals("微信"))
                {
                    wxpay();
                }else {
                    score();
                }
                // The popup closes at once, while the request is still in flight; the progress
                // dialog alone covers the wait.
                mPopupWindow.dismiss();
            }
        });
        final ImageView type_ye = (ImageView) bottomView.findViewById(R.id.type_ye);
        final ImageView type_wx = (ImageView)bottomView.findViewById(R.id.type_wx);
        // The two icons act as a radio pair: each tap ticks one icon, clears the other and sets
        // paytype to the label that decides the route on submit.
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
        ((ImageView) bottomView.findViewById(R.id.del)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Opens EditPayActivity for setting the pay password, bringing an existing instance
        // forward if one is already in the task.
        setpaypow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                String time = System.currentTimeMillis() / 1000 + "";
                it.putExtra("time", time);
                it.setClass(SytActivity.this, EditPayActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A tap on the screen's own order button opens the payment popup; the button of the same
        // id inside the popup has its own listener set in showPop.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.shdz:
                Intent it = new Intent();
                String time = System.currentTimeMillis() / 1000 + "";
                it.putExtra("time", time);
                it.setClass(SytActivity.this, AdrListActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 1001 is what onActivityResult checks to recognise the address
                // picker's reply.
                startActivityForResult(it, 1001);
                break;
            case R.id.gotoorder:
                showPop();
                break;
        }
    }

    /**
     * Multiplies unit price by quantity and shows the result to two decimals, for example price
     * "19.9" and count "2" give 39.8, shown as "39.80".
     */
    private void heji() {
        double price = Utils.convertToDouble(good.getPrice(), 0);
        double ps = Utils.convertToDouble(good.getCount(), 0);
        double result = price * ps;
        DecimalFormat df = new DecimalFormat("0.00"); //格式化小数
        allmoney.setText(df.format(result));
    }

    //积分购物
    private void score() {
        // Places the order paid from the account balance, sending the chosen address id, the good,
        // the quantity and the typed pay password.
        String url = myApp.getNewURL() + HttpToPc.add_scoreorder;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pay_type", "余额");
        params.put("memadrid", adrId);
        params.put("goodstandard", good.getGoodStandard());
        params.put("uuid", uuid);
        params.put("buyerdesc", "");
        params.put("goodinfoid", good.getId());
        params.put("paypassword", paypow.getText().toString());
        params.put("goodnum", good.getCount());
        // Unlike wxpay, the timestamp here is the "time" extra set by whoever started this
        // activity, not the current clock.
        String time = getIntent().getStringExtra("time");
        params.put("timestamp", time);
        // The signature is taken over the map as it stands at this point, so every field to be
        // signed must be put in before this line and sign itself after it.
        String sign = MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng());
        params.put("sign", sign);
        // The token is read from the same preferences name as PREFS_NAME; with no stored token an
        // empty usertoken header is sent.
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        // 添加表单参数
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 支付密码不写入日志
            Log.i("参数:", entry.getKey() + ":" + ("paypassword".equals(entry.getKey()) ? "***" : entry.getValue()));
            // entry.getValue() must not be null here. An extra missing from getIntent() would
            // throw before the request is built.
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(SytActivity.this).getInstance().newCall(request);
        // OkHttp calls these callbacks on a background thread, so results go through mHandler2 to
        // reach the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler2.sendEmptyMessage(101);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // OkHttp calls onResponse for any HTTP status, so an error page body also reaches
                // the handler, where JSON parsing fails and only the dialog is hidden.
                msg.obj =response.body().string() ;
                msg.what = 100;
                mHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * A Handler made without a Looper binds to the thread that builds the activity, so
     * handleMessage runs on the UI thread.
     */
    private Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonobj = new JSONObject(str);
                    System.out.println(str);
                    String code = jsonobj.getString("code");
                    String messgin = jsonobj.getString("messgin");//提示信息
                    // On code "0" the activity finishes, but the server message is still toasted
                    // with the application context, which outlives the finished screen.
                    if (code.equals("0"))
                    {
                        finish();
                    }
                    ToastUtil.show(getApplicationContext(), messgin);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a server error or a parse failure alike, so the dialog
                    // never stays up once a reply has arrived.
                    hideProgressDialog();
                }
            } else if (msg.what == 101) {
                hideProgressDialog();
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            String uadr = data.getStringExtra("man");
            // An empty name from the picker leads to fetching the default address again instead of
            // copying the extras.
            if (uadr.equals("")) {
                Defaut_Address();
            } else {
                userName.setText(data.getStringExtra("man"));
                userPhoto.setText(data.getStringExtra("phone"));
                // Builds the display line as province-city-district-street, joined with hyphens in
                // that order.
                userAdr.setText(data.getStringExtra("storeidinprovincename") + "-" + data.getStringExtra("storeidincityname") + "-" + data.getStringExtra("storeidindistrictname") + "-" + data.getStringExtra("address"));
                adrId = data.getStringExtra("id");
                adr.setStoreIDInProvinceID(data.getStringExtra("storeidinprovinceid"));
                adr.setStoreIDInCityID(data.getStringExtra("storeidincityid"));
                adr.setStoreIDInDistrictID(data.getStringExtra("storeidindistrictid"));
            }
        }
    }

    /**
     * Posts an empty form, since params stays empty, so the user is identified only by the
     * usertoken header; a failure is only logged and the address card keeps its layout text.
     */
    private void Defaut_Address() {
        String url = myApp.getNewURL() + HttpToPc.address_list;
        Map<String, String> params = new HashMap<String, String>();
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        // 添加表单参数
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    // Every entry in data is scanned, and only those flagged as default touch the
                    // header and adrId.
                    JSONObject jsonobj = new JSONObject(msg.obj.toString());
                    String code = jsonobj.getString("code");
                    if (code.equals("0")) {
                        JSONArray ja = jsonobj.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);

                            // Only the entry flagged "是" fills the header. If several entries
                            // carry the flag, the last one wins. If none does, adrId stays "",
                            // and the server refuses the order score() sends.
                            if (o.getString("isdefaut").equals("是")) {
                                userName.setText(o.getString("getman"));
                                userPhoto.setText(o.getString("getphone"));
                                userAdr.setText(o.getString("province") + "-" + o.getString("city") + "-" + o.getString("district") + "-" + o.getString("adr"));
                                adrId = o.getString("memadrid");
                                adr.setStoreIDInProvinceID(o.getString("provincecode"));
                                adr.setStoreIDInCityID(o.getString("citycode"));
                                adr.setStoreIDInDistrictID(o.getString("districtcode"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //查询会员信息
    private void meminfo() {
        // Fetches the member's balance and the allowed payment mode; mHandler3 stores them for the
        // next popup to show.
        String url = myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> params = new HashMap<String, String>();
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        // 添加表单参数
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler3.sendMessage(msg);
            }
        });
    }

    private Handler mHandler3 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonobj = new JSONObject(str);
                    System.out.println(str);
                    String code = jsonobj.getString("code");
                    String messgin = jsonobj.getString("messgin");//提示信息
                    if (code.equals("0")) {
                        JSONObject jo = jsonobj.getJSONObject("data");
                        // Stores the labelled balance string, not a number; showPop puts it into
                        // leftmoney as is.
                        myscore ="账户健康金: " +jo.getString("leftmoney");
                        showtype = jo.getString("paytype");
                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //前去微信支付
    private void wxpay() {
        // Asks the server for a WeChat recharge of the order total; the data it returns becomes
        // the scene parameter for the mini program that takes the payment.
        String url = myApp.getNewURL() + HttpToPc.tripartite_recharge;
        Map<String, String> params = new HashMap<String, String>();
            params.put("paytype", "微信充值");
            // The amount is the formatted text from allmoney, for example "39.80", so it matches
            // what the user saw.
            params.put("paymoney",allmoney.getText().toString());
        params.put("uuid", uuid);
        // Seconds since the epoch, taken fresh for each attempt.
        String time = System.currentTimeMillis()/1000 + "";
        params.put("timestamp", time);
        String sign = MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng());
        params.put("sign", sign);
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        // 添加表单参数
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
        Call call = new HTTPSUtils(SytActivity.this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This runs on OkHttp's thread, so uuid is replaced here before the handler shows
                // the network error.
                uuid = Utils.getMyUUID();
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler22.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler22.sendMessage(msg);
            }
        });
    }

    private Handler mHandler22 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String str = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonobj = new JSONObject(str);
                    System.out.println(str);
                    String code = jsonobj.getString("code");
                    String messgin = jsonobj.getString("messgin");//提示信息
                    if (code.equals("0")) {
                        // The whole data string is handed over as the page parameter; the toast
                        // below is shown whether or not the code is "0".
                        toWXPay(jsonobj.getString("data"));
                    }
                    ToastUtil.show(getApplicationContext(), jsonobj.getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // A new uuid is taken after every reply, successful or not, so a retry is not
                    // sent with the uuid just used.
                    uuid = Utils.getMyUUID();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } else if (msg.what == 101) {
                hideProgressDialog();
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };
    /**
     * Registers the app with the WeChat SDK and asks the WeChat client to open the release build
     * of the payment page, passing the server data as scene; any SDK exception is only logged.
     */
    private void toWXPay(String url) {
        try {

            iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"); //初始化微信api
            iwxapi.registerApp("YOUR_WX_APP_ID"); //注册appid
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            req.path = "pages/zf/index?scene=" + url; //拉起小程序页面的带参路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版
            iwxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates an indeterminate dialog that cannot be cancelled; later calls reuse
     * it, updating title and message only while it is showing, so a hidden dialog comes back with
     * the text it had last.
     */
    public  void showProgressDialog(String title, String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, title, msg, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();

    }

    /**
     * Dismisses but keeps the instance, so showProgressDialog can show it again without building a
     * new one.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
