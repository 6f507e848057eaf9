/*
 * Fetches the full memo label list from the server and reconciles the local labels with it.
 * onRespond takes the current online labels out of MemorandumBG and puts back each label the
 * server returns, renaming those whose names changed. It deletes whichever labels were not
 * returned, then persists the list and notifies the foreground of both the label list and the
 * affected memos.
 */
package com.selnotec.main.protocol.memorandum;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.HashSet;
import java.util.Set;

public class GetMemoLabelProtocol extends BaseProtocol
{
	public GetMemoLabelProtocol(CoService service)
	{
		super(1602, service);
	}

	public static void sendGetMemoLabel()
	{
		CoService service = CoService.getInstance();
		service.getProtocolHandler().getCCProtocol(1602).send();
	}

	@Override
	public boolean onSend(WriteBuffer sendBuffer)
	{
		// The request carries no body.
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer recvBuffer)
	{
		int count = recvBuffer.readShort();
		AppLogger.logInfo("richEditText", "NsGetMemoLabel(onRespond) : " + count);
		LabelItem lab;
		MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();
		// Every label the server lists is removed from this map in the loop, so afterwards it
		// holds only labels the server no longer has.
		HashList<Integer, LabelItem> labels = memoBG.removeAllOnlineLabel();
		Set<Integer> memoIDCache = new HashSet<Integer>();
		HashList<Integer, LabelItem> needUpdate = new HashList<Integer, LabelItem>();
		
		for(int i = 0; i < count; ++i)
		{
			int labelID = recvBuffer.readInt();
			String name = recvBuffer.readUtf8String();
			lab = labels.remove(labelID);

			if(lab == null)
			{
				//如果本地不存在，则获取本地的
				lab = memoBG.getMemoLabel(labelID, name);
			}
			else
			{
				//如果存在，直接判断名字是否一样
				if(!name.equals(lab.getLabelName()))
				{
					lab.setLabelName(name);
					// Only renamed labels are queued here and then passed to replaceLabelList.
					needUpdate.putLast(labelID, lab);
				}
			}
			
			// The count of each returned label is reset to 0.
			lab.setCount(0);
			memoBG.putMemoLabel(labelID, lab);
		}
		memoBG.replaceLabelList(needUpdate);
		//删除多余标签
		int number = labels.size();
		if(number > 0)
		{
			for(Integer id : labels.keys())
			{
				// Deleting a label returns the ids of memos that carried it, so those memos can be
				// refreshed. Example: local labels 1, 2, 3 and a reply with 1, 3 leave only label
				// 2 to delete here.
				memoIDCache.addAll(memoBG.deleteLabel(id));
			}
		}
		
		memoBG.sortMemoLabelList();
		memoBG.replaceMemoLabelListToDB();
		
		//通知memo 标签变化
		memoBG.notifyFGGetMemoInfo(memoIDCache);
		memoBG.notifyFGLabelList();
	}
}
