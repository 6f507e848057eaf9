package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.SimpleBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInfoMsgPacker extends BaseMsgPacker {

        /**
         * 写入发送者信息分片
         * @param str 发送者信息
         * @param smb 写入缓冲区
         */
        public static void packSendInfo(String str, SimpleBuffer smb) {
            try {
                // Type 0xCC, then the default-charset byte count plus 2. Any exception, including
                // a null str, is swallowed, possibly after the type byte was written.
                smb.writeByte((byte)(0xCC & 0xff));

                int len = str.getBytes().length;
                len += 2;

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
         * 生成type为14的消息，并返回封装好的json数据
         * @param sendId 发送者uid
         * @param recId 接收对象id
         * @param recType 接收对象类型
         * @param sendName 发送者名称
         * @return 封装好的消息
         */
        public static String buildSendInfoJson(int sendId, int recId, int recType, String sendName) {
            // The result is wrapped as message type 10, the type ChatDataPacker packs with
            // packSendInfo (14 is the short video's). With org.json, putting a null sendName
            // stores no key, so "sendName" is then absent.
            JSONObject root = new JSONObject();
            try {
                root.put("sendId", sendId);
                root.put("recId", recId);
                root.put("recType", recType);
                root.put("sendName", sendName);
            } catch(JSONException ex) {
                ex.printStackTrace();
            }

            return wrapMsg(10, root.toString());
        }

}
