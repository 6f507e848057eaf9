/*
 * Shows a full-screen guide with no status bar, kept off the activity stack; back does not close
 * it but sends the app to the background. forceGoBackground moves only this task when it is the
 * task root; otherwise it also tells the top activity to go to the background.
 */
package com.selnotec.main.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.ConferenceGuideView;

import java.util.List;

@NotPushToActivityStack
public class AdvertGuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		ConferenceGuideView guideView = ConferenceGuideView.newInstance(this);
		showView(guideView);
		setStatusBarColor(R.color.guide_bar);
	}

	/**
	 * Left empty so the default back handling does nothing; back is handled in handleBackKey.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected boolean handleBackKey() {
		// Returning true marks the key as handled, so the empty onBackPressed is all the normal
		// path sees.
		forceGoBackground();
		return true;
	}

	@Override
	protected boolean isStatusBarVisible() {
		return false;
	}

	@Override
	protected void initViews() {

	}

	private void forceGoBackground() {
		if (isTaskRoot()) {
			moveToBackground();
		}
		else {
			// The running-task lookup is best effort: any exception, including one from an empty
			// task list, is printed, and the finally block still moves the task to the back.
			try {
				ActivityManager am = (ActivityManager)getMainApp().getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> rtis = null;
				if (am != null) rtis = am.getRunningTasks(1);

				if (rtis != null) {
					String topClass = rtis.get(0).topActivity.getClassName();
					BaseActivity activity = getMainApp().getActivityStackManager().getActivityByName(topClass);
					AppLogger.logInfo("MainActivity, forceGoBackground, topClass=" + topClass + ", class=" + activity);
					if (activity != null) activity.moveToBackground();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				moveTaskToBack(true);
			}
		}
	}
}
