/*
 * Sends a list of filter words with a numeric type to the server, and passes the server's word
 * list back into the app. sendFilterWords fills the fields of the protocol object registered under
 * 2161 and triggers sub-command 1, whose body writeCommandBody builds from those fields. onRespond
 * reads the same layout from a reply and posts it as a StaffManageMessage.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;

import java.util.ArrayList;
import java.util.List;

public class FilterWordProtocol extends RequestProtocol
{
	/**
	 * Set only through setWords before a send. It must be non-null when sub-command 1 is written,
	 * because its size is always read.
	 */
	private List<String> words;
	private int filterType;

	public FilterWordProtocol(CoService coService)
	{
		super(2161, coService);
	}

	public static void sendFilterWords(int type, List<String> filterWords )
	{
		FilterWordProtocol checkFilterProtocol =
				(FilterWordProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2161);
		checkFilterProtocol.setWords(filterWords);
		checkFilterProtocol.setFilterType(type);
		checkFilterProtocol.sendCommand(1);
	}

	private void setWords(List<String> filterWords)
	{
		words = filterWords;
	}

	private void setFilterType(int type)
	{
		filterType = type;
	}

	@Override
	public boolean writeCommandBody(int nSubId, WriteBuffer writeBuffer)
	{
		if (nSubId == 1)
		{
			// Body layout is an int type, a short count, then each word as a UTF-8 string; an
			// empty list writes a count of 0 and no strings.
			writeBuffer.writeInt(filterType);
			writeBuffer.writeShort(words.size());
			for (String filterWord : words)
			{
				writeBuffer.writeUtf8String(filterWord);
			}
			AppLogger.logDebug("NsCheckFilterWord onSend type="+filterType+" num="+words.size());
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readBuffer)
	{
		int type;
		int num;
		String debugLog;
		// Replies with any other sub-id are read no further and ignored.
		byte subId = readBuffer.readByte();
		debugLog = "NsCheckFilterWord onRespond"+" subId="+subId;
		if (subId == 1)
		{
			ArrayList<String> words = new ArrayList<>();
			type = readBuffer.readInt();
			num = readBuffer.readShort();
			debugLog += ", type="+type+", num="+num;
			for (int i = 0; i < num; i++)
			{
				words.add(readBuffer.readUtf8String());
			}
			m_service.sendPm(StaffManageMessage.ofFilterWords(type, words));
			AppLogger.logDebug(debugLog);
		}
	}
}
