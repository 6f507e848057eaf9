/*
 * Callback that receives the new integer value after a change.
 */
package com.selnotec.main.widget;

/**
 * 值变化响应接口.
 */
public interface OnValueChangedListener2 {
    void onValueChanged(int value);  //新值
}
