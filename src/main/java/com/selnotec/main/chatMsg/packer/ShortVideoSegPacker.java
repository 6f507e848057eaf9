/*
 * Handles a short-video record kept as twelve newline-separated fields. buildRecord joins the
 * values in a fixed order. splitRecord, the getters and parseFileId read that order back.
 * packWebFile parses every field and writes them as a binary record after marker byte -83 and a
 * length prefix, in an order that differs from the text form.
 */
package com.selnotec.main.chatMsg.packer;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.SizeUtils;

import java.io.UnsupportedEncodingException;

public class ShortVideoSegPacker {
    /**
     * String.split drops trailing empty strings, so a record whose last fields are empty yields
     * fewer than 12 parts and is rejected here.
     */
    public static String[] splitRecord(String str) {
        if (str == null) {
            return null;
        }
        String[] parts = str.split("\n");
        if (parts.length != 12) {
            return null;
        }
        return parts;
    }
    private static boolean isValidRecord(String[] parts) {
        return parts != null && parts.length == 12;
    }
    public static String getSecondField(String[] parts) {
        return isValidRecord(parts) ? parts[1] : "";
    }
    public static String getThirdField(String[] parts) {
        return isValidRecord(parts) ? parts[2] : "";
    }
    /**
     * Integer.parseInt can throw NumberFormatException on a non-numeric field; -1 is returned only
     * when the record shape is wrong.
     */
    public static int getFileId(String[] parts) {
        return isValidRecord(parts) ? Integer.parseInt(parts[0]) : -1;
    }
    public static int getIntField3(String[] parts) {
        return isValidRecord(parts) ? Integer.parseInt(parts[3]) : -1;
    }
    /**
     * Field order here defines the indexes used by every reader in this class, so it must not
     * change independently of them.
     */
    public static String buildRecord(int fileId,String stringA,String stringB,int intA,String stringC,String stringD,long longValue,int intB,int intC,long longValue2,int intD,String stringE) {
        String builder = "" +
                fileId + "\n" +
                stringA + "\n" +
                stringB + "\n" +
                intA + "\n" +
                stringC + "\n" +
                stringD + "\n" +
                longValue + "\n" +
                intB + "\n" +
                intC + "\n" +
                longValue2 + "\n" +
                intD + "\n" +
                stringE;
        return builder;
    }
    /**
     * Unlike getFileId, this never throws on bad numbers: empty input, wrong field count or a
     * parse failure all yield 0.
     */
    public static int parseFileId(String str){

        int iFileId = 0;

        if(!TextUtils.isEmpty(str)){

            String[] sVals = str.split("\n");
            if(sVals != null && sVals.length==12){
                String sFileId = sVals[0];
                try{
                    iFileId = Integer.parseInt(sFileId);
                }catch(Exception e){
                    AppLogger.logError("errorPoint", "ShortVideoSegPacker(getFileIDFromPackStr) : parseInt error");
                }
            }
        }

        return iFileId;
    }

    /**
     * Every field is parsed and encoded before the first write, so a malformed number throws
     * NumberFormatException (not caught here) with the buffer untouched.
     */
    public static void packWebFile(String str, SimpleBuffer simpleBuffer){

        String[] info = splitRecord(str);
        if (info == null) {
            AppLogger.logError("errorPoint", "ShortVideoSegPacker, packWebFile, str = " + str);
            return;
        }

        try{

            int fileId = Integer.parseInt(info[0]);
            byte[] bytesA = info[1].getBytes("UTF-8");
            byte[] bytesB = info[2].getBytes("UTF-8");
            int intA = Integer.parseInt(info[3]);
            byte[] bytesC = info[4].getBytes("UTF-8");
            byte[] bytesD = info[5].getBytes("UTF-8");
            long longValue = Long.parseLong(info[6]);
            int intB = Integer.parseInt(info[7]);
            int intC = Integer.parseInt(info[8]);
            long longValue2 = Long.parseLong(info[9]);
            int intD = Integer.parseInt(info[10]);
            byte[] bytesE = info[11].getBytes("UTF-8");

            // 20 covers the five four-byte ints and 10 covers the five two-byte length fields; 16
            // is counted for the two longToBytes values.
            int iAgreementlen = bytesA.length + bytesB.length + bytesC.length + bytesD.length + bytesE.length + 20 + 16 + 10;

            simpleBuffer.writeByte((byte) -83);
            // lengths over 255 are written as 65 followed by two big-endian bytes
            if (iAgreementlen > 255) {
                simpleBuffer.writeByte((byte) 65);
                simpleBuffer.writeByte((byte) ((iAgreementlen >> 8) & 255));
                simpleBuffer.writeByte((byte) (iAgreementlen & 255));
            } else {
                simpleBuffer.writeByte((byte) 66);
                simpleBuffer.writeByte((byte) iAgreementlen);
            }

            simpleBuffer.writeShortLE(bytesA.length);
            simpleBuffer.writeBytes(bytesA);
            simpleBuffer.writeShortLE(bytesB.length);
            simpleBuffer.writeBytes(bytesB);
            simpleBuffer.writeIntLE(intA);
            simpleBuffer.writeShortLE(bytesC.length);
            simpleBuffer.writeBytes(bytesC);
            simpleBuffer.writeShortLE(bytesD.length);
            simpleBuffer.writeBytes(bytesD);
            simpleBuffer.writeBytes(SizeUtils.longToBytes(longValue));
            simpleBuffer.writeIntLE(intB);
            simpleBuffer.writeIntLE(intC);
            simpleBuffer.writeBytes(SizeUtils.longToBytes(longValue2));
            simpleBuffer.writeShortLE(bytesE.length);
            simpleBuffer.writeBytes(bytesE);
            // fileId and intD come last on the wire even though they are fields 0 and 10 of the
            // text record.
            simpleBuffer.writeIntLE(fileId);
            simpleBuffer.writeIntLE(intD);
        }catch(UnsupportedEncodingException e){
            AppLogger.logErrorWithThrowable("errorPoint", e);
        }

    }
}
