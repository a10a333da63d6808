/*
 * Runs the memory boost screen. Scan results arrive over EventBus and are merged into a master
 * list, which is copied into a ListView in batches. A page-state event then finalises and sorts
 * that list. A boost posts kill events for the killable rows, plays a five-second rocket animation
 * and opens the finish screen. onStart's background thread keeps starting the local service and
 * posting scan-start events until an async-load event arrives or the activity is destroyed. A
 * counting thread sums the memory of killable rows and posts per-row messages to messageHandler,
 * which updates the size and percent text on the main thread. The flags destroyed, asyncLoaded,
 * scanDone and boostReady order these steps, and the class lock serialises the counting thread
 * with the boost task.
 */
package com.ixvovia.lonly.staer.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.StringDecoder;
import app.core.IntPair;
import app.core.TextHolder;
import app.core.Marker;
import cache.core.ProcessKillEvent;
import app.core.NamedValue;
import app.core.TextItem;
import app.core.ScanResultEvent;
import app.core.PageStateEvent;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.boost.bean.ProcessStatus;
import com.ixvovia.lonly.staer.boost.bean.ScanResult;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.common.util.MemoryInfoUtil;
import com.ixvovia.lonly.staer.common.util.PreferenceStore;
import com.ixvovia.lonly.staer.common.util.RunningProcessComparator;
import com.ixvovia.lonly.staer.common.util.SizeFormatter;
import com.ixvovia.lonly.staer.common.util.SystemInfo;
import com.ixvovia.lonly.staer.common.view.OverflowMenu;
import com.ixvovia.lonly.staer.junk.model.JunkScanStartedEvent;
import com.ixvovia.lonly.staer.junk.model.AsyncLoadEvent;
import com.ixvovia.lonly.staer.junk.model.ClipboardMissingEvent;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.main.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered in onCreate as the click listener for both title layouts and the boost button, so
 * onClick dispatches on the view id.
 */
public class CaPhoBoostActi extends BaseActivity implements View.OnClickListener
{
	private String tag = CaPhoBoostActi.class.getSimpleName();
	/**
	 * Message code for per-row memory progress. The handler switches on the literal 101, so
	 * changing this value alone would stop the progress updates.
	 */
	private final int progressWhat;
	/**
	 * Message code for boost item messages, matched by the literal 102 in the handler.
	 */
	private final int itemWhat;
	private SystemInfo whitelistChecker;
	/**
	 * Set in onDestroy and cleared in onStart. It ends onStart's polling thread and keeps a
	 * cancelled rocket animation from opening the finish page.
	 */
	private boolean destroyed;
	private ScanResult scanResult;
	private OverflowMenu overflowMenu;
	private CacheApplication cacheApp;
	private LayoutInflater layoutInflater;
	private ListView processList;
	private ImageView speedupButton;
	/**
	 * Becomes true only when page state 2 has built the final list. startBoost does nothing until
	 * then, which is what stops an early press of the boost button.
	 */
	private boolean boostReady;
	private TextView progressText;
	private TextView runningCountText;
	private TextView memorySizeText;
	private TextView boostMemorySizeText;
	private TextView unitText;
	private TextView boostUnitText;
	public int screenWidth;
	private TextView loadingText;
	private View ramToBeCleanView;
	private View boostRamView;
	private Handler messageHandler;
	private long lastUpdateTime;
	private ImageView otherIcon;
	private ImageView scanPoint;
	private LinearLayout headerContainer;
	private RelativeLayout boostCleanLayout;
	private LinearLayout sanFinishLayout;
	private LinearLayout cleanListLayout;
	private RelativeLayout ramToBeCleanLayout;
	private ImageView rocketImage;
	private ImageView exhaustImage;
	private ImageView cloud1Image;
	private ImageView cloud2Image;
	private ObjectAnimator rocketAnimator;
	private ObjectAnimator exhaustAnimator;
	private ObjectAnimator cloud1Animator;
	private ObjectAnimator cloud2Animator;
	private ObjectAnimator iconAnimator;
	private ObjectAnimator scanPointAnimator;
	private Intent serviceIntent;
	private ViewGroup adBannerContainer;
	/**
	 * Rows actually posted for killing during a boost; clipboard rows are not included.
	 * openFinishPage copies them to the application's static list and sends them in one final kill
	 * event.
	 */
	ArrayList<RunningProcessBean> boostedProcesses;
	private ProcessListAdapter adapter;
	private int pendingCount;
	private LinearLayout titleLayout;
	private LinearLayout boostTitleLayout;
	/**
	 * Package names of boosted rows that have a non-empty app label and are not system apps.
	 */
	protected ArrayList<String> packageNames;
	private PackageManager packageManager;
	private int selectedCount;
	private SharedPreferences preferences;
	/**
	 * Highest percent shown so far, so the progress text never moves backwards.
	 */
	private int lastPercent;
	/**
	 * Rows the adapter displays. It is refilled from fullList in batches while scanning and in
	 * full at page state 2, and it may also hold clipboard rows.
	 */
	private ArrayList<RunningProcessBean> runningList;
	/**
	 * Every distinct package seen in scan results. A repeated package is folded into its first
	 * entry by mergeIntoExisting instead of being added again.
	 */
	private ArrayList<RunningProcessBean> fullList;
	private int batchCounter;
	private int batchSize;
	/**
	 * Set by page state 2, or by onStart's thread once polling ends. It lets the
	 * ClipboardMissingEvent go out only while the scan has not finished.
	 */
	private boolean scanDone;
	/**
	 * Set by AsyncLoadEvent; it ends onStart's polling loop.
	 */
	private boolean asyncLoaded;
	private int cleanedMemory;
	/**
	 * Running byte total of killable rows, written by the counting thread and handed to the finish
	 * page both raw and formatted.
	 */
	private long cleanedBytes;
	private int pageState;
	private Boolean hasScanned;
	private boolean needsRefresh;
	private boolean needsClean;
	private int usagePercent;
	private Handler mainHandler;
	private Runnable refreshTask;
	private View footerView;
	private CacheApplication application;
	private int entryType;
	private int entryExtra;
	private LocationInfoBean locationInfo;
	private String sourceFrom;
	/**
	 * Read from the launching intent. When it is true, page state 2 starts the boost by itself
	 * after 500 ms, and onBoost ignores manual presses.
	 */
	private boolean autoBoost;
	private Drawable defaultIcon;
	/**
	 * Default only; onCreate replaces it with the integer resource.
	 */
	private int zoomRadius = 178;
	private LinearLayout headerWaver;

