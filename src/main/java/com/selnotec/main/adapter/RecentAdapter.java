/*
 * Renders the recent-session list, where each row shows an avatar, name, unread badge, hint icons,
 * the last message or a draft snippet, and a time, all taken from TimeLabel items held by
 * RecentManager. It extends HeaderFooterAdapter, so bindDataViewHolder receives positions already
 * adjusted for the header. Each RecentViewHolder subscribes to change events of the BaseViewData
 * behind its current item and rebinds when that entry changes. When a recycled holder is bound to
 * a different entry, the subscription moves with it. Binding also queues an ObjectInfoMessage task
 * for entries that are neither hidden nor locked.
 */
package com.selnotec.main.adapter;

import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.segment.MentionParser;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.objmgr.list.RecentManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.MsgHintUtil;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.widget.emoticon.EmoticonTextView;

public class RecentAdapter extends HeaderFooterAdapter
{
	private BaseActivity activity;
	private LayoutInflater inflater;
	private RecentManager recentSource;

	/**
	 * When this flag is set, refreshIfPending runs one full refresh and then clears it.
	 */
	private boolean pendingRefresh = false;

	public RecentAdapter(BaseActivity activity, RecentManager source)
	{
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.recentSource = source;
	}

	@Override
	public int getDataCount()
	{
		return recentSource.getCount();
	}

