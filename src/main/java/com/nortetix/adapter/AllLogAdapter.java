/*
 * Binds Log entries to item_alllog rows showing score, type, date, the score before and after the
 * operation, and an optional description. getView inflates a row only when no recycled view is
 * given and keeps its ViewHolder in the view tag, and initViews then writes every field for the
 * current position.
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

public class AllLogAdapter extends BaseAdapter {
    /**
     * The empty initial list is replaced by the constructor argument, which every getCount and
     * getItem call reads.
     */
    private List<Log> datas = new ArrayList<Log>();
    private Context context;
    private LayoutInflater layoutInflater;
    private MyApplication myApp= MyApplication.getInstance();

    public AllLogAdapter(Context context, List<Log> datas) {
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
            convertView = layoutInflater.inflate(R.layout.item_alllog, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initViews(getItem(position),(ViewHolder)convertView.getTag());
        return convertView;
    }

    private void initViews(Log opertion,ViewHolder holder) {

        holder.Score.setText(opertion.getScore());
        holder.type.setText(opertion.getOper_type());
        holder.oper_date.setText(opertion.getOper_date());
        holder.before.setText("操作前: "+opertion.getBefore_Score());
        holder.after.setText("操作后: "+opertion.getAfter_Score());
        // The description is hidden when it is empty or the literal text "null", so "null" is
        // never displayed; visibility is set in both branches because a recycled row may have been
        // hidden before, and getOutDesc must not return null here.
        if(opertion.getOutDesc().equals("")||opertion.getOutDesc().equals("null")){
            holder.desc.setVisibility(View.GONE);
        }else{
            holder.desc.setVisibility(View.VISIBLE);
        }
        holder.desc.setText(opertion.getOutDesc());
    }





    protected class ViewHolder {
        private TextView Score, oper_date,type,before,after,desc;

        public ViewHolder(View view) {

            Score = (TextView) view.findViewById(R.id.Score);
            oper_date = (TextView) view.findViewById(R.id.oper_date);
            type = (TextView) view.findViewById(R.id.type);
            before= (TextView) view.findViewById(R.id.before);
            after= (TextView) view.findViewById(R.id.after);
            desc= (TextView) view.findViewById(R.id.desc);




        }
    }
}