	public CaPhoBoostActi()
	{
		progressWhat = 101;
		itemWhat = 102;
		// Created in the constructor, so the handler binds to the looper of the thread building
		// the activity. Its messages are therefore handled on the main thread even when they are
		// sent from the counting thread.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg){
				// 回调函数
				if (msg.obj == null) {
					return;
				}
				switch (msg.what) {
					// Progress message from computeCleanedMemory. obj is {row, running total as
					// Integer, row index, running total as Long}, and the instanceof checks guard
					// the casts that follow.
					case 101: {
						// 刷新UI
						Object[] params = (Object[]) msg.obj;
						if (params[0] instanceof RunningProcessBean && params[1] instanceof Number && params[2] instanceof Number && params[3] instanceof Number) {
							int progress = (Integer) params[2];
							long cleanedBytesLong = (Long) params[3];
							RunningProcessBean runningProcessBean = (RunningProcessBean) params[0];
							// The Integer total becomes the displayed size, and the row index
							// drives the percent.
							updateMemoryText((Integer) params[1], progress);
							// When the index equals the live list's last index, the boost button
							// appears and the scanning header is hidden half a second later. The
							// null checks cover messages that land before onCreate has found those
							// views.
							if (progress == runningList.size() - 1) {
								postDelayed(new Runnable() {
									@Override
									public void run(){
										if (speedupButton != null && headerWaver != null) {
											speedupButton.setVisibility(View.VISIBLE);
											headerWaver.setVisibility(View.GONE);
										}
									}
								}, 500);
							}
						}
						break;
					}
					// Boost item message from runBoost. arg1 is the row index, turned into a
					// 1-based count and compared with selectedCount; nothing else is changed.
					case 102: {
						RunningProcessBean runningProcessBean = (RunningProcessBean) msg.obj;
						int progress = msg.arg1 + 1;
						if (selectedCount == 0) {
							break;
						}
						if (progress > selectedCount) {
							return;
						}
						break;
					}
				}
			}
		};
		// Same default as the field initializer; onCreate overwrites it from resources.
		zoomRadius = 178;
		lastUpdateTime = 0;
		boostedProcesses = new ArrayList<>();
		pendingCount = 0;
		packageNames = new ArrayList<>();
		selectedCount = 0;
		lastPercent = 0;
		runningList = null;
		fullList = null;
		batchCounter = 0;
		// With 7, the scan handler copies fullList into the visible list on the 8th, 15th, 22nd
		// and later new packages (traced at the batch check).
		batchSize = 7;
		destroyed = false;
		scanDone = false;
		boostReady = false;
		asyncLoaded = false;
		cleanedMemory = 0;
		cleanedBytes = 0;
		scanResult = null;
		pageState = 0;
		hasScanned = false;
		needsRefresh = false;
		needsClean = false;
		usagePercent = 0;
		footerView = null;
		application = null;
		entryType = 0;
		autoBoost = false;
		mainHandler = new Handler();
		// Posted after each new scan package. It hides the loading text and restarts the memory
		// count. The finally refreshes the row count even if starting the count throws.
		refreshTask = new Runnable() {
			@Override
			public final void run(){
				loadingText.setVisibility(View.GONE);
				try {
					computeCleanedMemory();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					updateCountText();
				}
			}
		};
	}

	/**
	 * Builds the exhaust animation over 5 seconds. The view stays invisible for the first 20%,
	 * fades to full opacity at 60% and settles at 0.6. Its vertical offset holds at the second
	 * screen-size value until 60%, then slides to 0. Only the fade and the vertical move are
	 * attached to the view.
	 */
	private ObjectAnimator createLaunchAnimator(View targetView, double animatorType){
		PropertyValuesHolder rocketFadeAnim = PropertyValuesHolder.ofKeyframe(View.ALPHA, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.2f, 0), Keyframe.ofFloat(.6f, 1f), Keyframe.ofFloat(1f, .6f));
		PropertyValuesHolder rocketMoveVerticalAnim = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, Keyframe.ofFloat(0f, AppUtils.getScreenSize(this)[1]), Keyframe.ofFloat(.6f, AppUtils.getScreenSize(this)[1]), Keyframe.ofFloat(1f, 0f));
		PropertyValuesHolder rocketScaleHor = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.2f, 1f), Keyframe.ofFloat(1f, 6f));
		PropertyValuesHolder rocketScaleVer = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.2f, 1f), Keyframe.ofFloat(1f, 8f));
		ObjectAnimator rocketAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, rocketFadeAnim, rocketMoveVerticalAnim);
		rocketAnimator.setDuration(5000);
		return rocketAnimator;
	}

	/**
	 * Builds the rocket animation over 5 s. It jitters ±10 px sideways until 68% (3.4 s), then
	 * dips 100 px and shrinks to 0.8 by 75%, then rises to -3000 px at 0.6 scale. Its end listener
	 * is the only path to openFinishPage, so a boost lasts about five seconds.
	 */
	private ObjectAnimator createShakeAnimator(View targetView, int animationType){
		PropertyValuesHolder rocketMoveHorizontalAnim = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0f, 10f), Keyframe.ofFloat(.05f, -10f), Keyframe.ofFloat(.1f, 10f), Keyframe.ofFloat(.15f, -10f), Keyframe.ofFloat(.2f, 10f), Keyframe.ofFloat(.25f, -10f), Keyframe.ofFloat(.3f, 10f), Keyframe.ofFloat(.34f, -10f), Keyframe.ofFloat(.38f, 10f), Keyframe.ofFloat(.42f, -10f), Keyframe.ofFloat(.46f, 10f), Keyframe.ofFloat(.49f, -10f), Keyframe.ofFloat(.52f, 10f), Keyframe.ofFloat(.55f, -10f), Keyframe.ofFloat(.58f, 10f), Keyframe.ofFloat(.6f, -10f), Keyframe.ofFloat(.62f, 10f), Keyframe.ofFloat(.64f, -10f), Keyframe.ofFloat(.66f, 10f), Keyframe.ofFloat(.68f, 0f), Keyframe.ofFloat(1f, 0f));
		PropertyValuesHolder rocketMoveVerticalAnim = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.68f, 0f), Keyframe.ofFloat(.75f, 100f), Keyframe.ofFloat(1f, -3000f));
		PropertyValuesHolder rocketScaleHor = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.68f, 1f), Keyframe.ofFloat(.75f, .8f), Keyframe.ofFloat(1f, .6f));
		PropertyValuesHolder rocketScaleVer = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.68f, 1f), Keyframe.ofFloat(.75f, .8f), Keyframe.ofFloat(1f, .6f));
		ObjectAnimator rocketAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, rocketMoveHorizontalAnim, rocketMoveVerticalAnim, rocketScaleHor, rocketScaleVer);
		rocketAnimator.setDuration(5000);
		rocketAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation){
				// onDestroy's cancel ends it too: then the boost never landed
				if (!destroyed) {
					openFinishPage();
				}
			}
		});
		return rocketAnimator;
	}

	/**
	 * Cancels the four boost animators only when all of them exist, which means only after
	 * startAnimators has run. It is called from onDestroy, after destroyed is set.
	 */
	private void stopAnimators(final double animatorType, String entranceType, boolean killAll){
		try {
			if (rocketAnimator != null && exhaustAnimator != null && cloud1Animator != null && cloud2Animator != null) {
				rocketAnimator.cancel();
				exhaustAnimator.cancel();
				cloud1Animator.cancel();
				cloud2Animator.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four animators last 5 s and start together, so the exhaust and clouds end with the
	 * rocket. The finally makes the three side images visible even if building an animator throws.
	 */
	private synchronized void startAnimators(final int animationType, String animationKey, boolean isZoom){
		try {
			rocketAnimator = createShakeAnimator(rocketImage, 1);
			exhaustAnimator = createLaunchAnimator(exhaustImage, 2);
			cloud1Animator = createPulseAnimator(cloud1Image, 1);
			cloud2Animator = createRippleAnimator(cloud2Image, 2);
			rocketAnimator.start();
			exhaustAnimator.start();
			cloud1Animator.start();
			cloud2Animator.start();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			exhaustImage.setVisibility(View.VISIBLE);
			cloud1Image.setVisibility(View.VISIBLE);
			cloud2Image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared entry point for manual and automatic boosts. It returns early before page state 2.
	 * Otherwise it scrolls to the first killable row and posts the boost task to the list's queue,
	 * so the task runs on the main thread.
	 */
	private synchronized void startBoost(String extraInfo, int boostType){
		if (!boostReady) {
			return;
		}
		try {
			scrollToFirstChecked();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Runnable boostTask = new Runnable() {
			public void runBoost(){
				int firstP = processList.getFirstVisiblePosition();
				int lastP = processList.getLastVisiblePosition();
				// selectedCount is added to rather than reset. It counts every killable row,
				// clipboard rows included.
				for (int i = 0; i < runningList.size(); i++) {
					if (runningList.get(i).killable) {
						selectedCount++;
					}
				}
				for (int i = 0; i < runningList.size(); i++) {
					if (runningList.get(i).killable) {
						// A clipboard row empties the system clipboard instead of posting a kill
						// event, and it is not added to boostedProcesses.
						if (runningList.get(i).clipboard) {// 剪贴板类型
							clearClipboard();
						} else {
							final RunningProcessBean runningProcessBean = runningList.get(i);
							boostedProcesses.add(runningProcessBean);
							// Every other killable row is recorded and announced through a
							// ProcessKillEvent carrying its uid.
							EventBus.getDefault().post(new ProcessKillEvent(runningProcessBean.getUid(), 0));
							if (!TextUtils.isEmpty(AppUtils.getAppLabel(getApplicationContext(), runningProcessBean.packageName)) && (!AppUtils.isSystemApp(runningProcessBean.packageName))) {
								packageNames.add(runningProcessBean.packageName);
							}
							Message message = messageHandler.obtainMessage();
							message.obj = runningProcessBean;
							message.arg1 = i;
							message.what = itemWhat;
							// The first item message is sent at once, and all later ones after the
							// same one-second delay.
							if (i == 0) {
								messageHandler.sendMessage(message);
							} else {
								messageHandler.sendMessageDelayed(message, 1000);
							}
						}
					}
				}
				// The animation starts only after all kill events are posted. The layout switch
				// then hides the scan views, and the finally shows the boost scene even if hiding
				// throws.
				startAnimators(1, "", true);
				try {
					sanFinishLayout.setVisibility(View.GONE);
					cleanListLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					boostCleanLayout.setVisibility(View.VISIBLE);
				}
			}

			// Holds the same class lock as computeCleanedMemory's thread, so the boost waits for a
			// counting pass in progress. The list is disabled so it takes no input during the
			// boost, and exceptions are swallowed.
			@Override
			public void run(){
				synchronized (CaPhoBoostActi.class) {
					try {
						if (processList != null) {
							processList.setEnabled(false);
							runBoost();
						}
					} catch (Exception ex) {
					}
				}
			}
		};
		processList.post(boostTask);
	}

	/**
	 * Adds a new entry's memory to the first fullList entry with the same package name, then
	 * rebuilds that entry's text. Above 1048500 bytes the text is mem/1024/1024 rounded to two
	 * decimals (3145728 gives 3.0); otherwise it is mem/1024 (524288 gives 512.0), followed by a
	 * decoded suffix. It returns false when no package matches, and the caller then appends the
	 * entry.
	 */
	private boolean mergeIntoExisting(RunningProcessBean newProcess){
		for (RunningProcessBean existing : fullList) {
			if (!existing.packageName.equals(newProcess.packageName)) {
				continue;
			}
			existing.setMemory(existing.getMemory() + newProcess.getMemory());
			float mem = existing.getMemory();
			if (mem > 1048500) {
				existing.setMemoryText((float) ((float) Math.round(mem / 1024 / 1024 / 0.01) * 0.01) + StringDecoder.decode(""));
			} else {
				existing.setMemoryText((float) ((float) Math.round(mem / 1024 / 0.01) * 0.01) + StringDecoder.decode(""));
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds the pulse cloud animation over 5 seconds. It is invisible until 20%, fully opaque at
	 * 80% and 0.8 at the end. Its scale holds at 0.8 until 20%, reaches 1.0 at 40% and grows to
	 * 1.8.
	 */
	private ObjectAnimator createPulseAnimator(View targetView, double animatorType){
		PropertyValuesHolder cloudFadeAnim = PropertyValuesHolder.ofKeyframe(View.ALPHA, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.2f, 0), Keyframe.ofFloat(.8f, 1f), Keyframe.ofFloat(1f, .8f));
		PropertyValuesHolder cloudScaleHor = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, .8f), Keyframe.ofFloat(.2f, .8f), Keyframe.ofFloat(.4f, 1f), Keyframe.ofFloat(1f, 1.8f));
		PropertyValuesHolder cloudScaleVer = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, .8f), Keyframe.ofFloat(.2f, .8f), Keyframe.ofFloat(.4f, 1f), Keyframe.ofFloat(1f, 1.8f));
		ObjectAnimator cloudAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, cloudFadeAnim, cloudScaleHor, cloudScaleVer);
		cloudAnimator.setDuration(5000);
		return cloudAnimator;
	}

	/**
	 * Sends one analytics event whose map carries the location under a decoded key. The location
	 * bean is created on first use, and failures are only logged.
	 */
	private void reportEvent(String evtKey){
		if (locationInfo == null) {
			locationInfo = new LocationInfoBean(this);
		}
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(StringDecoder.decode(""), locationInfo.getLocation());
			MobclickAgent.onEvent(this, evtKey, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the ripple cloud animation over 5 seconds. It stays invisible until 80% and fades in
	 * by the end, while scaling from 1 to 1.8 at 60% and to 2.5.
	 */
	private ObjectAnimator createRippleAnimator(View targetView, double animatorType){
		PropertyValuesHolder cloudFadeAnim = PropertyValuesHolder.ofKeyframe(View.ALPHA, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.8f, 0f), Keyframe.ofFloat(1f, 1f));
		PropertyValuesHolder cloudScaleHor = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.6f, 1.8f), Keyframe.ofFloat(1f, 2.5f));
		PropertyValuesHolder cloudScaleVer = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.6f, 1.8f), Keyframe.ofFloat(1f, 2.5f));
		ObjectAnimator cloudAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, cloudFadeAnim, cloudScaleHor, cloudScaleVer);
		cloudAnimator.setDuration(5000);
		return cloudAnimator;
	}

	private void updateCountText(){
		if (runningList != null) {
			// Shows runningList's size in the list header, counting any clipboard row present at
			// that moment.
			runningCountText.setText("" + runningList.size());
		}
	}

	/**
	 * Removes rows whose package has neither a running process nor a running service according to
	 * SystemInfo. Each removal posts a kill event and refreshes the adapter. The iterator's remove
	 * lets the loop delete rows while walking. It returns at once when the list is missing or
	 * neither needsRefresh nor needsClean is set.
	 */
	private synchronized void pruneRunningList(){
		if (runningList == null || (!needsRefresh && !needsClean)) {
			return;
		}
		Iterator<RunningProcessBean> iter = runningList.iterator();
		while (iter.hasNext()) {
			RunningProcessBean current = iter.next();
			if (whitelistChecker.isProcessRunning(current.packageName) || whitelistChecker.isServiceRunning(current.packageName)) {
				continue;
			}
			EventBus.getDefault().post(new ProcessKillEvent(current.getUid(), 0));
			iter.remove();
			adapter.notifyDataSetChanged();
			try {
				Intent startedIntent = getIntent();
				// When the launching intent carries a particular extra, needsClean is cleared
				// after a removal.
				if (startedIntent.hasExtra(StringDecoder.decode(""))) {
					String entranceType = getIntent().getStringExtra(StringDecoder.decode(""));
					if (!TextUtils.isEmpty(entranceType) && entranceType.equals(current.packageName)) {
					}
					needsClean = false;
				}
			} catch (Exception e) {
			}
		}
		// needsRefresh is reset only after a complete pass.
		needsRefresh = false;
	}

	@SuppressLint("NewApi")
	private String getClipboardText(){
		String clipText = "";
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null) {
					if (cm.hasText()) {
						CharSequence text = cm.getText();
						clipText = (String.valueOf(text) == null) ? "" : String.valueOf(text);
					}
				}
			} else {
				android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null) {
					if (cm.hasText()) {
						CharSequence text = cm.getText();
						clipText = (String.valueOf(text) == null) ? "" : String.valueOf(text);
					}
				}
			}
		} catch (Exception ex) {
		}
		return clipText.trim();
	}

	private void computeUsagePercent(){
		long totalMem = MemoryInfoUtil.getTotalMemory();
		long availableMem = MemoryInfoUtil.getAvailableMemory(this);
		// Computes usagePercent as round((total − available) / total × 100). For example, total
		// 4096 and available 1024 give 3072/4096 = 0.75, so 75.
		usagePercent = (int) Math.round((float) (totalMem - availableMem) / MemoryInfoUtil.getTotalMemory() * 1.0 * 100);
	}

	/**
	 * Falls back to defaultIcon when the name is empty, when the package lookup throws, for
	 * example because the package is not installed, or when loading the icon runs out of memory.
	 */
	public Drawable getAppIcon(String pkgName){
		Drawable icon;
		if (TextUtils.isEmpty(pkgName)) {
			icon = defaultIcon;
		} else {
			icon = null;
			try {
				icon = packageManager.getApplicationIcon(pkgName);
			} catch (Exception exIcon) {
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				icon = null;
			}
			if (icon == null) {
				icon = defaultIcon;
			}
		}
		return icon;
	}

	/**
	 * Selects the first killable row that is not a clipboard entry, so the list shows it when the
	 * boost starts. The position is left unchanged when no such row exists.
	 */
	public void scrollToFirstChecked(){
		for (int i = 0; i < runningList.size(); i++) {
			if (runningList.get(i).killable) {
				if (!runningList.get(i).clipboard) {
					processList.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Writes the formatted byte count into both size headers and picks the unit strings by
	 * SizeFormatter's unit index: 2, 3, or anything else.
	 */
	protected void updateMemoryText(int memoryBytes, int currPos){
		TextView unit1 = (TextView) ramToBeCleanView.findViewById(R.id.unit);
		TextView unit2 = (TextView) findViewById(R.id.unit2);
		int unitIndex = SizeFormatter.sizeUnitIndex(memoryBytes);
		switch (unitIndex) {
			case 2: {
				unit1.setText(StringDecoder.decode(""));
				unit2.setText(StringDecoder.decode(""));
				break;
			}
			case 3: {
				unit1.setText(StringDecoder.decode(""));
				unit2.setText(StringDecoder.decode(""));
				break;
			}
			default: {
				unit1.setText(StringDecoder.decode(""));
				unit2.setText(StringDecoder.decode(""));
				break;
			}
		}
		String curTitle = SizeFormatter.formatSize(memoryBytes);
		TextView memorySizeView = (TextView) ramToBeCleanView.findViewById(R.id.memory_size_text);
		memorySizeView.setText(curTitle);
		boostMemorySizeText.setText(SizeFormatter.formatSize(memoryBytes));
		// An empty list returns here, before the percent division below.
		if (runningList.size() == 0) {
			return;
		}
		if (progressText != null) {
			if (runningList.size() != 0) {
				// Integer percent of rows reached: with 8 rows, currPos 3 gives 4*100/8 = 50. The
				// text is written only when the value rises above lastPercent.
				int currPercent = (currPos + 1) * 100 / runningList.size();
				if (currPercent > lastPercent) {
					progressText.setText((currPos + 1) * 100 / runningList.size() + StringDecoder.decode(""));
					lastPercent = (currPos + 1) * 100 / runningList.size();
				}
			}
		}
	}

	/**
	 * Stable partition that puts killable rows first, each group keeping the order from the
	 * preceding sort. The list is refilled in place because the adapter holds this same list.
	 */
	public void sortCheckedFirst(){
		Collection<RunningProcessBean> tempList = new ArrayList<RunningProcessBean>();
		for (RunningProcessBean runningProcessBean : runningList) {
			if (runningProcessBean.killable) {
				tempList.add(runningProcessBean);
			}
		}
		for (RunningProcessBean runningProcessBean : runningList) {
			if (!runningProcessBean.killable) {
				tempList.add(runningProcessBean);
			}
		}
		runningList.clear();
		runningList.addAll(tempList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sums the memory of killable rows on a background thread and posts one progress message per
	 * non-null row with the running total. For example, rows of 100 (killable), 200 (killable) and
	 * 50 (not killable) post totals 100, 300 and 300 for indices 0, 1 and 2.
	 */
	public void computeCleanedMemory(){
		// the thread counts a copy: the main thread changes runningList meanwhile
		final ArrayList<RunningProcessBean> processes = new ArrayList<RunningProcessBean>(runningList);
		new Thread() {
			@Override
			public void run(){
				// Same class lock as the boost task, so a boost waits until this pass has posted
				// all its messages.
				synchronized (CaPhoBoostActi.class) {
					try {
						long bytes = 0;
						// The totals are reset at the start of each pass, because the count
						// restarts after every new scan package.
						cleanedMemory = 0;
						cleanedBytes = 0;
						for (int i = 0; i < processes.size(); i++) {
							RunningProcessBean runningProcessBean = processes.get(i);
							if (runningProcessBean != null) {
								if (runningProcessBean.killable) {
									bytes += runningProcessBean.getMemory();
								}
								cleanedBytes = bytes;
								cleanedMemory = Math.round(bytes);
								Message message = messageHandler.obtainMessage();
								message.what = progressWhat;
								Object[] params = {runningProcessBean, cleanedMemory, i, bytes};
								message.obj = params;
								// Only index 0 is sent immediately; every later row waits the same
								// single second, so those messages arrive together.
								if (i == 0) {
									messageHandler.sendMessage(message);
								} else {
									messageHandler.sendMessageDelayed(message, 1000);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Final step, reached from the rocket's end listener. The application's static list is cleared
	 * or created first, so it holds only this boost's rows.
	 */
	public void openFinishPage(){
		if (CacheApplication.runningProcesses == null) {
			CacheApplication.runningProcesses = new ArrayList<>();
		} else {
			CacheApplication.runningProcesses.clear();
		}
		CacheApplication.runningProcesses.addAll(boostedProcesses);
		CacheApplication.instance.getFirstInstallTime();
		// When PreferenceStore reports expiry and the device language differs from a decoded code,
		// a stored count is increased by one.
		if (PreferenceStore.isExpired(this)) {
			Configuration config = getResources().getConfiguration();
			Locale locale = config.locale;
			if (!locale.getLanguage().equals(StringDecoder.decode(""))) {
				PreferenceStore.setCount(this, PreferenceStore.getCount(this) + 1);
			}
		}
		// Stores the current time and increments an int counter under decoded keys. commit writes
		// synchronously, before the next screen starts.
		SharedPreferences prefs = application.getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(StringDecoder.decode(""), System.currentTimeMillis());
		editor.commit();
		prefs = application.getPrefs();
		prefs.edit().putInt(StringDecoder.decode(""), prefs.getInt(StringDecoder.decode(""), 0) + 1).commit();
		// Finish screen extras are a constant 1, cleanedBytes both raw and formatted, entryType,
		// entryExtra, autoBoost, and sourceFrom, or "" when it is empty. The batched kill event
		// and finish follow the start.
		Intent intent = new Intent(CaPhoBoostActi.this, CaPhoBFinishActivity.class);
		intent.putExtra(StringDecoder.decode(""), 1);
		intent.putExtra(StringDecoder.decode(""), cleanedBytes);
		intent.putExtra(StringDecoder.decode(""), entryType);
		intent.putExtra(StringDecoder.decode(""), entryExtra);
		intent.putExtra(StringDecoder.decode(""), SizeFormatter.formatSizeWithUnit(cleanedBytes));
		intent.putExtra(StringDecoder.decode(""), autoBoost);
		intent.putExtra(StringDecoder.decode(""), TextUtils.isEmpty(sourceFrom) ? "" : sourceFrom);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		EventBus.getDefault().post(new ProcessKillEvent(boostedProcesses, 1));
		finish();
	}

	@SuppressLint("NewApi")
	public boolean clearClipboard(){
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cm.setText("");
			} else {
				android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData data = ClipData.newPlainText("", "");
				cm.setPrimaryClip(data);
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public void startBoostDelayed(){
		// The Handler binds to the calling thread's looper. From the page-state handler that is
		// the main thread, so startBoost runs there 500 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run(){
				startBoost("", 1);
			}
		}, 500);
	}

	@Override
	public void onBackPressed(){
		// For three decoded source values, back opens MainActivity with CLEAR_TOP and an extra
		// instead of using the back stack. Both branches call onReturn, which posts a Marker,
		// unregisters and finishes.
		if (StringDecoder.decode("").equals(sourceFrom) || StringDecoder.decode("").equals(sourceFrom) || StringDecoder.decode("").equals(sourceFrom)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
			startActivity(intent);
			onReturn(null);
			finish();
		} else {
			super.onBackPressed();
			onReturn(null);
		}
	}

	/**
	 * Manual boost path. With autoBoost set, the page-state handler has already scheduled the
	 * boost.
	 */
	public void onBoost(View view){
		if (!autoBoost) {
			startBoost("", 2);
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
			// The title bars behave like back without calling super.onBackPressed; closing is left
			// to onReturn's finish.
			case R.id.ll_title:
			case R.id.ll_title2: {
				try {
					if (StringDecoder.decode("").equals(sourceFrom) || StringDecoder.decode("").equals(sourceFrom)
							|| StringDecoder.decode("").equals(sourceFrom)) {
						Intent intent = new Intent(this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
						startActivity(intent);
						onReturn(v);
					} else {
						onReturn(v);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.speedupBoost: {
				try {
					reportEvent(Constants.EVENT_BOOST_CLICK);
					onBoost(v);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The button is hidden after each press, even if reporting or boosting throws.
					v.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Ad slot 30 is paired with showBannerAd(30, …) in onResume and releaseAd(30) in
		// onDestroy.
		CacheAdService.prefetchAd(30);
		setContentView(R.layout.activity_memory_boost);
		adBannerContainer = (ViewGroup) findViewById(R.id.adbanner_container);
		if (getIntent() != null) {
			sourceFrom = getIntent().getStringExtra(StringDecoder.decode(""));
		}
		// onReturn unregisters, so onStart registers again when registration is missing.
		EventBus.getDefault().register(this);
		reportEvent(Constants.EVENT_BOOST_OPEN);
		zoomRadius = getResources().getInteger(R.integer.zoom_radius);
		application = (CacheApplication) getApplication();
		entryType = this.getIntent().getIntExtra(StringDecoder.decode(""), 0);
		entryExtra = this.getIntent().getIntExtra(StringDecoder.decode(""), 0);
		// Both lists exist before the adapter is built. The adapter receives runningList, and
		// every later change edits that same list in place.
		runningList = new ArrayList<RunningProcessBean>();
		fullList = new ArrayList<RunningProcessBean>();
		if (getIntent() != null) {
			autoBoost = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
		}
		needsRefresh = false;
		needsClean = false;
		titleLayout = (LinearLayout) findViewById(R.id.ll_title);
		titleLayout.setOnClickListener(this);
		boostTitleLayout = (LinearLayout) findViewById(R.id.ll_title2);
		boostTitleLayout.setOnClickListener(this);
		otherIcon = (ImageView) findViewById(R.id.otherIcon);
		scanPoint = (ImageView) findViewById(R.id.scan_point);
		progressText = (TextView) findViewById(R.id.progress);
		memorySizeText = (TextView) findViewById(R.id.memory_size_text);
		boostMemorySizeText = (TextView) findViewById(R.id.memory_size_text2);
		unitText = (TextView) findViewById(R.id.unit);
		boostUnitText = (TextView) findViewById(R.id.unit2);
		boostCleanLayout = (RelativeLayout) findViewById(R.id.boost_clean);
		sanFinishLayout = (LinearLayout) findViewById(R.id.san_finish);
		cleanListLayout = (LinearLayout) findViewById(R.id.relativeLayout5);
		rocketImage = (ImageView) findViewById(R.id.boost_rocket);
		exhaustImage = (ImageView) findViewById(R.id.boost_exhaust);
		cloud1Image = (ImageView) findViewById(R.id.boost_cloud1);
		cloud2Image = (ImageView) findViewById(R.id.boost_cloud2);
		headerWaver = (LinearLayout) findViewById(R.id.ly_headerWaver);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.task_footer_layout, null);
		footerView.setVisibility(View.INVISIBLE);
		List<TextHolder> holder = new ArrayList<>();
		TextHolder autoKillItem = new TextHolder();
		autoKillItem.setText(getString(R.string.task_auto_kill_setting));
		holder.add(autoKillItem);
		TextHolder taskItem = new TextHolder();
		taskItem.setText(getString(R.string.task));
		holder.add(taskItem);
		TextHolder widgetItem = new TextHolder();
		widgetItem.setText(getString(R.string.create_widget_title));
		holder.add(widgetItem);
		overflowMenu = new OverflowMenu(this, holder);
		speedupButton = (ImageView) findViewById(R.id.speedupBoost);
		speedupButton.setClickable(false);
		speedupButton.setOnClickListener(this);
		whitelistChecker = new SystemInfo(this);
		loadingText = (TextView) findViewById(R.id.tv_loadingProcessView);
		ramToBeCleanView = findViewById(R.id.iv_ramToBeClean);
		boostRamView = findViewById(R.id.iv_ramToBeClean2);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// At this point runningList is empty, so the counting thread posts no messages.
		computeCleanedMemory();
		// header
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_mem_boost, null);
		runningCountText = (TextView) headerView.findViewById(R.id.tv_runningProcessCount);
		processList = (ListView) findViewById(R.id.swipProcessList);
		adapter = new ProcessListAdapter(this, this, runningList);
		// The header and footer are added before setAdapter. On Android releases before KitKat,
		// addHeaderView after setAdapter throws.
		processList.addHeaderView(headerView);
		processList.addFooterView(footerView);
		processList.setAdapter(adapter);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		packageManager = getPackageManager();
		hasScanned = false;
		serviceIntent = new Intent(CaPhoBoostActi.this, CacheLocalService.class);
		computeUsagePercent();
		cacheApp = (CacheApplication) getApplication();
		preferences = cacheApp.getPrefs();
		headerContainer = (LinearLayout) findViewById(R.id.ly_headerWaver);
		ramToBeCleanLayout = (RelativeLayout) findViewById(R.id.iv_ramToBeClean_xxx);
		ImageView phone = (ImageView) findViewById(R.id.phone_outer);
		if (StringDecoder.decode("").equals(sourceFrom)) {
			long time = System.currentTimeMillis();
			AppUtils.putPreference(this, Constants.PREFS_NAME, StringDecoder.decode(""), time);
		}
		// The repeat count is infinite, so the end callback fires only on cancel, which onDestroy
		// performs. The callback then shows the boost button and hides the header.
		ObjectAnimator animator = ObjectAnimator.ofFloat(otherIcon, StringDecoder.decode(""), 0f, 359f);
		animator.setDuration(1000);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatMode(ObjectAnimator.RESTART);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.addListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animator animation){
				super.onAnimationEnd(animation);
				speedupButton.setVisibility(View.VISIBLE);
				headerWaver.setVisibility(View.GONE);
			}
		});
		animator.start();
		iconAnimator = animator;
		// Animates a decoded property of the scan point from 1 to 0 every 600 ms with
		// acceleration, looping until onDestroy cancels it.
		ObjectAnimator scanPointAnim = ObjectAnimator.ofFloat(scanPoint, StringDecoder.decode(""), 1f, 0f);
		scanPointAnim.setDuration(600);
		scanPointAnim.setInterpolator(new AccelerateInterpolator());
		scanPointAnim.setRepeatCount(ObjectAnimator.INFINITE);
		scanPointAnim.setRepeatMode(ObjectAnimator.RESTART);
		scanPointAnim.start();
		scanPointAnimator = scanPointAnim;
	}

	@Override
	protected void onDestroy(){
		CacheAdService.releaseAd(30);
		// Set before the animators are cancelled, so the rocket's end callback skips
		// openFinishPage.
		destroyed = true;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (runningList != null) {
			runningList.clear();
		}
		if (fullList != null) {
			fullList.clear();
		}
		stopAnimators(1, "", true);
		// scanPointAnimator sits under iconAnimator's null check because onCreate assigns both
		// together.
		if (iconAnimator != null) {
			iconAnimator.cancel();
			scanPointAnimator.cancel();
		}
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(AsyncLoadEvent event){
		asyncLoaded = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(IntPair event){
		if (!boostReady) {
			int progressR = event.first;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NamedValue event){
		String text = event.getName();
		RunningProcessBean runningProcessBeanClipboard = new RunningProcessBean();
		runningProcessBeanClipboard.clipboard = true;
		runningProcessBeanClipboard.clipboardText = text;
		runningProcessBeanClipboard.killable = true;
		runningProcessBeanClipboard.status = ProcessStatus.NORMAL;
		runningList.add(runningProcessBeanClipboard);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TextItem event){
		// With count 0, marks the first row with a matching package killable and refreshes the
		// list. Any other count is ignored.
		if (event.count == 0) {
			String pkgName = event.getText();
			for (RunningProcessBean runningProcessBean : runningList) {
				if (runningProcessBean.packageName.equals(pkgName)) {
					runningProcessBean.killable = true;
					break;
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ScanResultEvent event){
		hasScanned = true;
		scanResult = event.getResult();
		if (scanResult == null) {
			return;
		}
		RunningProcessBean pendingProcess = new RunningProcessBean();
		if (scanResult.isLocked()) {
			pendingProcess.killable = false;
			pendingProcess.setTextColor(getResources().getColor(R.color.gray));
		} else {
			pendingProcess.killable = true;
			pendingProcess.setTextColor(getResources().getColor(R.color.textgray));
		}
		if (scanResult.isSystem()) {
			pendingProcess.status = ProcessStatus.SYSTEM;
		} else {
			pendingProcess.status = ProcessStatus.NORMAL;
		}
		pendingProcess.uid = scanResult.getUid();
		pendingProcess.packageName = scanResult.getLabel();
		pendingProcess.setCpuUsage((float) (Math.round(scanResult.getSize() / 0.01) * 0.01));
		pendingProcess.setMemory(scanResult.getMemory());
		float mem = scanResult.getMemory();
		if (mem > 1048500) {
			pendingProcess.setMemoryText((float) ((float) Math.round(mem / 1024 / 1024 / 0.01) * 0.01) + StringDecoder.decode(""));
		} else {
			pendingProcess.setMemoryText((float) ((float) Math.round(mem / 1024 / 0.01) * 0.01) + StringDecoder.decode(""));
		}
		pendingProcess.appName = scanResult.getAppName();
		// A repeated package is merged into its existing entry, with no list copy and no recount.
		if (!mergeIntoExisting(pendingProcess)) {
			try {
				fullList.add(pendingProcess);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// The counter is checked before it is incremented, so with batchSize 7 the 8th new
			// package copies fullList into the visible list and resets the counter. The 15th, 22nd
			// and later packages do the same.
			if (batchCounter == batchSize) {
				batchCounter = 0;
				runningList.clear();
				runningList.addAll(fullList);
				adapter.notifyDataSetChanged();
			}
			batchCounter++;
			// Every new package posts refreshTask, which restarts the memory count and updates the
			// row count.
			mainHandler.post(refreshTask);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PageStateEvent event){
		// Copies the scan header's size and unit text into the boost header. State 1 empties the
		// visible list, and state 2 finalises it.
		boostMemorySizeText.setText(memorySizeText.getText().toString());
		boostUnitText.setText(unitText.getText().toString());
		pageState = event.getState();
		if (pageState == 1) {
			runningList.clear();
		}
		if (pageState == 2) {
			runningList.clear();
			runningList.addAll(fullList);
			// Sorting with the comparator first means sortCheckedFirst keeps the comparator's
			// order inside the killable and non-killable groups.
			Collections.sort(runningList, new RunningProcessComparator());
			sortCheckedFirst();
			scanDone = true;
			boostReady = true;
			final long totalMem = MemoryInfoUtil.getTotalMemory();
			final long availableMem = MemoryInfoUtil.getAvailableMemory(CaPhoBoostActi.this);
			String usedMemoryText = SizeFormatter.formatSizeWithUnit(totalMem - availableMem);
			// Memory and the row count are computed before the clipboard row is added, so neither
			// total includes it.
			computeCleanedMemory();
			updateCountText();
			speedupButton.setClickable(true);
			String clipboard = getClipboardText();
			if (!TextUtils.isEmpty(clipboard)) {
				// /剪切板图标处理
				RunningProcessBean runningProcessBeanClipboard = new RunningProcessBean();
				runningProcessBeanClipboard.clipboard = true;
				runningProcessBeanClipboard.clipboardText = clipboard;
				runningProcessBeanClipboard.killable = true;
				runningProcessBeanClipboard.status = ProcessStatus.NORMAL;
				runningProcessBeanClipboard.setTextColor(getResources().getColor(R.color.textgray));
				// A non-empty clipboard becomes the first row. It is killable, and its memory is
				// the text length in characters.
				runningProcessBeanClipboard.setMemory(clipboard.length());
				runningList.add(0, runningProcessBeanClipboard);
			}
			footerView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// The auto boost is scheduled last, after boostReady is set, because startBoost
			// returns early without it.
			if (autoBoost) {
				startBoostDelayed();
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Ends the analytics page timing that onResume starts under the same tag.
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		CacheAdService.showBannerAd(30, adBannerContainer);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(CaPhoBoostActi.this);
		CacheApplication.instance.trackScreen(tag);
		try {
			PackageManager manager = getPackageManager();
			ActivityInfo info;
			info = manager.getActivityInfo(getComponentName(), 0);
			String title = info.loadLabel(manager).toString();
			String descText = getResources().getString(R.string.app_name);
			// When the activity's label is empty or equals the app name, postEvent and
			// pruneRunningList run here and then again below. If the label lookup throws, both
			// calls are skipped.
			if (title == null || "".equals(title) || descText.equals(title)) {
				String activityName = info.name;
				CacheApplication.postEvent();
				pruneRunningList();
			}
			CacheApplication.postEvent();
			pruneRunningList();
		} catch (Exception ex) {
		}
	}

	public void onReturn(View view){
		// Posts a Marker, unregisters so no further events reach this screen, and finishes for
		// every entryType.
		EventBus.getDefault().post(new Marker());
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (entryType == 1) {
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Both flags are reset before the polling thread starts, so a new start polls again.
		destroyed = false;
		asyncLoaded = false;
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		new Thread(new Runnable() {
			@Override
			public final void run(){
				// Every 200 ms this starts CacheLocalService and posts a JunkScanStartedEvent,
				// until AsyncLoadEvent arrives or the activity is destroyed.
				while (!asyncLoaded && !destroyed) {
					SystemClock.sleep(200);
					startService(new Intent(CaPhoBoostActi.this, CacheLocalService.class));
					EventBus.getDefault().post(new JunkScanStartedEvent());
				}
				// If page state 2 has not set scanDone by then, the thread sets it and posts one
				// ClipboardMissingEvent.
				if (!scanDone && !destroyed) {
					scanDone = true;
					EventBus.getDefault().post(new ClipboardMissingEvent());
				}
			}
		}).start();
	}
}
