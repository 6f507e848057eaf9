/*
 * Replaces a text run with a fixed-size group card drawn directly on the canvas: a coloured header
 * strip with a label, a default group avatar, the group name and the owner's name. The card size
 * is converted from dp once, in the constructor. getSize reserves the whole card height above the
 * baseline. draw lays out every element relative to the span's x and the line top, and shortens
 * both names with ellipsize so they fit beside the avatar.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ScreenInfo;

/**
 * Span用于展示群名片
 * 展示方式：
 *   头像，群名，群主
 */
public class GroupCardSpan extends ReplacementSpan
{
    private String title = "";
    private String owner = "";
    /**
     * Card box in pixels with its origin at 0,0, so right and bottom serve as width and height.
     */
    private Rect bounds = null;
    private MainApp app = null;

    private static final int GAP = 2;

    private final static float DEFAULT_BOUND_W = 190.0F;
    private final static float DEFAULT_BOUND_H = 100.0F;


    public GroupCardSpan(MainApp app,String title, String owner)
    {
        this.title = title;
        this.owner = owner;
        this.app = app;
        int bound_w = ScreenInfo.dpToPx(DEFAULT_BOUND_W, app);
        int bound_h = ScreenInfo.dpToPx(DEFAULT_BOUND_H, app);
        this.bounds = new Rect(0, 0, bound_w, bound_h);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        // The line must be as tall as the card. Ascent and top are set to minus the card height
        // and descent and bottom to 0, so the card fills the space above the baseline.
        if(fm != null)
        {
            fm.ascent = -bounds.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
    {
        //画笔设置
        int titleH = dpToPx(30);
        int cardX = (int) x + GAP;
        int cardY = top + GAP;
        // The card is inset by GAP on the left and top. Subtracting 3 * GAP therefore leaves 2 *
        // GAP spare on the right and bottom.
        int cardW = bounds.right - 3 * GAP;
        int cardH = bounds.bottom - 3 * GAP;
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //画主体边框
        paint.setColor(0xff5979e8);
        paint.setStyle(Paint.Style.FILL);
        // The whole card is first filled in the header colour. The white fill below then covers
        // everything except the top titleH pixels, leaving only the header strip coloured.
        canvas.drawRoundRect(new RectF(cardX, cardY, cardX + cardW, cardY + cardH), 6, 6, paint);

        //画主体底色
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(new RectF(cardX, cardY + titleH, cardX + cardW, cardY + cardH), 6, 6, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        paint.setColor(0xffbbc0c8);
        canvas.drawRoundRect(new RectF(cardX + 1, cardY + titleH, cardX + cardW - 1, cardY + cardH), 6, 6, paint);

        //绘制title
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        // This square white band just under the header covers the rounded top corners of the white
        // body fill, so the body meets the header along a straight edge.
        canvas.drawRect(cardX, cardY + titleH, cardX + cardW, cardY + titleH + 20, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffbbc0c8);
        canvas.drawRect(cardX + 1, cardY + titleH, cardX + cardW - 1, cardY + titleH + 20, paint);

        paint.setStrokeWidth(5);
        paint.setColor(0xffffffff);
        // A thick white line paints over the lower side of the outlined band, so only its side
        // edges remain and join the rounded body border.
        canvas.drawLine(cardX + 2, cardY + titleH + 20, cardX + cardW - 2, cardY + titleH + 20, paint);

        paint.setStyle(Paint.Style.FILL);
        float headerFontSize = 12;
        paint.setTextSize(spToPx(headerFontSize));
        paint.setColor(0xffffffff);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Baseline offset that vertically centres one line of this font in a box whose top is 0,
        // plus 6 dp. Later text positions reuse this value.
        int textBaseY = (int) (fontHeight / 2 - fontMetrics.bottom + dpToPx(6));
        int textBaseX = cardX + dpToPx(10);

        canvas.drawText("群名片", textBaseX, textBaseY + cardY + dpToPx(9), paint);

        int avaW = dpToPx(40);
        int avaX = textBaseX;
        int avaY = cardY + dpToPx(45);

        // The icon's bounds are copied before and restored after drawing, so the drawable is left
        // with the bounds it came with.
        Drawable bg_default = app.getImageEngine().getIcon("head_norgroup");
        Rect ori_bounds = bg_default.copyBounds();
        bg_default.setBounds(avaX, avaY, avaX + avaW, avaY + avaW);
        bg_default.draw(canvas);
        bg_default.setBounds(ori_bounds);

        //绘制群名
        int grpNameMaxWidth = bounds.width() - dpToPx(66) ;
        int grpNameX = textBaseX + dpToPx(50);
        paint.setColor(0xff333333);
        paint.setTextSize(spToPx(14));
        // The shortened title is written back to the field, so later draws measure the already
        // shortened text.
        this.title = ellipsize(this.title, paint, grpNameMaxWidth);
        canvas.drawText(this.title, grpNameX, avaY + textBaseY + dpToPx(4), paint);

        //绘制群主昵称
        int ownNameX = grpNameX;
        // The owner line sits one textBaseY plus 10 dp below the group name's baseline.
        int ownNameY = avaY + textBaseY + dpToPx(4) + dpToPx(10) + textBaseY;
        int ownNameMaxWidth = bounds.width() - dpToPx(66) ;
        paint.setColor(0xff999999);
        paint.setTextSize(spToPx(12));

        String ellipseOwnName = ellipsize("群主： " + this.owner, paint, ownNameMaxWidth);

        canvas.drawText(ellipseOwnName, ownNameX, ownNameY, paint);

    }


    /**
     * Returns the text unchanged if it is narrower than maxWidth. Otherwise it drops characters
     * from the end and appends "..." until the result fits. For example, a too-wide "abcdef" tries
     * "abcde...", then "abcd...", and so on.
     */
    private String ellipsize(String text, Paint paint, int maxWidth)
    {
        float fontWidth = paint.measureText(text);
        if (fontWidth < maxWidth)
        {
            return text;
        }

        // Each pass cuts the previous result to i characters, which are still the original prefix,
        // so the earlier "..." falls away. If nothing fits, the loop ends with one character plus
        // "...". A one-character text is returned as is.
        for(int i = text.length() - 1; i > 0; i -= 1)
        {
            text = text.substring(0, i) + "...";
            if(paint.measureText(text) < maxWidth)
            {
                break;
            }
        }

        return text;
    }


    private  int spToPx(float sp)
    {
        float scaledDensity = app.getResources().getDisplayMetrics().scaledDensity;

        // Adding 0.5 before truncating rounds to the nearest pixel: 14 sp at scaledDensity 2.75 is
        // 38.5, which becomes 39.
        return (int) (sp * scaledDensity + 0.5F);
    }

    private  int dpToPx(int dp)
    {
        return ScreenInfo.dpToPx(dp, app);
    }

}
