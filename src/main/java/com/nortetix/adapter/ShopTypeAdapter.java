/*
 * Binds each ShopType of the given list to an item_shoptype row. The row's single TextView shows
 * the category name, and rows handed back for recycling are reused instead of inflated again.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.ShopType;

import java.util.List;

/**
 * Store category list: one category name per row.
 */
public class ShopTypeAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every inflate.
     */
    private LayoutInflater layoutInflater;
    private List<ShopType> datas;

    public ShopTypeAdapter(Context c, List<ShopType> datas) {
        this.datas = datas;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ShopType getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept here, so findViewById searches the row's view tree for the shoptype
        // view on each bind.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_shoptype, null);
        }
        ((TextView) convertView.findViewById(R.id.shoptype)).setText(getItem(position).getShopType());
        return convertView;
    }
}
