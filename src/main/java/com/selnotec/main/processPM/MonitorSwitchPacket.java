/*
 * Wraps a Bundle as command 56 with a caller-chosen sub-command and carries two single-byte
 * values, a monitor byte and a switcher byte. Each reads back as 0 if it was never set.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class MonitorSwitchPacket extends TypedProcessMessage{

	public static MonitorSwitchPacket create(int cmd) {
		MonitorSwitchPacket ret = new MonitorSwitchPacket(56);
		ret.setSubCMD(cmd);
		return ret;
	}
	public static MonitorSwitchPacket fromBundle(Bundle b) {
		return new MonitorSwitchPacket(b);
	}
	private MonitorSwitchPacket(int cmd) {
		super(cmd);
	}

	/**
	 * Private, so a received Bundle is wrapped only through fromBundle.
	 */
	private MonitorSwitchPacket(Bundle b) {
		super(b);
	}

	public void setMonitor(byte monitor)
	{
		m_bundle.putByte("isMonitor",monitor);
	}
	
	public byte getMonitor()
	{
		return m_bundle.getByte("isMonitor");
	}
	public void setSwitcher(byte isswitcher) 
	{
		m_bundle.putByte("isSwitcher",isswitcher);
	}
	public byte getSwitcher()
	{
		return m_bundle.getByte("isSwitcher");
	}



	
}
