/*
 * Sends edits to an existing reminder and relays the server's outcome to the client as a RemindPM
 * built with forSubCmd(3). onSend writes the getDeadline value, mode, repeat days, title, summary,
 * limit, the priority short with that many tag entries, then step, interval, offset, status and
 * remark. onRespond stores the result on the reminder for the returned id. Only on result 0 does
 * it read the updated fields and copy them into the message, which is sent in every case.
 */
package com.selnotec.main.protocol.remind;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ScheduleInfo;
import com.selnotec.main.processPM.RemindPM;
import com.selnotec.main.protocol.BaseProtocol;

public class ModifyRemind extends BaseProtocol
{
	
	public ModifyRemind(CoService service) {
		super(PROTOCOL_ID, service);
	}

	public static void request(CoService service, ScheduleInfo remind)
	{
		ModifyRemind protocol = (ModifyRemind) service.getProtocolHandler().getCCProtocol(PROTOCOL_ID);

		protocol.setRemind(remind);
		protocol.send();
	}

	
	private void setRemind(ScheduleInfo remind) {
		this.remind = remind;
	}
	
	@Override
	public boolean onSend(WriteBuffer wb)
	{
		wb.writeInt(remind.getDeadline());
		wb.writeByte((byte) remind.getMode());
		wb.writeInt(remind.getRepeatDays());
		wb.writeUtf8String(remind.getTitle());
		wb.writeUtf8String(remind.getSummary());
		wb.writeByte((byte) remind.getLimit());
		wb.writeShort(remind.getPriority()) ;
		// The number of tag entries written equals getPriority, which matches the short written
		// just before.
		for(int i = 0; i  < remind.getPriority(); ++ i)
		{
			int []info = ChatTarget.parseHashKey(remind.getTags().get(i)) ;
			
			wb.writeByte((byte) ScheduleInfo.encodeType(info[0]));
			wb.writeInt(info[1]);
		}
		wb.writeByte((byte)remind.getStep());
		wb.writeByte((byte)remind.getInterval());
		wb.writeInt(remind.getOffset());
		wb.writeInt(remind.getStatus());
		wb.writeUtf8String(remind.getRemark()) ;
		return true;
	}

	
	@Override
	public void onRespond(ReadBuffer rb)
	{		
		AppLogger.logInfo("NsRemindMod : modify");
		RemindPM m = RemindPM.forSubCmd(3);
		m.setSize(1) ;
		byte result = rb.readByte();
		
		ScheduleInfo r = m_service.getObjectManager().getFriendBG().getReminder(rb.readInt());
				
		// The result is stored as the reminder's ticket and read back both for the message and for
		// the success check.
		r.setTicket(result);
		m.setResult(0, r.getTicket());
		// The message id comes from getDeadline, the same value the request sent as the reminder's
		// id.
		m.setId(0, r.getDeadline());
		if(r.getTicket() == 0){
			r.setMode(rb.readByte());
			r.setRepeatDays(rb.readInt());
			r.setTitle(rb.readUtf8String());
			r.setSummary(rb.readUtf8String());
			r.setLimit(rb.readByte());
			r.setPriority(rb.readShort()) ;
			for(int i = 0; i  < r.getPriority(); ++ i)
			{
				r.addTag(ChatTarget.makeHashKey(ScheduleInfo.decodeType(rb.readByte()),rb.readInt())) ;
			}
			r.setStep(rb.readByte());
			r.setInterval(rb.readByte());
			r.setOffset(rb.readInt());
			r.setStatus(rb.readInt());
			if(r.getMode() == 10){
				r.setRemark(rb.readUtf8String());
			}
			else if (r.getMode() == 3) {
				r.updateRemarkFromDay();
			}
			m.setLoopType(0,r.getMode());
			m.setTime(0,r.getRepeatDays());
			m.setDetailText(0,r.getTitle());
			m.setTargetNum(0, r.getPriority());
			// The done and push flags are true only when limit or interval is exactly 1.
			m.setDone(0,r.getLimit() == 1);
			// Each tag index up to the priority count is copied as a target hash key.
			for(int i = 0; i < r.getPriority(); ++i)
				m.setTargetHashkey(0,i,r.getTags().get(i));
			
			m.setPush(0,r.getInterval() == 1);
			// NotifyDays gets the remark, which for mode 3 was just rebuilt by
			// updateRemarkFromDay.
			m.setNotifyDays(0, r.getRemark());
		}
		m_service.sendPm(m);
	}
	private ScheduleInfo remind = null;
	
	public final static int PROTOCOL_ID = 0x556;
}
