/*
 * Shows one of two agreement texts, chosen by the "id" extra, under a matching title, with a back
 * button that closes the screen.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.MyApplication;
import com.nortetix.unit.Utils;

/** Shows one agreement: extra id "1" the user agreement, "2" the privacy policy. */
public class TreatyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treaty);
        Utils.fullScreen(this);
        MyApplication.getInstance().addActivity(this);
        // equals is called on the literal, so a missing (null) extra is allowed. Only exactly "1"
        // selects the user agreement; "2", null or any other value shows the privacy policy.
        boolean user = "1".equals(getIntent().getStringExtra("id"));
        ((TextView) findViewById(R.id.title)).setText(user ? "用户协议" : "隐私政策");
        ((TextView) findViewById(R.id.content)).setText(user ? R.string.treaty_user : R.string.treaty_privacy);
        // The back button only finishes this screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
