/*
 * Requests one enterprise's profile by id and stores the reply in the ContactRecord that the
 * object manager holds for that id. The id stays in a field between requestCompanyInfo and onSend,
 * which writes it as the only body value. On result 0 the response fields are read in a fixed
 * order, copied onto the record, and the record is dispatched through EnterpriseProcess. Any other
 * result sends a process message built from the id alone.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ContactRecord;
import com.selnotec.main.processPM.EnterpriseProcess;

public class CompanyInfoProtocol2 extends BaseProtocol
{
	private static final String logTag = "bv";

	private int enterpriseId = -1;

	public CompanyInfoProtocol2(CoService service)
	{
		super(0x710, service);
	}

	public static void requestCompanyInfo(CoService service, int enterpriseId)
	{
		CompanyInfoProtocol2 ccProtocol = (CompanyInfoProtocol2) service.getProtocolHandler().getCCProtocol(0x710);
		AppLogger.logInfo(logTag, "NsGetCompanyInfo(sendNsGetCompanyInfo): " + enterpriseId);
		ccProtocol.setEnterpriseId(enterpriseId);
		ccProtocol.send();
	}

	private void setEnterpriseId(int enterpriseId)
	{
		this.enterpriseId = enterpriseId;
	}

	@Override
	public boolean onSend(WriteBuffer writer)
	{
		writer.writeInt(enterpriseId);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer reader)
	{
		// The id is taken from the response rather than the field, so the record updated is the
		// one the response names.
		int enterpriseId;

		byte result = reader.readByte();
		enterpriseId = reader.readInt();
		AppLogger.logInfo("protocolInfo", "NsGetCompanyInfo result=" + result + ", enterpriseId=" + enterpriseId);
		if (result == 0)
		{
			String name = reader.readUtf8String();
			String nickname = reader.readUtf8String();
			// Only the signature is read as GBK; every other text field is UTF-8. The read calls
			// must match the response layout exactly in order and type, or every field after a
			// mismatch is misread.
			String signature = reader.readGbkString();
			byte sex = reader.readByte();
			int state = reader.readInt();
			String iconUrl = reader.readUtf8String();
			int groupId = reader.readShort();
			String company = reader.readUtf8String();
			String taobao = reader.readUtf8String();
			String address = reader.readUtf8String();
			byte subType = reader.readByte();
			byte shield = reader.readByte();
			// blocked is true when the shield byte is 0 and false for any other value.
			boolean blocked = shield == 0;

			ContactRecord enterprise = CoService.getInstance().getObjectManager().getEnterprise(enterpriseId);
			enterprise.setName(name);
			enterprise.setNickname(nickname);
			enterprise.setSignature(signature);
			enterprise.setSex(sex);
			enterprise.setState(state);
			enterprise.setAvatarUrl(iconUrl);
			enterprise.setGroupId(groupId);
			enterprise.setCompany(company);
			enterprise.setPhone(taobao);
			enterprise.setAddress(address);
			enterprise.setStatus(subType);
			enterprise.setBlocked(blocked);

			EnterpriseProcess.sendEnterpriseInfo(enterprise);
		}
		else
		{
			m_service.sendPm(EnterpriseProcess.ofEnterpriseId(enterpriseId));
		}
	}
}
