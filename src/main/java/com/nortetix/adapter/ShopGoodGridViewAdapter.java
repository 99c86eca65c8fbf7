/*
 * Shows a grid of Good items from show_good_grad_item, where the user picks how many of each to
 * buy with minus and plus buttons. The chosen count is stored in each Good's buycount on the list
 * the caller passed in, so the owner can read the selection back from that list. Each button
 * updates both the model and the count text at once. Cells are recycled through a holder in the
 * view tag, and every bind rewrites all texts and the image and replaces both click listeners.
 */
package com.nortetix.adapter;

import android.content.Context;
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

public class ShopGoodGridViewAdapter extends BaseAdapter {

    private Context xContext;

    List<String> knowList = new ArrayList<>();
    List<Good> goodList = new ArrayList<>();
    private MyApplication myApp = MyApplication.getInstance();

    public ShopGoodGridViewAdapter(Context xContext, List<Good> goodList) {

        this.xContext = xContext;
        this.goodList = goodList;
    }

    @Override
    public int getCount() {
        return goodList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(xContext).inflate(R.layout.show_good_grad_item, null);
            holder.image = view.findViewById(R.id.image);
            holder.name = view.findViewById(R.id.name);
            holder.text = view.findViewById(R.id.text);
            holder.delgood = view.findViewById(R.id.delgood);
            holder.addgood = view.findViewById(R.id.addgood);
            holder.price = view.findViewById(R.id.price);
            holder.count = view.findViewById(R.id.count);
            holder.redscore = view.findViewById(R.id.redscore);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Concatenating with an empty string turns the standard into text, so a null value shows
        // as "null".
        holder.text.setText(""+goodList.get(position).getGoodStandard());
        holder.name.setText(goodList.get(position).getName());
        holder.price.setText("￥" + goodList.get(position).getPrice());
        holder.redscore.setText("补贴红包"+ goodList.get(position).getRedscore());
        // Set on every bind so a recycled cell always shows the standard text.
        holder.text.setVisibility(View.VISIBLE);

        // Appending an empty string turns the count into text, so setText does not treat it as a
        // string resource id.
        holder.count.setText(goodList.get(position).getBuycount()+"");
        Glide.with(xContext).load(goodList.get(position).getUrl()).into(holder.image);

        // A second final name for the same holder object, captured by both listeners below.
        final  ViewHolder finalViewHolder = holder;
        // The listener captures this bind's position and is replaced on the next bind, so a
        // recycled cell always edits the Good it currently shows.
        holder.delgood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = goodList.get(position).getBuycount();
                // The count floors at zero: a count of 3 becomes 2, a count of 0 stays 0, and a
                // negative stored count is reset to 0.
                if(num < 1){
                    finalViewHolder.count.setText("0");
                    goodList.get(position).setBuycount(0);
                }else{
                    int newCount = num - 1;
                    finalViewHolder.count.setText(newCount+"");
                    goodList.get(position).setBuycount(newCount);
                }

            }
        });
        holder.addgood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound in this code: 2 becomes 3, and the new value is written
                // to both the text and the model.
                int num = goodList.get(position).getBuycount();
                int newCount = num + 1;
                finalViewHolder.count.setText(newCount+"");
                goodList.get(position).setBuycount(newCount);
            }
        });

        return view;
    }
    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
        TextView redscore;
        TextView price;
        ImageView delgood;
        ImageView addgood;

        TextView text;
    }
}
