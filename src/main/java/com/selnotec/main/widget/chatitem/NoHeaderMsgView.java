/*
 * Renders chat rows that have no sender header, such as system notices, office-assistant items and
 * a few text variants. The constructor finds four sub-holders inside the row once. renderContent
 * then picks one of them by message type, hides the other three, sets the text holder's display
 * mode and binds the message to the chosen holder. setVisible shows or hides the whole container.
 * The nested formatter picks a date pattern for a timestamp by comparing it with the current time.
 */
package com.selnotec.main.widget.chatitem;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.viewData.ChatMsgViewData;

public class NoHeaderMsgView extends MsgViewHolder {

	/**用于显示的容器*/
	private RelativeLayout headerLayout = null;
	/**用于显示的控件*/
	private TextView timeView = null;
	/**用于显示的item*/
	private TextMsgHolder textItem = null;
	/**
	 * Holder for type 8 rows; its visibility goes through setLayoutVisible, not setVisible.
	 */
	private MsgItemSysNoticeLayout sysNoticeItem = null;
	/**
	 * Holder for type 11 rows; unlike the others it is built without the adapter.
	 */
	private MsgItemOfficeAssistantLayout assistantItem = null;
	/**
	 * Holder for type 13 rows, shown through setLayoutVisible.
	 */
	private MsgItemOADefineLayout assistantDefineItem = null;

	public NoHeaderMsgView(BaseActivity activity, ChatMsgAdapter adapter, View v) {
		super(activity, adapter, v, 3);
		initViews();
		initListeners();
	}

	private void initViews() {
		this.headerLayout = (RelativeLayout) itemView.findViewById(R.id.msg_no_header);
		this.timeView = (TextView) itemView.findViewById(R.id.tv_msg_no_header_time);
		View textItemView = itemView.findViewById(R.id.msg_item_text_no_header);
		View sysNoticeItemView = itemView.findViewById(R.id.msg_item_sys_notice);
		View assistantItemView = itemView.findViewById(R.id.msg_item_office_assistant);
		View assistantDefineItemView = itemView.findViewById(R.id.msg_item_office_assistant_define);
		this.textItem = new TextMsgHolder(activity, adapter, textItemView, 3);
		this.sysNoticeItem = new MsgItemSysNoticeLayout(activity, adapter, sysNoticeItemView);
		this.assistantItem = new MsgItemOfficeAssistantLayout(activity, assistantItemView);
		this.assistantDefineItem = new MsgItemOADefineLayout(activity, adapter, assistantDefineItemView);
	}

	@Override
	protected void renderContent(ChatMsgViewData msg) {
		if (msg == null) {
			return;
		}
		MsgItemHolder showItem;
		int showMode;
		int msgType = msg.getMsgType();
		// Types 10 and 12 both use the text holder, in modes 1 and 2. Any type not listed falls
		// back to the text holder in mode 0; for example, type 7 gives textItem with mode 0.
		switch (msgType) {
		case 8:
			showMode = 0;
			showItem = this.sysNoticeItem;
			break;
		case 10:
			showMode = 1;
			showItem = this.textItem;
			break;
		case 11:
			showMode = 0;
			showItem = this.assistantItem;
			break;
		case 12:
			showMode = 2;
			showItem = this.textItem;
			break;
		case 13:
			showItem = this.assistantDefineItem;
			showMode = 0;
			break;
		default:
			showMode = 0;
			showItem = this.textItem;
		}
		// This row type never shows its time label, whatever the message holds.
		this.timeView.setVisibility(View.GONE);

		this.textItem.setVisible(showItem == this.textItem);
		// The mode is set even when the text holder is hidden; it is then 0, because only types 10
		// and 12 change it.
		this.textItem.setDisplayMode(showMode);

		this.sysNoticeItem.setLayoutVisible(showItem == this.sysNoticeItem);
		this.assistantItem.setVisible(showItem == this.assistantItem);
		this.assistantDefineItem.setLayoutVisible(showItem == this.assistantDefineItem);
		// Binding comes after the visibility pass, so only the chosen holder is both visible and
		// filled with this message.
		showItem.bind(msg);
	}

	@Override
	public void setVisible(boolean v) {
		headerLayout.setVisibility((v) ? View.VISIBLE : View.GONE);
	}

	private void initListeners() {
	}

	/**
	 * Builds a display label for a timestamp in seconds. The pattern gets coarser the further the
	 * timestamp is from now.
	 */
	public static class TimeFormatter {

		public static String formatTime(int timeStamp) {
			String s;
			// Both arrays are read as year, month, day and hour at indexes 0 to 3, as the branch
			// comments mark them.
			int[] dt = TimeUtil.toDateFields(timeStamp);
			int[] now = TimeUtil.toDateFields(TimeUtil.getElapsedSeconds());
			// The hour buckets are half-open ranges. For example, today at 05:30 (hour 5) falls in
			// [0, 6) and gets the early-morning pattern. 12:40 falls in [12, 13) and gets the noon
			// pattern. A day one less than today in the same month gets the yesterday pattern at
			// any hour.
			if (dt[0] != now[0]) {
				//不同年
				s = "yyyy年M月d日 HH:mm";
			} else if (dt[1] == now[1] && (dt[2] == now[2] || dt[2] == now[2] - 1)) {
				//同月的今天或昨天
				if (dt[2] == now[2] - 1) {
					//昨天
					s = "昨天 HH:mm";
				} else if (dt[3] >= 0 && dt[3] < 6) {
					//凌晨
					s = "凌晨HH:mm";
				} else if (dt[3] >= 6 && dt[3] < 12) {
					//上午
					s = "早上HH:mm";
				} else if (dt[3] >= 12 && dt[3] < 13) {
					//中午
					s = "中午HH:mm";
				} else if (dt[3] >= 13 && dt[3] < 18) {
					//下午
					s = "下午HH:mm";
				} else {
					//晚上
					s = "晚上HH:mm";
				}
			} else {
				// Same year, but neither today nor yesterday within the same month: month, day and
				// time without the year.
				s = "M月d日 HH:mm";
			}

			// The chosen pattern formats the original timestamp, not the current time.
			return TimeUtil.formatSeconds(timeStamp, s);
		}
	}

}
