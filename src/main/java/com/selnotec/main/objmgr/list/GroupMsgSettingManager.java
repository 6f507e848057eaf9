/*
 * Builds the message-hint settings screen from four sections keyed 0, 1, 2 and 4, each titled
 * through MsgHintUtil with the same key. Each section holds the groups whose hint flag equals its
 * key. applySettings or refreshSettings resets the sections. Replies to command 4 (subcommands 3
 * and 12) then place each group in the section matching its flag through updateLists, with item -1
 * as a placeholder in any empty section. Items and sections come from the parent's getItem and
 * getView, whose createItem and createView hooks here build IndexedViewData and SimpleGroupList
 * objects.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.GroupsMsgSettingActivity;
import com.selnotec.main.adapter.GroupExpandableAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.viewData.IndexedViewData;
import com.selnotec.main.viewData.MsgHintUtil;
import com.selnotec.main.viewData.SimpleGroupList;

public class GroupMsgSettingManager extends ItemViewCache{
	private GroupsMsgSettingActivity activity = null;
	private GroupExpandableAdapter adapter = null;
	/**
	 * Holds the value last passed to setGroupId, which is a group type from handleMembers or
	 * applySettings rather than a group's id; createMemberItem pairs it with the requested index,
	 * and -1 makes it return null.
	 */
	private int groupId = -1;

	public GroupMsgSettingManager(){

	}
	@Override
	protected Object createItem(int index) {
		return createMemberItem(index);
	}

	@Override
	protected void bindItem(Object item) {
		// Every item bound here is marked selected.
		markOnline((IndexedViewData) item);
	}

	@Override
	protected SimpleGroupList createView(int index) {
		return createSettingItem(index);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}

	/**
	 * 注册和组消息设置相关的消息处理
	 */
	public void registerMessageHandler(BaseActivity activity) {
		activity.registerHandler(4,
				new CmdRouter.CmdListener() {
					@Override
					public void onMessage(Message msg) {
						EnterpriseGroupProcess pm = EnterpriseGroupProcess
								.fromBundle(msg.getData());
						switch (pm.getSubCMD()) {
							case 3 :
								handleMembers(pm,3);
								break;
							case 12 :
								handleMembers(pm,1);
								break;
							default :
								break;
						}
					}
				});
	}

	protected IndexedViewData createMemberItem(int index) {
		if (groupId !=-1){
			return new IndexedViewData(groupId, index);
		}else{
			return null;
		}
	}

	protected void markOnline(IndexedViewData item) {
		item.setSelected(true);
	}

	protected SimpleGroupList createSettingItem(int index) {
		return new SimpleGroupList(index);
	}

	public void setAdapter(GroupExpandableAdapter adapter){
		this.adapter = adapter;
	}

	public void setActivity(GroupsMsgSettingActivity activity){
		this.activity = activity;
	}

	public void release(){
		activity = null;
		adapter = null;
	}


	/**
	 * Needs setActivity first for the string lookups; unlike applySettings it only titles the
	 * cleared sections and adds no placeholders.
	 */
	public void refreshSettings() {
		//清除所有的提示设置状态
		clearViews();
		//初始化提示设置内容
		SimpleGroupList hintMe = (SimpleGroupList)getView(1);
		hintMe.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(1)));
		SimpleGroupList hintAll = (SimpleGroupList)getView(0);
		hintAll.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(0)));
		SimpleGroupList notHint = (SimpleGroupList)getView(4);
		notHint.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(4)));
		SimpleGroupList hintOn = (SimpleGroupList)getView(2);
		hintOn.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(2)));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.expandAll();
		}
	}

	/**
	 * 重置各提示设置分组，并在每组中放入指定群类型的占位项
	 *
	 * @param groupId
	 */
	public void applySettings( int groupId) {
		//清除所有的提示设置状态
		clearViews();
		//初始化提示设置内容
		SimpleGroupList hintMe = (SimpleGroupList)getView(1);
		hintMe.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(1)));
		// Each section gets the placeholder item -1 for the given type, so none is empty before a
		// server reply arrives.
		hintMe.addItem(-1, getMemberItem(groupId));
		SimpleGroupList hintAll = (SimpleGroupList)getView(0);
		hintAll.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(0)));
		hintAll.addItem(-1, getMemberItem(groupId));
		SimpleGroupList notHint = (SimpleGroupList)getView(4);
		notHint.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(4)));
		notHint.addItem(-1, getMemberItem(groupId));
		SimpleGroupList hintOn = (SimpleGroupList)getView(2);
		hintOn.setTitle(activity.getStringRes(MsgHintUtil
				.getHintText(2)));
		hintOn.addItem(-1, getMemberItem(groupId));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.expandAll();
		}
	}
	/**
	 * The type is set before getItem(-1) because createMemberItem reads groupId when it builds the
	 * item.
	 */
	private IndexedViewData getMemberItem(int groupType){
		setGroupId(groupType);
		return (IndexedViewData)getItem(-1);
	}
	/**
	 * Type 3 reads a flat list of groups; type 1 walks groups split into subgroups with a running
	 * index over the same flat arrays, e.g. subgroup sizes 2 and 3 read entries 0-1 then 2-4. A
	 * group whose item comes back null is skipped.
	 */
	private void handleMembers(EnterpriseGroupProcess pm,int groupType){
		int size = 0;
		switch (groupType){
			case 3:
				size = pm.getGroupSize();
				if(size > 0) {
					for(int i = 0 ; i < size; i++) {
						//更新适配器中成员状态
						int groupId = pm.getGroupId(i);
						String title=pm.getGroupName(i);
						int msgFlag=pm.getMsgHintFlag(i);
						// Set before every getItem so a newly created item gets this reply's type.
						setGroupId(groupType);
						IndexedViewData itemData = (IndexedViewData)getItem(groupId);
						if(itemData != null) {
							itemData.setLabel(title);
							itemData.setSelectedIndex(msgFlag);
							//更新缓存列表中的群成员状态
							updateLists(msgFlag,groupId,groupType);
						}
					}
				}
				break;
			case 1:
				size =  pm.getNorGroupSpSize();
				if(size > 0){
					int index = 0;
					for(int i = 0; i < size; i++) {
						int subSize = pm.getSubGroupSize(i);
						for (int j = 0; j<subSize; j++){
							//更新适配器中成员状态
							int groupId = pm.getGroupId(index);
							String title=pm.getGroupName(index);
							int msgFlag=pm.getMsgHintFlag(index);
							setGroupId(groupType);
							IndexedViewData itemData = (IndexedViewData)getItem(groupId);
							if(itemData != null) {
								itemData.setLabel(title);
								itemData.setSelectedIndex(msgFlag);
								//更新缓存列表中的群成员状态
								updateLists(msgFlag, groupId, groupType);
							}
							index++;
						}
					}
				}
				break;
			default:
				break;
		}
		// The adapter refreshes only when the reply held entries, but loading is dismissed either
		// way.
		if(size > 0) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		//刷新设置界面
		if (activity !=null && activity.getSettingView() !=null){
			// The settings arrived: the list replaces the loading view.
			activity.getSettingView().dismissLoading();
		}
	}
	/**
	 * Moves one group into the section matching msgFlag and out of the other three, refilling any
	 * emptied section with a placeholder. E.g. flag 2 for group 15: sections 0, 1 and 4 drop 15
	 * and fall back to item -1 if empty, while section 2 drops its placeholder and gains 15. Any
	 * other flag leaves the group in no section.
	 */
	private void updateLists(int msgFlag,int groupId,int groupType){//更新各个提示设置分组中的群
		IndexedViewData itemData = (IndexedViewData)getItem(groupId);
		//更新每个状态下的相关群

		SimpleGroupList hintAll = (SimpleGroupList)getView(0);
		if (msgFlag == 0) {
			// 移除占位项
			if (hintAll.getItem(-1) != null) {
				hintAll.removeItem(-1);
			}
			hintAll.addItem(groupId, itemData);
		} else {
			for (int i = 0; i < hintAll.size(); i++) {
				if (hintAll.getItemAt(i).getIndex() == groupId) {
					hintAll.removeItem(groupId);
				}
			}
		}
		if (hintAll.size() == 0) {
			hintAll.addItem(-1, getMemberItem(groupType));
		}
		SimpleGroupList hintMe = (SimpleGroupList) getView(1);
		if (msgFlag == 1){
			// 移除占位项
			if (hintMe.getItem(-1) !=null){
				hintMe.removeItem(-1);
			}
			hintMe.addItem(groupId, itemData);
		}else{
			for(int i = 0 ; i < hintMe.size() ; i++){
				if(hintMe.getItemAt(i).getIndex() ==groupId) {
					hintMe.removeItem(groupId);
				}
			}
		}
		if (hintMe.size() == 0){
			hintMe.addItem(-1, getMemberItem(groupType));
		}
		SimpleGroupList hintOn = (SimpleGroupList)getView(2);
		if (msgFlag == 2) {

			// 移除占位项
			if (hintOn.getItem(-1) != null) {
				hintOn.removeItem(-1);
			}
			hintOn.addItem(groupId, itemData);
		} else {
			for (int i = 0; i < hintOn.size(); i++) {
				if(hintOn.getItemAt(i).getIndex()==groupId) {
					hintOn.removeItem(groupId);
				}
			}
		}
		if (hintOn.size() == 0) {
			hintOn.addItem(-1, getMemberItem(groupType));
		}
		SimpleGroupList notHint = (SimpleGroupList)getView(4);
		if (msgFlag == 4) {

			// 移除占位项
			if (notHint.getItem(-1) != null) {
				notHint.removeItem(-1);
			}
			notHint.addItem(groupId, itemData);
		} else {
			for (int i = 0; i < notHint.size(); i++) {
				if (notHint.getItemAt(i).getIndex()==groupId) {
					notHint.removeItem(groupId);
				}
			}
		}
		if (notHint.size() == 0) {
			notHint.addItem(-1, getMemberItem(groupType));
		}
	}
}
