/*
 * Builds the main tabbed screen: a TabHost with four tabs, each backed by an activity, driven by a
 * RadioGroup of five buttons rather than by the host's own indicators. onCreate loads ten icon
 * drawables once, then init binds the buttons and adds the tabs, then clickevent installs the
 * check listener that reads those fields. On each check change the listener repaints every
 * button's top icon and text colour so that only the checked one looks highlighted. It then
 * selects a tab by its tag string.
 */
package com.nortetix.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.nortetix.Application.MyApplication;
import com.nortetix.unit.Utils;

public class TabMenu extends TabActivity {

	private String mytoken = "";
	/**
	 * Top icons, loaded once in onCreate and reused by every check change. In the listener each
	 * button has a plain/highlighted pair: button0 uses 3/7, button1 1/5, button2 4/8, button3
	 * 2/6, button4 9/10.
	 */
	Drawable drawable1;
	Drawable drawable2;
	Drawable drawable3;
	Drawable drawable4;
	Drawable drawable5;
	Drawable drawable6;
	Drawable drawable7;
	Drawable drawable8;
	Drawable drawable9;
	Drawable drawable10;

	/**
	 * Each string is both the tag given to newTabSpec and the indicator label, and
	 * setCurrentTabByTag looks tabs up by exact match, so a tag in the listener must equal the one
	 * used in init.
	 */
	public static final String TAB_SHOP = "订单";
	public static final String TAB_Rc = "群聊";
	public static final String TAB_KEHU = "客户";
	public static final String TAB_ABOUT = "商品";
	public static final String TAB_PAGE = "我的";

	/**
	 * Static and public, so the reference can be reached without a TabMenu instance and stays set
	 * after the activity is gone; init reassigns it on each onCreate.
	 */
	public static RadioButton radio_button0;
	RadioButton radio_button1;
	RadioButton radio_button2;
	RadioButton radio_button3;
	RadioButton radio_button4;
	public RadioGroup radioGroup;

	/**
	 * The same preferences file name is opened by TelephonechargesActivity, so both screens share
	 * one store.
	 */
	private static final String PREFS_NAME = "MyUserInfo";

	private MyApplication myApp = MyApplication.getInstance();
	/**
	 * Assigned in init and dereferenced by the check listener, so it must be set before any button
	 * is checked.
	 */
	public TabHost mth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede init and clickevent, whose findViewById and getTabHost calls look up views
		// in this layout.
		setContentView(R.layout.activity_tab_menu);
		Utils.fullScreen(this);

		myApp.addActivity(this);

		// Fetching all ten icons here lets the listener swap them without going back to resources
		// on every tap.
		drawable1 = this.getResources().getDrawable(R.mipmap.icon_1_n);// 获取图片
		drawable2 = this.getResources().getDrawable(R.mipmap.icon_2_n);
		drawable3 = this.getResources().getDrawable(R.mipmap.icon_3_n);
		drawable4 = this.getResources().getDrawable(R.mipmap.icon_4_n);
		drawable5 = this.getResources().getDrawable(R.mipmap.icon_5_n);
		drawable6 = this.getResources().getDrawable(R.mipmap.icon_6_n);
		drawable7 = this.getResources().getDrawable(R.mipmap.icon_7_n);
		drawable8 = this.getResources().getDrawable(R.mipmap.icon_8_n);
		drawable9 = this.getResources().getDrawable(R.mipmap.icon_9_n);
		drawable10 = this.getResources().getDrawable(R.mipmap.icon_10_n);

