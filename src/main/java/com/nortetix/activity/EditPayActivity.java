/*
 * Lets the user change the payment password by giving the current one. At creation meminfo asks
 * the server for the member record, and its reply decides whether the show layout is visible. The
 * submit button posts the old and new passwords to edit_paypassword with type "0". Both wjmm and
 * getphnoeno open EditPay1Activity, which posts the same change with type "1" and an SMS code.
 * Each request finishes on an OkHttp worker thread and passes its body to its own Handler:
 * mHandler for meminfo and mHandler2 for the change. All requests carry the stored token in a
 * usertoken header.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EditPayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private MyApplication myApp;
    private EditText newpay;
    private EditText turepay;
    private EditText code;
    private TextView getphnoeno;
    private EditText oldpow;
    private LinearLayout show;
    private TextView wjmm;
    /**
     * Same private preferences file the other password screens read. Only "token" is used here,
     * and it reads "" when absent.
     */
    private static final String PREFS_NAME = "MyUserInfo";

    private Button login_btn_login;
    private Button btn_go;

    {
        // Runs during construction, before onCreate, so meminfo can build its URL as soon as
        // onCreate calls it.
        myApp = MyApplication.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_editpay );

        Utils.fullScreen(this);

        title = (TextView) findViewById( R.id.title );
        title.setText( "修改支付密码" );

        btn_one = (TextView) findViewById( R.id.btn_one );
        // The title-bar side buttons are hidden on this screen.
        btn_one.setVisibility( View.GONE );
        btn_two = (TextView) findViewById( R.id.btn_two );
        btn_two.setVisibility( View.GONE );
        back = (ImageView) findViewById( R.id.back );
        back.setOnClickListener( this );

        newpay = (EditText) findViewById( R.id.newpay );
        turepay = (EditText) findViewById( R.id.turepay );
        oldpow = (EditText) findViewById( R.id.oldpow );
        code = (EditText) findViewById( R.id.code );
        getphnoeno = (TextView) findViewById( R.id.getphnoeno );
        getphnoeno.setOnClickListener( this );
        wjmm = (TextView) findViewById( R.id.wjmm );
        wjmm.setOnClickListener( this );
        login_btn_login = (Button) findViewById( R.id.login_btn_login );
        login_btn_login.setOnClickListener( this );
        show = (LinearLayout) findViewById( R.id.show );
        // Called last, after every view including show has been found, because the reply handler
        // sets show's visibility. Until the reply arrives, show keeps the visibility the layout
        // gives it.
        meminfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getphnoeno:
                // Codes are requested and checked on the SMS route, the same screen wjmm opens.
                onClick(wjmm);
                break;
            case R.id.login_btn_login:
                // The first failing check shows its toast and stops. For example, "abc" and "abd"
                // pass both empty checks and stop at the mismatch toast. Only the old and new
                // fields are sent; the confirmation is only compared.
                if (newpay.getText().toString().equals( "" )) {
                    ToastUtil.show(getApplicationContext(), "新密码不能为空！");
                } else if (turepay.getText().toString().equals( "" )) {
                    ToastUtil.show(getApplicationContext(), "确认密码不能为空！");
                } else if (!newpay.getText().toString().equals( turepay.getText().toString() )) {
                    ToastUtil.show(getApplicationContext(), "两次密码不一致！");
                } else {
                    edit_image();


                }

                break;
            case R.id.wjmm:
                // The extra "time" holds the current time in whole seconds as text.
                Intent intent = new Intent();
                intent.putExtra( "time", "" + System.currentTimeMillis() / 1000 );
                intent.setClass( this, EditPay1Activity.class );
                // REORDER_TO_FRONT brings an existing EditPay1Activity in this task to the front
                // instead of stacking a second one. That instance keeps its fields, including a
                // running countdown.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity( intent );
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Handles the edit_paypassword reply. Code "0" finishes the screen, and messgin is toasted
     * either way. what 101 is posted by onFailure and shows a network-error toast. JSON errors are
     * caught and only printed.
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
                        ToastUtil.show(getApplicationContext(), myJsonObject.getString( "messgin" ));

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
     * Posts type "0" with the old password as password and the new one as newpassword, plus a
     * seconds timestamp. The map goes through toUpperKey and getSign, and the result is appended
     * to Utils.yanzheng() and MD5-hashed. Sign is added after hashing, so it is not part of its
     * own input. The token goes only into the header.
     */
    private void edit_image() {

        String url = myApp.getNewURL() + HttpToPc.edit_paypassword;
        Map<String, String> params = new HashMap<>();
        params.put( "type", "0" );
        params.put( "password", oldpow.getText().toString() );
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
            // Only keys are logged, keeping both passwords out of the log.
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


    /**
     * Handles the meminfo reply. With code "0" it reads data.pay_password and toggles show;
     * otherwise it toasts messgin. If data or pay_password is missing, getJSONObject or getString
     * throws, the error is printed, and show keeps its current visibility.
     */
    private Handler mHandler = new Handler() {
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
                            JSONObject data1 = myJsonObject.getJSONObject( "data" );

                            // Both "" and the text "null" hide show. For example, "null" hides it,
                            // while any other non-empty value makes it visible.
                            if (data1.getString( "pay_password" ).equals( "" ) || data1.getString( "pay_password" ).equals( "null" )) {
                                show.setVisibility( View.GONE );
                            } else {
                                show.setVisibility( View.VISIBLE );
                            }
                        } else {

                            ToastUtil.show(getApplicationContext(), myJsonObject.getString( "messgin" ));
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
     * Fetches the member record used to decide show's visibility. params stays empty, so the loop
     * adds no fields and the POST body is an empty form, with no timestamp or sign. The usertoken
     * header is the only credential sent. onFailure only logs, so on a network error show keeps
     * the layout's visibility.
     */
    private void meminfo() {

        String url = myApp.getNewURL() + HttpToPc.meminfo;
        Map<String, String> params = new HashMap<>();


        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
        final String user_token = settings.getString( "token", "" );

        FormBody.Builder builder2 = new FormBody.Builder();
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
        new HTTPSUtils( this ).getInstance().newCall( request ).enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println( "--------------onFailure--------------" + e.toString() );

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage( msg );
            }
        } );
    }

}
