package com.selnotec.main.viewData;

/**
 * Holds a member's name, fixed at construction, plus nickname, avatar, role and muted flag. These
 * default to empty strings, 0 and false, so the getters return those defaults until their setters
 * run.
 */
public class MemberInfo {
	private String name = "";
	private String nickname = "";
	private String avatar = "";
	private int role = 0;
	private boolean muted = false;

	public MemberInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getRole() {
		return this.role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isMuted() {
		return this.muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}
}
