/*
 * Android bound service that exposes one VideoClient through a VideoEngineService2 binder. Remote
 * callers register VideoEngineCallBack objects. setParams or play create the client on first use
 * and pass their calls to it. The client's events come back through a ClientCallback that forwards
 * each one to the BroadcastCallbackList while holding clientLock. release and onDestroy stop and
 * drop the client, so the next binder call builds a new one with a fresh locator and engine.
 */
package com.zallarix.video.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zallarix.video.aidl.SessionConfig;
import com.zallarix.video.aidl.VideoEngineCallBack;
import com.zallarix.video.aidl.VideoEngineService2;
import com.zallarix.video.util.Log2;
import com.zallarix.video.util.VideoLogger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoEngineService extends Service {
    
    /**
     * Declared as RemoteCallbackList but created as BroadcastCallbackList. Every forwarding method
     * casts it back, so any other instance type here would throw ClassCastException.
     */
    private RemoteCallbackList<VideoEngineCallBack> callbacks = new BroadcastCallbackList();
    
    private VideoClient client = null;
    
    /**
     * Created once by createClient and kept when the client is rebuilt. It is a non-fair
     * ReentrantLock that makes event deliveries run one at a time.
     */
    private Lock clientLock = null;
    
    
    private final VideoEngineService2.Stub binder = new VideoEngineService2.Stub() {
        // Register and unregister are not synchronized; RemoteCallbackList does its own locking.
        @Override
        public void unregisterCallback(VideoEngineCallBack callback) throws RemoteException {
            if (callback != null && callbacks != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void registerCallback(VideoEngineCallBack callback) throws RemoteException {
            if (callback != null && callbacks != null) {
                callbacks.register(callback);
            }
        }

        // Synchronized on the stub like release and play, so creating, configuring and dropping
        // the client do not interleave between binder threads. A RemoteException from configure
        // reaches the caller.
        @Override
        public synchronized void setParams(SessionConfig params) throws RemoteException {
            ensureClient();
            client.configure(params);
        }

        // Registered callbacks survive; only the client goes, and with it the locator's server
        // list and the login state.
        @Override
        public synchronized void release() throws RemoteException {
            if (client != null) {
                client.stop();
                client = null;
            }
        }


        // Before any setParams, the new client has no config and no server, so this call only
        // records the target id.
        @Override
        public synchronized void play(int targetId) throws RemoteException {
            ensureClient();
            client.play(targetId);
        }
    };
    
    
    @Override
    public void onCreate() {
        // Installs the logger before the first log line so that this line already goes through
        // VideoLogger.
        Log2.setLogger(new VideoLogger("VideoService"));
        Log2.debug("VideoEngineService", "VideolibService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log2.debug("VideoEngineService", "VideolibService onStartCommand");
        // START_NOT_STICKY asks the system not to recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log2.debug("VideoEngineService", "VideolibService onDestroy");
        if (client != null) {
            client.stop();
            client = null;
        }
        super.onDestroy();
    }
    
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    
    /**
     * Called only from synchronized binder methods, so the check and the creation run under the
     * stub's lock.
     */
    private void ensureClient() {
        if (client == null) {
            createClient();
        }
    }
    
    
    private void createClient()  {
        if (client != null) {
            return;
        }
        Log2.error("VideoEngineService", "create video client!");
        
        if (clientLock == null) {
            clientLock = new ReentrantLock(false);
        }
        
        client = new VideoClient();
        // Each method below follows one pattern: take clientLock, call the matching
        // BroadcastCallbackList method, and log any exception so that it does not reach the
        // VideoClient code that raised the event. Then it unlocks.
        client.setCallback(new VideoClient.ClientCallback() {
            
            @Override
            public void onLoginFailed() {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onLoginFailed();
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
            @Override
            public void onVodFailed(int errorCode) {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onVodFailed(errorCode);
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
            @Override
            public void onVodStarted(String host, int userId, int port) {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onVodStarted(host, userId, port);
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
            @Override
            public void onStreamReady() {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onStreamReady();
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
            @Override
            public void onLogin(String host,int userId,int port) {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onLogin(host, userId, port);
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
            // Receives the same array that VideoClient keeps and resends on every tick.
            @Override
            public void onHeader(byte[] header) {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onHeader(header);
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
            // Reached when reconnecting fails and the locator has no further server to offer.
            @Override
            public void onConnectFailed() {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onConnectFailed();
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
            // Sent when the engine reports that the stream target stopped.
            @Override
            public void onExit() {
                if (clientLock != null) {
                    clientLock.lock();
                }
                try {
                    ((BroadcastCallbackList) callbacks).onExit();
                } catch (Exception e) {
                    Log2.logThrowable("VideoEngineService", e);
                }
                if (clientLock != null) {
                    clientLock.unlock();
                }
            }
        });
    }
}
