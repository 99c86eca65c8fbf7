/*
 * Lets the user pick a phone top-up product from a server list and submit a recharge for an
 * entered number. onCreate wires the views and calls getGoodType; its OkHttp callback hands the
 * raw body to mHandler. mHandler parses it into goodList and attaches a new
 * TelephonechargesAdapter. A grid tap marks one row and records its index in changeid. The
 * recharge button checks the phone field and changeid, asks for confirmation, then calls
 * huafei_recharge, whose signed result reaches mHandler4.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.TelephonechargesAdapter;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.entity.Telephonecharges;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelephonechargesActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * Set to the most recently created instance in onCreate, so other classes can reach this
     * screen without a reference.
     */
    public static TelephonechargesActivity instance = null;
    /**
     * First read from the userid preference, then overwritten with the token preference by both
     * request methods and sent as the usertoken header.
     */
    private String userid;
    /**
     * Set in onCreate from Utils.getMyUUID and sent, and signed, with each recharge.
     */
    public static String uuid = "";
    private ImageView back;
    private TextView title, btn_one, btn_two;
    private MyApplication myApp = MyApplication.getInstance();
    private GridView shopgood;

    /**
     * Rows are appended by mHandler and not cleared in this class; changeid indexes into this
     * list.
     */
    private List<Telephonecharges> goodList = new ArrayList<Telephonecharges>();

    private EditText phonecode;

    private TextView chozhi;
    private String huafeiid = "";
    /**
     * -1 means no product is picked; the grid listener sets it to the tapped position, and the
     * recharge button refuses to proceed while it is -1.
     */
    private int changeid = -1;
    private TelephonechargesAdapter adapter;

    private IWXAPI iwxapi;

    //获取信息
    private Handler mHandler = new Handler() {
        // A Handler built with no looper argument binds to the thread that constructs the
        // activity, so this runs on the main thread and may touch the grid, which the OkHttp
        // worker thread must not do.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled, and getGoodType posts nothing on failure, so a failed load
            // leaves the grid empty with no message.
            if (msg.what == 100) {
                try {

                    // Expected shape: outer code "0", a data field holding a JSON string that is
                    // parsed again, and inside it code "200" and an array datas; other codes show
                    // nothing, and a missing key throws into the catch.
                    String val = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObj = new JSONObject(val);
                    System.out.println(val);
                    String code = jsonObj.getString("code");
                    if (code.equals("0")) {
                        JSONObject returnObj = new JSONObject(jsonObj.getString("data"));
                        if (returnObj.getString("code").equals("200")) {
                            JSONArray pngListarray = returnObj.getJSONArray("datas");
                            for (int i = 0; i < pngListarray.length(); i++) {
                                JSONObject json = pngListarray.getJSONObject(i);
                                Telephonecharges adv = new Telephonecharges();
                                adv.setBase_price(json.getString("base_price"));
                                adv.setCz_type(json.getString("cz_type"));
                                adv.setDetails(json.getString("details"));
                                adv.setOperator(json.getString("operator"));
                                adv.setPro_name(json.getString("pro_name"));
                                adv.setProduct_id(json.getString("product_id"));
                                // The sale price comes from the yfprice field, not from a
                                // sale_price field.
                                adv.setSale_price(json.getString("yfprice"));
                                adv.setSpec(json.getString("spec"));
                                adv.setState(json.getString("state"));
                                // New rows start with the same "否" flag the grid listener gives
                                // unselected rows.
                                adv.setIschange("否");
                                goodList.add(adv);
                            }
                            // goodList is appended to, not replaced, so rows from any earlier
                            // response stay in the list behind this new adapter.
                            adapter = new TelephonechargesAdapter(TelephonechargesActivity.this, goodList);
                            shopgood.setAdapter(adapter);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //充值结果
    private Handler mHandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100 carries the recharge response body; 101 is posted by onFailure when the request
            // did not complete.
            if (msg.what == 100) {
                try {

                    String val = Utils.nullToempty(msg.obj.toString());
                    JSONObject jsonObj = new JSONObject(val);
                    System.out.println(val);
                    String code = jsonObj.getString("code");
                    // Code "0" closes the screen; otherwise the server's messgin text is shown,
                    // and JSON lacking those keys is swallowed by the catch with no toast.
                    if (code.equals("0")) {
                        //充值成功
                        finish();
                    } else {
                        ToastUtil.show(getApplicationContext(), jsonObj.getString("messgin"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 101) {
                ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        Utils.fullScreen(TelephonechargesActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        instance = this;
        userid = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userid", "");

        shopgood = (GridView) findViewById(R.id.shopgood);
        phonecode = (EditText) findViewById(R.id.phonecode);
        phonecode.setInputType(InputType.TYPE_CLASS_PHONE);
        uuid = Utils.getMyUUID();

        title = (TextView) findViewById(R.id.title);
        title.setText("话费慢充");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("充值记录");
        btn_one.setOnClickListener(this);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        chozhi = (TextView) findViewById(R.id.chozhi);
        chozhi.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        // Exactly one row ends up flagged "是": tapping position 2 of five rows flags row 2, resets
        // rows 0, 1, 3 and 4 to "否", and sets changeid to 2; notifyDataSetChanged then redraws the
        // grid.
        shopgood.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                for (int i = 0; i < goodList.size(); i++) {

                    if (position == i) {
                        goodList.get(i).setIschange("是");
                    } else {
                        goodList.get(i).setIschange("否");
                    }
                }
                adapter.notifyDataSetChanged();
                changeid = position;

            }
        });

        getGoodType();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_one:
                Intent intent = new Intent();
                intent.setClass(TelephonechargesActivity.this,ChfLogActivity.class);
                startActivity(intent);
                break;
            case R.id.chozhi:
                // Only emptiness of the phone number is checked, and it is checked before the
                // product selection.
                if (phonecode.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "请输入手机号");
                } else if (changeid == -1) {
                    ToastUtil.show(getApplicationContext(), "请选择充值金额");
                } else {
                    // The recharge runs only when the dialog reports confirm as true, and the
                    // dialog is dismissed either way; the product is read from goodList at the
                    // moment confirm arrives.
                    final CommonDialog_del dialog = new CommonDialog_del(TelephonechargesActivity.this,
                            R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                huafei_recharge(goodList.get(changeid).getProduct_id(),goodList.get(changeid).getSale_price(),goodList.get(changeid).getSpec());
                            }
                            dialog.dismiss();

                        }
                    });
                    // For a row with pro_name P and spec 50 the title reads 确定充值P[50元]吗？, so spec
                    // is shown as an amount in yuan.
                    dialog.setTitle("确定充值" + goodList.get(changeid).getPro_name()
                            + "[" +goodList.get(changeid).getSpec() + "元]" +"吗？").show();
                }
                break;


        }
    }


    /**
     * The params map is left empty, so this POST sends an empty form body and only the usertoken
     * header.
     */
    private void getGoodType() {
        String url = myApp.getNewURL() + "/api/huafei_list";
        Map<String, String> params = new HashMap<String, String>();

        userid = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        FormBody.Builder formBody = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            formBody.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = formBody.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", userid).build();

        // enqueue runs the call off the main thread and its callbacks arrive on a worker thread,
        // so results go through mHandler instead of touching views here.
        new HTTPSUtils(TelephonechargesActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The whole body is read once and posted as what 100 whatever the HTTP status, so
                // a non-JSON error body reaches mHandler and fails its parse.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });

    }


    private void huafei_recharge(String product_id,String yfprice,String spec) {
        String url = myApp.getNewURL() + "/api/huafei_recharge";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phonecode.getText().toString());
        params.put("product_id", product_id);
        params.put("spec", spec);
        params.put("uuid", uuid);
        // Whole seconds: integer division drops the milliseconds, so 12345 ms becomes 12.
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        // The signature covers mobile, product_id, spec, uuid and timestamp; sign is added only
        // after it is computed, so it is not part of its own input, and any field put after this
        // line is sent unsigned.
        String sign = MD5.md5(Utils.getSign(Utils.toUpperKey(params)) + Utils.yanzheng());
        params.put("sign", sign);


        userid = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        FormBody.Builder formBody = new FormBody.Builder();
        // HashMap has no fixed iteration order, so the form fields may go out in any order; the
        // signature is built separately by Utils.getSign.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            formBody.add(entry.getKey(), entry.getValue().toString());
        }
        RequestBody body = formBody.build();
        Request request = new Request.Builder().post(body).url(url).addHeader("usertoken", userid).build();

        new HTTPSUtils(TelephonechargesActivity.this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                // Unlike the product load, a failed recharge posts 101 so the user sees a network
                // error toast.
                mHandler4.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler4.sendMessage(msg);
            }
        });

    }


}
