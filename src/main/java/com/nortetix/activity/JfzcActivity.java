/*
 * Runs a pay-by-scan screen: on creation it fetches the member's remaining balance into kyjf, a
 * scanned QR code supplies an order number whose details (time, amount, shop) fill the other
 * fields, and a confirmed tap posts a signed payment for that order. Each request is sent with
 * OkHttp's enqueue, and its callback, running on a worker thread, forwards the raw body to its own
 * Handler, which parses the JSON on the main thread. The order_no field is shared state: it is set
 * by the scan result and read later by score().
 */
package com.nortetix.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.google.zxing.activity.CaptureActivity;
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

public class JfzcActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Supplies the server base URL through getNewURL() and registers this activity through
	 * addActivity().
	 */
	private MyApplication myApp = MyApplication.getInstance();
	private TextView title, btn_one, btn_two, kyjf, jsr, zcjf, time;
	private Button button_login;
	private ImageView back,smsb;
	/**
	 * userid starts as the stored "userid" preference, but each request method overwrites it with
	 * the stored "token" and sends it as the usertoken header.
	 */
	private String userid, Pay_Password;
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Last scanned order number, empty until a scan succeeds; score() posts whatever value it
	 * holds at that moment.
	 */
	String order_no="";
	private String uuid ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jfzc);
		Utils.fullScreen(this);
		myApp.addActivity(this);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		userid = settings.getString("userid", "");
		uuid = Utils.getMyUUID();
		title = (TextView) findViewById(R.id.title);
		title.setText("购买本地商品");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("明细");
		btn_one.setOnClickListener(this);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		kyjf = (TextView) findViewById(R.id.kyjf);
		jsr = (TextView) findViewById(R.id.jsr);
		jsr.setInputType(InputType.TYPE_CLASS_NUMBER);
		zcjf = (TextView) findViewById(R.id.zcjf);
		// The amount field accepts decimals, while jsr only takes digits; both are filled from
		// server data after a scan.
		zcjf.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		time = (TextView) findViewById(R.id.time);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		smsb = (ImageView) findViewById(R.id.smsb);
		smsb.setOnClickListener(this);
		// The balance is requested only here, so it is not refreshed when the screen is resumed.
		meminfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
			case R.id.btn_one:
				Intent intent_jfmx = new Intent();
				intent_jfmx.setClass(this, ZclogActivity.class);
				// REORDER_TO_FRONT brings an existing ZclogActivity instance forward instead of
				// stacking a second copy.
				intent_jfmx.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent_jfmx);
				break;
			case R.id.button_login:
				CommonDialog_del cDialog_del = new CommonDialog_del(this,
						R.style.dialogno,
						new CommonDialog_del.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									// Payment is sent only when the user confirms; the dialog is
									// dismissed either way.
									score();
								}
								dialog.dismiss();
							}
						});
				cDialog_del.setTitle("确定付款吗？").show();
				break;
			case R.id.smsb:
				startQrCode();
				break;

		}
	}

	/**
	 * Requests camera permission first and storage second, returning after each request; the
	 * permission callback calls this method again, so both grants are checked in turn before the
	 * scanner opens with request code 11002.
	 */
	private void startQrCode() {
		// 申请权限
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// 申请 CAMERA 权限
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11003);
			return;
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// 申请READ_EXTERNAL_STORAGE权限
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11004);
			return;
		}
		Intent intent = new Intent(JfzcActivity.this, CaptureActivity.class);
		startActivityForResult(intent, 11002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan under request 11002 is handled; the scanner returns the decoded
		// text under the extra "qr_scan_result".
		if (requestCode == 11002 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			order_no = bundle.getString("qr_scan_result");
			meminfo1(order_no);

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 11003:
				// On denial a toast tells the user to enable the permission in settings, and the
				// scanner is not opened.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission Granted//同意授权
					startQrCode();
				} else {
					// Permission Denied//拒绝授权
					ToastUtil.show(getApplicationContext(), "请至权限中心打开本应用的相机访问权限");
				}
				break;
			case 11004:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission Granted
					startQrCode();
				} else {
					// Permission Denied
					ToastUtil.show(getApplicationContext(), "请至权限中心打开本应用的文件读写权限");
				}
				break;
		}
	}
	/**
	 * Posts order_no, the device uuid and a timestamp together with a sign derived from them; the
	 * result goes to mHandler5.
	 */
	public void score(){
		String url = myApp.getNewURL() + HttpToPc.shoporder_fk;
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_no", order_no);
		params.put("uuid",uuid);
		// Seconds rather than milliseconds, for example 123456789012 ms becomes "123456789".
		long timestamp=System.currentTimeMillis()/1000;
		params.put("timestamp", timestamp+"");

		// The sign is computed from the three fields already in the map, passed through
		// Utils.toUpperKey and Utils.getSign and then suffixed with Utils.yanzheng(); "sign" is
		// added only after hashing, so it is never part of its own input.
		String sign = Utils.toUpperKey(params);
		sign = Utils.getSign(sign);
		sign = sign+Utils.yanzheng();
		String md5 = MD5.md5(sign);
		params.put("sign", md5);
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		userid = settings.getString("token", "");

		FormBody.Builder builder1 = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			builder1.add(entry.getKey(), entry.getValue().toString());

		}
		FormBody formBody = builder1.build();
		Request request = new Request.Builder().post(formBody).url(url).addHeader("usertoken",userid).build();
		// The callbacks run on an OkHttp worker thread, so the body (or a failure, as 101) is passed
		// to mHandler5 to touch views on the main thread.
		new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {


			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------"
						+ e.toString());
				mHandler5.sendEmptyMessage(101);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Message msg5 = new Message();
				// The body is read here on the worker thread, because it can be consumed only
				// once; what 100 marks a response and 101 a transport failure.
				msg5.obj = response.body().string();
				msg5.what = 100;
				mHandler5.sendMessage(msg5);
			}
		});
	}
	/**
	 * A Handler built without an explicit Looper binds to the thread that creates it, which is the
	 * main thread during activity construction, so views may be touched here.
	 */
	private Handler mHandler5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String result = Utils.nullToempty(msg.obj.toString());
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(result);

					String code = jsonObject.getString("code");
					String messgin = jsonObject.getString("messgin");
					// Code "0" closes the screen after a successful payment; the server's messgin
					// text is shown as a toast in both outcomes.
					if(code.equals("0")){
						finish();
					}
					ToastUtil.show(getApplicationContext(), jsonObject.getString("messgin"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == 101) {
				ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
			}
		}

	};
	/**
	 * Sends an empty form with only the usertoken header; on failure it only logs, so kyjf stays
	 * blank.
	 */
	private void meminfo(){
		String url = myApp.getNewURL() + HttpToPc.meminfo;
		Map<String, String> params = new HashMap<String, String>();
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		userid = settings.getString("token", "");

		FormBody.Builder builder1 = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			builder1.add(entry.getKey(), entry.getValue().toString());

		}
		FormBody formBody = builder1.build();
		Request request = new Request.Builder().post(formBody).url(url).addHeader("usertoken",userid).build();
		new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {


			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------"
						+ e.toString());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Message msg5 = new Message();
				msg5.obj = response.body().string();
				msg5.what = 100;
				mHandler4.sendMessage(msg5);
			}
		});
	}
	private Handler mHandler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String result = Utils.nullToempty(msg.obj.toString());
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(result);

					String code = jsonObject.getString("code");
					String messgin = jsonObject.getString("messgin");
					if(code.equals("0")){
						// leftmoney is read from the nested "data" object only on code "0"; any
						// other code shows the server message instead.
						JSONObject data_json = jsonObject.getJSONObject("data");
						kyjf.setText(data_json.getString("leftmoney"));

					}else {
						ToastUtil.show(getApplicationContext(), messgin);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	};
	/**
	 * Looks up the scanned order's details; its failure path only logs, so the fields keep their
	 * previous values.
	 */
	private void meminfo1(String orderNo){
		String url = myApp.getNewURL() + HttpToPc.shop_hx_order_info;
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_no",orderNo);
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		userid = settings.getString("token", "");

		FormBody.Builder builder1 = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			builder1.add(entry.getKey(), entry.getValue().toString());

		}
		FormBody formBody = builder1.build();
		Request request = new Request.Builder().post(formBody).url(url).addHeader("usertoken",userid).build();
		new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {


			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------"
						+ e.toString());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Message msg5 = new Message();
				msg5.obj = response.body().string();
				msg5.what = 100;
				mHandler2.sendMessage(msg5);
			}
		});
	}
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String result = Utils.nullToempty(msg.obj.toString());
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(result);

					String code = jsonObject.getString("code");
					String messgin = jsonObject.getString("messgin");
					if(code.equals("0")){
						JSONObject data_json = jsonObject.getJSONObject("data");
						// Keys are read exactly as the server names them, including "shopanme"; a
						// missing key throws and is swallowed by the catch below, and any fields
						// set before the failing key keep their new text.
						time.setText(data_json.getString("create_time"));
						zcjf.setText(data_json.getString("ordermoney"));
						jsr.setText(data_json.getString("shopanme"));

					}else {
						Toast.makeText(getApplicationContext(), messgin, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	};
}
