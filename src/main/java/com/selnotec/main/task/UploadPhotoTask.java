package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.chatMsg.packer.JsonSegPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.AttachFileInfo;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;

import org.json.JSONException;

/**
 * Uploads an image to the rotating server list. On success, attach sends a new chat message that
 * carries the uploaded name and quotes the original message.
 */
public class UploadPhotoTask extends BaseTask
{
	private ChatMessage chatMessage;
	private String fileKey;
	private String thumbKey;
	private String localPath;
	private String uploadPath;
	private String mediaPath;
	private String uploadDir;
	private String result;
	private CoService coService;
	private boolean compress = false;
	private boolean direct;
	private int uploadedSize = 0;
	private long startTime = -1;
	private String uploadedKey = "";
	
	private int accountId;
	private int mediaType;
	private int fileType;
	
	private int kind;
	
	public UploadPhotoTask(CoService coService, ChatMessage message, AttachFileInfo aIfo)
	{
		super(taskKey(aIfo));
		this.coService = coService;
		accountId = coService.getSessionState().msgKey;
		fileKey = aIfo.getHashKey();
		thumbKey = aIfo.getOriName();
		localPath = aIfo.getPath();
		uploadPath = aIfo.getThumbPath();
		mediaPath = aIfo.getCacheDir();
		compress = aIfo.isOriginal();
		direct = aIfo.isSent();
		
		// Element 0 of the parsed key picks kind: 0 gives 0, 99 gives 2, anything else gives 1.
		int[] typeArray = ChatTarget.parseHashKey(fileKey);
		mediaType = typeArray[0];
		fileType = typeArray[1];
		switch(mediaType)
		{
			case 0 :
				kind = 0;
				break;
			case 99 :
				kind = 2;
				break;
			default :
				kind = 1;
				break;
		}
		uploadDir = coService.getSettingsStore().getDirPath("U_IMG");
		// The upload record is added here, before execute. attach clears it only on success.
		coService.getDataManager().getImageSendingDb().addUploadTask(message, localPath, thumbKey, uploadPath, compress ? 1 : 0,
			fileKey);
		chatMessage = message;
	}
	
	public static String taskKey(AttachFileInfo aIfo)
	{
		return aIfo.getHashKey() + aIfo.getPath();
	}
	
	@Override
	public void execute()
	{
		startTime = TimeUtil.getElapsedSeconds();
		if(direct)
		{
			result = uploadWithRetry(new UploadFileInfo(accountId, fileType, kind, true, localPath, uploadDir), 0, 100);
		}
		else
		{
			int preProgress = 0;
			int result_first = 100;
			// With compress set, uploadPath goes first and fills a share of the bar equal to its
			// size relative to localPath. For example, 200 KB against 800 KB gives result_first
			// 25, so the two uploads show 0–25% and 25–100%. An empty localPath gives 50.
			if(compress)
			{
				int nFileSize1 = (int) (new File(uploadPath).length());
				int nFileSize2 = (int) (new File(localPath).length());
				if(nFileSize2 != 0)
				{
					result_first = (int) ((nFileSize1 / (float) nFileSize2) * 100);
				}
				else
				{
					result_first = 50;
				}
				AppLogger.logInfo("debugTest", "CCMuiltUploadPhotoTask,size percent: " + nFileSize1 + " , " + nFileSize2 + " , " + result_first);
			}
			String result_first_key = uploadWithRetry(new UploadFileInfo(accountId, fileType, kind, true, uploadPath, uploadDir), preProgress, result_first);
			uploadedSize = 0;
			String resultCode = null;
			String resultName = "";
			if(result_first_key != null)
			{
				String[] result_first_token = result_first_key.split(",");
				// A result needs at least two comma-separated parts, a code and a name. Success
				// means code "0" and a non-empty name. On failure result stays null, and attach
				// reports it.
				resultCode = result_first_token.length > 1 ? result_first_token[0] : null;
				resultName = result_first_token.length > 1 ? result_first_token[1] : "";
			}
			AppLogger.logInfo("debugTest", "CCMuiltUploadPhotoTask,onHandle result, " + ("0".equals(resultCode) && !TextUtils.isEmpty(resultName)) + " , " + compress);
			if(("0".equals(resultCode) && !TextUtils.isEmpty(resultName)))
			{
				String nameWithoutExtension = ThumbImageDownloadTask.stripExtension(ThumbImageDownloadTask.imageNameFromUrl(resultName));
				if(compress)
				{
					UploadFileInfo ufif = new UploadFileInfo(accountId, fileType, kind, true, localPath, uploadDir);
					// The second upload carries the first upload's name, without its extension, as
					// medium_name.
					ufif.setExtra("&medium_name=" + nameWithoutExtension);
					result = uploadWithRetry(ufif, result_first, 100);
				}
				else
				{
					result = result_first_key;
				}
			}
		}
	}
	
