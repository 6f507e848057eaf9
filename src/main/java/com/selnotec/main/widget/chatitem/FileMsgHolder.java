/*
 * Renders one file message row in a chat list and routes taps on it. bind links the message to a
 * file item from the web file list manager, then fills in the icon, name, size, a state text
 * coloured by state and a progress bar, and asks once for the file's details. The click and
 * long-click handlers read the fileInfo and msg that bind stored. A click opens the file screen
 * after a permission check, and a long click opens a transfer or web file menu depending on the
 * hosting activity. Views are bound before the handlers are attached, since both use root.
 */
package com.selnotec.main.widget.chatitem;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.ChatMsgRecordActivity;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CCEllipszingTextView;
import com.selnotec.main.widget.menu.WebFileMenu;
import com.selnotec.main.widget.menu.optionmenu.TransferFileMenu;

public class FileMsgHolder extends MsgItemHolder
{
	/**
	 * Fixed for the holder's life: 0 takes the rec background and 1 the send background. In bind,
	 * 0 also selects stateString for the state text, and any other value selects stateText.
	 */
	private int viewType = -1;

	private RelativeLayout root = null;
	private ImageView fileIcon = null;
	private CCEllipszingTextView fileName = null;
	private TextView fileSize = null;
	private TextView fileState = null;
	private ProgressBar progressBar = null;

	/**
	 * bind sets this together with msg and clears both on an empty bind; the listeners read both,
	 * so a null fileInfo means the row ignores taps.
	 */
	private WebFileListManager.FileItem fileInfo = null;
	private ChatMsgViewData msg = null;

	public FileMsgHolder(BaseActivity activity, View itemView, int viewType)
	{
		super(activity, itemView, 1);

		this.viewType = viewType;
		// Views must be bound first, since setListeners attaches its handlers to root.
		bindViews();

		setListeners();
	}

	private void bindViews()
	{
		root = (RelativeLayout) rootView;
		fileIcon = (ImageView) rootView.findViewById(R.id.web_file_type);
		fileName = (CCEllipszingTextView) rootView.findViewById(R.id.web_file_name);
		fileSize = (TextView) rootView.findViewById(R.id.web_file_size);
		fileState = (TextView) rootView.findViewById(R.id.web_file_state);
		progressBar = (ProgressBar) rootView.findViewById(R.id.web_file_progress);

		// Stays 0 for any view type other than 0 or 1, and setBackgroundResource(0) removes the
		// background.
		int bgRes = 0;
		switch (viewType)
		{
		case 0:
			bgRes = R.drawable.cc_msg_item_bg_rec;
			break;
		case 1:
			bgRes = R.drawable.cc_msg_item_bg_send;
			break;
		default:
			break;
		}
		root.setBackgroundResource(bgRes);
	}

