/*
 * Mutable record for one file attachment: its local and thumbnail paths, cache directory, original
 * name, flags and an extra string. A session hash key plus a fingerprint let resolveFile look up
 * the chat message stored for the same file. Apart from resolveFile, every method is a plain
 * getter or setter with no validation, so any field may be null.
 */
package com.selnotec.main.objects.other;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;

public class AttachFileInfo
{
	private CoService service = null;
	private String path = null;
	private String thumbPath = null;
	private String cacheDir = null;
	private String oriName = null;
	private boolean original = false;
	private String hashKey = null;
	private String fp = null;
	private String extra = null;
	/**
	 * Primitive flag, so it reads false until setSent is called.
	 */
	private boolean sent;

	public AttachFileInfo(CoService service)
	{
		this.service = service;
	}

	@Override
	public String toString()
	{
		// Omits cacheDir, extra and sent.
		return "[path=" + path + ", oriName=" + oriName + ", thumPath=" + thumbPath + ", isOri=" + original
				+ ", fp=" + fp + ", m_hashkey=" + hashKey + "]";
	}

	public void setPath(String aPath)
	{
		path = aPath;
	}

	public String getPath()
	{
		return path;
	}

	public void setOriName(String name)
	{
		oriName = name;
	}

	public String getOriName()
	{
		return oriName;
	}

	public void setThumbPath(String thumbPath)
	{
		this.thumbPath = thumbPath;
	}

	public String getThumbPath()
	{
		return thumbPath;
	}

	public String getCacheDir()
	{
		return cacheDir;
	}

	public void setCacheDir(String cacheDir)
	{
		this.cacheDir = cacheDir;
	}

	public void setOriginal(boolean isOri)
	{
		original = isOri;
	}

	public boolean isOriginal()
	{
		return original;
	}

	public void setHashKey(String hashKey)
	{
		this.hashKey = hashKey;
	}

	public String getHashKey()
	{
		return hashKey;
	}

	public void setFp(String fp)
	{
		this.fp = fp;
	}

	public String getFp()
	{
		return fp;
	}

	/**
	 * Returns null unless both hashKey and fp are non-empty. Otherwise it queries the message
	 * table for that hash key by fingerprint and passes that lookup's result through unchanged.
	 */
	public ChatMessage resolveFile()
	{
		if ((!TextUtils.isEmpty(hashKey)) && (!TextUtils.isEmpty(fp)))
		{
			return service.getDataManager().getMsgTable(hashKey).findByFingerprint(service, fp);
		}
		return null;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	public String getExtra()
	{
		return extra;
	}

	public boolean isSent()
	{
		return sent;
	}

	public void setSent(boolean sent)
	{
		this.sent = sent;
	}
}
