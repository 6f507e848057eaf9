/*
 * Parses a "start,end" pair of yyyyMMdd dates into two TimeUtil ints, where "0" leaves a side
 * unbounded and -1 on both sides marks an invalid range.
 */
package com.selnotec.main.misc;

public class DateRangeParser {

    // 返回的是0时，表示日期范围不限；返回的是-1表示日期范围无效；返回的是其它表示日期
    public static int[] parseDateRange(String dateRange) {

        int[] result = {0, 0};

        if (dateRange == null) {
            return result;
        }

        String[] dates = dateRange.split(",");
        if (dates.length != 2) {
            return result;
        }

        for (int i = 0; i < 2; i++) {
            if (!dates[i].equals("0")) {
                result[i] = TimeUtil.parseTimeToInt(dates[i], "yyyyMMdd");
                if (result[i] == 0) {
                    result[i] = -1;
                }
            }
        }

        // A failed side, or a start after a bounded end, voids both; "20200105,20200101" gives
        // {-1,-1}, while "20200105,0" stays valid.
        if (result[0] == -1 || result[1] == -1 || (result[1] != 0 && result[0] > result[1])) {
            result[0] = result[1] = -1;
        }

        return result;
    }
}
