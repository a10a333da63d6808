/*
 * Starts the clean from JunkCResultFrag's posted task: run copies the adapter's selection flags to
 * the fragment's static field, saves the clean time and starts the animation. startAnimation walks
 * the grouped list the same way refreshSelection does. It posts a JunkCleanEvent for each checked
 * item and collects its row views, then hands them to AnimUpdateListener. That listener calls
 * finishClean, which sends the finish event through CaJunkCActivity.
 */
package com.ixvovia.lonly.staer.junk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import base.core.ValueAnimation;

import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCleanEvent;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkItem;
import com.ixvovia.lonly.staer.main.CacheApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class ResultAnimTask implements Runnable {

  final JunkCResultFrag fragment;

  ResultAnimTask(JunkCResultFrag frag) {
    this.fragment = frag;
  }

  final void finishClean() {
    CaJunkCActivity.postFinishEvent(false);
  }

  private void startAnimation() {
    final ArrayList views = new ArrayList();
    int pos = 0;
    for (int j = 0; j < this.fragment.junkList.size(); j++) {
      JunkCategoryGroup groupData = (JunkCategoryGroup) this.fragment.junkList.get(j);
      int childSize = groupData.children.size();
      for (int k = 0; k < childSize; k++) {
        // pos is the flat index of this group's first child, so pos + k matches the adapter's item
        // order.
        BaseJunk junk = (BaseJunk) this.fragment.adapter.getItem(pos + k);
        JunkItem childItem = (JunkItem) junk.getItem();
        Boolean checked = this.fragment.adapter.isItemChecked(childItem);
        if (checked != null && checked == true) {
          // clean event
          JunkCleanEvent cleanEvent = new JunkCleanEvent();
          cleanEvent.setMode(1);
          cleanEvent.setJunk(junk);
          EventBus.getDefault()
              .post(cleanEvent);
          View view = this.fragment.adapter.findItemView(childItem);
          // Null views are skipped and duplicates are left out, so each row slides only once.
          if ((view != null) && (!views.contains(view))) {
            views.add(view);
          }
        }
      }
      pos += childSize;
    }
    Activity activity = this.fragment.getActivity();
    // Uses the application context's WindowManager when the fragment is no longer attached to an
    // activity.
    WindowManager wm = activity == null ? (WindowManager) CacheApplication.appContext
        .getSystemService(Context.WINDOW_SERVICE) : activity.getWindowManager();
    int screenWidth = wm.getDefaultDisplay()
        .getWidth();
    // The last view starts 200 * (n - 1) later, so it has moved a full screen width exactly when
    // the value reaches endValue. For example, 3 views on 1080 px give 1480.
    int endValue = (views.size() - 1) * 200 + screenWidth;
    ValueAnimation va = ValueAnimation.ofInt(new int[] { 0, endValue });
    AnimUpdateListener listener = new AnimUpdateListener(this, views, endValue, va);
    va.addUpdateListener(listener);
    // For 3 views on a 1080 px screen: 100000 / 1080 × 3 ≈ 277.8, plus 500, about 777 ms. With no
    // views, the duration is 500 ms and endValue is screenWidth - 200, so the finish still fires.
    float duration = 100000 / (float) screenWidth * views.size();
    duration += 500;
    va.setDuration((long) duration);
    va.start();

  }

  @Override
  public void run() {
    // Shares the adapter's array instead of copying it.
    JunkCResultFrag.selectedFlags = this.fragment.adapter.selectedFlags;
    Activity activity = this.fragment.getActivity();
    if (activity != null) {
      AppUtils.putCleanTime(activity, System.currentTimeMillis());
    }
    this.startAnimation();
  }
}
