/*
 * A chat session that holds per-contact profile text (remark, nickname, display name, signature,
 * digit id), avatar and thumbnail names, and a map of ItemData keyed by item id. Lookups by item
 * id quietly do nothing, or return a fallback, when the id is absent. writeFields copies these
 * values into an ObjectInfoMessage after the superclass has written its own fields. matchesSearch
 * checks item names before it defers to the superclass.
 */
package com.selnotec.main.objects;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.ObjectCache2;
import com.selnotec.main.processPM.ObjectInfoMessage;

import java.util.LinkedList;

/**
 * 继承自 {@link ChatSession} 的会话对象。
 * <p>保存备注、昵称、显示名、头像路径、签名等信息，
 * 并以 {@link #items} 维护按 ID 索引的 {@link ItemData} 列表。
 */
public class ContactGroup extends ChatSession
{
	/**
	 * A non-empty remark is what isNameSet reports as a set name.
	 */
	private String remark = "";
	private String nickname = "";
	private int sortIndex = 0;

	private String displayName = "";
	private String thumbName = "";
	private String avatarPath = "";

	private String signature = "";
	private String digitId = "";

	private byte flags = 0;

	/**
	 * Filled through addItem, which keys each entry by its own getItemId().
	 */
	HashList<Integer, ItemData> items = new HashList<>();

	ContactGroup(CoService serviceIn, int idIn, int typeIn)
	{
		super(serviceIn, idIn, typeIn);
	}

	/**
	 * 获取指定数据项的名称
	 *
	 * @param itemId 数据项 ID
	 * @return 名称，未找到则返回空字符串
	 */
	public String getItemName(int itemId)
	{
		ItemData itemEntry = items.get(itemId);

		if (itemEntry == null)
			return "";

		return itemEntry.getName();
	}

	/**
	 * 获取指定数据项的名称，如果未找到则返回当前记录的名称
	 *
	 * @param itemId 数据项 ID
	 * @return 数据项名称
	 */
	public String getItemNameOrDefault(int itemId)
	{
		// Falls back to the session's own getName() rather than an empty string.
		ItemData itemEntry = items.get(itemId);

		if (itemEntry == null)
			return getName();

		return itemEntry.getName();
	}

	@Override
	public boolean isNameSet()
	{
		return remark.length() > 0;
	}

	/** The account number shown for the user (the login user's, or a contact's from a user-info reply). */
	public String getDigitId()
	{
		return digitId;
	}

	public void setDigitId(String digitIdIn)
	{
		// A null id is stored as "", so getDigitId never returns null.
		this.digitId = digitIdIn == null ? "" : digitIdIn;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nicknameIn)
	{
		this.nickname = nicknameIn;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remarkIn)
	{
		this.remark = remarkIn;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayNameIn)
	{
		this.displayName = displayNameIn;
	}

	/**
	 * 清除指定数据项的属性
	 *
	 * @param itemId 数据项 ID
	 */
	public void clearItemCache(int itemId)
	{
		ItemData itemEntry = items.get(itemId);

		if (itemEntry != null)
			itemEntry.clearAttributes();
	}

	/**
	 * 设置指定数据项、指定键的属性
	 *
	 * @param itemId 数据项 ID
	 * @param key 属性键
	 * @param value 属性值
	 */
	public void putItemString(int itemId, int key, String value)
	{
		ItemData itemEntry = items.get(itemId);

		if (itemEntry != null)
			itemEntry.putAttribute(key, value);
	}

	/**
	 * 更新指定数据项的数量和路径
	 *
	 * @param itemId 数据项 ID
	 * @param count 数量
	 * @param path 路径字符串
	 */
	public void updateItem(int itemId, int count, String path)
	{
		ItemData itemEntry = items.get(itemId);

		if (itemEntry != null)
		{
			itemEntry.setCount(count);
			itemEntry.setPath(path);
		}
	}

	/**
	 * 由字节数组拼出 "目录/三位编号.jpg" 形式的路径并交给父类设置
	 */
	@SuppressLint("DefaultLocale")
	public void setAvatarFromBytes(byte[] bytes)
	{
		// Needs at least two bytes. The first is lowered by one and the second is zero-padded to
		// three digits, so {3, 7} gives "2/007.jpg".
		super.setCategory((bytes[0] - 1) + "/" + String.format("%03d",  bytes[1]) + ".jpg");
	}

	public String getThumbName()
	{
		return thumbName;
	}

	private void setThumbName(String name)
	{
		thumbName = name;
	}

	public String getAvatarPath()
	{
		return avatarPath;
	}

