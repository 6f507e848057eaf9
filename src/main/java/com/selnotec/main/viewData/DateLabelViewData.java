/*
 * Turns a timestamp in seconds into the display text of a date label, and keeps the spannable
 * labels and source chat message that callers attach to it. updateDateText chooses the wording
 * from TimeUtil's day count and the weekday indexes of the timestamp and of now. It stores the
 * result in dateText for getDateText. The stored text only moves to the same or a later timestamp,
 * because older ones are ignored.
 */
package com.selnotec.main.viewData;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;

/**
 * 日期标签视图数据
 */
public class DateLabelViewData extends HeadViewData {
    private ChatMsgViewData source = null;
    private SpannableStringBuilder timeLabel = null;
    private SpannableStringBuilder subLabel = null;
    private String dateText = "";
    private String subtitle3 = "";
    /**
     * Latest timestamp applied by updateDateText; starting at 0 lets the first call with any
     * non-negative time go through.
     */
    private int lastUpdated = 0;
    public DateLabelViewData(@Nullable String label3, @Nullable String subtitle) {
        super(label3);
        this.subtitle3 = subtitle;
    }

    public void updateDateText(BaseActivity activity, int date) {
        // An earlier timestamp than the last applied one leaves dateText unchanged; an equal one
        // is recomputed against the current time, so relative wording such as today is refreshed.
        if (date < lastUpdated) {
            return;
        }

        lastUpdated = date;
        int nowDay = TimeUtil.getWeekdayIndex(TimeUtil.getElapsedSeconds());
        int day = TimeUtil.getWeekdayIndex(date);
        int yday = TimeUtil.countDaysBefore(date);
        int[] td = TimeUtil.toDateFields(date);
        int[] nd = TimeUtil.toDateFields(TimeUtil.getElapsedSeconds());

        String ts = TimeUtil.formatSeconds(date, ChatMsgViewData.timeFormat);
        // Seven or more counted days, or a weekday index past today's, falls back to an absolute
        // date and skips the relative wording below.
        if (yday >= 7 || day > nowDay) {
            // Only index 0 of the two field arrays is compared: a match shows month, day and time,
            // anything else shows year, month and day without time.
            if (nd[0] == td[0]) { // 同年显示月日和时间
                dateText = TimeUtil.formatSeconds(date, "MM-dd HH:mm");
            } else { // 不同年，显示年月日
                dateText = TimeUtil.formatSeconds(date, "yyyy-MM-dd");
            }
            return;
        }

        if (yday == 0) {
            dateText = activity.getStringRes(R.string.today) + " " + ts;
            return;
        }

        if (yday == 1) {
            dateText = activity.getStringRes(R.string.yestoday) + " " + ts;
            return;
        }

        // For a day count of 2 to 6 the weekday name is used, e.g. day index 3 gives the week_day3
        // string, a space and ts; an index outside 1 to 7 matches no case and keeps the previous
        // dateText.
        switch (day) {
            case 1:
                dateText = activity.getStringRes(R.string.week_day1) + " " + ts;
                break;
            case 2:
                dateText = activity.getStringRes(R.string.week_day2) + " " + ts;
                break;
            case 3:
                dateText = activity.getStringRes(R.string.week_day3) + " " + ts;
                break;
            case 4:
                dateText = activity.getStringRes(R.string.week_day4) + " " + ts;
                break;
            case 5:
                dateText = activity.getStringRes(R.string.week_day5) + " " + ts;
                break;
            case 6:
                dateText = activity.getStringRes(R.string.week_day6) + " " + ts;
                break;
            case 7:
                dateText = activity.getStringRes(R.string.week_day7) + " " + ts;
                break;
        }
    }

    public String getDateText() {
        return dateText;
    }

    public SpannableStringBuilder getTimeLabel() {
        return timeLabel;
    }

    public void setTimeLabel(SpannableStringBuilder label) {
        timeLabel = label;
    }

    public SpannableStringBuilder getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(SpannableStringBuilder label) {
        subLabel = label;
    }

    public void setSource(ChatMsgViewData source) {
        this.source = source;
    }

    public ChatMsgViewData getSource() {
        return source;
    }
}
