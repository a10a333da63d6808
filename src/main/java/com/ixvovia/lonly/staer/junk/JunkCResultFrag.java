/*
 * Shows scan results as an expandable list with sticky group headers, built from the list handed
 * over by setData, which therefore must be called before onCreateView. startClean posts
 * JunkCleanStartEvent; while resumed, this fragment receives it, scrolls to the first checked
 * item, locks the list and posts ResultAnimTask, which reads junkList and adapter directly.
 * selectedFlags is static, so the flags copied there by ResultAnimTask stay reachable after the
 * fragment goes away.
 */
package com.ixvovia.lonly.staer.junk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCleanStartEvent;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class JunkCResultFrag extends Fragment {
  /**
   * One flag per junk category; ResultAnimTask replaces this array with the adapter's own.
   */
  public static boolean[] selectedFlags = new boolean[] { false, false, false, false, false };

  public ArrayList<BaseJunk> junkList;
  JunkResultAdapter adapter;
  private ExpandableStickyListHeadersListView listView;
  private String title;
  private ViewGroup adContainer;

  /**
   * Scrolls to the first checked child. Children are counted group by group, so with groups of 3
   * and 2 children, the first child of the second group is position 3. This expects the adapter's
   * flat order to match that walk.
   */
  public synchronized void refreshSelection() {
    int pos = 0;
    for (int i = 0; i < this.junkList.size(); i++) {
      JunkCategoryGroup group = (JunkCategoryGroup) this.junkList.get(i);
      int size = group.children.size();
      for (int j = 0; j < size; j++) {
        BaseJunk junk = (BaseJunk) this.adapter.getItem(pos + j);
        Boolean checked = this.adapter.isItemChecked((JunkItem) junk.getItem());
        // A null check state counts as unchecked.
        if (checked == null || !checked) {
          continue;
        } else {
          this.listView.setSelection(pos + j);
          return;
        }
      }
      pos += group.children.size();
    }
  }

  public void setData(ArrayList<BaseJunk> data, String title) {
    this.junkList = data;
    this.title = title;
  }

  public void startClean() {
    EventBus.getDefault().post(new JunkCleanStartEvent());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_junk_scan_result, container, false);
    try {
      this.adContainer = (ViewGroup) rootView.findViewById(R.id.adbanner_container);
      this.listView = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.list);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs in finally so the adapter exists even when a view lookup throws; the list is only
      // wired when it was found.
      this.adapter = new JunkResultAdapter(this.getActivity(), this.junkList);
    }
    if (this.listView != null) {
      this.listView.setAdapter(this.adapter);
      this.listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

        @Override
        public void onHeaderClick(StickyListHeadersListView parent, View view, int itemPosition, long headerId,
            boolean currentlySticky) {
          // A header click toggles its group between collapsed and expanded.
          if (!listView.isHeaderCollapsed(headerId)) {
            listView.collapse(headerId);
          } else {
            listView.expand(headerId);
          }
        }
      });

    }
    return rootView;
  }

  @Subscribe
  public void onEvent(JunkCleanStartEvent event) {
    try {
      // A failure here is only printed; the clean animation still starts.
      this.refreshSelection();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Disabling the list blocks taps while rows slide out.
    this.listView.setEnabled(false);
    // Posting queues the task on the list's message queue, so it runs after the scroll set by
    // refreshSelection.
    this.listView.post(new ResultAnimTask(this));
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this.getActivity());
    // Unregistering on pause limits clean-start handling to the resumed state.
    if (EventBus.getDefault()
        .isRegistered(this)) {
      EventBus.getDefault()
          .unregister(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      MobclickAgent.onResume(this.getActivity());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // In finally so banner slot 28 is shown even when the analytics call throws.
      CacheAdService.showBannerAd(28, this.adContainer);
    }
    if (!EventBus.getDefault()
        .isRegistered(this)) {
      EventBus.getDefault()
          .register(this);
    }
  }
}
