package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.GroupInfoPacket;

/**
 * Creates an enterprise owned by the user (the create-company screen, EnterpriseProcess 5).
 * Request: utf8 name. Reply: i8 result (0 created), i32 enterprise id, utf8 name, i32 members,
 * utf8 text (why it failed). A created enterprise joins the user's enterprises, which go to the
 * screens again (GroupInfoPacket) before the EnterpriseProcess 5 answer.
 */
public class CreateEnterpriseProtocol extends BaseProtocol {
    private String name = "";

    public static void sendCreate(CoService service, String name) {
        CreateEnterpriseProtocol protocol = (CreateEnterpriseProtocol) service.getProtocolHandler().getCCProtocol(2105);
        protocol.name = name;
        protocol.send();
    }

    public CreateEnterpriseProtocol(CoService service) {
        super(2105, service);
    }

    @Override
    public boolean onSend(WriteBuffer request) {
        request.writeUtf8String(name);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer reply) {
        byte result = reply.readByte();
        int enterpriseId = reply.readInt();
        String enterpriseName = reply.readUtf8String();
        int members = reply.readInt();
        String text = reply.readUtf8String();
        EnterpriseProcess pm = EnterpriseProcess.ofSubCmd(5);
        pm.setVisible(result == 0);
        pm.setReturnString(text);
        if (result == 0) {
            GroupDetail user = m_service.getCurrentUser();
            ItemData item = new ItemData(user.getId(), enterpriseId);
            item.getInfo().setName(enterpriseName);
            item.setSortKey(user.getItemList().size());
            user.addItem(item);
            m_service.getCacheManager().getOrCreateObject(enterpriseId).setEnabled(true);
            GroupInfoPacket.sendCurrent(m_service);
            pm.setRegion(enterpriseId);
            pm.setTitle(enterpriseName);
            pm.setDescription("");
            pm.setPageIndex(members);
        }
        m_service.sendPm(pm);
    }
}
