/*
 * List adapter that binds each Shop to a row showing its image, name, distance and address. It
 * keeps the caller's list rather than a copy, so count and rows follow that list. Rows use a
 * cached view holder, so recycled views skip the view lookups.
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
import com.nortetix.entity.Shop;

import java.util.List;

/** Rows of local shops: cover image (the first of its images), name, distance and address. */
public class AdrGridViewAdapter extends BaseAdapter {
    private Context xContext;
    /**
     * The same list the caller passed in. Changes to it show up after the adapter is asked to
     * redraw.
     */
    List<Shop> shopList;

    public AdrGridViewAdapter(Context xContext, List<Shop> shopList) {
        this.xContext = xContext;
        this.shopList = shopList;
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in the tag once. A recycled row reuses
        // the cached holder.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.item_adrshop, null);
            holder.image = view.findViewById(R.id.image);
            holder.name = view.findViewById(R.id.name);
            holder.juli = view.findViewById(R.id.juli);
            holder.adr = view.findViewById(R.id.shop_adr);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Shop shop = shopList.get(position);
        holder.name.setText(shop.getName());
        // The distance is shown as the Shop returns it, after a fixed prefix. For example, 350
        // gives "距离: 350".
        holder.juli.setText("距离: " + shop.getDistance());
        holder.adr.setText(shop.getShop_adr());
        // Glide replaces any earlier request on the same ImageView, so a recycled row does not
        // keep a previous shop's image.
        Glide.with(xContext).load(shop.getImageurl()).into(holder.image);
        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView juli;
        TextView adr;
    }
}
