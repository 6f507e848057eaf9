/*
 * Sends a company-group info command for one group and applies the server's reply to the cached
 * co-group. sendCoGroupInfo fills the instance the protocol handler returns for this code.
 * writeCommandBody then serializes the stored group id, company id and note. onRespond handles
 * sub-command 0x01: on a zero result it renames the co-group and publishes it with sendPm, and on
 * any other result it sends a member query packet.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.RequestProtocol;

public class CoGroupInfoProtocol extends RequestProtocol{

	private int groupId = 0;
	private int comId = 0;
	private String note = "";
	
	public CoGroupInfoProtocol(CoService service) {
		super(1826, service);
	}
	
	/**
	 * All three fields are assigned before sendCommand, because writeCommandBody reads them from
	 * the instance rather than from parameters.
	 */
	public static void sendCoGroupInfo(CoService service, int comId, int groupId, String note){
		CoGroupInfoProtocol ccProtocol = (CoGroupInfoProtocol) service
				.getProtocolHandler().getCCProtocol(1826);
		ccProtocol.setGroupId(groupId);
		ccProtocol.setNote(note);
		
		ObjectManager objectManager = service.getObjectManager();
		objectManager.loadLoginUser(service.getSessionState().msgKey);
		
		ccProtocol.setComId(comId);

		ccProtocol.sendCommand(0x001);
	}

	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	private void setComId(int comId) {
		this.comId = comId;
	}

	private void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean writeCommandBody(int subParam, WriteBuffer wb) {
		// These writes define the body layout: int group id, int company id, then the UTF-8 note.
		wb.writeInt(this.groupId);
		wb.writeInt(this.comId);
		wb.writeUtf8String(this.note);
		
		AppLogger.logInfo("NsCoGroupInfo, onsend, gid="+groupId+", comID="+comId+", note="+note);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		// Only sub-command 0x01 is handled; for any other value, just the sub byte is consumed.
		byte subCmd = rb.readByte();
		switch(subCmd){
		case 0x01:
			byte result = rb.readByte();
			if(result == 0x00){
				// Each read advances the buffer, so these fields must be read in this exact order
				// for the name to land correctly.
				int timeStamp = rb.readInt();
				int gid = rb.readInt();
				int comId = rb.readInt();
				String comName = rb.readUtf8String();
				
				// The co-group is looked up by the gid in the reply, not by the stored groupId
				// field.
				DepartMember company = m_service.getObjectManager().getCoGroup(gid);
				company.setName2(comName);
				m_service.sendPm(company);
			}else{
				// A non-zero result publishes a member query packet of type 27 with flag31
				// cleared, and the co-group is left unchanged.
				ProcessPacket pp = ProcessPacket.createMemberQuery(27);
				pp.setFlag31(false);
				m_service.sendPm(pp);
			}
			break;
		}
	}
}
