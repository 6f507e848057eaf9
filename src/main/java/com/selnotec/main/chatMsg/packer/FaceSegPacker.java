/*
 * Packs an emoticon reference as marker 72, a length prefix and a one-element JSON array naming
 * the image. Names starting with "image-emotion-" are kept as given and recorded in the chat
 * message's image list cache with a download URL; any other name becomes a backslash path under
 * image\EMOTION.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AssetListUtil;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class FaceSegPacker  {

    public static void packFace(String faceInput, SimpleBuffer out, ChatMessage chatMsg) {
        String outputStr=faceInput;
        int outputSize=0;
        if(faceInput.startsWith("image-emotion-")){
            String cache = chatMsg.getImageListCache();
            if (cache == null) {
                cache = "";
            }
            // Cache entries are "name,url" pairs joined by "|"; the separator is left out when the
            // cache is still empty.
            String _alreadyImageUrl=cache + ((cache.length() == 0) ? "" : "|");
            _alreadyImageUrl+=faceInput+","+chatMsg.getService().getDownloadServers().getDefaultUrl()+
                    "/image/EMOTION/"+AssetListUtil.stripEmotionPrefix(faceInput);
            AppLogger.logVerbose("ysz FaceSegPacker(packFace) : _alreadyImageUrl="+_alreadyImageUrl);
            chatMsg.setImageListCache(_alreadyImageUrl);
        }else{
            outputStr="image\\EMOTION"+"\\"+"默认"+"\\"+faceInput;
        }
        try {
            // outputSize is 0, so the JSON object gets no imageSize key and imageMode 0.
            String jsonStr = JsonSegPacker.toJsonString(outputStr, outputSize);
            // 写入数据
            out.writeByte((byte) 72);
            BaseMsgPacker.writeLengthPrefix(out, jsonStr.getBytes("UTF-8").length + 2);
            out.writeString(jsonStr);
        } catch (JSONException e) {
            AppLogger.logError("FaceSegPacker packImage JSONException");
        } catch (UnsupportedEncodingException e) {
            AppLogger.logError("FaceSegPacker packImage UnsupportedEncodingException");
        }
    }
}
