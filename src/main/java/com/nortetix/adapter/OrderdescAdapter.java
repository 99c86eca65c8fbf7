/*
 * Shows a read-only list of Good rows for an order. It inflates item_collect only when no recycled
 * row is offered, and caches the row's child views in a ViewHolder stored as the view's tag. Every
 * getView call rebinds the texts and the Glide image, and hides the add and delete icons, so a
 * reused row never keeps data or controls from another position. The constructor reads the user id
 * from the MyUserInfo preferences, defaulting to an empty string.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.entity.Good;

import java.util.ArrayList;
import java.util.List;

public class OrderdescAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Good> datas = new ArrayList<>();
    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";
    private String userid;


    /**
     * The list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged; an empty list simply yields no rows.
     */
    public OrderdescAdapter(Context c, List<Good> datas){
        this.datas = datas;
        this.context = c;
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        userid = settings.getString("userid", "");
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Good getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to an item only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row and holder are made only when no recycled view is passed in; a recycled view
        // already carries its holder in its tag, which the bind call below reads in both cases.
        if (null == convertView) {
            // Inflating with a null parent means the ListView's layout parameters are not applied
            // from the row layout's root; the row gets default parameters.
            convertView = layoutInflater.inflate(R.layout.item_collect, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initViews(getItem(position),(ViewHolder) convertView.getTag());
        return convertView;
    }
    private void initViews(Good data,ViewHolder holder) {
        holder.goodname.setText(data.getName());
        // Plain string concatenation with no formatting, so a price of 20 shows as the prefix
        // immediately followed by 20.
        holder.price.setText("兑换"+data.getPrice());
        holder.guige.setText(data.getGoodStandard());
        holder.score.setText("健康积分:"+data.getScore());
        holder.count.setText("数量:"+data.getCount());
        Glide.with(context).load(data.getUrl()).into(holder.goodurl);
        // Both quantity icons exist in the shared item_collect layout but are hidden on every
        // bind, and no click handlers are set on them here.
        holder.delgood.setVisibility(View.GONE);
        holder.addgood.setVisibility(View.GONE);

    }

    protected class ViewHolder  {

      private TextView goodname;
      private ImageView goodurl;
      private TextView price;
      private TextView score;
      private TextView guige;
      private TextView count;
      private ImageView delgood;
      private ImageView addgood;


      /**
       * Looks up each child once per inflated row so later binds skip findViewById; an id missing
       * from item_collect leaves its field null and binding then throws.
       */
      public ViewHolder(View convertView) {
            goodname = convertView.findViewById(R.id.goodname);
            price = convertView.findViewById(R.id.price);
            score = convertView.findViewById(R.id.score);
            count = convertView.findViewById(R.id.count);
            guige = convertView.findViewById(R.id.guige);

             goodurl = convertView.findViewById(R.id.goodurl);
             delgood = convertView.findViewById(R.id.delgood);
             addgood = convertView.findViewById(R.id.addgood);

        }

    }
}
