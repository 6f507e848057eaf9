/*
 * Keeps one TCP connection to the node server and does one step of work on it per update call.
 * connect opens the socket and resets per-connection state. update sends one queued request, sends
 * timed keep-alives and checks timeouts. It then either reads waiting bytes into netDecoder for
 * protocolHandler, or runs idle health checks. The flags connected, netError and needLoginNotify
 * are shared across these methods: closeSocket sets netError, and update then reports the down
 * link once through eventHandler, whose first callback asks the service to reconnect.
 */
package com.selnotec.main.net;

import com.norraVik.jni.CCJNI;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.protocol.HeartbeatProtocol;
import com.selnotec.main.protocol.PingProtocol;
import com.selnotec.main.protocol.ServerTimeProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NodeServerClient
{
	private CoService service = null;
	private ReadBuffer netDecoder = null;
	private Socket socket = null; //表示一个连接
	private InputStream input = null;
	private OutputStream output = null;

	private CCProtocolHandler protocolHandler = null;

	private boolean connected = false; //是否已连接
	private boolean netError = false; //表示远程服务器异常
	private boolean needLoginNotify = false; //收到首个数据后需要发送通知

	/**
	 * Fetched from protocolHandler on each connect and sent at most once per 60 s after login,
	 * timed by lastHeartbeatTime.
	 */
	private ServerTimeProtocol heartbeatProtocol = null;
	private long lastHeartbeatTime = 0;

	private TimeoutManager netWorkMgr = null; //超时管理
	private static CCJNI jniBridge;

	/**
	 * Creates the shared CCJNI on first use and returns the same instance afterwards; the
	 * constructor hands it to ReadBuffer.
	 */
	public static CCJNI getJni()
	{
		CCJNI bridge = jniBridge;

		if (bridge == null)
		{
			jniBridge = new CCJNI();
		}

		return jniBridge;
	}

	/**
	 * Fetched on connect; its pending count is reset whenever bytes arrive, and it is checked on
	 * the idle path to decide whether the link is dead.
	 */
	private HeartbeatProtocol nodeProtocol = null;
	private int idleCounter = 0; //表示空闲计数
	private MessageDispatcher eventHandler = null;

	public NodeServerClient(CoService service)
	{
		this.socket = null;
		this.protocolHandler = new CCProtocolHandler();

		// Loading the native decoder can fail with any of three linkage errors; each asks the
		// service to exit with code 6 and leaves netDecoder null, which closeSocket checks for.
		try
		{
			this.netDecoder = new ReadBuffer(getJni());
		}
		catch (NoClassDefFoundError localNoClassDefFoundError)
		{
			localNoClassDefFoundError.printStackTrace();
			service.exitService(6);
		}
		catch (ExceptionInInitializerError localExceptionInInitializerError)
		{
			localExceptionInInitializerError.printStackTrace();
			service.exitService(6);
		}
		catch (UnsatisfiedLinkError localUnsatisfiedLinkError)
		{
			localUnsatisfiedLinkError.printStackTrace();
			service.exitService(6);
		}

		this.service = service;
		this.eventHandler = new MessageDispatcher(this.service.getMainLooper());
		// Link-down callback: sends a ping, leaves login-thread mode, cancels the net loop, clears
		// the network-changed flag, returns the handler registry to state 0 and asks the service
		// to reconnect.
		this.eventHandler.register(new IndexedDataCallback()
		{
			@Override
			public void onItemEvent(int what, int arg1, Object arg2)
			{
				PingProtocol.sendHeartbeat(NodeServerClient.this.service);
				NodeServerClient.this.service.getProtocolHandler().setIsProcessInLoginThread(false);
				NodeServerClient.this.service.getNetLoop().cancel();
				NodeServerClient.this.service.getNetStateMgr().clearNetworkChanged();
				NodeServerClient.this.service.getHandlerRegistry().switchState(0);
				NodeServerClient.this.service.reconnect();
			}
		});
		// Second callback; it only moves the handler registry to state 1.
		this.eventHandler.register(new IndexedDataCallback()
		{
			@Override
			public void onItemEvent(int what, int arg1, Object arg2)
			{
				NodeServerClient.this.service.getHandlerRegistry().switchState(1);
			}
		});

		this.netWorkMgr = new TimeoutManager(this.service);
	}

	public CCProtocolHandler getProtocolHandler()
	{
		return this.protocolHandler;
	}

	public TimeoutManager getNetWorkMgr()
	{
		return this.netWorkMgr;
	}

	/**
	 * Synchronized, so it never overlaps another connect or registerProtocol. It returns false on
	 * an unknown host, a connect error, a connect taking over 10 s, or a failure to open the
	 * streams.
	 */
	public synchronized boolean connect(String address, int port)
	{
		try
		{

			this.socket = new Socket();
			InetSocketAddress localInetSocketAddress = new InetSocketAddress(address, port);
			socket.connect(localInetSocketAddress, 10000);

		}
		catch (UnknownHostException e)
		{
			AppLogger.logDebug("CCNodeServer, UnknownHostException " + address);

			return false;
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();

			return false;
		}

		try
		{
			this.input = this.socket.getInputStream();
			this.output = this.socket.getOutputStream();
		}
		catch (IOException localIOException)
		{

			AppLogger.logDebug("CCNodeServer, net IO error " + address);
			localIOException.printStackTrace();

			return false;
		}

		// On success, state is reset for the new link: errors cleared, needLoginNotify armed for
		// the first incoming data, and both protocols fetched by their registered IDs. The
		// heartbeat clock also restarts, so the first timed send waits a full 60 s.
		if ((this.socket != null) && (this.socket.isConnected()))
		{
			AppLogger.logDebug("CCNodeServer, connect Node sever " + address + " success");
			this.netError = false;
			this.connected = true;
			this.needLoginNotify = true;
			this.nodeProtocol = ((HeartbeatProtocol)this.protocolHandler.getCCProtocol(1032));
			this.heartbeatProtocol = ((ServerTimeProtocol)this.protocolHandler.getCCProtocol(1029));
			this.lastHeartbeatTime = System.currentTimeMillis();
			this.nodeProtocol.resetPending();
			return true;
		}

		AppLogger.logError("CCNodeServer, connect Node sever fail");

		return false;
	}

	/**
	 * Same teardown as closeSocket, plus returning the handler registry to state 0.
	 */
	public void disconnect()
	{
		AppLogger.logDebug("protocolInfo", "CCNodeServer(disconnect) : start clear data");
		closeSocket();

		this.service.getHandlerRegistry().switchState(0);

		AppLogger.logDebug("CCNodeServer disconnect success");
	}

	/**
	 * Logs the caller's stack so each close can be traced. connected is cleared first so update
	 * returns early from then on; netError is set last, so isSocketAlive reports false until the
	 * next successful connect.
	 */
	public void closeSocket()
	{
		AppLogger.logFatal("protocolInfo", AppLogger.getCallerStackTrace());

		this.connected = false;
		this.service.getNetLoop().cancel();
		this.service.getProtocolHandler().setIsProcessInLoginThread(false);
		// Streams are closed after the socket; an IOException from any close skips the remaining
		// closes, but the state reset below still runs.
		try
		{
			if (this.socket != null)
			{
				this.socket.close();
				this.socket = null;
			}

			if (this.output != null)
			{
				this.output.close();
				this.output = null;
			}

			if (this.input != null)
			{
				this.input.close();
				this.input = null;
			}
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}

		// Queued requests, pending timeouts and buffered decoder bytes are dropped so a later
		// connection starts empty.
		this.protocolHandler.clear();
		this.netWorkMgr.clear();

		if (this.netDecoder != null)
		{
			this.netDecoder.reset(true);
		}
		this.netError = true;
		this.needLoginNotify = false;
	}

	/**
	 * False once netError is set, even if the socket object itself still reports connected.
	 */
	private boolean isSocketAlive()
	{
		if ((this.socket == null) || (this.netError))
		{
			return false;
		}

		return (this.socket.isConnected()) && (!this.socket.isInputShutdown()) && (!this.socket.isClosed());
	}

	/**
	 * Last command ID logged by sendRequest; a repeat of the same ID is sent without logging, so
	 * ten back-to-back sends of one command give one log line.
	 */
	private int lastCmd = 0;

	/**
	 * Writes the whole buffer and flushes. It returns false without writing when the link is not
	 * alive, and turns any write exception into false instead of throwing.
	 */
	private boolean sendRequest(WriteBuffer paramWriteBuffer) {
		if (!isSocketAlive()) {
			AppLogger.logDebug("send cmd 0x" + Integer.toHexString(paramWriteBuffer.getCmd()) + "fail, net error");
			return false;
		}
		try {
			int cmd = paramWriteBuffer.getCmd();
			if (lastCmd != cmd) {
				AppLogger.logDebug("sendCmd0x" + Integer.toHexString(cmd));
				lastCmd = cmd;
			}
			this.output.write(paramWriteBuffer.getData(), 0, paramWriteBuffer.getLength());
			this.output.flush();
		} catch (Exception e) {
			AppLogger.logDebug("sendCmd0x" + Integer.toHexString(paramWriteBuffer.getCmd()) + "fail, message: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when bytes were read and protocolHandler.handle accepts them. Every error
	 * path sets netError and returns false, and a call that finds no bytes waiting also returns
	 * false.
	 */
	public boolean update(NetWorkStateMgr paramNetWorkStateMgr) {
		if (!this.connected) {
			AppLogger.logDebug("CCNodeServer close");
			return false;
		}
		try {
			if (this.netError) {
				AppLogger.logDebug("CCNodeServer,net is error...");
				// Message 0 is posted once per outage; downNotified stays set until a call finds
				// netError clear again.
				if(!downNotified) {
					this.eventHandler.sendMessage(0, 0, 0, null);
					downNotified = true;
				}
				return false;
			}

			downNotified = false;

			// At most one queued request is sent per call, and a failed send marks the link down.
			WriteBuffer localWriteBuffer = protocolHandler.getRequestBuffer();
			if(localWriteBuffer != null) {
				if (!sendRequest(localWriteBuffer)) {
					this.netError = true;
					AppLogger.logError("CCNodeServer,net down2");
					return false;
				}
			}
			
			// Nothing is sent before login finishes. Example: with lastHeartbeatTime at 0 s, a
			// call at 60.5 s sends heartbeatProtocol and restarts the clock, while calls before
			// that send nothing.
			if(protocolHandler.isFinishLogin()) {
				if (System.currentTimeMillis() - this.lastHeartbeatTime > 60000L)
				{
					this.lastHeartbeatTime = System.currentTimeMillis();
					this.heartbeatProtocol.send();
				}
			}
			this.netWorkMgr.checkTimeouts();

			// Idle path, taken when no bytes are waiting on the input stream.
			if (this.input.available() <= 0)
			{
				if (protocolHandler.isFinishLogin())
				{
					// Post-increment compares the old value, so the keep-alive fires when the
					// counter reads 256, which is the 257th idle call after a reset. If
					// nodeProtocol reports its pending limit reached, the link is declared down
					// instead of sending again.
					if (this.idleCounter++ == 256)
					{
						this.idleCounter = 0;
						if (nodeProtocol.isMaxPending()) {
							this.netError = true;
							AppLogger.logError("CCNodeServer,net down3");
							return false;
						}
						nodeProtocol.send();
						this.service.getSettingsStore().getUserDataManager().rotateLogIfNeeded();

					}

				}
				// Even after passing these checks an idle call returns false; a changed network
				// counts as a lost link and its flag is cleared here.
				if (!isSocketAlive()) {
					this.netError = true;
					AppLogger.logError("CCNodeServer,net down4");
					return false;
				}

				if (paramNetWorkStateMgr.isNetworkChanged())
				{
					this.netError = true;
					AppLogger.logError("CCNodeServer,net down5");
					paramNetWorkStateMgr.clearNetworkChanged();
					return false;
				}

				return false;

			}
			else {
				// Any arriving bytes clear nodeProtocol's pending count, and the first arrival
				// after connect posts message 1 once.
				this.netDecoder.readBytes(this.input);
				this.nodeProtocol.resetPending();
				if (this.needLoginNotify)
				{
					this.eventHandler.sendMessage(1, 0, 0, null);
					this.needLoginNotify = false;
				}

			}
		}catch (IOException | NullPointerException localIOException){
			// A NullPointerException here is handled the same way as an I/O failure: the link is
			// marked down.
			localIOException.printStackTrace();
			this.netError = true;
			AppLogger.logError("CCNodeServer,net down6");
			return false;
		}
		return this.protocolHandler.handle(this.netDecoder);
	}

	/**
	 * Sends queued requests until the queue yields null or a send fails; unlike update, a failed
	 * send here does not set netError.
	 */
	public void flushRequests()
	{
		for (WriteBuffer localWriteBuffer = this.protocolHandler.getRequestBuffer(); localWriteBuffer != null; localWriteBuffer = this.protocolHandler.getRequestBuffer()) {
			if (!sendRequest(localWriteBuffer))
			{
				break;
			}
		}
	}

	/**
	 * Synchronized on this client, like connect.
	 */
	public synchronized void registerProtocol(BaseProtocol paramCCProtocol)
	{
		this.protocolHandler.registerCCProtocol(paramCCProtocol);
	}
	/**
	 * Set after the link-down message is posted; cleared by the first update call that finds
	 * netError false.
	 */
	private boolean downNotified = false;
}
