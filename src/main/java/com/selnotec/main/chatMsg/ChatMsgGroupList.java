package com.selnotec.main.chatMsg;

import android.text.TextUtils;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.RankBoard;

/**
 * 消息组列表
 */
public class ChatMsgGroupList
{
	// 分组的键值队列
	private HashList<Integer, RankBoard> groups;

	// 构造
	public ChatMsgGroupList()
	{
		groups = new HashList<>();
		// 必须要放, 并且最大值不变
		RankBoard ms = new RankBoard(99999999);
		groups.putLast(99999999, ms);
	}

	// 是否包含组
	public boolean containsGroup(int inGroupKey)
	{
		return groups.containsKey(inGroupKey);
	}

	// 获得分组
	public RankBoard getOrCreateGroup(int inGroupKey)
	{
		// 找到分组，如果找不到就建立一个新分组
		RankBoard ms;
		if (containsGroup(inGroupKey))
			ms = groups.get(inGroupKey);
		else
		{
			ms = new RankBoard(inGroupKey);
			// 插入这个组
			insertGroup(ms);
		}
		return ms;
	}

	// 获得有时间头的消息总数量
	public int getTotalCountWithHeaders()
	{
		int cc = 0;
		int s = groups.size();
		for (int i = 0; i < s; i++)
			cc += groups.getAt(i).getItemCount() + 1;
		return cc;
	}

	// 获得消息总数
	public int getTotalCount()
	{
		int cc = 0;
		int s = groups.size();
		for (int i = 0; i < s; i++)
			cc += groups.getAt(i).getItemCount();
		return cc;
	}

	// 插入消息分组 (组的顺序由键值大小决定)
	private void insertGroup(RankBoard newGroup)
	{
		int minIdx = groups.size() - 1;
		if (minIdx < 0)
			return;

		// 获得组记录
		int newGroupKey = newGroup.getTypeId();
		int ri = minIdx;
		for (; ri >= 0; ri--)
		{
			int curKey = groups.getAt(ri).getTypeId();
			if (newGroupKey > curKey)
				break;
		}
		ri++;

		// 插入新分组
		groups.insert(newGroupKey, ri, newGroup);
	}

	// 按照消息ID在分组中找到任何一个消息, 并从消息列表中删除掉
	public ChatMsgViewData findMsg(String inFp)
	{
		// 遍历循环每一个组
		int gr = groups.size();
		for (int i = 0; i < gr; i++)
		{
			RankBoard group = groups.getAt(i);
			// 如果找到此消息
			ChatMsgViewData vod = group.removeItemByKey(inFp);
			if (vod != null)
			{
				// 如果组被删除空了, 删除组
				if (group.getItemCount() == 0 && group.getTypeId() != 99999999)
					groups.remove(group.getTypeId());
				return vod;
			}
		}
		return null;
	}

	// 按照消息Fp在指定组中找到并删除消息, 组键为负时在所有组中查找
	public ChatMsgViewData findMsgInGroup(int inGroupKey, String inFP)
	{
		// 所有组，都需要从组中找
		if(inGroupKey < 0)
			return findMsg(inFP);

		// 找到组
		RankBoard group = groups.get(inGroupKey);
		if (group == null)
			return null;

		// 返回找到的消息
		ChatMsgViewData vod = group.removeItemByKey(inFP);

		// 如果组被删除空了, 删除组
		if (group.getItemCount() == 0 && inGroupKey != 99999999)
			groups.remove(inGroupKey);
		return vod;
	}

	// 从组中找到消息，不删除消息
	public ChatMsgViewData findMsgAcrossGroups(String inFP)
	{
		// 遍历循环每一个组
		int gr = groups.size();
		for (int i = 0; i < gr; i++)
		{
			RankBoard group = groups.getAt(i);
			// 如果找到此消息
			ChatMsgViewData vod = group.getItemByKey(inFP);
			if (vod != null)
				return vod;
		}
		return null;
	}

