/*
 * Routes messages in the foreground process by command number to every listener added for that
 * command, in the order they were added. clear disables dispatch and drops all registrations.
 */
package com.selnotec.main.core;

import android.os.Message;

import java.util.ArrayList;
import java.util.Hashtable;

/**	进程前台通讯分发器
 */
public class CmdRouter extends MessageRouter {
	private Hashtable<Integer,ArrayList<CmdListener>> listenersByCmd = null;
	private boolean enabled;
	
	public CmdRouter(){
		super();
		listenersByCmd = new Hashtable<>();
		enabled = true;
	}
	
	/**	添加消息监听
	 * 	@param cmd 		the listener CMD
	 * 	@param listener	the listener
	 */
	public void addListener(int cmd,CmdListener listener){
		ArrayList<CmdListener> list = listenersByCmd.get(cmd);
		if(list == null) {	
			list = new ArrayList<>();
			listenersByCmd.put(cmd, list);
		}
		// Adding the same listener twice for one command makes it run twice per dispatch.
		list.add(listener);
	}

	/**	消息分发
	 */
	public void dispatch(int cmd, Message msg) {
		// After clear the map is null, so dispatch becomes a no-op.
		if(listenersByCmd == null) return;
		final ArrayList<CmdListener> list = listenersByCmd.get(cmd);
		if(list == null) return;
		
		for(CmdListener listener : list){
			// Checked before each listener, so a clear made by a listener stops the remaining
			// listeners in that pass.
			if(enabled){
				listener.onMessage(msg);
			}
		}
	}

	/**	消息监听
	 */
	public interface CmdListener{
		void onMessage(Message msg);
	}
	
	/**
	 * 释放消息链
	 */
	public void clear() {
		enabled = false;
		if(listenersByCmd != null){
			listenersByCmd.clear();
			listenersByCmd = null;
		}
	}

}
