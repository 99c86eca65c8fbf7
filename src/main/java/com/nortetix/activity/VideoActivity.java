/*
 * Plays one lesson video. The lesson arrives as a Serializable "school" extra, whose tvurl and
 * name init passes to the JCVideoPlayerStandard player before playback starts. The back key is
 * offered to the player first, and all videos are released whenever the screen pauses.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.entity.School;
import com.nortetix.unit.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title, btn_one, btn_two;
    private School school;
    private JCVideoPlayerStandard playerStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Utils.fullScreen(VideoActivity.this);
        title = (TextView) findViewById(R.id.title);
        title.setText("在线学习");
        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);
        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // The extra must be present: init calls methods on school directly, so a missing one fails
        // there.
        school = (School) getIntent().getSerializableExtra("school");
        playerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        init();
    }

    private void init() {
        playerStandard.setUp(school.getTvurl()
                , JCVideoPlayer.SCREEN_LAYOUT_NORMAL, school.getName());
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
        // Playback is released on pause, and nothing restarts it on resume, so returning shows a
        // stopped player.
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
