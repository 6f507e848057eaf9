/*
 * Time helpers built on Unix seconds stored as int. elapsedMillis and lastTickMillis form a
 * running clock: setElapsedSeconds seeds it, and updateElapsedMillis adds the wall-clock time
 * passed since the last tick. getElapsedSeconds and isSameYear read through that clock. The other
 * methods convert between seconds and Calendar fields in the default time zone, format values and
 * compute day, week and month boundaries, mostly via toDateFields and fromDateFields, whose field
 * order callers index by position.
 */
package com.selnotec.main.misc;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Shared clock value, changed only while holding the TimeUtil.class lock. If it was never
     * seeded, the first update adds currentTimeMillis - 0, so the clock reads plain device time.
     */
    private static long elapsedMillis = 0;
    private static long offsetMillis = 0;
    private static long lastTickMillis = 0;

    /**
     * The cast to long comes before the multiply, so large second values do not overflow int; e.g.
     * 2,000,000,000 becomes 2,000,000,000,000 ms.
     */
    public static synchronized void setElapsedSeconds(int seconds) {
        synchronized (TimeUtil.class) {
            elapsedMillis = ((long) seconds) * 1000;
            lastTickMillis = System.currentTimeMillis();
        }
    }

    /**
     * Always Integer.MAX_VALUE.
     */
    public static int maxTimestamp() {
        int maxTimestamp;
        synchronized (TimeUtil.class) {
            maxTimestamp = Integer.MAX_VALUE;
        }
        return maxTimestamp;
    }

    /**
     * Advances the clock first, so repeated calls move forward with wall time. The result is
     * truncated to whole seconds and cast to int.
     */
    public static synchronized int getElapsedSeconds() {
        int elapsedSeconds;
        synchronized (TimeUtil.class) {
            elapsedSeconds = (int) (updateElapsedMillis() / 1000);
        }
        return elapsedSeconds;
    }

    public static synchronized long updateElapsedMillis() {
        synchronized (TimeUtil.class) {
            elapsedMillis += System.currentTimeMillis() - lastTickMillis;
            lastTickMillis = System.currentTimeMillis();
        }
        return elapsedMillis;
    }

    /**
     * Builds a new SimpleDateFormat each call with the default locale and time zone; format is the
     * pattern text.
     */
    public static synchronized String formatSeconds(int seconds, String format) {
        String format2;
        synchronized (TimeUtil.class) {
            Date d = new Date();
            d.setTime(((long) seconds) * 1000);
            SimpleDateFormat f = new SimpleDateFormat();
            f.applyPattern(format);
            format2 = f.format(d);
        }
        return format2;
    }

    /**
     * Non-positive time gives "". An empty weekday gives the date only. Otherwise the date and
     * time are followed by a space and the weekday text.
     */
    public static synchronized String formatDateTime(int time, String weekday) {
        String s = "";
        synchronized (TimeUtil.class) {
            if (time <= 0) {
                s = "";
            } else if (TextUtils.isEmpty(weekday)) {
                s = formatSeconds(time, "yyyy-MM-dd");
            } else {
                s = formatSeconds(time, "yyyy-MM-dd HH:mm:ss") + " " + weekday;
            }
        }
        return s;
    }

    public static synchronized String formatMillis(long millis, String format) {
        String format2;
        synchronized (TimeUtil.class) {
            Date d = new Date();
            d.setTime(millis);
            SimpleDateFormat f = new SimpleDateFormat();
            f.applyPattern(format);
            format2 = f.format(d);
        }
        return format2;
    }

    public static synchronized String formatShortTime(int seconds) {
        String str;
        synchronized (TimeUtil.class) {
            Date d = new Date();
            d.setTime(seconds * 1000);
            // toGMTString yields "d MMM yyyy HH:mm:ss GMT", so s[3] is the time of day in GMT. A
            // zero hour is dropped: 125 gives "02:05" and 3725 gives "01:02:05".
            String[] s = d.toGMTString().split(" ");
            if (s[3].split(":")[0].equals("00")) {
                str = s[3].split(":")[1] + ":" + s[3].split(":")[2];
            } else {
                str = s[3];
            }
        }
        return str;
    }

    /**
     * Hours are not wrapped at 24. For example, 3,725,000 ms gives "01:02:05" and 125,000 ms gives
     * "02:05".
     */
    public static String formatDuration(long millis) {
        int duration = (int) (millis / 1000);
        int seconds = duration % 60;
        int mins = (duration / 60) % 60;
        int hours = duration / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(mins), Integer.valueOf(seconds)}) : String.format("%02d:%02d", new Object[]{Integer.valueOf(mins), Integer.valueOf(seconds)});
    }

    public static int countDaysBefore(int timestamp) {
        synchronized (TimeUtil.class) {
            Calendar c = Calendar.getInstance();
            // Calendar fields 9 (AM_PM), 10 (HOUR), 12, 13 and 14 (minute, second, millisecond)
            // are zeroed, so now becomes the start of today in local time.
            c.set(9, 0);
            c.set(10, 0);
            c.set(12, 0);
            c.set(13, 0);
            c.set(14, 0);
            long now = c.getTimeInMillis();
            long millis = ((long) timestamp) * 1000;
            // A timestamp later than today's midnight returns 0. Yesterday at noon returns 1, and
            // anything more than ten days back returns 11, because the counter passes 10 before
            // the loop exits.
            if (millis <= now) {
                // steps back one day at a time; stops counting after 10 days
                int dayCount = 0;
                while (millis < now && (dayCount = dayCount + 1) <= 10) {
                    now -= 86400000;
                }
                return dayCount;
            }
        }
        return 0;
    }

    public static int[] toDateFields(int time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(((long) time) * 1000);
        // Order is year, month (0-based), day of month, hour of day, minute, second, using
        // Calendar fields 1, 2, 5, 11, 12 and 13.
        return new int[]{c.get(1), c.get(2), c.get(5), c.get(11), c.get(12), c.get(13)};
    }

    public static int fromDateFields(int[] fields) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient, so out-of-range fields roll over, e.g. day 32 moves into the next
        // month. The leftover milliseconds from getInstance are dropped by the division.
        c.set(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
        return (int) (c.getTimeInMillis() / 1000);
    }

    public static int toDayStart(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        // month is 0-based as in Calendar, so 0 is January.
        c.set(year, month, date, 0, 0, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    public static int truncateToMinute(int time) {
        int[] fields = toDateFields(time);
        fields[5] = 0;
        return fromDateFields(fields);
    }

    /**
     * Start of the local day that contains time.
     */
    public static int truncateToDay(int time) {
        int[] fields = toDateFields(time);
        fields[5] = 0;
        fields[4] = 0;
        fields[3] = 0;
        return fromDateFields(fields);
    }

    public static int getDayEnd(int time) {
        int[] fields = toDateFields(time);
        fields[3] = 23;
        fields[4] = 59;
        fields[5] = 59;
        return fromDateFields(fields);
    }

    public static int getWeekdayIndex(int timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(((long) timestamp) * 1000);
        int weekdayIndex = c.get(7);
        // Calendar's DAY_OF_WEEK (field 7) runs Sunday=1 to Saturday=7; this remaps it to Monday=1
        // through Sunday=7.
        return weekdayIndex == 1 ? 7 : weekdayIndex - 1;
    }

    public static String getWeekdayName(BaseActivity activity, int timestamp, boolean includePrefix) {
        String label = "";
        int weekdayIndex = getWeekdayIndex(timestamp);
        if (includePrefix) {
            label = "" + activity.getStringRes(R.string.xing_qi);
        }
        switch (weekdayIndex) {
            case 1:
                return label + activity.getStringRes(R.string.week_day_1);
            case 2:
                return label + activity.getStringRes(R.string.week_day_2);
            case 3:
                return label + activity.getStringRes(R.string.week_day_3);
            case 4:
                return label + activity.getStringRes(R.string.week_day_4);
            case 5:
                return label + activity.getStringRes(R.string.week_day_5);
            case 6:
                return label + activity.getStringRes(R.string.week_day_6);
            default:
                return label + activity.getStringRes(R.string.week_day_7);
        }
    }

    @NonNull
    public static int[] getWeekRange(int timestamp, boolean isMonth) {
        int[] dtRange = new int[2];
        if (isMonth) {
            int[] fields = toDateFields(timestamp);
            AppLogger.logFatal("workCalendar~", "CCClock(getStartAndEndDateForWeekMonthByDateTime) : " + fields[0] + " , " + fields[1] + " , " + fields[2] + " , " + fields[3] + " , " + fields[4] + " , " + fields[5]);
            fields[2] = 1;
            fields[5] = 0;
            fields[4] = 0;
            fields[3] = 0;
            dtRange[0] = fromDateFields(fields);
            int dayDiff = getWeekdayIndex(dtRange[0]);
            if (dayDiff != 7) {
                dtRange[0] = dtRange[0] - (dayDiff * 24) * 3600;
            }
            dtRange[1] = (dtRange[0] + (42 * 24) * 3600) - 1;
        } else {
            timestamp = truncateToDay(timestamp);
            int dayDiff = getWeekdayIndex(timestamp);
            AppLogger.logFatal("workCalendar~", "CCClock(getStartAndEndDateForWeekMonthByDateTime) : " + dayDiff);
            if (dayDiff != 7) {
                timestamp -= (dayDiff * 24) * 3600;
            }
            dtRange[0] = timestamp;
            dtRange[1] = (timestamp + ((7 * 24) * 3600)) - 1;
        }
        return dtRange;
    }

    /**
     * Returns 0 when parsing fails; the exception is logged, not thrown.
     */
    public static int parseTimeToInt(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        long time = 0;
        try {
            time = dateFormat.parse(date).getTime() / 1000;
            return (int) time;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logWarn("parseTimeFromStringToInt, exception, format=" + format + " time=" + date);
            return (int) time;
        }
    }

    /**
     * Compares the clock's current year with the year of timestamp, both in local time.
     */
    public static synchronized boolean isSameYear(int timestamp) {
        boolean z;
        synchronized (TimeUtil.class) {
            z = toDateFields(getElapsedSeconds())[0] == toDateFields(timestamp)[0];
        }
        return z;
    }

    /**
     * month is 1-based here, unlike toDayStart. A year divisible by 100 but not 400 is not leap,
     * and any other month value, including 0 or 13, gives 30.
     */
    public static int getDaysInMonth(int year, int month) {
        boolean leap = true;
        if (year % 4 != 0 || (year % 100 == 0 && year % 400 != 0)) {
            leap = false;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return leap ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * Seconds are dropped and hours are not wrapped: 3725 gives "01:02" and 90000 gives "25:00".
     */
    public static String formatHourMinute(int seconds) {
        int hour = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        return (hour < 10 ? "0" + hour : Integer.valueOf(hour)) + ":" + (minutes < 10 ? "0" + minutes : Integer.valueOf(minutes));
    }

    public static int getSecondOfDay(int timestamp) {
        int[] date = toDateFields(timestamp);
        // Seconds since local midnight.
        return ((date[3] * 3600) + (date[4] * 60)) + date[5];
    }

    /**
     * Keeps the local wall-clock fields and reads them again as GMT+08:00, because setTimeZone
     * after set recomputes the instant from the fields. On a UTC device, local 12:00 becomes 12:00
     * at GMT+8, a value 28800 lower. 0 is passed through as 0.
     */
    public static int toGmt8Time(int localTime) {
        if (localTime == 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(((long) localTime) * 1000);
        c.set(c.get(1), c.get(2), c.get(5), c.get(11), c.get(12), c.get(13));
        c.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return (int) (c.getTimeInMillis() / 1000);
    }

    public static int fromGmt8Time(int gmtTime) {
        if (gmtTime == 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(((long) gmtTime) * 1000);
        // After setTimeZone the fields are computed in GMT+08:00, so they give the wall-clock time
        // there; localCalendar then reads those fields as local time, the inverse of toGmt8Time.
        c.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.set(c.get(1), c.get(2), c.get(5), c.get(11), c.get(12), c.get(13));
        return (int) (localCalendar.getTimeInMillis() / 1000);
    }
}