	private void setListeners()
	{
		root.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Taps before a successful bind, or after a bind with no file key, do nothing.
				if (null == fileInfo)
				{
					return;
				}

				// 检查软件权限
				UserViewData hostInfo = activity.getMainApp().getUserViewData();
				// The permission check only runs when user data exists; with no user data the tap
				// goes on to the direct-open branch below.
				if (hostInfo != null && !hostInfo.checkOperate(activity))
				{
					activity.showMessage(activity.getString(R.string.has_no_permission_to_process_file));
					return;
				}

				int keyId = fileInfo.getId();
				// With no message or host info, in multi chats, or in states 8 and 14, the file opens directly.
				// Otherwise the file screen is told the chat and sender (screenshot notices).
				if (msg == null || hostInfo == null || activity.getMainApp().getChatMessageManager().isMultiChat() || msg.getState() == 8 || msg.getState() == 14)
				{
					ActivitySwitcher.switchToFileWebfile(activity, keyId);
				}
				else
				{
					ActivitySwitcher.switchToFileActivity(
							activity, keyId, String.valueOf(hostInfo.getIndex()), msg.getSenderUid());
				}
			}
		});

		// Every path returns true, so the long press is always consumed, even when no menu appears
		// or the activity is neither of the two screen types.
		root.setOnLongClickListener(new OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				if (null == fileInfo)
				{
					return true;
				}

				UserViewData hostInfo = activity.getMainApp().getUserViewData();
				if (hostInfo != null && !hostInfo.checkOperate(activity))
				{
					activity.showMessage(activity.getString(R.string.has_no_permission_to_process_file));
					return true;
				}

				int keyId = fileInfo.getId();

				// 获取状态和权限
				int state = fileInfo.getStatus();
				int rights = fileInfo.getRights();

				AppLogger.logInfo("离线文件测试", "onLongClick, fp=" + fileInfo.getLocalPath() + ", keyID=" + keyId);

				// In a chat screen, states 5 and 10 and rights 3 block the menu only for messages
				// this user sent; received ones still get the transfer menu. msg is non-null here
				// because bind sets it whenever it sets fileInfo.
				if (activity instanceof ChatActivity)
				{
					// 对于部分文件状态和权限，禁用长按
					if (CommonUtils.containsValue(state, new int[]{5, 10})
							|| (rights == 3))
					{
						if (msg.isSelfSent())
						{
							return true;
						}
					}

					((ChatView) activity.getBaseView()).hideKeyboardPanel();
					TransferFileMenu.create(activity, msg);
				}
				else if (activity instanceof ChatMsgRecordActivity)
				{
					// 对于部分文件状态和权限，禁用长按
					if (state == 5
							|| state == 10
							|| rights == 3)
					{
						return true;
					}

					WebFileMenu.create(activity, keyId);
				}

				return true;
			}
		});
	}

	/**
	 * GONE removes the row from layout rather than leaving empty space.
	 */
	public void setVisible(boolean isVisible)
	{
		root.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bind(ChatMsgViewData viewData)
	{
		// Returns early after clearing fileInfo and msg, so no values from the previous bind
		// remain.
		if (null == viewData || viewData.getLocalFileKey() == -1)
		{
			fileInfo = null;
			msg = null;
			return;
		}

		int fileKeyId = viewData.getLocalFileKey();

		// Links the message id to the file key before the item is fetched; getOrCreateItem then
		// yields an item even for a new key, so fileInfo is non-null from here on.
		activity.getMainApp().getWebFileListManager().bindMsgFile(viewData.getMsgId(), fileKeyId);

		fileInfo = activity.getMainApp().getWebFileListManager().getOrCreateItem(fileKeyId);
		msg = viewData;

		int webFileState = fileInfo.getStatus();
		int rights = fileInfo.getRights();
		String fp = fileInfo.getName();
		String title = fileInfo.getTitle();
		String summary = viewData.getPlainText();
		String size = fileInfo.getSizeText();
		int progress = fileInfo.getProgress();
		int textColor = activity.getColorRes(R.color.black);
		int errorColor = activity.getColorRes(R.color.red);

		// 文件图标
		fileIcon.setImageResource(WebFileParser.iconForName(fp));

		// 文件名称
		fileName.setMaxLines(2);
		// A stored title wins. Otherwise the message text is shown, cut to what follows the first
		// occurrence of the hint prefix: for prefix P, text "xPnotes.txt" shows "notes.txt". That
		// name is saved as the title, so later binds take the first branch. Text without P is
		// shown whole and not saved.
		if (!TextUtils.isEmpty(title))
			fileName.setText(title);
		else
		{
			String prefix = activity.getStringRes(R.string.webfile_msg_hint_prefix);
			if (summary.contains(prefix))
			{
				summary = summary.substring(summary.indexOf(prefix) + prefix.length());
				fileInfo.setTitle(summary);
			}

			fileName.setText(summary);
		}

		// 文件大小
		fileSize.setText(size);

		// 文件状态
		if (viewType == 0)
		{
			// stateString maps state and rights only; the other branch also passes the message to
			// stateText.
			int resultStateStr = WebFileParser.stateString(webFileState, rights);
			fileState.setText(activity.getStringRes(resultStateStr));
		}
		else
		{
			int resultStateSting = WebFileParser.stateText(webFileState, rights, viewData);
			fileState.setText(activity.getStringRes(resultStateSting));
		}
		// States 9 and 13 are drawn in the red colour, all others in black.
		fileState.setTextColor(webFileState == 9
				|| webFileState == 13 ? errorColor : textColor);

		// 文件进度
		boolean showsProgress = webFileState == 2
				|| webFileState == 6;
		progressBar.setVisibility(showsProgress ? View.VISIBLE : View.INVISIBLE);
		progressBar.setProgress(showsProgress ? progress : 0);

		// The flag lives on the shared file item, so the info request goes out once per file key,
		// not once per bind or per holder; the last argument is true for messages from others.
		if (!fileInfo.isInfoRequested())
		{
			fileInfo.setInfoRequested(true);
			activity.getMainApp().getWebFileListManager().requestInfo(
					activity, fileKeyId, !msg.isSelfSent());
		}
	}
}
