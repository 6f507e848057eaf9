/*
 * Shows a fixed risk warning with two coloured ranges. A tap reports a counter and queues a
 * settings message that carries the current session key. renderContent rebuilds the text, sets the
 * click listener and caches the chat manager that onClick reads later.
 */
package com.selnotec.main.widget.chatitem;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.viewData.ChatMsgViewData;

public class RiskHintView extends MsgViewHolder implements View.OnClickListener{

	/**用于显示的容器*/
	private RelativeLayout riskLayout = null;
	/**用于显示的控件*/
	private AppCompatTextView riskText = null;
	/**聊天功能*/
	private ChatMsgManager2 chatManager = null;

	/**
	 * There is no initListeners here; renderContent sets the click listener on each bind.
	 */
	RiskHintView(BaseActivity activity, ChatMsgAdapter adapter, View v) {
		super(activity, adapter, v, 4);
		initViews();
	}

	private void initViews() {
		this.riskLayout = (RelativeLayout) itemView.findViewById(R.id.msg_risk_hint);
		this.riskText = (AppCompatTextView) itemView.findViewById(R.id.tv_risk_hint);
	}

	@Override
	protected void renderContent(ChatMsgViewData msg) {
		// The bound message is not used. The text is rebuilt from the same string resource on
		// every bind.
		final SpannableString msp = new SpannableString(activity.getStringRes(R.string.risk_hint_msg));
		final ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.parseColor("#FF0000"));
		final ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.parseColor("#0099EE"));
		// Characters 11 to 18 turn red (the end index is exclusive) and the last four turn blue.
		// The resource must be at least 19 characters long, or setSpan throws
		// IndexOutOfBoundsException.
		msp.setSpan(fcsRed, 11, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		msp.setSpan(fcsBlue, msp.length() - 4, msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		riskText.setText(msp);
		riskText.setOnClickListener(this);
		// onClick reads this cached manager, and the listener is only attached in this same
		// method.
		chatManager = activity.getMainApp().getChatMessageManager();
	}

	@Override
	public void setVisible(boolean v) {
		riskLayout.setVisibility((v) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		// The counter is reported before the task is queued.
		StatisticsHelper.reportCount(10443, 0);
		// The session key is stored under the key "/19" in a type 12 settings message.
		SettingsProcessMessage settingMsg = SettingsProcessMessage.create(12);
		settingMsg.setString("/19", chatManager.getSessionKey());
		activity.addTask(settingMsg);
	}
}
