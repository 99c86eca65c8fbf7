/*
 * Binds Address entries to adr_item rows and wires each row's actions. getView fills name, phone,
 * a joined location line and a default marker, then sets three listeners: edit opens
 * AddAdrActivity with the address fields as extras, while the marker and delete buttons each open
 * a CommonDialog_del confirmation and, on confirm, call UpaddressDefault or del on the
 * AdrListActivity passed in. Each listener calls list.get(position) when clicked, so the entry at
 * that index at click time decides which id is used.
 */
package com.nortetix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.AddAdrActivity;
import com.nortetix.activity.AdrListActivity;
import com.nortetix.activity.R;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.entity.Address;

import java.util.List;

public class AdrAdapter extends BaseAdapter{
    private List<Address> list;
    private Context context;
    private static final String PREFS_NAME = "MyUserInfo";
     /**
      * Kept apart from context: context inflates rows and starts the edit screen, while mContext
      * receives the confirmed default-change and delete calls.
      */
     AdrListActivity mContext;

    public AdrAdapter(Context context, List<Address> list, AdrListActivity mContext) {
        super();
        this.list = list;
        this.context = context;
        this.mContext = mContext;
    }




    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the Holder stored in the view tag, so findViewById runs only
        // when a new row is inflated.
        Holder holder;
        if (convertView == null) {
            convertView=LayoutInflater.from(context).inflate(R.layout.adr_item, null);
            holder=new Holder();
            holder.show_man=(TextView)convertView.findViewById(R.id.show_man);
            holder.moren=(TextView)convertView.findViewById(R.id.moren);
            holder.show_phone=(TextView)convertView.findViewById(R.id.show_phone);
            holder.show_address=(TextView)convertView.findViewById(R.id.show_address);
            holder.del=(TextView)convertView.findViewById(R.id.del);
            holder.edit=(TextView)convertView.findViewById(R.id.edit);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.show_man.setText(list.get(position).getMan());
        holder.show_phone.setText(list.get(position).getPhone());
        // Joins the four parts with "-", e.g. province A, city B, district C and address D give
        // "A-B-C-D".
        holder.show_address.setText(list.get(position).getStoreIDInProvinceName()+"-"+list.get(position).getStoreIDInCityName()+"-"+list.get(position).getStoreIDInDistrictName()+"-"+list.get(position).getAddress());
        // Only an Ismr value of "是" marks the default address, in ring_color; any other value gets
        // the other label in black, and getIsmr must not return null since equals is called on it.
        if(list.get(position).getIsmr().equals("是")){
            holder.moren.setText("【默认地址】");
            holder.moren.setTextColor(context.getResources().getColor(R.color.ring_color));
        }else{
            holder.moren.setText("【非默认地址】");
            holder.moren.setTextColor(context.getResources().getColor(R.color.black));
        }




        // Listeners are set again on every bind, so a recycled row never keeps a listener tied to
        // the position it showed before.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent();
                in.setClass(context, AddAdrActivity.class);
                in.putExtra("addressid", "1");
                in.putExtra("address", list.get(position).getAddress());
                in.putExtra("id", list.get(position).getId());
                in.putExtra("man", list.get(position).getMan());
                in.putExtra("phone", list.get(position).getPhone());
                in.putExtra("isdefaut", list.get(position).getIsmr());
                in.putExtra("storeidinprovinceid", list.get(position).getStoreIDInProvinceID());
                in.putExtra("storeidincityid", list.get(position).getStoreIDInCityID());
                in.putExtra("storeidindistrictid", list.get(position).getStoreIDInDistrictID());
                in.putExtra("storeidinprovincename", list.get(position).getStoreIDInProvinceName());
                in.putExtra("storeidincityname", list.get(position).getStoreIDInCityName());
                in.putExtra("storeidindistrictname", list.get(position).getStoreIDInDistrictName());
                in.putExtra("time", (System.currentTimeMillis() / 1000) + "");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an Activity.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
            }
        });
        holder.moren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new CommonDialog_del(context, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // The dialog is dismissed whether or not the user confirmed; only a
                        // confirm sends the change to the activity.
                        if (confirm) {
                            mContext.UpaddressDefault(list.get(position).getId());
                        }
                        dialog.dismiss();
                    }
                }).setTitle("确定修改默认地址吗？").show();


            }
        });

        holder.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new CommonDialog_del(context, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            mContext.del(list.get(position).getId());
                        }
                        dialog.dismiss();
                    }
                }).setTitle("确定删除该收货地址吗？").show();



            }
        });

        return convertView;
    }
    /**
     * Caches the row's six TextViews so that rebinding a recycled row skips the lookups.
     */
    class Holder{
        TextView show_man;
        TextView moren,del,edit;
        TextView show_phone;
        TextView show_address;


    }

}
