/*
 * Runs a two-way video call on Android. Camera frames from the video source are fed to an encoder,
 * and each encoded frame goes out through the UDP socket. Packets arriving on the socket's receive
 * thread pass into a packet sink, whose decoded YUV frames are queued on the GL renderer. A bound
 * engine service, reached over AIDL, drives session setup: its login callback opens the send
 * session and its playback callback opens the receive session. The usual call order is bind, wait
 * for onConnected, configure, then startAll, and finally release, which tears everything down and
 * clears the singleton.
 */
package com.zallarix.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.SurfaceView;

import com.zallarix.video.aidl.SessionConfig;
import com.zallarix.video.aidl.VideoEngineCallBack;
import com.zallarix.video.aidl.VideoEngineService2;
import com.zallarix.video.api.Encoder;
import com.zallarix.video.api.FrameRenderer;
import com.zallarix.video.api.PacketSink;
import com.zallarix.video.api.VideoSocket;
import com.zallarix.video.api.VideoSource;
import com.zallarix.video.camera.CameraHelper;
import com.zallarix.video.core.EngineCore;
import com.zallarix.video.core.VideoEngineService;
import com.zallarix.video.decode.SinkFactory;
import com.zallarix.video.encoder.VideoEncoder;
import com.zallarix.video.frame.RawFrame;
import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.frame.YuvFrame;
import com.zallarix.video.util.Log2;
import com.zallarix.video.util.LogSink;

public class VideoClientManager {

    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly built manager.
     */
    private static volatile VideoClientManager instance;

    private EngineCore core;
    private Encoder encoder;

    private Handler handler;
    private Context context;

    /**
     * Both counters hold bytes counted since the last stats tick, and they are read and written
     * only while holding the manager's own lock. The sent count is added from the encoder callback
     * and the received count from the socket's receive thread.
     */
    private int sentBytes = 0;
    private int receivedBytes = 0;

    /**
     * Null until onServiceConnected and again after a disconnect or unbind. configure returns -2
     * and startReceiving skips play while it is null.
     */
    private VideoEngineService2 remoteEngine;

    private ClientConfig config;
    private VideoSource videoSource;
    private FrameRenderer renderer;
    private VideoSocket socket;

    private PacketSink packetSink;

    /**
     * These flags record what the caller asked for, so resume can restart recording and preview
     * after an interruption.
     */
    private boolean sending = false;
    private boolean capturing = false;

    // reports the byte counters once per second and resets them
    private Runnable statsReporter = new Runnable() {

        @Override
        public void run() {
            int sent;
            int received;
            // The copy and the reset happen under one lock, so bytes counted by other threads
            // between the read and the reset are never lost.
            synchronized (VideoClientManager.this) {
                sent = sentBytes;
                received = receivedBytes;
                sentBytes = receivedBytes = 0;
            }
            if (listener != null) {
                listener.onSendProgress(sent, received);
            }
            // The task reschedules itself every 1000 ms. Only the removeCallbacks in release stops
            // the loop.
            handler.postDelayed(statsReporter, 1000);
        }
    };

    private Encoder.Listener encoderCallback = new Encoder.Listener() {

        @Override
        public void onEncodedFrame(byte[] data, int length, boolean keyframe, int width, int height) {
            // send returns the packed frame length on success, 0 while sending is disabled, and a
            // negative native code on failure, so only successful sends are counted.
            int count = socket.send(data, length, keyframe, width, height);
            if (count > 0) {
                synchronized (VideoClientManager.this) {
                    sentBytes += count;
                }
            }
        }
    };

