/*
 * Wraps an inflated layout in a focusable PopupWindow and dims the activity window while it is
 * open. Subclasses pass a layout to the constructor and then call one of the show methods. Each
 * show method builds a fresh window through createPopup, dims the background and installs a
 * dismiss listener that restores it. dismiss() also undims the screen and drops the window, so
 * isShowing then reports false. Tapping the content view, or pressing Menu or Home, closes the
 * menu.
 */
package com.selnotec.main.widget.menu;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.ScreenInfo;

public class BasePopupMenu {
    protected BaseActivity activity = null;
    protected View contentView = null;
    protected PopupWindow popupWindow = null;
    /**
     * When this is false, undimming restores the alpha but leaves FLAG_DIM_BEHIND set on the
     * activity window.
     */
    private boolean dimBackground = true;

    protected BasePopupMenu(BaseActivity activity, int layoutID) {
        this.activity = activity;
        contentView = this.activity.getLayoutInflater().inflate(layoutID, null);
        View.OnKeyListener tempKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Menu or Home closes the menu. Returning false lets the
                // key event continue to other handlers.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        };
        contentView.setOnKeyListener(tempKeyListener);
        View.OnClickListener tempClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        contentView.setOnClickListener(tempClickListener);
    }

    protected void createPopup(int w, int h, int animStyle) {
        // The last argument makes the window focusable, which the key listener set in the
        // constructor depends on.
        popupWindow = new PopupWindow(contentView, w, h, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.setOutsideTouchable(true);
        // An animStyle of 0 keeps the platform's default animation.
        if (animStyle != 0) popupWindow.setAnimationStyle(animStyle);
        popupWindow.update();
    }

    public void showAtBottom(View parentView) {
        createPopup(ScreenInfo.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, R.style.menu_pop);
        // Dimming must come after createPopup, because setDimmed does nothing while popupWindow is
        // null.
        setDimmed(true);
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDimmed(false);
            }
        };
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAtLocation(parentView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
    }

    protected void showWithHeight(View parentView, int viewHeight) {
        showPopup(parentView, viewHeight, null, Gravity.LEFT | Gravity.BOTTOM);
    }

    protected void showWithListener(View parentView, int viewHeight, PopupWindow.OnDismissListener outerDismissListener) {
        showPopup(parentView, viewHeight, outerDismissListener, Gravity.LEFT | Gravity.BOTTOM);
    }

    private void showPopup(View parentView, int viewHeight, final PopupWindow.OnDismissListener outerDismissListener, int gravity) {
        int screenWidth = ScreenInfo.getScreenWidth();
        int realWidth = screenWidth;

        // Heights arrive in dp and are converted to pixels. WRAP_CONTENT is passed through
        // unchanged.
        if (viewHeight != LinearLayout.LayoutParams.WRAP_CONTENT) viewHeight = ScreenInfo.dpToPx(viewHeight, activity);
        int orientation = activity.getResources().getConfiguration().orientation;
        // In landscape the width is taken from ScreenInfo.getScreenHeight() instead of the screen
        // width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) realWidth = ScreenInfo.getScreenHeight();
        createPopup(realWidth, viewHeight, R.style.menu_pop);
        setDimmed(true);
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDimmed(false);
                // The caller's own listener runs only after the background has been restored.
                if (outerDismissListener != null) outerDismissListener.onDismiss();
            }
        };
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAtLocation(parentView, gravity, 0, 0);
        popupWindow.setFocusable(true);
    }

    protected void showDropDown(View parentView, int viewHeight, int style) {
        int screenWidth = ScreenInfo.getScreenWidth();
        // Here the height is always treated as dp, with no WRAP_CONTENT exception.
        viewHeight = ScreenInfo.dpToPx(viewHeight, activity);
        if (style == 1) {
            createPopup(screenWidth, viewHeight, R.style.office_assistant_filter_menu_pop);
        } else {
            createPopup(screenWidth, viewHeight, R.style.expend_menu_pop);
        }
        setDimmed(true);
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDimmed(false);
            }
        };
        popupWindow.setOnDismissListener(dismissListener);
        // Style 1 anchors the window directly under the view. Any other style shifts it up by 15
        // pixels.
        if(style == 1){
            popupWindow.showAsDropDown(parentView, 0, 0);
        } else {
            popupWindow.showAsDropDown(parentView, 0, -15);
        }
        popupWindow.setFocusable(true);
    }

    public void dismiss() {
        if (popupWindow != null) {
            contentView.invalidate();
            // setDimmed must run before the field is cleared, because it returns early once
            // popupWindow is null.
            setDimmed(false);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void setDimmed(boolean isDim) {
        if (popupWindow == null || activity == null) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (isDim) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // While the popup shows, the whole activity window is faded to 70% opacity.
            lp.alpha = 0.7f;
        } else {
            if (dimBackground) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.alpha = 1f;
        }
        activity.getWindow().setAttributes(lp);
    }

    public boolean isShowing() {
        if (popupWindow == null) return false;
        return popupWindow.isShowing();
    }

    void setDimEnabled(boolean enabled) {
        dimBackground = enabled;
    }

    /**
     * Gives 60 per item, minus 12 for every item beyond the second. For example, 4 items give 240
     * - 24 = 216. Zero or negative counts give 0.
     */
    int calculateWidth(int parentItemCount) {
        if (parentItemCount <= 0) return 0;
        int width = parentItemCount * 60;
        if (parentItemCount > 2) width -= (parentItemCount - 2) * 12;
        return width;
    }
}
