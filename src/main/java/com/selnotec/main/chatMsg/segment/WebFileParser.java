/*
 * Turns a cloud-file payload into display text and an 11-field, newline-separated info string, and
 * maps file names and state codes to resources. parse reads a versioned record through a reused
 * ReadBuffer and settles the final name from the newer fields or JSON. It then appends a hint
 * prefix plus the name, finds or creates the matching ChatMessage2, and stores the info string
 * with that message's chat id. iconForName looks up an extension in a lazily built table, and
 * iconType groups those icons into menu categories. splitInfo reverses buildInfo, and stateString
 * and stateText pick the status text resource.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 文件消息段解析
 */
public class WebFileParser extends MsgParserBase {

    /**
     * Built on the first iconForName call; keys are lower-case extensions without the dot.
     */
    private static Hashtable<String, Integer> iconMap;

    private static ReadBuffer netBuffer;

    /**
     * 返回文件菜单中标识的文件类型
     */
    public static int iconType(String name) {
        // Null or empty names, and names whose icon is not one of the listed cases, both give 100.
        if (TextUtils.isEmpty(name)) {
            return 100;
        }
        // Folders give 0, document icons 1, images 2, video 3 and music 4.
        switch (iconForName(name)) {
            case R.drawable.icon_small_folder:
                return 0;
            case R.drawable.icon_small_doc:
            case R.drawable.icon_small_ppt:
            case R.drawable.icon_small_pdf:
            case R.drawable.icon_small_xls:
            case R.drawable.icon_small_txt:
            case R.drawable.icon_small_vcf:
            case R.drawable.icon_small_vsd:
                return 1;
            case R.drawable.icon_small_image:
                return 2;
            case R.drawable.icon_small_video:
                return 3;
            case R.drawable.icon_small_music:
                return 4;
        }
        return 100;
    }

    /**
     * 返回文件消息对应的图标
     */
    public static int iconForName(String name) {
        if (name != null && !name.equals("")) {
            // A trailing slash or backslash marks a folder, which is why parse appends "/" to
            // folder names.
            if (name.endsWith("\\") || name.endsWith("/")) {
                return R.drawable.icon_small_folder;
            }
            int index = name.lastIndexOf(".");
            // A name ending in "." yields an empty extension, which has no table entry and
            // therefore falls through to unknown.
            if (index == -1 || index == name.length()) {
                return R.drawable.icon_small_unknow;
            }
            // Lower-casing makes "PHOTO.JPG" match the "jpg" entry.
            name = name.substring(index + 1).toLowerCase();
            if (iconMap == null) {
                initIconMap();
            }
            Integer v = iconMap.get(name);
            if (v == null) {
                return R.drawable.icon_small_unknow;
            } else {
                return v;
            }
        }
        return R.drawable.icon_small_unknow;
    }

    /**
     * 生成对应需保存的文件信息, 以换行分隔
     */
    private static String buildInfo(String ownerName, String fileChatId, String mName,
                                    String strSize, String byteSize1, String byteSize2
            , String iconType, String mtime, String mMD5, String isTemp, int dirId) {
        // Field order: owner, file chat id, name, formatted size, two raw sizes, icon type, mtime,
        // MD5, temp flag, dir id. A field containing "\n" changes the count, and splitInfo then
        // returns null.
        return ownerName + "\n" + fileChatId + "\n" + mName + "\n" + strSize + "\n" + byteSize1
                + "\n" + byteSize2 + "\n" + iconType + "\n" + mtime + "\n" + mMD5
                + "\n" + isTemp + "\n" + dirId;
    }

    /**
     * 拆分文件信息
     */
    public static String[] splitInfo(String info) {
        // Returns null for null or empty input, or for any count other than the 11 fields
        // buildInfo writes.
        if (info == null || info.equals("")) {
            return null;
        }
        String[] strs = info.split("\n");
        if (strs.length != 11) {
            return null;
        }
        return strs;
    }

