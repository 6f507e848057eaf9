/*
 * Carries one command message's fields in an Android Bundle. Most accessors read and write a
 * single key, and indexed fields append a decimal index to a key prefix. The static factories
 * build packets on sub-command flag 11, each with a sub command and a target type, and the sendCmd
 * helpers queue such packets through BaseActivity.addTask. buildLetterIndex resolves a display
 * name for each member id and files it into 37 buckets ('#', digits, A to Z) by pinyin first
 * letter. putLetterIndex then packs the non-empty buckets into consecutive indexes, with the
 * bucket count under /16/ and the member total under /21/. serializeMembers and
 * serializeMemberGroups write department data, and deserializeMembers slices the flat array
 * written by serializeMembers back into SettingsTable entries.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PinyinHelper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartGroup;
import com.selnotec.main.objects.DepartGroup.DepartEntry;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.MemberGroup;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.objects.SortedEntryList;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.LinkedList;

/**
 * 通用包
 */
public class ProcessPacket extends TypedProcessMessage {
    /**
     * Bundle.getBoolean returns false for a missing key, so isFlag86, isFlag87, isFlag88 and
     * isFlag85 read false until their setters run. The keys of these four flags end with a slash
     * rather than start with one.
     */
    public boolean isFlag86() {
        return m_bundle.getBoolean("86/");
    }

    public void setFlag86(boolean flag) {
        m_bundle.putBoolean("86/", flag);
    }

    public boolean isFlag87() {
        return m_bundle.getBoolean("87/");
    }

    public void setFlag87(boolean flag) {
        m_bundle.putBoolean("87/", flag);
    }

    public boolean isFlag88() {
        return m_bundle.getBoolean("88/");
    }

    public void setFlag88(boolean flag) {
        m_bundle.putBoolean("88/", flag);
    }

    public void setFlag85(boolean flag) {
        m_bundle.putBoolean("85/", flag);
    }

    public boolean isFlag85() {
        return m_bundle.getBoolean("85/");
    }

    /**
     * getValue82 and getValue81 return null when the key was never set, since Bundle.getString
     * gives null for a missing key.
     */
    public void setValue82(String value) {
        m_bundle.putString("/82", value);
    }

    public String getValue82() {
        return m_bundle.getString("/82");
    }

    public void setValue81(String value) {
        m_bundle.putString("/81", value);
    }

    public String getValue81() {
        return m_bundle.getString("/81");
    }

    /**
     * An unset int reads as 0 through Bundle.getInt, so a reader can't tell an unset value from an
     * explicit 0.
     */
    public int getValue80() {
        return m_bundle.getInt("/80");
    }

    public void setValue80(int value) {
        m_bundle.putInt("/80", value);
    }

    /**
     * Indexed fields append the decimal index to the prefix, so setValue79(3, s) stores under
     * "/793". Each index is a separate key, and nothing records how many indexes were written, so
     * callers must carry the count in another field.
     */
    public String getValue79(int index) {
        return m_bundle.getString("/79" + index);
    }

    public void setValue79(int index, String value) {
        m_bundle.putString("/79" + index, value);
    }

    public int getValue78(int index) {
        return m_bundle.getInt("/78" + index);
    }

    public void setValue78(int index, int value) {
        m_bundle.putInt("/78" + index, value);
    }

    public String getValue77(int index) {
        return m_bundle.getString("/77" + index);
    }

    public void setValue77(int index, String value) {
        m_bundle.putString("/77" + index, value);
    }

    public int getValue76(int index) {
        return m_bundle.getInt("/76" + index);
    }

    public void setValue76(int index, int value) {
        m_bundle.putInt("/76" + index, value);
    }

    public int getValue75(int index) {
        return m_bundle.getInt("/75" + index);
    }

    public void setValue75(int index, int value) {
        m_bundle.putInt("/75" + index, value);
    }

    public int getValue74(int index) {
        return m_bundle.getInt("/74" + index);
    }

    public void setValue74(int index, int value) {
        m_bundle.putInt("/74" + index, value);
    }


    public void setFlag73(boolean flag) {
        m_bundle.putBoolean("/73", flag);
    }

    public boolean isFlag73() {
        return m_bundle.getBoolean("/73");
    }

    public String getValue71(int index) {
        return m_bundle.getString("/71" + index);
    }

    public void setValue71(int index, String value) {
        m_bundle.putString("/71" + index, value);
    }

    public String getValue70(int index) {
        return m_bundle.getString("/70" + index);
    }

    public void setValue70(int index, String value) {
        m_bundle.putString("/70" + index, value);
    }

    public int getValue69(int index) {
        return m_bundle.getInt("/69" + index);
    }

    public void setValue69(int index, int value) {
        m_bundle.putInt("/69" + index, value);
    }

    public int getValue72() {
        return m_bundle.getInt("/72");
    }

    public void setValue72(int value) {
        m_bundle.putInt("/72", value);
    }

    /**
     * Builds a packet on sub-command flag 11 with target type 3. createMemberFetch below sets
     * exactly the same fields.
     */
    public static ProcessPacket createMemberQuery(int subCmd) {
        ProcessPacket pp = new ProcessPacket(11);
        pp.setSubCMD(subCmd);
        pp.setType(3);
        return pp;
    }

    public static ProcessPacket fromBundle(Bundle src) {
        return new ProcessPacket(src);
    }

    /**
     * Builds a packet with target type 1. sendCmd44, sendCmd50 and sendCmd47 start from this and
     * then put a group id into param1.
     */
    public static ProcessPacket createRequestTypeOne(int subCmd) {
        ProcessPacket pp = new ProcessPacket(11);
        pp.setSubCMD(subCmd);
        pp.setType(1);
        return pp;
    }

