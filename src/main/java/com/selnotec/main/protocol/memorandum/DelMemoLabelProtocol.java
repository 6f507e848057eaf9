/*
 * Deletes one memo label on the server under command 0x0644. sendDelLabel sets the id and sends,
 * and onSend writes it as an int. On result 0, onRespond removes the label from MemorandumBG using
 * the id the server echoes back. It then pushes an index update for each memo that had the label
 * and notifies the foreground. Any other result is only logged.
 */
package com.selnotec.main.protocol.memorandum;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.Iterator;
import java.util.Set;

public class DelMemoLabelProtocol extends BaseProtocol
{
	private int labelId = 0;

	public DelMemoLabelProtocol(CoService coService)
	{
		super(0x0644, coService);
	}

	private void setLabelId(int labId)
	{
		labelId = labId;
	}

	public static void sendDelLabel(int id)
	{
		DelMemoLabelProtocol ccProtocol = (DelMemoLabelProtocol) CoService.getInstance().getProtocolHandler().
				getCCProtocol(0x0644);
		ccProtocol.setLabelId(id);

		ccProtocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{
		out.writeInt(labelId);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer)
	{
		byte result = buffer.readByte();
		// The echoed id, not the labelId field, drives the deletion below.
		int labId = buffer.readInt();

		String infoStr = "NsDelMemoLabel onRespond result=" + result;
		if (result == 0)
		{
			MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
			// deleteLabel returns the ids of memos that carried the label; each one gets
			// sendNsModIndexAndSaveDB with mode 2.
			Set<Integer> memoIds = memoBG.deleteLabel(labId);
			infoStr += ", labelId=" + labId;

			Iterator<Integer> idIterator = memoIds.iterator();
			while (idIterator.hasNext())
			{
				int memoId = idIterator.next();
				memoBG.sendNsModIndexAndSaveDB(memoId, 2);
			}

			// The foreground is asked to refetch memo info only when some memo was affected; the
			// label-deleted notice goes out on every success.
			if (memoIds.size() > 0)
				memoBG.notifyFGGetMemoInfo(memoIds);

			memoBG.notifyFGDeleteLabel(labId);
		}

		AppLogger.logInfo("richEditText", infoStr);
	}

}
