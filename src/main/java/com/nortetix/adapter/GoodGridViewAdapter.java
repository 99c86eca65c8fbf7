/*
 * Grid adapter for goods, showing the price, a struck-through market price, name, spec, stock and
 * image for each Good. New cells are inflated once and their views cached in a holder. The
 * strike-through style is applied at inflation, and each bind only sets the text.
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
import com.nortetix.activity.R;
import com.nortetix.entity.Good;

import java.util.List;

/** Grid of goods bought with balance: price, struck-through market price, spec and stock. */
public class GoodGridViewAdapter extends BaseAdapter {
    /**
     * Used for inflating cells and as the Glide context.
     */
    private Context xContext;
    List<Good> goodList;

    public GoodGridViewAdapter(Context xContext, List<Good> goodList) {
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
        // The strike-through flag is set only on fresh cells; recycled cells keep the paint they
        // were given here.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.item_good_grid, null);
            holder.image = view.findViewById(R.id.image);
            holder.name = view.findViewById(R.id.name);
            holder.text = view.findViewById(R.id.text);
            holder.firstprice = view.findViewById(R.id.firstprice);
            holder.spce = view.findViewById(R.id.spce);
            holder.stock = view.findViewById(R.id.stock);
            // setFlags replaces the paint's flags with strike-through alone, rather than adding it
            // to the flags already set.
            holder.firstprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Good good = goodList.get(position);
        holder.text.setText("￥" + good.getPrice());
        holder.name.setText(good.getName());
        holder.spce.setText("规格:" + good.getSpec());
        // Stock comes from getOKNum, shown after its label, for example "库存:8".
        holder.stock.setText("库存:" + good.getOKNum());
        // The market price is padded with spaces on both sides, for example 99 gives " ¥ 99 ".
        holder.firstprice.setText(" ¥ " + good.getFirstprice() + " ");
        Glide.with(xContext).load(good.getUrl()).into(holder.image);
        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView text;
        TextView firstprice;
        TextView spce;
        TextView stock;
    }
}
