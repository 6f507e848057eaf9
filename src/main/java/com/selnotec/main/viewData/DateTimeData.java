/*
 * Plain mutable holder for a year, month, day, hour and minute, each an int starting at 0; the
 * setters store any value without range checks, and nothing here ties the fields to each other or
 * to a time zone.
 */
package com.selnotec.main.viewData;

public class DateTimeData {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public int getMinute() {
        return this.minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return this.month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return this.hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
}