	/**
	 * 设置头像路径，同时自动从路径中提取缩略图名称
	 *
	 * @param url 头像图片路径
	 */
	public void setAvatarPath(String url)
	{
		this.avatarPath = url;

		// An empty url clears the thumbnail name as well, and the method returns before the slash
		// lookup.
		if (url.equals(""))
		{
			setThumbName("");
			return;
		}

		// The thumbnail name is "h_" plus the text after the last slash, so "a/b/c.png" gives
		// "h_c.png". A url without a slash stores null.
		int index = url.lastIndexOf('/');
		if (index != -1)
			setThumbName("h_" + url.substring(index + 1));
		else
			setThumbName(null);
	}

	public void setSortIndex(int id)
	{
		sortIndex = id;
	}

	public int getSortIndex()
	{
		return sortIndex;
	}

	/**
	 * 签名
	 *
	 * @return 签名
	 */
	public String getSignature() 
	{
		return signature;
	}

	public void setSignature(String signatureIn)
	{
		this.signature = signatureIn;
	}

	@NonNull
	public HashList<Integer, ItemData> getItems()
	{
		// Returns items.copy() rather than the field itself.
		return items.copy();
	}

	/**
	 * 获取指定数据项的排序键
	 *
	 * @param itemId 数据项 ID
	 * @return 排序键，未找到对应数据项时返回总项数
	 */
	public int getItemCount(int itemId)
	{
		// Yields the item's sort key when the item exists. For an unknown id it yields the number
		// of items, so with three items, an unknown id gives 3.
		ItemData itemEntry = items.get(itemId);

		if (itemEntry == null)
			return items.size();

		return itemEntry.getSortKey();
	}

	/**
	 * 清除所有数据项
	 */
	public void clearItems()
	{
		items.clear();
	}

	/**
	 * 添加数据项到集合
	 *
	 * @param item 数据内容
	 */
	public void addItem(ItemData item)
	{
		items.putLast(item.getItemId(), item);
	}

	@Nullable
	public ItemData getItem(int id)
	{
		return items.get(id);
	}

	@NonNull
	public LinkedList<Integer> getItemIds()
	{
		return items.keys();
	}

	@NonNull
	public LinkedList<ItemData> getItemList()
	{
		return items.values();
	}

	/**
	 * 判断是否包含指定 ID 的数据项
	 *
	 * @param id 数据项 ID
	 * @return 如果包含则返回 true，否则返回 false
	 */
	public boolean hasItem(int id)
	{
		return items.containsKey(id);
	}

	public void setFlags(byte flagsIn)
	{
		flags = flagsIn;
	}

	public byte getFlags()
	{
		return flags;
	}

	@Override
	protected void writeFields(ObjectInfoMessage item, int index, boolean dense)
	{
		// The superclass fields go first, then these per-index values: sortIndex as the badge
		// count, remark as the nickname and signature as the note.
		super.writeFields(item, index, dense);

		item.setImageUrl(index, thumbName);
		item.setIconUrl(index, avatarPath);
		item.setBadgeCount(index, sortIndex);
		item.setNickname(index, remark);
		item.setNote(index, signature);
		item.setPrimaryFlag(dense);

		// The item list is loaded only in dense mode, and dense is also what sets the primary
		// flag.
		if (dense)
			item.loadItems(index, items, CoService.getInstance().getCacheManager());
	}

	@Override
	public boolean matchesSearch(int itemId, @NonNull String search)
	{
		ObjectCache2 ac = getSearchHelper();

		ItemData item;
		String name;

		switch(itemId)
		{
		// Id -1 searches every item that the current user's GroupDetail also has. The first
		// non-empty name that matches returns true; otherwise control falls through to the
		// superclass.
		case -1:
			GroupDetail gui = CoService.getInstance().getCurrentUser();
			int length = items.size();
			for(int i = 0; i < length; ++i)
			{
				item = items.getAt(i);
				if (gui.hasItem(item.getItemId()))
				{
					name = item.getName();
					if (!TextUtils.isEmpty(name) && ac.getOrCreate(name).matches(search))
						return true;
				}
			}
			break;
		// Id 2 skips item names and goes straight to the superclass check.
		case 2:
			break;
		default:
			// For any other id, a found item with a non-empty name decides the result alone,
			// without the superclass check.
			item = items.get(itemId);
			if (item == null)
				break;

			name = item.getName();
			if (!TextUtils.isEmpty(name))
				return ac.getOrCreate(name).matches(search);
		}
		return super.matchesSearch(itemId, search);
	}

	/**
	 * 返回传入的文本本身
	 *
	 * @param text 原始文本
	 * @return 同一文本
	 */
	public static String normalizeText(String text)
	{
		return text;
	}
}
