/*
 * Sends a password change and reports the server's answer. sendChangePassword looks up the handler
 * registered for 0x933, stores both passwords on it and sends. onRespond turns the result byte and
 * description into a ConfigRequest for the service.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ConfigRequest;

public class ChangePasswordProtocol extends BaseProtocol {
	private String oldPassword;
	private String newPassword;

	public ChangePasswordProtocol(CoService svc) {
		super(0x933, svc);
	}

	public static void sendChangePassword(CoService service, String oldPassword, String newPassword) {
		ChangePasswordProtocol ccProtocol = (ChangePasswordProtocol) service.getProtocolHandler().getCCProtocol(0x933);
		ccProtocol.setPasswords(oldPassword, newPassword);
		ccProtocol.send();
	}

	private void setPasswords(String oldPassword, String n) {
		this.newPassword = n;
		this.oldPassword = oldPassword;
	}

	/**
	 * The new password is written before the old one, so any change to the field order here must
	 * match what the receiving side reads.
	 */
	@Override
	protected boolean onSend(WriteBuffer b) {
		b.writeUtf8String(newPassword);
		b.writeUtf8String(oldPassword);
		return true;
	}

	/**
	 * The body is a result byte followed by a text description. A result of 0 makes the
	 * ConfigRequest visible, and the description always becomes its title, even on failure.
	 */
	@Override
	public void onRespond(ReadBuffer b) {
		byte rc = b.readByte();
		String desc = b.readUtf8String();
		ConfigRequest cr = ConfigRequest.create(3);

		AppLogger.logTrace("specialChangePassword", "result=" + rc + ",desc=" + desc);
		cr.setVisible(rc == 0);
		cr.setTitle(desc);
		m_service.sendPm(cr);

	}

}
