/*
 * A popup menu of three buttons, inflated from a layout and shown by the static create factory,
 * which builds the menu and shows it at once over the activity's base view. Each button carries an
 * integer tag of 0, 1 or 2 and shares one wrapper listener. That listener forwards the click to
 * the caller's listener and then dismisses the menu, so the caller tells the buttons apart by tag.
 * After setup only the first button stays visible.
 */
package com.selnotec.main.widget.menu;

import android.view.View;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class FileSelectLongClickMenu extends BasePopupMenu {

    /**
     * Passed to showWithHeight as its second argument; setupDefaults sets it to 60 before create
     * reads it.
     */
    private int duration = 0;
    private Button transmitButton = null;
    private Button deleteButton = null;
    private Button saveToWebdiskButton = null;
    private View.OnClickListener itemClickListener = null;

    private FileSelectLongClickMenu(BaseActivity activity, final View.OnClickListener listener) {
        super(activity, R.layout.file_select_long_click_menu);

        // Wrapping the caller's listener means a null listener still dismisses the menu on click.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(v);
                }

                dismiss();
            }
        };

        transmitButton = (Button)contentView.findViewById(R.id.btn_transmit);
        deleteButton = (Button)contentView.findViewById(R.id.btn_delete);
        saveToWebdiskButton = (Button)contentView.findViewById(R.id.btn_save_to_webdisk);

        // Runs after the three findViewById calls because binding sets tags and listeners on those
        // buttons.
        bindClickListeners();

        setupDefaults();
    }

    public static FileSelectLongClickMenu create(BaseActivity activity, final View.OnClickListener listener) {

        FileSelectLongClickMenu menu = new FileSelectLongClickMenu(activity, listener);
        // create reads duration only after the constructor has run setupDefaults, so the value
        // passed here is 60.
        menu.showWithHeight(activity.getBaseView().getView(), menu.getDuration());

        return menu;
    }

    private void bindClickListeners() {

        // The constructor assigns itemClickListener before calling this method, so in the shown
        // flow this early return is not taken.
        if (itemClickListener == null) {
            return;
        }

        // The tags let the caller's listener identify the button: 0 is transmit, 1 is delete and 2
        // is save-to-webdisk.
        transmitButton.setTag(0);
        deleteButton.setTag(1);
        saveToWebdiskButton.setTag(2);

        transmitButton.setOnClickListener(itemClickListener);
        deleteButton.setOnClickListener(itemClickListener);
        saveToWebdiskButton.setOnClickListener(itemClickListener);
    }

    private void setupDefaults() {

        duration = 60;

        deleteButton.setVisibility(View.GONE);
        saveToWebdiskButton.setVisibility(View.GONE);
    }

    private int getDuration() {
        return duration;
    }
}