	/**
	 * Colours characters from start (inclusive) to end (exclusive) red. The exclusive-inclusive
	 * flag means any text later inserted at the end would also turn red.
	 */
	private SpannableStringBuilder highlightRange(String source, int start, int end)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(source);
		ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		return ssb;
	}

	@Override
	public long getDataItemId(int position)
	{
		// Ids are plain positions; getItemId in the base class adds the header count to them.
		return position;
	}

	@Override
	public View inflateItemView(ViewGroup parent, int viewType)
	{
		return inflater.inflate(R.layout.recently_item, parent, false);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(View view, int viewType)
	{
		return new RecentViewHolder(view);
	}

	@Override
	public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		((RecentViewHolder)holder).bindSession(recentSource.getItem(position));
	}

	public void refreshIfPending()
	{
		if (this.pendingRefresh)
		{
			notifyDataSetChanged();
			this.pendingRefresh = false;
		}
	}

	public class RecentViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * The entry this holder currently listens to; it is compared by reference to decide
		 * whether the listener has to move.
		 */
		private BaseViewData sessionBinding;

		private RelativeLayout rootLayout;
		private ImageView headView;
		private TextView nameView;
		private TextView officialLogoView;
		private ImageView topView;
		private TextView someoneAtMeView;
		private TextView unreadNumView;
		private ImageView newMsgHintView;
		private ImageView msgHintFlagView;
		private ImageView msgNotSendFinishView;
		private TextView lastTimeView;
		private EmoticonTextView lastChatView;
		private TextView draftHintView;
		private TextView groupUnreadView;

		private BaseViewData.ChangeListener bindListener;

		RecentViewHolder(View itemView)
		{
			super(itemView);

			rootLayout = (RelativeLayout)itemView.findViewById(R.id.rec_show);
			headView = (ImageView)itemView.findViewById(R.id.head);
			nameView = (TextView)itemView.findViewById(R.id.name);
			officialLogoView = (TextView)itemView.findViewById(R.id.tv_official_logo);
			topView = (ImageView) itemView.findViewById(R.id.iv_top);
			someoneAtMeView = (TextView) itemView.findViewById(R.id.someone_at_me);
			unreadNumView = (TextView) itemView.findViewById(R.id.not_read_num);
			newMsgHintView = (ImageView) itemView.findViewById(R.id.iv_new_msg_hint);
			msgHintFlagView = (ImageView) itemView.findViewById(R.id.iv_msg_hint_flag);
			msgNotSendFinishView = (ImageView) itemView.findViewById(R.id.msg_not_send_finish);
			lastTimeView = (TextView) itemView.findViewById(R.id.last_time);
			lastChatView = (EmoticonTextView) itemView.findViewById(R.id.last_chat);
			draftHintView = (TextView) itemView.findViewById(R.id.tv_draft_hint);
			groupUnreadView = (TextView) itemView.findViewById(R.id.tv_not_read_num);

			// The listener looks the changed id up again in the manager because the item's
			// position may have changed; ids that are no longer listed are ignored.
			bindListener = new BaseViewData.ChangeListener()
			{
				@Override
				public void onChanged(String changedId, BaseViewData ignored)
				{
					if (recentSource.indexOf(changedId) < 0)
					{
						return;
					}

					TimeLabel session = recentSource.getItem(recentSource.indexOf(changedId));
					bindSession(session);
				}
			};
		}

		void bindSession(TimeLabel sessionItem)
		{
            // When the same entry is rebound, the one existing subscription is kept. A different
            // entry first drops the old subscription, so a recycled holder does not repaint for a
            // row it no longer shows.
            if (sessionBinding != sessionItem.getEntry())
            {
                if (sessionBinding != null)
                {
                    sessionBinding.removeListener(bindListener);
                }

				sessionBinding = sessionItem.getEntry();
                sessionBinding.addListener(activity, bindListener);
            }

			RoundedBitmapDrawable roundedBitmapDrawable = null;

			// type 5 shows the portal image instead of the loaded head
			if (sessionItem.getEntryCount() == 5)
			{
				roundedBitmapDrawable = activity.getMainApp().getImageEngine().toRounded(
						activity, activity.getResources().getDrawable(R.drawable.protal));
			}

			// For any other entry type the drawable stays null, and the item loads its own image
			// into the head view.
			if (roundedBitmapDrawable != null)
			{
				headView.setImageDrawable(roundedBitmapDrawable);
			}
			else
			{
				sessionItem.loadImage(activity, headView);
			}

			String name = sessionItem.getEntryPath();
			// An empty name falls back to the loading text, or to the disgroup text when the entry
			// rank is 2.
			if (TextUtils.isEmpty(name))
			{
				if (sessionItem.getEntryRank() != 2)
				{
					name = activity.getStringRes(R.string.loading);
				}
				else
				{
					name = activity.getStringRes(R.string.disgroup);
				}
			}

			final int screenWidth = ScreenInfo.getScreenWidth();

			if (activity.getMainApp().isOfficialAccount(sessionItem.getEntryCount()))
			{
				// Official accounts get a narrower name cap, 4/9 of the screen instead of 1/2, to
				// leave room for the logo; on a 1080 px screen that is 480 px instead of 540 px.
				nameView.setMaxWidth(4*screenWidth/9);
				if (!TextUtils.isEmpty(name))
				{
					officialLogoView.setVisibility(View.VISIBLE);
				}
				else
				{
					officialLogoView.setVisibility(View.GONE);
				}
			}
			else
			{
				nameView.setMaxWidth(screenWidth/2);
				officialLogoView.setVisibility(View.GONE);
			}

			nameView.setText(name);

			topView.setVisibility(sessionItem.hasUnread() ? View.VISIBLE : View.GONE);

			// Unread sessions get the alternate background so they stand out in the list.
			if (sessionItem.hasUnread())
			{
				rootLayout.setBackgroundResource(R.drawable.cc_layout_bg_white_2);
				topView.setVisibility(View.VISIBLE);
			}
			else
			{
				rootLayout.setBackgroundResource(R.drawable.cc_layout_bg_white);
				topView.setVisibility(View.GONE);
			}

			int viewType = sessionItem.getLastMessageRank();
			int unreadCount = sessionItem.getDayCategory();

			// Type 4 rows show a hint icon plus a formatted count in groupUnreadView, while other
			// types show the bare count in unreadNumView. Counts above 99 are shown as 99+; for
			// example, 150 gives "99+" and 42 gives "42".
			if (viewType == 4)
			{
				newMsgHintView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
				// INVISIBLE rather than GONE keeps the badge's space reserved, so the row layout
				// does not shift.
				unreadNumView.setVisibility(View.INVISIBLE);

				if (unreadCount > 0)
				{
					groupUnreadView.setVisibility(View.VISIBLE);

					String countText;
					if (unreadCount > 99)
					{
						countText = String.format(activity.getStringRes(R.string.n_num), "99+");
					}
					else
					{
						countText = String.format(activity.getStringRes(R.string.n_num), String.valueOf(unreadCount));
					}
					groupUnreadView.setText(countText);
				}
				else
				{
					groupUnreadView.setVisibility(View.GONE);
				}
			}
			else
			{
				newMsgHintView.setVisibility(View.INVISIBLE);
				groupUnreadView.setVisibility(View.GONE);

				if (unreadCount > 0)
				{
					unreadNumView.setVisibility(View.VISIBLE);

					String countText;
					if (unreadCount > 99)
					{
						countText = "99+";
					}
					else
					{
						countText = String.valueOf(unreadCount);
					}
					unreadNumView.setText(countText);
				}
				else
				{
					unreadNumView.setVisibility(View.INVISIBLE);
				}
			}

			// The failed-send icon appears only when the icon res is 1 and no summary text is
			// present.
			boolean markFailure = sessionItem.getIconRes() == 1 && !sessionItem.hasSummaryText();
			msgNotSendFinishView.setVisibility(markFailure ? View.VISIBLE : View.GONE);

			// View type 1 forces the shield icon; otherwise the icon is chosen from the
			// last-message rank.
			if (sessionItem.getViewType() == 1)
			{
				msgHintFlagView.setImageResource(R.drawable.msg_hint_shield);
			}
			else
			{
				msgHintFlagView.setImageResource(MsgHintUtil.getHintIcon(viewType));
			}

			someoneAtMeView.setVisibility(sessionItem.getBadgeCount() > 0 ?
					View.VISIBLE : View.GONE);

			lastTimeView.setText(sessionItem.getTimeText());
			draftHintView.setVisibility(sessionItem.hasSummaryText() ? View.VISIBLE : View.GONE);

			if (sessionItem.hasSummaryText())
			{
				String snippet = sessionItem.getSummaryText();
				if (snippet == null) snippet = "";

				// Whichever time is later wins: if getTime is after getLastTime, the time label is
				// shown instead of the time text.
				if (sessionItem.getTime() > sessionItem.getLastTime())
				{
					lastTimeView.setText(sessionItem.getTimeLabel());
				}
				else
				{
					lastTimeView.setText(sessionItem.getTimeText());
				}

				lastChatView.setText(snippet);
			}
			else
			{
				String content = sessionItem.getGroupName();
				if (TextUtils.isEmpty(content))
				{
					if (sessionItem.isPinned())
					{
						content = activity.getStringRes(R.string.no_msg_right_now);
					}
					else
					{
						content = "";
					}
				}

				if (sessionItem.getIconRes() == 3 && !sessionItem.hasSummaryText())
				{
					// The notice is two spaces, "!", two spaces and then the content, so
					// highlightRange(notice, 2, 3) colours only the "!" at index 2.
					String notice = "  !  " + content;
					lastChatView.setText(highlightRange(notice, 2, 3));
				}
				else if (content.contains(MentionParser.ALL_MENTION_TAG))
				{
					// replaceAll treats the mention tag as a regular-expression pattern and strips
					// every match.
					String clean = content.replaceAll(MentionParser.ALL_MENTION_TAG, "");
					lastChatView.setText(clean);
				}
				else
				{
					lastChatView.setText(content);
				}

				lastTimeView.setText(sessionItem.getTimeText());
			}

			// Entries that are hidden or locked are neither refreshed nor requested; every other
			// entry is refreshed and queues an info request on each bind.
			if (!sessionItem.isEntryHidden() && !sessionItem.isEntryLocked())
			{
				sessionItem.refreshEntry();
				activity.addTask(
						ObjectInfoMessage.createWithText(0, sessionItem.getEntryName()));
			}
		}
	}
}
