/*
 * Turns a group-operation segment into a single link span. The payload's JSON gives the group
 * type, operation type, title, operator and members, and these are stored on a list span. A fixed
 * localized label is appended as the visible text. Names missing from the JSON are looked up by
 * uid through the account manager. Any exception while reading the JSON is only printed. The span
 * and label are still appended, holding whatever fields were set before the failure.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.SpanData.ListSpanData;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群通知段落解析器
 */

class GroupOperationParser extends MsgParserBase {
    private static ReadBuffer decoder = null;

    public static void parseGroupOperation(MsgBuffer mBuffer, MsgData msgData, int nameLen, ChatMessage message) {
        msgData.setForwarded(true);
        if(decoder == null) {
            decoder = new ReadBuffer(null);
        }
        decoder.setData(mBuffer.getPayload());
        String outStr = null;
        String jsonStr = decoder.readUtf8String();
        ListSpanData targetSpan = new ListSpanData();
        CoService service = message.getService();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Missing keys fall back to group type 2, operation type 0 and an empty title.
            targetSpan.setTypeId(json.optInt("groupType", 2));
            // 群通知的操作使用这个值给出
            targetSpan.setSubId(json.optInt("opType", 0));
            targetSpan.setDesc(json.optString("title", ""));

            int operatorId = json.optInt("operatorUid", 0);
            String title = json.optString("operatorName", "");
            // A lookup happens only when the name is empty and the id is nonzero; id 0 means no
            // operator was given.
            if(TextUtils.isEmpty(title) && operatorId != 0) {
                title = service.getObjectManager().getAccount(operatorId).getName();
            }
            // 保存操作者id和名字
            targetSpan.setFlags(operatorId);
            targetSpan.setTitleText(title);

            JSONArray membersInfo = json.optJSONArray("members");
            if(membersInfo != null) {
                int memberCount = membersInfo.length();
                // Ids and names are parallel arrays indexed by position in "members"; an entry
                // with neither uid nor name keeps 0 and an empty string.
                int[] memberIds = new int[memberCount];
                String[] memberNames = new String[memberCount];
                for(int i = 0; i < memberCount; ++i) {
                    // A non-object element throws here, which leaves the codes and labels unset on
                    // the span.
                    JSONObject jsonObj = membersInfo.getJSONObject(i);
                    int uid = jsonObj.optInt("uid", 0);
                    String name = jsonObj.optString("name", "");

                    if(TextUtils.isEmpty(name) && uid != 0) {
                        name = service.getObjectManager().getAccount(uid).getName();
                    }

                    memberIds[i] = uid;
                    memberNames[i] = name;
                }
                targetSpan.setCodes(memberIds);
                targetSpan.setLabels(memberNames);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The visible text is the same label for every operation; the operation details live only
        // on the span.
        outStr = service.getString(R.string.metion);
        // Example: nameLen 10 and a 4-character label give the range 10 to 14.
        targetSpan.setRange(nameLen, nameLen + outStr.length()); // 文字链接
        msgData.addSpan(targetSpan);
        appendText(outStr, msgData);
        msgData.setForwarded(false);
        msgData.setContent(msgData.getContent() + outStr);
    }
}
