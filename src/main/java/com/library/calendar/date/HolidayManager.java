/*
 * getInstance creates the singleton and loads holiday.json from the app assets into a static map
 * of int arrays, which getMonthDays reads by year and month. The static helpers need no instance.
 * They give the weekday of a month's first day, a date's row in a Sunday-first month grid, and a
 * fixed-date holiday name, with Qingming computed from the year.
 */
package com.library.calendar.date;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;

public class HolidayManager {

  private static Map<String, int[]> holidayMap;
  private static HolidayManager instance = null;

  public synchronized static HolidayManager getInstance(Context context) {
    if (instance == null) {
      instance = new HolidayManager();
      // Loading runs once. If it fails, instance is still set, so later calls do not retry and the
      // map stays null.
      loadHolidays(context);
    }
    return instance;
  }

  private static void loadHolidays(Context context) {
    try (InputStream is = context.getAssets().open("holiday.json")) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      int nextByte;
      // Bytes are copied one at a time; toString then decodes them with the platform default
      // charset.
      while ((nextByte = is.read()) != -1) {
        outputStream.write(nextByte);
      }
      holidayMap = new Gson().fromJson(outputStream.toString(), new TypeToken<Map<String, int[]>>() {
      }.getType());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public int[] getMonthDays(int year, int month) {
    int[] daysArray;
    if (holidayMap != null) {
      // The key is the year and month joined as decimal text: 2024 with month 0 is "20240", and
      // with month 10 it is "202410".
      daysArray = holidayMap.get("" + year + month);
      if (daysArray == null) {
        // A missing month and a failed load both yield a fresh all-zero array of 42 entries.
        daysArray = new int[42];
      }
    } else {
      daysArray = new int[42];
    }
    return daysArray;
  }

  public static int getFirstWeekday(int year, int month) {
    Calendar mCalendar = Calendar.getInstance();
    mCalendar.set(year, month, 1);
    return mCalendar.get(Calendar.DAY_OF_WEEK);
  }

  public static int getWeekOfMonth(int year, int month, int day) {
    int firstWeekday = getFirstWeekday(year, month);
    Calendar mCalendar = Calendar.getInstance();
    mCalendar.set(year, month, day);
    int currentDay = mCalendar.get(Calendar.DAY_OF_WEEK);
    // Saturday closes a Sunday-first row, so one day is removed to keep it on that row. For a
    // month starting on Wednesday (4), day 4 gives (3+3)/7 = 0, while Sunday the 5th gives (5+3)/7
    // = 1.
    if (currentDay == 7) {
      day--;
    }
    return (day + firstWeekday - 1) / 7;
  }

  public static String getHolidayName(int year, int month, int day) {
    String holidayName = "";
    if (month == 0 && day == 1) {
      holidayName = "元旦";
    } else if (month == 1 && day == 14) {
      holidayName = "情人节";
    } else if (month == 2 && day == 8) {
      holidayName = "妇女节";
    } else if (month == 2 && day == 12) {
      holidayName = "植树节";
    } else if (month == 3) {
      if (day == 1) {
        holidayName = "愚人节";
      } else if (day >= 4 && day <= 6) {
        // Approximate date of Qingming, computed per century
        if (year <= 1999) {
          if (day == (int) ((5.59 + 0.2422 * (year - 1900)) - ((year - 1900) / 4))) {
            holidayName = "清明节";
          }
        } else {
          // For 2024 this gives 4.81 + 5.8128 - 6 = 4.62, truncated to 4, so 4 April matches.
          if (day == (int) ((4.81 + 0.2422 * (year - 2000)) - ((year - 2000) / 4))) {
            holidayName = "清明节";
          }
        }
      }
    } else if (month == 4 && day == 1) {
      holidayName = "劳动节";
    } else if (month == 4 && day == 4) {
      holidayName = "青年节";
    } else if (month == 4 && day == 12) {
      holidayName = "护士节";
    } else if (month == 5 && day == 1) {
      holidayName = "儿童节";
    } else if (month == 6 && day == 1) {
      holidayName = "建党节";
    } else if (month == 7 && day == 1) {
      holidayName = "建军节";
    } else if (month == 8 && day == 10) {
      holidayName = "教师节";
    } else if (month == 9 && day == 1) {
      holidayName = "国庆节";
    } else if (month == 10 && day == 11) {
      holidayName = "光棍节";
    } else if (month == 11 && day == 25) {
      holidayName = "圣诞节";
    }
    // The result is an empty string when nothing matches.
    return holidayName;
  }
}
