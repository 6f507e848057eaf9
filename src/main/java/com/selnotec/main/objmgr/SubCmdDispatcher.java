/*
 * Routes notifications for command 46 from the CoService singleton to QR-code handlers by
 * sub-command. Constructing an instance registers the listener, so dispatch starts as soon as one
 * exists. Each message's bundle becomes a QrCodeMessage, and its sub-command picks which field is
 * read and which protocol or task receives it. currentIndex only holds a value for callers and
 * starts at -1.
 */
package com.selnotec.main.objmgr;

import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.protocol.QRCodeCommonLogin;
import com.selnotec.main.protocol.QRCodeLoginCheckProtocol;
import com.selnotec.main.protocol.QRCodeLoginProtocol;
import com.selnotec.main.protocol.QRCodeWebLogin;
import com.selnotec.main.protocol.QRCodeWebLoginProtocol;
import com.selnotec.main.task.CheckQrCodeTask;

/**
 * CMD = 46, 扫描二维码的子项功能分发
 */
public class SubCmdDispatcher {
    private int currentIndex;

    public SubCmdDispatcher() {
        this.currentIndex = -1;
        registerHandler();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * 注册命令处理
     */
    private void registerHandler() {
        CoService.getInstance().registerHandler(46, new NotifyRouter.NotifyListener() {

            @Override
            public void onMessage(Message msg) {
                // The whole payload travels in the message's data bundle, not in what or obj.
                QrCodeMessage m = QrCodeMessage.fromBundle(msg.getData());

                // Sub-command 1 reads the content field, 2 to 5 read the third field, and 6 reads
                // the extra text; any other value matches no case and is ignored.
                switch (m.getSubCMD()) {

                    case 1: {
                        String content = m.getContent();
                        //添加二维码检查任务
                        CoService.getInstance().getQrCodeTaskMgr().submit(new CheckQrCodeTask(content));
                        break;
                    }
                    case 2: {
                        String third = m.getThird();
                        QRCodeLoginProtocol.sendQRCodeLogin(third);
                        break;
                    }
                    case 3: {
                        String third = m.getThird();
                        QRCodeLoginCheckProtocol.sendLoginCheck(third);
                        break;
                    }
                    case 4: {
                        String third = m.getThird();
                        QRCodeWebLoginProtocol.sendWebLogin(third);
                        break;
                    }
                    case 5: {
                        String third = m.getThird();
                        QRCodeWebLogin.sendCheck(third);
                        break;
                    }
                    case 6: {
                        String content = m.getExtraText();
                        QRCodeCommonLogin.requestLogin(content);
                        break;
                    }
                }
            }

        });
    }

}
