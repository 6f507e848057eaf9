/*
 * Uploads one new memo under command 0x0633 and, on success, replaces the temporary local memo
 * with the server's copy. sendAddMemo stores the memo and its chat message on the instance and
 * sends. onSend records the temporary id, then writes the content, image URLs, reminder, title,
 * labels and counts. onRespond reads the temporary and server ids, deletes the temporary memo and
 * fills the memo for the server id from the reply. It rebuilds that memo's parsed content, saves
 * it in memory and the database, and sends a PM to the foreground. On failure it sends a failed PM
 * and a text to the UI.
 */
package com.selnotec.main.protocol.memorandum;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.BaseProtocol;

public class AddMemoProtocol extends BaseProtocol
{
	/**
	 * Memo and message are set by sendAddMemo and read only by onSend.
	 */
	private Memorandum memo = null;
	private ChatMessage chatMsg = null;

	/**
	 * Temporary ids of memos sent from this instance; onRespond uses them to mark a reply as this
	 * client's own add. Created on first send.
	 */
	private UniqueList<Integer> ccAddMemoIds = null;

	public AddMemoProtocol(CoService coService)
	{
		super(0x0633, coService);
	}

	private void setMemo(Memorandum memo)
	{
		this.memo = memo;
	}

	private void setChatMsg(ChatMessage nsMsg)
	{
		this.chatMsg = nsMsg;
	}

