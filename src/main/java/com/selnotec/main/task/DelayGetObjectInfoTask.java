/*
 * Requests missing information about one chat object, looked up by the task key in the
 * ObjectManager, by sending protocol queries chosen by the object's type code. All work happens in
 * attach, which must receive the CoService as its context; execute does nothing. Friends are
 * queried only while their name is not set. Departments are queried only when their id is valid
 * and their name is not set. Groups always get a detail query, and type 105 objects with a
 * non-negative id get an enterprise-name query. An unknown key sends nothing.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.protocol.ContactQueryProtocol;
import com.selnotec.main.protocol.ModifyContactProtocol;
import com.selnotec.main.protocol.NickNameQuery;
import com.selnotec.main.protocol.group.GroupQueryProtocol;
import com.selnotec.main.protocol.group.NormalGroupQueryProtocol;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.util.LinkedList;
import java.util.List;

public class DelayGetObjectInfoTask extends BaseTask {

	/**
	 * Only used as the second argument to sendStatusFlag in the friend case.
	 */
	private boolean force = false;
	public DelayGetObjectInfoTask(String objKey, boolean force) {
		super(objKey);
		
		this.force = force;
	}

	@Override
	public void execute() {

	}

	@Override
	public void attach(Context context) {
		String objectKey = this.getKey();
		// Any context that is not the CoService throws ClassCastException here.
		CoService service = (CoService)context;
		ObjectManager manager = service.getObjectManager();

		if (manager.containsObjectKey(objectKey)) {
			ChatTarget object = manager.getObjectByKey(objectKey);
			switch (object.getType()) {
			case 0: // 好友
				FriendEntry coFriend = (FriendEntry)object;
				if (!coFriend.isNameSet()) {
					// For group type 103 the friend's id is also queried as a one-element uid
					// list, and a non-empty remark is sent with sendModify. Every unnamed friend
					// then gets the status flag query.
					if (coFriend.getGroupType() == 103) {
						List<Integer> uids = new LinkedList<Integer>();
						uids.add(coFriend.getId());
						ContactQueryProtocol.sendUids(service.getProtocolHandler(), uids);//对外联系人
						if(!TextUtils.isEmpty(coFriend.getRemark())){
							ModifyContactProtocol.sendModify(service, coFriend.getRemark());
						}
					}
					ContactQueryProtocol.sendStatusFlag(coFriend.getId(), this.force);
				}
				break;
			case 1: // 群
				GroupInfo2 coGroup = (GroupInfo2)object;
				NormalGroupQueryProtocol.queryGroupDetail(service.getProtocolHandler(), coGroup.getId());
				break;
			case 2: // 讨论组
				DiscussionGroup coDisGroup = (DiscussionGroup)object;				
				break;
				
			case 3: // 部门
				int departId = object.getId();
				// Ids -1, 0 and -2 are rejected and only logged. Any other id gets a member query,
				// but only while its name is not set.
				if(departId != -1 &&  departId != 0 &&  departId != -2){
					if(!object.isNameSet()){
						GroupQueryProtocol.sendQueryMembers(service.getProtocolHandler(), object.getId());
					}
				}else{
					AppLogger.logError("department~", "CCDelayGetObjectInfoTask(onTaskFinishNotify) : coGroup id error");
				}
				break;
			case 105:
				int nickNameId = object.getId();
				// A negative id sends nothing; otherwise the id goes alone into a UniqueList for
				// the enterprise-name query.
				if(nickNameId >= 0){
					UniqueList<Integer> uidsList = new UniqueList<Integer>();
					uidsList.add(nickNameId);
					NickNameQuery.queryEnterpriseName(uidsList);
				}
			}
		}
	}

}
