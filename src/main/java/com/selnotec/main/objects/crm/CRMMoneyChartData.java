/*
 * Holds one bar of a chart: a period key with a count and a money total, plus a year, month and
 * label parsed from the key. addMoneyChartData sums other entries into this one, so a single entry
 * can total several months, for example per quarter.
 */
package com.selnotec.main.objects.crm;

import java.io.Serializable;

import org.json.JSONObject;

public class CRMMoneyChartData implements Serializable {
    private String key;
    private int year;
    private int month;
    private int num;
    private int money;
    private String showStr;
    private int mQuarter = 0;

    //按季度汇总时的季度值
    public void setQuarter(int quarter) {
        mQuarter = quarter;
    }

    public int getQuarter() {
        return mQuarter;
    }

    /**
     * Entry with a plain key: the label is the key itself, and year, month, num and money start at
     * 0.
     */
    public CRMMoneyChartData(String key) {
        this.key = key;
        showStr = key;
    }

    //key的格式为“年-月”
    public CRMMoneyChartData(String key, JSONObject object){
        // For the key "2-11" this gives year 2, month 11 and label "11月". Without a "-" the month
        // stays 0 and the label reads "0月". A part that is not a number ends parsing silently and
        // leaves the label null.
        this.key = key;
        String[] keyArr = key.split("-");
        try {
            year = Integer.valueOf(keyArr[0]);
            if(keyArr.length > 1){
                month = Integer.valueOf(keyArr[1]);
            }
            showStr = String.valueOf(month) + "月";
        } catch (Exception e) {
        }
        money = object.optInt("money", 0);
        num = object.optInt("num", 0);

    }

    public String getKey() {
        return key;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getNum() {
        return num;
    }

    public int getMoneyCount(){
        return money;
    }

    /**
     * Only num and money are added; key, year, month and label keep this entry's values.
     */
    public void addMoneyChartData(CRMMoneyChartData chartData){
        num += chartData.getNum();
        money += chartData.getMoneyCount();
    }

    public String getShowStr() {
        return showStr;
    }

    @Override
    public String toString() {
        return "CRMMoneyChartData{" +
                "key='" + key + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", num=" + num +
                ", money=" + money +
                ", showStr='" + showStr + '\'' +
                '}';
    }
}
