/*
 * Handles a server-pushed batch of app guide changes; onSend returns false, so this class only
 * processes incoming data. Each record carries appId, a time value stored as the selector's type,
 * an opt byte, a guide id and a JSON string. Opt 0 parses and saves the guide under that app, opt
 * 1 deletes it, and any other value only updates the selector. The affected app ids are broadcast
 * once at the end, and then a screenshot download task is queued.
 */
package com.selnotec.main.protocol.appguide;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.other.AppGuideObject;
import com.selnotec.main.objects.other.AppGuideSelector;
import com.selnotec.main.objmgr.background.BackgroundObjectManager;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.task.DownloadAppGuideImageTask;

import java.util.LinkedList;

public class ModAppGuideInfo extends BaseProtocol
{

	public ModAppGuideInfo(CoService service) 
	{
		super(PROTOCOL_ID, service);
	}

	@Override
	public boolean onSend(WriteBuffer wb) 
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer rb) 
	{
		int size = rb.readInt();
		
		BackgroundObjectManager om = m_service.getObjectManager().getWebFileBG();
		LinkedList<Integer> idArray = new LinkedList<Integer>(); 
		for(int i = 0; i < size; i ++)
		{
			int appId = rb.readInt();
			int time = rb.readInt();
			byte opt = rb.readByte();
			int id = rb.readInt();
			String info = rb.readUtf8String();
			
			AppLogger.logInfo("测试", "NsModAppGuideInfo, onRespond, appID=" + appId + ", time=" + time 
					+ ", opt=" + opt + ", id=" + id + ", info=" + info.replaceAll("\n", " "));
			AppGuideSelector sp = om.getOtherObject(appId);
			sp.setType(time);
			sp.register();
			
			// Each incoming app id is added at most once here.
			if(!idArray.contains(appId))
				idArray.add(appId);
			
			if(opt == 0)
			{
				AppGuideObject jo = om.getAppGuide(id);
				
				int oldAppID = jo.getAppID();
				// When a guide moves from another app, that previous app id (unless it is -1) is
				// added too, so both apps are included in the final sendObjects call.
				if(oldAppID != -1 && oldAppID != appId)
					idArray.add(oldAppID);
			
				jo.setAppID(appId);
				jo.parseJSON(info);

				jo.save();
			
			}
			else if(opt == 1)
			{
				om.deleteAppGuide(id);
			}
		}
		
		AppLogger.logInfo("测试", "NsModAppGuideInfo, onRespond, num=" + size + ", ids=" 
				+ StringUtils.listToString(idArray));
		om.sendObjects(idArray);
		
		// 启动下载截图的线程
		m_service.getHttpDownloadTaskMgr().submit(new DownloadAppGuideImageTask(m_service));
	}

	public static final int PROTOCOL_ID = 0x810;
}
