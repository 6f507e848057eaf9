/*
 * Carries the search text, last-business cursor, update time and page size for a business list and
 * writes them into the JSON object passed to setJsonData; reset puts every field back to its
 * initial value.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearchListFilter extends CRMBaseFilter
{
	/**
	 * Must stay non-null, because setJsonData calls getBytes on it; reset restores the empty
	 * string.
	 */
	private String mSearchStr = "";
	private int mLastBusinessID = 0;
	private int mLastUpdateTime = 0;
	private int mPageCount = 20;

	public BusinessSearchListFilter()
	{
		super();
	}

	public String getSearchStr()
	{
		return mSearchStr;
	}

	public void setSearchStr( String searchStr )
	{
		this.mSearchStr = searchStr;
	}

	public void setLastBusinessID( int id )
	{
		this.mLastBusinessID = id;
	}

	public void setLastUpdateTime( int time )
	{
		this.mLastUpdateTime = time;
	}

	public int getPageCount()
	{
		return mPageCount;
	}

	public void setPageCount( int pageCount )
	{
		this.mPageCount = pageCount;
	}

	public void reset()
	{
		mSearchStr = "";
		mLastBusinessID = 0;
		mLastUpdateTime = 0;
		mPageCount = 20;
	}

	@Override
	protected void setJsonData( JSONObject json , BASE64Encoder bytesEncoder ) throws JSONException
	{
		// Uses a new BASE64Encoder and the platform default charset instead of the encoder
		// argument.
		json.put( "search_str" , new BASE64Encoder().encode( mSearchStr.getBytes( ) ) );
		json.put( "last_oppo_id" , mLastBusinessID );
		json.put( "last_update_time" , mLastUpdateTime );
		json.put( "page_count" , mPageCount );
	}
}
