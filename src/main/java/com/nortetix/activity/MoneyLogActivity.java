/*
 * Shows the signed-in user's money log as a paged list that can be filtered by operation type,
 * loading each page from a signed form POST. onResume, every filter tab and the list's load-more
 * hook set page and types, then call show_button, which builds and enqueues the request off the
 * main thread. The OkHttp callback passes the raw body to mHandler1, tagged with the page it asked
 * for and a request sequence number. mHandler1 parses the rows into logList and refreshes the
 * adapter. page, types and logSeq are shared state that each request reads at the moment it is
 * built.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.AllLogAdapter;
import com.nortetix.entity.Log;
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyLogActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String PREFS_NAME = "MyUserInfo";
	/**
	 * Backing list handed to the adapter at construction; mHandler1 clears or appends to it and
	 * then calls notifyDataSetChanged.
	 */
	private List<Log> logList = new ArrayList<Log>();
    private AllLogAdapter adapter;
	private MyApplication myApp = MyApplication.getInstance();
    private TextView title, btn_one,btn_two;
	private ImageView back;
	private TextView rgxd,lljl,cpbt,xfbt,fxsy,ycj,yhcz,all;
    /**
     * One-based page number: set to 1 by onResume and each filter tab, raised by loadMore, and
     * lowered by one after a network failure.
     */
    int page = 1;
    /**
     * Rows asked for per page, sent as the "limit" parameter.
     */
    int limit=20;
	/** Counts log requests; mHandler1 places only the reply to the latest one (its arg2). */
	int logSeq = 0;
	private LoadingView loadView;
    private LoadMoreListView list;
	private LinearLayout nomessage;
	/**
	 * Sent as oper_type; the empty string is what the "all" tab sets.
	 */
	private String userid,types="";
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zrrz_new);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();

		}
		Utils.fullScreen(this);

		myApp.addActivity(this);

        // The same "MyUserInfo" file also holds the token read in show_button.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = settings.getString("userid", "");

		title = (TextView) findViewById(R.id.title);
		title.setText("明细");

		btn_one=(TextView) findViewById(R.id.btn_one);
		btn_one.setVisibility(View.GONE);
		btn_two=(TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);


		fxsy = (TextView) findViewById(R.id.fxsy);
		fxsy.setOnClickListener(this);
		lljl = (TextView) findViewById(R.id.lljl);
		lljl.setOnClickListener(this);
		xfbt = (TextView) findViewById(R.id.xfbt);
		xfbt.setOnClickListener(this);
		cpbt = (TextView) findViewById(R.id.cpbt);
		cpbt.setOnClickListener(this);
		rgxd = (TextView) findViewById(R.id.rgxd);
		rgxd.setOnClickListener(this);
		yhcz = (TextView) findViewById(R.id.yhcz);
		yhcz.setOnClickListener(this);
		all=(TextView) findViewById(R.id.all);
		all.setOnClickListener(this);
		ycj=(TextView) findViewById(R.id.ycj);
		ycj.setOnClickListener(this);

		list = (LoadMoreListView) findViewById(R.id.loglist);
		nomessage = (LinearLayout) findViewById(R.id.nomessage);
		loadView = (LoadingView) findViewById(R.id.loadView);
		loadView.setLoadingText("加载中...");

		adapter = new AllLogAdapter(this, logList);

        list.setAdapter(adapter);
        // The list calls this when the user scrolls to its end; mHandler1 calls setLoadCompleted
        // so the list can fire it again.
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
	}

	/**
	 * 加载更多数据
	 */
	private void loadMore(){
		Handler handler = new Handler();
		// page is raised inside the delayed runnable, so it changes only when the next request is
		// actually built one second later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=page+1;
				show_button();
			}
		},1000);

	}


	@Override
	public void onResume() {

		super.onResume();

		// onResume also runs right after onCreate, so this is the first load; on return it reloads
		// page 1 of whatever filter types still holds.
		page=1;
		show_button();

	}
	@Override
	public void onClick(View v) {
		// Each filter tab stores its label as the oper_type value and resets page to 1, so the
		// reply replaces the list instead of appending to it.
		switch (v.getId()) {

			case R.id.back:
				finish();
				break;
			case R.id.xfbt:
				types="消费补贴";
				page=1;
				show_button();
				break;
			case R.id.lljl:
				types="流量奖";
				page=1;
				show_button();
				break;
			case R.id.cpbt:
				types="产品补贴";
				page=1;
				show_button();
				break;
			case R.id.ycj:
				types="育成奖";
				page=1;
				show_button();
				break;
			case R.id.rgxd:
				types="认购下单";
				page=1;
				show_button();
				break;
			case R.id.fxsy:
				types="分享收益";
				page=1;
				show_button();
				break;

			case R.id.yhcz:
				types="用户充值";
				page=1;
				show_button();
				break;
            case R.id.all:
                types="";
                page=1;
                show_button();
                break;
			default:
				break;
		}

	}

    /**
     * 资金明细记录
     */
    private void show_button() {
        String url = myApp.getNewURL() + HttpToPc.memmoneylog_list;
        Map<String, String> param = new HashMap<String, String>();
        param.put("oper_type", types);
        param.put("page", page+"");
        param.put("limit", limit+"");
        // Unix time in seconds, part of the signed parameters.
        param.put("timestamp", System.currentTimeMillis()/1000+"");

        //传参：二次签名
        String key_sign=Utils.getSign(Utils.toUpperKey(param))+Utils.yanzheng();
        // The sign is computed from every parameter put before this line, so it never covers
        // itself or any parameter added later.
        param.put("sign",MD5.md5(key_sign));
		//获取缓存token
		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		String usertoken = sharedPreferences.getString("token", "");
		//通过form表单添加参数
		final FormBody.Builder builder = new FormBody.Builder();
		// Every entry, sign included, becomes a form field and is also written to the Android log.
		for (Map.Entry<String,String> indexs: param.entrySet()) {
			android.util.Log.i("参数:",indexs.getKey()+":"+indexs.getValue());
			builder.add(indexs.getKey() , indexs.getValue().toString());
		}
		FormBody body = builder.build();
		//创建一个Request
		final Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", usertoken).build();
		final HTTPSUtils httpsUtils=new HTTPSUtils(this);
		//new call
		Call call = httpsUtils.getInstance().newCall(request);
		// The page this request asks for, so that its reply is placed by it and not by a later page.
		final int sent = page;
		// Pre-increment gives each request a new number, and only the latest one is rendered. For
		// example, tapping one tab sends seq 5, and tapping another sends seq 6; if the reply for
		// 5 arrives last, arg2 5 differs from logSeq 6 and it is dropped.
		final int seq = ++logSeq;
		//请求加入调度
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("--------------onFailure--------------"+e.toString());
				// sendEmptyMessage sets only what, so the handler reads no page or sequence number
				// for a failure.
				mHandler1.sendEmptyMessage(101);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Message msg = new Message();
				// The whole body is read here on the worker thread, whatever the HTTP status;
				// success is decided later by the JSON "code" field.
				msg.obj = response.body().string();
				msg.arg1 = sent;
				msg.arg2 = seq;
				msg.what = 100;
				mHandler1.sendMessage(msg);
			}
		});
    }
    
    /**
     * Runs on the main thread, because the OkHttp callback runs on a worker thread and must not
     * touch views. Replies come as what == 100, failures as what == 101.
     */
    private Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply to an earlier request (a later page of the filter before the last tap) is
            // dropped, so it adds no rows of another filter.
            if (msg.what == 100 && msg.arg2 == logSeq) {
                // Non-JSON bodies or missing keys end up in this catch, which only prints the
                // error, leaving the list, the loading view and the load-more state unchanged.
                try {
                    JSONObject jso= new JSONObject(msg.obj.toString());
                    String codeStr=jso.getString("code");
                    // Only the string "0" counts as success; any other code goes to the else
                    // branch.
                    if(codeStr.equals("0")){
						nomessage.setVisibility(View.GONE);
                        // Page 1 replaces the list and later pages append to it, so every filter
                        // change and onResume must reset page to 1 before requesting. arg1 is the
                        // page that the reply is for.
                        if (msg.arg1 == 1) {
                            logList.clear();
                        }
                        JSONArray resultdata=jso.getJSONArray("data"); 
                        for(int i=0;i<resultdata.length();i++){
                        	JSONObject finds=resultdata.getJSONObject(i);
                        	Log logItem=new Log();
                        	logItem.setAfter_Score(finds.getString("after_moeny"));
                        	logItem.setBefore_Score(finds.getString("before_moeny"));
                        	logItem.setId(finds.getString("logid"));
							// For a JSON null, org.json's getString returns the text "null", so
							// such rows show the operation type alone.
							if(finds.getString("nickname").equals("null")){
								logItem.setOper_type(finds.getString("oper_type"));
							}else {
								logItem.setOper_type(finds.getString("oper_type") + " | " + finds.getString("nickname"));
							}
                        	logItem.setOutDesc(finds.getString("outdesc"));
							logItem.setOper_date(finds.getString("oper_date"));
							double after=Utils.convertToDouble(finds.getString("after_moeny"),0);
							double before=Utils.convertToDouble(finds.getString("before_moeny"),0);
							// The sign shown is chosen from the balance change, not from
							// oper_moeny itself. For example, before 100 and after 150 gives "+"
							// plus oper_moeny, while after 80 gives "-". Equal or unparsable
							// balances, which both become 0, also give "-".
							if(after-before>0){
								logItem.setScore("+"+finds.getString("oper_moeny"));
							}else {
								logItem.setScore("-"+finds.getString("oper_moeny"));
							}

							logList.add(logItem);
                        }
						adapter.notifyDataSetChanged();
						// Clears the list's loading state so the next scroll to the end can load
						// another page.
						list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                    }else{
                        // A non-zero code on page 1 empties the list and shows the empty view; on
                        // later pages the rows already shown are kept.
                        if (msg.arg1 == 1) {
                            logList.clear();
							nomessage.setVisibility(View.VISIBLE);
                        }
						adapter.notifyDataSetChanged();
						list.setLoadCompleted();
                        loadView.setVisibility(View.GONE);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 101) {
                list.setLoadCompleted();
                loadView.setVisibility(View.GONE);
                // Undoes loadMore's increment so the next load-more asks for the same page again:
                // a failed page 3 sets page to 2, and the next scroll asks for 3.
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };
	/**
	 * Returns defaultWeight for null or empty text and for anything Double.parseDouble rejects.
	 * For example, "12.5" gives 12.5, and "abc" with default 0 gives 0.
	 */
	public static double convertToDouble(String value, double defaultWeight){
		if(TextUtils.isEmpty(value))
			return defaultWeight;
		try{
			return Double.parseDouble(value);
		}catch(Exception e){
			return defaultWeight;
		}
	}
}
