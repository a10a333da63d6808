/*
 * Shows a checklist dialog offering to turn on features whose AdSwitchHelper mode is 2 but whose
 * local setting is still off, and writes the checked choices back to settings. showTips fills the
 * adapter through buildTips and then shows the window, and show refuses to open when the list is
 * empty. The apply button runs applyTips before cancel. Each cancel or dismiss path empties the
 * adapter, so every showing starts from freshly built tips. Caller cancel and dismiss listeners
 * are kept in fields and forwarded, while the dialog stays registered as its own listener.
 */
package com.ixvovia.lonly.staer.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import base.core.LockNotifier;
import base.core.NotificationToggleEvent;
import base.core.SettingsPrefs;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.main.AdSwitchHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TipsDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
    View.OnClickListener {

  /**
   * Holds the tips for the current showing; created once in initView and emptied on every close.
   */
  private TipsAdapter tipsAdapter;
  /**
   * Caller's cancel listener, called from onCancel; Dialog's own listener slot keeps pointing at
   * this dialog.
   */
  private OnCancelListener cancelListener;
  private OnDismissListener dismissListener;

  public TipsDialog(Context context, int theme) {
    super(context, theme);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.initView();
  }

  /**
   * Returns the default display's width or height in pixels, read from DisplayMetrics on API 13
   * and later and from the older Display getters below that.
   */
  private int getScreenSize(boolean isWidth) {
    Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int screenSize = 0;
    if (Build.VERSION.SDK_INT >= 13) {
      DisplayMetrics size = new DisplayMetrics();
      display.getMetrics(size);
      if (isWidth) {
        screenSize = size.widthPixels;
      } else {
        screenSize = size.heightPixels;
      }
    } else {
      if (isWidth) {
        screenSize = display.getWidth();
      } else {
        screenSize = display.getHeight();
      }
    }
    return screenSize;
  }

  /**
   * A resource id of 0 stands for no text and gives an empty string instead of a lookup.
   */
  private String getStringOrEmpty(int res) {
    return res == 0 ? "" : this.getContext().getString(res);
  }

  /**
   * Type codes read by applyTips: 1 lock, 2 shortcut, 3 unlock, 4 notification toggle, 5 apk
   * clean. Only appends; callers refresh the list afterwards.
   */
  private void addTip(int type, boolean selected, int titleRes, int iconRes, boolean isShow, int contentRes) {
    TipItem tip = new TipItem();
    tip.type = type;
    tip.checked = selected;
    tip.title = this.getStringOrEmpty(titleRes);
    tip.iconRes = iconRes;
    tip.showContent = isShow;
    tip.content = this.getStringOrEmpty(contentRes);
    this.tipsAdapter.addItem(tip);
  }

  /**
   * Rounds to the nearest pixel: 40 dp at density 3.0 gives 120.5, cut to 120.
   */
  private int dpToPx(int dp) {
    final float scale = this.getContext().getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(this.getContext());
    View dlgView = inflater.inflate(R.layout.layout_main_tips_dialog, null);
    ImageView cancelBtn = (ImageView) dlgView.findViewById(R.id.bt_cancle);
    ScrollDisabledListView tipsLv = (ScrollDisabledListView) dlgView.findViewById(R.id.lv_tips_content);
    // The footer with the apply button is added as not selectable, so it is not an adapter item,
    // and it is attached before setAdapter, which older ListView versions require.
    View footer = inflater.inflate(R.layout.layout_main_tips_footer, null);
    tipsLv.addFooterView(footer, null, false);
    TextView applyBtn = (TextView) footer.findViewById(R.id.bt_apply);
    this.tipsAdapter = new TipsAdapter(this.getContext());
    tipsLv.setAdapter(this.tipsAdapter);
    cancelBtn.setOnClickListener(this);
    applyBtn.setOnClickListener(this);
    this.setContentView(dlgView);
    // super is needed here: the overridden setters only store a field, so calling them with this
    // dialog would make onDismiss and onCancel call themselves forever.
    super.setOnDismissListener(this);
    super.setOnCancelListener(this);
  }

  private void clearTips() {
    // The count check makes repeated calls harmless, since cancel, onCancel and onDismiss can all
    // run for one close.
    if (this.tipsAdapter != null && this.tipsAdapter.getCount() > 0) {
      this.tipsAdapter.clearItems();
      this.tipsAdapter.notifyDataSetChanged();
    }
  }

  private void buildTips() {
    // Clearing first stops tips from an earlier build from piling up.
    this.clearTips();
    // unlock
    int fastUnlock = AdSwitchHelper.getUnlockMode(this.getContext());
    // A tip is offered only when the feature's mode is 2 and the setting is still off; every tip
    // starts checked, with its description collapsed.
    if (fastUnlock == 2 && !SettingsPrefs.isUnlockEnabled(this.getContext())) {
      this.addTip(3, true, R.string.setting_unlock_title, 0, false,
          R.string.setting_enable_unlock_desc2);
    }
    // lock
    int lock = AdSwitchHelper.getOverlayFeatureMode(this.getContext());
    if (lock == 2 && !SettingsPrefs.isLockEnabled(this.getContext())) {
      this.addTip(1, true, R.string.setting_lock_title, 0, false,
          R.string.setting_enable_lock_desc2);
    }
    // apk clean
    int afterInstall = AdSwitchHelper.getApkCleanMode(this.getContext());
    if (afterInstall == 2 && !SettingsPrefs.isApkCleanEnabled(this.getContext())) {
      this.addTip(5, true, R.string.setting_apkclean_title, 0, false,
          R.string.setting_enable_apkclean_desc);
    }
    // shortcut
    int shortcut = AdSwitchHelper.getShortcutMode(this.getContext());
    // Only the shortcut tip carries an icon; the others pass 0, so their row hides the ImageView.
    if (shortcut == 2 && !SettingsPrefs.isShortcutEnabled(this.getContext())) {
      this.addTip(2, true, R.string.setting_shortcut_title,
          R.drawable.quickicon, false,
          R.string.setting_enable_shortcut_desc);
    }
    // notification toggle
    int notifyToggle = AdSwitchHelper.getNotificationMode(this.getContext());
    if (notifyToggle == 2 && !SettingsPrefs.isNotificationToggleEnabled(this.getContext())) {
      this.addTip(4, true,
          R.string.setting_notification_toggle_title, 0, false,
          R.string.setting_notification_toggle);
    }
    if (this.tipsAdapter != null) {
      this.tipsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Turns on the matching setting for each tip still checked; unchecked tips change nothing.
   */
  private void applyTips() {
    boolean selected;
    if (this.tipsAdapter != null) {
      for (TipItem item : this.tipsAdapter.getItems()) {
        int type = item.type;
        selected = item.checked;
        if (type == 1 && selected) {
          SettingsPrefs.setLockEnabled(this.getContext(), true);
          LockNotifier.getInstance().show(this.getContext());
        }
        if (type == 2 && selected) {
          AppUtils.ensureShortcut(this.getContext());
          SettingsPrefs.setShortcutEnabled(this.getContext(), true);
        }
        if (type == 3 && selected) {
          SettingsPrefs.setUnlockEnabled(this.getContext(), true);
        }
        if (type == 4 && selected) {
          // Subscribers learn of the change through this EventBus event, posted before the
          // preference is saved.
          NotificationToggleEvent event = new NotificationToggleEvent();
          event.setEnabled(true);
          EventBus.getDefault()
              .post(event);
          SettingsPrefs.setNotificationToggleEnabled(this.getContext(), true);
        }
        if (type == 5 && selected) {
          SettingsPrefs.setApkCleanEnabled(this.getContext(), true);
        }
      }
    }
  }

  public void showTips() {
    // Skipping the rebuild while showing keeps the user's checkbox changes in an open dialog.
    if (!this.isShowing()) {
      this.buildTips();
      this.show();
    }
  }

  @Override
  public void cancel() {
    // Items are cleared before the framework close runs; Dialog.cancel then leads to onCancel and
    // dismiss, which clear again.
    this.clearTips();
    super.cancel();
  }

  @Override
  public void dismiss() {
    this.clearTips();
    super.dismiss();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (this.cancelListener != null) {
      this.cancelListener.onCancel(dialog);
    }
    this.clearTips();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.bt_cancle:
      this.cancel();
      break;
    case R.id.bt_apply:
      // applyTips must run before cancel, because cancel empties the adapter and nothing would be
      // left to apply.
      this.applyTips();
      this.cancel();
      break;
    default:
      break;
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if (this.dismissListener != null) {
      this.dismissListener.onDismiss(dialog);
    }
    this.clearTips();
  }

  @Override
  public void setOnCancelListener(OnCancelListener listener) {
    this.cancelListener = listener;
  }

  @Override
  public void setOnDismissListener(OnDismissListener listener) {
    this.dismissListener = listener;
  }

  @Override
  public void show() {
    // With no tips nothing opens, so showTips after an empty build does nothing visible.
    if (this.tipsAdapter != null && this.tipsAdapter.getCount() > 0) {
      this.getWindow().setWindowAnimations(R.style.mystyle);
      super.show();
      WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
      // Width becomes screen width minus 40 dp, e.g. 1080 px at density 3.0 gives 1080 - 120 = 960
      // px.
      layoutParams.width = this.getScreenSize(true) - dpToPx(40);
      this.getWindow().setAttributes(layoutParams);
    }
  }

  /**
   * Row model: type picks the action in applyTips, checked is the apply choice and showContent
   * controls the expanded description.
   */
  private static class TipItem {
    int type;
    int iconRes;
    boolean checked;
    String title;
    boolean showContent;
    String content;
  }

  private static class TipsAdapter extends BaseAdapter {

    private List<TipItem> items = new ArrayList<TipItem>();
    private LayoutInflater inflater;

    public TipsAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, so applyTips reads the checked states the rows have changed.
     */
    public List<TipItem> getItems() {
      return this.items;
    }

    /**
     * Replaces the entry and redraws rows; the click handlers pass the same changed item, so this
     * mainly refreshes the views.
     */
    void setItem(int pos, TipItem item) {
      this.items.set(pos, item);
      this.notifyDataSetChanged();
    }

    void addItem(TipItem item) {
      this.items.add(item);
    }

    void clearItems() {
      this.items.clear();
    }

    @Override
    public int getCount() {
      return this.items.size();
    }

    @Override
    public Object getItem(int position) {
      return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Recycled rows reuse the holder kept in the view tag; listeners are set again on every
      // bind, so a recycled row acts on its new position.
      TipItemHolder holder = null;
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.item_layout_main_tips, parent, false);
        holder = new TipItemHolder();
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_title);
        holder.showCheckBox = (CheckBox) convertView.findViewById(R.id.cb_show);
        holder.contentView = (TextView) convertView.findViewById(R.id.content);
        convertView.setTag(holder);
      } else {
        holder = (TipItemHolder) convertView.getTag();
      }
      // get data
      final TipItem item = this.items.get(position);
      holder.checkBox.setChecked(item.checked);
      holder.title.setText(item.title);
      if (item.iconRes == 0) {
        holder.icon.setVisibility(View.GONE);
      } else {
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(item.iconRes);
      }
      holder.showCheckBox.setChecked(item.showContent);
      holder.contentView.setText(item.content);
      holder.contentView.setVisibility(item.showContent ? View.VISIBLE : View.GONE);
      // set events
      holder.checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The count check ignores a click on a row whose position no longer exists, for example
          // after the list was cleared.
          if (getCount() > position) {
            item.checked = !item.checked;
            setItem(position, item);
          }

        }
      });
      // Toggles whether the description shows; the rebind from setItem applies VISIBLE or GONE.
      holder.showCheckBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getCount() > position) {
            item.showContent = !item.showContent;
            setItem(position, item);
          }

        }
      });
      return convertView;
    }

    private static class TipItemHolder {
      CheckBox checkBox;
      TextView title;
      ImageView icon;
      CheckBox showCheckBox;
      TextView contentView;
    }
  }
}
