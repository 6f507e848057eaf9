/*
 * Builds the JSON query for a paged payment list from a follower id, a cursor of last payment id
 * and date, a reverse mode, the page size and optional search text. follow_id and search_str are
 * left out when they hold no value; the other four keys are always written.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import android.text.TextUtils;

import com.selnotec.main.protocol.CRMDataProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListFilter extends CRMBaseFilter
{

	// 跟进人id
	private int followId;

	// 最后一个回款id
	private int lastPaybackId;

	// 最后一个回款的日期
	private int lastDate;

	// 查询方式
	private int reverse;

	// 页数
	private int pageCount = 20;

	// 搜索字符串
	private String searchStr;

	public int getFollowId()
	{
		return followId;
	}

	public void setFollowId( int followId )
	{
		this.followId = followId;
	}

	public int getLastPaybackId()
	{
		return lastPaybackId;
	}

	public void setLastPaybackId( int lastPaybackId )
	{
		this.lastPaybackId = lastPaybackId;
	}

	public int getLastDate()
	{
		return lastDate;
	}

	public void setLastDate( int lastDate )
	{
		this.lastDate = lastDate;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public int getReverse()
	{
		return reverse;
	}

	public void setReverse( int reverse )
	{
		this.reverse = reverse;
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
		// A follower id of 0 leaves the key out instead of sending 0.
		if( followId != 0 )
		{
			json.put( "follow_id" , followId );
		}
		json.put( "last_payback_id" , lastPaybackId );
		// The cursor sends the payment date under last_date, not the last_update_time key that the
		// other filters use.
		json.put( "last_date" , lastDate );
		json.put( "page_count" , pageCount );
		json.put( "reverse" , reverse );
		// Null or empty search text is skipped; other text goes through CRMDataProtocol.encodeText
		// with the given encoder.
		if( !TextUtils.isEmpty( searchStr ) )
		{
			json.put( "search_str" , CRMDataProtocol.encodeText( searchStr , bytesEncoder ) );
		}
	}

	public void setPageCount( int pageCount )
	{
		this.pageCount = pageCount;
	}

}
