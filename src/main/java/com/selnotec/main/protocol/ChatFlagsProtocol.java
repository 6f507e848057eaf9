/*
 * Sends and receives an object id with a flag word for a group member. sendFlags sets both on the
 * instance returned by getCCProtocol(1328) and sends them. A response decodes the flag bits onto
 * the matching DepartMember and forwards that member through sendPm.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DepartMember;

public class ChatFlagsProtocol extends BaseProtocol {
	public static void sendFlags(CoService service, int id, int extra) {
		ChatFlagsProtocol protocol = (ChatFlagsProtocol) service.getProtocolHandler()
				.getCCProtocol(1328);
		
		protocol.objectId = id;
		protocol.flags = extra;
		
		protocol.send();
	}

	public ChatFlagsProtocol(CoService owner) {
		super(1328, owner);
	}

	private int objectId;
	private int flags;

	@Override
	public boolean onSend(WriteBuffer wb) {
		wb.writeInt(objectId);
		wb.writeInt(flags);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		int id = rb.readInt();
		int extra = rb.readInt();
		DepartMember dm = m_service.getObjectManager().getCoGroup(id);
		dm.setExtra(extra);
		// Bit 0 gives hidden and bit 1 gives manager, so extra = 2 yields hidden false and manager
		// true, and extra = 3 sets both.
		dm.setHidden((byte) ((extra >> 0) & 1) == 1);
		dm.setManager((byte) ((extra >> 1) & 1) == 1);
		m_service.sendPm(dm);
	}
}
