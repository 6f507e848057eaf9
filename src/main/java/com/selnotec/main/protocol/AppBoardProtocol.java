/*
 * Requests the app board under protocol id 1907 with an empty body and turns the reply into an
 * AppBoardMessage with sub-command 1 for the UI. onRespond reads a status byte. On zero it reads a
 * count and that many four-string records into a UniqueList, copies title, picture and link per
 * index into the message, and posts it with sendPmForced. Any other status posts the same
 * sub-command with size zero through sendPm.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.QuadTextData;
import com.selnotec.main.processPM.AppBoardMessage;

public class AppBoardProtocol extends BaseProtocol
{
    public AppBoardProtocol(CoService service)
    {
        super(1907, service);
    }

    /**
     * Looks up the instance registered under 1907 in the handler; the cast holds only if that id
     * maps to this class.
     */
    public static void sendAppBoardRequest(CCProtocolHandler ph)
    {
        ((AppBoardProtocol) ph.getCCProtocol(1907)).send();
    }

    @Override
    public void onRespond(ReadBuffer b)
    {
        byte ret = b.readByte();
        if (ret == 0) {
            // The count comes from readByte and is sign-extended into an int, so a negative value
            // skips the loop and an empty list is sent.
            int size = b.readByte();
            AppLogger.logDebug("appBoardImages, NsGetAppBoard, 0x773, onRespond, size= " + size);
            UniqueList<QuadTextData> quadTextDataUniqueList = new UniqueList<>();
            for (int i = 0; i < size; i++)
            {
                QuadTextData quadTextData = new QuadTextData();

                // Strings must be read in wire order (title, picture url, link, pid) because each
                // read advances the buffer; they are stored in slots first, third, second and
                // fourth, which the copy loop below reads back by the same slots.
                String title =  b.readUtf8String();
                quadTextData.setFirst(title);//title

                String pic_url = b.readUtf8String();
                quadTextData.setThird(pic_url);

                String url = b.readUtf8String();
                quadTextData.setSecond(url);//url

                String pid = b.readUtf8String();
                quadTextData.setFourth(pid);

                quadTextDataUniqueList.add(quadTextData);
            }
            // The list is handed over once, after all items have been read.
            // The banner goes to the app tab (title, picture url, link), kept until a screen is bound.
            AppBoardMessage msg = AppBoardMessage.ofSubCmd(1);
            // The size comes from the list that was built, not from the wire count, and is set
            // before the indexed setters run.
            msg.setAppBoardImageSize(quadTextDataUniqueList.size());
            for (int i = 0; i < quadTextDataUniqueList.size(); i++) {
                QuadTextData item = quadTextDataUniqueList.get(i);
                msg.setAppBoardTitle(i, item.getFirst());
                msg.setAppBoardImage(i, item.getThird());
                msg.setAppBoardDetail(i, item.getSecond());
            }
            m_service.sendPmForced(msg);
        } else {
            AppBoardMessage msg = AppBoardMessage.ofSubCmd(1);
            msg.setAppBoardImageSize(0);
            m_service.sendPm(msg);
            AppLogger.logDebug("appBoardImages, NsGetAppBoard, 0x773, onRespond, fail to get appBoard.");
        }
    }

    /**
     * Writes no body, so the request is identified by the protocol id alone.
     */
    @Override
    public boolean onSend(WriteBuffer p)
    {
        return true;
    }
}
