package com.ixvovia.lonly.staer.boost;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.main.BaseFinishActivity;

public class CaPhoBFinishActivity extends BaseFinishActivity {


    @Override
    public int getTitleResId() {
        return R.string.memory_speed;
    }

    @Override
    public int getResultType() {
        return 3;
    }

    @Override
    public String getEventId() {
        return Constants.BOOST_FINISH_EVENT;
    }

    @Override
    protected void onPreSetContent() {
        CacheAdService.prefetchAd(31);
    }

    @Override
    protected void onResumeHook() {
        try {
            CacheAdService.showBannerAd(31, adBannerContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroyHook() {
        CacheAdService.releaseAd(31);
    }

}
