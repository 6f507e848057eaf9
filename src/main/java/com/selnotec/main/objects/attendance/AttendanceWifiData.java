/*
 * Groups the Wi-Fi types used by attendance rules under one outer class. AttendanceWifiItem is an
 * empty interface implemented by the three nested classes, so one list of items can hold Wi-Fi
 * entries, plain name labels and placeholders side by side. Only AttendanceWifiChildData is turned
 * into JSON, and AttendanceRuleData reads it back through the same name and mac keys.
 */
package com.selnotec.main.objects.attendance;

import com.selnotec.main.misc.AppLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceWifiData {

    public static class AttendanceWifiChildData implements Serializable,
            AttendanceWifiItem {

        private static final String NAME = "name";
        private static final String MAC = "mac";

        private String wifiName;
        private String wifiMacAddress;
        /**
         * Selection state kept only in memory: it is neither written to JSON nor carried over by
         * copy.
         */
        private boolean isChecked;
        /**
         * Not written to JSON, so an entry read back has index 0.
         */
        private int mIndex;


        public AttendanceWifiChildData(String wifiName,
                                       String wifiMacAddress) {
            this.wifiName = wifiName;
            this.wifiMacAddress = wifiMacAddress;
        }


        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public String getWifiMacAddress() {
            return wifiMacAddress;
        }

        public void setWifiMacAddress(String wifiMacAddress) {
            this.wifiMacAddress = wifiMacAddress;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }



        public int getIndex() {
            return mIndex;
        }

        public void setIndex(int index) {
            this.mIndex = index;
        }

        /**
         * The copy keeps the name, MAC and index but starts unchecked.
         */
        public AttendanceWifiChildData copy() {
            AttendanceWifiChildData data = new AttendanceWifiChildData
                    (wifiName, wifiMacAddress);
            data.setIndex(mIndex);
            return data;
        }

        /**
         * Produces an object holding only the name and mac keys, which getWifiDataByJsonStr
         * requires when reading.
         */
        public JSONObject getAttendanceWifiInfoJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put(NAME, wifiName);
                json.put(MAC, wifiMacAddress);
            } catch (JSONException e) {
                AppLogger.logErrorWithThrowable("attendance~", e);
            }
            return json;
        }

    }

    public static class AttendanceWifiName implements AttendanceWifiItem {

        private String name;

        public AttendanceWifiName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    public static class AttendanceWifiPlaceholder implements
            AttendanceWifiItem {

    }

    public interface AttendanceWifiItem {
    }
}
