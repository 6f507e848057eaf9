/*
 * Extends HeadViewData with display fields and an ordered map of DayViewData entries keyed by day
 * value. getOrCreateDay creates days on demand, using this object's index as their group id. Days
 * can then be looked up, listed, counted, removed or checked against another MonthViewData's days.
 * Name lookups fall back from the custom text to the day's title and then to the inherited label.
 */
package com.selnotec.main.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.misc.HashList;

import java.util.LinkedList;

public class MonthViewData extends HeadViewData {
    private String prefix = "";
    private String displayText = "";
    private String nickname = "";
    private String url = "";
    private boolean flagged = false;
    private int sortOrder = 0;
    /**
     * Package-private so that sharesDayWith can read another instance's map directly; both
     * constructors create it, so it is never null.
     */
    HashList<Integer, DayViewData> dayMap;

    public MonthViewData(int type, int index) {
        super(type, index);
        initDayMap();
    }

    public MonthViewData(String key) {
        super(key);
        initDayMap();
    }

    private void initDayMap() {
        dayMap = new HashList<Integer, DayViewData>();
    }

    /** The member's own page or card address. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // null is stored as "", so getUrl never returns null.
        this.url = url == null ? "" : url;
    }

    /** Hidden from the member lists. */
    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void removeDay(int dayValue) {
        dayMap.remove(dayValue);
    }

    /** The person's digit id: the info's nickname, which his detail shows as his ID (not a name to show). */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    @Nullable
    public DayViewData getDay(int dayValue) {
        return dayMap.get(dayValue);
    }

    @NonNull
    public DayViewData getOrCreateDay(int dayValue) {
        DayViewData data = dayMap.get(dayValue);
        if (data == null) {
            // A new day takes this object's inherited index as its group id, and its number is the
            // key it is stored under.
            data = new DayViewData(index, dayValue);
        }
        dayMap.putLast(dayValue, data);
        return data;
    }

    public boolean hasDay(int dayValue) {
        DayViewData removed = dayMap.remove(dayValue);
        return removed != null;
    }

    @NonNull
    public HashList<Integer, DayViewData> getDayMap() {
        // Returns a copy, so callers can change the result without altering this object's days.
        return dayMap.copy();
    }

    @NonNull
    public HashList<Integer, String> getDayTitles() {
        // Builds a fresh list that maps each day number to its detail title, in map order.
        HashList<Integer, String> dayTitles = new HashList<>();
        for (DayViewData day : dayMap.values()) {
            dayTitles.putLast(day.getDayNumber(), day.getDetailTitle());
        }
        return dayTitles;
    }

    @NonNull
    public LinkedList<Integer> getDayKeys() {
        return dayMap.keys();
    }

    @NonNull
    public LinkedList<DayViewData> getDayValues() {
        return dayMap.values();
    }

    @Nullable
    public DayViewData findDay(int dayId) {
        return dayMap.get(dayId);
    }

    public boolean containsDay(int dayId) {
        return dayMap.containsKey(dayId);
    }

    public int getDayCount() {
        return dayMap.size();
    }

    @Nullable
    public String getDayTitle(int dayId) {
        DayViewData data = dayMap.get(dayId);
        if (data == null) {
            return null;
        }
        return data.getDetailTitle();
    }

    public boolean sharesDayWith(MonthViewData another) {
        if (another == null) {
            return false;
        }
        HashList<Integer, DayViewData> hisDayMap = another.dayMap;
        // Returns true at the first key found in both maps; a null other object, or an empty map
        // on either side, gives false.
        for (Integer dayId : dayMap.keys()) {
            if (hisDayMap.containsKey(dayId)) {
                return true;
            }
        }
        return false;
    }

    public String getDayName(int dayIndex) {
        // Falls back to the label when the day is missing; a found day gives its own title,
        // whereas getDayTitle gives the title of the day's detail.
        DayViewData data = dayMap.get(dayIndex);
        if (data == null) {
            return getLabel();
        }
        return data.getTitle();
    }

    public String getDisplayNameOrDay(int dayIndex) {
        String customText = getCustomText();
        // A non-empty custom text takes priority over any day name.
        if (!TextUtils.isEmpty(customText)) {
            return customText;
        }
        return getDayName(dayIndex);
    }
}
