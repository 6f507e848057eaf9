/*
 * A popup offering file selection, photo selection or taking a photo, with the buttons filtered by
 * an accept-type string. showWithType resets the choice, shows only the buttons that match the
 * type, and shows the popup with a dismiss listener. A button click records 0, 1 or 2 in
 * chosenIndex and dismisses the popup. The dismiss listener then reports chosenIndex to the
 * ChooseListener, so a dismissal without a button click reports -1. The reset and the visibility
 * update happen only when the popup is shown through showWithType.
 */
package com.selnotec.main.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;

public class WebViewFileChooseMenu extends BasePopupMenu {

    /**
     * Holds the value calculateWidth returns for the number of visible buttons; it is passed to
     * showWithListener when the popup is shown.
     */
    private int itemCount = 0;
    private Button fileSelectButton = null;
    private Button photoSelectButton = null;
    private Button takePhotoButton = null;
    private PopupWindow.OnDismissListener dismissListener = null;
    private String acceptType = "";
    /**
     * -1 means nothing was picked; onClick sets the field before dismiss, so the dismiss listener
     * reads the final value.
     */
    private int chosenIndex = -1;

    private ChooseListener callback = null;

    public WebViewFileChooseMenu(BaseActivity activity, ChooseListener chooseListener) {
        super(activity, R.layout.webview_file_choose_menu);

        callback = chooseListener;

        fileSelectButton = contentView.findViewById(R.id.file_select);
        photoSelectButton = contentView.findViewById(R.id.photo_select);
        takePhotoButton = contentView.findViewById(R.id.take_photo);

        // Reporting from onDismiss rather than onClick makes the callback run on each dismissal,
        // whether or not a button was tapped.
        dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                AppLogger.logInfo("WebViewFileChooseMenu, dismiss=" + chosenIndex);

                if (callback != null) {
                    callback.onChosen(chosenIndex);
                }
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v == fileSelectButton) {
                    chosenIndex = 0;
                } else if (v == photoSelectButton) {
                    chosenIndex = 1;
                } else if (v == takePhotoButton) {
                    chosenIndex = 2;
                } else {
                    chosenIndex = -1;
                }

                dismiss();
            }
        };

        fileSelectButton.setOnClickListener(clickListener);
        photoSelectButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
    }

    public void showWithType(String type) {

        // The reset keeps a choice from an earlier showing from being reported again.
        chosenIndex = -1;
        updateVisibility(type);
        showWithListener(activity.getBaseView().getView(), itemCount, dismissListener);
    }

    public String getAcceptType() {
        return acceptType;
    }

    private void updateVisibility(String type) {

        if (type == null || type.length() == 0) {
            type = "*/*";
        }

        acceptType = type;

        int count = 0;

        boolean hasFile = !type.contains("image");
        fileSelectButton.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        count += hasFile ? 1 : 0;

        boolean hasPhoto = type.contains("image");
        photoSelectButton.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        count += hasPhoto ? 1 : 0;

        boolean hasTakePhoto = type.contains("image");
        takePhotoButton.setVisibility(hasTakePhoto ? View.VISIBLE : View.GONE);
        count += hasTakePhoto ? 1 : 0;

        itemCount = calculateWidth(count);
    }

    public interface ChooseListener {

        /**
         * Receives 0 for file, 1 for photo, 2 for take-photo, or -1 when the popup closed without
         * a button click.
         */
        void onChosen(int index);
    }
}