	private String uploadWithRetry(final UploadFileInfo aInfo, final int preProgress, final int result_first)
	{
		RotatingUrlList list = coService.getUploadServers();
		if(list.size() == 0)
		{
			return null;
		}
		String server = list.getCurrent();
		String result_first_key = null;
		// Up to list.size() * 3 attempts, moving to the next server after each failure. With 2
		// servers that is 6 tries, alternating between them. An empty list returns null at once.
		for(int i = 0; !isStopped() && i < list.size() * 3; i++)
		{
			TransferCheck item = new TransferCheck()
			{
				@Override
				public boolean shouldContinue(long added, long total)
				{
					AppLogger.logVerbose("file size :" + added + "/" + total);
					// uploadedSize is reset after the first upload, so attach sees the total from
					// the last transfer.
					uploadedSize = (int) total;
					// Progress maps added/total onto preProgress..result_first and is clamped to
					// 0–100. For example, pre 25, end 100 and half sent gives 25 + 37 = 62%.
					float percent = ((float) added) / total;
					if(percent > 1)
					{
						percent = 1;
					}
					int progress = preProgress + ((int) (percent * (result_first - preProgress)));
					progress = Math.max(0, Math.min(progress, 100));
					chatMessage.setDisplayText(progress + "%");
					coService.getChatMsgManager().updateMsg(fileKey, chatMessage);
					return true;
				}
			};
			DownloadConfig dc = DownloadConfig.Builder.create()
				.setBufferSize(4)
				.setProgressListener(item)
				.setTaskController(starter)
				.build();
			
			result_first_key = Downloader.download(server, true, aInfo, dc);
			AppLogger.logInfo("CCMuiltUploadPhotoTask, upload image ret :" + result_first_key);
			if(result_first_key != null && "0".equals(result_first_key.split(",")[0]))
			{
				// Remembers the server that succeeded, for the timing report.
				uploadedKey = server;
				break;
			}
			list.advance();
			server = list.getCurrent();
		}
		return result_first_key;
	}
	
	private void reportUpload(boolean success)
	{
		// startTime stays -1 until execute runs, so nothing is reported before that.
		if(startTime < 0)
		{
			return;
		}
		
		String status = success ? "upload_done" : "upload_fail";
		long size = FileUtil.getFileSize(localPath);
		StatisticsHelper.reportImageTime(uploadedKey, status, localPath, startTime, TimeUtil.getElapsedSeconds(), size);
	}
	
