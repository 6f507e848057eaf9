/*
 * Turns an EditText into read-only text that can still be selected and copied: key input and the
 * cursor are off, and the cursor shows only while a selection is being made from the text context
 * menu. The owner reports the touch point through updateTouchOffset, and when "start selecting
 * text" is chosen the selection is anchored at that character. setSourceText fills the view,
 * turning each marker-delimited key into an image span and then formatting emoji. During this,
 * focus is switched off and a posted task switches it back on 80 ms later.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.GifSpanData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TextAnalysisUtil;

import java.util.Arrays;

/**
 * 设置可复制TextView的 effect
 */
public class CopyableTextView extends EditText {
    private BaseActivity activity = null;
    private boolean hasPendingSelection = false;
    /**
     * Character offset last computed by updateTouchOffset, read only when startSelectingText is
     * handled; it stays 0 until the first call.
     */
    private int touchOffset = 0;
    /**
     * Created once and reused, so a pending post can be removed before the next one is queued.
     */
    private Runnable focusRestoreTask = null;

    public CopyableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to BaseActivity, so inflating this view from any other kind of
        // Context throws ClassCastException.
        initEditor((BaseActivity) context);
    }

    private void initEditor(BaseActivity activity) {
        this.activity = activity;
        // Without a key listener nothing can be typed, but the text stays selectable because the
        // view is still an EditText.
        setKeyListener(null);
        setCursorVisible(false);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Both ends of the range computed below start from this single offset.
        int startOff = touchOffset;
        boolean handled = super.onTextContextMenuItem(id);
        if (id == android.R.id.startSelectingText) {
            Editable text = getEditableText();
            if (text != null) {
                int len = text.length();
                // Example: len 10 and offset 4 give computeSelectionRange(10, 4, 4) = [3, 4], so
                // the character just before the touch point is selected; offset 0 gives [0, 1].
                int[] range = computeSelectionRange(len, startOff, startOff);
                AppLogger.logInfo("CopyableTextView, len=" + len + ", range=" + Arrays.toString(range) + ", sst=" + startOff + ", sed=" + startOff);
                Selection.setSelection(text, range[0], range[1]);
            }

            setCursorVisible(true);
        } else if (id == android.R.id.selectAll) {
            setCursorVisible(true);
        } else {
            setCursorVisible(false);
        }
        AppLogger.logInfo("CopyableTextView, onTextMenuItem, id=" + id);
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs after every menu item so the focusable EditText does not leave the soft keyboard
        // open.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        return handled;
    }

    /**
     * For len > 0 it returns [start, end] with 0 <= start < end <= len; an endOff past len keeps
     * end at len, and start is clamped into [0, end - 1].
     */
    private static int[] computeSelectionRange(int len, int startOff, int endOff) {
        if (len <= 0) {
            return new int[]{0, 0};
        }
        // 结束位置在文本范围内时以其为选区终点，至少为1
        if (endOff <= len) {
            len = endOff > 0 ? endOff : 1;
        }
        if (startOff >= len) {
            startOff = len - 1;
        } else if (startOff < 0) {
            startOff = 0;
        }
        return new int[]{startOff, len};
    }

    public void updateTouchOffset(float xUI, float yUI) {
        // Removes the top padding and clamps at 0, then caps at height minus bottom padding minus
        // 1 before asking the layout for the line at that height.
        final float yTop = Math.max(0.0f, yUI - getTotalPaddingTop());
        final float yBottom = Math.min(getHeight() - getTotalPaddingBottom() - 1, yTop);
        final int line = getLayout().getLineForVertical((int) yBottom);

        final float xLeft = Math.max(0.0f, xUI - getTotalPaddingLeft());
        final float xRight = Math.min(getWidth() - getTotalPaddingRight() - 1, xLeft);
        // getLayout() is null until the view has been laid out, so this must only be called after
        // layout.
        touchOffset = getLayout().getOffsetForHorizontal(line, xRight);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // A collapsed selection hides the cursor again so the view looks like plain text.
        if (selStart == selEnd) {
            setCursorVisible(false);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (!focused) {
            setCursorVisible(false);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    private void prepareFocusRestore() {
        // The Runnable is built lazily; otherwise any restore still pending is removed, so
        // repeated calls within 80 ms queue only one.
        if (focusRestoreTask == null) {
            focusRestoreTask = new Runnable() {
                @Override
                public void run() {
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                }
            };
        } else {
            removeCallbacks(focusRestoreTask);
        }
    }

    public void setSourceText(String sourceText) {

        prepareFocusRestore();

        // Focus stays off while the text is replaced and is switched back on by the task posted
        // below.
        setFocusable(false);
        setFocusableInTouchMode(false);

        setText(sourceText);
        applySpanImages();

        postDelayed(focusRestoreTask, 80);
    }

    private void applySpanImages() {
        Editable editTxt = getEditableText();
        String sourceStr = editTxt.toString();

        // The editable is emptied and rebuilt piece by piece from sourceStr; on empty input it
        // stays empty and the emoji step at the end is skipped.
        editTxt.replace(0, sourceStr.length(), "");
        if (sourceStr.length() <= 0) {
            return;
        }

        AppLogger.logFatal("realTimeVoice ", "JohnD 测试 CCEditText(changeTextPngToGif) : ");
        // startIndex tracks the 5-character start marker "@!#1&", endIndex the 3-character end
        // marker "#!@", and pureDataIndex the first source character not yet copied.
        int startIndex = 0;
        int endIndex = 0;
        int pureDataIndex = 0;
        while (true) {
            startIndex = sourceStr.indexOf("@!#1&", startIndex);
            endIndex = sourceStr.indexOf("#!@", endIndex);

            // Once either marker is missing, everything from pureDataIndex on is copied as plain
            // text.
            if (startIndex == -1 || endIndex == -1) {
                // 起止符不存在
                editTxt.append(sourceStr.substring(pureDataIndex));
                break;
            }

            // An end marker that lies before the start marker is skipped by moving the end search
            // 4 characters on.
            if (endIndex < startIndex) {
                endIndex += 4;
            } else if (endIndex > startIndex) {
                // The key begins right after the 5-character start marker.
                int keyStart = startIndex + 5;
                int nextSearch = keyStart + 1;

                int tempIndex = sourceStr.indexOf("@!#1&", nextSearch);

                // With no later start marker, the text before this marker is copied, the key is
                // turned into an image span, and pureDataIndex moves past the end marker.
                if (tempIndex == -1) {
                    editTxt.append(sourceStr.substring(pureDataIndex, startIndex));
                    pureDataIndex = endIndex + 3;
                    // Example: "ab@!#1&key#!@cd" gives startIndex 2, keyStart 7, endIndex 10, key
                    // "key" and pureDataIndex 13; the next pass finds no start marker and appends
                    // "cd".
                    String hashKey = sourceStr.substring(keyStart, endIndex);

                    GifSpanData gifSpanData = new GifSpanData(true);
                    gifSpanData.setImageUrl(hashKey);
                    String hashTag = gifSpanData.getImageTag();
                    // With no tag for this key, nothing is inserted for it, but its markers and
                    // key are already consumed and the scan goes on.
                    if (hashTag == null) {
                        endIndex = pureDataIndex + 1;
                        startIndex = nextSearch;
                        continue;
                    }

                    gifSpanData.setRange(0, hashTag.length());
                    // The span covers the whole tag string, which is then appended at the end of
                    // the editable.
                    SpannableString emotionText = new SpannableString(hashTag);
                    gifSpanData.applySpan(activity.getMainApp(), emotionText);

                    int len = editTxt.length();
                    editTxt.insert(len, emotionText);
                    endIndex = pureDataIndex + 1;
                    startIndex = nextSearch;
                } else if (tempIndex > startIndex) {
                    // The next start marker comes after this pair's end marker, so the pair is
                    // handled the same way as the last-marker case.
                    if(tempIndex > endIndex) {
                        editTxt.append(sourceStr.substring(pureDataIndex, startIndex));
                        pureDataIndex = endIndex + 3;
                        String hashKey = sourceStr.substring(keyStart, endIndex);
                        GifSpanData gifSpanData = new GifSpanData(true);
                        gifSpanData.setImageUrl(hashKey);
                        String hashTag = gifSpanData.getImageTag();
                        if (hashTag == null) {
                            endIndex = pureDataIndex + 1;
                            startIndex = nextSearch;
                            continue;
                        }
                        gifSpanData.setRange(0, hashTag.length());
                        SpannableString emotionText = new SpannableString(hashTag);
                        gifSpanData.applySpan(activity.getMainApp(), emotionText);

                        int len = editTxt.length();
                        editTxt.insert(len, emotionText);
                        endIndex = pureDataIndex + 1;
                        startIndex = nextSearch;
                    } else {
                        // Another start marker sits before the end marker, so the search restarts
                        // from that inner marker, and the outer one is later copied as plain text.
                        startIndex = tempIndex;
                    }
                }
            }

            // Stops when the last end marker closes the source exactly, leaving nothing to copy.
            if (pureDataIndex == sourceStr.length()) {
                break;
            }
        }

        // 格式化表情文字
        CharSequence emojiText = TextAnalysisUtil.spanEmoji(editTxt, getContext());
        // Replaces the rebuilt content with its emoji-formatted version.
        setText(emojiText);
    }
}
