/*
 * Shows the performance entries of one cycle, whose id arrives as the cycleid Intent extra.
 * onCreate sets up the header and calls init, which binds LogTabAdapter to the shared list and
 * makes the first setData request. The list's load-more callback waits one second, raises page and
 * calls setData again. Each reply goes to mHandler3 on the UI thread, which rebuilds list from the
 * data array and refreshes the adapter.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.LogTabAdapter;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogDesc extends AppCompatActivity {

	private static final String PREFS_NAME = "MyUserInfo";

	private MyApplication myApp = MyApplication.getInstance();


	private TextView title;
	private TextView btn_one;
	private TextView btn_two;
	private ImageView back;

	private LoadingView loadView;
	private LinearLayout nomessage;
	private LogTabAdapter adapter;
	private LoadMoreListView list_new;
	/**
	 * Shared with the adapter, so it is changed in place and each change is followed by
	 * notifyDataSetChanged.
	 */
	List<Log> list = new ArrayList<>();
	/**
	 * Starts at 1 and is raised only by loadMore. setData does not send it, and mHandler3 uses it
	 * only to decide whether to show the empty view.
	 */
	int page = 1;
	private String type="";
	private String types="";



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_desc);
		Utils.fullScreen(this);
		myApp.addActivity(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("详情");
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
		init();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return true;
	}

	private void init(){

		list_new = findViewById(R.id.list_new);
		list_new.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onloadMore() {
				loadMore();
			}
		});
		nomessage = (LinearLayout) findViewById(R.id.nomessage);
		loadView = (LoadingView) findViewById(R.id.loadView);
		loadView.setLoadingText("加载中...");
		adapter = new LogTabAdapter(LogDesc.this, list);
		list_new.setAdapter(adapter);
		loadView.setVisibility(View.GONE);
		setData();
	}
	private void loadMore(){
		// The 1000 ms delay runs on a Handler created on the UI thread, so page++ and setData
		// happen there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				setData();
			}
		}, 1000);
	}
	private void setData() {
		Map<String, String> params = new HashMap<String, String>();
		String NewUrl = myApp.getNewURL() + HttpToPc.mem_yj_cache_log;
		params.put("cycleid", getIntent().getStringExtra("cycleid"));
		params.put("timestamp", System.currentTimeMillis() / 1000 + "");
		// The sign covers cycleid and timestamp because it is computed before it is put.
		params.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng()));
		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE);
		String accessToken = sharedPreferences.getString("token", "");
		final FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue().toString());
		}
		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().post(requestBody).url(NewUrl).addHeader("usertoken",accessToken).build();
		//建立连接
		HTTPSUtils httpsUtils = new HTTPSUtils(this);
		//请求加入调度
		Call call = httpsUtils.getInstance().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				System.out.println("--------------onFailure--------------"+e.toString());
			}

			@Override
			public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 100;
				// Hands the raw body to mHandler3 so the list and views change on the UI thread.
				// On failure nothing is sent, so the list stays as it is.
				mHandler3.sendMessage(msg);
			}
		});
	}
	private Handler mHandler3 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					String content = Utils.nullToempty(msg.obj.toString());
					System.out.println(content);
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Cleared before refilling, so each successful reply replaces the whole
						// list; an empty data array leaves it empty while nomessage is still
						// hidden.
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Log log = new Log();
							log.setOper_type("业绩  ");
							// For example, nickname "A" and fromphone "138" give "来自:A【138】". A
							// missing key throws, which leaves the list partly filled and
							// unrefreshed, and the finally block only hides loadView.
							log.setOutDesc("来自:"+json.getString("nickname")+"【"+json.getString("fromphone")+"】");
							log.setOper_date("");
							log.setScore(json.getString("yf_yj"));
							log.setDesc("");
							list.add(log);
						}
						adapter.notifyDataSetChanged();
						list_new.setLoadCompleted();
						nomessage.setVisibility(View.GONE);
					} else {
						list_new.setLoadCompleted();
						// A non-zero code shows the empty view only on the first page; after a
						// load-more the rows already shown stay.
						if(page==1){
							nomessage.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					loadView.setVisibility(View.GONE);
				}
			}
		}
	};

}
