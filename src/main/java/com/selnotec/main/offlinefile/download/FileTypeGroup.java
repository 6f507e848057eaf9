/*
 * Mutable record for one group of net-disk files, of the kind GroupItemParser returns in a list
 * for the type-group request. It holds a type id and name, file and folder counts, icon and source
 * URLs, capacity figures, ordering and paging values, selection counters, and display fields such
 * as title, colour and subtitle. Every accessor reads or writes one field directly, so the object
 * enforces no invariants of its own.
 */
package com.selnotec.main.offlinefile.download;

public class FileTypeGroup {
    /**
     * All numeric fields start at 0 and all strings at null, so a group whose fields were never
     * set reports zero counts and null names.
     */
    private int m_typeId = 0;
    private int m_fileCount = 0;
    private int m_dirCount = 0;
    private String m_name = null;
    private String m_iconUrl = null;
    /**
     * Byte totals are long, so capacities above 2^31-1 bytes fit. No setter checks that
     * m_usedBytes stays within m_totalBytes or that counts are non-negative.
     */
    private long m_totalBytes = 0;
    private long m_usedBytes = 0;
    private int m_sortOrder = 0;
    private int m_flag = 0;
    private String m_description = null;
    /**
     * m_checkedCount and m_selectedCount are independent counters; setting one never updates the
     * other.
     */
    private int m_checkedCount = 0;
    private int m_selectedCount = 0;
    private int m_pageIndex = 0;
    private int m_pageSize = 0;
    private String m_sourceUrl = null;

    /**
     * The second block of fields (group id, item count, title, level, colour and subtitle) is
     * separate from the type fields above; for example, m_itemCount is not derived from
     * m_fileCount plus m_dirCount.
     */
    private int m_groupId = 0;
    private int m_itemCount = 0;
    private String m_title = null;
    private int m_level = 0;
    private String m_colorHex = null;
    private String m_subtitle = null;

    // 设置文件类型的id
    public void setTypeId(int typeId) {
        m_typeId = typeId;
    }

    // 获取文件类型的id
    public int getTypeId() {
        return m_typeId;
    }

    // 设置文件类型中文件的数量
    public void setFileCount(int fileCount) {
        m_fileCount = fileCount;
    }

    // 获取文件类型中文件的数量
    public int getFileCount() {
        return m_fileCount;
    }

    // 设置文件类型中文件夹的数量
    public void setDirCount(int dirCount) {
        m_dirCount = dirCount;
    }

    // 获取文件类型中文件夹的数量
    public int getDirCount() {
        return m_dirCount;
    }

    // 设置文件类型的名称
    public void setName(String name) {
        m_name = name;
    }

    // 获取文件类型的名称
    public String getName() {
        return m_name;
    }

    // 设置文件类型的图标的Url
    public void setIconUrl(String iconUrl) {
        m_iconUrl = iconUrl;
    }

    // 获取文件类型的图标的Url
    public String getIconUrl() {
        return m_iconUrl;
    }

    // 设置文件类型的容量范围
    public void setTotalBytes(long totalBytes) {
        m_totalBytes = totalBytes;
    }

    // 获取文件类型的容量范围
    public long getTotalBytes() {
        return m_totalBytes;
    }

    // 设置文件类型已使用的容量范围
    public void setUsedBytes(long usedBytes) {
        m_usedBytes = usedBytes;
    }

    // 获取文件类型已使用的容量范围
    public long getUsedBytes() {
        return m_usedBytes;
    }

    // 设置文件类型的排序号
    public void setSortOrder(int sortOrder) {
        m_sortOrder = sortOrder;
    }

    // 设置文件类型的标志
    public void setFlag(int flag) {
        m_flag = flag;
    }

    // 设置文件类型的描述信息
    public void setDescription(String description) {
        m_description = description;
    }

    public void setCheckedCount(int checkedCount) {
        m_checkedCount = checkedCount;
    }

    public int getCheckedCount() {
        return m_checkedCount;
    }

    public void setSelectedCount(int selectedCount) {
        m_selectedCount = selectedCount;
    }

    // 设置文件类型的第pageIndex页
    public void setPageIndex(int pageIndex) {
        m_pageIndex = pageIndex;
    }

    // 设置文件类型中每页文件的数量
    public void setPageSize(int pageSize) {
        m_pageSize = pageSize;
    }

    public int getGroupId() {
        return m_groupId;
    }

    public void setGroupId(int groupId) {
        m_groupId = groupId;
    }

    public int getItemCount() {
        return m_itemCount;
    }

    public void setItemCount(int itemCount) {
        m_itemCount = itemCount;
    }

    public int getLevel() {
        return m_level;
    }

    public void setLevel(int level) {
        m_level = level;
    }

    public void setSourceUrl(String url) {
        m_sourceUrl = url;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public void setColorHex(String colorHex) {
        m_colorHex = colorHex;
    }

    public void setSubtitle(String subtitle) {
        m_subtitle = subtitle;
    }
}
