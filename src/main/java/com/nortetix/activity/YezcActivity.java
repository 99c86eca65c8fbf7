/*
 * Screen for moving health-money balance out to another member, who is identified by phone number.
 * onCreate binds the views and calls meminfo, which sends an empty POST identified only by the
 * stored usertoken header. mHandlerc writes the returned balance into the score and bean views.
 * The send button checks that both inputs are filled, asks for confirmation and then calls
 * money_change, which posts a signed form; mHandler1 turns that reply into a toast and closes the
 * screen on success. OkHttp callbacks run off the main thread, so every reply passes through a
 * Handler before any view is touched.
 */
package com.nortetix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class YezcActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * SharedPreferences file used by both requests; its "token" entry becomes the usertoken
     * header.
     */
    private static final String PREFS_NAME="MyUserInfo";

    private MyApplication myApp = MyApplication.getInstance();
    private TextView title;
    private TextView btn_one ;
    private TextView btn_two ;
    private String uuid;

    private EditText zcjf;
    private TextView kyjf;
    private ImageView back;
    private TextView score;
    private TextView bean;
    private Button button_login;
    private EditText phone;

    String result;
    private Dialog progressDialog;
    /**
     * Message code that mHandler reacts to; when the user chooses to retry, it is sent again with
     * an 8000 ms delay.
     */
    private static final int MSG_DISMISS_DIALOG = 0;

    /**
     * Built during construction on the main thread, so its messages run there and may touch
     * dialogs. It acts only while progressDialog is showing: it closes the dialog and asks whether
     * to retry. Confirming reshows the dialog and schedules the same check again after 8 s, so a
     * wait that keeps going repeats the prompt.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (MSG_DISMISS_DIALOG == msg.what) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // 还在重连的情况下，在弹出提示让客户选择重连还是取消
                    new CommonDialog_http(YezcActivity.this, R.style.dialogno, new CommonDialog_http.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                progressDialog.show();
                                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
                            }
                            dialog.dismiss();
                        }
                    }).setTitle("链接超时，请重试！").show();
                }
            }
        }
    };




    // 处理通讯返回！！！！！！！！！
    private Handler mHandlerc = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 处理返回值
            if (msg.what == 100) {
                try {
                    String value1 = Utils.nullToempty(msg.obj.toString());
                    JSONObject json = new JSONObject(value1);
                    System.out.println(value1);
                    // 返回结果判断
                    String strCode = json.getString("code");
                    // getString throws when "code" or "messgin" is missing; the catch below then
                    // drops the reply without telling the user.
                    String messgin = json.getString("messgin");
                    if (strCode.equals("0")) {
                        // On code "0" the data object's leftmoney goes into the score view and its
                        // score goes into the bean view, e.g. {"leftmoney":"50","score":"12"}
                        // shows 50 and 12.
                        JSONObject value = json.getJSONObject("data");
                        String money=value.getString("leftmoney");
                        String socrebean=value.getString("score");
                        score.setText(money);
                        bean.setText(socrebean);

                    } else {
                        // 失败时提示错误信息

                        ToastUtil.show(getApplicationContext(), messgin);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }

        };
    };


    // 处理通讯返回！！！！！！！！！
    private Handler mHandler1 = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 处理返回值
            if (msg.what == 100) {
                try {
                    String value1 = Utils.nullToempty(msg.obj.toString());
                    JSONObject json = new JSONObject(value1);
                    System.out.println(value1);
                    // 返回结果判断
                    String strCode = json.getString("code");
                    String messgin = json.getString("messgin");
                    if (strCode.equals("0")) {

                        // finish() only queues the close, so the toast below still shows the
                        // server's messgin text on success as well as on failure.
                        finish();


                    }
                    ToastUtil.show(getApplicationContext(), messgin);
                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            } else if (msg.what == 101) {
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }

        };
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yezc);

        Utils.fullScreen(this);


        myApp.addActivity(this);
        // 生成一个唯一的参数
        uuid = Utils.getMyUUID();
        title = (TextView) findViewById(R.id.title);
        title.setText("健康金转出");

        // 明细
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("明细");
        btn_one.setVisibility(View.GONE);
        btn_one.setOnClickListener(this);

        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        kyjf=(TextView)findViewById(R.id.kyjf);

        zcjf=(EditText)findViewById(R.id.zcjf);
        phone=(EditText)findViewById(R.id.phone);
        // Digits and a decimal point are allowed, so an amount like 12.5 can be typed; no sign
        // flag is set, so the keyboard offers no minus.
        zcjf.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);

        button_login=(Button)findViewById(R.id.button_login);
        button_login.setOnClickListener(this);

        score=(TextView)findViewById(R.id.score);
        bean=(TextView)findViewById(R.id.bean);

        // The balance is requested once per creation; onResume does not refresh it, so it stays as
        // first loaded.
        meminfo();

    }

    /**
     * 做销毁处理时，包括关闭对话框
     */
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    public void onResume(){
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:{
                finish();
                break;
            }

            case R.id.button_login: {
                // Only emptiness is checked here; the number format and the size of the amount are
                // left to the server.
                if(phone.getText().toString().equals("")){
                    ToastUtil.show(getApplicationContext(),"请输入接收人手机号");
                    return;
                }
                if(zcjf.getText().toString().equals("")){
                    ToastUtil.show(getApplicationContext(),"请输入转出数量");
                    return;
                }
                // money_change runs only when the user confirms; cancelling just closes the
                // dialog.
                new CommonDialog_del(YezcActivity.this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {

                            money_change();

                        }
                        dialog.dismiss();
                    }
                }).setTitle("确定转换吗？").show();
                break;
            }
        }
    }

    private void meminfo() {
        // The map stays empty, so the form body has no fields and the user is identified only by
        // the usertoken header; a missing token is sent as an empty string.
        String url = myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> mapstr = new HashMap<>();
        SharedPreferences sp= MyApplication.getAppContext().getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        String userToken=sp.getString("token", "");



        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : mapstr.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken",userToken).build();

        HTTPSUtils httpsUtils= new HTTPSUtils(YezcActivity.this);

        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // the body is handed to mHandlerc instead of being set on the views here.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // string() reads the whole body, and a body can be read only once.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandlerc.sendMessage(msg);

            }
        });
    }

    // 转出
    private void money_change() {

        String url = myApp.getNewURL() + HttpToPc.leftmoney_out;
        Map<String, String> mapstr = new HashMap<>();
        mapstr.put("memphone",phone.getText().toString());
        mapstr.put("money",zcjf.getText().toString());
        // Seconds, not milliseconds: with integer division, 1,234,567 ms becomes "1234".
        mapstr.put("timestamp",(System.currentTimeMillis() / 1000) + "");

        // The sign string is built before "sign" is added, so the signature covers only memphone,
        // money and timestamp; MD5.md5 of that string with Utils.yanzheng() appended becomes the
        // sign field.
        String  data=Utils.getSign(Utils.toUpperKey(mapstr));
        mapstr.put("sign", MD5.md5(data+Utils.yanzheng()));

        SharedPreferences sp= MyApplication.getAppContext().getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        String userToken=sp.getString("token", "");



        FormBody.Builder builder = new FormBody.Builder();
        // HashMap gives no field order, so the four pairs go into the form in whatever order
        // iteration yields, and each pair is also logged.
        for (Map.Entry<String, String> entry : mapstr.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody body = builder.build();
        final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken",userToken).build();

        HTTPSUtils httpsUtils= new HTTPSUtils(YezcActivity.this);

        // A failure is printed and handed to mHandler1, which shows a toast; the screen stays open.
        httpsUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                mHandler1.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                // Both outcomes end in mHandler1; a received reply arrives as what 100 carrying
                // the body text.
                mHandler1.sendMessage(msg);

            }
        });
    }






}
