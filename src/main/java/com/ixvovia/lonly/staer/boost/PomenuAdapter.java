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

    public Object getItem(int position)
    {
        return menu.entries.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView,
            ViewGroup parent)
    {
        com.ixvovia.lonly.staer.common.view.PopupItemHolder holder;
      TextHolder item = (TextHolder)this.menuItems.get(position);
        if (convertView == null)
        {
          convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pomenu_item, null);
              holder = new com.ixvovia.lonly.staer.common.view.PopupItemHolder();
            convertView.setTag(holder);
            holder.textView = ((TextView)convertView.findViewById(R.id.textView));
        }
        else
        {
          holder = (com.ixvovia.lonly.staer.common.view.PopupItemHolder)convertView.getTag();
        }
        holder.textView.setText(item.getText());
        return convertView;
      }
  };
