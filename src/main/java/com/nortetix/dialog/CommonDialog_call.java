/*
 * A CommonDialog on the dialog_call layout that hands each button press, together with the dialog
 * itself, to the given listener, which decides when to dismiss.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;

import com.nortetix.activity.R;

/** Shows how to reach customer service, with one close button (onClick with false). */
public class CommonDialog_call extends CommonDialog {
    private final OnCloseListener listener;

    public CommonDialog_call(Context context, int theme, OnCloseListener listener) {
        super(context, theme, R.layout.dialog_call);
        this.listener = listener;
    }

    /**
     * Takes effect only before the dialog is first shown, because the base class copies title into
     * the view in onCreate.
     */
    public CommonDialog_call setTitle(String title) {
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