    public static ProcessPacket createMemberFetch(int subCmd) {
        ProcessPacket pp = new ProcessPacket(11);
        pp.setSubCMD(subCmd);
        pp.setType(3);
        return pp;
    }

    /**
     * The parameter order differs from the field order: jSubCmd becomes the sub command, iCmd goes
     * into param1, and type becomes the target type.
     */
    public static ProcessPacket createRequestWithArgs(int type, int iCmd, int jSubCmd) {
        ProcessPacket pp = new ProcessPacket(11);
        pp.setSubCMD(jSubCmd);
        pp.setType(type);
        pp.setParam1(iCmd);
        return pp;

    }

    /**
     * Queues a type-1 packet with sub command 44 and the group id in param1 through the activity's
     * addTask; this method only builds and hands over the packet. sendCmd50 and sendCmd47 do the
     * same with sub commands 50 and 47.
     */
    public static void sendCmd44(BaseActivity context, int groupId) {
        ProcessPacket departGroupPM = ProcessPacket.createRequestTypeOne(44);
        departGroupPM.setParam1(groupId);
        context.addTask(departGroupPM);
    }

    public static void sendCmd50(BaseActivity context, int groupId) {
        ProcessPacket departGroupPM = ProcessPacket.createRequestTypeOne(50);
        departGroupPM.setParam1(groupId);
        context.addTask(departGroupPM);

    }

    public static void sendCmd47(BaseActivity context, int groupId) {
        ProcessPacket norGroupPM = ProcessPacket.createRequestTypeOne(47);
        norGroupPM.setParam1(groupId);
        context.addTask(norGroupPM);
    }

    /**
     * 创建传送的包，将ChatTarget的键分解为类型和参数1
     */
    public static ProcessPacket createFromPair(String pair,
            int subCmd) {

        // ChatTarget.parseHashKey splits the key. Element 0 becomes the target type and element 1
        // becomes param1, so a key that parses to {2, 15} yields getType() 2 and getParam1() 15.
        ProcessPacket pp = new ProcessPacket(11);
        pp.setSubCMD(subCmd);
        int[] hp = ChatTarget.parseHashKey(pair);
        pp.setType(hp[0]);
        pp.setParam1(hp[1]);
        return pp;

    }

    private ProcessPacket(Bundle bundle) {
        // Wraps an existing Bundle. fromBundle uses this so that a received packet can be read
        // through the typed getters.
        super(bundle);
    }

    /**
     * 按命令初始化
     *
     * @param subCommandFlag 命令
     */
    private ProcessPacket(int subCommandFlag) {
        // Every int-based factory in this class passes 11 here.
        super(subCommandFlag);
    }

    /**
     * 对成员编索引
     *
     * @param context
     * @param groupId       群组ID
     * @param members       成员列表
     * @param addMeToIndice 是否将用户自己加入
     */
    public void arrangeMembers(CoService context, int groupId,
            @NonNull UniqueList<Integer> members,
            boolean addMeToIndice) {
        // Uses target type 2 with the given group. Each non-self member's name comes first from
        // that group's nickname map and otherwise from the friend's nickname.
        buildLetterIndex(context, 2, groupId, members,
                addMeToIndice);
    }

    public void arrangeMembersForType(CoService context, int targetType,
            @NonNull UniqueList<Integer> members,
            boolean addMeToIndice) {
        // Passes -1 as the group, so no group nickname is looked up. The targetType alone chooses
        // between the friend's nickname (for -1 or 2) and the thumb-name, remark, name chain.
        buildLetterIndex(context, targetType, -1, members, addMeToIndice);
    }

    /**
     * 对成员编索引
     *
     * @param context
     * @param members       成员列表
     * @param addMeToIndice 是否将用户自己加入
     */
    public void arrangeMembersDefault(CoService context,
            @NonNull UniqueList<Integer> members,
            boolean addMeToIndice) {
        // Behaves like arrangeMembers without a group: type 2 and group -1, so each non-self
        // member is indexed under the friend's nickname.
        buildLetterIndex(context, 2, -1, members,
                addMeToIndice);
    }

    /**
     * 构建索引
     *
     * @param context
     * @param targetType    成员目标类型
     * @param groupId       群组ID，如果不是群组类型则为-1
     * @param members       成员列表
     * @param addMeToIndice 是否将用户自己加入
     */
    private void buildLetterIndex(CoService context, int targetType, int groupId,
            @NonNull UniqueList<Integer> members,
            boolean addMeToIndice) {

        // Bucket 0 is '#', buckets 1 to 10 are the digits 0 to 9, and buckets 11 to 36 are A to Z.
        // addToLetterIndex computes bucket positions from exactly this order of the title string.
        UniqueList<SortedEntryList> letterGroups = new UniqueList<>();    //分组列表
        for (int i = 0; i < 37; i++) {
            String sletter = "#0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(i, i + 1);
            letterGroups.add(
                    new SortedEntryList(sletter, i)); //添加各字母键值
        }
        int count = members.size(); //成员数目

        //将成员映射至各键值
        int me = context.getSessionState().msgKey; //用户ID
        ObjectManager objectManager = context.getObjectManager();
        for (int idx = 0; idx < count; idx++) {
            int id = members.get(idx); //成员ID
            if (id == me) {
                // When the caller doesn't ask for self, the own id is dropped before any name
                // lookup, so it never reaches a bucket.
                if (!addMeToIndice) {
                    continue;  //跳过自己
                }
                String nick = objectManager.loadLoginUser(id).getName();
                addToLetterIndex(id, nick, letterGroups);
            } else { //成员不是自己
                FriendEntry entry = objectManager.getAccount(id); //获取该成员好友对象
                String nick = null;
                // When a group id is given, getNorGroup(groupId) is dereferenced directly, so the
                // group must be loaded. A missing or empty entry in its nickname map falls through
                // to the friend record below.
                if (groupId != -1) { //如果指定了群组
                    nick = objectManager.getNorGroup(groupId).getNicknameMap().get(id); //从群成员中取对应成员别名
                }
                if (TextUtils.isEmpty(nick)) { //如果别名为空
                    // For target types other than -1 and 2 the order is the thumb name, then the
                    // remark, then the nickname. Types -1 and 2 use the nickname only.
                    if (targetType != -1 && targetType != 2) { //不是一般群类型
                        nick = entry.getThumbName(); //取该好友备注别名
                        if (TextUtils.isEmpty(nick)) { //如果备注别名为空
                            nick = entry.getRemark(); //取目标备注别名
                            if (TextUtils.isEmpty(nick)) { //目标备注别名为空
                                nick = entry.getName(); //取好友昵称
                            }
                        }
                    } else {
                        nick = entry.getNickname();
                    }
                }
                // A member whose name sources are all empty is dropped by addToLetterIndex and
                // appears in no bucket, so /21/ can be smaller than members.size().
                addToLetterIndex(id, nick, letterGroups);
            }
        }

        // Runs only after every member has been placed, because putLetterIndex sorts each bucket
        // and packs the non-empty ones in a single pass.
        putLetterIndex(letterGroups);
    }

