/*
 * Location picker variant that sends the chosen place as a chat message. clickDone packs the
 * address into marker-wrapped JSON text, queues it as a type-48 chat request for the chat named by
 * the hash key, and closes the screen. A snapchat duration above zero marks the message as playing
 * for that duration. mLastSendTime limits each instance to one accepted send per elapsed second.
 */
package com.selnotec.main.serialization.location;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.ChatMsgViewData;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLocationItem extends SelectLocationItemBase {
    private String mHashKey;
    private int mSnapchatDuration;
    /**
     * Elapsed-seconds value of the last accepted send; starts at 0.
     */
    private long mLastSendTime;

    public ShareLocationItem(String hashKey, int snapchatDuration) {
        mHashKey = hashKey;
        mSnapchatDuration = snapchatDuration;
    }

    @Override
    public void clickDone(BaseActivity activity, AddressData addressData) {
        notifyBGSendLocation(activity,packLocationData(addressData));
        // The screen closes whether or not the throttle let the send through.
        activity.closeActivity();
    }

    private void notifyBGSendLocation(BaseActivity activity, String content) {
        ChatRequest request = ChatRequest.newType48Request(mHashKey);
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        // -1 is used as the sender uid when no user view data is loaded.
        int selfUid = userViewData != null ? userViewData.getIndex() : -1;
        long currentTimestamp = mLastSendTime;
        long diff = TimeUtil.getElapsedSeconds() - currentTimestamp;
        // A send less than one second after the last accepted one is refused with a message, and
        // nothing is queued. For example, with the last send at 100 and now 100, diff is 0 and the
        // send is refused; at 101 it passes.
        if (diff < 1){
            activity.showMessageRes(R.string.please_slow_send_speed);
            return;
        }
        mLastSendTime = TimeUtil.getElapsedSeconds();
        ChatMsgViewData chatMsgViewData = new ChatMsgViewData(activity.getMainApp());
        chatMsgViewData.setSenderUid(selfUid);
        chatMsgViewData.setReadOnly(true);
        chatMsgViewData.setPlainText(content);
        chatMsgViewData.setPlaying(mSnapchatDuration > 0);
        chatMsgViewData.setDurationSeconds(mSnapchatDuration);
        // Index 0 carries the message date: it is formatted as yyyy.MM.dd and passed through
        // MessageQueue.parseDigits to get the int.
        request.addIndexedInt(0, MessageQueue.parseDigits(TimeUtil.formatSeconds(chatMsgViewData.getMsgTime(),"yyyy.MM.dd")));
        request.setGroupMsgNum(1);
        request.fillFromViewData(0, chatMsgViewData);
        request.resetIndex();
        activity.addTask(request);
    }

    private String packLocationData(AddressData addressData){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", addressData.getLatitude());
            jsonObject.put("longitude", addressData.getLongitude());
            jsonObject.put("parse", true);
            jsonObject.put("country", "");
            jsonObject.put("province", addressData.getProvince());
            jsonObject.put("city", addressData.getCity());
            jsonObject.put("district", addressData.getDistrict());
            jsonObject.put("street", addressData.getStreet());
            jsonObject.put("placeName", addressData.getPlaceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The content is the JSON framed by fixed start and end markers, with parse set to true
        // and country always empty. A JSONException is only printed, so the text then holds the
        // keys put before it.
        return "@!#8&" + jsonObject.toString() + "#!@";
    }

    @Override
    public int getTitleRes() {
        return R.string.send_location;
    }

    @Override
    public int getDoneStringRes() {
        return R.string.send;
    }
}
