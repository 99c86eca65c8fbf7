/*
 * Shows a fixed contact-support screen: onCreate sets the layout, full-screen mode and title,
 * registers the activity with MyApplication and hides both header buttons. Only the back button
 * gets a click listener, and it closes the screen.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.Utils;

public class ZxkfActivity  extends BaseActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";
    private String userid;
    private ImageView back;
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;

    private MyApplication myApp= MyApplication.getInstance();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxkf);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        // Read from the MyUserInfo preferences, as an empty string when no userid is stored.
        userid=getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userid", "");
        title = (TextView) findViewById(R.id.title);
        title.setText("联系客服");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();


    }





    public void onClick(View v) {
        int id = v.getId();
        // Any view id other than back is ignored.
        switch (id) {
            case R.id.back:
                finish();
                break;
        }
    }

}
