package com.selnotec.main.objects.other;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;

public class ChatSessionEntry {
	private CoService service = null;
	private int type = 0;
	private int unread = 0;
	private int pinnedOrder = 0;
	private int id = 0;
	private String title = null;
	private String lastMessage = null;
	private ChatMessage session = null;
	
	public ChatSessionEntry(CoService cs, int id) {
		service = cs;
		this.id = id;
	}

	@Override
	public String toString() {
		return "["+type+","+title+","+lastMessage+","+unread+"]";
	}

	public int getType() {return type;}
	
	public void setType(int t) {type = t;}

	public int getId() {
		return id;
	}

	public void setUnread(int c) {unread = c;}
	
	public int getUnread() {return unread;}
	
	public void setPinnedOrder(int index) {pinnedOrder = index;}
	
	public int getPinnedOrder() {return pinnedOrder;}

	public void setTitle(String v) {title = v;}
	
	public String getTitle() {return title;}
	
	public void setLastMessage(String chat) {lastMessage = chat;}
	
	public String getLastMessage() {return lastMessage;}

	public void setSession(ChatMessage chat) {
		session = chat;
	}

	/**
	 * Read lazily from the chat title (a hash key) by the fingerprint in lastMessage, then cached. While either is null
	 * or empty this returns null and tries again on the next call.
	 */
	public ChatMessage getSession() {
		if(session != null) return session;
		if(title == null || title.length() == 0
			|| lastMessage == null || lastMessage.length() == 0) return null;
		session = service.getDataManager().getMsgTable(title).findByFingerprint(service, lastMessage);
		return session;
	}
	
	/**
	 * Adds this entry to the service's web file forwards (MsgHandler kind 1, keyed by id).
	 */
	public void register() {
		service.getMsgHandler().putEntry(com.selnotec.main.core.MsgHandler.KIND_WEB_FILE_FORWARD, String.valueOf(id), this);
	}
	
	public void unregister() {
		service.getMsgHandler().removeEntry(com.selnotec.main.core.MsgHandler.KIND_WEB_FILE_FORWARD, String.valueOf(id));
	}
}
