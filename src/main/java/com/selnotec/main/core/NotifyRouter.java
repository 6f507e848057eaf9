package com.selnotec.main.core;

import android.os.Message;

import com.selnotec.main.misc.AppLogger;

import java.util.Hashtable;

/**	服务端通知分发器
 */
public class NotifyRouter extends MessageRouter{
	/**
	 * There is one listener per type. setListener replaces any earlier listener for that type.
	 */
	private Hashtable<Integer,NotifyListener> listeners = null;
	public NotifyRouter(){
		listeners = new Hashtable<>();
	}
	
	/**
	 * 添加通知
	 * @param type：通知ID
	 * @param listener:通知管理器
	 */
	public void setListener(int type, NotifyListener listener){
		listeners.put(type, listener);
	}

	/**	消息分发调度
	 * 	@param msg	the msg to dispatch to the registered listener
	 */
	public void dispatch(int what, Message msg){
		NotifyListener listener = listeners.get(what);
		// Messages of unregistered types are logged and dropped.
		if (listener != null)  listener.onMessage(msg);
		else AppLogger.logError("未注册前台通知ID "+what);
	}
	
	/**	
	 * 通知监听
	 */
	public interface NotifyListener{
		void onMessage(Message msg);
	}
}
