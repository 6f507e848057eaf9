/*
 * Holds one reminder's repeat rule and its per-day state, and answers whether the rule fires at a
 * given time and how to describe it in text. repeatType (0 none, 1 daily, 2 weekly, 3 monthly, 4
 * yearly) decides how the days list is read: weekday indexes, zero-based days of the month, or
 * month-day codes from WorkTask. isActiveOn applies the start and end limits first and then the
 * match for that type. The static checkValidity tests a proposed time range before it is used,
 * through the binary search in hasValueInRange, which expects days in ascending order. Completed
 * days live in a list created at construction; dayValues and items are created on first use, and
 * dayValues goes back to null once it is emptied.
 */
package com.selnotec.main.viewData;

import android.content.Context;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.task.WorkTask;

/**
 * 提醒的重复数据
 */
public class RemindRepeatData
{
	//id
	private int remindId;
	//到期时间
	private int interval = 0;

	//选中的提醒类型下标
	private int selectedIndex = -1;

	//名称
	private String name = "";

	//标签
	private String label = "";

	//最大提醒频度
	private int maxOccurrences = 0;

	//提醒重复类型：0不重复，1每天，2每周，3每月，4每年
	private int repeatType = 0;

	//重复得日期列表
	private UniqueList<Integer> days = null;

	//生效时间的开始日
	private int startLimit = 0;
	//生效时间的截止日
	private int endLimit = 0;
	//已经有反馈数据的时间列表
	private UniqueList<Integer> completed = null;

	//提醒重复的排序下标
	private int orderIndex = 0;

	//已完成的提醒项目
	private HashList<Integer, UniqueList<Integer>> dayValues = null;

	//分配提醒的项目id列表
	private HashList<Integer, AttachmentInfo> items = null;

	//是否启用
	private boolean enabled = false;

	//是否已关闭
	private boolean dismissed = false;

	//点击要删除的分配项目
	private int pendingIndex;

	/**
	 * completed is created here so the completed-day methods can use it without null checks; days,
	 * dayValues and items stay null until first needed.
	 */
	public RemindRepeatData(int remindId)
	{
		this.remindId = remindId;
		completed = new UniqueList<>();
	}

	/**
	 * 是否已启用
	 * @return 是否已启用
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * 提醒是否已关闭
	 * @return 是否已关闭
	 */
	public boolean isDismissed()
	{
		return dismissed;
	}

	/**
	 * 关闭提醒
	 */
	public void dismiss()
	{
		dismissed = true;
	}

	/**
	 * 启用分配的提醒
	 * @param enabled 是否已启用
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		// Enabling also clears the dismissed flag; disabling leaves it as it was, so a dismissed
		// reminder stays dismissed.
		if(this.enabled)
			dismissed = false;
	}

	/**
	 * 设置重复的间隔时间
	 * @param interval 重复的间隔时间
	 */
	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	/**
	 * 获取重复的间隔时间
	 * @return 重复的间隔时间
	 */
	public int getInterval()
	{
		return interval;
	}

	/**
	 * 获取提醒id
	 * @return 提醒id
	 */
	public int getRemindId()
	{
		return remindId;
	}

	/**
	 * 获取选择的下标
	 * @return 选中的下标
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * 设置选中的下标
	 * @param selectedIndex 下标
	 */
	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 获取名称
	 * @return 名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 获取标签
	 * @return 标签
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * 设置标签
	 * @param label 标签
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * 获取显示名称
	 * @return 显示名称
	 */
	public String getDisplayName()
	{
		// TextUtils.isEmpty is true for null as well, so a null or zero-length name falls back to
		// the label.
		if(TextUtils.isEmpty(name))
			return label;
		return name;
	}

	/**
	 * 设置等待删除的下标
	 * @param pendingIndex 下标
	 */
	public void setPendingIndex(int pendingIndex)
	{
		this.pendingIndex = pendingIndex;
	}

