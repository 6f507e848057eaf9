/*
 * Shows a fixed layout describing the open-source licenses of dependency libraries, and
 * `newInstance` attaches the given activity.
 */
package com.selnotec.main.view;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

/**
 * 依赖库的开源协议说明
 */
public class OpenSourceDescriptionView extends BaseView {
    public OpenSourceDescriptionView() {
        setLayoutRes(R.layout.open_source_description);
    }

    public static OpenSourceDescriptionView newInstance(BaseActivity activity) {
        OpenSourceDescriptionView view = new OpenSourceDescriptionView();
        view.attachActivity(activity);
        return view;
    }
}
