/*
 * Models one reminder: note text, a trigger time in seconds, a loop type, a comma-separated
 * weekday list and the hash keys of its targets. loadFrom fills it from a RemindPM entry. copy and
 * equals let callers detect changes to the settings a user edits. The describe methods turn the
 * loop type and weekdays into display text, using weekday names cached statically. setTime and
 * setLoopType interact: a positive time forces at least a one-off loop type, and a time of zero or
 * less resets it to 0.
 */
package com.selnotec.main.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.RemindPM;

/**
 * 提醒数据模型
 */
public class ReminderData {
     /**
      * -1 is also the id that createEmpty uses.
      */
     private int remindId = -1;
     private String text = ""; // 备注文本
     private int time = 0; // 提醒时间
     private int loopType = 0; // 0,1:不重复;2:每天;3,10:每周指定日;4:每两周;5:每月;6:每年;11:每月最后一天
     private String days = ""; // "1,2,3", 每周的循环日期，1: 周一, 2: 周二以此类推到7: 周日
     private boolean visible = true;
     private UniqueList<String> hotKeys = null;
     /**
      * Set from RemindPM.isDone in loadFrom or by setValid; copy and equals ignore it.
      */
     private boolean valid = false;
     private boolean active = false; // 提醒是否处于开启状态
     private int lastCheckTime = 0; // 上次检测过期的时间
    /**
     * Loaded from resources once, on the first describeDays, and then reused by every instance, so
     * the names keep the language of the first activity that loaded them.
     */
    private static String[] weekDayNames = null;    // 星期名称
    public ReminderData(int remindId) {
        this.remindId = remindId;
        hotKeys = new UniqueList<String>();
    }

    private static void loadWeekDayNames(BaseActivity activity) {
        if (weekDayNames != null)
            return;

        // Index n - 1 holds the week_day_n string, so day number n from parseDays maps to index n
        // - 1.
        weekDayNames = new String[7];
        weekDayNames[0] = activity.getString(R.string.week_day_1);
        weekDayNames[1] = activity.getString(R.string.week_day_2);
        weekDayNames[2] = activity.getString(R.string.week_day_3);
        weekDayNames[3] = activity.getString(R.string.week_day_4);
        weekDayNames[4] = activity.getString(R.string.week_day_5);
        weekDayNames[5] = activity.getString(R.string.week_day_6);
        weekDayNames[6] = activity.getString(R.string.week_day_7);
    }

    @Override
    public String toString() {
        return "[" + remindId + ", " + "time=" + time + ", loopType=" + loopType + ", days=" + days + ", text=" + text + ", hks=" + StringUtils.stringListToString(hotKeys) + "]";
    }

    public void loadFrom(int position, @Nullable RemindPM remind) {
        if (null == remind) return;
        setText(remind.getDetailText(position));
        // The loop type is set before the time because setTime adjusts it, turning it to 0 when
        // the time is 0 or less.
        setLoopType(remind.getLoopType(position));
        setTime(remind.getTime(position));
        // active follows the stored time after setTime, so a zero time means inactive.
        setActive(time != 0);
        setVisible(remind.isPush(position));
        setDays(remind.getNotifyDays(position));

        // Clearing first makes a reload replace the targets rather than add to them.
        hotKeys.clear();
        for (int i = 0; i < remind.getTargetNum(position); ++i) {
            String key = remind.getTargetHashkey(position, i);
            hotKeys.add(key);
        }

        valid = remind.isDone(position);
    }

    @Override
    public boolean equals(Object o) {
        // Only settings are compared: id, visibility and validity are ignored, time counts only
        // while active, and days count only for loop type 10. For example, two active weekly
        // reminders of type 3 with different days are equal.
        if (null != o && o instanceof ReminderData) {
            ReminderData other = (ReminderData) o;
            if (!text.equals(other.text))
                return false;
            if (active != other.active)
                return false;
            if (active && time != other.time)
                return false;
            if (loopType != other.loopType)
                return false;
            if (loopType == 10 && !days.equals(other.days))
                return false;
            if (hotKeys.size() != other.hotKeys.size())
                return false;
            // Targets are compared by size and membership, so the same keys in another order are
            // equal.
            for (int i = 0; i < hotKeys.size(); ++i) {
                if (!other.hotKeys.contains(hotKeys.get(i)))
                    return false;
            }
            return true;
        }
        // Any other object falls back to identity comparison from Object.
        return super.equals(o);
    }

