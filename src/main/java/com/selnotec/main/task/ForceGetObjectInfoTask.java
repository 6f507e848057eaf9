/*
 * Re-queries one chat object found by the task key, sending protocol requests picked by its type
 * code without checking whether its name is known. All work is in attach, which needs the
 * CoService as context; execute is empty. Friends get a status flag query, plus uid and remark
 * requests for group type 103. Groups get a detail and member count query, and discussion groups a
 * member query. Departments with a valid id get status, info and member queries, and type 105
 * objects an enterprise-name query for a non-negative id.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.protocol.ContactQueryProtocol;
import com.selnotec.main.protocol.InfoQueryProtocol;
import com.selnotec.main.protocol.ModifyContactProtocol;
import com.selnotec.main.protocol.NickNameQuery;
import com.selnotec.main.protocol.group.DisGroupMemberQuery;
import com.selnotec.main.protocol.group.GroupQueryProtocol;
import com.selnotec.main.protocol.group.NormalGroupQueryProtocol;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.util.LinkedList;
import java.util.List;

public class ForceGetObjectInfoTask extends BaseTask {

	/**
	 * Handed to sendStatusFlag in the friend case only.
	 */
	private boolean force = false;
	public ForceGetObjectInfoTask(String objKey, boolean force) {
		super(objKey);
		
		this.force = force;
	}

	@Override
	public void execute() {

	}

	@Override
	public void attach(Context context) {
		String objectKey = this.getKey();
		// A context that is not the CoService throws ClassCastException here.
		CoService service = (CoService)context;
		ObjectManager manager = service.getObjectManager();

		// An unknown key sends nothing.
		if (manager.containsObjectKey(objectKey)) {
			ChatTarget object = manager.getObjectByKey(objectKey);
			switch (object.getType()) {
			case 0: // 好友
				FriendEntry coFriend = (FriendEntry)object;
				// Type 103 friends also get their id queried as a one-element uid list and a
				// non-empty remark sent with sendModify. Every friend then gets the status flag
				// query.
				if (coFriend.getGroupType() == 103) {
					List<Integer> uids = new LinkedList<Integer>();
					uids.add(coFriend.getId());
					ContactQueryProtocol.sendUids(service.getProtocolHandler(), uids);//对外联系人
					if(!TextUtils.isEmpty(coFriend.getRemark())){
						ModifyContactProtocol.sendModify(service, coFriend.getRemark());
					}
				}
				ContactQueryProtocol.sendStatusFlag(coFriend.getId(), this.force);
				break;
			case 1: // 群
				GroupInfo2 coGroup = (GroupInfo2)object;
				NormalGroupQueryProtocol.queryGroupDetail(service.getProtocolHandler(), coGroup.getId());
				InfoQueryProtocol.queryMemberNum(service, coGroup.getId());
				break;
			case 2: // 讨论组
				DiscussionGroup coDisGroup = (DiscussionGroup)object;			
				DisGroupMemberQuery.sendQuery(service, coDisGroup.getId(), 1);
				break;
			case 3: // 部门
				// The cast means a type 3 object of any other class throws ClassCastException.
				DepartMember coDepart = (DepartMember)object;
				int departId = coDepart.getId();
				// Ids -1, 0 and -2 are only logged. Any other id gets three requests in order:
				// status, group info, then members.
				if(departId != -1 &&  departId != 0 &&  departId != -2){
					ContactQueryProtocol.sendStatus(service.getProtocolHandler(), departId);
					InfoQueryProtocol.queryGroupInfo(service, departId);
					GroupQueryProtocol.sendQueryMembers(service.getProtocolHandler(), departId);
				}else{
					AppLogger.logError("department~", "CCDelayForceGetObjectInfoTask(onTaskFinishNotify) : coGroup id error");
				}
				break;
			case 105:
				int nickNameId = object.getId();
				// Negative ids are skipped; a valid id is sent alone in a UniqueList.
				if(nickNameId >= 0){
					UniqueList<Integer> uidsList = new UniqueList<Integer>();
					uidsList.add(nickNameId);
					NickNameQuery.queryEnterpriseName(uidsList);
				}
			}
		}
	}
}