    private void addToLetterIndex(int id, String nick,
            UniqueList<SortedEntryList> letterGroups) {
        // Empty names are skipped, so no entry is filed with an empty display name.
        if (TextUtils.isEmpty(nick)) { //如果别名为空
            return;  //跳过
        }
        char start = PinyinHelper.getFirstLetter(nick); //获取拼音首字母
        // Index 0 is the '#' bucket. It takes every first letter outside 'A'-'Z' and '0'-'9',
        // including lowercase letters and symbols. For example, 'C' gives 2+1+10 = 13, the bucket
        // titled "C"; '7' gives 7+1 = 8, the bucket titled "7"; and '?' stays at 0.
        int index = 0;
        if ('A' <= start && start <= 'Z') { //如果是字母A-Z(纯英文)
            index = start - 'A' + 1 + 10; //获得对应字母组索引,以11为偏移
        } else if ('0' <= start && start <= '9') { //如果是0-9
            index = start - '0' + 1; //获得对应数字组索引,以1为偏移
        }
        SortedEntryList letterGroup = letterGroups.get(index);
        letterGroup.addEntry(id, nick);
    }

    /**
     * 将索引添加至包内
     */
    private void putLetterIndex(UniqueList<SortedEntryList> letterGroups) {
        // groupIdx advances only on non-empty buckets, so the output indexes are packed. With
        // members only under "7", "A" and "B" (buckets 8, 11 and 12), these are written at indexes
        // 0, 1 and 2 and /16/ becomes 3. Readers loop getName15(i) and getLetterIds(i) for i below
        // getCount16().
        int groupIdx = 0;
        int memberIdx = 0; //成员索引
        for (int i = 0; i <= 36; i++) {
            SortedEntryList letterGroup = letterGroups.get(i);
            // Sorting happens before getEntries, so the ids and names that setLetterGroup writes
            // come out in the bucket's sorted order.
            letterGroup.sortEntries(); //对字母组中的成员进行排序
            int letterMemberCount = letterGroup.entryCount(); //键值组中成员数目
            if (letterMemberCount > 0) {
                setValue17(groupIdx, letterMemberCount); //将该键组成员数目写入包中
                setName15(groupIdx, letterGroup.getTitle()); //将键值写入包中
                setValue14(groupIdx, letterGroup.getPriority()); //将优先级写入包中
                setLetterGroup(groupIdx++, letterGroup.getEntries()); //将键值组写入包中
                memberIdx += letterMemberCount; //将成员数目累加
            }
        }
        // Written after the loop, so /16/ equals the number of packed buckets and /21/ equals the
        // sum of their member counts. With no indexed members, both are 0.
        setCount16(groupIdx); //记录键组数目
        setCount21(memberIdx); //记录成员总数
        AppLogger.logInfo("companyContact~", "CoGroupInfoPM(putMemberToLetterPM) : " + memberIdx);
    }

    public void setValue68(int index, int value) {
        m_bundle.putInt("/68" + index, value);
    }

    public int getValue68(int index) {
        return m_bundle.getInt("/68" + index);
    }

    /**
     * 设置聊天目标类型
     */
    public void setType(int type) {
        // The target type lives under its own key next to the sub command set through setSubCMD.
        // The factories set both, and createFromPair takes the type from a ChatTarget key.
        m_bundle.putInt("/0/", type);
    }

    /**
     * 获得聊天目标类型
     */
    public int getType() {
        return m_bundle.getInt("/0/");
    }

    /**
     * 设置传递参数1
     */
    public void setParam1(int value) {
        m_bundle.putInt("/1/", value);
    }

    /**
     * 获得传递参数1
     */
    public int getParam1() {
        return m_bundle.getInt("/1/");
    }

    /** The group an operation acts on or moves to (a department's parent). */
    public void setTargetId(int value) {
        m_bundle.putInt("/target/", value);
    }

    public int getTargetId() {
        return m_bundle.getInt("/target/");
    }

    /** The text of an operation's answer. */
    public void setText(String value) {
        m_bundle.putString("/text/", value);
    }

    public String getText() {
        return m_bundle.getString("/text/");
    }

