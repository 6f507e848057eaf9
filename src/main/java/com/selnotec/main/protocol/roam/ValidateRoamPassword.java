/*
 * Verifies roaming access under protocol 2354, either by password as command 1 or by a question's
 * answer as command 2. Each static sender stores its text and action on the registered instance,
 * then calls sendCommand, which leads to writeCommandBody writing the action byte and the matching
 * string. The reply names its own sub-command, so onRespond maps 1 to password message sub-command
 * 2 and 2 to sub-command 3. A zero result counts as success.
 */
package com.selnotec.main.protocol.roam;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.protocol.RequestProtocol;

public class ValidateRoamPassword extends RequestProtocol {
	/**
	 * Holds the text for command 1; command 2 reads the answer field instead.
	 */
	private String	password;		// 仅当操作类型为输入密码时使用
	private String	answer;			// 仅当操作类型为回答问题时使用
	private byte	action;

	public ValidateRoamPassword(CoService service) {
		super(2354, service);
	}

	@Override
	protected boolean writeCommandBody(int command, WriteBuffer wb) {
		switch (command) {
		case 1: // 密码验证
			wb.writeByte(action);		// action
			wb.writeGbkString(password);
			break;
		case 2: // 问题验证
			wb.writeByte(action);		// action
			wb.writeGbkString(answer);
			break;

		// Any other command writes no body but still returns true.
		default:
			break;
		}
		return true;
	}

	public static void sendPassword(CoService service, String password, byte action) {
		ValidateRoamPassword vProtocol = (ValidateRoamPassword) service.getProtocolHandler().getCCProtocol(2354);
		vProtocol.setPassword(password, action);
		vProtocol.sendCommand(1);
	}
	
	public static void sendAnswer(CoService service, String answer, byte action) {
		ValidateRoamPassword vProtocol = (ValidateRoamPassword) service.getProtocolHandler().getCCProtocol(2354);
		vProtocol.setAnswer(answer, action);
		vProtocol.sendCommand(2);
	}

	private void setAnswer(String answer, byte action) {
		this.answer = answer;
		this.action = action;
	}

	private void setPassword(String password, byte action) {
		this.password = password;
		this.action = action;
	}
	
	@Override
	public void onRespond(ReadBuffer aRb) {
		byte subCmd = aRb.readByte();
		byte result = aRb.readByte();
		byte verifyType = aRb.readByte();
		AppLogger.logTrace("NsValidateRoamPassword", "NsValidateRoamPassword: subId="+subCmd+",result="+result+",type="+verifyType);
		
		NetChatPasswordPM pm = null;
		switch (subCmd) {
		case 1: // 密码验证
			pm = NetChatPasswordPM.forSubCmd(2);
			break;
		case 2: // 问题验证
			pm = NetChatPasswordPM.forSubCmd(3);
			break;
		}
		// A reply with a sub-command other than 1 or 2 leaves pm null, so nothing is forwarded,
		// although all three bytes were already read and logged.
		if ( pm != null ) {
			pm.setState(0 == result);
			pm.setVerifyType(verifyType);
			m_service.sendPm(pm);			
		}
	}
}
