/*
 * Queries user information over command 1104 and turns each reply sub-type into model updates and
 * process messages. Every static helper takes the one reused id list, fills it and sends a
 * sub-command. writeCommandBody writes that list as a short count followed by int ids. onRespond
 * switches on the first reply byte: 0 fills the login user's profile and company data and records
 * search results; 11 updates usernames and company names, or on an empty reply forwards a member
 * query built from the last-sent ids; 3 and 13 forward status flags; 1 is read and discarded.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.PhoneNumberPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ContactGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objects.SearchInfo;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;

import java.util.ArrayList;
import java.util.LinkedList;

public class GetUserInfoProtocol extends RequestProtocol {

    /**
     * Set by requestUserInfo. While it is positive, the next sub-type 0 reply for a user other
     * than the session user publishes the stored search results and resets it to 0.
     */
    private int pendingFlag = 0;

    public void setPendingFlag(int f) {
        pendingFlag = f;
    }

    public static void requestUserInfo(int uid, int pendingFlag) {
        GetUserInfoProtocol protocol = (GetUserInfoProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1104);
        // takeUserIdList clears the ids of any earlier request, so each helper sends exactly the
        // ids it adds.
        protocol.takeUserIdList().add(uid);
        protocol.setPendingFlag(pendingFlag);
        protocol.sendCommand(0);
    }

    /**
     * Sub-command 3 for one id; the reply is handled in case 3 of onRespond.
     */
    public static void requestUserStatus(int uid) {
        GetUserInfoProtocol protocol = (GetUserInfoProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1104);
        protocol.takeUserIdList().add(uid);
        protocol.sendCommand(3);
    }

    /**
     * Sub-command 13 for one id; the reply is handled in case 13.
     */
    public static void requestUserDetail(int uid) {
        GetUserInfoProtocol protocol = (GetUserInfoProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1104);
        protocol.takeUserIdList().add(uid);
        protocol.sendCommand(13);
    }

    public static void requestUserList(CoService coService, ArrayList<Integer> userList) {
        // A null or empty list sends nothing. Otherwise every id is copied into the shared list
        // and sent as sub-command 11.
        if (userList == null) {
            return;
        }

        int size = userList.size();
        if (size < 1) {
            return;
        }

        GetUserInfoProtocol protocol = (GetUserInfoProtocol) coService.getProtocolHandler().getCCProtocol(1104);
        ArrayList<Integer> uidList = protocol.takeUserIdList();

        for (int i = 0; i < size; i++) {
            uidList.add(userList.get(i));
        }

        protocol.sendCommand(11);
    }

    /**
     * Sub-command 1; its reply fields are read and ignored in case 1.
     */
    public static void requestUser(CoService coService, int uid) {
        GetUserInfoProtocol protocol = (GetUserInfoProtocol) coService.getProtocolHandler().getCCProtocol(1104);
        protocol.takeUserIdList().add(uid);
        protocol.sendCommand(1);
    }

    /**
     * Ids of the most recent request. The empty-reply path of sub-type 11 reads them back, so a
     * newer request replaces what that path sees.
     */
    private ArrayList<Integer> userIds = null;

    // Returns the pending user id list, emptied for a new request
    private ArrayList<Integer> takeUserIdList() {
        // The list is created lazily on first use and reused after that.
        if (userIds == null) {
            userIds = new ArrayList<>();
        } else {
            userIds.clear();
        }

        return userIds;
    }

    public GetUserInfoProtocol(CoService z) {
        super(1104, z);
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer buffer) {
        // Returns false when there is no list or it is empty, and true after writing the body.
        // Example: ids [7, 9] give short 2, int 7, int 9.
        if (userIds == null)
            return false;
        int size = userIds.size();
        if (size < 1)
            return false;

        buffer.writeShort(size);
        for (int i = 0; i < size; i++) {
            buffer.writeInt(userIds.get(i));
        }

        return true;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer read) {
        // Masked to 0..255 so that sub-type bytes above 127 are not negative.
        int type = read.readByte() & 0xff;

        ObjectManager objectManager = m_service.getObjectManager();
        switch (type) {
            // 拉取单个账号的信息
            case 0: {
                PhoneNumberPrefs prefs = PhoneNumberPrefs.getInstance(m_service);
                ArrayList<Integer> companyList = new ArrayList<>();
                SearchInfo searchInfo = new SearchInfo();
                String value = prefs.getEnterpriseId();
                Gson gson = new Gson();
                // Company ids stored from the session user's earlier reply as a JSON int array.
                // The value is null when nothing has been stored yet.
                ArrayList<Integer> oldArray = gson.fromJson(value, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                // The uid comes before the result byte, so it is read even for a failed reply,
                // although a failure only logs.
                int uid = read.readInt();
                searchInfo.setUserId(uid);
                byte result = read.readByte();
                if (result != 0) {
                    AppLogger.logError("NsGetUserInfo, 获取个人信息失败, result= " + result);
                } else {
                    LsParser mirror = m_service.getSessionState();
                    // When msgKey is -1, the rest of this reply is left unread.
                    if (mirror.msgKey == -1) {
                        return true;
                    }
                    // loadLoginUser is used for whichever uid the reply carries, so the profile
                    // and company fields below go onto that model.
                    GroupDetail loginUser = objectManager.loadLoginUser(uid);
                    // 读取账号信息
                    String realName = read.readUtf8String();
                    String digitId = read.readGbkString();
                    searchInfo.setDigitId(digitId);
                    String avatarUrl = read.readUtf8String();
                    // Two bytes between avatar and remark are skipped to keep alignment.
                    read.readBytes(2);
                    String remark = read.readGbkString();
                    byte status = read.readByte();
                    String phoneNumber = read.readGbkString();
                    searchInfo.setPhone(phoneNumber);
                    String email = read.readGbkString();

                    // 读取公司个数和关联信息
                    int companyCount = read.readByte() & 0xFF;
                    int similarSize = 0;
                    // companyCount is an unsigned byte, so counts up to 255 are read.
                    for (int j = 0; j < companyCount; j++) {
                        int companyId = read.readInt();
                        companyList.add(companyId);
                        // For a user other than the session user, companies that also appear in
                        // the stored list are counted. A count above zero later marks the search
                        // result as in a shared company.
                        if (uid != mirror.msgKey) {
                            if (oldArray != null && oldArray.contains(companyId)) {
                                similarSize++;
                            }
                        }
                        String companyName = read.readUtf8String();
                        String url = read.readUtf8String();
                        int contactCount = read.readInt();
                        String contactUrl = read.readUtf8String();
                        String contactName = read.readUtf8String();
                        String phoneInfoUrl = read.readUtf8String();
                        // This unnamed byte and every string around it must be consumed in order,
                        // even for an unknown company, or the next company's fields would be
                        // misread.
                        read.readByte();
                        String phoneInfoName = read.readUtf8String();

                        // 读取属性
                        int attributeCount = read.readShort();
                        HashList<Integer, String> attributes = new HashList<>();
                        for (int i = 0; i < attributeCount; i++) {
                            int key = read.readInt();
                            String value1 = read.readUtf8String();
                            attributes.putLast(key, value1);
                        }

                        // 找到相关公司，保存信息
                        ItemData itemData = loginUser.getItem(companyId);
                        if (itemData == null) {
                            AppLogger.logError("multipleEnterprise", "NsGetUserInfo(onRespond) company is error: " + companyId + " , " + companyCount);
                        } else {
                            itemData.setInfoName(companyName);
                            itemData.setName(phoneInfoName);
                            itemData.setInfoUrl(url);
                            itemData.setPath(contactUrl);
                            itemData.setCount(contactCount);
                            itemData.setTitle(contactName);
                            itemData.setUrl(phoneInfoUrl);
                            itemData.setAttributes(attributes);
                        }
                    }
                    loginUser.setNickname(realName);
                    loginUser.setDigitId(digitId);
                    loginUser.setAvatarPath(avatarUrl);
                    loginUser.setSignature(remark);
                    loginUser.setEmail(email);
                    loginUser.setStatus(status);
                    loginUser.setPhone(phoneNumber);
                    // For the session user, an empty remark triggers a contact query. Otherwise
                    // the description is cleared, and the group info is sent and pushed.
                    if (uid == mirror.msgKey) {
                        if (TextUtils.isEmpty(remark)) {
                            InfoQueryProtocol.queryContact(m_service, loginUser.getId());
                        } else {
                            loginUser.setDescription("");
                            GroupInfoPacket.sendGroupInfo(loginUser, m_service);
                            loginUser.pushGroupUpdate();
                        }
                    }
                    // The in-company flag is 1 when at least one company matched the stored list
                    // and 0 otherwise; it is always 0 for the session user.
                    if (similarSize > 0) {
                        searchInfo.setInCompany(1);
                    } else {
                        searchInfo.setInCompany(0);
                    }
                    Gson s = new Gson();
                    String companyIds = s.toJson(companyList);
                    // Only the session user's reply replaces the stored list that later replies
                    // compare against. Example: the session user is in [5, 8], so "[5,8]" is
                    // stored; another user in [8] gives similarSize 1 and inCompany 1.
                    if (uid == mirror.msgKey) {
                        prefs.setEnterpriseId(companyIds);
                    }
                    // Other users are stored as search results. With a pending flag set, the whole
                    // stored result list is sent once as JSON and the flag is cleared, so later
                    // replies only store.
                    if (uid != mirror.msgKey) {
                        m_service.getDataManager().getSearchResultDb().putUser(searchInfo);
                        if (pendingFlag > 0) {
                            SearchPM pm = SearchPM.forSubCmd(20);
                            ArrayList<SearchInfo> infos = m_service.getDataManager().getSearchResultDb().getUsers();
                            if (infos != null) {
                                pm.setResultJson(new Gson().toJson(infos));
                                m_service.sendPm(pm);
                            }
                            pendingFlag = 0;
                        }
                    }
                }
            }
            break;
            case 11: {
                // Each of the size users carries an id, a username and a real name, followed by a
                // company block whose layout is read by one of the two helpers below.
                int size = read.readShort();

                StringBuilder users = new StringBuilder();
                users.append(size);

                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        int uid = read.readInt();
                        String username = read.readUtf8String();
                        String realName = read.readUtf8String();

                        // The builder only collects a trace string for the log line at the end of
                        // this case.
                        users.append("{").append(i).append(",").append(uid).append(",").append(username);

                        ContactGroup contactGroup;
                        if (uid == m_service.getSessionState().msgKey) {
                            contactGroup = objectManager.loadLoginUser(uid);
                            // The casts depend on loadLoginUser yielding a GroupDetail and
                            // getAccount a FriendEntry.
                            appendCompanyUsers((GroupDetail) contactGroup, read, users);

                        } else {
                            contactGroup = objectManager.getAccount(uid);
                            appendEnterpriseUsers((FriendEntry) contactGroup, read, users);
                        }
                        contactGroup.setDigitId(username);
                        contactGroup.setNickname(realName);

                        users.append("}");
                    }
                } else {
                    // An empty reply falls back to the ids of the last request. If they are gone
                    // or empty, nothing is sent.
                    if (userIds == null) {
                        AppLogger.logError("debugTest", "NsGetUserInfo(onRespond, QUERY_USER_COMPANY_INFO) : uid is changed and null");
                        return true;
                    }

                    int userSize = userIds.size();
                    if (userSize < 1) {
                        return true;
                    }

                    // Builds one member-query packet that lists each requested user, together with
                    // the company ids currently held on that user's model.
                    ProcessPacket packet = ProcessPacket.createMemberQuery(35);
                    packet.setValue42(userSize);
                    for (int i = 0; i < userSize; i++) {
                        int uid = userIds.get(i);
                        packet.setValue43(i, uid);

                        ContactGroup contactGroup;
                        if (uid == m_service.getSessionState().msgKey) {
                            contactGroup = objectManager.loadLoginUser(uid);
                        } else {
                            contactGroup = objectManager.getAccount(uid);
                        }
                        // The user's company ids are copied into an int array in list order.
                        LinkedList<Integer> companys = contactGroup.getItemIds();

                        int size1 = companys.size();
                        int[] pendingCompanys = new int[size1];
                        AppLogger.logTrace("mirror_zh", "NsGetUserInfo:onRespond:272:companySize=" + pendingCompanys.length);
                        for (int j = 0; j < pendingCompanys.length; j++) {
                            pendingCompanys[j] = companys.get(j);
                        }
                        packet.setIds49(i, pendingCompanys);
                    }
                    m_service.sendPm(packet);
                }

                // This runs for every sub-type 11 reply, empty ones included.
                AppLogger.logFatal("debugTest", "NsGetUserInfo(onRespond) : " + users);
            }
            break;
            // Three ints, a long and two bytes are consumed and ignored.
            case 1:
                read.readInt();
                read.readInt();
                read.readInt();
                read.readLong();
                read.readByte();
                read.readByte();
                break;
            case 3: {
                int uid = read.readInt();
                byte status = read.readByte();
                String description = read.readUtf8String();
                AppLogger.logInfo("mirror_zh", "NsGetUserInfo:onRespond:287:uid=" + uid + ",status=" + status);
                LoginRequest packet = LoginRequest.create(40);
                GroupDetail account = objectManager.loadLoginUser(uid);
                // A status of 1 is treated as online. The flag is set on the local model and
                // forwarded with the status text through sendPmForced.
                account.setOnline(status == 1);
                packet.setOnline(status == 1);
                packet.setUserId(uid);
                packet.setStatusText(description);
                m_service.sendPmForced(packet);
            }
            break;
            case 13: {
                int uid = read.readInt();
                byte status = read.readByte();
                LoginRequest packet = LoginRequest.create(46);
                // A status byte of 1 sets the applied flag, and any other value clears it.
                packet.setHasApplied(status == 1);
                packet.setUserId(uid);
                m_service.sendPmForced(packet);
            }
            break;
            default:
                break;
        }

        return true;
    }

    /**
     * Rebuilds a non-session user's company list from the reply. The items are taken before the
     * user's list is cleared. Each listed company reuses the ItemData found in that map, or gets a
     * new one, and takes the reply's name as its path. Companies absent from the reply are not
     * re-added.
     */
    private void appendEnterpriseUsers(FriendEntry enterpriseInfo, ReadBuffer buffer, StringBuilder builder) {
        HashList<Integer, ItemData> companys = enterpriseInfo.getItems();
        enterpriseInfo.clearItems();

        // The count is unsigned, up to 255. Each entry is an id, a name and a second GBK string
        // that is skipped.
        int size = buffer.readByte() & 0xFF;
        builder.append(" f:[ ").append(size).append(": ");
        for (int i = 0; i < size; i++) {
            int uid = buffer.readInt();
            String companyName = buffer.readGbkString();
            buffer.readGbkString();
            builder.append(uid).append(", ");
            ItemData companyInfo = companys.get(uid);
            if (companyInfo == null) {
                companyInfo = new ItemData(enterpriseInfo.getId(), uid);
            }

            companyInfo.setPath(companyName);
            enterpriseInfo.addItem(companyInfo);
        }
        builder.append("]");
        companys.clear();
    }

    /**
     * For the session user, only companies already on the account get the new name. Unknown ids
     * are read and logged, and no items are added or removed.
     */
    private void appendCompanyUsers(GroupDetail account, ReadBuffer read, StringBuilder users) {
        int size4 = read.readByte() & 0xFF;
        users.append(" u:[ ").append(size4).append(": ");
        for (int k = 0; k < size4; k++) {
            int companyId = read.readInt();
            String eName = read.readGbkString();
            read.readGbkString();
            users.append(companyId).append(", ");

            ItemData companyInfo = account.getItem(companyId);
            AppLogger.logTrace("mirror_zh", "NsGetUserInfo:updateUserData:331:companyI=" + companyId + ",humanInfoInEnterprise=" + companyInfo);
            if (companyInfo != null) {
                companyInfo.setPath(eName);
            }
        }
        users.append("]");
    }

}
