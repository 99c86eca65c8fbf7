/*
 * Shows the user's orders in a scrolling list, filtered by two independent rows of radio tabs: one
 * row picks the order status and the other picks the payment kind. onCreate binds the views in
 * init, which also sends the first request, and clickevent then wires both tab rows. Every tab
 * change resets page to 1, updates the shared fields type, pay_type and ordertype, and calls
 * setData. setData posts a signed form through OkHttp, and its callback hands the raw body or a
 * failure code to mHandler3. mHandler3 parses the JSON on the main thread into Order objects,
 * refills the list shared with the adapter and ends the list's load-more state.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.OrderAdapter;
import com.nortetix.entity.Order;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTabMenu extends AppCompatActivity {
	/**
	 * Name of the preferences file that setData reads the "token" entry from; that entry is sent
	 * as the usertoken header.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	public RadioGroup radioGroup;
	public RadioGroup radioGroup1;
	/**
	 * Tabs 0 to 5 form the status row and tabs 6 to 9 form the payment row; each tab has a
	 * matching line view whose background marks the selected tab.
	 */
	RadioButton tab0, tab1, tab2, tab3, tab4, tab5,tab6,tab7,tab8,tab9;
	TextView line0, line1, line2, line3, line4, line5,line6,line7,line8,line9;
	private MyApplication myApp = MyApplication.getInstance();
	/**
	 * The adapter and the item click handler share this list by reference, so it is changed in
	 * place and then followed by notifyDataSetChanged, never replaced.
	 */
	List<Order> list = new ArrayList<>();
	private LoadMoreListView list_new;
	private OrderAdapter adapter;
	/**
	 * Load-more counter: tab changes set it to 1, loadMore raises it and a failed request lowers
	 * it again. mHandler3 reads it to show the empty view only while on the first page.
	 */
	int page = 1;
	private LinearLayout nomessage;
	private TextView title, btn_one, btn_two;
	private ImageView back;
	/**
	 * Sent as orderflag; tab0 and the initial load send the empty string, and the other status
	 * tabs send a status label.
	 */
	private String type = ""; // 订单类型
	/**
	 * Sent as pay_type and kept paired with ordertype by the payment tabs: tab7 sets 积分 with 积分订单,
	 * and tab9 sets it empty with 秒杀订单.
	 */
	private String pay_type = "余额";
	/**
	 * Not sent as a parameter itself. setData only checks it for 秒杀订单 to add shoptype, and the
	 * item click passes it on to the detail screen.
	 */
	private String ordertype = "余额订单";//积分订单

	private LoadingView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_order_tab);
		Utils.fullScreen(this);
		myApp.addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的订单");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setVisibility(View.GONE);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// init must run before clickevent because the tab listeners recolor tab and line views
		// that init looks up. init also sends the first request with the default filters.
		init();
		clickevent();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return true;
	}

	/**
	 * Each case recolors only its own row and changes only its own fields, so the two filters
	 * combine: choosing tab1 and then tab7 requests orderflag 待支付 with pay_type 积分.
	 */
	private void clickevent() {
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {

							case R.id.tab0:
								tab0.setTextColor(getResources().getColor(R.color.ring_color));
								tab1.setTextColor(getResources().getColor(R.color.black));
								tab2.setTextColor(getResources().getColor(R.color.black));
								tab3.setTextColor(getResources().getColor(R.color.black));
								tab4.setTextColor(getResources().getColor(R.color.black));
								tab5.setTextColor(getResources().getColor(R.color.black));
								line0.setBackgroundColor(getResources().getColor(R.color.ring_color));
								line1.setBackgroundColor(getResources().getColor(R.color.bai));
								line2.setBackgroundColor(getResources().getColor(R.color.bai));
								line3.setBackgroundColor(getResources().getColor(R.color.bai));
								line4.setBackgroundColor(getResources().getColor(R.color.bai));
								line5.setBackgroundColor(getResources().getColor(R.color.bai));
								// Resetting page before setData makes the new filter count as the
								// first page, so a non-success reply shows the empty view.
								page=1;
								type="";
								setData();
								break;
							case R.id.tab1:
								tab0.setTextColor(getResources().getColor(R.color.black));
								tab1.setTextColor(getResources().getColor(R.color.ring_color));
								tab2.setTextColor(getResources().getColor(R.color.black));
								tab3.setTextColor(getResources().getColor(R.color.black));
								tab4.setTextColor(getResources().getColor(R.color.black));
								tab5.setTextColor(getResources().getColor(R.color.black));
								line0.setBackgroundColor(getResources().getColor(R.color.bai));
								line1.setBackgroundColor(getResources().getColor(R.color.ring_color));
								line2.setBackgroundColor(getResources().getColor(R.color.bai));
								line3.setBackgroundColor(getResources().getColor(R.color.bai));
								line4.setBackgroundColor(getResources().getColor(R.color.bai));
								line5.setBackgroundColor(getResources().getColor(R.color.bai));
								page=1;
								type="待支付";
								setData();
								break;
							case R.id.tab2:
								tab0.setTextColor(getResources().getColor(R.color.black));
								tab1.setTextColor(getResources().getColor(R.color.black));
								tab2.setTextColor(getResources().getColor(R.color.ring_color));
								tab3.setTextColor(getResources().getColor(R.color.black));
								tab4.setTextColor(getResources().getColor(R.color.black));
								tab5.setTextColor(getResources().getColor(R.color.black));
								line0.setBackgroundColor(getResources().getColor(R.color.bai));
								line1.setBackgroundColor(getResources().getColor(R.color.bai));
								line2.setBackgroundColor(getResources().getColor(R.color.ring_color));
								line3.setBackgroundColor(getResources().getColor(R.color.bai));
								line4.setBackgroundColor(getResources().getColor(R.color.bai));
								line5.setBackgroundColor(getResources().getColor(R.color.bai));
								page=1;
								type="待发货";
								setData();
								break;
							case R.id.tab3:
								tab0.setTextColor(getResources().getColor(R.color.black));
								tab1.setTextColor(getResources().getColor(R.color.black));
								tab2.setTextColor(getResources().getColor(R.color.black));
								tab3.setTextColor(getResources().getColor(R.color.ring_color));
								tab4.setTextColor(getResources().getColor(R.color.black));
								tab5.setTextColor(getResources().getColor(R.color.black));
								line0.setBackgroundColor(getResources().getColor(R.color.bai));
								line1.setBackgroundColor(getResources().getColor(R.color.bai));
								line2.setBackgroundColor(getResources().getColor(R.color.bai));
								line3.setBackgroundColor(getResources().getColor(R.color.ring_color));
								line4.setBackgroundColor(getResources().getColor(R.color.bai));
								line5.setBackgroundColor(getResources().getColor(R.color.bai));
								page=1;
								type="已发货";
								setData();
								break;
							case R.id.tab4:
								tab0.setTextColor(getResources().getColor(R.color.black));
								tab1.setTextColor(getResources().getColor(R.color.black));
								tab2.setTextColor(getResources().getColor(R.color.black));
								tab3.setTextColor(getResources().getColor(R.color.black));
								tab4.setTextColor(getResources().getColor(R.color.ring_color));
								tab5.setTextColor(getResources().getColor(R.color.black));
								line0.setBackgroundColor(getResources().getColor(R.color.bai));
								line1.setBackgroundColor(getResources().getColor(R.color.bai));
								line2.setBackgroundColor(getResources().getColor(R.color.bai));
								line3.setBackgroundColor(getResources().getColor(R.color.bai));
								line4.setBackgroundColor(getResources().getColor(R.color.ring_color));
								line5.setBackgroundColor(getResources().getColor(R.color.bai));
								page=1;
								type="已完成";
								setData();
								break;
							case R.id.tab5:
								tab0.setTextColor(getResources().getColor(R.color.black));
								tab1.setTextColor(getResources().getColor(R.color.black));
								tab2.setTextColor(getResources().getColor(R.color.black));
								tab3.setTextColor(getResources().getColor(R.color.black));
								tab4.setTextColor(getResources().getColor(R.color.black));
								tab5.setTextColor(getResources().getColor(R.color.ring_color));
								line0.setBackgroundColor(getResources().getColor(R.color.bai));
								line1.setBackgroundColor(getResources().getColor(R.color.bai));
								line2.setBackgroundColor(getResources().getColor(R.color.bai));
								line3.setBackgroundColor(getResources().getColor(R.color.bai));
								line4.setBackgroundColor(getResources().getColor(R.color.bai));
								line5.setBackgroundColor(getResources().getColor(R.color.ring_color));
								page=1;
								type="已转售";
								setData();
								break;
						}
					}
				});

		// This row changes only ordertype and pay_type, so the status chosen in the first row
		// stays in effect.
		radioGroup1 = (RadioGroup) findViewById(R.id.main_radio1);
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.tab6:
								tab6.setTextColor(getResources().getColor(R.color.ring_color));
								line6.setBackgroundColor(getResources().getColor(R.color.ring_color));
								tab7.setTextColor(getResources().getColor(R.color.black));
								line7.setBackgroundColor(getResources().getColor(R.color.bai));
								tab8.setTextColor(getResources().getColor(R.color.black));
								line8.setBackgroundColor(getResources().getColor(R.color.bai));
								tab9.setTextColor(getResources().getColor(R.color.black));
								line9.setBackgroundColor(getResources().getColor(R.color.bai));
								page=1;
								ordertype="余额订单";
								pay_type="余额";
								setData();
								break;
							case R.id.tab7:
								tab7.setTextColor(getResources().getColor(R.color.ring_color));
								line7.setBackgroundColor(getResources().getColor(R.color.ring_color));
								tab6.setTextColor(getResources().getColor(R.color.black));
								line6.setBackgroundColor(getResources().getColor(R.color.bai));
								tab8.setTextColor(getResources().getColor(R.color.black));
								line8.setBackgroundColor(getResources().getColor(R.color.bai));
								tab9.setTextColor(getResources().getColor(R.color.black));
								line9.setBackgroundColor(getResources().getColor(R.color.bai));
								page=1;
								ordertype="积分订单";
								pay_type="积分";
								setData();
								break;
							case R.id.tab8:
								tab8.setTextColor(getResources().getColor(R.color.ring_color));
								line8.setBackgroundColor(getResources().getColor(R.color.ring_color));
								tab6.setTextColor(getResources().getColor(R.color.black));
								line6.setBackgroundColor(getResources().getColor(R.color.bai));
								tab7.setTextColor(getResources().getColor(R.color.black));
								line7.setBackgroundColor(getResources().getColor(R.color.bai));
								tab9.setTextColor(getResources().getColor(R.color.black));
								line9.setBackgroundColor(getResources().getColor(R.color.bai));
								page=1;
								// tab8 sends the same ordertype and pay_type as tab6.
								ordertype="余额订单";
								pay_type="余额";
								setData();
								break;
							case R.id.tab9:
								tab8.setTextColor(getResources().getColor(R.color.black));
								line8.setBackgroundColor(getResources().getColor(R.color.bai));
								tab6.setTextColor(getResources().getColor(R.color.black));
								line6.setBackgroundColor(getResources().getColor(R.color.bai));
								tab7.setTextColor(getResources().getColor(R.color.black));
								line7.setBackgroundColor(getResources().getColor(R.color.bai));
								tab9.setTextColor(getResources().getColor(R.color.ring_color));
								line9.setBackgroundColor(getResources().getColor(R.color.ring_color));
								page=1;
								// This is the only value setData checks for in order to add
								// shoptype 秒杀, and pay_type is sent empty with it.
								ordertype="秒杀订单";
								pay_type="";
								setData();
								break;
						}
					}
				});
	}

	/**
	 * Looks up every tab and line view, attaches the adapter and the click and load-more
	 * listeners, and then starts the first load.
	 */
	private void init() {
		tab0 = (RadioButton) findViewById(R.id.tab0);
		tab1 = (RadioButton) findViewById(R.id.tab1);
		tab2 = (RadioButton) findViewById(R.id.tab2);
		tab3 = (RadioButton) findViewById(R.id.tab3);
		tab4 = (RadioButton) findViewById(R.id.tab4);
		tab5 = (RadioButton) findViewById(R.id.tab5);

		tab6 = (RadioButton) findViewById(R.id.tab6);
		tab7 = (RadioButton) findViewById(R.id.tab7);
		tab8 = (RadioButton) findViewById(R.id.tab8);
		line6 = (TextView) findViewById(R.id.line6);
		line7 = (TextView) findViewById(R.id.line7);
		line8 = (TextView) findViewById(R.id.line8);
		tab9 = (RadioButton) findViewById(R.id.tab9);
		line0=(TextView) findViewById(R.id.line0);
		line1=(TextView) findViewById(R.id.line1);
		line2=(TextView) findViewById(R.id.line2);
		line3=(TextView) findViewById(R.id.line3);
		line4=(TextView) findViewById(R.id.line4);
		line5=(TextView) findViewById(R.id.line5);
		line9=(TextView) findViewById(R.id.line9);

		list_new = (LoadMoreListView) findViewById(R.id.list_new);
		// When the list reaches its end it calls back here, and the next request goes through the
		// delayed loadMore.
		list_new.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onloadMore() {
				loadMore();
			}
		});
		nomessage = (LinearLayout) findViewById(R.id.nomessage);

		loadView = (LoadingView) findViewById(R.id.loadView);
		loadView.setLoadingText("加载中...");
		// The adapter gets the same list instance that mHandler3 clears and fills, so
		// notifyDataSetChanged is enough to redraw it.
		adapter = new OrderAdapter(OrderTabMenu.this, list);
		list_new.setAdapter(adapter);

		loadView.setVisibility(View.GONE);

		list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes list directly. The chosen Order goes as a Serializable extra,
				// together with the current ordertype.
				bundle.putSerializable("order", list.get(position));
				intent.putExtras(bundle);
				intent.putExtra("ordertype",ordertype);
				intent.setClass(OrderTabMenu.this, OrderdescActivity.class);
				// REORDER_TO_FRONT brings an existing OrderdescActivity instance to the front
				// instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		setData();
	}

	/**
	 * Waits one second on a Handler built on the calling thread's looper, then raises page and
	 * requests again; the result goes through the same mHandler3 path as a tab change.
	 */
	private void loadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page = page + 1;
				setData();
			}
		}, 1000);
	}

	// 获取网络数据,请求服务器
	private void setData() {
		// Every tab combination uses this one endpoint and differs only in the form fields.
		String interface_address = myApp.getNewURL() + HttpToPc.scoreorder_list;
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("orderflag", type);
		paramValues.put("pay_type", pay_type);
		if(ordertype.equals("秒杀订单")){
			paramValues.put("shoptype", "秒杀");
		}
		// The timestamp is in whole seconds: 1700000123456 ms becomes "1700000123".
		paramValues.put("timestamp", ""
				+ System.currentTimeMillis() / 1000L);
		// The sign is computed over the map as it stands at this point, so all other parameters
		// must be put before this line. A parameter added afterwards would go out unsigned, and
		// sign itself is not part of its own hash.
		paramValues.put("sign", MD5.md5(Utils.getSign(Utils
				.toUpperKey(paramValues)) + Utils.yanzheng()));
		SharedPreferences settings = MyApplication.getAppContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// If no token has been stored, the header is sent with an empty value.
		String token = settings.getString("token", "");
		FormBody.Builder formBuilder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : paramValues.entrySet()) {
			Log.i("参数:", entry.getKey() + ":" + entry.getValue());
			// Every map entry, sign included, becomes one form field.
			formBuilder.add(entry.getKey(), entry.getValue().toString());
		}
		FormBody formBody = formBuilder.build();
		Request request = new Request.Builder().post(formBody)
				.url(interface_address)
				.addHeader("usertoken", token)
				.build();
		HTTPSUtils httpsutils = new HTTPSUtils(this);
		OkHttpClient client=httpsutils.getInstance();
		// enqueue returns at once and OkHttp runs the callbacks on its own worker thread. For that
		// reason they touch no views and only post messages to mHandler3.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------" + e.toString());
				mHandler3.sendEmptyMessage(101);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Message msg=new Message();
				// The whole body is read here on the worker thread, so mHandler3 gets a finished
				// String rather than a stream.
				msg.obj=response.body().string();
				// The value 100 must match the check in mHandler3.handleMessage; 101 there is a
				// failed request.
				msg.what = 100;
				mHandler3.sendMessage(msg);
			}
		});

	}

	/**
	 * A Handler built with no arguments during field setup is bound to the looper of the thread
	 * constructing the activity, the main thread. This is what lets handleMessage update views.
	 */
	private Handler mHandler3 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {

					String string = Utils.nullToempty(msg.obj.toString());
					System.out.println(string);
					JSONObject json = new JSONObject(string);
					// getString returns a numeric code as text, so both "0" and 0 from the server
					// count as success.
					if (json.getString("code").equals("0")) {
						JSONArray data = json.getJSONArray("data");
						// Clearing here means each successful reply replaces the shown rows rather
						// than appending to them.
						list.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.getJSONObject(i);
							Order order = new Order();
							// The keys must match the server's spelling exactly, for example
							// scoreoderid and goodprcie, or getString throws.
							order.setId(object.getString("scoreoderid"));
							order.setOrderno(object.getString("order_no"));
							order.setAdr(object.getString("getadr"));
							order.setBuyPhone(object.getString("getphone"));
							order.setBuyTime(object.getString("ordertime"));
							order.setLinkName(object.getString("getman"));
							order.setMoney(object.getString("ordermoney"));
							order.setType(object.getString("orderflag"));
							order.setBuySay(object.getString("buyerdesc"));
							order.setGoodname(object.getString("goodname"));
							order.setImageurl(object.getString("goodimage"));
							order.setScore(object.getString("goodprcie"));
							// orderflag fills both the type and the ordertype of the Order.
							order.setOrdertype(object.getString("orderflag"));
							order.setPaytype(object.getString("pay_flag"));
							order.setGoodcount(object.getString("goodnum"));
							order.setShopname(object.getString("supplier"));
							order.setExpress_name(object.getString("express_name"));
							order.setExpress_no(object.getString("express_no"));
							order.setSend_time(object.getString("send_time"));
							// "desc" is optional and defaults to an empty string. Every other key
							// is read with getString, which throws JSONException when the key is
							// missing. That exception lands in the catch below, after the list has
							// already been cleared, and the catch shows the rows read so far.
							if(object.has("desc")){
								order.setThyy(object.getString("desc"));
							}else{
								order.setThyy("");
							}
							list.add(order);
						}
						adapter.notifyDataSetChanged();
						list_new.setLoadCompleted();
						nomessage.setVisibility(View.GONE);
					} else {
						// On a non-success code the current rows stay in the adapter. The empty
						// view appears only when page is 1, so a later page that fails this way
						// keeps the earlier rows on screen.
						list_new.setLoadCompleted();
						if (page == 1) {
							nomessage.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Redraws whatever the list holds after the error, and ends the load-more
					// state so scrolling can trigger another load.
					adapter.notifyDataSetChanged();
					list_new.setLoadCompleted();
				} finally {
					// This runs on success, on a non-success code and on a parse error alike, so
					// the loading view is always hidden once a response arrives. A failed request
					// posts 101 instead, which does not reach this line.
					loadView.setVisibility(View.GONE);
				}

			} else if (msg.what == 101) {
				// Ends the load-more state so the user can trigger another load after a network
				// failure.
				list_new.setLoadCompleted();
				if (page > 1) {
					// Undoes the increment from loadMore so a retry asks for the same page. For
					// example, if page 3 fails, page drops to 2 and the next loadMore sets it back
					// to 3; page 1 is never lowered to 0.
					page--;
				}
				// Only the network failure path shows a toast. Parse errors and non-success codes
				// show none.
				ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
			}
		}
	};

}
