/*
 * Holds one item's own values (name, url, title, count, path, flags, sort key, state) and an
 * attribute list. It also holds a ContactRecord fetched from the object manager by item id when it
 * is built. The getInfo and setInfo methods read and write that record rather than fields of this
 * object.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;

/**
 * 数据项，带排序键与属性映射。
 * <p>持有所属对象 ID、数据项 ID、属性映射，
 * 并关联对象管理器中与数据项 ID 对应的 {@link ContactRecord}。
 */
public class ItemData
{
	private int sortKey;
	private String name;
	private String url;
	private String title;
	private int count;
	private String path;
	private byte typeFlag = 0;
	private byte extFlag = 0;
	private int itemId;
	private int ownerId;
	private int state;
	private HashList<Integer, String> attributes;
	private ContactRecord info;

	/**
	 * 创建数据项实例
	 *
	 * @param ownerId 所属对象 ID
	 * @param itemId 数据项 ID
	 */
	public ItemData(int ownerId, int itemId)
	{
		this.itemId = itemId;
		this.ownerId = ownerId;
		attributes = new HashList<>();
		// The record is looked up once, here. Every getInfo and setInfo call dereferences it, so
		// they rely on this lookup returning a record.
		info = CoService.getInstance().getObjectManager().getEnterprise(itemId);
	}

	/**
	 * 设置数据项状态
	 *
	 * @param state 状态值
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * 获取数据项状态
	 */
	public int getState()
	{
		return state;
	}

	public int getOwnerId()
	{
		return ownerId;
	}

	public int getItemId()
	{
		return itemId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getInfoName()
	{
		return info.getName();
	}

	public void setInfoName(String name)
	{
		info.setName(name);
	}

	public String getInfoUrl()
	{
		// The url pair maps onto the record's signature: getInfoUrl reads it and setInfoUrl writes
		// it.
		return info.getSignature();
	}

	public void setInfoUrl(String url)
	{
		info.setSignature(url);
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * 设置属性映射（整个重新赋值）
	 *
	 * @param attributes 新的属性映射
	 */
	public void setAttributes(@NonNull HashList<Integer, String> attributes)
	{
		// Replaces the reference itself, so later putAttribute and clearAttributes calls act on
		// the list passed in here.
		this.attributes = attributes;
	}

	public HashList<Integer, String> getAttributes()
	{
		return attributes;
	}

	/**
	 * 清除属性映射
	 */
	public void clearAttributes()
	{
		attributes.clear();
	}

	/**
	 * 添加一个属性到映射
	 *
	 * @param key 属性键
	 * @param value 属性值
	 */
	public void putAttribute(int key, String value)
	{
		attributes.putLast(key, value);
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int id)
	{
		count = id;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public int getInfoLevel()
	{
		// Level comes from the record's state, rank from its age and type from its sex.
		return info.getState();
	}

	public int getInfoRank()
	{
		return info.getAge();
	}

	public int getSortKey()
	{
		return sortKey;
	}

	public void setSortKey(int seqIn)
	{
		sortKey = seqIn;
	}

	public byte getTypeFlag()
	{
		return typeFlag;
	}

	/**
	 * 设置类型标志
	 *
	 * @param typeIn 类型标志
	 */
	public void setTypeFlag(byte typeIn)
	{
		this.typeFlag = typeIn;
	}

	public byte getInfoType()
	{
		return info.getSex();
	}

	public boolean isTypeFlagSet()
	{
		// True only when the OR of the two values is exactly 1. For example, 0|1 and 1|1 are true,
		// while 2|1 = 3 and 0|0 are false.
		return (this.typeFlag | info.getSex()) == 1;
	}

	@NonNull
	public ContactRecord getInfo()
	{
		return info;
	}

	/**
	 * 获取扩展标志字节
	 */
	public byte getExtFlag()
	{
		return extFlag;
	}

	/**
	 * 设置扩展标志字节
	 *
	 * @param extFlagIn 扩展标志
	 */
	public void setExtFlag(byte extFlagIn)
	{
		this.extFlag = extFlagIn;
	}
}
