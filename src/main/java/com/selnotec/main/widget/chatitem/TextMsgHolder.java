/*
 * Renders a text message bubble and handles taps on its spans. bind picks a background from the
 * view type, message state and file type, and sets the session font size. renderContent then
 * builds the spanned text: long text collapses to a preview with a check-all link, the display
 * mode can swap in recall, tip or snap text, and SMS messages get read icons or mention
 * replacements. After rendering, bind sets minimum width and gravity. ClickMovementMethod turns
 * short taps into span clicks and a held URL into an option menu after 450 ms, reading the mMsg
 * that bind keeps current.
 */
package com.selnotec.main.widget.chatitem;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.SpanData.ListSpanData;
import com.selnotec.main.chatMsg.segment.MentionParser;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.chatMsg.span.ColorClickSpan;
import com.selnotec.main.chatMsg.span.UrlClickSpan;
import com.selnotec.main.misc.ChatParams;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.processPM.MessageAckPacket;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.CCPatchedTextView;
import com.selnotec.main.widget.CenteredImageSpan;

public class TextMsgHolder extends MsgItemHolder
{
	private TextView mCheckAllView;
	private View mCutLine;
	/**
	 * Last bound message; the check-all click, the span touch handling and shouldCollapse all read
	 * it.
	 */
	private ChatMsgViewData mMsg = null;
	private ChatMsgAdapter mAdapter = null;
	private CCPatchedTextView mTextView = null;

	private OnClickListener mClickListener = null;

	/**
	 * Collapse threshold. shouldCollapse overwrites it from the message on every check, so the
	 * constructor value only matters until the first render.
	 */
	private int mMaxLength = 400;
	/**
	 * Item width from user data, or 400 without it. It is passed to the message as the default for
	 * its length limit and used as the span-length limit in shouldCollapse.
	 */
	private final int mFallbackLength;
	private boolean mLenLimitOn = true;     // 是否需要进行字符长度限制

	/**
	 * Fixed per holder. 0 and 1 cap the width at two thirds of the screen and use the rec or send
	 * backgrounds, 2 fills the parent width, and 3 is centred with smaller white text.
	 */
	private int mViewType = -1;
	/**
	 * 0 shows the message text; 1, 2 and 3 make renderContent replace it with the recall text, a
	 * list-span tip or the snap text.
	 */
	private int mDisplayMode = 0;

	public TextMsgHolder(BaseActivity activity, ChatMsgAdapter parent, View convertView, int viewType)
	{
		super(activity, convertView, 0);
		mViewType = viewType;

		if (activity.getMainApp().getUserViewData() != null)
		{
			mLenLimitOn = activity.getMainApp().getUserViewData().isLenLimitOn();
			mMaxLength = activity.getMainApp().getUserViewData().getItemWidth();
			mFallbackLength = activity.getMainApp().getUserViewData().getItemWidth();
		}
		else
		{
			mFallbackLength = 400;
		}

		mAdapter = parent;
		initViews();
		initListeners();
	}