    public static ReminderData createEmpty() {
        // time 0 and loop type 0 come from the field defaults, since setTime is not called.
        ReminderData reminder = new ReminderData(-1);
        reminder.setText("");
        reminder.setActive(false);
        reminder.setVisible(false);

        return reminder;
    }

    public ReminderData copy() {
        ReminderData copy = new ReminderData(remindId);
        // Fields are copied directly, bypassing the setters, so loopType and time stay exactly as
        // they are; valid and lastCheckTime keep their defaults in the copy.
        copy.text = text;
        copy.active = active;
        copy.time = time;
        copy.loopType = loopType;
        copy.days = days;
        copy.visible = visible;
        // setHotKeys adds the keys to the copy's own list, so later edits to either list do not
        // affect the other.
        copy.setHotKeys(hotKeys);
        return copy;
    }

    /**
     * 获取提醒id
     * */
    public int getRemindId() {
        return remindId;
    }

    /**
     * 设置备注
     * */
    public void setText(@Nullable String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * 获取备注文本
     * */
    public String getText() {
        return this.text;
    }

    /**
     * 设置提醒是否开启状态
     * */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * 是否处于开启状态
     * */
    public boolean isActive() {
        return active;
    }

    public void setTime(int time) {
        // A time above 0 turns loopType 0 into 1 and keeps any other type; a time of 0 or below
        // sets loopType to 0.
        if (time > 0) {
            if (loopType == 0) {
                loopType = 1;
            }
        } else {
            this.loopType = 0;
        }
        // The timestamp is split into TimeUtil date fields, field 5 is cleared and the time is
        // rebuilt, so times differing only in that field store the same value; this also runs for
        // a time of 0 or less.
        int[] dateFields = TimeUtil.toDateFields(time);
        dateFields[5] = 0;
        this.time = TimeUtil.fromDateFields(dateFields);
    }

    /**
     * 获取提醒时间
     * */
    public int getTime() {
        return time;
    }

    /**
     * 设置循环类型，小于1时按1处理
     * */
    public void setLoopType(int loopType) {
        this.loopType = loopType < 1 ? 1 : loopType;
    }

    /**
     * 返回循环类型
     * */
    public int getLoopType() {
        return loopType;
    }

    /**
     * 循环类型描述
     * */
    public String describeLoopType(@NonNull BaseActivity activity) {
        switch (loopType) {
            // Types 0 and 1 both read as not repeating, types 3 and 10 both list the weekdays, and
            // any unknown type gives an empty string.
            case 0: // loopType = 0，等于1的时候也要显示不重复
                  return activity.getStringRes(R.string.remind_looptype_never);
           case 1: // 不重复
                return activity.getStringRes(R.string.remind_looptype_never);
           case 2: // 每天
                  return activity.getStringRes(R.string.remind_looptype_per_day);
            case 3: // 每周
                   return this.describeDays(activity);
           case 10:  // 每周指定日
                  return this.describeDays(activity);
            case 4: // 两周
                  return activity.getStringRes(R.string.remind_looptype_per_two_week);
           case 5: // 每月
                  return activity.getStringRes(R.string.remind_looptype_per_month);
            case 6: // 每年
                  return activity.getStringRes(R.string.remind_looptype_per_year);
            case 11: //"每月最后一天";
                  return activity.getStringRes(R.string.remind_looptype_last_day_per_month);
            default:
                   return  "";
         }

    }

    /**
     * 可见性设置
     * */
    private void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 提醒内容是否有效
     * */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * 设置每周提醒日
     * */
    public void setDays(@Nullable String days) {
        this.days = days == null ? "" : days;
    }

    public String getDays() {
        return days;
    }

    public static int[] parseDays(@Nullable String days) {
        if (TextUtils.isEmpty(days))
            return new int[0];

        // "1,3,9" gives [1, 3] because 9 is outside 1 to 7; items keep the order they have in the
        // string.
        String[] items = days.split(",");

        try {
            UniqueList<Integer> dayList = new UniqueList<Integer>();
            for (int i = 0; i < items.length; ++i) {
                int day = Integer.parseInt(items[i]);
                if(day < 1 || day > 7) {
                    continue;
                }
                dayList.add(day);
            }

            int[] result = new int[dayList.size()];
            for (int i = 0; i < dayList.size(); ++i)
                result[i] = dayList.get(i);

            return result;
        } catch (Exception e) {
        }

        // Any item that is not a plain integer, such as " 2" with a space, throws and empties the
        // whole result rather than skipping only that item.
        return new int[0];
    }

    /**
     * Reverse of parseDays: {2, 8, 5} gives "2,5", and null, empty or all out-of-range input gives
     * "".
     */
    public static String formatDays(int[] days) {
        if (null == days)
            return "";

        UniqueList<Integer> dayList = new UniqueList<Integer>();
        for (int i = 0; i < days.length; ++i) {
            if (days[i] < 1 || days[i] > 7)
                continue;
            dayList.add(days[i]);
        }

        if (dayList.size() <= 0)
            return "";

        StringBuilder sb = new StringBuilder("" + dayList.get(0));
        for (int i = 1; i < dayList.size(); ++i)
            sb.append(",").append(dayList.get(i));

        return sb.toString();
    }

    /**
     * 提醒日描述
     * */
    public String describeDays(@NonNull BaseActivity activity) {
        if (null == weekDayNames)
            loadWeekDayNames(activity);

        // parseDays() only returns values 1..7, so dayNumbers[i] - 1 is always a valid index.
        // For example, "1,3" gives the prefix, Monday's name, "、" and Wednesday's name.
        int[] dayNumbers = parseDays(days);
        if (null == dayNumbers || dayNumbers.length == 0)
            return "";

        StringBuilder sb = new StringBuilder(activity.getStringRes(R.string.per_week_prefix) + weekDayNames[dayNumbers[0] - 1]);
        for (int i = 1; i < dayNumbers.length; ++i) {
            sb.append("、").append(weekDayNames[dayNumbers[i] - 1]);
        }

        return sb.toString();
    }

    /**
     * 设置目标hashkey列表
     * */
    public void setHotKeys(@Nullable UniqueList<String> ll) {
        // The list is cleared before copying, so a null argument leaves the reminder with no
        // targets; entries are added one by one, so the argument's list itself is not kept.
        hotKeys.clear();
        if (null == ll)
            return;

        for(String e : ll.toList()) {
            hotKeys.add(e);
        }
    }

    /**
     * 获取目标hashkey列表
     * */
    public UniqueList<String> getHotKeys() {
        // This is the live list; changes made through it change this reminder and its equals
        // result.
        return hotKeys;
    }

    /**
     * 是否有备注文本
     * */
    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    /**
     * 提醒是否过期，只有活动状态是只执行一次的提醒才能过期
     * */
    public boolean isOverdue() {
        // Type 0 and repeating types never count as overdue, so an active type 2 reminder in the
        // past is not overdue.
        return active && loopType == 1 && time < TimeUtil.getElapsedSeconds();
    }

    /**
     * 获取上次检测过期的时间
     * */
    public int getLastCheckTime() {
        // Returns 0 until updateLastCheckTime is first called.
        return lastCheckTime;
    }

    /**
     * 更新上次检测过期的时间
     * */
    public void updateLastCheckTime() {
        lastCheckTime = TimeUtil.getElapsedSeconds();
    }
}
