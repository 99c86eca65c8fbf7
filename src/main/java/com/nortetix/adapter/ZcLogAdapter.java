/*
 * Binds each Log of a transfer-out history to an item_alllog row, showing the amount, type, date,
 * before and after balances, and the description. Views are looked up with findViewById on every
 * bind rather than cached. The description line is shown or hidden through TxLogAdapter.show.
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

/** 转出日志: amount, type, date, before/after and description, on AllLogAdapter's row layout. */
public class ZcLogAdapter extends BaseAdapter {
    private List<Log> datas;
    private LayoutInflater layoutInflater;

    public ZcLogAdapter(Context context, List<Log> datas) {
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
            // Recycled rows skip inflation. Every field the row shows is rewritten below, so
            // nothing from the previous item remains.
            convertView = layoutInflater.inflate(R.layout.item_alllog, null);
        }
        Log log = getItem(position);
        ((TextView) convertView.findViewById(R.id.Score)).setText(log.getScore());
        ((TextView) convertView.findViewById(R.id.type)).setText(log.getOper_type());
        ((TextView) convertView.findViewById(R.id.oper_date)).setText(log.getOper_date());
        ((TextView) convertView.findViewById(R.id.before)).setText("操作前: " + log.getBefore_Score());
        ((TextView) convertView.findViewById(R.id.after)).setText("操作后: " + log.getAfter_Score());
        // Hidden when outDesc is empty or "null". Because show sets visibility each time, a reused
        // row that hid its description gets it back for a non-empty value.
        TxLogAdapter.show((TextView) convertView.findViewById(R.id.desc), "", log.getOutDesc());
        return convertView;
    }
}
