/*
 * Extends the chat file record with video fields: duration, pixel size, cover, file size, and
 * local and thumbnail paths. parseVideo fills these and inherited fields from a record split by
 * ShortVideoSegPacker and from the message, builds the thumbnail and extra paths under the U_VIDEO
 * directory, and stores the result through saveShortVideoFile. Unlike applyParsedData, it neither
 * registers the key nor dispatches an update. Deletion removes the stored row, then the
 * task-background entry.
 */
package com.selnotec.main.chatMsg;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.packer.ShortVideoSegPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ChatTarget;

public class VideoMessage extends ChatMessage2
{
	private long duration = 0;
	private int width = 0;
	private int height = 0;
	private String coverUrl = null;
	private long fileSize = 0;
	private String localPath = null;
	private String thumbPath = null;
	
	public VideoMessage(CoService service, int chatId, int sessionType, int senderType, int receiverType)
	{
		super(service, chatId, sessionType, senderType, receiverType);
	}
	
	public long getDuration()
	{
		return duration;
	}
	
	public void setDuration(long duration)
	{
		this.duration = duration;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public String getCoverUrl()
	{
		return coverUrl;
	}
	
	public void setCoverUrl(String url)
	{
		coverUrl = url;
	}
	
	public long getFileSize()
	{
		return fileSize;
	}
	
	public void setFileSize(long size)
	{
		fileSize = size;
	}
	
	public String getLocalPath()
	{
		return localPath;
	}
	
	public void setLocalPath(String path)
	{
		localPath = path;
	}
	
	public void setThumbPath(String path)
	{
		thumbPath = path;
	}
	
	public String getThumbPath()
	{
		return thumbPath;
	}
	
	// 存储属性到数据表
	@Override
	public void saveRecord()
	{
		// Replaces the base store. Because the base call dispatches dynamically, applyParsedData
		// on a VideoMessage also lands here.
		service.getObjectManager().saveShortVideoFile(this);
	}
	
	// 从数据表中删除属性
	@Override
	public void deleteRecord()
	{
		super.deleteRecord();
		
		service.getObjectManager().getTaskBG().removeMsg(this);
	}
	
	/**
	 * Needs at least 12 entries, since indexes 1 to 11 are read. The sender type from index 3 is
	 * later overwritten by the message's sender id, and setPath may derive durationSec from the
	 * video path. A non-numeric value at index 3, 4 or 6 to 10 throws NumberFormatException after
	 * earlier setters ran, and nothing is stored.
	 */
	public void parseVideo(ChatMessage message, String data)
	{
		if (message == null || (message.getParsedData() == null) || TextUtils.isEmpty(data))
			return;
			
		String[] infoArray = ShortVideoSegPacker.splitRecord(data);
		if (infoArray != null)
		{
			setMessageKey(message.getFingerprint());
			setCoverUrl(infoArray[1]);
			setLocalPath(infoArray[2]);
			setSenderType(Integer.parseInt(infoArray[3]));
			setDirection(Integer.parseInt(infoArray[4]));
			setPath(infoArray[5]);
			setTimestamp(Long.parseLong(infoArray[6]));
			setWidth(Integer.parseInt(infoArray[7]));
			setHeight(Integer.parseInt(infoArray[8]));
			setDuration(Long.parseLong(infoArray[9]));
			setFlags(Integer.parseInt(infoArray[10]));
			setText(infoArray[11]);

			setStatus(message.getChatType());
			setSenderType(message.getSendId());
			
			// Both paths are plain concatenation, with no separator inserted between the directory
			// and coverUrl or the path.
			String rootDir = service.getSettingsStore().getDirPath("U_VIDEO");
			setThumbPath(rootDir + coverUrl);
			setExtra(rootDir + getPath());
			
			int targetId = message.getPeerId();
			if (targetId == service.getSessionState().msgKey) // recv
				targetId = message.getSendId();

			setSessionId(ChatTarget.makeHashKey(message.getChatType(), targetId));
			setFileKind(message.getDayKey());
			
			setSaved(true);
			saveRecord();
		}
	}
}
