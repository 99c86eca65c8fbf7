package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortetix.activity.R;

/**
 * What the CommonDialog_* dialogs share: their layout, the title given before show(), and the
 * dialog_ok / dialog_cancel buttons. The callers' listeners dismiss the dialog themselves.
 */
abstract class CommonDialog extends Dialog {
    private final int layout;
    String title;

    CommonDialog(Context context, int theme, int layout) {
        super(context, theme);
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title is read once here in onCreate, so setTitle must come before the first show().
        setContentView(layout);
        // Taps outside the dialog are ignored, so it closes only by the listener's own dismiss.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        View ok = findViewById(R.id.dialog_ok);
        // dialog_ok may be absent in single-button layouts; dialog_cancel must exist in every
        // layout.
        if (ok != null) ok.setOnClickListener(v -> onButton(true));
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> onButton(false));
        // Runs after the buttons are wired, so subclasses can find and fill their own views.
        initView();
    }

    void initView() {
    }

    abstract void onButton(boolean confirm);
}
