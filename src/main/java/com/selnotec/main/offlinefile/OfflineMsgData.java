/*
 * Holds one offline file message and converts it between a comma-separated record and a
 * ChatMessage2. parse fills the fields from a record and lets a trailing JSON part override them.
 * fillChatMsg and applyTo copy the fields onto a chat message, and the setters plus serialize
 * build an outgoing record. Values are stored as strings and parsed only when copied out, so bad
 * numbers become 0 or leave the target untouched. Names and JSON travel as base64 of UTF-16LE
 * text, behind a two-byte little-endian count of 16-bit units.
 */
package com.selnotec.main.offlinefile;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SizeUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/*
webFile 离线文件消息，字段以 "," 分隔：
    [0] 文件名(解析时忽略) | [1] fid | [2] size | [3] create_time | [4] digit | [5] version | [6] 发送端昵称
    | [7] base64 编码的文件名 | [8] 信息大小 | ... | 最后一项：base64 编码的 json（至少 10 项时才有）
json 中的 file_id、file_size、create_time、src_num、src_nick、dir_id、file_name 会覆盖对应字段
*/
public class OfflineMsgData {
    /**
     * All fields start as empty strings, so serialize writes "" for any field never set.
     */
    private String fileName = ""; // 文件名
    private String fileId = ""; // 文件id
    private String fileSize = ""; // 文件大小
    private String createTime = ""; // 创建时间
    private String srcNum = ""; // 发送端数字标识(digit)
    private String version = ""; // version
    private String srcNick = ""; // 呼叫方昵称
    private String fileNameBase64 = ""; // base64编码的文件名
    private String infoSize = ""; // 信息大小
    /**
     * Filled only by setJsonBase64 and written by serialize; parse reads the JSON part straight
     * from the record and does not store it here.
     */
    private String jsonBase64 = ""; // base64编码的 json 字符串
    private int dirId = 0; // 当前文件夹id

