/*
 * Calendar arithmetic on 0-based months and on int timestamps in seconds, in the default time zone
 * of Calendar.getInstance. The week helpers turn fields into a midnight timestamp, read its
 * weekday and step back whole days to the week start. Month and week stepping stays in field form
 * and takes month lengths from getDaysInMonth.
 */
package com.library.calendar.date;

import java.util.Calendar;

public class DateUtils {

  private synchronized static Calendar toCalendar(int timestamp) {
    Calendar calendar = Calendar.getInstance();
    // The cast to long before multiplying keeps the milliseconds from overflowing int:
    // 1,700,000,000 seconds gives 1.7e12 milliseconds.
    calendar.setTimeInMillis((long) timestamp * 1000L);
    return calendar;
  }

  public synchronized static int[] toDateFields(int timestamp) {
    Calendar calendar = toCalendar(timestamp);
    return new int[]{
      calendar.get(Calendar.YEAR),
      calendar.get(Calendar.MONTH),
      calendar.get(Calendar.DAY_OF_MONTH),
      calendar.get(Calendar.HOUR_OF_DAY),
      calendar.get(Calendar.MINUTE),
      calendar.get(Calendar.SECOND)};
  }

  public synchronized static int toTimestamp(int year, int month, int day) {
    Calendar calendar = Calendar.getInstance();
    // set leaves the millisecond field at the current time's value; the integer division by 1000
    // drops it.
    calendar.set(year, month, day, 0, 0, 0);
    return (int) (calendar.getTimeInMillis() / 1000L);
  }

  public synchronized static int getWeekdayIndex(int timestamp, boolean mondayFirst) {
    Calendar calendar = toCalendar(timestamp);
    int weekday = calendar.get(Calendar.DAY_OF_WEEK);
    // Calendar numbers Sunday 1 to Saturday 7; with Monday first, Monday becomes 1 and Sunday 7.
    if (mondayFirst) {
      weekday = weekday != Calendar.SUNDAY ? weekday - 1 : Calendar.SATURDAY;
    }
    return weekday;
  }

  public synchronized static int getWeekStart(int year, int month, int day, boolean mondayFirst) {
    int timestamp = toTimestamp(year, month, day);
    // Steps back index minus 1 days: a Wednesday is 4 with Sunday first, so 3 × 86400 seconds are
    // subtracted.
    return timestamp - (getWeekdayIndex(timestamp, mondayFirst) - 1) * (24 * 3600);
  }

  /**
   * True only for 1 January 1970 and 28 to 31 December 1969.
   */
  public synchronized static boolean isSpecialDate(int year, int month, int day) {
    boolean special = true;
    switch (year) {
      case 1970:
        if (month != 0 || day != 1) special = false;
        break;
      case 1969:
        if (month != 11 || day <= 27) special = false;
        break;
      default:
        special = false;
        break;
    }
    return special;
  }

  public synchronized static boolean isEpochStart(int year, int month, int day) {
    return year == 1970 && month == 0 && day == 1;
  }

  public synchronized static boolean isAfterEpochStart(int year, int month, int day) {
    return year > 1970 || year == 1970 && (month != 0 || day != 1);
  }

  public static int[] previousMonth(int year, int month, int day) {
    int[] date = new int[]{year, month, day};
    if (date[1] == 0) {
      date[0]--;
      date[1] = 11;
    } else {
      date[1]--;
    }
    // Clamps the day to the new month's length, so 31 March 2024 becomes 29 February.
    int maxDay = getDaysInMonth(date[0], date[1]);
    if (day > maxDay) {
      date[2] = maxDay;
    }
    return date;
  }

  public static int[] nextMonth(int year, int month, int day) {
    int[] date = new int[]{year, month, day};
    if (date[1] == 11) {
      date[0]++;
      date[1] = 0;
    } else {
      date[1]++;
    }
    int maxDay = getDaysInMonth(date[0], date[1]);
    if (day > maxDay) {
      date[2] = maxDay;
    }
    return date;
  }

  public static int[] previousWeek(int year, int month, int day) {
    int previousDay = day - 7;
    // Borrows the previous month's length: 3 March 2023 gives -4, plus 28, which is 24 February.
    if (previousDay <= 0) {
      if (month == 0) {
        year--;
        month = 11;
      } else {
        month--;
      }
      previousDay += getDaysInMonth(year, month);
    }
    return new int[]{year, month, previousDay};
  }

  public static int[] nextWeek(int year, int month, int day) {
    int nextDay = day + 7;
    int maxDay = getDaysInMonth(year, month);
    // 28 January plus 7 is 35, minus 31 gives 4 February.
    if (nextDay > maxDay) {
      nextDay -= maxDay;
      if (month < 11) {
        month++;
      } else {
        year++;
        month = 0;
      }
    }
    return new int[]{year, month, nextDay};
  }

  /**
   * Month is 0-based; any value outside 0 to 11 returns -1.
   */
  public static int getDaysInMonth(int year, int month) {
    switch (month + 1) {
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        return 31;
      case 4:
      case 6:
      case 9:
      case 11:
        return 30;
      case 2:
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
          return 29;
        } else {
          return 28;
        }
    }
    return -1;
  }
}
