/*
 * Ties a MediaServerLocator, a VideoTcpClient and one ClientCallback into a video session.
 * configure stores the SessionConfig and starts the locator when it holds no list. Once servers
 * arrive, the engine is pointed at the next one on port 9999 and connected. Engine events then
 * drive the session: a connection logs in with the configured user id. When the user chosen by
 * play joins while the engine is logged in, that user's video is requested. play itself acts on
 * the engine's numeric state.
 */
package com.zallarix.video.core;

import android.os.RemoteException;
import android.util.Log;

import com.zallarix.video.aidl.SessionConfig;
import com.zallarix.video.tcp.VideoTcpClient;
import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.Log2;

public class VideoClient {
    
    private ClientCallback callback;
    
    /**
     * Server in use. It stays null until the locator delivers one, and while it is null configure
     * returns early and play only records its id.
     */
    private MediaServerLocator.ServerInfo serverInfo;
    
    private VideoTcpClient engine;
    
    private MediaServerLocator serverLocator;
    
    private SessionConfig config;
    
    private int userId;
    
    /**
     * Target chosen by play; onOtherUserJoined requests it when that user appears later.
     */
    private int playId;
    
    private boolean loggedIn;
    
    private boolean playing;
    
    private int vodPort;
    
    private int loginPort;
    
    /**
     * Built from the id of the first tick only and resent unchanged on each later tick, so a later
     * id does not change it.
     */
    private byte[] header;
    
    private MediaServerLocator.ServerListener serverListener = new MediaServerLocator.ServerListener() {
        @Override
        public void onServersReady() {
            serverInfo = serverLocator.nextServer(true);
            if(serverInfo != null){
                engine.configure(serverInfo.ip, 9999);
                engine.connect();
            }
        }
    };
    
    
    private VideoTcpClient.ClientListener engineListener = new VideoTcpClient.ClientListener() {

        @Override
        public void onStreamTick(int id) {
            if(header == null){
                header = new byte[8];
                ByteUtils.writeIntLittleEndian(id, header, 4, 4);
            }
            if(callback != null){
                callback.onHeader(header);
            }
        }

        @Override
        public void onStreamStopped() {
            playing = false;
            Log2.warn("VideoEngineClient", "点播目标退出！");
            if (callback != null) {
                callback.onExit();
            }
        }
        
        // Moves on to the next server in round-robin order. The callback hears onConnectFailed
        // only when nextServer gives null, such as when no list is loaded.
        @Override
        public void onReconnectFailed() {
            Log2.warn("VideoEngineClient", "onServerConnectFaild");
            serverInfo = serverLocator.nextServer(true);
            if(serverInfo != null){
                engine.configure(serverInfo.ip, 9999);
                engine.connect();
            }else{
                if (callback != null) {
                    callback.onConnectFailed();
                }
            }
        }

        // onStreamReady is sent on every connection, whether or not a login was started.
        @Override
        public void onConnected() {
            // state 1: connected but not logged in yet
            if(config.getUserId() > 0 && engine.getState() == 1){
                userId = config.getUserId();
                engine.login(userId);
            }
            if(callback != null){
                callback.onStreamReady();
            }
        }

        @Override
        public void onPlayStopped() {
            playing = false;
            Log2.info("VideoEngineClient","onStopPlayVideo");
        }

        @Override
        public void onLoginSuccess(int id, int port) {
            loggedIn = true;
            // Kept so that configure can repeat onLogin for a caller that reconfigures with the
            // same user.
            loginPort = port;
            Log2.info("VideoEngineClient","onLoginSuccess id:" +  id + " port:" + port);
            if (callback != null) {
                callback.onLogin(serverInfo.ip, id, loginPort);
            }
        }


        @Override
        public void onLogout() {
            Log2.info("VideoEngineClient","onCloseClient");
        }

        @Override
        public void onLoginFailed() {
            loggedIn = false;
            Log2.warn("VideoEngineClient", "onLoginFaild");
            if (callback != null) {
                callback.onLoginFailed();
            }
        }

        @Override
        public void onPlaySuccess(int id, int port) {
            playing = true;
            vodPort = port;
            if(callback != null){
                callback.onVodStarted(serverInfo.ip, id, vodPort);
            }
            
        }

        @Override
        public void onOtherUserJoined(int id) {
            // Ignores every user except the play target, and does nothing while playId is 0 or
            // negative.
            if(id == playId && playId > 0){
                // state 3: logged in and ready to request a video
                if(engine.getState() == 3){
                  engine.playVideo(id);
                }else{
                    Log2.warn("VideoEngineClient", "对方用户登录,当前状态:" + engine.getState());
                }
            }
        }

        @Override
        public void onPlayFailed(int uCode) {
            playing = false;
            Log2.warn("VideoEngineClient","onVodVideoFaild");
            if(callback != null){
                callback.onVodFailed(uCode);
            }
        }
        
    };
    
    
    
    
    
