/*
 * A plain ScrollView with the two constructors that code and layout inflation call; it adds no
 * behavior of its own.
 */
package com.ixvovia.lonly.staer.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The main screen's scrolling body. */
public class RLScrollView extends ScrollView {

    public RLScrollView(Context context) {
        super(context);
    }

    public RLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
