package com.zallarix.video.core;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zallarix.video.aidl.VideoEngineCallBack;

/**
 * Fans each VideoEngineCallBack call out to every registered callback, so this list can be passed
 * wherever a single VideoEngineCallBack is expected.
 */
public class BroadcastCallbackList extends RemoteCallbackList<VideoEngineCallBack> implements VideoEngineCallBack {
	@Override
	public void onStart() throws RemoteException {
		// beginBroadcast takes a snapshot of the registered callbacks, and each one must be
		// matched by finishBroadcast before the next beginBroadcast. Every method below follows
		// that pattern.
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onStart();
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onStop() throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onStop();
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onPause() throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onPause();
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onError(String errorMsg, int what, int extra)
			throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onError(errorMsg, what, extra);
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onProgress(int progress) throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onProgress(progress);
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onEvent(String event, int arg1, int arg2) throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onEvent(event, arg1, arg2);
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onFinish() throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				getBroadcastItem(i).onFinish();
			}
		} finally {
			finishBroadcast();
		}
	}

	@Override
	public void onData(byte[] data) throws RemoteException {
		final int num = beginBroadcast();
		try {
			for (int i = 0; i < num; i++) {
				// The same array instance goes to every callback.
				getBroadcastItem(i).onData(data);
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
