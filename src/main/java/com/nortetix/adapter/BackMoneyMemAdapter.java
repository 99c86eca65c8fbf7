/*
 * Grid adapter over a list of User, showing each provider's shop name, bank, account holder, card
 * number and phone. Views are found once per new cell and cached in a holder on its tag.
 */
package com.nortetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetix.activity.R;
import com.nortetix.entity.User;

import java.util.List;

/**
 * Service provider grid: shop name, bank, account holder, bank card and phone of each provider.
 */
public class BackMoneyMemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Kept by reference, so the grid reflects later changes to the caller's list.
     */
    private List<User> datas;

    public BackMoneyMemAdapter(Context c, List<User> datas) {
        this.datas = datas;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public User getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh cell is inflated and given a holder.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.item_backmoneymem, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        User data = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The linkman value fills the shop-name view.
        holder.linkman.setText(data.getLinkman());
        holder.bank.setText(data.getBank());
        // The labels are joined by string concatenation, so a null field appears as "null", for
        // example "户名: null".
        holder.name.setText("户名: " + data.getName());
        holder.bankcode.setText("卡号: " + data.getBankcode());
        // The phone number is shown unformatted after its label.
        holder.phone.setText("电话: " + data.getPhone());
        return convertView;
    }

    /**
     * The holder finds all five text views once, when the cell is first created.
     */
    protected class ViewHolder {
        private TextView linkman, bank, name, bankcode, phone;

        public ViewHolder(View convertView) {
            linkman = convertView.findViewById(R.id.linkman);
            bank = convertView.findViewById(R.id.bank);
            name = convertView.findViewById(R.id.name);
            bankcode = convertView.findViewById(R.id.bankcode);
            phone = convertView.findViewById(R.id.phone);
        }
    }
}
