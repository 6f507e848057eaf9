package com.selnotec.main.objects;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;

/**
 * 按等级划分的成员分组。
 * <p>持有等级、等级对应的文本标签以及该等级下的成员列表，
 * 成员按账号 ID 升序排列。
 */
public class MemberGroup
{
	/**
	 * 分组等级：0 表示普通成员，2 表示管理员，3 表示访客
	 */
	private int level = -1;
	/**
	 * Any level other than 0, 2 or 3 keeps an empty label.
	 */
	private String label = "";
	private HashList<Integer, FriendEntry> members = null;
	private CoService service = null;

	/**
	 * 使用指定等级创建分组实例
	 *
	 * @param service 所属的 {@link CoService} 实例
	 * @param level   分组等级（0=普通成员, 2=管理员, 3=访客）
	 */
	public MemberGroup(CoService service, int level)
	{
		this.service = service;

		// applyLevel reads service, so service must be assigned before this call.
		applyLevel(level);

		this.members = new HashList<>();
	}

	/**
	 * 根据给定等级设置对应的文本标签
	 *
	 * @param value 等级值
	 */
	private void applyLevel(int value)
	{
		level = value;

		switch(value)
		{
			case 0:
				label = service.getString(R.string.common);
				break;
			case 2:
				label = service.getString(R.string.admin);
				break;
			case 3:
				label = service.getString(R.string.visitor);
				break;
			default:
				label = "";
				break;
		}
	}

	/**
	 * 获取分组的等级
	 */
	public int getLevel()
	{
		return this.level;
	}

	/**
	 * 获取等级对应的文本标签
	 */
	public String getLabel()
	{
		return this.label;
	}

	/**
	 * 获取指定索引处成员的账号 ID
	 *
	 * @param index 成员的索引位置
	 * @return 对应的账号 ID
	 */
	public int getMemberKeyAt(int index)
	{
		return members.keyAt(index);
	}

	/**
	 * 获取分组中的成员数量
	 */
	public int size()
	{
		return members.size();
	}

	/**
	 * 添加或更新分组中的成员
	 *
	 * @param friendId 成员的账号 ID
	 * @return 成员的插入位置
	 */
	public int addMember(int friendId)
	{
		// An existing entry is removed first, so re-adding an id moves it instead of duplicating
		// it. The return value is the new position.
		if (members.containsKey(friendId))
			members.remove(friendId);

		FriendEntry friend = service.getObjectManager().getAccount(friendId);

		// 按账号 ID 升序插入，维护有序性
		int posIdx = -1;
		// Finds the first member with a larger id. Example: for ids 3, 7, 9, adding 5 gives 1.
		// Adding 12 finds none, so the id goes at size(), which is 3.
		for(int idx = 0; idx < members.size(); ++idx)
		{
			if (friendId < members.getAt(idx).getId())
			{
				posIdx = idx;
				break;
			}
		}

		if (posIdx == -1)
			posIdx = members.size();

		members.insert(friendId, posIdx, friend);

		return posIdx;
	}

	/**
	 * 获取分组中所有成员的账号 ID 数组
	 */
	public int[] getMemberIds()
	{
		int memberCount = members.size();
		int[] idArray = new int[memberCount];

		for(int i =0;i < memberCount;i++)
		{
			idArray[i] = members.keyAt(i);
		}

		return idArray;
	}

	/**
	 * 判断分组中是否包含指定账号 ID 的成员，如果存在则移除并返回 true
	 *
	 * @param friendId 待查找的账号 ID
	 * @return 如果包含则移除并返回 {@code true}，否则返回 {@code false}
	 */
	public boolean hasMember(int friendId)
	{
		return members.remove(friendId) != null;
	}

	/**
	 * 对分组内成员按账号 ID 升序排序
	 */
	public void sortMembers()
	{
		members.sortByValue(new ObjectComparator<FriendEntry>()
		{
			@Override
			public int compare(FriendEntry infoX, FriendEntry infoY) 
			{
				// Ascending by id, the same order that addMember keeps.
				return infoX.getId() - infoY.getId();
			}
		});
	}

	/**
	 * 判断分组中是否包含指定账号 ID 的成员
	 *
	 * @param friendId 待查找的账号 ID
	 * @return 如果包含则返回 {@code true}，否则返回 {@code false}
	 */
	public boolean containsMember(int friendId)
	{
		return members.containsKey(friendId);
	}

	/**
	 * 获取分组完整哈希列表
	 *
	 * @return 分组成员存储
	 */
	public HashList<Integer, FriendEntry> getMembers()
	{
		// Returns the live store, not a copy. Callers that insert here can break the id order.
		return this.members;
	}

	/**
	 * 将等级 99 规范化为普通等级 0，其他等级原样返回。
	 *
	 * @param level 分组等级
	 * @return 规范化后的等级值，99 返回 0，其他等级原样返回
	 */
	public static int normalizeLevel(int level)
	{
		if (level == 99)
			return 0;

		return level;
	}
}
