/*
 * Makes a ListView ask for all the height its rows need, so its parent gets the full height
 * instead of a scrolling window.
 */
package com.ixvovia.lonly.staer.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that does not scroll by itself: it measures as tall as all its rows, so a dialog or a
 * scroll view around it shows every row.
 */
public class ScrollDisabledListView extends ListView {

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size that fits; with AT_MOST the list measures the summed height of all its
        // rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
