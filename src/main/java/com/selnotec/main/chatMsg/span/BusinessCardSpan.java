/*
 * Replacement span that draws an inline contact card in place of its text. The card is a fixed 190
 * by 100 dp box with a blue title bar, a rounded avatar, the display name and the ID. The
 * constructor fetches the user's view data; if that data is neither selected nor dirty, it marks
 * it dirty and queues an info request on the top activity. getSize reserves the card's box on the
 * line, and draw repaints the card each pass. The ellipsized name is computed on the first pass
 * that finds an avatar and cached after that.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeadViewData;

/**
 * 会话内嵌个人名片Span
 */
public class BusinessCardSpan extends ReplacementSpan {
    private String userId = "";
    /**
     * Card box in pixels starting at the origin, so right and bottom double as the card's width
     * and height.
     */
    private Rect bounds = null;
    private String displayName = "";
    /**
     * User index used for the view data and display name lookups.
     */
    private int index = 0;
    private MainApp app = null;
    private BaseActivity activity = null;
    private HeadViewData userInfo = null;

    public BusinessCardSpan(MainApp app, String userId, int userIndex) {
        this.userId = userId;
        this.app = app;
        index = userIndex;

        // The top activity is captured once and used for the info request and, later, for the
        // avatar and name lookups.
        activity = this.app.getActivityStackManager().getTopActivity();

        int width = ScreenInfo.dpToPx(190, app);
        int height = ScreenInfo.dpToPx(100, app);

        bounds = new Rect(0, 0, width, height);

        rect = new RectF();

        userInfo = this.app.getChatMessageManager().getUserViewData(index);
        // Because the data is marked dirty before the request is queued, a later card for the same
        // user skips the request. With no top activity, the data is still marked dirty but nothing
        // is queued.
        if (!userInfo.isSelected() && !userInfo.isDirty()) {
            userInfo.markDirty();
            if (activity != null) {
                String objKey = userInfo.getKey();
                ObjectInfoMessage msg = ObjectInfoMessage.createWithText(5, objKey);
                activity.addTask(msg);
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        if (fm != null) {
            // An ascent of minus the card height with zero descent puts the whole card above the
            // baseline, so the line is at least as tall as the card.
            fm.ascent = -bounds.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return bounds.right;
    }

    /**
     * One RectF reused for every rounded rectangle drawn.
     */
    private RectF rect;

    /**
     * 绘画
     */
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end,
                     float x, int top,
                     int y, int bottom,
                     Paint paint) {

        int titleHeight = dpToPx(30);
        // The card is inset inside the reserved box. With a 300 px box starting at top 0, it spans
        // y 2 to 296, and horizontally x+2 to x+width-4.
        bottom = top + bounds.bottom - 4;
        top = top + 2;

        int left = (int) x + 2;

        int right = (int) x + bounds.right - 4;

        // Layers are painted in order. The blue full card comes first, then a white body from
        // titleHeight down, which leaves only the top strip blue.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // 第一层背景
        paint.setColor(0xFF3B8EEE);
        paint.setStyle(Paint.Style.FILL);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, 6, 6, paint);

        // 底色背景
        paint.setColor(Color.WHITE);
        rect.set(left, top + titleHeight, right, bottom);
        canvas.drawRoundRect(rect, 6, 6, paint);

        // 灰色外边框-开始
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFBBC0C8);
        rect.set(left + 1, top + titleHeight, right - 1, bottom);
        canvas.drawRoundRect(rect, 6, 6, paint);

        // 第一层标题
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // A square-cornered white strip 20 px tall below the title covers the body's rounded top
        // corners, so the body meets the blue bar with a straight edge.
        canvas.drawRect(
                left,
                top + titleHeight,
                right,
                top + titleHeight + 20, paint);

        // 灰色外边框-开始
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFBBC0C8);
        canvas.drawRect(
                left + 1,
                top + titleHeight,
                right - 1,
                top + titleHeight + 20, paint);

        // 隔开标题和背景 - 开始

        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
        // A 5 px white line over the strip's lower edge hides the grey border there and joins the
        // strip to the body.
        canvas.drawLine(
                left + 2,
                top + titleHeight + 20,
                right - 2,
                top + titleHeight + 20, paint);


        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(spToPx(12));
        paint.setColor(Color.WHITE);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Vertical offset that centres a text line: half the text height minus the font bottom,
        // plus 6 dp. It is reused for the name and ID lines.
        int offsetHeight = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + dpToPx(6));
        int offsetWidth = left + dpToPx(10);
        canvas.drawText("个人名片", offsetWidth, dpToPx(9) + top + offsetHeight, paint);

        RoundedBitmapDrawable draw = app.getImageEngine().getAvatar(
                activity, userInfo);
        // Without an avatar, nothing below the title is drawn on this pass, and the name stays
        // uncomputed until a later pass.
        if (draw == null) {
            return;
        }

        top += dpToPx(45);

        // The avatar bitmap is rounded again on every pass and placed as a 40 dp square, 45 dp
        // below the card top.
        draw = app.getImageEngine().bitmapToRounded(
                app,
                draw.getBitmap()
        );
        draw.setBounds(offsetWidth, top, offsetWidth + dpToPx(40), top + dpToPx(40));
        draw.draw(canvas);

        paint.setColor(0xFF333333);
        paint.setTextSize(spToPx(14));
        // The name is fetched and ellipsized once, then reused on every later draw.
        if (TextUtils.isEmpty(displayName)) {
            displayName = app.getChatMessageManager().getDisplayName(
                    activity, index, true);

            // Width limit is the card width less 66 dp for the avatar and gaps.
            int minWith = bounds.width() - dpToPx(66);

            // 左侧头像与间距占用
            displayName = ellipsize(displayName, paint, minWith);

        }

        offsetWidth += dpToPx(50);
        int textY = top + offsetHeight + dpToPx(4);
        canvas.drawText(displayName, offsetWidth, textY, paint);
        {
            paint.setColor(0xFF999999);
            paint.setTextSize(spToPx(12));
            // The ID line sits 10 dp plus the text offset below the name.
            textY += dpToPx(10) + offsetHeight;
            String idTitle = "ID： ";
            canvas.drawText(idTitle + userId, offsetWidth, textY, paint);
        }
    }

    /**
     * If the text is at least minWidth wide, drops one character at a time from the end and
     * appends "...", stopping at the first result narrower than minWidth. For "abcdef" it tries
     * "abcde...", then "abcd...", and so on. If nothing fits, the result is the first character
     * plus "...".
     */
    private String ellipsize(String text, Paint paint, int minWidth) {
        if (paint.measureText(text) >= minWidth) {
            String mark = "...";

            int length = text.length() - 1;
            for (; length > 0; length--) {
                text = text.substring(0, length) + mark;

                if (paint.measureText(text) < minWidth) {
                    break;
                }
            }
        }

        return text;
    }

    /**
     * 标准单位转换
     */
    private int spToPx(float sp) {
        // Adds 0.5 before truncating in order to round. For example, 12 sp at scaledDensity 2.625
        // is 31.5, which becomes 32 px.
        return (int) (sp * app.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * dp 转换为 像素计量
     */
    private int dpToPx(int dp) {
        return ScreenInfo.dpToPx(dp, app);
    }
}
