package com.selnotec.main.viewData;

/**
 * MonthViewData built from a title, with an extra text that stays null until set.
 */
public class TextItem extends MonthViewData {
	private String text = null;
	
	public TextItem(String title) {
		super(title);	
	}
	
	public String getText() {
		return this.text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
