/*
 * Fetches company staff membership, either department by department (sub id 0) or as one flat id
 * list (sub id 1). Results go into the CompanyContactData held by the push background. Each
 * request writes a value stored on that object (the root id for 0, the state for 1) and then the
 * company id. The response echoes the company id and a new value, which is saved back into the
 * same slot, so the next request sends what the last response returned. Uids whose name is empty
 * are collected and passed to NickNameQuery; otherwise the data object is refreshed directly. The
 * department path also requests phone entries through ContactPhoneProtocol.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.CompanyContactData;
import com.selnotec.main.objects.DepartGroup;
import com.selnotec.main.objmgr.ObjectManager;

public class CompanyContactUidsProtocol extends RequestProtocol
{
	/**
	 * The static helpers set this right before each send and writeCommandBody reads it; the
	 * response handlers use the company id read from the response instead.
	 */
	private int companyId;

	public CompanyContactUidsProtocol(CoService service)
	{
		super(0x75e, service);
	}

	public static void requestDepartContacts(int departId, int companyId)
	{
		CompanyContactUidsProtocol ccProtocol = (CompanyContactUidsProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x75e);
		ccProtocol.companyId = companyId;
		// departId is passed to sendCommandWithParam; writeCommandBody does not read it.
		ccProtocol.sendCommandWithParam(0, departId);
	}

	public static void requestAllContacts(int companyId)
	{
		CompanyContactUidsProtocol ccProtocol = (CompanyContactUidsProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x75e);
		ccProtocol.companyId = companyId;
		ccProtocol.sendCommand(1);
	}

	@Override
	public boolean writeCommandBody(int subCmd, WriteBuffer writer)
	{
		// Despite the name, the value sent is the stored root id or state, and any other
		// sub-command sends 0; the log formats it as seconds.
		int time = 0;
		CompanyContactData companyData = m_service.getObjectManager().getPushBG().obtainObject(companyId);
		switch (subCmd)
		{
			case 0:
				time = companyData.getRootId();
				break;
			case 1:
				time = companyData.getState();
				break;
			default:
				break;
		}

		writer.writeInt(time);
		writer.writeInt(companyId);
		AppLogger.logFatal("companyContact~", "NsGetCompanyContactUIds(onSend) : " + companyId + " , " + time + " , " + TimeUtil.formatSeconds(time, "yyyy-MM-dd HH:mm"));

		return true;
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer reader)
	{
		// The response's own sub id chooses the handler, while subCmd is passed along only to
		// decide the refresh and the follow-up requests.
		byte subId = reader.readByte();
		switch (subId)
		{
			case 0:
				handleCompanyContact(subCmd, reader);
				break;
			case 1:
				handleAllContact(reader);
				break;
			default:
				break;
		}

		return true;
	}

	private void handleCompanyContact(int subCmd, ReadBuffer reader)
	{
		// On this path success is result 1; any other value leaves the buffer unread and changes
		// nothing.
		byte result = reader.readByte();
		AppLogger.logInfo("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) result: " + result + " , " + subCmd);
		if (result == 1)
		{
			// This local value from the response shadows the field. Lookups below and the name
			// query use it.
			int companyId = reader.readInt();
			int time = reader.readInt();

			ObjectManager objectManager = m_service.getObjectManager();
			CompanyContactData companyData = objectManager.getPushBG().obtainObject(companyId);
			companyData.setRootId(time);
			// The selected member id list is not cleared here, unlike the list in
			// handleAllContact, so ids from earlier responses stay in it.
			companyData.clearCaches();
			UniqueList<Integer> memberIds = companyData.getSelectedMemberIds();
			// The copy maps a department id to its parent id; the position of a key in it is
			// passed to getOrCreateDepart.
			HashList<Integer, Integer> pidMap = objectManager.getPidMapCopy();
			UniqueList<Integer> noNameIds = new UniqueList<>();

			int branchLen = reader.readShort();
			AppLogger.logInfo("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) branchLen: " + branchLen);
			int uid;
			int parentId;
			int staffState;
			int selfUid = m_service.getSessionState().msgKey;
			for (int i = 0; i < branchLen; i++)
			{
				DepartGroup depart;
				int branchId = reader.readInt();
				// A known department is reused and its id is removed from its parent's members. An
				// unknown one gets a new DepartGroup built here, which the loop fills but does not
				// pass to companyData.
				if (pidMap.containsKey(Integer.valueOf(branchId)))
				{
					depart = companyData.getOrCreateDepart(companyId, branchId, pidMap.indexOfKey(Integer.valueOf(branchId)));
					Integer parentValue = pidMap.get(Integer.valueOf(branchId));
					if (parentValue == null)
					{
						AppLogger.logError("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : parentId is null: " + branchId + " , " + pidMap.size());
						for (int j = 0; j < pidMap.size(); j++)
						{
							AppLogger.logFatal("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : " + pidMap.keyAt(j) + " , " + pidMap.getAt(j));
						}
					}
					else
					{
						parentId = parentValue.intValue();
						// With a parent id of 0, no parent department is looked up.
						if (parentId != 0)
						{
							DepartGroup parentDepart = companyData.getOrCreateDepart(companyId, parentId, pidMap.indexOfKey(Integer.valueOf(parentId)));
							parentDepart.removeMemberId(branchId);
						}
					}
				}
				else
				{
					AppLogger.logError("companyContact~", "NsGetCompanyContactUIds(respondCompanyContactNew) : this departSp is not exist");
					depart = new DepartGroup(companyId, branchId);
				}

				// Each branch has two lists with the same record layout (int uid, short state),
				// added with flag true for the first list and false for the second. For example, 3
				// and 2 records give 5 entries and use 30 bytes.
				int staffLen = reader.readShort();
				for (int k = 0; k < staffLen; k++)
				{
					uid = reader.readInt();
					staffState = reader.readShort();
					memberIds.add(uid);

					String name;
					// The logged-in user's name comes from loadLoginUser, so that uid is never
					// queued for a name query.
					if (uid == selfUid)
					{
						name = objectManager.loadLoginUser(uid).getName();
					}
					else
					{
						name = objectManager.getAccount(uid).getItemName(companyId);
						if (TextUtils.isEmpty(name))
						{
							noNameIds.add(uid);
						}
					}
					depart.addEntry(uid, name, staffState, true);
				}

				int staffOutLen = reader.readShort();
				for (int l = 0; l < staffOutLen; l++)
				{
					uid = reader.readInt();
					staffState = reader.readShort();
					memberIds.add(uid);

					String name;
					if (uid == selfUid)
					{
						name = objectManager.loadLoginUser(uid).getName();
					}
					else
					{
						name = objectManager.getAccount(uid).getItemName(companyId);
						if (TextUtils.isEmpty(name))
						{
							noNameIds.add(uid);
						}
					}
					depart.addEntry(uid, name, staffState, false);
				}

				AppLogger.logFatal("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : the " + i + " branch: " + branchId + ", branchMemberNum:" + (staffLen + staffOutLen));
			}

			boolean isNeedQueryNames = false;
			AppLogger.logFatal("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : branch size:" + branchLen + ", contact size:" + memberIds.size() + ", noNameSize:" + noNameIds.size());
			if (noNameIds.size() > 0)
			{
				isNeedQueryNames = true;
			}

			// The refresh runs here when every name is known, or when subCmd is 4 even with names
			// missing. For example, subCmd 0 with two nameless uids only queries names, while
			// subCmd 4 with two nameless uids both refreshes and queries.
			if (!isNeedQueryNames || subCmd == 4)
			{
				companyData.refreshByMode(subCmd, true);
			}

			if (isNeedQueryNames)
			{
				NickNameQuery.queryCompanyNames(noNameIds, companyId, subCmd);
			}

			// For every subCmd except 6, phones are also requested, with the company id passed as
			// ContactPhoneProtocol's uid.
			if (subCmd != 6)
			{
				AppLogger.logFatal("companyContact~", "NsGetCompanyContactUIds(respondCompanyContact) : start query phones");
				ContactPhoneProtocol.requestContactPhones(companyId);
			}
		}
	}

	private void handleAllContact(ReadBuffer reader)
	{
		byte result = reader.readByte();
		AppLogger.logInfo("companyContact~", "NsGetCompanyContactUIds(respondAllContact) : " + result);
		if (result == 1)
		{
			int companyId = reader.readInt();
			int time = reader.readInt();

			ObjectManager objectManager = m_service.getObjectManager();
			CompanyContactData companyData = objectManager.getPushBG().obtainObject(companyId);
			companyData.setState(time);

			// The flat list is cleared first, so afterwards it holds exactly the uids in this
			// response.
			UniqueList<Integer> memberIds = companyData.getMemberIds();
			memberIds.clear();
			UniqueList<Integer> noNameIds = new UniqueList<>();

			int branchLen = reader.readShort();
			int uid;
			int selfUid = m_service.getSessionState().msgKey;
			// Only uids are kept on this path; the branch id and the staff states are read just to
			// move past them in the buffer.
			for (int i = 0; i < branchLen; i++)
			{
				int branchId = reader.readInt();

				int staffLen = reader.readShort();
				for (int j = 0; j < staffLen; j++)
				{
					uid = reader.readInt();
					int staffState = reader.readShort();
					memberIds.add(uid);

					if (uid != selfUid)
					{
						String name = objectManager.getAccount(uid).getItemName(companyId);
						if (TextUtils.isEmpty(name))
						{
							noNameIds.add(uid);
						}
					}
				}

				int staffOutLen = reader.readShort();
				for (int k = 0; k < staffOutLen; k++)
				{
					uid = reader.readInt();
					int staffState = reader.readShort();
					memberIds.add(uid);

					if (uid != selfUid)
					{
						String name = objectManager.getAccount(uid).getItemName(companyId);
						if (TextUtils.isEmpty(name))
						{
							noNameIds.add(uid);
						}
					}
				}
			}

			AppLogger.logFatal("companyContact~", "NsGetCompanyContactUIds(respondAllContact) : branch size:" + branchLen + ", staff size:" + memberIds.size() + ", noNameSize:" + noNameIds.size());
			boolean isNeedQueryNames = false;
			if (noNameIds.size() > 0)
			{
				isNeedQueryNames = true;
			}

			if (isNeedQueryNames)
			{
				// When any name is missing, the query is made with sub-command 5; when none is
				// missing, refreshSelected runs at once.
				NickNameQuery.queryCompanyNames(noNameIds, companyId, 5);
			}
			else
			{
				companyData.refreshSelected();
			}
		}
	}
}
