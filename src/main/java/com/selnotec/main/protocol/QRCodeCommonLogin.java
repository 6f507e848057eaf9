/*
 * Answers a scanned QR code over protocol 2192. requestLogin stores the key on the shared handler
 * and sends sub-command 0, whose body is the key written as UTF-8. The reply begins with a sub id.
 * For sub id 0, a result byte, a uid and an extra message are read and forwarded in a type 6
 * QrCodeMessage, with the uid as extra text and the message as the error. Any other sub id is read
 * no further.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.QrCodeMessage;

/**
 * 扫码登陆
 */
public class QRCodeCommonLogin extends RequestProtocol {
    /**
     * Set by the last call to requestLogin and read only when sub-command 0 is written.
     */
    private String qrKey;

    public QRCodeCommonLogin(CoService service) {
        super(2192, service);
    }

    private static QRCodeCommonLogin getInstance() {
        return (QRCodeCommonLogin) CoService.getInstance().getProtocolHandler().getCCProtocol(2192);
    }

    /**
     * @param key 二维码key
     */
    public static void requestLogin(String key) {
        QRCodeCommonLogin protocol = getInstance();
        protocol.qrKey = key;
        protocol.sendCommand(0);
    }

    @Override
    public boolean writeCommandBody(int subCmd, WriteBuffer wb) {
        // Any other sub-command writes an empty body but still returns true.
        if (subCmd == 0) {
            wb.writeUtf8String(qrKey);  //二维码key
        }
        return true;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer binaryData) {
        byte subId = binaryData.readByte();
        AppLogger.logInfo("qrcode", "NsQrCommonLogin(onRespond)sub id : " + subId);
        switch (subId) {
            case 0:
                respondLogin(binaryData);
                break;
        }
        return true;
    }

    /**
     * 回应扫码登陆请求
     */
    private void respondLogin(ReadBuffer binaryData) {
        // The fields are read in wire order (result, uid, extra message), and reordering these
        // reads would misparse the buffer.
        byte result = binaryData.readByte();
        String uid = binaryData.readUtf8String();
        String exMsg = binaryData.readUtf8String();
        AppLogger.logInfo("qrcode", "NsQrCommonLogin,respondExampleCommonPlatformLogin, " + result);
        QrCodeMessage qrPm = QrCodeMessage.create(6);
        qrPm.setCode(result);
        qrPm.setExtraText(uid);
        qrPm.setError(exMsg);
        m_service.sendPm(qrPm);
    }
}
