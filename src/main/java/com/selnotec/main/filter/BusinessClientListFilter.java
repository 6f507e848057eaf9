/*
 * Holds the query for a paged client list and writes it into the JSON object passed to
 * setJsonData: a charge id, a cursor of the last client id and last update time, the page size,
 * and the encoded search text.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessClientListFilter extends CRMBaseFilter
{

	/**
	 * No method in this class changes it, so charge_id is always sent as 0.
	 */
	private int mChargeID = 0;

	private int mLastID;

	private int mLastUpdateTime;

	/**
	 * Default page size, sent as page_count.
	 */
	private int mPageCount = 20;

	private String mSearch = null;

	public BusinessClientListFilter()
	{
		super();
	}

	public void setLastID( int lastID )
	{
		this.mLastID = lastID;
	}

	public void setLastUpdateTime( int lastUpdateTime )
	{
		this.mLastUpdateTime = lastUpdateTime;
	}

	/**
	 * @return the mPageCount
	 */
	public int getPageCount()
	{
		return mPageCount;
	}

	/**
	 * @param pageCount the mPageCount to set
	 */
	public void setPageCount( int pageCount )
	{
		this.mPageCount = pageCount;
	}

	/**
	 * @return the mSearch
	 */
	public String getSearch()
	{
		return mSearch;
	}

	/**
	 * @param search the mSearch to set
	 */
	public void setSearch( String search )
	{
		this.mSearch = search;
	}

	@Override
	protected void setJsonData( JSONObject json , BASE64Encoder bytesEncoder ) throws JSONException
	{
		json.put( "charge_id" , mChargeID );
		json.put( "last_custom_id" , mLastID );
		// The search text is sent through CRMDataProtocol.encodeText with the supplied encoder
		// rather than as plain text.
		json.put( "search_str" , CRMDataProtocol.encodeText( mSearch , bytesEncoder ) );
		json.put( "last_update_time" , mLastUpdateTime );
		json.put( "page_count" , mPageCount );
	}

}
