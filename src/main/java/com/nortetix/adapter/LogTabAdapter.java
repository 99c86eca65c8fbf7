/*
 * Lists Log entries in item_logtab rows with score, operation type, date, outDesc text and an
 * optional description. Rows are recycled through a ViewHolder kept in the view's tag, and
 * initViews writes every field on each bind.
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
import com.nortetix.entity.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分记录列表
 * **/
public class LogTabAdapter extends BaseAdapter {
	private Context context ;
	private List<Log> datas=new ArrayList<Log>();;// 此处的参数是objects对象
	private LayoutInflater layoutInflater;// 布局加载器，为Adapter提供实例

	private MyApplication myApp;
	public LogTabAdapter(Context context,List<Log> objects) {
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
	public Log getItem(int position) {
		// Reads datas directly, so position must lie within 0 to size minus 1.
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
			view = layoutInflater.inflate(R.layout.item_logtab, null);
			view.setTag(new ViewHolder(view));
		}
		Log data=getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		initViews(data,holder);
		return view;
	}

	private void initViews(Log data, ViewHolder holder) {

		holder.Score.setText(data.getScore());
		// The colour is reset to black on each bind, so a recycled row looks the same whatever it
		// showed before.
		holder.type.setTextColor(context.getResources().getColor(R.color.black));
		holder.type.setText(data.getOper_type());
		holder.oper_date.setText(data.getOper_date());
		holder.flam.setText(data.getOutDesc());
		if (data.getOper_type().equals("业绩")){

		}
		// A description that is empty or the literal text null hides the desc view, and any other
		// text is shown. getDesc must not return a null reference here.
		if(data.getDesc().equals("")||data.getDesc().equals("null")) {
			holder.desc.setVisibility(View.GONE);
		}else{
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(data.getDesc());
		}
	}

	/**
	 * Created once when a row is inflated and stored as its tag.
	 */
	protected class ViewHolder {

		private TextView oper_date;
		private TextView type;
		private TextView Score;
		private TextView desc;
		private TextView flam;

		public ViewHolder(View view) {
			Score = view.findViewById(R.id.Score);
			oper_date = view.findViewById(R.id.oper_date);
			type =  view.findViewById(R.id.type);
			flam = view.findViewById(R.id.flam);
			desc = view.findViewById(R.id.desc);
		}
	}
}