	private void initViews()
	{
		mCutLine = rootView.findViewById(R.id.vCutLine);

		mTextView = (CCPatchedTextView) rootView.findViewById(R.id.tv_text);
		mCheckAllView = (TextView) rootView.findViewById(R.id.tvCheckAllMessage);

		// 自定义movementMethod，处理链接的点击与长按
		mTextView.setMovementMethod(new ClickMovementMethod());
		// A transparent highlight hides the selection that ClickMovementMethod sets over a pressed
		// span.
		mTextView.setHighlightColor(Color.TRANSPARENT);

		if (VersionUtil.getSdkVersion() < 21)
		{
			// Below API 21 the text gets 0.5 px of extra line spacing, with the multiplier left at
			// 1.0.
			mTextView.setLineSpacing(0.5f, 1.0f);
		}

		if (mViewType == 1 || mViewType == 0)
		{
			// 收 ，发
			mTextView.setMaxWidth(ScreenInfo.getScreenWidth() * 2 / 3);
			mTextView.setMinWidth(0);
			mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		if (mViewType == 2)
		{
			// 自适应
			ViewGroup.LayoutParams params = mTextView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mTextView.setLayoutParams(params);
		}

		mAdapter.bindClickView(this);
	}

	private void initListeners()
	{
		mCheckAllView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The value passed is the sender's name (not his display text, the digit id a
				// person's details bring), looked up at click time from the message currently bound.
				String comUserId = activity.getMainApp().getChatMessageManager().getDisplayNameWithFlags(activity, mMsg.getSenderUid(), true, false);
				String msgId = mMsg.getMsgId();
				ActivitySwitcher.switchToLongChat(activity, comUserId, msgId);
			}
		});

		// Forwards taps to the listener installed by setClickListener; with none set, the tap is
		// dropped.
		mTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (null != mClickListener)
				{
					mClickListener.onClick(mTextView);
				}
			}
		});
	}

	public void setVisible(boolean isVisible)
	{
		rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bind(ChatMsgViewData viewData)
	{
		// A null message leaves the previous content and mMsg in place.
		if (viewData == null)
			return;
		mMsg = viewData;

		int resId = 0;
		switch (mViewType)
		{
		case 0:
			// 收
			if (mMsg.getState() == 7)
				if (mMsg.getFileType() == 6 ||
						mMsg.getFileType() == 14 ||
						mMsg.getFileType() == 19)
					resId = R.drawable.cc_msg_item_bg_rec_rtv_suc;
				else
					resId = R.drawable.cc_msg_item_bg_rec_rtv_fail;
			else
			{
				if (mMsg.isFullCover())
					resId = R.drawable.cc_msg_item_fullcover_bg_rec;
				else
					resId = R.drawable.cc_msg_item_bg_rec;
			}
			break;
		case 1:
			// 发
			if (mMsg.getState() == 7)
				resId = R.drawable.cc_msg_item_bg_send_rtv;
			else
			{
				if (mMsg.isFullCover())
					resId = R.drawable.cc_msg_item_fullcover_bg_send;
				else
					resId = R.drawable.cc_msg_item_bg_send;
			}
			break;
		case 2:
			resId = R.drawable.cc_msg_item_bg_no_header;
			break;
		case 3:
			resId = R.drawable.cc_msg_no_header_time_bg;
			break;
		default:
			break;
		}

		// resId stays 0 for unknown view types, which removes the background.
		rootView.setBackgroundResource(resId);

		if (mMsg.needsRoleUpdate())
		{
			// Only when the message asks for a role update, each of its roles is registered with
			// the chat manager under the message id.
			for (int iRole : mMsg.getRoles())
			{
				activity.getMainApp().getChatMessageManager().addRole(viewData.getMsgId(), iRole);
			}
		}

		float fontSize = ChatParams.getFontSize(mAdapter.getSessionId());
		if (mViewType == 3)
		{
			// Type 3 text is 2 units smaller than the session size. The white colour is set only
			// here, and since mViewType never changes, no other type reaches this view.
			fontSize -= 2.0f;
			mTextView.setTextColor(activity.getColorRes(R.color.white));
		}
		mTextView.setTextSize(fontSize);

		renderContent(viewData);

		// 让自己发出的短信长度自适应
		String estimateMinWidth = viewData.getEstimateMinWidth();
		if (mMsg.isAutoWidth() && !TextUtils.isEmpty(estimateMinWidth))
		{
			// The estimate is parsed from the digits before the first two-quote marker, so "12''…"
			// gives 12, and the value must contain that marker. In every other case the minimum is
			// reset to 0, so a recycled view drops a width set for an earlier message.
			mTextView.setMinWidth(computeMinWidth(Integer.valueOf(estimateMinWidth.substring(0, estimateMinWidth.indexOf("''")))));
		}
		else
		{
			mTextView.setMinWidth(0);
		}


		// Each branch sets gravity, so a recycled view never keeps an earlier alignment; right
		// alignment applies only to auto-width messages of view type 1.
		if (mMsg.isAutoWidth() && mViewType == 1)
		{
			mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		else if (mViewType == 3) // 居中显示
		{
			mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		else
		{
			mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	private SpannableString buildPreview(ChatMsgViewData viewData, String contentText)
	{
		// Uses mMaxLength as last set by shouldCollapse, so it must be called after that check.
		SpannableString preview = viewData.buildEditedText(activity.getString(R.string.open_message_text),
				contentText, mMaxLength, mFallbackLength);

		return preview;
	}

	private void renderContent(ChatMsgViewData viewData)
	{
		SpannableString text = viewData.buildSpannedText(false);
		// Collapsing swaps in the preview and shows the cut line and check-all link. The
		// display-mode switch below can still replace the text, while these views keep the
		// visibility chosen here.
		if (shouldCollapse(text, viewData))
		{
			text = buildPreview(viewData, null);
			mCutLine.setVisibility(View.VISIBLE);
			mCheckAllView.setVisibility(View.VISIBLE);
		}
		else
		{
			mCutLine.setVisibility(View.GONE);
			mCheckAllView.setVisibility(View.GONE);
		}

		switch (mDisplayMode)
		{
		case 1:
			text = viewData.getRecallText(activity);
			break;
		case 2:

			String tip = "";
			// Only the first list span drives the tip. Without one, or with a sub id not handled
			// below, the text becomes empty.
			ListSpanData listSpanData = viewData.findFirstISpan();
			if (listSpanData != null)
			{
				int sourceId;
				String sourceName;
				switch (listSpanData.getSubId())
				{
				case 1:
					// 加群失败
					if (listSpanData.getTypeId() == 2)
					{
						tip = String.format(activity.getStringRes(R.string.you_already_add_to_disgroup),
								joinNames(listSpanData.getCodes(), listSpanData.getLabels()));
					}
					break;
				case 3:
					// 修改讨论组标题
					sourceId = listSpanData.getFlags();
					sourceName = listSpanData.getTitleText();
					if (TextUtils.isEmpty(sourceName))
					{
						sourceName = getUserName(sourceId);
					}
					tip += sourceName;
					if (listSpanData.getTypeId() == 2)
					{
						tip += activity.getStringRes(R.string.modify_disgroup_title);
					}

					// The tip reads: name, then the type-2 wording if any, then the description in
					// quotes.
					tip += ("“" + listSpanData.getDesc() + "”");
					break;
				case 2:
					// 邀请加入讨论组
					sourceId = listSpanData.getFlags();
					sourceName = listSpanData.getTitleText();
					if (TextUtils.isEmpty(sourceName))
					{
						sourceName = getUserName(sourceId);
					}
					tip += sourceName + activity.getStringRes(R.string.add) + joinNames(listSpanData.getCodes(), listSpanData.getLabels());

					if (listSpanData.getTypeId() == 2)
					{
						tip += activity.getStringRes(R.string.joined_to_disgroup);
					}
					break;
				case 4:
					// 退出讨论组
					tip += joinNames(listSpanData.getCodes(), listSpanData.getLabels());
					if (listSpanData.getTypeId() == 2)
					{
						tip += activity.getStringRes(R.string.exited_disgroup);
					}
					break;
				}
			}

			text = new SpannableString(tip);
			break;

		case 3:
			text = viewData.getSnapChatText();
		}

		// For SMS messages, single chats turn every mention tag into a read-state icon, while
		// multi chats replace the tag in the plain text.
		if (mMsg.isSmsMsg())
		{
			if (!activity.getMainApp().getChatMessageManager().isMultiChat())
			{
				String emailText = text.toString();
				int indexFrom = emailText.indexOf(MentionParser.ALL_MENTION_TAG);

				// One drawable, sized to its intrinsic bounds, is shared by every icon span in
				// this text.
				int resid = mMsg.isRead() ? R.drawable.ic_confirmed : R.drawable.ic_unconfirm;
				Drawable spanDrawable = activity.getDrawableRes(resid);
				spanDrawable.setBounds(0, 0, spanDrawable.getIntrinsicWidth(), spanDrawable.getIntrinsicHeight());

				// Finds each tag occurrence in the String copy and spans it, and the length check
				// keeps each span end inside the text. With a 3-character tag at 0 and 10, spans
				// cover 0–3 and 10–13, and the search resumes at 13.
				while (indexFrom != -1 && indexFrom + MentionParser.ALL_MENTION_TAG.length() <= text.length())
				{
					text.setSpan(new CenteredImageSpan(spanDrawable, activity, mMsg.getSenderUid(), mMsg.getMsgSeq()),
							indexFrom, indexFrom + MentionParser.ALL_MENTION_TAG.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					indexFrom = emailText.indexOf(MentionParser.ALL_MENTION_TAG,
							indexFrom + MentionParser.ALL_MENTION_TAG.length());
				}
			}
			else
			{
				String allStr = mMsg.getPlainText();
				String replaceStr = mMsg.getMentionReplacement();
				// The tag is used as a regex pattern, and quoteReplacement keeps any $ and \ in
				// the replacement literal.
				String resultStr = allStr.replaceAll(MentionParser.ALL_MENTION_TAG, Matcher.quoteReplacement(replaceStr));
				// The difference between the replacement and tag lengths goes to
				// buildTextWithSpans; a 5-character replacement for a 3-character tag gives 2.
				int selectionEnd = replaceStr.length() - MentionParser.ALL_MENTION_TAG.length();
				text = mMsg.buildTextWithSpans(resultStr, selectionEnd);

				// The collapse check runs again because the replaced text has a different length,
				// and any preview is built from the replaced string.
				if (shouldCollapse(text, viewData))
				{
					text = buildPreview(viewData, resultStr);
					mCutLine.setVisibility(View.VISIBLE);
					mCheckAllView.setVisibility(View.VISIBLE);
				}
				else
				{
					mCutLine.setVisibility(View.GONE);
					mCheckAllView.setVisibility(View.GONE);
				}
			}

		}

		mTextView.setText(text);
	}

	private boolean shouldCollapse(SpannableString renderText, ChatMsgViewData viewData)
	{
		// With the limit off nothing collapses, and mMaxLength is left as it was.
		if (!mLenLimitOn)
		{
			return false;
		}
		// Refreshing mMaxLength here is what buildPreview relies on.
		mMaxLength = viewData.getMaxLength(mFallbackLength);
		// Collapses when the text is over the limit and the long text is not both loaded and
		// shown, or whenever some span is longer than mFallbackLength. With a 400 limit, 450
		// unloaded characters collapse; once loaded and shown they do not, unless a long span
		// remains.
		return (renderText != null && renderText.length() > mMaxLength
				&& (!mMsg.isLongTextLoaded() || !mMsg.isLongTextShown()))
				|| mMsg.hasSpanLongerThan(mFallbackLength);
	}

	/**
	 * 将ids指定的人员显示名用逗号拼接起来，姓名优先取userNames中指定的。
	 * userNames中某个值为空时，则按ID查询显示名。
	 *
	 * @param ids       需要进行拼接的用户ID集合
	 * @param userNames ID指定的人员姓名集合
	 * @return 返回的拼接的结果
	 */
	private String joinNames(int[] ids, String[] userNames)
	{
		StringBuilder sb = new StringBuilder();
		// Null arrays, no ids, or arrays of different lengths give an empty string.
		if (ids == null || userNames == null
				|| ids.length <= 0 || ids.length != userNames.length)
		{
			return sb.toString();
		}
		final String comma = activity.getStringRes(R.string.comma);
		final int lastIndex = ids.length - 1;
		int i = 0;
		String userName;
		// Every name but the last gets a trailing comma, and an empty name falls back to a lookup
		// by id. ids {5, 7} with names {"Ann", ""} give "Ann", the comma, then the name found for
		// 7.
		while (i < lastIndex)
		{
			userName = userNames[i];
			if (TextUtils.isEmpty(userName))
			{
				userName = getUserName(ids[i]);
			}
			sb.append(userName).append(comma);
			i++;
		}
		userName = userNames[lastIndex];
		sb.append(TextUtils.isEmpty(userName) ? getUserName(ids[lastIndex]) : userName);

		return sb.toString();
	}

	private String getUserName(int id)
	{
		return activity.getMainApp().getChatMessageManager().getDisplayNameWithFlags(activity, id, false, true);
	}

	public void setDisplayMode(int displayMode)
	{
		mDisplayMode = displayMode;
	}

	public TextView getTextView()
	{
		return mTextView;
	}

	public ChatMsgViewData getMsg()
	{
		return mMsg;
	}

	public void setClickListener(OnClickListener mClickListener)
	{
		this.mClickListener = mClickListener;
	}

	/**
	 * Replaces LinkMovementMethod for the text view. It handles press, release and cancel over
	 * clickable spans itself and passes everything else to the parent.
	 */
	public class ClickMovementMethod extends LinkMovementMethod
	{
		/**
		 * Built without a Looper argument, so it posts to the Looper of the thread that creates
		 * the holder.
		 */
		private Handler handler = new Handler();
		/**
		 * Time of the last press on a clickable span; a release within 450 ms of it counts as a
		 * click.
		 */
		private long backTime;
		private Runnable runnable;

		@Override
		public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event)
		{
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_CANCEL)
			{

				/*
				 * 获取事件中触摸屏上某个点的位置信息（相对于父view）
				 */
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				// Turns view coordinates into layout coordinates by removing padding and adding
				// scroll before the character offset is looked up.
				int newx = x - widget.getTotalPaddingLeft();
				int newy = y - widget.getTotalPaddingTop();
				newx += widget.getScrollX();
				newy += widget.getScrollY();

				Layout layout = widget.getLayout();
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(newy), newx);

				/*
				 * 得到某一范围的span
				 */
				final ClickableSpan[] clickSpans = buffer.getSpans(off, off, ClickableSpan.class);
				// Icon spans only matter when a ClickableSpan sits at the same offset; with no
				// clickable span the touch goes to the parent.
				CenteredImageSpan[] ics = buffer.getSpans(off, off, CenteredImageSpan.class);

				if (clickSpans.length == 0)
				{
					Selection.removeSelection(buffer);
					return super.onTouchEvent(widget, buffer, event);
				}

				// On an icon, a release confirms the message through the span if it is still
				// unread, and a press highlights the icon; both are consumed and no click fires.
				if (ics.length != 0)
				{
					if (action == MotionEvent.ACTION_UP)
					{
						if (!mMsg.isRead())
						{  // 如果没有确认的话，再去确认
							ics[0].sendToProcess();
						}
					}
					else if (action == MotionEvent.ACTION_DOWN)
					{
						Selection.setSelection(buffer, buffer.getSpanStart(ics[0]),
								buffer.getSpanEnd(ics[0]));
					}

					return true;
				}

				switch (action)
				{

				case MotionEvent.ACTION_DOWN:
					Selection.setSelection(buffer, buffer.getSpanStart(clickSpans[0]),
							buffer.getSpanEnd(clickSpans[0]));
					backTime = System.currentTimeMillis();
					// For URL spans, a press schedules the option menu 450 ms later and blocks the
					// view's own long click until the menu fires or the press ends.
					if (clickSpans[0] instanceof UrlClickSpan)
					{
						widget.setLongClickable(false);
						runnable = new Runnable()
						{

							@Override
							public void run()
							{
								if (activity instanceof ChatActivity)
								{
									ChatView chatView = ((ChatActivity) activity).getChatView();
									if (null != chatView)
									{
										chatView.showOptionMenu(mMsg, ((UrlClickSpan) clickSpans[0]).getUrl());
									}
								}
								widget.setLongClickable(true);
							}
						};
						handler.postDelayed(runnable, 450L);
					}

					break;

				case MotionEvent.ACTION_UP:
					widget.setLongClickable(true);
					long currTime = System.currentTimeMillis();
					// A release within 450 ms cancels the pending menu and fires the click: at 300
					// ms it clicks, while at 500 ms the menu has already shown and no click fires.
					if (currTime - backTime < 450L)
					{
						handler.removeCallbacks(runnable);

						clickSpans[0].onClick(widget);

						/*
						 * 修改讨论组名称
						 */
						if (clickSpans[0] instanceof ColorClickSpan &&
								activity.getMainApp().getChatMessageManager().isMultiChat() && mMsg.isSmsMsg())
						{
							// In a multi chat, tapping a ColorClickSpan in an SMS also opens the
							// disgroup-name screen, keyed by the user's own hash key and the
							// message sequence.
							String userId = ChatTarget.makeHashKey(0, activity.getMainApp().getUserViewData().getIndex());
							ActivitySwitcher.switchToModifyDisgroupName(activity, userId, String.valueOf(mMsg.getMsgSeq()));
						}

						/*
						 * 确认短讯
						 */
						if (clickSpans[0] instanceof ColorClickSpan &&
								!activity.getMainApp().getChatMessageManager().isMultiChat() && mMsg.isSmsMsg() && !mMsg.isRead())
						{
							// In a single chat, an unread SMS gets one acknowledgement packet
							// holding the sender, sequence and the user's own hash key at slot 0,
							// queued on the activity.
							MessageAckPacket packet = MessageAckPacket.create(0);

							String userId = ChatTarget.makeHashKey(0, activity.getMainApp().getUserViewData().getIndex());

							packet.setSendId(0, mMsg.getSenderUid());
							packet.setChatSeq(0, mMsg.getMsgSeq()
							);
							packet.setHashKeyAt(0, userId);

							activity.addTask(packet);
						}
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					widget.setLongClickable(true);
					long currTime2 = System.currentTimeMillis();
					// A cancel inside the window drops the pending menu; after the window, the
					// menu has already shown.
					if (currTime2 - backTime < 450L)
					{
						handler.removeCallbacks(runnable);
					}
					break;
				default:
					break;
				}

				return true;
			}
			// Moves and other actions go straight to LinkMovementMethod.
			return super.onTouchEvent(widget, buffer, event);
		}
	}

	/**
	 * 根据预估文字数量，计算最小宽度
	 *
	 * @param estimateLength 文本长度
	 * @return 最小宽度
	 */
	private int computeMinWidth(int estimateLength){
		int minWidth = 0;

		float screenWidth = ScreenInfo.getScreenWidth();
		float dpWidth = ScreenInfo.pxToDp(0.0f, activity);
		float maxWidth = screenWidth * 0.5f - dpWidth;
		float minValue = screenWidth * 0.25f;

		if(estimateLength<1){
			estimateLength = 1;
		}
		else if(estimateLength>60){
			estimateLength = 60;
		}
		// Lengths are clamped to 1..60 and mapped linearly from a quarter of the screen at 1 to
		// half the screen, less the converted offset d, at 60. On a 1080 px screen, 1 gives 270,
		// 60 gives 540 − d, and 0 or 100 are first clamped to 1 and 60.
		minWidth = (int)(minValue + (maxWidth - minValue)*(estimateLength - 1)/59.0f);
		return minWidth;
	}
}