	@Override
	public void attach(Context context)
	{
		String extra = null;
		ChatSession session_first = coService.getObjectManager().getChat(fileKey);
		boolean mResult_first = true;
		
		// If accountId is -1 by now, the upload counts as failed even when the server accepted it.
		if(result == null || coService.getSessionState().msgKey == -1)
		{
			mResult_first = false;
		}
		else
		{
			String resultCode = null;
			String[] result_first_token = result.split(",");
			if(result_first_token.length > 1)
			{
				resultCode = result_first_token[0];
				extra = result_first_token[1];
			}
			
			mResult_first = ("0".equals(resultCode) && !TextUtils.isEmpty(extra));
		}
		
		reportUpload(mResult_first);
		if(mResult_first)
		{
			String name = ThumbImageDownloadTask.imageNameFromUrl(extra);
			String nameWithoutExtension = ThumbImageDownloadTask.stripExtension(name);
			String fullOutFile = ThumbImageDownloadTask.thumbFileName(nameWithoutExtension);
			// A cached media file is moved into the upload folder under the new thumb name.
			// Otherwise localPath is compressed there, and a RuntimeException from that is
			// ignored.
			if(!TextUtils.isEmpty(mediaPath) && FileUtil.fileExists(mediaPath))
			{
				FileUtil.renameFile(mediaPath, uploadDir + fullOutFile);
			}
			else
			{
				try
				{
					FileUtil.compressImageFile(coService.getContentResolver(), localPath, uploadDir + fullOutFile);
				} catch (RuntimeException e)
				{
				}
			}
			
			coService.getDataManager().getImageSendingDb().clearUploadRecord(chatMessage.getFingerprint());
			
			// The record is written under both the server name and the old thumbKey name. The
			// compressed file is then renamed from the old name to the new.
			coService.getDataManager().getResUrlDb(fileKey)
				.saveResUrl(nameWithoutExtension, fileKey, extra, localPath);
			String thumbName = ThumbImageDownloadTask.stripExtension(thumbKey);
			coService.getDataManager().getResUrlDb(fileKey)
				.saveResUrl(thumbName, fileKey, extra, localPath);
			FileUtil.renameFile(uploadDir + ThumbImageDownloadTask.compressFileName(thumbName), uploadDir + ThumbImageDownloadTask.compressFileName(nameWithoutExtension));
			// One id serves as both client time and timestamp.
			int now = ChatMsgManager.nextMsgId();
			
			ChatMessage nevv = new ChatMessage(coService);
			nevv.setSendId(coService.getSessionState().msgKey);
			nevv.setChatType(mediaType);
			nevv.setPeerId(fileType);
			nevv.setClientTime(now);
			nevv.setTimestamp(now);
			
			String payload = name;
			try
			{
				payload = JsonSegPacker.toJsonString(name, compress ? uploadedSize : 0);
			}
			catch (JSONException e)
			{
				AppLogger.logError("debugTest", "CCMuiltUploadPhotoTask,onTaskFinishNotify, json error");
			}
			nevv.setPayloadFromString(BaseMsgPacker.wrapMsg(2, payload));
			nevv.setHidden(false);
			nevv.setRead(false);
			nevv.setDeleted(false);
			nevv.setQuotedMsg(chatMessage);
			nevv.setSubType(1);
			nevv.setAutoSaveEnabled(chatMessage.isAutoSaveEnabled());
			nevv.setStateA(chatMessage.getStateA());
			nevv.parseData();
			
			String printedText = name + "," + extra;
			nevv.setImageListCache(printedText);
			// For this peer id a forward message built from nevv is sent instead. nevv itself is
			// still what gets tracked as sending and set as the last message.
			if(nevv.getPeerId() == 694038984)
			{
				ChatMessage nevv2 = coService.getChatMsgManager().createForwardMsg(nevv, BaseMsgPacker.wrapMsg(2, payload), printedText);
				SendChatProtocol.sendChatMsg(coService, fileKey, nevv2);
			}
			else
			{
				SendChatProtocol.sendChatMsg(coService, fileKey, nevv);
			}
			
			coService.getSendingMsgManager().addSendMsg(fileKey, nevv);
			
			session_first.updateLastMessage(nevv, true);
			AppLogger.logInfo("上传图片成功，发送图片消息, oldFp=" + chatMessage.getFingerprint() + " newFp=" + nevv.getFingerprint() +
				" url=" + extra);
		}
		// Both notifications also run on failure; extra is then null or whatever the server put
		// after the code. notifyProcess always passes true.
		coService.getMsgHandler().notifyUploadResult(mResult_first, chatMessage.getFingerprint(), extra);
		notifyProcess(chatMessage, true);
	}
	
	private void notifyProcess(final ChatMessage mChatMsg, boolean mResult)
	{
		if(mChatMsg == null)
		{
			return;
		}
		ChatRequest pm = ChatRequest.newType35Request(4);
		pm.setUploadingImageFp(mChatMsg.getFingerprint());
		pm.setImageUploadFinished(mResult);
		coService.sendPm(pm);
	}
}
