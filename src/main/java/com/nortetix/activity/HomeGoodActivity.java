/*
 * Shows a paged grid of goods for the cycle whose id arrives as the "homeid" intent extra, along
 * with up to three session slots that each show a start time and a live countdown. onResume resets
 * page to 1 and calls getDatas, which posts cycleid, page and limit to the server through OkHttp.
 * The OkHttp callback runs off the main thread, so it only forwards the body (what 100) or the
 * failure (what 101) to mHandler. mHandler then fills datas, refreshes the adapter and restarts
 * the slot timers on the main thread. The page counter, the datas list and the three timers are
 * shared between the load-more listener, the handler and the lifecycle methods.
 */
package com.nortetix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.HomeGoodAdapter;
import com.nortetix.entity.Good;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.TimeUtils;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class HomeGoodActivity extends AppCompatActivity implements View.OnClickListener {
	private TextView title;
	private TextView btn_one;
	private TextView btn_two;
	private ImageView back;
	/**
	 * SharedPreferences file that holds the "userid" and "token" entries read by this screen.
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	
	private AblGridView shopgood;
	private HomeGoodAdapter adapter;
	private MyApplication myApp = MyApplication.getInstance(); 
	/**
	 * The adapter is built on this same list, so the handler can clear or append to it and then
	 * call notifyDataSetChanged; the item click listener also indexes into it directly.
	 */
	private List<Good> datas = new ArrayList<Good>();
	private String userid;

	private TextView time1;
	private TextView time2;
	private TextView time3;
	private TextView djs1;
	private TextView djs2;
	private TextView djs3;

	/**
	 * One timer per session slot. They are kept as fields so that a newer reply can cancel the
	 * running timer before replacing it, and so that onDestroy can stop them.
	 */
	CountDownTimer countDownTimer;
	CountDownTimer countDownTimer2;
	CountDownTimer countDownTimer3;
    /**
     * page is 1-based and each request asks for limit (10) goods.
     */
    int page =1;
    int limit =10;
	SmartRefreshLayout mRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_good);
		Utils.fullScreen(this);
		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		userid = settings.getString("userid", "");
		title = (TextView) findViewById(R.id.title);
		title.setText("商品列表");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("新增");
		btn_one.setVisibility(View.GONE);
		
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		shopgood = (AblGridView) findViewById(R.id.shopgood);

		adapter = new HomeGoodAdapter(HomeGoodActivity.this, datas);
		shopgood.setAdapter(adapter);

		mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout_home);
		// Only load-more is enabled. The first page is reloaded from onResume instead of by
		// pull-to-refresh.
		mRefreshLayout.setEnableRefresh(false);
		mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// The page is raised before the request is sent, so page already names the page in
				// flight when the reply is parsed; a failed request lowers it again.
				page++;
				getDatas();
			}
		});
		shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				
				// The grid position matches the index in datas because the adapter shows that list
				// in order.
				bundle.putSerializable("good", datas.get(position));
				in.putExtras(bundle);
				// The cycle id is passed on unchanged so the detail screen works on the same
				// cycle.
				in.putExtra("homeid", getIntent().getStringExtra("homeid"));
				in.setClass(HomeGoodActivity.this, HomeGooddescActivity.class);
				// REORDER_TO_FRONT brings an existing detail activity in the task to the front
				// instead of stacking a second one.
				in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(in);
			}
		});

		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		time3 = (TextView) findViewById(R.id.time3);
		djs1 = (TextView) findViewById(R.id.djs1);
		djs2 = (TextView) findViewById(R.id.djs2);
		djs3 = (TextView) findViewById(R.id.djs3);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resetting to page 1 makes the next reply replace the list rather than append to it, so
		// returning to this screen always shows a fresh first page.
		page= 1;
		getDatas();
	}
	@Override
	protected void onDestroy() {
		// The session countdowns stop with the screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (countDownTimer2 != null) {
			countDownTimer2.cancel();
		}
		if (countDownTimer3 != null) {
			countDownTimer3.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to the main looper; every view update for a reply happens here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				try {
					System.out.println("--------------onResponse--------------"
							+ msg.obj.toString());
					String response = Utils.nullToempty(msg.obj.toString());
					JSONObject jsonresponse = new JSONObject(response);
					// A code of "0" means success. Any other code shows the server's "messgin"
					// text as a toast and leaves the list and timers untouched.
					if (jsonresponse.getString("code").equals("0")) {
                        JSONArray jsonArray = jsonresponse.getJSONArray("data");
						// Page 1 replaces the list and later pages append to it. For example,
						// after page 1 has loaded 10 goods, page 2 adds up to 10 more behind them.
						if(page==1){
							datas.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Good good = new Good();
							good.setId(json.getString("goodinfoid"));
							good.setName(json.getString("goodname"));
							good.setPrice(json.getString("saleprice"));
							good.setUrl(json.getString("goodimage"));
							good.setPostpfice(json.getString("postpfice"));
							good.setGoodBarCode(json.getString("goodbarcode"));
							good.setGoodStandard(json.getString("goodstandard"));
							good.setSupplierid(json.getString("supplierid"));
							good.setOKNum(json.getString("storenum"));
							good.setFirstprice(json.getString("marketprice"));
							// goodstandard feeds both the standard and the spec field.
							good.setSpec(json.getString("goodstandard"));
							good.setHomeid(getIntent().getStringExtra("homeid"));
							// Every good starts with a count of "1".
							good.setCount("1");
							
							datas.add(good);
						}
						adapter.notifyDataSetChanged();

						// 解析各场次的开始/结束时间并启动倒计时
						Date nowTime = new Date(); //获当前时间
						// The slot label pairs today's month and day from this format with the
						// hour and minute of prebegindate, not with that field's own date.
						SimpleDateFormat sdfc = new SimpleDateFormat("MM/dd日");
						JSONArray listres = jsonresponse.getJSONArray("turnset");
						for (int i = 0; i <listres.length(); i++) {
							JSONObject json = listres.getJSONObject(i);
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
							String currentTime = df.format(new Date());
							// prebegindate must contain a space followed by an H:M:S time. For
							// example, a time part of "10:30:00" yields ["10","30","00"] and a
							// label ending in " 10:30". Without that space, indexing throws, and
							// the catch below skips the remaining slots.
							String[]arrayen = json.getString("prebegindate").split(" ")[1].split(":");
							// Only the first three turnset entries are used; any further entries
							// are ignored.
							if(i==0){
								djs1.setText(sdfc.format(nowTime)+" "+arrayen[0]+":"+arrayen[1]);
								// The old timer is cancelled before the ended check, so a slot
								// that has now ended stops its previous countdown too.
								if (countDownTimer!= null) {
									countDownTimer.cancel();
								}
								// When compareDate(realenddate, now) holds, the slot is marked
								// ended in red, no timer is started, and the loop moves on to the
								// next entry.
								if(Utils.compareDate(json.getString("realenddate"),currentTime)) {
									time1.setText("已结束");
									time1.setTextColor(getResources().getColor(R.color.red));
									continue;
								}

								// When compareDate(now, prebegindate) holds, the timer counts down
								// to the start. Otherwise it counts down to realenddate.
								if (Utils.compareDate(currentTime, json.getString("prebegindate"))) {
									time1.setTextColor(getResources().getColor(R.color.green));
							
									// between is the value from stringToLong minus the current
									// time in milliseconds. For example, 90000 gives a 90-second
									// countdown that refreshes the label every 1000 ms.
									long between =Utils.stringToLong(json.getString("prebegindate"))-System.currentTimeMillis();
							
									countDownTimer = new CountDownTimer(between, 1000){
										@Override
										public void onTick(long millisUntilFinished) {
											time1.setText("距开始:"+TimeUtils.getCountTimeByLong(millisUntilFinished));
								
										}
										@Override
										public void onFinish() {
											// Only the text changes here. No end countdown follows
											// until a later reply rebuilds this slot.
											time1.setText("进行中");
										}
									}.start();
								}else{
									time1.setTextColor(getResources().getColor(R.color.huang));
									// Same calculation as above, but measured to realenddate.
									long between =Utils.stringToLong(json.getString("realenddate"))-System.currentTimeMillis();
									countDownTimer = new CountDownTimer(between, 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											time1.setText("距结束:"+TimeUtils.getCountTimeByLong(millisUntilFinished));
											

										}


										@Override
										public void onFinish() {
											time1.setText("已结束");
										}


									}.start();
								}
							}else if(i==1){
								// Slot 2 repeats the slot-1 logic using djs2, time2 and
								// countDownTimer2.
								djs2.setText(sdfc.format(nowTime)+" "+arrayen[0]+":"+arrayen[1]);
								if (countDownTimer2!= null) {
									countDownTimer2.cancel();
								}
								if(Utils.compareDate(json.getString("realenddate"),currentTime)) {
									time2.setText("已结束");
									time2.setTextColor(getResources().getColor(R.color.red));
									continue;
								}
								if (Utils.compareDate(currentTime, json.getString("prebegindate"))) {
									time2.setTextColor(getResources().getColor(R.color.green));
									long between = Utils.stringToLong(json.getString("prebegindate"))-System.currentTimeMillis();
									countDownTimer2 = new CountDownTimer(between, 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											time2.setText("距开始:"+TimeUtils.getCountTimeByLong(millisUntilFinished));
						
										}
										
										
										@Override
										public void onFinish() {
											time2.setText("进行中");
										}
										
										
									}.start();
								}else{
									time2.setTextColor(getResources().getColor(R.color.huang));
									long between = Utils.stringToLong(json.getString("realenddate"))-System.currentTimeMillis();
									countDownTimer2 = new CountDownTimer(between, 1000) {
										
										@Override
										public void onTick(long millisUntilFinished) {
											
											time2.setText("距结束:"+TimeUtils.getCountTimeByLong(millisUntilFinished));
											
											
										}


										@Override
										public void onFinish() {
											time2.setText("已结束");
										}
										
										
									}.start();
								
								}
							}else if(i==2){
								// Slot 3 repeats the same logic using djs3, time3 and
								// countDownTimer3.
								djs3.setText(sdfc.format(nowTime)+" "+arrayen[0]+":"+arrayen[1]);
								if (countDownTimer3!= null) {
									countDownTimer3.cancel();
								}
								if(Utils.compareDate(json.getString("realenddate"),currentTime)) {
									time3.setText("已结束");
									time3.setTextColor(getResources().getColor(R.color.red));
									continue;
								}
								if (Utils.compareDate(currentTime, json.getString("prebegindate"))) {
									time3.setTextColor(getResources().getColor(R.color.green));
							
									long between = Utils.stringToLong(json.getString("prebegindate"))-System.currentTimeMillis();
									countDownTimer3 = new CountDownTimer(between, 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											time3.setText("距开始:"+TimeUtils.getCountTimeByLong(millisUntilFinished));
						
										}
										@Override
										public void onFinish() {
											time3.setText("进行中");
										}
										
										
									}.start();
								}else{
									time3.setTextColor(getResources().getColor(R.color.huang));
									long between = Utils.stringToLong(json.getString("realenddate"))-System.currentTimeMillis();
									countDownTimer3 = new CountDownTimer(between, 1000) {
										
										@Override
										public void onTick(long millisUntilFinished) {
											
											time3.setText("距结束:"+TimeUtils.getCountTimeByLong(millisUntilFinished));
											
											
										}


										@Override
										public void onFinish() {
											time3.setText("已结束");
										}
										
										
									}.start();
								
								}
							}
						}
					} else {
						ToastUtil.show(getApplicationContext(),
								jsonresponse.getString("messgin"));
					}
				} catch (Exception e) {
					// A missing key or malformed JSON lands here. Goods and slots processed before
					// the error stay as they are.
					e.printStackTrace();

				}finally {
					// Runs on every path through case 100, so the load-more spinner always stops.
					mRefreshLayout.finishLoadmore(true);
				}
				break;
			case 101:
				// On a network failure the page is stepped back so the next load-more asks for the
				// same page again; page never drops below 1.
				mRefreshLayout.finishLoadmore(false);
				if (page > 1) {
					page--;
				}
				ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		userid = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userid",
				"");
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	private void getDatas() {
		// The base URL comes from the application object and the cyclegood path is appended to it.
		String URL = myApp.getNewURL() + HttpToPc.cyclegood;
		Map<String, String> map = new HashMap<String, String>();
		map.put("cycleid", getIntent().getStringExtra("homeid"));
		map.put("page", ""+page);
		map.put("limit", ""+limit);
		// The usertoken header value is read from the "token" preference into the userid field; it
		// is an empty string when nothing is stored.
		userid = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE).getString("token", "");
		FormBody.Builder builder = new FormBody.Builder();
		// HashMap iteration order is unspecified, so the order of the form fields is not fixed.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Log.i("参数:", entry.getKey() +":"+ entry.getValue());
			builder.add(entry.getKey(),entry.getValue().toString());
		}
		FormBody body = builder.build();
		final Request request = new Request.Builder().post(body)
				.url(URL)
				.addHeader("usertoken",userid)
				.build();
		// enqueue returns immediately and the callbacks run on an OkHttp worker thread, so they
		// must not touch views directly.
		new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------"
						+ e.toString());
				mHandler.sendEmptyMessage(101);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Message msg = new Message();
				msg.what = 100;
				// OkHttp calls onResponse for any HTTP status, so error pages are also passed as
				// what 100 and fail JSON parsing in the handler.
				msg.obj = response.body().string();
				mHandler.sendMessage(msg);
			}
		});
	}


}
