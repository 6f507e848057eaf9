/*
 * Contract for detail content children: set the file id, refresh, and give an image path or null.
 */
package com.selnotec.main.view.netdisk;

import com.selnotec.main.view.BaseView;

/**
 * 功能：网盘详情页处理基类
 */
public abstract class NetdiskDetailViewBase extends BaseView {
    public abstract void setDetailId(String callId);

    public abstract void refreshContent();

    public abstract String getImagePath();
}
