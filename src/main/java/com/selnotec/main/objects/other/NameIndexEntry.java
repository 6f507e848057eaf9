/*
 * Holds a display name and its key, with the pinyin and pinyin initials from PinyinHelper. It also
 * keeps an index letter: the name's first letter when that is A to Z, otherwise '#'.
 */
package com.selnotec.main.objects.other;

import com.selnotec.main.misc.PinyinHelper;

public class NameIndexEntry {
	private char initial;
	private String key = "";
	private String name = "";
	private String pinyin = "";
	private String initials = "";
	
	public NameIndexEntry(String str, String id) {
		this.name = str;
		this.key = id;
		parsePinyin();
		initial = PinyinHelper.getFirstLetter(name);
		if(initial < 'A' || 'Z' < initial) initial = '#';
	}
	
	public char getInitial() {return initial;}
	
	public String getName() {return name;}
	
	public String getKey() {return key;}
	
	public String getPinyin() {return pinyin;}
	
	public String getInitials() {return initials;}
	
	/**
	 * The full pinyin comes from part 0 and the initials from part 1.
	 */
	private void parsePinyin() {
		String[] parts = PinyinHelper.toPinyinParts(name);
		pinyin = parts[0];
		initials = parts[1];
	}
}
