/*
 * Builds the list of cogroups for the work calendar picker, for one enterprise id. requestCogroups
 * sends sub 18 for cogroupId. The command 4 handler rebuilds the list from the matching reply, and
 * the command 2 handler fills in labels as object info arrives. List entries come from a cache
 * keyed by hash, so an entry keeps its label across rebuilds.
 */
package com.selnotec.main.objmgr.workCalendar;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.SelectCogroupForWorkActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;

import java.util.Hashtable;

public class SelectCogroupManager extends ListenerHolder {
	
	
	// 缓存
	private Hashtable<String, BaseViewData> cogroupCache;
	// 列表
	private HashList<String, BaseViewData> cogroupList;
	
	private int cogroupId;
	
	public SelectCogroupManager() {
		// Stays -1 until setCogroupId is called, and a sub 18 reply is used only when its id
		// equals this value.
		cogroupId = -1;
		cogroupCache = new Hashtable<String, BaseViewData>();
		cogroupList = new HashList<String, BaseViewData>();
	}
	
	/**
	 * Returns the live list that the handler clears and refills, not a copy.
	 */
	public HashList<String, BaseViewData> getCogroupList() {
		return cogroupList;
	}
	
	public void requestCogroups(SelectCogroupForWorkActivity activity) {
		EnterpriseGroupProcess p =EnterpriseGroupProcess.ofSubCmd(18);
		p.setEnterpriseIdAt(0, cogroupId);
		activity.addTask(p);
	}
	
	private BaseViewData onMemberDelete(String hash) {
		// Returns the cached item for the hash, creating and caching an empty one on first use.
		BaseViewData item = cogroupCache.get(hash);
		if (item == null) {
			item = new BaseViewData(hash);
			cogroupCache.put(hash, item);
		}
		return item;
	}
	
	public int getCogroupId() {
		return cogroupId;
	}
	
	public void setCogroupId(int cogroupId) {
		this.cogroupId = cogroupId;
	}
	
	public void register(BaseActivity activity) {
		activity.registerHandler(4, new CmdListener() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseGroupProcess r = EnterpriseGroupProcess.fromBundle(msg.getData());
				switch (r.getSubCMD()) {
				case 18:
					if (cogroupId == r.getEnterpriseIdAt(0)) {
						cogroupList.clear();
						int size = r.getCogroupSize();
						AppLogger.logFatal("workCalendar~","SelectCogroupForWorkFG, SUB_REFRESH_ONE_CODE, size:"+size);
						for (int i = 0; i < size; i++) {
							// The key is built from 3 and the group id. The same string comes back
							// as text in command 2 replies and finds this entry.
							String hash = ChatTarget.makeHashKey(3, r.getGroupId(i));
							cogroupList.putLast(hash, onMemberDelete(hash));
						}
						notifyDataChanged("notify_select_cogroup");
					}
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
					BaseViewData data = cogroupCache.get(hash);
					// Only hashes already in the cache that have item width 3 are applied, and
					// everything else in the reply is ignored.
					if (data != null) {
						if (r.getItemWidth(i) == 3) {
							data.setLabel(r.getTitle(i));
							data.setSelected(true);
							notifyWithText("notify_select_cogroup", hash);
						}
					}
				}
			}
		});
	}
	
}
