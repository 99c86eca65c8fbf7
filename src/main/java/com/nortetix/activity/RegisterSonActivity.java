/*
 * Adds a child account from a form screen: on creation it asks the server for the child's phone
 * number and fills the account field, and the confirm button checks the inputs, shows a
 * non-cancelable progress dialog and posts a signed registration form. Both requests go through
 * OkHttp asynchronously, and their callbacks run off the main thread. So they hand the response
 * body to a Handler as a message with what 100, or 101 when the phone lookup cannot reach the
 * server, and the view work happens there. mHandler is an eight-second watchdog: if the progress
 * dialog is still showing when its delayed message arrives, it offers a retry that sends the
 * registration again. A reply with code "0" to the registration closes the screen.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Keeps the form widgets, the progress dialog and three Handlers as fields, so the network
 * callbacks, the watchdog and onResume all act on the same dialog instance.
 */
public class RegisterSonActivity extends BaseActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();

    private Button btn; //button声明

    private TextView title; //标题声明
    private TextView btn_one;
    private TextView btn_two;
    private ImageView back; //返回上个页面按钮声明

    private TextView zh; //账号文本框声明
    private EditText pow; //密码文本框声明
    private EditText qrmm; //确认密码文本框声明
    private EditText username; //用户姓名文本框声明
    private CheckBox agreement;
    private Dialog progressDialog;


    //进度条标志
    private static int MSG_DISMISS_DIALOG = 0;

    //处理进度条
    private Handler mHandler = new Handler(){
        // Only the watchdog message is handled here; it is posted with an 8000 ms delay from
        // onClick and from the retry path below.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reaching this point while the dialog still shows means no registration reply arrived
            // in time; mHandler2 dismisses the dialog on any reply, which turns a later watchdog
            // message into a no-op.
            if (MSG_DISMISS_DIALOG == msg.what){
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    //链接超时弹框
                    new CommonDialog_http(RegisterSonActivity.this,R.style.dialogno,new CommonDialog_http.OnCloseListener(){
                        @Override
                        public void onClick(Dialog dialog,boolean confirm){
                            // Retry reuses the same progressDialog, re-arms the watchdog before
                            // sending so the new attempt gets its own 8 seconds, then calls
                            // score(), which reads the current field values again.
                            if (confirm){
                                //开启滚动条
                                progressDialog.show();
                                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG,8000); //设置8秒处理超时
                                score(); //保存子账户
                            }
                            // The retry prompt closes on either button; on cancel the progress
                            // dialog is already dismissed, so the screen is left idle.
                            dialog.dismiss();
                        }
                    }).setTitle("链接超时，请重试！").show();
                }
            }
        }
    };
    /**
     * Filled in onCreate from Utils.getMyUUID() and sent as the uuid parameter by score(); it is
     * empty until then.
     */
    private String uuid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerson);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        title = (TextView) findViewById(R.id.title); //查找XML中TextView定义的标题控件
        title.setText("添加子账户"); //设置标题为
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back); //查找XML返回按钮
        back.setOnClickListener(this); //点击事件为类名本身

        zh = (TextView) findViewById(R.id.zh); //查找XML账号控件
        // The account field gets a phone keyboard because its text is sent as the phone parameter;
        // getchildphone() may overwrite it with the server's value.
        zh.setInputType(InputType.TYPE_CLASS_PHONE);
        pow = (EditText) findViewById(R.id.pow); //查找XML密码框控件
        qrmm = (EditText) findViewById(R.id.qrmm); //查找XML确认密码框控件
        btn = (Button) findViewById(R.id.btn); //查找XML确认按钮
        btn.setOnClickListener(this); //点击事件为类名本身
        agreement= (CheckBox)findViewById(R.id.agreement);
        findViewById(R.id.agreement_text).setOnClickListener(this);
        username= (EditText)findViewById(R.id.username); //查找XML用户姓名

        //获取UUID
        uuid= Utils.getMyUUID();
        //查询子账号手机号
        getchildphone();

    }

    //恢复页面时关闭进度条
    public void onResume() {
        super.onResume();
        // Dismissing here covers coming back to this screen with a save still pending; the
        // watchdog message then finds the dialog hidden and shows no retry prompt.
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        // 处理点击事件
        switch (v.getId()) {
            case R.id.agreement_text:  //用户协议
                intent.putExtra("id", "1");
                intent.setClass(this, TreatyActivity.class);
                startActivity(intent);
                break;
            case R.id.back:
                RegisterSonActivity.this.finish(); //销毁本页面
                break;
            case R.id.btn:
                // The agreement check runs first and returns, so no field message appears until
                // the box is ticked.
                if (!agreement.isChecked()){
                    ToastUtil.show(getApplicationContext(),
                            "请阅读并同意用户注册协议");
                    return;
                }

                // Fields are checked in a fixed order and only the first problem is reported; for
                // example, an empty name together with an empty password reports only the name.
                if(zh.getText().toString().equals("")){

                    ToastUtil.show(getApplicationContext(),
                            "账号不能为空");

                }else if(username.getText().toString().equals("")){
                    ToastUtil.show(getApplicationContext(), "用户姓名不能为空");

                }else if(pow.getText().toString().equals("")){
                    ToastUtil.show(getApplicationContext(), "密码不能为空");

                }else if(qrmm.getText().toString().equals("")){
                        ToastUtil.show(getApplicationContext(), "确认密码不能为空");

                }else if(!qrmm.getText().toString().equals(pow.getText().toString())){
                        ToastUtil.show(getApplicationContext(), "两次密码不一致");

                }else {

                    //进度条设置
                    progressDialog = new Dialog(this, R.style.progress_dialog);
                    // A new dialog is built on each submit and stored in progressDialog, which the
                    // watchdog, onResume and mHandler2 dismiss.
                    progressDialog.setContentView(R.layout.dialog_show);
                    progressDialog.setCancelable(false);//不能取消
                    progressDialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                    msg.setText("正在保存");
                    //开启滚动条
                    progressDialog.show();
                    // The watchdog is armed before score() sends anything; score()'s failure
                    // callback posts nothing, so this delayed message is what clears the dialog in
                    // that case.
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000); //设置8秒处理超时
                    score(); //保存子账户


                }

                break;
            default:
                break;
        }
    }

    //查询子账号手机号
    private void getchildphone(){
        // The params map stays empty, so the POST carries an empty form, and the caller is
        // identified only by the usertoken header from the MyUserInfo preferences, which is an
        // empty string when absent.
        String url=myApp.getNewURL()+ HttpToPc.getchildphone;
        Map<String,Object> params = new HashMap<String,Object>();
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        String token = settings.getString("token", "");
        FormBody.Builder builder= new FormBody.Builder();
        for (Map.Entry<String,Object> vo:params.entrySet()){
            Log.i("参数:",vo.getKey()+":"+vo.getValue());
            builder.add(vo.getKey(),vo.getValue().toString());
        }
        FormBody formBody=builder.build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("usertoken", token)
                .build();
        OkHttpClient client = new HTTPSUtils(RegisterSonActivity.this).getInstance();
        Call call = client.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // results go to mHandler1 instead of touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
                mHandler1.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message=new Message();
                // The body is read fully into a String here, off the main thread, before it is
                // posted as message.obj.
                message.obj=response.body().string();
                message.what=100;
                mHandler1.sendMessage(message);
            }
        });
    }

    //查询子账号手机号处理数据
    private Handler mHandler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 100 carries a response body; 101 marks a request that failed before any
            // response.
            if (msg.what == 100) {
                try {
                    JSONObject jsonObject1 = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    System.out.println(Utils.nullToempty(msg.obj.toString()));
                    // getString throws if code or messgin is missing; that lands in the catch and
                    // leaves the account field unchanged.
                    String value = jsonObject1.getString("code");
                    String mss=jsonObject1.getString("messgin");
                    if (value.equals("0")) {
                        // On code "0" the data value becomes the account text, so the child's
                        // phone is filled in but still editable.
                        zh.setText(jsonObject1.getString("data"));

                    } else {
                        ToastUtil.show(getApplicationContext(),mss);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (msg.what == 101) {
                ToastUtil.show(getApplicationContext(),"网络出错，请再试一次");
            }
        }
    };


    //请求参数
    //参数：zh 用户账号  pow 密码  pcode 邀请码 uuid 手机识别码
    private void score(){
        // Builds the registration form from the current field values, with child fixed to 1.
        String url=myApp.getNewURL()+ HttpToPc.Register;
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("child","1"); //1 子账户 0 主账号
        params.put("phone",zh.getText().toString()); //账号
        params.put("passkey",pow.getText().toString()); //密码
        params.put("nickname",username.getText().toString()); //用户姓名
        // pcode comes from the launching Intent; every map value is added through toString()
        // below, so each one must be non-null.
        params.put("pcode",getIntent().getStringExtra("pcode")); //邀请码
        params.put("uuid",uuid); // 手机识别码

        // Unix time in seconds; for example, 1234567 ms becomes "1234".
        params.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        // The sign is computed after timestamp is put and before sign itself exists, so it covers
        // child, phone, passkey, nickname, pcode, uuid and timestamp; Utils.yanzheng() is appended
        // to Utils.getSign over the upper-keyed map before hashing with MD5.
        params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));



        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        String token = settings.getString("token", "");
        FormBody.Builder builder= new FormBody.Builder();
         // HashMap iteration order, not insertion order, sets the field order in the form body and
         // in the log.
         for (Map.Entry<String,Object> vo:params.entrySet()){
             //密码不写入日志
             Log.i("参数:",vo.getKey()+":"+("passkey".equals(vo.getKey()) ? "***" : vo.getValue()));
             builder.add(vo.getKey(),vo.getValue().toString());
         }
        FormBody formBody=builder.build();
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("usertoken", token)
                .build();
        OkHttpClient client = new HTTPSUtils(RegisterSonActivity.this).getInstance();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message=new Message();
                message.obj=response.body().string();
                message.what=100;
                mHandler2.sendMessage(message);
            }
        });
    }
    //处理数据
    private Handler mHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled, since score() sends no other message to this Handler.
            if (msg.what == 100) {
                try {
                    JSONObject jsonObject1 = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    System.out.println(Utils.nullToempty(msg.obj.toString()));
                    String value = jsonObject1.getString("code");
                    String mss=jsonObject1.getString("messgin");
                    // The dialog is dismissed before branching, so both success and a server error
                    // clear it, and the pending watchdog message then does nothing.
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if (value.equals("0")) {

                        // Closing the screen is the only success feedback; a nonzero code shows
                        // the server's messgin text instead.
                        RegisterSonActivity.this.finish(); //销毁当前页面

                    } else {
                        ToastUtil.show(getApplicationContext(),mss);

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    };

}
