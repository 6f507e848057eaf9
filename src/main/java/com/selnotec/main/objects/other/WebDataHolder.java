/*
 * Carries the parameters exchanged with web attachment pages, in a layout chosen by m_type. A
 * holder is filled in one of three ways. A JSON string can be parsed per type (upload, open, open
 * image, download). An object array can be packed into a JSON string for SET_ATTACH. Static
 * factories can build upload and download holders directly. m_isParsed and m_isPacked report
 * whether filling succeeded; callers read the public m_ fields directly. Failed parsing can leave
 * fields partly assigned.
 */
package com.selnotec.main.objects.other;

import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.viewData.AttachmentInfo;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDataHolder implements Serializable
{
	public static final int HDIRID = 10000;

	public static final int ATTACH_UPLOAD = 0;
	public static final int SET_ATTACH = 1;
	private static final int OPEN_ATTACH = 2;
	private static final int OPEN_IMG_ATTACH = 3;
	public static final int DOWNLOAD_AFFIX = 4;

	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes.
	 */
	public static final int WEB_ATTACH_MAX_FILE_SIZE = 1024 * 1024 * 20;
	private static final int WEB_ATTACH_MAX_FILE_COUNT = 10;
	
	private int m_type = ATTACH_UPLOAD;
	/**
	 * Set true by a successful parse or by a factory. A holder built by pack reports its outcome
	 * through m_isPacked instead, so its isParsed stays false.
	 */
	private boolean m_isParsed = false;
	private boolean m_isPacked = false;
	
	//for attach upload
	public List<String> m_hosts = null;
	public String m_opt = null;
	public String m_key = null;
	public String m_keyVer = null;
	public int m_hDirID = 0;

	//for open attach
	public String m_fileID = null;
	public String m_urlFix = null;
	public String m_fileName = null;
	public int m_createTime = 0;
	public long m_fileSize = 0;
	public int m_sendID = 0;

	//for open image attach
	public List<String> m_fileIDs = null;
	public List<String> m_urls = null;
	public int m_index = 0;

	//download member(m_hosts, m_urlFix, m_fileIDs are used)
	public int m_downType = 0; //1 - affix, 2 - image attach

	//common
	public int m_maxCount = WEB_ATTACH_MAX_FILE_COUNT;
	public int m_selectedCount = 0;
	public long m_maxSize = WEB_ATTACH_MAX_FILE_SIZE;
	
	//packed String
	public String m_packStr = null;

	/**
	 * Used only by the factories, which assign every field they need themselves.
	 */
	private WebDataHolder()
	{
		
	}
	
	public WebDataHolder(int type, String str)
	{
		parse(type, str);
	}
	
	public WebDataHolder(int type, Object[] objs)
	{
		pack(type, objs);
	}
	
	public int getType()
	{
		return m_type;
	}
	
	public boolean isParsed()
	{
		return m_isParsed;
	}

	public boolean isPacked()
	{
		return m_isPacked;
	}
	
	@Override
	public String toString()
	{
		// For SET_ATTACH the packed JSON string itself is the text form.
		switch(m_type)
		{
			case ATTACH_UPLOAD:
				return "[" + StringUtils.listToString(m_hosts) + ", " + m_opt + ", " + 
						m_key + ", " + m_keyVer + ", " + m_hDirID + "]";
			case SET_ATTACH:
				return m_packStr;
			case OPEN_ATTACH:
				return "[" + StringUtils.listToString(m_hosts) + ", " + m_fileID + ", " + 
						m_urlFix + ", " + m_fileName + ", " + m_fileSize + ", " + m_createTime + "]";
			case OPEN_IMG_ATTACH:
				return "[" + m_index + ", " + StringUtils.listToString(m_fileIDs) + 
						", " + StringUtils.listToString(m_urls) + "]";
			case DOWNLOAD_AFFIX:
				return "[" + StringUtils.listToString(m_hosts) + ", " + m_fileID + ", " + 
						m_urlFix + ", " + m_fileName + ", " + m_hDirID + ", " + m_sendID + "]";
			default:
				return super.toString();
		}
	}

	/**
	 * Each host gets the suffix appended. For example, hosts ["a","b"] with suffix "/x" give
	 * ["a/x","b/x"]. The key version is fixed at "0", the directory id is HDIRID and the count and
	 * size limits take their defaults.
	 */
	public static WebDataHolder getUploadDataHolder(int count, String key, String suffix, String[] hosts)
	{
		WebDataHolder dataHolder = new WebDataHolder();

		dataHolder.m_type = WebDataHolder.ATTACH_UPLOAD;
		dataHolder.m_opt = "EAffixUploadFile";

		// A null hosts array throws NullPointerException here.
		int len = hosts.length;
		List<String> list = new ArrayList<String>(len);
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i != len; ++i)
		{
			buf.setLength(0);
			buf.append(hosts[i]);
			buf.append(suffix);
			list.add(buf.toString());
		}

		dataHolder.m_hosts = list;
		dataHolder.m_key = key;
		dataHolder.m_keyVer = "0";
		dataHolder.m_hDirID = WebDataHolder.HDIRID;
		dataHolder.m_maxCount = WebDataHolder.WEB_ATTACH_MAX_FILE_COUNT;
		dataHolder.m_selectedCount = count;
		dataHolder.m_maxSize = WebDataHolder.WEB_ATTACH_MAX_FILE_SIZE;
		dataHolder.m_isParsed = true;

		return dataHolder;
	}

	public static WebDataHolder getDownloadDataHolder(AttachData attachData, String urlFix, String[] hosts)
	{
		WebDataHolder dataHolder = new WebDataHolder();

		dataHolder.m_type = WebDataHolder.DOWNLOAD_AFFIX;
		dataHolder.m_downType = 1;

		int len = hosts.length;
		List<String> list = new ArrayList<String>(len);
		// Copies every host into a fresh list; subList(0, len) spans the whole array.
		list.addAll(Arrays.asList(hosts).subList(0, len));
		dataHolder.m_hosts = list;

		dataHolder.m_urlFix = urlFix;
		dataHolder.m_fileID = attachData.getFileId();
		dataHolder.m_fileName = attachData.getDecodeFileName();
		dataHolder.m_fileSize = attachData.getFileSize();
		dataHolder.m_createTime = attachData.getCreateTime();
		dataHolder.m_hDirID = attachData.getHDirId();

		// Integer.parseInt throws on a null or non-numeric sender id, which falls back to 0.
		try
		{
			dataHolder.m_sendID = Integer.parseInt(attachData.getSendDigitId());
		}
		catch(Exception ex)
		{
			dataHolder.m_sendID = 0;
		}

		dataHolder.m_isParsed = true;

		return dataHolder;
	}

	/**
	 * Same layout as the AttachData overload, with each field taken from the AttachmentInfo getter
	 * shown.
	 */
	public static WebDataHolder getDownloadDataHolder(AttachmentInfo attachInfo, String urlFix, String[] hosts)
	{
		WebDataHolder dataHolder = new WebDataHolder();

		dataHolder.m_type = WebDataHolder.DOWNLOAD_AFFIX;
		dataHolder.m_downType = 1;

		int len = hosts.length;
		List<String> list = new ArrayList<String>(len);
		list.addAll(Arrays.asList(hosts).subList(0, len));
		dataHolder.m_hosts = list;

		dataHolder.m_urlFix = urlFix;
		dataHolder.m_fileID = attachInfo.getFileName();
		dataHolder.m_fileName = attachInfo.getDecodedUrl();
		dataHolder.m_fileSize = attachInfo.getResId();
		dataHolder.m_createTime = attachInfo.getLength();
		dataHolder.m_hDirID = attachInfo.getOffset();

		try
		{
			dataHolder.m_sendID = Integer.parseInt(attachInfo.getThumbnail());
		}
		catch(Exception ex)
		{
			dataHolder.m_sendID = 0;
		}

		dataHolder.m_isParsed = true;

		return dataHolder;
	}

	private void parse(int type, String str)
	{
		// The type is stored first, so it remains set even when parsing fails; SET_ATTACH and
		// unknown types are not parseable and leave m_isParsed false.
		m_type = type;
		
		try
		{
			switch(m_type)
			{
				case ATTACH_UPLOAD:
					parseForAttachUpload(str);
					break;
				case OPEN_ATTACH:
					parseForOpenAttach(str);
					break;
				case OPEN_IMG_ATTACH:
					parseForOpenImgAttach(str);
					break;
				case DOWNLOAD_AFFIX:
					parseForDownloadAffix(str);
					break;
				default:
					m_isParsed = false;
					return;
			}
		}
		catch(Exception ex)
		{
			// A malformed JSON string, a missing required key or a failed decode lands here;
			// fields assigned before the failure keep their values.
			m_isParsed = false;
			return;
		}

		m_isParsed = true;
	}
	
	private void parseForAttachUpload(String str) throws Exception
	{
		JSONObject jObject = new JSONObject(str);
		
		// getJSONArray, getString and getInt throw on missing keys, so hosts, o, key, keyver and
		// hDirId are required.
		JSONArray jArray = jObject.getJSONArray("hosts");
		m_hosts = new ArrayList<String>(jArray.length());
		for(int i = 0;i < jArray.length(); i++)
		{
			m_hosts.add(jArray.getString(i));
		}
		
		m_opt = jObject.getString("o");
		m_key = jObject.getString("key");
		m_keyVer = jObject.getString("keyver");
		m_hDirID = jObject.getInt("hDirId");
		
		// maxCount, count and maxSize are optional and fall back to the defaults.
		m_maxCount = jObject.optInt("maxCount", WEB_ATTACH_MAX_FILE_COUNT);
		m_selectedCount = jObject.optInt("count", 0);
		m_maxSize = jObject.optLong("maxSize", WEB_ATTACH_MAX_FILE_SIZE);
	}

	private void parseForDownloadAffix(String str) throws Exception
	{
		JSONObject jObject = new JSONObject(str);

		// Required; a value other than 1 or 2 fills only the hosts yet still counts as parsed.
		m_downType = jObject.getInt("type");

		JSONArray jArray = jObject.getJSONArray("hosts");
		m_hosts = new ArrayList<String>(jArray.length());
		for(int i = 0;i < jArray.length(); i++)
		{
			m_hosts.add(jArray.getString(i));
		}

		if(m_downType == 1) //Download AttachFile
		{
			m_urlFix = jObject.getString("url");
			m_fileID = jObject.getString("fileId");
			m_fileName = jObject.getString("fileName");
			// Decoded as UTF-8, so "a%20b.txt" becomes "a b.txt" and '+' also becomes a space.
			m_fileName = URLDecoder.decode(m_fileName, "utf-8");
			m_fileSize = jObject.getLong("fileSize");
			m_createTime = jObject.getInt("createTime");
			// optInt with no fallback yields 0 when sendId or hDirId is absent.
			m_sendID = jObject.optInt("sendId");
			m_hDirID = jObject.optInt("hDirId");
		}
		else if(m_downType == 2) //Download attach Image
		{
			m_index = jObject.getInt("index");
			JSONArray fileIdarray = jObject.getJSONArray("fileIds");
			m_fileIDs = new ArrayList<String>(fileIdarray.length());
			for(int i = 0; i < fileIdarray.length(); i++)
			{
				m_fileIDs.add(fileIdarray.getString(i));
			}

			JSONArray urlsarray = jObject.getJSONArray("urls");
			m_urls = new ArrayList<String>(urlsarray.length());
			for(int i = 0; i < urlsarray.length(); i++)
			{
				m_urls.add(urlsarray.getString(i));
			}
		}
	}

	private void parseForOpenAttach(String str) throws Exception
	{
		JSONObject jObject = new JSONObject(str);
		
		JSONArray jArray = jObject.getJSONArray("hosts");
		m_hosts = new ArrayList<String>(jArray.length());
		for(int i = 0;i < jArray.length(); i++)
		{
			m_hosts.add(jArray.getString(i));
		}
		
		m_fileID = jObject.getString("fileId");
		m_urlFix = jObject.getString("url");
		m_fileName = jObject.getString("fileName");
		m_fileName = URLDecoder.decode(m_fileName, "utf-8");
		m_createTime = jObject.getInt("createTime");
		m_fileSize = jObject.getLong("fileSize");
	}
	
	private void parseForOpenImgAttach(String str) throws Exception
	{
		JSONObject jObject = new JSONObject(str);
		
		JSONArray jArray = null;
		
		jArray = jObject.getJSONArray("hosts");
		m_hosts = new ArrayList<String>(jArray.length());
		for(int i = 0;i < jArray.length(); i++)
		{
			m_hosts.add(jArray.getString(i));
		}
		
		// Optional, defaulting to the first item.
		m_index = jObject.optInt("index", 0);
		
		jArray = jObject.getJSONArray("fileIds");
		m_fileIDs = new ArrayList<String>(jArray.length());
		for(int i = 0;i < jArray.length(); i++)
		{
			m_fileIDs.add(jArray.getString(i));
		}
		
		jArray = jObject.getJSONArray("urls");
		m_urls = new ArrayList<String>(jArray.length());
		for(int i = 0;i < jArray.length(); i++)
		{
			m_urls.add(jArray.getString(i));
		}
	}
	
	private void pack(int type, Object[] objs)
	{
		m_type = type;
		
		try
		{
			switch(m_type)
			{
				// Only SET_ATTACH can be packed; any other type leaves m_isPacked false.
				case SET_ATTACH:
					m_packStr = packForSetAttach(objs);
					break;
				default:
					m_isPacked = false;
					return;
			}
		}
		catch(Exception ex)
		{
			m_isPacked = false;
			return;
		}

		m_isPacked = true;
	}
	
	// objs: attach id (Long), chosen WebAttachment, src string
	private String packForSetAttach(Object[] objs) throws Exception
	{
		JSONArray jSendArray = new JSONArray();
		JSONObject jSendObj = new JSONObject();
		
		// A short array, a wrong element type or a null id throws, and pack turns that into
		// m_isPacked false.
		long attachID = (Long)objs[0];
		WebAttachment webAttach = (WebAttachment)objs[1];
		String src = (String)objs[2];
		
		jSendObj.put("fileName", webAttach.getFileName());
		jSendObj.put("affixId", attachID);
		jSendObj.put("fileId", webAttach.getFileID());
		jSendObj.put("fileSize", webAttach.getFileSize());
		jSendObj.put("createTime", webAttach.getCreateTime());
		jSendObj.put("src", src);
		jSendArray.put(jSendObj);
		
		// The result is a JSON array holding a single object, for example
		// [{"fileName":...,"affixId":12,...}].
		return jSendArray.toString();
	}
}
