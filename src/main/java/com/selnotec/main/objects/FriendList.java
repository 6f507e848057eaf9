package com.selnotec.main.objects;

import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;

import java.util.LinkedList;
import java.util.List;

/**
 * 好友分组数据结构。
 * <p>继承自 {@link ChatTarget}，以 {@link FriendEntry} 保存分组内的成员列表，
 * 支持按名称排序、最大等级记录和状态管理。
 */
public class FriendList extends ChatTarget
{
	/**
	 * Status 0 is the default. Status 4 keeps members in the order they arrive instead of sorting
	 * them by name.
	 */
	private int status = 0;

	private int maxLevel = 0;

	private HashList<Integer, FriendEntry> members = new HashList<>();

	/**
	 * 使用指定 ID 创建 {@code FriendList} 实例
	 *
	 * @param service 所属的 {@link CoService} 实例
	 * @param id      分组的唯一标识符
	 */
	public FriendList(CoService service, int id)
	{
		super(service, 100, id);
	}

	/**
	 * 设置状态，状态非 0 时在对象管理器中登记该状态与分组的映射
	 *
	 * @param id 新的状态值
	 */
	public void setStatus(int id)
	{
		status = id;

		// Only a non-zero status registers a mapping. Setting 0 later does not remove a mapping
		// registered earlier.
		if (status != 0)
			CoService.getInstance().getObjectManager().mapPid(id, getId());
	}

	/**
	 * 设置最大等级。仅当传入等级高于当前等级时更新
	 *
	 * @param level 待比较的新等级
	 */
	public void raiseMaxLevel(int level)
	{
		// Lower or equal levels are ignored, so this method never lowers maxLevel.
		if (level > maxLevel)
			maxLevel = level;
	}

	/**
	 * 获取分组的最大等级
	 */
	public int getMaxLevel()
	{
		return maxLevel;
	}

	/**
	 * 获取当前状态
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * 判断状态是否为默认值 0
	 */
	public boolean isDefaultStatus()
	{
		return status == 0;
	}

	/**
	 * 添加一个成员到分组，如果状态为 4 则追加到末尾，
	 * 否则按名称顺序插入
	 *
	 * @param friendId 新成员的账号 ID
	 */
	public void addMember(int friendId)
	{
		FriendEntry friend = CoService.getInstance().getObjectManager().getAccount(friendId);

		// Status 4 skips name ordering, and the new member simply goes last.
		if (status == 4)
		{
			members.putLast(friendId, friend);
			return;
		}

		int count = members.size();
		int targetPos = 0;
		// Linear scan for the first member whose name does not sort before the new one, so a new
		// member lands ahead of equal names. Example: names A, C, D and inserting B gives position
		// 1.
		while(targetPos < count && FriendEntry.compareNames(members.getAt(targetPos).getName(), friend.getName()) < 0)
			targetPos++;
		members.insert(friendId, targetPos, friend);
	}

	/**
	 * 批量加载成员列表。
	 * <p>如果状态为 4 则直接追加到末尾，
	 * 否则对所有成员按名称排序，并记录排序耗时。
	 *
	 * @param idList 待加载的成员账号 ID 列表，不能为 null
	 */
	public void loadMembers(@NonNull List<Integer> idList)
	{
		// All members are appended first and then sorted once, instead of running the per-member
		// scan from addMember.
		for(int accountId: idList)
			members.putLast(accountId, CoService.getInstance().getObjectManager().getAccount(accountId));

		if (status == 4)
			return;

		// Only the sort is timed; the lookups above are not included in the logged time.
		long startTime = System.currentTimeMillis();

		members.sortByValue(new ObjectComparator<FriendEntry>()
		{
			@Override
			public int compare(FriendEntry info1, FriendEntry info2)
			{
				return FriendEntry.compareNames(info1.getName(), info2.getName());
			}
		});

		long endTime = System.currentTimeMillis();

		AppLogger.logTrace("FriendSp :", "sortFriendMember startTime =" + startTime + " endTime = " + endTime + ",time = "+ (endTime - startTime) + ",size=" + members.size());
	}

	/**
	 * 获取分组中的成员数量
	 */
	public int size()
	{
		return members.size();
	}

	/**
	 * 根据索引获取成员条目
	 *
	 * @param index 成员的索引位置
	 * @return 指定索引处的 {@link FriendEntry}
	 */
	public FriendEntry getMember(int index)
	{
		return members.getAt(index);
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
	 * 判断分组中是否包含指定账号 ID 的成员
	 *
	 * @param friendId 待查找的账号 ID
	 * @return 如果包含则返回 {@code true}
	 */
	public boolean containsMember(int friendId)
	{
		return members.containsKey(friendId);
	}

	/**
	 * 查找指定账号 ID 的成员在列表中的索引位置
	 *
	 * @param friendId 待查找的账号 ID
	 * @return 成员的索引位置
	 */
	public int indexOfMember(int friendId)
	{
		return members.indexOfKey(friendId);
	}

	/**
	 * 从分组中移除指定成员
	 *
	 * @param friendId 待移除的成员账号 ID
	 */
	public void removeMember(int friendId)
	{
		members.remove(friendId);
	}

	/**
	 * 获取分组中所有成员的账号 ID 列表
	 */
	public LinkedList<Integer> getMemberIds()
	{
		return members.keys();
	}

	/**
	 * 对分组成员按名称排序
	 */
	public void sortMembers()
	{
		// This must stay the same comparison as in loadMembers and addMember, or later inserted
		// members land out of order.
		members.sortByValue(new ObjectComparator<FriendEntry>()
		{
			@Override
			public int compare(FriendEntry info1, FriendEntry info2)
			{
				return FriendEntry.compareNames(info1.getName(), info2.getName());
			}
		});
	}
}
