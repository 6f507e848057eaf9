/*
 * Handles the server's confirmation of a sent chat message under command 1064. The reply's object
 * type is mapped to a local chat type, and that type plus the client message id give the hash key
 * under which the sending manager tracks the message. On success, an optional JSON may carry a
 * server time and an SMS result. The SMS result can add a local tip message to the chat before the
 * sending manager is told the message went through. On failure, the sending manager is told first.
 * Then the error text is either shown to the user or, for error code 2, turned into a chat request
 * with sub command 85.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;

import org.json.JSONObject;

public  class SendMsgConfirmProtocol extends RequestProtocol {

    public SendMsgConfirmProtocol(CoService svr) {
        super(1064, svr);
    }


    @Override
    public void onRespond(ReadBuffer rb)
    {
        // The fixed header is read first: type byte, client message id, recipient, time and error
        // byte. Later reads depend on the error byte.
        byte _type = rb.readByte();
        int _clientMsgId = rb.readInt();
        int _toUser = rb.readInt();
        int _time = rb.readInt();
        int _errorCode = rb.readByte();

        int chattype;
        // Unknown object types map to -1, and the reply is ignored without confirming anything.
        chattype = mapObjType(_type);
        if(chattype == -1){
            return;
        }
        String _hashKey = ChatTarget.makeHashKey(chattype,_clientMsgId);

        if(_errorCode == 0)
        {
            // The server message id and the GBK return string are present only when the error code
            // is 0.
            int _serverMsgId = rb.readInt();
            //发送短信的返回信息
            String retStr = rb.readGbkString();
            // If the JSON is missing or fails to parse, the server time falls back to the time in
            // the header.
            int serverTime = _time;
            int tips = -1;
            int smsResult = -1;

            try {
                JSONObject obj = new JSONObject(retStr);
                serverTime = obj.optInt("servertime",_time);
                String smsStr = obj.optString("sms","");
                if(!TextUtils.isEmpty(smsStr)){
                    AppLogger.logFatal("msgInfo", "NsSendMsgComfirmNew(onRespond) : sms tips");
                    JSONObject smsObj = new JSONObject(smsStr);
                    // optInt yields 0 when result is absent. If tips is then missing, getInt
                    // throws after smsResult is already set, tips stays -1, and buildTipText
                    // returns an empty tip.
                    smsResult = smsObj.optInt("result");
                    tips = smsObj.getInt("tips");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            //处理短信的消息
            if(smsResult != -1){
                AppLogger.logFatal("msgInfo","NsSendMsgComfirmNew, smsResult:"+smsResult+",tips:"+tips+",objType:"+chattype);

                // An empty tip means no local message. For example, tips 0 or 5 give no message.
                String tipStr = buildTipText(chattype,smsResult,tips);
                if(!"".equals(tipStr)){
                    ChatMessage message = new ChatMessage(m_service);
                    message.setPayloadFromString(String.valueOf(m_service.getSessionState().msgKey));
                    message.setChatType(chattype);
                    message.setPeerId(_clientMsgId);
                    // Adding 1 to both times places the tip just after the confirmed message.
                    message.setClientTime(_time+1);
                    message.setTimestamp(serverTime+1);
                    message.setSubType(2);
                    message.setMediaType(2);
                    message.setPayloadFromString(tipStr);
                    message.setHidden(false);
                    message.setRead(true);
                    message.setDeleted(false);
                    message.setFavorited(true);
                    m_service.getChatMsgManager().receiveMsgNow(message);
                }
            }

            AppLogger.logDebug("msgInfo","NsSendMsgConfirmNew"
                    +" serverId:"+_serverMsgId
                    +" clientMsgId:"+_toUser
                    +" _hashKey:"+_hashKey);

            // The SMS flag passed here is true only when the SMS result is exactly 0. When there
            // was no sms entry, smsResult stays -1 and the flag is false.
            m_service.getSendingMsgManager().onSendConfirm(
                    _hashKey,_time,serverTime,_toUser,_serverMsgId,true,smsResult == 0?true:false);
        }
        else
        {
            // The confirmation goes out before the error text is read, so a failure while reading
            // the text cannot stop it. The server time and the server id are not known here, so
            // the header time and 0 are passed.
            m_service.getSendingMsgManager().onSendConfirm(_hashKey,_time,_time,_toUser,0,false,false);
            try
            {
                  String errorText = rb.readUtf8String();
                  String errorFatal = "发送消息失败原因：" + errorText;
                  AppLogger.logError(errorFatal);
                  if(_errorCode == 2){
                      ChatRequest request = ChatRequest.newBySubCmd(85);
                      m_service.sendPm(request);
                  }else {
                        m_service.sendTextToUi(errorText);
                  }

            }
            catch (Exception e ){
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the tip string from tips. Codes 1 to 3 give fixed texts. For codes 10 and 11, the
     * text depends first on smsResult and then on objType. For example, tips 10 with smsResult 0
     * gives not_all_bind_cell_phone; smsResult 1 with objType 0 gives not_bind_cell_phone;
     * anything else gives all_not_bind_cell_phone. Any other code gives "".
     */
    private String buildTipText(int objType , int smsResult , int tips){
        AppLogger.logVerbose("smsResult:"+smsResult+",result:"+tips);
        String tip = "";
        switch(tips){
            case 0:{
            }
            break;
            case 1:{
                tip = m_service.getString(R.string.bind_phone_remainding);
            }
            break;
            case 2:{
                tip = m_service.getString(R.string.no_limit_remainding);
            }
            break;
            case 3:{
                tip = m_service.getString(R.string.lack_sms_normal_remaind);
            }
            break;
            default:{
                switch(tips){
                    case 10:{
                        if(smsResult == 0){
                            tip = m_service.getString(R.string.not_all_bind_cell_phone);
                        }else if(objType == 0){
                            tip = m_service.getString(R.string.not_bind_cell_phone);
                        }else {
                            tip = m_service.getString(R.string.all_not_bind_cell_phone);
                        }
                    }
                    break;
                    case 11:{
                        if(smsResult == 0){
                            tip = m_service.getString(R.string.not_all_activate_account);
                        }else if(objType == 0){
                            tip = m_service.getString(R.string.not_activate_account);
                        }else {
                            tip = m_service.getString(R.string.all_not_activate_account);
                        }
                    }
                    break;
                }
            }
            break;
        }
        return tip;
    }

    /**
     * Maps the wire object type to the local chat type: 1→0, 2→3, 3→2, 4→1, and anything else to
     * -1.
     */
    private int mapObjType(int t){
        int type ;
        if(t==1){
            type = 0;
        }else if(t == 2){
            type = 3;
        }else if(t == 3){
            type = 2;
        }else if(t == 4){
            type = 1;
        }else {
            type = -1;
        }
        return type;
    }

    @Override
    public boolean writeCommandBody(int subcmd, WriteBuffer wb) {
        return true;
    }
}
