/*
 * Displays one SellLog record, passed in the "log" intent extra, as a payment-confirmation screen:
 * goods, amount, both parties' names and phones, bank details, match and pay times, and the
 * payment voucher image loaded through the shared image loader. Tapping either phone number opens
 * the dialer with that number, after asking for the call permission on Android 6.0 and later. The
 * confirm view is shown or hidden from the "isshow" extra, and the back icon finishes the
 * activity.
 */
package com.nortetix.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.MyApplication;
import com.nortetix.entity.SellLog;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.Utils;

public class QrskActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String PREFS_NAME = "MyUserInfo";
	private TextView title, btn_one, btn_two;
	private ImageView back;
	private MyApplication myApp = MyApplication.getInstance();
	private TextView goodname, price, phone_buy, name_buy, phone_mai, name_mai, bank_mam_name, bank_name, bank, bank_no, buytime, paytime,qrsk;
	private ImageView zfpz;
	private String userid;
	private SellLog log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrsk);
		Utils.fullScreen(this);
		myApp.addActivity(this);
		// The user id comes from the same "MyUserInfo" preferences that RegisterActivity reads; an
		// absent key gives an empty string.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		userid = settings.getString("userid", "");
		title = (TextView) findViewById(R.id.title);
		title.setText("确认收款");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setVisibility(View.GONE);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		// Every label below is filled from this record's getters, so the caller has to put it in
		// the intent before starting this screen.
		log = (SellLog) getIntent().getSerializableExtra("log");
		goodname = (TextView) findViewById(R.id.goodname);
		goodname.setText("商品: " + log.getGoodname());
		price = (TextView) findViewById(R.id.price);
		price.setText("金额：" + log.getPrice());
		phone_buy = (TextView) findViewById(R.id.phone_buy);
		// The row named phone_buy shows the seller-side number from getSell_MemPhone, and its
		// click handler dials that same number.
		phone_buy.setText("手机号码："+log.getSell_MemPhone());
		phone_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 23 and up, CALL_PHONE is requested with request code 101 when not yet
				// granted; the dialer intent below is started either way, since ACTION_DIAL only
				// opens the dial screen with the number filled in.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE};
					for (int i = 0; i <mPermissionList.length ; i++) {
						String listPermissionsNeeded=mPermissionList[i];
						if (! (checkSelfPermission(listPermissionsNeeded) == PackageManager.PERMISSION_GRANTED)){
							requestPermissions(mPermissionList, 101);
						}
					}
				}
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + log.getSell_MemPhone())); //打开拨号界面
				startActivity(it);
			}
		});
		name_buy = (TextView) findViewById(R.id.name_buy);
		name_buy.setText("姓    名："+log.getSell_MemName());
		phone_mai = (TextView) findViewById(R.id.phone_mai);
		// Mirrors the listener above, but for the buyer-side number from getBuy_MemPhone.
		phone_mai.setText("手机号码："+log.getBuy_MemPhone());
		phone_mai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE};
					for (int i = 0; i <mPermissionList.length ; i++) {
						String listPermissionsNeeded=mPermissionList[i];
						if (! (checkSelfPermission(listPermissionsNeeded) == PackageManager.PERMISSION_GRANTED)){
							requestPermissions(mPermissionList, 101);
						}
					}
				}
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + log.getBuy_MemPhone())); //打开拨号界面
				startActivity(it);
			}
		});
		name_mai = (TextView) findViewById(R.id.name_mai);
		name_mai.setText("姓    名："+log.getBuy_MemName());
		bank_mam_name = (TextView) findViewById(R.id.bank_mam_name);
		bank_mam_name.setText("姓    名："+log.getMemName());
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_name.setText("开户行  ："+log.getBranchBank());
		bank = (TextView) findViewById(R.id.bank);
		bank.setText("银行   ："+log.getBank());
		bank_no = (TextView) findViewById(R.id.bank_no);
		bank_no.setText("银行卡号："+log.getBankCard());
		buytime = (TextView) findViewById(R.id.buytime);
		buytime.setText("匹配时间: " + log.getMatchTime());
		paytime = (TextView) findViewById(R.id.paytime);
		paytime.setText("支付时间: " + log.getPayTime());
		zfpz = (ImageView) findViewById(R.id.zfpz);//图片
		// The voucher is loaded from getPayVoucher's value using the display options and
		// first-show animation listener kept on MyApplication.
		BaseActivity.imageLoader.displayImage(log.getPayVoucher(),zfpz, MyApplication.getOptions(),myApp.getAnimateFirstListener());
		qrsk = (TextView) findViewById(R.id.qrsk);
		qrsk.setOnClickListener(this);
		// The confirm-receipt view appears only when the caller passes "isshow" equal to "1"; any
		// other value hides it.
		if(getIntent().getStringExtra("isshow").equals("1")){
			qrsk.setVisibility(View.VISIBLE);
		}else {
			qrsk.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  // 获取剪贴板管理服务
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}
}
