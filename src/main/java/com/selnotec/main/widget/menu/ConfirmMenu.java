/*
 * Shows a popup with a confirm button and an optional cancel button, each with its own dismiss
 * listener. create fills both texts, clears the stored result, attaches the listeners and shows
 * the popup against the activity's base view. The popup's height depends on how many buttons are
 * visible. A click records true or false in result, runs that button's listener, clears it and
 * dismisses the popup.
 */
package com.selnotec.main.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class ConfirmMenu extends BasePopupMenu {
	private Button yesButton = null;
	private Button noButton = null;
	private boolean result = false;
	private PopupWindow.OnDismissListener yesDismissListener = null;
	private PopupWindow.OnDismissListener noDismissListener = null;
    private boolean showNoButton = true;

    public ConfirmMenu(BaseActivity activity, String yesButtonText, String noButtonText, boolean showNoButton){
        super(activity, R.layout.two_option_menu);
		yesButton = (Button) contentView.findViewById(R.id.btn_yes);
		noButton = (Button) contentView.findViewById(R.id.btn_no);
		yesButton.setText(yesButtonText);
		noButton.setText(noButtonText);

        this.showNoButton = showNoButton;

        // Hiding the cancel button also changes getAnchorPosition, which then sizes the popup for
        // one button instead of two.
        if(!this.showNoButton){
            noButton.setVisibility(View.GONE);
        }
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result = true;
				if (yesDismissListener != null) {
					yesDismissListener.onDismiss();
				}
				// The listener is cleared after its one call. If the menu is shown again through
				// show, this button only dismisses, unless setYesDismissListener is called again.
				yesDismissListener = null;
				dismiss();
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result = false;
				if (noDismissListener != null) {
					noDismissListener.onDismiss();
				}
				// setNoDismissListener is private, so after the first click the cancel button can
				// only dismiss.
				noDismissListener = null;
				dismiss();
			}
		});
    }

	public static ConfirmMenu create(BaseActivity activity, String yesButtonText, String noButtonText, PopupWindow.OnDismissListener yesDismissListener, PopupWindow.OnDismissListener noDismissListener){
        return createWithOptions(activity,yesButtonText,noButtonText,true,yesDismissListener,noDismissListener);
	}

    private static ConfirmMenu createWithOptions(BaseActivity activity, String yesButtonText, String noButtonText, boolean showNoButton, PopupWindow.OnDismissListener yesDismissListener, PopupWindow.OnDismissListener noDismissListener){
        ConfirmMenu confirmMenu = new ConfirmMenu(activity,yesButtonText,noButtonText,showNoButton);
        confirmMenu.resetResult();
        confirmMenu.setYesDismissListener(yesDismissListener);
        confirmMenu.setNoDismissListener(noDismissListener);
        int dismissAnchorPos = confirmMenu.getAnchorPosition();
        confirmMenu.showWithHeight(activity.getBaseView().getView(),dismissAnchorPos);
        return confirmMenu;
    }

	private void resetResult() {
		result = false;
	}

	public void setYesDismissListener(PopupWindow.OnDismissListener listener) {
		yesDismissListener = listener;
	}

	private void setNoDismissListener(PopupWindow.OnDismissListener listener) {
		noDismissListener = listener;
	}

	public void setYesTextColor(int color) {
		yesButton.setTextColor(color);
	}

	public void show() {
		int dismissAnchorPos = getAnchorPosition();
		showWithHeight(activity.getBaseView().getView(), dismissAnchorPos);
	}

	private int getAnchorPosition(){
		// calculateWidth gets the visible button count, 2 or 1, and its result becomes the height
		// passed to showWithHeight by both create and show.
		int dismissAnchorPos = calculateWidth(showNoButton ? 2 : 1);
		return dismissAnchorPos;
	}
}
