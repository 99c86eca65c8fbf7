/*
 * Adapter for a good's spec options. Each cell shows the spec name and gets a red background when
 * isshow is "是", or a grey one otherwise. Cells are inflated once and their text view is cached in
 * a holder.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.GoodType;

import java.util.List;

/** Spec options of a good; the one whose isshow is "是" is highlighted. */
public class GoodTypeAdapter extends BaseAdapter {
    private Context xContext;
    /**
     * The caller's list of options. Despite its name, it holds GoodType values.
     */
    List<GoodType> goodList;

    public GoodTypeAdapter(Context xContext, List<GoodType> goodList) {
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
        // A cell is inflated only when there is none to recycle.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.item_goodtype, null);
            holder.text = view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GoodType gt = goodList.get(position);
        holder.text.setText(gt.getGoodtype());
        // The background is set on every bind, so a recycled cell that was red turns grey when the
        // new item is not "是".
        holder.text.setBackgroundResource("是".equals(gt.getIsshow()) ? R.drawable.bg_round_red : R.drawable.bg_round_huise);
        return view;
    }

    static class ViewHolder {
        TextView text;
    }
}
