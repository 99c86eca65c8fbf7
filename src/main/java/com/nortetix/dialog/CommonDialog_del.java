/*
 * A confirmation dialog on dialog_commit_del. Both buttons call the listener with the dialog and
 * whether OK was pressed, and the listener dismisses it.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;

import com.nortetix.activity.R;

/** Asks to confirm the action named in the title: 确定 / 取消. */
public class CommonDialog_del extends CommonDialog {
    private final OnCloseListener listener;

    public CommonDialog_del(Context context, int theme, OnCloseListener listener) {
        super(context, theme, R.layout.dialog_commit_del);
        this.listener = listener;
    }

    /**
     * Must be called before show(), since the base onCreate puts title into dialog_title.
     */
    public CommonDialog_del setTitle(String title) {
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
