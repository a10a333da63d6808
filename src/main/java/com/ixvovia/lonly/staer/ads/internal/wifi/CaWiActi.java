package com.ixvovia.lonly.staer.ads.internal.wifi;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.CachedAd;
import app.core.AdLog;
import app.core.AdManager;
import app.core.AppPrefs;
import app.core.RandomResources;
import app.core.StringDecoder;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.common.BaseActivity;

import java.util.HashMap;

public class CaWiActi extends BaseActivity {

    private ViewGroup adContainer;
    private Handler handler;

    private String logTag = StringDecoder.decode("");


    private void showInterstitial(String s, String category, final int type) {

        CacheAdService.showAd(27, getApplicationContext(), new AdManager.ImpressionListener() {
            @Override
            public void onImpression(CachedAd ad) {
                CacheAdService.releaseAd(27);
                CacheAdService.prefetchAd(27);
            }
        });
    }

    private synchronized void showInterstitialIfEnabled() {
        boolean enabled = AppPrefs.isBackgroundEnabled(getApplicationContext());
        AdLog.logDebug(logTag, StringDecoder.decode("")
                + (enabled ? StringDecoder.decode("") : StringDecoder.decode("")));
        if (enabled) {
            try {
                showInterstitial("", "", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void close(View view) {
        finish();
    }


    private TextView bodyText;

    private long lastTotalBytes = 0;

    private long lastSampleTime = 0;

    private synchronized long currentRxBytes() {
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats
                .getTotalRxBytes();
    }

    // Shows the received bytes per second, refreshed every second.
    private Runnable speedUpdater = new Runnable() {

        @Override
        public void run() {
            long currentTotalBytes = currentRxBytes();
            long currentTime = System.currentTimeMillis();
            long speed = (currentTotalBytes - lastTotalBytes) * 1000 / (currentTime == lastSampleTime ?
                    currentTime : currentTime - lastSampleTime);
            bodyText.setText(Formatter.formatFileSize(getApplicationContext(), speed) + StringDecoder.decode(""));
            lastSampleTime = currentTime;
            lastTotalBytes = currentTotalBytes;
            handler.postDelayed(speedUpdater, 1000);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);


        try {
            CacheAdService.prefetchAd(22);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CacheAdService.prefetchAd(27);
        }

        View rootView = findViewById(R.id.root);
        if (rootView != null) {
            rootView.setBackgroundResource(RandomResources.randomBackgroundRes());
        }

        TextView textView = (TextView) findViewById(R.id.tv_wifi_text);
        if (textView != null) {
            textView.setText(RandomResources.randomWifiText(getApplicationContext()));
        }


        String ssid = getIntent().getStringExtra(CaWiRece.EXTRA_SSID);
        TextView ssidText = (TextView) findViewById(R.id.tv_number);
        ssidText.setText(ssid);


        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        bodyText = (TextView) findViewById(R.id.tv_body);

        handler = new Handler();
        handler.post(speedUpdater);

        try {
            LocationInfoBean locationInfoBean = new LocationInfoBean(this);
            HashMap<String, String> value = new HashMap<String, String>();
            value.put(StringDecoder.decode(""), locationInfoBean.getLocation());
            MobclickAgent.onEvent(this, StringDecoder.decode("") + logTag + StringDecoder.decode(""), value);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {

        try {
            showInterstitialIfEnabled();
            CacheAdService.releaseAd(22);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(speedUpdater);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        CacheAdService.showBannerAd(22, adContainer);
    }
}
