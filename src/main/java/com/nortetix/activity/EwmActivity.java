/*
 * Fetches the member's record from meminfo and shows the invite code both as text and as a QR code
 * drawn locally with ZXing. The request is made once, from onCreate. The handler builds the bitmap
 * on the main thread when the reply arrives.
 */
package com.nortetix.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/** 分享好友: the member's invite code and a QR image of it. */
public class EwmActivity extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    private TextView invitecode;
    private ImageView ewm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("分享好友");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        invitecode = findViewById(R.id.invitecode);
        ewm = findViewById(R.id.ewm);
        meminfo();
    }

    /** The text as a black-on-white QR image, size pixels square. */
    private static Bitmap qrBitmap(String text, int size) throws Exception {
        // The matrix is read at column x and row y and written row by row into a flat array. For
        // size 400 that is 160000 pixels, and point (3, 2) sits at index 2 * 400 + 3 = 803. Set
        // modules become opaque black and the rest white. Encoding errors pass to the caller.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    private void meminfo() {
        new HTTPSUtils(this).post(HttpToPc.meminfo, new HashMap<String, String>(), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    JSONObject r = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    String messgin = r.getString("messgin");
                    if (r.getString("code").equals("0")) {
                        String code = r.getJSONObject("data").getString("invitecode");
                        invitecode.setText("邀请码:" + code);
                        // Draws a 400-pixel square. If encoding fails, the catch below takes it
                        // after the code text is already shown.
                        ewm.setImageBitmap(qrBitmap(code, 400));
                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
