/*
 * Holds a paged query for notice-style entries, made of a type, a date range, a cursor of last id
 * and update time, and a page size, all written into the JSON object passed to setJsonData.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListFilter extends CRMBaseFilter
{

	private int mFilterType = 0;

	private int mLastID = 0;
	private int mLastUpdateTime = 0;
	private int mFilterStartTime = 0;
	private int mFilterEndTime = 0;

	private int mQueryNum = 20;

	public DynamicListFilter()
	{
		super();
	}

	public void setFilterType( int type )
	{
		mFilterType = type;
	}

	public int getFilterType()
	{
		return mFilterType;
	}

	public int getFilterStartTime()
	{
		return mFilterStartTime;
	}

	public int getFilterEndTime()
	{
		return mFilterEndTime;
	}

	public void setFilterStartTime( int time )
	{
		mFilterStartTime = time;
	}

	public void setFilterEndTime( int time )
	{
		mFilterEndTime = time;
	}

	public void setLastID( int id )
	{
		mLastID = id;
	}

	public void setLastUpdateTime( int time )
	{
		mLastUpdateTime = time;
	}

	public void setQueryNum( int num )
	{
		mQueryNum = num;
	}

	/**
	 * Restores every field to its initial value, including the type and date range as well as the
	 * cursor.
	 */
	public void reset()
	{
		mLastID = 0;
		mLastUpdateTime = 0;
		mFilterType = 0;
		mQueryNum = 20;
		mFilterStartTime = 0;
		mFilterEndTime = 0;
	}

	@Override
	protected void setJsonData( JSONObject json , BASE64Encoder bytesEncoder ) throws JSONException
	{
		json.put( "last_notice_id" , mLastID );
		json.put( "last_update_time" , mLastUpdateTime );
		// The page size is kept in mQueryNum but is sent under page_count.
		json.put( "page_count" , mQueryNum );
		json.put( "notice_type" , mFilterType );
		// Start and end times are sent as beg_date and end_date, and are 0 when never set.
		json.put( "beg_date" , mFilterStartTime );
		json.put( "end_date" , mFilterEndTime );
	}
}