	public static void sendAddMemo(CoService coservice, Memorandum memo, ChatMessage nsMsg)
	{
		AddMemoProtocol ccProtocol = (AddMemoProtocol) coservice.getProtocolHandler().
				getCCProtocol(0x0633);
		ccProtocol.setMemo(memo);
		ccProtocol.setChatMsg(nsMsg);

		ccProtocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{
		if (ccAddMemoIds == null)
			ccAddMemoIds = new UniqueList<>();
		// Recorded before writing so the reply's echoed temporary id can be matched later.
		ccAddMemoIds.add(memo.getMemoId());

		out.writeInt(memo.getMemoId());

		// The snapshot text is derived by MemorandumBG from the message's display text.
		String htmlStr = chatMsg.getParsedData().getDisplayText(m_service);
		String snapshots = m_service.getObjectManager().getMemorandumBG().getSnapShots(htmlStr);
		out.writeUtf8String(snapshots);
		byte[] memoByte = memo.getData();
		// Data goes out as a short length followed by the raw bytes; onRespond reads it back the
		// same way.
		out.writeShort(memoByte.length);
		out.writeBytes(memoByte);

		String urls = chatMsg.buildImageList();
		// A null image list is sent as an empty string; '|' separators become ';', so "a|b" is
		// sent as "a;b".
		if (urls == null)
			urls = "";
		out.writeUtf8String(urls.replaceAll("\\|", ";"));

		// Booleans go out as one byte, 1 for true and 0 for false.
		out.writeByte((byte) memo.getPrio());
		out.writeByte((byte) (memo.isRemindMe() ? 1 : 0));
		out.writeInt(memo.getRemindTime());
		out.writeByte((byte) (memo.isPushCC() ? 1 : 0));

		out.writeUtf8String(memo.getTitle());

		out.writeUtf8String(memo.getLabelIdListStr());

		out.writeInt(memo.getToppingTime());

		out.writeInt(memo.getImageCount());

		AppLogger.logInfo("memorandum~", "NsAddMemoProtocol, " + "0x633, onSend"
				+ ", memoID= " + memo.getMemoId()
				+ ", isRemindMe= " + memo.isRemindMe() + ", remindTime= " + memo.getRemindTime()
				+ ", title isNull=" + (null == memo.getTitle())
				+ ", labelIds= " + memo.getLabelIdListStr()
				+ ", toppingTime= " + memo.getToppingTime() + ", picNum=" + memo.getImageCount());

		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer)
	{
		byte result = buffer.readByte();
		// The echoed temporary id is read before the result check, so it is consumed on failure
		// too, but only used on success.
		int memoTmID = buffer.readInt();

		MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
		// PM type 1 is built up front and sent at the end in both branches.
		MemorandumPM pm = MemorandumPM.getMemoPM(1);

		String infoText = "NsAddMemoProtocol, 0x633, onRespond"
				+ ", result= " + result;
		if (result == 0)
		{
			int memoID = buffer.readInt();
			infoText += ", fakeMemoId= " + memoTmID + ", memoID= " + memoID;
			// The memo for the server id is fetched before the temporary one is deleted, and it is
			// then filled field by field from the reply.
			Memorandum memo = memoBG.getMemoWithoutNull(memoID);
			memoBG.deleteOneMemo(memoTmID);

			memo.setSnapShots(buffer.readUtf8String());
			memo.setData(buffer.readBytes(buffer.readShort()));

			String urls = buffer.readUtf8String();
			// URLs are stored under a hash key built from chat type 0 and the session's own
			// msgKey.
			memoBG.insertPhotoUrls(
					ChatTarget.makeHashKey(0, m_service.getSessionState().msgKey), urls);
			// This message, sent from and to the session's own key, exists only to parse the
			// returned data into display content and span bytes.
			ChatMessage msgtmp = new ChatMessage(m_service);
			msgtmp.setPriority(1);
			msgtmp.setSendId(m_service.getSessionState().msgKey);
			msgtmp.setPeerId(m_service.getSessionState().msgKey);
			msgtmp.setChatType(0);
			msgtmp.setPayload(memo.getData());
			msgtmp.parseData();
			memo.setContent(msgtmp.getParsedData().getContent());
			memo.setSpans(msgtmp.getParsedData().toBytes());
			memo.setUrls(urls);
			// Only a memo with a non-empty URL string joins the image memo list.
			if (!"".equals(urls))
				memoBG.getImageMemoList().add(memo.getMemoId());

			memo.setPrio(buffer.readByte());
			memo.setRemindMe(buffer.readByte() == 1);
			memo.setRemindTime(buffer.readInt());

			memo.setIsPushCC(buffer.readByte() == 1);
			memo.setCreateTime(buffer.readInt());
			// A newly added memo starts with its update time equal to its create time and data
			// state 0.
			memo.setUpdateTime(memo.getCreateTime());
			memo.setPlatform(buffer.readByte());
			memo.setDataState(0);
			memo.setTitle(buffer.readUtf8String());
			String labelIdList = buffer.readUtf8String();
			int toppingTime = buffer.readInt();
			int imageCount = buffer.readInt();

			// Labels are rebuilt from the comma-separated id string; an empty string leaves the
			// memo with no labels.
			memo.clearLabelList();
			if (!TextUtils.isEmpty(labelIdList))
			{
				String[] label = labelIdList.split(",");
				m_service.getObjectManager().getMemorandumBG().addMemoLabelList(label, memo);
			}
			memo.setToppingTime(toppingTime);
			// A negative image count from the server keeps the memo's current count.
			if (imageCount > -1)
				memo.setImageCount(imageCount);

			infoText += ", title= " + memo.getTitle() + ", labelList= " + labelIdList
					+ ", toppingTime= " + toppingTime + ", imageCount= " + imageCount
					+ ", urls=" + urls;

			// Added to memory, re-sorted, then saved to the database, so the list order and the
			// stored row both reflect the server copy.
			memoBG.addMemo(memo);
			memoBG.sortMemoList();
			m_service.getDataManager().getMemorandumDb().saveMemo(memo);

			// A matching id marks the reply as this client's own add; removing it means each
			// temporary id matches one reply only.
			if (ccAddMemoIds != null && ccAddMemoIds.contains(memoTmID))
			{
				ccAddMemoIds.remove((Integer) memoTmID);
				pm.setIsCCAddMemo(true);
			}
			else
			{
				pm.setIsCCAddMemo(false);
			}

			pm.setMemoNum(1);
			pm.setResult(true);
			// Index 0 throughout because the PM carries exactly one memo.
			pm.setMemoTempID(0, memoTmID);
			pm.setMemoID(0, memo.getMemoId());

			pm.setSnapShots(0, memo.getSnapShots());
			pm.setContents(0, msgtmp.getParsedData().getContent());
			pm.setSpans(0, memo.getSpans());
			pm.setUrls(0, memo.getUrls());

			pm.setPrio(0, memo.getPrio());
			pm.setRemindMe(0, memo.isRemindMe());
			pm.setRemindTime(0, memo.getRemindTime());
			pm.setPushCC(0, memo.isPushCC());
			pm.setCreateTime(0, memo.getCreateTime());
			pm.setUpdateTime(0, memo.getUpdateTime());
			pm.setDataState(0, 0);
			pm.setImageCount(0, memo.getImageCount());
			pm.setMemoLabel(0, memo.getLabelList());
			pm.setToppingTime(0, memo.getToppingTime());
			pm.setTitle(0, memo.getTitle());
		}
		else
		{
			// Failure sends a PM with no memos and result false, plus the failure text to the UI.
			pm.setMemoNum(0);
			pm.setResult(false);
			m_service.sendTextToUi(m_service.getString(R.string.add_memo_fail));
		}

		AppLogger.logInfo("richEditText", infoText);
		m_service.sendPm(pm);
	}

}
