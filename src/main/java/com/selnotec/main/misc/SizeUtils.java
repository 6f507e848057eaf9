/*
 * Formats byte counts as B, KB, MB or GB text and converts between a long and eight little-endian
 * bytes.
 */
package com.selnotec.main.misc;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 常用字节数转换工具
 */
public class SizeUtils {
    /**
     * 按保留2位小数转换文件大小
     */
    public static String formatSize(long size) { return formatSize(size, "0.00"); }

    /**
     * 转换文件大小
     *
     * @param size       文件大小
     * @param numPattern 显示文件大小的小数保留格式（对于需要显示不同的小数格式）
     */
    public static String formatSize(long size, String numPattern)
    {
        DecimalFormat df = new DecimalFormat(numPattern);
        df.setRoundingMode(RoundingMode.HALF_UP);
        double val = (double) size;
        val /= (double) (1024 * 1024 * 1024);
        // Units are tried from the largest down, 1024-based, taking the first whose value reaches
        // 1: 1536 gives 1.50KB with the default pattern, and 1023 gives 1023B.
        if(val >= 1) return df.format(val) + "GB";
        val = (double) size / (double) (1024 * 1024);
        if(val >= 1) return df.format(val) + "MB";
        val = (double) size / (double) 1024;
        if(val >= 1) return df.format(val) + "KB";
        return size + "B";
    }

    /**
     * 将字节数组转换成数字（低字节在前）
     * */
    public static long bytesToLong(byte[] bytes)
    {
        long retLong = 0;
        // Byte i is masked to 0..255 and shifted left by 8*i, so byte 0 is the least significant.
        for(int i = 0; i < bytes.length; i++) retLong += ((long) ((bytes[i]) & 0X000000FF)) << (i * 8);
        return retLong;
    }

    /**
     * 将数字转换成8个字节（低字节在前）
     * */
    public static byte[] longToBytes(long param)
    {
        byte[] retBytes = new byte[8];
        // Index i gets bits 8*i to 8*i+7, matching bytesToLong so the two round-trip.
        for(int i = 7; i >= 0; i--) retBytes[i] = (byte)((param >> (8 * i)) & 0XFF);
        return retBytes;
    }
}