	// 定位消息
	public Object[] locateMsg(String inFP)
	{
		// 返回位置, 消息, 组
		Object[] ret = new Object[]{-1, null, null};
		if (TextUtils.isEmpty(inFP))
			return ret;

		// 找出有效的消息位置
		int gPos = 0;
		int c = groups.size();
		for (int i = 0; i < c; i++)
		{
			// 每一个组加一个头
			gPos++;
			RankBoard group = groups.getAt(i);
			int gIdx = group.indexOfKey(inFP);
			if (gIdx != -1)
			{
				ret[0] = gPos + gIdx + 1;
				ret[1] = group.getItemAt(gIdx);
				ret[2] = group;
				break;
			}
			gPos += group.getItemCount();
		}
		return ret;
	}

	// 清除组
	/** Removes the message with the fingerprint from whichever group holds it. */
	public void removeMsg(String inFp)
	{
		for (int i = 0; i < getGroupCount(); i++)
		{
			if (getGroup(i).removeItemByKey(inFp) != null)
			{
				return;
			}
		}
	}

	public void clearGroups()
	{
		// 清除之后必须要放, 并且最大值不变
		groups.clear();
		RankBoard ms = new RankBoard(99999999);
		groups.putLast(99999999, ms);
	}

	// 去掉此组
	public void removeGroup(int inGroupKey)
	{
		groups.remove(inGroupKey);
	}

	// 返回指定的分组
	public RankBoard getGroup(int inIdx)
	{
		return groups.getAt(inIdx);
	}

	// 获得分组的数量
	public int getGroupCount()
	{
		return groups.size();
	}

	// 获得组是否只有一个分组
	public boolean isSingleGroup()
	{
		return groups.size() == 1;
	}

	/* 获得指定位置消息的ID号 */
	public int getMsgIdAtPosition(int inPosition)
	{
		/* 消息位置从0开始 */
		if ((inPosition == -1) || (groups.size() == 0))
			return -1;

		for (int i = 0; i < groups.size(); i++)
		{
			// 当前的消息组
			RankBoard group = groups.getAt(i);
			// 组头
			if (inPosition == 0)
				return group.getBestScore();
			inPosition--;
			// 下一组的位置
			int gc = group.getItemCount();
			if (gc > inPosition)
				return group.getItemAt(inPosition).getMsgTime();
			inPosition -= gc;
		}

		return -1;

	}

	// / <summary>
	// / 获得指定位置的消息
	// / </summary>
	// / <param name="inPosition">相对位置从1开始包括每组的头</param>
	public ChatMsgViewData getMsgAtPosition(int inPosition)
	{
		// 历史分组个数, 除开默认的最新分组
		int defGroupIdx = groups.size();
		// 分组只有默认分组
		if (defGroupIdx == 1)
			return null;

		// 排除默认分组
		defGroupIdx--;
		int ic = 0;
		for (int i = 0; i < defGroupIdx; i++)
		{
			// 组
			RankBoard group = groups.getAt(i);
			// 组内容
			ic = group.getItemCount();
			// 刚好是头
			if (inPosition == 0)
				return null;
			// 已经是该分组的元素
			if (ic >= inPosition)
			{
				inPosition--;
				return group.getItemAt(inPosition);
			}
			// 进入下一个组
			inPosition = inPosition - ic - 1;
		}
		return null;
	}

	// 在组中去掉指定类型的消息
	public void removeMsgFromGroups(int inMsgType)
	{
		int gc = groups.size();
		for (int i = 0; i < gc; i++)
		{
			RankBoard group = groups.getAt(i);
			group.removeByType(inMsgType);
		}
	}

	// 释放所有分组
	public void releaseGroups()
	{
		int sz = groups.size();
		for (int i = 0; i < sz; i++)
		{
			RankBoard group = groups.getAt(i);
			group.refreshAll();
		}
	}

	// 检查是否为有效的组对应键(排除三个特殊分组键)
	public static boolean isValidGroupKey(int inGroupKey)
	{
		return ((inGroupKey != 19690101) && (inGroupKey != 99999999) &&
				(inGroupKey != 99999998));
	}
}
