/*
 * Shows the FriendSpManager's friend HashList in a RecyclerView, one member row per entry, and
 * reads its size and items fresh on each call. A row shows a check icon from onMemberDelete, the
 * head image and the label. For an entry that is neither selected nor dirty, the row also queues a
 * request once: a ProcessPacket request 19 carrying the entry's index when the type is 1, and
 * otherwise an ObjectInfoMessage of type 0. scrollToMember posts a key to a main-looper Handler,
 * which finds the entry's index and rebinds only its on-screen row. The RecyclerView and its
 * LinearLayoutManager are captured at the first inflateItemView, so no refresh happens before a
 * row exists.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.FriendSpManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.BaseViewData;

/**
 * 成员列表加载适配器（RecyclerView）
 *
 */
public class MemberSearchRecyclerAdapter extends ItemClickRecyclerAdapter
{
	private BaseActivity activity;
	private FriendSpManager dataManager;					// 列表数据

	private Handler handler;
	/**
	 * Captured from the parent in the first inflateItemView call; scrollToPosition does nothing
	 * while this is still null.
	 */
	private RecyclerView recyclerView = null;									// 列表视图
	private LinearLayoutManager layoutManager = null;


	// 成员数据
	class MemberViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView checkIcon;
		private ImageView headIcon;
		private TextView nameText;
		private TextView companyText;

		MemberViewHolder(View view)
		{
			super(view);

			checkIcon = view.findViewById(R.id.check);
			headIcon = view.findViewById(R.id.head);
			nameText = view.findViewById(R.id.name);
			companyText = view.findViewById(R.id.tv_company_name);
		}

		void bind(BaseViewData dt)
		{
			if(activity == null)
			{
				return;
			}

			checkIcon.setImageResource(
					dataManager.onMemberDelete(dt.getKey()) ? R.drawable.photo_item_selected :
							R.drawable.photo_item_unselected);

			dt.loadImage(activity, headIcon);

			// This adapter never shows the company line, so every bind hides it.
			companyText.setVisibility(View.GONE);

			nameText.setText(dt.getLabel());

			if(!dt.isSelected() && !dt.isDirty())
			{
				// 标记后发送请求获取成员信息
				dt.markDirty();

				// Type 1 entries are requested by numeric index through request 19; all other
				// types are requested by key.
				if(dt.getType() == 1)
				{
					final ProcessPacket pk = ProcessPacket.createRequestTypeOne(19);

					pk.setParam1(dt.getIndex());

					activity.addTask(pk);
				}
				else
				{
					activity.addTask(ObjectInfoMessage.createWithText(0, dt.getKey()));
				}
			}
		}
	}

	public MemberSearchRecyclerAdapter(BaseActivity activity, FriendSpManager dataManager)
	{
		this.activity = activity;
		this.dataManager = dataManager;

		// Bound to the main looper, so the lookup and rebind run on the UI thread whatever thread
		// calls scrollToMember.
		handler = new Handler(activity.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// 处理消息
				final String key = (String)msg.obj;

				if(TextUtils.isEmpty(key))
				{
					return;
				}

				// 获取成员索引
				final int index = MemberSearchRecyclerAdapter.this.dataManager.getFriendSps().indexOfKey(key);

				// Rejects keys that are not in the friend list (index -1) and indexes past the
				// current item count.
				if(index < 0 || index >= getItemCount())
				{
					return;
				}

				scrollToPosition(index);
			}
		};
	}

	@Override
	@SuppressLint("InflateParams")
	public View inflateItemView(ViewGroup parent, int type)
	{
		if(recyclerView == null)
		{
			// Assumes the parent is a RecyclerView with a LinearLayoutManager; both casts happen
			// only once.
			recyclerView = (RecyclerView)parent;
			layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		}

		return activity.getLayoutInflater().inflate(R.layout.get_name_card_member_item, null);
	}

	@Override
	public int getItemCount()
	{
		return dataManager.getFriendSps().size();
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(View view, int type)
	{
		return new MemberViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position)
	{
		super.onBindViewHolder(h, position);
		((MemberViewHolder)h).bind((BaseViewData)dataManager.getFriendSps().getAt(position));
	}

	// 刷新指定成员的显示
	public void scrollToMember(String key)
	{
		if(handler != null)
		{
			// 发送异步消息
			final Message msg = Message.obtain(null, 0, 0, 0, key);

			// The key travels as msg.obj with what 0; the handler ignores what.
			handler.sendMessage(msg);
		}
	}

	private void scrollToPosition(int index)
	{
		if(recyclerView == null)
		{
			return;
		}

		// 得到相对于当前屏幕显示的第一个索引的位置
		final int childIndex = index - layoutManager.findFirstVisibleItemPosition();

		// Example: index 12 with first visible 10 gives child 2. A row above the screen gives a
		// negative value and is skipped.
		if(childIndex < 0)
		{
			return;
		}

		// A row below the screen is past the child count, so getChildAt returns null and nothing
		// is rebound.
		final View view = recyclerView.getChildAt(childIndex);
		if(view == null)
		{
			return;
		}

		// Rebinds the visible row in place from the latest data, without scrolling or notifying
		// the adapter.
		final MemberViewHolder vh = (MemberViewHolder)recyclerView.getChildViewHolder(view);
		final BaseViewData data = (BaseViewData)dataManager.getFriendSps().getAt(index);
		if(vh != null && data != null)
		{
			vh.bind(data);
		}
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}
}
