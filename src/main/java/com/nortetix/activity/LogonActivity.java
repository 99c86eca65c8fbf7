/*
 * Login screen: it checks that the phone and password fields are not empty, posts them, and on a
 * code 0 reply saves the session and moves to TabMenu. onClick is the only entry point. It either
 * validates the fields and calls login, or opens the registration or password-recovery screen.
 * login hands the reply to mHandler, which writes token, userid and the returned phone into the
 * MyUserInfo preferences, then starts TabMenu and finishes itself.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The launcher: logs in by phone and password, keeps token, userid and name, then opens TabMenu. */
public class LogonActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the preferences file the session values are written to. Any screen reading the
     * session must use the same name.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private EditText zh, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logon);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        zh = findViewById(R.id.zh);
        pass = findViewById(R.id.pass);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.zhuce).setOnClickListener(this);
        findViewById(R.id.wjmm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Only an exactly empty string is rejected. Spaces pass and are sent as typed.
                if (zh.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "手机号不能为空");
                    return;
                }
                if (pass.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "密码不能为空");
                    return;
                }
                login();
                break;
            case R.id.zhuce:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.wjmm:
                startActivity(new Intent(this, ForgetProActivity.class));
                break;
        }
    }

    private void login() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", zh.getText().toString());
        map.put("passkey", pass.getText().toString());
        // Nothing here blocks or disables the button, so a second tap posts a second request.
        new HTTPSUtils(this).post(HttpToPc.login, Utils.sign(map), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    String messgin = r.getString("messgin");
                    if (r.getString("code").equals("0")) {
                        JSONObject data = r.getJSONObject("data");
                        // commit writes synchronously, so token and userid are stored before
                        // TabMenu starts. The name key holds the phone value the server returns.
                        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                                .putString("token", data.getString("token"))
                                .putString("userid", data.getString("userid"))
                                .putString("name", data.getString("phone")).commit();
                        startActivity(new Intent(LogonActivity.this, TabMenu.class));
                        // Finishing removes the login screen from the back stack, so Back from
                        // TabMenu does not return here.
                        finish();
                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    // A malformed reply or a missing field is only logged. The user stays on this
                    // screen with no message.
                    e.printStackTrace();
                }
            }
        }
    };
}
