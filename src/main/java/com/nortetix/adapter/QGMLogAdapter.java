/*
 * Lists Log entries in item_qgmlog rows, showing the log number, score, operation type, scores
 * before and after, the date, and a collapsible source description. The expanded state lives in
 * each Log's isShow field rather than in the view. Each bind reads isShow to set the description
 * visibility and the icon. The click handler on comefromdescshow flips isShow on the data and
 * updates the same holder at once. Because rows are recycled, storing the state on the data is
 * what keeps an entry expanded or collapsed when it scrolls away and back.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Log;

import java.util.ArrayList;
import java.util.List;

public class QGMLogAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Log> datas = new ArrayList<>();
    private MyApplication myApp = MyApplication.getInstance();
    public QGMLogAdapter(Context c, List<Log> datas){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_qgmlog, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initViews(getItem(position),(ViewHolder) convertView.getTag());
        return convertView;
    }
    private void initViews(Log data,ViewHolder holder) {
        holder.id.setText("日志号:"+data.getId());
        // Score and the source description are shown without a prefix, unlike the id, the before
        // and after scores, and the date.
        holder.Score.setText(data.getScore());
        holder.type.setText(data.getOper_type());
        holder.before_Score.setText("操作前:"+data.getBefore_Score());
        holder.after_Score.setText("操作后:"+data.getAfter_Score());
        holder.oper_date.setText("时间:"+data.getOper_date());
        holder.comefromdesc.setText(data.getComefromdesc());
        // The description and the icon follow the row's isShow on every bind.
        holder.comefromdesc.setVisibility(data.getIsShow().equals("是") ? View.VISIBLE : View.GONE);
        holder.show.setImageResource(data.getIsShow().equals("是") ? R.mipmap.show : R.mipmap.noshow);
        // A new listener replaces the previous one on every bind, so the closure always toggles
        // the Log this holder currently shows, not the one it showed before recycling.
        holder.comefromdescshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any isShow value other than "是", including an empty string, counts as collapsed
                // and is switched to "是". A null isShow throws here and in the bind above.
                if(data.getIsShow().equals("是")){
                    data.setIsShow("否");
                    holder.comefromdesc.setVisibility(View.GONE);
                    holder.show.setImageResource(R.mipmap.noshow);
                }else{
                    data.setIsShow("是");
                    holder.comefromdesc.setVisibility(View.VISIBLE);
                    holder.show.setImageResource(R.mipmap.show);
                }
            }
        });
    }

    protected class ViewHolder  {

      private TextView id;
      private    TextView Score;
      private    TextView before_Score;
      private    TextView after_Score;
      private    TextView oper_date;
      private    TextView type;
      private    TextView comefromdesc;
      private LinearLayout comefromdescshow;
      private    ImageView show;

      /**
       * Finds each child of item_qgmlog once per inflated row; comefromdescshow is the clickable
       * container, and show is the icon inside the toggle.
       */
      public ViewHolder(View convertView) {
            id = convertView.findViewById(R.id.id);
            Score = convertView.findViewById(R.id.Score);
            before_Score = convertView.findViewById(R.id.before_Score);
            after_Score = convertView.findViewById(R.id.after_Score);
            oper_date = convertView.findViewById(R.id.oper_date);
            type = convertView.findViewById(R.id.type);
            comefromdesc = convertView.findViewById(R.id.comefromdesc);
            comefromdescshow = convertView.findViewById(R.id.comefromdescshow);
            show = convertView.findViewById(R.id.show);

        }

    }
}
