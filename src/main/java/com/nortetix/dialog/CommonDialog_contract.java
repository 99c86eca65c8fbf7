/*
 * Shows a labelled EditText prefilled with the given value. On either button, the current text,
 * edited or not, goes to the listener along with the confirm flag.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetix.activity.R;

/** Edits one value (label + field prefilled with the value); the listener gets the typed text. */
public class CommonDialog_contract extends CommonDialog {
    private final String label, value;
    private final OnCloseListener listener;
    private EditText edit;

    public CommonDialog_contract(Context context, int theme, String label, String value, OnCloseListener listener) {
        super(context, theme, R.layout.dialog_contract);
        this.label = label;
        this.value = value;
        this.listener = listener;
    }

    public CommonDialog_contract setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    void initView() {
        ((TextView) findViewById(R.id.dialog_label)).setText(label);
        // Kept in a field because onButton reads it later. initView runs from the base onCreate,
        // so edit is set before any button can be pressed.
        edit = findViewById(R.id.dialog_edit);
        edit.setText(value);
    }

    @Override
    void onButton(boolean confirm) {
        // The text is passed on cancel too, so the listener has to check confirm before using it.
        listener.onClick(this, confirm, edit.getText().toString());
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm, String contract);
    }
}
