/*
 * Shows Good items in miaosha_grad_item grid cells with current price, stock limit, name, a
 * struck-through first price, a status flag and an image loaded by Glide. Cells are reused through
 * a ViewHolder kept in the view's tag, and each bind rewrites every field, so no cell keeps text
 * or styling from an earlier item.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Good;

import java.util.ArrayList;
import java.util.List;

public class MiaoshaGoodGridViewAdapter extends BaseAdapter{
	List<String> knowList = new ArrayList<String>();
	List<Good> goodList = new ArrayList<Good>();
	private Context xContext;
	private MyApplication myApp;

	public MiaoshaGoodGridViewAdapter(Context context,List<Good> list) {
		 this.myApp = MyApplication.getInstance();
		 this.xContext = context;
		 this.goodList = list;
	}
	@Override
	public int getCount() {
		return goodList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(xContext).inflate(R.layout.miaosha_grad_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.storenum = (TextView) convertView.findViewById(R.id.storenum);
			viewHolder.firstprice = (TextView) convertView.findViewById(R.id.firstprice);
			viewHolder.flag = (TextView) convertView.findViewById(R.id.flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.price.setText("¥"+goodList.get(i).getPrice());
		// The stock limit reads 限量:N件, so getOKNum of 20 gives 限量:20件.
		viewHolder.storenum.setText("限量:"+goodList.get(i).getOKNum()+"件");
		viewHolder.name.setText(goodList.get(i).getName());
		// Strike-through is added to the paint's flags, keeping others such as anti-alias.
		viewHolder.firstprice.getPaint().setFlags(viewHolder.firstprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// OR-ing the strike flag again on later binds leaves the flags unchanged. The spaces
		// around the price are struck too, so the line runs a little past the digits.
		viewHolder.firstprice.setText(" ¥"+goodList.get(i).getFirstprice()+" ");
		viewHolder.flag.setText(goodList.get(i).getFlag());
		// Only the exact flag 抢购中 gets bg_round_huang, and any other text gets bg_round_huise.
		// Both branches set a background, so recycled cells are restyled.
		if (goodList.get(i).getFlag().equals("抢购中")){
			viewHolder.flag.setBackgroundResource(R.drawable.bg_round_huang);
		}else {
			viewHolder.flag.setBackgroundResource(R.drawable.bg_round_huise);
		}
		// Glide ties the request to the ImageView, so a recycled cell drops its earlier load.
		Glide.with(xContext).load(goodList.get(i).getUrl()).into(viewHolder.image);
		return convertView;
	}

	/**
	 * Holds the six views found once on inflation.
	 */
	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
		TextView storenum;
		TextView firstprice;
		TextView flag;
	}
}
