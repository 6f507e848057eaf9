/*
 * Matches a search term against a name, its pinyin and its pinyin initials. The two pinyin forms
 * are computed on the first match call and kept for later calls.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;

import com.selnotec.main.misc.PinyinHelper;

/**
 * 名称检索匹配。
 * <p>用于名称的拼音和缩写检索，在首次匹配时延迟解析
 * 拼音与拼音缩写并缓存。通过检查名称本身（小写）、拼音串和拼音缩写串
 * 来判断是否匹配。
 */

public class NameMatcher
{
	private String pinyin = null;
	private String initials = null;
	private final String name;

	/**
	 * 创建检索匹配器
	 *
	 * @param name0 名称
	 */
	public NameMatcher(@NonNull String name0)
	{
		this.name = name0;
	}

	/**
	 * 首次访问时解析拼音和缩写
	 */
	private void parseNameOnce()
	{
		// A null pinyin marks "not yet parsed". parts[0] is taken as the full pinyin and parts[1]
		// as the initials.
		if (pinyin == null)
		{
			String[] parts = PinyinHelper.toPinyinParts(this.name);
			this.pinyin = parts[0];
			this.initials = parts[1];
		}
	}

	/**
	 * 判断名称是否匹配指定的搜索关键词
	 *
	 * @param searchTerm 搜索关键词
	 * @return 如果名称、拼音或拼音缩写中包含搜索关键词则返回 true，否则返回 false
	 */
	public boolean matches(String searchTerm)
	{
		parseNameOnce();
		// Only the name is lowercased here; the search term is used as given.
		return this.name.toLowerCase().contains(searchTerm)
				|| this.pinyin.contains(searchTerm)
				|| this.initials.contains(searchTerm);
	}
}
