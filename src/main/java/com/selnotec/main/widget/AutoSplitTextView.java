/*
 * TextView that, once it has a size, rewrites its own text with explicit line breaks placed by
 * measuring each character, so lines wrap at the content width rather than at word boundaries. The
 * unsplit text and the last result are cached, and the split is redone only when the width or the
 * source text changes.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that supports auto split inputed text
 */
public class AutoSplitTextView extends TextView {

    private boolean autoSplitEnabled = true;
    private int lastWidth = 0;
    private String lastText = null;
    private String splitResult = null;

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoSplitEnabled(boolean enabled) {
        autoSplitEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getWidth() > 0 && getHeight() > 0 && autoSplitEnabled) {
            int currentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            String currentText = getText().toString();
            // If the shown text is this view's own split output, the cached source is used
            // instead, so breaks inserted earlier are not treated as part of the text.
            if (splitResult != null && lastText != null && currentText.equals(splitResult))
                currentText = lastText;
            if (lastWidth != currentWidth || lastText == null ||
                    !lastText.equals(currentText) || splitResult == null) {
                lastWidth = currentWidth;
                lastText = currentText;
                // computeSplitText reads lastText, so lastText must be updated before this call.
                splitResult = computeSplitText(this);
            }
            if (!TextUtils.isEmpty(splitResult))
                setText(splitResult);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Inserts line breaks so that every line fits the view's content width.
     */
    private String computeSplitText(TextView view) {
        String text = lastText != null ? lastText : view.getText().toString();
        Paint textPaint = view.getPaint();
        float cvWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        // Remove \r before splitting into lines
        String[] srcA = text.replaceAll("\r", "").split("\n");
        StringBuilder sb = new StringBuilder();

        for (String str : srcA) {
            if (textPaint.measureText(str) <= cvWidth) {
                sb.append(str);
            } else {
                float measureWidth = 0;
                // Example: with a width of 100 and characters 40 wide, the first two fit at 40 and
                // 80. The third brings the sum to 120, so a break is added, the index steps back,
                // and that character starts the next line at 40.
                for (int i = 0; i != str.length(); ++i) {
                    String c = str.substring(i, i + Character.charCount(str.codePointAt(i)));
                    float charWidth = textPaint.measureText(c);
                    measureWidth += charWidth;
                    // a character wider than the line still goes on its own line
                    if (measureWidth <= cvWidth || measureWidth == charWidth) {
                        sb.append(c);
                        // Skips the second half of a surrogate pair, so a supplementary character
                        // is measured and kept whole.
                        i += c.length() - 1;
                    } else {
                        sb.append("\n");
                        --i;
                        measureWidth = 0;
                    }
                }
            }
            // Each source line, including the last, gets a newline here; the final one is removed
            // below unless the text itself ended with a newline.
            sb.append("\n");
        }

        // Remove last "\n"
        if (!text.endsWith("\n"))
            sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }
}
