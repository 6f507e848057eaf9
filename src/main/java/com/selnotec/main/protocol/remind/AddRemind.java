/*
 * Creates a reminder on the server and records the created entry locally. request stores the
 * ScheduleInfo on the shared instance, and onSend writes its kind, level, mode, repeat days,
 * title, summary, a priority short, the tag entries, step, interval, status, offset and remark.
 * When the result is 0, onRespond fills the reminder found by the returned id and broadcasts it.
 * Otherwise it reports the kind together with the failure code.
 */
package com.selnotec.main.protocol.remind;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ScheduleInfo;
import com.selnotec.main.protocol.BaseProtocol;

public class AddRemind extends BaseProtocol
{
	public static void request(CoService service, ScheduleInfo remind)
	{
		AddRemind protocol = (AddRemind) service.getProtocolHandler().getCCProtocol(PROTOCOL_ID);
		protocol.setRemind(remind);
		protocol.send();
	}

	public AddRemind(CoService service)
	{
		super(PROTOCOL_ID, service);
	}


	@Override
	public boolean onSend(WriteBuffer wb)
	{
		AppLogger.logInfo("发送协议 ：0x1363");
		wb.writeInt(remind.getKind());
		wb.writeInt(remind.getLevel());
		wb.writeByte((byte) remind.getMode());
		wb.writeInt(remind.getRepeatDays());
		wb.writeUtf8String(remind.getTitle());
		wb.writeUtf8String(remind.getSummary());
		wb.writeShort(remind.getPriority()) ;
		// Each tag is a hash key that ChatTarget.parseHashKey splits into a type and an id; the
		// type is re-encoded into one byte and the id is written as an int.
		for (int i = 0; i < remind.getTags().size(); ++i)
		{
			int[] info = ChatTarget.parseHashKey(remind.getTags().get(i));

			wb.writeByte((byte) ScheduleInfo.encodeType(info[0]));
			wb.writeInt(info[1]);
			AppLogger.logInfo("测试, type=" + ScheduleInfo.encodeType(info[0])
					+ ", id=" + info[1]);
		}
		wb.writeByte((byte) remind.getStep());
		wb.writeByte((byte) remind.getInterval());
		AppLogger.logInfo("测试, push=" + remind.getInterval() + ", remindOther=" + remind.getStep() );
		wb.writeInt(remind.getStatus());
		wb.writeInt(remind.getOffset());
	    wb.writeUtf8String(remind.getRemark()) ;
		return true;
	}

	
	@Override
	public void onRespond(ReadBuffer rb)
	{
		int kind = rb.readInt();
		byte result = rb.readByte() ;
		// The reply always starts with kind and result; the other fields exist only on success, so
		// they are read only inside this branch.
		if(result == 0){
			ScheduleInfo r = m_service.getObjectManager().getFriendBG()
					.getReminder(rb.readInt());
			r.setKind(kind);
			r.setTicket(result);
			r.setLevel(rb.readInt());
			
			r.setMode(rb.readByte());
			r.setRepeatDays(rb.readInt());
			r.setTitle(rb.readUtf8String());
			r.setSummary(rb.readUtf8String());
			r.setPriority(rb.readShort()) ;
	
			// The short stored as priority also gives the number of tag entries that follow; each
			// is a type byte and an int id, rebuilt into a hash key.
			for (int i = 0; i < r.getPriority(); i++)
			{
				r.addTag(ChatTarget.makeHashKey(ScheduleInfo.decodeType(rb.readByte()), rb.readInt()));
			}
			r.setStep(rb.readByte());
			r.setInterval(rb.readByte());
			r.setStatus(rb.readInt());
			r.setOffset(rb.readInt());
			// The remark is on the wire only for mode 10; for mode 3 it is derived by
			// updateRemarkFromDay, and any other mode leaves it as it was.
			if(r.getMode() == 10){
				r.setRemark(rb.readUtf8String());
			}
			else if (r.getMode() == 3) {
				r.updateRemarkFromDay();
			}
			m_service.getObjectManager().getFriendBG().sendAddedReminder();
		
		} 
		else
			m_service.getObjectManager().getFriendBG().sendReminderStatus(kind,result) ;
	}
	private void setRemind(ScheduleInfo remind)
	{
		this.remind = remind;
	}

	private ScheduleInfo remind = null;

	public final static int PROTOCOL_ID = 0x553;
}
