/*
 * Requests app guide content for every selector held by the background object manager and applies
 * the reply. onSend writes the selector count followed by an appId and type pair for each
 * selector. onRespond reads per-app version bounds, a type and a list of guide entries parsed from
 * JSON, saves them, broadcasts the selectors and queues a screenshot download task. It then
 * compares stored local versions with each selector's minimum version, clearing those at or below
 * it and reporting the others through UpdateGuideMaxVersion.update.
 */
package com.selnotec.main.protocol.appguide;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.AppGuidePrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.objects.other.AppGuideSelector;
import com.selnotec.main.objmgr.background.BackgroundObjectManager;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.task.DownloadAppGuideImageTask;

import java.util.LinkedList;
import java.util.List;

public class GetAppGuideInfo extends BaseProtocol
{
	/**
	 * Fetches the shared instance registered under PROTOCOL_ID from the protocol handler and sends
	 * it; no fields are set first, because onSend builds its body from the object manager.
	 */
	public static void request(CoService service)
	{
		GetAppGuideInfo protocol = (GetAppGuideInfo)service.getProtocolHandler()
				.getCCProtocol(GetAppGuideInfo.PROTOCOL_ID);
		protocol.send();
	}
	
	public GetAppGuideInfo(CoService service) 
	{
		super(PROTOCOL_ID, service);
	}

	@Override
	public boolean onSend(WriteBuffer wb)
	{
		BackgroundObjectManager om = m_service.getObjectManager().getWebFileBG();
		
		List<AppGuideSelector> appsList = om.getOtherObjects();
		
		// A null list is sent as count 0 with no entries, so the loop below never touches the
		// list.
		int size = (appsList == null) ? 0 : appsList.size();
		wb.writeInt(size);
		
		StringBuilder sb = new StringBuilder("size=" + size + " [");
		for(int i = 0; i < size; i ++)
		{
			wb.writeInt(appsList.get(i).getAppId());
			wb.writeInt(appsList.get(i).getType());
			// For two selectors the log reads like size=2 [,{5,1},{7,0}], since a comma is
			// appended before every pair, including the first.
			sb.append(",{"+appsList.get(i).getAppId()+","+appsList.get(i).getType()+"}");
		}
		
		AppLogger.logInfo("debugTest", "NsGetAppGuideInfo, onSend, " + sb + "]");
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer rb) 
	{
		BackgroundObjectManager om = m_service.getObjectManager().getWebFileBG();
		
		List<Integer> appIdList = new LinkedList<Integer>();
		List<Integer> idList = new LinkedList<Integer>();
		
		// Per app the reply holds appId, min version string, max version string, type int, then a
		// short count of guide entries, each an int id and a JSON string; every field must be read
		// in this order even when its value is dropped.
		int reqNum = rb.readInt();
		AppLogger.logInfo("debugTest", "NsGetAppGuideInfo, onRespond, reqNum=" + reqNum);
		for(int i = 0; i < reqNum; i ++)
		{
			int appId = rb.readInt();
			AppGuideSelector sp = om.getOtherObject(appId);
			
			sp.setMinVersion(rb.readUtf8String());
			String versionMax = rb.readUtf8String();
			// The max version is read for every app to keep the buffer aligned, but it is stored
			// only for app 0.
			if(appId == 0)
				sp.setMaxVersion(versionMax);

			sp.setType(rb.readInt());
			AppLogger.logTrace("mirror_zh", "NsGetAppGuideInfo:onRespond:55:_sp="+sp.toString());	
			appIdList.add(appId);
			// 应用中所有的配置
			int num = rb.readShort();
			AppLogger.logTrace("mirror_zh", "NsGetAppGuideInfo:onRespond:71:_num="+num);	
			for(int j = 0; j < num; j ++)
			{
				int id = rb.readInt();
				String _inf = rb.readUtf8String();
				AppLogger.logTrace("mirror_zh", "NsGetAppGuideInfo:onRespond:75:id"+id+",_inf"+_inf);	
				AppGuideObject jo = om.getAppGuide(id);
				jo.setAppID(appId);
				jo.parseJSON(_inf);
				idList.add(id);
			}	
		}
		// Every app id and guide id seen in this reply is collected and passed to saveChanges in
		// one call.
		om.saveChanges(appIdList, idList);
		
		// 广播引导内容
		om.sendOtherObjects();
	
		// 启动下载截图的线程
		m_service.getHttpDownloadTaskMgr().submit(new DownloadAppGuideImageTask(m_service));
		
		// Apps with no stored local version are skipped in this pass.
		List<AppGuideSelector> spList = om.getOtherObjects();
		if(spList == null)
			return;
		
		AppGuidePrefs prefs = AppGuidePrefs.getInstance(m_service);
		for(AppGuideSelector sp : spList)
		{
			int appID = sp.getAppId();
			
			String appVersion = prefs.getVersion(appID);
			if(appVersion == null)
				continue;
			
			long currentVersion = AppGuideObject.parseVersionString(appVersion);

			// A local version that parses to a value at or below the selector's minimum is
			// removed; a higher one is reported through UpdateGuideMaxVersion with pushFlag false.
			if(currentVersion <= sp.getMinVersion())
				prefs.removeVersion(appID);
			else
				UpdateGuideMaxVersion.update(m_service, appID, appVersion, false);
			
			// The update-version check below runs only for app 0.
			if(appID != 0)
				continue;

			// 异常处理, 移除有更新通知的maxVersion小于等于本地版本号
			String versionStr = prefs.getUpdateVersion();
			if(versionStr == null)
				continue;
			
			// The stored update version follows the same rule, but a higher value is reported with
			// pushFlag true.
			if(AppGuideObject.parseVersionString(versionStr) <= sp.getMinVersion())
				prefs.removeUpdateVersion();
			else
			{
				AppLogger.logFatal("debugTest", "NsGetAppGuideInfo(onRespond) : " + versionStr);
				UpdateGuideMaxVersion.update(m_service, appID, versionStr, true);
			}	
		}
	}

	public static final int PROTOCOL_ID = 0x809;
}
