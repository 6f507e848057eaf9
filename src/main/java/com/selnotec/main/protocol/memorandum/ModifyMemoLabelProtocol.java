/*
 * Renames a memo label on the server and applies the confirmed name locally. sendModifyMemoLabel
 * stores the id and name on the handler's instance before send(). On a zero result, onRespond
 * fetches the local label for the returned id and name, saves it to the label database and sends a
 * label-modified PM.
 */
package com.selnotec.main.protocol.memorandum;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.BaseProtocol;

public class ModifyMemoLabelProtocol extends BaseProtocol
{
	public static void sendModifyMemoLabel(int labelId, String labelName)
	{
		CoService service = CoService.getInstance();
		ModifyMemoLabelProtocol protocol = (ModifyMemoLabelProtocol)service.getProtocolHandler().getCCProtocol(1603);
		protocol.setLabel(labelId, labelName);
		protocol.send();
	}
	
	private int labelId = 0;
	private String labelName = null;
	
	public ModifyMemoLabelProtocol(CoService service)
	{
		super(1603, service);
	}

	/**
	 * onSend writes both values, the id as an int and the name as a UTF-8 string.
	 */
	private void setLabel(int id, String name)
	{
		this.labelId = id;
		this.labelName = name;
	}

	@Override
	public boolean onSend(WriteBuffer sendBuffer)
	{
		sendBuffer.writeInt(labelId);
		sendBuffer.writeUtf8String(labelName);
		
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer recvBuffer)
	{
		// The id and name are read only on success; a non-zero result is only logged, and no PM is
		// sent.
		byte _result = recvBuffer.readByte();
		if(_result == 0)
		{
			LabelItem lab;
			int id = recvBuffer.readInt();
			
			AppLogger.logInfo("NsModMemoLabel labelId=" + id);
			
			String name = recvBuffer.readUtf8String();
			
			//修改标签列表的此项
			MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
			lab = memoBG.getMemoLabel(id, name);
			m_service.getDataManager().getMemorandumLabelDb().saveLabel(lab);
			
			//修改标签页的此项
			MemorandumPM pm = MemorandumPM.genPMModLabel(id, name);
			m_service.sendPm(pm);
		}
		else
		{
			AppLogger.logError("NsModMemoLabel error result=" + _result);
		}
	}
}