    private PacketSink.Callback sinkCallback = new PacketSink.Callback() {

        @Override
        public void onStartDropFrame(int lastSeq, int seq) {
            if (listener != null) {
                listener.onStartDropFrame(lastSeq, seq);
            }
        }

        @Override
        public void onFrame(YuvFrame frame) {
            renderer.enqueueFrame(frame);
        }

        @Override
        public void onEndDropFrame(int seq) {
            if (listener != null) {
                listener.onEndDropFrame(seq);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log2.debug("VideoClientManager", "disconnected!");
            // Clearing the proxy lets bind() bind again, and it makes configure report -2 until
            // the service reconnects.
            remoteEngine = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log2.debug("VideoClientManager", "connected!");
            // asInterface gives a proxy for a remote binder, or the service object itself when it
            // runs in the same process.
            remoteEngine = VideoEngineService2.Stub.asInterface(service);
            if (listener != null) {
                listener.onConnected();
            }
        }
    };

    private VideoSource.VideoSourceCallback sourceCallback = new VideoSource.VideoSourceCallback() {

        @Override
        public void onFrame(RawFrame frame) {
            // Frames that arrive before configure has created an encoder are simply dropped.
            if (encoder != null) {
                encoder.enqueue(frame);
            }
        }

        @Override
        public void onOpenCameraFailed(int source) {
            if (listener != null) {
                listener.onOpenCameraFailed(source);
            }
        }

        @Override
        public void onOpenCameraSuccess(int source) {
            if (listener != null) {
                listener.onOpenCameraSuccess(source);
            }
        }
    };

    private VideoSocket.VideoSocketCallback socketCallback = new VideoSocket.VideoSocketCallback() {

        @Override
        public void onFrame(final ReceiveFrame frame) {
            if (frame != null) {
                synchronized (VideoClientManager.this) {
                    // The payload length is counted before the frame is pushed to the sink. After
                    // the push, this callback no longer touches the frame.
                    receivedBytes += frame.getDataLength();
                }
                packetSink.push(frame);
                if (listener != null) {
                    listener.onFrameReceived();
                }
            }
        }
    };

    /**
     * Callbacks from the engine service. Empty methods mean that the event is ignored.
     */
    private VideoEngineCallBack.Stub remoteCallback = new VideoEngineCallBack.Stub() {

        @Override
        public void onStreamReady() throws RemoteException {
            
        }

        @Override
        public void onConnectFailed() throws RemoteException {
            
        }

        @Override
        public void onExit() throws RemoteException {
            if (listener != null) {
                listener.onRemoteStop();
            }
        }

        @Override
        public void onVodStarted(String address, int userId, int port) throws RemoteException {
            // The receive session is keyed by address and port. The userId is only passed on to
            // the listener.
            socket.initReceiveSession(address, port);
            if (listener != null) {
                listener.onPlayVideoSuccess(userId);
            }
        }

        @Override
        public void onLoginFailed() throws RemoteException {
            
        }

        @Override
        public void onVodFailed(int errorCode) throws RemoteException {
            if (listener != null) {
                listener.onPlayVideoFailed(errorCode);
            }
        }

        @Override
        public void onLogin(String address, int userId, int port) throws RemoteException {
            // The login's userId is stamped into every outgoing frame. The isReceiving check keeps
            // repeated logins from starting a second receive thread.
            socket.initSendSession(address, userId, port);
            if (!socket.isReceiving()) {
                socket.startReceiving();
            }
        }

        @Override
        public void onHeader(byte[] header) throws RemoteException {
            if (socket != null) {
                // The whole header array is forwarded as an activation packet. This is skipped
                // only when no socket exists.
                socket.sendActivate(header, header.length);
            }
        }
    };

    public VideoClientManager() {
        // Wires each component's callback to this manager before anything can produce data. The
        // last step starts the stats loop.
        core = EngineCore.getInstance();
        core.init();

        videoSource = new CameraHelper();
        renderer = new GlVideoRenderer();
        socket = new VideoUdpSocket();
        socket.setReceiveCallback(socketCallback);

        packetSink = SinkFactory.create();
        videoSource.setCallback(sourceCallback);
        packetSink.setCallback(sinkCallback);
        // Handler() binds to the constructing thread's Looper. The stats reporter, and so
        // onSendProgress, therefore run on that thread, and constructing the manager on a thread
        // without a Looper throws.
        handler = new Handler();
        handler.postDelayed(statsReporter, 1000);
    }

    public static VideoClientManager getInstance() {
        if (instance == null) {
            synchronized (VideoClientManager.class) {
                if (instance == null) {
                    instance = new VideoClientManager();
                }
            }
        }
        return instance;
    }


    public void setLogger(LogSink logger) {
        // The logger must not be null, because it is used directly after it is installed.
        Log2.setLogger(logger);
        logger.info("VideoClientManager", "Version:0.1.017");
    }

    public void setDisplays(SurfaceView src, GLSurfaceView dst) {
        // The preview surface feeds the camera, and the GL view shows the remote video.
        videoSource.bindSurface(src);
        renderer.attachView(dst);
    }

    public void stopCapture() {
        capturing = false;
        // Capture stops before the surfaces are released. The sending flag is left as it was.
        videoSource.stopCamera();
        videoSource.unbindSurface();
        renderer.detachView();
    }

    public void startCapture(boolean front) {
        // true maps to camera id 1 and false to camera id 0.
        startCapture(front ? 1 : 0);
    }

    public void startCapture(int cameraId) {
        capturing = true;
        videoSource.startPreviewWithId(cameraId);
    }

    private ClientListener listener;

    public void setListener(final ClientListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the local encoder in every case, then pushes the session parameters to the engine.
     * It returns 0 on success, -1 if the remote call throws, and -2 when the engine is not
     * connected. For example, calling configure before onConnected still applies the framerate and
     * encoder settings but returns -2.
     */
    public int configure(ClientConfig config) {
        Log2.info("VideoClientManager", "configure config:" + config.toString());
        this.config = config;
        videoSource.setFps(config.framerate);

        boolean wasRunning = false;
        // A running encoder is released and replaced. The new one is restarted only if the old one
        // was running, so reconfiguring in the middle of a send keeps frames flowing with the new
        // bitrate and framerate.
        if (encoder != null) {
            wasRunning = encoder.isRunning();
            encoder.release();
        }
        encoder = VideoEncoder.createEncoder(config.encodeMode);
        encoder.setListener(encoderCallback);
        encoder.configure(config.bitrate, config.framerate);
        if (wasRunning) {
            encoder.start();
        }

        if (remoteEngine != null) {
            try {
                // The callback is registered again on every successful configure, and its return
                // code is ignored.
                registerRemoteCallback();
                SessionConfig session = buildSessionParams(config);
                remoteEngine.setParams(session);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -2;
    }

    public void startAll() {
        // Runs startSending and then startReceiving. The encoder and recording start, then the
        // remote target is played and the renderer and sink start.
        startSending();
        startReceiving();
    }

    public void startSending() {
        // The flag is set even when no encoder exists yet, so a later resume still restarts
        // recording.
        sending = true;
        if (encoder != null && !encoder.isRunning()) {
            encoder.start();
        }
        videoSource.startRecording();
    }

    public void startReceiving() {
        if (remoteEngine != null) {
            try {
                // configure must have run first, since the target id is read from the stored
                // config.
                remoteEngine.play(config.targetId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The running checks make repeated calls start the renderer and sink only once. The play
        // request, however, is sent on every call.
        if (!renderer.isRunning()) {
            renderer.start();
        }
        if (!packetSink.isRunning()) {
            packetSink.start();
        }
    }

    public void resume() {
        // Restarts only what was active before. resume does nothing after stopCapture clears
        // capturing or before startSending sets sending.
        if (sending) {
            videoSource.startRecording();
        }
        if (capturing) {
            videoSource.startPreviewIfIdle();
        }
    }

    public void reset() {
        // Leaves the sending and capturing flags set, so a later resume restarts both recording
        // and preview.
        videoSource.stopRecording();
        videoSource.stopCamera();
    }

    public void switchCamera() {
        videoSource.switchCamera();
    }

    /**
     * Producers stop first, then the sink, the socket (which waits for its receive thread), and
     * the renderer. The service stays bound. Clearing the instance makes the next getInstance
     * build a fresh manager.
     */
    public void release() {
        capturing = false;
        videoSource.release();
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        packetSink.release();
        socket.release();
        renderer.release();
        handler.removeCallbacks(statsReporter);
        if (remoteEngine != null) {
            unregisterRemoteCallback();
        }
        instance = null;
    }

    private SessionConfig buildSessionParams(ClientConfig config) {
        // Only the address, port and user id are sent to the engine. The target id is used later
        // by play.
        SessionConfig session = new SessionConfig();
        session.setAddress(config.address);
        session.setPort(config.port);
        session.setUserId(config.userId);
        return session;
    }

    public static class ClientConfig {

        public String address;
        /**
         * The port is fixed and cannot be changed by callers.
         */
        public final int port = 6060;
        /**
         * -1 marks a user or target that has not been set.
         */
        public int userId = -1;
        public int targetId = -1;
        public int bitrate = 384;
        public int framerate = 15;
        public int encodeMode = 1;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(" address:").append(address).append(" port:").append(port);
            builder.append(" userId:").append(userId);
            builder.append(" targetId:").append(targetId);
            builder.append(" bitrate:").append(bitrate);
            builder.append(" framerate:").append(framerate);
            builder.append(" encodeMode:").append(encodeMode);
            return builder.toString();
        }
    }

    /**
     * Returns 0 when already connected, 1 when bindService accepted the request, and -1 otherwise.
     * The connection itself arrives later through onConnected. A second call made before that
     * callback binds again.
     */
    public int bind(Context context) {
        if (remoteEngine == null) {
            this.context = context;
            Log2.debug("VideoClientManager", "bound!");
            Intent intent = new Intent(this.context, VideoEngineService.class);
            boolean result = this.context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            if (!result) {
                Log2.debug("VideoClientManager", "bind service failed!");
            }
            return result ? 1 : -1;
        } else {
            return 0;
        }
    }

    public void unbind() {
        Log2.info("VideoClientManager", "[unbound] ");
        // Nothing is unbound unless bind has stored a context. The proxy is cleared here, because
        // onServiceDisconnected is not called for an unbind the client asks for itself.
        if (context == null) {
            return;
        }
        context.unbindService(serviceConnection);
        remoteEngine = null;
    }

    /**
     * Returns 0 on success, -1 without an engine or callback, and -2 when the remote call throws.
     */
    private int registerRemoteCallback() {
        Log2.info("VideoClientManager", "[registerVideoCallBack] " + (remoteEngine != null) + " - "
                + (remoteCallback != null));
        if (remoteEngine != null && remoteCallback != null) {
            try {
                remoteEngine.registerCallback(remoteCallback);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
                return -2;
            }
        }
        return -1;
    }

    private int unregisterRemoteCallback() {
        Log2.info("VideoClientManager", "[unregisterVideoCallBack] " + (remoteEngine != null)
                + " - " + (remoteCallback != null));
        if (remoteEngine != null && remoteCallback != null) {
            try {
                remoteEngine.unregisterCallback(remoteCallback);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
                return -2;
            }
        }
        return -1;
    }

    /**
     * Events do not share one thread. onSendProgress runs on the handler's thread, onFrameReceived
     * runs on the socket's receive thread, and the remote events run on whatever thread delivers
     * the AIDL callback.
     */
    public interface ClientListener {

        void onFrameReceived();

        void onSendProgress(int sentBytes, int receivedBytes);

        void onPlayVideoSuccess(int userId);

        void onPlayVideoFailed(int errorCode);

        void onRemoteStop();

        void onStartDropFrame(int lastSeq, int seq);

        void onEndDropFrame(int seq);

        void onDisconnected();

        void onConnected();

        void onOpenCameraFailed(int cameraId);

        void onOpenCameraSuccess(int cameraId);
    }
}
