/*
 * Base for protocols that send with a short sub-command; send, onSend and sendWithIdentity all
 * return false. sendSub and sendWithArg build the buffer with beforeSend, write the sub-command,
 * and let the subclass's writeBody add the rest. afterSend runs only when writeBody returns true.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.WriteBuffer;

public abstract class SendableProtocol extends BaseProtocol
{
	protected SendableProtocol(int cmdId, CoService service)
	{
		super(cmdId, service);
	}

	@Override
	public boolean send()
	{
		return false;
	}

	public void sendSub(int subCmd)
	{
		sendWithArg(subCmd, 0);
	}

	public void sendWithArg(int subCmd, int arg)
	{
		WriteBuffer loBuffer = null;

		try
		{
			loBuffer = beforeSend(arg);
		}catch(NoClassDefFoundError | ExceptionInInitializerError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		// If beforeSend throws one of the caught linkage errors or returns null, the service exits
		// with code 6 and nothing is sent.
		if(loBuffer == null){
			m_service.exitService(6);
			return;
		}
		loBuffer.writeShort(subCmd);
		boolean isSendSuccess = writeBody(subCmd, loBuffer);
		if (isSendSuccess)
		{
			afterSend(loBuffer);
		}
	}

	protected abstract boolean writeBody(int subCmd, WriteBuffer loBuffer);

	@Override
	public boolean onSend(WriteBuffer loBuffer){
		return false;
	}

	@Override
	public boolean sendWithIdentity(int identity){
		return false;
	}
}
