/*
 * Builds the JSON query for a paged contract list from a follower id, a last-contract cursor, the
 * update time, the page size, a sort flag and optional search text. The follower and search keys
 * are written only when they hold a value, so a default filter sends just the cursor, time, page
 * size and reverse.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import android.text.TextUtils;

import com.selnotec.main.protocol.CRMDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractListFilter extends CRMBaseFilter
{

	// 跟进人id
	private int followId;
	// 最后一个合同id
	private int lastContractId;
	// 最后一个合同更新时间
	private int lastUpdateTime;
	// 页数
	private int pageCount = 20;
	// 搜索字符串
	private String searchStr = null;
	private boolean isAscending;

	public int getFollowId()
	{
		return followId;
	}

	public void setFollowId( int followId )
	{
		this.followId = followId;
	}

	public int getLastContractId()
	{
		return lastContractId;
	}

	public void setLastContractId( int lastContractId )
	{
		this.lastContractId = lastContractId;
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

	public String getSearchStr()
	{
		return searchStr;
	}

	public void setSearchStr( String searchStr )
	{
		this.searchStr = searchStr;
	}

	@Override
	protected void setJsonData( JSONObject json , BASE64Encoder bytesEncoder ) throws JSONException
	{
		if( followId != 0 )
		{
			json.put( "follow_id" , followId );
		}
		json.put( "last_contract_id" , lastContractId );
		json.put( "last_update_time" , lastUpdateTime );
		json.put( "page_count" , pageCount );
		// The boolean is written as 1 when true and 0 when false, and it defaults to false.
		json.put( "reverse" , isAscending ? 1 : 0 );
		// Null and empty strings are both skipped; any other text is sent through
		// CRMDataProtocol.encodeText.
		if( !TextUtils.isEmpty( searchStr ) )
			json.put( "search_str" , CRMDataProtocol.encodeText( searchStr , bytesEncoder ) );
	}

}
