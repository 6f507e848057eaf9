/*
 * Row data for the tree list held by FileItemList, extending IndexedViewData with display state
 * for nesting, expansion, status and selection. The constructor passes 1 together with the label
 * id to the base class. Most members are plain accessors. isSelectableType derives its answer from
 * level alone.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.misc.CommonUtils;

public class ItemRow extends IndexedViewData {

    private int level = 0 ;
    /**
     * notice and tag start null while hint starts "", so their getters return null until set.
     */
    private String notice = null ;
    private boolean enabled = false;
    private int sortIndex = -1 ;
    private int     depth = -1 ;
    private byte status = 0 ;

    private boolean expanded = false ;

    private String tag = null ;
    private String hint = "" ;

    private boolean memberRemarkAllowed = false ;
    /** The group's flag from its list or info message (e.g. the message hint). */
    private int flags = 0 ;
    /** False while the row comes from the first load and no info update has come yet. */
    private boolean selectable = true ;
    /**
     * 构造行项
     */
    public ItemRow(int labelId) {
        super(1 , labelId) ;
    }

    public void setLevel(int value) {
        level = value ;
    }
    public int getLevel() { return level ; }

    boolean isEnabled() {
        return enabled ;
    }

    public void setEnabled( boolean value) { enabled = value ; }

    public boolean isExpanded() { return expanded ; }
    public void setExpanded(boolean value ) { expanded = value ; }


    public String getHint() { return hint ; }
    public void setHint( String value) { hint = value ; }

    public void setNotice(String value) {
        notice = value ;
    }
    public String getNotice() { return notice ; }

    public void setSortIndex( int value) { sortIndex = value ; }

    public void setDepth( int value ) { depth = value ; }
    public int  getDepth() { return depth ; }

    public void setStatus( byte value) { status = value ; }
    public byte getStatus() { return status ; }

    /**
     * True only when level is 3 or 4; the separate selectable field is not consulted.
     */
    boolean isSelectableType() {
        return CommonUtils.containsValue(level,new int[]{
                3 ,
                4
            });
    }

    public String getTag() { return tag ; }
    public void setTag( String value) { tag = value ; }

    public boolean isMemberRemarkAllowed() { return memberRemarkAllowed ; }
    public void setMemberRemarkAllowed( boolean value) { memberRemarkAllowed = value ; }

    public int getFlags() { return flags ; }
    public void setFlags( int value) { flags = value ; }
    /**
     * This overload stores 1 for true and 0 for false, so getFlags then returns exactly 1 or 0.
     */
    public void setFlags( boolean value) { flags = value ? 1 : 0 ; }

    public boolean isSelectable() { return selectable ; }
    public void setSelectable( boolean value) { selectable = value ; }

} // ItemRow
