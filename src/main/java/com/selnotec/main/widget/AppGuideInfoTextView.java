/*
 * TextView that, on each draw after its layout is marked invalid, finds the largest line count
 * among its paragraphs at the current width, caps it at 6 and reports it to a listener. Line
 * spacing is recorded as it is set, so the measuring layouts match the drawn text.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

public class AppGuideInfoTextView extends TextView {
    private boolean layoutValid = true;
    private List<String> paragraphs = null;
    private float lineSpacingAdd = 0;
    private float lineSpacingMult = 0;
    private OnLineCountListener lineCountListener = null;

    interface OnLineCountListener {
        void onLineCountComputed(int lineCount);
    }

    public AppGuideInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored so that createLayout builds StaticLayouts with the same spacing.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingAdd = add;
        lineSpacingMult = mult;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateLineCount();
        super.onDraw(canvas);
    }

    /**
     * Runs at most once per invalidation because the flag is set back straight away; with no
     * paragraphs nothing is reported. Example: paragraphs of 2, 5 and 8 lines report 6, stopping
     * at the third.
     */
    private void updateLineCount() {
        if (layoutValid)
            return;
        layoutValid = true;

        if (paragraphs == null || paragraphs.size() == 0)
            return;

        int count = 0;
        for (String text: paragraphs) {
            Layout layout = createLayout(text);
            int lineCount = layout.getLineCount();
            if (count < lineCount)
                count = lineCount;
            if (count >= 6) {
                count = 6;
                break;
            }
        }
        if (lineCountListener != null)
            lineCountListener.onLineCountComputed(count);
    }

    private Layout createLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingAdd, false);
    }
}