	/**
	 * 获取生效起始日期junix
	 * @return junix日期
	 */
	public int getStartLimit()
	{
		return startLimit;
	}

	/**
	 * 设置生效起始日期
	 * @param startLimit 日期
	 * @return 是否设置成功
	 */
	public boolean setStartLimit(int startLimit)
	{
		// The value is stored as given and true is returned in every case.
		this.startLimit = startLimit;
		return true;
	}

	/**
	 * 获取生效截止日期
	 * @return junix日期
	 */
	public int getEndLimit()
	{
		return endLimit;
	}

	/**
	 * 设置生效截止日期
	 * @param endLimit 日期
	 * @return 是否设置成功
	 */
	public boolean setEndLimit(int endLimit)
	{
		// Zero here is read by isActiveOn as no upper limit.
		this.endLimit = endLimit;
		return true;
	}

	/**
	 * 清空接受者列表
	 */
	public void clearItems()
	{
		if(items != null)
			items.clear();
	}

	/**
	 * 获取接受者数量
	 * @return 接受者数量
	 */
	public int getItemCount()
	{
		if(null != items)
			return items.size();
		return 0;
	}

	/**
	 * 获取指定下标的项目
	 * @param index 下标
	 * @return 成员资料
	 */
	public AttachmentInfo getItem(int index)
	{
		// A negative or too-large index, or an item list not yet created, gives null rather than
		// an exception.
		if(null != items && index >= 0 && items.size() > index)
		{
			return items.getAt(index);
		}
		return null;
	}

	/**
	 * Keeps items ordered by getLength from largest to smallest. The new entry goes before the
	 * first existing item with a smaller length, so it follows any items of equal length. Example:
	 * with lengths 5 and 3, a new length 4 is inserted at index 1, giving 5, 4, 3. partId is the
	 * key that removeItem later uses.
	 */
	public void addItem(int partId, AttachmentInfo attachmentInfo)
	{
		if(null == items)
			items = new HashList<>();
		int i;
		int len = items.size();
		for (i = 0; i < len; ++i)
		{
			AttachmentInfo part = items.getAt(i);
			if(attachmentInfo.getLength() > part.getLength())
				break;
		}
		items.insert(partId, i, attachmentInfo);
	}

	/**
	 * Removes by partId key, not by position; the list object is kept even if it becomes empty.
	 */
	public void removeItem(int partId)
	{
		if(null != items)
		{
			items.remove(partId);
		}
	}

	/**
	 * 获取完成列表
	 * @return 完成列表
	 */
	public UniqueList<Integer> getCompleted()
	{
		// Returns the live list, so changes made by the caller change this object's completed
		// days.
		return completed;
	}

	/**
	 * 获取完成数
	 * @return 完成次数
	 */
	public int getCompletedCount()
	{
		return completed.size();
	}

	/**
	 * 清除完成标记
	 */
	public void clearCompleted()
	{
		completed.clear();
	}


	/**
	 * 检查指定时间是否已完成
	 * @param indexDay junix日期
	 * @return 是否已完成
	 */
	public boolean isCompleted(int indexDay)
	{
		return completed.contains(indexDay);
	}

	/**
	 * 从完成列表中移除指定日期
	 * @param indexDay 移除的日期
	 */
	public void markCompleted(int indexDay)
	{
		// Takes indexDay out of the completed list, so isCompleted then returns false for it.
		completed.remove(indexDay);
	}

	/**
	 * 将指定日期加入完成列表
	 * @param indexDay 加入的日期
	 */
	public void unmarkCompleted(int indexDay)
	{
		// Adds indexDay at the end of the completed list through setCompleted.
		setCompleted(indexDay, false);
	}

	/**
	 * 设置是否重复完成
	 * @param indexDay 重复完成的日期
	 * @param append 是否加在列表头部
	 */
	public void setCompleted(int indexDay, boolean append)
	{
		// append true puts the day at the front and false at the end, which sets the order that
		// getCompleted returns.
		if(append)
			completed.addFirst(indexDay);
		else
			completed.add(indexDay);
	}

