/*
 * Builds the custom notification layout as RemoteViews through NotificationBuilder: each builder
 * setter both queues the matching view update on the layout and stores the raw value in a field,
 * so the getters and toBitmap can return what was set. The constructor is private, so instances
 * come only from newBuilder.
 */
package com.selnotec.main.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.TimeUtil;

/**
 * 通知.
 */
public class NotificationRemoteViews extends RemoteViews {

    private int iconRes = 0; //大logo
    private String title = null;
    /**
     * Defaults to the launcher icon for getSmallIconRes, while the small logo view gets no image
     * until setSmallIconRes is called.
     */
    private int smallIconRes = R.drawable.ic_launcher;
    private String content = null;
    private int time = 0;
    private Drawable largeIcon = null;  //大logo

    private NotificationRemoteViews(CoService service) {
        super(service.getPackageName(), R.layout.notification_layout);

        // Below Ice Cream Sandwich the title text is forced to black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setTextColor(R.id.tv_title, service.getResources().getColor(R.color.black));
        }
    }

    public static NotificationBuilder newBuilder(CoService service) {
        return new NotificationBuilder(service);
    }

    public int getSmallIconRes() {
        return this.smallIconRes;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }


    /**
     * A BitmapDrawable returns its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size; null when no large icon was set or setIconRes(0) cleared it.
     */
    public Bitmap toBitmap() {
        if (this.largeIcon == null) {
            return null;
        }

        if (this.largeIcon instanceof BitmapDrawable) {
            return ((BitmapDrawable) this.largeIcon).getBitmap();
        }

        int width = this.largeIcon.getIntrinsicWidth();
        // Drawables without an intrinsic size, such as a plain color, report -1, so each side is
        // raised to 1 and the result is a 1x1 bitmap.
        if (width <= 0) {
            width = 1;
        }
        int height = this.largeIcon.getIntrinsicHeight();
        if (height <= 0) {
            height = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.largeIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        this.largeIcon.draw(canvas);

        return bitmap;
    }

    /**
     * 构建工具.
     */
    public static class NotificationBuilder {
        private NotificationRemoteViews notification = null;
        private CoService service = null;

        NotificationBuilder(CoService service) {
            this.service = service;
            this.notification = new NotificationRemoteViews(service);
        }

        /**
         * Returns the same instance on every call, so setters used afterwards still change it.
         */
        public NotificationRemoteViews build() {
            return this.notification;
        }

        public NotificationBuilder setIconRes(int iconRes) {
            this.notification.setImageViewResource(R.id.iv, iconRes);
            this.notification.iconRes = iconRes;
            // A zero resource clears the cached drawable so toBitmap returns null, though the
            // image update with 0 is still queued on the view.
            this.notification.largeIcon = iconRes != 0 ? this.service.getResources().getDrawable(iconRes) : null;
            return this;
        }

        public NotificationBuilder setSmallIconRes(int iconRes) {
            this.notification.setImageViewResource(R.id.iv_small_logo, iconRes);
            this.notification.smallIconRes = iconRes;
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            this.notification.setTextViewText(R.id.tv_title, title);
            this.notification.title = title;
            return this;
        }

        public NotificationBuilder setContent(String content) {
            this.notification.setTextViewText(R.id.tv_content, content);
            this.notification.content = content;
            return this;
        }

        public NotificationBuilder setTime(int time) {
            // The int goes to TimeUtil.formatSeconds as seconds with pattern HH:mm; only the text
            // reaches the layout and the raw value is kept in time.
            String str = TimeUtil.formatSeconds(time, "HH:mm");
            this.notification.setTextViewText(R.id.tv_time, str);
            this.notification.time = time;
            return this;
        }
    }
}
