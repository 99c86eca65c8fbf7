/*
 * Grid adapter for the pre-purchase goods, binding each Good's image, name and price into a cell.
 * Cells are inflated once and their three views cached in a holder on the tag.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortetix.activity.R;
import com.nortetix.entity.Good;

import java.util.List;

/** Grid of the pre-purchase goods: image, name and price. */
public class GwzGridViewAdapter extends BaseAdapter {
    private Context xContext;
    /**
     * The caller's list, read directly for count and items.
     */
    List<Good> goodList;

    public GwzGridViewAdapter(Context xContext, List<Good> goodList) {
        this.xContext = xContext;
        this.goodList = goodList;
    }

    @Override
    public int getCount() {
        return goodList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh cell is inflated and has its views looked up.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.gwz_grad_item, null);
            holder.image = view.findViewById(R.id.image);
            holder.name = view.findViewById(R.id.name);
            holder.price = view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Good good = goodList.get(position);
        holder.name.setText(good.getName());
        // The price is prefixed with a yuan sign, for example 120 gives "￥120".
        holder.price.setText("￥" + good.getPrice());
        // Glide loads the good's URL into the recycled image view, replacing any earlier load for
        // that view.
        Glide.with(xContext).load(good.getUrl()).into(holder.image);
        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
    }
}
