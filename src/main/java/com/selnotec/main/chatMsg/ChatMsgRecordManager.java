package com.selnotec.main.chatMsg;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatMsgRecordActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.view.ChatMsgRecordView;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.RankBoard;

/**
 * ChatMsgRecordFG 相关对象管理
 */
public class ChatMsgRecordManager extends ViewItemBatchOps
{
	// 消息搜索字符串
	private String searchKey = null;
	// 聊天对象
	private String chatId = null;

	// 消息历史分组
	private ChatMsgGroupList msgGroups = null;
	// 所有显示的消息的缓存
	private HashList<String, ChatMsgViewData> msgCache = null;

	// 最小, 最大 serverID
	private int minSeq = Integer.MAX_VALUE;
	private int maxSeq = -1;
	// 数据刷新次数(不包括下拉刷新)
	private int reRefreshNum = 0;
	// 当前是否刷新/下拉刷新中
	private boolean refreshing = false;

	// 消息记录总视图
	private ChatMsgRecordView recordView = null;
	// 选择模式, 定位的消息, 所在界面
	private boolean selectMode = false;
	private String fingerPrint = null;
	private BaseActivity activity = null;

	// 构造
	public ChatMsgRecordManager()
	{
		msgGroups = new ChatMsgGroupList();
		msgCache = new HashList<>();
	}

	@Override
	public String getSessionKey()
	{
		return chatId;
	}

	/* 设置聊天对象 */
	public void setSessionKey(String inSessionKey)
	{
		chatId = inSessionKey;
	}

	// 设置和取得消息搜索字符串
	public void setSearchKey(String inSearchKey) { searchKey = inSearchKey; }
	public String getSearchKey() { return searchKey; }

	// 返回群组
	public ChatMsgGroupList getMsgGroups() { return msgGroups; }
	// 获得最小, 最大mSeq
	public int getMinSeq() { return minSeq; }
	public int getMaxSeq() { return maxSeq; }

	// 设置消息记录总视图
	public void setRecordView(ChatMsgRecordView inRecordView) { recordView = inRecordView; }

	// 缓存相关处理
	public boolean hasCachedMsg(String inMsgID)
	{
		if (msgCache == null)
			return false;
		return msgCache.containsKey(inMsgID);
	}

	public void setSelectMode(boolean inSelectMode) { selectMode = inSelectMode; }
	public boolean isSelectMode() { return selectMode; }

	// 数据已就绪: 不在刷新中
	public boolean isReady() { return !refreshing; }

	// 要定位的消息
	public void setFingerPrint(String inFingerPrint) { fingerPrint = inFingerPrint; }

	/** Opens the record of the chat inKey around the message to locate (sub 17; the answers are sub 41). */
	public void loadFingerPrint(String inKey)
	{
		setSessionKey(inKey);
		if (activity != null)
			activity.addTask(ChatRequest.newFingerprintListRequest(inKey, fingerPrint));
	}

	// 设置正在刷新中
	public void setRefreshing(boolean inRefreshing) { refreshing = inRefreshing; }
	// 是否正在刷新中
	public boolean isRefreshing() { return refreshing; }

	// 缓存一条消息
	public boolean cacheMsg(ChatMsgViewData inMsg)
	{
		if ((msgCache == null) || (!inMsg.canForward()))
			return false;
		if (msgCache.size() < 30)
		{
			msgCache.putLast(inMsg.getMsgId(), inMsg);
			return true;
		}
		return false;
	}

	// 去掉缓存消息
	public void removeCachedMsg(ChatMsgViewData inMsg)
	{
		if (msgCache.containsKey(inMsg.getMsgId()))
			msgCache.remove(inMsg.getMsgId());
	}

	// 返回消息缓存
	public HashList<String, ChatMsgViewData> getOrCreateMsgCache()
	{
		if(msgCache == null)
			msgCache = new HashList<>();
		return msgCache;
	}

	@Override
	protected HashList<String, ChatMsgViewData> getItems()
	{
		return msgCache;
	}

	// 计算缓存中的消息数量(包括时间头)
	public int countCachedMsgs()
	{
		int cc = 0;
		int gc = msgGroups != null ? msgGroups.getGroupCount() : 0;

		// 累计所有分组的数量
		for (int c = 0; c < gc; c++)
		{
			cc++;
			cc += msgGroups.getGroup(c).getItemCount();
		}
		return cc;
	}

	// 清空缓存中的消息
	public void clearMsgCache()
	{
		msgCache.clear();
	}

