/*
 * RemoteViews for a progress notification: the builder creates one instance on the progress layout
 * and setProgress fills its bar and percentage text.
 */
package com.selnotec.main.widget;

import android.widget.RemoteViews;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;

/**
 * 显示进度条的通知.
 */
public class ProgressNotification extends RemoteViews {
    public static ProgressNotificationBuilder newBuilder(CoService service) {
        return new ProgressNotificationBuilder(service);
    }

    private ProgressNotification(CoService service) {
        super(service.getPackageName(), R.layout.notification_progressbar);
    }

    /**
     * Clamps to 0..100 first, so 130 shows a full bar with "100%" and -5 shows an empty one with
     * "0%"; the bar max is 100, so the value reads as a percentage.
     */
    private void updateProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }

        setProgressBar(R.id.notification_progressbar, 100, progress, false);
        setTextViewText(R.id.notification_text, progress + "%");
    }

    /**
     * 构建工具.
     */
    public static class ProgressNotificationBuilder {
        private ProgressNotification notification = null;

        ProgressNotificationBuilder(CoService service) {
            this.notification = new ProgressNotification(service);
        }

        /**
         * Same instance on every call; later setProgress calls keep updating it.
         */
        public ProgressNotification build() {
            return this.notification;
        }

        public ProgressNotificationBuilder setProgress(int progress) {
            this.notification.updateProgress(progress);
            return this;
        }
    }
}
