/*
 * Builds the member list for the work calendar picker. requestMember sends member query 7 for a
 * uid. The command 11 sub 8 reply rebuilds the list from member ids, and command 2 replies fill in
 * each member's name and pictures. Items come from a cache keyed by hash, so details already
 * loaded stay when the list is rebuilt.
 */
package com.selnotec.main.objmgr.workCalendar;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.HeadViewData;

import java.util.Hashtable;

public class SelectMemberManager extends ListenerHolder {
	
	// 缓存
	private Hashtable<String, HeadViewData> memberCache;
	// 列表
	private HashList<String, BaseViewData> memberList;
	
	
	public SelectMemberManager() {
		memberCache = new Hashtable<String, HeadViewData>();
		memberList = new HashList<String, BaseViewData>();
	}
	
	public HashList<String, BaseViewData> getMemberList() {
		return memberList;
	}
	
	public void requestMember(BaseActivity activity,int uid) {
		AppLogger.logFatal("workCalendar~","SelectMemberForWorkFG,notifyBG Data,uid:"+uid);

		ProcessPacket p = ProcessPacket.createMemberQuery(7);
		p.setParam1(uid);
		p.setFlag7(false);
		activity.addTask(p);

	}
	
	private HeadViewData onMemberDelete(String hash) {
		// Gets or creates the cache entry, so the same HeadViewData is reused for a hash on every
		// rebuild.
		HeadViewData item = memberCache.get(hash);
		if (item == null) {
			item = new HeadViewData(hash);
			memberCache.put(hash, item);
		}
		return item;
	}
	
	public void register(final BaseActivity activity) {
		activity.registerHandler(11, new CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ProcessPacket r = ProcessPacket.fromBundle(msg.getData());
				switch (r.getSubCMD()) {
				case 8:
					// The list is cleared before the null check, so a reply without ids leaves an
					// empty list and sends no notice.
					memberList.clear();
					int[] ids = r.getMemberIds();
					if (ids == null) {
						return;
					}
					for (int id : ids) {
						// 跳过自己
						if (activity.getMainApp().getUserViewData().getIndex() != id) {
							// The key is built from 0 and the member id, and command 2 replies
							// carry the same string as text.
							String hash = ChatTarget.makeHashKey(0, id);
							HeadViewData data =  onMemberDelete(hash);
							memberList.putLast(hash,data);
						}

					}
					notifyDataChanged("notify_select_member");
					break;
				}
			}
		});
		activity.registerHandler(2, new CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ObjectInfoMessage r = ObjectInfoMessage.fromBundle(msg.getData());
				int count = r.getLevel();
				for (int i = 0; i < count; i++) {
					String hash = r.getText(i);
					HeadViewData data = memberCache.get(hash);
					if (data != null) {
						// Only cached hashes with item width 0 are applied. Once filled, the item
						// is flagged loaded and a notice names its hash.
						if (r.getItemWidth(i) == 0) {
							data.setLabel(r.getTitle(i));
							data.setSubtitle(r.getUrl(i));
							data.setHeadUrl(r.getImageUrl(i));
							data.setMemo(r.getIconUrl(i));
							data.setLoaded(true);
							notifyWithText("notify_select_member", hash);
						}
					}
				}
			}
		});
	}
	
}
