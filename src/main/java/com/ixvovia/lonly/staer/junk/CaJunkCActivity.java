/*
 * Runs a junk-scan screen. onCreate builds five empty category groups, starts the local cache
 * service and launches a background thread that keeps re-posting check events over EventBus until
 * the cleaner and the running-app loader both report ready; a 15-second timeout is armed
 * alongside. Scan results arrive as main-thread EventBus events and are turned into numbered
 * messages for a JunkHandler, while five static completion flags decide when the update message 6
 * goes out. The radar animation's first repeat reveals the result box; showResultFragment regroups
 * the cache entries and stores the list on the application object; the clean buttons hide the box
 * and start the clean five seconds later.
 */
package com.ixvovia.lonly.staer.junk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.StringDecoder;
import app.core.TextWrapper;
import app.core.IntWrapper;
import app.core.JunkItemHolder;
import app.core.ScanResultEvent;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.common.util.StoragePaths;
import com.ixvovia.lonly.staer.common.util.SystemInfo;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCategory;
import com.ixvovia.lonly.staer.junk.model.JunkEntry;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkScanStartedEvent;
import com.ixvovia.lonly.staer.junk.model.JunkSizeEvent;
import com.ixvovia.lonly.staer.junk.model.ScanTimeoutEvent;
import com.ixvovia.lonly.staer.junk.model.ClearResultEvent;
import com.ixvovia.lonly.staer.junk.model.ScanCompleteEvent;
import com.ixvovia.lonly.staer.junk.model.ClipboardMissingEvent;
import com.ixvovia.lonly.staer.junk.model.CleanerReadyEvent;
import com.ixvovia.lonly.staer.junk.model.CleanerCheckEvent;
import com.ixvovia.lonly.staer.junk.model.AsyncLoadEvent;
import com.ixvovia.lonly.staer.junk.model.JunkItem;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaJunkCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent in onCreate and compared in onBackPressed and onClick to
     * choose between returning to MainActivity and a plain finish; static so the static
     * postFinishEvent can forward it.
     */
    private static String launchSource;
    /**
     * The five scan-completion flags (clipboard, cache, ad, obsolete APKs, residual) are static
     * and shared; startScan seeds them, each IntWrapper event sets one, and whichever event
     * completes the set sends update message 6.
     */
    public static boolean clipboardChecked;
    public static boolean cacheChecked;
    public static boolean adChecked;
    public static boolean obsoleteApksChecked;
    public static boolean residualChecked;
    private static final String logTag;
    public static List<String> junkPathsFirst;
    public static List<String> junkPathsSecond;
    public static List<String> junkPathsThird;
    private static final int mainColor;
    private static final int orangeColor;
    /**
     * Index of the icon animateIcon shows next, kept in 0..2; being static, it carries over
     * between instances of this activity.
     */
    private static int iconFrame;
    /**
     * Checked in showResultFragment: the list is saved to, or cleared from, the application object
     * only while this is false.
     */
    private boolean resultDisplayed;
    /**
     * Chooses in showResultFragment between clearing the stored process list (true) and saving the
     * new one with a timestamp (false).
     */
    private boolean clearOnExit;
    private JunkCResultFrag resultFragment;
    private TextView sizeText;
    private TextView unitText;
    private RelativeLayout radarLayout;
    private Animation scanAnimation;
    private View radarView;
    private View radarArcView;
    private LocationInfoBean locationInfo;
    private LinearLayout resultBox;
    private LinearLayout catchCountLayout;
    private ImageView catchImage;
    private TextView catchKbText;
    private ImageView cleanScanImage;
    private LinearLayout junkSizeLayout;
    /**
     * Built lazily by getDisplayMetric from the default display's metrics and dropped and rebuilt
     * on a key miss.
     */
    private Map<String,Object> displayMetricsCache;
    private View bottomButtonView;
    /**
     * Created and attached to scanAnimation at most once, in showResultFragment; its first repeat
     * callback swaps the radar for the result box.
     */
    private ScanAnimationListener radarAnimationListener;
    /**
     * Byte count that updateSizeText formats into sizeText and unitText.
     */
    public long junkSize;
    private CacheApplication app;
    private JunkHandler uiHandler;
    private JunkPackageReceiver packageReceiver;
    private int typeExtra;
    private int countExtra;
    private int modeExtra;
    /**
     * Set by CleanerReadyEvent and AsyncLoadEvent respectively; the polling thread in startScan
     * loops until both are true.
     */
    private boolean cleanerReady;
    private boolean runningAppsLoaded;
    /**
     * Set in onDestroy; the polling thread checks it on each pass and returns, so it does not keep
     * starting the service after the screen is gone.
     */
    private boolean scanCancelled;
    /**
     * While true, TextWrapper and JunkItemHolder events are dropped instead of being forwarded to
     * the handler.
     */
    private boolean ignoreEvents;
    private Boolean junkResultReceived;
    /**
     * Process list taken from the last kind-2 item received in onEventMainThread(JunkItemHolder).
     */
    private List extraItems;
    private SystemInfo pathProvider;
    ArrayList<BaseJunk> junkList = new ArrayList<>();
    /**
     * Together with StoragePaths.stored, makes onEventMainThread(ScanResultEvent) return without
     * handling the event.
     */
    private Boolean junkSuppressed = new Boolean(false);
    /**
     * Set to true each time a ScanResultEvent is handled.
     */
    private Boolean junkFlag = new Boolean(false);

    /**
     * Wraps a running process as a checked JunkEntry; both packageName and appName are filled from
     * the process's appName, and memorySize carries its memory figure.
     */
    public static JunkEntry toProcessJunk(RunningProcessBean processBean) {
        JunkEntry junkEntry = new JunkEntry();
        junkEntry.checked = true;
        junkEntry.packageName = processBean.appName;
        junkEntry.appName = processBean.appName;
        junkEntry.memorySize = processBean.getMemory();
        return junkEntry;
    }

    /**
     * On API 16 and above withEndAction runs the action only when the animation ends normally;
     * below that a listener is used, and setListener replaces any listener already set on this
     * animator.
     */
    @TargetApi(16)
    private void runAfterAnimation(ViewPropertyAnimator viewPropertyAnimator, final Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            viewPropertyAnimator.withEndAction(runnable);
            return;
        }
        viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runnable.run();
            }
        });
    }

    /**
     * Looks up the views, makes this activity the click listener for the title and both clean
     * buttons, and starts the radar scan animation. The icon cycle is started in the finally
     * block, so it runs even when hiding the stars view throws.
     */
    private void initViews(String value, int mode, double sizeMb) {
        resultBox = (LinearLayout) this.findViewById(R.id.jc_result_box);
        resultBox.setVisibility(View.GONE);
        radarLayout = (RelativeLayout) this.findViewById(R.id.rl_radar_layout);
        catchCountLayout = (LinearLayout) this.findViewById(R.id.junk_catch_count);
        catchImage = (ImageView) this.findViewById(R.id.junk_catch);
        catchImage.setBackgroundResource(R.drawable.junk_catch);
        catchKbText = (TextView) this.findViewById(R.id.scan_finish_catch_kb);
        cleanScanImage = (ImageView) this.findViewById(R.id.clean_scan_img);
        junkSizeLayout = (LinearLayout) this.findViewById(R.id.junk_size_layout);
        this.findViewById(R.id.junk_clear_bottom_button).setOnClickListener(this);
        this.findViewById(R.id.ll_title).setOnClickListener(this);
        this.findViewById(R.id.ll_clean_bottom).setOnClickListener(this);
        sizeText = (TextView) this.findViewById(R.id.junk_size_text);
        unitText = (TextView) this.findViewById(R.id.unit);
        radarView = this.findViewById(R.id.radar);
        radarArcView = this.findViewById(R.id.radar_arc);
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.junk_scan_f);
        radarView.startAnimation(scanAnimation);
        // findViewById returns null when the id is absent from the layout; the resulting exception
        // is caught and only printed.
        try {
            findViewById(R.id.stars).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            animateIcon();
        }
    }

    /**
     * Posts a StartActivityEvent with the cleaned flag and the launch source; the registered
     * instance handles it in onEventMainThread(StartActivityEvent), which opens the finish screen
     * and finishes itself.
     */
    public static void postFinishEvent(boolean cleaned) {
        EventBus.getDefault().post(new StartActivityEvent(CaJunkCFinishActivity.class, cleaned, launchSource));
    }

    /**
     * A non-null array is read at indexes 0 to 4, in the order cache, obsolete APKs, ad, residual,
     * clipboard, so it must hold at least five entries. An entry that is true marks that category
     * as already done, and no completion event is then needed for it. A null array resets all five
     * flags, so every category must report before message 6 is sent.
     */
    private void startScan(boolean flags[]) {
        if (flags != null) {
            if (flags[0]) {
                cacheChecked = true;
            } else {
                cacheChecked = false;
            }
            if (flags[1]) {
                obsoleteApksChecked = true;
            } else {
                obsoleteApksChecked = false;
            }
            if (flags[2]) {
                adChecked = true;
            } else {
                adChecked = false;
            }
            if (flags[3]) {
                residualChecked = true;
            } else {
                residualChecked = false;
            }
            if (flags[4]) {
                clipboardChecked = true;
            } else {
                clipboardChecked = false;
            }
        } else {
            clipboardChecked = false;
            cacheChecked = false;
            adChecked = false;
            obsoleteApksChecked = false;
            residualChecked = false;
        }
        // Clears any previously stored process list and its timestamp, so an earlier result is not
        // reused while this scan runs.
        app.setProcessList(null);
        app.setLastUpdateTime(0);
        // Keeps asking both scan tasks to run until each has reported completion.
        new Thread(new Runnable() {
            public void run() {
                // Every 200 ms the service is started again and both check events are re-posted
                // until CleanerReadyEvent and AsyncLoadEvent have set their flags; only after that
                // is ScanCompleteEvent posted.
                while ((!cleanerReady) || (!runningAppsLoaded)) {
                    if (scanCancelled) {
                        return;
                    }
                    SystemClock.sleep(200);
                    startService(new Intent(CaJunkCActivity.this, CacheLocalService.class));
                    EventBus.getDefault().post(new CleanerCheckEvent());
                    EventBus.getDefault().post(new JunkScanStartedEvent());
                }
                EventBus.getDefault().post(new ScanCompleteEvent());

                // Posted only if no clipboard completion has come in yet, i.e. clipboardChecked is
                // still false at this point.
                if (!clipboardChecked) {
                    EventBus.getDefault().post(new ClipboardMissingEvent());
                }
            }
        }).start();
        // Fires after 15 s whether or not the five flags are complete, posting a timeout event and
        // forcing update message 6; onDestroy removes the callback so it cannot fire after
        // destruction.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ScanTimeoutEvent());
                sendUpdateMessage();
            }
        }, 15000);
    }

    /**
     * Static entry point for size updates; the value is shown by onEventMainThread(JunkSizeEvent).
     */
    public static void postSizeEvent(long value) {
        EventBus.getDefault().post(new JunkSizeEvent(value));
    }

    /**
     * For each storage root it builds a prefix from the root plus a decoded suffix. The text after
     * that prefix is cut at the first occurrence of a decoded delimiter, or kept whole if the
     * delimiter is absent, and looked up as a key in the application's cache rules by package. It
     * returns true if any root matches; an exception returns whatever was found up to that point.
     * The path must be longer than the prefix, so the bare prefix itself never matches.
     */
    private boolean isKnownJunkPath(String path) {
        boolean result = false;
        try {
            Iterator iterator = pathProvider.getStorageRoots().iterator();
            while (iterator.hasNext()) {
                String packagePrefix = (String) iterator.next() + StringDecoder.decode("");
                if (path.startsWith(packagePrefix) && path.length() > packagePrefix.length()) {
                    String relativePath = path.substring(packagePrefix.length());
                    if (relativePath.indexOf(StringDecoder.decode("")) != -1) {
                        relativePath = relativePath.substring(0, relativePath.indexOf(StringDecoder.decode("")));
                        if (app.getCacheRulesByPackage().containsKey(relativePath)) {
                            result = true;
                        }
                    } else if (app.getCacheRulesByPackage().containsKey(relativePath)) {
                        result = true;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Rebuilds junkList as five groups in a fixed order: cache (index 0), obsolete APKs, residual
     * files, ad cache and memory boost (index 4). showResultFragment relies on index 0 being the
     * cache group. Every group starts checked with size 0; the first four are expanded and the
     * memory group is collapsed.
     */
    private void buildJunkGroups() {
        junkList.clear();
        long timeSinceUpdate = System.currentTimeMillis() - app.getLastUpdateTime();
        ScanProgressEvent.resultShown = false;

        JunkCategoryGroup cacheGroup = new JunkCategoryGroup();
        JunkCategory cacheCategory = new JunkCategory();
        cacheCategory.titleRes = R.string.cache_junk;
        cacheCategory.size = 0L;
        cacheGroup.setData(cacheCategory);
        cacheGroup.setChecked(true);
        cacheGroup.open();
        this.junkList.add(cacheGroup);

        JunkCategoryGroup apkGroup = new JunkCategoryGroup();
        JunkCategory apkCategory = new JunkCategory();
        apkCategory.titleRes = R.string.obsolete_apks;
        apkCategory.size = 0L;
        apkGroup.setData(apkCategory);
        apkGroup.setChecked(true);
        apkGroup.open();
        this.junkList.add(apkGroup);

        JunkCategoryGroup residualGroup = new JunkCategoryGroup();
        JunkCategory residualCategory = new JunkCategory();
        residualCategory.titleRes = R.string.redisual_junk_files;
        residualCategory.size = 0L;
        residualGroup.setData(residualCategory);
        residualGroup.setChecked(true);
        residualGroup.open();
        this.junkList.add(residualGroup);

        JunkCategoryGroup adGroup = new JunkCategoryGroup();
        JunkCategory adCategory = new JunkCategory();
        adCategory.titleRes = R.string.ad_cache;
        adCategory.size = 0L;
        adGroup.setData(adCategory);
        adGroup.setChecked(true);
        adGroup.open();
        this.junkList.add(adGroup);

        JunkCategoryGroup memoryGroup = new JunkCategoryGroup();
        JunkCategory memoryCategory = new JunkCategory();
        memoryCategory.titleRes = R.string.memory_boost;
        memoryCategory.size = 0L;
        memoryGroup.setData(memoryCategory);
        memoryGroup.setChecked(true);
        memoryGroup.close();
        this.junkList.add(memoryGroup);
    }

    /**
     * Message 6 is the shared update request, sent once all five categories are done or when the
     * 15 s timeout fires.
     */
    private void sendUpdateMessage() {
        this.uiHandler.sendEmptyMessage(6);
    }

    /**
     * Copies the size number onto the bottom button and the unit into catchKbText. This only takes
     * effect after showResultFragment has set bottomButtonView, and only if that view is a
     * TextView.
     */
    private synchronized void syncSizeText() {
        if (sizeText != null && unitText != null) {
            if (bottomButtonView != null && bottomButtonView instanceof TextView) {
                StringBuffer stringBuffer = new StringBuffer(256);
                stringBuffer.append(sizeText.getText());
                ((TextView) bottomButtonView).setText(stringBuffer.toString());
                catchKbText.setText(unitText.getText());
            }
        }
    }

    /**
     * Below API 11 the older text clipboard service is used; from API 11 on, the content clipboard
     * is used. Any exception leaves the result empty, and the returned text is trimmed, so a
     * clipboard holding only whitespace gives an empty string.
     */
    private String readClipboardText() {
        String result = "";
        try {
            if (Build.VERSION.SDK_INT < 11) {
                final android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    if (clipboard.hasText()) {
                        result = String.valueOf(clipboard.getText());
                        if (result == null) {
                            result = "";
                        }
                    }
                }
            } else {
                final android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    if (clipboard.hasText()) {
                        result = String.valueOf(clipboard.getText());
                        if (result == null) {
                            result = "";
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return result.trim();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 is 27.5 +
     * 0.5 = 28 px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density) + 0.5f);
    }

    /**
     * The first call stores the display's width, height, density and densityDpi under decoded
     * keys. A key that is not found drops the cache and rebuilds it by calling this method again.
     */
    public Object getDisplayMetric(String key) {
        if (displayMetricsCache == null) {
            displayMetricsCache = new HashMap<String, Object>();
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int w = outMetrics.widthPixels;
            displayMetricsCache.put(StringDecoder.decode(""), w);
            int h = outMetrics.heightPixels;
            displayMetricsCache.put(StringDecoder.decode(""), h);
            float di = outMetrics.density;
            displayMetricsCache.put(StringDecoder.decode(""), di);
            int dp = outMetrics.densityDpi;
            displayMetricsCache.put(StringDecoder.decode(""), dp);
        }
        Object o = displayMetricsCache.get(key);
        if (o == null) {
            displayMetricsCache = null;
            getDisplayMetric(key);
        }
        return o;
    }

    /**
     * Each call schedules a one-second step on a Handler bound to the calling thread's looper.
     * Starting from frame 0, it shows the folder icon at 1 s, the download icon at 2 s and the
     * garbage icon at 3 s. At that point iconFrame wraps to 0 and no further step is scheduled, so
     * one call runs a single three-icon pass.
     */
    public synchronized void animateIcon() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (iconFrame == 0) {
                    catchImage.setBackgroundResource(R.drawable.junk_folder);
                } else if (iconFrame == 1) {
                    catchImage.setBackgroundResource(R.drawable.junk_dowlound);
                } else {
                    catchImage.setBackgroundResource(R.drawable.junk_garbage);
                }
                iconFrame++;
                if (iconFrame == 3) {
                    iconFrame = 0;
                } else {
                    animateIcon();
                }
            }
        }, 1000);
    }

    /**
     * Animates three decoded-name properties of radarLayout over 300 ms: the first two go from 1
     * to catchBoxYMultiplier, the third from 1 to screen height divided by heightDivisor, or to 0
     * when the divisor is 0. For example, the repeat listener passes 0.4 and -4 on a 1920 px
     * screen, so the third target is -480, while hideResultBox passes 1 and 0, which sends the
     * third to 0.
     */
    public void showResultAnimated(float catchBoxYMultiplier, float heightDivisor, boolean catchFlag) {
        int h = (Integer) getDisplayMetric(StringDecoder.decode(""));
        radarArcView.setVisibility(View.INVISIBLE);
        catchImage.setVisibility(View.INVISIBLE);
        if (catchFlag) {
            catchCountLayout.setVisibility(View.VISIBLE);
        } else {
            catchCountLayout.setVisibility(View.INVISIBLE);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(radarLayout, StringDecoder.decode(""), 1f, catchBoxYMultiplier),
                ObjectAnimator.ofFloat(radarLayout, StringDecoder.decode(""), 1f, catchBoxYMultiplier),
                ObjectAnimator.ofFloat(radarLayout, StringDecoder.decode(""), 1f,
                        heightDivisor == 0.0f ? 0.0f : (float) h / heightDivisor));
        animatorSet.setDuration(300);
        animatorSet.start();
        junkSizeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Message 1 carries the size as a boxed Long in obj.
     */
    public void sendSizeMessage(long size) {
        Message msg = Message.obtain(null, 1);
        msg.obj = size;
        uiHandler.sendMessage(msg);
    }

    /**
     * Shows the tip and slides the result box down by its own height over 300 ms, hiding it only
     * once the slide ends. It then restarts the scanning animations and returns the radar layout
     * to its starting values with the catch count hidden.
     */
    public void hideResultBox() {
        findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        runAfterAnimation(resultBox.animate().translationYBy(getResources().getDimension(R.dimen.jc_result_box_height)).setDuration(300), new Runnable() {
            @Override
            public void run() {
                resultBox.setVisibility(View.GONE);
            }
        });
        startRadarAnimations();
        showResultAnimated(1.0f, 0.0f, false);
    }

    /**
     * The set runs its four animators together with a linear interpolator; the set's 1500 ms
     * duration replaces their individual durations, and a repeat count of -1 makes each one repeat
     * indefinitely. The stars animate two properties from 2 to 0.2 and a third from 0 to 1, while
     * the ring runs from 0 to -359. The clean-scan image runs its own 800 ms loop from 0 to 360.
     */
    public void startRadarAnimations() {
        AnimatorSet radarSet = new AnimatorSet();
        ObjectAnimator dialRotation = ObjectAnimator.ofFloat(
                findViewById(R.id.iv_scanner_ring), StringDecoder.decode(""), 0f, -359f);
        dialRotation.setRepeatCount(-1);
        dialRotation.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator starsScaleX = ObjectAnimator.ofFloat(findViewById(R.id.stars),
                StringDecoder.decode(""), 2f, 0.2f);
        starsScaleX.setRepeatCount(-1);
        starsScaleX.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator starsScaleY = ObjectAnimator.ofFloat(findViewById(R.id.stars),
                StringDecoder.decode(""), 2f, 0.2f);
        starsScaleY.setRepeatCount(-1);
        starsScaleY.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator starsAlpha = ObjectAnimator.ofFloat(findViewById(R.id.stars),
                StringDecoder.decode(""), 0f, 1f);
        starsAlpha.setRepeatCount(-1);
        starsAlpha.setRepeatMode(ValueAnimator.RESTART);
        radarSet.setInterpolator(new LinearInterpolator());
        radarSet.setDuration(1500);
        radarSet.playTogether(dialRotation, starsScaleX, starsScaleY, starsAlpha);
        radarSet.start();
        findViewById(R.id.stars).setVisibility(View.VISIBLE);
        cleanScanImage.setVisibility(View.VISIBLE);
        catchCountLayout.setVisibility(View.GONE);
        ObjectAnimator scannerRotation = ObjectAnimator.ofFloat(cleanScanImage, StringDecoder.decode(""), 0f,
                360f);
        scannerRotation.setDuration(800);
        scannerRotation.setInterpolator(new LinearInterpolator());
        scannerRotation.setRepeatMode(ValueAnimator.RESTART);
        scannerRotation.setRepeatCount(-1);
        scannerRotation.start();
    }

    /**
     * The first time the box is shown in portrait, it is placed below its final spot by its own
     * height before being made visible. Any positive offset is then animated back to 0 over 300
     * ms. In landscape no offset is applied on first show, so the box appears in place.
     */
    public void showResultBox() {
        if (resultBox.getVisibility() != View.VISIBLE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                resultBox.setTranslationY(getResources().
                        getDimension(R.dimen.jc_result_box_height));
            }
            resultBox.setVisibility(View.VISIBLE);
        }
        if (resultBox.getTranslationY() > 0) {
            resultBox.animate().translationY(dpToPx(0)).setDuration(300);
        }
    }

    /**
     * Makes the clean button visible, installs a fresh result fragment over R.id.content, attaches
     * the radar repeat listener, regroups the cache group's children and, unless a result was
     * already displayed, saves or clears the list on the application object. An exception anywhere
     * in the outer block is swallowed.
     */
    void showResultFragment() {
        bottomButtonView = findViewById(R.id.junk_clear_bottom_button);
        // Posted to the view's queue, so the visibility change runs on the UI thread after the
        // current work.
        bottomButtonView.post(new Runnable() {
            @Override
            public void run() {
                bottomButtonView.setVisibility(View.VISIBLE);
            }
        });
        try {
            EventBus.getDefault().post(new ClearResultEvent());
            resultFragment = new JunkCResultFrag();
            resultFragment.setData(junkList, launchSource);
            FragmentManager fragmentManager = getFragmentManager();
            // A new fragment is created on every call, so isAdded is false here; the replace is
            // skipped only while the activity is finishing.
            if (!resultFragment.isAdded() && (!isFinishing())) {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content, resultFragment)
                        .commit();
            }
            if (radarAnimationListener == null) {
                radarAnimationListener = new ScanAnimationListener(radarView);
                scanAnimation.setAnimationListener(radarAnimationListener);
            }
            // Regroup the cache entries by junk type: 1 and 7 first, then 41, then 0, then the rest.
            try {
                // Buckets the cache group's children by their JunkItem category, keeping the
                // arrival order inside each bucket. For example, categories 0, 41, 1, 0, 9 end up
                // ordered as 1, 41, 0, 0, 9. Buckets are iterated from a HashMap, so 1 and 7
                // relative to each other, and the leftover categories, have no fixed order.
                Map<Integer, JunkBucket> junkBuckets = new HashMap<Integer, JunkBucket>();
                if(junkList != null) {
                    if (junkList.get(0) != null) {
                        List<BaseJunk> junkBaseList = ((JunkCategoryGroup) junkList.get(0)).getChildren();
                        if (junkBaseList != null) {
                            for (BaseJunk junkBase : junkBaseList) {
                                if (junkBuckets.keySet().contains(((JunkItem) junkBase.getItem()).category)) {
                                    junkBuckets.get(((JunkItem) junkBase.getItem()).category).add(junkBase);
                                } else {
                                    junkBuckets.put(((JunkItem) junkBase.getItem()).category, new JunkBucket(junkBase));
                                }
                            }
                        }
                    }
                }
                // Size and time are read before reset() and written back after the children are
                // re-added, so the group keeps the totals it had before regrouping.
                long size = ((JunkCategoryGroup)junkList.get(0)).getSize();
                Long time = ((JunkCategoryGroup)junkList.get(0)).getTime();
                ((JunkCategoryGroup) junkList.get(0)).reset();
                for (Integer i:junkBuckets.keySet()) {
                    if (i == 1 || i == 7) {
                        ((JunkCategoryGroup) junkList.get(0)).getChildren().addAll(junkBuckets.get(i));
                    }
                }
                for (Integer i : junkBuckets.keySet()) {
                    if (i == 41) {
                        ((JunkCategoryGroup) junkList.get(0)).getChildren().addAll(junkBuckets.get(i));
                    }
                }
                for (Integer i : junkBuckets.keySet()) {
                    if (i == 0) {
                        ((JunkCategoryGroup) junkList.get(0)).getChildren().addAll(junkBuckets.get(i));
                    }
                }
                for (Integer i : junkBuckets.keySet()) {
                    if ((i != 0) && (i != 1) && (i != 41) && (i != 7)) {
                        ((JunkCategoryGroup) junkList.get(0)).getChildren().addAll(junkBuckets.get(i));
                    }
                }
                ((JunkCategory)((JunkCategoryGroup)junkList.get(0)).getItem()).size = size;
                ((JunkCategory)((JunkCategoryGroup)junkList.get(0)).getItem()).time = time;
                ((JunkCategoryGroup)junkList.get(0)).open();
                ((JunkCategoryGroup)junkList.get(0)).sorted = true;
            } catch (Exception e3) {
            }
            // With clearOnExit false, the list is stored with the current time and
            // StoragePaths.stored is set; from then on, onEventMainThread(ScanResultEvent) ignores
            // further results.
            if (!resultDisplayed) {
                try {
                    if (clearOnExit) {
                        app.setProcessList(null);
                        app.setLastUpdateTime(0);
                    } else {
                        app.setProcessList(junkList);
                        app.setLastUpdateTime(System.currentTimeMillis());
                        StoragePaths.stored = true;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Does nothing until showResultFragment has created the fragment.
     */
    protected void clearResult() {
        if(resultFragment != null) {
            resultFragment.startClean();
        }
    }

    /**
     * Thresholds are binary: 2^30, 2^20 and 2^10 bytes. The shift truncates, so 5,000,000 bytes
     * shows as 4 in the megabyte unit (4.77 rounded down), and 1,610,612,736 bytes shows as 1 in
     * the gigabyte unit.
     */
    public void updateSizeText() {
        if (junkSize >= 1073741824L) {
            sizeText.setText("" + (junkSize >> 30));
            unitText.setText(StringDecoder.decode(""));
        } else if (junkSize >= 1048576L) {
            sizeText.setText("" + (junkSize >> 20));
            unitText.setText(StringDecoder.decode(""));
        } else if (junkSize >= 1024L) {
            sizeText.setText("" + (junkSize >> 10));
            unitText.setText(StringDecoder.decode(""));
        } else {
            sizeText.setText("" + junkSize);
            unitText.setText(StringDecoder.decode(""));
        }
        syncSizeText();
    }

    /**
     * For three particular launch sources, back opens MainActivity with CLEAR_TOP and an extra and
     * then finishes; any other source gets the default back handling followed by finish.
     */
    @Override
    public void onBackPressed() {
        if (StringDecoder.decode("").equals(launchSource)
                || StringDecoder.decode("").equals(launchSource)
                || StringDecoder.decode("").equals(launchSource)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * The title mirrors the back logic, but finishes without calling super for other sources. The
     * two clean buttons share one path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:
                if (StringDecoder.decode("").equals(launchSource)
                        || StringDecoder.decode("").equals(launchSource)
                        || StringDecoder.decode("").equals(launchSource)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.junk_clear_bottom_button:
            case R.id.ll_clean_bottom:
                try {
                    catchCountLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the box is hidden and the scanning animations restart
                    // even if hiding the catch count throws.
                    hideResultBox();
                }
                // The tapped view stays unclickable for 3 s against repeated taps, and the clean
                // itself starts after 5 s, while the animations started by hideResultBox are
                // running.
                try {
                    v.setClickable(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }
                    }, 3000);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearResult();
                        }
                    }, 5000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the clean analytics event is logged even when scheduling the
                    // delayed actions throws.
                    HashMap<String, String> finishMap = new HashMap<>();
                    finishMap.put(StringDecoder.decode(""), locationInfo.getLocation());
                    MobclickAgent.onEvent(this, Constants.EVENT_JUNK_CLEAN, finishMap);
                }
                break;
        }
    }

    /**
     * The order matters: uiHandler, the junk groups, pathProvider and the EventBus registration
     * must all exist before startScan runs, because the scan thread posts events at once and the
     * handlers forward them to uiHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Ad prefetch for slot 28 is best-effort; a failure is only printed, and onDestroy
            // releases the same slot.
            CacheAdService.prefetchAd(28);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_junk_clear);
        launchSource = null;
        if (getIntent() != null) {
            launchSource = getIntent().getStringExtra(StringDecoder.decode(""));
        }
        locationInfo = new LocationInfoBean(this);
        app = (CacheApplication) getApplication();
        uiHandler = new JunkHandler(this);
        typeExtra = getIntent()
                .getIntExtra(StringDecoder.decode(""), 0);
        countExtra = getIntent().getIntExtra(StringDecoder.decode(""), 0);
        modeExtra = getIntent().getIntExtra(StringDecoder.decode(""), 0);
        buildJunkGroups();
        pathProvider = new SystemInfo(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The receiver filters on a decoded action and data scheme; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(""));
        filter.addDataScheme(StringDecoder.decode(""));
        packageReceiver = new JunkPackageReceiver();
        registerReceiver(packageReceiver, filter);
        // For one specific launch source, the current time is saved under a preference key.
        if (StringDecoder.decode("").equals(launchSource)) {
            long now = System.currentTimeMillis();
            AppUtils.putPreference(CaJunkCActivity.this, Constants.PREF_FILE, StringDecoder.decode(""), Long.valueOf(now));
        }
        try {
            HashMap<String, String> clean = new HashMap<>();
            clean.put(StringDecoder.decode(""), locationInfo.getLocation());
            MobclickAgent.onEvent(this, Constants.EVENT_JUNK_SCAN, clean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews("", 1, 2.0);
        long stamp = AppUtils.getCleanTime(this);
        // Within five minutes of the last clean, the previous selection is reused.
        if (System.currentTimeMillis() - stamp < 300000 && JunkCResultFrag.selectedFlags != null) {
            // Counts the saved selections. When all five are true the screen goes straight to the
            // finish flow with cleaned = true. Otherwise a scan runs with those flags preset, so
            // {true, true, false, true, true} gives a count of 4 and only the ad category must
            // still report.
            int counter = 0;
            for (int i = 0; i < JunkCResultFrag.selectedFlags.length; i++) {
                if (JunkCResultFrag.selectedFlags[i]) {
                    counter++;
                }
            }
            if (counter == 5) {
                postFinishEvent(true);
                finish();
            } else {
                startService(new Intent(CaJunkCActivity.this, CacheLocalService.class));
                startScan(JunkCResultFrag.selectedFlags);
            }
        } else {
            // The selection is stale or absent, so it is discarded and a full scan runs with all
            // five flags cleared.
            JunkCResultFrag.selectedFlags = null;
            startService(new Intent(CaJunkCActivity.this, CacheLocalService.class));
            startScan(null);
        }
    }

    /**
     * Removing all handler callbacks also cancels the pending 15 s timeout; setting scanCancelled
     * lets the polling thread exit on its next pass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheAdService.releaseAd(28);
        uiHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(packageReceiver);
        EventBus.getDefault().unregister(this);
        scanCancelled = true;
    }

    /**
     * Forwards the text as message 5; ScanResultEvent uses the same message to pass the app name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextWrapper event) {
        if (!ignoreEvents) {
            String path = event.getText();
            Message msg = Message.obtain(null, 5);
            msg.obj = path;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Values 1 to 5 mark clipboard, cache, ad, obsolete APKs and residual as done, in that order.
     * Each case checks the other four flags, so message 6 is sent by whichever category finishes
     * last. For the clipboard, non-empty text becomes a JunkItem whose size is its character
     * count, so "hello world" counts as 11, and it is sent as message 7.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntWrapper event) {
        switch (event.getValue()) {
            case 1:
                String clipboardText = readClipboardText();
                if (!TextUtils.isEmpty(clipboardText)) {
                    long clipSize = clipboardText.length();
                    JunkItem clipboardJunk = new JunkItem(4, null, clipSize, null, 2, true, "", this.getString(R.string.clipboard), null, null);
                    clipboardJunk.clipboard = true;
                    clipboardJunk.clipboardText = clipboardText;
                    Message msg = Message.obtain(null, 7);
                    msg.obj = clipboardJunk;
                    this.uiHandler.sendMessage(msg);
                }
                CaJunkCActivity.clipboardChecked = true;
                if ((CaJunkCActivity.cacheChecked && CaJunkCActivity.adChecked && CaJunkCActivity.obsoleteApksChecked && CaJunkCActivity.residualChecked)) {
                    sendUpdateMessage();
                }
                break;
            case 2:
                cacheChecked = true;
                if ((clipboardChecked && adChecked && obsoleteApksChecked && residualChecked)) {
                    sendUpdateMessage();
                }
                break;
            case 5:
                residualChecked = true;
                if ((cacheChecked && adChecked && clipboardChecked && obsoleteApksChecked)) {
                    sendUpdateMessage();
                }
                break;
            case 4:
                obsoleteApksChecked = true;
                if ((cacheChecked && adChecked && clipboardChecked && residualChecked)) {
                    sendUpdateMessage();
                }
                break;
            case 3:
                adChecked = true;
                if ((cacheChecked && clipboardChecked && obsoleteApksChecked && residualChecked)) {
                    sendUpdateMessage();
                }
                break;
        }
    }


    /**
     * junkResultReceived is set even when events are being ignored. Item kinds map to message
     * codes: 1→3, 2→2 (which also keeps its process list), 3→4, 5→8, 8→12, 10→16. Any other kind
     * is sent with code 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JunkItemHolder event) {
        junkResultReceived = true;
        if (!ignoreEvents) {
            int messageWhat = 0;
            switch (event.getItem().kind) {
                case 1:
                    messageWhat = 3;
                    break;
                case 2:
                    messageWhat = 2;
                    extraItems = event.getItem().processes;
                    break;
                case 3:
                    messageWhat = 4;
                    break;
                case 5:
                    // A kind-5 item whose path lies under a package that has cache rules is
                    // dropped here, so the same folder is not also listed in the kind-5 results.
                    if (event.getItem().filePath != null && isKnownJunkPath(event.getItem().filePath)) {
                        return;
                    }
                    messageWhat = 8;
                    break;
                case 8:
                    messageWhat = 12;
                    break;
                case 10:
                    messageWhat = 16;
            }
            Message message = Message.obtain(null, messageWhat);
            message.obj = event.getItem();
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Ignored once results are suppressed or already stored. Otherwise it sends the app name as
     * message 5 and a new JunkItem as message 7; the float size is truncated to a long, so 1023.9
     * becomes 1023.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanResultEvent event) {
        if (junkSuppressed || StoragePaths.stored) {
            return;
        }
        junkFlag = true;
        float junkCandidateSize = event.getResult().getSize();
        String packageName = event.getResult().getPath();
        String appName = event.getResult().getAppName();
        boolean isSafe = event.getResult().isSafe();
        Message nameMsg = Message.obtain(null, 5);
        nameMsg.obj = appName;
        uiHandler.sendMessage(nameMsg);
        JunkItem junkItem = new JunkItem(4, null,
                (long) junkCandidateSize, packageName, 2, true, "", appName, null, null);
        junkItem.safe = isSafe;
        junkItem.description = event.getResult().getDescription();
        junkItem.tag = event.getResult().getTag();
        Message itemMsg = Message.obtain(null, 7);
        itemMsg.obj = junkItem;
        uiHandler.sendMessage(itemMsg);
    }

    /**
     * Has no thread mode, so it runs on the posting thread. It passes the displayed size plus its
     * unit, the source (or "" if empty) and the cleaned flag to the target activity, then finishes
     * this one.
     */
    @Subscribe
    public void onEventMainThread(StartActivityEvent event) {
        Intent intent = new Intent(this, event.getTarget());
        intent.putExtra(StringDecoder.decode(""), sizeText.getText().toString() + unitText.getText().toString());
        intent.putExtra(StringDecoder.decode(""),
                TextUtils.isEmpty(event.getSource()) ? "" : event.getSource());
        intent.putExtra(StringDecoder.decode(""), event.isCleaned());
        startActivity(intent);
        finish();
    }

    /**
     * Read by the polling thread in startScan as one of its two exit conditions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanerReadyEvent event) {
        cleanerReady = true;
    }

    /**
     * The second exit condition for the polling thread in startScan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AsyncLoadEvent event) {
        runningAppsLoaded = true;
    }

    /**
     * Formats the event's byte count with the same binary thresholds as updateSizeText, but leaves
     * the junkSize field unchanged; 3,000 bytes, for example, shows as 2 in the kilobyte unit.
     */
    @Subscribe
    public void onEventMainThread(JunkSizeEvent event) {
        StringDecoder.decode("");
        long val = event.size;
        String sizeSuffix;
        if (val >= 1073741824L) {
            val >>= 30;
            sizeSuffix = StringDecoder.decode("");
        } else if (val >= 1048576L) {
            val >>= 20;
            sizeSuffix = StringDecoder.decode("");
        } else if (val >= 1024L) {
            val >>= 10;
            sizeSuffix = StringDecoder.decode("");
        } else {
            sizeSuffix = StringDecoder.decode("");
        }
        sizeText.setText("" + val);
        unitText.setText(sizeSuffix);
        syncSizeText();
    }

    /**
     * Ends the analytics page and session under the class's simple name; onResume starts them
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
        MobclickAgent.onPause(this);
    }

    /**
     * Re-registers with EventBus if needed, because EventBus refuses a second registration of the
     * same subscriber.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
        MobclickAgent.onResume(this);
        CacheApplication.instance.trackScreen(logTag);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        CacheApplication.postEvent();
    }

    static {
        // Runs once, when the class is first loaded, and needs the application context at that
        // point; both color resources must parse with Color.parseColor.
        junkPathsFirst = new ArrayList<>();
        junkPathsSecond = new ArrayList<>();
        junkPathsThird = new ArrayList<>();
        logTag = CaJunkCActivity.class.getSimpleName();
        String mainColorStr = CacheApplication.getAppContext().getString(R.string.main_color);
        mainColor = Color.parseColor(mainColorStr);
        String orangeColorStr = CacheApplication.getAppContext().getString(R.string.main_orange);
        orangeColor = Color.parseColor(orangeColorStr);
        iconFrame = 0;
    }

    /**
     * Does its work only in the repeat callback, and only once, guarded by fadeStarted. It fades
     * the radar out and then hides it, shows the result box, shrinks the radar layout with the
     * catch count visible, and copies the size text. The tip is hidden in finally, so it
     * disappears even if that copy throws.
     */
    class ScanAnimationListener implements  Animation.AnimationListener {
        private boolean fadeStarted;
        private View targetView;

        public ScanAnimationListener(View radarV) {
            targetView = radarV;
            fadeStarted = false;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (!fadeStarted) {
                fadeStarted = true;
                targetView.
                        startAnimation(AnimationUtils.
                                loadAnimation(CaJunkCActivity.this,
                                        R.anim.abc_fade_out));
                targetView.post(new Runnable() {
                    @Override
                    public void run() {
                        targetView.setVisibility(View.GONE);
                    }
                });
                try {
                    showResultBox();
                } catch(Exception ie) {
                    ie.printStackTrace();
                }
                // Passes 0.4 for the first two properties and -4 as the divisor, which sends the
                // third property to minus a quarter of the screen height.
                showResultAnimated(0.4f, -4.0f, true);
                try {
                    syncSizeText();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    findViewById(R.id.tv_tip).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A list seeded with the first entry of a category; showResultFragment appends later entries
     * of the same category to it.
     */
    private final class JunkBucket extends ArrayList<BaseJunk> {

        private JunkBucket(BaseJunk junk) {
            add(junk);
        }
    }

}
