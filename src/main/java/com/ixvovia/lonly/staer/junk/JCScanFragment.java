/*
 * Shows per-category junk sizes while a scan runs, reading the same junk list the host
 * CaJunkCActivity holds. A JunkScanUpdateEvent, which postScanEvent sends, makes it reformat each
 * size label on the main thread. It only receives events between onResume and onStop.
 */
package com.ixvovia.lonly.staer.junk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.util.JunkSizeUtil;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkScanUpdateEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JCScanFragment extends Fragment {

  // ui widgets
  private View rootView;

  /**
   * Index i shows junkList entry i, in the order bindViews sets: cache, spare apk, residual files,
   * ad files, memory boost cache.
   */
  private TextView[] sizeViews = new TextView[5];
  private ArrayList<BaseJunk> junkList;

  public JCScanFragment() {

  }

  private View findView(int id) {
    return this.rootView.findViewById(id);
  }

  static void postScanEvent() {
    EventBus.getDefault().post(new JunkScanUpdateEvent());
  }

  private void bindViews() {
    this.sizeViews[0] = (TextView) this.findView(R.id.cache_size);
    this.sizeViews[1] = (TextView) this.findView(R.id.spare_apk_size);
    this.sizeViews[2] = (TextView) this.findView(R.id.residual_files_size);
    this.sizeViews[3] = (TextView) this.findView(R.id.ad_files_size);
    this.sizeViews[4] = (TextView) this.findView(R.id.mem_boost_cache_size);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Retaining the instance keeps this fragment object across configuration changes.
    super.setRetainInstance(true);
    this.rootView = inflater.inflate(R.layout.fragment_junk_scan, container, false);
    this.bindViews();
    // Takes the activity's list reference itself, so scan updates made there show up here; the
    // host must be a CaJunkCActivity or the cast fails.
    this.junkList = ((CaJunkCActivity) getActivity()).junkList;
    return rootView;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(JunkScanUpdateEvent event) {
    if (this.junkList != null) {
      for (int i = 0; i < this.sizeViews.length; i++) {
        final TextView sizeView = this.sizeViews[i];
        if (this.junkList.size() < i) {
          return;
        }
        // Entries are expected to be JunkCategoryGroup, one per size label.
        final JunkCategoryGroup junk = (JunkCategoryGroup) this.junkList.get(i);
        // The update is posted to the label's queue, and formatJunkSize receives the text shown at
        // that moment along with the group.
        sizeView.post(new Runnable() {
          @Override
          public void run() {
            String currentTxt = sizeView.getText()
                .toString();
            CharSequence size = JunkSizeUtil.formatJunkSize(junk, currentTxt, getActivity());
            sizeView.setText(size);
          }
        });
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The isRegistered check avoids registering twice, which EventBus rejects with an exception.
    if (!EventBus.getDefault()
        .isRegistered(this)) {
      EventBus.getDefault()
          .register(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (EventBus.getDefault()
        .isRegistered(this)) {
      EventBus.getDefault()
          .unregister(this);
    }
  }
}
