/*
 * Caches two lists of record timestamps together with the span they were fetched for, so that
 * requests inside that span can be answered from memory. mergeRecords folds a fetched span into
 * the cache. sendRecordHint then builds an AttendancePM from the cached dates in a requested
 * sub-span and hands it to CoService. parseDates turns a comma-separated string into the integer
 * lists that mergeRecords takes.
 */
package com.selnotec.main.objects.attendance;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.AttendancePM;

import java.util.ArrayList;
import java.util.Iterator;

public class AttendanceRecordCache
{
    /**
     * Inclusive bounds of the covered span, in the same units as the dates; 0..0 after
     * construction or clear.
     */
    private int rangeEnd = 0;
    private int rangeStart = 0;
    private ArrayList<Integer> primaryDates = new ArrayList<Integer>();
    private ArrayList<Integer> secondaryDates = new ArrayList<Integer>();

    public void clear() {
        rangeStart = rangeEnd = 0;
        primaryDates.clear();
        secondaryDates.clear();
    }

    public void mergeRecords(int start_time, int end_time, @NonNull ArrayList<Integer> primary_dates, @NonNull ArrayList<Integer> secondary_dates) {
        // ranges within one day (86400 seconds) of the cached range are merged into it
        if (start_time <= (rangeEnd + 86400) && end_time >= (rangeStart - 86400)) {
            // Example: cached 1000..5000 and new 90000..100000 pass the test since 90000 <= 91400,
            // so the range becomes 1000..100000. Old dates in 90000..100000 are dropped and the
            // new ones appended; the lists are not sorted or deduplicated.
            if (rangeStart > start_time) rangeStart = start_time;
            if (rangeEnd < end_time) rangeEnd = end_time;

            for (Iterator<Integer> iter = primaryDates.iterator(); iter.hasNext();) {
                int date_time = iter.next();
                if (start_time <= date_time && date_time <= end_time) {
                    iter.remove();
                }
            }
            for (Iterator<Integer> iter = secondaryDates.iterator(); iter.hasNext();) {
                int date_time = iter.next();
                if (start_time <= date_time && date_time <= end_time) {
                    iter.remove();
                }
            }
            for (Integer time : primary_dates) {
                primaryDates.add(time);
            }
            for (Integer time : secondary_dates) {
                secondaryDates.add(time);
            }
        }
        else {
            // A distant span replaces the range and both lists. After clear this includes any span
            // starting after 86400.
            rangeStart = start_time;
            rangeEnd = end_time;

            primaryDates.clear();
            for (Integer time : primary_dates) {
                primaryDates.add(time);
            }
            secondaryDates.clear();
            for (Integer time : secondary_dates) {
                secondaryDates.add(time);
            }
        }
    }

    /**
     * Answers only when begin..end lies inside the cached span; otherwise returns false and sends
     * nothing. Each list's matching dates are written at consecutive indexes, followed by their
     * count.
     */
    public boolean sendRecordHint(int userId, int begin_time, int end_time) {
        if (rangeStart > begin_time || end_time > rangeEnd) return false;

        AttendancePM pm = AttendancePM.forVoip(userId, begin_time, end_time);

        int primaryCount = 0;
        for (int time : primaryDates) {
            if (begin_time <= time && time <= end_time) {
                pm.setIndexedValue57(primaryCount, time);
                primaryCount++;
            }
        }
        pm.setCmd58(primaryCount);

        int secondaryCount = 0;
        for (int time : secondaryDates) {
            if (begin_time <= time && time <= end_time) {
                pm.setIndexedValue55(secondaryCount, time);
                secondaryCount++;
            }
        }
        pm.setCmd56(secondaryCount);

        AppLogger.logFatal("attendance~", "AttendanceRecordDateHint(refreshTaskHint) : " + begin_time + " , " + end_time + " , " + primaryCount + " , " + secondaryCount);

        CoService.getInstance().sendPm(pm);
        return true;
    }

    /**
     * Appends parsed values to listenDates in order; a null or empty string adds nothing. The
     * first non-numeric entry ends parsing and leaves the entries before it in place, so "10,x,30"
     * adds only 10.
     */
    public static void parseDates(String dateStr, ArrayList<Integer> listenDates) {
        if (TextUtils.isEmpty(dateStr)) return;

        String[] dates = dateStr.split(",");
        try {
            for (String str : dates) {
                listenDates.add(Integer.parseInt(str));
            }
        }
        catch (NumberFormatException e) {
            AppLogger.logError("attendance~", "AttendanceRecordDateHint(parseDateFromString)date Str error: " + dateStr);
        }
    }
}
