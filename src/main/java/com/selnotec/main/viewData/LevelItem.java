package com.selnotec.main.viewData;

/**
 * MonthViewData that also carries a level; the level starts at 1 and any value is accepted.
 */
public class LevelItem extends MonthViewData {
	private int level = 1;

	public LevelItem(int index, int resId) {
		super( index, resId);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}
}