	/**
	 * 获取天数对应的值的映射表
	 * @return 天数对应的值的映射表
	 */
	public HashList<Integer, UniqueList<Integer>> getDayValues()
	{
		return dayValues;
	}

	/**
	 * 设置天数对应值的映射表
	 * @param dayValues 数据
	 */
	public void setDayValues(HashList<Integer, UniqueList<Integer>> dayValues)
	{
		this.dayValues = dayValues;
	}

	/**
	 * 更新日期映射值
	 * @param indexDay 日期
	 * @param values 值
	 */
	public void updateDayValues(int indexDay, UniqueList<Integer> values)
	{
		// A null list removes the day's entry; once the map has no entries it is set back to null,
		// so getDayValues returns null rather than an empty map.
		if(values == null)
		{
			if(dayValues != null)
			{
				dayValues.remove(indexDay);
				if(dayValues.size() < 1)
				{
					dayValues = null;
				}
			}
		}
		else
		{
			if(dayValues == null)
			{
				dayValues = new HashList<>();
			}
			dayValues.putLast(indexDay, values);
		}
	}

	/**
	 * 添加对应一天的值
	 * @param indexDay 日期
	 * @param dayValue 值
	 */
	public void addDayValue(int indexDay, int dayValue)
	{
		if(dayValues == null)
		{
			dayValues = new HashList<>();
		}
		// The day's list is created with its first value, so callers need not set it up
		// beforehand.
		UniqueList<Integer> values = dayValues.get(indexDay);
		if(values == null)
		{
			values = new UniqueList<>();
			dayValues.putLast(indexDay, values);
		}
		values.add(dayValue);
	}

	/**
	 * 移除对应一天的值
	 * @param indexDay 日期
	 * @param dayValue 值
	 */
	public void removeDayValue(int indexDay, int dayValue)
	{
		if(dayValues != null)
		{
			UniqueList<Integer> values = dayValues.get(indexDay);
			if(values != null)
			{
				values.remove(dayValue);
				// When the day's last value is removed the day key goes too, and the map itself
				// becomes null when no days remain, matching updateDayValues.
				if(values.size() < 1)
				{
					dayValues.remove(indexDay);
					if(dayValues.size() < 1)
					{
						dayValues = null;
					}
				}
			}
		}
	}

	/**
	 * 获取排序中的序号
	 * @return 序号
	 */
	public int getOrderIndex()
	{
		return orderIndex;
	}

	/**
	 * 设置排序中的序号
	 * @param orderIndex 序号
	 */
	public void setOrderIndex(int orderIndex)
	{
		this.orderIndex = orderIndex;
	}

	/**
	 * 设置特定天对应的重复类型
	 * @param repeatType 重复类型
	 * @param repeatDays 重复日期（星期、天数、月份等）
	 */
	public void setRepeatWithDays(int repeatType, UniqueList<Integer> repeatDays)
	{
		this.repeatType = repeatType;
		// Elements are copied into this object's own list, so later changes to repeatDays do not
		// reach days; a null repeatDays sets days to null.
		if(null != repeatDays)
		{
			if(days == null)
				days = new UniqueList<>();
			else
				days.clear();
			int i;
			int len = repeatDays.size();
			for (i = 0; i < len; ++i)
			{
				days.add(repeatDays.get(i));
			}
		}
		else
		{
			days = null;
		}
	}

	/**
	 * 获取重复提醒天数的列表
	 * @return 重复提醒列表
	 */
	public UniqueList<Integer> getDays()
	{
		return days;
	}

	/**
	 * 获取重复类型
	 * @return 重复类型
	 */
	public int getRepeatType()
	{
		return repeatType;
	}

	/**
	 * 获取最大频度
	 * @return 最大频度
	 */
	public int getMaxOccurrences()
	{
		return maxOccurrences;
	}
	
