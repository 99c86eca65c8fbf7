/*
 * Fills item_jglog rows from SellLog sale records with name, time, price, turn number and an
 * image, plus two action views whose visibility depends on the record's type. getView inflates a
 * row only when none is recycled, caches its views in a ViewHolder tag and hands the record to
 * initViews. Each action view starts an activity with the record serialized under log and its id
 * as orderid.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortetix.Application.MyApplication;
import com.nortetix.activity.DaKuanActivity;
import com.nortetix.activity.QrskActivity;
import com.nortetix.activity.R;
import com.nortetix.activity.SellMoneyActivity;
import com.nortetix.entity.SellLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 出售记录界面Adapter
 * **/
public class JgLogAdapter extends BaseAdapter {
	private Context context ;
	private List<SellLog> datas=new ArrayList<SellLog>();;// 此处的参数是objects对象
	private LayoutInflater layoutInflater;// 布局加载器，为Adapter提供实例
	//当前界面的引用
	private SellMoneyActivity jglogActivity;

	private MyApplication myApp;
	public JgLogAdapter(Context context,List<SellLog> objects,SellMoneyActivity jglogActivity) {
		this.myApp = MyApplication.getInstance();
		this.datas=objects;
		this.context = context;
		this.jglogActivity=jglogActivity;
		layoutInflater = LayoutInflater.from(context);//实例化Inflater
	}
	@Override
	public int getCount() {        //根据数据源个数决定列表条目长度
		return datas.size();
	}
	@Override
	public SellLog getItem(int position) {
		// Reads the caller's list directly by position, and getItemId returns that same number.
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_jglog, null);
			view.setTag(new ViewHolder(view));
		}
		final SellLog data=getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		initViews(data,holder,position);
		return view;
	}

	private void initViews(final SellLog data, ViewHolder holder, final int position) {
		holder.name.setText(data.getGoodname());
		holder.time.setText(data.getMatchTime());
		holder.price.setText(data.getPrice());
		holder.flag.setText(data.getRecFlag());
		holder.turnno.setText(data.getTurnno());
		// The flag view is labelled 详情 in every row, which replaces the getRecFlag text set just
		// above.
		holder.flag.setText("详情");
		// An empty URL shows the ic_zhuom drawable instead of a network image. getUrl must not
		// return null here.
		if (data.getUrl().equals("")){
			holder.goodurl.setImageResource(R.mipmap.ic_zhuom);
		}else {
			Glide.with(context).load(data.getUrl()).into(holder.goodurl);
		}
		// 待分配 hides both buttons, 待付款 shows both, and any other type shows only the details
		// button.
		if(data.getType().equals("待分配")) {
			holder.flag.setVisibility(View.GONE);
			holder.dakuan.setVisibility(View.GONE);
		}else if (data.getType().equals("待付款")){
			holder.flag.setVisibility(View.VISIBLE);
			holder.dakuan.setVisibility(View.VISIBLE);
		}else {
			holder.flag.setVisibility(View.VISIBLE);
			holder.dakuan.setVisibility(View.GONE);
		}
		// Listeners are set on each bind and capture this record, so a recycled row opens the
		// record it now shows.
		holder.flag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("log", data);
				intent.putExtras(bundle);
				// time is the current Unix time in whole seconds, as a string: 1,700,000,123,456
				// ms gives 1700000123.
				intent.putExtra("time", "" + System.currentTimeMillis() / 1000);
				intent.setClass(context, QrskActivity.class);
				intent.putExtra("orderid",data.getId());
				// Only the details button passes isshow 2; the dakuan button sends no isshow.
				intent.putExtra("isshow","2");
				context.startActivity(intent);
			}
		});
		holder.dakuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("log", data);
				intent.putExtras(bundle);
				intent.putExtra("time", "" + System.currentTimeMillis() / 1000);
				intent.setClass(context, DaKuanActivity.class);
				intent.putExtra("orderid",data.getId());
				context.startActivity(intent);
			}
		});
	}


	/**
	 * Built once per inflated row and kept as its tag, so findViewById runs only when a row is
	 * inflated.
	 */
	protected class ViewHolder {

		private TextView name;
		private TextView time;
		private TextView price;
		private TextView flag;
		private TextView dakuan;
		private ImageView goodurl;
		private TextView turnno;

		public ViewHolder(View view){
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			price = (TextView) view.findViewById(R.id.price);
			flag = (TextView) view.findViewById(R.id.flag);
			goodurl =  view.findViewById(R.id.goodurl);
			turnno= view.findViewById(R.id.turnno);
			dakuan= view.findViewById(R.id.dakuan);
		}
	}

}
