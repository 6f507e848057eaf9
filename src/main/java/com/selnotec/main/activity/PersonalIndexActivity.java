/*
 * Full-screen activity, marked NotPushToActivityStack, that shows a PersonalIndexView with the
 * status bar hidden. The back key never finishes it: handleBackKey calls startCoService, which
 * sends the app to the background, and onBackPressed is empty, so the default back behaviour never
 * runs. onNewIntent stores each new Intent so that later getIntent calls see it.
 */
package com.selnotec.main.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.PersonalIndexView;

import java.util.List;

@NotPushToActivityStack
public class PersonalIndexActivity extends BaseActivity {

    private static final String TAG = PersonalIndexActivity.class.getSimpleName();

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);

        PersonalIndexView view = PersonalIndexView.create(this);
        showView(view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.logInfo(TAG, "PersonalIndexActivity(onNewIntent)");

        setIntent(intent);
    }

    @Override
    protected boolean handleBackKey() {
        startCoService();
        return true;
    }

    private void startCoService() {
        // As task root it moves itself to the background. Otherwise it asks the ActivityManager
        // for the single top running task, looks that activity up by class name in the app's
        // stack, and moves that instance to the background instead.
        if (isTaskRoot()) {
            moveToBackground();
        } else {
            try {
                ActivityManager activityManager = (ActivityManager) getMainApp().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;
                if (activityManager != null) {
                    runningTaskInfo = activityManager.getRunningTasks(1);
                }
                if (runningTaskInfo != null) {
                    ComponentName topActivity = runningTaskInfo.get(0).topActivity;
                    String topClass = topActivity.getClassName();

                    BaseActivity topActivityInstance = getMainApp().getActivityStackManager().getActivityByName(topClass);
                    AppLogger.logInfo("MainActivity, forceGoBackground, topClass=" + topClass + ", class=" + topActivityInstance);
                    if (topActivityInstance != null) {
                        topActivityInstance.moveToBackground();
                    }
                }
            } catch (Exception e) {
                ;
            } finally {
                // Runs even when the lookup throws, so the whole task still goes behind other
                // apps.
                moveTaskToBack(true);
            }

        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }
}
