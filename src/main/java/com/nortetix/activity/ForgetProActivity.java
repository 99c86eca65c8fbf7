/*
 * Runs a forgot-password screen: the user types a phone number, asks for an SMS code, then enters
 * that code and a new password twice. Asking for a code locks the phone field and the code button
 * behind a 60-second countdown driven by a Timer and the handler field. Submitting checks the
 * inputs locally and then posts a signed form to the reset endpoint. Both requests run on OkHttp
 * threads and pass the reply body to a main-thread handler as message 100. A successful reset
 * returns to the login screen.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ForgetProActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Supplies the base URL that each endpoint path is appended to.
     */
    private MyApplication myApp = MyApplication.getInstance();

    private EditText zh, phoneno, newpay, turepay;
    private TextView title,getphnoeno,btn_one,btn_two;
    private ImageView back;
    private Button btn;
    private static final String PREFS_NAME = "MyUserInfo";

    // 定义 Timer 对象
    Timer timer;
    // 定义 Handler 对象
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what holds the seconds left; any value of 0 or below is the end of the countdown.
            if (msg.what>0) {
                //倒计时显示
                getphnoeno.setOnClickListener(null);
                getphnoeno.setText(msg.what+"s");
            }else{
                getphnoeno.setText("重新获取");
                //倒计时完毕置为可用
                timer.cancel();
                // Hooking the listener again, and making the phone field editable, lets the user
                // request another code once the count is over.
                getphnoeno.setOnClickListener(ForgetProActivity.this);
                zh.setFocusable(true);
                zh.setFocusableInTouchMode(true);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        Utils.fullScreen(ForgetProActivity.this);


        title = (TextView) findViewById(R.id.title);
        title.setText("忘记密码");
        btn_one = (TextView) findViewById(R.id.btn_one);
        // Both header buttons are hidden; onClick has no case for their ids, so their listeners
        // never act.
        btn_one.setVisibility(View.GONE);
        btn_one.setOnClickListener(this);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        btn_two.setOnClickListener(this);
        back=(ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        zh = (EditText) findViewById(R.id.zh);
        // The phone input type gives a numeric dial-style keyboard.
        zh.setInputType(InputType.TYPE_CLASS_PHONE);
        newpay = (EditText) findViewById(R.id.newpay);
        turepay = (EditText) findViewById(R.id.turepay);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        phoneno = (EditText) findViewById(R.id.phoneno);
        getphnoeno = (TextView) findViewById(R.id.getphnoeno);
        getphnoeno.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the TimerTask so it does not keep posting countdown messages to the handler
            // after the screen is gone.
            timer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing login screen in the task forward
            // instead of stacking a new one, and finish drops this screen from the back stack.
            case R.id.back:
                    intent = new Intent();
                    intent.setClass(ForgetProActivity.this, LogonActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();

                break;

            case R.id.btn:
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast. For example, a 9-digit phone gives the wrong-number message before the
                // code or passwords are looked at.
                if (zh.getText().toString().equals("")) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "手机号不能为空");
                    return;
                }
                if (zh.getText().toString().length() != 11) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "请输入正确的手机号");
                    return;
                }
                if (phoneno.getText().toString().equals("")) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "验证码不能为空");
                    return;
                }
                if (newpay.getText().toString().equals("")) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "新密码不能为空");
                    return;
                }
                if (turepay.getText().toString().equals("")) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "确认密码不能为空");
                    return;
                }
                // The two password fields must match exactly as typed; no trimming is applied.
                if (!newpay.getText().toString().equals(turepay.getText().toString())) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "两次密码不一致");
                    return;
                }
                updatePow();
                break;
            case R.id.getphnoeno:
                // An empty phone field also fails here, because its length 0 is not 11.
                if (zh.getText().toString().length() != 11) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "请输入正确的手机号");
                    return;
                }
                if (zh.getText().toString().equals("")) {
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "手机号不能为空");
                    return;
                }

                // 设置 phone 编辑框的输入样式为不可编辑
                zh.setFocusable(false);
                // Locking the phone field keeps the number that the code was sent to unchanged
                // while the countdown runs.
                zh.setFocusableInTouchMode(false);
                // Unhooked at the tap, so a second tap before the first tick sends no second
                // request; the countdown's end hooks it again.
                getphnoeno.setOnClickListener(null);

                /**
                 * 实例定时器并开启倒计时
                 */
                if (timer != null) {
                    // Cancelling any earlier timer keeps two countdowns from posting to the same
                    // handler at once.
                    timer.cancel();
                }
                timer = new Timer();
                //初始化每次Send按钮可用的秒数
                timer.schedule(new TimerTask() {
                    //每秒倒计时60
                    int i = 60;
                    //所以此处在每秒会减少1来调用通知改变按钮内容
                    @Override
                    public void run() {
                        Message msg = new Message();
                        // The first message arrives after 1 s and carries 60, then 59 down to 0;
                        // the handler shows "0" never, since 0 takes the reset branch and cancels
                        // the timer. The listener is removed from the tap until the count ends.
                        msg.what = i--;
                        //每隔1s利用Handler通知主线程更新SendBtn的Text，
                        //此为Handler机制的运用，即可以利用它使非UI主线程更新界面UI。
                        handler.sendMessage(msg);
                    }
                }, 1000, 1000);

                phoneCode();
                break;
        }
    }


    private void phoneCode() {
        // Requests an SMS code for the typed phone number; a reply only surfaces to the user as an
        // error toast.
        String url = myApp.getNewURL() + HttpToPc.ems_login_check;

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", zh.getText().toString());
        params.put("type", "忘记密码");
        // Timestamp in whole seconds, e.g. 12345678 ms gives "12345".
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");// 时间戳
        // The sign is computed over the map before "sign" itself is put in, so only phone, type
        // and timestamp feed into it; the server presumably rebuilds it the same way, so this key
        // must be added last.
        params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));

        SharedPreferences mSharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        // Falls back to "" when no token is stored, so the header is still sent, with an empty
        // value.
        String usertoken = mSharedPreferences.getString("token", "");

        FormBody.Builder builder2 = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder2.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder2.build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", usertoken)
                .build();

        HTTPSUtils httpUtils = new HTTPSUtils(this);
        OkHttpClient httpClient = httpUtils.getInstance();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only printed; the countdown keeps running and the user sees
                // no message.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // onResponse runs on an OkHttp worker thread, so the body is read here and handed
                // to mHandler, because toasts must be shown from the main thread.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Parses the code-request reply; code "0" means success and shows nothing, and any other code
     * shows the server's messgin text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String ret = Utils.nullToempty(msg.obj.toString());
                        JSONObject r = new JSONObject(ret);
                        System.out.println(ret);
                        // getString throws if "code" or "messgin" is missing or the body is not
                        // JSON; the catch below then only prints the stack trace and no toast
                        // appears.
                        String code = r.getString("code");
                        String messgin = r.getString("messgin");
                        if (!code.equals("0")) {
                            ToastUtil.show(ForgetProActivity.this.getApplicationContext(), messgin);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void updatePow() {
        // Posts the new password together with the phone and SMS code, signed the same way as the
        // code request.
        String url = myApp.getNewURL() + HttpToPc.forget_password;

        Map<String, String> params = new HashMap<String, String>();
        params.put("passkey", newpay.getText().toString());
        params.put("phone", zh.getText().toString());
        params.put("code", phoneno.getText().toString());
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");// 时间戳
        // As in phoneCode, the sign covers passkey, phone, code and timestamp, and must be put in
        // after them.
        params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));
        SharedPreferences mSharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
        String usertoken = mSharedPreferences.getString("token", "");

        FormBody.Builder builder2 = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 只记录参数名，不记录密码和验证码
            Log.i("参数:", entry.getKey());
            builder2.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder2.build();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("usertoken", usertoken)
                .build();

        HTTPSUtils httpUtils = new HTTPSUtils(this);
        OkHttpClient httpClient = httpUtils.getInstance();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Message 101 makes mHandler2 show a network-error toast.
                mHandler2.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler2.sendMessage(msg);
            }
        });
    }

    /**
     * Handles the reset reply on the main thread: code "0" returns to the login screen, and either
     * way the server's messgin is shown.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    try {
                        String ret = Utils.nullToempty(msg.obj.toString());
                        JSONObject r = new JSONObject(ret);
                        System.out.println(ret);
                        String code = r.getString("code");
                        String messgin = r.getString("messgin");
                        if (code.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(ForgetProActivity.this, LogonActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            // The toast below still runs after finish, because it uses the
                            // application context, so the success message stays visible on the
                            // login screen.
                            finish();
                        }
                        ToastUtil.show(ForgetProActivity.this.getApplicationContext(), messgin);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 101:
                    ToastUtil.show(ForgetProActivity.this.getApplicationContext(), "网络出错，请再试一次");
                    break;
            }
        }
    };

    //判断电话号是否合法
    public static boolean isMobile(String mobiles) {
        // Accepts exactly 11 digits: a three-digit prefix from the listed ranges followed by eight
        // digits. For example, "13812345678" matches through 13[0-9] plus "12345678", while
        // "14612345678" fails because 14 is allowed only with 5 or 7.
        Pattern p = Pattern.compile("^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}");
        Matcher m = p.matcher(mobiles);
        // matches() needs the whole string to fit the pattern, so extra trailing digits fail even
        // though the pattern has no closing anchor.
        return m.matches();
    }
}
