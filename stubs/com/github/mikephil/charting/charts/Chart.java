/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * Base of the charts: axes, legend, description, the data and tap selection of a point. It draws
 * the data plainly (axes, labels, the points and the legend), without animation or zooming.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<D extends ChartData> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    protected final ViewPortHandler viewPort = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private D data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    private float downX;
    private float downY;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** This stand-in never zooms, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Fills the area behind the data with light grey. */
    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
        invalidate();
    }

    public void setData(D data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public D getData() {
        return data;
    }

    /** Drops the data and the selection. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    private boolean hasData() {
        return data != null && !data.isEmpty();
    }

    private float xMin() {
        return Math.min(data.getXMin(), (float) Math.floor(data.getXMin()));
    }

    private float xMax() {
        float max = Math.max(data.getXMax(), (float) Math.ceil(data.getXMax()));
        return max > xMin() ? max : xMin() + 1;
    }

    private float yMin() {
        return Math.min(axisLeft.getMinimum(Math.min(data.getYMin(), 0f)), data.getYMin());
    }

    private float yMax() {
        float max = data.getYMax();
        return max > yMin() ? max : yMin() + 1;
    }

    protected float toPixelX(float x) {
        RectF content = viewPort.getContentRect();
        return content.left + (x - xMin()) / (xMax() - xMin()) * content.width();
    }

    protected float toPixelY(float y) {
        RectF content = viewPort.getContentRect();
        return content.bottom - (y - yMin()) / (yMax() - yMin()) * content.height();
    }

    protected float dp(float value) {
        return value * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF404040);
        if (!hasData()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        RectF content = viewPort.getContentRect();
        content.set(axisLeft.isEnabled() ? dp(40) : dp(10), dp(16), getWidth() - (axisRight.isEnabled() ? dp(40) : dp(10)),
                getHeight() - dp(20) - (legend.isEnabled() ? dp(20) : 0));
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, -dp(4));
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, dp(4));
        drawXAxis(canvas, content);
        canvas.save();
        canvas.clipRect(content.left, 0, content.right, content.bottom);
        drawData(canvas, data);
        canvas.restore();
        if (highlight != null) {
            paint.setColor(0xFFBB115E);
            float x = toPixelX(highlight.getX());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        drawLegendAndDescription(canvas, content);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float textOffset) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = viewPort.getContentRect();
        paint.setColor(axis.getColor());
        if (axis.isDrawAxisLine()) {
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        paint.setTextAlign(align);
        for (int step = 0; step <= 5; step++) {
            float value = yMin() + (yMax() - yMin()) * step / 5;
            float y = toPixelY(value);
            if (axis.isDrawGridLines()) {
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            canvas.drawText(axis.getLabel(value), x + textOffset, y + paint.getTextSize() / 3, paint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom + dp(14) : content.top - dp(4);
        paint.setColor(xAxis.getColor());
        if (xAxis.isDrawAxisLine()) {
            float lineY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float step = xAxis.getGranularity();
        float first = (float) Math.ceil(xMin() / step) * step;
        int labels = (int) ((xMax() - first) / step) + 1;
        step *= (float) Math.ceil(labels / (double) xAxis.getLabelCount());
        for (float value = first; value <= xMax(); value += step) {
            float x = toPixelX(value);
            if (xAxis.isDrawGridLines()) {
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            canvas.drawText(xAxis.getLabel(value), x, labelY, paint);
        }
    }

    private void drawLegendAndDescription(Canvas canvas, RectF content) {
        float y = getHeight() - dp(6);
        paint.setTextAlign(Paint.Align.LEFT);
        if (legend.isEnabled()) {
            List<DataSet<?>> sets = data.getDataSets();
            float width = 0;
            for (DataSet<?> set : sets) {
                width += dp(14) + paint.measureText(String.valueOf(set.getLabel())) + dp(10);
            }
            float x = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER ? (getWidth() - width) / 2 : content.left;
            float legendY = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER ? y : dp(12);
            for (DataSet<?> set : sets) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, legendY - dp(9), x + dp(9), legendY, paint);
                paint.setColor(0xFF404040);
                canvas.drawText(String.valueOf(set.getLabel()), x + dp(14), legendY, paint);
                x += dp(14) + paint.measureText(String.valueOf(set.getLabel())) + dp(10);
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(0xFF404040);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom - dp(4), paint);
        }
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas, D data);

    /** Draws each point's value above it, when the data asks for values. */
    protected void drawValues(Canvas canvas, D data) {
        if (!data.isDrawValues()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        List<DataSet<?>> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            DataSet<?> set = sets.get(s);
            paint.setColor(set.getValueTextColor());
            for (Entry entry : set.getEntries()) {
                canvas.drawText(set.getValueText(entry, s, viewPort), toPixelX(data.xPosition(s, entry)),
                        toPixelY(entry.getY()) - dp(4), paint);
            }
        }
    }

    /**
     * A tap selects the point nearest to it on the x axis and tells the listener; a tap on the
     * selected point clears the selection.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    selectNearest(event.getX());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectNearest(float pixelX) {
        List<DataSet<?>> sets = data.getDataSets();
        Entry nearest = null;
        int nearestSet = -1;
        float best = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            for (Entry entry : sets.get(s).getEntries()) {
                float distance = Math.abs(toPixelX(data.xPosition(s, entry)) - pixelX);
                if (distance < best) {
                    best = distance;
                    nearest = entry;
                    nearestSet = s;
                }
            }
        }
        Highlight tapped = new Highlight(data.xPosition(nearestSet, nearest), nearestSet);
        if (tapped.isSamePoint(highlight)) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = tapped;
            if (selectionListener != null) {
                selectionListener.onValueSelected(nearest, tapped);
            }
        }
        invalidate();
    }
}
