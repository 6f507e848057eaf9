/*
 * Fetches the contact blacklist and mirrors it into the friend-list background's expanded id set.
 * requestBlackList sends a request with no body, since onSend writes nothing. onRespond reads a
 * short count followed by that many int ids. It then replaces the set's contents and pushes both
 * the set and a full refresh.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.background.FriendListBackground;

import java.util.HashSet;

public class BlackListProtocol extends BaseProtocol
{
	public BlackListProtocol(CoService service)
	{
		super(0x463, service);
	}

	public static void requestBlackList()
	{
		AppLogger.logFatal("debugTest", "NsGetContactBlackList,getContactBlackList");
		CoService.getInstance().getProtocolHandler().getCCProtocol(0x463).send();
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer reader)
	{
		// The login state switches to 3 (finished) before parsing, whatever the response holds.
		m_service.getHandlerRegistry().switchState(3);
		int listCount = reader.readShort();
		StringBuilder sb = new StringBuilder();
		sb.append(listCount);
		sb.append(": ");
		FriendListBackground bg = m_service.getObjectManager().getFriendSpBG();
		HashSet<Integer>	blacklist = bg.getExpandedSpIds();
		// Clearing first makes each response a full replacement, so a count of 0 leaves the set
		// empty.
		blacklist.clear();
		for (int i = 0; i < listCount; i++)
		{
			int key = reader.readInt();
			sb.append(key);
			sb.append(" , ");
			blacklist.add(key);
		}
		AppLogger.logInfo("debugTest", "NsGetContactBlackList, respond: " + sb.toString());
		// Both pushes run only after the loop, so listeners receive the complete set.
		bg.sendExpandedSpIds();
		bg.sendRefreshAll();
		return true;
	}

	@Override
	public boolean onSend(WriteBuffer loBuffer)
	{
		return true;
	}
}
