/*
 * Image span that draws its drawable centred vertically on the text line rather than sitting on
 * the baseline. It can also queue a packet about its source: sendToProcess fills entry 0 of a
 * MessageAckPacket.create(0) packet with the stored source id, the source type and the current
 * user's key, then adds it to the activity's tasks.
 */
package com.selnotec.main.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.processPM.MessageAckPacket;

public class CenteredImageSpan extends ImageSpan {
    private BaseActivity activity;
    private int sourceId;
    private int sourceType;

    public CenteredImageSpan(Drawable b, BaseActivity activity, int sourceId, int sourceType) {
        super(b);
        this.activity = activity;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }



    public void sendToProcess() {
        MessageAckPacket packet = MessageAckPacket.create(0);
        String hk = activity.getMainApp().getUserViewData().getKey();
        packet.setSendId(0, sourceId);
        packet.setChatSeq(0, sourceType);
        packet.setHashKeyAt(0, hk);

        activity.addTask(packet);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        //拿到画笔的测量信息
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        //获取字体的中线位置
        int fontHeight = ((fmPaint.descent + y) + (y + fmPaint.ascent)) / 2;
        //获取图片的中线位置
        int centerY = fontHeight - b.getBounds().bottom / 2;
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, centerY);
        b.draw(canvas);
        canvas.restore();
    }
}
