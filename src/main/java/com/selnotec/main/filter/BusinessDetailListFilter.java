/*
 * Describes a paged query on one business opportunity and writes it as a JSON string for five
 * different lists. Each to...String method writes the same opportunity id, company id, update-time
 * cursor and page size, and differs only in the key that holds mLastID. The class is Serializable
 * and does not extend CRMBaseFilter, so no search text or encoder is involved.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetailListFilter implements Serializable
{

	private int mBusinessID;
	private int mCompanyID;
	/**
	 * One cursor field serves all five outputs: the same value is written as last_visit_id,
	 * last_contract_id, last_delivery_id, last_payback_id or last_notice_id, depending on the
	 * method called.
	 */
	private int mLastID;
	private int mLastUpdateTime;
	private int mPageCount = 20;

	public BusinessDetailListFilter()
	{
	}

	/**
	 * The page size stays at the default 20; setPageCount changes it.
	 */
	public BusinessDetailListFilter( int businessID , int companyID , int lastID , int lastUpdateTime )
	{
		this.mBusinessID = businessID;
		this.mCompanyID = companyID;
		this.mLastID = lastID;
		this.mLastUpdateTime = lastUpdateTime;
	}

	public int getBusinessID()
	{
		return mBusinessID;
	}

	public void setBusinessID(int mBusinessID) {
		this.mBusinessID = mBusinessID;
	}

	public int getCompanyID()
	{
		return mCompanyID;
	}

	public void setCompanyID(int mCompanyID) {
		this.mCompanyID = mCompanyID;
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
	 * With business 5, company 2, last id 0 and time 0 this yields oppo_id 5, company_id 2,
	 * last_visit_id 0, last_update_time 0 and page_count 20.
	 */
	public String toFilterVisitJsonString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put( "oppo_id" , mBusinessID );
			json.put( "company_id" , mCompanyID );
			json.put( "last_visit_id" , mLastID );
			json.put( "last_update_time" , mLastUpdateTime );
			json.put( "page_count" , mPageCount );
		}
		catch( JSONException e )
		{
			// A JSONException is only printed, and the string built so far is still returned,
			// which can lack the later keys.
			e.printStackTrace();
		}
		return json.toString();
	}

	public String toFilterContractJsonString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put( "oppo_id" , mBusinessID );
			json.put( "company_id" , mCompanyID );
			json.put( "last_contract_id" , mLastID );
			json.put( "last_update_time" , mLastUpdateTime );
			json.put( "page_count" , mPageCount );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	public String toFilterDeliveryJsonString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put( "oppo_id" , mBusinessID );
			json.put( "company_id" , mCompanyID );
			json.put( "last_delivery_id" , mLastID );
			json.put( "last_update_time" , mLastUpdateTime );
			json.put( "page_count" , mPageCount );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	public String toFilterPayBackJsonString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put( "oppo_id" , mBusinessID );
			json.put( "company_id" , mCompanyID );
			json.put( "last_payback_id" , mLastID );
			json.put( "last_update_time" , mLastUpdateTime );
			json.put( "page_count" , mPageCount );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	public String toFilterBusinessDynamicString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put( "oppo_id" , mBusinessID );
			json.put( "company_id" , mCompanyID );
			json.put( "last_notice_id" , mLastID );
			json.put( "last_update_time" , mLastUpdateTime );
			json.put( "page_count" , mPageCount );
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		return json.toString();
	}
}
