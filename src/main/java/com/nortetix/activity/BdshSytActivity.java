/*
 * Confirms and submits an order at a local shop for the goods passed in as "goodlist". On create
 * it lists those goods and shows their total through heji, which sets needs. It also asks the
 * server for the member's consumption score, and mHandler2 stores that in myscore. On submit, once
 * contact name and phone are filled, an order can be sent only if myscore covers needs; otherwise
 * the user is sent to ChangeScoreActivity. A confirmed submit shows progressDialog, queues a
 * timeout message on mHandler and calls score(). The timeout offers a retry, while mHandler3
 * handles the reply, cancels the timeout and finishes on success.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.BdshSytGoodAdapter;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.dialog.CommonDialog_http;
import com.nortetix.entity.Good;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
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

//确认并提交本地商家订单
public class BdshSytActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;

    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";
    private String userid;
    /**
     * Replaced in onCreate by the "goodlist" extra; the adapter, heji and score() all read that
     * same list.
     */
    private List<Good> goods = new ArrayList<>();

    private IWXAPI iwxapi;
    private TextView  needmoney, gotoorder,back1;
    private EditText userName,  userPhoto;
    private TextView  score;
    /**
     * Stays 0 until mHandler2 stores the server's value, so a submit tapped before that reply only
     * passes when the total is 0.
     */
    private double myscore;
    private double needs;
    private EditText paypow;
    private TextView setpaypow;
    private ListView list_new;
    BdshSytGoodAdapter adapter;
    /**
     * Shared by the confirm click, the timeout handler mHandler and the reply handler mHandler3;
     * mHandler3 sets it to null once a reply arrives.
     */
    private Dialog progressDialog;
    /**
     * The what code for timeout messages; only mHandler receives it, so it cannot clash with the
     * 100 used on the reply handlers.
     */
    private static int MSG_DISMISS_DIALOG = 0;
    private TextView title,btn_one,btn_two;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdshsyt);
        myApp.addActivity(this);
        Utils.fullScreen(this);
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = sp.getString("userid", "");
        title = (TextView) findViewById(R.id.title);
        title.setText("确认订单");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Unchecked cast: the extra must be a Serializable List of Good, and a missing extra makes
        // heji throw on goods.size().
        goods = (List<Good>) getIntent().getSerializableExtra("goodlist");
        needmoney = (TextView) findViewById(R.id.needmoney);
        gotoorder = (TextView) findViewById(R.id.gotoorder);
        gotoorder.setOnClickListener(this);
        userName = (EditText) findViewById(R.id.userName);
        userPhoto = (EditText) findViewById(R.id.userPhoto);
        score = (TextView) findViewById(R.id.score);

        back1 = (TextView) findViewById(R.id.back1);
        back1.setOnClickListener(this);
        paypow = (EditText) findViewById(R.id.paypow);
        setpaypow = (TextView) findViewById(R.id.setpaypow);
        setpaypow.setOnClickListener(this);
        list_new = (ListView) findViewById(R.id.list_new);
        adapter = new BdshSytGoodAdapter(this, goods);
        list_new.setAdapter(adapter);
        // Generated once per screen, so a retry through score() sends the same uuid again.
        uuid = Utils.getMyUUID();
        // heji sets needs synchronously, while get_meminfo only starts a request and myscore
        // arrives later through mHandler2.
        heji();
        get_meminfo();
    }

    private void heji() {
        double add = 0;
        for (int i = 0; i < goods.size(); i++) {
            Good  goodsbean = goods.get(i);
            // Each row adds price × count, with an unparsable price counted as 0.00; e.g.
            // "12.50"×2 plus "3"×1 gives 28.0.
            add = add + (Utils.convertToDouble(goodsbean.getPrice(), 0.00) * goodsbean.getBuycount());
        }
        needs = add;
        // The pattern always prints two decimals and at least one integer digit, so 28.0 shows as
        // "28.00" and 0 as "0.00".
        DecimalFormat fnum = new DecimalFormat("0.00");
        needmoney.setText(fnum.format(add));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed here.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            case R.id.back1:
                finish();
                break;


            case R.id.gotoorder:
                // Only a completely empty field is rejected; a field holding only spaces passes.
                if (userName.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "请输入联系人");
                    return;
                }
                if (userPhoto.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "请输入联系电话");
                    return;
                }
                // The comparison uses >=, so an equal score is enough: a score of 28.00 against a
                // total of 28.00 proceeds to the confirm dialog.
                if (myscore >= needs) {
                    new CommonDialog_del(BdshSytActivity.this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // A new progress dialog is built on each confirm, replacing any
                                // earlier reference.
                                progressDialog = new Dialog(BdshSytActivity.this, R.style.progress_dialog);
                                progressDialog.setContentView(R.layout.dialog_show);
                                progressDialog.setCancelable(false);
                                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                                msg.setText("正在提交");
                                progressDialog.show();
                                // The 15000 ms timeout is queued before the request, so it is
                                // already pending when the reply handler tries to remove it.
                                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 15000);
                                score();
                            }
                            // The confirm prompt closes whether the user confirmed or cancelled.
                            dialog.dismiss();
                        }
                    }).setTitle("确定提交订单吗？").show();

                } else {
                    // With too little score, the order is not sent; the user is taken to
                    // ChangeScoreActivity with type "0", and REORDER_TO_FRONT reuses an existing
                    // instance if one is in the stack.
                    Intent i = new Intent();
                    i.putExtra("textname", "余额转消费积分数量:");
                    i.putExtra("type", "0");
                    i.setClass(this, ChangeScoreActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    ToastUtil.show(getApplicationContext(), "消费积分不足");
                }
                break;
            case R.id.setpaypow:
                Intent i = new Intent();
                i.setClass(this, EditPayActivity.class);

                startActivity(i);

                break;
            case R.id.shdz:
                Intent adrIntent = new Intent();
                adrIntent.setClass(this, AdrListActivity.class);
                adrIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(adrIntent, 1001);
                break;


        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This acts only while the dialog is still showing; after a reply mHandler3 has nulled
            // it, so a late timeout does nothing.
            if (MSG_DISMISS_DIALOG == msg.what && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                new CommonDialog_http(BdshSytActivity.this, R.style.dialogno, new CommonDialog_http.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // A reply that came meanwhile has nulled the dialog: then there is
                        // nothing to retry, and confirming only closes the prompt.
                        if (confirm && progressDialog != null) {
                            progressDialog.show();
                            // A retry waits 8000 ms instead of the first 15000 ms before offering
                            // another retry.
                            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
                            // score() rebuilds the whole request, so each retry carries a fresh
                            // timestamp and sign but the same uuid.
                            score();
                        }
                        dialog.dismiss();
                    }
                }).setTitle("链接超时，请重试！").show();
            }
        }
    };
    private String uuid = "";

    private void score() {

        // Builds the signed order form and posts it. The reply goes to mHandler3 and never to
        // mHandler, which handles only the timeout.
        String url = myApp.getNewURL() + HttpToPc.add_shop_order;
        Map<String, String> values = new HashMap<String, String>();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            int size = goods.size();
            for (int i = 0; i < size; i ++) {
                JSONObject item = new JSONObject();
                // Each good becomes one entry; e.g. two of good "A7" gives
                // {"goodnum":2,"goodinfoid":"A7"} in the paymentorder array.
                item.put("goodnum", goods.get(i).getBuycount());
                item.put("goodinfoid", goods.get(i).getId());
                jsonArray.put(item);
            }
            values.put("paymentorder", jsonArray.toString());
            values.put("ordertype", "" + "本地");
            values.put("pay_password", "" + paypow.getText().toString());
            values.put("shopid", getIntent().getStringExtra("shopid"));
            values.put("uuid", uuid);
            values.put("getman", userName.getText().toString());
            values.put("linkphone", userPhoto.getText().toString());
            // The timestamp is in whole seconds, not milliseconds.
            values.put("timestamp", "" + System.currentTimeMillis() / 1000);
            // sign is put last so its digest covers every field above; a field added after this
            // line would not be part of it.
            values.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(values)) + Utils.yanzheng()));
        } catch (Exception e) {
            // If any step above throws, the request is still sent with only the fields put before
            // the failure.
            e.printStackTrace();
        }

        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
        // The stored token is sent as the usertoken header and reuses the userid field.
        userid = sp.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // 支付密码不写入日志
            Log.i("参数:", e.getKey() + ":" + ("pay_password".equals(e.getKey()) ? "***" : e.getValue()));
            builder.add(e.getKey(), e.getValue().toString());
        }
        RequestBody body = builder.build();
        // 创建一个Request
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", userid).build();


        final OkHttpClient httpClient = new HTTPSUtils(this).getInstance();


        final Call call = httpClient.newCall(request);


        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure only prints; the progress dialog stays up until the pending timeout
                // fires and offers a retry.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                // Submit replies go to mHandler3, separate from the member-info replies on
                // mHandler2.
                mHandler3.sendMessage(msg);


            }

        });
    }

    private Handler mHandler3 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    // The pending timeout is removed and the dialog dismissed and nulled, so no
                    // retry prompt follows a reply.
                    mHandler.removeMessages(MSG_DISMISS_DIALOG);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String result = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(result);
                    String code = jsonObject.getString("code");
                    String messgin = jsonObject.getString("messgin");
                    // On code "0" the screen closes. The toast below still shows messgin in every
                    // case, because it uses the application context.
                    if (code.equals("0")) {
                        finish();
                    }
                    ToastUtil.show(getApplicationContext(), messgin);

                } catch (Exception e) {
                    // Because the dialog was dismissed and the timeout removed before parsing, a
                    // malformed reply ends with no prompt and no retry.
                    e.printStackTrace();
                }


            }
        }
    };
    /**
     * Handles the member-info reply from get_meminfo; its only lasting effect is the score text
     * and myscore.
     */
    private Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String result = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println(result);
                    String code = jsonObject.getString("code");
                    String messgin = jsonObject.getString("messgin");
                    if (code.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The text is set before parsing, so a non-numeric consume_score is shown
                        // but makes getDouble throw, leaving myscore at its earlier value.
                        score.setText(data.getString("consume_score"));
                        myscore = data.getDouble("consume_score");

                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    };

    /**
     * Posts an empty form; the member is identified only by the usertoken header, and the reply
     * goes to mHandler2.
     */
    private void get_meminfo() {
        String url = myApp.getNewURL() + HttpToPc.meminfo;
        //上传的参数
        Map<String, String> values = new HashMap<String, String>();

        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
        userid = sp.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            Log.i("参数:", e.getKey() + ":" + e.getValue());
            builder.add(e.getKey(), e.getValue().toString());
        }
        RequestBody body = builder.build();
        // 创建一个Request
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", userid).build();

        final OkHttpClient httpClient = new HTTPSUtils(this).getInstance();

        final Call call = httpClient.newCall(request);


        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler2.sendMessage(msg);


            }

        });
    }

}
