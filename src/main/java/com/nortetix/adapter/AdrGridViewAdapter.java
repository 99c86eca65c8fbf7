package com.nortetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nortetix.entity.Shop;

import java.util.List;

// SKELETON: to be replaced by the real adapter.
public class AdrGridViewAdapter extends BaseAdapter {
    public AdrGridViewAdapter(Context context, List<Shop> list) {
    }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