    /** The result of an operation: 0 when it succeeded. */
    public void setByte(byte value) {
        // getByte reads 0 when the key was never set, which is the same value as success.
        m_bundle.putByte("/byte/", value);
    }

    public byte getByte() {
        return m_bundle.getByte("/byte/");
    }

    /**
     * 设置传递参数2
     */
    public void setParam2(int value) {
        m_bundle.putInt("/2/", value);
    }

    /**
     * 获得传递参数2
     */
    public int getParam2() {
        return m_bundle.getInt("/2/");
    }

    /**
     * 设置标志3，对于不同的模块有不同的意义
     */
    public void setFlag3(boolean flag) {
        m_bundle.putBoolean("/3/", flag);
    }

    /**
     * 获得标志3，对于不同的模块有不同的意义
     */
    public boolean isFlag3() {
        return m_bundle.getBoolean("/3/");
    }

    /**
     * 设置标志41，对于不同的模块有不同的意义
     */
    public void setFlag41(boolean flag) {
        m_bundle.putBoolean("/41/", flag);
    }

    /**
     * 获得标志41，对于不同的模块有不同的意义
     */
    public boolean isFlag41() {
        // Unlike most flags here, isFlag41 reads true when the key was never set.
        return m_bundle.getBoolean("/41/", true);
    }

    /**
     * 设置成员List
     */
    public void setMemberIds(UniqueList<Integer> memberIds) {
        // Copies the list into a plain int array in list order. An empty list stores an empty
        // array, while getMemberIds returns null only if this was never called.
        int count = memberIds.size(); //成员列表
        int[] array = new int[count]; //成员数组
        for (int i = 0; i < count; i++) {
            array[i] = memberIds.get(i); //根据索引获取id
        }
        m_bundle.putIntArray("4/", array);
    }

    /**
     * 获得成员数组
     */
    public int[] getMemberIds() {
        return m_bundle.getIntArray("4/");
    }

    /**
     * The array is stored as passed. getIds36 returns null when the key was never set.
     */
    public void setIds36(int[] value36_id) {
        m_bundle.putIntArray("/36/", value36_id);
    }

    public int[] getIds36() {
        return m_bundle.getIntArray("/36/");
    }

    // 设置成员总数
    private void setCount21(int count) {
        m_bundle.putInt("/21/", count);
    }

    public int getCount21() {
        return m_bundle.getInt("/21/", 0);
    }

    // 设置键值组数目
    private void setCount16(int count) {
        // /16/ is written both by putLetterIndex, as the number of packed letter buckets, and by
        // serializeMemberGroups, as the number of departments. Its reader must know which of the
        // two filled the packet. getCount16 defaults to 0.
        m_bundle.putInt("/16/", count);
    }

    public int getCount16() {
        return m_bundle.getInt("/16/", 0);
    }

    // 设置键名
    private void setName15(int index, String key) {
        m_bundle.putString("/15/" + index, key);
    }

    public String getName15(int index) {
        return m_bundle.getString("/15/" + index);
    }

    // 设置优先级
    private void setValue14(int index, int value) {
        m_bundle.putInt("/14/" + index, value);
    }

    // 设置键值组中的成员数目
    private void setValue17(int index, int value) {
        m_bundle.putInt("/17/" + index, value);
    }

    // 获得键值组中的成员数目
    public int getValue17(int index) {
        return m_bundle.getInt("/17/" + index);
    }

