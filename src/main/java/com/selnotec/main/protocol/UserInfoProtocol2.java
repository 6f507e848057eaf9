/*
 * Fetches a user's name and two bytes of header data. requestInfoById sends subcommand 1 with only
 * the id, while requestInfo sends subcommand 2 with id, kind and extra. A successful response
 * updates the ItemGroup for the returned kind, one of its items, and the FriendEntry for the user.
 * It then tells the share background that the kind changed.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.ItemEntry;
import com.selnotec.main.objects.ItemGroup;

public class UserInfoProtocol2 extends RequestProtocol {
	public static void requestInfoById(int targetId) {
		UserInfoProtocol2 protocol = (UserInfoProtocol2) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(2185);
		
		protocol.setId(targetId);
		
		protocol.sendCommand(0x01);
	}
	
	public static void requestInfo(int targetId,
			int infoKind, int extra) {
		UserInfoProtocol2 protocol = (UserInfoProtocol2) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(2185);
		
		protocol.setId(targetId);
		protocol.setKind(infoKind);
		protocol.setExtraId(extra);
		
		protocol.sendCommand(0x02);
	}

	public UserInfoProtocol2(CoService owner) {
		super(2185, owner);
	}

	/**
	 * These fields live on the instance from getCCProtocol(2185); kind and extraId keep earlier
	 * values, but subcommand 1 never writes them.
	 */
	private int id;
	private int kind;
	private int extraId = -1;
	
	private void setId(int arg) {
		id = arg;
	}
	
	private void setKind(int arg) {
		kind = arg;
	}

	private void setExtraId(int arg) {
		extraId = arg;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		// A response applies only when the first byte is 1 and the second is 0; every field is
		// read before the second check.
		int result = rb.readByte();

		// user info
		if (result == 0x01) {
			result = rb.readByte();

			int infoKind = rb.readInt();
			int targetId = rb.readInt();
			int versionId = rb.readInt();
			// The same two bytes become both the item image and the friend avatar.
			byte[] header = rb.readBytes(2);
			String userName = rb.readUtf8String();
			
			if (result == 0x00) {
				ItemGroup grp = m_service.getObjectManager().getShareBG().getOrCreateObject(infoKind);
				grp.setSortOrder(versionId);
				ItemEntry itm = grp.getOrCreateItem(2);
				itm.setPosition(targetId);
				itm.setImageFromBytes(header);
				itm.setLabel(userName);
				itm.pushUpdate();
				FriendEntry friend = m_service.getObjectManager().getAccount(targetId);
				friend.setAvatarFromBytes(header);
				friend.setName(userName);
				m_service.getObjectManager().getShareBG().handleObjectUpdate(infoKind);
			}
		}
	}

	@Override
	public boolean writeCommandBody(int subCommand, WriteBuffer wb) {
		switch (subCommand) {
			// user que
			case 0x01: {
				wb.writeInt(id);
			}
			break;
			case 0x02: {
				wb.writeInt(id);
				wb.writeInt(kind);
				wb.writeInt(extraId);
			}
			break;
		}
		// Any other subcommand still returns true, with no body after the subcommand byte.
		return true;
	}
}
