/*
 * Syncs the memo index from the server under command 0x0636, possibly across several replies. The
 * send step resets the running count, takes the local memo list from initMemoList, and writes the
 * last update time. Each reply carries a batch of entries, and every reported id is removed from
 * the local list. Each memo is then reconciled against the server update time: the server fields
 * are taken, or the local change is pushed back. Once the received count equals the server's
 * total, memos never reported are deleted, local labels are uploaded, the list is sorted and
 * saved, and the foreground is notified.
 */
package com.selnotec.main.protocol.memorandum;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.Iterator;

public class NsGetMemoIndexProtocol extends BaseProtocol
{
	private static final int CMD = 1590;
	private int mLastUpdateTime = 0;
	/**
	 * Local memos not yet reported by the server; whatever is left after the last batch is
	 * deleted.
	 */
	private HashList<Integer, Memorandum> mLocalList = null;
	/**
	 * Entries received so far across replies; reset on send and after the final batch.
	 */
	private int mCount = 0;

	public NsGetMemoIndexProtocol(CoService coService)
	{
		super(0x0636, coService);
	}

	public static void sendNsGetMemoIndexProtocol(CoService coservice, int lastUpdateTime)
	{
		NsGetMemoIndexProtocol ccProtocol = (NsGetMemoIndexProtocol) coservice.getProtocolHandler().
				getCCProtocol(0x0636);
		ccProtocol.mLastUpdateTime = lastUpdateTime;
		ccProtocol.mCount = 0;
		ccProtocol.mLocalList = coservice.getObjectManager().getMemorandumBG().initMemoList();
		ccProtocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer out)
	{
		out.writeInt(mLastUpdateTime);
		AppLogger.logFatal("richEditText", "NsGetMemoIndexProtocol, " + "0x636, onSend" + ", localList= " + mLocalList
				+ ", updateTime= " + mLastUpdateTime);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer)
	{
		int totalCount = buffer.readInt();
		int num = buffer.readShort();
		// Example: a total of 150 sent as 100 then 50. After the first reply mCount is 100, so no
		// cleanup runs; after the second it is 150 and the final step runs.
		mCount += num;

		MemorandumBG memoBG = m_service.getObjectManager().getMemorandumBG();

		StringBuilder memoInfoStr = new StringBuilder("NsGetMemoIndexProtocol, " + "0x636, onRespond"
				+ ", total= " + totalCount + ", num= " + num);

		for (int i = 0; i < num; i++)
		{
			int memoID = buffer.readInt();
			String snapShots = buffer.readUtf8String();
			byte prio = buffer.readByte();
			boolean remindMe = buffer.readByte() == 1;
			int remindTime = buffer.readInt();
			boolean isPushCC = buffer.readByte() == 1;
			int createTime = buffer.readInt();
			int updateTime = buffer.readInt();
			String title = buffer.readUtf8String();
			String labelIdListStr = buffer.readUtf8String(); // 标签id（","分割）
			int toppingTime = buffer.readInt(); // 指定置顶时间
			int imageCount = buffer.readInt(); // 图片数量
			// A trailing string is read and dropped so the buffer stays aligned on the next entry.
			buffer.readUtf8String();

			Memorandum memo = memoBG.getMemoWithoutNull(memoID);
			boolean isUpdateData = true;

			// Removed before reconciling, so a reported memo is never deleted in the final pass.
			mLocalList.remove(memoID);

			int localUpdateTime = memo.getUpdateTime();
			memoInfoStr.append("\n i= ").append(i).append(", memoID= ").append(memoID)
					.append(", dataState= ").append(memo.getDataState())
					.append(", priority= ").append(prio).append(", title=").append(title)
					.append(", labelIdListStr=").append(labelIdListStr)
					.append(", toppingTime=").append(toppingTime).append(", imageCount=")
					.append(imageCount);

			// State 2 (local edit) and state 3 (local delete) win only when the local update time
			// is newer. Example: local 200, server 150 in state 2 sends the local memo back and
			// keeps it unchanged. Otherwise the server copy wins. Other states skip this switch.
			switch (memo.getDataState())
			{
				case 2:
					if (localUpdateTime > updateTime)
					{
						memoBG.sendNsModMemo(
								memoBG.getMemoChatMsg(memo, false), memo);
						isUpdateData = false;
					}
					else
					{
						memoBG.removeLocalLabelIdMemoMap(memoID);
					}
					break;

				case 3:
					if (localUpdateTime > updateTime)
					{
						DelMemoProtocol.sendDelMemo(m_service, memoID);
						isUpdateData = false;
					}
					else
					{
						memoBG.removeLocalLabelIdMemoMap(memoID);
					}
					break;
			}

			// An index in state 1, or an edited index newer than the server's, is kept. Memos with
			// local-only labels are recorded for uploadAllLocalLabels in the final step; the rest
			// resend their index now.
			if (memo.getIndexState() == 1
					|| (memo.isEditIndex() && localUpdateTime > updateTime))
			{
				isUpdateData = false;
				if (memo.isContainLocalLabel())
				{
					memoBG.addLocalLabelIdMemoMap(memoID, memo.getLocalLabelIdList());
				}
				else
				{
					ModifyMemoIndexProtocol.sendModifyMemoIndex(memo);
				}
			}
			else
			{
				memoBG.removeLocalLabelIdMemoMap(memoID);
			}

			memoInfoStr.append(", isUpdateData= ").append(isUpdateData).append("\n");
			// Server values overwrite the memo, its labels are rebuilt, and its index and data
			// states drop to 0.
			if (isUpdateData)
			{
				memo.setSnapShots(snapShots);
				memo.setPrio(prio);
				memo.setRemindMe(remindMe);
				memo.setRemindTime(remindTime);
				memo.setIsPushCC(isPushCC);
				memo.setCreateTime(createTime);
				memo.setUpdateTime(updateTime);
				memo.setTitle(title);
				memo.setToppingTime(toppingTime);
				if (imageCount > -1)
					memo.setImageCount(imageCount);
				memo.clearLabelList();
				memo.setIndexState(0);
				if (!TextUtils.isEmpty(labelIdListStr))
				{
					memoBG.addMemoLabelList(labelIdListStr.split(","), memo);
				}
				memo.setDataState(0);
			}
			// The memo is added even when the local copy was kept, so it stays in MemorandumBG.
			memoBG.addMemo(memo);
		}

		AppLogger.logFatal("richEditText", memoInfoStr + ", count= " + mCount);

		// Runs only on an exact match, so an extra or missing entry leaves the cleanup waiting.
		if (mCount == totalCount)
		{
			mCount = 0;
			// Memos still left in the local list were not reported by the server
			Iterator<Integer> it = mLocalList.keys().iterator();
			while (it.hasNext())
			{
				int memoID = it.next();
				memoBG.deleteOneMemo(memoID);
				memoBG.removeLocalLabelIdMemoMap(memoID);
			}

			memoBG.uploadAllLocalLabels();
			mLocalList.clear();
			memoBG.sortMemoList();
			memoBG.notifyFGMemoIndex();

			// Only before the first completed sync: a pending OA memo id above 0 is reported to
			// the foreground and then cleared to -1.
			if (!memoBG.isMemoSync() && memoBG.getOAMemoId() > 0)
			{
				memoBG.notifyFGIsMemoExist(memoBG.getOAMemoId());
				memoBG.setOAMemoId(-1);
			}

			// Marked as synced before the whole list is written to the database.
			memoBG.setIsMemoSync();
			memoBG.replaceMemoListToDB();
		}
	}
}
