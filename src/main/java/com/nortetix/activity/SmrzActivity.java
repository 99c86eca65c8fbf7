/*
 * Real-name verification screen: on open, get_mem_info asks the server for the member's stored
 * name and ID number and fills the two fields, hiding the submit button when a name already
 * exists. On submit, onClick checks that both fields are filled and that IDCard accepts the
 * number, then shows a non-cancelable progress dialog, arms an 8 second timeout message on
 * mHandler and calls score to post the signed form. Each request's callback forwards the reply
 * body as message 100 to its own handler, mHandler1 for the submit and mHandler2 for the info
 * load, so parsing and view updates happen on the main thread. progressDialog is the state they
 * share: mHandler1 nulls it on a reply, and the pending timeout then does nothing.
 */
package com.nortetix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_http;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.IDCard;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SmrzActivity extends BaseActivity implements OnClickListener {

	private static final String PREFS_NAME = "MyUserInfo";
	private TextView title, btn_one, btn_two;
	private ImageView back;
	private MyApplication myApp = MyApplication.getInstance();

	private EditText usercode, username;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smrz);
		Utils.fullScreen(this);
		title = (TextView) findViewById(R.id.title);

		title.setText("实名认证");

		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("新增");
		btn_one.setVisibility(View.GONE);
		btn_one.setOnClickListener(this);

		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		btn_two.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		usercode = (EditText) findViewById(R.id.usercode);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);

		username = (EditText) findViewById(R.id.username);

		get_mem_info();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn:
			// The name is checked before the ID number, so only the first empty field is reported.
			if (username.getText().toString().equals("")) {
				ToastUtil.show(getApplicationContext(), "用户姓名不能为空");
				return;
			} else if (usercode.getText().toString().equals("")) {
				ToastUtil.show(getApplicationContext(), "身份证号不能为空");
				return;
			} else {
				IDCard id = new IDCard();
				String code = usercode.getText().toString();
				// Only this local copy has its X lowered for validation; score reads the field
				// again and sends the text exactly as typed.
				if (code.contains("X")) {
					code = code.replaceAll("X", "x");
				}
				// An empty string means the number passed; any other return value is an error text
				// shown to the user.
				String error = id.IDCardValidate(code);
				if(error.equals("")){
					
				}else{
					ToastUtil.show(getApplicationContext(), error);
					return;
				}

			}
			// The dialog cannot be cancelled, so the screen stays blocked until a reply arrives or
			// the 8 second timeout fires.
			progressDialog = new Dialog(SmrzActivity.this, R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog_show);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			msg.setText("正在保存");
			progressDialog.show();
			// This delayed message is not removed when the reply arrives; it stays harmless
			// because mHandler1 has set progressDialog to null by then.
			mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
			score();
			break;

		}

	}

	private String type = "";

	private void score() {
		String url = myApp.getNewURL() + HttpToPc.mem_certification;
		Map<String, String> params1 = new HashMap<String, String>();
		// memsfz carries the ID number and memname the name; timestamp comes from the "time" extra
		// of the Intent that started this screen.
		params1.put("memsfz", usercode.getText().toString());

		params1.put("memname", username.getText().toString());
		params1.put("timestamp", getIntent().getStringExtra("time"));
		// The sign is built after the three other entries are in the map, from their values plus
		// Utils.yanzheng(), and then passed through MD5.md5. Any new parameter has to be put
		// before this line to be included in the sign.
		params1.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params1)) + Utils.yanzheng()));
		String token = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> param : params1.entrySet()) {
			Log.i("参数:", param.getKey() + ":" + param.getValue());
			builder.add(param.getKey(), param.getValue().toString());
		}
		RequestBody body = builder.build();
		// The stored "token" preference goes in the "usertoken" header, the same as in
		// get_mem_info.
		Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
		OkHttpClient okHttpClient = new HTTPSUtils(SmrzActivity.this).getInstance();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Call call, IOException e) {

				// On failure nothing is posted, so only the 8 second timeout ends the progress
				// dialog and offers a retry.
				System.out.println("--------------onFailure--------------" + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Message msg = new Message();
				// The reply string crosses from the OkHttp thread to mHandler1 on the main thread.
				msg.obj = response.body().string();
				msg.what = 100;
				mHandler1.sendMessage(msg);
			}
		});

	}

	/**
	 * The "what" value of the timeout message handled by mHandler.
	 */
	private static int MSG_DISMISS_DIALOG = 0;
	private Dialog progressDialog;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MSG_DISMISS_DIALOG == msg.what) {
				// A null dialog means the reply has already arrived, so no timeout prompt is
				// shown.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					// Confirming retry shows the same dialog again, resets the 8 second timer and
					// sends the request again, unless the reply came meanwhile and nulled the dialog.
					new CommonDialog_http(SmrzActivity.this, R.style.dialogno, new CommonDialog_http.OnCloseListener() {

						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm && progressDialog != null) {
								progressDialog.show();// 显示
								mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
								score();
							}
							dialog.dismiss();
						}
					}).setTitle("链接超时，请重试！").show();

				}

			}
		}

	};

	private Handler mHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String topic = Utils.nullToempty(msg.obj.toString());
					JSONObject jsonObject = new JSONObject(topic);
					System.out.println(topic);
					String code = jsonObject.getString("code");
					String messgin = jsonObject.getString("messgin");
					// The dialog is closed and nulled before the code is checked, so both success
					// and failure end the wait and disarm the timeout path.
					progressDialog.dismiss();
					progressDialog = null;
					if (code.equals("0")) {
						// On code "0" the screen closes; the messgin toast below is still shown
						// because it uses the application context.
						finish();
					}
					ToastUtil.show(getApplicationContext(), messgin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	private Handler mHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String topic = Utils.nullToempty(msg.obj.toString());
					JSONObject jsonObject = new JSONObject(topic);
					System.out.println(topic);
					String code = jsonObject.getString("code");
					String messgin = jsonObject.getString("messgin");

					if (code.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						// The server may send an empty string or the text "null" for a missing
						// name; in that case the user gets a hint and the submit button.
						if (data.getString("memname").equals("") || data.getString("memname").equals("null")) {
							username.setHint("请输入真实姓名");
							btn.setVisibility(View.VISIBLE);
						} else {
							btn.setVisibility(View.GONE);
							username.setText(data.getString("memname"));
						}

						// The ID number follows the same empty-or-"null" rule, but it does not
						// change whether the button is visible.
						if (data.getString("memsfz").equals("") || data.getString("memsfz").equals("null")) {
							usercode.setHint("请输入身份证号");
						} else {
							usercode.setText(data.getString("memsfz"));
						}

					} else {
						ToastUtil.show(getApplicationContext(), messgin);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Posts an empty form carrying only the "usertoken" header; the reply goes to mHandler2 as
	 * message 100.
	 */
	private void get_mem_info() {
		String url = myApp.getNewURL() + HttpToPc.meminfo;
		Map<String, String> params1 = new HashMap<String, String>();

		String token = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> param : params1.entrySet()) {
			Log.i("参数:", param.getKey() + ":" + param.getValue());
			builder.add(param.getKey(), param.getValue().toString());
		}
		RequestBody body = builder.build();
		Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", token).build();
		OkHttpClient okHttpClient = new HTTPSUtils(SmrzActivity.this).getInstance();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Call call, IOException e) {

				// A failure is only logged and no progress dialog is involved, so the fields
				// simply stay empty.
				System.out.println("--------------onFailure--------------" + e.toString());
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

}
