/*
 * List adapter for the goods in a local-shop order, showing each Good's image, name, price and
 * bought count. It reads the caller's list directly for count and items, and caches row views in a
 * holder stored on the tag.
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

/** Rows of the goods of a local-shop order: image, name, price and the number bought. */
public class BdshSytGoodAdapter extends BaseAdapter {
    private Context xContext;
    /**
     * The caller's list, not a copy.
     */
    List<Good> goodList;

    public BdshSytGoodAdapter(Context xContext, List<Good> goodList) {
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
        // The id is the position, not an id taken from the good.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; otherwise the cached holder is
        // reused.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.item_bdshgood, null);
            holder.image = view.findViewById(R.id.image);
            holder.name = view.findViewById(R.id.name);
            holder.price = view.findViewById(R.id.price);
            holder.count = view.findViewById(R.id.count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Good good = goodList.get(position);
        holder.name.setText(good.getName());
        // The price is prefixed with a yuan sign, for example 25 gives "￥25".
        holder.price.setText("￥" + good.getPrice());
        // The count is shown as a multiplier, for example a buycount of 3 gives "X3".
        holder.count.setText("X" + good.getBuycount());
        // Loading into the recycled ImageView replaces that view's earlier Glide request.
        Glide.with(xContext).load(good.getUrl()).into(holder.image);
        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView count;
    }
}
