/*
 * Writes card data into a SimpleBuffer as entries made of byte 0xd1, a length prefix from
 * BaseMsgPacker, then the JSON text. packJsonArray emits one such entry per object of a JSON array
 * string, and packNameCard builds a single object with name, gid and egowner from a parsed group
 * name card.
 */
package com.selnotec.main.chatMsg.packer;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.MsgCopyMgr.GroupNameCardCopyMgr;
import com.selnotec.main.misc.SimpleBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardSegPacker {
    /**
     * @param msg 去掉"\" + 0xd1 + 2字节长度的json串列表
     * @param out
     */
    public static void packJsonArray(String msg, SimpleBuffer out) {
        // Null or empty input writes nothing at all.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(msg);
            // Entries are written as the loop goes, so if element i is not an object the exception
            // ends the loop with entries 0 to i-1 already in out.
            for (int i = 0; i < jsonArray.length(); i++) {
                out.writeByte((byte) 0xd1);
                String jsonstr = jsonArray.getJSONObject(i).toString();
                BaseMsgPacker.writeLengthPrefix(out, jsonstr.getBytes().length + 2);
                out.writeString(jsonstr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void packNameCard(String jsonInput, SimpleBuffer out) {
        GroupNameCardCopyMgr.GroupNameCardDataHolder gcard = new GroupNameCardCopyMgr.GroupNameCardDataHolder();
        gcard.parseSpanStr(jsonInput);
        String name = gcard.getName();
        String host = gcard.getHostName();
        int gid = gcard.getGid();
        JSONObject ErpObj = new JSONObject();
        //0x00d1 '\321'
        out.writeByte((byte) 0xd1);
        try {
            ErpObj.put("name", name);
            ErpObj.put("gid", gid);
            ErpObj.put("egowner", host);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String obtcards = ErpObj.toString();
        //0x00d1 '\321' + 2字节长度 + 内容
        int nlen = obtcards.getBytes().length + 2;
        BaseMsgPacker.writeLengthPrefix(out, nlen);
        out.writeString(obtcards);
    }
}
