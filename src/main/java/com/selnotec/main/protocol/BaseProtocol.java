/*
 * Base for a command sent through a CCProtocolHandler. sendWithIdentity builds a buffer whose
 * header holds the command id, the session msgKey and the identity, lets the subclass write the
 * body in onSend, then finishes the buffer and passes it to the handler. onHandle routes the reply
 * to the subclass and sets mCheckCallRespond, which the optional timeout thread and WaitForReply
 * both read to learn whether a reply arrived. setCCProtocolHandler must be called before sending,
 * because afterSend and WaitForReply use the handler.
 */
package com.selnotec.main.protocol;

import android.os.SystemClock;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public abstract class BaseProtocol
{
	static final int RESPOND_SUCCESS = 0;

	protected CoService m_service = null;
	CCProtocolHandler mProtocolHandler = null;
	private boolean mCheckCallRespond = false;

	private int mCmdID = -1;
	private int mSendTimeOut = 0;

	private final static long SLEEP = 33;

	private MessageDispatcher mTimeOutHandle = null;

	protected BaseProtocol(int cmdID,CoService service) {
		mCmdID = cmdID;
		m_service = service;
	}

	public int getCmdID() {
		return mCmdID;
	}
	
	public void setCCProtocolHandler(CCProtocolHandler ccProtocolHandler) {
		mProtocolHandler = ccProtocolHandler;
	}
	
	public CCProtocolHandler getCCProtocolHandler() {
		return mProtocolHandler;
	}
	
	public void setTimeOut(int timeout) {
		mSendTimeOut = timeout;
	}
	
	WriteBuffer beforeSend(int identity) {
		WriteBuffer buffer = new WriteBuffer();
		buffer.writeHeader(mCmdID, m_service.getSessionState().msgKey, identity);
		return buffer;
	}
	
	void afterSend(WriteBuffer buffer) {
		buffer.finish();
		mProtocolHandler.request(buffer);

		// Cleared after the request is queued, so a reply flag left by an earlier send does not
		// count for this one.
		mCheckCallRespond = false;

		// With a positive timeout, a thread sleeps that many milliseconds and posts to the
		// dispatcher if no reply came. The dispatcher callback checks the flag again before
		// calling onRespondTimeOut.
		if(mSendTimeOut > 0) {
			if(mTimeOutHandle == null) {
				mTimeOutHandle = new MessageDispatcher();
				mTimeOutHandle.register(new IndexedDataCallback() {
					
					@Override
					public void onItemEvent(int what, int arg1, Object obj) {
						if(!mCheckCallRespond) {
							onRespondTimeOut();
						}
					}
				});
			}
			new Thread() {
				public void run() {
					SystemClock.sleep(mSendTimeOut);
					if(!mCheckCallRespond) {
						mTimeOutHandle.sendEmpty();
					}
				};
			}.start();
		}
	}
	
	public boolean send() {
		return sendWithIdentity(RESPOND_SUCCESS);
	}
	
	boolean sendWithIdentity(int identity) {
		boolean success = true;
		WriteBuffer buffer = null;
        try
        {
            buffer = beforeSend(identity);
        }
        catch (NoClassDefFoundError | ExceptionInInitializerError | UnsatisfiedLinkError e)
        {
			e.printStackTrace();
            success = false;
        }
        if (!success || (buffer == null))
		{
			m_service.exitService(6);
			success = false;
		}
		
		if(success) {
			success = onSend(buffer);
		}
		if(success) {
			afterSend(buffer);
		}
		
		return success;
	}
	
	protected abstract boolean onSend(WriteBuffer buffer);
	
	public void onHandle(int cmdID,ReadBuffer buffer) {
		// A subclass that handles the reply by command id returns true, and the plain
		// onRespond(ReadBuffer) is then skipped.
		if(!onRespond(cmdID,buffer)) {
			onRespond(buffer);
		}
		mCheckCallRespond = true;
	}
	
	protected boolean onRespond(int cmdID,ReadBuffer buffer) {
		return false;
	}
	
	public void onRespond(ReadBuffer buffer) {
		
	}

	private void onRespondTimeOut() {
		
	}

	/**
	 * Pumps the handler on the calling thread until a reply sets the flag, the time limit passes
	 * or the handler leaves login-thread mode. It sleeps 33 ms only after a pass that handled
	 * nothing, and it returns true when no reply arrived.
	 */
	boolean WaitForReply(long timeoutMSec) {
		mProtocolHandler.setIsProcessInLoginThread(true);
		long timeInterval = 0;
		long startTime = System.currentTimeMillis();

		boolean handle;
		while (timeInterval < timeoutMSec && mProtocolHandler.isProcessInLoginThread() && !mCheckCallRespond) {
			handle = mProtocolHandler.handlePackProtocol();
			timeInterval = System.currentTimeMillis() - startTime;
			
			// 系统时间被回拨时，重设起始时间
			if(timeInterval < 0) {
				startTime = System.currentTimeMillis() - timeoutMSec / 2;
			}
			if (!handle) {
				SystemClock.sleep(SLEEP);
			}
		}

		mProtocolHandler.setIsProcessInLoginThread(false);
		//超时后，依然读不到包
		return !mCheckCallRespond;
	}
}
