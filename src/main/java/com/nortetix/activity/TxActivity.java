/*
 * Withdrawal screen: it shows the member's bound bank card and submits a signed cash-withdrawal
 * request. On every resume, meminfo fetches member info, and mHandler3 writes the card number or a
 * placeholder into bankno. The submit button checks the amount, the payment password and the card,
 * then asks for confirmation. After confirmation it shows a progress dialog, posts an 8000 ms
 * timeout to mHandler and calls score. OkHttp callbacks run off the UI thread and pass response
 * bodies as what=100 messages to main-thread handlers: mHandler2 for the withdrawal result and
 * mHandler3 for the card. progressDialog and scoreCall are shared by the click path, the retry
 * prompt and the handlers.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.dialog.CommonDialog_http;
import com.nortetix.entity.User;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TxActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Shared-preferences file from which both requests read the "token" value sent as the
     * usertoken header.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    private EditText paypow;
    private EditText txcount;
    private TextView btn_one, btn_two, title,bankno;
    private Button btn;
    private ImageView back;
    private LinearLayout yinhangshoukuan;
    /**
     * Nothing assigns this field, so it keeps Java's default of 0. It serves only as the what-code
     * of the timeout message that is posted to and removed from mHandler.
     */
    private static int MSG_DISMISS_DIALOG;
    private User user;
    /**
     * A new dialog is built on each confirmed withdrawal and reused by the retry prompt. It is
     * closed by mHandler2, by the timeout or by onDestroy.
     */
    private Dialog progressDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and can touch dialogs. This handler deals only with the
     * timeout message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A response removes the pending message, so only a request still unanswered reaches
            // the check below.
            if (MSG_DISMISS_DIALOG == msg.what) {
                // If a response has already dismissed the dialog, the timeout does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Either answer closes the prompt; only confirm starts another attempt.
                    CommonDialog_http mCd = new CommonDialog_http(TxActivity.this, R.style.dialogno, new CommonDialog_http.OnCloseListener() {

                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // A retry cancels the unanswered request, reuses the same dialog
                                // and restarts its own 8000 ms timeout before posting again.
                                scoreCall.cancel();
                                progressDialog.show();
                                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
                                score();
                            }
                            dialog.dismiss();
                        }
                    }).setTitle("链接超时，请重试！");
                    mCd.show();
                }

            }
        }
    };
    private String uuid = "";
    /**
     * The most recent withdrawal call, kept so that the retry path can cancel it before sending
     * again.
     */
    private Call scoreCall;
    /**
     * Receives the raw body of the withdrawal request, as a what=100 message, from score's
     * callback.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((msg.what == 100)) {
                try {
                    String re = msg.obj.toString();
                    // A missing "code" or "messgin" key throws JSONException and lands in catch.
                    // The finally block still closes the progress dialog and removes the pending
                    // timeout, so it will not fire a retry.
                    re = Utils.nullToempty(re);

                    JSONObject object = new JSONObject(re);
                    System.out.println(re);
                    String code = object.getString("code");
                    String messgin = object.getString("messgin");
                    // A "0" code closes the screen. The toast uses the application context, so the
                    // server message still shows after finish.
                    if (code.equals("0")) {
                        finish();
                    }
                    ToastUtil.show(getApplicationContext(), messgin);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mHandler.removeMessages(MSG_DISMISS_DIALOG);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx);
        Utils.fullScreen(TxActivity.this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("提现");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_one.setOnClickListener(this);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        btn_two.setOnClickListener(this);
        // Read once per creation and sent as the "uuid" field of every withdrawal request.
        uuid = Utils.getMyUUID();
        yinhangshoukuan=findViewById(R.id.yinhangshoukuan);
        yinhangshoukuan.setOnClickListener(this);
        initView();
    }

    private void initView() {
        txcount = (EditText) findViewById(R.id.txcount);
        paypow = (EditText) findViewById(R.id.paypow);
           // TYPE_CLASS_NUMBER without extra flags asks for a digits-only keyboard with no decimal
           // point or sign. The text is sent unchanged as "getmoeny".
           txcount.setInputType(InputType.TYPE_CLASS_NUMBER);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        bankno=findViewById(R.id.bankno);
    }

    /**
     * Dismissing here stops a still-showing progress dialog from outliving its activity window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * The card is fetched on every resume, so after returning from BankActivity the label shows
     * any newly bound card.
     */
    @Override
    public void onResume() {
        super.onResume();
      meminfo();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            // The checks run in order. The first one that fails shows a toast and returns, so no
            // confirmation dialog or request follows.
            case R.id.btn:
                if (txcount.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "提现数量不能为空");
                    return;
                }
                        if (paypow.getText().toString().equals("")) {
                            ToastUtil.show(getApplicationContext(), "支付密码不能为空");
                            return;
                        }

                    // mHandler3 writes "设置银行卡" when no card is bound.
                    if (bankno.getText().toString().equals("设置银行卡")) {
                        ToastUtil.show(getApplicationContext(), "请绑定银行银行");
                        return;
                    }
                // A withdrawal is only sent after the user confirms. Cancelling just closes this
                // dialog.
                CommonDialog_del mCd = new CommonDialog_del(TxActivity.this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {

                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // setCancelable(false) stops the back key from closing the dialog, so
                            // only a response, the timeout or onDestroy removes it.
                            progressDialog = new Dialog(TxActivity.this, R.style.progress_dialog);
                            progressDialog.setContentView(R.layout.dialog_show);
                            progressDialog.setCancelable(false);
                            progressDialog.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                            TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                            msg.setText("正在保存");
                            progressDialog.show();
                            // If no response has removed this message within 8000 ms, mHandler
                            // dismisses the dialog and offers a retry.
                            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
                            score();
                        }
                        dialog.dismiss();
                    }
                });
                mCd.setTitle("确定提现吗？").show();
                break;
            case R.id.yinhangshoukuan:
                intent = new Intent();
                // The extra carries the current time in whole seconds. For example, 12345678 ms
                // gives "12345".
                intent.putExtra("time", System.currentTimeMillis() / 1000 + "");
                intent.setClass(TxActivity.this, BankActivity.class);
                // REORDER_TO_FRONT brings an existing BankActivity in this task forward instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the withdrawal form from the current field values, signs it and sends it
     * asynchronously. The retry prompt calls it again, so every attempt reads the fields afresh
     * and gets a new timestamp and sign.
     */
    private void score() {


        String URL = myApp.getNewURL() + HttpToPc.withdraw_cash;

        Map<String, String> item = new HashMap<String, String>();
        item.put("uuid", uuid);

        item.put("getmoeny", txcount.getText().toString());//提现金额
        item.put("gettype", "银行");//提现类型
        item.put("paypassword", paypow.getText().toString());
        // Unix seconds as a decimal string, included in the signed fields.
        item.put("timestamp", System.currentTimeMillis() / 1000 + "");


        // The sign is computed over the five fields before "sign" itself is added, so it does not
        // cover itself. It is then sent as a sixth form field.
        String signStr = MD5.md5(Utils.getSign(Utils.toUpperKey(item)) + Utils.yanzheng());
        item.put("sign", signStr);
        // When no token is stored, the header is still sent, with an empty value.
        String token = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : item.entrySet()) {
            // the payment password is not written to the log
            Log.i("参数:", entry.getKey() + ":" + ("paypassword".equals(entry.getKey()) ? "***" : entry.getValue()));
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body)
                .url(URL)
                .addHeader("usertoken", token)
                .build();

        // Stored before enqueue so that a retry can cancel this exact call.
        scoreCall = new HTTPSUtils(this).getInstance().newCall(request);
        scoreCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, so the body is read here and handed to the
                // UI thread. The HTTP status is not checked; any body goes to the handler, and one
                // that is not JSON ends in its catch.
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler2.sendMessage(message);
            }
        });
    }
    /**
     * Sends an empty form with no timestamp or sign. Only the usertoken header identifies the
     * member, and the reply updates bankno through mHandler3.
     */
    private void meminfo() {


        String URL = myApp.getNewURL() + HttpToPc.meminfo;

        Map<String, String> item = new HashMap<String, String>();


        String token = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : item.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().post(body)
                .url(URL)
                .addHeader("usertoken", token)
                .build();

        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 100;
                mHandler3.sendMessage(message);
            }
        });
    }
    /**
     * Receives the member-info body from meminfo as a what=100 message on the UI thread.
     */
    private Handler mHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((msg.what == 100)) {
                try {
                    String re = msg.obj.toString();
                    re = Utils.nullToempty(re);

                    JSONObject object = new JSONObject(re);
                    System.out.println(re);
                    String code = object.getString("code");
                    // "messgin" is read before the code is checked. A reply without it throws even
                    // on success, and bankno is left unchanged.
                    String messgin = object.getString("messgin");
                    if (code.equals("0")) {
                        JSONObject data = object.getJSONObject("data");
                        // An empty value or the literal text "null" shows the placeholder, and
                        // onClick refuses to withdraw while it is shown.
                        if (data.getString("bankcard").equals("")||data.getString("bankcard").equals("null")) {
                            bankno.setText("设置银行卡");
                        } else {
                            bankno.setText(data.getString("bankcard"));
                        }
                    }else{
                        ToastUtil.show(getApplicationContext(), messgin);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };
}
