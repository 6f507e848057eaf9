/*
 * Drives the member grid of a real-time voice conference from a HashList of ItemBadge entries
 * keyed by string. The view holder draws one of three cell layouts. The entry keyed DEVICE_KEY
 * becomes an add-member cell that opens member selection with all listed keys. Keys whose
 * ChatTarget type is 99 get a plain cell. Other keys show badge-driven state plus a delete button,
 * which, after confirmation, queues a RealTimeVoicePM with sub-command 6 for that key. sendMessage
 * posts a key to a main-looper Handler: what 1 rebinds that member's visible cell and what 2 flips
 * its speaking icon. viewHolders tracks holders of ordinary members whose badge is 0, and
 * notifyDataSetChanged drops keys that have left the member list.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.DeviceConstants;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.serialization.selectMember.RTVConferenceAddMemberItem;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.ItemBadge;
import com.selnotec.main.widget.EllipsisLoadingView;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 实时语音会议成员列表适配器
 *
 */
public class RtvMemberGridAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private GridView gridView;
	private HashList<String, ItemBadge> memberList;			// 成员列表数据
	/**
	 * Keyed by member key and filled in bind: an entry is kept only for a non-type-99,
	 * non-DEVICE_KEY member with badge 0, and is removed otherwise.
	 */
	private HashList<String, RtvMemberViewHolder> viewHolders;
	private Handler handler;

	public RtvMemberGridAdapter(BaseActivity activity, GridView gridView, HashList<String, ItemBadge> memberList) {
		this.activity = activity;
		this.memberList = memberList;

		this.gridView = gridView;
		viewHolders = new HashList<>();

		// Runs on the main looper, so cell updates posted from any thread reach the GridView on
		// the UI thread in the order they were sent.
		handler = new Handler(this.activity.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				int index;
				// 处理消息
				switch(msg.what)
				{
					case 1:
						final String key = (String)msg.obj;
						// Case 1 drops null or empty keys, and drops all messages once the member
						// list is null.
						if (key == null || "".equals(key) || RtvMemberGridAdapter.this.memberList == null) {
							return;
						}
						index = RtvMemberGridAdapter.this.memberList.indexOfKey(key);

						if (index < 0 || index >= RtvMemberGridAdapter.this.memberList.size()) {
							return;
						}
						refreshItem(index);
						break;

					case 2:
						final String key1 = (String)msg.obj;
						if (RtvMemberGridAdapter.this.memberList == null) {
							return;
						}

						index = RtvMemberGridAdapter.this.memberList.indexOfKey(key1);

						// Drops keys not in the list (index -1), so only current members are
						// touched.
						if (index < 0 || index >= RtvMemberGridAdapter.this.memberList.size()) {
							return;
						}
						// what 2 only flips the speaking icon and leaves the rest of the cell as
						// it was bound.
						toggleLoading(index);

						break;

					default:
						break;
				}
			}
		};
	}
	
	@Override
	public int getCount()
	{
		return memberList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return memberList.getAt(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RtvMemberViewHolder holder;

		if(convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.rtv_conference_member_item, null);
			
			holder = new RtvMemberViewHolder(convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (RtvMemberViewHolder)convertView.getTag();
		}

		holder.bind(memberList.getAt(position));
		return convertView;
	}
	
	// 发送成员状态更新消息
	public void sendMessage(final String key, final int what)
	{
		// 发送异步消息
		final Message msg = Message.obtain(null, what, 0, 0, key);
		// what selects the action in handleMessage (1 rebind, 2 toggle speaking), and other values
		// are ignored.
		handler.sendMessage(msg);
	}
	
	/**
	 * 重写通知数据改变方法
	 */
	@Override
	public void notifyDataSetChanged()
	{
		// Runs the normal refresh first, then prunes holder entries whose keys are no longer in
		// memberList.
		super.notifyDataSetChanged();

		for(String  key : viewHolders.keys()) {
			if (!memberList.containsKey(key)) {
				viewHolders.remove(key);
			}
		}
	}

	// 刷新指定成员
	private void refreshItem(int index)
	{
		if(gridView == null)
		{
			return;
		}

		// 得到相对于当前屏幕显示的第一个索引的位置
		final int childIndex = index - gridView.getFirstVisiblePosition();
		
		// Example: index 7 with first visible 4 gives child 3. An off-screen index is negative or
		// past the child count, so getChildAt returns null and the update is skipped.
		final View view = gridView.getChildAt(childIndex);
		if(view == null)
		{
			return;
		}
		
		ItemBadge data = ((ItemBadge)this.getItem(index));

		// The holder was stored as the cell's tag in getView.
		final RtvMemberViewHolder vh = (RtvMemberViewHolder)view.getTag();

		if(data != null && vh != null)
		{
			vh.bind(data);
		}
	}

	// 切换指定成员的说话状态图标
	private void toggleLoading(int index)
	{
		if(gridView == null)
		{
			return;
		}

		// 得到相对于当前屏幕显示的第一个索引的位置
		final int childIndex = index - gridView.getFirstVisiblePosition();

		final View view = gridView.getChildAt(childIndex);
		if(view == null)
		{
			return;
		}

		ItemBadge data = ((ItemBadge)this.getItem(index));

		final RtvMemberViewHolder vh = (RtvMemberViewHolder)view.getTag();

		if(data != null && vh != null)
		{
			// The data is only checked for null; the badge does not decide the toggle, so two
			// what-2 messages restore the icon.
			vh.toggleSpeakingIcon();
		}
	}

	// 成员数据
	class RtvMemberViewHolder
	{
		private EllipsisLoadingView loadingView;
		private ImageView coverIcon;
		private ImageView deleteIcon;
		private ImageView headIcon;
		private TextView nameText;
		private ImageView speakingIcon;

		RtvMemberViewHolder(View view)
		{
			loadingView = (EllipsisLoadingView) view.findViewById(R.id.lvLoading);
			coverIcon = (ImageView) view.findViewById(R.id.iv_rtv_item_cover);
			deleteIcon = (ImageView) view.findViewById(R.id.delete);
			headIcon = (ImageView) view.findViewById(R.id.head);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			speakingIcon = (ImageView) view.findViewById(R.id.iv_speaking_state);
		}

		void bind(final ItemBadge item)
		{
			// Only ordinary members with badge 0 are recorded; the add cell, type 99 keys and any
			// other badge remove the key.
			if(ChatTarget.parseType(item.getKey()) != 99 &&
					!item.getKey().equals(DeviceConstants.DEVICE_KEY) && item.getBadge() == 0)
			{
				// 记录该成员对应的视图
				viewHolders.putLast(item.getKey(), this);
			}
			else
			{
				viewHolders.remove(item.getKey());
			}

			// The DEVICE_KEY entry stands in as the add-member cell and never shows delete,
			// loading or speaking state.
			if (item.getKey().equals(DeviceConstants.DEVICE_KEY)) {
				headIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.rtv_add_member));
				headIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> idList = new LinkedList<>();
						// Collects every key in memberList, the add entry's own key included, and
						// passes them to the selection screen.
						for (HeadViewData member:memberList.values()) {
							idList.add(member.getKey());
						}
						ActivitySwitcher.switchToSelectMember(activity, new RTVConferenceAddMemberItem(idList));
					}
				});

				// Alpha, loading and visibility are reset on every bind because a reused holder
				// may keep state from another member.
				headIcon.setAlpha(1.0f);
				loadingView.setVisibility(View.GONE);
				deleteIcon.setVisibility(View.INVISIBLE);

				nameText.setText(R.string.add);
				nameText.setTextColor(activity.getColorRes(R.color.text_light_gray));
				coverIcon.setVisibility(View.GONE);
				speakingIcon.setVisibility(View.GONE);

			} else {
				// Type 99 cells show the plain label, never a delete button, and show the cover
				// only while the badge is 3.
				if (ChatTarget.parseType(item.getKey()) == 99) {
					nameText.setText(item.getLabel());
					nameText.setTextColor(activity.getColorRes(R.color.text_black));
					item.loadImage(activity, headIcon);
					deleteIcon.setVisibility(View.INVISIBLE);
					headIcon.setAlpha(1f);
					headIcon.setOnClickListener(null);
					loadingView.setVisibility(View.GONE);
					boolean isSpeaking = item.getBadge() == 3;
					coverIcon.setVisibility(isSpeaking ? View.VISIBLE: View.INVISIBLE);
				} else {
					deleteIcon.setVisibility(View.VISIBLE);

					nameText.setText(item.getLabelValue());
					nameText.setTextColor(activity.getColorRes(R.color.text_black));
					item.loadImage(activity, headIcon);

					boolean showAlpha = true;
					boolean showLoading = false;
					// Badge 0 shows the loading view; badge 3 shows the cover and dims the head to
					// 0.5; badges 1, 2 and any other value show neither.
					switch (item.getBadge()) {
						case 0:
							showLoading = true;
							showAlpha = false;
							break;

						case 1:
						case 2:
							showAlpha = false;
							break;

						case 3:
							break;
						default:
							showAlpha = false;
							break;
					}
					coverIcon.setVisibility(showAlpha ? View.VISIBLE : View.INVISIBLE);
					headIcon.setAlpha(showAlpha ? 0.5f : 1f);
					headIcon.setOnClickListener(null);
					loadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);

					// The listener is replaced on each bind and captures this item, so a reused
					// cell deletes its current member.
					deleteIcon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {

							// A network state of 0 blocks removal and shows an error message
							// instead of the dialog.
							if (activity.getMainApp().getNetworkMonitor().getState() != 0) {
								// 打开确认删除提示框
								new CommonDialog.Builder(activity).setCancelType(1)
										.setTitleRes(R.string.remove_out_rtv_conference_conform)
										.setBottomTipRes(R.string.cancel)
										.setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener()
										{
											@Override
											public boolean onClick(CommonDialog dialog)
											{
												ArrayList<String> nameList = new ArrayList<>();
												nameList.add(item.getKey());
												RealTimeVoicePM voicePM = RealTimeVoicePM.forSubCmd(6);
												voicePM.setNameList(nameList);
												voicePM.setMode((byte) 1);
												activity.addTask(voicePM);

												return true;
											}
										}).show();
							} else {
								activity.showMessage(activity.getStringRes(R.string.net_error_can_not_del_mem));
							}
						}
					});
				}
			}

			// Same one-time rule as other adapters: mark dirty, then queue a type 5 info request.
			if(!item.isSelected() && !item.isDirty())
			{
				item.markDirty();
				// 发送请求获取成员信息
				activity.addTask(ObjectInfoMessage.createWithText(5, item.getKey()));
			}
		}

		void toggleSpeakingIcon() {
			// Flips between VISIBLE and GONE; bind itself changes this icon only for the add cell.
			boolean isSpeakingIconVisible = speakingIcon.getVisibility() == View.VISIBLE;
			speakingIcon.setVisibility(isSpeakingIconVisible ? View.GONE : View.VISIBLE);
		}
	}

	public void release() {
		// Clearing handler and activity stops further use; viewHolders is emptied but memberList
		// is kept.
		activity = null;
		handler = null;
		viewHolders.clear();
	}
}
