/*
 * Downloads phone entries in packets and keeps a saved index so that later requests can continue
 * from it. onSend writes the index stored under "contact_phone" plus uid, then uid. A response
 * with update flag 1 carries an id, a new index and a list of (uid, name, phone) records. Each
 * record is written onto that account's ItemData for the id and gathered into one
 * ObjectInfoMessage, and the uids go to replaceFriendList. Only a packet flagged as last saves the
 * new index, so a series that stops midway leaves the old index for the next request.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.ObjectInfoMessage;

import java.util.ArrayList;
import java.util.List;

public class ContactPhoneProtocol extends BaseProtocol
{
	/**
	 * requestContactPhones sets this right before send; CompanyContactUidsProtocol passes a
	 * company id here. onSend uses it both for the index key and for the body.
	 */
	private int uid = -1;

	public ContactPhoneProtocol(CoService service)
	{
		super(0x75f, service);
	}

	public static void requestContactPhones(int uid)
	{
		ContactPhoneProtocol ccProtocol = (ContactPhoneProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x75f);
		ccProtocol.uid = uid;
		ccProtocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer writer)
	{
		// the phone list's index last saved for this account (0 for none)
		int indexValue = m_service.getDataManager().getUpdateTimeDb().getValueThree("contact_phone" + uid);
		writer.writeInt(indexValue);
		writer.writeInt(uid);
		AppLogger.logFatal("companyContact~", "NsGetContactPhone(onSend): " + uid + " , " + indexValue);

		return true;
	}

	@Override
	public boolean onRespond(int subCmd, ReadBuffer reader)
	{
		byte needUpdate = reader.readByte();
		if (needUpdate == 1)
		{
			byte flagLastPacket = reader.readByte();
			int accountUid = reader.readInt();
			int nIndex = reader.readInt();
			int phoneLength = reader.readShort();
			long startTime = System.currentTimeMillis();
			AppLogger.logInfo("companyContact~", "NsGetContactPhone isLastPack: " + flagLastPacket + ", UidSize: " + phoneLength);
			AppLogger.logInfo("companyContact~", "NsGetContactPhone start update index, startIndexTime: " + startTime);

			ObjectManager objectManager = m_service.getObjectManager();

			List<Integer> uidList = new ArrayList<>();
			ObjectInfoMessage tm = ObjectInfoMessage.create(3);
			tm.setLevel(phoneLength);
			for (int i = 0; i < phoneLength; i++)
			{
				int account_uid = reader.readInt();
				String phoneName = reader.readUtf8String();
				String phoneValue = reader.readUtf8String();

				FriendEntry account = objectManager.getAccount(account_uid);
				// Items are keyed by the response's accountUid, so one account can hold a separate
				// item for each id; a missing item is created and added.
				ItemData item = account.getItem(accountUid);
				if (item == null)
				{
					item = new ItemData(account_uid, accountUid);
					account.addItem(item);
				}
				// The name is set on the account, and the phone value becomes the item's title.
				account.setDisplayName(phoneName);
				item.setTitle(phoneValue);

				AppLogger.logFatal("companyContact~", "NsGetContactPhone(UPDATING) : " + account_uid + " , " + phoneValue + " , " + phoneName);
				uidList.add(account_uid);
				// Record i is written at position i, which matches the level set from phoneLength.
				account.writeTo(tm, i);
			}

			m_service.sendPm(tm);
			objectManager.replaceFriendList(uidList);

			long endIndexTime = System.currentTimeMillis();
			AppLogger.logFatal("companyContact~", "NsGetContactPhone end update index, endIndexTime: " + endIndexTime + "total-consuming: " + (endIndexTime - startTime) + "ms");
			// The index is saved under the response's accountUid, while onSend reads it under the
			// field uid, so the two meet only when the response echoes the requested id.
			if (flagLastPacket == 1)
			{
				m_service.getDataManager().getUpdateTimeDb().saveValueThree("contact_phone" + accountUid, nIndex);
				AppLogger.logInfo("companyContact~", "NsGetContactPhone(UPDATE END) : " + nIndex);
			}
		}
		else
		{
			AppLogger.logInfo("companyContact~", "NsGetContactPhone(UPDATE) : no need update");
		}

		return true;
	}
}
