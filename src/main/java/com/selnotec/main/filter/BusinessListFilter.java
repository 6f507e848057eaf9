/*
 * Adds scope, state, switch and reverse values to the business search filter and writes them after
 * the parent's search and paging keys. Each of the two reset methods clears the parent's state
 * plus a different subset of these fields.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListFilter extends BusinessSearchListFilter
{

	private int mScope = 0;
	private int mState = 0;
	private int mSwitch = 0;
	private int mReverse = 0; // 查询方式

	public BusinessListFilter()
	{
		super();
	}

	public void setScope( int scope )
	{
		this.mScope = scope;
	}

	public void setState( int state )
	{
		this.mState = state;
	}

	public void setSwitch( int s )
	{
		this.mSwitch = s;
	}

	public int getScope()
	{
		return mScope;
	}

	public int getState()
	{
		return mState;
	}

	public int getSwitch()
	{
		return mSwitch;
	}

	public int getReverse()
	{
		return mReverse;
	}

	public void setReverse ( int reverse )
	{
		mReverse = reverse;
	}
	
	/**
	 * Clears the parent's search and cursor fields and reverse, but keeps scope, state and switch.
	 */
	public void resetReverse()
	{
		super.reset();
		mReverse = 0;
	}

	/**
	 * Leaves reverse unchanged, so its value survives a filter reset.
	 */
	public void resetFilter()
	{
		super.reset();
		mScope = 0;
		mState = 0;
		mSwitch = 0;
	}

	@Override
	protected void setJsonData( JSONObject json , BASE64Encoder bytesEncoder ) throws JSONException
	{
		super.setJsonData( json , bytesEncoder );
		json.put( "oppo_scope" , mScope );
		json.put( "oppo_state" , mState );
		json.put( "oppo_switch" , mSwitch );
		json.put( "reverse" , mReverse );
	}
}
