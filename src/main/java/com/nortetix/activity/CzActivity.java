/*
 * Lets a user pick a top-up product from a server-supplied grid, enter a phone number and, after a
 * confirmation dialog, post a signed recharge request. onCreate wires the views and calls
 * getGoodType, whose OkHttp callback passes the raw response body to mHandler on the main thread,
 * where it is parsed into goodList and bound to the grid. Tapping a cell marks that one item in
 * goodList as chosen and stores its position in changeid. The confirm button checks the phone
 * field and changeid before opening the dialog, and huafei_recharge's callback goes through
 * mHandler4, which closes the activity on code "0" or otherwise shows the server's message.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.nortetix.R;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CzActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Name of the SharedPreferences file read for both the "userid" and the "token" entries.
     */
    private static final  String PREFS_NAME = "MyUserInfo";
    private TelephonechargesAdapter adapter;
    private GridView shopgood;
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Backing list shared with the grid adapter, filled only by mHandler and indexed by changeid;
     * each item's ischange flag records whether it is the current selection.
     */
    private List<Telephonecharges> goodList = new ArrayList<Telephonecharges>();
    private TextView title;
    private TextView btn_one;
    private TextView btn_two,chozhi;
    private EditText phonecode;
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static CzActivity instance;
    /**
     * Device identifier taken from Utils.getMyUUID in onCreate and sent as the "uuid" field of the
     * recharge form.
     */
    public static String uuid = "";
    /**
     * Holds the "userid" preference after onCreate, but getGoodType and huafei_recharge overwrite
     * it with the "token" preference before using it as the usertoken header.
     */
    private String userid;
    private String huafeiid = "";
    /**
     * Position in goodList of the chosen product, or -1 while nothing is chosen; the confirm click
     * will not open the dialog at -1.
     */
    private int changeid = -1;
    private ImageView back;
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cz);
        Utils.fullScreen(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        instance = this;
        userid = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userid", "");
        shopgood = (GridView) findViewById(R.id.shopgood);
        phonecode = (EditText)findViewById(R.id.phonecode);
        // Phone input type brings up a phone-style keypad; the text itself is never validated
        // beyond being non-empty.
        phonecode.setInputType(InputType.TYPE_CLASS_PHONE);
        uuid = Utils.getMyUUID();
        title = (TextView) findViewById(R.id.title);
        title.setText("商品预购");
        btn_one = (TextView) findViewById(R.id.btn_one);
        // btn_one and btn_two are hidden and get no click listener here, so their onClick case is
        // not reached from this layout.
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        chozhi = (TextView) findViewById(R.id.chozhi);
        chozhi.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Keeps a single selection: in a 5-item list, tapping position 2 sets item 2 to "是" and
        // items 0, 1, 3 and 4 to "否", refreshes the grid and stores 2 in changeid.
        shopgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0;i<goodList.size();i++){
                    if(position==i){
                        goodList.get(i).setIschange("是");
                    }else{
                        goodList.get(i).setIschange("否");
                    }
                }
                adapter.notifyDataSetChanged();
                changeid = position;
            }
        });
        // Asynchronous; the grid has no adapter and so no cells until mHandler handles the
        // response.
        getGoodType();
        
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_one:
                Intent intent = new Intent();
                intent.setClass(CzActivity.this, ChfLogActivity.class);
                startActivity(intent);
                break;
            case R.id.chozhi:
                // Checks run in order: an empty phone field first, then a missing selection; the
                // dialog is built only when both pass.
                if(phonecode.getText().toString().equals("")){
                    ToastUtil.show(getApplicationContext(),"请输入手机号");
                }else
                if(changeid==-1){
                    ToastUtil.show(getApplicationContext(),"请选择预购金额");
                }else{
                  // On confirm the chosen item's product_id, sale_price and spec go to
                  // huafei_recharge; the dialog is dismissed whether or not it was confirmed.
                  new CommonDialog_del(this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                      @Override
                      public void onClick(Dialog dialog, boolean confirm) {
                          if(confirm){
                              huafei_recharge(goodList.get(changeid).getProduct_id(),goodList.get(changeid).getSale_price(),goodList.get(changeid).getSpec());
                          }
                          dialog.dismiss();
                      }
                  }).setTitle("确定预购"+goodList.get(changeid).getPro_name()+"["+goodList.get(changeid).getSpec()+"元]吗？").show();
                }

                break;

        }
    }


    /**
     * Posts an empty form to /api/huafei_list, since the map gets no entries, with the stored
     * token as the usertoken header.
     */
    private void getGoodType() {
        String then_url = myApp.getNewURL()+"/api/huafei_list";
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences usdata = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = usdata.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : map.entrySet()) {
            Log.i("参数:",param.getKey() + ":" + param.getValue());
            builder.add(param.getKey(), param.getValue().toString());
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(then_url).addHeader("usertoken",userid)
                .build();
        // enqueue runs the callback on an OkHttp worker thread, so the body is handed to mHandler
        // for UI work; a failure is only printed and leaves the grid empty.
        new HTTPSUtils(CzActivity.this).getInstance().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // string() consumes the body, so it is read exactly once here, off the main
                // thread.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Form fields are mobile, product_id, spec, uuid and a timestamp, plus a sign derived from
     * those entries.
     */
    private void huafei_recharge(String p_id,String price,String attach) {
        String then_url = myApp.getNewURL()+"/api/huafei_recharge";
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile",phonecode.getText().toString());
        map.put("product_id",p_id);
        map.put("spec",attach);
        map.put("uuid",uuid);
        // Whole seconds: 12345678 ms divided by 1000 gives "12345".
        map.put("timestamp",System.currentTimeMillis()/1000+"");
        // The sign is built from the map while it holds the other five entries, with
        // Utils.yanzheng() appended, then hashed with MD5; it must be computed after those puts.
        map.put("sign", MD5.md5(Utils.getSign(Utils.toUpperKey(map))+Utils.yanzheng()));
        SharedPreferences usdata = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = usdata.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        // HashMap iteration order is not fixed, so form field order can vary between requests.
        for (Map.Entry<String, String> param : map.entrySet()) {
            Log.i("参数:",param.getKey() + ":" + param.getValue());
            builder.add(param.getKey(), param.getValue().toString());
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(then_url).addHeader("usertoken",userid)
                .build();
        new HTTPSUtils(CzActivity.this).getInstance().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed network call is printed and handed to mHandler4, which shows a toast;
                // the activity stays open.
                System.out.println("--------------onFailure--------------"+e.toString());
                mHandler4.sendEmptyMessage(101);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same hand-off as getGoodType: the body is read on the worker thread and parsed
                // on the main thread by mHandler4.
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler4.sendMessage(msg);
            }
        });
    }

    /**
     * Created as a field initializer, so its no-argument constructor binds it to the main thread's
     * Looper and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    try {
                        // Needs top-level code "0" and then a nested code "200" before reading
                        // "datas"; any other code leaves goodList untouched, and a parse error is
                        // only printed.
                        String temp = Utils.nullToempty(msg.obj.toString());
                        JSONObject jobj = new JSONObject(temp);
                        System.out.println(temp);
                        if (jobj.getString("code").equals("0")) {
                            // getString returns the value's text whether "data" arrives as a
                            // nested object or as a JSON-encoded string, and that text is parsed
                            // again.
                            JSONObject data = new JSONObject(jobj.getString("data"));
                            if(data.getString("code").equals("200")){
                                JSONArray jarr = data.getJSONArray("datas");
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject item = jarr.getJSONObject(i);
                                    Telephonecharges good = new Telephonecharges();
                                    good.setBase_price(item.getString("base_price"));
                                    good.setCz_type(item.getString("cz_type"));
                                    good.setDetails(item.getString("details"));
                                    good.setOperator(item.getString("operator"));
                                    good.setPro_name(item.getString("pro_name"));
                                    good.setProduct_id(item.getString("product_id"));
                                    // The sale price is read from the "yfprice" key.
                                    good.setSale_price(item.getString("yfprice"));
                                    good.setSpec(item.getString("spec"));
                                    good.setState(item.getString("state"));
                                    // Every item starts unselected, so changeid stays -1 until the
                                    // user taps a cell.
                                    good.setIschange("否");
                                    // Appends without clearing; getGoodType is called only from
                                    // onCreate, so this runs once per activity.
                                    goodList.add(good);
                                }
                                // The adapter is created only after the list is filled, which is
                                // why the item click handler can assume adapter is set.
                                adapter = new TelephonechargesAdapter(CzActivity.this,goodList);
                                shopgood.setAdapter(adapter);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

    };

    /**
     * Handles the recharge result on the main thread: 100 carries the response body, 101 comes
     * from onFailure.
     */
    private Handler mHandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    try {
                        String temp = Utils.nullToempty(msg.obj.toString());
                        JSONObject jobj = new JSONObject(temp);
                        System.out.println(temp);
                        // Code "0" closes the activity; any other code shows the "messgin" field,
                        // and if that key is absent getString throws and only the stack trace is
                        // printed.
                        if (jobj.getString("code").equals("0")) {
                            finish();
                        }else{
                            ToastUtil.show(getApplicationContext(),jobj.getString("messgin"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 101:
                    ToastUtil.show(getApplicationContext(), "网络出错，请再试一次");
                    break;
            }
        }

    };
}
