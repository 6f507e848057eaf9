/*
 * Plain data holder for one net-disk entry, file or folder, such as those FileListParser returns
 * in a list: identifiers, name and path, size and creation time, permissions, several integer
 * flags, version, remark and status. Setters store values unchanged with no validation, and only
 * some fields have getters.
 */
package com.selnotec.main.offlinefile.download;

/**
 * 网盘文件.
 */
public class FileItem {
    private int itemId;
    private int ownerId;
    /**
     * fileType and folderFlag are separate ints; nothing in this class derives one from the other.
     */
    private int fileType;
    private String name;
    private String path;

    /**
     * fileSize and createTime start at -1 rather than 0, so an item whose size or time was never
     * set can be told apart from a genuine zero-byte file or a zero timestamp.
     */
    private long fileSize = -1;
    private long createTime = -1;
    /**
     * permissions is kept as a raw int; this class interprets none of its bits.
     */
    private int permissions;
    private int sessionId;
    private String md5;
    private int folderFlag;
    private int shareFlag;
    private int favoriteFlag;
    private int recycleFlag;
    private String thumbnailUrl;
    /**
     * hiddenFlag is set to 0 explicitly, which matches the int default; the other int flags also
     * start at 0.
     */
    private int hiddenFlag = 0;
    private int version;
    private String remark;
    private int status;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getFolderFlag() {
        return folderFlag;
    }

    public void setFolderFlag(int folderFlag) {
        this.folderFlag = folderFlag;
    }

    public void setShareFlag(int shareFlag) {
        this.shareFlag = shareFlag;
    }

    public void setFavoriteFlag(int favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public void setRecycleFlag(int recycleFlag) {
        this.recycleFlag = recycleFlag;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(int hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
