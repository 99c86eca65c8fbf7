/*
 * A rules prompt on dialog_xieyi1 whose two buttons report agree or disagree to the listener,
 * which has to dismiss the dialog itself.
 */
package com.nortetix.dialog;

import android.app.Dialog;
import android.content.Context;

import com.nortetix.activity.R;

/** Shows the rules the member must accept: 同意 (true) / 不同意 (false). */
public class CommonDialog_xieyi1 extends CommonDialog {
    private final OnCloseListener listener;

    public CommonDialog_xieyi1(Context context, int theme, OnCloseListener listener) {
        super(context, theme, R.layout.dialog_xieyi1);
        this.listener = listener;
    }

    /**
     * Applied only if called before show(), because the base onCreate reads title once.
     */
    public CommonDialog_xieyi1 setTitle(String title) {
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
