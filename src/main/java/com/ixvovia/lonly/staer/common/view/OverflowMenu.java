/*
 * Builds a popup list from the given entries and, when the context is an Activity that has an
 * overflow_menu view, makes that view open the popup below itself. Tapping a row closes the popup
 * first. The row's text is then compared with three string resources to choose the action; text
 * that matches none of them does nothing.
 */
package com.ixvovia.lonly.staer.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.core.TextHolder;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.boost.PomenuAdapter;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.setting.SetActivity;
import com.ixvovia.lonly.staer.softwaremanager.UserApActivity;

import java.util.List;

/**
 * The overflow menu of a screen: a drop-down list of its entries, shown from the screen's
 * overflow_menu button. An entry opens the settings, opens the app manager or adds the
 * launcher shortcut, as its text says.
 */
public class OverflowMenu extends PopupWindow {
    public final List<TextHolder> entries;
    private final Context context;

    public OverflowMenu(Context context, List<TextHolder> entries) {
        // Passing true makes the popup focusable, so it takes key input such as back; the content
        // view is inflated with no parent.
        super(LayoutInflater.from(context).inflate(R.layout.overflow_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.entries = entries;
        ListView list = (ListView) getContentView().findViewById(R.id.overflow_list);
        list.setAdapter(new PomenuAdapter(this, context, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The tapped position indexes entries, the same list the adapter shows, so both
                // must stay in the same order.
                onEntry(OverflowMenu.this.entries.get(position).getText());
            }
        });
        // With a non-Activity context or a screen without the button, nothing is wired, and the
        // popup appears only if the caller shows it.
        View anchor = context instanceof Activity ? ((Activity) context).findViewById(R.id.overflow_menu) : null;
        if (anchor != null) {
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAsDropDown(v);
                }
            });
        }
    }

    /**
     * Matching uses the shown text, so an entry's text must equal the resource string for its
     * action exactly.
     */
    private void onEntry(String text) {
        if (context.getString(R.string.task_auto_kill_setting).equals(text)) {
            context.startActivity(new Intent(context, SetActivity.class));
        } else if (context.getString(R.string.task).equals(text)) {
            context.startActivity(new Intent(context, UserApActivity.class));
        } else if (context.getString(R.string.create_widget_title).equals(text)) {
            AppUtils.ensureShortcut(context);
        }
    }
}
