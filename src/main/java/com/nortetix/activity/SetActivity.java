/*
 * Settings screen that loads the member's info once and opens a different screen for each tapped
 * row. onCreate points every row at the shared onClick, then calls meminfo, which posts an empty
 * request whose reply reaches mHandler. On a reply with code "0", the handler stores the invite
 * code and shop id and shows the four shop rows only when the shop id is non-empty. onClick puts
 * pcode and shopid into the outgoing extras, so a tap made before that reply sends empty strings.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Settings: passwords, bank card, child account (with the member's invite code) and service; for a
 * member who runs a shop (meminfo's shopid), the shop's goods, types, withdrawal and money log.
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Invite code from the meminfo reply, passed to the child-account screen. It stays "" until a
     * reply with code "0" arrives.
     */
    private String pcode = "";
    /**
     * Shop id from the meminfo reply, passed to three of the shop screens. Its emptiness also
     * decides whether the shop rows are visible.
     */
    private String shopid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("设置");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.edit_pows).setOnClickListener(this);
        findViewById(R.id.edit_pay).setOnClickListener(this);
        findViewById(R.id.bank).setOnClickListener(this);
        findViewById(R.id.addson).setOnClickListener(this);
        findViewById(R.id.zxkf).setOnClickListener(this);
        findViewById(R.id.shop_good).setOnClickListener(this);
        findViewById(R.id.shop_type).setOnClickListener(this);
        findViewById(R.id.shop_tx).setOnClickListener(this);
        findViewById(R.id.shop_log).setOnClickListener(this);
        // Runs after all listeners are set, so the rows can already be tapped while the reply is
        // pending.
        meminfo();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per tap, and each case only sets the target class and extras. The
        // single startActivity call below launches it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Return rather than break, so the finishing screen does not also start an
                // activity.
                return;
            case R.id.edit_pows:
                intent.setClass(this, EditPowsActivity.class);
                break;
            case R.id.edit_pay:
                intent.setClass(this, EditPayActivity.class);
                break;
            case R.id.bank:
                intent.setClass(this, BankActivity.class);
                break;
            case R.id.addson:
                // The member's invite code goes along to the child registration screen.
                intent.putExtra("pcode", pcode);
                intent.setClass(this, RegisterSonActivity.class);
                break;
            case R.id.zxkf:
                intent.setClass(this, ZxkfActivity.class);
                break;
            case R.id.shop_good:
                intent.putExtra("shopid", shopid);
                intent.setClass(this, ShopGoodActivity.class);
                break;
            case R.id.shop_type:
                // The type list gets no shopid extra, unlike the other three shop rows.
                intent.setClass(this, ShopTypeListActivity.class);
                break;
            case R.id.shop_tx:
                // The withdrawal screen gets its title as an extra along with the shop id.
                intent.putExtra("title", "店铺提现");
                intent.putExtra("shopid", shopid);
                intent.setClass(this, ChangeShopScoreToMemActivity.class);
                break;
            case R.id.shop_log:
                intent.putExtra("shopid", shopid);
                intent.setClass(this, ShopMoneyLogActivity.class);
                break;
        }
        startActivity(intent);
    }

    private void meminfo() {
        // An empty parameter map is posted; mHandler is passed so that the reply can be handled on
        // it.
        new HTTPSUtils(this).post(HttpToPc.meminfo, new HashMap<String, String>(), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 100 are handled; all others are ignored.
            if (msg.what == 100) {
                try {
                    // The reply text goes through Utils.nullToempty before parsing. Any parse
                    // error or missing key lands in the catch, which only prints the stack trace
                    // and shows no toast.
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    // messgin is read before code is checked, so a reply without it goes to the
                    // catch even when code is "0".
                    String messgin = r.getString("messgin");
                    if (r.getString("code").equals("0")) {
                        pcode = r.getJSONObject("data").getString("invitecode");
                        shopid = r.getJSONObject("data").getString("shopid");
                        // Example: a shopid of "" gives GONE for all four shop rows, and "12"
                        // gives VISIBLE for all four.
                        int shop = shopid.isEmpty() ? View.GONE : View.VISIBLE;
                        findViewById(R.id.shop_good).setVisibility(shop);
                        findViewById(R.id.shop_type).setVisibility(shop);
                        findViewById(R.id.shop_tx).setVisibility(shop);
                        findViewById(R.id.shop_log).setVisibility(shop);
                    } else {
                        // On any code other than "0", the server's messgin is shown and pcode and
                        // shopid keep their previous values.
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
