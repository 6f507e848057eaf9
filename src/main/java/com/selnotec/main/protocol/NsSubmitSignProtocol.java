/*
 * Submits one sign-in record and reports the server's verdict back to the screens. sendSign copies
 * the record out of an ItemListRequest into a SignData snapshot on the shared instance registered
 * under 1924, then sends. onSend writes the session id, a JSON text holding the remark, location,
 * address and image URLs, and the sign type. onRespond posts a success or failure flag for the
 * returned session id. On failure it also builds an exception report with the error code and the
 * logged-in user's name and digit id, and sends it through SendChatProtocol.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.processPM.ItemListRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议0x0784（1924），提交签到记录的协议<br>
 */

public class NsSubmitSignProtocol extends BaseProtocol {

    /**
     * Snapshot of one sign-in record, mapped from reused ItemListRequest getters: mode gives the
     * session id (the enterprise, as SignEditView sets it), weight the sign time, alias the longitude, icon the latitude, items the image
     * URLs.
     */
    private class SignData {
        /**
         * Fields start at -1 or empty text, but the constructor replaces every one of them from
         * the request.
         */
        private int sessionId = -1;
        private int signType = -1;
        private String remark = "";
        private String longitude = "";
        private String latitude = "";
        private String country = "";
        private String province = "";
        private String city = "";
        private String district = "";
        private String street = "";
        private String placeName = "";
        private String[] imageUrls = null;

        SignData(ItemListRequest sign) {
            this.sessionId = sign.getMode();
            this.signType = sign.getWeight(0);
            this.remark = sign.getLabel(0);
            this.longitude = sign.getAlias(0);
            this.latitude = sign.getIcon(0);
            this.country = sign.getColor(0);
            this.province = sign.getHint(0);
            this.city = sign.getCaption(0);
            this.district = sign.getPrefix(0);
            this.street = sign.getSuffix(0);
            this.placeName = sign.getExtra(0);
            this.imageUrls = sign.getItems();
        }
    }

    private SignData signData = null;

    public NsSubmitSignProtocol(CoService service) {
        super(1924, service);
    }

    // =============================================================================================
    public static void sendSign(CCProtocolHandler handler, ItemListRequest sign) {
        NsSubmitSignProtocol protocol = (NsSubmitSignProtocol) handler.getCCProtocol(1924);
        protocol.setSignData(sign);
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {

        // Needs signData, which only setSignData assigns, so this instance has to be sent through
        // sendSign.
        buffer.writeInt(this.signData.sessionId);

        JSONObject jo = null;
        try {
            // The keys are fixed names, e.g. {"city":"...","imageUrls":[...]}; on a JSONException
            // the trace is printed and whatever was put so far is still written.
            jo = new JSONObject();
            jo.put("remark", this.signData.remark);
            jo.put("longitude", this.signData.longitude);
            jo.put("latitude", this.signData.latitude);
            jo.put("country", this.signData.country);
            jo.put("province", this.signData.province);
            jo.put("city", this.signData.city);
            jo.put("district", this.signData.district);
            jo.put("street", this.signData.street);
            jo.put("placeName", this.signData.placeName);
            jo.put("imageUrls", AttendanceProtocol.toJsonArray(signData.imageUrls));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        buffer.writeUtf8String(jo.toString());
        buffer.writeInt(this.signData.signType);
        return true;
    }

    @Override
    public boolean onRespond(int len, ReadBuffer buffer) {
        byte result = buffer.readByte();
        // An int sits between the result byte and the session id and is skipped.
        buffer.readInt();
        int sessionId = buffer.readInt();
        AppLogger.logInfo("sign~", "NsSubmitSign(onRespond) : " + result);

        // The flag is posted for every result, e.g. result 3 posts false and then falls into the
        // report below.
        m_service.sendPm(ItemListRequest.createWithFlag(sessionId, result == 0));

        if (result != 0) {
            SubmissionExceptionData exceptionData = new SubmissionExceptionData();
            exceptionData.setEnterpriseId(sessionId);
            exceptionData.setNetName(NetWorkStateMgr.getNetworkExtraInfo(m_service));
            exceptionData.setExceptionPosition(this.getClass().getSimpleName());
            // The raw result code is formatted into the submit_sign_error_code string, e.g. 3
            // becomes that message with 3 filled in.
            exceptionData.setExtraData(String.format(m_service.getString(R.string.submit_sign_error_code), (int) result));

            // Looks up the logged-in user by the session's message key, to name who failed to sign
            // in.
            GroupDetail entr = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey);
            exceptionData.setUserName(entr.getName());
            exceptionData.setDigitId(entr.getDigitId());
            SendChatProtocol.sendExceptionData(exceptionData);
        }
        return true;
    }

    // =============================================
    private void setSignData(ItemListRequest sign) {
        this.signData = new SignData(sign);
    }
}
