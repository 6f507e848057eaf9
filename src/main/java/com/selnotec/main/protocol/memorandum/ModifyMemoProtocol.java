/*
 * Uploads an edited memo (its snapshot text, rich content bytes, image URLs and settings) and
 * applies the server's confirmed copy to the cached memo. sendModifyMemo stores the memo and its
 * ChatMessage on the handler's instance before send(), and onSend reads both to build the request.
 * onRespond reads the echoed fields in the same order and re-parses the content into rich text. It
 * then re-sorts the memo list, saves to the database and sends a MemorandumPM holding the result
 * in slot 0.
 */
package com.selnotec.main.protocol.memorandum;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.protocol.BaseProtocol;

public class ModifyMemoProtocol extends BaseProtocol
{
  private Memorandum memorandum = null;
	/**
	 * Supplies the parsed text for the snapshot, the raw payload and the image list; it must be
	 * set together with memorandum before send.
	 */
	private ChatMessage richContent = null;
	
	public static void sendModifyMemo(CoService service, Memorandum memo, ChatMessage richContent)
	{
		ModifyMemoProtocol protocol = (ModifyMemoProtocol)service.getProtocolHandler().getCCProtocol(1589);
		protocol.setMemorandum(memo);
    protocol.setRichContent(richContent);
		protocol.send();
	}
	
	public ModifyMemoProtocol(CoService service)
	{
		super(1589, service);
	}
	
	private void setMemorandum(Memorandum memo)
	{
	  this.memorandum = memo;
	}
	
	private void setRichContent(ChatMessage richContent)
	{
	  this.richContent = richContent;
	}
	
