/*
 * Shows an exit screen with the slot 1001 banner prefetched by MainActivity. If no banner is
 * shown, it closes at once. Otherwise the cancel button returns to MainActivity, and a four-second
 * progress animation finishes the screen when it ends.
 */
package com.ixvovia.lonly.staer.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;

public class QuitActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * The Back key is swallowed, so the screen closes only through cancel, the animation end, or a
	 * missing ad.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quit);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0x0874f9));
		}
		
		// A false return means no banner was shown, so the screen finishes immediately. The cancel
		// listener is only attached when an ad is displayed.
		if (!CacheAdService.showBannerAd(1001, (ViewGroup) findViewById(R.id.ad_container))) {
			finish();
		} else {
			findViewById(R.id.cancel).setOnClickListener(this);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CacheAdService.releaseAd(1001);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The progress bar runs from 0 to 100 over 4000 ms, restarts on every resume, and calls
		// finish when it ends.
		ValueAnimator va = ValueAnimator.ofInt(0, 100);
		va.setDuration(4000);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatedValue = (Integer) animation.getAnimatedValue();
				progressBar.setProgress(animatedValue);
			}

		});
		va.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				finish();
			}
		});
		va.start();

	}

}
