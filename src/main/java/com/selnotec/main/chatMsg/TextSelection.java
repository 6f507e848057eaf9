/*
 * Keeps a copy of an input field's text as a String, together with a tag and a start and end
 * position; the single-position constructor and setSelection collapse the range so start equals
 * end.
 */
package com.selnotec.main.chatMsg;

import android.text.Editable;

/**
 * 当前输入组件里的文字选择
 */
public class TextSelection {
    private String text = null;
    private String tag = null;
    //选中文字所在的范围指针
    private int start = 0;
    private int end = 0;

    public TextSelection(Editable text, String tag, int posCur) {
        // Stores a String snapshot, so later edits to the Editable are not reflected.
        this.text = text.toString();
        this.tag = tag;
        start = posCur;
        end = start;
    }

    public TextSelection(Editable text, String tag, int start, int end) {
        this.text = text.toString();
        this.tag = tag;
        this.start = start;
        this.end = end;
    }

    public void setTextAndTag(Editable newText, String tag) {
        text = newText.toString();
        this.tag = tag;
    }

    public void setSelection(int position) {
        end = start = position;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        // Returns "" instead of null.
        return text == null ? "" : text;
    }
}
