/*
 * Deletes one memo on the server under command 0x0634. sendDelMemo sets the id and sends, and
 * onSend writes it as an int. onRespond builds a type-2 PM for the echoed memo id and deletes the
 * memo locally only on result 0. On any other result it sends a failure text to the UI. The PM is
 * sent in both cases, with its result flag set to whether the result was 0.
 */
package com.selnotec.main.protocol.memorandum;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.BaseProtocol;

public class DelMemoProtocol extends BaseProtocol
{
	/**
	 * Stays -1 until sendDelMemo sets it.
	 */
	private int memoId = -1;

	public DelMemoProtocol(CoService coService)
	{
		super(0x0634, coService);
	}

	public static void sendDelMemo(CoService coservice, int memoID)
	{
		DelMemoProtocol ccProtocol = (DelMemoProtocol) coservice.getProtocolHandler().
				getCCProtocol(0x0634);
		ccProtocol.setMemoId(memoID);

		ccProtocol.send();
	}

	private void setMemoId(int id)
	{
		memoId = id;
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{
		out.writeInt(memoId);
		AppLogger.logFatal("richEditText", "NsDelMemoProtocol, " + "0x634, onSend"
				+ ", memoID= " + memoId);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer)
	{
		byte result = buffer.readByte();
		// The echoed id, not the memoId field, is used for the local delete and the PM.
		int _memoID = buffer.readInt();
		AppLogger.logFatal("richEditText", "NsDelMemoProtocol, " + "0x634, onRespond"
				+ ", result= " + result + ", _memoID= " + _memoID);
		MemorandumPM pm = MemorandumPM.getMemoPM(2);

		pm.setMemoNum(1);
		pm.setMemoID(0, _memoID);
		if (result == 0)
		{
			m_service.getObjectManager().getMemorandumBG().deleteOneMemo(_memoID);
		}
		else
		{
			m_service.sendTextToUi(m_service.getString(R.string.del_memo_fail));
		}
		pm.setResult((result == 0) ? true : false);
		m_service.sendPm(pm);
	}

}
