/*
 * Binds Log entries to item_qgmlog's simpler sibling, item_rglog, showing only each entry's score
 * and operation date. A holder is created and stored as the tag only when a view is inflated.
 * Every call rebinds both texts from the item at the given position.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Log;

import java.util.ArrayList;
import java.util.List;

public class RgLogAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Log> datas = new ArrayList<>();
    private MyApplication myApp = MyApplication.getInstance();
    public RgLogAdapter(Context c, List<Log> datas){
        this.datas = datas;
        this.context = c;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Log getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, which matches an item only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_rglog, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // Both paths reach this call, which takes the holder from the tag, so a recycled row
        // always shows the current position's values.
        initViews(getItem(position),(ViewHolder) convertView.getTag());
        return convertView;
    }
    private void initViews(Log data,ViewHolder holder) {
        // The score goes into the view with id flag, with no prefix or formatting added.
        holder.flag.setText(data.getScore());
        holder.oper_date.setText(data.getOper_date());

    }

    protected class ViewHolder  {

      private   TextView flag;
      private    TextView oper_date;

      public ViewHolder(View convertView) {
            flag = convertView.findViewById(R.id.flag);
            oper_date = convertView.findViewById(R.id.oper_date);
        }

    }
}
