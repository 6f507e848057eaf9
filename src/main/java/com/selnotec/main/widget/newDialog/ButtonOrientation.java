package com.selnotec.main.widget.newDialog;

/**
 * 对话框按钮的排列方向
 */

public enum ButtonOrientation
{
    /**
     * 横向排列
     */
    HORIZONTAL,

    /**
     * 竖向排列
     */
    VERTICAL,

    /**
     * 自动管理排列方式
     */
    AUTO
}
