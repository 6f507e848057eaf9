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
	 * Built lazily from title as channel name and lastMessage, then cached. While either is null
	 * or empty this returns null and tries again on the next call.
	 */
	public ChatMessage getSession() {
		if(session != null) return session;
		if(title == null || title.length() == 0
			|| lastMessage == null || lastMessage.length() == 0) return null;
		session = service.getChatManager().getChannel(title).getMessage(service, lastMessage);
		return session;
	}
	
	/**
	 * Adds this entry to the chat manager's shared session list.
	 */
	public void register() {
		service.getChatManager().getSessionList().add(this);
	}
	
	public void unregister() {
		// Passes the type value to the list's remove.
		service.getChatManager().getSessionList().remove(type);
	}
}
