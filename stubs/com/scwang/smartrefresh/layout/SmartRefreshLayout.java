// Stand-in written for this project for SmartRefreshLayout (SmartRefreshLayout 1.0 API).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

/**
 * Wraps one content view. Pulling up once the content can't scroll further down drags it up;
 * letting go past the threshold calls onLoadmore, and no other load starts until finishLoadmore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int slop;
    private final float threshold;
    private OnLoadmoreListener loadmoreListener;
    private boolean loading, pulling;
    private float startY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 48 * getResources().getDisplayMetrics().density;
    }

    /** Pull-down refresh is not offered: the callers only switch it off. */
    public RefreshLayout setEnableRefresh(boolean enable) { return this; }

    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /**
     * The success flag is ignored here; the real layout uses it to show a finished or failed
     * footer.
     */
    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        loading = false;
        return this;
    }

    private boolean canPull(float y) {
        return !loading && loadmoreListener != null && startY - y > slop
                && !getChildAt(0).canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY())) {
            pulling = true;
            startY = ev.getY();
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull(ev.getY())) {
                    pulling = true;
                    startY = ev.getY();
                }
                if (pulling) content.setTranslationY(Math.min(0, (ev.getY() - startY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) return true;
                pulling = false;
                content.animate().translationY(0).setDuration(200);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && startY - ev.getY() >= threshold) {
                    loading = true;
                    loadmoreListener.onLoadmore(this);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
