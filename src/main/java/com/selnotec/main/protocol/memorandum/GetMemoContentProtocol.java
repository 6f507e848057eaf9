/*
 * Requests one memo's content from the server and, when the reply arrives, stores it in the local
 * memo cache and database and reports it through a MemorandumPM. sendGetMemoContent sets the id on
 * the protocol instance that the protocol handler returns for this command, then send() has onSend
 * write it out. onRespond reads the reply in wire order and turns the raw content into rich text
 * through a ChatMessage. It copies the memo's fields into slot 0 of the PM and sends the PM
 * whether the request succeeded or not.
 */
package com.selnotec.main.protocol.memorandum;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.BaseProtocol;

public class GetMemoContentProtocol extends BaseProtocol
{
 /**
  * Id written by onSend; it stays -1 until sendGetMemoContent sets it.
  */
 private int memoId = -1;
	
	public GetMemoContentProtocol(CoService service)
	{
		super(1591, service);
	}
	
	public static void sendGetMemoContent(CoService service, int id)
	{
		GetMemoContentProtocol protocol = (GetMemoContentProtocol)service.getProtocolHandler().getCCProtocol(1591);
		protocol.setMemoId(id);
		protocol.send();
	}
	
	private void setMemoId(int id)
	{
	  memoId = id;
	}
	
	@Override
	public boolean onSend(WriteBuffer sendBuffer)
	{
	  sendBuffer.writeInt(memoId);
	  // A zero int follows the id in every request.
	  sendBuffer.writeInt(0);
	  AppLogger.logFatal("richEditText", "NsGetMemoContentProtocol, 0x637, onSend, id= " + memoId);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer recvBuffer)
	{
	  Memorandum memo;
	  String urls;
	  ChatMessage chat;
	  int memoId;
	  // The PM carries exactly one memo, so every field below goes into index 0.
	  MemorandumPM memoPM = MemorandumPM.getMemoPM(3);
	  memoPM.setMemoNum(1);
		
		byte result = recvBuffer.readByte();
		// The reply's id is read into the local memoId, so the field set for the request is not
		// consulted when handling the reply.
		memoId = recvBuffer.readInt();
		memoPM.setMemoID(0, memoId);
		String logStr = "NsGetMemoContentProtocol, 0x637, onRespond, result= " + result + ", memoID= " + memoId;
		switch (result)
		{
			case 0:
				MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
				
				memo = memoBG.getMemo(memoId);
				logStr += ", memo= " + memo;
				// When the memo is unknown locally, the index list is requested again and
				// getMemoWithoutNull supplies a memo object for the id, so the content can still
				// be applied.
				if(memo == null)
				{
					logStr += ", memo local not exist";
					NsGetMemoIndexProtocol.sendNsGetMemoIndexProtocol(m_service, 0);
					memo = memoBG.getMemoWithoutNull(memoId);
				}
				
				// Wire order after the id: a short length and that many content bytes, the image
				// URL string, a second string that is read and discarded, then an int image count.
				memo.setData(recvBuffer.readBytes(recvBuffer.readShort()));
				//获取memo图片Url
				urls = recvBuffer.readUtf8String();
				recvBuffer.readUtf8String();
				int imageCount = recvBuffer.readInt();
				
				String hashKey = ChatTarget.makeHashKey(0, m_service.getSessionState().msgKey);
				memoBG.insertPhotoUrls(hashKey, urls);
				
				//将内容解析为富文本
				chat = new ChatMessage(m_service);
				// The message uses the session's own msgKey as both peer and sender, and parseData
				// turns the stored bytes into parsed rich text whose text becomes the memo
				// content.
				chat.setPriority(1);
				chat.setPeerId(m_service.getSessionState().msgKey);
				chat.setChatType(0);
				chat.setSendId(m_service.getSessionState().msgKey);
				chat.setClientTime(ChatMsgManager.nextMsgId());
				chat.setPayload(memo.getData());
				chat.parseData();
				// The payload is read back after parsing and stored as the memo's data.
				memo.setData(chat.getPayload());
				// An image count of -1 or lower leaves the memo's existing count unchanged.
				if(imageCount > -1)
				  memo.setImageCount(imageCount);
				memo.setContent(chat.getParsedData().getText());
				// Data state 1 is reset to 0 now that fresh content has been applied.
				if(memo.getDataState() == 1)
				{
					memo.setDataState(0);
				}
				m_service.getDataManager().getMemorandumDb().saveMemo(memo);
				
				memo.setSpans(chat.getParsedData().toBytes());
				memo.setUrls(urls);
				// Only memos with a non-empty URL string are added to the image memo list.
				if (!"".equals(urls))
					memoBG.getImageMemoList().add(memo.getMemoId());
				memoBG.addMemo(memo);
				memoPM.setResult(true);
				memoPM.setContents(0, chat.getParsedData().getText());
				memoPM.setUrls(0, memo.getUrls());
				memoPM.setSpans(0, memo.getSpans());
				memoPM.setRemindMe(0, memo.isRemindMe());
				memoPM.setRemindTime(0, memo.getRemindTime());
				memoPM.setTitle(0, memo.getTitle());
				memoPM.setMemoLabel(0, memo.getLabelList());
				memoPM.setToppingTime(0, memo.getToppingTime());
				memoPM.setPrio(0, memo.getPrio());
				memoPM.setPushCC(0, memo.isPushCC());
				memoPM.setCreateTime(0, memo.getCreateTime());
				memoPM.setUpdateTime(0, memo.getUpdateTime());
				memoPM.setImageCount(0, memo.getImageCount());
				break;
				
			// Result codes 1, 2 and any other non-zero value all report failure with no content.
			case 1:
				memoPM.setResult(false);
			    break;
			case 2:
				memoPM.setResult(false);
			    break;
			default:
				memoPM.setResult(false);
			    break;
		}
		AppLogger.logFatal("richEditText", logStr);
		m_service.sendPm(memoPM);
	}
}
