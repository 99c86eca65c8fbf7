/*
 * Lets the user send a feedback title and body to a server, and shows the server's reply as a
 * toast. Tapping the send view opens a confirm dialog. Confirming calls edit_image, which builds a
 * signed form with a timestamp, posts it asynchronously with the saved token as a header, and
 * passes the response body to mHandler2 as message code 100. mHandler2 parses the JSON and shows
 * its "messgin" field. Tapping the log view opens FklogActivity.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LxkfActivity extends AppCompatActivity implements
		android.view.View.OnClickListener {
	private TextView title, btn_one, btn_two, ly, lylog;
	private ImageView back;

	private MyApplication myApp = MyApplication.getInstance();
	private EditText lytitle;
	private EditText textcox;

	/**
	 * Name of the private preferences file that edit_image reads the "token" value from.
	 */
	private static final String PREFS_NAME = "MyUserInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lxkf);
		Utils.fullScreen(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("意见反馈");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setVisibility(View.GONE);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		lytitle = (EditText) findViewById(R.id.lytitle);

		textcox = (EditText) findViewById(R.id.textcox);

		ly = (TextView) findViewById(R.id.ly);
		ly.setOnClickListener(this);
		lylog = (TextView) findViewById(R.id.lylog);
		lylog.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.lylog:
			intent = new Intent();
			intent.setClass(LxkfActivity.this, FklogActivity.class);
			// REORDER_TO_FRONT brings an existing FklogActivity instance forward instead of
			// stacking a second copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.ly:
			// Only a confirm tap starts the request. The dialog is dismissed whether the user
			// confirms or cancels.
			new CommonDialog_del(LxkfActivity.this, R.style.dialogno,
					new CommonDialog_del.OnCloseListener() {
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {
						edit_image();
					}
					dialog.dismiss();
				}
			}).setTitle("确定留言吗？").show();
		break;
		}
	}

	/**
	 * Runs only after the confirm dialog. It takes both input fields as typed, with no check for
	 * empty text, and returns at once; the reply arrives later through mHandler2.
	 */
	private void edit_image() {
		String userback = myApp.getNewURL()+HttpToPc.userback;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("backtitle", lytitle.getText().toString());
		map.put("backco", textcox.getText().toString());
		// Seconds since the epoch, sent as text: 1700000000123 ms becomes "1700000000".
		map.put("timestamp", (System.currentTimeMillis() / 1000) + "");
		// The signature is computed before "sign" is put into the map, so it covers only
		// backtitle, backco and timestamp. The result of Utils.yanzheng is appended, and the whole
		// string is MD5-hashed.
		String sign = Utils.getSign(Utils.toUpperKey(map)) + Utils.yanzheng();
		map.put("sign", MD5.md5(sign));

		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		// A missing token gives an empty string, and the usertoken header is still sent with that
		// value.
		String token = sharedPreferences.getString("token", "");
		FormBody.Builder mbuilder = new FormBody.Builder();

		// 参数检测
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			mbuilder.add(entry.getKey(), entry.getValue().toString());
		}
		FormBody formBody = mbuilder.build();
		Request request = new Request.Builder().post(formBody).url(userback).addHeader("usertoken", token).build();

		// enqueue runs the call on an OkHttp worker thread. Both callbacks run there, so UI work
		// has to go through mHandler2.
		new HTTPSUtils(this).getInstance().newCall(request)
				.enqueue(new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						System.out
								.println("--------------onFailure--------------"
										+ e.toString());
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						Message msg = new Message();
						// The body is read to a string on the worker thread, because it can be
						// consumed only once.
						msg.obj = response.body().string();
						msg.what = 100;
						mHandler2.sendMessage(msg);
					}
				});
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the activity (the
	 * main thread), and its toasts run on the UI thread.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String json = Utils.nullToempty(msg.obj.toString());

					JSONObject obj = new JSONObject(json);
					System.out.println(json);
					// Both branches show the same "messgin" text; a "0" code and any other code
					// differ only in which branch runs.
					if (obj.getString("code").equals("0")) {
						ToastUtil.show(LxkfActivity.this.getApplicationContext(),
								obj.getString("messgin"));
					} else {
						ToastUtil.show(LxkfActivity.this.getApplicationContext(),
								obj.getString("messgin"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
}
