/*
 * Grid adapter that shows only the name of each Good in a text cell. It recycles cells but keeps
 * no view holder.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.Good;

import java.util.List;

/** Grid of later cycles on the home screen; each cell shows the cycle's "第N期" name. */
public class HomeJlViewAdapter extends BaseAdapter {
    private Context xContext;
    /**
     * The caller's list; only getName is read from each item.
     */
    List<Good> goodList;

    public HomeJlViewAdapter(Context xContext, List<Good> goodList) {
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
        // Without a holder, the name view is looked up on every bind, including for recycled
        // cells.
        if (view == null) {
            view = LayoutInflater.from(xContext).inflate(R.layout.item_homejl, null);
        }
        ((TextView) view.findViewById(R.id.name)).setText(goodList.get(position).getName());
        return view;
    }
}
