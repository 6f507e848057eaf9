/*
 * Sends one text string, encoded as GBK, through the protocol object registered under 1911.
 * setText must run before send, because onSend writes the stored field.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class TextSendProtocol extends BaseProtocol
{
	private String text;

	public static void sendText(CoService cs, String text)
	{
		TextSendProtocol spx = (TextSendProtocol) cs.getProtocolHandler().getCCProtocol(1911);
		spx.setText(text);
		spx.send();
	}

	protected TextSendProtocol()
	{
		super(0, null);
	}

	private void setText(String text)
	{
		this.text = text;
	}

	@Override
	public boolean onSend(WriteBuffer wb)
	{
		wb.writeGbkString(text);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		final byte result = rb.readByte();
	}
}
