/*
 * Shows the shop categories fetched from the server and returns the one the user taps to the
 * calling screen. onCreate sets up the views and calls NewsType, which posts an empty form with
 * the stored token as the "usertoken" header. The OkHttp callback runs off the main thread, so it
 * hands the raw reply to mHandler as message 100, and the handler parses it into datas and
 * attaches the adapter. Every exit path sets result code 1002: a tap puts the chosen ShopType
 * under "goodTypeA" with "man" = "1", while the back arrow and the back key set "man" to "".
 */
package com.nortetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ShopTypeAdapter;
import com.nortetix.entity.ShopType;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopTypeListActivity extends BaseActivity implements OnClickListener {
	private TextView title, btn_one, btn_two;
	private ImageView back;
	private MyApplication myApp = MyApplication.getInstance();
	private ListView list_new;
	private ShopTypeAdapter goodTypeAdapter;
	private static final String PREFS_NAME = "MyUserInfo";
	private String userid;
	/**
	 * Backs both the adapter and the item click handler, so a tapped row position indexes straight
	 * into this list.
	 */
	private List<ShopType> datas = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏显示
		setContentView(R.layout.activity_shop_type);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// NewsType later overwrites this field with the "token" preference before any request is
		// sent.
		userid = settings.getString("userid", "");

		title = (TextView) findViewById(R.id.title);
		title.setText("门店类别");

		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("新增");
		btn_one.setOnClickListener(this);
		btn_one.setVisibility(View.GONE);

		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		btn_two.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		list_new = (ListView) findViewById(R.id.list_new);
		// The adapter wraps the same datas instance but is only attached to list_new after the
		// first successful reply.
		goodTypeAdapter = new ShopTypeAdapter(ShopTypeListActivity.this, datas);
		list_new.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// The chosen entry travels as a Serializable extra, and "man" = "1" tells the
				// caller that a category was picked.
				mBundle.putSerializable("goodTypeA", datas.get(position));
				mIntent.putExtras(mBundle);
				mIntent.putExtra("man", "1");
				setResult(1002, mIntent);
				finish();
			}
		});

		NewsType();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent mIntent = new Intent();
			// An empty "man" with the same result code 1002 tells the caller that nothing was
			// chosen.
			mIntent.putExtra("man", "");
			setResult(1002, mIntent);
			finish();
			break;
		default:
			break;
		}
	}

	private void NewsType() {
		String url = myApp.getNewURL() + HttpToPc.shoptype;
		Map<String, String> params1 = new HashMap<String, String>();
		// The value sent as the "usertoken" header is the "token" preference, not the "userid"
		// one.
		userid = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
		FormBody.Builder builder = new FormBody.Builder();
		// params1 is never filled, so this loop adds nothing and the POST body is an empty form.
		for (Map.Entry<String, String> param : params1.entrySet()) {
			Log.i("参数:", param.getKey() + ":" + param.getValue());
			builder.add(param.getKey(), param.getValue().toString());
		}
		RequestBody body = builder.build();
		Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", userid).build();
		OkHttpClient okHttpClient = new HTTPSUtils(ShopTypeListActivity.this).getInstance();
		Call call = okHttpClient.newCall(request);
		// enqueue returns at once, and both callbacks run on an OkHttp worker thread, not on the
		// UI thread.
		call.enqueue(new Callback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Call call, IOException e) {

				// A failed request is only logged, so the list stays empty and no message is shown
				// to the user.
				System.out.println("--------------onFailure--------------" + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Message msg = new Message();
				// The body is read to a String here, on the worker thread, and only that String
				// crosses to mHandler.
				msg.obj = response.body().string();
				msg.what = 100;
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * The Handler is created during field initialisation on the main thread, so handleMessage runs
	 * where it may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String topic = Utils.nullToempty(msg.obj.toString());
					JSONObject jsonObject = new JSONObject(topic);
					System.out.println(topic);
					// A missing "code" or "messgin" key throws a JSONException, which the catch
					// below prints while leaving the list unchanged.
					String code = jsonObject.getString("code");
					String messgin = jsonObject.getString("messgin");

					// "0" means success; for any other code the server's messgin text is shown as
					// a toast.
					if (code.equals("0")) {
						JSONArray jarray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject item = jarray.getJSONObject(i);
							ShopType shopType = new ShopType();
							shopType.setId(item.getString("shoptypeid"));
							shopType.setShopType(item.getString("shoptype"));
							// Entries are appended, so each successful reply adds to whatever
							// datas already holds.
							datas.add(shopType);
						}
						list_new.setAdapter(goodTypeAdapter);
						goodTypeAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.show(getApplicationContext(), messgin);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gives the same empty result as the back arrow before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.putExtra("man", "");
			setResult(1002, mIntent);
			finish();
		}
		return false;
	}
}
