/*
 * Keeps ten integer settings under the string keys "1" to "10", with defaults set in the
 * constructor. writeEntry lays a DepartMember out as ten consecutive ints, and fromArray reads ten
 * consecutive ints back into keys "1" to "10". The two write methods both use setting 1 as the
 * group id to look up.
 */
package com.selnotec.main.objects;

import com.selnotec.main.objmgr.ObjectManager;

import java.util.Hashtable;

/**
 * 设置表。
 * <p>以字符串键 "1" 到 "10" 保存一组整数设置值，
 * 可由 {@link DepartMember} 条目写入整数数组，也可从整数数组还原。
 */
public class SettingsTable
{
	private Hashtable<String, Integer> values = null;

	/**
	 * Zero means not yet computed. The first call builds a default table and caches its size,
	 * which is 10.
	 */
	private static int cachedCount = 0;

	/**
	 * 创建默认设置表实例，初始化所有配置项的默认值。
	 */
	public SettingsTable()
	{
		values = new Hashtable<>();

		values.put("1", -1);
		values.put("2", 0);
		values.put("3", 0);
		values.put("4", 0);
		values.put("5", 0);
		values.put("6", 0);
		values.put("7", 0);
		values.put("8", 0);
		values.put("9", -1);
		values.put("10", -2);
	}

	/**
	 * 获取设置表的条目数量（首次访问时从默认实例中获取并缓存）
	 */
	public static int getCount()
	{
		if (cachedCount == 0)
			cachedCount = (new SettingsTable()).values.size();

		return cachedCount;
	}

	public int getSetting2()
	{
		// Each getter unboxes the stored Integer. All ten keys are put by the constructor, so each
		// get finds a value.
		return values.get("2");
	}

	/**
	 * 获取设置1的值，即对象 ID
	 */
	public int getSetting1()
	{
		return values.get("1");
	}

	/**
	 * 设置设置1的值，即对象 ID
	 *
	 * @param settingValue 设置值
	 */
	public void setSetting1(int settingValue)
	{
		values.put("1", settingValue);
	}

	public int getSetting4()
	{
		return values.get("4");
	}

	public int getSetting5()
	{
		return values.get("5");
	}

	public int getSetting6()
	{
		return values.get("6");
	}

	public int getSetting9()
	{
		return values.get("9");
	}

	public int getSetting3()
	{
		return values.get("3");
	}

	public int getSetting7()
	{
		return values.get("7");
	}

	public int getSetting8()
	{
		return values.get("8");
	}

	public int getSetting10()
	{
		return values.get("10");
	}

	/**
	 * 将设置1对应对象的分组配置序列化为 {@link DepartMember} 并写入目标数组
	 *
	 * @param target       目标整数数组
	 * @param destPos      写入起始位置
	 * @param objectManager 对象管理器
	 */
	public void writeCurrentEntry(int[] target, int destPos, ObjectManager objectManager)
	{
		int pid = getSetting1();

		// If the group is absent, the method returns without touching target.
		if (!objectManager.containsCoGroup(pid))
			return;

		DepartMember fg = objectManager.getCoGroup(pid);

		SettingsTable.writeEntry(target, destPos, fg, fg.getSiblingId(), fg.getChildCount());
	}

	/**
	 * 从对象管理器中获取完整分组信息并写入目标数组，如果分组不存在则不执行任何操作
	 *
	 * @param target       目标整数数组
	 * @param destPos      写入起始位置
	 * @param objectManager 对象管理器
	 */
	public void writeSelectedEntry(int[] target, int destPos, ObjectManager objectManager)
	{
		int pid = getSetting1();

		// A null manager is tolerated here. The group must pass containsPid, and getFullCoGroup
		// must return non-null, before anything is written.
		if (objectManager == null || !objectManager.containsPid(pid))
			return;

		DepartMember fg = objectManager.getFullCoGroup(pid);

		if (fg == null)
			return;

		SettingsTable.writeEntry(target, destPos, fg, fg.getLeaderId(), fg.getSortedChildCount());
	}

	/**
	 * Writes slots destPos to destPos+9: id, level, tree rank, depth, the given child count,
	 * order, selected as 1 or 0, subtree size, the return value of clearUnreadCount (which this
	 * call runs), and relatedId. The target needs room for ten ints from destPos.
	 */
	public static void writeEntry(int[] target, int destPos, DepartMember entry, int relatedId, int newChildCount)
	{
		target[destPos] = entry.getId();
		target[destPos + 1] = entry.getLevel();
		target[destPos + 2] = entry.getTreeRank();
		target[destPos + 3] = entry.getTreeDepth();
		target[destPos + 4] = newChildCount;
		target[destPos + 5] = entry.getOrder();
		target[destPos + 6] = entry.isSelected() ? 1 : 0;
		target[destPos + 7] = entry.getSubtreeSize();
		target[destPos + 8] = entry.clearUnreadCount();
		target[destPos + 9] = relatedId;
	}

	/**
	 * 从整数数组中反序列化创建一个 {@code SettingsTable} 实例
	 *
	 * @param table  配置项数值数组
	 * @param offset 读取起始位置
	 * @return 按照数组数据配置好的 {@code SettingsTable} 实例
	 */
	public static SettingsTable fromArray(int[] table, int offset)
	{
		SettingsTable instance = new SettingsTable();
		Hashtable<String, Integer> hsEntries = instance.values;

		// Slot offset+k goes into key k+1. With offset 10, table[10] becomes setting 1 and
		// table[19] becomes setting 10, which matches the slot order writeEntry uses.
		instance.setSetting1(table[offset]);

		hsEntries.put("2", table[offset + 1]);
		hsEntries.put("3", table[offset + 2]);
		hsEntries.put("4", table[offset + 3]);
		hsEntries.put("5", table[offset + 4]);
		hsEntries.put("6", table[offset +5]);
		hsEntries.put("7", table[offset + 6]);
		hsEntries.put("8", table[offset + 7]);
		hsEntries.put("9", table[offset + 8]);
		hsEntries.put("10", table[offset + 9]);

		return instance;
	}
}
