/*
 * Renders each Log of a withdrawal history into an item_txlog row. getView inflates or recycles
 * the row and keeps its views in a ViewHolder on the tag, and initViews fills them from the Log.
 * The static show helper puts a label before a value and hides the view for an empty or "null"
 * value; ZcLogAdapter and ZrLogAdapter call it as well. Tapping the type text copies the Log's
 * fromUser to the clipboard, except when fromUser is empty, in which case the listener is cleared.
 */
package com.nortetix.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.Log;
import com.nortetix.unit.ToastUtil;

import java.util.List;

/**
 * 提现明细: amount, type, status, date, balance before/after, service phone and remarks.
 * A type that carries the member's phone ("[复制]") copies that phone when tapped.
 */
public class TxLogAdapter extends BaseAdapter {
    private List<Log> datas;
    /**
     * Kept for the clipboard service and the toast used inside the click listener.
     */
    private Context context;
    private LayoutInflater layoutInflater;

    public TxLogAdapter(Context context, List<Log> datas) {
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
            convertView = layoutInflater.inflate(R.layout.item_txlog, null);
            // The holder is built once per inflated row and read back whenever the row is reused.
            convertView.setTag(new ViewHolder(convertView));
        }
        initViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * log is final because the anonymous click listener captures it, and it reads fromUser at tap
     * time, not at bind time.
     */
    private void initViews(final Log log, ViewHolder holder) {
        holder.Score.setText(log.getScore());
        holder.type.setText(log.getOper_type());
        holder.flag.setText(log.getFlag());
        holder.oper_date.setText(log.getOper_date());
        // The before and after balances get fixed prefixes. With a before_Score of 100, the line
        // reads 操作前: 100.
        holder.before.setText("操作前: " + log.getBefore_Score());
        holder.after.setText("操作后: " + log.getAfter_Score());
        // The phone and the remarks go through show, so an empty outDesc (its default in Log)
        // hides the desc line instead of leaving a blank gap.
        show(holder.kfphone, "客服电话: ", log.getKfphone());
        show(holder.desc, "", log.getOutDesc());
        // The listener is set on every bind, including to null, so a recycled row never keeps the
        // listener of a log it showed earlier.
        holder.type.setOnClickListener(log.getFromUser().equals("") ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is only the clip's label; fromUser is the text that gets
                // pasted.
                cmb.setPrimaryClip(ClipData.newPlainText("simple text", log.getFromUser()));
                ToastUtil.show(context, "已复制到剪切板");
            }
        });
    }

    /** Shows label + value, or hides the line when the value is empty or "null". */
    static void show(TextView view, String label, String value) {
        // Visibility is set on every call, so a reused row that was hidden shows again for a
        // non-empty value. The text is set even when the view is hidden. For example, the label
        // 客服电话: with the value "null" gives GONE, while with 123 it gives VISIBLE and the text
        // 客服电话: 123.
        view.setVisibility(value.equals("") || value.equals("null") ? View.GONE : View.VISIBLE);
        view.setText(label + value);
    }

    protected class ViewHolder {
        /**
         * The field names mirror the view ids in item_txlog.
         */
        private TextView Score, oper_date, type, flag, before, after, kfphone, desc;

        public ViewHolder(View view) {
            Score = (TextView) view.findViewById(R.id.Score);
            oper_date = (TextView) view.findViewById(R.id.oper_date);
            type = (TextView) view.findViewById(R.id.type);
            flag = (TextView) view.findViewById(R.id.flag);
            before = (TextView) view.findViewById(R.id.before);
            after = (TextView) view.findViewById(R.id.after);
            kfphone = (TextView) view.findViewById(R.id.kfphone);
            desc = (TextView) view.findViewById(R.id.desc);
        }
    }
}
