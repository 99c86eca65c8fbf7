/*
 * List adapter that renders each GoodsOrder as a row: order number, shop, score, contact name and
 * phone, order type and order time. Rows whose type equals "待核销" reveal the isshow1 section, and
 * tapping qpj opens CommonDialog_show_ewm with that order number under the title asking the user
 * to show the code to the merchant. Row views are recycled, with their child lookups cached in a
 * ViewHolder stored as the view's tag.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_show_ewm;
import com.nortetix.entity.GoodsOrder;

import java.util.ArrayList;
import java.util.List;

public class GoodsOrderAdapter extends BaseAdapter {
    private List<GoodsOrder> datas = new ArrayList<GoodsOrder>();
    private LayoutInflater layoutInflater;
    private Context context ;
    private MyApplication myApp = MyApplication.getInstance();

    public GoodsOrderAdapter(Context context, List<GoodsOrder> datas) {
        // Keeps the caller's list by reference, so changes made to it show after
        // notifyDataSetChanged.
        this.datas = datas;
        this.context = context ;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public GoodsOrder getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_goodsorder, null);
            // The holder is attached only when a row is first inflated; recycled rows reuse it and
            // are just rebound below.
            convertView.setTag(new ViewHolder(convertView));
        }
        initViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }


    private void initViews(final GoodsOrder data, final ViewHolder holder) {
    	
        holder.orderno.setText(data.getOrderno());
        holder.shopname.setText(data.getShopname());
        // The money field shows the order's score, prefixed with a space.
        holder.money.setText(" "+data.getScore());
        holder.get_name.setText(data.getLinkName()+"  "+data.getBuyPhone());
        holder.ordertype.setText(data.getOrdertype());
        holder.time.setText("下单时间: "+data.getBuyTime());
        
        // Both branches set visibility because a recycled row may still hold the previous order's
        // state.
        if(data.getType().equals("待核销")){
        	holder.isshow1.setVisibility(View.VISIBLE);
        }else{
        	holder.isshow1.setVisibility(View.GONE);
        }
        
        // The listener is replaced on every bind so it captures this row's order rather than the
        // one the recycled view last showed.
        holder.qpj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommonDialog_show_ewm(context,R.style.dialogno,data.getOrderno(), new CommonDialog_show_ewm.OnCloseListener() {
					
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						
						// Closes the dialog whether confirm is true or false; no other action is
						// taken.
						dialog.dismiss();
						
					}
				}).setTitle("向商家展示消费码").show();

			}
		});
    }

    protected class ViewHolder {
        private TextView orderno,shopname,money,get_name,ordertype,qpj,time;
		private LinearLayout isshow1;

        public ViewHolder(View view) {
        	orderno = (TextView) view.findViewById(R.id.orderno);
        	shopname = (TextView) view.findViewById(R.id.shopname);
            money = (TextView) view.findViewById(R.id.money);
            get_name = (TextView) view.findViewById(R.id.get_name);
            qpj = (TextView) view.findViewById(R.id.qpj);
            isshow1 = (LinearLayout) view.findViewById(R.id.isshow1);
            ordertype = (TextView) view.findViewById(R.id.ordertype);
            time = (TextView) view.findViewById(R.id.time);
            
        }
    }
}