    // 设置键值组
    private void setLetterGroup(int index, HashList<Integer, String> idnickList) {
        // Keys and values go into two parallel arrays at the same position: ids under "/19/" and
        // names under "/18/". So getLetterIds(i)[j] and getLetterNames(i)[j] describe the same
        // member.
        int count = idnickList.size();
        String[] names = new String[count];
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = idnickList.keyAt(i);
            names[i] = idnickList.getAt(i);
        }
        m_bundle.putIntArray("/19/" + index, ids);
        m_bundle.putStringArray("/18/" + index, names);
    }

    public String[] getLetterNames(int index) {
        return m_bundle.getStringArray("/18/" + index);
    }

    public int[] getLetterIds(int index) {
        return m_bundle.getIntArray("/19/" + index);
    }

    /**
     * "/19/" and "/20/" are written by setLetterGroup, by serializeMembers (keyed by department
     * key) and by serializeMemberGroups (keyed by loop position). A later call that writes the
     * same index replaces the earlier array.
     */
    private void setLetterIds(int index, int[] array11) {
        m_bundle.putIntArray("/19/" + index, array11);
    }

    private void setLetterFlags(int index, boolean[] array20) {
        m_bundle.putBooleanArray("/20/" + index, array20);
    }

    private void setValues54(int index, int[] array) {
        m_bundle.putIntArray("/54/" + index, array);
    }

    public int[] getValues54(int index) {
        return m_bundle.getIntArray("/54/" + index);
    }

    /**
     * Returns null when nothing was written for the index, for example for a department that
     * serializeMembers skipped because it had no sorted entries.
     */
    public boolean[] getLetterFlags(int index) {
        return m_bundle.getBooleanArray("/20/" + index);
    }


    public int[] getIds45() {
        return m_bundle.getIntArray("/45/");
    }

    public void setIds45(int[] array45) {
        m_bundle.putIntArray("/45/", array45);
    }

    /**
     * Returns 0 when the key was never set, through the explicit default.
     */
    public int getCount46() {
        return m_bundle.getInt("/46/", 0);
    }

    public void setCount46(int row) {
        m_bundle.putInt("/46/", row);
    }

    /**
     * 设置标志5，对于不同的模块有不同的意义
     */
    public void setFlag5(boolean flag) {
        m_bundle.putBoolean("/5/", flag);
    }

    /**
     * 获得标志5，对于不同的模块有不同的意义
     */
    public boolean isFlag5() {
        return m_bundle.getBoolean("/5/");
    }

    /**
     * 设置文本6
     */
    public void setText6(String text) {
        m_bundle.putString("/6/", text);
    }

    public void setText83(String value) {
        m_bundle.putString("/83", value);
    }

    public String getText83() {
        return m_bundle.getString("/83");
    }

    /**
     * 获得文本6
     */
    public String getText6() {
        return m_bundle.getString("/6/");
    }

    /**
     * 设置标志7，对于不同的模块有不同的意义
     */
    public void setFlag7(boolean flag) {
        m_bundle.putBoolean("/7/", flag);
    }

    /**
     * 获得标志7，对于不同的模块有不同的意义
     */
    public boolean isFlag7() {
        return m_bundle.getBoolean("/7/");
    }

    public void setCount8(int count) {
        m_bundle.putInt("/8/", count);
    }

    public int getCount8() {
        return m_bundle.getInt("/8/");
    }

    public void setValue9(int index, int value) {
        m_bundle.putInt("/9/" + index, value);
    }

    public int getValue9(int index) {
        return m_bundle.getInt("/9/" + index);
    }

    // 设置键名
    private void setName10(int index, String title10) {
        m_bundle.putString("/10/" + index, title10);
    }

    public String getName10(int index) {
        return m_bundle.getString("/10/" + index);
    }


    // 设置键值组
    public void setIds11(int index, int[] entrySet11) {
        m_bundle.putIntArray("/11/" + index, entrySet11);
    }

    public int[] getIds11(int index) {
        return m_bundle.getIntArray("/11/" + index);
    }

    // 设置键值组
    public void setRecordMap(HashList<Integer, MemberGroup> rcdMap) {
        // Flag 7 is set even when none of the three types is present in the map; in that case /8/
        // ends as 0.
        setFlag7(true);
        //依次写入类型2、0、3的成员组
        int[] jMeta = {2, 0, 3};
        int counter = 0;
        for (int i = 0; i < jMeta.length; i++) {
            int type = jMeta[i];
            MemberGroup mg = rcdMap.get(type);
            if (mg == null) {
                continue;
            }
            // Members are sorted before getMemberIds is read, so each "/11/" array comes out in
            // sorted order.
            mg.sortMembers();
            this.setValue9(counter, mg.getLevel());
            this.setName10(counter, mg.getLabel());
            this.setIds11(counter,
                    mg.getMemberIds());
            counter++;
        }
        // Written last, so the count equals the number of groups actually written, and readers
        // loop getValue9, getName10 and getIds11 below it.
        this.setCount8(counter);
    }

    /**
     * 设置值12，对于不同的模块有不同的意义
     */
    public void setValue12(int flag12) {
        m_bundle.putInt("/12", flag12);
    }

    /**
     * 获得值12，对于不同的模块有不同的意义
     */
    public int getValue12() {
        return m_bundle.getInt("/12");
    }

    /**
     * 设置值22
     */
    public void setValue22(int left) {
        m_bundle.putInt("/22/", left);
    }

    /**
     * 获得值22
     */
    public int getValue22() {
        return m_bundle.getInt("/22/");
    }

    /**
     * 设置文本23
     */
    public void setText23(String name) {
        m_bundle.putString("/23/", name);
    }

    /**
     * 获得文本23
     */
    public String getText23() {
        return m_bundle.getString("/23/");
    }

    /**
     * 设置文本25
     */
    public void setText25(String hint) {
        m_bundle.putString("/25/", hint);
    }

    /**
     * 获得文本25
     */
    public String getText25() {
        return m_bundle.getString("/25/");
    }

    /**
     * 获得文本24
     */
    public String getText24() {
        // getText24 returns an empty string rather than null when the key was never set.
        return m_bundle.getString("/24/", "");
    }

    /**
     * 设置文本24
     */
    public void setText24(String id) {
        m_bundle.putString("/24/", id);
    }

    /**
     * 设置值26，对于不同的模块有不同的意义
     */
    public void setValue26(int flag) {
        m_bundle.putInt("/26/", flag);
    }

    /**
     * 获得值26，对于不同的模块有不同的意义
     */
    public int getValue26() {
        return m_bundle.getInt("/26/");
    }

    /**
     * Stores the count under /27/ and each id under "/28/" plus its position. For example, [5, 9]
     * writes /27/=2, "/28/0"=5 and "/28/1"=9. An empty list returns before writing anything, so a
     * count already stored under /27/ stays in place.
     */
    public void setIdList(LinkedList<Integer> targetIds27) {
        int id27_size = targetIds27.size();
        if (id27_size == 0) {
            return;
        }
        m_bundle.putInt("/27/", id27_size);
        for (int i = 0; i < id27_size; i++) {
            m_bundle.putInt("/28/" + i, targetIds27.get(i));
        }
    }

    public int[] getIdList() {
        // Reads back as many ids as /27/ holds, and gives an empty array when the key is unset.
        // setCount27 writes the same key, so it changes how many ids are read here; a position
        // with no "/28/" entry reads as 0.
        int count = m_bundle.getInt("/27/");
        int[] array28 = new int[count];
        for (int i = 0; i < count; i++) {
            array28[i] = m_bundle.getInt("/28/" + i);
        }
        return array28;
    }

    public void setValue29(int type) {
        m_bundle.putInt("/29/", type);
    }

    public int getValue29() {
        return m_bundle.getInt("/29/");
    }

    public void setValue30(int value) {
        m_bundle.putInt("/30/", value);
    }

    public int getValue30() {
        return m_bundle.getInt("/30/");
    }

    /**
     * 设置标志31，对于不同的模块有不同的意义
     */
    public void setFlag31(boolean flag) {
        m_bundle.putBoolean("/31/", flag);
    }

    /**
     * 获得标志31，对于不同的模块有不同的意义
     */
    public boolean isFlag31() {
        // Like isFlag41, isFlag31 defaults to true when the key was never set.
        return m_bundle.getBoolean("/31/", true);
    }

    public void setText84(String fp) {
        m_bundle.putString("/84", fp);
    }

    public String getText84() {
        return m_bundle.getString("/84");
    }

    public void setValue32(int version) {
        m_bundle.putInt("/32/", version);
    }

    public int getValue32() {
        return m_bundle.getInt("/32/");
    }

    public void setValue33(int value) {
        m_bundle.putInt("/33/", value);
    }

    public int getValue33() {
        return m_bundle.getInt("/33/");
    }

    public void setFlag34(boolean flag) {
        m_bundle.putBoolean("/34/", flag);
    }

    public boolean isFlag34() {
        return m_bundle.getBoolean("/34/");
    }

    public byte getByte13() {
        return m_bundle.getByte("/13/");
    }

    public void setByte13(byte type13) {
        m_bundle.putByte("/13/", type13);
    }

    public void setText52(String identity) {
        m_bundle.putString("/52/", identity);
    }

    public String getText52() {
        return m_bundle.getString("/52/");
    }

    public void setValue53(int subCmd) {
        m_bundle.putInt("/53/", subCmd);
    }

    public void setValue35(int cmd35) {
        m_bundle.putInt("/35/", cmd35);
    }

    public int getValue35() {
        return m_bundle.getInt("/35/");
    }


    public void setValue37(int count37) {
        m_bundle.putInt("/37/", count37);
    }

    public int getValue37() {
        return m_bundle.getInt("/37/");
    }

    public void setValue38(int position) {
        m_bundle.putInt("/38/", position);
    }

    public int getValue38() {
        return m_bundle.getInt("/38/");
    }

    public void setName65(int index, String name) {
        m_bundle.putString("/65/" + index, name);
    }

    public void setValue66(int value66) {
        m_bundle.putInt("/66/", value66);
    }

    public int getValue66() {
        return m_bundle.getInt("/66/");
    }

    public String getName65(int index) {
        return m_bundle.getString("/65/" + index);
    }

    public void setValue56(int index, int value) {
        m_bundle.putInt("/56/" + index, value);
    }

    public void setName67(int index, String name67) {
        m_bundle.putString("/67/" + index, name67);
    }

    public String getName67(int index) {
        return m_bundle.getString("/67/" + index);
    }

    public int getValue56(int index) {
        return m_bundle.getInt("/56/" + index);
    }

    public void setText40(String value39) {
        m_bundle.putString("/40/", value39);
    }

    public String getText40() {
        return m_bundle.getString("/40/");
    }

    public void setByte50(byte mode) {
        m_bundle.putByte("/50/", mode);
    }

    public byte getByte50() {
        return m_bundle.getByte("/50/");
    }

    public boolean isFlag51() {
        return m_bundle.getBoolean("/51/");
    }

    public void setFlag51(boolean flag) {
        m_bundle.putBoolean("/51/", flag);
    }

    public void setText39(String md5) {
        m_bundle.putString("/39/", md5);
    }

    public boolean isFlag59() {
        return m_bundle.getBoolean("/59/");
    }

    public void setFlag59(boolean flag) {
        m_bundle.putBoolean("/59/", flag);
    }

    public String getText39() {
        return m_bundle.getString("/39/");
    }

    public void setValue42(int count) {
        m_bundle.putInt("/42/", count);
    }

    public int getValue42() {
        // Defaults to 0. getValue43 below also defaults to 0, while getValue44 defaults to -1.
        return m_bundle.getInt("/42/", 0);
    }

    public void setValue43(int i, int gid) {
        m_bundle.putInt("/43/" + i, gid);
    }

    public int getValue43(int i) {
        return m_bundle.getInt("/43/" + i, 0);
    }

    public void setValue44(int i, int uid) {
        m_bundle.putInt("/44/" + i, uid);
    }

    public int getValue44(int i) {
        // Returns -1 rather than 0 when nothing was written for the index.
        return m_bundle.getInt("/44/" + i, -1);
    }

    public void setIds49(int i, int[] uidGroup) {
        m_bundle.putIntArray("/49/" + i, uidGroup);
    }

    public int[] getIds49(int i) {
        return m_bundle.getIntArray("/49/" + i);
    }


    public void serializeMembers(boolean addMeToIndice,
            HashList<Integer, DepartGroup> departGroups,
            ObjectManager objectManager) {
        //构建成员组
        int jSize = SettingsTable.getCount();
        // Each department takes a block of SettingsTable.getCount() ints, and the flat array holds
        // iCountD such blocks one after another.
        final int iCountD = departGroups.size();
        // For example, with 3 departments and a block width of 4, departs has 12 ints and
        // department i fills positions 4*i to 4*i+3.
        int[] departs = new int[iCountD * jSize];
        for (int i = 0; i < iCountD; i++) {
            DepartGroup departGroup = departGroups.getAt(i);
            SettingsTable tmpEntry = new SettingsTable();
            int departKey = departGroups.keyAt(i);
            tmpEntry.setSetting1(departKey);
            // SettingsTable.writeEntry fills each department's block from the department's full
            // group and member count. deserializeMembers reads the blocks back with the same
            // width, so both sides depend on SettingsTable.getCount() returning one value.
            SettingsTable.writeEntry(departs, i * jSize, objectManager.getFullCoGroup(departKey), -2,
                    departGroup.getMemberCount());

            // Member ids and their flags are taken in sorted order, and an id and its flag share
            // the same array position.
            HashList<Integer, DepartEntry> departMembers = departGroup.getSortedEntries(addMeToIndice);
            int iSizeD = departMembers.size();        //成员数

            if (iSizeD > 0) {
                int[] departMemberIds = new int[iSizeD];        //键组数组
                boolean[] departMemberFlags = new boolean[iSizeD];  //标志数组

                for (int j = 0; j < iSizeD; j++) {
                    departMemberIds[j] = departMembers.keyAt(j);    //获得键
                    departMemberFlags[j] = departMembers.getAt(j).isFlag(); //获得成员标志
                }
                // These arrays are keyed by the department key departKey, not by the loop position i as
                // in serializeMemberGroups, so after this method getLetterIds and getLetterFlags
                // must be read with the key. A department with no sorted entries writes no arrays,
                // and those getters return null for its key.
                setLetterIds(departKey, departMemberIds);        //成员数组
                setLetterFlags(departKey, departMemberFlags);    //成员标志数组
            }
        }

        // The whole table goes under the single key "m_member", written after the loop. With no
        // departments it holds an empty array, which deserializeMembers turns into an empty
        // result.
        m_bundle.putIntArray("m_member", departs);        //成员数据
    }

    public void serializeMemberGroups(boolean addMeToIndice,
            HashList<Integer, DepartGroup> departGroups,
            boolean pdmType) {

        int iSize = departGroups.size(); //字典数
        // Here /16/ counts every department, including those with no members.
        setCount16(iSize);            //记录总字典数
        for (int i = 0; i < iSize; i++) { //对所有部门循环
            DepartGroup group = departGroups.getAt(i);    //字典对象
            int departKey = departGroups.keyAt(i);
            // The raw membership, in getMemberId order, goes to "/54/" plus i. The sorted and
            // possibly self-filtered list goes to "/19/" and "/20/". All of these use the loop
            // position i, and "/56/" plus i holds the department key so that readers can map a
            // position back to its department.
            int jCount = group.getMemberCount();
            int[] iArray54 = new int[jCount];
            for (int j = 0; j < jCount; j++) {
                iArray54[j] = group.getMemberId(j);    //添加部门人员信息
            }
            setValue56(i, departKey);        //键
            setValues54(i, iArray54);    //部门数组

            //构建各键组成员明细
            HashList<Integer, DepartEntry> letterGroup = group.getSortedEntries(addMeToIndice);        //键列表
            int lSize = letterGroup.size();        //键列表
            int mSize = lSize;        //键组数组
            //pdmType为false且列表中有用户自己时，不计入自己
            final int myId = CoService.getInstance().getSessionState().msgKey;        //获得自己用户ID
            // The own id is read from CoService.getInstance()'s session state. mSize drops by one
            // only if the sorted entries contain that id. For example, 5 entries that include the
            // own id give arrays of 4 when pdmType is false, and keep all 5 when it is true.
            if (!pdmType && letterGroup.containsKey(myId)) {
                mSize--;
            }

            int[] mArray = new int[mSize];        //键组数组
            boolean[] fArray = new boolean[mSize];    //标志数组
            // l advances only on kept entries, so the arrays stay packed and l ends equal to
            // mSize.
            for (int j = 0, l = 0; j < lSize; j++) {
                int memberId = letterGroup.keyAt(j);
                //pdmType为true或非用户自己时才加入
                if (pdmType || memberId != myId) {
                    mArray[l] = letterGroup.keyAt(j);    //获得键
                    fArray[l] = letterGroup.getAt(j).isFlag(); //获得成员标志
                    l++;
                }
            }
            setLetterIds(i, mArray);    //成员数组
            setLetterFlags(i, fArray);        //成员标志数组
        }
    }

    /**
     * 从包中反序列化成员组数组
     *
     * @return 返回对应数组，数据无效时返回null
     */
    public SettingsTable[] deserializeMembers() {
        int[] memberArray = m_bundle.getIntArray("m_member");
        int jSize = SettingsTable.getCount();
        // Rejects a missing array or one whose length isn't a whole number of entries. With a
        // width of 4, 10 ints fail and 12 ints give 3 entries.
        if (memberArray == null || memberArray.length % jSize != 0) {
            AppLogger.logError("企业群分组成员反序列化失败");
            return null;
        }
        int aCount = memberArray.length / jSize;
        SettingsTable[] entries = new SettingsTable[aCount];
        // idx steps by the width, so entry i starts at i*jSize, matching the offsets that
        // serializeMembers wrote.
        for (int i = 0, idx = 0; i < aCount; i++, idx += jSize) {
            SettingsTable entry = SettingsTable.fromArray(memberArray, idx);
            entries[i] = entry;
        }
        return entries;
    }


    public void setValue47(int key) {
        m_bundle.putInt("/47/", key);
    }

    public int getValue47() {
        return m_bundle.getInt("/47/");
    }

    public void setText48(String msg) {
        m_bundle.putString("/48/", msg);
    }

    public String getText48() {
        return m_bundle.getString("/48/");
    }


    /**
     * Shares the /27/ key with setIdList and getIdList, so it sets how many "/28/" ids getIdList
     * returns.
     */
    public void setCount27(int count27) {
        m_bundle.putInt("/27/", count27);
    }

    public int getCount27() {
        return m_bundle.getInt("/27/");
    }


    public void setValue57(int index, int value) {
        m_bundle.putInt("/57/"+index, value);
    }
    public int getValue57(int index) {
        return m_bundle.getInt("/57/"+index);
    }
    public void setName58(int index, String name) {
        m_bundle.putString("/58/"+index, name);
    }
    public String getName58(int index) {
        return m_bundle.getString("/58/"+index);
    }
    public void setFlag60(boolean flag) {
        m_bundle.putBoolean("/60/", flag);
    }
    public boolean isFlag60() {
        return m_bundle.getBoolean("/60/");
    }
    public void setFlag61(boolean flag) {
        m_bundle.putBoolean("/61/", flag);
    }
    public boolean isFlag61() {
        return m_bundle.getBoolean("/61/");
    }
    public void setFlag62(int index, boolean flag) {
        m_bundle.putBoolean("/62/"+index, flag);
    }
    public boolean isFlag62(int index) {
        return m_bundle.getBoolean("/62/"+index);
    }
    public void setFlag63(boolean flag) {
        m_bundle.putBoolean("/63/", flag);
    }
    public boolean isFlag63() {
        return m_bundle.getBoolean("/63/");
    }
    public void setFlag64(boolean flag) {
        m_bundle.putBoolean("/64/", flag);
    }
    public boolean isFlag64() {
        return m_bundle.getBoolean("/64/");
    }

    // ---------------------------------------------------------------- operation records (sub 56, 57)

    /** A reply to the screens with this sub command (type 0), such as the operation records 56 and 57. */
    public static ProcessPacket create(int subCmd) {
        // Uses the same flag 11 as the other factories, with target type 0.
        ProcessPacket pp = new ProcessPacket(11);
        pp.setSubCMD(subCmd);
        pp.setType(0);
        return pp;
    }

    /** 0 when the server answered the record query. */
    public void setResult(int result) {
        m_bundle.putInt("rec/result", result);
    }

    public int getResult() {
        // Returns -1 when the key was never set, so a packet without a result never reads as the
        // success value 0.
        return m_bundle.getInt("rec/result", -1);
    }

    /** The server's identity string of the query. */
    public void setIdentify(String identify) {
        m_bundle.putString("rec/identify", identify);
    }

    public String getIdentify() {
        return m_bundle.getString("rec/identify");
    }

    /** The number of records the query has in all. */
    public void setCount(int count) {
        m_bundle.putInt("rec/count", count);
    }

    public int getCount() {
        return m_bundle.getInt("rec/count");
    }

    /** The searched keyword (sub command 57). */
    public void setKeyword(String keyword) {
        m_bundle.putString("rec/keyword", keyword);
    }

    public String getKeyword() {
        return m_bundle.getString("rec/keyword");
    }

    /** The records in this reply. */
    public void setLength(int length) {
        m_bundle.putInt("rec/length", length);
    }

    public int getLength() {
        return m_bundle.getInt("rec/length");
    }

    /** Record id at index; index -1 holds the operation type the query asked for. */
    public void setId(int index, int id) {
        // Each record field is keyed by the record's position in this reply, so setId, setOptTime,
        // setOptType, setOpt, setOptNick, setMem and setMemNick for the same index describe one
        // record.
        m_bundle.putInt("rec/id/" + index, id);
    }

    public int getId(int index) {
        return m_bundle.getInt("rec/id/" + index);
    }

    public void setOptTime(int index, int time) {
        m_bundle.putInt("rec/time/" + index, time);
    }

    public int getOptTime(int index) {
        return m_bundle.getInt("rec/time/" + index);
    }

    public void setOptType(int index, int type) {
        m_bundle.putInt("rec/type/" + index, type);
    }

    public int getOptType(int index) {
        return m_bundle.getInt("rec/type/" + index);
    }

    /** The user who did the operation. */
    public void setOpt(int index, int uid) {
        m_bundle.putInt("rec/opt/" + index, uid);
    }

    public int getOpt(int index) {
        return m_bundle.getInt("rec/opt/" + index);
    }

    public void setOptNick(int index, String nick) {
        m_bundle.putString("rec/optnick/" + index, nick);
    }

    public String getOptNick(int index) {
        return m_bundle.getString("rec/optnick/" + index);
    }

    /** The member the operation was done to. */
    public void setMem(int index, int uid) {
        m_bundle.putInt("rec/mem/" + index, uid);
    }

    public int getMem(int index) {
        return m_bundle.getInt("rec/mem/" + index);
    }

    public void setMemNick(int index, String nick) {
        m_bundle.putString("rec/memnick/" + index, nick);
    }

    public String getMemNick(int index) {
        return m_bundle.getString("rec/memnick/" + index);
    }

    /** Whether the reply carries the table of operation types (queries for all types). */
    public void setHasOptTypes(boolean has) {
        m_bundle.putBoolean("rec/hastypes", has);
    }

    public boolean hasOptTypes() {
        // Returns false when the key was never set. The operation-type table under
        // "rec/typecount", "rec/typeid/", "rec/typename/" and "rec/subtype/" is meaningful only
        // when this is true.
        return m_bundle.getBoolean("rec/hastypes");
    }

    public void setOptTypeCount(int count) {
        m_bundle.putInt("rec/typecount", count);
    }

    public int getOptTypeCount() {
        return m_bundle.getInt("rec/typecount");
    }

    public void setOptTypeId(int index, int id) {
        m_bundle.putInt("rec/typeid/" + index, id);
    }

    public int getOptTypeId(int index) {
        return m_bundle.getInt("rec/typeid/" + index);
    }

    public void setOptTypeName(int index, String name) {
        m_bundle.putString("rec/typename/" + index, name);
    }

    public String getOptTypeName(int index) {
        return m_bundle.getString("rec/typename/" + index);
    }

    public void setOptSubType(int index, String name) {
        m_bundle.putString("rec/subtype/" + index, name);
    }

    public String getOptSubType(int index) {
        return m_bundle.getString("rec/subtype/" + index);
    }
}
