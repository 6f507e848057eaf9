/*
 * A SettingItem variant that carries extra typed detail for one row. Its int keys and indices
 * default to -1 and its text fields to "". The exception is labels, which starts null.
 * SettingItem's head URL accessors are overridden to keep their value in this class's title3
 * field. Most members are plain get/set pairs with no checks.
 */
package com.selnotec.main.viewData;

public class ItemDetail extends SettingItem {

    private int    typeId    = -1 ;
    private int  sortKey     = -1 ;
    private int  groupKey    = -1 ;
    private String subtitle2 = "" ;

    private byte   flags     = 0;
    private int    sizeIndex = -1 ;
    private int    rowIndex  = -1 ;
    private String extra     = "" ;

    private String    title3 = "" ;
    private String description = "" ;
    private String       note2 = "" ;
    /**
     * Starts null and no method here assigns it, so callers of getLabels must handle null.
     */
    private String[]    labels = null ;
    private String        link = "" ;

    private int       revision = -1 ;

    public  ItemDetail(int labelId) {
        super(labelId) ;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int value) {
        typeId = value;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int value) {
        sortKey = value;
    }

    public int getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(int value) {
        groupKey = value;
    }

    // 获取副标题2 //
    public String getSubtitle2() {
        return subtitle2;
    }

    // 设置副标题2 //
    public void setSubtitle2(String value) {
        subtitle2 = value;
    }

    // 获取标志位 //
    public byte getFlags() {
        return flags;
    }

    // 设置标志位 //
    public void setFlags(byte value) {
        flags = value;
    }

    // 获取附带的数值 //
    public int getSizeIndex() {
        return sizeIndex;
    }

    // 设置附带的数值 //
    public void setSizeIndex(int value) {
        sizeIndex = value;
    }

    // 获取附带的字符串 //
    public String getExtra() {
        return extra;
    }

    // 设置附带的字符串 //
    public void setExtra(String value) {
        extra = value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int value) {
        this.rowIndex = value;
    }


    /**
     * Overrides SettingItem so the head URL is read from and written to title3.
     */
    @Override
    public String getHeadUrl() {
        return title3;
    }

    @Override
    public void setHeadUrl(String value) {
        title3 = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getNote() {
        return note2;
    }

    public String[]  getLabels() { return labels ; }

    public String   getLink() { return link ; }
    public void setLink(String link) { this.link = link ; }

    public void setRevision(int value) { revision = value ; }

} // ItemDetail
