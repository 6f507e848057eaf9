/*
 * Plain mutable holder for a chat room's id, type, status, name, count, owner, level, notice and
 * flags, all written through setters. Status, level and flags have setters only, so code can store
 * them but cannot read them back through this class.
 */
package com.selnotec.main.viewData;

public class ChatRoomInfo {
    private int id;
    private int type;
    private int status;
    private String roomName;
    private int count;
    private String owner;
    private int level;
    private String notice;
    private int flags;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
