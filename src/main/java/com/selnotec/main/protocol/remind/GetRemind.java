/*
 * Applies one reminder pushed by the server; onSend returns false, so the class only parses
 * incoming data. The reminder found by the leading id is filled in place, and no broadcast
 * follows.
 */
package com.selnotec.main.protocol.remind;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ScheduleInfo;
import com.selnotec.main.protocol.BaseProtocol;

public class GetRemind extends BaseProtocol
{
	public GetRemind(CoService service)
	{
		super(PROTOCOL_ID, service);
	}

	@Override
	public boolean onSend(WriteBuffer wb)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		ScheduleInfo r = m_service.getObjectManager().getFriendBG()
				.getReminder(rb.readInt());
		r.setLevel(rb.readInt());
		r.setMode(rb.readByte());
		r.setRepeatDays(rb.readInt());
		r.setTitle(rb.readUtf8String());
		r.setSummary(rb.readUtf8String());
		r.setLimit(rb.readByte());
		r.setPriority(rb.readShort()) ;

		// The priority short also gives the tag count; each tag is a type byte plus an int id.
		for (int i = 0; i < r.getPriority(); i++)
		{
			r.addTag(ChatTarget.makeHashKey(ScheduleInfo.decodeType(rb.readByte()), rb.readInt()));
		}
		r.setStep(rb.readByte());
		r.setInterval(rb.readByte());
			// Field order differs from AddRemind: here offset comes first, then a string that is
			// read and ignored, then status.
			r.setOffset(rb.readInt());
		// 跳过未使用的字符串字段
		rb.readUtf8String();
		r.setStatus(rb.readInt());
		// The remark is read only for mode 10 and rebuilt from the day for mode 3.
		if(r.getMode() == 10){
			r.setRemark(rb.readUtf8String());
		}
		else if (r.getMode() == 3) {
			r.updateRemarkFromDay();
		}

	}

	public final static int PROTOCOL_ID = 0x554;
}
