/*
 * Sends a memo's index fields (priority, reminder, push flag, title, label ids, topping time) to
 * the server and applies the echoed values to the local memo. Each static sender fills the fields
 * of the instance the protocol handler returns for this command and then calls send(), after which
 * onSend serializes those fields in a fixed order. onRespond reads the reply in the matching
 * order, updates the cached memo and the database, notifies the foreground and always sends a
 * MemorandumPM.
 */
package com.selnotec.main.protocol.memorandum;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.BaseProtocol;

public class ModifyMemoIndexProtocol extends BaseProtocol
{

	private int  memoId;
	private int  priority;
	private int  remindTime;
	private int  toppingTime;
	private boolean remindMe;
	private boolean pushCC;
	/**
	 * True when the change is treated as pending; onSend writes it inverted as the last byte.
	 */
	private boolean indexPending;
	private String title;
	/**
	 * Label ids as one string taken from the memo; the reply carries the same kind of
	 * comma-separated list.
	 */
	private String labelIdListStr;
	/**
	 * Sends the memo's current index fields, but with the priority given by the caller.
	 */
	public static void sendModifyMemoIndex(CoService service, Memorandum memo, int prio)
	{
		ModifyMemoIndexProtocol protocol = (ModifyMemoIndexProtocol) service.getProtocolHandler().getCCProtocol(1593);
		protocol.setMemoId(memo.getMemoId());
		protocol.setPriority(prio);
		protocol.setRemindMe(memo.isRemindMe());
		protocol.setRemindTime(memo.getRemindTime());
		protocol.setPushCC(memo.isPushCC());
		protocol.setTitle(memo.getTitle());
		protocol.setLabelIdListStr(memo.getLabelIdListStr());
		protocol.setToppingTime(memo.getToppingTime());
		protocol.setIndexPending(true);
		protocol.send();
	}

	/**
	 * Sends the memo's index fields with the reminder flag and time replaced by the caller's
	 * values.
	 */
	public static void sendModifyMemoIndex(CoService service, Memorandum memo,
			boolean isRemindMe, int time)
	{
		ModifyMemoIndexProtocol protocol = (ModifyMemoIndexProtocol) service.getProtocolHandler().getCCProtocol(1593);
		protocol.setMemoId(memo.getMemoId());
		protocol.setPriority(memo.getPrio());
		protocol.setRemindMe(isRemindMe);
		protocol.setRemindTime(time);
		protocol.setPushCC(memo.isPushCC());
		protocol.setTitle(memo.getTitle());
		protocol.setLabelIdListStr(memo.getLabelIdListStr());
		protocol.setToppingTime(memo.getToppingTime());
		protocol.setIndexPending(true);
		protocol.send();
	}

	/**
	 * Sends the memo's own fields unchanged; pending is false only when the memo's index state is
	 * 1, and true for any other state.
	 */
	public static void sendModifyMemoIndex(Memorandum memo)
	{
		CoService service = CoService.getInstance();
		ModifyMemoIndexProtocol protocol = (ModifyMemoIndexProtocol) service.getProtocolHandler().getCCProtocol(1593);
		protocol.setMemoId(memo.getMemoId());
		protocol.setPriority(memo.getPrio());
		protocol.setRemindMe(memo.isRemindMe());
		protocol.setRemindTime(memo.getRemindTime());
		protocol.setPushCC(memo.isPushCC());
		protocol.setTitle(memo.getTitle());
		protocol.setLabelIdListStr(memo.getLabelIdListStr());
		protocol.setToppingTime(memo.getToppingTime());
		protocol.setIndexPending(memo.getIndexState() == 1 ? false : true);
		protocol.send();
	}

	public ModifyMemoIndexProtocol(CoService service)
	{
		super(1593, service);
	}

	private void setMemoId(int memoId)
	{
		this.memoId = memoId;
	}

	private void setPriority(int priority)
	{
		this.priority = priority;
	}

	private void setRemindMe(boolean isRemindMe)
	{
		this.remindMe = isRemindMe;
	}

	private void setRemindTime(int remindTime)
	{
		this.remindTime = remindTime;
	}

	private void setPushCC(boolean isPushCC)
	{
		this.pushCC = isPushCC;
	}
	