	// 注册消息监听器
	public void registerMsgListeners(final BaseActivity inActivity)
	{
		activity = inActivity;
		// 聊天命令
		inActivity.registerHandler(7, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message inMsg)
			{
				if (!(inActivity instanceof ChatMsgRecordActivity))
					return;
				ChatMsgRecordView recordView = (ChatMsgRecordView)inActivity.getBaseView();

				ChatRequest request = ChatRequest.fromBundle(inMsg.getData());
				int subCMD = request.getSubCMD();
				StringBuilder dbgSB = new StringBuilder("ChatMsgRecordFG subCMD= " + subCMD);

				switch(subCMD)
				{
					// 刷新通知
					case 8:
						recordView.resetPull();
						break;

					// 新增加消息
					case 41:
						// 默认没有插入
						boolean doInsert = false;
						int groupSize = request.getRawInt();
						dbgSB.append(", groupSize= " + groupSize);
						// 遍历整个分组
						for (int i = 0; i < groupSize; i++)
						{
							int gpKey = request.loadIndexedInt(i);
							RankBoard msgGroup = msgGroups.getOrCreateGroup(gpKey);
							// 读取当前有多少条消息
							int msgNum = request.getGroupMsgNum();
							dbgSB.append(", i= " + i);
							dbgSB.append(", gpKey= " + gpKey);
							dbgSB.append(", num= " + msgNum);
							// 处理所有新加入的消息
							for (int j = 0; j < msgNum; j++)
							{
								String fp = request.getStr(j);
								String oldFPs = request.getStrAlt(j);
								dbgSB.append(", j= " + j);
								dbgSB.append(", fp= " + fp);
								dbgSB.append(", oldFP= " + oldFPs);

								// 如果这里已经有这条消息了, 就不用再加了
								if ((msgGroup.getItemByKey(fp) != null) || (msgGroup.getItemByKey(oldFPs) != null))
								{
									dbgSB.append(", into continue");
									continue;
								}

								// 从接包构造消息
								ChatMsgViewData msg = new ChatMsgViewData(inActivity.getMainApp());
								msg.bindFromPacket(j, request);
								// 添加消息
								msgGroup.insertItem(msg);
								// 有插入
								doInsert = true;
							}

							// 更新最小和最大序列号
							int serverID = request.getServiceId(0);
							dbgSB.append(", serverID= " + serverID);
							dbgSB.append(", minSeq= " + minSeq);
							if (serverID < minSeq)
								minSeq = request.getServiceId(0);

							serverID = request.getServiceId(msgNum - 1);
							dbgSB.append(", serverID= " + serverID);
							dbgSB.append(", maxSeq= " + maxSeq);
							if (serverID > maxSeq)
								maxSeq = request.getServiceId(msgNum - 1);

							request.resetIndex();
						}

						// 记录刷新次数并刷新视图
						reRefreshNum++;
						recordView.refresh();

						AppLogger.logInfo("SearchChatMsg", dbgSB + ", insert= " + doInsert +
								", reRefreshNum= " + reRefreshNum + ", currentMinSeq= " + minSeq +
								", currentMaxSeq= " + maxSeq);

						// 成功插入消息
						if (doInsert)
						{
							recordView.notifyDataChanged();
							// 第二次刷新时定位到当前消息
							if (reRefreshNum == 2)
							{
								String fp = recordView.getFingerPrint();
								Object[] posInfo = msgGroups.locateMsg(fp);
								int pos = (Integer)posInfo[0];
								recordView.getHeadLoader(pos);
							}
						}
						else
						{
							// 第二次刷新时定位到当前消息
							if (reRefreshNum == 2)
							{
								String fp = recordView.getFingerPrint();
								Object[] posInfo = msgGroups.locateMsg(fp);
								int pos = (Integer)posInfo[0];
								recordView.getHeadLoader(pos);
							}
						}
						break;

					// 消息下载失败: 刷新失败
					case 51:
						reRefreshNum++;
						recordView.resetPull();
						recordView.showLoadFailed();
						break;

					// 批量删除消息
					case 46:
						if (!TextUtils.isEmpty(chatId))
						{
							int delCnt = request.getBatchDelChatNum();
							boolean needRefresh = false;

							for (int i = 0; i < delCnt; i++)
							{
								String delHK = request.getBatchDelHk(i);
								// 不是本次聊天不是本群不处理
								if (!chatId.equals(delHK))
									continue;
								String delFP = request.getBatchDelFp(i);
								int gpKey = request.getBatchDelGroupKey(i);
								dbgSB.append(", i" + i + ", hashKey= " + delHK + ", fp= " + delFP);

								// 直接删除
								ChatMsgViewData ms = msgGroups.findMsgInGroup(gpKey, delFP);
								if (ms != null)
									needRefresh = true;

								// 如果分组空了, 删除分组
								if (gpKey != 99999999 && msgGroups.containsGroup(gpKey) &&
										(msgGroups.getOrCreateGroup(gpKey).getItemCount() == 0))
									msgGroups.removeGroup(gpKey);
							}

							AppLogger.logVerbose(dbgSB + ", needRefresh= " + needRefresh);

							// 有删除才刷新
							if (needRefresh)
								recordView.notifyDataChanged();
						}
						break;
				}
			}
		});

		// 其他地方有消息更新时同步刷新
		inActivity.getMainApp().getChatMessageManager().setMsgUpdateListener(new ChatMsgManager2.MsgUpdateListener()
		{
			@Override
			public void onMsgUpdate(int groupKey, ChatRequest request)
			{
				// 无本组不处理
				if (!msgGroups.containsGroup(groupKey))
					return;

				RankBoard group = msgGroups.getOrCreateGroup(groupKey);
				int msgNum = request.getGroupMsgNum();
				boolean couldUpdate = false;
				// 更新已有的消息
				for (int j = 0; j < msgNum; j++)
				{
					ChatMsgViewData msg = group.getItemByKey(request.getStr(j));
					if (msg == null)
						continue;

					// 从接包构造消息
					msg.bindFromPacket(j, request);
					// 添加消息
					group.insertItem(msg);
					// 需要刷新消息组
					couldUpdate = true;
				}

				if (!couldUpdate || (recordView == null))
					return;
				recordView.notifyDataChanged();
			}
		});
	}

	// 清空和释放消息缓存
	public void clearMsgCacheAndRelease()
	{
		if (msgCache != null)
		{
			msgCache.clear();
			msgCache = null;
		}

		if (msgGroups != null)
			msgGroups.releaseGroups();
		msgGroups = null;

		recordView = null;
		chatId = null;
	}
}