	@Override
	public boolean onSend(WriteBuffer sendBuffer)
	{
	  String logStr = "NsModMemoProtocol, 0x635, onSend, id= " + memorandum.getMemoId();
	  sendBuffer.writeInt(memorandum.getMemoId());
	  
	  //摘要
	  String richText = richContent.getParsedData().getPlainText();
	  // MemorandumBG derives the brief sent to the server from the plain text of the parsed
	  // content.
	  String brief = m_service.getObjectManager().getMemorandumBG().getSnapShots(richText);
	  sendBuffer.writeUtf8String(brief);
	  logStr += ", snapShots= " + brief;
	
	  //正文
	  byte[] bytes = richContent.getPayload();
	  // The content is written as a short length followed by the raw payload bytes.
	  sendBuffer.writeShort(bytes.length);
	  sendBuffer.writeBytes(bytes);
	  logStr += ", contentLength= " + bytes.length + ", bytes= " + bytes;
	  
	  //正文图片Url
    String photoUrls = richContent.buildImageList();
    logStr += ", urls= " + photoUrls;
    // Image entries separated by '|' are sent separated by ';', for example "a.jpg|b.jpg" becomes
    // "a.jpg;b.jpg"; a null list is sent as an empty string.
    if(photoUrls != null)
      photoUrls = richContent.buildImageList().replaceAll("\\|", ";");
    else
      photoUrls = "";
    sendBuffer.writeUtf8String(photoUrls);

		//优先级、提醒、提醒时间、云中心推送、图片数
	  sendBuffer.writeByte((byte) memorandum.getPrio());
	  sendBuffer.writeByte((byte) (memorandum.isRemindMe() ? 1 : 0));
	  sendBuffer.writeInt(memorandum.getRemindTime());
	  sendBuffer.writeByte((byte) (memorandum.isPushCC() ? 1 : 0));
    sendBuffer.writeInt(memorandum.getImageCount());
		
		AppLogger.logFatal("richEditText", logStr + ", isRemindMe= " + memorandum.isRemindMe() + ", remindTime= " + memorandum.getRemindTime()
				+ ", isPushCC= " + memorandum.isPushCC() + ", imageCount= " + memorandum.getImageCount());
		
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer recvBuffer)
	{
		byte _result = recvBuffer.readByte();
		// The result and id are present in every reply, so both are read before the result is
		// checked.
		int id = recvBuffer.readInt();

		MemorandumPM memoPM = MemorandumPM.getMemoPM(4);
		MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
		String logStr = "NsModMemoProtocol, 0x635, onRespond, result= " + _result + ", id= " + id;
		memoPM.setMemoNum(1);
		memoPM.setMemoID(0, id);
		if (_result == 0)
		{
			Memorandum memo = memoBG.getMemoFromList(id);
			logStr += ", memo=" + memo;
			// If the memo is not in the local list, the rest of the reply is left unread and the
			// PM goes out with only its id set.
			if (memo != null)
			{
			  //获取摘要
			  String brief = recvBuffer.readUtf8String();
			  memo.setSnapShots(brief);
			  logStr += ", snapShots= " + memo.getSnapShots();
			  
			  //获取内容
        int contentLength = recvBuffer.readShort();
			  byte[] contents = recvBuffer.readBytes(contentLength);
			  logStr += ", len= " + contentLength + ", contents= " + contents;
			  
			  //获取memo图片Url
				String urls = recvBuffer.readUtf8String();
				String hashKey = ChatTarget.makeHashKey(0, m_service.getSessionState().msgKey);
				memoBG.insertPhotoUrls(hashKey, urls);
				logStr += ", urls= " + urls + ", hashKey= " + hashKey;
				//将内容解析为富文本
        ChatMessage chatMessage = new ChatMessage(m_service);
        chatMessage.setPriority(1);
        chatMessage.setPendingSync(true);
        chatMessage.setPeerId(m_service.getSessionState().msgKey);
        chatMessage.setSendId(m_service.getSessionState().msgKey);
        chatMessage.setChatType(0);
        chatMessage.setPayload(contents);
        chatMessage.parseData();
        // Content stores the plain text of the parsed reply, and spans keep its formatting as
        // bytes.
        memo.setContent(chatMessage.getParsedData().getPlainText());
        memo.setSpans(chatMessage.getParsedData().toBytes());
        memo.setUrls(urls);
        if(!urls.equals(""))
			    memoBG.getImageMemoList().add(memo.getMemoId());

			  // After the URLs the reply carries priority, reminder, remind time, push flag,
			  // create and update times, image count and a platform byte.
			  memo.setPrio(recvBuffer.readByte());
				memo.setRemindMe(recvBuffer.readByte() == 0 ? false : true);
				memo.setRemindTime(recvBuffer.readInt());
				memo.setIsPushCC(recvBuffer.readByte() == 0 ? false : true);
				memo.setCreateTime(recvBuffer.readInt());
				memo.setUpdateTime(recvBuffer.readInt());
				int imageCount = recvBuffer.readInt();
				byte platform = recvBuffer.readByte();
				// An image count of -1 or lower leaves the memo's count as it was.
				if(imageCount > -1)
				  memo.setImageCount(imageCount);
				memo.setDataState(0);
				// The memo list is re-sorted once the reply's values are set on the memo.
				memoBG.sortMemoList();
				logStr += ", prio= " + memo.getPrio() + ", remindMe= " + memo.isRemindMe() + ", remindTime= " + memo.getRemindTime()
						+ ", pushCC= " + memo.isPushCC() + ", createTime= " + memo.getCreateTime() + ", updateTime= " + memo.getUpdateTime()
						+ ", imageCount= " + imageCount + ", platform= " + platform;
				
				m_service.getDataManager().getMemorandumDb().saveMemo(memo);
				
				memoPM.setResult(true);
				memoPM.setSnapShots(0, memo.getSnapShots());
				memoPM.setContents(0, chatMessage.getParsedData().getPlainText());
				memoPM.setSpans(0, memo.getSpans());
				memoPM.setUrls(0, memo.getUrls());
				memoPM.setPrio(0, memo.getPrio());
				memoPM.setRemindMe(0, memo.isRemindMe());
				memoPM.setRemindTime(0, memo.getRemindTime());
				memoPM.setPushCC(0, memo.isPushCC());
				memoPM.setCreateTime(0, memo.getCreateTime());
				memoPM.setUpdateTime(0, memo.getUpdateTime());
				memoPM.setTitle(0, memo.getTitle());
				memoPM.setMemoLabel(0, memo.getLabelList());
				memoPM.setToppingTime(0, memo.getToppingTime());
				memoPM.setImageCount(0, memo.getImageCount());
				// isCCAddMemo is set only when the platform byte equals 3.
				memoPM.setIsCCAddMemo(platform == 3 ? true : false);
				memoPM.setDataState(0, 0);
			}
		}
		else
		{
			// Any non-zero result reports failure and shows the localized modify-failure text.
			memoPM.setResult(false);
			m_service.sendTextToUi(m_service.getString(R.string.modify_memo_fail));
		}
		AppLogger.logFatal("richEditText", logStr);
		m_service.sendPm(memoPM);
	}
}
