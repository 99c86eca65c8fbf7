/*
 * Takes a pre-purchase amount, asks for confirmation and then runs a chain of two signed requests
 * to the server. Pressing tuichu opens a confirm dialog. On confirm, a progress dialog and an
 * 8-second watchdog start, and meminfo posts a recharge request whose reply mHandler2 reads on the
 * UI thread. A code of "0" stores the returned order number, and meminfocc posts a second request
 * whose reply mHandler4 reads; if that reply is not the expected JSON, the same signed URL is
 * opened in a browser and the screen closes. The fields order_no, uuid, strtime1 and sign1 carry
 * values from one step to the next.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pay.nft.paytypelibrary.base.OrderInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LjzfZrActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Never assigned, so it keeps Java's default of 0. It is only used as the what code of
	 * watchdog messages on mHandler, apart from the code 100 that the reply handlers check.
	 */
	private static int MSG_DISMISS_DIALOG;
	/**
	 * Set to the activity in onCreate and not cleared here, so it keeps pointing at the most
	 * recently created instance.
	 */
	public static LjzfZrActivity instance = null;


	private EditText price;

	private IWXAPI iwxapi; // 微信支付
	/**
	 * Static. It is set in onCreate and renewed after every recharge attempt, on failure or on
	 * reply, so each new meminfo call sends a fresh value.
	 */
	public static String uuid = "";
	/**
	 * Read from the userid preference in onCreate, then overwritten with the token preference
	 * before each request and sent as the usertoken header.
	 */
	private String userid;
	//顶部
	private static final String PREFS_NAME = "MyUserInfo";
	private TextView title;
	private TextView btn_one;
	private TextView tuichu;
	private TextView btn_two;
	private ImageView back;

	private MyApplication myApp = MyApplication.getInstance();
	private Dialog progressDialog; // 加载进度条


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxzr);
		Utils.fullScreen(this);

		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		userid = sharedPreferences.getString("userid", "");

		//标题***********************
		title = (TextView) findViewById(R.id.title);
		title.setText("预购");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("记录");
		btn_one.setVisibility(View.GONE);
		tuichu = (TextView) findViewById(R.id.tuichu);
		tuichu.setOnClickListener(LjzfZrActivity.this);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		btn_two.setOnClickListener(LjzfZrActivity.this);

		instance = this;

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		price = (EditText) findViewById(R.id.price);
		// Number input with the decimal flag accepts values such as 12.50, which meminfo sends to
		// the server unchanged as paymoney.
		price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		uuid = Utils.getMyUUID();


	}



	public void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		switch (v.getId()) {
			case R.id.tuichu:
				// Only an empty field is refused; any non-empty text goes on to the confirm
				// dialog.
				if (price.getText().toString().equals("")) {
					ToastUtil.show(getApplicationContext(),"请输入预购金额");
				} else {
					CommonDialog_del dialog = new CommonDialog_del(LjzfZrActivity.this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm) {
								progressDialog = new Dialog(LjzfZrActivity.this, R.style.progress_dialog);
								progressDialog.setContentView(R.layout.dialog_show);
								progressDialog.setCancelable(false);
								progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
								TextView msgText = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
								msgText.setText("正在保存");
								progressDialog.show();
								// Starts the watchdog: if no reply has closed the dialog within
								// 8000 ms, mHandler closes it and offers a retry. It is queued
								// before meminfo so that mHandler2 can remove it when the reply
								// arrives.
								mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
								//网络
								meminfo();
							}
							// Runs for both answers, so declining only closes the dialog and sends
							// no request.
							dialog.dismiss();
						}
					}).setTitle("确定购物吗？");
					dialog.show();

				}
				break;
			case R.id.back:
				finish();
				break;
		}

	}

	private void meminfo() {
		String NewUrl = myApp.getNewURL() + HttpToPc.tripartite_recharge;
		Map<String, String> params = new HashMap<String, String>();
		params.put("paytype", "快捷支付");
		params.put("paymoney", price.getText().toString());
		params.put("uuid", uuid);
		// Seconds since the epoch as text; for example, 12345678 ms becomes "12345".
		params.put("timestamp", System.currentTimeMillis() / 1000 + "");
		// The sign is built from the params put so far (paytype, paymoney, uuid, timestamp) and
		// only then added, so it never covers itself. A new param must be put before this line to
		// be signed.
		params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));

		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		// Replaces the userid field with the stored token, which the request below sends as the
		// usertoken header.
		userid = sharedPreferences.getString("token", "");
		final FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			builder.add(entry.getKey(), entry.getValue().toString());
		}

		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().post(requestBody).url(NewUrl).addHeader("usertoken", userid).build();
		//建立连接
		HTTPSUtils httpsUtils = new HTTPSUtils(this);

		//请求加入调度
		Call call = httpsUtils.getInstance().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				// No message reaches mHandler2 on failure, so the progress dialog stays until the
				// watchdog fires after 8 s and offers a retry. The uuid is still renewed so that
				// the retry sends a new one.
				uuid = Utils.getMyUUID();
				System.out.println("--------------onFailure--------------" + e.toString());
			}

			@Override
			public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
				Message msg = new Message();
				// The body is read on OkHttp's worker thread and handed to mHandler2, which was
				// created on the UI thread, so dialogs and toasts are touched only there.
				msg.obj = response.body().string();
				msg.what = 100;
				mHandler2.sendMessage(msg);
			}
		});
	}

	/**
	 * Handles the reply to the recharge request. Any parse error is swallowed; the finally block
	 * always makes a new uuid, removes the pending watchdog and closes the progress dialog.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String json = Utils.nullToempty(msg.obj.toString());
					JSONObject json1 = new JSONObject(json);
					System.out.println(json);
					String code = json1.getString("code");
					String messgin = json1.getString("messgin");
					if (code.equals("0")) {
						// Kept in a field because meminfocc, toWXPay, payment_state and the
						// browser fallback in mHandler4 all read it.
						order_no = json1.getString("data");
						meminfocc();
					}
					// The server message is shown for every reply that parses, success or not.
					ToastUtil.show(getApplicationContext(),json1.getString("messgin"));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					uuid = Utils.getMyUUID();
					// Removing the watchdog here, before meminfocc's reply arrives, means the
					// timeout dialog never appears once the first reply is handled.
					mHandler.removeMessages(MSG_DISMISS_DIALOG);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}
	};

	private String order_no = "";
	private Handler mHandler4 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String json = Utils.nullToempty(msg.obj.toString());
					JSONObject json1 = new JSONObject(json);
					System.out.println(json);
					String code = json1.getString("code");
					// A reply that parses only shows its messgin text; the screen stays open.
					ToastUtil.show(getApplicationContext(),json1.getString("messgin"));
				} catch (Exception e) {
					e.printStackTrace();
					// Reached when the reply is not JSON or lacks code or messgin. The fastpayment
					// URL is then opened in a browser with the order_no, timestamp and sign that
					// meminfocc posted, taken from strtime1 and sign1, and the activity finishes.
					Intent intents = new Intent();
					intents.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(myApp.getNewURL()+ HttpToPc.fastpayment+"?order_no=" + order_no + "&timestamp=" + strtime1 + "&sign=" + sign1);
					intents.setData(content_url);
					startActivity(intents);
					finish();
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} else if (msg.what == 101) {
				// Sent only by meminfocc's onFailure.
				ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
			}
		}
	};
	/**
	 * Set by meminfocc and reused by the browser fallback in mHandler4, so the opened URL carries
	 * the exact timestamp and sign of the posted request.
	 */
	String strtime1;
	String sign1;
	private void meminfocc() {
		String NewUrl = myApp.getNewURL() + HttpToPc.fastpayment;
		Map<String, String> params = new HashMap<String, String>();

		params.put("order_no", order_no);
		// Assigns strtime1 in the same expression, so the later URL reuses this value instead of a
		// newer timestamp.
		params.put("timestamp", strtime1 = System.currentTimeMillis() / 1000 + "");
		String strlink = Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng();
		params.put("sign", MD5.md5(strlink));
		// MD5 of the same string as the posted sign, so sign1 always equals the sign param.
		sign1= MD5.md5(strlink);
		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		userid = sharedPreferences.getString("token", "");
		final FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			builder.add(entry.getKey(), entry.getValue().toString());
		}

		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().post(requestBody).url(NewUrl).addHeader("usertoken", userid).build();
		//建立连接
		HTTPSUtils httpsUtils = new HTTPSUtils(this);

		//请求加入调度
		Call call = httpsUtils.getInstance().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				System.out.println("--------------onFailure--------------" + e.toString());
				mHandler4.sendEmptyMessage(101);
			}

			@Override
			public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 100;
				mHandler4.sendMessage(msg);
			}
		});
	}

	/**
	 * Posts order_no with a fresh timestamp and sign to payment_state; mHandler6 finishes the
	 * activity when the reply code is "0", and a failure is only printed.
	 */
	private void payment_state() {
		String NewUrl = myApp.getNewURL() + HttpToPc.payment_state;
		Map<String, String> params = new HashMap<String, String>();

		params.put("order_no", order_no);
		params.put("timestamp", System.currentTimeMillis() / 1000 + "");
		params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));

		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		userid = sharedPreferences.getString("token", "");
		final FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			builder.add(entry.getKey(), entry.getValue().toString());
		}

		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().post(requestBody).url(NewUrl).addHeader("usertoken", userid).build();
		//建立连接
		HTTPSUtils httpsUtils = new HTTPSUtils(this);

		//请求加入调度
		Call call = httpsUtils.getInstance().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				System.out.println("--------------onFailure--------------" + e.toString());
			}

			@Override
			public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 100;
				mHandler6.sendMessage(msg);
			}
		});
	}

	private Handler mHandler6 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String json = Utils.nullToempty(msg.obj.toString());
					System.out.println(json);
					JSONObject json1 = new JSONObject(json);
					System.out.println(json);
					String code = json1.getString("code");
					String messgin = json1.getString("messgin");
					if (code.equals("0")) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		}
	};


	/**
	 * onActivityResult 获得支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early when no Intent came back, so neither retMsg nor OrderInfo is read.
		if (data == null) {
			return;
		}
		if (resultCode != RESULT_OK) {
			String retMsg = data.getStringExtra("retMsg");
			if (!TextUtils.isEmpty(retMsg)) {
				Toast.makeText(this,retMsg,Toast.LENGTH_SHORT).show();
			}
		} else {
			// Only request code 100 carries an OrderInfo; a non-empty account-pay success field
			// closes the screen.
			if (requestCode == 100) {
				OrderInfo orderInfo = (OrderInfo) data.getSerializableExtra("orderInfo");
				if (orderInfo != null) {
					if (!TextUtils.isEmpty(orderInfo.getAccountPaySuccess())) {
						finish();
					} else if (!TextUtils.isEmpty(orderInfo.getH5PayResAction())) {
						String h5action = orderInfo.getH5PayResAction();
					}
				}
			}
		}
	}

	/**
	 * Launches the release build of a mini program through IWXAPI, passing order_no as the scene
	 * in the page path; any exception is only printed.
	 */
	private void toWXPay() {
		try {
			iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			iwxapi.registerApp("YOUR_WX_APP_ID");

			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = "YOUR_MINIPROGRAM_ID";   // 微信原始ID
			req.path = "pages/zf/index?scene=" + order_no;
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版:0，测试版:1，体验版:2
			iwxapi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	//结束Dialog
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Acts only while the progress dialog is still showing, that is, when no reply has
			// closed it within the 8000 ms.
			if (MSG_DISMISS_DIALOG == msg.what) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();

					CommonDialog_http dialogs = new CommonDialog_http(LjzfZrActivity.this, R.style.dialogno, new CommonDialog_http.OnCloseListener() {
						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm) {
								// Retry shows the old dialog again, restarts the watchdog and sends
								// the request again.
								progressDialog.show();
								mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000);
								meminfo();
							}
							dialog.dismiss();
						}
					}).setTitle("链接超时，请重试！");
					dialogs.show();
				}
			}
		}
	};
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a visible dialog from outliving the window it is attached to.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


}