		// init runs first because the listener installed by clickevent reads the buttons and mth
		// that init assigns.
		init();
		clickevent();

	}

	/**
	 * Returning true lets the inflated menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return true;
	}

	private void clickevent() {
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every branch rewrites the icon and text colour of all five buttons, not just the
				// old and new choice, so the result does not depend on what was checked before;
				// the deprecation warning suppressed above is for getColor(int).
				switch (checkedId) {
				// Worked case: checking button0 gives it drawable7 and tab_ring_color, gives
				// buttons 1 to 4 drawables 1, 4, 2 and 9 in tab_color, and shows TAB_ABOUT, the
				// tab init selects at start.
				case R.id.radio_button0:
					radio_button0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable7, null, null);
					radio_button3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
					radio_button0.setTextColor(getResources().getColor(R.color.tab_ring_color));
					radio_button3.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button2.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable4, null, null);
					radio_button1.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);
					radio_button4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable9, null, null);
					radio_button4.setTextColor(getResources().getColor(R.color.tab_color));

					mth.setCurrentTabByTag(TAB_ABOUT);

					break;
				// Button1 shows TAB_SHOP, the second tab added in init.
				case R.id.radio_button1:
					radio_button0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
					radio_button3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
					radio_button0.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button3.setTextColor(getResources().getColor(R.color.tab_color));

					radio_button1.setTextColor(getResources().getColor(R.color.tab_ring_color));
					radio_button1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable5, null, null);

					radio_button2.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable4, null, null);

					radio_button4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable9, null, null);
					radio_button4.setTextColor(getResources().getColor(R.color.tab_color));

					mth.setCurrentTabByTag(TAB_SHOP);
					break;
				// Button2 shows TAB_KEHU, the third tab added in init.
				case R.id.radio_button2:
					radio_button0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
					radio_button2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable8, null, null);
					radio_button3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
					radio_button0.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button2.setTextColor(getResources().getColor(R.color.tab_ring_color));
					radio_button3.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button1.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);

					radio_button4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable9, null, null);
					radio_button4.setTextColor(getResources().getColor(R.color.tab_color));

					mth.setCurrentTabByTag(TAB_KEHU);
					break;
				// Button3 shows TAB_PAGE, the fourth tab added in init.
				case R.id.radio_button3:
					radio_button0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
					radio_button3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable6, null, null);
					radio_button0.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button3.setTextColor(getResources().getColor(R.color.tab_ring_color));
					radio_button2.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable4, null, null);
					radio_button1.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);

					radio_button4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable9, null, null);
					radio_button4.setTextColor(getResources().getColor(R.color.tab_color));

					mth.setCurrentTabByTag(TAB_PAGE);
					break;
				case R.id.radio_button4:
					radio_button0.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
					radio_button3.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
					radio_button0.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button3.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button2.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button2.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable4, null, null);
					radio_button1.setTextColor(getResources().getColor(R.color.tab_color));
					radio_button1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);
					radio_button4.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable10, null, null);
					radio_button4.setTextColor(getResources().getColor(R.color.tab_ring_color));
					mth.setCurrentTabByTag(TAB_Rc);
					break;
				}
			}
		});

	}

	/**
	 * Tabs are added in the order TAB_ABOUT, TAB_SHOP, TAB_KEHU, TAB_PAGE, so tab indexes 0 to 3
	 * follow that order.
	 */
	private void init() {
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		radio_button4 = (RadioButton) findViewById(R.id.radio_button4);

		Intent intent;
		mth = getTabHost();

		TabHost.TabSpec about;
		// Each tab gets a fresh Intent, since its TabSpec keeps the Intent it was given to launch
		// the tab's content.
		intent = new Intent();
		about = mth.newTabSpec(TAB_ABOUT).setIndicator(TAB_ABOUT);
		intent.setClass(this, HealthyActivity.class);
		about.setContent(intent);
		this.mth.addTab(about);

		TabHost.TabSpec shop;
		intent = new Intent();
		shop = mth.newTabSpec(TAB_SHOP).setIndicator(TAB_SHOP);
		intent.setClass(this, HomeActivity.class);
		shop.setContent(intent);
		this.mth.addTab(shop);

		TabHost.TabSpec kehu;
		intent = new Intent();
		kehu = mth.newTabSpec(TAB_KEHU).setIndicator(TAB_KEHU);
		intent.setClass(this, LeftMoneyGoodActivity.class);
		kehu.setContent(intent);
		this.mth.addTab(kehu);

		TabHost.TabSpec page;
		page = mth.newTabSpec(TAB_PAGE).setIndicator(TAB_PAGE);
		// The two-argument constructor sets the target class in one step, the same effect as the
		// setClass form used for the other tabs.
		intent = new Intent(this, MyActivity.class);
		page.setContent(intent);
		this.mth.addTab(page);

		// Index 0 is TAB_ABOUT; this call checks no radio button and changes no icon.
		mth.setCurrentTab(0);

	}

	/**
	 * Stores data under the key readtlid; commit writes synchronously and its boolean result is
	 * not checked.
	 */
	public void SaveUserDate1(String data) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("readtlid", data);
		editor.commit();

	}

}
