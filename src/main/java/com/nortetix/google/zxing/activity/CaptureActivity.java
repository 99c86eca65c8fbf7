/*
 * Runs a QR scanner on the camera preview. The surface callbacks own the camera: surfaceCreated
 * opens and starts it, and surfaceDestroyed detaches the callback, stops it and releases it. While
 * it runs, every preview frame reaches onPreviewFrame, which decodes it with one shared
 * QRCodeReader at the preview size recorded on open. The first frame that decodes stops further
 * frames and finishes the screen with its text.
 */
package com.nortetix.google.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

/**
 * 扫一扫: camera preview whose frames are read as QR codes; the first text found is returned as
 * extra qr_scan_result with RESULT_OK.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    /**
     * Recorded once when the camera opens; onPreviewFrame needs it to interpret the raw frame
     * bytes.
     */
    private Camera.Size size;
    /**
     * Shared by every frame, which is why it is reset after each decode attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Utils.fullScreen(this);
        MyApplication.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("扫一扫");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Turns only the on-screen preview; the frame bytes keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A busy, absent or forbidden camera ends the screen with a toast instead of leaving a
            // blank preview.
            ToastUtil.show(getApplicationContext(), "无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Cleared first so that no frame callback arrives after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            // The whole frame is read as luminance with no crop or mirroring; decode throws when
            // it finds no code.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Stops later frames from decoding again while the activity finishes.
            cam.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", result.getText()));
            finish();
        } catch (Exception e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
