package com.selnotec.main.chatMsg.packer;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.offlinefile.OfflineMsgData;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class WebFilePacker {

    /**
     * Expects the nine-element JSON array made by buildJsonArray and writes a binary record after
     * marker 0x9f. Any exception is logged and swallowed. Parsing and encoding precede the first
     * write, so bad input leaves the buffer untouched.
     */
    public static void packWebFile(String str, SimpleBuffer simpleBuffer) {

        String[] info = parseJsonArray(str);

        AppLogger.logInfo("webFile~", "webFilePacker, chatmsg, packWebFile, str="+str+" info="+Arrays.toString(info));
        if (info == null) {
            return;
        }

        try{
            // The UnicodeLittle charset emits a two-byte byte-order mark before the UTF-16LE data.
            byte[] szName = info[0].getBytes("UnicodeLittle");
            byte[] byteNameUtf8 = info[0].getBytes("UTF-8");
            byte[] byteTitle = info[1].getBytes("UTF-8");
            int iOriginAgreement = Integer.parseInt(info[2]);
            int iPlatformNumber = Integer.parseInt(info[3]);
            long lOriginAgreementSize = Long.parseLong(info[4]);
            int iVideoIndex = Integer.parseInt(info[5]);
            byte[] byteWebid = info[6].getBytes("UTF-8");
            int iShortVideo = Integer.parseInt(info[7]);
            String szOneUpArgs = OfflineMsgData.decodeBase64(info[8]);

            // drop the byte-order mark
            byte[] byteName = Arrays.copyOfRange(szName, 2, szName.length);

            byte[] byteSize = SizeUtils.formatSize(lOriginAgreementSize).getBytes("UnicodeLittle");

            byte[] byteoffupargs = szOneUpArgs.getBytes("UTF-8");

            // 54 equals the sum of the fixed-size fields written below when each longToBytes
            // result is 8 bytes.
            int iAgreementlen = byteTitle.length+54+byteWebid.length+byteSize.length+byteName.length+byteNameUtf8.length+byteoffupargs.length;

            simpleBuffer.writeByte((byte)0x9f);
            // lengths over 255 are written as 65 followed by two big-endian bytes
            if (iAgreementlen > 255) {
                simpleBuffer.writeByte((byte) 65);
                simpleBuffer.writeByte((byte) ((iAgreementlen >> 8) & 255));
                simpleBuffer.writeByte((byte) (iAgreementlen & 255));
            } else {
                simpleBuffer.writeByte((byte) 66);
                simpleBuffer.writeByte((byte) iAgreementlen);
            }

            simpleBuffer.writeIntLE(5);
            simpleBuffer.writeShortLE(0);
            simpleBuffer.writeShortLE(byteTitle.length);
            simpleBuffer.writeBytes(byteTitle);
            simpleBuffer.writeIntLE(iPlatformNumber);
            simpleBuffer.writeBytes(SizeUtils.longToBytes(lOriginAgreementSize));

            // Dividing by two gives the count in UTF-16 code units rather than bytes; this size
            // string still includes its byte-order mark.
            simpleBuffer.writeShortLE(byteSize.length/2);
            simpleBuffer.writeBytes(byteSize);

            simpleBuffer.writeShortLE(byteWebid.length);
            simpleBuffer.writeBytes(byteWebid);

            // For example, "ab" encodes to 6 bytes, drops to 4 after removing the mark, and is
            // written with count 2.
            simpleBuffer.writeShortLE(byteName.length/2);
            simpleBuffer.writeBytes(byteName);

            simpleBuffer.writeShortLE(0);
            simpleBuffer.writeIntLE(iOriginAgreement);

            simpleBuffer.writeBytes(SizeUtils.longToBytes(0L));
            // iPlatformNumber appears twice in the record, here and after the title.
            simpleBuffer.writeIntLE(iPlatformNumber);
            simpleBuffer.writeIntLE(iVideoIndex);

            // Only the low byte of the 1/0 flag from buildJsonArray is written.
            simpleBuffer.writeByte((byte) (iShortVideo));
            simpleBuffer.writeByte((byte) 1);

            simpleBuffer.writeShortLE(byteNameUtf8.length);
            simpleBuffer.writeBytes(byteNameUtf8);

            simpleBuffer.writeShortLE(byteoffupargs.length);
            simpleBuffer.writeBytes(byteoffupargs);
        }catch(Exception e){
            AppLogger.logDebug("webFilePacker, chatmsg, packerror="+e.getMessage());
        }




    }


    /**
     * The order of the puts fixes the indexes packWebFile reads. The boolean is stored as 1 or 0
     * so it parses as an int later. A JSONException yields an empty string, which parseJsonArray
     * rejects.
     */
    public static String buildJsonArray(String szName, String szTitle,String szOriginAgreement,
                                        String iPlatformNumber,String lOriginAgreementSize,String iVideoIndex,
                                        String webid, boolean isShortVideo, String szOneUpArgs){
        JSONArray k = new JSONArray();
        try {
            int i = 0;

            k.put(i++,szName);
            k.put(i++,szTitle);
            k.put(i++,szOriginAgreement);
            k.put(i++,iPlatformNumber);
            k.put(i++,lOriginAgreementSize);
            k.put(i++,iVideoIndex);

            k.put(i++,webid);
            k.put(i++,isShortVideo?1:0);
            k.put(i++,szOneUpArgs);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return k.toString();
    }
    /**
     * Returns null for empty input, invalid JSON or any length other than 9; otherwise it returns
     * each element as a string via optString.
     */
    private static String[] parseJsonArray(String str) {
        if(TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            JSONArray jroot = new JSONArray(str);
            int iLen = jroot.length();
            if(iLen != 9) {
                return null;
            }

            String[] vstr = new String[iLen];
            for(int i = 0; i < iLen; i++) {
                vstr[i] = jroot.optString(i);
            }
            return vstr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
