/*
 * Shows call feedback after a real-time voice or video call. The call time and type come from
 * intent extras stored under the two public keys. Back passes a filter matching the
 * VideoCallActivity and RTVSingleActivity entries to the stack manager's removeActivitiesByFilter,
 * then switches to the last activity.
 */
package com.selnotec.main.activity.realtimevoice;

import android.os.Bundle;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.realtimevoice.RTVFeedbackView;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;

public class RTVFeedbackActivity extends BaseActivity
{
    /**
     * Callers put the call-time string under textExtraKey and the type int under typeExtraKey.
     */
    public static String textExtraKey = "1/";
    public static String typeExtraKey = "2/";

    private RTVFeedbackView feedbackView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(RTVFeedbackActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        feedbackView = RTVFeedbackView.create(this);

        Bundle bundle = getIntent().getExtras();
        // With no extras, onCreate returns before showView, so the view is created but never
        // shown.
        if (bundle == null)
            return;

        feedbackView.setCallTime(bundle.getString(textExtraKey));
        // A missing type gives 0, because Bundle.getInt returns 0 by default.
        feedbackView.setType(bundle.getInt(typeExtraKey));

        showView(feedbackView);
    }
    @Override
    public void onBackClicked() {
        // The filter compares full class names, so only those two call pages match.
        getMainApp().getActivityStackManager().removeActivitiesByFilter(new ActivityFilter() {
            @Override
            public boolean accept(String activityName)
            {
                return activityName.equals(VideoCallActivity.class.getName()) ||
                        activityName.equals(RTVSingleActivity.class.getName());
            }
        });
        switchToLastActivity();
        // The base onBackPressed runs after switchToLastActivity.
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        feedbackView = null;
    }

    @Override
    protected void initViews()
    {

    }

}
