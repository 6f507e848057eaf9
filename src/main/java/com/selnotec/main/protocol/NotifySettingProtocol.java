/*
 * Sends the three notification switches as command 2 of protocol 1666. sendSettings stores them in
 * the registered instance, and writeCommandBody writes them as three bytes, 1 for on and 0 for
 * off, in the order sound, vibrate, message. Replies are ignored.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class NotifySettingProtocol extends RequestProtocol {

	private boolean enableSound = false;
	private boolean enableVibrate = false;
	private boolean enableMessage = false;
	
	public NotifySettingProtocol(CoService service) {
		super(1666, service);
	}
	
	public static void sendSettings(CoService service, boolean sound, boolean vibrate, boolean msg) {
	    NotifySettingProtocol ccProtocol = (NotifySettingProtocol) service.getProtocolHandler().getCCProtocol(1666);
	    ccProtocol.setSound(sound);
	    ccProtocol.setVibrate(vibrate);
	    ccProtocol.setMessage(msg);
	    ccProtocol.sendCommand(2);
	}
	
	private void setSound(boolean enable) {
	    enableSound = enable;
	}
	
	private void setVibrate(boolean enable) {
	    enableVibrate = enable;
	}
	
	private void setMessage(boolean enable) {
	    enableMessage = enable;
	}
	
	@Override
	public boolean writeCommandBody(int cmd, WriteBuffer buffer) {
	    switch (cmd) {
	    case 2:
	        buffer.writeByte((byte) (enableSound ? 1 : 0));
	        buffer.writeByte((byte) (enableVibrate ? 1 : 0));
	        buffer.writeByte((byte) (enableMessage ? 1 : 0));
	        break;
	    }
	    
        // Any command other than 2 writes no body.
        return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		
	}
}
