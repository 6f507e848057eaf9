package com.selnotec.main.widget.editPicture;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Makes the text stickers of the photo editor, at 20sp scaled to the screen.
 */
public class TextStickerFactory {
    private static final float TEXT_SIZE_SP = 20f;
    private Context context;

    public TextStickerFactory(Context context) {
        this.context = context;
    }

    /**
     * A sticker with this text for the view, its box padded by padding pixels and its top left at
     * (x, y), kept inside the view's picture; null for empty text.
     */
    public TextSticker createSticker(String text, StickerView view, int padding, float x, float y) {
        if (TextUtils.isEmpty(text) || context == null) {
            return null;
        }
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        TextSticker sticker = new TextSticker(text, size, padding, x, y);
        if (view != null && view.getPictureWidth() > 0) {
            float maxLeft = Math.max(0, view.getPictureWidth() - sticker.getBounds().width());
            float maxTop = Math.max(0, view.getPictureHeight() - sticker.getBounds().height());
            sticker.moveBy(Math.min(x, maxLeft) - x, Math.min(y, maxTop) - y);
        }
        return sticker;
    }

    public void release() {
        context = null;
    }
}
