/*
 * Base for footers of exactly four tabs, each drawn as a normal and a pressed TextView stacked on
 * one another. Each tab's top drawables and text colors are faded with opposite alphas. Subclasses
 * supply the text color for a given alpha, and bind must receive both arrays before select or
 * setProgress runs. select snaps one tab to fully pressed, while setProgress blends a tab with the
 * one after it.
 */
package com.selnotec.main.widget.bar;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.widget.TextView;

public abstract class TabColorAnimator {

    protected abstract int getTabColor(int alpha, boolean isPressedMode);

    private TextView[] normalViews;
    private TextView[] pressedViews;

    /**
     * Both arrays need four entries, each with a top compound drawable, because select and
     * setProgress read them without checks.
     */
    void bind(@NonNull TextView[] normalViews, @NonNull TextView[] pressedViews) {
        this.normalViews = normalViews;
        this.pressedViews = pressedViews;
    }

    /**
     * @param index    index of tab button
     * @param progress alpha fraction of the tab's normal view; its pressed view gets the inverse,
     *                 and the next tab (if any) gets the opposite
     */
    public void setProgress(@IntRange(from = 0, to = 3) int index, float progress) {
        int normalAlpha = (int) (255 * (progress));
        int pressedAlpha = (int) (255 * (1 - progress));

        normalViews[index].getCompoundDrawables()[1].setAlpha(normalAlpha);
        pressedViews[index].getCompoundDrawables()[1].setAlpha(pressedAlpha);

        normalViews[index].setTextColor(getTabColor(normalAlpha, false));
        pressedViews[index].setTextColor(getTabColor(pressedAlpha, true));

        // Example: progress 1 shows tab index fully normal and tab index + 1 fully pressed, and
        // progress 0 shows the reverse, so sweeping from 0 to 1 moves the highlight one tab to the
        // right. Tab 3 has no next tab.
        if (index < 3) {
            normalViews[index + 1].getCompoundDrawables()[1].setAlpha(pressedAlpha);
            pressedViews[index + 1].getCompoundDrawables()[1].setAlpha(normalAlpha);

            normalViews[index + 1].setTextColor(getTabColor(pressedAlpha, false));
            pressedViews[index + 1].setTextColor(getTabColor(normalAlpha, true));
        }
    }

    public void select(int selectedIndex) {
        for (int i = 0; i < 4; ++i) {
            int normalAlpha;
            int pressedAlpha;

            if (i == selectedIndex) {
                normalAlpha = 0;
                pressedAlpha = 255;
            } else {
                normalAlpha = 255;
                pressedAlpha = 0;
            }

            normalViews[i].getCompoundDrawables()[1].setAlpha(normalAlpha);
            pressedViews[i].getCompoundDrawables()[1].setAlpha(pressedAlpha);

            normalViews[i].setTextColor(getTabColor(normalAlpha, false));
            pressedViews[i].setTextColor(getTabColor(pressedAlpha, true));
        }
    }
}
