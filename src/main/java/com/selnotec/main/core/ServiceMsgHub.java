/*
 * Carries messages between the service and its bound clients through Messengers. Incoming messages
 * reach ServiceIncomingHandler and are routed by their what code through NotifyRouter to the
 * listener set with addListener. Outgoing messages are queued by enqueue and sent one per sendNext
 * call to the first registered client. When no client is registered or a send throws
 * RemoteException, messages marked retryOnFail move to failedQueue and are enqueued again once
 * when registerClient adds a client.
 */
package com.selnotec.main.core;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ProcessPMBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ServiceMsgHub{
	private CoService service;
	
	// 前台通知的分发器
	private NotifyRouter notifyRouter= null;
	
	/**
	 * Keyed by client id; only the first value receives outgoing messages.
	 */
	private HashList<Integer,Messenger> clientMessengers = null;			// 用于联络线程进程的信使
	private List<PendingMsg> pendingQueue = null;							// 待发消息队列
	private List<PendingMsg> failedQueue = null;							// 发送失败消息队列
	private Messenger messenger = null;
	
	private class PendingMsg{
		boolean retryOnFail;
		ProcessPMBase msg;
		
		PendingMsg(boolean retryOnFail,ProcessPMBase msg){
			this.retryOnFail = retryOnFail;
			this.msg = msg;
		}
	}
	
	ServiceMsgHub(CoService service){
		this.service= service;
		notifyRouter= new NotifyRouter();
		clientMessengers = new HashList<>();
		pendingQueue = Collections.synchronizedList(new LinkedList<PendingMsg>());
		failedQueue = Collections.synchronizedList(new LinkedList<PendingMsg>());
		messenger = new Messenger(new ServiceIncomingHandler(this));
	}
	
	/**
	 * 解除绑定客户端
	 * @param clientId:客户端ID
	 */
	public synchronized void removeClient(int clientId){
		clientMessengers.remove(clientId);
	}

	/**	返回当前服务绑定的信使
	 *	@return 当前服务绑定的信使
	 */
	public synchronized IBinder getBinder(){
		return messenger.getBinder();
	}
	
	private static int SEQ_COUNTER = 0;
	
	/**
	 * The counter is static, so it is shared by all instances; arg1 values run from 1 to
	 * Integer.MAX_VALUE - 1, and reaching MAX_VALUE resets it to 1.
	 */
	private static int nextSequence(){
		SEQ_COUNTER++;
		SEQ_COUNTER = SEQ_COUNTER == Integer.MAX_VALUE ? 1 : SEQ_COUNTER;
		return SEQ_COUNTER;
	}
	
	/**
	 * 发送下一队列 
	 */
	public synchronized void sendNext(){
		// Sends at most one message per call; enqueue calls this right after each add.
		if (pendingQueue.isEmpty()) return;
		
		PendingMsg pendingMsg = pendingQueue.remove(0);
		ProcessPMBase msg = pendingMsg.msg;
		boolean retryOnFail = pendingMsg.retryOnFail;
		
		// With no client the message has already left pendingQueue; it is kept only when
		// retryOnFail is set.
		if(clientMessengers.size() == 0){
			AppLogger.logError("m_clientMessenger(Activity SMG) is null，can't sendMessageToActivityProcess");
			AppLogger.logError("send PM: "+ProcessPMBase.getCMDString(msg.getCMD())+" fail");
			if (retryOnFail) failedQueue.add(pendingMsg);
			return;
		}
	
		if (msg == null) return;
		
		// 绑定msg,应答交给本服务的信使
		Message smsg = Message.obtain(null, msg.getCMD(), nextSequence(), 0, null);
		
		smsg.replyTo = messenger;
		smsg.setData(msg.getBundle());
		try{
			clientMessengers.getFirstValue().send(smsg);
		}catch(DeadObjectException e){
			AppLogger.logError("ServiceController DeadObjectException");
			// A dead client stops the service and exits the process with status -1; the message is
			// not kept.
			this.service.stopSelf();
            System.exit(-1);	
		}catch (RemoteException e) {
			e.printStackTrace();
			if (retryOnFail) failedQueue.add(pendingMsg);
		}
	}
	
	/**
	 * 将消息添加到待发送队列中
	 * @param msg 待推送的数据
	 * @param retryOnFail 是否在发送失败后重发
	 */
	public synchronized void enqueue(ProcessPMBase msg,boolean retryOnFail){
		pendingQueue.add(new PendingMsg(retryOnFail,msg));
		sendNext();
	}

	/**
	 * 返回已绑定的客户端ID队列
	 */
	public ArrayList<Integer> clientIds(){
		// The keys are copied under the lock, so callers get a snapshot.
		ArrayList<Integer> list= null;
		synchronized(this){
			list= new ArrayList<>();
			int size = clientMessengers.size();

			for(int i=0; i<size; i++){
				list.add(clientMessengers.keyAt(i));
			}
		}
		return list;
	}
	
	/**
	 * 注册客户端ID及信使
	 * @param clientId:客户端ID
	 * @param clientMessenger:客户端信使
	 */
	public void registerClient(int clientId,Messenger clientMessenger){
		synchronized (this) {
			clientMessengers.putLast(clientId, clientMessenger);
			AppLogger.logDebug("CoService band "+clientId);
			
			// 发送积留失败的消息
			if (failedQueue.size() == 0) return;
			AppLogger.logInfo("CoService send failed PM,size="+failedQueue.size());
			// Messages are enqueued again with retryOnFail false, so a second failure drops them;
			// each enqueue sends at once because a client now exists.
			for (int n=0;n<failedQueue.size();n++) {
				this.enqueue(failedQueue.get(n).msg,false);
			}
			failedQueue.clear();
		}
	}
	
	/**	向服务绑定数据通知
	 * @param type		协议号
	 * @param listener	通知所使用的监听
	 ***/
	public synchronized void addListener(int type, NotifyRouter.NotifyListener listener){
		notifyRouter.setListener(type, listener);
	}
	
	/**	绑定的客户端数量
	 * 	@return	绑定的客户端数量
	 */
	public synchronized int clientCount(){
		return this.clientMessengers.size();
	}
	
	static class ServiceIncomingHandler extends Handler {
		private WeakReference<ServiceMsgHub> hubRef;

		ServiceIncomingHandler(ServiceMsgHub hub) {
			this.hubRef = new WeakReference<>(hub);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ServiceMsgHub hub = hubRef.get();
			if (hub!= null) {
				// Routed by what; NotifyRouter logs the code when no listener is set for it.
				hub.notifyRouter.dispatch(msg.what, msg);
			} else {
				removeCallbacksAndMessages(null);
			}
		}
	}
}
