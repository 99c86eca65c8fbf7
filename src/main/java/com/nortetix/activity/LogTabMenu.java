/*
 * Shows a paged list of '佣金' or '业绩' log entries for one cycle, chosen by the 'logtype' and
 * 'cycleid' Intent extras. The tab group sets a state filter, and the five category buttons set a
 * type filter. Each change resets the page and calls setData, which posts a signed form to one of
 * two endpoints. The response comes back on an OkHttp thread and is handed to mHandler3 on the
 * main thread, which rebuilds the shared list and refreshes the adapter.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nortetix.adapter.LogTabAdapter;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.MD5;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;
import com.nortetix.view.LoadMoreListView.OnLoadMoreListener;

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

public class LogTabMenu extends AppCompatActivity
{
	private ImageView back;
	private TextView title, btn_one, btn_two;
	private MyApplication myApp = MyApplication.getInstance();
	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Backing rows of the adapter, which holds this same list object, so it is changed in place
	 * (clear and add) followed by notifyDataSetChanged.
	 */
	List<Log> list = new ArrayList<Log>();
	private LoadMoreListView list_new;
	private LogTabAdapter adapter;
	private LoadingView loadView;
	private LinearLayout isshow;

	private LinearLayout nomessage;
	public RadioGroup radioGroup;
	RadioButton tab0, tab1, tab2, tab3;
	private TextView fxsy, llj, xfbt, cpbt, ycj;
	TextView line0, line1, line2, line3;
	/**
	 * Starts at 1, is reset to 1 by every tab or category choice and is raised by loadMore; in the
	 * response handler it only decides whether the empty view appears.
	 */
	int page = 1;
	/**
	 * Sent as the state field: empty for tab0, and "0", "1" or "2" for tab1 to tab3.
	 */
	private String state = "";
	/**
	 * Set by the category buttons and cleared on a tab change; it is sent as type only for the
	 * '佣金' log type.
	 */
	private String types = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_tab);
		Utils.fullScreen(LogTabMenu.this);
		myApp.addActivity(this);
		title = (TextView) findViewById(R.id.title);
		// The launching Intent must carry a 'logtype' extra, or equals is called on null and
		// throws; '佣金' picks one title and any other value picks the other.
		if (getIntent().getStringExtra("logtype").equals("佣金"))
		{
			title.setText("待发补贴");
		}
		else
		{
			title.setText("待发业绩");
		}

		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setVisibility(View.GONE);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		isshow = (LinearLayout) findViewById(R.id.isshow);
		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The category row is shown only for '佣金', the only request that sends a type field.
		if (getIntent().getStringExtra("logtype").equals("佣金"))
		{
			isshow.setVisibility(View.VISIBLE);
		}
		else
		{
			isshow.setVisibility(View.GONE);
		}

		// init must run first: it binds tab0-3 and line0-3, which the tab listener recolors, and
		// it issues the first request.
		init();
		clickevent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return true;
	}

	private void clickevent()
	{
		radioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				// Each case highlights its own tab text and underline, resets the rest, and
				// restarts at page 1 with types cleared.
				switch (checkedId)
				{
					case R.id.tab0 :
						tab0.setTextColor(getResources().getColor(R.color.ring_color));
						tab1.setTextColor(getResources().getColor(R.color.black));
						tab2.setTextColor(getResources().getColor(R.color.black));
						tab3.setTextColor(getResources().getColor(R.color.black));

						line0.setBackgroundColor(getResources().getColor(R.color.ring_color));
						line1.setBackgroundColor(getResources().getColor(R.color.bai));
						line2.setBackgroundColor(getResources().getColor(R.color.bai));
						line3.setBackgroundColor(getResources().getColor(R.color.bai));

						page = 1;
						state = "";
						types = "";
						setData();
						break;
					case R.id.tab1 :
						tab0.setTextColor(getResources().getColor(R.color.black));
						tab1.setTextColor(getResources().getColor(R.color.ring_color));
						tab2.setTextColor(getResources().getColor(R.color.black));
						tab3.setTextColor(getResources().getColor(R.color.black));

						line0.setBackgroundColor(getResources().getColor(R.color.bai));
						line1.setBackgroundColor(getResources().getColor(R.color.ring_color));
						line2.setBackgroundColor(getResources().getColor(R.color.bai));
						line3.setBackgroundColor(getResources().getColor(R.color.bai));

						page = 1;
						state = "0";
						types = "";
						setData();
						break;
					case R.id.tab2 :
						tab0.setTextColor(getResources().getColor(R.color.black));
						tab1.setTextColor(getResources().getColor(R.color.black));
						tab2.setTextColor(getResources().getColor(R.color.ring_color));
						tab3.setTextColor(getResources().getColor(R.color.black));

						line0.setBackgroundColor(getResources().getColor(R.color.bai));
						line1.setBackgroundColor(getResources().getColor(R.color.bai));
						line2.setBackgroundColor(getResources().getColor(R.color.ring_color));
						line3.setBackgroundColor(getResources().getColor(R.color.bai));

						// Example: choosing tab2 sends state "1" with an empty type and sets page
						// back to 1.
						page = 1;
						state = "1";
						types = "";
						setData();
						break;
					case R.id.tab3 :
						tab0.setTextColor(getResources().getColor(R.color.black));
						tab1.setTextColor(getResources().getColor(R.color.black));
						tab2.setTextColor(getResources().getColor(R.color.black));
						tab3.setTextColor(getResources().getColor(R.color.ring_color));

						line0.setBackgroundColor(getResources().getColor(R.color.bai));
						line1.setBackgroundColor(getResources().getColor(R.color.bai));
						line2.setBackgroundColor(getResources().getColor(R.color.bai));
						line3.setBackgroundColor(getResources().getColor(R.color.ring_color));

						page = 1;
						state = "2";
						types = "";
						setData();
						break;

				}
			}
		});
	}

	private void init()
	{
		tab0 = (RadioButton) findViewById(R.id.tab0);
		tab1 = (RadioButton) findViewById(R.id.tab1);
		tab2 = (RadioButton) findViewById(R.id.tab2);
		tab3 = (RadioButton) findViewById(R.id.tab3);

		line0 = (TextView) findViewById(R.id.line0);
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		line3 = (TextView) findViewById(R.id.line3);

		fxsy = (TextView) findViewById(R.id.fxsy);
		// The category buttons keep the current state, change only types, and refetch from page 1.
		fxsy.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				types = "分享收益";
				page = 1;
				setData();
			}
		});
		llj = (TextView) findViewById(R.id.llj);
		llj.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				types = "流量奖";
				page = 1;
				setData();
			}
		});
		xfbt = (TextView) findViewById(R.id.xfbt);
		xfbt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				types = "消费补贴";
				page = 1;
				setData();
			}
		});
		cpbt = (TextView) findViewById(R.id.cpbt);
		cpbt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				types = "产品补贴";
				page = 1;
				setData();
			}
		});
		ycj = (TextView) findViewById(R.id.ycj);
		ycj.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				types = "育成奖";
				page = 1;
				setData();
			}
		});

		list_new = (LoadMoreListView) findViewById(R.id.list_new);
		// Each load-more request from the list goes through loadMore's delayed page increment.
		list_new.setOnLoadMoreListener(new OnLoadMoreListener()
		{

			@Override
			public void onloadMore()
			{
				loadMore();
			}
		});
		list_new.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only '业绩' rows open the detail screen; position indexes list directly, and the
				// id there is the cycleid from the response.
				if (getIntent().getStringExtra("logtype").equals("业绩"))
				{
					Intent intent = new Intent();
					intent.putExtra("cycleid", list.get(position).getId());
					intent.setClass(LogTabMenu.this, LogDesc.class);
					startActivity(intent);
				}
			}
		});

		nomessage = (LinearLayout) findViewById(R.id.nomessage);
		loadView = (LoadingView) findViewById(R.id.loadView);
		loadView.setLoadingText("加载中...");

		// The adapter gets the same list that mHandler3 refills.
		adapter = new LogTabAdapter(LogTabMenu.this, list);
		list_new.setAdapter(adapter);

		// The loading view starts hidden; the response handler's finally block also hides it.
		loadView.setVisibility(View.GONE);

		setData();
	}

	private void loadMore()
	{
		// A Handler made here posts to the main thread, so after a 1000 ms delay page++ and
		// setData run on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{

				page++;
				setData();

			}
		}, 1000);
	}

	private void setData()
	{

		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		// '佣金' posts to mem_profit_cache with a type field; any other log type posts to
		// mem_yj_cache without one.
		if (getIntent().getStringExtra("logtype").equals("佣金"))
		{
			url = myApp.getNewURL() + HttpToPc.mem_profit_cache;
			map.put("type", types);
		}
		else
		{
			url = myApp.getNewURL() + HttpToPc.mem_yj_cache;
		}

		map.put("state", state);
		// The 'cycleid' extra must be present, because a null value fails when the form body is
		// built.
		map.put("cycleid", getIntent().getStringExtra("cycleid"));
		// Seconds, not milliseconds; for example, 12345678 ms becomes "12345".
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		// The sign is added last so it is computed over the other fields only, then combined with
		// Utils.yanzheng() and hashed with MD5.
		map.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(map)) + Utils.yanzheng()));

		final SharedPreferences customerInfo = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Sent as the usertoken header; an empty string if no token is stored.
		String token = customerInfo.getString("token", "");
		OkHttpClient mOkHttpClient = new HTTPSUtils(LogTabMenu.this).getInstance();
		FormBody.Builder builder = new FormBody.Builder();

		for (Map.Entry<String, String> entry : map.entrySet())
		{

			builder.add(entry.getKey(), entry.getValue().toString());

		}

		RequestBody formBody = builder.build();

		Request request = new Request.Builder().post(formBody).url(url).addHeader("usertoken", token).build();

		Call call = mOkHttpClient.newCall(request);

		// enqueue returns at once and runs the callbacks on an OkHttp worker thread, so no views
		// are touched here.
		call.enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{

				System.out.println("--------------onFailure--------------" + e.toString());
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException
			{

				Message msg = new Message();
				// The body is read on the worker thread and forwarded as what 100 to mHandler3,
				// which owns all view updates.
				msg.obj = response.body().string();
				msg.what = 100;
				mHandler3.sendMessage(msg);
			}
		});
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * on the UI thread; only what 100 is handled.
	 */
	private Handler mHandler3 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 100)
			{
				try
				{
					String jsonString = Utils.nullToempty(msg.obj.toString());

					System.out.println(jsonString);
					JSONObject jsonObjectAll = new JSONObject(jsonString);
					// A code of "0" means success: the rows from the data array replace the
					// current list.
					if (jsonObjectAll.getString("code").equals("0"))
					{
						JSONArray jsonArray = jsonObjectAll.getJSONArray("data");
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject data = jsonArray.getJSONObject(i);
							Log log = new Log();

							// The row shape depends on logtype, which is the same flag that chose
							// the endpoint in setData.
							if (getIntent().getStringExtra("logtype").equals("佣金"))
							{
								log.setOper_type(data.getString("type"));
								// For example, type '流量奖' gives only the area and cycle-number
								// text, while other types also append the nickname and fromphone
								// in brackets.
								if (data.getString("type").equals("流量奖") || (data.getString("type").equals("育成奖")))
								{
									log.setOutDesc("来自【" + data.getString("area") + "第" + data.getString("cyclenum") + "期】");
								}
								else
								{
									log.setOutDesc("来自【" + data.getString("area") + "第" + data.getString("cyclenum") + "期】"
											+ data.getString("nickname") + "【" + data.getString("fromphone") + "】");
								}
								log.setOper_date(data.getString("createdate"));
								log.setScore(data.getString("yf_money"));
								log.setDesc(data.getString("remarks"));
							}
							else
							{
								// '业绩' rows keep cycleid as the id for the item click, use an
								// empty date, and show a fixed prompt as the description.
								log.setId(data.getString("cycleid"));
								log.setOper_type("业绩");
								log.setOutDesc("来自【" + data.getString("area") + "第" + data.getString("cyclenum") + "期】");
								log.setOper_date("");
								log.setScore(data.getString("yf_yj"));
								log.setDesc("点击查看详情>>");
							}
							list.add(log);
						}
						adapter.notifyDataSetChanged();

						// Marks loading as finished so the list can ask for more again; the
						// failure branch does the same.
						list_new.setLoadCompleted();

						nomessage.setVisibility(View.GONE);
					}
					else
					{
						list_new.setLoadCompleted();
						// A non-zero code shows the empty view only on page 1; on later pages the
						// current rows stay visible.
						if (page == 1)
						{
							nomessage.setVisibility(View.VISIBLE);
						}
					}

				}
				catch (Exception e)
				{
					// A missing key or malformed JSON throws here and is only printed, and the
					// finally block still runs.
					e.printStackTrace();
				}
				finally
				{
					// Runs on success, on a non-zero code, and on a parse error alike.
					loadView.setVisibility(View.GONE);
				}
			}
		}

	};
}
