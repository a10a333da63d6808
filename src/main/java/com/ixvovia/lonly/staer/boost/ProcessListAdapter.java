package com.ixvovia.lonly.staer.boost;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.TextItem;
import app.core.ValueHolder;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ProcessListAdapter extends BaseAdapter {
    final CaPhoBoostActi activity;
    ArrayMap<RunningProcessBean, View> viewCache = new ArrayMap<>();
    private final Context context;
    private List processes;

    public ProcessListAdapter(CaPhoBoostActi activity, Context context, List processes) {
        this.activity = activity;
        this.context = context;
        this.processes = processes;
    }

    public RunningProcessBean getProcess(int position) {
        return processes == null ? null : ((RunningProcessBean) processes.get(position));
    }

    public int getCount() {
        return processes == null ? 0 : processes.size();
    }

    public Object getItem(int position) {
        return getProcess(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ProcessViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.task_list_item_layout, parent, false);
            holder = new ProcessViewHolder(this);
            holder.iconView = ((ImageView) convertView.findViewById(R.id.process_icon));
            holder.checkBox = (TextView) convertView.findViewById(R.id.item_cb);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_processname);
            holder.memoryView = ((TextView) convertView.findViewById(R.id.tv_mem));
            holder.frontView = convertView.findViewById(R.id.front);
            holder.checkLayout = convertView.findViewById(R.id.check_layout);
            convertView.setTag(holder);
        } else {
            holder = (ProcessViewHolder) convertView.getTag();
        }
        RunningProcessBean process;
        int color;
        process = getProcess(position);
        color = context.getResources().getColor(R.color.backgorund_second_level_color);
        holder.frontView.setBackgroundColor(color);
        holder.checkLayout.setTag(process);
        holder.checkLayout.setOnClickListener(new ProcessCheckListener(this));
        holder.checkBox.setBackgroundResource(process.killable ? R.drawable.checked : R.drawable.unchecked);

        if (process.killable) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.textgray));
            holder.memoryView.setTextColor(context.getResources().getColor(R.color.textgray));
        } else {
            holder.nameView.setTextColor(process.getTextColor());
            holder.memoryView.setTextColor(process.getTextColor());
        }
        if (process.clipboard) {
            holder.nameView.setText(R.string.clipboard);
            holder.memoryView.setText(SizeFormatter.formatSizeWithUnit(process.clipboardText.length()));
        } else {
            holder.nameView.setText(process.getAppName());
            holder.memoryView.setText(process.getMemoryText());
        }
        if (process.clipboard) {
            holder.iconView.setImageResource(R.drawable.clipboard);
        } else {
            holder.iconView.setImageDrawable(activity.getAppIcon(process.packageName));
        }
        viewCache.put(process, convertView);
        convertView.setTag(R.string.abc_action_bar_home_description, process);
        return convertView;
    }
    final class ProcessCheckListener implements View.OnClickListener {
        final ProcessListAdapter adapter;

        ProcessCheckListener(ProcessListAdapter adapter) {
            this.adapter = adapter;
        }

        public final void onClick(View view) {
            RunningProcessBean process = (RunningProcessBean) view.getTag();
            process.killable = !process.killable;
            if (process.killable) {
                EventBus.getDefault().post(new TextItem(process.getPackageName()));
            } else {
                EventBus.getDefault().post(new ValueHolder(process.getPackageName()));
            }
            adapter.notifyDataSetChanged();
            adapter.activity.computeCleanedMemory();
        }
    }
}
