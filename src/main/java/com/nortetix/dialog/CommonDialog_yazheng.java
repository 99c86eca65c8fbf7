/*
 * A password prompt on dialog_yazheng. On either button, the text of dialog_edit is read at that
 * moment and passed to the listener with the confirm flag, even on cancel.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.nortetix.activity.R;

/** Asks for a password; the listener gets what was typed. */
public class CommonDialog_yazheng extends CommonDialog {
    private final OnCloseListener listener;

    public CommonDialog_yazheng(Context context, int theme, OnCloseListener listener) {
        super(context, theme, R.layout.dialog_yazheng);
        this.listener = listener;
    }

    public CommonDialog_yazheng setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    void onButton(boolean confirm) {
        // The EditText is looked up on each press rather than kept in a field.
        listener.onClick(this, confirm, ((EditText) findViewById(R.id.dialog_edit)).getText().toString());
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm, String mima);
    }
}
