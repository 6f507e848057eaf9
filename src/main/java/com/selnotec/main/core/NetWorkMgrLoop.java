/*
 * Background loop that calls the node server client's update with the network state manager on
 * each pass, at an interval of 33. start clears the network-changed flag before the thread runs,
 * and onLoopFinish flushes the client's requests when the loop ends. sendPacket only hands a
 * protocol to the client through registerProtocol.
 */
package com.selnotec.main.core;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BaseLoopThread;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.net.NodeServerClient;
import com.selnotec.main.protocol.BaseProtocol;

public class NetWorkMgrLoop extends BaseLoopThread {
	private static int loopInterval = 33;
	
	private NetWorkStateMgr stateMgr = null;
	private NodeServerClient netDispatcher= null;
	
	public NetWorkMgrLoop(NetWorkStateMgr netWorkStateMgr,NodeServerClient netdispatcher){
		super(false);
		this.setInterval(loopInterval);
		this.stateMgr = netWorkStateMgr;
		this.netDispatcher = netdispatcher;
	}

	@Override
	protected void onLoopStart() {

	}

	/**
	 * 启动线程
	 */
	@Override
	public boolean start(){
		AppLogger.logInfo("NetWorkMgrLoop,start net mgr thread");
		// Cleared before super.start, so a change flagged before the start is not carried into the
		// new loop.
		this.stateMgr.clearNetworkChanged();
		return super.start();
	}
	
	/**
	 * 关闭线程
	 */
	@Override
	public boolean stopAndJoin() {
		return super.stopAndJoin();
	}
	
	@Override
	protected boolean runOnce() {
		// Each pass runs one dispatcher update against the state manager, and its result is what
		// runOnce returns.
		return netDispatcher.update(this.stateMgr);
	}
	
	/**
	 * 获取net数据处理单位
	 */
	public NodeServerClient getNetDispatcher(){
		return this.netDispatcher;
	}
	
	/**
	 * 向服务器发送数据请求
	 * @param protocol 待发送的协议
	 */
	public void sendPacket(BaseProtocol protocol){
		netDispatcher.registerProtocol(protocol);
	}

	@Override
	protected void onLoopFinish() {
		netDispatcher.flushRequests();
		AppLogger.logInfo("NetWorkMgrLoop,end net mgr thread");
	}
}
