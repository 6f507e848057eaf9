/*
 * TextView that does its own end truncation: the built-in ellipsize is ignored, and at draw time
 * the text is cut to maxLines with "..." appended. onTextChanged keeps the latest text as fullText
 * and marks it dirty, and setMaxLines also marks it dirty. onDraw runs applyEllipsis once per
 * dirty mark, using a StaticLayout built at the current width with the stored line spacing. The
 * truncated string is set back as the view's text and so becomes fullText.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @ClassName: CCEllipszingTextView
 * @Description: 自定义省略号的TextView
 */

/**
 * <com.selnotec.main.widget.CCEllipszingTextView
 * android:id="@+id/tv_name"
 * android:layout_width="wrap_content"
 * android:layout_height="wrap_content"
 * android:ellipsize="end"
 * android:maxLines="1"
 * android:text="主题"
 * android:textColor="@color/white" />
 */
public class CCEllipszingTextView extends TextView {

    // 是否需要处理省略号
    private boolean needsEllipsize;
    // 保存最大显示行数
    private int maxLines;
    // 保存样式
    private float lineSpacingAdd = 0f;
    private float lineSpacingMult = 0f;
    // 保存原始字符串
    private String fullText;

    public CCEllipszingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // maxLines has no field initializer, so a value set during the super constructor stays;
        // otherwise it defaults to one line.
        if (maxLines == 0) {
            maxLines = 1;
        }
    }


    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        needsEllipsize = true;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {

    }

    /**
     * Stored for buildLayout and passed on to super for the drawn text.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingAdd = add;
        lineSpacingMult = mult;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (fullText == null || !fullText.equals(text.toString())) {
            fullText = text.toString();
            needsEllipsize = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsEllipsize) {
            applyEllipsis();
            // Cleared after applyEllipsis because its setText marks the text dirty again through
            // onTextChanged; without this, every draw would truncate anew.
            needsEllipsize = false;
        }
        super.onDraw(canvas);
    }

    // 绘制省略号
    private void applyEllipsis() {
        StringBuilder newText = new StringBuilder(fullText);

        Layout l = buildLayout(newText.toString());

        // 判断下行数
        if (l.getLineCount() <= maxLines) {
            return;
        }

        // append all lines which would fit onscreen
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < maxLines - 1; i++) {
            String line = fullText.substring(l.getLineStart(i), l.getLineEnd(i));
            sb.append(line);
            if (!line.endsWith("\n")) {
                sb.append("\n");
            }
        }

        // For the last line we have to take care with appending ellipsis
        int start = l.getLineStart(maxLines - 1);
        int end = l.getLineEnd(maxLines - 1);
        // Shortens the last line one character at a time from its end until it plus "..." fits on
        // one line. Example: with maxLines 2, the first line is copied with a newline and the
        // second is trimmed. If nothing fits, only "..." is appended.
        for (int j = end; j >= start; j--) {
            String lastLine = fullText.substring(start, j) + "...";
            if (buildLayout(lastLine).getLineCount() == 1) {
                sb.append(lastLine);
                break;
            }
            // 处理最后一列,单行获取失败,直接添加'...'
            if (j == start) {
                sb.append("...");
            }
        }

        // 设置内容
        setText(sb.toString());
    }

    // 构建样式
    private Layout buildLayout(String text) {
        // The width excludes horizontal padding and is zero before layout; applyEllipsis, its only
        // caller, runs from onDraw.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, false);
    }
}
