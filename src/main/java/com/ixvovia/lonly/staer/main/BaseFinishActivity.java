/*
 * Abstract result screen shown after a cleaning or boost task; subclasses supply the title, a
 * result type and an analytics event id. The result type serves both as an ad slot id and to pick
 * which follow-up task is offered. onCreate reads a source tag from the intent, binds the views,
 * starts a two-step flip of the finish icon, preloads ad slots and logs an event. The end of the
 * flip, onResume and the back press each show an ad depending on the AdSwitchHelper switches and
 * the source tag. onDestroy releases the same slots that onCreate loaded, so the source tag must
 * stay unchanged between the two.
 */
package com.ixvovia.lonly.staer.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.CachedAd;
import app.core.AdManager;
import app.core.AdStats;
import app.core.AppPrefs;
import app.core.OverlayPermissionHelper;
import app.core.StringDecoder;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.boost.AnimationEndListener;
import com.ixvovia.lonly.staer.boost.CaPhoBoostActi;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;

import java.util.HashMap;

public abstract class BaseFinishActivity extends Activity implements View.OnClickListener {
    private ImageView finishIcon;
    private TextView junkSizeText;
    private TextView junkSizeDescription;
    private TextView totalSizeText;
    private TextView phoneTotalSizeText;
    private TextView textView1;
    private TextView textView2;
    private TextView returnHomeText;
    private ImageView returnImage;
    private LinearLayout completedMoveLayout;
    private FrameLayout adContainer;
    private RelativeLayout completedLayout;
    private LinearLayout junkCleanFinishLayout;
    private LinearLayout phoneBoostLayout;
    /**
     * Hidden once the icon flip ends, whichever ad branch runs.
     */
    protected ViewGroup adBannerContainer;
    /**
     * Set once in onCreate from an intent extra; it is null when the extra is absent, and
     * hasSourceTag tests it to decide whether slot 11 is loaded, shown and released.
     */
    private String sourceTag;

    // 功能已开启但缺少悬浮窗权限时返回 true
    private boolean needsOverlayPermission(Context context) {
        // True only when the overlay feature resolves to enabled and OverlayPermissionHelper
        // reports no permission; showAdIfNeeded then skips the source-tag ad.
        return AdSwitchHelper.isOverlayFeatureEnabled(getApplicationContext())
                && !OverlayPermissionHelper.getInstance().hasPermission(getApplicationContext());
    }

    private void applyIntentExtras(Bundle bundle) {
        Intent intent = getIntent();
        // When this flag extra is true, a tip string replaces the description and the size text is
        // hidden; otherwise the size string from the intent is shown as given.
        if (intent.getBooleanExtra(StringDecoder.decode(""), false)) {
            junkSizeDescription.setText(R.string.GoGoCleanered_tip);
            junkSizeText.setVisibility(View.GONE);
        } else {
            String junkSizeStr = intent.getStringExtra(StringDecoder.decode(""));
            junkSizeText.setText(junkSizeStr);
        }
    }

