/*
 * Binds Log entries to item_chflog1 rows showing score, the getToUser value in the type view, the
 * flag in vtype, date, a prefixed id and vtime. getView inflates a row only when no recycled view
 * is given and stores its ViewHolder in the tag, and initViews fills the fields for the current
 * position.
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

public class ChfLog1Adapter extends BaseAdapter {
    private List<Log> datas = new ArrayList<Log>();
    private Context context;
    private LayoutInflater layoutInflater;
    private MyApplication myApp= MyApplication.getInstance();

    public ChfLog1Adapter(Context context, List<Log> datas) {
        this.datas = datas;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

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

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_chflog1, null);
            // The ViewHolder is built once per inflated row and reused through the tag, so later
            // binds go straight to initViews.
            convertView.setTag(new ViewHolder(convertView));
        }
        initViews(getItem(position),(ViewHolder)convertView.getTag());
        return convertView;
    }

    private void initViews(Log opertion,ViewHolder holder) {

        // All six views are set on every bind, which overwrites whatever a recycled row showed
        // before.
        holder.Score.setText(opertion.getScore());
        holder.type.setText(opertion.getToUser());
        holder.vtype.setText(opertion.getFlag());
        holder.oper_date.setText(opertion.getOper_date());
        // The id follows a fixed prefix, e.g. id 57 is shown as "编码：57".
        holder.id.setText("编码："+opertion.getId());
        holder.vtime.setText(opertion.getVTime());

    }





    protected class ViewHolder {
        private TextView Score, oper_date,type,vtype,id,vtime;

        public ViewHolder(View view) {

            Score = (TextView) view.findViewById(R.id.Score);
            oper_date = (TextView) view.findViewById(R.id.oper_date);
            type = (TextView) view.findViewById(R.id.type);
            vtype = (TextView) view.findViewById(R.id.vtype);
            id = (TextView) view.findViewById(R.id.id);
            vtime = (TextView) view.findViewById(R.id.vtime);




        }
    }
}
