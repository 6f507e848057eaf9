/*
 * Holds a mode byte set by setMode and registers no message handlers; clean puts mode back to 1
 * and state back to 0.
 */
package com.selnotec.main.objmgr.background;

import com.selnotec.main.core.CoService;

public class ModeBackground extends BackgroundBase
{
	private byte mode;
	@SuppressWarnings("unused")
	private byte state;
	private CoService coService;

	public ModeBackground(CoService coService)
	{
		super(coService);
		this.coService = coService;
	}
	
	public void setMode(byte mode)
	{		
		this.mode = mode;
	}
	
	@Override
	public void registerActivityMsgHandlers()
	{
	}

	@Override
	public void clean()
	{
		mode = 1;
		state = 0;
	}

}
