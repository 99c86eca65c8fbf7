/*
 * Shows Good items as grid cells from home_grad_item, each with its price, name and a Glide-loaded
 * image. Each cell's ljcy view opens HomeSytActivity for that item. Views are reused through a
 * ViewHolder kept in the view's tag.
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
import com.nortetix.activity.HomeSytActivity;
import com.nortetix.activity.R;
import com.nortetix.entity.Good;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodAdapter extends BaseAdapter{
	List<String> knowList = new ArrayList<String>();
	List<Good> goodList = new ArrayList<Good>();
	private Context xContext;
	private MyApplication myApp;

	public HomeGoodAdapter(Context context, List<Good> list) {
		this.myApp = MyApplication.getInstance();
		this.xContext = context;
		this.goodList = list;
	}

	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int id) {
		return 0;
	}

	// 获得View的个数
	public int getCount() {
		return goodList.size();
	}
	
	public View getView(final int position,View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(xContext).inflate(R.layout.home_grad_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
			viewHolder.ljcy = (TextView) convertView.findViewById(R.id.ljcy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text.setText("￥: "+goodList.get(position).getPrice());
		viewHolder.name.setText(goodList.get(position).getName());
		// Glide ties the load to the reused ImageView, so a recycled cell shows the current item's
		// image instead of the old one.
		Glide.with(xContext).load(goodList.get(position).getUrl()).into(viewHolder.image);
		// The listener is set again on every bind, so a recycled ljcy view always refers to the
		// position it now shows.
		viewHolder.ljcy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole Good is passed serialized under the key good, with its homeid as a
				// separate extra, so Good must be Serializable here.
				bundle.putSerializable("good", goodList.get(position));
				intent.putExtras(bundle);
				intent.putExtra("homeid",goodList.get(position).getHomeid());
				intent.setClass(xContext, HomeSytActivity.class);
				// REORDER_TO_FRONT brings an existing HomeSytActivity instance to the front
				// instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				xContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView text;
		TextView ljcy;
	}
}
