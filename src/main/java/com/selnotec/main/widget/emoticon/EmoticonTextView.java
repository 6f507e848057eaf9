/*
 * TextView that shows text with emoji turned into image spans by TextAnalysisUtil.spanEmoji, and
 * skips re-spanning when asked to show the same text again. The text field caches the last string
 * shown. The String and SpannableStringBuilder overloads compare against it, and the overridden
 * setText(CharSequence, BufferType), which both of them end in, keeps it current.
 */
package com.selnotec.main.widget.emoticon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnotec.main.misc.TextAnalysisUtil;

/**
 * 支持表情的TextView
 */
public class EmoticonTextView extends AppCompatTextView {

    private Context context;
    /**
     * Empty string for no text; null when the current text was set without spans, which forces the
     * next call to span again.
     */
    private String text;

    public EmoticonTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            this.text = "";
            setText("", TextView.BufferType.NORMAL);
        } else if (text.equals(this.text)) {
            // 旧文本相同，没必要重新设置
        } else {
            this.text = text;
            // Goes through the override below, which keeps this.text if spanEmoji returned a
            // Spanned and resets it to null otherwise.
            setText(TextAnalysisUtil.spanEmoji(text, context), TextView.BufferType.NORMAL);
        }
    }

    /**
     * Calls to TextView's own setText(CharSequence) also land here; text set from outside these
     * helpers without spans clears the cache.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        String text1 = text == null ? "" : text.toString();
        if (TextUtils.isEmpty(text1)) {
            this.text = "";
        } else if (!(text instanceof Spanned)) {
            this.text = null;
        } else if (! text1.equals(this.text)) {
            this.text = text1;
        }
    }

    /**
     * 设置表情文本
     *
     *          @param text 带图片 spans 的字符串
     * */
    public void setText(SpannableStringBuilder text) {
        if (TextUtils.isEmpty(text)) {
            this.text = "";
            setText("", TextView.BufferType.NORMAL);
        } else {
            String text1 = text.toString();
            // Compared by plain characters, so a builder with the same text but different spans is
            // not applied again.
            if (text1.equals(this.text)) {
                // 旧文本相同，没必要重新设置
            } else {
                this.text = text1;
                setText(TextAnalysisUtil.spanEmoji(text, context), TextView.BufferType.NORMAL);
            }
        }
    }
}
