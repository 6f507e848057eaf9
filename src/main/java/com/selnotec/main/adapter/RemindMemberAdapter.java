/*
 * Lists reminder members. Position 0 is the current user, the last position is an add button, and
 * each position in between maps to getHotKeys() at index position minus one. Each key is turned
 * into display data through the ChatObjectManager's onMemberDelete. Tapping a row's delete icon
 * removes that row's key from the hot keys and refreshes the list. release drops the activity,
 * data and manager references, and both holder methods check activity for null before drawing.
 */
package com.selnotec.main.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.ChatObjectManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ReminderData;
import com.selnotec.main.viewData.UserViewData;

/**
 * 提醒成员列表适配器
 */
public class RemindMemberAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private ReminderData memberListData;					// 成员数据
	// 成员数据对象管理
	private ChatObjectManager objectManager;


	public RemindMemberAdapter(BaseActivity activity, @NonNull ReminderData memberListData){
		this.activity = activity;
		this.memberListData = memberListData;
		this.objectManager = this.activity.getMainApp().getChatObjectManager();
	}

	@Override
	public int getCount() {
		// one for current user and one for add one.
		return memberListData.getHotKeys().size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return memberListData.getHotKeys().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setMemberListData(@NonNull ReminderData memberListData) {
		this.memberListData = memberListData;
		// Replaces the backing data and redraws, so later deletes act on the new hot key list.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemindMemberViewHolder holder;
		if(convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.item_remind_member, parent, false);

			holder = new RemindMemberViewHolder(convertView);

			convertView.setTag(holder);
		}
		else
		{
			holder = (RemindMemberViewHolder)convertView.getTag();
		}

		// size - 1 is always the add row, because getCount adds two extra rows.
		int size = getCount();
		if (position == 0) {
			// first item is current user
			UserViewData dt = activity.getMainApp().getUserViewData();
			// When there is no current user data, row 0 is not bound this pass.
			if (dt != null) {
				holder.bind(objectManager.onMemberDelete(dt.getKey()));
			}
		} else if (position == size - 1) {
			// add member
			holder.showAddButton();
		} else {
			// Shifted by one because row 0 holds the current user; for example, row 2 shows hot
			// key 1.
			holder.bind(objectManager.onMemberDelete(memberListData.getHotKeys().get(position - 1)));
		}
		return convertView;
	}

	private class RemindMemberViewHolder
	{
		private ImageView headIcon;
		private ImageView deleteIcon;
		private TextView nameText;

		RemindMemberViewHolder(View view) {
			headIcon = (ImageView)view.findViewById(R.id.headIv);
			nameText = (TextView) view.findViewById(R.id.nameTv);
			deleteIcon = (ImageView)view.findViewById(R.id.deleteIv);

			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bind stores the current item as the tag, so this listener, created once per
					// holder, always removes the row it shows now.
					Object tag = deleteIcon.getTag();
					if (tag instanceof BaseViewData) {
						BaseViewData item = (BaseViewData) tag;
						memberListData.getHotKeys().remove(item.getKey());
						notifyDataSetChanged();
					}
				}
			});
		}

		void showAddButton() {
			if(activity == null)
			{
				return;
			}

			// The add row hides delete; if the view is reused, bind sets the delete visibility
			// again.
			deleteIcon.setVisibility(View.GONE);
			nameText.setText(activity.getStringRes(R.string.add));

			headIcon.setImageDrawable(activity.getDrawableRes(R.drawable.add_memeber));
		}

		void bind(BaseViewData item) {

			if (activity == null){
				return;
			}

			deleteIcon.setTag(item);
			nameText.setText(item.getLabel());

			UserViewData currentUser = activity.getMainApp().getUserViewData();

			if (currentUser == null) {
				deleteIcon.setVisibility(View.GONE);
			} else {
				// Only the current user's own entry, matched by index, hides delete; with no
				// current user, every row hides it.
				deleteIcon.setVisibility(item.getIndex() == currentUser.getIndex() ? View.GONE : View.VISIBLE);
			}

			item.loadImage(activity, headIcon);

			// Same one-time rule: mark dirty, then queue a type 0 info request for the key.
			if(!item.isDirty() && !item.isSelected())
			{
				// 标记后发送请求获取成员信息
				item.markDirty();

				activity.addTask(ObjectInfoMessage.createWithText(0, item.getKey()));
			}
		}
	}

	public void release() {
		activity = null;
		memberListData = null;
		objectManager = null;
	}
}
