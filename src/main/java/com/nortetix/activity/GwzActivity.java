/*
 * Lists goods of shop type "充值" in a grid and opens a follow-up screen for the tapped one.
 * onCreate binds the header and calls getDatas, which posts the filters with the stored token as
 * usertoken. The OkHttp callback forwards the raw body to mHandler as message 100, which on the
 * main thread turns each data element into a Good, appends it to goodList and attaches a
 * GwzGridViewAdapter over that list. Tapping a cell starts BackMoneyAreaMemActivity with type "0"
 * and that good's sale price.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.GwzGridViewAdapter;
import com.nortetix.entity.Good;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预购商品列表
 */
public class GwzActivity extends AppCompatActivity implements View.OnClickListener {
	private MyApplication myApp = MyApplication.getInstance();
	private TextView title, btn_one, btn_two;
	private ImageView back;
	private static final String PREFS_NAME = "MyUserInfo";
	private GridView shopgood;
	private GwzGridViewAdapter adapter;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gwz);
		Utils.fullScreen(this);
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);

		// getDatas later replaces this field with the stored "token" value, and that is what goes
		// into the request header.
		userid = sharedPreferences.getString("userid", "");

		title = (TextView) findViewById(R.id.title);
		title.setText("预购");

		// Registers this activity with the application object.
		myApp.addActivity(this);

		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("新增");
		btn_one.setVisibility(View.GONE);
		btn_one.setOnClickListener(this);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		btn_two.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		shopgood = (GridView) findViewById(R.id.shopgood);

		getDatas();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * 获取商品
	 */
	private void getDatas() {
		String serviceURL = myApp.getNewURL() + HttpToPc.good_list;
		Map<String, String> param = new HashMap<String, String>();
		// Three filters are sent as empty strings and shoptype is fixed to "充值".
		param.put("goodtypeid", "");
		param.put("supplierid", "");
		param.put("goodflag", "");
		param.put("shoptype", "充值");
		// Reuses the userid field to carry the token read from the same preferences file.
		userid = MyApplication.getAppContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString("token", "");
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			builder.add(entry.getKey(), entry.getValue().toString());
		}
		FormBody formBody = builder.build();

		Request request = new Request.Builder().post(formBody).url(serviceURL)
				.addHeader("usertoken", userid).build();

		HTTPSUtils utils = new HTTPSUtils(this);
		Call call = utils.getInstance().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------"
						+ e.toString());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = response.body().string();
				// The body is read on OkHttp's worker thread; parsing and view updates wait for
				// the main-thread handler.
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * goodList only grows; each successful response appends to it and nothing here clears it.
	 */
	private List<Good> goodList = new ArrayList<Good>();

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				try {
					System.out
							.println("--------------onResponse--------------"
									+ msg.obj.toString());
					String result = Utils.nullToempty(msg.obj.toString());
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if (code.equals("0")) {
						// Each element maps fixed keys onto a Good, e.g. saleprice to price and
						// marketprice to first price. A missing key throws mid-loop, skipping the
						// adapter setup while goods already parsed stay in goodList.
						JSONArray jsonRoot = object.getJSONArray("data");
						for (int i = 0; i < jsonRoot.length(); i++) {
							JSONObject jsonBuy = jsonRoot.getJSONObject(i);
							Good good = new Good();
							good.setId(jsonBuy.getString("goodinfoid"));
							good.setName(jsonBuy.getString("goodname"));
							good.setPrice(jsonBuy
									.getString("saleprice"));
							good.setUrl(jsonBuy.getString("goodimage"));
							good.setPostpfice(jsonBuy
									.getString("postpfice"));
							good.setGoodBarCode(jsonBuy
									.getString("goodbarcode"));
							good.setGoodStandard(jsonBuy
									.getString("goodstandard"));
							good.setSupplierid(jsonBuy
									.getString("supplierid"));
							good.setOKNum(jsonBuy.getString("storenum"));
							good.setGoodContent(jsonBuy
									.getString("goodcontent"));
							good.setFirstprice(jsonBuy.getString("marketprice"));
							goodList.add(good);

						}

						// A new adapter is built over goodList on every successful response, and
						// the click listener below is set again.
						adapter = new GwzGridViewAdapter(GwzActivity.this,
								goodList);
						shopgood.setAdapter(adapter);

						// position is the grid position, and it lines up with goodList because the
						// adapter is given that same list.
						shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								// Only the type flag "0" and the tapped good's sale price are
								// passed on; the rest of the Good is not.
								intent.putExtra("type", "0");
								intent.putExtra("goodprice", goodList.get(position)
										.getPrice());
								intent.setClass(GwzActivity.this,
										BackMoneyAreaMemActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
