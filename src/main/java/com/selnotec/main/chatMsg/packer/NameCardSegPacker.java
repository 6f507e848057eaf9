/*
 * Encodes name cards as a binary segment with marker 0x9B and an 'A'/'B' length header. Every text
 * field is stored as UTF-16LE, preceded by a little-endian 16-bit count of UTF-16 units (bytes /
 * 2). packNameCard takes a JSON array of cards and writes them all, filling department, job, email
 * and phone with empty strings. packNameCardVersioned reads a single card from a span string
 * through NameCardDataHolder. It writes the layout for version 1 or below itself, hands version 2
 * to NameCardV2SegPacker, and writes nothing for any other version.
 */
package com.selnotec.main.chatMsg.packer;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.MsgCopyMgr.NameCardCopyMgr;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片数据写入器
 */
public class NameCardSegPacker {
    /**
     * 写入名片信息
     * @param str 名片json数组字符串
     * @param smb 输出缓冲区
     */
    public static void packNameCard(String str, SimpleBuffer smb) {
        // Empty or null input logs an error and writes nothing.
        if(TextUtils.isEmpty(str)) {
            AppLogger.logError("NameCardSegPacker, packNameCard, str is null");
            return;
        }

        int allLen = 0;
        JSONArray jsonArr = null;
        int nameCardNum = 0;
        int[] uidList = null;
        byte[][] nameList = null;
        byte[][] emailList = null;
        byte[][] phoneList = null;

        byte[][] departmentList = null;
        byte[][] jobList = null;
        byte[][] digitIDList = null;

        // All cards are parsed and encoded before any byte reaches smb. A malformed entry, or a
        // card without an integer uid, therefore returns from a catch with the buffer untouched.
        try {
            JSONObject jsonObj = null;
            jsonArr = new JSONArray(str);
            nameCardNum = jsonArr.length();
            uidList = new int[ nameCardNum ];
            nameList = new byte[nameCardNum][];
            departmentList = new byte[nameCardNum][];
            jobList = new byte[nameCardNum][];
            emailList = new byte[nameCardNum][];
            phoneList = new byte[nameCardNum][];
            digitIDList = new byte[nameCardNum][];

            // allLen counts the bytes after the length header: 2 for the card count, then for each
            // card 18 fixed bytes plus its encoded strings.
            allLen += 2;    //写入名片数量

            //遍历名片
            for(int i=0; i<nameCardNum; i++) {
                jsonObj = jsonArr.getJSONObject(i);

                // uid is required, since getInt throws when it is missing; name and digitId
                // default to an empty string.
                uidList[i] = jsonObj.getInt("uid");

                String name = jsonObj.optString("name", "");
                // UTF-16LE carries no byte order mark, so each UTF-16 unit is exactly 2 bytes;
                // "Li" encodes to 4 bytes.
                nameList[i] = name.getBytes("UTF-16LE");
                String digitID = jsonObj.optString("digitId", "");
                digitIDList[i] = digitID.getBytes("UTF-16LE");

                //其余字段写入空字符串
                String department = "";
                departmentList[i] = department.getBytes("UTF-16LE");

                String job = "";
                jobList[i] = job.getBytes("UTF-16LE");

                String email = "";
                emailList[i] = email.getBytes("UTF-16LE");

                String phone = "";
                phoneList[i] = phone.getBytes("UTF-16LE");

                //版本号(1) + 完整标志(1) + uid(4) + nameLen(2) + digitIDLen(2) + departmentLen(2) +jobLen(2) + emailLen(2) + phoneLen(2)
                allLen += 4 + 2 + 2 + 2 + 2 + 2 + 2 + 2 ;
                // Worked case: one card with name "Li" and an empty digitId gives allLen = 2 + 18
                // + 4 = 24, so the header is 'B', 24.
                allLen += nameList[i].length + digitIDList[i].length + departmentList[i].length + jobList[i].length + emailList[i].length + phoneList[i].length;
            }//end for

        } catch (JSONException ex) {
            AppLogger.logError("NameCardSegPacker, packNameCard, str is unvalid, code: 1");
            return;
        } catch (UnsupportedEncodingException ex) {
            AppLogger.logError("NameCardSegPacker, packNameCard, str is unvalid, code: 2");
            return;
        }

        //1字节类型，转义
        smb.writeByte((byte) 0x9B);

        //2字节长度，标准长度设计0x41   0xXXXX
        if(allLen>255) {	//大于255字节
            // This header length is big-endian, unlike the little-endian count, uid and field
            // lengths written after it.
            smb.writeByte((byte) 'A');
            smb.writeByte((byte) ((allLen >> 8) & 0x0ff));
            smb.writeByte((byte) (allLen & 0xff));
        } else {		//小于255字节
            smb.writeByte((byte) 'B');
            smb.writeByte((byte) allLen);
        }

        //写入名片数量，2字节，0xxxxx
        smb.writeShortLE(nameCardNum);

        //遍历名片，写入每个名片的所有信息
        for(int i=0; i<nameCardNum; i++) {
            //写入版本号
            smb.writeByte((byte) 0x00);

            //写入是否完整,1-完整
            byte isComplete = 0x01;
            // Each card written by this method carries version byte 0 and complete flag 1,
            // whatever the JSON holds.
            smb.writeByte(isComplete);

            //写入uid
            smb.writeIntLE(uidList[i]);

            //写入姓名的字 长度，2字节
            smb.writeShortLE((nameList[i].length)/2);
            //写入姓名的字，UTF_16LE编码。
            smb.writeBytes(nameList[i]);

            //写入工号的字 长度，2字节
            smb.writeShortLE((digitIDList[i].length)/2);
            //写入工号的字，UTF_16LE编码。
            smb.writeBytes(digitIDList[i]);

            //写入部门的字 长度，2字节
            smb.writeShortLE((departmentList[i].length)/2);
            //写入部门的字，UTF_16LE编码。
            smb.writeBytes(departmentList[i]);

            //写入职位的字 长度，2字节
            smb.writeShortLE((jobList[i].length)/2);
            //写入职位的字，UTF_16LE编码。
            smb.writeBytes(jobList[i]);

            //写入邮箱的字 长度，2字节
            smb.writeShortLE((emailList[i].length)/2);
            //写入邮箱的字，UTF_16LE编码。
            smb.writeBytes(emailList[i]);

            //写入电话的字 长度，2字节
            smb.writeShortLE((phoneList[i].length)/2);
            //写入电话的字，UTF_16LE编码。
            smb.writeBytes(phoneList[i]);

        }//end for
    }

