/*
 * Models one attendance rule: its title, working days, work time pairs, address and Wi-Fi entries,
 * and its lateness, absence, outing, image and department flags. getRuleDataJsonStrWithoutUser
 * flattens these into one JSON string through the private helpers, leaving out members, managers
 * and the creator. setRuleDataJsonStrWithoutUser splits that string back using the matching
 * private setters and the two static parsers. Lateness and absence limits are minutes in memory
 * and seconds in JSON, and each flag travels as 1 or 2. The list and map getters, apart from
 * getCopyManagerList, return the live objects, so callers edit the rule in place.
 */
package com.selnotec.main.objects.attendance;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRuleData implements Serializable {

    private static final String GROUPNAME = "groupName";
    private static final String PLACES = "places";
    private static final String WIFIINFO = "wifiInfo";
    private static final String DUTY_OFF_DUTY_TIME = "dutyOffDutyTime";
    private static final String DATES = "dates";

    private static final String LATERANGE = "lateRange";
    private static final String ABSENTEEISMRANGE = "absenteeismRange";
    private static final String ISLATERNAG = "lateFlag";
    private static final String ISABSENTEEISMRANGE = "absenteeismFlag";
    private static final String OUTFLAG = "outFlag";
    private static final String IMAGEFLAG = "imageFlag";
    private static final String ADD_TYPE = "addType";

    //规则默认id
    public static final int RULE_DEFAULT_ID_FOR_CREATE = 0;
    /**
     * Converts between the minutes kept in mLateTime and mAbsenteeismTime and the seconds written
     * to JSON.
     */
    private static final int MINUTE_SECOND_CHANGE = 60;
    /**
     * Flags are written as 1 for true and 2 for false. On reading, only 1 means true, so 0, 2 or
     * any other value gives false.
     */
    private static final int IS_ALLOW = 1;
    private static final int NOT_ALLOW = 2;

    private int mRuleId;
    private int mCreatorId;
    private List<String> mMemberList;
    private List<Integer> mDepartmentList;
    private List<String> mManagerList;
    private String mRuleTitle = "";
    /**
     * Keys are day indexes 0 to 6 into DATA_ARR and values are the matching labels. The TreeMap
     * keeps the keys ascending, which fixes the order of the dates string.
     */
    private TreeMap<Integer,String> mDateMap;
    private List<WorkTimeData> mWorkTimeList;
    /**
     * The Wi-Fi and address maps are keyed by position. Reading JSON numbers the entries from 0 in
     * array order, and writing emits the values in ascending key order.
     */
    private TreeMap<Integer,AttendanceWifiData.AttendanceWifiChildData> mWifiDataList;
    private TreeMap<Integer, AttendanceAddressData> mAddressDataList;
    private boolean mIsALlowLate;
    private boolean mIsAllowAbsenteeism;
    private int mLateTime = 0;
    private int mAbsenteeismTime = 0;
    private boolean mIsAllowOuting;
    private boolean mIsAllowImage;
    /**
     * Defaults to true, so a new rule writes addType 1. Reading a string without addType gives
     * optInt 0, which turns this false.
     */
    private boolean mIsForceSelectDepartment = true;
    /**
     * The seven day labels, indexed 0 to 6; in JSON each day is written as its index plus one.
     */
    public static final String[] DATA_ARR = {
            "一","二","三","四","五","六","日"};
    public AttendanceRuleData(int ruleId) {
        this.mRuleId = ruleId;
        mMemberList = new ArrayList<>();
        mManagerList = new ArrayList<>();
        mDepartmentList = new ArrayList<>();
        mDateMap = new TreeMap<>();
        // A rule being created (id 0) starts with the first five labels already selected, keys 0
        // to 4, while any other id starts with no days.
        if(mRuleId == RULE_DEFAULT_ID_FOR_CREATE) {
            for (int i = 0; i < 5; i++) {
                mDateMap.put(i, DATA_ARR[i]);
            }
        }
        mWorkTimeList = new ArrayList<>();
        mAddressDataList = new TreeMap<>();
        mWifiDataList = new TreeMap<>();
    }

    public void setRuleId(int ruleId) {
        mRuleId = ruleId;
    }

    public int getRuleId() {
        return mRuleId;
    }

    public void setCreatorId(int creatorId) {
        this.mCreatorId = creatorId;
    }

    public List<String> getMemberList() {
        return mMemberList;
    }

    public List<Integer> getDepartmentList() {
        return mDepartmentList;
    }

    /**
     * Skips a mobile that is already present, so this method never adds a duplicate;
     * setManagerList does not check for duplicates.
     */
    public void addManager(String mobile) {
        if (!mManagerList.contains(mobile)) {
            mManagerList.add(mobile);
        }
    }

    /**
     * Replaces the contents in place, so references obtained from getManagerList stay valid and
     * see the new entries.
     */
    public void setManagerList(List<String> list) {
        mManagerList.clear();
        mManagerList.addAll(list);
    }

    /**
     * Returns a separate ArrayList that callers can change without touching the rule, while
     * getManagerList returns the live list.
     */
    public List<String> getCopyManagerList() {
        List<String> copyManagerList = new ArrayList<>(mManagerList);
        return copyManagerList;
    }

    public List<String> getManagerList() {
        return mManagerList;
    }

    public int getManagerSize() {
        return mManagerList.size();
    }

    public String getRuleTitle() {
        return mRuleTitle;
    }

    public void setRuleName(String name) {
        this.mRuleTitle = name;
    }

    public TreeMap<Integer,String> getDateMap(){
        return mDateMap;
    }

    /**
     * Stores the caller's map itself, so later edits through either reference affect this rule.
     */
    public void setDateMap(TreeMap<Integer,String> dataMaps){
        this. mDateMap = dataMaps;
    }

    public List<WorkTimeData> getWorkTimeList() {
        return mWorkTimeList;
    }

    public TreeMap<Integer, AttendanceAddressData> getAddressDataMap(){
        return mAddressDataList;
    }

    public TreeMap<Integer,
            AttendanceWifiData.AttendanceWifiChildData> getWifiDataMap() {
        return mWifiDataList;
    }

    public boolean getIsALlowLate() {
        return mIsALlowLate;
    }

    public void setIsALlowLate(boolean isLayupLate) {
        this.mIsALlowLate = isLayupLate;
    }

    public boolean getIsAllowAbsenteeism() {
        return mIsAllowAbsenteeism;
    }

    public void setIsAllowAbsenteeism(boolean isAbsenteeism) {
        this.mIsAllowAbsenteeism = isAbsenteeism;
    }

    public int getLateTime() {
        return mLateTime;
    }

    public void setLateTime(int mLateTime) {
        this.mLateTime = mLateTime;
    }

    public int getAbsenteeismTime() {
        return mAbsenteeismTime;
    }

    public void setAbsenteeismTime(int mAbsenteeismTime) {
        this.mAbsenteeismTime = mAbsenteeismTime;
    }

    public boolean isAllowOuting() {
        return mIsAllowOuting;
    }

    public void setAllowOuting(boolean allowOuting) {
        this.mIsAllowOuting = allowOuting;
    }

    public boolean isAllowImage() {
        return mIsAllowImage;
    }

    public void setAllowImage(boolean allowImage) {
        this.mIsAllowImage = allowImage;
    }

    public void setIsForceSelectDepartment(boolean isForceSelectDepartment) {
        mIsForceSelectDepartment = isForceSelectDepartment;
    }

    /**
     * For example, mLateTime 5 with mIsALlowLate true writes lateRange 300 and lateFlag 1, and day
     * keys 0 and 4 write dates "1,5". places and wifiInfo hold JSON array text as string values,
     * not nested arrays. On a JSONException the object built so far is still returned.
     */
    public String getRuleDataJsonStrWithoutUser() {
        JSONObject mRuleDataJsonObject = new JSONObject();
        try {
            mRuleDataJsonObject.put(GROUPNAME, mRuleTitle);
            mRuleDataJsonObject.put(DATES, getDataListStr());
            mRuleDataJsonObject.put(DUTY_OFF_DUTY_TIME, getWorkTimeListStr());
            mRuleDataJsonObject.put(PLACES, getAddressDataJsonStr());
            mRuleDataJsonObject.put(WIFIINFO, getWifiInfoJsonStr());
            int lateSecond = mLateTime * MINUTE_SECOND_CHANGE;
            mRuleDataJsonObject.put(LATERANGE, lateSecond);
            int absenteeismTime = mAbsenteeismTime * MINUTE_SECOND_CHANGE;
            mRuleDataJsonObject.put(ABSENTEEISMRANGE,
                    absenteeismTime);
            mRuleDataJsonObject.put(ISLATERNAG, mIsALlowLate ?
                    IS_ALLOW : NOT_ALLOW);
            mRuleDataJsonObject.put(ISABSENTEEISMRANGE,
                    mIsAllowAbsenteeism ? IS_ALLOW : NOT_ALLOW);
            mRuleDataJsonObject.put(OUTFLAG, mIsAllowOuting ?
                    IS_ALLOW : NOT_ALLOW);
            mRuleDataJsonObject.put(IMAGEFLAG, mIsAllowImage ?
                    IS_ALLOW : NOT_ALLOW);
            mRuleDataJsonObject.put(ADD_TYPE, mIsForceSelectDepartment ?
                    IS_ALLOW : NOT_ALLOW);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRuleDataJsonObject.toString();
    }

    /**
     * Fields are assigned in order, so a missing key or bad value stops the read there, leaving
     * earlier fields updated and later ones unchanged. Days and work times are added to what the
     * rule already holds, and nothing is cleared first, so a rule made with id 0 also keeps its
     * five preset days. Address and Wi-Fi entries are put under keys from 0, which replaces any
     * entries already under those keys.
     */
    public void setRuleDataJsonStrWithoutUser (String ruleDataJsonStr) {
        try {
            JSONObject json = new JSONObject(ruleDataJsonStr);
            mRuleTitle = json.getString(GROUPNAME);
            String dateStr = json.getString(DATES);
            String[] dataTimeArray = dateStr.split(",");
            // Each comma part is a 1-based day, so "1,3,7" gives keys 0, 2 and 6. Parts that are
            // not numbers are logged and skipped, and numbers outside 1 to 7 are dropped.
            for(String str : dataTimeArray) {
                int date;
                try {
                    date = Integer.parseInt(str);
                } catch (NumberFormatException exception) {
                    AppLogger.logErrorWithThrowable("attendance~", exception);
                    continue;
                }
                date--;
                if(date >= 0 && date < DATA_ARR.length) {
                    mDateMap.put(date, DATA_ARR[date]);
                }
            }
            setWorkTimeListStr(json.getString(DUTY_OFF_DUTY_TIME));
            setAddressDataJsonStr(json.getString(PLACES));
            setWifiInfoJsonStr(json.getString(WIFIINFO));
            // Integer division drops the leftover seconds, so a lateRange of 90 reads back as 1
            // minute.
            mLateTime = json.getInt(LATERANGE) / MINUTE_SECOND_CHANGE;
            mAbsenteeismTime = json.getInt(ABSENTEEISMRANGE) / MINUTE_SECOND_CHANGE;
            mIsALlowLate = (json.getInt(ISLATERNAG) == IS_ALLOW);
            mIsAllowAbsenteeism = (json.getInt(ISABSENTEEISMRANGE) == IS_ALLOW);
            mIsAllowOuting = (json.getInt(OUTFLAG) == IS_ALLOW);
            mIsAllowImage = (json.getInt(IMAGEFLAG) == IS_ALLOW);
            mIsForceSelectDepartment = (json.optInt(ADD_TYPE) == IS_ALLOW);
        } catch (JSONException e) {
            AppLogger.logErrorWithThrowable("attendance~", e);
        }
    }

    @Override
    public String toString() {
        // Includes departments and day keys but leaves out members, managers, the creator and the
        // Wi-Fi entries.
        return "AttendanceRuleData{" +
                "mRuleId=" + mRuleId +
                ", mDepartmentList=" + TextUtils.join(",", mDepartmentList) +
                ", mRuleTitle='" + mRuleTitle + '\'' +
                ", mDateMap=" + TextUtils.join(",", mDateMap.keySet())  +
                ", mWorkTimeList=" + getWorkTimeListStr() +
                ", mAddressDataList=" + getAddressDataJsonStr() +
                ", mIsAllowLate=" + mIsALlowLate +
                ", mIsAllowAbsenteeism=" + mIsAllowAbsenteeism +
                ", mLateTime='" + mLateTime + '\'' +
                ", mAbsenteeismTime='" + mAbsenteeismTime + '\'' +
                ", mIsAllowOuting=" + mIsAllowOuting +
                ", mIsAllowImage=" + mIsAllowImage +
                ", mIsForceSelectDepartment=" + mIsForceSelectDepartment +
                '}';
    }

    /**
     * Emits the ascending keys plus one, comma-separated: keys {0, 2, 6} give "1,3,7", and an
     * empty map gives an empty string.
     */
    private String getDataListStr() {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (int date : mDateMap.keySet()) {
            if (!isFirst) {
                builder.append(",");
            } else {
                isFirst = false;
            }
            builder.append(date + 1);
        }
        return builder.toString();
    }

    /**
     * Joins each entry's "to,off" pair with ';', so two default entries give
     * "32400,64800;32400,64800".
     */
    private String getWorkTimeListStr() {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;
        for (WorkTimeData workTimeData : mWorkTimeList) {
            if (!isFirst) {
                builder.append(";");
            } else {
                isFirst = false;
            }
            builder.append(workTimeData.getWorkTime());
        }
        return builder.toString();
    }

    /**
     * An empty string adds nothing. Each ';' part becomes a new WorkTimeData appended to the list,
     * and a part that does not yield two numbers keeps the 32400 and 64800 defaults.
     */
    private void setWorkTimeListStr(String workTimeStr) {
        if (TextUtils.isEmpty(workTimeStr)) {
            return;
        }
        String[] workTimeArray = workTimeStr.split(";");
        for (String workTime : workTimeArray) {
            WorkTimeData workTimeData = new WorkTimeData();
            workTimeData.setWorkTime(workTime);
            mWorkTimeList.add(workTimeData);
        }
    }

    /**
     * Entries go to consecutive array positions from 0 in ascending key order, so gaps in the map
     * keys are closed up.
     */
    private String getAddressDataJsonStr() {
        int i = 0;
        JSONArray jsonArray = new JSONArray();
        for (AttendanceAddressData data : mAddressDataList.values()) {
            try {
                jsonArray.put(i++, data.getAttendanceAddressDataJSONObject());
            } catch (JSONException e) {
                AppLogger.logErrorWithThrowable("attendance~", e);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Uses the same layout as the address array, with each entry reduced to its name and mac.
     */
    private String getWifiInfoJsonStr() {
        int i = 0;
        JSONArray jsonArray = new JSONArray();
        for (AttendanceWifiData.AttendanceWifiChildData data
                : mWifiDataList.values()) {
            try {
                jsonArray.put(i++, data.getAttendanceWifiInfoJSONObject());
            } catch (JSONException e) {
                AppLogger.logErrorWithThrowable("attendance~", e);
            }
        }
        return jsonArray.toString();
    }

    private void setAddressDataJsonStr(String mPlaces) {
        int i = 0;
        List<AttendanceAddressData> attendanceReplyDetailMap =
                getAddressDataByJsonStr(mPlaces);
        for (AttendanceAddressData sad : attendanceReplyDetailMap) {
            mAddressDataList.put(i++, sad);
        }
    }

    private void setWifiInfoJsonStr(String mWifiInfo) {
        int i = 0;
        List<AttendanceWifiData.AttendanceWifiChildData>
                attendanceReplyDetailMap =
                getWifiDataByJsonStr(mWifiInfo);
        for (AttendanceWifiData.AttendanceWifiChildData sad
                : attendanceReplyDetailMap) {
            mWifiDataList.put(i++, sad);
        }
    }

    /**
     * Parses a JSON array text into entries in array order. A parse error ends the loop and
     * returns the entries read so far, or an empty list if the text is not an array. An element
     * whose own fields fail to read is still added, with a null name, rank 100 and no AddressData.
     */
    public static List<AttendanceAddressData> getAddressDataByJsonStr
            (String addressDataJsonStr) {
        List<AttendanceAddressData> attendanceReplyDetailMap
                = new ArrayList<>();
        try {
            JSONArray sales = new JSONArray(addressDataJsonStr);
            for (int i = 0; i < sales.length(); i++) {
                AttendanceAddressData data = new AttendanceAddressData();
                data.setAttendanceAddressDataStr(sales.getJSONObject(i));
                attendanceReplyDetailMap.add(data);
            }
        } catch (JSONException e) {
            AppLogger.logError("attendance~", "AttendanceRuleData," +
                    "getAddressDataByJsonStr, json error");
        }
        return attendanceReplyDetailMap;
    }

    /**
     * Reads name and mac from each element, and a missing key throws and ends the loop, keeping
     * the entries parsed before it. Each new entry starts unchecked with index 0.
     */
    public static List<AttendanceWifiData.AttendanceWifiChildData>
            getWifiDataByJsonStr(@NonNull String wifiDataJsonStr) {
        List<AttendanceWifiData.AttendanceWifiChildData>
                attendanceReplyDetailMap
                = new ArrayList<>();
        try {
            JSONArray sales = new JSONArray(wifiDataJsonStr);
            for (int i = 0; i < sales.length(); i++) {
                JSONObject json = (JSONObject) sales.get(i);
                AttendanceWifiData.AttendanceWifiChildData data
                        = new AttendanceWifiData.AttendanceWifiChildData(json
                        .getString("name"), json.getString("mac"));
                attendanceReplyDetailMap.add(data);
            }
        } catch (JSONException e) {
            AppLogger.logError("attendance~",  "AttendanceRuleData," +
                    "getWifiDataByJsonStr, json error");
        }
        return attendanceReplyDetailMap;
    }
}
