/*
 * Shows a shop balance fetched from the server and lets the user post a withdrawal amount.
 * onCreate wires the views and calls meminfo, which posts an empty form with the stored token;
 * OkHttp's background callback hands the raw body to mHandlerc, which writes data.shop_money into
 * the score view on code "0" or toasts the server message otherwise. The button opens a confirm
 * dialog whose confirm path calls money_change; that call signs shopid, money and timestamp and
 * posts them. mHandler1 then finishes the activity on code "0" and toasts the reply, or toasts a
 * network error on failure.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangeShopScoreToMemActivity  extends AppCompatActivity implements View.OnClickListener{
    private static final String PREFS_NAME = "MyUserInfo";
    private ImageView back;
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private TextView score;
    private EditText zcjf;
    private Button button_login;
    /**
     * Shared application singleton; it supplies the server base URL and keeps a registry of
     * activities that onCreate joins.
     */
    private MyApplication myApp = MyApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeshopscoretomem);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        title = (TextView)findViewById(R.id.title);
        // The caller passes the screen title as the "title" extra, and money_change reads "shopid"
        // from the same intent.
        title.setText(getIntent().getStringExtra("title"));
        btn_one = (TextView)findViewById(R.id.btn_one);
        btn_one.setText("明细");
        btn_one.setVisibility(View.GONE);
        btn_one.setOnClickListener(this);
        btn_two = (TextView)findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        zcjf = (EditText)findViewById(R.id.zcjf);
        // Number class plus the decimal flag lets the keyboard enter digits and a decimal point
        // but not a sign; nothing else here checks the amount, so an empty field is posted as an
        // empty string.
        zcjf.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        button_login = (Button)findViewById(R.id.button_login);
        button_login.setOnClickListener(this);
        score = (TextView)findViewById(R.id.score);
        meminfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ChangeShopScoreToMemActivity.this.finish();
                break;
            case R.id.button_login:
                // The dialog is dismissed on both answers; only a confirm starts the withdrawal
                // request.
                new CommonDialog_del(this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm){
                            money_change();
                        }
                        dialog.dismiss();
                    }
                }).setTitle("确定提现吗？").show();
                break;
        }
    }

    /**
     * Created by the field initializer on the thread that builds the activity, so handleMessage
     * runs there and may touch views, which the OkHttp callback thread may not.
     */
    private Handler mHandlerc = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // A body that is not JSON, or lacks "code" or "messgin", lands in the catch and
                // leaves the screen unchanged.
                try {
                    String res = msg.obj.toString();
                    res = Utils.nullToempty(res);
                    JSONObject jsonObject = new JSONObject(res);
                    System.out.println(res);
                    String rtnCode = jsonObject.getString("code");
                    String rtnMsg = jsonObject.getString("messgin");
                    // Code is compared as a string, so a reply carrying a numeric 0 still matches
                    // because getString converts it.
                    if (rtnCode.equals("0")){
                        JSONObject datasub = jsonObject.getJSONObject("data");
                        score.setText(datasub.getString("shop_money"));//balance

                    }else{
                        ToastUtil.show(getApplicationContext(),rtnMsg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    private void meminfo(){
        String path = myApp.getNewURL()+ HttpToPc.shop_core;
        Map<String, String> params = new HashMap<String, String>();
        // Token saved at login under "token"; if it is absent the header is sent with an empty
        // value.
        String usertoken = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // params is never filled in this method, so the loop adds nothing and the balance request
        // has an empty form body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            android.util.Log.i("参数:", param.getKey() + ":" + param.getValue());
            formBodyBuilder.add(param.getKey(), param.getValue().toString());
        }
        FormBody formBody = formBodyBuilder.build();
        Request request =
                new Request.Builder().post(formBody).url(path).addHeader("usertoken",usertoken).build();
        HTTPSUtils mClient = new HTTPSUtils(this);
        mClient.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed balance request is only logged; the score view keeps whatever text the
                // layout gave it.
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // OkHttp calls onResponse for any HTTP status, so error pages also reach the
                // handler and are judged by their JSON code.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandlerc.sendMessage(msg);
            }
        });



    }

    private void money_change(){
        String path = myApp.getNewURL()+ HttpToPc.shop_withdrawal;
        Map<String, String> params = new HashMap<String, String>();
        params.put("shopid", getIntent().getStringExtra("shopid"));
        params.put("money", zcjf.getText().toString());
        // Seconds since the epoch, e.g. 12345678 ms becomes "12345".
        params.put("timestamp", System.currentTimeMillis()/1000 + "");
        // The signature is computed before "sign" is put into the map, so it covers only shopid,
        // money and timestamp; the map is passed through Utils.toUpperKey and Utils.getSign,
        // Utils.yanzheng() is appended, and the result is MD5-hashed.
        String sign = MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng());
        params.put("sign", sign);

        String usertoken = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            android.util.Log.i("参数:", param.getKey() + ":" + param.getValue());
            formBodyBuilder.add(param.getKey(), param.getValue().toString());
        }
        FormBody formBody = formBodyBuilder.build();
        Request request =
                new Request.Builder().post(formBody).url(path).addHeader("usertoken",usertoken).build();
        HTTPSUtils mClient = new HTTPSUtils(this);
        mClient.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                // 101 tells mHandler1 to show the network-error toast; 100 carries a body.
                mHandler1.sendEmptyMessage(101);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler1.sendMessage(msg);
            }
        });



    }

    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String res = msg.obj.toString();
                    res = Utils.nullToempty(res);
                    JSONObject jsonObject = new JSONObject(res);
                    System.out.println(res);
                    String rtnCode = jsonObject.getString("code");
                    String rtnMsg = jsonObject.getString("messgin");
                    // On success the activity closes, and the server message is still toasted
                    // because the toast uses the application context.
                    if (rtnCode.equals("0")){
                        ChangeShopScoreToMemActivity.this.finish();
                    }
                    ToastUtil.show(getApplicationContext(),rtnMsg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (msg.what == 101) {
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };
}
