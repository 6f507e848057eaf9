/*
 * Handles server messages about enterprise group membership under protocol 1825 and writes no
 * request body of its own. onRespond takes its sub-command from the buffer rather than from
 * nSubId. It updates the cached enterprise or the current user's item for the region, then posts
 * an EnterpriseProcess message so other parts of the app can react.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.processPM.EnterpriseProcess;

public class GroupMemberOperateProtocol extends RequestProtocol
{

	public GroupMemberOperateProtocol(CoService cs)
	{
		super(1825, cs);
	}

	@Override
	public boolean onRespond(int nSubId, ReadBuffer rb)
	{
		int region;
		byte flag;
		int id_member;
		byte subCmd = rb.readByte();
		switch (subCmd)
		{
		// Sub-command 10 carries a region and one flag for the whole group, 4 carries a single
		// member's flag, and 5 only triggers a fresh user-info request for the current user.
		case 10:
			region = rb.readInt();
			flag = rb.readByte();
			AppLogger.logInfo("multipleEnterprise", "NsCoGroupAllMemberOperate a : "+region+" , "+flag);
			updateMemberFlag(region, flag);
			break;
		case 4:
			region = rb.readInt();
			id_member = rb.readInt();
			flag = rb.readByte();
			AppLogger.logInfo("multipleEnterprise", "NsCoGroupAllMemberOperate 4 : "+region+" , "+id_member+" , "+flag);
			updateMemberState(region, id_member, flag);
			break;
		case 5:
			GetUserInfoProtocol.requestUserInfo(m_service.getSessionState().msgKey, 0);
			break;
		default:
			break;
		}
		return true;
	}

	private void updateMemberState(int region, int id_member, byte typeFlag)
	{
		// Changes for any member other than the logged-in user, matched by session msgKey, are
		// dropped, as is a region the current user has no item for.
		if (id_member != m_service.getSessionState().msgKey)
		{
			return;
		}
		ItemData itemData = m_service.getCurrentUser().getItem(region);
		if (itemData == null)
		{
			return;
		}

		itemData.setTypeFlag(typeFlag);
		// Sub-command 13 reports the member's new flag, passed as the sort type.
		EnterpriseProcess enterpriseProcess = EnterpriseProcess.ofSubCmd(13);
		enterpriseProcess.setRegion(region);
		enterpriseProcess.setSortType(typeFlag);
		CoService.getInstance().sendPm(enterpriseProcess);
	}

	private void updateMemberFlag(int region,byte flag)
	{
		m_service.getObjectManager().getEnterprise(region).setSex(flag);
		// Sub-command 12 carries the group flag as the sort order, after the flag has been stored
		// on the enterprise through setSex.
		EnterpriseProcess pm = EnterpriseProcess.ofSubCmd(12);
		pm.setRegion(region);
		pm.setSortOrder(flag);
		CoService.getInstance().sendPm(pm);
	}

	@Override
	public boolean writeCommandBody(int cmd, WriteBuffer wb)
	{
		return false;
	}
}