    private static void initIconMap() {
        iconMap = new Hashtable<>();
        // In each row, the first element is an icon id parsed as int, and the remaining elements
        // are the extensions that map to it.
        String[][] strs = new String[][]{
                {"2131231263", "mp3", "amr"},
                {"2131231259", "doc", "docx"},
                {"2131231271", "xls", "xlsx", "et"},
                {"2131231265", "ppt", "pptx"},
                {"2131231262", "jpg", "png", "jpeg", "bmp", "gif"},
                {"2131231269", "mp4", "mkv", "avi", "wmv"},
                {"2131231272", "zip", "rar", "7z"},
                {"2131231258", "torrent"},
                {"2131231257", "apk"},
                {"2131231261", "html", "htm"},
                {"2131231266", "txt"},
                {"2131231268", "vcf"},
                {"2131231270", "vsd"},
                {"2131231264", "pdf"}
        };
        for (int i = 0; i < strs.length; i++) {
            // Rows are applied in order, so an extension listed twice would keep the later row's
            // id.
            int id_ = Integer.parseInt(strs[i][0]);
            for (int j = 1; j < strs[i].length; j++) {
                iconMap.put(strs[i][j], id_);
            }
        }
    }

    public static void parse(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm) {
        if (netBuffer == null) {
            netBuffer = new ReadBuffer(null);
        }
        netBuffer.setData(buf.getPayload());

        // Record layout, all little-endian: version, skipped wide string, owner, mtime, 8-byte
        // size, skipped wide string, MD5, wide-string name, skipped GBK string, file chat id,
        // second 8-byte size.
        int version = netBuffer.readIntLE();
        netBuffer.readUtf8WideString();
        String mOwnerName = netBuffer.readUtf8String(false);
        int mtime = netBuffer.readIntLE();
        byte[] byteSize = netBuffer.readBytes(8); //8个字节

        netBuffer.readUtf8WideString();

        String mMD5 = netBuffer.readUtf8String(false);
        String mName = netBuffer.readUtf8WideString();

        netBuffer.readGbkString(false);
        int mFileChatId =  netBuffer.readIntLE();
        byte[] byteSize2 = netBuffer.readBytes(8); //8个字节

        // The next field is 8 bytes before version 3 and a 4-byte int from version 3 on; both are
        // read only to advance past them.
        if (version < 3) {
            SizeUtils.bytesToLong(netBuffer.readBytes(8)); //8个字节
        } else {
            netBuffer.readIntLE();
        }
        netBuffer.readIntLE();
        byte mType = netBuffer.readByte();
        // Version 0 records have no extra byte here.
        if (version > 0) {
            netBuffer.readByte();
        }

        // Versions 2, 3 and 5 and up carry a UTF-8 name that replaces the wide-string one; version
        // 4 does not.
        if (version == 2 || version == 3 || version >= 5) {
            mName = netBuffer.readUtf8String(false);
        }

        int dirId = 0;
        String jsonInfo = "";
        if (version >= 4) { // json中 dir_id 标注文件所在的文件夹
            jsonInfo = netBuffer.readUtf8String(false);
            // dir_id is read before file_name. If dir_id is missing, both keep their earlier
            // values; if only file_name is missing, dirId is kept and the name is not.
            try {
                JSONObject jsonObject = new JSONObject(jsonInfo);
                dirId = jsonObject.getInt("dir_id");
                mName = jsonObject.getString("file_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Type 1 marks a folder; the trailing "/" makes iconForName and iconType treat it as a
        // folder.
        if (mType == 1 && !mName.endsWith("/") && !mName.endsWith("\\")) {
            mName = mName + "/";
        }
        String mContent = cm.getService().getString(R.string.webfile_msg_hint_prefix) + mName;
        String suffix = FileUtils2.splitExtension(mName)[1];
        appendText(mContent, msgData);

        // The companion cloud message is keyed by file chat id, sender and peer; its chat id, not
        // mFileChatId, is what gets stored with the info.
        ChatMessage2 cm2 = cm.getService().getObjectManager().getCloudBG().findOrCreateMsg(mFileChatId, cm.getSendId(), cm.getPeerId());
        int number2 = cm.getQuoteIndex();
        // Only a positive quote index is copied as the ack count.
        if(number2>0){
            cm2.setAckCount(number2);
        }

        // Gives the formatted first size, the raw first size and the raw second size, all as
        // strings.
        String[] sizes = sizeInfo(byteSize, byteSize2);//strSize, byteSize1, byteSize2
        String result = buildInfo(mOwnerName, "" + mFileChatId, mName
                , sizes[0], sizes[1], sizes[2]
                , "" + iconType(mName), "" + mtime, mMD5, "0", dirId);
        msgData.setTypeInfo(cm2.getChatId(), result, jsonInfo);
    }

    /**
     * Drawback flag 3 overrides every status. Statuses 0, 4 and any unknown value show "not
     * downloaded"; 6, 10 and 12 show "sending"; 9 and 13 show "send fail".
     */
    public static int stateString(int status, int drawbackFlag) {
        if (drawbackFlag == 3) {
            return R.string.web_file_state_drawback;
        }
        switch (status) {
            case -1:
                return R.string.loading;
            case 0:
                return R.string.web_file_state_not_download;
            case 1:
                return R.string.web_file_state_downloaded;
            case 2:
                return R.string.web_file_state_downloading;
            case 3:
                return R.string.web_file_state_fail;
            case 4:
                return R.string.web_file_state_not_download;
            case 5:
                return R.string.web_file_state_invalid;
            case 6:
                return R.string.sending;
            case 7:
                return R.string.stop_sending;
            case 8:
                return R.string.send_finish;
            case 9:
                return R.string.send_fail;
            case 10:
                return R.string.sending;
            case 11:
                return R.string.web_file_state_drawback;
            case 12:
                return R.string.sending;
            case 13:
                return R.string.send_fail;
            default:
                return R.string.web_file_state_not_download;
        }
    }

    /**
     * Checks run in order: drawback flag, failed sending state, invalid status (5), then any known
     * sending state, then status fallbacks. With sendingState -1, status 7 gives "stop sending",
     * -1 gives "loading", 9 or 13 gives "send fail", and anything else, such as 3, gives "send
     * finish".
     */
    public static int stateText(int status, int drawbackFlag, ChatMsgViewData cmvd) {
        if (drawbackFlag == 3) {
            return R.string.web_file_state_drawback;
        }
        if (cmvd.getSendingState() == 3) {
            return R.string.send_fail;
        }
        if (status == 5) {
            return R.string.web_file_state_invalid;
        }
        //发送状态已知时优先按发送状态生成文本
        int sendingState = cmvd.getSendingState();
        if (sendingState != -1) {
            switch (sendingState) {
                case 1:
                    return stateString(status, drawbackFlag);
                case 2:
                    return R.string.send_finish;
                case 3:
                    return R.string.send_fail;
                default:
                    return stateString(status, drawbackFlag);
            }
        }
        if (status == 7) {
            return R.string.stop_sending;
        }
        if (status == -1) {
            return R.string.loading;
        }
        if (status != 9 && status != 13) {
            return R.string.send_finish;
        }
        return R.string.send_fail;
    }

    /**
     * 尺寸信息的提取
     */
    private static String[] sizeInfo(byte[] byte1, byte[] byte2) {
        // A null first array yields "0" for all three fields without reading the second array.
        if (byte1 == null) {
            return new String[]{"0", "0", "0"};
        }
        String[] ret = new String[3];
        long mSize = SizeUtils.bytesToLong(byte1);

        ret[0] = SizeUtils.formatSize(mSize);
        ret[1] = mSize + "";

        mSize = SizeUtils.bytesToLong(byte2);
        ret[2] = mSize + "";
        return ret;
    }

}
