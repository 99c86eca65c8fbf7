/*
 * Registers a new account: the form collects an invitation code, a name, an 11-digit phone number,
 * the password twice and an SMS code, and requires the agreement box to be ticked. Requesting a
 * code locks the phone field, starts a 60-second countdown driven by a Timer and a main-thread
 * Handler, and posts to the SMS endpoint. Saving validates the fields, shows a non-cancelable
 * progress dialog with an 8-second timeout and posts the registration. Both requests sign their
 * parameters the same way, and their OkHttp callbacks pass the response body to a Handler that
 * parses code and messgin on the main thread.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_http;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private TextView back;//返回
    private Button btn;
    private EditText yqcode;//邀请码
    private EditText zh;//帐号
    private EditText pow;//密码
    private EditText qrmm;//确认密码
    private EditText username;//用户姓名
    private EditText phoneno;//短信验证码
    private TextView getphnoeno;//获取验证码
    private CheckBox agreement; //阅读用户协议
    private TextView agreement_text; //用户协议
    private TextView agreement_text1; //第二份协议
    private Dialog progressDialog;
    /**
     * Created anew for each code request after cancelling the previous one; the countdown's last
     * tick and onDestroy also cancel it.
     */
    Timer timer;
    /**
     * Timeout handler, fired 8 seconds after a save starts. If the progress dialog is still
     * showing, no reply has dismissed it, so a retry dialog replaces it; confirming shows the
     * progress dialog again, arms a new timeout and sends the registration again.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_DISMISS_DIALOG == msg.what) {
                // When mHandler2 has already dismissed the dialog, the delayed message finds it
                // hidden and does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {  //isShowing() 判断进度条是否显示
                    progressDialog.dismiss(); //取消进度条
                    CommonDialog_http commonDialog = new CommonDialog_http(RegisterActivity.this, R.style.dialogno,
                            new CommonDialog_http.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        progressDialog.show();
                                        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
                                        score();
                                    }
                                    dialog.dismiss();
                                }
                            }).setTitle("链接超时，请重试！");
                    commonDialog.show();
                }
            }
        }
    };
    /**
     * Never assigned, so it keeps its default 0; the delayed messages and the check in mHandler
     * both use that 0 as the message code.
     */
    private static int MSG_DISMISS_DIALOG;
    //set timer
    private Handler handler = new Handler() {
        // Countdown handler: each Timer tick posts the seconds left as msg.what. The first tick,
        // one second after the tap, shows "60s", then "59s", down to "1s"; the tick carrying 0
        // cancels the timer, restores the click listener and unlocks the phone field.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                getphnoeno.setOnClickListener(null);   //倒计时中不可点击
                getphnoeno.setText(msg.what + "s");   //提示剩余时间
            }
            else {
                getphnoeno.setText("重新获取");   //时间用完,提示可点击
                // Cancelling here ends the ticks; without it the task would keep posting ever
                // lower negative values and re-enter this branch each second.
                timer.cancel();
                getphnoeno.setOnClickListener(RegisterActivity.this);
                zh.setFocusable(true);
                zh.setFocusableInTouchMode(true); //输入框可编辑
            }
        }
    };
    /**
     * Device identifier from Utils.getMyUUID, read once in onCreate and sent with the
     * registration.
     */
    private String uuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//固定竖屏
        setContentView(R.layout.activity_register);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        back = (TextView) findViewById(R.id.back);//返回
        back.setOnClickListener(this);
        yqcode = (EditText) findViewById(R.id.yqcode);//邀请码
        zh = (EditText) findViewById(R.id.zh);//帐号
        // Phone keyboard for the account field, which is also the number that receives the SMS
        // code.
        zh.setInputType(InputType.TYPE_CLASS_PHONE);
        pow = (EditText) findViewById(R.id.pow);//密码
        qrmm = (EditText) findViewById(R.id.qrmm);//确认密码
        btn = (Button) findViewById(R.id.btn);//保存
        btn.setOnClickListener(this);
        username = (EditText) findViewById(R.id.username);//用户姓名
        phoneno = (EditText) findViewById(R.id.phoneno);//短信验证码
        getphnoeno = (TextView) findViewById(R.id.getphnoeno);//获取验证码
        getphnoeno.setOnClickListener(this);
        agreement = (CheckBox) findViewById(R.id.agreement); //阅读用户协议
        agreement_text = (TextView) findViewById(R.id.agreement_text); //用户协议
        agreement_text.setOnClickListener(this);
        agreement_text1 = (TextView) findViewById(R.id.agreement_text1); //第二份协议
        agreement_text1.setOnClickListener(this);
        uuid = Utils.getMyUUID();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A progress dialog still showing when the screen comes back to the foreground is closed
        // here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks post to the handler once the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back: //返回
                finish();
                break;
            case R.id.btn://保存
                // Checks run in order and stop at the first failure, so only one toast appears;
                // the phone must be exactly 11 characters and the two passwords must match.
                if (agreement.isChecked()){
                    if (yqcode.getText().toString().equals("")){
                        ToastUtil.show(getApplicationContext(), "邀请码不能为空");
                    }
                    else if (username.getText().toString().equals("")){
                        ToastUtil.show(getApplicationContext(), "用户姓名不能为空");
                    }
                    else if (zh.getText().toString().equals("")) {
                        ToastUtil.show(getApplicationContext(), "账号不能为空");
                    }
                    else if (zh.getText().toString().length()!=11){
                        ToastUtil.show(getApplicationContext(), "请输入正确的手机号");
                    }
                    else if (pow.getText().toString().equals("")) {
                        ToastUtil.show(getApplicationContext(), "密码不能为空");
                    }
                    else if (qrmm.getText().toString().equals("")) {
                        ToastUtil.show(getApplicationContext(), "确认密码不能为空");
                    }
                    else if (!qrmm.getText().toString().equals(pow.getText().toString())) {
                        ToastUtil.show(getApplicationContext(), "两次密码不一致");
                    }
                    else if (phoneno.getText().toString().equals("")) {
                        ToastUtil.show(getApplicationContext(), "验证码不能为空");
                    }
                    else {
                        // Built fresh on every save and kept in progressDialog, which the timeout
                        // handler, onResume and mHandler2 each check before dismissing.
                        progressDialog = new Dialog(RegisterActivity.this, R.style.progress_dialog);   //先得到控件
                        progressDialog.setContentView(R.layout.dialog_show);   //指定布局
                        progressDialog.setCancelable(false);   //用户不可点击取消
                        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  //背景透明
                        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg); //自定义提示信息
                        msg.setText("正在保存");
                        progressDialog.show();
                        // The timeout is armed before the request goes out; the reply handler
                        // dismissing the dialog first is what leaves that timeout with nothing to
                        // do.
                        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
                        score();
                    }
                }
                else {
                    ToastUtil.show(getApplicationContext(), "请阅读并同意用户注册协议");
                }
                break;
            case R.id.getphnoeno://获取验证码
                // Only an 11-character number starts a request; any other length gets the same
                // toast as the save check.
                if (zh.getText().toString().length()==11){
                    if (zh.getText().toString().equals("")){
                        ToastUtil.show(getApplicationContext(), "手机号不能为空");
                    }else {
                        zh.setFocusable(false);
                        zh.setFocusableInTouchMode(false); //锁定手机号编辑框等待发送
                        // Unhooked at the tap, so a second tap before the first tick sends no
                        // second request; the countdown's end hooks it again.
                        getphnoeno.setOnClickListener(null);
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // The first run comes after 1000 ms and then every 1000 ms; i is
                        // post-decremented, so ticks carry 60, 59, down to 0, which is 61 ticks
                        // before the handler cancels the timer.
                        timer.schedule(new TimerTask() {
                            int i = 60;
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = i--;
                                handler.sendMessage(msg);
                            }
                        }, 1000, 1000);
                        // The request is sent right after the countdown starts, so the countdown
                        // runs whatever the server answers.
                        phoneCode();
                    }
                }else {
                    ToastUtil.show(getApplicationContext(), "请输入正确的手机号");
                }
                break;
            case R.id.agreement_text: //用户协议
                // Both agreement links open TreatyActivity, differing only in the "id" extra, "1"
                // or "2".
                intent.putExtra("id", "1");
                intent.setClass(this, TreatyActivity.class);
                startActivity(intent);
                break;
            case R.id.agreement_text1: //第二份协议
                intent.putExtra("id", "2");
                intent.setClass(this, TreatyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //验证码
    private void phoneCode() {
        // Requests a verification SMS: builds the parameter map, signs it, posts it as a form with
        // the stored token as the usertoken header, and passes the raw reply to mHandler1.
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String userToken = settings.getString("token", "");
        String urlPath = myApp.getNewURL() + HttpToPc.ems_login_check;
        // Seconds since the epoch as a decimal string; for example 1234567 ms becomes "1234".
        final String timestamp = System.currentTimeMillis() / 1000 + "";
        Map<String, String> map = new HashMap<>();
        map.put("phone", zh.getText().toString()); //用户手机号
        map.put("type", "注册"); //接口类型
        map.put("timestamp", timestamp);
        // The sign is the MD5 of Utils.getSign over the upper-keyed map followed by
        // Utils.yanzheng(); it is put into the map only afterwards, so "sign" is not among its own
        // inputs.
        String hz = Utils.getSign(Utils.toUpperKey(map));
        String hz2 = Utils.yanzheng();
        String sign = MD5.md5(hz + hz2); //查询 sign
        map.put("sign", sign);

        FormBody.Builder formBuilder = new FormBody.Builder();
        // Fields go into the form in HashMap iteration order, which need not match the order they
        // were put in.
        Set<Map.Entry<String, String>> entrySet = map.entrySet();//step 1
        for (Map.Entry<String, String> entry : entrySet) {
            String entryKey = entry.getKey();
            String entryValue = entry.getValue();
            Log.i("参数:", entryKey + ":" + entryValue.toString());
            formBuilder.add(entryKey, entryValue.toString());
        }
        okhttp3.RequestBody formBody = formBuilder.build();//step 2

        //step 3
        Request request = new Request.Builder().post(formBody).url(urlPath).addHeader("usertoken",userToken).build();
        //HTTPSUtils 提供 OkHttpClient
        final Call call = new HTTPSUtils(this).getInstance().newCall(request);
        // Callbacks run on an OkHttp worker thread, so the body is read there and handed to the
        // main-thread handler. A network failure is only printed: nothing reaches the handler and
        // the user sees no message.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=100;
                mHandler1.sendMessage(msg);
            }
        });
    }
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A code of "0" means success and is silent; any other code shows the server's messgin
            // text. A reply that is not JSON, or lacks either field, throws and is only printed.
            if (msg.what==100){
                try {
                    String str= Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(str);
                    System.out.println(str);
                    String code = jsonObject.getString("code");
                    String messgin = jsonObject.getString("messgin");
                    if (code.equals("0")) {
                        //验证码发送成功
                    }else {
                        //其他错误提示给用户
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //注册
    private void score() {
        // Sends the registration with invitation code, phone, name, password, SMS code and device
        // id, signed the same way as phoneCode, and hands the reply to mHandler2.
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String userToken = settings.getString("token", "");
        String urlPath = myApp.getNewURL() + HttpToPc.Register;
        final String timestamp = System.currentTimeMillis() / 1000 + "";
        Map<String, String> map = new HashMap<>();
        map.put("pcode", yqcode.getText().toString());//邀请码
        map.put("phone", zh.getText().toString()); //用户手机号
        map.put("nickname", username.getText().toString()); //用户姓名
        map.put("passkey", pow.getText().toString()); //密码
        map.put("code", phoneno.getText().toString()); //验证码
        map.put("uuid", uuid); //设备识别码
        map.put("timestamp", timestamp);
        String hz = Utils.getSign(Utils.toUpperKey(map));
        String hz2 = Utils.yanzheng();
        String sign = MD5.md5(hz + hz2); //查询 sign
        map.put("sign", sign);

        FormBody.Builder formBuilder = new FormBody.Builder();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();//step 1
        for (Map.Entry<String, String> entry : entrySet) {
            String entryKey = entry.getKey();
            String entryValue = entry.getValue();
            // 密码不写入日志
            Log.i("参数:", entryKey + ":" + ("passkey".equals(entryKey) ? "***" : entryValue.toString()));
            formBuilder.add(entryKey, entryValue.toString());
        }
        okhttp3.RequestBody formBody = formBuilder.build();//step 2

        //step 3
        Request request = new Request.Builder().post(formBody).url(urlPath).addHeader("usertoken",userToken).build();
        //HTTPSUtils 提供 OkHttpClient
        final Call call = new HTTPSUtils(this).getInstance().newCall(request);
        // If this call fails, nothing is posted, so the progress dialog stays up until the
        // 8-second timeout offers a retry.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=100;
                mHandler2.sendMessage(msg);
            }
        });
    }
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==100){
                try {
                    String str= Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(str);
                    System.out.println(str);
                    String code = jsonObject.getString("code");
                    String messgin = jsonObject.getString("messgin");
                    // The dialog closes whatever the code, so a server refusal ends the wait at
                    // once and its message is shown.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (code.equals("0")){
                        //注册成功跳转登录页
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, LogonActivity.class);
                        // REORDER_TO_FRONT brings an existing LogonActivity instance forward
                        // instead of stacking a new one, and finish removes this screen from the
                        // back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                    }else {
                        //失败,提示用户失败原因
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
