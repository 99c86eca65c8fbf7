/*
 * Shows the member's saved bank card and lets them change it after confirming an SMS code. On
 * creation it reads the phone number from the MyUserInfo preferences and calls meminfo(), whose
 * reply fills the form. Each of the three requests is posted with OkHttp and carries the stored
 * token in a usertoken header. Each callback runs off the UI thread, so it hands the raw body to
 * its own main-thread Handler (mHandler, mHandler2, mHandler4) as a message with what 100. The
 * code button drives a Timer-based 60-second countdown through handler, and the save button checks
 * the form before edit_image() submits it.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.R;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class BankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplies the base URL through getNewURL() for every request, and this activity registers
     * itself with it in onCreate.
     */
    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";
    private ImageView back;
    private TextView title, btn_one, btn_two, getphnoeno;
    private TextView btn_onea;
    private Button btn;
    private EditText ylphone, bankcard, name, khbankname, code;
    /**
     * The running countdown, shared by three places: onClick replaces it, handler cancels it at
     * zero, and onDestroy stops it.
     */
    Timer timer;
    /**
     * Phone number the SMS code is sent to, read from the preference key name; it is an empty
     * string if that key was never stored.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        setContentView(R.layout.activity_bank);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        // The same MyUserInfo file also holds the token read in each request.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        phone = settings.getString("name", "");
        title = (TextView) findViewById(R.id.title);
        title.setText("我的银行卡");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_one.setOnClickListener(this);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        btn_two.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        ylphone = (EditText) findViewById(R.id.ylphone);
        bankcard = (EditText) findViewById(R.id.bankcard);
        name = (EditText) findViewById(R.id.name);
        khbankname = (EditText) findViewById(R.id.khbankname);
        code = (EditText) findViewById(R.id.code);
        // The holder name cannot be typed in, so only the meminfo reply fills it. The save check
        // still requires it, so if that load fails, saving is blocked with the empty-name toast.
        name.setFocusableInTouchMode(false);//设置不可获取焦点
        name.setKeyListener(null);
        name.setClickable(false);//设置不可点击
        name.setFocusable(false);//设置不可聚焦
        getphnoeno = (TextView) findViewById(R.id.getphnoeno);
        getphnoeno.setOnClickListener(this);
        // Loads the current card details asynchronously. The form stays empty until mHandler fills
        // it, and stays empty if the request fails, since onFailure only prints.
        meminfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread so no more ticks are posted to handler after the screen
        // closes. timer is null if the code button was never tapped.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getphnoeno:
                // The click listener is unhooked at the tap, so a second tap before the first
                // tick neither starts another countdown nor sends another code request.
                getphnoeno.setOnClickListener(null);
                if (timer != null) {
                    timer.cancel();
                }
                // First tick after 1000 ms, then every 1000 ms, each on the Timer's own thread,
                // which is why ticks go through handler instead of touching the view.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    int i = 60;

                    @Override
                    public void run() {
                        Message m = new Message();
                        // Posts the current count, then decrements it. Ticks carry 60, 59 … 1, and
                        // the 61st tick, about 61 s after the tap, carries 0, which ends the
                        // countdown.
                        m.what = i--;
                        handler.sendMessage(m);
                    }
                }, 1000, 1000);
                // The code request is sent at once, alongside the countdown; its outcome neither
                // stops nor resets the timer.
                phoneCode();
                break;
            case R.id.btn:
                 // Checks run in form order and stop at the first empty field; the code field is
                 // not checked here but sent for the server to check.
                 if (bankcard.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "银行卡号不能为空");
                    return;
                } else if (name.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "开户人名称不能为空");
                    return;
                } else if (khbankname.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "开户行不能为空");
                    return;
                } else if (ylphone.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "开户支行不能为空");
                    return;
                } else  {
                    edit_image();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Submits the edited card. The holder name is only checked before this call and is not among
     * the sent parameters.
     */
    private void edit_image() {
        final String httpPath = myApp.getNewURL() + HttpToPc.edit_mem_bank;
        Map<String, String> params = new HashMap<>();
        params.put("bankcard", bankcard.getText().toString());
        params.put("branchbank", khbankname.getText().toString());
        params.put("bank", ylphone.getText().toString());
        params.put("code", code.getText().toString());
        // Whole seconds since the epoch, e.g. 5999 ms becomes "5".
        params.put("timestamp", (System.currentTimeMillis() / 1000) + "");
        // sign is computed from the map while it holds the other five entries, so timestamp must
        // be put first and sign never covers itself.
        params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));

        SharedPreferences settings2 = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
        String token = settings2.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            //查看发送的参数
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder.build();
        // A missing token is sent as an empty header value, not left out.
        Request request = new Request.Builder().post(body).url(httpPath).addHeader("usertoken", token).build();
        OkHttpClient okHttpClient = new HTTPSUtils(BankActivity.this).getInstance();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed: no toast appears, and the screen stays open.
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The body is read here on the OkHttp thread because string() blocks; only the
                // text crosses to the main thread. Every HTTP status reaches this point, so an
                // error page arrives as text for the JSON step to reject.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler2.sendMessage(msg);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A positive count shows, for example, "42s". The listener is cleared again on every
            // tick, so the button stays inert.
            if (msg.what > 0) {
                //设置不可点击
                getphnoeno.setOnClickListener(null);
                getphnoeno.setText(msg.what + "s");
            } else {
                getphnoeno.setText("重新获取");
                timer.cancel();
                getphnoeno.setOnClickListener(BankActivity.this);
            }
        }
    };

    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    try {

                        // A reply that is not a JSON object, or lacks code or messgin, throws and
                        // is only printed, so the user sees nothing.
                        String dataString = Utils.nullToempty(msg.obj.toString());
                        JSONObject json = new JSONObject(dataString);
                        System.out.println(dataString);
                        String code = json.getString("code");
                        String messgin = json.getString("messgin");

                        // Code "0" means saved. The screen closes, and the server message is still
                        // toasted through the application context after finish().
                        if (code.equals("0")) {
                            finish();
                        }
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the member's card details. The params map stays empty, so the loop adds nothing and
     * the POST carries an empty form with no timestamp or sign. Only the usertoken header
     * identifies the user.
     */
    private void meminfo() {
        final String httpPath = myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> params = new HashMap<>();

        SharedPreferences settings2 = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
        String token = settings2.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            //查看发送的参数
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().post(body).url(httpPath).addHeader("usertoken", token).build();
        OkHttpClient okHttpClient = new HTTPSUtils(BankActivity.this).getInstance();
        Call call = okHttpClient.newCall(request);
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
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    try {

                        String dataString = Utils.nullToempty(msg.obj.toString());
                        JSONObject json = new JSONObject(dataString);
                        System.out.println(dataString);
                        String code = json.getString("code");
                        // messgin is read before code is tested, so a reply without it throws even
                        // on success and leaves the form empty.
                        String message = json.getString("messgin");

                        if (code.equals("0")) {
                            // On success, data must hold memname, bankcard, branchbank and bank. A
                            // missing key throws midway, so fields set before it stay filled and
                            // the rest stay empty.
                            JSONObject jsonObject = json.getJSONObject("data");
                            name.setText(jsonObject.getString("memname"));
                            bankcard.setText(jsonObject.getString("bankcard"));//银行卡号
                            khbankname.setText(jsonObject.getString("branchbank"));//开户行
                            ylphone.setText(jsonObject.getString("bank"));//开户支行
                        } else {
                            // Any code other than "0" only shows the server message; the fields
                            // keep whatever they held.
                            ToastUtil.show(getApplicationContext(), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 发送验证码
     */
    private void phoneCode() {

        // Asks the server to text a code to the stored phone, using the same timestamp and sign
        // scheme as edit_image.
        final String httpPath = myApp.getNewURL() + HttpToPc.ems_login_check;
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The type value tells the server which feature the code is for. The code the user later
        // types is sent with the save request for the server to check.
        params.put("type", "银行卡");//发送类型
        params.put("timestamp", (System.currentTimeMillis() / 1000) + "");
        params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));

        SharedPreferences settings2 = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
        String token = settings2.getString("token", "");

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            //查看发送的参数
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().post(body).url(httpPath).addHeader("usertoken", token).build();
        OkHttpClient okHttpClient = new HTTPSUtils(BankActivity.this).getInstance();
        Call call = okHttpClient.newCall(request);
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
                // The reply goes to mHandler4, which only reports failures; the countdown in
                // handler runs independently of it.
                mHandler4.sendMessage(msg);
            }
        });
    }

    private Handler mHandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    try {

                        String dataString = Utils.nullToempty(msg.obj.toString());
                        JSONObject json = new JSONObject(dataString);
                        System.out.println(dataString);
                        String code = json.getString("code");
                        String messgin = json.getString("messgin");

                        // Success shows nothing: only a non-zero code is toasted, and the
                        // countdown keeps running either way.
                        if (code.equals("0")) {

                        } else {
                            ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
