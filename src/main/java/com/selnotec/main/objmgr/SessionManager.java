/*
 * setOnline stores the flag in a static field shared by every instance. Then, whether the flag is
 * true or false, it sends a group list update, a group login refresh and a group push query.
 */
package com.selnotec.main.objmgr;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.protocol.ContactQueryProtocol;
import com.selnotec.main.protocol.group.GroupLoginProtocol;

public class SessionManager{

	public static boolean online = false;

	private CoService coService = null;

	public SessionManager(CoService co){
		coService = co;
	}

	public void setOnline(boolean b){
		online = b;
		coService.getObjectManager().getGroupBG().sendGroupListUpdate();
		CCProtocolHandler cc = coService.getProtocolHandler();
		GroupLoginProtocol.sendRefresh(cc);
		ContactQueryProtocol.sendQueryGroupPush(cc);
	}

}
