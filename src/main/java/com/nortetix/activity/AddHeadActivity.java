/*
 * Shows the member's head image and replaces it with one picked from the gallery. onCreate
 * requests meminfo to show the current image. Tapping the image opens the picker, and
 * onActivityResult compresses the chosen file into a cache file and uploads it on a worker thread.
 * handler receives the upload reply, shows the returned address and then posts it to
 * edit_headimage, and mHandler2 toasts that reply. The save request is sent only after a
 * successful upload.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.UploadUtil;
import com.nortetix.unit.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The member's head image: tap it to pick a new one, which is uploaded and saved. */
public class AddHeadActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * Message code for the upload result, kept apart from the 100 that HTTPSUtils uses.
     */
    private static final int UPLOAD_FILE_DONE = 2;
    private MyApplication myApp = MyApplication.getInstance();
    private ImageView img;
    /**
     * A fixed name in the app's cache directory, so each pick overwrites the previous compressed
     * image.
     */
    private File cropFile1;
    /**
     * Read once in onCreate; the upload thread sends this copy, while HTTPSUtils reads the
     * preference again for each post.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_head);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        token = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("token", "");
        cropFile1 = new File(getCacheDir(), "head_temp1.jpg");
        ((TextView) findViewById(R.id.title)).setText("修改头像");
        findViewById(R.id.back).setOnClickListener(this);
        img = findViewById(R.id.img);
        img.setOnClickListener(this);
        new HTTPSUtils(this).post(HttpToPc.meminfo, new HashMap<String, String>(), mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img:
                // 1001 is the request code that onActivityResult checks.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results of other requests, a cancelled picker and a missing intent are all ignored.
        if (requestCode != 1001 || resultCode == RESULT_CANCELED || intent == null) {
            return;
        }
        File cropFile = Utils.uriToFileApiQ(intent.getData(), this);
        // The compressed copy written to cropFile1 is what gets uploaded; the picked file itself
        // is never sent.
        Utils.compressBitmap(cropFile.getPath(), 200, cropFile1.getPath());
        // The upload does blocking network I/O, so it runs off the main thread, and its result
        // comes back through handler to reach the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = UPLOAD_FILE_DONE;
                msg.obj = UploadUtil.uploadFile(cropFile1, myApp.getNewURL() + HttpToPc.uploadImages, token);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** The uploaded image (domain + data) is shown and saved as the head image. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_FILE_DONE) {
                try {
                    JSONObject root = new JSONObject(msg.obj.toString());
                    // Only code "0" goes on. The image address is the domain string followed by
                    // the data path, e.g. domain "d/" and data "a.jpg" give "d/a.jpg".
                    if (root.getString("code").equals("0")) {
                        String imgurl = root.getString("domain") + root.getString("data");
                        // The new image is shown before the server confirms that it was saved.
                        Glide.with(AddHeadActivity.this).load(imgurl).into(img);
                        Map<String, String> map = new HashMap<>();
                        map.put("headimage", imgurl);
                        new HTTPSUtils(AddHeadActivity.this).post(HttpToPc.edit_headimage, Utils.sign(map), mHandler2);
                    } else {
                        ToastUtil.show(getApplicationContext(), root.getString("messgin"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** meminfo: the current head image, if any. */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    String messgin = r.getString("messgin");
                    if (r.getString("code").equals("0")) {
                        // optString yields "" when headimage is absent; the text "null" is skipped
                        // as well, so neither becomes an image load.
                        String head = r.getJSONObject("data").optString("headimage");
                        if (!head.equals("") && !head.equals("null")) {
                            Glide.with(AddHeadActivity.this).load(head).into(img);
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** edit_headimage: the server's word on the save. */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    // Only the message is shown; the result code is not checked here.
                    ToastUtil.show(getApplicationContext(), new JSONObject(Utils.nullToempty(msg.obj.toString())).getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