    public VideoClient(){
        engine = new VideoTcpClient();
        engine.setListener(engineListener);
        
        serverLocator = new MediaServerLocator();
        serverLocator.setListener(serverListener);
    }
    
    
    /**
     * Has three outcomes. With no list and no load running, it starts the locator. With a load
     * running or no server chosen yet, it only stores the config. Otherwise it compares user ids.
     * Both early returns leave userId untouched.
     */
    public void configure(SessionConfig config)throws RemoteException{
        Log2.info("VideoEngineClient", "configure");
        this.config = config;
        if(serverLocator.needsRetry()){
            serverLocator.start(this.config.getServerList(), this.config.getServerPort());
            return;
        }else if(serverInfo == null){
            return;
        }
        // A different user makes the engine reconnect, and onConnected then logs in as the new
        // user. The same user, when already logged in, gets onLogin replayed with the stored port.
        if(config.getUserId() != userId){
           Log2.warn("VideoEngineClient", "userid is no equal! old id:" + userId + " new id:" + config.getUserId());
           engine.connect();
        }else if(loggedIn){
            if(callback != null){
                Log2.warn("VideoEngineClient", "userid is equal! id:" + this.config.getUserId());
                callback.onLogin(serverInfo.ip, this.config.getUserId(), loginPort);
            }
        }
        // Updated after the comparison so that the check still sees the old id.
        userId = this.config.getUserId();
    }
    
    public void setCallback(ClientCallback callback){
        this.callback = callback;
    }
    
    
    /**
     * Only logs the engine out; the locator, the chosen server and the flags stay as they are.
     */
    public void stop() {
        engine.logout();
    }


    public void play(int id) {
        Log2.info("VideoEngineClient","[play] :" + id);
        // Stored before the server check so that a later onOtherUserJoined can still request it.
        playId = id;
        if(serverInfo == null){
            Log.w("VideoEngineClient", "No serverInfo!");
            return;
        }
        // engine states: 0 not connected, 1 connected, 3 logged in, 4 and 5 a video already requested
        switch(engine.getState()){
        // Connecting leads to a login in onConnected. The video is then requested only from
        // onOtherUserJoined or from another play call. States not listed here are ignored.
        case 0:
            engine.connect();
            break;
        case 1:
            engine.login(this.config.getUserId());
            break;
        case 3:
            if(playId > 0){
                engine.playVideo(playId);
            }
            break;
        case 4:
        case 5:
            // When this id is already playing, onVodStarted is replayed with the stored vodPort;
            // any other id is requested directly.
            if(engine.getPlayingVideo() == playId){
                if(callback != null){
                    callback.onVodStarted(serverInfo.ip, playId, vodPort);
                }
                return;
            }
            engine.playVideo(playId);
            break;
        }
    }
    
    
    
    /**
     * Implemented by VideoEngineService, which forwards each event to its BroadcastCallbackList.
     */
    public static interface ClientCallback {

        public void onLoginFailed();

        public void onConnectFailed();

        public void onStreamReady();

        public void onVodFailed(int errorCode);

        public void onVodStarted(String host,int userId, int port);

        public void onLogin(String host, int userId, int serverPort);
        
        public void onHeader(byte[] data);

        public void onExit();
    }
}
