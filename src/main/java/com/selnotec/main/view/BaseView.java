/*
 * Base Fragment that inflates a single layout into rootView and reuses it. The layout id comes
 * from @ViewLayoutId, the protected constructor, setLayoutRes, or the "layoutResId" argument
 * written by create. attachActivity stores the owning BaseActivity and calls registerCallbacks,
 * where subclasses use registerHandler; that forwards to the activity, so it needs attachActivity
 * first. The other hooks are empty defaults for subclasses to override.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScrollToTopHelper;
import com.selnotec.main.widget.menu.BasePopupMenu;

import java.lang.reflect.Field;

@SuppressLint("ValidFragment")
public class BaseView extends Fragment {

    private int layoutResId = 0;
    protected View rootView = null;
    protected BaseActivity activity = null;
    protected BasePopupMenu popupMenu = null;
    private boolean reusable = true;
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    public BaseView() {
        // The annotation is read once per instance, so subclasses that use it need not call
        // setResId.
        ViewLayoutId annotatedResId = getClass().getAnnotation(ViewLayoutId.class);
        if (annotatedResId != null) {
            setResId(annotatedResId.value());
        }
    }

    protected BaseView(int resId) {
        setResId(resId);
    }

    /**
     * The id is also stored in the arguments, so an instance re-created by the framework through
     * the no-argument constructor can recover it in onCreateView.
     */
    public static BaseView create(BaseActivity activity, int resId) {
        BaseView ret = new BaseView(resId);
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, resId);
        ret.setArguments(args);
        ret.attachActivity(activity);
        return ret;
    }

    private void setResId(int id) {
        // A second call only logs and still overwrites the id; it also resets reusable to true and
        // drops popupMenu.
        if (layoutResId != 0) {
            AppLogger.logError("debugTest","BaseView,setResId, has set");
        }

        layoutResId = id;
        reusable = true;
        popupMenu = null;
    }

    @Deprecated
    public void setLayoutRes(int id) {
        setResId(id);
    }

    public void attachActivity(BaseActivity act) {
        activity = act;
        registerCallbacks();
    }

    protected void registerCallbacks() {

    }

    /**
     * Inflates without a container or saved state, so this works outside a fragment transaction.
     */
    public void inflateView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        onCreateView(inflater, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A zero id falls back to the arguments. If it is still 0, onCreateView returns null and
        // leaves rootView unset.
        if (layoutResId == 0 && getArguments() != null) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID, 0);
        }
        if (layoutResId == 0) {
            AppLogger.logError("错误 BaseView未初始化");
            return null;
        }

        // Inflated only once, so repeated calls return the same view with its state intact.
        if (rootView == null) {
            rootView = inflater.inflate(layoutResId, null);
        }

        // A view without an attached activity takes it from the layout's context, which must be a
        // BaseActivity.
        if (activity == null) {
            attachActivity((BaseActivity) rootView.getContext());
        }

        return rootView;
    }

    @Override
    public View getView() {
        // Lazily inflates when onCreateView has not run, but does not attach an activity the way
        // onCreateView does.
        if (rootView == null && activity != null)
            rootView = activity.getLayoutInflater().inflate(layoutResId, null);
        return rootView;
    }

    protected BaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * Subclasses read this flag through isReusable; AtView requests group info on resume only
     * while it is true.
     */
    public void markNotReusable() {
        reusable = false;
    }

    public boolean isReusable() {
        return reusable;
    }

    public boolean handleKey(int keyCode) {
        return false;
    }

    protected void registerHandler(int cmd, CmdRouter.CmdListener listener) {
        activity.registerHandler(cmd, listener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the framework's private child fragment manager field by reflection after
            // detaching; any failure is ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
        }
    }

    @CallSuper
    public void onFinish() {
        AppLogger.logInfo("BaseView: " + getClass().getName() + " onFinish");
    }

    public void registerEvents() {
        ScrollToTopHelper.scrollToTop(this);
    }

    public void onClickView(View view) {

    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onPauseView() {

    }

    @CallSuper
    public void onDestroyData() {

    }

    public void goBack() {
        // Switches to the main screen before performing the activity's back press.
        ActivitySwitcher.switchToMainDefault(activity);
        activity.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onResumeView() {

    }

    @CallSuper
    public void onReleaseView() {

    }
}
