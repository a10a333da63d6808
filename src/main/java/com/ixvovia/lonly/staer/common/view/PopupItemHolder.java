/*
 * Holds the text view of one overflow menu row.
 */
package com.ixvovia.lonly.staer.common.view;

import android.widget.TextView;

/** Views of one overflow menu row. */
public class PopupItemHolder {
    public TextView textView;
}
