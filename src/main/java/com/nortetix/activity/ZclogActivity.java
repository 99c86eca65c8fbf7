/*
 * Shows the member's transfer-out log. onCreate sets up the header and calls show_button, which
 * posts a request for page 1 with limit 20 through HTTPSUtils and names mHandler as the reply
 * target. mHandler parses the JSON reply on the main thread into Log entities and binds them to
 * the ListView through a new ZcLogAdapter.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ZcLogAdapter;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZclogActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String PREFS_NAME="MyUserInfo";

    private MyApplication myApp = MyApplication.getInstance();
    private TextView title;
    private TextView btn_one ;
    private TextView btn_two ;
    private ImageView back;

    private ListView list; //内容ListView
    // 日志及adpater
    private List<Log> logList = new ArrayList<>();
    private ZcLogAdapter adapter;

    private String userid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zcrz);

        Utils.fullScreen(this);


        myApp.addActivity(this);

        SharedPreferences sp= getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        userid=sp.getString("userid", "");


        title = (TextView) findViewById(R.id.title);
        title.setText("转出日志");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);

        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        list = (ListView) findViewById(R.id.loglist);
        show_button();

    }

    public void onResume(){
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:{
                finish();
                break;
            }

            default:
                break;
        }
    }


    /**
     * Sends the signed first page (page, limit, timestamp, sign); the reply fills the list through
     * ZcLogAdapter.
     */
    private void show_button() {
            Map<String, String> mapstr = new HashMap<>();
            // Only one request is made, so the screen shows at most what the server returns for
            // page 1 with limit 20.
            mapstr.put("page", "1");
            mapstr.put("limit", "20");
            new HTTPSUtils(this).post(HttpToPc.SocreLog_zc, Utils.sign(mapstr), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled; any other message code is ignored.
            if (msg.what == 100) {
                try {
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (r.getString("code").equals("0")) {
                        // The list is cleared before parsing, so a key missing in any entry ends
                        // the loop in the catch, no adapter is set and the partly filled list is
                        // never shown.
                        logList.clear();
                        JSONArray data = r.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            Log log = new Log();
                            log.setId(o.getString("logid"));
                            // Amounts are stored as negated text, e.g. oper_moeny "30" becomes
                            // "-30"; the before and after amounts are kept as received.
                            log.setScore("-" + o.getString("oper_moeny"));
                            log.setOper_type(o.getString("oper_type"));
                            log.setOper_date(o.getString("oper_date"));
                            log.setBefore_Score(o.getString("before_moeny"));
                            log.setAfter_Score(o.getString("after_moeny"));
                            log.setOutDesc(o.getString("outdesc"));
                            logList.add(log);
                        }
                        // A new adapter is made for each reply rather than notifying an existing
                        // one.
                        adapter = new ZcLogAdapter(ZclogActivity.this, logList);
                        list.setAdapter(adapter);
                    } else {
                        // A non-zero code shows the server's messgin text and leaves the list as
                        // it was.
                        ToastUtil.show(getApplicationContext(), r.getString("messgin"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


}
