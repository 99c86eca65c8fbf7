/*
 * Renders a vertical list of Poss entries from item_possmsg, each showing a time and a title.
 * Recycled rows are reused through a ViewHolder kept in the view tag. getView passes the position
 * to initViews, because the row's look depends on where it sits, not only on its data. The first
 * row gets the posson dot and a hidden up view; every other row gets possoff and a visible up
 * view.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Poss;

import java.util.ArrayList;
import java.util.List;

public class PossMagAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Poss> datas = new ArrayList<>();
    private MyApplication myApp = MyApplication.getInstance();
    public PossMagAdapter(Context c, List<Poss> datas){
        this.datas = datas;
        this.context = c;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Poss getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_possmsg, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initViews(getItem(position),(ViewHolder) convertView.getTag(),position);
        return convertView;
    }
    private void initViews(Poss data,ViewHolder holder,int position) {
        holder.time.setText(data.getTime());
        // Two leading spaces are put in front of the title as a gap before the text.
        holder.title.setText("  "+data.getTitle());
        // Both branches set both the dot image and the up visibility, so a row recycled from
        // position 0 to a later position, or back, never keeps the other state.
        if(position ==0){
            holder.up.setVisibility(View.GONE);
            holder.dian.setImageResource(R.mipmap.posson);
        }else{
            holder.up.setVisibility(View.VISIBLE);
            holder.dian.setImageResource(R.mipmap.possoff);
        }

    }

    /**
     * Holds the four child views found once per inflated item_possmsg row.
     */
    protected class ViewHolder  {

      private TextView time;
      private  TextView title;
      private ImageView dian;
      private  TextView up;

      public ViewHolder(View convertView) {
            time = convertView.findViewById(R.id.time);
            title = convertView.findViewById(R.id.title);
            dian = convertView.findViewById(R.id.dian);
            up = convertView.findViewById(R.id.up);
        }

    }
}
