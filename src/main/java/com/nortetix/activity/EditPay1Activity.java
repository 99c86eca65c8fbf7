/*
 * Lets the user reset the payment password with an SMS code. Tapping getphnoeno starts a 60-second
 * countdown and posts the stored name as the phone number to the ems_login_check route. The submit
 * button posts the code and the new password to edit_paypassword with type "1". Both requests are
 * signed the same way, carry the stored token in a usertoken header and finish on OkHttp worker
 * threads. Each request's reply therefore goes to a Handler field, which parses the JSON and
 * updates views on the thread that built the activity. Countdown ticks reach the screen the same
 * way: a java.util.Timer posts them through handler, and the shared timer field is cancelled at
 * zero and in onDestroy.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EditPay1Activity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title,btn_one,btn_two;
    private MyApplication myApp;
    private EditText newpay, turepay, code;
    private TextView getphnoeno;
    /**
     * Created anew on each tap of getphnoeno that the listener takes; cancelled by the
     * countdown handler once the count reaches zero, and when the screen is destroyed.
     */
    Timer timer;
    /**
     * Private preferences file holding the login data read here: "token" for the usertoken header
     * and "name" as the phone number. A missing key reads as "".
     */
    private static final String PREFS_NAME = "MyUserInfo";

    private Button login_btn_login,btn_go ;


    {
        // Runs during construction, before onCreate, so myApp is set before any request builds its
        // URL from getNewURL().
        myApp = MyApplication.getInstance();
    }

    // 验证码倒计时
    private Handler handler = new Handler() {
        // msg.what carries the seconds left. While it is above zero, the label shows, for example,
        // "42s" and taps stay ignored. At zero the label is reset, the timer is stopped so no
        // further ticks arrive, and this activity listens for taps again.
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                getphnoeno.setOnClickListener(null);
                getphnoeno.setText(msg.what + "s");

            } else {
                getphnoeno.setText("重新获取");
                timer.cancel();
                getphnoeno.setOnClickListener(EditPay1Activity.this);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpay1);
        Utils.fullScreen(this);


        title = (TextView) findViewById( R.id.title );
        title.setText( "修改支付密码" );

        btn_one = (TextView) findViewById( R.id.btn_one );
        // The two title-bar buttons have no role on this screen and are hidden.
        btn_one.setVisibility( View.GONE );
        btn_two = (TextView) findViewById( R.id.btn_two );
        btn_two.setVisibility( View.GONE );
        back = (ImageView) findViewById( R.id.back );
        back.setOnClickListener( this );

        newpay = (EditText) findViewById( R.id.newpay );
        turepay = (EditText) findViewById( R.id.turepay );
        code = (EditText) findViewById( R.id.code );
        getphnoeno = (TextView) findViewById( R.id.getphnoeno );
        getphnoeno.setOnClickListener( this );
        login_btn_login = (Button) findViewById( R.id.login_btn_login );
        login_btn_login.setOnClickListener( this );

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getphnoeno:
                // The first tick comes after 1000 ms and the rest every 1000 ms, sending 60, 59,
                // ... 1, 0. So the label reads "60s" about one second after the tap, and the
                // resend option comes back about 61 seconds after the tap. The listener is unhooked
                // at the tap, so a second tap before the first tick sends no second request.
                getphnoeno.setOnClickListener(null);
                // Cancelling an earlier timer keeps two tasks from posting interleaved counts to
                // the same handler.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    // The count lives in each task, so every new timer restarts at 60. The
                    // post-decrement sends the current value before lowering it.
                    int countdown = 60;

                    @Override
                    public void run() {
                        // Built on the Timer's own thread; views may only be touched on the
                        // handler's thread, so the value travels as a Message.
                        Message msg = new Message();
                        msg.what = countdown--;
                        handler.sendMessage(msg);
                    }
                }, 1000, 1000);
                // The SMS request is sent at once and runs apart from the countdown. A failed
                // request only logs, so the countdown still runs to zero.
                phoneCode();
                break;
            case R.id.login_btn_login:
                // Checks run in order and stop at the first failure. For example, new "1234" with
                // confirmation "1243" passes both empty checks and stops at the mismatch toast.
                // The confirmation text is only compared and is never sent.
                if (newpay.getText().toString().equals( "" )) {
                    ToastUtil.show(getApplicationContext(), "新密码不能为空");
                } else if (turepay.getText().toString().equals( "" )) {
                    ToastUtil.show(getApplicationContext(), "确认密码不能为空");
                } else if (!newpay.getText().toString().equals( turepay.getText().toString() )) {
                    ToastUtil.show(getApplicationContext(), "两次密码不一致");
                } else {
                    edit_image();

                }

                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no further countdown messages are posted after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * Handles only the ems_login_check reply (what 100). A "0" code stays silent because the
     * countdown is already visible; any other code toasts the server's messgin. A body that is not
     * JSON, or one lacking either key, throws inside the try and is only printed.
     */
    private Handler mHandler1= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );

            switch (msg.what) {
                case 100: { // 数据访问成功
                    try {
                        String data = Utils.nullToempty( msg.obj.toString() );
                        JSONObject myJsonObject = new JSONObject( data );


                        System.out.println( data );

                        String code = myJsonObject.getString( "code" );
                        String messgin = myJsonObject.getString( "messgin" );

                        if (!code.equals( "0" )) {
                            ToastUtil.show(getApplicationContext(), messgin);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Sends name as the phone, the fixed type "支付密码" and a seconds timestamp. The map is passed
     * through toUpperKey and getSign, and that result is appended to Utils.yanzheng() and
     * MD5-hashed. The hash is added as sign only afterwards, so sign is not part of its own input.
     */
    private void phoneCode() {
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
        final String user_token = settings.getString( "token", "" );
        final String name = settings.getString( "name", "" );

        String url = myApp.getNewURL() + HttpToPc.ems_login_check;
        Map<String, String> params = new HashMap<>();
        params.put( "phone", name );
        params.put( "type", "支付密码" );
        // Whole seconds since the epoch as text; for example, 1234567 ms becomes "1234".
        params.put( "timestamp", "" + System.currentTimeMillis() / 1000 );
        String data = Utils.getSign( Utils.toUpperKey( params ) );
        String sign1 = Utils.yanzheng();
        String sign = MD5.md5( data + sign1 );
        params.put( "sign", sign );
        FormBody.Builder builder2 = new FormBody.Builder();
        // Every entry, sign included, becomes one form field, in HashMap iteration order. Both key
        // and value are logged here.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i( "参数:", entry.getKey() + ":" + entry.getValue() );
            builder2.add( entry.getKey(), entry.getValue().toString() );
        }
        FormBody body = builder2.build();
        Request request = new Request.Builder()
                .post( body )
                .url( url )
                .addHeader( "usertoken", user_token )
                .build();
        // enqueue returns at once; OkHttp calls the callback on a worker thread. onFailure only
        // logs, so no message is sent to the handler and no toast appears.
        new HTTPSUtils( this ).getInstance().newCall( request ).enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println( "--------------onFailure--------------" + e.toString() );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The body is read to a String on the worker thread, so the handler receives plain
                // text.
                msg.obj = response.body().string();
                msg.what = 100;

                mHandler1.sendMessage( msg );
            }

        } );
    }

    /**
     * Handles the edit_paypassword reply. On code "0" the screen finishes, and messgin is toasted
     * in every parsed case. The toast uses the application context, so it still shows after
     * finish. what 101 comes from onFailure and shows a network-error toast.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            switch (msg.what) {
                case 100: { // 数据访问成功
                    try {
                        String data = Utils.nullToempty( msg.obj.toString() );

                        JSONObject myJsonObject = new JSONObject( data );

                        System.out.println( data );

                        String code = myJsonObject.getString( "code" );
                        String messgin = myJsonObject.getString( "messgin" );

                        if (code.equals( "0" )) {

                            finish();
                        }
                        ToastUtil.show(getApplicationContext(), messgin);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 101:
                    ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
                    break;
            }
        }
    };

    /**
     * Posts type "1" with the SMS code and the new password, signed exactly as in phoneCode. The
     * token is read after signing and sent only as a header, so it is not covered by sign. Only
     * keys are logged here, keeping the password out of the log.
     */
    private void edit_image() {

        String url = myApp.getNewURL() + HttpToPc.edit_paypassword;
        Map<String, String> params = new HashMap<>();
        params.put( "type", "1" );
        params.put( "code", code.getText().toString() );
        params.put( "newpassword", newpay.getText().toString() );
        params.put( "timestamp", "" + System.currentTimeMillis() / 1000 );
        String data = Utils.getSign( Utils.toUpperKey( params ) );
        String sign1 = Utils.yanzheng();
        String sign = MD5.md5( data + sign1 );
        params.put( "sign", sign );

        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
        final String user_token = settings.getString( "token", "" );

        FormBody.Builder builder2 = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.i( "参数:", entry.getKey() );
            builder2.add( entry.getKey(), entry.getValue().toString() );
        }
        FormBody body = builder2.build();
        Request request = new Request.Builder()
                .post( body )
                .url( url )
                .addHeader( "usertoken", user_token )
                .build();
        new HTTPSUtils( this ).getInstance().newCall( request ).enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println( "--------------onFailure--------------" + e.toString() );
                // A transport failure becomes message 101, so the user sees a network-error toast
                // instead of nothing.
                mHandler2.sendEmptyMessage( 101 );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler2.sendMessage( msg );
            }
        } );
    }
}
