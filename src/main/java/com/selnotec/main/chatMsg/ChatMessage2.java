/*
 * Holds the attributes of one file attached to a chat message, keyed by chatId, and links it back
 * to that message. applyParsedData copies fields from a summary split by WebFileParser, marks the
 * record saved, stores it through the object manager, registers it with the cloud background and
 * dispatches an update. loadMessage later finds the source message again from sessionId and
 * messageKey, which applyParsedData sets. durationSec is filled from the path only while it still
 * holds its starting value, so the order of setPath and setDurationSec decides the result.
 */
package com.selnotec.main.chatMsg;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ChatTarget;

public class ChatMessage2
{
	/**
	 * Package-visible so VideoMessage can reach it. Every store, delete, refresh and lookup method
	 * here calls through it, so it must be non-null for them.
	 */
	CoService service;
	
	private int chatId = 0;
	
	private int sessionType = -1;
	
	private String text = "";

	private int status = -1;

	private int direction = -1;

	private int senderType = -1;

	private int receiverType = -1;
	
	private int flags = 0;
	
	private String path = "";
	
	private String remoteUrl = "";
	
	private long timestamp = 0;
	
	private long sendTime = 0;

	private long receiveTime = 0;

	private int contentType = 0;
	
	private int progress = -1;

	private int encryptFlag = 0;

	private String messageKey = "";
	
	private int fileKind = -1;
	
	private String sessionId = "";

	private int retryTimes = 0;
	
	private boolean needSync = false;
	
	/**
	 * The value 100 is the marker updateDurationSec looks for. Only while the field holds 100 and
	 * the path is non-empty is it replaced from WebFileParser.iconType.
	 */
	private int durationSec = 100; //duration or icon type derived from the path
	
	private boolean pending = false;
	
	/**
	 * Set only through the package-private setSaved, which applyParsedData and
	 * VideoMessage.parseVideo call just before saveRecord.
	 */
	private boolean saved = false;
	
	private String extra = "";
	
	private String summary = "";

	private int errorCode = 0;
	
	private boolean enabled = true;
	
	private int priority = 0;
	
	private String desc = "";
	
	private boolean deleted = false;
	
	private int extId = -1;

	private boolean visible = true;
	
	private int ackId = -1;
	
	private int ackCount = -1;
	
	public ChatMessage2(CoService service, int chatId, int sessionType, int senderType, int receiverType)
	{		
		this.service = service;
		this.chatId = chatId;
		this.sessionType = sessionType;		
		this.senderType = senderType;		
		this.receiverType = receiverType;
	}
	
	public int getChatId()
	{
		return chatId;
	}
	
	public void setSessionType(int sessionType)
	{
		this.sessionType = sessionType;
	}
	
	public void setSenderType(int senderId)
	{
		this.senderType = senderId;
	}	
	
	public void setReceiverType(int targetId)
	{
		this.receiverType = targetId;
	}	
	
	public void setMessageKey(String key)
	{
		messageKey = key;
	}
	