    /**
     * Rotates the icon around its Y axis from 0 to 90 degrees over 1 s, swaps the drawable, then
     * runs 270 to 360 over another 1 s. The new image therefore enters from the opposite edge
     * instead of appearing mirrored, and the whole flip takes 2 s.
     */
    private void startIconAnimation(View iconView, float fromRotation, float toRotation) {
        float finishIconWidth = finishIcon.getWidth() / 2.0F;
        float finishIconHeight = finishIcon.getHeight() / 2.0F;

        final ValueAnimator firstHalfRotateAnimation = ValueAnimator.ofFloat(0.0F, 90.0F);
        firstHalfRotateAnimation.setInterpolator(new LinearInterpolator());
        firstHalfRotateAnimation.setDuration(1000L);

        final ValueAnimator secondHalfRotateAnimation = ValueAnimator.ofFloat(270.0F, 360.0F);
        secondHalfRotateAnimation.setInterpolator(new LinearInterpolator());
        secondHalfRotateAnimation.setDuration(1000L);

        firstHalfRotateAnimation.start();

        firstHalfRotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                finishIcon.setRotationY(value);
            }
        });

        firstHalfRotateAnimation.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens at 90 degrees, when the icon is edge-on, so the change of image
                // is not visible.
                finishIcon.setImageResource(R.drawable.complete);
                secondHalfRotateAnimation.start();
            }
        });

        secondHalfRotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                finishIcon.setRotationY(value);
            }
        });

        secondHalfRotateAnimation.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Slot 11 is shown when the finish-ad switch is exactly 1, or otherwise when there
                // is no source tag. With a source tag and the switch off, the completion views are
                // simply hidden on the next frame.
                if (AdSwitchHelper.isFinishAdEnabled(getApplicationContext())) {
                    AdManager.ImpressionListener listener = new AdManager.ImpressionListener() {
                        @Override
                        public void onImpression(CachedAd adItem) {
                            // Release then load consumes the ad just shown and queues a
                            // replacement for the next show of slot 11.
                            CacheAdService.releaseAd(11);
                            CacheAdService.loadAd(11);
                            completedLayout.setVisibility(View.GONE);
                            adBannerContainer.setVisibility(View.GONE);
                        }
                    };
                    CacheAdService.showAd(11, getApplicationContext(), listener);
                    // Hides the completion views after 500 ms even if no impression is reported,
                    // so the screen moves on whether or not an ad appears.
                    completedLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completedLayout.setVisibility(View.GONE);
                            adBannerContainer.setVisibility(View.GONE);
                        }
                    }, 500);
                } else if (!hasSourceTag()) {
                    AdManager.ImpressionListener listener = new AdManager.ImpressionListener() {
                        @Override
                        public void onImpression(CachedAd adItem) {
                            CacheAdService.releaseAd(11);
                            CacheAdService.loadAd(11);
                            completedLayout.setVisibility(View.GONE);
                            adBannerContainer.setVisibility(View.GONE);
                        }
                    };
                    CacheAdService.showAd(11, getApplicationContext(), listener);
                    completedLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completedLayout.setVisibility(View.GONE);
                            adBannerContainer.setVisibility(View.GONE);
                        }
                    }, 500);
                } else {
                    completedLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            completedLayout.setVisibility(View.GONE);
                            adBannerContainer.setVisibility(View.GONE);
                        }
                    });
                }
                // Runs in every branch, so the banner is hidden after the flip regardless of which
                // ad path was taken.
                adBannerContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        adBannerContainer.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView because every lookup here depends on the inflated layout;
     * clicks on the return controls and both task layouts go to onClick.
     */
    private void initViews(String label, boolean isFirstTime) {
        TextView titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(getTitleResId());

        finishIcon = (ImageView) findViewById(R.id.finish_icon);
        junkSizeText = (TextView) findViewById(R.id.scan_junk_size);
        junkSizeDescription = (TextView) findViewById(R.id.scan_junk_size_description);
        totalSizeText = (TextView) findViewById(R.id.total_size);
        phoneTotalSizeText = (TextView) findViewById(R.id.phone_total_size);
        textView1 = (TextView) findViewById(R.id.text_view1);
        textView2 = (TextView) findViewById(R.id.text_view2);

        returnHomeText = (TextView) findViewById(R.id.return_home_page);
        returnImage = (ImageView) findViewById(R.id.imgReturn);
        returnHomeText.setOnClickListener(this);
        returnImage.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);

        completedMoveLayout = (LinearLayout) findViewById(R.id.completed_move);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        junkCleanFinishLayout = (LinearLayout) findViewById(R.id.junk_clean_finish_layout);
        junkCleanFinishLayout.setOnClickListener(this);
        phoneBoostLayout = (LinearLayout) findViewById(R.id.phone_boost_layout);
        phoneBoostLayout.setOnClickListener(this);
        completedLayout = (RelativeLayout) findViewById(R.id.completed_layout);

        // Type 4 hides the junk-clean entry and type 3 hides the boost entry, so only the other
        // task is offered. Any other type keeps both entries and the layout's own icon.
        if (getResultType() == 4) {
            junkCleanFinishLayout.setVisibility(View.GONE);
            finishIcon.setImageResource(R.drawable.clean_finish);
        } else if (getResultType() == 3) {
            phoneBoostLayout.setVisibility(View.GONE);
            finishIcon.setImageResource(R.drawable.boost_rocket);
        }

        startIconAnimation(finishIcon, 0.0F, 360.0F);
    }

    private void showCachedAd(boolean hasSourceTag) {
        AdManager.ImpressionListener listener = new AdManager.ImpressionListener() {
            @Override
            public void onImpression(CachedAd ad) {
                CacheAdService.releaseAd(13);
                CacheAdService.loadAd(13);
            }
        };
        // Shows slot 13; on impression the slot is released and reloaded so a fresh ad is ready
        // for the next back press.
        CacheAdService.showAd(13, getApplicationContext(), listener);
    }

    // 返回时根据各功能开关决定是否展示广告
    private synchronized void showAdIfNeeded(boolean isNightEnabled, double progress, String caValue) {
        if (AdSwitchHelper.isExitAdEnabled(getApplicationContext())) {
            AdManager.ImpressionListener listener = new AdManager.ImpressionListener() {
                @Override
                public void onImpression(CachedAd ad) {
                    CacheAdService.releaseAd(13);
                    CacheAdService.loadAd(13);
                }
            };
            CacheAdService.showAd(13, getApplicationContext(), listener);
        } else if (hasSourceTag()) {
            // Each condition passes when the mode is anything but 2, or when it is 2 and the
            // matching AppPrefs flag is set; unlock uses the unlock-clean flag.
            if (AdSwitchHelper.getOverlayFeatureMode(getApplicationContext()) != 2 || AppPrefs.isChargeLockEnabled(getApplicationContext())) {
                if (AdSwitchHelper.getUnlockMode(getApplicationContext()) != 2 || AppPrefs.isUnlockCleanEnabled(getApplicationContext())) {
                    if (AdSwitchHelper.getShortcutMode(getApplicationContext()) != 2 || AppPrefs.isShortcutEnabled(getApplicationContext())) {
                        if (AdSwitchHelper.getNotificationMode(getApplicationContext()) != 2 || AppPrefs.isToolbarNotificationEnabled(getApplicationContext())) {
                            if (AdSwitchHelper.getApkCleanMode(getApplicationContext()) != 2 || AppPrefs.isApkCleanEnabled(getApplicationContext())) {
                                if (!needsOverlayPermission(getApplicationContext())) {
                                    showCachedAd(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean hasSourceTag() {
        // True when sourceTag matches neither decoded string. A null tag also counts as present,
        // because String.equals(null) returns false.
        return !StringDecoder.decode("").equals(this.sourceTag) && !StringDecoder.decode("").equals(this.sourceTag);
    }

    public abstract int getTitleResId();
    public abstract int getResultType();
    public abstract String getEventId();

    protected void onPreSetContent() {}
    protected void onResumeHook() {}

    /**
     * Exceptions from launching MainActivity are printed and ignored; the finally block makes the
     * ad check run even if the launch fails, and super then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        try {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            showAdIfNeeded(true, 1.0, "");
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.imgReturn:
            case R.id.return_home_page:
                onBackPressed();
                break;
            case R.id.junk_clean_finish_layout:
                intent = new Intent(BaseFinishActivity.this, CaJunkCActivity.class);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
                break;
            case R.id.phone_boost_layout:
                intent = new Intent(BaseFinishActivity.this, CaPhoBoostActi.class);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs before setContentView so a subclass can act before the layout is inflated.
        onPreSetContent();
        setContentView(R.layout.activity_finish);
        this.adBannerContainer = (ViewGroup) findViewById(R.id.adbanner_container);

        Intent intent = getIntent();
        if (intent != null) {
            // Read before any hasSourceTag call below, since the preload choice for slot 11
            // depends on it.
            sourceTag = intent.getStringExtra(StringDecoder.decode(""));
        }
        initViews("", true);
        // Called after initViews because it writes to the size views bound there.
        applyIntentExtras(savedInstanceState);

        // Preloads the result-type slot and slot 13 always, and slot 11 only without a source tag;
        // the event in finally is logged even if a load throws, with location and slot position
        // name as parameters.
        try {
            CacheAdService.loadAd(getResultType());
            if (!hasSourceTag()) {
                CacheAdService.loadAd(11);
            }
            CacheAdService.loadAd(13);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LocationInfoBean locationInfoBean = new LocationInfoBean(this);
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put(StringDecoder.decode(""), locationInfoBean.getLocation());
            eventParams.put(StringDecoder.decode(""), AdStats.getPositionName(getResultType()));
            MobclickAgent.onEvent(this, getEventId(), eventParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestroyHook();
        try {
            // Mirrors the loads in onCreate with the same hasSourceTag test, so each slot loaded
            // there is released here.
            CacheAdService.releaseAd(getResultType());
            if (!hasSourceTag()) {
                CacheAdService.releaseAd(11);
            }
            CacheAdService.releaseAd(13);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroyHook() {}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeHook();
        try {
            // Shows the result-type ad in the container on every resume; analytics run in finally
            // so page timing starts even if the ad call throws, pairing with onPageEnd in onPause.
            CacheAdService.showAdInContainer(getResultType(), this.adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MobclickAgent.onPageStart(getClass().getSimpleName());
            MobclickAgent.onResume(this);
        }
    }
}
