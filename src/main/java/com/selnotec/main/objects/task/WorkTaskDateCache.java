/*
 * Caches task timestamps together with the span they cover, and answers requests inside that span
 * by sending a TopicRequest through CoService. mergeDates folds each newly fetched span into the
 * cache by the same rule AttendanceRecordCache uses, but keeps a single list.
 */
package com.selnotec.main.objects.task;

import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.TopicRequest;

import java.util.ArrayList;
import java.util.Iterator;

public class WorkTaskDateCache
{
    private int rangeEnd = 0;
    private int rangeStart = 0;
    private ArrayList<Integer> dates = new ArrayList<Integer>();

    public void clear() {
        rangeStart = rangeEnd = 0;
        dates.clear();
    }

    /**
     * A nearby span widens the range and replaces only the dates inside it. For example, cached
     * 0..86400 and new 100000..200000 merge into 0..200000, since 100000 <= 172800. A distant span
     * resets both the range and the list.
     */
    public void mergeDates(int start_time, int end_time, @NonNull ArrayList<Integer> listenDates) {
        // ranges within one day (86400 seconds) of the cached range are merged into it
        if (start_time <= (rangeEnd + 86400) && end_time >= (rangeStart - 86400)) {
            if (rangeStart > start_time) rangeStart = start_time;
            if (rangeEnd < end_time) rangeEnd = end_time;

            for (Iterator<Integer> iter = dates.iterator(); iter.hasNext();) {
                int time = iter.next();
                if (start_time <= time && time <= end_time) {
                    iter.remove();
                }
            }
            for (Integer time : listenDates) {
                dates.add(time);
            }
        }
        else {
            rangeStart = start_time;
            rangeEnd = end_time;

            dates.clear();
            for (Integer time : listenDates) {
                dates.add(time);
            }
        }
    }

    /**
     * Returns false and sends nothing unless begin..end lies inside the cached range; matching
     * dates fill consecutive slots, and then their count is set.
     */
    public boolean sendDateHint(int groupId, int begin_time, int end_time) {
        if (rangeStart > begin_time || end_time > rangeEnd) return false;

        TopicRequest tr = TopicRequest.ofTwoIds(groupId, begin_time, end_time);
        int count = 0;
        for (int time : dates) {
            if (begin_time <= time && time <= end_time) {
                tr.setSlot64(count, time);
                count++;
            }
        }
        tr.setValue65(count);

        AppLogger.logFatal("workCalendar~", "WorkTaskDateHint(refreshTaskHint) : " + count);

        CoService.getInstance().sendPm(tr);
        return true;
    }
}
