/*
 * Callback receiving the index of the chosen user, such as a list position.
 */
package com.selnotec.main.widget;

/**
 * 用户选择接口.
 */
public interface OnUserSelectedListener {
    void onUserSelected(int index);
}
