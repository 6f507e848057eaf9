/*
 * Link span that passes its URL, target and mode to the misc cache's clickPlayAudio on tap. Taps
 * are ignored while target is null.
 */
package com.selnotec.main.chatMsg.span;

import android.view.View;

import com.selnotec.main.core.MainApp;

/**
 * 链接Span
 */

public class ChatLinkSpan extends ActionSpan {
    private String url = null;
    private String target = null;

    /**
     * 构造函数
     */
    public ChatLinkSpan(MainApp app, String tar, final int mode) {
        super(app);
        target = tar;
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                // The URL is read at tap time, so setUrl may run after construction.
                ChatLinkSpan.this.app.getMiscCache().clickPlayAudio(url, target, mode, null);
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (target != null) {
            super.onClick(view);
        }
    }

    public void setUrl(String u) {
        url = u;
    }
}
