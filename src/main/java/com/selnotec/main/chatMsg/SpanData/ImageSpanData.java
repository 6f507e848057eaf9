/*
 * Describes an image in a chat message by its text, local path, a type byte and a size, all
 * serialized through SimpleBuffer. When applied, the base class handling runs first, and then an
 * ImageCacheSpan keyed by the text and its thumbnail file name is attached over the same range.
 * The ImageCacheSpan is cached in drawableSpan, which is never serialized, so it lasts only for
 * this instance or until releaseDrawable clears it.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;

import com.selnotec.main.chatMsg.span.ImageCacheSpan;
import com.selnotec.main.chatMsg.span.MessageSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.task.ThumbImageDownloadTask;

public class ImageSpanData extends BaseSpanData {
    private String text = "";
    private DynamicDrawableSpan drawableSpan = null;
    private String localPath = null;
    private int size = 0;
    private int type2 = 0;

    public ImageSpanData() {
        super(1);
    }

    /**
     * The type given here goes to the base class. type2, which is what gets serialized and passed
     * to MessageSpan, is set only by setType or readFrom.
     */
    public ImageSpanData(int type) {
        super(type);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        type2 = type;
    }

    public void setLocalPath(String path) {
        localPath = path;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    protected void writeTo(SimpleBuffer buffer) {
        buffer.writeString(text);
        buffer.writeString(localPath);
        // Only the low 8 bits of type2 are written, so 300 is stored as 44. Type values must fit
        // in a byte to survive a round trip.
        buffer.writeByte((byte) type2);
        buffer.writeInt(size);
    }

    @Override
    protected void readFrom(SimpleBuffer buffer) {
        text = buffer.readString();
        localPath = buffer.readString();
        type2 = buffer.readByte();
        size = buffer.readInt();
    }

    public void releaseDrawable() {
        // After this call, the next applySpan builds a fresh ImageCacheSpan.
        drawableSpan = null;
    }

    public Drawable getDrawable() {
        Drawable result = null;
        // Returns null until applySpan has created the cached span, and again after
        // releaseDrawable.
        if (drawableSpan != null) {
            result = drawableSpan.getDrawable();
        }
        return result;
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new MessageSpan(mainApp, text, type2);
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString spannable) {
        super.applySpan(mainApp, spannable);
        // The drawable span is created once and reused until released
        if (drawableSpan == null) {
            // The thumbnail name is derived from text, so the cached span stays tied to the text
            // at the time it was first built, even if setText changes it later.
            String thumbnailName = ThumbImageDownloadTask.thumbFileName(text);
            drawableSpan = new ImageCacheSpan(mainApp, text, thumbnailName, 0);
        }
        spannable.setSpan(drawableSpan, getSpanStart(), getSpanEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public String getLocalPath() {
        return localPath;
    }
}
