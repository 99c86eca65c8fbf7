/*
 * Lets the user change the login password. The submit button checks the three fields in turn, then
 * updatePow posts the old password and the new one (as newpasskey) to edit_password. The request
 * carries a sign built from the other parameters and the stored token in a usertoken header. Its
 * reply comes back on an OkHttp worker thread and goes to mHandler. mHandler closes the screen
 * when the server code is "0" and toasts the URL-decoded messgin in every parsed case; a transport
 * failure shows a network-error toast instead.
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
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EditPowsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private TextView title, btn_one, btn_two;
	private EditText old_pow, t_pow, x_pow;
	private MyApplication myApp;
	private Button login_btn_login;
	private String userid;
	/**
	 * Private preferences file shared with the payment-password screens; missing keys read as "".
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	{
		myApp = MyApplication.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or Android throws when the
		// window is configured.
		requestWindowFeature( Window.FEATURE_NO_TITLE); //去掉标题栏
		// Locks the screen to portrait before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_editpow1);
		Utils.fullScreen(this);

		myApp.addActivity(this);
		// 从sp中读取userid

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Starts as the stored "userid" value; updatePow later overwrites this field with the
		// "token" value before sending it.
		userid = settings.getString("userid", "");

		title = (TextView) findViewById(R.id.title);
		title.setText("修改登陆密码");

		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("新增");
		btn_one.setVisibility(View.GONE);
		btn_one.setOnClickListener(this);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		btn_two.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		login_btn_login = (Button) findViewById(R.id.login_btn_login);
		login_btn_login.setOnClickListener(this);

		x_pow = (EditText) findViewById(R.id.x_pow);
		t_pow = (EditText) findViewById(R.id.t_pow);
		old_pow = (EditText) findViewById(R.id.old_pow);
	}

	@Override
	public void onResume() {
		super.onResume();

		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login_btn_login:
			// Checks run in order and stop at the first failure. For example, old "a", new "b" and
			// confirm "c" pass all three empty checks and stop at the mismatch toast. Only old_pow
			// and x_pow are sent.
			if (old_pow.getText().toString().equals("")) {
				ToastUtil.show(getApplicationContext(), "旧密码不能为空");
			} else if (x_pow.getText().toString().equals("")) {
				ToastUtil.show(getApplicationContext(), "新密码不能为空");
			} else if (t_pow.getText().toString().equals("")) {
				ToastUtil.show(getApplicationContext(), "确认密码不能为空");
			} else if (!x_pow.getText().toString()
					.equals(t_pow.getText().toString())) {
				ToastUtil.show(getApplicationContext(), "两次密码不一致");
			} else {
				updatePow();

			}

			break;

		}
	}

	/**
	 * what 100 carries the edit_password reply body; 101 is posted by onFailure. If code is "0"
	 * the screen is finished, but the toast below still runs because it sits outside that branch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: { // 数据访问成功
				try {
					String data = Utils.nullToempty(msg.obj.toString());
					JSONObject myJsonObject = new JSONObject(data);

					System.out.println(data);

					String code = myJsonObject.getString("code");

					if (code.equals("0")) {
						
						finish();

					} 
						String messgin=myJsonObject.getString("messgin");
						// Decodes form-URL escapes, for example "a+b%21" becomes "a b!". A
						// malformed % sequence throws IllegalArgumentException, which is caught
						// below, so no toast appears.
						messgin = URLDecoder.decode(messgin,"UTF-8");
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
	 *网路访问修改用户密码 
	 */
	private void updatePow() {
		// Signs the old password, the new one and a seconds timestamp: the map goes through
		// toUpperKey and getSign, then is appended to Utils.yanzheng() and MD5-hashed. The hash is
		// added as sign after hashing, so sign is not part of its own input.
		String url = myApp.getNewURL() + HttpToPc.edit_password;
		 Map<String, String> params = new HashMap<>();
		 params.put("password", old_pow.getText().toString());
	     params.put("newpasskey", x_pow.getText().toString());
		 params.put("timestamp", "" + System.currentTimeMillis() / 1000);
		String data = Utils.getSign(Utils.toUpperKey(params));
		 String sign1 = Utils.yanzheng();
		 String sign = MD5.md5(data+sign1);
	     params.put("sign", sign);

		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The field is reassigned to the stored "token" value, and that value is what goes into
		// the usertoken header.
		userid = settings.getString("token", "");
		FormBody.Builder builder2=new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only keys are logged, keeping both passwords out of the log.
            Log.i("参数:", entry.getKey());
            builder2.add(entry.getKey(), entry.getValue().toString());
        }
		FormBody body = builder2.build();
		 Request request = new Request.Builder()
                 .post(body)
                 .url(url)
                 .addHeader("usertoken",userid)
                 .build();
		new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------" + e.toString());
				mHandler.sendEmptyMessage(101);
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

}
