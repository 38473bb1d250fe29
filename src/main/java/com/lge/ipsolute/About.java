package com.lge.ipsolute;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class About extends Activity {
	int mAdIdx = 0;
	Animation mAni1, mAni2, mAni3;
	TextView copyRight;
	int overlap_random = 0;
	TextView AniName;
	TextView test1;
	TextView test2;
	TextView developer;
	TextView QA;
	TextView aid;
	RelativeLayout relLayout_ing_event;
	Animation translateAnimation_aid;
	AnimationSet ani;

	Animation translateAnimation_test1;
	Animation alphaAnimation_top_test1;
	Animation alphaAnimation_bottom_test1;

	Animation translateAnimation_test2;
	Animation alphaAnimation_top_test2;
	Animation alphaAnimation_bottom_test2;

	Animation translateAnimation_developer;
	Animation alphaAnimation_top_developer;
	Animation alphaAnimation_bottom_developer;

	Animation translateAnimation_QA;
	Animation alphaAnimation_top_QA;
	Animation alphaAnimation_bottom_QA;

	Animation alphaAnimation_top_aid;
	Animation alphaAnimation_bottom_aid;
	Animation alphaAnimation_twinkle;

	/**
	 * Pattern used to parse the build timestamp that follows '@' in the versionName.
	 */
	private static final String BUILT_DATE_FORMAT = "yyMMddmm";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the About screen in portrait regardless of device rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.about);

		TextView ver = (TextView) findViewById(R.id.About_Version);
		TextView lastdate = (TextView) findViewById(R.id.About_LastUpdate);

		copyRight = (TextView) findViewById(R.id.About_CopyRight);

		ani = new AnimationSet(true);

		String version = getString(R.string.unknown_version);
		String lastDate = getString(R.string.unknown_date);

		try {
			// version name looks like "<version>+<tag>@<build date>" (or '-' instead of '+')
			String fullVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;

			String resAppName = getResources().getString(R.string.app_name);

			Log.d(resAppName, fullVersion);
			
			// Example: for "2.1+x@T", idx is 3 and the version is "2.1"; for "2.1-x@T", the '-'
			// search also gives 3.
			int idx = fullVersion.indexOf("+");
			if ( idx < 0)
				idx = fullVersion.indexOf("-");
			

			// With no separator, the whole versionName is shown as the version and the date stays
			// unknown.
			if (idx < 0) {
				version = fullVersion;
				lastDate = getString(R.string.unknown_date);
			} else {
				version = fullVersion.substring(0, idx).trim();

				Log.d(resAppName, version);

				int idx2 = fullVersion.indexOf("@");

				// The timestamp is used only when '@' exists and comes after the separator. In
				// "2.1@T+x", '@' is at 3 and '+' at 5, so the date stays unknown.
				if (idx2 < 0 || idx >= idx2) {
					lastDate = getString(R.string.unknown_date);
				} else {
					String timestamp = fullVersion.substring(idx2 + 1).trim();
					final String format = getString(R.string.date_short_format);

					// The timestamp is parsed with the fixed build pattern, then formatted with
					// the localized short pattern from resources.
					lastDate = DateUtil.getFormattedDate(DateUtil
							.getParseDateString(timestamp, BUILT_DATE_FORMAT),
							format);
				}
			}
		} catch (PackageManager.NameNotFoundException ex) {
			// keep the unknown version and date
		}

		ver.setText(getString(R.string.version) + " " + version);
		lastdate.setText(getString(R.string.lastupdated) + " " + lastDate);
		mAni1 = AnimationUtils.loadAnimation(this, R.anim.rotate2);
		mAni2 = AnimationUtils.loadAnimation(this, R.anim.alpha2);
		mAni3 = AnimationUtils.loadAnimation(this, R.anim.scale2);

		mAni1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				copyRight.startAnimation(mAni2);
			}
		});
		mAni2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				copyRight.setText(getString(R.string.copyright));
			}
		});
	};

	public void mOnClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