	/**
	 * 设置最大频度
	 * @param maxOccurrences 最大频度
	 */
	public void setMaxOccurrences(int maxOccurrences)
	{
		this.maxOccurrences = maxOccurrences;
	}

	/**
	 * 指定日期内是否有指定的值
	 * @param indexDay 指定日期
	 * @param dayValue 检查的值
	 * @return 是否有指定的值
	 */
	public boolean containsDayValue(int indexDay, int dayValue)
	{
		if(dayValues != null && dayValues.containsKey(indexDay))
		{
			UniqueList<Integer> values = dayValues.get(indexDay);
			// For repeatType 0, any non-empty list counts as a match whatever dayValue is; for
			// other types each value is cut down with TimeUtil.truncateToDay and compared with
			// dayValue.
			int len = values.size();
			//不重复的情况
			if(repeatType == 0 && len > 0)
				return true;
			for (int i = 0; i < len; ++i)
			{
				if(dayValue == TimeUtil.truncateToDay(values.get(i)))
					return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 转换为重复类型文字
	 * @return  重复文字的数据
	 */
	public String toRepeatText(BaseActivity ctx)
	{
		StringBuilder builder = new StringBuilder();
		// Types 2 to 4 join their entries with a full-width comma and give an empty string when
		// days is null or empty; a type outside 0 to 4 also gives an empty string.
		switch (repeatType)
		{
			case 0:
				builder = new StringBuilder(ctx.getStringRes(R.string.repeat_never));
				break;

			case 1:
				builder = new StringBuilder(ctx.getStringRes(R.string.remind_looptype_per_day));
				break;

			case 2:
				if(days != null && days.size() > 0)
				{
					builder.append(ctx.getStringRes(R.string.remind_looptype_per_week));
					int len = days.size() - 1;
					for (int i = 0; i < len; ++i)
					{
						builder.append(getWeekDayText(ctx, days.get(i)));
						builder.append("，");
					}
					builder.append(getWeekDayText(ctx, days.get(len)));
				}
				break;

			case 3:
				if(days != null && days.size() > 0)
				{
					builder.append(ctx.getStringRes(R.string.remind_looptype_per_month));
					int len = days.size() - 1;
					for (int i = 0; i < len; ++i)
					{
						// Days of the month are stored zero-based, so 1 is added for display:
						// stored days 0 and 14 read as the 1st and the 15th.
						builder.append(days.get(i) + 1);
						builder.append(ctx.getString(R.string.day_of_other_call));
						builder.append("，");
					}
					builder.append(days.get(len) + 1);
					builder.append(ctx.getString(R.string.day_of_other_call));
				}
				break;

			case 4:
				if(days != null && days.size() > 0)
				{
					builder.append(ctx.getStringRes(R.string.remind_looptype_per_year));
					int len = days.size() - 1;
					for (int i = 0; i < len; ++i)
					{
						// Both parts returned by decodeMonthDay are shown plus one, like the
						// monthly case.
						int[] pair = WorkTask.decodeMonthDay(days.get(i));
						builder.append(pair[0] + 1);
						builder.append(ctx.getString(R.string.month));
						builder.append(pair[1] + 1);
						builder.append(ctx.getString(R.string.day));
						builder.append("，");
					}
					int[] monthDay = WorkTask.decodeMonthDay(days.get(len));
					builder.append(monthDay[0] + 1);
					builder.append(ctx.getString(R.string.month));
					builder.append(monthDay[1] + 1);
					builder.append(ctx.getString(R.string.day));
				}
				break;
		}
		return builder.toString();
	}

	/**
	 * Priority 1 maps to the important text; every other value maps to normal.
	 */
	public static String getPriorityText(BaseActivity ctx, int priority)
	{
		String prioText;
		if(priority == 1)
			prioText = ctx.getStringRes(R.string.important);
		else
			prioText = ctx.getStringRes(R.string.normal);

		return prioText;
	}

	/**
	 * Indexes 0 to 6 map to week_day_1 to week_day_7; any other value falls back to week_day_1.
	 */
	public static String getWeekDayText(BaseActivity ctx, int dayIndex)
	{
		switch(dayIndex)
		{
		case 0:
			return ctx.getStringRes(R.string.week_day_1);	
		case 1:
			return ctx.getStringRes(R.string.week_day_2);
		case 2:
			return ctx.getStringRes(R.string.week_day_3);
		case 3:
			return ctx.getStringRes(R.string.week_day_4);
		case 4:
			return ctx.getStringRes(R.string.week_day_5);
		case 5:
			return ctx.getStringRes(R.string.week_day_6);
		case 6:
			return ctx.getStringRes(R.string.week_day_7);
		}
		return ctx.getStringRes(R.string.week_day_1);
	}

	/**
	 * The limits are compared with the value TimeUtil.getWeekdayIndex returns for remindTime, and
	 * an endLimit of 0 means no upper bound. Inside the limits, types 0 and 1 match at any time,
	 * while types 2 to 4 return false when days is null.
	 */
	public boolean isActiveOn(int remindTime)
	{
		int indexDay = TimeUtil.getWeekdayIndex(remindTime);
		if(indexDay >= startLimit && (endLimit == 0 || endLimit >= indexDay))
		{
			int weekDay, day, days;
			int[] dates;
			switch(repeatType)
			{
				case 0:
				case 1:
					return true;

				case 2:
					if(this.days != null)
					{
						weekDay = TimeUtil.getWeekdayIndex(remindTime);
						// days holds the weekday index minus one, the same offset that
						// checkValidity uses.
						return this.days.contains(weekDay - 1);
					}
					break;

				case 3:
					if(this.days != null)
					{
						dates = TimeUtil.toDateFields(remindTime);
						// dates[1] is passed plus one to getDaysInMonth, so toDateFields returns a
						// zero-based month.
						days = TimeUtil.getDaysInMonth(dates[0], dates[1] + 1);
						day = dates[2];
						// On the last day of a short month, later stored days still match. For a
						// 28-day month, day 28 checks stored days 27 to 30, so a reminder set for
						// the 29th, 30th or 31st fires on the 28th.
						if(day < days)
						{
							return this.days.contains(day - 1);
						}
						else if(day == days)//兼容最后一天
						{
							while(day <= 31)
							{
								if(this.days.contains(day - 1))
									return true;
								++day;
							}
						}
					}
					break;

				case 4:
					if(this.days != null)
					{
						dates = TimeUtil.toDateFields(remindTime);
						days = TimeUtil.getDaysInMonth(dates[0], dates[1] + 1);
						day = dates[2];
						// dates[1] == 1 is February as a zero-based month. On its last day the
						// loop also tries day 29, so a 29 February entry fires on 28 February in a
						// non-leap year.
						if(dates[1] == 1 && day >= days)
						{
							while(day <= 29)
							{
								int monthDay = WorkTask.encodeMonthDay(dates[1], day - 1);
								if(this.days.contains(monthDay))
									return true;
								++day;
							}
						}
						else
						{
							int monthDay = WorkTask.encodeMonthDay(dates[1], day - 1);
							return this.days.contains(monthDay);
						}
					}
					break;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the range is accepted, -1 when start is after end, or else a string resource
	 * id for the error. An endTime of 0 or less means no end, so anything passes. Types 0 and 1
	 * pass any ordered range; the other types need a non-empty days list.
	 */
	public static int checkValidity(int startTime, int endTime, int repeatType, UniqueList<Integer> days)
	{
		if(endTime <= 0)
			return 0;
		if(startTime > endTime)
			return -1;
		if(repeatType == 0 || repeatType == 1)
			return 0;
		if(days == null || days.size() < 1)
			return R.string.repeat_times_is_error;
		int len = days.size();
		switch(repeatType)
		{
			case 2:
				//超过一周必定有效
				if(startTime + 604800 <= endTime)
					return 0;
				// Shorter ranges are stepped a day (86400 seconds) at a time, with the same
				// minus-one weekday offset as isActiveOn.
				while(startTime <= endTime)
				{
					int weekDay = TimeUtil.getWeekdayIndex(startTime) - 1;
					if(days.contains(weekDay))
						return 0;
					startTime += 86400;
				}
				if(startTime > endTime)
					return R.string.have_no_valid_time;
				break;

			case 3:
				{
					int[] starts = TimeUtil.toDateFields(startTime), ends = TimeUtil.toDateFields(endTime);
					// One is added to both values so they are in the same one-based terms as the
					// dates they are compared with.
					int maxDay = days.last() + 1, minDay = days.tailElement() + 1;
					//处于同一月的情况
					if(starts[0] == ends[0])
					{
						if(starts[1] == ends[1])
						{
							// Within one month, the search looks for a stored zero-based day
							// between the start day and the end day.
							if(!hasValueInRange(starts[2] - 1, ends[2] - 1, 0, len - 1, days))
								return R.string.have_no_valid_time;
						}
						//相邻月份的情况
						else if(starts[1] + 1 == ends[1])
						{
							// Across adjacent months, the range is rejected when minDay falls
							// before the start day and the end day falls before maxDay. Example:
							// days {14} gives 15 for both; a range from the 20th to the 10th of
							// the next month gives 15 < 20 and 10 < 15, so it is rejected.
							if(minDay < starts[2] && ends[2] < maxDay)
								return R.string.have_no_valid_time;
						}
					}
					//处于相邻年里面的情况（同年里面的相邻月份已处理过了）
					else if(starts[0] + 1 == ends[0] && starts[1] == 11 && ends[1] == 0)
					{
						if(minDay < starts[2] && ends[2] < maxDay)
							return R.string.have_no_valid_time;
					}
				}
				// Spans that cross more than one month boundary fall through here and are
				// accepted.
				break;

			case 4:
				{
					int[] starts = TimeUtil.toDateFields(startTime), ends = TimeUtil.toDateFields(endTime);
					// maxDay holds the encoded start month-day and minDay the encoded end
					// month-day; within one year the search looks for a stored code between them.
					int maxDay = WorkTask.encodeMonthDay(starts[1], starts[2] - 1);
					int minDay = WorkTask.encodeMonthDay(ends[1], ends[2] - 1);
					//处于同一年的情况
					if(starts[0] == ends[0])
					{
						if(!hasValueInRange(maxDay, minDay, 0, len - 1, days))
							return R.string.have_no_valid_time;
					}
					//处于相邻年份的情况
					else if(starts[0] + 1 == ends[0])
					{
						//根据有效月日需小于最后月份，并且最大有效月份需小于最小月份，得出无效的判定
						if(minDay < days.last() && days.tailElement() < maxDay)
							return R.string.have_no_valid_time;
					}
				}
				// Ranges more than one year apart fall through here and are accepted.
				break;
		}
		return 0;
	}

	/**
	 * Recursive binary search over positions start to end of values, which must be in ascending
	 * order. It returns true once a value lies in the inclusive range minVal to maxVal, and false
	 * for an empty or out-of-bounds position range. Example: values 3, 9, 20 with range 5 to 10
	 * checks 9 first and returns true.
	 */
	private static boolean hasValueInRange(int minVal, int maxVal, int start, int end, UniqueList<Integer> values)
	{
		if(end < start || values.size() <= end || start < 0)
			return false;
		int pos = (start + end) / 2;
		int currVal = values.get(pos);
		if(currVal < minVal)
			return hasValueInRange(minVal, maxVal, pos + 1, end, values);
		else if(minVal <= currVal && currVal <= maxVal)
			return true;
		return hasValueInRange(minVal, maxVal, start, pos - 1, values);
	}

	/**
	 * The format string receives name, not getDisplayName, so an empty name is not replaced by the
	 * label.
	 */
	public String getGroupTitle(Context ctx)
	{
		return String.format(ctx.getResources().getString(R.string.work_task_dis_group_title), name);
	}
}
