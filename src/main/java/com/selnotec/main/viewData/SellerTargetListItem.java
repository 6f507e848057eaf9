/*
 * List row keyed by a user id, passing the fixed value 102 to IndexedViewData2.
 */
package com.selnotec.main.viewData;

public class SellerTargetListItem extends IndexedViewData2<LevelItem>
{
	public SellerTargetListItem(int userId)
	{
		super(102, userId);
	}
}
