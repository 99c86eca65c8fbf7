/*
 * Encodes the order number as a 400 by 400 QR code bitmap when the dialog is created. It places
 * the bitmap and the number as text into the dialog_show_ewm layout, and forwards button presses
 * to the listener.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortetix.activity.R;

/** Shows an order number as a QR code and as text, with one close button (onClick with false). */
public class CommonDialog_show_ewm extends CommonDialog {
    /**
     * Side length in pixels of both the encoded matrix and the bitmap. The two must match for the
     * pixel array and setPixels below.
     */
    private static final int SIZE = 400;
    private final String orderno;
    private final OnCloseListener listener;

    public CommonDialog_show_ewm(Context context, int theme, String orderno, OnCloseListener listener) {
        super(context, theme, R.layout.dialog_show_ewm);
        this.orderno = orderno;
        this.listener = listener;
    }

    public CommonDialog_show_ewm setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    void initView() {
        ((TextView) findViewById(R.id.dialog_text)).setText(orderno);
        try {
            BitMatrix m = new QRCodeWriter().encode(orderno, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] px = new int[SIZE * SIZE];
            // Fills px row by row, so the pixel at column x, row y lands at index y*SIZE+x. For
            // example, (3, 2) goes to 2*400+3 = 803.
            for (int y = 0; y < SIZE; y++)
                for (int x = 0; x < SIZE; x++) px[y * SIZE + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            Bitmap bmp = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            // A stride of SIZE matches the row width used when filling px.
            bmp.setPixels(px, 0, SIZE, 0, 0, SIZE, SIZE);
            ((ImageView) findViewById(R.id.dialog_image)).setImageBitmap(bmp);
        } catch (WriterException e) {
            // On an encoding failure, the order number text is still set, but the image view keeps
            // whatever the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    void onButton(boolean confirm) {
        listener.onClick(this, confirm);
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
