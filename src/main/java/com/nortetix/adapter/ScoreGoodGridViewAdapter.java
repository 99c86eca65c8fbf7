/*
 * Fills a grid of Good items from score_grad_item. Each cell shows the price in points, the name,
 * spec, stock, a struck-through original price, and an image loaded with Glide. The holder is
 * built and its views looked up only when a cell is inflated, then kept in the tag so recycled
 * cells just rebind. getView reads goodList directly by position; getItem and getItemId return
 * null and 0, so callers that need a Good read it from their own list.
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

public class ScoreGoodGridViewAdapter extends BaseAdapter {

    private Context xContext;

    List<String> knowList = new ArrayList<>();
    List<Good> goodList = new ArrayList<>();
    private MyApplication myApp = MyApplication.getInstance();

    public ScoreGoodGridViewAdapter(Context xContext, List<Good> goodList) {

        this.xContext = xContext;
        // The caller's list is held by reference; its size drives getCount and each bind reads it
        // by position.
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
        // Views are looked up only on inflation, and the holder is carried in the tag so reuse
        // needs no lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.score_grad_item, null);
            holder.image = view.findViewById(R.id.image);
            holder.name = view.findViewById(R.id.name);
            holder.text = view.findViewById(R.id.text);
            holder.firstprice = view.findViewById(R.id.firstprice);
            holder.spce = view.findViewById(R.id.spce);
            holder.stock = view.findViewById(R.id.stock);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // A price of 50 shows as 50 directly followed by the points label, since this is plain
        // concatenation.
        holder.text.setText(goodList.get(position).getPrice() + "积分");
        holder.name.setText(goodList.get(position).getName());
        holder.spce.setText("规格:" + goodList.get(position).getSpec());
        holder.stock.setText("库存:" + goodList.get(position).getOKNum());

        // Strike-through is added to the paint's flags, keeping others such as anti-aliasing.
        // Calling it on every bind is harmless because it is idempotent.
        holder.firstprice.getPaint().setFlags(holder.firstprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置一条中划线
        // The original price is wrapped in spaces, so the strike line drawn on this view also
        // crosses those spaces on both sides.
        holder.firstprice.setText(" ¥ " + goodList.get(position).getFirstprice() + " ");
        Glide.with(xContext).load(goodList.get(position).getUrl()).into(holder.image);



        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView firstprice;
        TextView stock;

        TextView text;
        TextView spce;
    }
}
