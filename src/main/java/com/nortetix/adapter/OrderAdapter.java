/*
 * Fills item_order rows from Order records with order number, shop, score, goods name and count,
 * order type, an image, and an optional thyy text. An isshow1 block appears only for orders of
 * type 待评价. Rows are recycled through a ViewHolder tag, and initViews sets text and visibility on
 * every bind so no row keeps state from an earlier one.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单界面Adapter
 * **/
public class OrderAdapter extends BaseAdapter {
	private Context context ;
	private List<Order> datas=new ArrayList<Order>();;// 此处的参数是objects对象
	private LayoutInflater layoutInflater;// 布局加载器，为Adapter提供实例

	private MyApplication myApp;
	public OrderAdapter(Context context, List<Order> objects) {
		this.myApp = MyApplication.getInstance();
		this.datas=objects;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);//实例化Inflater
	}
	@Override
	public int getCount() {        //根据数据源个数决定列表条目长度
		return datas.size();
	}
	@Override
	public Order getItem(int position) {
		// The position indexes datas directly, and getItemId returns the same number.
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A row is inflated only when the list gives no recycled view; otherwise its tag already
		// holds the ViewHolder.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_order, null);
			view.setTag(new ViewHolder(view));
		}
		Order data=getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		initViews(data,holder);
		return view;
	}

	private void initViews(Order order, ViewHolder holder) {
		holder.orderno.setText(order.getOrderno());
		holder.shopname.setText(order.getShopname());
		holder.money.setText(" "+order.getScore());
		holder.goodname.setText(order.getGoodname());
		// The count gets the unit 份, so 3 gives 3份.
		holder.count.setText(order.getGoodcount()+"份");
		holder.ordertype.setText(order.getOrdertype());
		// An empty image URL shows icon_error instead of loading anything. getImageurl must not
		// return null.
		if(order.getImageurl().equals("")){
			holder.goodimage.setImageResource(R.mipmap.icon_error);
		}else {
			Glide.with(context).load(order.getImageurl()).into(holder.goodimage);
		}
		if(order.getType().equals("待评价")){
			holder.isshow1.setVisibility(View.VISIBLE);
		}else {
			holder.isshow1.setVisibility(View.GONE);
		}
		// The text is set before the check, and the view is then hidden when the text is empty or
		// the literal string null, so the word null is never displayed.
		holder.thyy.setText(order.getThyy());
		if(order.getThyy().equals("")||order.getThyy().equals("null")){
			holder.thyy.setVisibility(View.GONE);
		}else {
			holder.thyy.setVisibility(View.VISIBLE);
		}
		holder.qpj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
	}

	/**
	 * Finds the ten child views once per inflated row.
	 */
	protected class ViewHolder {
		
		private TextView orderno;
		private TextView shopname;
		private TextView money;
		private ImageView goodimage;
		private TextView goodname;
		private TextView count;
		private TextView qpj;
		private LinearLayout isshow1;
		private TextView ordertype;
		private TextView thyy;

		public ViewHolder(View view) {
			orderno = (TextView) view.findViewById(R.id.orderno);
			shopname = (TextView) view.findViewById(R.id.shopname);
			money =  view.findViewById(R.id.money);
			goodimage =  view.findViewById(R.id.goodimage);
			goodname = view.findViewById(R.id.goodname);
			count = view.findViewById(R.id.count);
			qpj =  view.findViewById(R.id.qpj);
			isshow1 = view.findViewById(R.id.isshow1);
			ordertype =  view.findViewById(R.id.ordertype);
			thyy = view.findViewById(R.id.thyy);

		}
	}

}
