package com.selnotec.main.objects;

import android.text.Editable;

/**
 * 文本持有者。
 * <p>持有一个 {@code Editable} 文本对象。
 */
public class TextHolder
{
	/**
	 * The reference itself is held, so edits through getText() change the caller's Editable.
	 */
	private Editable text = null;

	/**
	 * 创建文本持有者实例
	 *
	 * @param value 待持有的 {@code Editable} 文本
	 */
	public TextHolder(Editable value)
	{
		this.text = value;
	}

	/**
	 * 获取持有的编辑器文本
	 */
	public Editable getText()
	{
		return text;
	}
}
