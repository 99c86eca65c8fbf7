/*
 * Feeds an AdapterView one row per School in the given list, each row showing the entry's name and
 * flag text from the item_school layout. getView reuses recycled rows through a ViewHolder stored
 * in the row's tag, so each inflated row looks up its two TextViews only once.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.School;

import java.util.List;

/** Tutorial video rows: the video's name and its action label (flag, e.g. "去学习"). */
public class SchoolAdapter extends BaseAdapter {
    private Context xContext;
    /**
     * The list is held by reference, not copied. getCount and getView read it live, so changes to
     * the caller's list show once the adapter is notified.
     */
    List<School> schoolList;

    public SchoolAdapter(Context xContext, List<School> schoolList) {
        this.xContext = xContext;
        this.schoolList = schoolList;
    }

    @Override
    public int getCount() {
        return schoolList.size();
    }

    @Override
    public Object getItem(int position) {
        return schoolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.item_school, null);
            holder.name = view.findViewById(R.id.name);
            holder.flag = view.findViewById(R.id.flag);
            // The holder rides on the view's tag, and the else branch casts it back. Every
            // recycled view must therefore have come from this method.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both texts are set on every call, which overwrites whatever a recycled row showed
        // before.
        holder.name.setText(schoolList.get(position).getName());
        holder.flag.setText(schoolList.get(position).getFlag());
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView flag;
    }
}
