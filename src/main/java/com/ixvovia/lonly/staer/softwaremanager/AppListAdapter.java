/*
 * Adapts a list of AppInfo to rows showing an icon, a name, a formatted size and an uninstall
 * button. The list is held by reference, so its owner changes the contents and calls
 * notifyDataSetChanged to redraw. Tapping a row's uninstall button logs an analytics event and
 * starts an activity for that row's package.
 */
package com.ixvovia.lonly.staer.softwaremanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.StringDecoder;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	/**
	 * Static, so constructing a new adapter replaces this list for every user of the class.
	 */
	public static List<Integer> selectedPositions;
	public List<AppInfo> appList;
	private Context context;

	public AppListAdapter(Context context, List<AppInfo> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		selectedPositions = new ArrayList<Integer>();
		this.appList = list;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing, and getView then leaves the row's
		// old contents in place.
		if (position >= getCount()) {
			return null;
		}
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The child views are inflated and cached only for a fresh row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_software, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.uninstallView = (TextView) convertView.findViewById(R.id.riple_uninstall);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppInfo appInfo = (AppInfo) getItem(position);
		if (appInfo != null) {
			holder.iconView.setImageDrawable(appInfo.getIcon());
			holder.nameView.setText(appInfo.getName());
			if(appInfo.isOnInternalStorage()){
				// The size in bytes goes through SizeFormatter whichever storage the app sits on.
				holder.sizeView.setText(SizeFormatter.formatSize(appInfo.getSize()));
			}else{
				holder.sizeView.setText(SizeFormatter.formatSize(appInfo.getSize()));
			}
		}
		// A new listener is set on every bind, so a recycled row's button acts on its current app
		// rather than the one it first showed.
		holder.uninstallView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event carries the user's location; the intent's data is a decoded prefix
				// followed by the package name, started through the adapter's own context.
				LocationInfoBean locationInfoBean = new LocationInfoBean(v.getContext());
				HashMap<String, String> tmpMap = new HashMap<String, String>();
				tmpMap.put(StringDecoder.decode(""), locationInfoBean.getLocation());
				MobclickAgent.onEvent(v.getContext(), Constants.keyUcQ, tmpMap);
				Intent intent = new Intent();
				intent.setAction(StringDecoder.decode(""));
				intent.setAction(StringDecoder.decode(""));
				intent.addCategory(StringDecoder.decode(""));
				intent.setData(Uri.parse(StringDecoder.decode("") + appInfo.getPackageName()));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
		TextView uninstallView;
	}

}
