/*
 * Settings message under base command 25. Its values sit in bundle keys built from slashes and
 * slot numbers, plus an int array spread over a length key and one key per item. The sender fills
 * the message through create and the setters. The receiver rebuilds it with fromBundle and reads
 * it back with the matching getters, which must use the exact same key strings. Boolean and int
 * getters fall back to false or 0 when a key is absent, except getValue11.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class SettingsProcessMessage extends TypedProcessMessage {

	public static SettingsProcessMessage create(int subCmd) {
		SettingsProcessMessage spm = new SettingsProcessMessage(25);
		spm.setSubCMD(subCmd);
		return spm;
	}

	public static SettingsProcessMessage fromBundle(Bundle bundle) {
		return new SettingsProcessMessage(bundle);
	}

	private SettingsProcessMessage(Bundle bundle) {
		super(bundle);
	}

	private SettingsProcessMessage(int base) {
		super(base);
	}

	/**
	 * A null array is stored as length 0. For {7, 9} this writes "/0/"=2, "/1/0"=7 and "/1/1"=9.
	 * Items left over from an earlier, longer array stay in the bundle but are ignored, because
	 * reads stop at the stored length.
	 */
	public void setIntArray(int[] ids) {
		if (ids == null) {
			ids = new int[0];
		}
		setIntArrayLength(ids.length);
		for (int i = 0; i < ids.length; i++) {
			setIntArrayItem(i, ids[i]);
		}
	}

	/**
	 * Reads the stored length, clamping a negative value to 0 so that creating the array cannot
	 * fail, then fetches each item. A message that never stored an array yields an empty array,
	 * not null.
	 */
	public int[] getIntArray() {
		int length = getIntArrayLength();
		if (length < 0)
			length = 0;
		int[] ids = new int[length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = getIntArrayItem(i);
		}
		return ids;
	}

	private void setIntArrayLength(int length) {
		m_bundle.putInt("/0/", length);
	}

	private int getIntArrayLength() {
		return m_bundle.getInt("/0/");
	}

	private void setIntArrayItem(int index, int value) {
		m_bundle.putInt("/1/" + index, value);
	}

	private int getIntArrayItem(int index) {
		return m_bundle.getInt("/1/" + index);
	}

	public void setOption2(boolean bool) {
		m_bundle.putBoolean("/2/", bool);
	}

	public boolean isOption2() {
		return m_bundle.getBoolean("/2/");
	}

	public void setOption12(boolean bool) {
		m_bundle.putBoolean("/12/", bool);
	}

	public boolean isOption12() {
		return m_bundle.getBoolean("/12/");
	}

	public void setOption9(boolean bool) {
		m_bundle.putBoolean("/9/", bool);
	}

	public boolean isOption9() {
		return m_bundle.getBoolean("/9/");
	}

	public void setOption10(boolean bool) {
		m_bundle.putBoolean("/10/", bool);
	}

	public boolean isOption10() {
		return m_bundle.getBoolean("/10/");
	}

	/**
	 * This key and those for slots 13 to 19 have no trailing slash, so each setter and getter pair
	 * has to keep exactly the same string.
	 */
	public void setValue20(int val) {
		m_bundle.putInt("/20", val);
	}

	public int getValue20() {
		return m_bundle.getInt("/20");
	}

	public void setOption3(boolean bool) {
		m_bundle.putBoolean("/3/", bool);
	}

	public boolean isOption3() {
		return m_bundle.getBoolean("/3/");
	}

	public void setValue4(int index) {
		m_bundle.putInt("/4/", index);
	}

	public int getValue4() {
		return m_bundle.getInt("/4/");
	}

	/**
	 * Reads keys that no setter in this class writes; false when they are absent.
	 */
	public boolean isRememberPassword() {
		return m_bundle.getBoolean("m_remember_pass");
	}

	public boolean isAutoLogin() {
		return m_bundle.getBoolean("m_auto_login");
	}

	public void setOption5(boolean val) {
		m_bundle.putBoolean("/5/", val);
	}

	public boolean isOption5() {
		return m_bundle.getBoolean("/5/");
	}

	public void setOption6(boolean val) {
		m_bundle.putBoolean("/6/", val);
	}

	public boolean isOption6() {
		return m_bundle.getBoolean("/6/");
	}

	public void setOption7(boolean val) {
		m_bundle.putBoolean("/7/", val);
	}

	public boolean isOption7() {
		return m_bundle.getBoolean("/7/");
	}

	public void setValue13(int val) {
		m_bundle.putInt("/13", val);
	}

	public int getValue13() {
		return m_bundle.getInt("/13");
	}

	public void setOption14(boolean val) {
		m_bundle.putBoolean("/14", val);
	}

	public boolean isOption14() {
		return m_bundle.getBoolean("/14");
	}

	public void setOption17(boolean val) {
		m_bundle.putBoolean("/17", val);
	}

	public boolean isOption17() {
		return m_bundle.getBoolean("/17");
	}

	public void setText15(String txt) {
		m_bundle.putString("/15", txt);
	}

	/**
	 * Null when the slot was never set.
	 */
	public String getText15() {
		String text = m_bundle.getString("/15");
		return text;
	}

	public void setValue11(int val) {
		m_bundle.putInt("/11/", val);
	}

	public int getValue11() {
		// Defaults to 30 when the slot was never set, unlike the other int getters, which default
		// to 0.
		return m_bundle.getInt("/11/", 30);
	}

	public boolean isOption16() {
		return m_bundle.getBoolean("/16");
	}

	public void setOption16(boolean val) {
		m_bundle.putBoolean("/16", val);
	}

	public String getText19() {
		// Returns null when unset, as does getText18.
		return m_bundle.getString("/19");
	}

	public void setText19(String val) {
		m_bundle.putString("/19", val);
	}

	public void setText18(String val) {
		m_bundle.putString("/18", val);
	}

	public String getText18() {
		return m_bundle.getString("/18");
	}
}
