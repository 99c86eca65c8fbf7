/*
 * Shows a scrolling row of titles, one per item, where subclasses decide each item's title through
 * getTitle. setItems rebuilds the row with one TextView per item, and each tap goes through
 * setCurrentChannelItem, the same path as a selection made in code. That method highlights the
 * chosen title, centres it with a posted scroll and then tells every registered listener. Indices
 * refer to the children built by the last setItems, so call setItems before selecting.
 */
package com.nortetix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A horizontally scrolling row of channel titles; the selected one is highlighted and reported. */
public abstract class HorizontalNavigationBar<T> extends HorizontalScrollView {
    public interface OnHorizontalNavigationSelectListener {
        void select(int index);
    }

    /**
     * Holds only TextViews, in item order, because setCurrentChannelItem casts every child to
     * TextView and matches it by position.
     */
    private final LinearLayout row;
    /**
     * Kept free of duplicates by the add method and not cleared by setItems, so listeners outlive
     * a rebuild of the row.
     */
    private final List<OnHorizontalNavigationSelectListener> listeners = new ArrayList<>();

    public HorizontalNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        // setSize gives the divider a one-pixel intrinsic size, which LinearLayout uses as the
        // divider's width; it is drawn only once setChannelSplit(true) turns dividers on.
        GradientDrawable split = new GradientDrawable();
        split.setColor(Color.LTGRAY);
        split.setSize(1, 1);
        row.setDividerDrawable(split);
        row.setDividerPadding(12);
        // A WRAP_CONTENT width lets the row grow wider than the bar, which is what makes the bar
        // scroll.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract String getTitle(T item);

    /** Draws a thin line between channels. */
    public void setChannelSplit(boolean split) {
        row.setShowDividers(split ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
    }

    public void setItems(List<T> items) {
        // Rebuilding drops the previous highlight, so the caller must select an index again after
        // this.
        row.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(getTitle(items.get(i)));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(30, 0, 30, 0);
            tv.setTextColor(Color.DKGRAY);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing taps here means listeners hear taps and selections made in code the
                    // same way.
                    setCurrentChannelItem(index);
                }
            });
            row.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** A listener already added is not added twice (the screens add themselves on every reload). */
    public void addOnHorizontalNavigationSelectListener(OnHorizontalNavigationSelectListener l) {
        // contains uses equals, so a listener equal to one already registered is skipped as well.
        if (!listeners.contains(l)) listeners.add(l);
    }

    /** Highlights channel index, scrolls it into view and tells the listeners. */
    public void setCurrentChannelItem(int index) {
        // An index outside 0..count-1 just clears every highlight; getChildAt then returns null,
        // so nothing scrolls, but listeners are still told that index.
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView tv = (TextView) row.getChildAt(i);
            tv.setSelected(i == index);
            tv.setTextColor(i == index ? Color.RED : Color.DKGRAY);
        }
        final View item = row.getChildAt(index);
        // Posting waits until layout has run, so getLeft and getWidth have real values even right
        // after setItems.
        if (item != null) post(new Runnable() {
            @Override
            public void run() {
                // This centres the item. With a bar 400 wide and an item at left 500 that is 100
                // wide, the scroll goes to 500 - 150 = 350; HorizontalScrollView clamps values
                // below 0 and past the end.
                smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
            }
        });
        // Iterating over a copy lets a listener add listeners during the call without a
        // ConcurrentModificationException.
        for (OnHorizontalNavigationSelectListener l : new ArrayList<>(listeners)) l.select(index);
    }
}
