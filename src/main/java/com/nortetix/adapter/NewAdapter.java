/*
 * List adapter for message rows, binding each NewsData's title and date. Rows are inflated once
 * and their two text views cached in a holder on the tag.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.NewsData;

import java.util.List;

/** Message rows: title and date. */
public class NewAdapter extends BaseAdapter {
    private Context xContext;
    /**
     * The caller's list, read directly by getCount and getView.
     */
    List<NewsData> newsList;

    public NewAdapter(Context xContext, List<NewsData> newsList) {
        this.xContext = xContext;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the cached holder is
        // reused.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.item_news, null);
            holder.name = view.findViewById(R.id.name);
            holder.time = view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Title and date are shown as NewsData returns them, with no formatting.
        holder.name.setText(newsList.get(position).getNewsTitle());
        holder.time.setText(newsList.get(position).getNewsDate());
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView time;
    }
}
