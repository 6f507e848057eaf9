package com.selnotec.main.widget.editPicture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The photo with the text stickers on it, the size of the photo. A sticker is dragged with a
 * finger; the one touched last is framed until commit, which removes the frames so the view can
 * be captured as the edited picture.
 */
public class StickerView extends View {
    private Bitmap picture;
    private final ArrayList<TextSticker> stickers = new ArrayList<>();
    private boolean multiAdd = false;
    private TextSticker dragged = null;
    private float lastX;
    private float lastY;

    public StickerView(Context context, Bitmap picture) {
        super(context);
        this.picture = picture;
    }

    /** Whether several stickers may be added (otherwise a new one replaces the old). */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public int getPictureWidth() {
        return picture == null ? 0 : picture.getWidth();
    }

    public int getPictureHeight() {
        return picture == null ? 0 : picture.getHeight();
    }

    public void addSticker(TextSticker sticker) {
        if (sticker == null) {
            return;
        }
        if (!multiAdd) {
            stickers.clear();
        }
        for (TextSticker s : stickers) {
            s.setSelected(false);
        }
        sticker.setSelected(true);
        stickers.add(sticker);
        invalidate();
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    /** The editing is over: no sticker stays framed. */
    public void commit() {
        for (TextSticker s : stickers) {
            s.setSelected(false);
        }
        dragged = null;
        invalidate();
    }

    public void release() {
        stickers.clear();
        dragged = null;
        picture = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null && !picture.isRecycled()) {
            canvas.drawBitmap(picture, 0, 0, null);
        }
        for (TextSticker s : stickers) {
            s.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // The topmost sticker under the finger.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        dragged = stickers.get(i);
                        break;
                    }
                }
                for (TextSticker s : stickers) {
                    s.setSelected(s == dragged);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.moveBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
