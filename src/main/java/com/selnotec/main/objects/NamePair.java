package com.selnotec.main.objects;

/**
 * 名称及其附带的展示值、额外描述和计数。
 */
public class NamePair
{
	/**
	 * value and extra start as "", so their getters return "" until set. name is whatever the
	 * constructor received, null included.
	 */
	private String name = "";
	private String value = "";
	private String extra = "";

	private int count = 0;

	/**
	 * 使用指定的名称创建实例
	 *
	 * @param name 名称
	 */
	public NamePair(String name)
	{
		this.name = name;
	}

	/**
	 * 获取名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 获取展示值
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * 设置展示值
	 *
	 * @param value 展示值
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * 获取额外描述
	 */
	public String getExtra()
	{
		return extra;
	}

	/**
	 * 设置额外描述
	 *
	 * @param extra 额外描述
	 */
	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	/**
	 * 获取计数
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * 设置计数
	 *
	 * @param id 计数值
	 */
	public void setCount(int id)
	{
		count = id;
	}
}
