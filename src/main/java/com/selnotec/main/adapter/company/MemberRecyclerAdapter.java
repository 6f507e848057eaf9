/*
 * Shows company members in a RecyclerView, each row with a head image, admin tag, name and phone
 * button. setData supplies the wrapped members and the company id, which selects each member's
 * phone number and displayed name. Binding reads the wrapper at the row position and queues a
 * one-time load task for members that are neither dirty nor selected. notifyMemberChanged maps a
 * member key to its position and refreshes only that row.
 */
package com.selnotec.main.adapter.company;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.ItemWrapper;
import com.selnotec.main.viewData.TextItem;

public class MemberRecyclerAdapter extends ItemClickRecyclerAdapter {

	/**
	 * memberId, displayName and phoneNumber are reset on every bind, so the phone button acts on
	 * the member the row currently shows.
	 */
	public class MemberViewHolder extends RecyclerView.ViewHolder {

		private ImageView headIcon;
		private TextView adminText;
		private TextView nameText;
		private RelativeLayout telephoneLayout;
		String memberId = null;
		String displayName = null;
		String phoneNumber = null;


		MemberViewHolder(View view) {
			super(view);
			headIcon = (ImageView) view.findViewById(R.id.iv_head);
			adminText = (TextView) view.findViewById(R.id.tv_admin);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			telephoneLayout = (RelativeLayout) view.findViewById(R.id.rl_telephone);
			telephoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneHelper.showPhoneOptionMenu(activity, companyId,
							memberId,
							displayName,
							phoneNumber);
				}

			});
		}

		/**
		 * The admin tag follows the wrapper's selected flag. The member's own selected flag only
		 * decides whether a load task is queued.
		 */
		void bind(int itemIndex) {
			if (data == null) {
				return;
			}
			ItemWrapper itemWrapper = data.getAt(itemIndex);
			if (itemWrapper == null
			) {
				return;
			}
			TextItem member = itemWrapper.getNode();
			memberId = member.getKey();
			displayName = member.getTitle();
			DayViewData phoneNumObj = member.getDay(companyId);
			if (phoneNumObj != null) {
				phoneNumber = phoneNumObj.getSubtitle();
			} else {
				phoneNumber = null;
			}
			member.loadImage(activity, headIcon);
			adminText.setVisibility(itemWrapper.isSelected() ? View.VISIBLE : View.GONE);
			telephoneLayout.setVisibility(member.getType() == 99 ? View.GONE : View.VISIBLE);

			nameText.setText(member.getDisplayNameOrDay(companyId));
			if (member.isSelected() || member.isDirty()
			) {
				return;
			}
			member.markDirty();
			activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, member.getKey(), true));
		}
	}

	private BaseActivity activity;
	private LayoutInflater inflater;
	private HashList<Integer, ItemWrapper> data = null;
	/**
	 * Stays -1 until setData is called; bind and the phone menu use it to choose the member's day
	 * entry.
	 */
	private int companyId = -1;

	public MemberRecyclerAdapter(BaseActivity activity) {

		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
	}


	public void release() {
		activity = null;
		inflater = null;
		data = null;

	}

	/**
	 * Stores the given list itself, not a copy, and refreshes every row.
	 */
	public void setData(HashList<Integer, ItemWrapper> data, int companyId
	) {
		this.data = data;
		this.companyId = companyId;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		MemberViewHolder itemHolder = (MemberViewHolder) holder;
		itemHolder.bind(position);
	}

	@Override
	public View inflateItemView(ViewGroup parent, int viewType) {
		return inflater.inflate(R.layout.item_company_contacts_member, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
		return new MemberViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Negative or out-of-range positions, or a missing list, return null instead of throwing.
	 */
	public ItemWrapper getMember(int position) {
		if (position < 0 || data == null) {
			return null;
		}
		if (position >= data.size()) {
			return null;
		}
		return data.getAt(position);
	}

	/**
	 * Keys that are not in the list are ignored; otherwise only that position is rebound.
	 */
	public void notifyMemberChanged(int cid) {
		if (data == null
		) {
			return;
		}
		int itemIndex = data.valueIndex(cid);
		if (itemIndex < 0 || itemIndex >= data.size()
		) {
			return;
		}
		notifyItemChanged(itemIndex);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
