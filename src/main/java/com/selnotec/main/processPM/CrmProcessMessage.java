/*
 * Holds a request or reply of base command 47 as numbered bundle slots. Each key is a slot number
 * followed by a slash, with an index appended for repeated entries, such as "8/0" and "8/1".
 * create stamps the sub-command, fromBundle rebuilds a received message, and sendRequest shows the
 * usual path: build, fill slots, queue on the activity. Sender and receiver must agree on which
 * slots a sub-command uses, because the class checks neither which slots are present nor whether a
 * repeated slot has a stored count.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.filter.CustomDynamicFilter;
import com.selnotec.main.filter.CustomListFilter;
import com.selnotec.main.filter.CustomOrderFilter;
import com.selnotec.main.filter.CustomSearchFilter;
import com.selnotec.main.filter.OrderDetailListFilter;
import com.selnotec.main.filter.OrderListFilter;
import com.selnotec.main.filter.StatisticFilter;
import com.selnotec.main.objects.crm.CRMApprovalData;
import com.selnotec.main.objects.crm.CRMCustomDynamicData;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.CRMCustomVisit;
import com.selnotec.main.objects.crm.CustomStatisticsInfo;
import com.selnotec.main.objects.crm.Location;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;

public class CrmProcessMessage extends TypedProcessMessage {
	public static CrmProcessMessage create(int subCmd) {
		// 47 is the base command; the sub-command goes into its own key through setSubCMD.
		CrmProcessMessage PM = new CrmProcessMessage(47);
		PM.setSubCMD(subCmd);
		return PM;
	}

	public static CrmProcessMessage fromBundle(Bundle bundle) {
		return new CrmProcessMessage(bundle);
	}

	private CrmProcessMessage(int subCMD) {
		super(subCMD);
	}

	private CrmProcessMessage(Bundle bundle) {
		super(bundle);
	}

	/**
	 * Builds a sub-command 32 message carrying currentCustomId in indexed slot 8 at position 0, v1
	 * in slot 1 and b in flag slot 14. It then queues the message through the activity's addTask
	 * rather than sending it here.
	 */
	public static void sendRequest(BaseActivity baseActivity, int v1,
			int currentCustomId, boolean b) {

		/* Send request */

		CrmProcessMessage requestOrderListPM = create(32);
		requestOrderListPM.setIndexedValue8(0, currentCustomId);
		requestOrderListPM.setValue1(v1);
		requestOrderListPM.setFlag14(b);
		baseActivity.addTask(requestOrderListPM);
	}

	public void setValue1(int val) {
		m_bundle.putInt("1/", val);
	}

	/**
	 * A missing slot reads as 0, as with every int getter in this class that takes no default.
	 */
	public int getValue1() {
		return m_bundle.getInt("1/");
	}

	/**
	 * The list filter and the search filter share slot "2/", so storing one replaces the other and
	 * a message carries at most one of them.
	 */
	public void setListFilter(CustomListFilter filter) {
		m_bundle.putSerializable("2/", filter);
	}

	/**
	 * Returns null when slot 2 is empty.
	 */
	public CustomListFilter getListFilter() {
		return (CustomListFilter) m_bundle.getSerializable("2/");
	}

	public void setSearchFilter(CustomSearchFilter filter) {
		m_bundle.putSerializable("2/", filter);
	}

	public CustomSearchFilter getSearchFilter() {
		return (CustomSearchFilter) m_bundle.getSerializable("2/");
	}

	public void setViewData(CRMCustomViewData viewData) {
		m_bundle.putSerializable("3/", viewData);
	}

	public CRMCustomViewData getViewData() {
		return (CRMCustomViewData) m_bundle.getSerializable("3/");
	}

	public void setText4(String text) {
		m_bundle.putString("4/", text);
	}

	/**
	 * Yields an empty string rather than null when the slot is missing or holds null, unlike
	 * getText26.
	 */
	public String getText4() {
		return m_bundle.getString("4/", "");
	}

	public void setFlag5(boolean flag) {
		m_bundle.putBoolean("5/", flag);
	}

	/**
	 * Boolean getters without an explicit default still return false for a missing key.
	 */
	public boolean isFlag5() {
		return m_bundle.getBoolean("5/");
	}

	public void setFlag22(boolean flag) {
		m_bundle.putBoolean("22/", flag);
	}

	public void setFlag16(boolean flag) {
		m_bundle.putBoolean("16/", flag);
	}

	public boolean isFlag16() {
		return m_bundle.getBoolean("16/", false);
	}

	public void setText7(String text) {
		m_bundle.putString("7/", text);
	}

	public String getText7() {
		return m_bundle.getString("7/", "");
	}

	public void setFlag6(boolean flag5) {
		m_bundle.putBoolean("6/", flag5);
	}

	public boolean isFlag6() {
		return m_bundle.getBoolean("6/", false);
	}

	/**
	 * The index is appended to the key, so indexes 0 and 1 become "8/0" and "8/1". No count is
	 * stored, so a reader has to learn from another slot or from the sub-command how many entries
	 * to read.
	 */
	public void setIndexedValue8(int index, int val) {
		m_bundle.putInt("8/" + index, val);
	}

	public int getIndexedValue8(int index) {
		return m_bundle.getInt("8/" + index);
	}

	public void setIndexedValue9(int index, int val) {
		m_bundle.putInt("9/" + index, val);
	}
	
	public int getIndexedValue9(int index) {
		return m_bundle.getInt("9/" + index, 0);
	}

	public void setValue12(int val) {
		m_bundle.putInt("12/", val);
	}

	public int getValue12() {
		return m_bundle.getInt("12/");
	}

	/**
	 * Returns null for an index that was never set; order items are stored one per key under "13/"
	 * plus the index.
	 */
	public CRMOrderItemData getOrderItem13(int index) {
		return (CRMOrderItemData) m_bundle.getSerializable("13/" + index);
	}

	public void setOrderItem13(int index, CRMOrderItemData orderItemData) {
		m_bundle.putSerializable("13/" + index, orderItemData);
	}

	public void setFlag14(boolean flag) {
		m_bundle.putBoolean("14/", flag);
	}

	public boolean isFlag14() {
		return m_bundle.getBoolean("14/", false);
	}

	public void setFlag28(boolean flag) {
		m_bundle.putBoolean("28/", flag);
	}

	public boolean isFlag28() {
		return m_bundle.getBoolean("28/", false);
	}

	public void setOrderListFilter(OrderListFilter mOrderListFilter) {
		m_bundle.putSerializable("15/", mOrderListFilter);
	}

	public OrderListFilter getOrderListFilter() {
		return (OrderListFilter) m_bundle.getSerializable("15/");
	}

	public void setDynamicFilter(CustomDynamicFilter mDynamicFilter) {
		m_bundle.putSerializable("17/", mDynamicFilter);
	}

	public CustomDynamicFilter getDynamicFilter() {
		return (CustomDynamicFilter) m_bundle.getSerializable("17/");
	}

	public void setCustomOrderFilter(CustomOrderFilter mCustomOrderFilter) {
		m_bundle.putSerializable("19/", mCustomOrderFilter);
	}

	public CustomOrderFilter getCustomOrderFilter() {
		return (CustomOrderFilter) m_bundle.getSerializable("19/");
	}

	/**
	 * Each dynamic-data entry is serialized separately under "18/" plus its index, so entries can
	 * be written in any order and gaps read back as null.
	 */
	public void setIndexedDynamicData18(int index, CRMCustomDynamicData data) {
		m_bundle.putSerializable("18/" + index, data);
	}

	public CRMCustomDynamicData getIndexedDynamicData18(int index) {
		return (CRMCustomDynamicData) m_bundle.getSerializable("18/" + index);
	}

	public void setOrderDetailFilter(OrderDetailListFilter filter) {
		m_bundle.putSerializable("20/", filter);
	}

	public OrderDetailListFilter getOrderDetailFilter() {
		return (OrderDetailListFilter) m_bundle.getSerializable("20/");
	}

	public void setStatisticFilter(StatisticFilter filter) {
		m_bundle.putSerializable("21/", filter);
	}

	public StatisticFilter getStatisticFilter() {
		return (StatisticFilter) m_bundle.getSerializable("21/");
	}

	/**
	 * Visits follow the same indexed scheme under "25/", and an unset position reads as null.
	 */
	public void setIndexedVisit25(int index, CRMCustomVisit visit) {
		m_bundle.putSerializable("25/" + index, visit);
	}

	public CRMCustomVisit getIndexedVisit25(int index) {
		return (CRMCustomVisit) m_bundle.getSerializable("25/" + index);
	}

	public void setText26(String text) {
		m_bundle.putString("26/", text);
	}

	/**
	 * Returns null, not an empty string, when the slot is unset.
	 */
	public String getText26() {
		return m_bundle.getString("26/");
	}

	public void setFlag27(boolean flag) {
		m_bundle.putBoolean("27/", flag);
	}
	
	public boolean isFlag27() {
		return m_bundle.getBoolean("27/");
	}

	public void setValue30(int val) {
		m_bundle.putInt("30/", val);
	}

	public int getValue30() {
		return m_bundle.getInt("30/");
	}

	public void setValue29(int val) {
		m_bundle.putInt("29/", val);
	}

	public int getValue29() {
		return m_bundle.getInt("29/");
	}

	public void setStatisticsInfo(CustomStatisticsInfo info) {
		m_bundle.putSerializable("31/", info);
	}
	
	/**
	 * Returns null when no statistics info was stored; the cast assumes slot 31 was written by
	 * setStatisticsInfo.
	 */
	public CustomStatisticsInfo getStatisticsInfo() {
		return (CustomStatisticsInfo) m_bundle.getSerializable("31/");
	}
	
	public void setValue32(int val)
	{
		m_bundle.putInt("32/", val);
	}
	
	public int getValue32()
	{
		return m_bundle.getInt("32/");
	}
	
	/**
	 * Indexed texts under "33/" and "40/" are stored per position, and getters return null for
	 * positions never written.
	 */
	public void setIndexedText33(int index, String text)
	{
		m_bundle.putString("33/"+index, text);
	}
	
	public String getIndexedText33(int index)
	{
		return m_bundle.getString("33/"+index);
	}
	
	public void setValue34(int v)
	{
		m_bundle.putInt("34/", v);
	}
	
	public int getValue34()
	{
		return m_bundle.getInt("34/");
	}
	
	public void setValue35(int v)
	{
		m_bundle.putInt("35/", v);
	}
	
	public int getValue35()
	{
		return m_bundle.getInt("35/");
	}
	
	public void setValue36(int v)
	{
		m_bundle.putInt("36/", v);
	}
	
	public int getValue36()
	{
		return m_bundle.getInt("36/");
	};
	
	public void setValue37(int v)
	{
		m_bundle.putInt("37/", v);
	}
	
	public int getValue37()
	{
		return m_bundle.getInt("37/");
	};
	
	public void setValue38(int v)
	{
		m_bundle.putInt("38/", v);
	}
	
	public int getValue38()
	{
		return m_bundle.getInt("38/");
	};
	
	public void setLocation(Location l)
	{
		m_bundle.putSerializable("39/", l);
	}
	
	public Location getLocation()
	{
		// Returns null when no location was stored in slot 39.
		return (Location) m_bundle.getSerializable("39/");
	}
	
	public void setIndexedText40(int index, String text)
	{
		m_bundle.putString("40/"+index, text);
	}
	
	public String getIndexedText40(int index)
	{
		return m_bundle.getString("40/"+index);
	}
	
	public void setApprovalData(CRMApprovalData data)
	{
		m_bundle.putSerializable("41/", data);
	}
	
	public CRMApprovalData getApprovalData()
	{
		return (CRMApprovalData) m_bundle.getSerializable("41/");
	}
	
	public int getValue42()
	{
		return m_bundle.getInt("42/");
	};
	
	/**
	 * Reads key "43/" plus the index, giving 0 for a missing entry.
	 */
	public int getIndexedValue43(int index)
	{
		return m_bundle.getInt("43/"+index);
	};
}
