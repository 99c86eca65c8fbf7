/*
 * Shows, without any network call, what the payer needs for one sale. The order number comes from
 * the orderid extra, and the goods, amount, payee, phone and bank details come from the SellLog
 * passed as the log extra.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.MyApplication;
import com.nortetix.entity.SellLog;
import com.nortetix.unit.Utils;

/**
 * 打款: one sale record awaiting payment (extra log) with the account to pay into.
 */
public class DaKuanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dakuan);
        Utils.fullScreen(this);
        MyApplication.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("打款");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The record must arrive as a Serializable extra under "log" for the text below to be
        // built. Each value is joined in as it is, so a null field appears as the text "null".
        SellLog log = (SellLog) getIntent().getSerializableExtra("log");
        ((TextView) findViewById(R.id.desc)).setText("订单号: " + getIntent().getStringExtra("orderid")
                + "\n商品: " + log.getGoodname() + "\n金额: " + log.getPrice()
                + "\n收款人: " + log.getMemName() + "  " + log.getSell_MemPhone()
                + "\n开户行: " + log.getBank() + " " + log.getBranchBank() + "\n卡号: " + log.getBankCard());
    }
}
