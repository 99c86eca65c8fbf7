/*
 * Binds Home rows to item_home views and runs a live countdown in each row's time field. getView
 * reuses recycled views through a ViewHolder kept in the view's tag, colours the flag label by its
 * text, and shows or hides the show and time views to match. Each row view owns at most one
 * CountDownTimer, stored in countDownCounters under its time view's hash code. Rebinding a view
 * cancels that timer before a new one starts, so one recycled view never runs two, and
 * cancelAllTimers stops every stored timer.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Home;
import com.nortetix.unit.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Maps the identity hash of each row's time TextView to the timer running on it, so a row view
	 * keeps the same key across rebinds.
	 */
	private SparseArray<CountDownTimer> countDownCounters;
	List<Home> goodList=new ArrayList<>();

	private MyApplication myApp;

	public HomeAdapter(Context context, List<Home> list) {
		this.myApp = MyApplication.getInstance();
		this.mContext = context;
		this.goodList = list;
		this.countDownCounters = new SparseArray<CountDownTimer>();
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

		static class ViewHolder {
			TextView name;
			TextView flag;
			TextView mrxg;
			TextView barcount;
			TextView show;
			ProgressBar bar;
			TextView time;
		}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.flag = (TextView) convertView.findViewById(R.id.flag);
			viewHolder.mrxg = (TextView) convertView.findViewById(R.id.mrxg);
			viewHolder.barcount = (TextView) convertView.findViewById(R.id.barcount);
			viewHolder.show = (TextView) convertView.findViewById(R.id.show);
			viewHolder.bar = (ProgressBar) convertView.findViewById(R.id.bar);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(goodList.get(position).getName());
		viewHolder.flag.setText(goodList.get(position).getFlag());
		// The flag text picks the colour: 参与中 and 待开始 show the countdown views, while 发放中 and any
		// other text hide them. Every branch sets the background and both visibilities, so a
		// recycled view keeps nothing from its last row.
		if (goodList.get(position).getFlag().equals("参与中")){
			viewHolder.flag.setBackgroundResource(R.color.laser_color);
			viewHolder.show.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.VISIBLE);
		}else if (goodList.get(position).getFlag().equals("发放中")){
			viewHolder.flag.setBackgroundResource(R.color.result_point_color);
			viewHolder.show.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.GONE);
		}else if (goodList.get(position).getFlag().equals("待开始")){
			viewHolder.flag.setBackgroundResource(R.color.huang);
			viewHolder.show.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.VISIBLE);
		}else {
			viewHolder.flag.setBackgroundResource(R.color.navpage);
			viewHolder.show.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.GONE);
		}
		viewHolder.mrxg.setText("每人限购: "+goodList.get(position).getXgprice());
		final ViewHolder finalViewHolder = viewHolder;
		// Finds the timer left on this view by an earlier bind, which may have been for another
		// position.
		CountDownTimer countDownTimer = this.countDownCounters.get(viewHolder.time.hashCode());
		if ( countDownTimer!= null) {
			//如果不为空则先取消之前的倒计时任务
			countDownTimer.cancel();
		}
		// Expiration must be in the same milliseconds as System.currentTimeMillis. For example,
		// 5,000 ms ahead gives a timer that ticks about once a second for five seconds and then
		// calls onFinish.
		long diff = goodList.get(position).getExpirationTime() - System.currentTimeMillis();
		// The timer keeps its own row, since the list may shrink or be refilled while it runs.
		final Home home = goodList.get(position);
		if (diff > 0) {
			countDownTimer = new CountDownTimer(diff, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					//这里更新要显示的数据，本例用的TextView显示
					if (goodList.size()>0){
						// Shows the row's type prefix followed by TimeUtils' format of the
						// remaining milliseconds. Nothing is written while goodList is empty.
						finalViewHolder.time.setText(home.getType()+TimeUtils.getCountTimeByLong(millisUntilFinished));
					}
				}
				@Override
				public void onFinish() {
					//计时结束
					if (home.getType().equals("距开始:")){
						finalViewHolder.time.setText("进行中");
					}else {
						finalViewHolder.time.setText("已结束");
					}
				}
			}.start();
			// Replaces any entry for this view, so the map holds at most one timer per row view.
			this.countDownCounters.put(finalViewHolder.time.hashCode(), countDownTimer);
		} else {
			// The row has already expired, so no timer starts and the label is set at once.
			viewHolder.time.setText("已结束");
		}
		return convertView;
	}
	public void cancelAllTimers() {
		if (countDownCounters == null) {
			return;
		}
		for (int i = 0, length = countDownCounters.size(); i < length; i++) {
			CountDownTimer cdt = countDownCounters.get(countDownCounters.keyAt(i));
			if (cdt != null) {
				cdt.cancel();
			}
		}
	}
}
