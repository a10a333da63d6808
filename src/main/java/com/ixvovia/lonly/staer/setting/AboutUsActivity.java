/*
 * Shows the app's version name on a static page whose title bar closes the screen, and reports
 * page start and end to Umeng analytics as the screen resumes and pauses.
 */
package com.ixvovia.lonly.staer.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.common.util.AppUtils;

/**
 * About us page
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView versionNameText;
	private LinearLayout titleLayout;
	/**
	 * Page name used for both the analytics start and end calls, so the two always match.
	 */
	private String className = AboutUsActivity.class.getSimpleName();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ll_title:
				AboutUsActivity.this.finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			titleLayout = (LinearLayout) findViewById(R.id.ll_title);
			titleLayout.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The version text is set in finally, so it still appears even if binding the title
			// bar throws.
			versionNameText = (TextView) findViewById(R.id.tv_version_name);
			versionNameText.setText(AppUtils.getVersionName());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(className);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(className);
		MobclickAgent.onResume(this);
	}
}
