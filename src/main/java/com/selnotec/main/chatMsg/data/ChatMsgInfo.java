/*
 * Holds one named chat detail with a name and a string value, a mutable offset and length pair,
 * and an expanded flag that callers set and read back.
 */
package com.selnotec.main.chatMsg.data;

/**
 * 聊天详细信息
 */
public class ChatMsgInfo {
    private static final String TAG = "a";

    private String name = null;
    private String value = "";
    /**
     * Offset and length are -1 until setOffset or setLength runs, and neither setter checks its
     * range.
     */
    private int offset = -1;
    private int length = -1;
    private boolean expanded = false;

    /**
     * The value has no setter, so the constructor is the only place it is assigned.
     */
    public ChatMsgInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * 获取名字
     */
    public String getName() {
        return name;
    }

    public void setName(String v) {
        name = v;
    }

    /**
     * 获取偏移值
     */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int v) {
        offset = v;
    }

    /**
     * 获取长度
     */
    public int getLength() {
        return length;
    }

    public void setLength(int v) {
        length = v;
    }

    /**
     * 获取当前值
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置展开状态
     */
    public void setExpanded(boolean b) {
        expanded = b;
    }

    /**
     * 当前是否展开
     */
    public boolean isExpanded() {
        return expanded;
    }
}
