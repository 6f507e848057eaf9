/*
 * ListView adapter that shows the messages of one VerifyReplyData, one line of text per row. Each
 * stored string is split by VerifyReplyData.splitReply into a sender index and a body. The body is
 * prefixed with the "my" string when the sender is the current user, and with the data's label
 * otherwise.
 */
package com.selnotec.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.VerifyReplyData;

import java.text.MessageFormat;

public class VerifyMessageAdapter extends BaseAdapter {
	private BaseActivity activity;
	private VerifyReplyData data;
	private LayoutInflater inflater;

	public VerifyMessageAdapter(BaseActivity activity, VerifyReplyData data) {
		this.activity = activity;
		this.data = data;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null data object shows an empty list.
		if (data == null)
			return 0;
		return data.getMessages().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		if (data == null)
			return null;
		return data.getMessages().get(position);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		VerifyMessageViewHolder viewHolder;
		View contentView;
		if (convertView == null) {
			contentView = inflater.inflate(R.layout.verify_friend_list_item, null);
			viewHolder = new VerifyMessageViewHolder(contentView);
			contentView.setTag(viewHolder);
		} else {
			contentView = convertView;
			viewHolder = (VerifyMessageViewHolder) contentView.getTag();
		}
		viewHolder.bind(data.getMessages().get(pos));
		return contentView;
	}

	class VerifyMessageViewHolder {
		private TextView replyText;

		VerifyMessageViewHolder(View view) {
			this.replyText = (TextView) view.findViewById(R.id.replayMsg);
		}

		void bind(String data) {
			String messages[] = VerifyReplyData.splitReply(data);
			// messages[0] must be a decimal integer, or parseInt throws NumberFormatException.
			int userId = Integer.parseInt(messages[0]);
			String fromWho;
			UserViewData me = VerifyMessageAdapter.this.activity.getMainApp().getUserViewData();
			// Without a current user the row's text is not set, so a recycled view keeps its
			// earlier text.
			if (me == null)
				return;
			if (userId == me.getIndex())
				fromWho = VerifyMessageAdapter.this.activity.getString(R.string.my) + "：";
			else
				fromWho = VerifyMessageAdapter.this.data.getLabel() + "：";
			// With {0}{1} the pattern simply joins the prefix and body, so "X：" and "hi" become
			// "X：hi".
			this.replyText.setText(MessageFormat.format("{0}{1}", fromWho, messages[1]));
		}
	}

}
