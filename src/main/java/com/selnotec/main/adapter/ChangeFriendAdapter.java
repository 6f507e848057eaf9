/*
 * Adapts a ChangeFriendSpManager list into ListView rows, each showing a label, a check icon and a
 * progress spinner. getCount and getItem pass straight through to the manager. getView inflates or
 * recycles a row and hands the item to a FriendItemHolder, which sets the text and toggles the two
 * indicators. initInflater must run before the first getView, because the inflater starts out
 * null.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.ChangeFriendSpManager;
import com.selnotec.main.viewData.ScheduleViewData;

public class ChangeFriendAdapter extends BaseAdapter
{
	private ChangeFriendSpManager source;
	/**
	 * Stays null until initInflater runs, and getView uses it whenever it has no recycled view to
	 * reuse.
	 */
	private LayoutInflater inflater = null;

	public ChangeFriendAdapter(ChangeFriendSpManager source)
	{
		this.source = source;
	}

	public void initInflater(BaseActivity activity)
	{
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount()
	{
		return this.source.getItemCount();
	}

	@Override
	public Object getItem(int position)
	{
		return this.source.getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FriendItemHolder holder;
		// Each recycled row carries its holder in the tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null)
		{
			// The row is inflated with a null parent, so layout params on the item's XML root are
			// not applied.
			convertView = inflater.inflate(R.layout.change_friend_sp_item, null);
			holder = new FriendItemHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FriendItemHolder) convertView.getTag();
		}

		ScheduleViewData sp = this.source.getItemAt(position);
		holder.bindFriend(sp);

		return convertView;
	}

	public class FriendItemHolder
	{
		ProgressBar sendingView;
		TextView nameView;
		ImageView checkView;

		FriendItemHolder(View itemView)
		{
			nameView = (TextView) itemView.findViewById(R.id.tv_sp_name);
			checkView = (ImageView) itemView.findViewById(R.id.iv_checkbox);
			sendingView = (ProgressBar) itemView.findViewById(R.id.pb_sending);
		}

		void bindFriend(ScheduleViewData board)
		{
			String name = board.getLabel();
			nameView.setText(name);

			// Both indicators are set on every bind because a recycled row still carries the
			// previous item's visibility.
			if (board.isEnabled())
			{
				checkView.setVisibility(View.VISIBLE);
			}
			else
			{
				checkView.setVisibility(View.GONE);
			}

			if (board.isExpanded())
			{
				sendingView.setVisibility(View.VISIBLE);
			}
			else
			{
				sendingView.setVisibility(View.GONE);
			}
		}
	}
}
