/*
 * Inflates the contacts list header and exposes its four tappable rows. One click listener is
 * attached to all four rows, so it has to tell them apart by the clicked view. The disabled group
 * row is hidden at construction and nothing here shows it again. The company contact row can be
 * toggled and is also returned directly for callers.
 */
package com.selnotec.main.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;

public class ContactsHeader {
	
	private View rootView = null;
	
	private RelativeLayout coGroupLayout = null;
	private RelativeLayout companyContactLayout = null;
	private RelativeLayout normalGroupLayout = null;
	private RelativeLayout disabledGroupLayout = null;
	
	public ContactsHeader(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.contacts_head, null);
		
		coGroupLayout = (RelativeLayout)rootView.findViewById(R.id.rl_co_group);
		companyContactLayout = (RelativeLayout)rootView.findViewById(R.id.rl_company_contact);
		normalGroupLayout = (RelativeLayout)rootView.findViewById(R.id.rl_nor_group);
		disabledGroupLayout = (RelativeLayout)rootView.findViewById(R.id.rl_dis_group);
		disabledGroupLayout.setVisibility(View.GONE);
	}

	public View getView() {
		return rootView;
	}
	
	public void setClickListener(View.OnClickListener listener) {
		companyContactLayout.setOnClickListener(listener);
		normalGroupLayout.setOnClickListener(listener);
		disabledGroupLayout.setOnClickListener(listener);
        coGroupLayout.setOnClickListener(listener);
	}
	
	public void setCompanyContactVisible(boolean visible) {
		companyContactLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public RelativeLayout getCompanyContactLayout() {
		return companyContactLayout;
	}
}
