package com.ixvovia.lonly.staer.boost;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ProcessViewHolder {
    final ProcessListAdapter adapter;
    ImageView iconView;
    TextView nameView;
    TextView memoryView;
    TextView checkBox;
    View frontView,checkLayout;

    ProcessViewHolder(ProcessListAdapter adapter) {
        this.adapter = adapter;
    }
}
