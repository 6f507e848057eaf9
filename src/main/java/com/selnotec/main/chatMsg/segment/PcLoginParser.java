/*
 * Reads a fixed-layout payload and keeps only the fourth field, an int read as uid. When uid is
 * positive, that many characters are cut from the end of msgData's text, if the text is longer. A
 * newline and the please_login_on_pc_use_multi_voice string are then appended; e.g. hello world
 * with uid 6 becomes hello plus the notice.
 */
package com.selnotec.main.chatMsg.segment;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.net.ReadBuffer;

class PcLoginParser extends MsgParserBase {

    private static ReadBuffer decoder;

    public static void parse(MsgBuffer msgBuffer, MsgData msgData, int pos, ChatMessage chatMessage) {
        if (decoder == null) {
            decoder = new ReadBuffer(null);
        }
        decoder.setData(msgBuffer.getPayload());
        decoder.readIntLE();
        decoder.readByte();
        decoder.readIntLE();

        int uid = 0;
        uid = decoder.readIntLE();

        decoder.readByte();

        if (uid > 0) {
            String cont = msgData.getText();
            cont = cont.length() > uid ? cont.substring(0, cont.length() - uid) : cont;
            cont += "\n" + chatMessage.getService().getResources().getString(R.string.please_login_on_pc_use_multi_voice);
            msgData.setText(cont);
        }
    }

}
