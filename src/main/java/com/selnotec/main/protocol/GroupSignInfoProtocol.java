/*
 * Requests a group's sign-in record, writing the sign id, group id and status as three ints in
 * that order. On result 0 the response holds two uid lists, each prefixed by a short count: signed
 * members first, then members not signed. Both lists, with the group id and the sign-info id, go
 * to the netdisk background's updateGroupSignInfo. Any other result is only logged.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class GroupSignInfoProtocol extends BaseProtocol
{
	private int signId = -1;
	private int groupId = -1;
	private int signStatus = 0;

	public GroupSignInfoProtocol(CoService service)
	{
		super(0x787, service);
	}

	/**
	 *请求签到信息
	 * @param groupId 群号
	 * @param signId 签到号
	 * @param signStatus 签到状态
	 */
	public static void requestSignInfo(int groupId, int signId, int signStatus)
	{
		GroupSignInfoProtocol ccProtocol = (GroupSignInfoProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x787);
		ccProtocol.groupId = groupId;
		ccProtocol.signId = signId;
		ccProtocol.signStatus = signStatus;
		ccProtocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer writer)
	{
		writer.writeInt(signId);
		writer.writeInt(groupId);
		writer.writeInt(signStatus);
		return true;
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer reader)
	{
		byte result = reader.readByte();
		int gid = reader.readInt();
		// The group id and sign-info id are read before the result is checked, so they are
		// consumed even on failure.
		int signedInfoId = reader.readInt();
		if (result == 0){
			int signNum = reader.readShort();
			// Each count sizes its array exactly, and a zero count gives an empty array. A count
			// of 3 reads 3 ints, or 12 bytes.
			int[] signed = new int[signNum];
			for (int i = 0; i < signNum; i++)
			{
				int uid = reader.readInt();
				signed[i] = uid;
			}

			int notSignNum = reader.readShort();
			int[] notSigned = new int[notSignNum];
			for (int i = 0; i < notSignNum; i++)
			{
				int uid = reader.readInt();
				notSigned[i] = uid;
			}
			AppLogger.logInfo("sign~","NsGetGroupSignInfo, SignNum:" + signNum + ",notSignNum:" + notSignNum + " , " + signedInfoId);
			m_service.getObjectManager().getNetdiskBG().updateGroupSignInfo(gid, signedInfoId, signed, notSigned);
		}else {
			AppLogger.logError("sign~","NsGetGroupSignInfo,respond,fail: " + result);
		}

		return true;
	}
}
