/*
 * Lists a supplier's goods in item_shopgood rows and lets the user change shelf status, sale price
 * and stock from each row. Each action button opens a confirm dialog. On confirm, the change is
 * sent to ShopGoodActivity.addGood as the good's id, a field name and the new value. The dialog is
 * dismissed whether or not the user confirms. The adapter does not update its list or the row
 * after an edit; the next bind shows whatever the held list then contains. Rows are recycled
 * through a ViewHolder in the tag, and all listeners are reset on every bind.
 */
package com.nortetix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.activity.ShopGoodActivity;
import com.nortetix.dialog.CommonDialog_contract;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.entity.SupplierGood1;
import com.nortetix.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopGoodAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<SupplierGood1> datas = new ArrayList<>();
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Receives every confirmed edit through addGood; it is set once in the constructor and used by
     * all rows.
     */
    ShopGoodActivity activity;
    public ShopGoodAdapter(Context c, List<SupplierGood1> datas, ShopGoodActivity mActivity){
        this.datas = datas;
        this.context = c;
        this.activity = mActivity;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SupplierGood1 getItem(int position) {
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
            convertView = layoutInflater.inflate(R.layout.item_shopgood, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initViews(getItem(position),(ViewHolder) convertView.getTag(),position);
        return convertView;
    }
    private void initViews(final SupplierGood1 data, final ViewHolder holder, int position) {
        holder.goodname.setText(data.getGoodName());
        // The button names the opposite of the current status: shopflag "已上架" gets the take-down
        // label, and any other value gets the put-up label. A null shopflag throws here.
        if(data.getShopflag().equals("已上架")){
            holder.changetype.setText("下    架");
        }else{
            holder.changetype.setText("上    架");
        }
        holder.price.setText("￥"+data.getPrice());
        holder.stock.setText("库存: "+data.getStock());
        Glide.with(context).load(data.getImageurl()).into(holder.goodurl);


        // Listeners are reassigned on every bind and capture the final data and holder, so a
        // recycled row acts on the Good it now shows.
        holder.changetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                            new CommonDialog_del(context, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        // The status is read again at confirm time, not at bind
                                        // time, and the opposite flag is sent: "已上架" becomes
                                        // "已下架", and anything else becomes "已上架".
                                        if(data.getShopflag().equals("已上架")){
                                            activity.addGood(data.getId(),"shopflag","已下架");
                                        }else{
                                            activity.addGood(data.getId(),"shopflag","已上架");
                                        }

                                    }
                                    // Runs for both confirm and cancel, so the dialog always
                                    // closes after the user's choice.
                                    dialog.dismiss();
                                }
                            }).setTitle("确定修改吗？").show();
            }
        });

        holder.edit_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // The dialog opens with the current price and returns the entered text as
                        // contract, which is passed as typed under the field name saleprice, even
                        // when it is empty.
                        new CommonDialog_contract(context, R.style.dialogno,"售价", data.getPrice(), new CommonDialog_contract.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm, String contract) {
                                if (confirm) {
                                    activity.addGood(data.getId(),"saleprice",contract);

                                }
                                dialog.dismiss();
                            }
                        }).setTitle("确定修改吗？").show();
            }
        });
        holder.edit_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Same flow as the price edit, with the current stock as the starting text
                        // and storenum as the field name.
                        new CommonDialog_contract(context, R.style.dialogno,"库存", data.getStock(), new CommonDialog_contract.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm, String contract) {
                                if (confirm) {
                                    activity.addGood(data.getId(),"storenum",contract);
                                }
                                dialog.dismiss();
                            }
                        }).setTitle("确定修改吗？").show();
            }
        });
    }

    protected class ViewHolder  {

          private  RoundCornerImageView goodurl;
          private   TextView goodname;
          private TextView price;
          private TextView changetype;
          private TextView edit_price;
          private TextView edit_count;
          private TextView stock;


      /**
       * Finds each child of item_shopgood once per inflated row; goodurl is a RoundCornerImageView
       * that Glide loads into.
       */
      public ViewHolder(View convertView) {
            goodurl = convertView.findViewById(R.id.goodurl);
            goodname = convertView.findViewById(R.id.goodname);
            price = convertView.findViewById(R.id.price);
            changetype = convertView.findViewById(R.id.changetype);
            edit_price = convertView.findViewById(R.id.edit_price);
            edit_count = convertView.findViewById(R.id.edit_count);

            stock = convertView.findViewById(R.id.stock);
        }

    }
}
