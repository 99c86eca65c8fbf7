/*
 * Shows a Baidu map, centres it once on the device's location, and lets the user pick a store
 * position. A pick can be a tap, a POI tap, a long press or a double tap. Each pick stores
 * mCurrentPt, writes its longitude into jd_adr and its latitude into wdadr, and replaces all
 * overlays with a single marker. Confirming returns result code 1001 with "man"="1" and both
 * coordinate strings. The back view or back key returns 1001 with "man"="". LocationClient sends
 * periodic fixes to myListener, which updates the my-location layer.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

public class MapClickDemo extends AppCompatActivity implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Records the kind of gesture that made the last pick; each map listener sets it.
	 */
	private String mTouchType;
	/**
	 * Null until the first pick. The confirm button checks it before returning coordinates.
	 */
	private LatLng mCurrentPt;
	// 初始化全局 bitmap 信息，不用时及时 recycle
	private BitmapDescriptor mbitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);

	LocationClient mLocClient;// 定位SDK的核心类locationClient
	private TextView jd_adr;
	private TextView wdadr;

	private TextView title, btn_one, btn_two, btn;
	private ImageView back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_click);
		Utils.fullScreen(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		jd_adr = (TextView) findViewById(R.id.jd_adr);
		wdadr = (TextView) findViewById(R.id.wdadr);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("获取门店定位");
		btn_one = (TextView) findViewById(R.id.btn_one);
		btn_one.setText("记录");
		btn_one.setVisibility(View.GONE);
		btn_two = (TextView) findViewById(R.id.btn_two);
		btn_two.setVisibility(View.GONE);
		btn_two.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		btn = (TextView) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		
		// The my-location layer has to be on for the setMyLocationData calls in myListener to be
		// drawn.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationEnabled(true);
		// Any exception while setting up location is printed, and onCreate still goes on to
		// register the map listeners.
		try {
			mLocClient = new LocationClient(this);
			// myListener is declared at the bottom, but field initializers run before onCreate, so
			// it is already set here.
			mLocClient.registerLocationListener(myListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开GPS
			// bd09ll matches the Baidu map's coordinate system, so fixes line up with the tiles.
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a new fix about every 1000 ms, and each one passes through myListener.
			option.setScanSpan(1000);// 设置发起定位请求时间间隔
			option.setAddrType("all");
			mLocClient.setLocOption(option);// 设置定位参数
			mLocClient.start();// 开始定位服务
		} catch (Exception e) {
			e.printStackTrace();
		}

		initListener();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			intent = new Intent();
			intent.putExtra("man", "");
			// The cancel and confirm paths use the same code, 1001; the caller tells them apart by
			// "man".
			setResult(1001, intent);
			finish();
			break;
		case R.id.btn:
			// Nothing is chosen until a point on the map is tapped.
			if (mCurrentPt == null) {
				ToastUtil.show(this, "请在地图上点选门店位置");
				break;
			}
			intent = new Intent();
			intent.putExtra("man", "1");
			// Sends back the text shown in the views, which is the last picked longitude and
			// latitude as decimal strings.
			intent.putExtra("jd_adr", jd_adr.getText().toString());
			intent.putExtra("wd_adr", wdadr.getText().toString());
			setResult(1001, intent);
			finish();
			break;
		default:
			break;
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		switch (keyCode) {
		// Only the back key is handled. The method returns false for every key and never calls
		// super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			intent = new Intent();
			intent.putExtra("man", "");
			setResult(1001, intent);
			finish();
		}
		return false;
	}
	private void initListener() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				// All four gesture callbacks follow the same steps: record the type, store the
				// point, redraw.
				mTouchType = "单击地图";
				mCurrentPt = point;
				updateMapState();
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			@Override
			public void onMapPoiClick(MapPoi poi) {
				mTouchType = "单击POI点";
				mCurrentPt = poi.getPosition();
				updateMapState();
			}
		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			/**
			 * 地图长按事件监听回调函数
			 * 
			 * @param point
			 *            长按的地理坐标
			 */
			@Override
			public void onMapLongClick(LatLng point) {
				mTouchType = "长按";
				mCurrentPt = point;
				updateMapState();

			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			/**
			 * 地图双击事件监听回调函数
			 * 
			 * @param point
			 *            双击的地理坐标
			 */
			@Override
			public void onMapDoubleClick(LatLng point) {
				mTouchType = "双击";
				mCurrentPt = point;
				updateMapState();
			}
		});
	}

	/**
	 * Expects mCurrentPt to be non-null; every caller sets it just before the call.
	 */
	private void updateMapState() {

		// A tap at longitude 116.404, latitude 39.915 shows "116.404" in jd_adr and "39.915" in
		// wdadr.
		jd_adr.setText(""+mCurrentPt.longitude);
		wdadr.setText(""+mCurrentPt.latitude);

		MarkerOptions marker = new MarkerOptions().position(mCurrentPt).icon(
				mbitmap);
		// Clearing first leaves at most one marker, so each new pick replaces the previous one.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(marker);
		// 将点击的坐标当成 marker 添加到地图上

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView has to be told about the activity's lifecycle; onPause and onDestroy forward the
		// same way.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回收 bitmap 资源
		mbitmap.recycle();
		mBaiduMap.clear();
		mMapView.onDestroy();
		mLocClient.stop();
	}

	/*
	 * 接收位置返回数据
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and the map keeps its last location data.
			if (location == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera. Later fixes move the location dot but leave the
			// view where the user panned it.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

		}

		/**
		 * Empty; POI location results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Set to false by the first fix in myListener and never set back to true.
	 */
	boolean isFirstLoc = true;
}
