/*
 * Collects one parsed chat message: its text, the spans laid over that text, mention ids with
 * their extras, nick names, id items, an audio path and call details. Segment parsers extend it
 * through appendText and addSpan, and nested parsers merge their results in with append, which
 * shifts the merged span offsets to sit after the text already present. The raw content string set
 * by parsers is the source for getDisplayText, getPreviewText and getPlainText. Each of these
 * picks one case in a fixed order: audio first, then quote level 1 or 2, then content with its
 * tags replaced.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.CallSpanData;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AssetListUtil;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class MsgData
{
	private String text = "";
	private ArrayList<BaseSpanData> spans = null;
	private ArrayList<String> atList = null;
	private HashList<String,String> extraMap = null;
	private String audioPath = null;
	private String summary = null;
	private int msgType = -1;
	private String rawInfo = "";
	private int quoteLevel = 0;
	private ArrayList<Integer> idList = null;
	private ArrayList<String> nickList=null;
	private int maxLength = 0;
	private int durationSecs = 0;
	private int callType = -1;
	private String content="";
	/**
	 * Together with append, this decides whose content survives a merge. QuoteSegParser turns it
	 * on while nested parts are merged into the outer message.
	 */
	private boolean isForwarded = false; //when forwarded, forwarded content should not replace original content
	/**
	 * One counter per message, so sequence numbers are unique only within this message.
	 * QuoteSegParser uses them to number its quote spans.
	 */
	private SeqCounter counter = null;
	private boolean isReply = false;
	private boolean isSnapchat = false;
	private boolean isSend = false;
	private boolean isAudioText = false;

	public MsgData()
	{
		spans = new ArrayList<BaseSpanData>();
		counter = new SeqCounter();
	}

	public void setText(String txt)
	{
		text = txt;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Only grows, never shrinks: calling with 5 and then 3 leaves 5.
	 */
	public void setMaxLength(int len)
	{
		if (maxLength < len)
			maxLength = len;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void setDurationSecs(int secs)
	{
		durationSecs = secs;
	}

	public void setCallType(int callType)
	{
		this.callType = callType;
	}

	public int getCallType()
	{
		return callType;
	}

	public void setReply(boolean isReply)
	{
		this.isReply = isReply;
	}

	public boolean isReply()
	{
		return isReply;
	}

	public void setSnapchat(boolean snapchat)
	{
		isSnapchat = snapchat;
	}

	public boolean isSnapchat()
	{
		return isSnapchat;
	}

	public void setSend(boolean send)
	{
		isSend = send;
	}

	public void addSpan(BaseSpanData span)
	{
		spans.add(span);
	}

	public void addSpans(ArrayList<BaseSpanData> alist)
	{
		if (alist != null && alist.size() > 0)
		{
			spans.addAll(alist);
		}
	}

	/**
	 * Span offsets from md are relative to md's own text, so each one is shifted by the length of
	 * this text before the append. For example, if this text is "ab" (length 2), a span of 0..3 in
	 * md becomes 2..5. The span objects themselves are re-ranged and added, so md's span list now
	 * holds the shifted ranges.
	 */
	public void append(MsgData md)
	{
		int len = text.length();
		text += md.getText();
		// While forwarded is set, the outer content is kept. Otherwise the merged part's content
		// replaces it outright rather than being concatenated.
		if (!isForwarded)
			content=md.getContent();
		ArrayList<BaseSpanData> subList = md.spans;
		if (subList != null)
		{
			int cnt = subList.size();
			for (int i = 0; i < cnt; i++)
			{
				BaseSpanData tmp = subList.get(i);
				tmp.setRange(tmp.getSpanStart() + len, tmp.getSpanEnd() + len);
				addSpan(tmp);
			}
		}
		ArrayList<String> atList = md.atList;
		HashList<String,String> extraMap = md.extraMap;
		if (atList != null)
		{
			int cnt = atList.size();
			for (int i = 0; i < cnt; i++)
			{
				addAtId(atList.get(i));
				// Only extras keyed by one of md's mention ids are carried over. Extras stored
				// under any other key are dropped.
				if (extraMap != null && extraMap.get(atList.get(i)) != null)
				{
					putExtra(atList.get(i), extraMap.get(atList.get(i)));
				}
			}
		}
		String audioPath = md.audioPath;
		if (audioPath != null)
		{
			setAudioPath(audioPath);
		}
		ArrayList<Integer> idList = md.idList;
		if (idList != null)
		{
			int cnt = idList.size();
			for (int i = 0; i < cnt; i++)
				addIdItem(idList.get(i));
		}
		if(!CollectionUtils.isEmptyCollection(md.nickList)){
			for(int i=0;i<md.nickList.size();i++){
				addNick(md.nickList.get(i));
			}
		}
	}

	public void setAudioPath(String path)
	{
		audioPath = path;
	}

	public void setAudioText(boolean b)
	{
		isAudioText = b;
	}

	public void addAtId(String id)
	{
		if (atList == null)
			atList = new ArrayList<String>();
		atList.add(id);
	}

	public void addIdItem(int id)
	{
		if (idList == null)
			idList = new ArrayList<Integer>();
		idList.add(id);
	}

	public HashList<String,String> getExtraMap()
	{
		return extraMap;
	}

	/**
	 * Null or empty keys and values are ignored, so getExtra never returns an empty stored value.
	 */
	public void putExtra(final String key, final String value)
	{
		if (key == null || value == null || key.equals("") || value.equals(""))
			return;
		if (extraMap == null)
			extraMap = new HashList<String, String>();
		extraMap.putLast(key, value);
	}

	/**
	 * Returns "" for a missing map, a null key or an absent key, so callers need no null check.
	 */
	public String getExtra(String key)
	{
		if (extraMap == null || key == null)
			return "";
		String value = extraMap.get(key);
		if (value == null)
			value = "";
		return value;
	}

	public void setTypeInfo(int type, String summary, String rawInfo)
	{
		msgType = type;
		this.summary = summary;
		this.rawInfo = rawInfo;
	}

	public String getSummary()
	{
		return summary == null ? "" : summary;
	}

	private boolean groupDismiss = false;

	/** The chat (a discussion group) was dismissed by this message. */
	public void setIsGroupDismiss(boolean dismiss)
	{
		groupDismiss = dismiss;
	}

	public boolean isGroupDismiss()
	{
		return groupDismiss;
	}

	/** A web file message: its summary describes the file. */
	public boolean isFileMessage()
	{
		// True whenever setTypeInfo stored a non-empty summary, whatever the message type.
		return !TextUtils.isEmpty(summary);
	}

	public int getMsgType()
	{
		return msgType;
	}

	public String getRawInfo()
	{
		return rawInfo;
	}

	public String getAudioPath()
	{
		return audioPath;
	}

	public void setQuoteLevel(int level)
	{
		quoteLevel = level;
	}

	public ArrayList<String> getAtList()
	{
		return atList;
	}

	public ArrayList<Integer> getIdList()
	{
		return idList;
	}

	public ArrayList<String> getNickList(){return nickList;}

	public void addNick(String nick){
		if(nickList==null){
			nickList=new ArrayList<>();
		}
		nickList.add(nick);
	}

	/**
	 * Layout: a short span count, then for each span a short byte length followed by that span's
	 * bytes. Returns null rather than an empty array when there are no spans.
	 */
	public byte[] toBytes()
	{
		if (spans == null || spans.size() == 0)
			return null;
		SimpleBuffer sb = new SimpleBuffer();
		sb.writeShort(spans.size());
		for (BaseSpanData tmp : spans)
		{
			byte[] tb = tmp.toBytes();
			sb.writeShort(tb.length);
			sb.writeBytes(tb);
		}
		return sb.toByteArray();
	}

	/**
	 * Snapchat messages short-circuit to a fixed label. Everything else goes through a
	 * do/while(false) block, where each break ends the first matching case.
	 */
	public String getDisplayText(CoService service)
	{
		if (isSnapchat)
			return service.getString(isSend?R.string.you_send_a_snapchat:R.string.you_receive_a_snapchat);
		String result = "";
		do
		{
			if (!TextUtils.isEmpty(audioPath))
			{
				result = "[" + service.getResources().getString(R.string.record) + "]";
				AppLogger.logTrace("mirror_zh","ParseMsgData:getOriginalStrDisplay:327:mIsAudioText="+isAudioText);
				// Transcribed content is appended after the record label only when the audio-text
				// flag is set and content is non-empty.
				if(isAudioText&&!TextUtils.isEmpty(content)){
					result += content;
				}
				break;
			}
			if (quoteLevel == 2
				|| quoteLevel == 1)
			{
				result = "";
				// Call types 0..18 get the real-time call label and 19..29 the video label. Any
				// call type other than -1 also indexes callStatusTexts. Only 6, 7, 19 and 20 add a
				// duration; for example, type 20 with 75 seconds gives the video label, the status
				// text and the formatted 75 seconds.
				if ((callType >= 0 && callType <= 15)
					|| (callType >= 16 && callType <= 18))
				{
					result = "[" + service.getResources().getString(R.string.real_time_call) + "] ";
				}
				else if (callType >= 19 && callType <= 29)
				{
					result = "[" + service.getResources().getString(R.string.video_call) + "]";
				}
				if(callType!=-1){
					result += CallSpanData.callStatusTexts[callType];
					if (CommonUtils.containsValue(callType, 6, 7, 19, 20))
						result += TimeUtil.formatDuration(durationSecs);
				}
				break;
			}
			// The first pattern handles the restricted tag form, and the lazy second pattern
			// catches any remaining tag of that kind. Both become the photo label. The third
			// pattern becomes the expression label, and face tags are then replaced in non-preview
			// mode.
			result = AssetListUtil.replaceFaceTags(service,content.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "["+service.getResources().getString(R.string.photo)+"]")
					.replaceAll("@!#2&[\\w\\W]+?#!@", ("["+service.getString(R.string.photo)+"]"))
				.replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@", ("["+service.getString(R.string.my_face_expression)+"]")),false);
		}
		while (false);
		return result;
	}

	/**
	 * Labels are wrapped in U+202C characters. The call case always uses the real-time label, and
	 * only types 6 and 7 add a duration.
	 */
	public String getPreviewText(CoService service)
	{
		String result = "";
		final String unit="\u202c";
		do
		{
			if (audioPath != null)
			{
				result = '\u202c'+"["+service.getResources().getString(R.string.record)+"]"+'\u202c';
				break;
			}

			if (quoteLevel == 2 || quoteLevel == 1)
			{
				result =unit+"["+service.getResources().getString(R.string.real_time_call)+"]"+unit;
				if(callType!=-1){
					result += CallSpanData.callStatusTexts[callType];
					if (callType == 6 || callType == 7)
						result += TimeUtil.formatDuration(durationSecs);
				}
				break;
			}
			String preview=AssetListUtil.replaceFaceTags(service,content.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@",unit+"["+service.getResources().getString(R.string.photo)+"]"+unit)
					.replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@",unit+"["+service.getResources().getString(R.string.my_face_expression)+"]"+unit),true);
			// Applied only to the content case. A 130-character preview keeps its first 100
			// characters.
			result=preview.length()>100?preview.substring(0,100):preview;
		}
		while (false);
		return result;
	}

	/**
	 * Returns "" for null content, audio messages and quote levels 1 or 2. Otherwise it removes
	 * the three tag forms together with one optional whitespace character after each.
	 */
	public String getPlainText()
	{

		String result = "";
		do
		{
			if(content==null){
				break;
			}
			if (audioPath != null)
			{
				break;
			}

			if (quoteLevel == 2 || quoteLevel == 1)
			{
				result = "";
				break;
			}
			result = content.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@\\s?", "");
			result = result.replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@\\s?", "");
			result = result.replaceAll("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@\\s?", "");

		}
		while (false);
		return result;
	}

	public void setForwarded(boolean b)
	{
		isForwarded = b;
	}

	public boolean isForwarded()
	{
		return isForwarded;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public SeqCounter getCounter()
	{
		return counter;
	}

	/**
	 * Starts at 0 and pre-increments, so the first next() returns 1.
	 */
	public static class SeqCounter
	{
		private int value = 0;
		private LinkedList<Integer> history = null;

		SeqCounter()
		{
			history = new LinkedList<Integer>();
		}

		public int next()
		{
			++value;
			return value;
		}

	}

	/**
	 * Any type up to 3 counts, including negatives such as the default msgType of -1.
	 */
	public static boolean isShortType(int type)
	{
		if (type <= 3)
			return true;
		return false;
	}
}
