/*
 * Builds a view from the fingerprint input-code dialog layout. attachActivity calls inflateView
 * right after attaching, so the factory returns a view that is already inflated. onCreateView
 * returns BaseView's result unchanged.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class FingerPrintInputCodeView extends BaseView
{
    public static FingerPrintInputCodeView create(BaseActivity activity)
    {
        FingerPrintInputCodeView view = new FingerPrintInputCodeView();
        view.attachActivity(activity);
        return view;
    }

    public FingerPrintInputCodeView()
    {
        setLayoutRes(R.layout.dialog_finger_print_input_code);
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // Runs after the superclass attach, so inflation happens with the activity already
        // attached.
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }
}
