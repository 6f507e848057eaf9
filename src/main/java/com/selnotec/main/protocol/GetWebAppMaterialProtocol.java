/*
 * Loads the app list of one object group over command 1936 and rebuilds the cached group from it.
 * The request carries only the type. The reply gives a material base URL, the group type and an
 * unsigned count of apps, each with a name, a packed flag byte, a position value and a JSON extra.
 * The group is reset, each app entry is filled and an attention request is sent per app. After
 * that, info is requested, the items are sorted and handleObjectUpdate runs.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ItemEntry;
import com.selnotec.main.objects.ItemGroup;
import com.selnotec.main.objects.WebAppObject;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.ObjectBackgroundMgr;

import org.json.JSONObject;

/**
 * <p> AppId: 1936 ; subCmd: None </p>
 */
public class GetWebAppMaterialProtocol extends BaseProtocol {

    private int requestType = -1;

    public GetWebAppMaterialProtocol(CoService z) {
        super(1936, z);
    }

    public static void requestWebAppMaterial(CoService coService, int type) {
        CCProtocolHandler protocolHandler = coService.getProtocolHandler();
        GetWebAppMaterialProtocol protocol = (GetWebAppMaterialProtocol) protocolHandler.getCCProtocol(1936);
        protocol.setRequestType(type);
        protocol.send();
    }

    private void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(requestType);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {

        ObjectManager objectManager = m_service.getObjectManager();
        CCDatabaseManager dataManager = m_service.getDataManager();
        ObjectBackgroundMgr bg = objectManager.getShareBG();

        String materialUrl = buffer.readGbkString();
        AppLogger.logTrace("NsGetWebAppMaterial", "NsGetWebAppMaterial response _materialUr=" + materialUrl);
        int type = buffer.readInt();
        // An unsigned byte, so counts up to 255 are read.
        int size = buffer.readByte() & 0xFF;
        bg.resetObject(type);
        ItemGroup itemGroup = objectManager.getShareBG().getOrCreateObject(type);

        for (int i = 0; i < size; i++) {
            //获取自身对象id
            int id = buffer.readInt();
            //获得自身对象
            ItemEntry myObject = itemGroup.getOrCreateItem(id);
            //获取自身内容
            WebAppObject myInfo = myObject.getInfo();
            //自身名字
            String name = buffer.readUtf8String();
            // An unused byte between the name and the flags, still read to keep alignment.
            buffer.readByte();
            //flag
            byte flagByte = buffer.readByte();
            // Bits 0 to 4 of the flag byte, lowest first. Example: 0x13 (binary 10011) gives
            // device type 1, display tag 1, legacy type 0, display mode 0 and usage 1.
            byte[] flagBits = expandFlagBits(flagByte);
            // 判断该应用的设备类型
            byte appDeviceType = flagBits[0];
            // App id 22 is forced to device type 0 whatever its flag bit says.
            if (id == 22) {
                appDeviceType = 0;
            }

            byte displayTag = flagBits[1];

            byte appTypeLegacy = flagBits[2];

            byte displayMode = flagBits[3];
            //使用次数
            byte usageFrequency = flagBits[4];
            int lightValue = buffer.readInt();
            int status = bg.getObjectStatus(displayTag, appTypeLegacy, displayMode);
            // {"logo":"image.png","order":1}
            String otherData = buffer.readUtf8String();
            int order = 0;
            String logo = "";
            int gid = 0;
            int groupId = -1;
            // order and logo use getInt and getString, so a missing key throws and skips the rest.
            // gid and groupId then keep 0 and -1, and order and logo keep any value set before the
            // failure.
            try {
                JSONObject obj = new JSONObject(otherData);
                order = obj.getInt("order");
                logo = obj.getString("logo");
                gid = obj.optInt("gid", 0);
                // is group
                int isGroup = obj.optInt("helper_show", -1);
                // groupId stays -1 unless helper_show is 1, in which case helper_index is used,
                // defaulting to 0.
                if (isGroup == 1) {
                    // groupId is valid
                    groupId = obj.optInt("helper_index", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CommonUtils.containsValue(status, new int[]{0, 1})) {
                //自身拥有
                if (myInfo.getPosition() != lightValue) {
                    bg.deleteHeadFile(myInfo.getAppPath());
                    myInfo.setPosition(lightValue);
                }

                String path = "an/app@" + id + "_" + objectManager.getShareBG().getDisplaySize() + ".png";
                myInfo.setAppPath(materialUrl + path);
            } else if (CommonUtils.containsValue(status, new int[]{2, 3})) {
                //共享
                myInfo.setCustomAppPath(logo);
            }

            myInfo.setName(name);

            myInfo.setDisplayOrder(status);
            // The position is set again for every status, so apps outside statuses 0 and 1 also
            // take the new value.
            myInfo.setPosition(lightValue);
            myInfo.setGroupIndex(groupId);

            myObject.setIndex(gid);
            myObject.setStatus(usageFrequency);
            myObject.setSortIndex(order);
            myObject.setFlag(appDeviceType);

            // One attention request goes out per app, with state 0 and enterprise id 1, on the
            // shared GetUserAttentionProtocol instance. Its reply later sets this entry's count
            // and extra.
            GetUserAttentionProtocol.sendAttention(m_service.getProtocolHandler(), id, 0, 1, type);
        }

        UserInfoProtocol2.requestInfoById(type);

        CoService.getInstance().getObjectManager().getShareBG().getOrCreateObject(type).sortItems();
        // The group's apps are saved (its web app table) and sent to the screens.
        bg.handleObjectUpdate(type);
    }


    /**
     * Returns bits 0 to 4 of bb, each as 0 or 1, and ignores the higher bits. Sign extension of a
     * negative byte only touches the higher bits, so these five are unaffected.
     */
    private byte[] expandFlagBits(byte bb) {
        byte[] flagBits = new byte[5];

        flagBits[0] = (byte) ((bb >> 0) & 0x01);

        flagBits[1] = (byte) ((bb >> 1) & 0x01);

        flagBits[2] = (byte) ((bb >> 2) & 0x01);

        flagBits[3] = (byte) ((bb >> 3) & 0x01);

        flagBits[4] = (byte) ((bb >> 4) & 0x01);

        return flagBits;
    }
}
