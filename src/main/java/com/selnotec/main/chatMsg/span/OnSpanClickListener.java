/*
 * Callback that span classes invoke with the clicked view.
 */
package com.selnotec.main.chatMsg.span;

import android.view.View;

/**
 * 点击事件监听
 */
public interface OnSpanClickListener {
    void onSpanClick(View view);
}
