package com.selnotec.main.viewData;

/**
 * Pairs a TextItem, fixed at construction, with a selection flag that starts false.
 */
public class ItemWrapper {
	private TextItem node = null;
	private boolean selected = false;

	public ItemWrapper(TextItem node) {
		this.node = node;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public TextItem getNode() {
		return this.node;
	}
}
