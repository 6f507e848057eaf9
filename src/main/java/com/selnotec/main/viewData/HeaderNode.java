package com.selnotec.main.viewData;

/**
 * Tree header row whose only state is the index given to its superclass.
 */
public class HeaderNode extends IndexedViewData {

	public HeaderNode(int index) {
		super(2, index);
	}

}