    /**
     * 写入带版本号的名片信息
     * @param spanStr 名片span字符串
     * @param smb 输出缓冲区
     */
    public static void packNameCardVersioned(String spanStr, SimpleBuffer smb) {
        NameCardCopyMgr.NameCardDataHolder holder = new NameCardCopyMgr.NameCardDataHolder();
        holder.parseSpanStr(spanStr);
        int version = holder.getVersion();
        if (version <= 1) {
            int uid = holder.getUid();
            String name = holder.getName();
            String digitId = holder.getDigitID();
            boolean isComplete = holder.getIsComplete();
            String department = holder.getDepartment();
            String job = holder.getJob();
            String email = holder.getEmail();
            String phone = holder.getPhone();
            int incId = holder.getIncID();
            byte[] nameBytes = null;
            byte[] digitIdBytes = null;
            byte[] departmentBytes = null;
            byte[] jobBytes = null;
            byte[] emailBytes = null;
            byte[] phoneBytes = null;

            try {
                // UTF-16LE is a charset every Java platform must support. Encoding also runs
                // before any write, so the catch returns with smb untouched.
                nameBytes = name.getBytes("UTF-16LE");
                digitIdBytes = digitId.getBytes("UTF-16LE");
                departmentBytes = department.getBytes("UTF-16LE");
                jobBytes = job.getBytes("UTF-16LE");
                emailBytes = email.getBytes("UTF-16LE");
                phoneBytes = phone.getBytes("UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            // The 20 covers the card count (2), version and flag bytes (2), uid (4) and six 2-byte
            // counts (12). Version 1 adds 4 for the trailing incId. Example: version 1 with name
            // "Li" and other fields empty gives 4 + 20 + 4 = 28.
            int allLen = nameBytes.length + digitIdBytes.length + departmentBytes.length + jobBytes.length + emailBytes.length + phoneBytes.length + 20;
            // In this branch version >= 1 holds only for version 1.
            if (version >= 1) {
                allLen += 4;
            }

            smb.writeByte((byte) 0x9B);

            if(allLen>255) {	//大于255字节
                smb.writeByte((byte) 'A');
                smb.writeByte((byte) ((allLen >> 8) & 0x0ff));
                smb.writeByte((byte) (allLen & 0xff));
            } else {		//小于255字节
                smb.writeByte((byte) 'B');
                smb.writeByte((byte) allLen);
            }

            //写入名片数量，2字节，0xxxxx
            smb.writeShortLE(1);

            //遍历名片，写入每个名片的所有信息
            //写入版本号
            smb.writeByte((byte) (version & 0x00ff));

            // The flag byte is 1 for a complete card and 0 otherwise.
            int innerCode = isComplete ? 1 : 0;
            //写入完结标志: 完结标志，0：不完整（第0位）
            smb.writeByte((byte) (innerCode & 0x00ff));

            //写入uid
            smb.writeIntLE(uid);

            //写入姓名的字 长度，2字节
            smb.writeShortLE(nameBytes.length/2);
            //写入姓名的字，UTF_16LE编码。
            smb.writeBytes(nameBytes);

            //写入工号的字 长度，2字节
            smb.writeShortLE(digitIdBytes.length/2);
            //写入工号的字，UTF_16LE编码。
            smb.writeBytes(digitIdBytes);

            //写入部门的字 长度，2字节
            smb.writeShortLE(departmentBytes.length/2);
            //写入部门的字，UTF_16LE编码。
            smb.writeBytes(departmentBytes);

            //写入职位的字 长度，2字节
            smb.writeShortLE(jobBytes.length/2);
            //写入职位的字，UTF_16LE编码。
            smb.writeBytes(jobBytes);

            //写入邮箱的字 长度，2字节
            smb.writeShortLE(emailBytes.length/2);
            //写入邮箱的字，UTF_16LE编码。
            smb.writeBytes(emailBytes);

            //写入电话的字 长度，2字节
            smb.writeShortLE(phoneBytes.length/2);
            //写入电话的字，UTF_16LE编码。
            smb.writeBytes(phoneBytes);

            // The extra 4 bytes counted in allLen are this incId; a version 0 card ends after the
            // phone field.
            if (version >= 1) {
                smb.writeIntLE(incId);
            }
        } else if (version == 2) {
            NameCardV2SegPacker.packNameCardV2(spanStr, smb);
        }
    }
}
