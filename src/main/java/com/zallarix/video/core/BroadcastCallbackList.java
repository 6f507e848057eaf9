/*
 * Fans out each VideoEngineCallBack event to every callback registered in this RemoteCallbackList,
 * so one object can stand in where a single callback is expected. Every method follows one
 * pattern: snapshot the registrations, call the matching method on each, then end the broadcast.
 */
package com.zallarix.video.core;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zallarix.video.aidl.VideoEngineCallBack;

public class BroadcastCallbackList extends RemoteCallbackList<VideoEngineCallBack> implements VideoEngineCallBack {
	@Override
	public void onConnectFailed() throws RemoteException {
		// beginBroadcast returns the number of callbacks in a snapshot taken now.
		// RemoteCallbackList throws IllegalStateException if another broadcast is still open, so
		// these methods must not overlap or be re-entered from inside a callback.
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onConnectFailed();
			}
		} finally {
			// Runs even when a callback throws RemoteException. The exception still ends the loop,
			// skips the later callbacks and reaches the caller, but the snapshot is released so
			// the next broadcast can begin.
			finishBroadcast();
		}
	}

	@Override
	public void onStreamReady() throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onStreamReady();
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onLoginFailed() throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onLoginFailed();
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onLogin(String host, int userId, int port)
			throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onLogin(host, userId, port);
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onVodFailed(int errorCode) throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onVodFailed(errorCode);
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onVodStarted(String host, int userId, int port) throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onVodStarted(host, userId, port);
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onExit() throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onExit();
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onHeader(byte[] header) throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onHeader(header);
			}
		} finally {
			finishBroadcast();
		}

	}

	@Override
	public IBinder asBinder() {
		return null;
	}

}
