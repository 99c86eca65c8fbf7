/*
 * A failure prompt on dialog_http. The listener gets the dialog plus true for the confirm button
 * or false for cancel, and handles the dismissal itself.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;

import com.nortetix.activity.R;

/** Tells that a request failed (the title) and offers 重试 / 取消. */
public class CommonDialog_http extends CommonDialog {
    private final OnCloseListener listener;

    public CommonDialog_http(Context context, int theme, OnCloseListener listener) {
        super(context, theme, R.layout.dialog_http);
        this.listener = listener;
    }

    /**
     * Must be called before show(), since the base onCreate copies title into the view.
     */
    public CommonDialog_http setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    void onButton(boolean confirm) {
        listener.onClick(this, confirm);
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
