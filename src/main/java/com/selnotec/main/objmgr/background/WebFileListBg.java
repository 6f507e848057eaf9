/*
 * Keeps an in-memory cache of ChatMessage2 web-file records keyed by integer id, with two side
 * indexes: a composite key built from session type, sender type and receiver type that maps to the
 * id, and the id that maps to a chat message key. It answers FetchFileUrlRequest messages that
 * arrive on handler 21: it changes a record's content type, calls deleteRecord, reports back
 * through m_service.sendPm, and queues upload, download, move and preview tasks. Downloads and
 * moves asked for by the client are parked in cachedTasks and start only when processPendingTypes
 * receives a matching state code. loadIdCounters should run before any id is handed out, and
 * Flusher batches record saves behind a 500 ms delay.
 */
package com.selnotec.main.objmgr.background;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.packer.WebFilePacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ContactGroup;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.other.ChatSessionEntry;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.OfflineMsgData;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.FetchFileUrlRequest;
import com.selnotec.main.protocol.DeleteWebFileProtocol;
import com.selnotec.main.protocol.OfflineFileListProtocol;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.task.GetWebFilePreviewUrlTask;
import com.selnotec.main.task.UploadWebFileTask;
import com.selnotec.main.task.WebFileDownloadTask;
import com.selnotec.main.task.WebFileMsgData;
import com.selnotec.main.task.WpMoveTask;
import com.selnotec.main.task.callback.Matcher2;
import com.selnotec.main.task.taskMgr.BaseTask;
import com.selnotec.main.task.taskMgr.CcStateTaskManager;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFileListBg extends BackgroundBase
{
	/**
	 * Last permanent id handed out; nextId pre-increments it, so after loadIdCounters sets it to
	 * the stored maximum M, the next id is M+1.
	 */
	private int idCounter = 1;
	/**
	 * Counter for temporary negative keys given to uploads and forwards; it pre-decrements, so
	 * with the default of -10 the first key is -11 unless loadIdCounters replaced it with the
	 * stored minimum.
	 */
	private int tempIdCounter = -10;

	/**
	 * Primary cache, holding records in insertion order; resumeUnfinishedTasks and
	 * resetLostDownloads walk it by position.
	 */
	private HashList<Integer,ChatMessage2> messagesById;
	/**
	 * Composite key from ChatMessage2.buildKey to id; written only when a record is created, and
	 * removed together with the record by getMsgAndIndex.
	 */
	private HashList<String,Integer> idByKey;
	/**
	 * Id to chat message key, filled only by registerKey; getMsgAndIndex leaves these entries in
	 * place, which lets the delete-upload case still read the key after it has evicted the record.
	 */
	private HashList<Integer,String> keyById;
	/**
	 * Command types waiting for a state code, per chat id; filled by addPendingType and drained by
	 * processPendingTypes.
	 */
	private HashList<Integer,CachedTasks> cachedTasks;
	/**
	 * Per-key upload data, created lazily by getOrCreateWebFileInfo and dropped by clean.
	 */
	private HashList<String,WebFileMsgData> webFileInfos;

	private OfflineFileMgr offlineFileMgr;
	private Flusher flusher;

	/**
	 * The counters start at their defaults here; stored ids only apply after loadIdCounters has
	 * run.
	 */
	public WebFileListBg(CoService CoService)
	{
		super(CoService);
		idCounter = 1;
		messagesById = new HashList<>();
		idByKey = new HashList<>();
		keyById = new HashList<>();
		cachedTasks = new HashList<>();
		webFileInfos = new HashList<>();
		offlineFileMgr = m_service.getOfflineFileManager();
		// The flusher keeps a back reference so it can look up cached records by id when it
		// flushes.
		flusher = new Flusher(m_service,WebFileListBg.this);
	}

	/**
	 * Replaces both counters with the stored maximum and minimum ids, so new permanent and
	 * temporary keys don't collide with ids already saved.
	 */
	public void loadIdCounters()
	{
		//初始化的时候读取
		idCounter = m_service.getDataManager().getWebFileDao().maxKeyId();
		tempIdCounter = m_service.getDataManager().getWebFileDao().minNsId();
	}

	//通用id分配
	private int nextId()
	{
		idCounter++;
		return idCounter;
	}

	/**
	 * Example: tempIdCounter -11 becomes -12, and -12 is returned; these keys stay negative, apart
	 * from the permanent ids handed out by nextId.
	 */
	public int nextTempId(){
		tempIdCounter--;
		return tempIdCounter;
	}

	//从缓存中移除消息及其索引
	@Nullable
	private ChatMessage2 getMsgAndIndex(int id)
	{
		ChatMessage2 msg = messagesById.remove(id);
		if(msg!=null){
			String key = ChatMessage2.buildKey(msg.getSessionType(),msg.getSenderType(),msg.getReceiverType());
			idByKey.remove(key);
		}

		return msg;
	}

	/**
	 * An existing record only has its three fields overwritten; its composite-key entry in idByKey
	 * is the one written when it was created.
	 */
	public ChatMessage2 updateOrCreateMsg(int keyId, int svrId, int sendType, int receiverType)
	{
		ChatMessage2 msg = messagesById.get(keyId);
		if(msg!=null){
			msg.setSessionType(svrId);
			msg.setSenderType(sendType);
			msg.setReceiverType(receiverType);
		}else{
			msg = new ChatMessage2(m_service,keyId,svrId,sendType,receiverType);
			messagesById.putLast(keyId,msg);

			String key = ChatMessage2.buildKey(svrId,sendType,receiverType);
			idByKey.putLast(key,keyId);
		}

		return msg;
	}

	/**
	 * Returns the cached record for the composite key, or makes a new one with a fresh permanent
	 * id from nextId. The upload and forward cases pass a temporary key as the first part, so the
	 * record's session type then holds that temporary key.
	 */
	public ChatMessage2 findOrCreateMsg(int svrId,int sender,int receiver){
		String key = ChatMessage2.buildKey(svrId,sender,receiver);
		Integer id = idByKey.get(key);
		if(id!=null){
			return messagesById.get(id);
		}

		Integer keyId = nextId();
		ChatMessage2 msg = new ChatMessage2(m_service,keyId,svrId,sender,receiver);
		messagesById.putLast(keyId, msg);

		idByKey.putLast(key,keyId);

		return msg;
	}

	@Nullable
	public ChatMessage2 getMsgById(int id)
	{
		return messagesById.get(id);
	}

	/**
	 * Linear scan of keyById that returns the record of the first id whose message key matches, or
	 * null when the key was never registered through registerKey.
	 */
	public ChatMessage2 getMsgByKey(@NonNull String key)
	{
		for(int it=0;it<keyById.size();it++){
			if(key.equals(keyById.getAt(it)))
			{
				int keyID = keyById.keyAt(it);
				return messagesById.get(keyID);
			}
		}

		return null;
	}

	public Integer getIdByKey(int svrID,int senderType,int receiverType)
	{
		String key = ChatMessage2.buildKey(svrID,senderType,receiverType);
		return idByKey.get(key);
	}

	private ChatMessage2 findMsgById(int id){
		return messagesById.get(id);
	}

	/**
	 * Must be called before getMsgByKey, or the continue-upload and delete-upload cases, can find
	 * this record by its message key.
	 */
	public void registerKey(ChatMessage2 file)
	{
		if(file==null){
			return;
		}

		keyById.putLast(file.getChatId(), file.getMessageKey());
	}

	public Flusher getFlusher() {
		return flusher;
	}

	/**
	 * Each sub-command reads its ids from the request bundle; sub-commands not listed in the
	 * switch are ignored.
	 */
	@Override
	public void registerActivityMsgHandlers()
	{
		m_service.registerHandler(21, new NotifyRouter.NotifyListener() {
			@Override
			public void onMessage(Message message)
			{
				FetchFileUrlRequest pm = FetchFileUrlRequest.fromBundle(message.getData());

				switch (pm.getSubCMD()){
					// Refreshes one record for the client: a downloaded record (state 1) whose
					// saved path is gone is reset before the update is sent.
					case 0:
					{
						int keyID = pm.getKeyId();

						ChatMessage2 file = getMsgById(keyID);
						if(file==null){
							return;
						}

						if(file.getContentType()==1){
							//检查文件是否存在
							String lastPath = file.getExtra();
							// A null or empty path leaves the record unchanged here, whereas
							// resetLostDownloads treats an empty path as lost.
							if(lastPath!=null
									&& !lastPath.equals("")
									&& !new File(lastPath).exists())
							{
								file.reset();
								file.deleteRecord();
							}
						}

						dispatchUpdate(file);

						// The record sync goes out only when the request allows it, and never for
						// media content.
						if(pm.isAllowed()){
							if(!file.isMediaContent()){
								OfflineFileListProtocol.sendRecordSync(m_service,file);
							}
						}
					}
					break;

					// Disables the record and parks command type 1, so the move task starts only
					// once processPendingTypes receives state 0.
					case 1:
					{
						int keyID = pm.getKeyId();

						ChatMessage2 file = getMsgById(keyID);
						if(file==null){
							return;
						}

						// A second request for a record that is already disabled is dropped, so no
						// duplicate type is queued.
						if(!file.isEnabled()){
							//已经被禁用
							return;
						}

						//设置为disable模式
						file.setEnabled(false);
						addPendingType(file,1);

						OfflineFileListProtocol.sendRecordSync(m_service,file);
					}
					break;

					// Starts a download: state 2 means it is already downloading, so nothing
					// happens.
					case 2:
					{
						int keyID = pm.getKeyId();

						ChatMessage2 wp = getMsgById(keyID);
						if(wp==null){
							return;
						}

						if(wp.getContentType()==2){
							//已经下载中
							return;
						}

						// Goes ahead when the offline task manager already holds a task for this
						// chat id, or when hasEnoughSpace passes; otherwise the client gets error
						// code 102 through sendStateCommandFlag.
						if(m_service.getOfflineFileTaskMgr().contains(wp.getChatId()+"") ||
								hasEnoughSpace(wp))
						{
							AppLogger.logInfo("offlineFile","listBG, SUB_DOWN, keyID="+wp.getChatId());
							//设置文件的状态
							wp.setContentType(2);
							wp.deleteRecord();

							dispatchUpdate(wp);

							//发送下载消息
							addPendingType(wp,0);

							OfflineFileListProtocol.sendRecordSync(m_service,wp);
						}else
						{
							//发送状态改变命令
							sendStateCommandFlag(wp, false, 102);
						}
					}
					break;

					// Stops a download; changeState returns two flags, logged as isTask and
					// isRunning.
					case 3:
					{
						int keyID = pm.getKeyId();
						ChatMessage2 wp = getMsgById(keyID);
						if(wp==null){
							return;
						}

						//检查任务的运行和队列情况
						boolean[] result = m_service.getOfflineFileTaskMgr()
								.changeState(1,wp.getChatId()+"");

						// The record becomes state 4 when the task exists but is not running, or
						// when there is no task and the record still shows state 2; a running task
						// leaves the state alone.
						if((result[0]&&!result[1])||
								(!result[0] && wp.getContentType()==2))
						{
							wp.setContentType(4);
							wp.setEncryptFlag(0);
							wp.deleteRecord();
							dispatchUpdate(wp);
						}

						AppLogger.logDebug("WPListBG, sub_stop_download, file="+wp.getPath()
								+", isTask="+result[0]+", isRunning="+result[1]);
					}
					break;

					// Uploads each selected local file: for every one it makes a temporary key, a
					// chat message, a record in state 6 and an UploadWebFileTask.
					case 4:
					{
						int keyID,svrId,timeStamp;
						String sendType;
						String chatKey = pm.getChatKey();
						String[] selectedFiles = pm.getPaths();
						// A request without paths or without a target chat key is dropped as a
						// whole.
						if( selectedFiles == null || chatKey == null){
							return;
						}


						AppLogger.logVerbose("paths="+ Arrays.toString(selectedFiles));

						//后续文件的时间依次顺延
						timeStamp = TimeUtil.getElapsedSeconds();
						for(String path : selectedFiles)
						{
							File fileRef = new File(path);
							// Missing paths and directories are skipped without any report to the
							// client.
							if(!fileRef.exists() || fileRef.isDirectory()){
								continue;
							}

							String name = fileRef.getName();
							String size = ""+fileRef.length();

							//发送者Uid
							svrId = m_service.getSessionState().msgKey;

							//发送者号码
							sendType = m_service.getObjectManager().loadLoginUser(svrId).getDigitId();

							//临时文件key
							keyID = nextTempId();

							AppLogger.logInfo("WebFileListBG, sub_upload, FAKEnsID="+keyID);

							//创建content
							String jsonItem = buildLocalFileJson(m_service,
									fileRef.getName(),
									fileRef.length(),
									keyID,
									timeStamp,
									path,
									false);
							String content = WebFilePacker.buildJsonArray(
									name,
									"0",
									String.valueOf(keyID),
									"0", size,
									String.valueOf(svrId),
									sendType,
									false,
									jsonItem);
							String msg = BaseMsgPacker.wrapMsg(7, content);
							ChatMessage ser = createChatMsg(chatKey,msg,timeStamp);
							timeStamp++;
							ser.parseData();

							// The temporary key is passed as the first part of the composite key,
							// so each file gets a new record whose session type holds that
							// temporary key; stop-upload later looks up the task by it.
							ChatMessage2 file = findOrCreateMsg(keyID,svrId,ser.getPeerId());
							file.setContentType(6);
							file.setExtra(path);
							file.setSessionId(chatKey);
							file.setProgress(1);

							file.deleteRecord();

							//通知客户端，消息已经更新状态
							GroupDetail ss = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey);
							// The chat message content is replaced with the sender's normalized
							// nickname before it is handed to the chat manager.
							ser.setContent(ContactGroup.normalizeText(ss.getNickname()));
							m_service.getChatMsgManager().receiveMsgNow(ser);
							m_service.sendPm(ChatRequest.newRequestType3());

							//发送开始上传命令
							UploadWebFileTask wt = new UploadWebFileTask(m_service, offlineFileMgr, ser, file);
							m_service.getOfflineFileTaskMgr().submit(wt);
						}

						// Sent once after the loop, even when every path was skipped.
						m_service.sendPm(ChatRequest.newType35Request(5));
					}
					break;

					// Stops an upload; the task is looked up by the record's session type, which
					// holds the temporary key given in the upload case.
					case 7:
					{
						int keyId = pm.getKeyId();

						ChatMessage2 msg = getMsgById(keyId);
						if(msg==null){
							return;
						}

						boolean result[] = m_service.getOfflineFileTaskMgr()
								.changeState(1,""+msg.getSessionType());

						// Same rule as stop-download, with upload states: 6 becomes 7 unless the
						// task is still running.
						if((result[0]&&!result[1])||
								(!result[0] && msg.getContentType()==6))
						{
							msg.setContentType(7);
							msg.setEncryptFlag(0);
							msg.deleteRecord();
							dispatchUpdate(msg);
						}

						AppLogger.logVerbose("sub_stop_upload, nsID="+msg.getSessionType()
								+" result1="+result[0]+" result2="+result[1]);
					}
					break;

					// Resumes an upload; it needs the record's session id, a registered message
					// key and the stored chat message found by that fingerprint.
					case 8:
					{
						int keyId = pm.getKeyId();

						ChatMessage2 file = getMsgById(keyId);
						if(file==null){
							return;
						}

						String senderId = file.getSessionId();
						String msgKey = keyById.get(keyId);
						if(senderId==null || msgKey==null){
							return;
						}

						ChatMessage chat;
						chat = m_service.getDataManager().getMsgTable(senderId)
								.findByFingerprint(m_service,msgKey);

						AppLogger.logVerbose("webFileBG, sub_continue_upload, file="+file+" chatmsg="+chat);
						if(chat==null){
							return;
						}

						String lastPath = file.getExtra();
						int fileState = file.getContentType();
						AppLogger.logVerbose("webFileBG, sub_continue_upload, filePath="+lastPath+" state="+fileState);
						// Only paused (7) or state 9 uploads with a saved local path can resume;
						// anything else returns quietly.
						if(lastPath==null || lastPath.equals("")
								|| (fileState!=7 &&
								fileState!=9))
						{
							return;
						}

						//开始上传文件
						//设置文件状态为上传中
						file.setContentType(6);
						file.deleteRecord();
						// The chat message is set back to subtype 1 and saved before the client is
						// told, so a reload shows the uploading state.
						chat.setSubType(1);
						saveChatMsg(senderId,chat);

						//通知客户端，消息已经更新状态
						dispatchUpdate(file);
						sendMsgUpdate(senderId,chat);

						UploadWebFileTask wt = new UploadWebFileTask(m_service, offlineFileMgr, chat, file);
						m_service.getOfflineFileTaskMgr().submit(wt);
					}
					break;

					// Deletes an upload: the record leaves the cache first, but its message key
					// can still be read from keyById because eviction leaves that index.
					case 9:
					{
						int keyID = pm.getKeyId();
						ChatMessage2 file = getMsgAndIndex(keyID);
						if(file==null){
							return;
						}

						String senderId = file.getSessionId();
						String msgKey = keyById.get(keyID);
						if(senderId==null || msgKey==null){
							return;
						}

						ChatMessage chat;
						chat = m_service.getDataManager().getMsgTable(senderId)
								.findByFingerprint(m_service,msgKey);

						//删除上传任务
						m_service.getOfflineFileTaskMgr().changeState(2
								,""+file.getSessionType());

						if(chat!=null){
							m_service.getChatMsgManager().deleteMsgsList(senderId, java.util.Collections.singletonList(chat.getFingerprint()));
						}

						file.refreshChat();

						//发送删除本地网盘文件的命令
						sendRemove(file.getChatId());

						//刷新session
						ChatSession ses = m_service.getObjectManager().getChat(senderId);
						ses.refresh();

						m_service.sendPm(ses);
					}
					break;

					// Save state 3 removes the remote record; any other value is sent as a sharing
					// change, with the save-days field passed as the last argument.
					case 10:
					{
						int keyId = pm.getKeyId();
						ChatMessage2 file = getMsgById(keyId);
						if(file==null){
							return;
						}

						int action = pm.getSaveState();
						int gid = pm.getSaveDays();
						if(action==3){
							OfflineFileListProtocol.sendRecordRemove(m_service,file);
						}else {
							OfflineFileListProtocol.sendSetSharing(m_service,file,action,gid);
						}
					}
					break;

					// Lists files for one chat. When the handler registry state isn't 3 the list
					// comes from the local store; otherwise it is requested from the server.
					case 13:
					{
						String skey = pm.getHashKey();
						int fileAmount, timeStamp;
						boolean	requestMoreFile;
						timeStamp = pm.getTime();
						requestMoreFile = pm.getRefreshFlag();
						fileAmount = pm.getListType();
						if(m_service.getHandlerRegistry().getCurrentState()!=3){
							refreshFileList(skey,fileAmount,timeStamp,requestMoreFile);

						}else{
							AppLogger.logFatal("webFile~","WebFileListBG(SUB_REFRESH_WEB_FILE_LIST) : "
									+TimeUtil.formatSeconds(timeStamp,"yyyy-MM-dd HH:mm")
									+" , "+fileAmount+" , "+requestMoreFile);

							// Chat target types 0 to 3 are listed by directory on the server;
							// other types get an immediate reply with no file list.
							if(CommonUtils.containsValue(ChatTarget.parseType(skey),
									0,
									3,
									1,
									2))
							{
								OfflineFileListProtocol.requestFileListByDir(m_service,
										skey,
										requestMoreFile,
										timeStamp,
										pm.getKeyId(),
										fileAmount);
							}else{
								sendFileListCommand(FetchFileUrlRequest.create(13),
										skey,
										fileAmount,
										requestMoreFile,
										null);
							}
						}
					}
					break;

					// Same as the single-chat listing, but across all chats: a null key makes
					// refreshFileList answer with sub-command 14.
					case 14:
					{
						int fileAmount, timeStamp;
						boolean	requestMoreFile;
						timeStamp = pm.getTime();
						requestMoreFile = pm.getRefreshFlag();
						fileAmount = pm.getListType();
						if(m_service.getHandlerRegistry().getCurrentState()!=3){
							refreshFileList(null,fileAmount,timeStamp,requestMoreFile);
						}else{
							AppLogger.logFatal("webFile~","WebFileListBG(SUB_REFRESH_ALL_WEB_FILE_LIST) : "
									+TimeUtil.formatSeconds(timeStamp,"yyyy-MM-dd HH:mm")
									+" , "+fileAmount+" , "+requestMoreFile);
							OfflineFileListProtocol.requestFileListByType(fileAmount,timeStamp,requestMoreFile,
									pm.getKeyId(), pm.getStatusAt(0),pm.getHashKey());
						}
					}
					break;

					// Forwards one record to each selected chat. Each target gets a new temporary
					// key, a record in state 12, a chat message and a saved ChatSessionEntry.
					case 15:
					{
						//获取文件Key
						int keyID = pm.getKeyId();
						//获取选中的会话列表
						List<String>tem = pm.getTargetKeys();
						//通过ID找文件所在消息
						ChatMessage2 file = getMsgById(keyID);
						if(file==null){
							AppLogger.logError("webFile~","WebFileListBG,SUB_TRANSPOND_WEBFILE, no web file data");
							return;
						}
						// All targets share one message time, unlike the upload case, which
						// advances a second per file.
						int timeStamp = ChatMsgManager.currentMsgTime();
						for(int it=0;it<tem.size();it++)
						{
							//临时文件key
							int newKeyId = nextTempId();

							String sendKey = tem.get(it);
							String jsonItem = buildRemoteFileJson(m_service,
									0,file.getExtId(),
									"0",
									file.getPath(),
									file.getTimestamp()+"",
									newKeyId,
									timeStamp,
									"",file.getDurationSec()==0);
							String senderType = m_service.getObjectManager()
									.loadLoginUser(m_service.getSessionState().msgKey).getDigitId();
							String msgContent = WebFilePacker.buildJsonArray(
									file.getPath(),
									"0",
									String.valueOf(newKeyId),
									"0",
									String.valueOf(file.getTimestamp()),
									String.valueOf(file.getSenderType()) ,
									senderType,
									file.getDurationSec()==0,
									jsonItem);

							ChatMessage chatsg = createChatMsg(sendKey,BaseMsgPacker.wrapMsg(7, msgContent),timeStamp);
							ChatMessage2 webFile = findOrCreateMsg(newKeyId,
									m_service.getSessionState().msgKey,ChatTarget.parseId(sendKey));
							webFile.setContentType(12);
							webFile.setProgress(1);
							webFile.deleteRecord();

							chatsg.parseData();
							chatsg.setContent(ContactGroup.normalizeText(
									m_service.getObjectManager()
											.loadLoginUser(m_service.getSessionState().msgKey).getNickname()));
							m_service.getChatMsgManager().receiveMsgNow(chatsg);

							ChatSessionEntry entry = new ChatSessionEntry(m_service,webFile.getChatId());
							entry.setType(webFile.getSessionType());
							// The entry keeps the original record's id in the pinned-order field
							// and its session type in the unread field; the retry case reads the
							// pinned order back to find the source record.
							entry.setPinnedOrder(keyID);
							entry.setUnread(file.getSessionType());
							entry.setTitle(sendKey);

							entry.setLastMessage(chatsg.getFingerprint());
							entry.setSession(chatsg);
							m_service.getDataManager().getWebFileTransponDb().saveTransponding(entry);

							// Stored under type 1 and the new record's chat id, which is the key
							// the retry and cancel cases use to find it.
							m_service.getMsgHandler().putEntry(1,webFile.getChatId()+"",entry);
						}

						//向客户端回发转发回执
						OfflineFileListProtocol.sendWithDestinations(m_service,file,tem);
					}
					break;

					// Retries a forward: the saved chat message is restored to subtype 1, the
					// record goes back to state 12, and the source record from the entry is sent
					// to the entry's chat again.
					case 16:
					{
						int keyID = pm.getKeyId();
						ChatSessionEntry entry = m_service.getMsgHandler().getEntry(1,keyID+"");
						if(entry == null){
							return;
						}
						ChatMessage oldChat = entry.getSession();
						if(oldChat != null){
							oldChat.setSubType(1);
							m_service.getDataManager().getMsgTable(entry.getTitle()).insertMsg(oldChat);
							m_service.getChatMsgManager().updateMsg(entry.getTitle(),oldChat);
						}


						ChatMessage2 file = getMsgById(keyID);
						if(file==null){
							AppLogger.logError("webFile~","WebFileListBG,SUB_RE_TRANSPOND_WEBFILE, no web file data");
							return;
						}
						file.setContentType(12);
						file.deleteRecord();

						dispatchUpdate(file);

						m_service.getMsgHandler().putEntry(1,keyID+"",entry);

						// Needs the original record to be cached still; if it isn't, the retry
						// stops after the local state has already been reset.
						ChatMessage2 originData = getMsgById(entry.getPinnedOrder());
						if(originData == null){
							AppLogger.logError("WebFileListBG SUB_RE_TRANSPOND_WEBFILE getOriNsID null!");
							return;
						}
						OfflineFileListProtocol.sendWithDestination(m_service,originData,entry.getTitle());
					}
					break;

					// Cancels a forward: it removes the entry from memory and from the forward
					// table, deletes its chat message, evicts the record and tells the client to
					// drop it.
					case 17:
					{
						int keyID = pm.getKeyId();
						ChatSessionEntry entry = m_service.getMsgHandler().getEntry(1,keyID+"");
						if(entry == null){
							return;
						}

						ChatMessage chatMsg = entry.getSession();

						m_service.getMsgHandler().removeEntry(1,keyID+"");
						m_service.getDataManager().getWebFileTransponDb().deleteTransponding(keyID);

						if(chatMsg != null){
							m_service.getChatMsgManager().deleteMsgsList(entry.getTitle(), java.util.Collections.singletonList(chatMsg.getFingerprint()));
						}

						//刷新本地数据
						ChatMessage2 file = getMsgAndIndex(keyID);
						if(file != null){
							file.refreshChat();
						}

						//发送删除命令
						sendRemove(keyID);

						//刷新session
						if(chatMsg != null){
							ChatSession ses = m_service.getObjectManager().getChat(entry.getTitle());
							// The session is refreshed only when its last message time is not
							// later than the forwarded message, since only then could that message
							// have been the one shown last.
							if(ses.getLastMsgTime() <= chatMsg.getTimestamp()){
								ses.refresh();
								m_service.sendPm(ses);
							}
						}
					}
					break;

					case 18:
					{
						int keyID = pm.getKeyId();

						// The preview-url task goes to the front of the queue, ahead of other
						// queued operations.
						m_service.getWpOptTaskMgr().submitFirst(new GetWebFilePreviewUrlTask(m_service,keyID));
					}
					break;

					case 19:
					{
						DeleteWebFileProtocol.handleDeleteWebFile(pm);
					}
					break;
				}
			}
		});
	}

	/**
	 * Empties every cache and index and resets the offline login info; the id counters and the
	 * flusher's pending ids are left as they are.
	 */
	@Override
	public void clean()
	{
		messagesById.clear();
		idByKey.clear();
		keyById.clear();
		webFileInfos.clear();

		cachedTasks.clear();

		offlineFileMgr.getLoginInfo().reset();
	}

	/**
	 * Free space is the storage's available bytes minus a 20 MiB reserve (20971520 bytes) minus
	 * the remaining bytes of every queued download task; the matcher only collects sizes and
	 * returns false.
	 */
	private boolean hasEnoughSpace(ChatMessage2 file)
	{
		//找出正在使用的空间
		final List<Long> sizes = new LinkedList<>();
		m_service.getOfflineFileTaskMgr().forEachTask(new Matcher2<BaseTask>() {
			@Override
			public boolean matches(BaseTask task) {
				if(task instanceof WebFileDownloadTask){
					sizes.add(((WebFileDownloadTask)task).getRemainingSize());
				}
				return false;
			}
		});


		//找到系统剩余空间
		final int RESERVED_SPACE = 20*1024*1024;
		long realSize = m_service.getSettingsStore().getAvailableSpace();
		long alSpace = 0;
		for(Long size : sizes){
			alSpace += size;
		}
		// Example: 100 MiB available and 30 MiB still to download leave 104857600 - 20971520 -
		// 31457280 = 52428800 bytes (50 MiB).
		long curSpace = realSize - RESERVED_SPACE - alSpace;//预留20M空间
		AppLogger.logDebug("WPListBG, space_cal, realSize="+
				realSize+" alSpace="+alSpace+" curSpace="+curSpace);

		if(curSpace<=0){
			//没有剩余空间
			return false;
		}

		//计算出来文件所需的空间
		long neededSize = file.getTimestamp() - file.getReceiveTime();
		AppLogger.logDebug("WPListBG, space_cal, fileSize="+
				file.getTimestamp()+" doneSize="+file.getReceiveTime()
				+" neededSize="+neededSize);

		// Once curSpace is positive, a record with nothing left to fetch always passes; otherwise
		// the need must be strictly below the free space.
		return neededSize<=0||(neededSize<curSpace);
	}

	/**
	 * Parks a command type under the record's chat id; the first type creates the CachedTasks
	 * holder and later ones are appended to it.
	 */
	private void addPendingType(ChatMessage2 file,int commandType)
	{
		if(file == null){
			return;
		}

		CachedTasks fb = cachedTasks.get(file.getChatId());
		if(fb==null)
		{
			fb = new CachedTasks(file,commandType);
			cachedTasks.putLast(file.getChatId(),fb);
		}else
		{
			fb.addType(commandType);
		}
	}

	/**
	 * Runs each parked type that CachedTasks.shouldRunType allows for this state code and keeps
	 * the rest. A holder with no list is dropped at once.
	 */
	public void processPendingTypes(ChatMessage2 file,int fileState)
	{
		if(file==null){
			return;
		}

		int sessionId = file.getChatId();
		CachedTasks fb = cachedTasks.get(sessionId);

		if(fb==null){
			return;
		}

		UniqueList<Integer> pendingTypes = fb.pendingTypes;
		if(pendingTypes==null)
		{
			cachedTasks.remove(sessionId);
			return;
		}

		String name = file.getPath();
		AppLogger.logInfo("WebFileListBG, 缓存中任务检查, name="
				+name+", types="+pendingTypes.toString());

		for(int it=0;it<pendingTypes.size();it++)
		{
			int type = pendingTypes.get(it);
			if(CachedTasks.shouldRunType(type, fileState)){
				//开始对应的type
				pendingTypes.remove(Integer.valueOf(type));
				it--;

				// Only types 0 and 1 act; a type 2 that matches is removed with no action.
				switch ((type))
				{
					case 0:
					{
						// A record in state 5 isn't downloaded; the client gets code 105 instead,
						// and the type is still consumed.
						if(file.getContentType()==5){
							sendStateCommandFlag(file, false, 105);
							break;
						}

						WebFileDownloadTask wpt = new WebFileDownloadTask(m_service,offlineFileMgr,file);
						m_service.getOfflineFileTaskMgr().submit(wpt);
					}
					break;

					case 1:
					{
						// Same state-5 rule for the move, but reported through sendStateCommand
						// (sub-command 1) rather than the flag variant (sub-command 5).
						if(file.getContentType()==5){
							sendStateCommand(file, false, 105);
							break;
						}

						WpMoveTask wpt = new WpMoveTask(m_service,offlineFileMgr,file);
						m_service.getWpMoveTaskMgr().submitFirst(wpt);
					}
					break;
				}
			}
		}

		AppLogger.logInfo("WebFileListBG, 缓存中任务检查After"
				+", types="+pendingTypes.toString()+", respondCode="+fileState);

		//任务都完成了也清空自己
		if(pendingTypes.size()==0){
			cachedTasks.remove(sessionId);
		}
	}

	/**
	 * Sends the client a request built from the record's current fields; most state changes in
	 * this class end with this call.
	 */
	public void dispatchUpdate(ChatMessage2 file)
	{
		if(file==null){
			return;
		}

		FetchFileUrlRequest fu = FetchFileUrlRequest.forFile(file);
		m_service.sendPm(fu);
	}

	/**
	 * Sub-command 18 carrying the given id and string value.
	 */
	public void sendSubRequest(int svrId,String stringId)
	{
		FetchFileUrlRequest msg = FetchFileUrlRequest.create(18);
		msg.setKeyId(svrId);
		msg.setValue(stringId);
		m_service.sendPm(msg);
	}

	/**
	 * Nothing is sent when either the chat id or the message is null.
	 */
	public void sendMsgUpdate(String senderId,ChatMessage file)
	{
		if(senderId==null || file==null){
			return;
		}

		m_service.getChatMsgManager().updateMsg(senderId,file);
	}

	/**
	 * An empty chat id is rejected as well as null, so no message table is opened for it.
	 */
	public void saveChatMsg(String senderId,ChatMessage file)
	{
		if(senderId==null || senderId.equals("")
				|| file==null){
			return;
		}

		m_service.getDataManager().getMsgTable(senderId).insertMsg(file);
	}

	/**
	 * Sub-command 1 with an error flag and code; unlike sendStateCommandFlag it carries no file
	 * state.
	 */
	public void sendStateCommand(ChatMessage2 file,boolean err,int errCode)
	{
		if(file==null){
			return;
		}

		FetchFileUrlRequest pm = FetchFileUrlRequest.create(1);
		pm.setKeyId(file.getChatId());
		pm.setError(err);
		pm.setErrorCode(errCode);
		m_service.sendPm(pm);
	}

	/**
	 * Sub-command 5 with the record's current content type, so the client can show the state
	 * together with the code.
	 */
	public void sendStateCommandFlag(ChatMessage2 file,boolean err,int errCode)
	{
		if(file==null){
			return;
		}

		FetchFileUrlRequest pm = FetchFileUrlRequest.create(5);
		pm.setKeyId(file.getChatId());
		pm.setErrorFlag(err);
		pm.setFileState(file.getContentType());
		pm.setErrorCode(errCode);
		m_service.sendPm(pm);
	}

	/**
	 * Sub-command 6 tells the client that an old id now maps to a new one.
	 */
	private void sendIdPair(int nsOld,int nsNew)
	{
		FetchFileUrlRequest pm = FetchFileUrlRequest.create(6);
		pm.setOldKeyId(nsOld);
		pm.setKeyId(nsNew);
		m_service.sendPm(pm);
	}

	/**
	 * Sub-command 11 tells the client to drop the record with this id.
	 */
	private void sendRemove(int nsID)
	{
		FetchFileUrlRequest pm = FetchFileUrlRequest.create(11);
		pm.setKeyId(nsID);
		m_service.sendPm(pm);
	}

	/**
	 * Builds the list reply from the local store: it sorts, trims to 20 and answers with
	 * sub-command 13 for one chat or 14 when the key is empty.
	 */
	private void refreshFileList(@Nullable final String skey,
								 int fileAmount, int timeStamp, boolean requestMoreFile)
	{
		//读取保存的网盘文件
		HashList<Integer,ChatMessage2> allWebFile = m_service.getDataManager()
				.getWebFileDao().queryFiles(skey,fileAmount,timeStamp,requestMoreFile);

		// Loading more sorts by flags and then session type, both descending; a plain refresh
		// sorts both ascending.
		if(requestMoreFile) {
			allWebFile.sortByValue(new ObjectComparator<ChatMessage2>() {
				@Override
				public int compare(ChatMessage2 lhs, ChatMessage2 rhs) {
					int result = rhs.getFlags() - lhs.getFlags();
					if(result==0){
						result = rhs.getSessionType() - lhs.getSessionType();
					}
					return result;
				}
			});
		}else{
			allWebFile.sortByValue(new ObjectComparator<ChatMessage2>() {
				@Override
				public int compare(ChatMessage2 o1, ChatMessage2 o2) {
					int result = o1.getFlags() - o2.getFlags();
					if(result==0){
						result = o1.getSessionType() - o2.getSessionType();
					}

					return result;
				}
			});
		}

		//最多保留20个文件
		for(int it=allWebFile.size();it>20;it--){
			allWebFile.removeLast();
		}

		sendFileListCommand(
				FetchFileUrlRequest.create(TextUtils.isEmpty(skey)
						?14
						:13),
				skey,
				fileAmount,
				requestMoreFile,
				allWebFile);
	}

	/**
	 * The file list is null when the data will come from the server; the request then carries only
	 * the key, the amount and the refresh flag.
	 */
	public void sendFileListCommand(FetchFileUrlRequest pm,String skey,int fileAmount,
									boolean requestMoreFile,@Nullable HashList<Integer,ChatMessage2> allWebFile)
	{
		pm.setHashKey(skey);
		pm.setListType(fileAmount);
		pm.setRefreshFlag(requestMoreFile);
		pm.setFileList(allWebFile);
		m_service.sendPm(pm);
	}

	/**
	 * Restarts downloads for records left in state 2; a record that fails the space check moves to
	 * state 4 and the client is told.
	 */
	public void resumeUnfinishedTasks()
	{
		CcStateTaskManager ltm = m_service.getOfflineFileTaskMgr();
		for(int it=0;it<messagesById.size();it++)
		{
			ChatMessage2 file = messagesById.getAt(it);

			if(file.getContentType()==2)
			{
				//判断是否空间足够
				boolean result = hasEnoughSpace(file);

				if(result)
				{
					//开始下载
					ltm.submit(new WebFileDownloadTask(m_service,offlineFileMgr,file));
				}
				else
				{
					file.setContentType(4);
					file.deleteRecord();
					dispatchUpdate(file);
				}

				AppLogger.logDebug("WPListBG, startAllTask, file="
						+file.getPath()+" enoughSpace="+result);
			}
		}
	}

	/**
	 * 已下载但本地文件丢失的记录重置状态
	 */
	public void resetLostDownloads(){
		for(int it=0;it<messagesById.size();it++)
		{
			ChatMessage2 file = messagesById.getAt(it);

			if(file.getContentType()==1)
			{
				//检查文件是否存在
				String path = file.getExtra();
				if(path==null || path.equals("")
						|| !(new File(path).exists()))
				{
					//没有文件或文件无效
					file.reset();
					file.deleteRecord();

					dispatchUpdate(file);

					AppLogger.logDebug("WPListBG, resetAllDownedStateFileLost, file="
							+file.getPath());
				}
			}
		}
	}

	/**
	 * The target key is split by ChatTarget into chat type and peer id; client time and server
	 * timestamp both take the given value, and the message starts with subtype 1, unread and
	 * favorited.
	 */
	public ChatMessage createChatMsg(String keyID,String msg,int ts){
		ChatMessage ser = new ChatMessage(m_service);
		ser.setSendId(m_service.getSessionState().msgKey);

		ser.setChatType(ChatTarget.parseType(keyID));
		ser.setPeerId(ChatTarget.parseId(keyID));
		ser.setClientTime(ts);
		ser.setTimestamp(ts);
		ser.setSubType(1);
		ser.setPayloadFromString(msg);
		ser.setRead(false);
		ser.setHidden(false);
		ser.setDeleted(false);
		ser.setFavorited(true);
		return ser;
	}

	/**
	 * The chat message that announces a record's file again (as a revoke does): the record's name,
	 * ids and size in the web file message form, to the record's chat.
	 */
	public ChatMessage createChatMessage(ChatMessage2 file){
		String hashKey = file.getSessionId();
		// Returns null when the record has no chat key, so callers must check before sending.
		if(TextUtils.isEmpty(hashKey)){
			return null;
		}
		int ts = ChatMsgManager.currentMsgTime();
		boolean isDir = file.getDurationSec()==0;
		// The record's session type is used as the file id in the JSON, and a zero duration marks
		// a directory.
		String jsonItem = buildRemoteFileJson(m_service, file.getFlags(), file.getExtId(), file.getText(),
				file.getPath(), String.valueOf(file.getTimestamp()), file.getSessionType(), ts, "", isDir);
		String content = WebFilePacker.buildJsonArray(file.getPath(), file.getText(),
				String.valueOf(file.getSessionType()), "0", String.valueOf(file.getTimestamp()),
				String.valueOf(file.getSenderType()),
				m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey).getDigitId(),
				isDir, jsonItem);
		return createChatMsg(hashKey, BaseMsgPacker.wrapMsg(7, content), ts);
	}

	/**
	 * Always returns an entry: it is created and cached on first use of a key, and later calls
	 * return the same object.
	 */
	public WebFileMsgData getOrCreateWebFileInfo(String key)
	{
		WebFileMsgData wfmd = webFileInfos.get(key);
		if(wfmd==null){
			wfmd = new WebFileMsgData(key);
			webFileInfos.putLast(key,wfmd);
		}

		return wfmd;
	}

	/**
	 * Sets the record's state and tells the client whatever the state; only states 0, 8, 9 and 13
	 * also change and save the linked chat message.
	 */
	public void processOptResult(int fileKey,int fileState)
	{
		ChatMessage2 file = getMsgById(fileKey);
		if(file==null){
			AppLogger.logError("WebFileListBG processWebFileOptResult _file == null !");
			return;
		}
		file.setContentType(fileState);
		file.deleteRecord();

		dispatchUpdate(file);

		final ChatMessage chat = file.loadMessage();
		if(chat==null){
			return;
		}

		switch (fileState)
		{
			// States 0 and 8 set subtype 2; states 9 and 13 set subtype 3, clear the chat's
			// notification and set extra type 1 or 2 respectively.
			case 0:
				chat.setSubType(2);
				break;

			case 13:
				chat.setSubType(3);
				NotifyManager.clearMessageNotify(m_service, chat.getSessionKey());
				chat.setExtraTypeA(2);
				break;

			case 9:
				chat.setSubType(3);
				NotifyManager.clearMessageNotify(m_service, chat.getSessionKey());
				chat.setExtraTypeA(1);
				break;

			case 8:
				chat.setSubType(2);
				break;

			// Any other state leaves the chat message unsaved and unchanged.
			default:
				return;
		}

		String senderId = file.getSessionId();
		m_service.getDataManager().getMsgTable(senderId).insertMsg(chat);

		m_service.getChatMsgManager().updateMsg(senderId,chat);
	}

	//替换网盘文件
	public void replaceWebFile(int oldFileKey,int newFileKey)
	{
		// Replacing a record with itself would evict it and send a self-mapping, so equal keys are
		// ignored.
		if(oldFileKey==newFileKey){
			return;
		}

		// The old record is dropped from the cache only after the null check below.
		ChatMessage2 oldWf = getMsgById(oldFileKey);
		ChatMessage2 newWf = getMsgById(newFileKey);
		if(newWf==null || oldWf==null){
			AppLogger.logError("webFile~", "WebFileListBG(processWebFileReplacement) :new or old file is null ");
			return;
		}
		getMsgAndIndex(oldFileKey);

		ChatMessage oldMsg = oldWf.loadMessage();
		ChatMessage newMsg = newWf.loadMessage();

		// Both chat messages are loaded before this call, so the old message can still be handed
		// to the replace step.
		oldWf.refreshChat();

		//copy lastPath
		if(TextUtils.isEmpty(newWf.getExtra())){
			newWf.setExtra(oldWf.getExtra());
			newWf.deleteRecord();
		}

		//send replace command
		sendIdPair(oldFileKey,newFileKey);

		m_service.getChatMsgManager().replaceMsgInternal(newWf.getSessionId(),oldMsg,newMsg,true);
	}

	/**
	 * Sends a finished upload as a new chat message: it rebuilds the message from the upload data,
	 * marks the new record state 10, carries over the old local path, replaces the old message and
	 * evicts the old record.
	 */
	public void registerWebFileMsg(WebFileMsgData wfmd)
	{
		if(wfmd==null){
			return;
		}

		AppLogger.logInfo("webFile~", "WebFileListBG, data="
				+wfmd.getLocalPath()+" msgData="+wfmd.getMsgKey()
				+" length="+wfmd.getMsgKey().length());

		// The last comma-separated segment of the message key goes into the packed content, or
		// null when the key has fewer than 10 segments.
		String useMd5Key = extractLastSegment(wfmd.getMsgKey());
		String msgContent = WebFilePacker.buildJsonArray(
				wfmd.getLocalPath(),
				wfmd.getFileId(),
				String.valueOf(wfmd.getRetryCount()),
				String.valueOf(wfmd.getProgress()),
				String.valueOf(wfmd.getFileSize()),
				String.valueOf(m_service.getSessionState().msgKey),
				m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey).getDigitId(),
				wfmd.getMediaType() == 0,
				useMd5Key);

		String content = BaseMsgPacker.wrapMsg(7, msgContent);

		ChatMessage ser = createChatMsg(wfmd.getSenderUid(),content, ChatMsgManager.currentMsgTime());
		ser.parseData();//读取报头内容

		// The new record must already carry this fingerprint in keyById; otherwise the method
		// stops before anything is sent.
		ChatMessage2 fileNew = getMsgByKey(ser.getFingerprint());
		if(fileNew==null){
			AppLogger.logError("webFile~", "WebFileListBG(registerWebFileMsg) :no webFile ");
			return;
		}
		fileNew.setContentType(10);
		fileNew.deleteRecord();
		registerKey(fileNew);

		ChatMessage oldMsg = wfmd.getChatMsg();
		oldMsg.parseData();
		// The old record is found through the fingerprint of the stored chat message, parsed just
		// before.
		ChatMessage2 fileOld = getMsgByKey(oldMsg.getFingerprint());
		if(fileOld==null){
			AppLogger.logError("webFile~", "WebFileListBG(registerWebFileMsg) :no old webFile ");
			return;
		}

		String senderId = wfmd.getSenderUid();

		//保留原来的lastPath
		fileNew.setExtra(fileOld.getExtra());
		fileNew.deleteRecord();

		fileOld.refreshChat();

		//从缓存中移除旧文件
		getMsgAndIndex(fileOld.getChatId());

		//插入消息,处理replace
		m_service.getChatMsgManager().replaceMsgInternal(senderId,oldMsg,ser,true);

		//sendReplace
		sendIdPair(fileOld.getChatId(),fileNew.getChatId());

		//add session
		ChatSession ses = m_service.getObjectManager().getChat(senderId);
		// The session is pointed at the new message before it is sent, so the chat list shows it
		// straight away.
		ses.updateLastMessage(ser, true);

		//发送新消息
		SendChatProtocol.sendChatMsg(m_service,senderId,ser);

		// Registered as a sending message after the send call, keyed by the target chat id.
		m_service.getSendingMsgManager().addSendMsg(senderId,ser);
	}

	//删除掉本地的记录
	public void deleteWebFilesByKeys(List<Integer> keyIds){
		m_service.getDataManager().getWebFileDao().deleteFilesByIds(keyIds);

		//发送删除网盘文件命令
		FetchFileUrlRequest pm = FetchFileUrlRequest.create(19);
		int index = 0;
		// Keys go in at positions 0 to n-1: [5, 9] gives setDeleteKey(0, 5), setDeleteKey(1, 9)
		// and a count of 2.
		for(Integer key :keyIds){
			pm.setDeleteKey(index,key);

			//从缓存中移除
			getMsgAndIndex(key);

			index++;
		}

		AppLogger.logFatal("webFile~", "WebFileListBG(deleteWebFileByKeyId) : "+index);
		pm.setDeleteCount(index);

		m_service.sendPm(pm);
	}

	/**
	 * 取逗号分隔的最后一段
	 * @param msg 逗号分隔的字符串
	 * @return 最后一段，不足10段时为null
	 */
	private static String extractLastSegment(String msg){
		if(msg==null || msg.equals("")){
			return null;
		}
		// String.split drops trailing empty strings, so "1,2,3,4,5,6,7,8,9," yields 9 segments and
		// returns null, while ten non-empty parts return the tenth.
		String[] segments = msg.split(",");
		//defense
		if(segments.length<10){
			return null;
		}
		return segments[segments.length-1];
	}

	/**
	 * Builds a version 4 JSON item for a local file, with file id "0" and create time 0, and
	 * returns it Base64 encoded; on a JSONException the result is null.
	 */
	public String buildLocalFileJson(CoService CoService, String pathName,long fileSize,int ns_file_id,
									 int msg_time, String path,boolean file_is_dir){
		int selfSend = m_service.getSessionState().msgKey;
		GroupDetail detail = CoService.getObjectManager().loadLoginUser(selfSend);
		int timeStamp = msg_time;
		JSONObject json = new JSONObject();
		String jsonItem = null;
		try
		{
			json.put("ver", 4);//版本号
			json.put("file_name", pathName);
			json.put("file_size", fileSize);
			json.put("file_id", "0");
			json.put("create_time", 0);
			// The sender's number and nickname come from the login user of the current session id.
			json.put("src_num",detail.getDigitId());//发送这个文件的用户的号码
			json.put("src_nick", detail.getNickname());//用户昵称
			json.put("dir_id",0);
			json.put("dir_info_size", "0");
			json.put("ns_file_id",ns_file_id);
			json.put("msg_time",timeStamp);
			json.put("msg_send_uid",m_service.getSessionState().msgKey);
			json.put("relative_path",path);
			json.put("file_is_dir",file_is_dir);
			json.put("check_code","");
			jsonItem = OfflineMsgData.encodeBase64(json.toString());
		} catch (NumberFormatException | JSONException e)
		{
		}

		return jsonItem;
	}


	/**
	 * Same JSON shape as the local variant, but the remote file id, create time, directory id and
	 * a size string come from the caller, and dir_info_size is numeric 0 here instead of the
	 * string "0".
	 */
	public String buildRemoteFileJson(CoService CoService, int file_create_time,int dir_id,
									  String file_id, String file_name,String file_size, int nsFileId,int msgTimeStamp,
									  String relativePath,boolean file_is_dir){
		int selfSend = m_service.getSessionState().msgKey;
		GroupDetail detail = CoService.getObjectManager().loadLoginUser(selfSend);
		JSONObject json = new JSONObject();
		String jsonItem_1 = null;
		try
		{
			json.put("ver", 4);//版本号
			json.put("file_name", file_name);
			json.put("file_size", file_size);
			json.put("file_id", file_id);
			json.put("create_time", file_create_time);
			json.put("src_num",detail.getDigitId());//发送这个文件的用户的号码
			json.put("src_nick", detail.getNickname());//用户昵称
			json.put("dir_id",dir_id);
			json.put("dir_info_size", 0);
			json.put("ns_file_id",nsFileId);
			json.put("msg_time",msgTimeStamp);
			json.put("msg_send_uid",m_service.getSessionState().msgKey);
			json.put("relative_path",relativePath);
			json.put("file_is_dir",file_is_dir);
			json.put("check_code","");
			jsonItem_1 = OfflineMsgData.encodeBase64(json.toString());
		} catch (NumberFormatException | JSONException e)
		{
		}

		return jsonItem_1;
	}

