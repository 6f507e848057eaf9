/*
 * One-item menu that forwards a single message, known only by its fingerprint and chat hash key,
 * by opening member selection.
 */
package com.selnotec.main.widget.menu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;

import java.util.ArrayList;

/*
 * 转发菜单
 */
public class TransmitMenu extends ButtonsMenu {
	private final int[] actionIds = new int[] { 0 }; // 菜单项序号
	private final int[] labelIds = new int[] { R.string.transmit }; // 菜单项标签资源ID
	private String fingerprint = null; // 消息的指纹
	private String hashKey = null; // 聊天对象

	private TransmitMenu(BaseActivity activity, String fingerprint, String hashKey) {
		super(activity);
		this.fingerprint = fingerprint;
		this.hashKey = hashKey;
		// This sets up the one transmit item, and create shows the menu right after construction.
		setItems(actionIds, labelIds);
	}

	public static TransmitMenu create(BaseActivity activity, String fingerprint, String hashKey) {
		TransmitMenu menu = new TransmitMenu(activity, fingerprint, hashKey);
		menu.showMenu();
		return menu;
	}

	@Override
	protected void onMenuItemSelected(int which) {
		switch (which) {
		case 0: // 转发
			// The fingerprint is wrapped in a one-element list and passed with mode 0 and no
			// message object, whereas the chat message menu passes 2 and the message.
			ArrayList<String> fpList = new ArrayList<String>();
			fpList.add(fingerprint);
			CCTransmit ccTransmit = TransponderMsgItem.getMsgTransmit(hashKey, fpList, null, 0);
			// 启动转发界面
			ActivitySwitcher.switchToSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, ccTransmit));
		}
	}
}
