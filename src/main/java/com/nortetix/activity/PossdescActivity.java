/*
 * Shows a web page full-screen: the URL arrives in the "trailUrl" intent extra and is loaded into
 * a single-column WebView, with the title bar's two extra buttons hidden and the back icon
 * finishing the activity.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.MyApplication;
import com.nortetix.unit.Utils;

public class PossdescActivity extends AppCompatActivity implements View.OnClickListener {
	private TextView title, btn_one, btn_two;
	private ImageView back;
    private WebView new_web;
	private MyApplication myApp = MyApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_possdesc);
		Utils.fullScreen(this);
		// Hands this activity to MyApplication.addActivity, the same call each activity in these
		// files makes when it is created.
		myApp.addActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("位置详情");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("新增");
		btn_one.setVisibility(View.GONE);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
        new_web = (WebView) findViewById(R.id.new_web);
        WebSettings settings = new_web.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //单列显示
        String url = getIntent().getStringExtra("trailUrl");
        System.out.println(url);
		//访问网址
		new_web.loadUrl(url);
		// Links tapped inside the page load into this same WebView; returning true tells the
		// WebView the URL is already handled, so it is not passed to another app.
		new_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}

	}
}
