/*
 * Callback receiving the input field's current text after it changes.
 */
package com.selnotec.main.widget;

/**
 * 文本输入框中的文本变化时响应的接口.
 */
public interface OnTextChangedListener {
    void onTextChanged(String content);  //当前内容
}
