/*
 * Keeps a cache of calendar owner views, each holding SettingItem members, and mirrors it into a
 * drag adapter. loadSpList registers the message handlers and seeds the cache from the friend list
 * manager. After that, one handler rebuilds, adds, removes and reorders owners and members from
 * FriendSpMessage sub-commands, and the other fills owner and member details from info messages.
 * When an adapter is set, it is told of each change, clearViews included.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.SpManagerDragAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.IndexedViewData2;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.viewData.SettingItem;

public class SpListManager extends ItemViewCache<SettingItem> {
	
	private SpManagerDragAdapter adapter = null;


	/**
	 * The three cache overrides delegate to the protected create and reset methods below, so a
	 * subclass can change the item and view types by overriding those.
	 */
	@Override
	protected SettingItem createItem(int id) {
		
		return createSpItem(id);
	}

	@Override
	protected void bindItem(SettingItem item) {
		resetSpItem(item);
	}

	@Override
	protected IndexedViewData2<SettingItem> createView(int id) {
		
		return createGroupItem(id);
	}
	
	/**
	 * Handlers are registered on each call, before the copy, so later replies reach this cache.
	 */
	public void loadSpList(BaseActivity activity) {
		registerListeners(activity);
		
		// 获取sp列表
		FriendListManager listManaccer = activity.getMainApp().getFriendListManager();
		int i;
		int size = listManaccer.getViewCount();
		
		ScheduleViewData d;
		int id;
	
		for (i = 0; i < size; i++) {
			d = (ScheduleViewData) listManaccer.getViewOf(i);

			id = d.getIndex();
			// The view whose index is -1992 is skipped, here and in the full-refresh reply.
			if (id != -1992) {
				// Each copied view takes the source view's label and count and is marked selected.
				refreshView(id);
				
				getView(id).setTitle(d.getLabel());
				
				((ScheduleViewData) getView(id)).setCount(d.getCount());
				
				getView(id).setSelected(true);
			}
		}
		
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
			
	}	
	
	protected SettingItem createSpItem(int id){
		return new SettingItem(id);
	}
	
	protected void resetSpItem(SettingItem item) {
		item.setSelected(false);
	}
	
	protected ScheduleViewData createGroupItem(int id) {
		return new ScheduleViewData(id);
	}
	
	public void setAdapter(SpManagerDragAdapter adapter) {   
        this.adapter = adapter;   
    }

	public void registerListeners(BaseActivity activity) {
		//FriendSpMessage,调整列表次序
		activity.registerHandler(3,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message msg) {
						FriendSpMessage request = FriendSpMessage.fromBundle(msg
								.getData());
						int subCMD = request.getSubCMD();
						StringBuilder builder = new StringBuilder("SpManagerListFG, FriendSpPM" + ", subCMD= " + subCMD);
						int from, to,spID;
						int ids[];
						switch (subCMD) {
						// Full refresh: a size of zero or less leaves the cache as it was;
						// otherwise the cache is cleared and rebuilt with each owner at its
						// message position, then sorted by GroupComparator.
						case 4:
							int size;
							
							size = request.getSize();
							builder.append(", size= " + size);
							if (size <= 0)
								break;
							viewCache.clear();
							
							for (int i = 0; i < size; i++) {
								spID = request.getSpId(i);
								builder.append(", i= " + i + ", spID= " + spID + ", spName= " + request.getName(i));
								if (spID != -1992) {
									refreshView(spID);
									getView(spID).setTitle(request.getName(i));
									
									((ScheduleViewData) getView(spID)).setCount(request.getSpType(i));
									
									getView(spID).setSelected(true);
									updateView(i, spID);
								}
							}
							
							sortItems();
							
							break;
						// Adds an owner at the given index; case 2 removes one by id.
						case 0:
							spID = request.getAddIdSp();
							int index = request.getAddIdIndex();
							builder.append(", spID= " + spID + ", index= " + index);
							updateView(index, spID);											
							break;
						case 2:
							int id = request.getDelIdSp();
							removeView(id);							
							break;
						case 6:
							spID = ChatTarget.parseId(request.getSpHashKey());
							// A missing member list returns at once, skipping the log and the
							// adapter notify below; otherwise member i is placed at slot i of the
							// owner.
							ids = request.getOneSpMemberIds();
							if (ids == null)
								return;
							for (int i = 0; i < ids.length; i++) {
								putView(spID, i,ids[i]);
							}
							
							break;
						case 9:
							int changedId = request.getDelIdFn();
							findItem(changedId);
							
							break;
						// Moves a member within an owner: putView gets the new position and the
						// friend id.
						case 10:
							spID = request.getAddIdSp();
							from = request.getFriendNewPosition();
							to = request.getFriendId();
							putView(spID, from, to);
							
							break;
						}
						// Every message reaching here is logged with its sub-command and values,
						// and the adapter is told, even for sub-commands with no case.
						AppLogger.logFatal("spManager", builder.toString());
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						
					}
				});
		//更新信息
		activity.registerHandler(2,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message msg) {
						int id;
						int len;
						
						ObjectInfoMessage request = ObjectInfoMessage
								.fromBundle(msg.getData());
						
						len = request.getLevel();
						for (int j = 0; j < len; j++) {

							// The item width picks the record kind: 100 updates the owner view
							// whose id is the item height, and 0 updates the member item with that
							// id. Other values are ignored, as is any sub-command but 3.
							id = request.getItemWidth(j);
							if (id == 100) {
								id = request.getItemHeight(j);
								if (request.getSubCMD() == 3) {
									ScheduleViewData v =  (ScheduleViewData) getView(id);
										v.setTitle(request.getTitle(j));
										
										v.setCount(request.getOrder(j));
									v.setSelected(true);
								}

							} else if (id == 0) {
								id = request.getItemHeight(j);
								
								if (request.getSubCMD() == 3) {
									SettingItem t = getItem(id);
									t.setTitle(request.getTitle(j));
									
									t.setMemo(request.getIconUrl(j));
									t.setHeadUrl(request.getImageUrl(j));
									
									
									t.setPosition(request.getOrder(j));
									t.setLabel2(request.getName(j));//nickName
									
									t.setPinned(request.isHidden(j));
									
									// The weight is used twice: the item is checked only when it
									// is 1, and the weight is stored as the order.
									t.setChecked(request.getWeight(j) == 1);
									t.setOrder(request.getWeight(j));
									t.setMinValue(request.getScore(j));
									t.setSelected(true);
									
								}

							}
						}
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
	
	@Override
	public void clearViews(){
		super.clearViews();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns on negative positions or an empty cache. Each of the two items is reinserted at the
	 * other's position under its own index, so swapping positions 0 and 2 puts the item from 2 at
	 * 0 and the one from 0 at 2.
	 */
	public void swapItems(int  fromPosition, int  toPosition) {   
        if (viewCache.values().size() <= 0 || viewCache == null || fromPosition < 0  || toPosition < 0) {   
            return;   
        }
        IndexedViewData2<SettingItem>   fromItem =  viewCache.getAt(fromPosition);   
        IndexedViewData2<SettingItem>   toItem =  viewCache.getAt(toPosition);  
     
        viewCache.insert(toItem.getIndex(), fromPosition, toItem);
        viewCache.insert(fromItem.getIndex(), toPosition, fromItem);
    }  
	
	// 位置 1 排最前，位置 4 排最后
	private class GroupComparator implements ObjectComparator<IndexedViewData2<SettingItem>>{
		/**
		 * Example: positions 4, 2 and 1 rank as 100, 2 and -1, so the order is 1, 2, 4; a position
		 * above 100 would still sort after 4.
		 */
		private int rank(int i) {
			if (i == 1)
				return -1;
			else if (i == 4)
				return 100;
			return i;
		}

		@Override
		public int compare(IndexedViewData2<SettingItem> left, IndexedViewData2<SettingItem> right) {
			return rank(left.getPosition()) - rank(right.getPosition());
		}
			
		}
	/**
	 * Runs after a full refresh; an empty cache is logged and left unsorted.
	 */
	private void sortItems(){
		if(viewCache == null ||  viewCache.size() <= 0){
	        AppLogger.logFatal("spManager", "SpManagerListFG, FriendSpPM.SUB_REFRESH_ALL, m_list is null or empty.");
	        return;
		}
		
		viewCache.sortByValue(new GroupComparator());
		
	}

}
