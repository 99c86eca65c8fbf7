/*
 * Screen with a header and a JCVideoPlayerStandard player that init sets up with an empty URL and
 * title and then starts. Back presses go to the player first, and all videos are released when the
 * screen pauses. The back icon closes the screen.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.unit.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img, back;
    private TextView title, btn_one, btn_two;
    private JCVideoPlayerStandard playerStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Utils.fullScreen(WelcomeActivity.this);
        title = (TextView) findViewById(R.id.title);
        title.setText("在线学习");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        img = (ImageView) findViewById(R.id.img);
        playerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        init();


    }

    private void init() {
        playerStandard.setUp("", JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        playerStandard.startVideo();
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the back key, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released on pause and is not restarted on resume.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }
}
