package com.selnotec.main.offlinefile.parser.binary;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

public abstract class BinaryParser {
    private int headerVersion = 0;
    LinkedList<FileEntry> items = null;

    BinaryParser(int version) {
    }

    public LinkedList<FileEntry> getItems() {
        return items;
    }

    int readInt(BufferedInputStream bufferedInputStream) throws Exception {
        byte[] buffer = new byte[4];
        if (bufferedInputStream.read(buffer, 0, 4) != 4) throw new Exception("read int error");

        return bytesToInt(buffer);
    }

    private int readShort(BufferedInputStream bufferedInputStream) throws Exception {
        byte[] buffer = new byte[2];
        if (2 != bufferedInputStream.read(buffer, 0, 2)) throw new Exception("read half int error");

        return bytesToShort(buffer);
    }

    String readUtf8String(BufferedInputStream bufferedInputStream) throws Exception {
        int length = readShort(bufferedInputStream);
        byte[] buffer = new byte[length];
        if (bufferedInputStream.read(buffer, 0, length) != length)
            throw new Exception("read utf8 string error");

        return decodeUtf8(buffer);
    }

    private int bytesToInt(byte[] data) {
        return ((data[3] & 0xFF) << 24) + ((data[2] & 0xFF) << 16) + ((data[1] & 0xFF) << 8) + (data[0] & 0xFF);
    }

    private int bytesToShort(byte[] data) {
        return ((data[1] & 0xFF) << 8) + (data[0] & 0xFF);
    }

    private String decodeUtf8(byte[] buffer) {
        String text;
        try {
            text = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return text.replaceAll("\r\n", "  ").replaceAll("\u0000", " ");
    }

}
