/*
 * Maps message-hint state codes to the string and drawable resources used to show them, and
 * applies a notify choice to a DepartMember.
 */
package com.selnotec.main.viewData;

import com.yun.qiao.iminc.R;
import com.selnotec.main.objects.DepartMember;

public class MsgHintUtil {

	/**
	 * Does nothing when the member reports isChanged; otherwise stores notRemind as its selected
	 * flag and resets its rank to 0.
	 */
	public static void applyNotify(DepartMember groupGuy, boolean notRemind) {
		if(groupGuy.isChanged()){
			return ;
		}
		groupGuy.setSelected(notRemind);
		groupGuy.setRank(0);
	}

	/**
	 * Only the codes 0, 1, 2 and 4 have their own text; any other code, such as 3, shows the
	 * loading string.
	 */
	public static int getHintText(int state){
		switch (state){
			case 1:
				return R.string.more_attention;
			case 0:
				return R.string.receive_and_remind;
			case 2:
				return R.string.not_receive_not_remind;
			case 4:
				return R.string.receive_not_remind;
			default:
				return R.string.loading;
		}

	}

	/**
	 * Codes 0 and any unknown value both give the transparent icon, so no hint icon is visible for
	 * them.
	 */
	public static int getHintIcon(int state){
		switch (state){
			case 1:
				return R.drawable.msg_more_attention;
			case 0:
				return R.drawable.msg_hint_transparent;
			case 2:
				return R.drawable.msg_not_receive;
			case 4:
				return R.drawable.msg_not_remind;
			default:
				return R.drawable.msg_hint_transparent;
		}

	}


}
