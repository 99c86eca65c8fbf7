/*
 * Lists Kh entries in item_mykh rows showing phone, name, time and a desc line. getView inflates
 * only when no recycled row is given and stores a ViewHolder as the row's tag. It then passes the
 * item to initViews, which writes all four fields on every bind.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Kh;

import java.util.ArrayList;
import java.util.List;

public class MyKhAdapter extends BaseAdapter {
	private Context context ;
	private List<Kh> datas=new ArrayList<Kh>();;// 此处的参数是objects对象
	private LayoutInflater layoutInflater;// 布局加载器，为Adapter提供实例

	private MyApplication myApp;
	public MyKhAdapter(Context context,List<Kh> objects) {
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
	public Kh getItem(int position) {
		// Reads by position from the caller's own list, since the constructor keeps the reference,
		// so changes to it appear once the adapter is notified.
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
			view = layoutInflater.inflate(R.layout.item_mykh, null);
			view.setTag(new ViewHolder(view));
		}
		Kh data=getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		initViews(data,holder);
		return view;
	}

	private void initViews(Kh data, ViewHolder holder) {
		holder.phone.setText(data.getPhone());
		holder.memname.setText(data.getName());
		holder.addtime.setText(data.getTime());
		holder.desc.setText(data.getPush_num()+data.getTeammemnum());
	}

	/**
	 * Looks up the four TextViews once per inflated row.
	 */
	protected class ViewHolder {
		
		private TextView memname;
		private TextView phone;
		private TextView addtime;
		private TextView desc;

		public ViewHolder(View view) {
			phone = (TextView) view.findViewById(R.id.phone);
			memname = (TextView) view.findViewById(R.id.memname);
			addtime =  view.findViewById(R.id.addtime);
			desc = view.findViewById(R.id.desc);

		}
	}

}
