/*
 * A mutable record of one contact's profile, relation and display fields, keyed by an id that is
 * fixed at construction and has no setter. Every other field is written only through its setter
 * and read back unchanged. The enterprise security fields form a group that clearSecuritySettings
 * returns to the same values as the field initializers.
 */
package com.selnotec.main.objects;

public class ContactRecord {

    /**
     * Stays -1 only in principle, because the sole constructor always overwrites it with the given
     * id.
     */
    private int id = -1;
    private String name;
    private String nickname;
    private int level;
    private int flags;
    private String avatarUrl;
    private byte sex = 0;
    private int age = 0;
    private String signature;
    private int state;
    private String phone;
    private String email;
    private String company;
    private String address;
    /**
     * Remark and extra start as empty strings rather than null, so their getters return non-null
     * until a setter is passed null.
     */
    private String remark = "";
    private String extra = "";
    /**
     * Exposed through getStatus and setStatus rather than accessors named after the field.
     */
    private byte visibility = 0;
    private boolean blocked;
    private boolean online = false;
    private int groupId;
    /** The enterprise's administrator account (department login, sub 6). */
    private int adminId;
    private boolean starred = false;
    private boolean muted = false;
    /**
     * Remains -1 until setRank is called, so -1 here means no rank has been assigned.
     */
    private int rank = -1;
    /**
     * The enterprise's security settings (pay service reply): fingerprint unlock, chat watermark
     * (on, and the digits of the fields it shows) and third-party encryption.
     */
    private boolean fingerUnlockProhibit = false;
    private boolean watermarkOpen = false;
    private int watermarkFlag = -1;
    private boolean thirdEncryptProhibit = false;

    public ContactRecord(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    public int getState() {
        return state;
    }

    public void setPhone(String v) {
        phone = v;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setEmail(String v) {
        email = v;
    }

    public String getPhone() {
        return phone;
    }

    public void setCompany(String v) {
        company = v;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String v) {
        address = v;
    }

    public String getCompany() {
        return company;
    }

    public void setExtra(String v) {
        extra = v;
    }

    public String getAddress() {
        return address;
    }

    public void setRemark(String v) {
        remark = v;
    }

    public String getExtra() {
        return extra;
    }

    public byte getSex() {
        return sex;
    }

    public int getFlags() {
        return flags;
    }

    public String getRemark() {
        return remark;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getLevel() {
        return level;
    }

    public int getAge() {
        return age;
    }

    /**
     * Returns the visibility field, which is the value last passed to setStatus or the default 0.
     */
    public byte getStatus() {
        return visibility;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getRank() {
        return rank;
    }

    public boolean isOnline() {
        return online;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setStatus(byte status) {
        this.visibility = status;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setGroupId(int group) {
        this.groupId = group;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /** Back to the defaults before the pay service's reply sets the settings again. */
    public void clearSecuritySettings() {
        fingerUnlockProhibit = false;
        watermarkOpen = false;
        // Restores -1, the same value as the field initializer, so a cleared record matches a
        // freshly built one.
        watermarkFlag = -1;
        thirdEncryptProhibit = false;
    }

    public void setFingerUnlockProhibit(boolean prohibit) {
        fingerUnlockProhibit = prohibit;
    }

    /**
     * The argument goes into watermarkOpen, so passing true makes isWatermarkOpen return true.
     */
    public void setWatermarkProhibit(boolean open) {
        watermarkOpen = open;
    }

    public boolean isWatermarkOpen() {
        return watermarkOpen;
    }

    /**
     * Stores the value that getWatermarkFlag returns; it stays -1 after clearSecuritySettings
     * until this setter is called again.
     */
    public void setWatermarkField(int field) {
        watermarkFlag = field;
    }

    public int getWatermarkFlag() {
        return watermarkFlag;
    }

    public void setThirdEncryptProhibit(boolean prohibit) {
        thirdEncryptProhibit = prohibit;
    }
}
