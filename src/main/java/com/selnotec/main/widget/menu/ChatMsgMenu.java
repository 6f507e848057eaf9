/*
 * Shows the long-press menu for one chat message and performs the chosen action: copy its text,
 * copy a quote of it, forward it through member selection, or add it to memos. create builds the
 * menu and shows it at once. The base menu then asks isItemVisible about each action and calls
 * onMenuItemSelected with the chosen action number.
 */
package com.selnotec.main.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.MessageCopyHelper;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.util.ArrayList;

/*
 * 聊天消息列表中，每条消息的选择项菜单：复制，引用，转发，备忘
 */
public class ChatMsgMenu extends ButtonsMenu {
	// 菜单项的序号
	private static final int[] actionIds = new int[] { 0, 1, 2, 4 };
	// 菜单项的字符串资源ID
	private static final int[] labelIds = { R.string.copy_msg, R.string.quote, R.string.transmit, R.string.add_memo };
	// Android剪切板
	private ClipboardManager clipboard = null;
	// 消息
	private ChatMsgViewData msg = null;
	// 构造函数
	private ChatMsgMenu(BaseActivity activity, ChatMsgViewData msg) {
		super(activity);
		this.msg = msg;
		clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Action numbers and label IDs pair by position, so action 4 gets the add_memo label; the
		// switches below must use these same numbers.
		setItems(actionIds, labelIds);
	}

	/*
	 * 创建消息菜单
	 */
	public static ChatMsgMenu create(BaseActivity activity, ChatMsgViewData msg) {
		ChatMsgMenu menu = new ChatMsgMenu(activity, msg);
		menu.showMenu();
		return menu;
	}

	// 菜单项可见性
	@Override
	protected boolean isItemVisible(int actionId) {
		// A message with link spans offers only forwarding, and any number not listed is hidden.
		boolean hasLinkSpan = msg.hasLinkSpan();
		switch (actionId) {
		case 0:
			return !hasLinkSpan;
		case 1:
			return !hasLinkSpan;
		case 2:
			return true;
		case 4:
			return !hasLinkSpan;
		default:
			return false;
		}
	}

	@Override
	protected void onMenuItemSelected(int which) {
		ChatMsgManager2 chatMgr = activity.getMainApp().getChatMessageManager();
		switch (which) {
		case 0: { // 复制消息
			// Quote messages, and messages for which the helper yields empty text, get only a
			// notice; the clipboard keeps its old content.
			if (msg.isQuoteMsg()) {
				activity.showMessage(activity.getString(R.string.pure_audio_dialog_cannot_copy));
			} else {
				String copiedText = MessageCopyHelper.getMessageCopyText(activity, msg, 0);
				if (copiedText.length() == 0) {
					activity.showMessage(activity.getString(R.string.pure_image_dialog_cannot_copy));
				} else {
					clipboard.setText(copiedText); // 复制消息到剪切板
					activity.showMessage(activity.getString(R.string.the_copied_msg_has_been_copied_to_clipboard)); // 提示消息
				}
			}
			break;
		}
		case 1: { // 引用消息
			String fp = msg.getMsgId();
			String ch = chatMgr.getLastHashKey();
			String plainText = msg.getPlainText();
			// countSpans must return at least four counts, since count[0] to count[3] all go to
			// the quote builder.
			int[] count = msg.countSpans();
			// A sub-command 68 request carrying this message ID in slot 0 is queued but not
			// awaited. The quote text is then built locally and copied with a trailing newline.
			ChatRequest msgTransfer = ChatRequest.newBySubCmd(68);
			msgTransfer.setRawCount(1);
			msgTransfer.setStr(0, fp);
			activity.addTask(msgTransfer);
			// 获取引用消息
			String quoteMsg = chatMgr.getCopyManager().getQuoteCopyMgr()
					.buildQuoteText(ch, fp, chatMgr.getDisplayNameWithFlags(activity, msg.getSenderUid(), true, false), 0, plainText, count[0], count[1], count[2], count[3], 1);
			// 复制消息到剪切板
			clipboard.setText(quoteMsg + "\n");
			// 提示消息
			activity.showMessage(activity.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
			break;
		}
		case 2: { // 消息转发
			// 获取转发消息
			String fp = msg.getMsgId();
			String ch = chatMgr.getLastHashKey();
			AppLogger.logDebug("SearchChatMsg", "ChatMsgRecordLongClickMenu, 消息转发测试, jump fp= " + fp + ", hk= " + ch);
			ArrayList<String> fpList = new ArrayList<String>();
			fpList.add(fp);
			CCTransmit ccTransmit = TransponderMsgItem.getMsgTransmit(ch, fpList, null, 2);
			// 启动转发界面
			TransponderMsgItem transponder = TransponderMsgItem.getTransponderMsgItem(activity, ccTransmit, msg);
			ActivitySwitcher.switchToSelectMember(activity, transponder);
			break;
		}
		case 4: { // 添加备忘
			// This queues a type 27 memo request with one entry, putting both the message ID and
			// the current chat hash key in slot 0.
			MemorandumPM memoPM = MemorandumPM.getMemoPM(27);
			memoPM.setMemoNum(1);
			memoPM.setFingerPrinter(0, msg.getMsgId());
			memoPM.setHashKey(0, activity.getMainApp().getChatMessageManager().getLastHashKey());
			activity.addTask(memoPM);
			break;
		}
		}
	}
	/**
	 * After this call, isItemVisible and onMenuItemSelected would dereference null, so call it
	 * only once the menu can no longer show or act.
	 */
	public void clearMsg(){
        this.msg = null;
    }
}
