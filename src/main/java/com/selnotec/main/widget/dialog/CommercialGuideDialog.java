/*
 * Shows a fixed guide layout in the transparent style, anchored to the window's top-left corner,
 * with one button whose click handling the caller supplies.
 */
package com.selnotec.main.widget.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class CommercialGuideDialog extends BaseDialog {
    private Button knownButton = null;

    public CommercialGuideDialog(BaseActivity activity,
                                 View.OnClickListener listener) {
        super(activity, R.layout.dialog_commercial_guide, DialogType.SPECIFIC, true);
        // Gravity moves the window from the default centre to the top-left corner.
        dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        knownButton = (Button) contentView.findViewById(R.id.btn_known);
        knownButton.setOnClickListener(listener);
    }
}
