package com.selnotec.main.objects;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.MemoryBitmapUtils;
import com.selnotec.main.processPM.ObjectInfoMessage;

/**
 * 继承自 {@link ChatSession} 的会话对象。
 * <p>附带排名、选中索引和备注字段，
 * 并在写入 {@link ObjectInfoMessage} 时输出这些字段。
 */
public class ItemEntry2 extends ChatSession
{
	private int rank = 0;
	private int selectedIndex = -1;
	private String note = "";
	/** The last chat of the group as kept in the database: its time, text and speaker. */
	private int lastTime = 0;
	private String lastChat = "";
	private int lastSpeakerId = 0;
	private String lastSpeakerName = "";

	ItemEntry2(CoService serviceIn, int idIn, int typeIn)
	{
		super(serviceIn, idIn, typeIn);
	}

	/**
	 * 获取排名值
	 */
	public int getRank()
	{
		return this.rank;
	}

	/**
	 * 设置排名值
	 *
	 * @param rankIn 排名值
	 */
	public void setRank(int rankIn)
	{
		this.rank = rankIn;
	}

	/**
	 * 获取选中的索引
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * 设置选中的索引
	 *
	 * @param selectedIndexIn 索引值
	 */
	public void setSelectedIndex(int selectedIndexIn)
	{
		selectedIndex = selectedIndexIn;
	}

	/**
	 * 获取子标题
	 */
	public String getNote()
	{
		return note;
	}

	/**
	 * 设置子标题
	 *
	 * @param noteIn 子标题，null 时设为空字符串
	 */
	public void setNote(String noteIn)
	{
		this.note = (noteIn == null) ? "" : noteIn.toString();
	}

	/**
	 * 按 ID 的每一位十进制数字依次取对应字段的值，字段之间以"&"连接。
	 *
	 * @param idIn 字段 ID 组合
	 * @param defaultValueIn 字段类型 3 使用的值
	 * @return 组合显示字符串，idIn 为 -1 时返回 null
	 */
	public String buildCodeString(int idIn, String defaultValueIn)
	{
		// Only -1 returns null. Zero and other negative values end up as an empty string.
		if (idIn == -1)
			return null;

		// Digits are taken from the lowest one upward, and each new field is prepended. Example:
		// 123 gives "f1&f2&f3". A digit of 0 or 5 to 9 yields an empty field, so 103 gives
		// "f1&&f3".
		StringBuilder sb = new StringBuilder(resolveField(idIn % 10, defaultValueIn));

		while (true)
		{
			idIn /= 10;

			if (idIn <= 0)
				break;

			sb.insert(0, resolveField(idIn % 10, defaultValueIn) + "&");
		}

		return sb.toString();
	}

	/**
	 * 根据字段类型 ID 获取对应的显示值，空或 null 则返回空字符串，长度超过 15 截断
	 *
	 * @param fieldIdIn 字段 ID
	 * @param defaultValueIn 默认值
	 * @return 字段显示值
	 */
	private String resolveField(int fieldIdIn, String defaultValueIn)
	{
		switch(fieldIdIn)
		{
		case 1:
			// 登录名称
			defaultValueIn = CoService.getInstance().getSessionState().nameA;
			break;
		case 2:
			// 当前账号名称
			defaultValueIn = CoService.getInstance().getCurrentUser().getName();
			break;
		case 3:
			break;
		case 4:
			// 当前用户的用户 ID
			defaultValueIn = String.valueOf(MemoryBitmapUtils.toRadixString(CoService.getInstance().getSessionState().msgKey, 12L));
			break;
		default:
			defaultValueIn = null;
		}

		// Null or empty becomes "", and anything longer than 15 characters keeps only its first
		// 15.
		if (TextUtils.isEmpty(defaultValueIn))
			defaultValueIn = "";
		else
		{
			if (defaultValueIn.length() > 15)
				defaultValueIn = defaultValueIn.substring(0, 15);
		}

		return defaultValueIn;
	}

	@Override
	protected void writeFields(ObjectInfoMessage item, int index, boolean binding)
	{
		super.writeFields(item, index, binding);

		item.setWeight(index, rank);
		item.setSubtitle(index, note);
		// Visible only when selectedIndex equals the current session userId. The default of -1
		// stays hidden unless userId is -1.
		item.setVisible(index, selectedIndex == CoService.getInstance().getSessionState().msgKey);
	}

	public int getLastTime()
	{
		return lastTime;
	}

	public void setLastTime(int lastTime)
	{
		this.lastTime = lastTime;
	}

	public String getLastChat()
	{
		return lastChat;
	}

	public void setLastChat(String lastChat)
	{
		this.lastChat = lastChat == null ? "" : lastChat;
	}

	public int getLastSpeakerId()
	{
		return lastSpeakerId;
	}

	public void setLastSpeakerId(int lastSpeakerId)
	{
		this.lastSpeakerId = lastSpeakerId;
	}

	public String getLastSpeakerName()
	{
		return lastSpeakerName;
	}

	public void setLastSpeakerName(String lastSpeakerName)
	{
		this.lastSpeakerName = lastSpeakerName == null ? "" : lastSpeakerName;
	}
}
