package com.selnotec.main.objects;

/**
 * 标签项数据。
 * <p>存储标签 ID、标签名称和一个计数。
 */

public class LabelItem
{
	private int id;
	private String labelName = "";
	private int count = 0;

	/**
	 * 创建标签项实例
	 *
	 * @param id0 标签 ID
	 * @param name 标签名称
	 */
	public LabelItem(int id0, String name)
	{
		this.id = id0;
		this.labelName = name;
	}

	/**
	 * 获取标签 ID
	 *
	 * @return 标签 ID
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * 获取标签名称
	 *
	 * @return 标签名称
	 */
	public String getLabelName()
	{
		return labelName;
	}

	/**
	 * 设置标签名称
	 *
	 * @param labelNameIn 标签名称
	 */
	public void setLabelName(String labelNameIn)
	{
		this.labelName = labelNameIn;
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
	 * @param countIn 计数值
	 */
	public void setCount(int countIn)
	{
		this.count = countIn;
	}

	@Override
	public String toString()
	{
		// Only id and labelName are printed; count is left out.
		return "[ id=" + id + ", labelName=" + labelName + "]";
	}
}