    public boolean parse(String dataStr){
        if ( dataStr == null ){
            return false;
        }

        // split drops trailing empty strings, so a record ending in empty fields yields fewer
        // parts. Fewer than 8 parts rejects the record without changing any field.
        String[] dataArr = dataStr.split( "," );
        if ( dataArr.length < 8 ){
            return false;
        }

        AppLogger.logInfo("webFile~", "OfflineMsgData, dataArrLen=" + dataArr.length );

        // Part 0, the plain file name, is skipped; the name comes from the base64 part 7 instead.
        fileId = dataArr[1] ; // 文件id
        fileSize = dataArr[2] ; // 文件大小
        createTime = dataArr[3] ; // 创建时间
        srcNum = dataArr[4] ; // 发送端数字标识
        version = dataArr[5] ; // version
        srcNick = dataArr[6] ; // 呼叫方昵称
        fileNameBase64 = dataArr[7] ; // base64编码的文件名
        fileName = decodeBase64( fileNameBase64 );

        // With exactly 8 parts the info size defaults to "0".
        if ( dataArr.length < 9 ) { // 信息大小
            infoSize = "0";
        }else {
            infoSize = dataArr[ 8 ];
        }

        // 最后一项为 base64 编码的 json 字符串
        if ( dataArr.length >= 10){
            // With 10 or more parts the last part is always taken as the JSON, whatever the count.
            // With exactly 9 parts, part 8 is the info size and there is no JSON.
            String jsonStr = decodeBase64( dataArr[ dataArr.length - 1 ] );
            try {
                JSONObject jsonObject = new JSONObject( jsonStr );

                fileId = jsonObject.optString( "file_id", fileId ); // 文件id
                long defaultFileSize = 0 ;
                // The record's value becomes the default, so JSON without file_size keeps it. An
                // unparsable record value makes the default 0, e.g. size "abc" plus no file_size
                // gives "0".
                try{ defaultFileSize = Long.parseLong( fileSize ) ;}catch ( Exception ignored){}
                fileSize = "" + jsonObject.optLong( "file_size", defaultFileSize ); // 文件大小
                int defaultCreateTime = 0 ;
                // Parsed as int, so a record create time beyond int range falls back to 0 whenever
                // JSON is present.
                try{ defaultCreateTime = Integer.parseInt( createTime ); }catch ( Exception ignored ){}
                createTime = "" +  jsonObject.optInt( "create_time", defaultCreateTime ); // 创建时间
                srcNum = jsonObject.optString( "src_num", srcNum ); // 发送端数字标识
                srcNick = jsonObject.optString( "src_nick", srcNick ); // 呼叫方昵称
                dirId = jsonObject.optInt( "dir_id", dirId ); // 当前文件夹id

                // A missing or empty file_name keeps the decoded name. A new name is re-encoded so
                // fileNameBase64 stays in step with fileName.
                String titleStr = jsonObject.optString( "file_name", null ); // 文件名
                if ( !TextUtils.isEmpty( titleStr )){
                    fileName = titleStr ;
                    fileNameBase64 = encodeBase64( fileName );
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so a bad JSON part leaves the
                // record's own values and parse still returns true.
                e.printStackTrace();
            }
        }

        return true ;
    }

    // 将 消息 相关字段填至 chatMessage2
    public ChatMessage2 fillChatMsg( ChatMessage2 chatMessage2 ){
        if ( chatMessage2 == null ){
            return null ;
        }

        // 文件名非空时才覆盖
        if ( fileName != null && !fileName.equals( "" )){
            chatMessage2.setPath( fileName );
        }
        chatMessage2.setText( fileId );// 文件id
        // The size goes into timestamp and its formatted text into remoteUrl. Unlike applyTo, an
        // unparsable value here sets 0 rather than keeping the old one, and dirId is not copied.
        chatMessage2.setTimestamp( parseLongSafe(fileSize) );// 文件size
        chatMessage2.setRemoteUrl( SizeUtils.formatSize( chatMessage2.getTimestamp() ) );
        // The long is cast to int, so values beyond int range wrap.
        chatMessage2.setFlags( (int)parseLongSafe(createTime) ); // 时间
        chatMessage2.setDirection( (int)parseLongSafe(srcNum) ); // 发送端数字标识
        chatMessage2.setDesc(srcNick);//昵称
        chatMessage2.setSendTime( parseLongSafe(infoSize) ); // 信息大小

        return chatMessage2 ;
    }

    /**
     * Any failure, including null input, yields 0.
     */
    private long parseLongSafe( String strNum ){
        try{
            return Long.parseLong( strNum ) ;
        }catch ( Exception e ){
            return 0 ;
        }
    }

    @Override
    public String toString() {
        return "[" + fileName + ", fid=" + fileId + ", size=" + fileSize + ", time=" + createTime + ", digit=" + srcNum + ", version=" + version + ", nick=" + srcNick + ", infoSize=" + infoSize + ", jsonBase64" + jsonBase64 + "]";
    }


    // 将 String 按 UTF-16LE 编码、加两字节字符数前缀后转换为 base64 String
    public static String encodeBase64(String str){
        AppLogger.logFatal( "webFile~", "OfflineMsgData,fromStringToBase64,before " + str);
        try {
            if( TextUtils.isEmpty(str) ){
                return "";
            }
            // Example: "ab" gives 4 UTF-16LE bytes, so numWords is 2 and the buffer starts with
            // bytes 2 and 0, followed by those 4 bytes.
            byte[] utf16Bytes = str.getBytes("UTF-16LE");

            byte[] dataBytes = new byte[utf16Bytes.length + 2];
            // Counts 16-bit units, not characters, and keeps only the low 16 bits of the count.
            int numWords = utf16Bytes.length / 2;
            dataBytes[0] = (byte) (numWords & 0xff);
            dataBytes[1] = (byte) ((numWords >> 8) & 0xff);
            System.arraycopy(utf16Bytes, 0, dataBytes, 2, utf16Bytes.length);

            String ret = new BASE64Encoder().encode(dataBytes);
            AppLogger.logFatal("webFile~", "OfflineMsgData,fromStringToBase64,after: " + ret );

            return ret ;
        } catch ( Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // 将 base64 String 去掉两字节前缀后按 UTF-16LE 转换为 String
    public static String  decodeBase64(String str){
        AppLogger.logFatal("webFile~", "OfflineMsgData,fromBase64ToString,before: " + str);
        try {
            if( TextUtils.isEmpty(str) ){
                return "";
            }
            byte[] dataBytes = new BASE64Decoder().decodeBuffer(str);
            AppLogger.logFatal("webFile~", "OfflineMsgData,fromBase64ToString,after: " + new String(Arrays.copyOfRange(dataBytes, 2, dataBytes.length), "UTF-16LE"));
            // The two prefix bytes are dropped without being checked. Decoded data shorter than
            // two bytes makes copyOfRange throw, which ends in the empty result below.
            return new String(Arrays.copyOfRange(dataBytes, 2, dataBytes.length), "UTF-16LE");

        } catch ( Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Does the same copy as fillChatMsg with three differences. Fields that fail to parse leave
     * the message's current value. Numbers are parsed as int, so out-of-range values are skipped.
     * The folder id goes into extId.
     */
    public void applyTo( ChatMessage2 msgSrc ){
        if ( msgSrc == null ){
            return ;
        }

        // 文件名非空时才覆盖
        if ( fileName != null && !fileName.equals( "" )){
            msgSrc.setPath( fileName );
        }
        msgSrc.setText( fileId );
        try{
            msgSrc.setTimestamp( Long.parseLong( fileSize ) );
        }catch ( NumberFormatException ignored ){ }
        // Formats whatever timestamp the message now holds, which is the old one if the size did
        // not parse.
        msgSrc.setRemoteUrl( SizeUtils.formatSize( msgSrc.getTimestamp() ) );
        try{
            msgSrc.setFlags( Integer.parseInt( createTime ) );
        }catch ( NumberFormatException ignored ){ }
        try {
            msgSrc.setDirection( Integer.parseInt( srcNum ) );
        }catch ( NumberFormatException ignored ){ }
        msgSrc.setDesc( srcNick );

        msgSrc.setExtId( dirId );

        try{
            msgSrc.setSendTime( Long.parseLong( infoSize ) );
        }catch ( NumberFormatException ignored ){ }
    }

    public void setFileName( String fileName ){
        this.fileName = "";
        fileNameBase64 = encodeBase64( fileName );
    }

    public void setFileId( String fid ){
        fileId = fid;
    }

    public void setFileSize( long fileSize ){
        this.fileSize = "" + fileSize ;
    }

    public void setCreateTime( int time ){
        createTime = "" + time ;
    }

    public void setSrcNum( int sn ){
        srcNum = "" + sn ;
    }

    public void setVersion( int version ){
        this.version = "" + version ;
    }

    public void setSrcNick( String srcNick ){
        this.srcNick = srcNick ;
    }

    public void setInfoSize( long sizeInfo ){
        infoSize = "" + sizeInfo ;
    }

    /**
     * Takes plain JSON text and stores it encoded. serialize writes it as the tenth part, where
     * parse reads it back as JSON.
     */
    public void setJsonBase64( String jsonBase64 ){
        this.jsonBase64 = encodeBase64(jsonBase64) ;
    }

    /**
     * 序列化为服务器接受的转发格式
     */
    public String serialize(){
        AppLogger.logFatal( "webFile~", "OfflineMsgData, jsonBase64ToString= " + decodeBase64( jsonBase64 ));
        // The plain name goes first even though parse ignores part 0. Output always has ten parts
        // in the order parse reads them, so a comma inside any value would shift the parts when
        // read back.
        return fileName
                + "," + fileId
                + "," + fileSize
                + "," + createTime
                + "," + srcNum
                + "," + version
                + "," + srcNick
                + "," + fileNameBase64
                + "," + infoSize
                + "," + jsonBase64
                ;
    }

}
