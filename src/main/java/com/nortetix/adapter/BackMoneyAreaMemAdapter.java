/*
 * Grid adapter over a list of Area. Each cell shows the area name and shows or hides a marker
 * depending on the area's isjiami value. Views are cached in a holder stored on the cell's tag.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.Area;

import java.util.List;

/**
 * Area grid: the area name, marked when the area asks for a password ("是").
 */
public class BackMoneyAreaMemAdapter extends BaseAdapter {

    /**
     * The inflater is taken from the context once, in the constructor.
     */
    private LayoutInflater layoutInflater;
    private List<Area> datas;

    public BackMoneyAreaMemAdapter(Context c, List<Area> datas) {
        this.datas = datas;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returns Area rather than Object, so getView and callers avoid a cast.
     */
    @Override
    public Area getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh cell is inflated and given a holder; a recycled cell keeps the holder it
        // already has.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_area, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        Area data = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.areaname.setText(data.getAreaname());
        // An exact match on "是" is required; null or any other value hides the marker. Visibility
        // is set on every bind, so a recycled cell never keeps its previous state.
        holder.isjiami.setVisibility("是".equals(data.getIsjiami()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * The holder looks up both views once, in its constructor.
     */
    protected class ViewHolder {
        private TextView areaname;
        private TextView isjiami;

        public ViewHolder(View convertView) {
            areaname = convertView.findViewById(R.id.areaname);
            isjiami = convertView.findViewById(R.id.isjiami);
        }
    }
}