	public String getMessageKey()
	{
		return messageKey;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public int getSessionType()
	{
		return sessionType;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
	
	public int getDirection()
	{
		return direction;
	}
	
	public int getSenderType()
	{
		return senderType;
	}
	
	public int getReceiverType()
	{
		return receiverType;
	}
	
	public void setFlags(int flags)
	{
		this.flags = flags;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	/**
	 * A new path can change durationSec only while it is still 100, so an already derived value is
	 * never recomputed.
	 */
	public void setPath(String path)
	{
		this.path = path;
		updateDurationSec();
	}
	
	public String getPath()
	{
		return this.path;
	}
	
	/**
	 * Removes exactly one trailing slash or backslash. "a/b/" gives "a/b", "a/b//" gives "a/b/",
	 * and "a/b" or null come back unchanged.
	 */
	public String getDirPath()
	{
		if (path == null || (!path.endsWith("/") && !path.endsWith("\\")))
			return path;
		
		return path.substring(0, path.length() - 1);
	}
	
	private void updateDurationSec()
	{
		if(!TextUtils.isEmpty(path))
		{
			if(durationSec == 100)
			{
				durationSec = WebFileParser.iconType(path);
			}
		}
	}

	/**
	 * The given value sticks unless it is 100 and a path is set, in which case it is at once
	 * swapped for the path's icon type. In applyParsedData this runs after setPath, so summary
	 * index 6 overrides the path-derived value unless it equals 100.
	 */
	public void setDurationSec(int durationSec)
	{
		this.durationSec = durationSec;
		updateDurationSec();
	}
	
	public int getDurationSec()
	{
		return durationSec;
	}
		
	public void setRemoteUrl(String objUrl)
	{
		remoteUrl = objUrl;
	}
	
	public String getRemoteUrl()
	{
		return remoteUrl;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}
	
	public long getSendTime()
	{
		return this.sendTime;
	}
	
	public void setReceiveTime(long recvTime)
	{
		this.receiveTime = recvTime;
	}
	
	public long getReceiveTime()
	{
		return receiveTime;
	}
	
	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}
	
	public int getContentType()
	{
		return contentType;
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
	}
	
	public int getProgress()
	{
		return this.progress;
	}

	public void setEncryptFlag(int encryptFlag)
	{
		this.encryptFlag = encryptFlag;
	}

	public int getEncryptFlag()
	{
		return encryptFlag;
	}

	public void setSessionId(String id)
	{
		sessionId = id;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	public void setRetryTimes(int times)
	{
		retryTimes = times;
	}
	
	public int getRetryTimes()
	{
		return retryTimes;
	}
	
	/**
	 * Integer division by 86400 seconds, plus one, so the result counts from 1. For example, 0 and
	 * 86399 both give 1, and 86400 gives 2.
	 */
	public static int toDayNumber(int day)
	{
		return (day /(60 * 60 * 24) + 1);
	}
	
	public void setNeedSync(boolean needSync)
	{
		this.needSync = needSync;
	}
	
	public boolean isNeedSync()
	{
		return needSync;
	}
	
	public void setPending(boolean pending)
	{
		this.pending = pending;
	}	
	
	void setSaved(boolean saved)
	{
		this.saved = saved;
	}

	public boolean isSaved()
	{
		return saved;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}
	
	public String getExtra()
	{
		return extra;
	}
	
	public void setSummary(String summary)
	{
		this.summary = summary;
	}
	
	public String getSummary()
	{
		return summary;
	}
	
	void setFileKind(int kind)
	{
		fileKind = kind;
	}
	
	public int getFileKind()
	{
		return fileKind;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
	
	public int getPriority()
	{
		return priority;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}
	
	public void setExtId(int extId)
	{
		this.extId = extId;
	}
	
	public int getExtId()
	{
		return extId;
	}
	
	public void setAckId(int ackId)
	{
		this.ackId = ackId;
	}
	
	public int getAckId()
	{
		return ackId;
	}
	
	public int getAckCount()
	{
		return ackCount;
	}
	
	public void setAckCount(int count)
	{
		ackCount = count;
	}
	
	/**
	 * True for six fixed contentType codes. The default 0 gives false.
	 */
	public boolean isMediaContent()
	{	
		return (this.contentType == 10 ||
			    this.contentType == 7 ||
			  		  this.contentType == 6 ||
			  		  this.contentType == 12 ||
			  		  this.contentType == 13 ||
				      this.contentType == 9);
	}
	
	/**
	 * Clears only these five fields. Identity, path, key, status and all other fields keep their
	 * values.
	 */
	public void reset()
	{
		extra = "";
		summary = "";
		encryptFlag = 0;
		contentType = 0;
		receiveTime = 0;
	}
	
	/**
	 * Does nothing unless the message, its parsed data and that data's summary are all present.
	 * The split summary needs at least 11 entries, since indexes 0 and 2 to 10 are read. A
	 * non-numeric value at indexes 4 to 7, 9 or 10 throws NumberFormatException after earlier
	 * setters have already changed this object, and then nothing is stored.
	 */
	public void applyParsedData(ChatMessage message)
	{
		if((message == null) || (message.getParsedData() == null) || (message.getParsedData().getSummary() == null))
			return;

		String[] infoArray = WebFileParser.splitInfo(message.getParsedData().getSummary());

		// Index 8 is the gate: a missing or non-digit direction leaves the object untouched.
		if(infoArray != null && infoArray[8] != null && TextUtils.isDigitsOnly(infoArray[8]))
		{
			setMessageKey(message.getFingerprint());			
			setText(infoArray[0]);
			setPath(infoArray[2]);
			setRemoteUrl(infoArray[3]);
			setTimestamp(Long.parseLong(infoArray[4]));
			setSendTime(Long.parseLong(infoArray[5]));
			setDurationSec(Integer.valueOf(infoArray[6]));
			setFlags(Integer.parseInt(infoArray[7]));
			setDirection(Integer.parseInt(infoArray[8]));
			setPriority(Integer.parseInt(infoArray[9]));
			setExtId(Integer.parseInt(infoArray[10]));			
			setStatus(message.getChatType());

			// makeHashKey receives the peer id, or the sender id when the peer id equals the local
			// session's msgKey. loadMessage later uses the resulting sessionId to pick the message
			// table.
			int targetId = message.getPeerId();
			if(targetId == service.getSessionState().msgKey) //如果是接收，则置发送者id
				targetId = message.getSendId();
			
			setSessionId(ChatTarget.makeHashKey(message.getChatType(), targetId));
			setFileKind(message.getDayKey());
			// The flag is set before saveRecord runs. saveRecord dispatches dynamically, so a
			// VideoMessage is stored here through saveShortVideoFile.
			setSaved(true);
			saveRecord();		
			service.getObjectManager().getCloudBG().registerKey(this); // its message found by key, as a record read at start (WebFileDao)
			refreshChat(); // the screens learn the file (message 21) before its message
		}
	}

	void saveRecord()
	{
		service.getObjectManager().saveChatMsg(this);
	}
	
	// 从数据表中删除属性
	public void deleteRecord()
	{
		service.getObjectManager().deleteWebFile(chatId);
	}

	// 刷新对话列表
	public void refreshChat()
	{
		service.getObjectManager().getCloudBG().dispatchUpdate(this);
	}

    /**
     * Returns null while sessionId or messageKey is empty, as on a fresh object. Otherwise it asks
     * the message table of sessionId for the message whose fingerprint is messageKey.
     */
    public ChatMessage loadMessage()
    {
    	if(TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(messageKey))
    		return null;

    	return service.getDataManager().getMsgTable(sessionId).findByFingerprint(service, messageKey);
    }
    
	/**
	 * Joins the three numbers with '&'; for example, buildKey(1, 25, 0) gives "1&25&0". Uses no
	 * instance state.
	 */
	public static String buildKey(int chatType, int peerId, int groupId)
	{
		return (chatType + "&" + peerId + "&" + groupId);
	}
	
}
