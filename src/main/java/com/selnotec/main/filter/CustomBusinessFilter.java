/*
 * Holds a paged query for the opportunities of one customer and turns it into a JSON string on
 * request. It is Serializable and does not extend CRMBaseFilter; every field is written as given,
 * with no encoding and no keys left out.
 */
package com.selnotec.main.filter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBusinessFilter implements Serializable
{

	private int enterpriseId;
	private int customId;
	private int lastOppoId;
	private int lastUpdateTime;
	private int pageCount = 20;
	private int reverse = 0;

	public int getEnterpriseId()
	{
		return enterpriseId;
	}

	public void setEnterpriseId( int enterpriseId )
	{
		this.enterpriseId = enterpriseId;
	}

	public int getCustomId()
	{
		return customId;
	}

	public void setCustomId( int customId )
	{
		this.customId = customId;
	}

	public int getLastOppoId()
	{
		return lastOppoId;
	}

	public void setLastOppoId( int lastOppoId )
	{
		this.lastOppoId = lastOppoId;
	}

	public int getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setLastUpdateTime( int lastUpdateTime )
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public void setPageCount( int pageCount )
	{
		this.pageCount = pageCount;
	}

	public int getReverse()
	{
		return reverse;
	}

	public void setReverse( int reverse )
	{
		this.reverse = reverse;
	}

	/**
	 * Any JSONException from put reaches the caller. With customId 7 and the other fields at their
	 * defaults this writes company_id 0, custom_id 7, last_oppo_id 0, last_update_time 0,
	 * page_count 20 and reverse 0.
	 */
	public String toJsonString() throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put( "company_id" , enterpriseId );
		json.put( "custom_id" , customId );
		json.put( "last_oppo_id" , lastOppoId );
		json.put( "last_update_time" , lastUpdateTime );
		json.put( "page_count" , pageCount );
		json.put( "reverse" , reverse );

		return json.toString();
	}
}
