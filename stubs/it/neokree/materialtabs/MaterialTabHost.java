/*
 * Stand-in for MaterialTabs (it.neokree.materialtabs; not served).
 * A row of equal tabs on the primary colour, the selected one marked by an accent-coloured bar.
 * The tabs are the host's child views, so removeAllViews() removes them all.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MaterialTabHost extends LinearLayout {
    private final Paint accentPaint = new Paint();
    private int textColor = 0xFF000000;
    private int selectedIndex = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        accentPaint.setColor(0xFF379BFF);
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    /** Background of the tab row. */
    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    /** Colour of the bar under the selected tab. */
    public void setAccentColor(int color) {
        accentPaint.setColor(color);
        invalidate();
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    /** Adds the tab at the end; tapping it tells its listener. */
    public void addTab(final MaterialTab tab) {
        tab.view.setTextColor(textColor);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabTapped(tab);
            }
        });
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void onTabTapped(MaterialTab tab) {
        if (tab.listener == null) {
            return;
        }
        if (tab.getPosition() == selectedIndex) {
            tab.listener.onTabReselected(tab);
            return;
        }
        View old = getChildAt(selectedIndex);
        if (old != null && old.getTag() instanceof MaterialTab && ((MaterialTab) old.getTag()).listener != null) {
            ((MaterialTab) old.getTag()).listener.onTabUnselected((MaterialTab) old.getTag());
        }
        tab.listener.onTabSelected(tab);
    }

    /** Marks the tab at this position as the selected one. */
    public void setSelectedNavigationItem(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    /** Redraws the tabs after tabs or colours changed. */
    public void notifyDataSetChanged() {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child.getTag() instanceof MaterialTab) {
                ((MaterialTab) child.getTag()).view.setTextColor(textColor);
                child.setSelected(n == selectedIndex);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = getChildAt(selectedIndex);
        if (selected != null) {
            float barHeight = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(selected.getLeft(), getHeight() - barHeight, selected.getRight(), getHeight(), accentPaint);
        }
    }
}