/////////////////////////----------Flusher----------/////////////////////////////////////////////////

	public static class Flusher
	{
		private long lastFlushTime;
		private Handler handler;
		/**
		 * A concurrent sorted set: repeated adds of one id collapse, and flush polls ids in
		 * ascending order.
		 */
		private ConcurrentSkipListSet<Integer> pendingIds;
		private CoService service;
		private WebFileListBg owner;

		Flusher(CoService s,WebFileListBg o){
			handler = null;
			lastFlushTime = 0;
			pendingIds = new ConcurrentSkipListSet<>();
			service = s;
			owner = o;

			// Any message on this handler triggers a flush; addPending only ever posts message 0.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					flush();
					return true;
				}
			});
		}

		/**
		 * Drains all pending ids, skipping ids whose record has left the cache, then saves one
		 * record alone or the rest as a list.
		 */
		void flush(){
			lastFlushTime = System.currentTimeMillis();

			UniqueList<ChatMessage2> files = new UniqueList<>();
			// Ids added while draining are picked up by the same loop, since it runs until the set
			// is empty.
			while (!pendingIds.isEmpty()){
				ChatMessage2 msg = owner.findMsgById(pendingIds.pollFirst());
				if(msg!=null){
					files.add(msg);
				}
			}

			AppLogger.logInfo("测试, size="+files.size());
			if(files.size() == 0){
				return;
			}

			if(files.size()==1){
				service.getObjectManager().saveChatMsg(files.last());
			}else{
				service.getObjectManager().saveChatMsgs(files);
			}
		}

		/**
		 * Only the first call in a window schedules a flush: three calls within 500 ms share one
		 * delayed message and one save.
		 */
		public void addPending(ChatMessage2 file) {
			pendingIds.add(file.getChatId());

			if(handler.hasMessages(0)){
				//已有待发送的刷新，等待中
				return;
			}

			//延时500ms
			handler.sendEmptyMessageDelayed(0,500);
		}
	}

	/**
	 * Holds one record and the command types waiting for it; type 0 means download and type 1
	 * means move, as processPendingTypes uses them.
	 */
	public static class CachedTasks{
		ChatMessage2 msg;
		UniqueList<Integer> pendingTypes;

		CachedTasks(ChatMessage2 file,int commandType){
			msg = file;
			pendingTypes = new UniqueList<>();
			pendingTypes.add(commandType);
		}

		void addType(int type){
			pendingTypes.add(type);
		}

		/**
		 * Types 0 and 1 run only on code 0, type 2 only on code 1, and any other type never runs.
		 */
		static boolean shouldRunType(int type,int respondCode)
		{
			switch (type)
			{
				case 0:
					return respondCode == 0;

				case 1:
					return respondCode == 0;

				case 2:
					return respondCode == 1;

				default:
					return false;
			}
		}
	}
}
