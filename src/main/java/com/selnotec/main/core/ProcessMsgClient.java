package com.selnotec.main.core;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.ProcessPMBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**	前台进程控制器
 */
public class ProcessMsgClient {
	private MainApp app = null;
	private Messenger serviceMessenger = null;// 传递数据的信使Messenger
	private CmdRouter cmdRouter = null;
	private ArrayList<ProcessPMBase> pendingMsgs = new ArrayList<>();
	
	// 应答数据的信使Messenger
	private Messenger replyMessenger  = new Messenger(new ClientIncomingHandler(this));
	
	private static int seqCounter = 0;
	
	/**
	 * Values run from 1 to MAX_VALUE-1, wrapping back to 1 and never giving 0. The counter is
	 * static and unsynchronized.
	 */
	private static int nextSequence() {
		seqCounter++;
		seqCounter = seqCounter == Integer.MAX_VALUE ? 1 : seqCounter;
		return seqCounter;
	}

	/**	绑定Activity所属的MainApp
	 * 	@param aty	the Activity providing the app
	 */
	public void attachActivity(BaseActivity aty){
		this.app = aty.getMainApp();
	}
	
	/**	设置从服务里获取到的服务端信使Messenger
	 * 	@param mssngr	the service's Messenger need to push
	 */
	public void setServiceMessenger(Messenger mssngr){
		this.serviceMessenger = mssngr;
	}
	
	/**
	 * 发送滞留消息
	 */
	public void resendPending() {
		// Call this only after a non-null messenger is set. Messages that still cannot be sent are
		// queued again by sendToService.
		ArrayList<ProcessPMBase> toSend = new ArrayList<>(pendingMsgs);
		pendingMsgs.clear();
		for (ProcessPMBase msg : toSend) {
			AppLogger.logError("resend notify BGMsg from FG"+ProcessPMBase.getCMDString(msg.getCMD()));
			this.sendToService(msg);
		}
	}
	
	/**
	 * 清除保存的信使
	 */
	public void clearServiceMessenger() {
		this.serviceMessenger = null;
	}
	
	/**	发送消息给service
	 * 	@param msg	the msg need to communicate with service
	 */
	public void sendToService(ProcessPMBase msg){
		if (serviceMessenger == null) {
			AppLogger.logError("serverMessenger,Service MSG is null，can't sendMessageToBackGroundProcess");
			// With no messenger yet, the message is kept for resendPending instead of being
			// dropped.
			pendingMsgs.add(msg);
			return;
		}

		// 绑定msg,应答交给本地的应答信使
		Message smsg = Message.obtain(null, msg.getCMD(), nextSequence(), 0, null);
		
		smsg.setData(msg.getBundle());
		smsg.replyTo = replyMessenger;
		try {
			serviceMessenger.send(smsg);
		} catch (RemoteException e) {
			// A failed send is logged and the message is kept for resendPending.
			e.printStackTrace();
			pendingMsgs.add(msg);
		}
	}
	
	/**	添加相应指令消息监听
	 * 	@param cmd		the cmd you want to listen to
	 * 	@param listener the listener
	 */
	public void addListener(int cmd,CmdRouter.CmdListener listener){
		if(cmdRouter == null) cmdRouter = new CmdRouter();
		cmdRouter.addListener(cmd, listener);
	}
	
	/** 消息分发
	 * 	@param msg	the msg to dispatch to the listeners
	 */
	public void dispatchMessage(Message msg){
		if(cmdRouter != null) cmdRouter.dispatch(msg.what, msg);
	}
	
	public void release(){
		if(cmdRouter != null) {
			cmdRouter.clear();
			cmdRouter = null;
		}
		pendingMsgs.clear();
	}
	
	/**
	 * 消息分发处理
	 */
	static class ClientIncomingHandler extends Handler {
		private WeakReference<ProcessMsgClient> clientRef;

		ClientIncomingHandler(ProcessMsgClient client) {
			this.clientRef = new WeakReference<>(client);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProcessMsgClient client = clientRef.get();
			if (client != null) {
				// Replies go to the app's activity stack, so attachActivity must be called before
				// any reply arrives.
				client.app.getActivityStackManager().dispatchMessage(msg);
			} else {
				removeCallbacksAndMessages(null);
			}
		}
	}
}
