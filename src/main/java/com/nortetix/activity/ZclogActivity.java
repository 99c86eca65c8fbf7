package com.nortetix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.ZcLogAdapter;
import com.nortetix.entity.Log;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for the transfer log, closed by the back button.
 */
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

        // A missing userid yields an empty string, which is still put into the request map.
        SharedPreferences sp= getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        userid=sp.getString("userid", "");


        title = (TextView) findViewById(R.id.title);
        title.setText("转出日志");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        // Hidden, and it has no click listener, so the label is never shown or used.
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
     * Only builds the URL and the MemID parameter; no request is sent and the list is never filled
     * or bound to an adapter here.
     */
    private void show_button() {
            Map<String, String> mapstr = new HashMap<>();

            String url = myApp.getNewURL() + HttpToPc.SocreLog_zc;


            // HashMap.put accepts null values, so this block does not throw for an empty userid.
            try {
                mapstr.put("MemID", userid);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }


}
