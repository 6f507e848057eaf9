/*
 * Shows the seven weekday names, Monday first, each with a check icon driven by a parallel boolean
 * array. The names are loaded once into a static array from the first activity's resources and are
 * shared by later instances. Callers toggle days by position, read or replace the whole array, and
 * ask whether any day is checked. Replacing the array or toggling a day calls
 * notifyDataSetChanged, so visible rows redraw.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

/**
 * 提醒循环日期数据适配器
 *
 */
public class WeekdaySelectAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private boolean[] checkedStates;						// 选择状态
	private LayoutInflater inflater;
	
	// 星期数据
	private static String[] weekdayNames;

	/**
	 * Fills the static name cache only on the first call; later calls, even from other activities,
	 * keep the strings loaded first.
	 */
	private static void loadWeekdayNames(BaseActivity activity)
	{
		if(weekdayNames != null)
		{
			return;
		}

		// Index order is Monday at 0 through Sunday at 6, and the check array follows the same
		// positions.
		weekdayNames = new String[7];

		weekdayNames[0] = activity.getString(R.string.monday);
		weekdayNames[1] = activity.getString(R.string.tuesday);
		weekdayNames[2] = activity.getString(R.string.wednesday);
		weekdayNames[3] = activity.getString(R.string.thursday);
		weekdayNames[4] = activity.getString(R.string.friday);
		weekdayNames[5] = activity.getString(R.string.saturday);
		weekdayNames[6] = activity.getString(R.string.sunday);
	}

	public WeekdaySelectAdapter(final BaseActivity activity)
	{
		this.activity = activity;
		inflater = this.activity.getLayoutInflater();

		loadWeekdayNames(this.activity);

		// Starts with seven false entries, so a new adapter has no day checked.
		checkedStates = new boolean[weekdayNames.length];
	}
	
	/**
	 * 设置选择状态
	 * 
	 * @param newData	new data set
	 */
	public void setCheckedStates(boolean[] newData)
	{
		// The array is kept as given, not copied. getView indexes it by position, so it needs at
		// least seven entries.
		checkedStates = newData;
		notifyDataSetChanged();
	}
	
	/**
	 * 选择/取消选择 一天
	 * 
	 * @param position	需要设置的日期
	 */
	public void toggleDay(int position)
	{
		// Position runs from 0 for Monday to 6 for Sunday; an index outside that range throws
		// ArrayIndexOutOfBoundsException.
		checkedStates[position] = !checkedStates[position];
		notifyDataSetChanged();
	}
	
	/**
	 * 获得 日期选择状态
	 * 
	 * @return array of booleans
	 */
	public boolean[] getCheckedStates()
	{
		// Returns the live array itself, so changes made by the caller show in the rows after the
		// next notifyDataSetChanged.
		return checkedStates;
	}
	
	/**
	 * 是否有日期被选中
	 * 
	 * @return boolean
	 */
	public boolean hasCheckedDay()
	{
		// Example: only Saturday (index 5) set returns true when it reaches index 5; all false
		// returns false.
		for(boolean state : checkedStates)
		{
			if(state)
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int getCount()
	{
		return weekdayNames.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return weekdayNames[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WeekdayViewHolder h;
		if(convertView == null)
		{
			// Rows are recycled by storing the holder as the view tag and reading it back for a
			// reused view.
			convertView = inflater.inflate(R.layout.remind_day_item, null);
			
			h = new WeekdayViewHolder(convertView);
			
			convertView.setTag(h);
		}
		else
		{
			h = (WeekdayViewHolder)convertView.getTag();
		}

		h.bind(weekdayNames[position], checkedStates[position]);
		return convertView;
	}
	
	// remind day data holder
	class WeekdayViewHolder
	{
		private TextView nameText;
		private ImageView checkIcon;
		
		WeekdayViewHolder(View itemView)
		{
			// The name label is looked up by the support library's text id, not an app resource
			// id.
			nameText = itemView.findViewById(android.support.v4.R.id.text);
			
			checkIcon = itemView.findViewById(R.id.select);
		}
		
		void bind(String weekdayName, boolean checkedState)
		{
			nameText.setText(weekdayName);
			if(checkedState)
			{
				checkIcon.setImageResource(R.drawable.photo_item_selected);
			}
			else
			{
				checkIcon.setImageResource(R.drawable.photo_item_unselected);
			}
		}
	}
}
