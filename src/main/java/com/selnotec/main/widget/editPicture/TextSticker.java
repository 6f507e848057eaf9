package com.selnotec.main.widget.editPicture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A line of text laid on the edited photo: its text, colour, size and place (the top left of its
 * box, padding included). refresh measures the box again after the text or size changed.
 */
public class TextSticker {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private float left;
    private float top;
    private final RectF bounds = new RectF();
    private boolean selected = false;

    TextSticker(String text, float textSize, int padding, float left, float top) {
        this.text = text;
        this.padding = padding;
        this.left = left;
        this.top = top;
        paint.setTextSize(textSize);
        paint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(Color.WHITE);
        refresh();
    }

    public String getText() {
        return text;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    /** Measures the text again: the box is the text's bounds plus the padding on each side. */
    public void refresh() {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        float width = paint.measureText(text);
        bounds.set(left, top, left + width + 2 * padding, top + r.height() + 2 * padding);
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public void moveBy(float dx, float dy) {
        left += dx;
        top += dy;
        bounds.offset(dx, dy);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void draw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = bounds.top + padding - fm.ascent - (fm.descent - fm.ascent - (bounds.height() - 2 * padding)) / 2f;
        canvas.drawText(text, bounds.left + padding, baseline, paint);
        if (selected) {
            canvas.drawRect(bounds, framePaint);
        }
    }
}
