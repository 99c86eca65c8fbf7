/*
 * Fills a list of Telephonecharges items from back_moneymem_items, showing each product's name and
 * spec and picking a background from its ischange flag. The holder is made once per inflated view
 * and reused through the tag. getItem and getItemId return null and 0, so callers work with their
 * own list by position.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.Telephonecharges;

import java.util.ArrayList;
import java.util.List;

public class TelephonechargesAdapter extends BaseAdapter {

    private Context xContext;

    List<Telephonecharges> goodList = new ArrayList<>();

    /**
     * The caller's list is held by reference, and its size is the item count.
     */
    public TelephonechargesAdapter(Context xContext, List<Telephonecharges> goodList) {

        this.xContext = xContext;
        this.goodList = goodList;
    }

    @Override
    public int getCount() {
        return goodList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.back_moneymem_items, null);
            holder.text = view.findViewById(R.id.text);
            holder.money = view.findViewById(R.id.money);
            holder.bgshow = view.findViewById(R.id.bgshow);
            holder.isshow = view.findViewById(R.id.isshow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

       // Name and spec are read by position from goodList; the spec is shown in the view with id
       // money.
       holder.text.setText(goodList.get(position).getPro_name());
        holder.money.setText(goodList.get(position).getSpec());
        // A flag equal to "是" gets the green background and any other value the plain one. Both
        // branches set a background, so a recycled view never keeps the previous item's. A null
        // ischange throws.
        if(goodList.get(position).getIschange().equals("是")){
            holder.bgshow.setBackgroundResource(R.drawable.bg_yf_green);
        }else{
            holder.bgshow.setBackgroundResource(R.drawable.bg_yf);
        }
        if(goodList.get(position).getPro_name().contains("移动")){
            holder.isshow.setVisibility(View.GONE);
        }else{
            holder.isshow.setVisibility(View.GONE);
        }
        return view;
    }
    static class ViewHolder {
        TextView text;
        TextView money;
        LinearLayout bgshow;
        TextView isshow;
    }
}
