/*
 * Sets up the shared finish screen for junk cleaning: title, result type 4 and the event key, and
 * ties ad slot 29 to the lifecycle, prefetched before content is set, shown in the banner
 * container on resume and released on destroy.
 */
package com.ixvovia.lonly.staer.junk;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.main.BaseFinishActivity;

public class CaJunkCFinishActivity extends BaseFinishActivity {

  @Override
  public int getTitleResId() {
    return R.string.junk_clean;
  }

  @Override
  public int getResultType() {
    return 4;
  }

  @Override
  public String getEventId() {
    return Constants.keyUcM;
  }

  @Override
  protected void onPreSetContent() {
    CacheAdService.prefetchAd(29);
  }

  @Override
  protected void onResumeHook() {
    CacheAdService.showBannerAd(29, this.adBannerContainer);
  }

  @Override
  protected void onDestroyHook() {
    CacheAdService.releaseAd(29);
  }

}
