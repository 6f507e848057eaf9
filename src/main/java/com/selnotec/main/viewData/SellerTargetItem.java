/*
 * Wraps a SellerTargetData as a list row: the row index and the target's id go to HeadViewData,
 * and the label is the target's name. The year, month and quarter accessors pass straight through
 * to the wrapped object, so the setters change it in place.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.objects.crm.SellerTargetData;

public class SellerTargetItem extends HeadViewData
{
	private SellerTargetData target;

	public SellerTargetItem(int itemIndex, SellerTargetData target)
	{
		super(itemIndex, target.getId());
		this.target = target;
	}

	@Override
	public String getLabel()
	{
		return target.getName();
	}

	public int getYearTarget()
	{
		return target.getYearTarget();
	}

	public int[] getMonthTargetCopy()
	{
		return target.getCopyMonthTargetData();
	}

	public int[] getQuarterTargetCopy()
	{
		return target.getCopyQuarterTargetData();
	}

	public void setMonthTargetData(int[] targetData){target.setMonthTargetData(targetData);}

	public void setYearTarget(int yearTarget) {target.setYearTarget(yearTarget);}

	public void setQuarterTargetData(int[] targetData){target.setQuarterTargetData(targetData);}
}
