/*
 * One form that both creates and edits a delivery address. onCreate picks the mode from the
 * addressid extra and, when editing, fills the fields from intent extras. save checks that none of
 * the six text fields is empty, then posts them with the default flag to add_address or
 * edit_address. mHandler closes the screen when the server answers code "0", and it toasts the
 * server's messgin on success and failure alike.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增 / 编辑收货地址. AdrAdapter's edit opens it with addressid "1" and the address's extras;
 * AdrListActivity's 新增 opens it empty.
 */
public class AddAdrActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();
    private EditText man, phone, province, city, district, address;
    private Switch isdefaut;
    /**
     * True only when addressid equals "1"; any other value, or no extra, opens an empty form in
     * add mode.
     */
    private boolean edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adr);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        edit = "1".equals(getIntent().getStringExtra("addressid"));
        ((TextView) findViewById(R.id.title)).setText(edit ? "编辑收货地址" : "新增收货地址");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        man = (EditText) findViewById(R.id.man);
        phone = (EditText) findViewById(R.id.phone);
        province = (EditText) findViewById(R.id.province);
        city = (EditText) findViewById(R.id.city);
        district = (EditText) findViewById(R.id.district);
        address = (EditText) findViewById(R.id.address);
        isdefaut = (Switch) findViewById(R.id.isdefaut);
        if (edit) {
            man.setText(getIntent().getStringExtra("man"));
            phone.setText(getIntent().getStringExtra("phone"));
            province.setText(getIntent().getStringExtra("storeidinprovincename"));
            city.setText(getIntent().getStringExtra("storeidincityname"));
            district.setText(getIntent().getStringExtra("storeidindistrictname"));
            address.setText(getIntent().getStringExtra("address"));
            // Only the exact text "是" checks the switch; any other stored value, including null,
            // leaves it off.
            isdefaut.setChecked("是".equals(getIntent().getStringExtra("isdefaut")));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                save();
                break;
        }
    }

    private void save() {
        Map<String, String> params = new HashMap<>();
        params.put("getman", man.getText().toString());
        params.put("getphone", phone.getText().toString());
        params.put("province", province.getText().toString());
        params.put("city", city.getText().toString());
        params.put("district", district.getText().toString());
        params.put("adr", address.getText().toString());
        // The check runs before isdefaut and memadrid are added, so only the six typed fields
        // count, and a blank one stops the save without a request. Input made only of spaces is
        // not "" and passes.
        if (params.containsValue("")) {
            ToastUtil.show(getApplicationContext(), "请填写完整的收货信息");
            return;
        }
        // The server's flag is the text "是" or "否", the same values onCreate reads back in edit
        // mode.
        params.put("isdefaut", isdefaut.isChecked() ? "是" : "否");
        if (edit) {
            // In edit mode the id extra identifies the address; if that extra is absent, null is
            // stored under memadrid.
            params.put("memadrid", getIntent().getStringExtra("id"));
        }
        // Adding and editing go to different paths but share one reply handler.
        new HTTPSUtils(this).post(edit ? HttpToPc.edit_address : HttpToPc.add_address, Utils.sign(params), mHandler);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (json.getString("code").equals("0")) {
                        // finish runs before the toast, and the toast still appears because it
                        // uses the application context.
                        finish();
                    }
                    ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
