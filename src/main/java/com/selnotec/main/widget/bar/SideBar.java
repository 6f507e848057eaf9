/*
 * Draws a vertical column of index letters and reports the letter under the finger while it is
 * touched. With no letters set it shows '#' and A to Z. A custom list keeps the same slot height,
 * so fewer letters sit in a band centred vertically. A touch picks a slot from its y coordinate,
 * and the listener and the optional hint TextView are updated only when the slot changes. Lifting
 * the finger clears the highlight and hides the hint.
 */
package com.selnotec.main.widget.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class SideBar extends View {

    private static final char[] DEFAULT_LETTERS = new char[]{'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N'
            , 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * null means DEFAULT_LETTERS is used; an empty array means no letters at all.
     */
    private char[] letters = null;
    private int selectedIndex = -1;
    private Paint paint = null;
    private TextView hintView = null;

    private OnLetterChangedListener listener = null;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public void setShowLetters(char[] showLetters) {
        this.letters = showLetters;
    }

    /**
     * A null list becomes an empty array, not the default set.
     */
    public void setShowLetters(ArrayList<Character> letters) {
        if (letters == null) {
            this.letters = new char[0];
        } else {
            int count = letters.size();
            this.letters = new char[count];
            for (int i = 0; i < count; ++i) {
                this.letters[i] = letters.get(i);
            }
        }
    }

    public void show() {
        // An empty letter array leaves visibility unchanged, so a bar with nothing to show is not
        // made visible.
        if (letters == null || letters.length > 0)
            setVisibility(VISIBLE);
    }

    public void setTextView(TextView v) {
        hintView = v;
    }


    private char[] getLetters() {
        return letters == null ? DEFAULT_LETTERS : letters;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        char[] letters = getLetters();

        for (int i = 0, count = letters.length; i < count; ++i) {
            paint.setColor(Color.parseColor("#3A3A3A"));
            paint.setAntiAlias(true);
            // 14 density-independent pixels converted to pixels.
            int letterSize = (int) (14 * getContext().getResources().getDisplayMetrics().density);
            paint.setTextSize(letterSize);

            if (i == this.selectedIndex) {
                paint.setColor(Color.parseColor("#B8B8B8"));
                paint.setFakeBoldText(true);
            }

            // Centres each letter horizontally; textY from getLetterY is the slot's middle, used
            // as the text baseline.
            float textX = viewWidth / 2 - paint.measureText(String.valueOf(letters[i])) / 2;
            float textY = getLetterY(i);
            canvas.drawText(String.valueOf(letters[i]), textX, textY, paint);

            // Clears the bold and color of a highlighted letter so they do not carry over to the
            // next letter.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldIndex = selectedIndex;
        char[] letters = getLetters();
        final int count = letters.length;

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                selectedIndex = -1;
                invalidate();
                if (hintView != null)
                    hintView.setVisibility(INVISIBLE);
                break;
            }
            default: {
                // -1 means the touch is above or below the band of letters.
                int index = getLetterIndex(y);
                if (index == -1)
                    break;

                // A touch on the band's bottom edge gives index == count, so the upper bound check
                // is still needed. Comparing with oldIndex fires the listener once per slot
                // change, not on every move event.
                if (oldIndex != index && index >= 0 && index < count) {
                    if (listener != null)
                        listener.onLetterChanged(letters[index]);

                    if (hintView != null) {
                        hintView.setText(String.valueOf(letters[index]));
                        hintView.setVisibility(VISIBLE);
                    }

                    selectedIndex = index;
                    invalidate();
                }
                break;
            }
        }
        // Always reports the event as handled, without passing it on to onTouchEvent.
        return true;
    }

    private int getLetterIndex(float y) {
        int height = getHeight();
        int count = getLetters().length;
        // Slot height always divides by the 27 default letters. Example: a height of 540 gives 20
        // px slots; 10 letters take 200 px starting at y 170, so a touch at y 215 gives (215 -
        // 170) / 20 = 2.
        int oneHeight = height / DEFAULT_LETTERS.length;
        int activeHeight = count * oneHeight;
        int startY = (height - activeHeight) / 2;

        float letterIndex = y - startY;
        if (letterIndex < 0 || letterIndex > activeHeight)
            return -1;

        return (int) (letterIndex / oneHeight);
    }

    private float getLetterY(int letterIndex) {
        int height = getHeight();
        int count = getLetters().length;
        int oneHeight = height / DEFAULT_LETTERS.length;
        int activeHeight = count * oneHeight;
        int startY = (height - activeHeight) / 2;

        // Same geometry as getLetterIndex, returning the slot's vertical middle: 170 + 2 * 20 + 10
        // = 220 for index 2 in that example.
        return startY + letterIndex * oneHeight + oneHeight / 2;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(char letter);
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns to the default letters with nothing highlighted, and drops the hint view and the
     * listener.
     */
    public void reset() {
        letters = null;
        selectedIndex = -1;
        paint = new Paint();
        hintView = null;
        listener = null;
    }

}
