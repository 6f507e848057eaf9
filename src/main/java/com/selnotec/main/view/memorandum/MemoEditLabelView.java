/*
 * Binds the edit-label dialog layout to a BaseView; attaching an activity only defers to the base
 * class, so this view holds no label editing logic of its own.
 */
package com.selnotec.main.view.memorandum;

import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.BaseView;

public class MemoEditLabelView extends BaseView
{
    private EditText editText = null;

    public MemoEditLabelView()
    {
        setLayoutRes(R.layout.dialog_edit_label);
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
    }
}
