/*
 * Sends a web-page login command over protocol 2183 whose body is one UTF-8 string, and then
 * reports the answer. The reply is a result byte and a message. A result of 0 maps to success and
 * any other value to failure, and both the outcome and the message are sent on in a five-status
 * QrCodeMessage.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.QrCodeMessage;

/**
 * 客户端向H5发送登录命令
 */
public class QRCodeWebLogin extends BaseProtocol {

    /**
     * sendCheck sets this just before sending, and onSend writes it unchanged.
     */
    private String message;

    public static void sendCheck(String message) {
        QRCodeWebLogin protocol = (QRCodeWebLogin) CoService.getInstance().getProtocolHandler().getCCProtocol(2183);
        protocol.setMessage(message);
        protocol.send();
    }

    public QRCodeWebLogin(CoService service) {
        super(2183,service);
    }

    private void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeUtf8String(message);
        return true;
    }

    @Override
    public boolean onRespond(int param, ReadBuffer binaryData) {
        byte result = binaryData.readByte(); //0x00 success 0x01 failed
        String message = binaryData.readUtf8String();
        // Any nonzero byte, not only 1, counts as failure here.
        m_service.sendPm(QrCodeMessage.createResultFiveStatus(result == 0,message));
        AppLogger.logDebug("qrcode", "NsQRCodeWebLoginCheck result=" + result + ", message=" + message);
        return true;
    }
}
