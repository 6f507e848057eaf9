/*
 * A MonthViewData for a mention. wrap encodes a value as "@", U+202C, the value and ";".
 * mentionPattern matches that form, capturing the value with its ";" in group 1 and without it in
 * group 2.
 */
package com.selnotec.main.viewData;

public class MentionText extends MonthViewData {

	public static String mentionPattern = "@\u202c(([^\u202c]+?);)" ;

	private boolean flagged = false ; // 标记

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean value) {
		this.flagged = value;
	}

	private String handle ;
	private boolean    muted ;

	/**
	 * The argument goes only to MonthViewData; handle stays null until setHandle.
	 */
	public MentionText(String handle) {
		super(handle);
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String value) {
		this.handle = value;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean value) {
		this.muted = value;
	}

	public static String wrap( String value) {
		return "@\u202c" + value + ";" ;
	}

} // 提醒 ，识别为 @label 的格式
