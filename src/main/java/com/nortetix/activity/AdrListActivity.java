/*
 * Lists the member's delivery addresses and also works as a picker for the order screen. onResume
 * fetches address_list each time the screen comes to the front, so an address added in
 * AddAdrActivity appears on return. listHandler rebuilds the shared list that the adapter shows.
 * Setting a default or deleting goes through signed to editHandler, which reloads the list after
 * success. The result is preset in onCreate and replaced only when a row is tapped.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.AdrAdapter;
import com.nortetix.entity.Address;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址: the member's addresses. A tapped row is returned to the order screen (request 1001);
 * leaving without a choice returns man = "", so the caller reloads its default address.
 */
public class AdrListActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Shared by reference with the adapter; it is only changed in place, followed by
     * notifyDataSetChanged.
     */
    private List<Address> list = new ArrayList<>();
    private AdrAdapter adapter;
    private TextView nomessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adr_list);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("收货地址");
        TextView btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setOnClickListener(this);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        nomessage = (TextView) findViewById(R.id.nomessage);
        ListView adrlist = (ListView) findViewById(R.id.adrlist);
        adapter = new AdrAdapter(this, list, this);
        adrlist.setAdapter(adapter);
        // The extras man, phone, id, address and the three storeidin...name keys are the same keys
        // that AddAdrActivity reads in edit mode.
        adrlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address a = list.get(position);
                Intent it = new Intent();
                it.putExtra("man", a.getMan());
                it.putExtra("phone", a.getPhone());
                it.putExtra("id", a.getId());
                it.putExtra("address", a.getAddress());
                it.putExtra("storeidinprovincename", a.getStoreIDInProvinceName());
                it.putExtra("storeidincityname", a.getStoreIDInCityName());
                it.putExtra("storeidindistrictname", a.getStoreIDInDistrictName());
                it.putExtra("storeidinprovinceid", a.getStoreIDInProvinceID());
                it.putExtra("storeidincityid", a.getStoreIDInCityID());
                it.putExtra("storeidindistrictid", a.getStoreIDInDistrictID());
                // Replaces the cancelled result preset in onCreate; finish then delivers it to the
                // caller.
                setResult(RESULT_OK, it);
                finish();
            }
        });
        // The callers read "man" from whatever comes back, so leaving by back returns man = "".
        setResult(RESULT_CANCELED, new Intent().putExtra("man", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this one call covers the first load as well as every
        // return to the screen.
        new HTTPSUtils(this).post(HttpToPc.address_list, new HashMap<String, String>(), listHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_one:
                Intent it = new Intent(this, AddAdrActivity.class);
                // No addressid is sent, so AddAdrActivity opens in add mode.
                it.putExtra("time", System.currentTimeMillis() / 1000 + "");
                startActivity(it);
                break;
        }
    }

    /** Makes the address the member's default one (called by AdrAdapter after confirmation). */
    public void UpaddressDefault(String id) {
        signed(HttpToPc.address_default, id);
    }

    /** Deletes the address (called by AdrAdapter after confirmation). */
    public void del(String id) {
        signed(HttpToPc.del_address, id);
    }

    /**
     * Both list actions send only memadrid, signed, and share editHandler for the reply.
     */
    private void signed(String path, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("memadrid", id);
        new HTTPSUtils(this).post(path, Utils.sign(params), editHandler);
    }

    private Handler listHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    // The list is cleared before the code check, so a reply with any code other
                    // than "0" leaves it empty and shows nomessage.
                    list.clear();
                    if (json.getString("code").equals("0")) {
                        JSONArray ja = json.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);
                            Address a = new Address();
                            // The server keys map onto Address fields: memadrid becomes the id,
                            // getman, getphone and adr the contact and street, and the province,
                            // city and district names and codes fill the StoreIDIn pairs.
                            a.setId(o.getString("memadrid"));
                            a.setMan(o.getString("getman"));
                            a.setPhone(o.getString("getphone"));
                            a.setAddress(o.getString("adr"));
                            a.setIsmr(o.getString("isdefaut"));
                            a.setStoreIDInProvinceName(o.getString("province"));
                            a.setStoreIDInCityName(o.getString("city"));
                            a.setStoreIDInDistrictName(o.getString("district"));
                            a.setStoreIDInProvinceID(o.getString("provincecode"));
                            a.setStoreIDInCityID(o.getString("citycode"));
                            a.setStoreIDInDistrictID(o.getString("districtcode"));
                            list.add(a);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    nomessage.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Handler editHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (json.getString("code").equals("0")) {
                        // After a success the whole list is fetched again rather than edited
                        // locally, so the new default flag and removals come from the server.
                        new HTTPSUtils(AdrListActivity.this).post(HttpToPc.address_list, new HashMap<String, String>(), listHandler);
                    }
                    // The server's message is toasted whether the action succeeded or not.
                    ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