	private void setIndexPending(boolean isPending)
	{
	  indexPending = isPending;
	}
	
	private void setToppingTime(int topTime)
	{
	  toppingTime = topTime;
	}
	
	private void setLabelIdListStr(String labelList)
	{
	  labelIdListStr = labelList;
	}
	
	private void setTitle(String title)
	{
	  this.title = title;
	}
	
	@Override
	public boolean onSend(WriteBuffer sendBuffer)
	{
	  // Order: int id, priority byte, reminder byte (1 or 0), int remind time, push byte, title,
	  // label string, int topping time, pending byte.
	  sendBuffer.writeInt(memoId);
		// Priority is cast to a byte, so only its low eight bits are sent.
		sendBuffer.writeByte((byte) priority);
		sendBuffer.writeByte((byte) (remindMe ? 1 : 0));
		sendBuffer.writeInt(remindTime);
		sendBuffer.writeByte((byte) (pushCC ? 1 : 0));
		sendBuffer.writeUtf8String(title);
		sendBuffer.writeUtf8String(labelIdListStr);
		sendBuffer.writeInt(toppingTime);
		// Pending is sent as 0 and non-pending as 1.
		sendBuffer.writeByte((byte) (indexPending ? 0 : 1));
		AppLogger.logFatal("richEditText", "NsModMemoProtocol, 0x639, onSend, memoID= " + memoId + ", priority= " + priority
				+ ", isRemindMe= " + remindMe + ", remindTime= " + remindTime + ", isPushCC= " + pushCC
				+ ", title=" + title + ", mLabelIdListStr=" + labelIdListStr + ", mToppingTime=" + toppingTime);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer recvBuffer)
	{
	  byte _result = recvBuffer.readByte();
	  MemorandumPM memoPM = MemorandumPM.getMemoPM(12);
	  memoPM.setMemoNum(1);
	  String logStr = "NsModMemoIndexProtocol, 0x639, onRespond, _result= " + _result;
	  Memorandum memo = null;
		if (_result == 0)
		{
			int id = recvBuffer.readInt();
			memo = m_service.getObjectManager().getMemorandumBG().getMemo(id);
			MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
			// The remaining fields are read only when the memo exists locally; otherwise the rest
			// of the reply is left unread and nothing is saved.
			if (memo != null)
			{
			  memo.setPrio(recvBuffer.readByte());
			  memo.setRemindMe(recvBuffer.readByte() == 0 ? false : true);
			  memo.setRemindTime(recvBuffer.readInt());
			  memo.setIsPushCC(recvBuffer.readByte() == 1);
			  memo.setCreateTime(recvBuffer.readInt());
			  memo.setUpdateTime(recvBuffer.readInt());
			  memo.setTitle(recvBuffer.readUtf8String());
			  String labelListStr = recvBuffer.readUtf8String();
			  // Labels are cleared before the reply's list is applied, so labels missing from the
			  // reply are dropped and an empty string leaves the memo with none. Example: "4,7"
			  // splits into ids "4" and "7".
			  memo.clearLabelList();
			  if(!TextUtils.isEmpty(labelListStr))
				  memoBG.addMemoLabelList(labelListStr.split(","), memo);
			  
			  memo.setToppingTime(recvBuffer.readInt());
			  // Index state 0 marks the memo as matching the server after this reply.
			  memo.setIndexState(0);
			  
			  m_service.getDataManager().getMemorandumDb().saveMemo(memo);
			  
			  memoBG.notifyFGGetMemoInfo(memo);
			  
			  logStr += ", memoId= " + memo.getMemoId() + ", priority= " + memo.getPrio() + ", remindTime= " + memo.getRemindTime()
					  + ", labelListStr= " + labelListStr + ", toppingTime= " + memo.getToppingTime() + ", title= " + memo.getTitle();
			}
		}
		else
		{
			// Any non-zero result reports failure and shows the localized modify-failure text.
			memoPM.setResult(false);
			m_service.sendTextToUi(m_service.getString(R.string.modify_memo_fail));
		}
		AppLogger.logFatal("richEditText", logStr);
		// The PM goes out on every reply, whatever the result.
		m_service.sendPm(memoPM);
	}
}
