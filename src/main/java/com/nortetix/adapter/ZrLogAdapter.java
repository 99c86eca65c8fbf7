/*
 * Binds each Log of a pay history to an item_zrlog row. getView inflates once per row and caches
 * the six TextViews in a ViewHolder on the row's tag; initViews then copies the Log's amount,
 * type, flag and date into them. The service phone and the remarks go through TxLogAdapter.show,
 * which labels each one and hides it when empty or "null". Unlike TxLogAdapter, it shows no before
 * or after balances and sets no click listener.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.Log;

import java.util.List;

/** 预购明细: amount, type, status, date, service phone and remarks of each pay record. */
public class ZrLogAdapter extends BaseAdapter {
    private List<Log> datas;
    private LayoutInflater layoutInflater;

    public ZrLogAdapter(Context context, List<Log> datas) {
        this.datas = datas;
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
            convertView = layoutInflater.inflate(R.layout.item_zrlog, null);
            // The tag is set only on newly inflated rows. The cast on the next line relies on
            // every convertView having passed through here.
            convertView.setTag(new ViewHolder(convertView));
        }
        initViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initViews(Log log, ViewHolder holder) {
        holder.Score.setText(log.getScore());
        holder.type.setText(log.getOper_type());
        holder.flag.setText(log.getFlag());
        holder.oper_date.setText(log.getOper_date());
        // An empty kfphone hides the line, while a phone such as 123 shows 客服电话: 123.
        TxLogAdapter.show(holder.kfphone, "客服电话: ", log.getKfphone());
        TxLogAdapter.show(holder.desc, "", log.getOutDesc());
    }

    protected class ViewHolder {
        private TextView Score, oper_date, type, flag, kfphone, desc;

        public ViewHolder(View view) {
            Score = (TextView) view.findViewById(R.id.Score);
            oper_date = (TextView) view.findViewById(R.id.oper_date);
            type = (TextView) view.findViewById(R.id.type);
            flag = (TextView) view.findViewById(R.id.flag);
            kfphone = (TextView) view.findViewById(R.id.kfphone);
            desc = (TextView) view.findViewById(R.id.desc);
        }
    }
}
