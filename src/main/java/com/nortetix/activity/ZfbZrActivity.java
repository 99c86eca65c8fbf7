/*
 * Collects a purchase amount, asks for confirmation, then runs a two-step signed payment flow
 * against the app server. On confirm, meminfo posts the amount to the recharge endpoint while an
 * 8-second timer on mHandler waits to offer a retry. mHandler2 cancels that timer, and when the
 * server returns code "0" it stores the returned order number and calls meminfocc. meminfocc posts
 * that order to the alipay endpoint, and mHandler4 either toasts a JSON reply or opens the same
 * signed URL in a browser. Network callbacks run off the main thread, so each reply is handed to a
 * main-thread Handler as a message with what 100 before any view is touched.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pay.nft.paytypelibrary.base.OrderInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.dialog.CommonDialog_http;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ZfbZrActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * Set to the current activity in onCreate so other code can reach it statically.
     */
    public static ZfbZrActivity instance = null;
    /**
     * Never assigned, so it holds 0; the timeout message therefore uses what 0, which mHandler
     * checks and mHandler2 removes.
     */
    private static int MSG_DISMISS_DIALOG;
    /**
     * Request identifier sent with each recharge call; it is regenerated after each recharge reply
     * or failure, so the next attempt sends a new value.
     */
    public static String uuid = "";
    private ImageView back;
    private TextView title;
    private TextView btn_one;
    private TextView tuichu;
    private EditText price;
    private TextView btn_two;
    /**
     * Starts as the stored userid from onCreate, but each request method overwrites it with the
     * stored token before sending it as the usertoken header.
     */
    private String userid;
    private Dialog progressDialog;
    private MyApplication myApp = MyApplication.getInstance();

    /**
     * Timeout handler: it acts only if the progress dialog is still showing when the delayed
     * message arrives, meaning no recharge reply removed the message first. It then replaces the
     * spinner with a retry prompt.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (MSG_DISMISS_DIALOG == msg.what && progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();

                new CommonDialog_http(ZfbZrActivity.this, R.style.dialogno, new CommonDialog_http.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // Reuses the dialog built in onClick, which is non-null here because
                            // this branch only runs when progressDialog was showing; showing it,
                            // re-arming the 8 s timer and resending repeats the flow started in
                            // onClick.
                            progressDialog.show();
                            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG,
                                    8 * 1000);
                            meminfo();
                        }
                        dialog.dismiss();
                    }
                }).setTitle("链接超时，请重试！").show();
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxzr);
        Utils.fullScreen(this);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings.getString("userid", "");
        title = findViewById(R.id.title);
        title.setText("预购");
        btn_one = findViewById(R.id.btn_one);
        btn_one.setText("记录");
        btn_one.setVisibility(View.GONE);
        tuichu = findViewById(R.id.tuichu);
        tuichu.setOnClickListener(this);
        btn_two = findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        btn_two.setOnClickListener(this);
        instance = this;
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        price = findViewById(R.id.price);
        // Restricts the keyboard to digits and a decimal point; the text is later sent as typed,
        // without parsing.
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // First uuid for this screen; later ones come from the recharge callbacks.
        uuid = Utils.getMyUUID();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        switch (v.getId()) {
            case R.id.tuichu:
                // Only an empty field is rejected; any other text is sent as paymoney.
                if(price.getText().toString().equals("")){
                    ToastUtil.show(getApplicationContext(), "请输入预购金额");
                }else{
                    new CommonDialog_del(this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // A new non-cancelable spinner is built on each confirmation, so
                                // the back key cannot close it; only a reply, the timeout or
                                // onDestroy dismisses it.
                                progressDialog = new Dialog(ZfbZrActivity.this,
                                        R.style.progress_dialog);
                                progressDialog.setContentView(R.layout.dialog_show);
                                progressDialog.setCancelable(false);
                                progressDialog.getWindow().setBackgroundDrawableResource(
                                        android.R.color.transparent);
                                TextView msg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
                                msg.setText("正在保存");
                                progressDialog.show();
                                // Arms the timeout before sending: 8 * 1000 = 8000 ms. If
                                // mHandler2 has not removed this message by then, mHandler offers
                                // a retry.
                                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8 * 1000);
                                meminfo();
                            }
                            dialog.dismiss();
                        }
                    }).setTitle("确定购物吗？").show();
                }
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 充值
     */
    private void meminfo() {

        // Sends the recharge request as a signed form POST; its reply goes to mHandler2.
        String url = myApp.getNewURL() + HttpToPc.tripartite_recharge;


        Map<String, String> map = new HashMap();
        map.put("paytype", "支付宝充值");
        map.put("paymoney", price.getText().toString());
        map.put("uuid", uuid);
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");
        // The sign is computed before the sign key is put, so it covers paytype, paymoney, uuid
        // and timestamp only: getSign works on the map with upper-cased keys, the yanzheng value
        // is appended, and the result is MD5-hashed.
        map.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(map)) + Utils.yanzheng()));

        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        userid = settings.getString("token", "");

        FormBody.Builder formbody = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entity = iterator.next();
            Log.i("参数:", entity.getKey() + ":" + entity.getValue());
            // Each map entry, sign included, becomes one form field, in HashMap iteration order.
            formbody.add(entity.getKey(), entity.getValue().toString());
        }
        RequestBody body = formbody.build();

        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", userid)
                .build();


        HTTPSUtils httpsUtils = new HTTPSUtils(ZfbZrActivity.this);
        OkHttpClient client = httpsUtils.getInstance();
        // enqueue runs the call on OkHttp worker threads, so the callbacks below must not touch
        // views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                uuid = Utils.getMyUUID();
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                // The body is read here on the worker thread and passed on as a string for the
                // main-thread handler.
                message.obj = response.body().string();
                message.what = 100;
                mHandler2.sendMessage(message);
            }
        });
    }

    /**
     * Order number from a successful recharge reply; meminfocc, the browser URL in mHandler4,
     * payment_state and toWXPay all read it.
     */
    private String order_no = "";
    private Handler mHandler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String jsonStr = Utils.nullToempty(msg.obj.toString());
                    JSONObject responseObj = new JSONObject(jsonStr);
                    System.out.println(jsonStr);
                    // getString throws when the body is not JSON or code or messgin is missing;
                    // the catch then skips the toast, but the finally block still runs.
                    String code = responseObj.getString("code");
                    String msgin = responseObj.getString("messgin");
                    // Only code "0" starts the second request; for any other code the server
                    // message is just shown as a toast.
                    if (code.equals("0")) {
                        order_no = responseObj.getString("data");
                        meminfocc();
                    }
                    ToastUtil.show(getApplicationContext(), responseObj.getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every reply: a fresh uuid for the next attempt, the pending timeout
                    // removed so no retry prompt appears, and the spinner closed. meminfocc has
                    // already been called by then, so its reply arrives with no spinner showing.
                    uuid = Utils.getMyUUID();
                    mHandler.removeMessages(MSG_DISMISS_DIALOG);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

        ;
    };

    /**
     * Timestamp and signature of the last meminfocc request, kept so mHandler4 can rebuild the
     * same signed query string for the browser.
     */
    String strtime1, sign1;

    /**
     * 充值
     */
    private void meminfocc() {

        // Second step: posts order_no with a timestamp and sign to the alipay endpoint; both reply
        // and failure go to mHandler4.
        String url = myApp.getNewURL() + HttpToPc.alipay;


        Map<String, String> map = new HashMap();
        map.put("order_no", order_no);
        // Kept in strtime1 so the browser URL carries the exact timestamp that was signed.
        strtime1 = System.currentTimeMillis() / 1000 + "";
        map.put("timestamp", strtime1);
        String signSource = Utils.getSign(Utils.toUpperKey(map)) + Utils.yanzheng();
        map.put("sign", MD5.md5(signSource));
        // Same digest as the sign field, stored for the browser fallback.
        sign1 = MD5.md5(signSource);
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        userid = settings.getString("token", "");

        FormBody.Builder formbody = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entity = iterator.next();
            Log.i("参数:", entity.getKey() + ":" + entity.getValue());
            formbody.add(entity.getKey(), entity.getValue().toString());
        }
        RequestBody body = formbody.build();

        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", userid)
                .build();


        HTTPSUtils httpsUtils = new HTTPSUtils(ZfbZrActivity.this);
        OkHttpClient client = httpsUtils.getInstance();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // what 101 makes mHandler4 show a network error toast instead of parsing a body.
                mHandler4.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler4.sendMessage(message);
            }
        });
    }

    /**
     * A reply that parses with code and messgin is shown as a toast; any reply that fails to parse
     * is treated as a page to open in a browser.
     */
    private Handler mHandler4 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String jsonStr = Utils.nullToempty(msg.obj.toString());
                    JSONObject responseObj = new JSONObject(jsonStr);
                    System.out.println(jsonStr);
                    String code = responseObj.getString("code");
                    String msgin = responseObj.getString("messgin");
                    ToastUtil.show(getApplicationContext(), msgin);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 返回内容不是JSON时，在浏览器中打开支付宝支付页面
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Rebuilds the request as a GET query from order_no, strtime1 and sign1; for
                    // order_no A1 and timestamp T it yields base URL + alipay path +
                    // "?order_no=A1&timestamp=T&sign=" + sign1.
                    String url = myApp.getNewURL() + HttpToPc.alipay + "?order_no=" + order_no + "&timestamp=" + strtime1 + "&sign=" + sign1;
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    // The activity closes as soon as the browser is started.
                    finish();
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } else if (msg.what == 101) {
                // Reached only from the meminfocc failure callback.
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }

        ;
    };


    /**
     * 查询订单
     */
    private void payment_state() {

        // Queries the state of order_no with the same signed-form pattern; a failure is only
        // logged, and a reply goes to mHandler6.
        String url = myApp.getNewURL() + HttpToPc.payment_state;


        Map<String, String> map = new HashMap();
        map.put("order_no", order_no);
        map.put("timestamp", System.currentTimeMillis() / 1000 + "");
        map.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(map)) + Utils.yanzheng()));

        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        userid = settings.getString("token", "");

        FormBody.Builder formbody = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entity = iterator.next();
            Log.i("参数:", entity.getKey() + ":" + entity.getValue());
            formbody.add(entity.getKey(), entity.getValue().toString());
        }
        RequestBody body = formbody.build();

        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", userid)
                .build();


        HTTPSUtils httpsUtils = new HTTPSUtils(ZfbZrActivity.this);
        OkHttpClient client = httpsUtils.getInstance();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler6.sendMessage(message);
            }
        });
    }

    /**
     * Handles payment_state replies: code "0" closes the activity, while any other code or a parse
     * error leaves it open; the spinner is closed either way.
     */
    private Handler mHandler6 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String jsonStr = Utils.nullToempty(msg.obj.toString());
                    System.out.println(jsonStr);
                    JSONObject responseObj = new JSONObject(jsonStr);
                    System.out.println(jsonStr);
                    String code = responseObj.getString("code");
                    String msgin = responseObj.getString("messgin");
                    if (code.equals("0")) {

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

        ;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent ends processing before the result code is checked, so even the retMsg
        // toast is skipped.
        if (data == null) {
            return;
        }
        // With RESULT_OK and request code 100, a non-empty account-pay-success value in the
        // returned OrderInfo closes the activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {//支付数据返回回调
                OrderInfo orderInfo = (OrderInfo) data.getSerializableExtra("orderInfo");
                if (orderInfo != null) {
                    if (!TextUtils.isEmpty(orderInfo.getAccountPaySuccess())) {
                        finish();
                    } else if (!TextUtils.isEmpty(orderInfo.getH5PayResAction())) {//使用自定义H5
                        String h5PayResAction = orderInfo.getH5PayResAction();
                    }
                }
            }
        } else {
            // Any result code other than RESULT_OK shows the retMsg extra as a toast when it is
            // present.
            String retMsg = data.getStringExtra("retMsg");
            if (!TextUtils.isEmpty(retMsg)) {
                Toast.makeText(ZfbZrActivity.this, retMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private IWXAPI iwxapi;        //微信支付api


    /**
     * 跳转微信小程序支付
     */
    private void toWXPay() {
        // Opens the released mini program at its payment page, passing order_no as the scene
        // parameter; for order_no A1 the path is pages/zf/index?scene=A1. Any exception from the
        // SDK is only printed.
        try {
            iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";//小程序原始id
            req.path = "pages/zf/index?scene="+order_no;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            iwxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a spinner that is still showing from outliving the activity
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
