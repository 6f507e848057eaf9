/*
 * Builds group system notifications in two forms. packText writes a binary text segment with
 * marker 0xD2 and an 'A'/'B' length header into a SimpleBuffer. The build methods assemble a JSON
 * object describing a group event and wrap it with wrapMsg as message type 17. Events differ by
 * opType: 1 for members joining, 2 for an operator acting on members, 3 for a title change and 4
 * for a group member list. Member and operator names come from the CoService's ObjectManager,
 * looked up with object type 0.
 */
package com.selnotec.main.chatMsg.packer;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群系统消息包装类
 */
public class GroupSysMsgPacker extends BaseMsgPacker {

    /**
     * 封装群系统消息段落
     * @param str 文本
     * @param smb 缓冲区
     */
    public static void packText(String str, SimpleBuffer smb) {
        try {
            smb.writeByte((byte)(0xD2 & 0xff));

            // The length is the byte count in the platform default charset plus 2, so a 4-byte
            // string yields 'B', 6. A null str throws here and the empty catch swallows it,
            // leaving only the marker byte written.
            int len = str.getBytes().length;
            len += 2;

            // A length of 255 still takes the one-byte 'B' form; only 256 and above use 'A' with a
            // big-endian 16-bit length.
            if(len>255) {	//大于255字节
                smb.writeByte((byte)'A');
                smb.writeByte((byte)((len >> 8)&0x0ff));
                smb.writeByte((byte)(len&0xff));
            } else {		//小于255字节
                smb.writeByte((byte)'B');
                smb.writeByte((byte)len);
            }

            smb.writeString(str);

        } catch(Exception ex) {

        }
    }

    /**
     * 组装群系统消息，包括建群、添加群成员等
     * @param co CoService实例
     * @param gpType 群类型
     * @param memberUids 群内容原始成员列表，为uid数组
     * @return 封装好的字符串
     */
    public static String buildGroupMembersMsg(CoService co, int gpType, int[] memberUids) {
        ObjectManager om = co.getObjectManager();
        // The string stays empty if any put throws JSONException, so the result is then just
        // "@!#17&#!@".
        String json = "";
        try {
            JSONObject root = new JSONObject();

            // With null memberUids the object has no "members" key, only opType and groupType.
            if(memberUids != null) {
                int num = memberUids.length;
                JSONObject memberUnit = null;
                JSONArray jsonArray = new JSONArray();
                for(int i=0; i<num; i++) {
                    memberUnit = new JSONObject();
                    int uid = memberUids[i];
                    memberUnit.put("uid", uid);
                    memberUnit.put("name", om.getObject(0, uid).getName());
                    jsonArray.put(i, memberUnit);
                }
                root.put("members", jsonArray);
            }

            root.put("opType", 4);
            root.put("groupType", gpType);

            json = root.toString();
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return wrapMsg(17, json);
    }

    /**
     * 组装类型为17的消息，并附加子类型值
     * @param co CoService实例
     * @param gpType 群类型
     * @param operatorUid 操作者uid
     * @param memberUids 成员uid列表
     * @return 封装好的字符串
     */
    public static String buildMemberOperationMsg(CoService co, int gpType, int operatorUid, List<Integer> memberUids) {
        ObjectManager om = co.getObjectManager();
        JSONObject root = new JSONObject();
        // Unlike buildGroupMembersMsg, a JSONException here still returns root with whatever keys
        // were put before the failure.
        try {
            if(memberUids != null) {
                int n = memberUids.size();
                JSONObject unit = null;
                JSONArray jsonArray = new JSONArray();
                for(int i=0; i<n; i++) {
                    unit = new JSONObject();
                    int uid = memberUids.get(i);
                    unit.put("uid", uid);
                    unit.put("name", om.getObject(0, uid).getName());
                    jsonArray.put(i, unit);
                }
                root.put("members", jsonArray);
            }

            root.put("groupType", gpType);
            root.put("opType", 2);
            root.put("operatorUid", operatorUid);
            root.put("operatorName", om.getObject(0, operatorUid).getName());

        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        String data = root.toString();
        return wrapMsg(17, data);
    }

    /**
     * 组装类型为17的消息，并附加子类型值
     * @param co CoService实例
     * @param gpType 群类型
     * @param memberUids 成员uid列表，自己的uid不写入
     * @return 封装好的字符串
     */
    public static String buildMemberJoinMsg(CoService co, int gpType, List<Integer> memberUids) {
        ObjectManager om = co.getObjectManager();
        JSONObject root = new JSONObject();
        try {
            if(memberUids != null) {
                int n = memberUids.size();
                JSONObject unit = null;
                JSONArray jsonArray = new JSONArray();
                int idx = 0;
                int selfUid = co.getSessionState().msgKey;
                // The session's own uid (msgKey) is skipped, and the separate idx keeps the array
                // dense. For [3, 7, 9] with self 7, index 0 holds 3 and index 1 holds 9.
                for(int i=0; i<n; i++) {
                    int uid = memberUids.get(i);

                    if(uid == selfUid) {
                        continue;
                    }

                    unit = new JSONObject();
                    unit.put("uid", uid);
                    unit.put("name", om.getObject(0, uid).getName());
                    jsonArray.put(idx++, unit);
                }
                root.put("members", jsonArray);
            }

            root.put("groupType", gpType);
            root.put("opType", 1);
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
        String data = root.toString();
        return wrapMsg(17, data);
    }

    /**
     * 组装类型为17的消息，并附加子类型值
     * @param co CoService实例
     * @param gpType 群类型
     * @param operatorUid 操作者uid
     * @param newTitle 新的群名称
     * @return 封装好的字符串
     */
    public static String buildTitleChangeMsg(CoService co, int gpType, int operatorUid, String newTitle) {
        JSONObject root = new JSONObject();
        try {
            root.put("groupType", gpType);
            root.put("opType", 3);
            root.put("operatorUid", operatorUid);

            // When the operator is the session's own uid, the localized R.string.you text is used
            // instead of an ObjectManager lookup.
            String operatorName = operatorUid ==  co.getSessionState().msgKey ? co.getString(R.string.you)
                    : co.getObjectManager().getObject(0, operatorUid).getName();

            root.put("operatorName", operatorName);
            root.put("title",  newTitle);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return wrapMsg(17, root.toString());
    }
}
