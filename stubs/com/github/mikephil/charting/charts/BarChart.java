/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * A bar chart: a bar for each point, grouped side by side as the bar data says.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        List<DataSet<?>> sets = data.getDataSets();
        float half = data.getBarWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            paint.setColor(sets.get(s).getColor());
            for (Entry entry : sets.get(s).getEntries()) {
                float x = data.xPosition(s, entry);
                canvas.drawRect(toPixelX(x - half), toPixelY(entry.getY()), toPixelX(x + half), toPixelY(0), paint);
            }
        }
        drawValues(canvas, data);
    }
}
