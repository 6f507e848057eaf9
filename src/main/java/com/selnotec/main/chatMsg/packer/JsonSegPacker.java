/*
 * Builds the JSON payload of image-like segments and writes it as marker 72, a length prefix of
 * the UTF-8 byte count plus 2, and the JSON text. Input that already parses as a JSON array goes
 * out unchanged; anything else is wrapped by toJsonArrayString into a one-element array of an
 * object with version 1, name, imageMode and, when positive, imageSize. packCopiedImage also looks
 * up the image's resource URL under the source owner's hash key, records it in the message's image
 * cache and copies it to the new owner's store before writing.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ImgCopyMgr;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSegPacker {

    /**
     * 打包JSON消息
     */
    public static void packJson(String jsonInput, SimpleBuffer out) {
        packJsonWithMode(jsonInput,out,0);
    }

    public static void packJsonWithMode(String jsonInput, SimpleBuffer out,int mode) {
        String jsonContent = jsonInput;
        try {
            // The parsed array is discarded; parsing only decides whether the input is used as is.
            new JSONArray(jsonInput);
        } catch (JSONException e) {
            try {
                // For "a.png" with mode 1 the content becomes an array holding one object with
                // version 1, name "a.png" and imageMode 1; if even that fails, an empty string is
                // written.
                jsonContent = toJsonArrayString(jsonInput, 0,mode);
            } catch (JSONException ex) {
                jsonContent = "";
            }
        }
        out.writeByte((byte) 72);
        int totalLen = 0;
        try {
            totalLen = jsonContent.getBytes("UTF-8").length + 2;
        } catch (UnsupportedEncodingException e) {
        }
        BaseMsgPacker.writeLengthPrefix(out, totalLen);
        out.writeString(jsonContent);
    }

    /**
     * 打包拷贝的图片消息
     */
    public static void packCopiedImage(String markupStr,
                                          SimpleBuffer out, ChatMessage chatMsg,int mode) {
        CoService coService = chatMsg.getService();
        ImgCopyMgr.ImageDataHolder imageData = new ImgCopyMgr.ImageDataHolder();
        imageData.parseSpanStr(markupStr);

        // 加载图片元数据
        String imageKey = imageData.getImageFileName();
        String ownerHK = imageData.getOwnerHashkey();
        String newerHK = imageData.getNewerHashkey();

        // Drops the extension: "123.jpg" gives "123", the id used to look up the resource store.
        String justSEQName = imageKey.substring(0, imageKey.lastIndexOf("."));
        String[] urlResource = coService.getDataManager().getResUrlDb(ownerHK).findById(justSEQName);

        AppLogger.logDebug("ExImageSegPacker packCopiedImage urlResource isNull="+(urlResource == null)
                        +", fn ="+imageKey
                        +", ownerHK="+ownerHK
                        +", newerHK="+newerHK
        );
        // Without a stored resource nothing is written, and neither the cache nor the newer
        // owner's store changes.
        if (urlResource == null) {
            return;
        }

        // 更新缓存
        String cache = chatMsg.getImageListCache();
        if (cache == null) {
            cache = "";
        }

        // The entry pairs the file name with urlResource[1]; right after, that row is saved under
        // newerHK so the new owner's store holds the same URL data.
        chatMsg.setImageListCache(cache +
                ((cache.length() == 0) ? "" : "|") +
                imageKey + "," + urlResource[1]);

        // 更新资源信息
        coService.getDataManager().getResUrlDb(newerHK)
                .saveResUrl(justSEQName, newerHK, urlResource[1], urlResource[2]);

        try {
            String jsonStr = toJsonArrayString(imageKey, 0,mode);
            int totalLen = jsonStr.getBytes("UTF-8").length + 2;

            // 写入图片数据
            out.writeByte((byte) 72);
            BaseMsgPacker.writeLengthPrefix(out, totalLen);
            out.writeString(jsonStr);

        } catch (JSONException e) {
            AppLogger.logError("ExImageSegPacker packCopiedImage JSONException");
        } catch (UnsupportedEncodingException e) {
            AppLogger.logError("ExImageSegPacker packCopiedImage UnsupportedEncodingException");
        }
    }

    public static String toJsonString(String jsonStr,int imageSize) throws JSONException {
        return toJsonArrayString(jsonStr,imageSize,0);
    }
    public static String toJsonArrayString(String jsonStr,int imageSize,int mode) throws JSONException {
        JSONArray cardsObj = new JSONArray();
        JSONObject obj = buildJsonObject(jsonStr,imageSize,mode);
        cardsObj.put(obj);
        return cardsObj.toString();
    }
    private static JSONObject buildJsonObject(String jsonStr,int imageSize,int mode) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("version", 1);
        obj.put("name", jsonStr);
        // imageSize is added only when positive, so callers passing 0 get no imageSize key.
        if(imageSize>0){
            obj.put("imageSize", imageSize);
        }
        obj.put("imageMode", mode);
        return obj;
    }
}
