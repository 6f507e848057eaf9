/*
 * Collects per-key boolean flags in a HashList and sends them in one batch. flushPending builds an
 * ObjectInfoMessage with one entry per collected key, written by that key's object from
 * ObjectManager. It sends the message through CoService.sendPm and then clears the list; nothing
 * is sent when the list is empty. applyFlagAsUnset also records false and may send a status flag
 * at once.
 */
package com.selnotec.main.misc;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.protocol.ContactQueryProtocol;

public class PendingFlags {
	private HashList<String, Boolean> flags = null;
	
	public PendingFlags() {
		flags = new HashList<String, Boolean>();
	}
	
	public void resetFlag(String hashKey) {
		setFlag(hashKey, false);
	}
	
	public void setFlag(String hashKey,   boolean v) {
		flags.putLast(hashKey, v);
	}
	
	private void applyFlag(CoService coService, String hashKey, boolean 
			v) {
		flags.putLast(hashKey, v);
		ObjectManager objMgr = coService.getObjectManager();
		// Objects whose name is already set get no immediate status message. Only hash keys that
		// parse with a leading 0 send one, carrying the second parsed value.
		if (objMgr.getObjectByKey(hashKey).isNameSet()) {
			return;
		}
		final int[] infos = ChatTarget.parseHashKey(hashKey);
		if (infos == null) {
			return;
		}
		if (infos[0] == 0) {
			ContactQueryProtocol.sendStatusFlag(infos[1], v);
		}
	}
	
	public void applyFlagAsUnset(CoService coService, String hashKey) {
		applyFlag(coService, hashKey, false);
	}
	
	private void clearPending() {
		flags.clear();
	}	
	
	private int pendingCount() {
		return flags.size();
	}
	
	private ObjectInfoMessage buildPendingPacket(CoService coService) {
		ObjectManager objMgr = coService.getObjectManager();
		ObjectInfoMessage pack = ObjectInfoMessage.create(3);

		int n = flags.size();
		pack.setLevel(n);		
		for (int i = 0; i < n; ++i) {
			objMgr.getObjectByKey(flags.keyAt(i)).writeTo(pack, i, flags.getAt(i));
		}
		
		return pack;
	}	
	
	public void flushPending(CoService coService) {
		if (pendingCount() != 0) {
			
			coService.sendPm(buildPendingPacket(coService));
		}		
		clearPending();
	}
}
