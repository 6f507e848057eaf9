package com.selnotec.main.offlinefile.parser.binary;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SizeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;

public class DownloadOptParser {
    private int magic = -1;
    private int version = -1;
    private int groupCount = -1;
    private int fileCount = -1;
    private int groupIndex = -1;
    private int nameIndex = -1;
    private LinkedList<FileEntry> items = null;
    private int offset = 0;
    private int state = -1;

    public DownloadOptParser() {
        items = new LinkedList<>();
        state = 0;
    }

    public LinkedList<FileEntry> getItems() {
        return items;
    }

    public boolean parseFile(String path) {
        boolean ret = false;
        BufferedInputStream bis = null;
        try {
            File file = new File(path);
            AppLogger.logDebug("WPDownOpt, filePath=" + path + " size=" + file.length());
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] remain = new byte[0];
            while (true) {
                byte[] buf = readChunk(bis, remain);
                if (buf == null) break;
                remain = Arrays.copyOfRange(buf, parseChunk(buf, buf.length), buf.length);
            }
            if (state == 10) {
                ret = true;
            }
        } catch (Exception e) {
            AppLogger.logDebug("WPDownOpt, parseFile, error = " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    private byte[] readChunk(BufferedInputStream bis, byte[] remain) throws IOException {
        byte[] buf = new byte[10240 + remain.length];
        System.arraycopy(remain, 0, buf, 0, remain.length);
        int readCount = bis.read(buf, remain.length, 10240);
        if (readCount == -1) return null;
        if (readCount == 10240) return buf;

        byte[] out = Arrays.copyOfRange(buf, 0, remain.length + readCount);
        return out;
    }

    private int parseChunk(byte[] chunk, int length) {
        offset = 0;
        boolean isDone = false;
        while (!isDone) {
            switch (state) {
                case 0:
                    magic = readIntField(chunk, length);
                    if (magic == -100) isDone = true;
                    else state = 1;
                    break;

                case 1:
                    version = readIntField(chunk, length);
                    if (version == -100) isDone = true;
                    else state = 2;
                    break;

                case 2:
                    groupCount = readIntField(chunk, length);
                    if (groupCount == -100) isDone = true;
                    else {
                        if (groupCount == 0) {
                            groupIndex = 0;
                            state = 7;
                        } else {
                            groupIndex = 1;
                            state = 3;
                        }
                    }
                    break;

                case 3:
                    if (groupIndex > items.size())
                        items.add(new FileEntry("", "", "", 0, 0));
                    items.get(groupIndex - 1).fileName = readUnicodeString(chunk, length);
                    if (items.get(groupIndex - 1).fileName == null) isDone = true;
                    else state = 4;
                    break;

                case 4:
                    items.get(groupIndex - 1).fileId = readGbkString(chunk, length);
                    if (items.get(groupIndex - 1).fileId == null) isDone = true;
                    else state = 5;
                    break;

                case 5:
                    byte[] tmp = readBytes(chunk, length, 8);
                    if (tmp == null) isDone = true;
                    else {
                        items.get(groupIndex - 1).fileSize = SizeUtils.bytesToLong(tmp);
                        state = 6;
                    }
                    break;

                case 6:
                    items.get(groupIndex - 1).createTime = readIntField(chunk, length);
                    if (items.get(groupIndex - 1).createTime == -100) isDone = true;
                    else {
                        if (groupIndex < groupCount) {
                            groupIndex++;
                            state = 3;
                        } else state = 7;
                    }
                    break;

                case 7:
                    fileCount = readIntField(chunk, length);
                    if (fileCount == -100) isDone = true;
                    else {
                        if (fileCount == 0) {
                            nameIndex = 0;
                            state = 9;
                        } else {
                            nameIndex = 1;
                            state = 8;
                        }
                    }
                    break;

                case 8:
                    String relativePath = readUtf8String(chunk, length);
                    if (relativePath == null) isDone = true;
                    else {
                        if (nameIndex <= items.size()) {
                            items.get(nameIndex - 1).relativePath = relativePath;
                        }
                        if (nameIndex < fileCount) {
                            nameIndex++;
                        } else state = 9;
                    }
                    break;

                case 9:
                    state = 10;
                    break;

                case 10:
                    isDone = true;
                    break;

                default:
                    break;
            }
        }

        return offset;
    }

    private boolean canRead(int len, int unit) {
        return offset + unit <= len;
    }

    private int readIntField(byte[] buf, int length) {
        if (!canRead(length, 4)) return -100;

        byte[] tmp = Arrays.copyOfRange(buf, offset, offset + 4);
        int num = ((tmp[3] & 0xFF) << 24) + ((tmp[2] & 0xFF) << 16) + ((tmp[1] & 0xFF) << 8) + (tmp[0] & 0xFF);
        offset += 4;

        return num;
    }

    private int readShortField(byte[] buf, int length) {
        if (!canRead(length, 2)) return -100;

        int num = ((buf[offset + 1] & 0xFF) << 8) + (buf[offset] & 0xFF);
        offset += 2;

        return num;
    }

    private String readUnicodeString(byte[] buf, int length) {
        int count = readShortField(buf, length);
        if (count == -100) return null;

        int byteCount = count * 2;
        if (byteCount == 0) return "";

        if (!canRead(length, byteCount)) {
            offset -= 2;
            return null;
        }

        byte[] tmp = Arrays.copyOfRange(buf, offset, offset + byteCount);
        offset += byteCount;

        try {
            // swap each byte pair before decoding
            for (int i = 0; i < tmp.length; i += 2) {
                byte t = tmp[i];
                tmp[i] = tmp[i + 1];
                tmp[i + 1] = t;
            }
            String string = new String(tmp, "unicode");
            return string.replaceAll("\r\n", "  ").replaceAll("\u0000", " ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String readGbkString(byte[] buf, int length) {
        int count = readShortField(buf, length);
        if (count == -100) return null;
        if (count == 0) return "";

        if (!canRead(length, count)) {
            offset -= 2;
            return null;
        }

        byte[] tmp = Arrays.copyOfRange(buf, offset, offset + count);
        offset += count;

        try {
            String string = new String(tmp, "GBK");
            while (string.endsWith("\r\n")) {
                string = string.substring(0, string.length() - 2);
            }
            return string;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private byte[] readBytes(byte[] buf, int length, int count) {
        if (!canRead(length, count)) return null;

        byte[] tmp = Arrays.copyOfRange(buf, offset, offset + count);
        offset += count;

        return tmp;
    }

    private String readUtf8String(byte[] buf, int length) {
        int count = readShortField(buf, length);
        if (count == -100) return null;
        if (count == 0) return "";

        if (!canRead(length, count)) {
            offset -= 2;
            return null;
        }

        byte[] tmp = Arrays.copyOfRange(buf, offset, offset + count);
        offset += count;

        try {
            String string = new String(tmp, "UTF-8");
            return string.replaceAll("\r\n", "  ").replaceAll("\u0000", " ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
