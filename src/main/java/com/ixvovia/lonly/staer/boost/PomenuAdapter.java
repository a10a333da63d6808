package com.ixvovia.lonly.staer.boost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.TextHolder;

import com.ixvovia.lonly.staer.R;

import java.util.List;

public class PomenuAdapter extends BaseAdapter {
    final com.ixvovia.lonly.staer.common.view.OverflowMenu menu;
    private Context context;
    private List menuItems;

    public PomenuAdapter(com.ixvovia.lonly.staer.common.view.OverflowMenu menu, Context context, List menuItems) {
        this.menu =menu;
        this.menuItems = menuItems;
        this.context = context;
    }
    public int getCount()
    {
        return menu.entries.size();
    }

    public Object getItem(int paramInt)
    {
        return menu.entries.get(paramInt);
    }

    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    public View getView(int paramInt, View paramView,
            ViewGroup paramViewGroup)
    {
        com.ixvovia.lonly.staer.common.view.PopupItemHolder localItemHolder;
      TextHolder localPopupItem = (TextHolder)this.menuItems.get(paramInt);
        if (paramView == null)
        {
          paramView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.pomenu_item, null);
              localItemHolder = new com.ixvovia.lonly.staer.common.view.PopupItemHolder();
            paramView.setTag(localItemHolder);
            localItemHolder.textView = ((TextView)paramView.findViewById(R.id.textView));
        }
        else
        {
          localItemHolder = (com.ixvovia.lonly.staer.common.view.PopupItemHolder)paramView.getTag();
        }
        localItemHolder.textView.setText(localPopupItem.getText());
        return paramView;
      }
  };
