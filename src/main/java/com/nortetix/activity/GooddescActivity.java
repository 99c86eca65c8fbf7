/*
 * Shows one product passed in the launching Intent under "good", filling the header with its name,
 * prices, stock and spec, then posts its id to the product-info endpoint for an HTML description.
 * The OkHttp callback runs off the main thread, so it hands the raw body to mHandler as message
 * 100, which parses the JSON and loads the description into new_web. Tapping the buy label opens a
 * bottom popup where the user picks one spec and a quantity. Confirming writes both onto the same
 * Good instance and starts SytActivity with it.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.GoodTypeAdapter;
import com.nortetix.entity.Good;
import com.nortetix.entity.GoodType;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.AblGridView;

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

import org.json.JSONObject;

/**
 * 商品详情
 */
public class GooddescActivity extends AppCompatActivity implements
		View.OnClickListener {
	private MyApplication myApp = MyApplication.getInstance();
	private TextView title, btn_one, btn_two;
	private ImageView back1;
	private TextView goodname, price, show_name, storenum, postpfice, yuanjia ;
	private ImageView showimage;
	private LinearLayout gotoorder;
	private Good good;
	private WebView new_web;

	private static final String PREFS_NAME = "MyUserInfo";
	private PopupWindow mPopupWindow;
	private View bottomView;
	private ImageView delgood;
	private TextView count;
	private ImageView addgood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddesc);
		Utils.fullScreen(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("商品详情");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("新增");
		btn_one.setVisibility(View.GONE);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);

		back1 = (ImageView) findViewById(R.id.back1);
		back1.setOnClickListener(this);
		gotoorder = (LinearLayout) findViewById(R.id.gotoorder);
		gotoorder.setOnClickListener(this);
		goodname = (TextView) findViewById(R.id.goodname);
		price = (TextView) findViewById(R.id.price);
		showimage = (ImageView) findViewById(R.id.showimage);

		// Nothing checks for a missing extra, and the lines below and meminfo() dereference good
		// straight away, so the caller must supply a Good under "good".
		good = (Good) getIntent().getSerializableExtra("good");

		show_name = (TextView) findViewById(R.id.show_name);
		postpfice = (TextView) findViewById(R.id.postpfice);
		yuanjia = (TextView) findViewById(R.id.yuanjia);
		storenum = (TextView) findViewById(R.id.storenum);
		// The first price is drawn struck through, so it reads as the old price beside the sale
		// price set below.
		yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		show_name.setText("立即购买");
		storenum.setText("库存: "+good.getOKNum());
		show_name.setOnClickListener(this);

		price.setText("¥ " + good.getPrice());
		yuanjia.setText("价格 ¥ " + good.getFirstprice());
		
		// This header spec text is set once; showPop later overwrites good's goodStandard with the
		// chosen spec but does not refresh this label.
		postpfice.setText("规格："+good.getGoodStandard());
		goodname.setText(good.getName());

		Glide.with(this).load(good.getUrl()).into(showimage);

		new_web = (WebView) findViewById(R.id.new_web);
		// The popup layout is inflated once and reused by every showPop call, so the quantity in
		// its count view carries over between openings instead of resetting.
		bottomView = View.inflate(this, R.layout.activity_select1, null);
		// Called last so new_web is already bound when the asynchronous response reaches mHandler.
		meminfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 弹窗
	 */
	private void showPop() {
		// A new PopupWindow wraps the same bottomView on each call, and the lookups and listeners
		// below are re-applied each time.
		mPopupWindow = new PopupWindow(bottomView,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// A background drawable is set so that outside touches can dismiss the popup together with
		// setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// 设置屏幕的背景透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the whole activity window to half opacity while the popup is up; the dismiss
		// listener restores 1.0 on any dismissal path.
		lp.alpha = 0.5f; // 0.0-1.0
		getWindow().setAttributes(lp);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle);
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);
		ImageView goodImage = (ImageView) bottomView
				.findViewById(R.id.goodurl);
		Glide.with(this).load(good.getUrl()).into(goodImage);
		TextView price = (TextView) bottomView.findViewById(R.id.price);
		price.setText(good.getPrice());
		
		
		AblGridView shopGood = (AblGridView) bottomView.findViewById(R.id.shopgood);
		List<GoodType> goodTypeList = new ArrayList<GoodType>();
		// Spec strings are "&"-separated, e.g. "S&M&L" gives three entries with ids "0", "1", "2",
		// only the first marked "是" (selected). A spec without "&" becomes a single selected
		// entry, even when it is empty.
		if (good.getSpec().contains("&")) {
			String[] specs = good.getSpec().split("&");
			for (int i = 0; i < specs.length; i++) {
				GoodType goodType = new GoodType();
				goodType.setId(i+"");
				goodType.setGoodtype(specs[i]);
				if(i == 0){
					goodType.setIsshow("是");
				}else{
					goodType.setIsshow("否");
				}
				goodTypeList.add(goodType);
			}
		}else{
			GoodType goodType = new GoodType();
			goodType.setId("0");
			goodType.setGoodtype(good.getSpec());
			goodType.setIsshow("是");
			goodTypeList.add(goodType);
		}
		
		// Preselects the first spec on the Good, so buying without tapping a spec still sends one.
		good.setGoodStandard(goodTypeList.get(0).getGoodtype());
		final GoodTypeAdapter goodTypeAdapter = new GoodTypeAdapter(this, goodTypeList);
		shopGood.setAdapter(goodTypeAdapter);
		shopGood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps exactly one entry marked "是": the tapped position is set and every other
				// entry cleared, then the adapter redraws from the updated list.
				for(int i  =0 ;i< goodTypeList.size();i++){
					if(i == position){
						goodTypeList.get(i).setIsshow("是");
					}else{
						goodTypeList.get(i).setIsshow("否");
					}
				}
				good.setGoodStandard(goodTypeList.get(position).getGoodtype());
				goodTypeAdapter.notifyDataSetChanged();
				
			}
		});
		
		
		// Both quantity buttons route to the activity's onClick, which reads and writes the shared
		// count field assigned here.
		delgood = (ImageView) bottomView.findViewById(R.id.delgood);
		delgood.setOnClickListener(this);
		addgood = (ImageView) bottomView.findViewById(R.id.addgood);
		addgood.setOnClickListener(this);
		count = (TextView) bottomView.findViewById(R.id.count);
		TextView gotoorder = (TextView) bottomView.findViewById(R.id.gotoorder);
		gotoorder.setText("立即购买");
		gotoorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quantity is read from the popup's count text only at confirmation, after any
				// +/- taps.
				good.setCount(count.getText().toString());
			
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("good", good);  
				intent.putExtras(bundle);
				// Passes the current Unix time in seconds as a string, e.g. 1700000000123 ms
				// becomes "1700000000".
				intent.putExtra("time", ""+System.currentTimeMillis()/1000);
				intent.setClass(GooddescActivity.this, SytActivity.class);
				// Brings an existing SytActivity instance in this task to the front rather than
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
				mPopupWindow.dismiss();
			}
		});

		ImageView del = (ImageView) bottomView.findViewById(R.id.del);
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back1:
			finish();
			break;
		case R.id.show_name://立即购买
			showPop();
			break;
		case R.id.delgood:
			// Parses the count with 0 passed as the fallback; values below 2 clamp to 1, so "3"
			// becomes "2" while "1" or "0" become "1".
			int num = Utils.convertToInt(count.getText().toString(), 0);
			if (num < 2) {
				count.setText("1");
			} else {
				num--;
				count.setText("" + num);
			}
			break;
		case R.id.addgood:
			// Increments without an upper bound; nothing here compares the quantity with the stock
			// shown in the header.
			int num1 = Utils.convertToInt(count.getText().toString(), 0);
			num1++;
			count.setText("" + num1);
			break;
		}
	}

	/**
	 * Posts goodinfoid as a form field with the stored token in the usertoken header; with no
	 * saved token the header is sent empty.
	 */
	private void meminfo() {

		String serviceURL = myApp.getNewURL() + HttpToPc.good_info;
		Map<String,String> param=new HashMap();
		param.put("goodinfoid", good.getId());
		String token = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("token", "");
		FormBody.Builder builder=new FormBody.Builder();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			Log.i("参数:",entry.getKey()+":"+entry.getValue());
			builder.add(entry.getKey(), entry.getValue().toString());
		}
		FormBody formBody=builder.build();
		Request request = new Request.Builder().post(formBody).url(serviceURL).addHeader("usertoken", token)
				.build();
		HTTPSUtils utils=new HTTPSUtils(this);
		// The request runs asynchronously; onFailure only logs, leaving the page with just the
		// header data and no description.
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
				// The body is read on OkHttp's worker thread and only the string crosses to the
				// main thread through the Handler.
				msg.obj = response.body().string();
				msg.what = 100;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, which is
	 * the main thread, so WebView and toast calls here are on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: {

				try {
					String result = Utils.nullToempty(msg.obj.toString());
					JSONObject object = new JSONObject(result);
					System.out.println(result);
					// Code "0" means success; any other code shows the server's messgin text as a
					// toast. A missing key makes getString throw, which the catch below only
					// prints.
					String code = object.getString("code");
					String messgin = object.getString("messgin");
					if (code.equals("0")) {
						// 把WebView的客户端设为自己，当再次点击一个网页中的链接的时候，
						// 依然在自己的WebView中显示网页
						new_web.setWebViewClient(new WebViewClient() {
							// 重写WebViewClient类里面的shouldOverrideUrlLoading方法，参数url就是我们点击的那个超链接地址
							// 这个方法的返回值是boolean, return true表示拦截loadUrl()方法，false表示不拦截；
							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								// Loads every clicked link inside the same WebView and returns
								// true so the system does not hand it elsewhere.
								view.loadUrl(url);
								return true;
							}
						});

						JSONObject dataobj = object.getJSONObject("data");
						String str = dataobj.getString("goodcontent");
						System.out.println("str=" + str);

						// 添加上自适应屏幕的格式代码
						String head = "<style>\n" + "img{\n"
								+ " max-width:100%;\n" + "height:auto\n"
								+ "}\n" + "</style>";
						str = head + str;

						new_web.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
					} else {

						ToastUtil.show(getApplicationContext(), messgin);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			}
		};
	};
}
