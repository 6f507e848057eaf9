/*
 * Wraps a SettingPanel for one activity: addToLayout builds the form widgets and appends them to a
 * LinearLayout, save writes the widgets' values back to the config fields, and runPendingActions
 * runs actions queued by switch and spinner changes. addToLayout must come before save, since save
 * reads the widgets it built.
 */
package com.selnotec.main.misc.setting;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.widget.form.HintTitleItem;

import java.util.List;

import static com.selnotec.main.misc.ScreenInfo.dpToPx;

public class SettingView2 {
    private BaseActivity activity = null;
    private SettingPanel panel = null;
    public SettingView2(@NonNull BaseActivity activity, boolean offline, SettingHost conf){
        this.activity = activity;
        this.panel = new SettingPanel(offline, conf);
    }

    public void addToLayout(@NonNull LinearLayout parent){
        List<View> views = panel.buildViews(activity);
        for(View view : views){
            parent.addView(view);
            if(view instanceof  HintTitleItem){
                // Title rows get a 16dp top margin; the view's layout params are reused and
                // created only when it has none.
                final int margin = dpToPx(16.0F, activity);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if(params == null){
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.setMargins(0, margin, 0, 0);
                view.setLayoutParams(params);
            }
        }
    }
    public void save(){
        panel.saveValues(null);
    }
    public void runPendingActions(){
        panel.runPendingActions();
    }
    /**
     * Only drops the activity; addToLayout after this would pass a null context to buildViews.
     */
    public void release(){
        activity = null;
    }

}
