/*
 * Asks the server for hardware state under protocol 2180 with an empty request body, then reads a
 * short count followed by that many one-byte tags.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class StartHardwareProtocol extends BaseProtocol
{
	public StartHardwareProtocol(CoService service)
	{
		super(2180, service);
	}

	public static void sendStartHardware()
	{
		CoService.getInstance().getProtocolHandler().getCCProtocol(2180).send();
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer readBuffer)
	{
		int numbers = readBuffer.readShort();
		StringBuilder stringBuilder = new StringBuilder("[ " + numbers);
		for(int i = 0; i < numbers; i++)
		{
			int tag = readBuffer.readByte();
			stringBuilder.append(" , ").append(tag);
			// Only tag 1 has an effect: it marks the web hardware as not started in app
			// preferences. Other tags are only logged.
			handleHardwareState(tag);
		}
		// With a count of 2 and tags 1 and 3, the log reads "[ 2 , 1 , 3 ]".
		AppLogger.logInfo("debugTest", "NsCheckStartHardware(onRespond) : " + stringBuilder.append(" ]"));
		return true;
	}

	private void handleHardwareState(int tag)
	{
		if (tag == 1)
		{
			AppInfoPrefs.getInstance(m_service).setWebHardwareStarted(false);
		}
	}

	@Override
	public boolean onSend(WriteBuffer writeBuffer)
	{
		return true;
	}
}
