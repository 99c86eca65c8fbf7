package com.nortetix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.nortetix.entity.NewType;

/** The channel bar of the goods, area and shop-type screens: one title per NewType. */
public class MyHorizontalNavigationBar extends HorizontalNavigationBar<NewType> {
    public MyHorizontalNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle(NewType item) {
        // Each NewType shows under its name, and a null entry in the list throws here.
        return item.getName();
    }
}
