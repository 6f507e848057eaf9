/*
 * Holds display state for one list row, such as time texts, summary, badges, unread count, pin and
 * view type, plus a BaseViewData entry that the entry methods read and write. updateTimeText and
 * updateTimeLabel format a time value independently. The first tracks lastTime and only moves
 * forward; the second stores time and uses a coarser split. Type-specific entry calls act only
 * when the entry is a MonthViewData or HeadViewData.
 */
package com.selnotec.main.viewData;

import android.content.res.Resources;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;

public class TimeLabel {

	public static int   UNSET = -1 ;

    private int     dayCategory = 0 ;   // 日期的类型

	// 时间的文本显示
	private int     lastTime = 0 ;
	private String  timeText = "";

	private String      timeLabel = "";

	private String      summaryText = "";

	private String groupName = "" ;

    private int lastMessageRank = -1 ;

	private int      time        = 0 ;

	private boolean selectable = false ;

	private boolean    starred = false ;
	private int      badgeCount = 0 ;

	private int     viewType = 2 ;

	private boolean  pinned = false ;

	private int      iconRes = -1 ;
	private int      unreadCount = 0 ;

	private BaseViewData entry;

	/**
	 * Uses v when given; otherwise it creates an entry from label with BaseViewData.create.
	 */
	public TimeLabel(String label , BaseViewData v) {
		entry = (v == null) ? BaseViewData.create( label ) : v ;
	}

	// 更新时间文本 //
	public void updateTimeText(int time , BaseActivity act) {

		// Earlier times are ignored, so a late, older update cannot replace a newer text; because
		// lastTime starts at 0, a negative time is also ignored until a later one arrives.
		if (time < lastTime) return ;

		lastTime = time ;

		// categ 0 gives HH:mm, 1 gives the yesterday string, and any other value below 7 gives a
		// weekday name. From 7 up, a positive time gives a yyyy/MM/dd date and any other time
		// gives the earlier string.
		int categ = TimeUtil.countDaysBefore( time ) ;
        if (categ == 0) {
            timeText = TimeUtil.formatSeconds( time  , "HH:mm") ;
        }
        else if (categ == 1) {
            timeText = act.getStringRes(R.string.yestoday) ;
        }
        else if (categ < 7) {
            timeText = TimeUtil.getWeekdayName( act , time , true ) ;
        }
        else if (time > 0) {
            timeText = TimeUtil.formatSeconds(time , "yyyy/MM/dd");
        }
        else {
            timeText = act.getStringRes( R.string.earlier ) ;
        }
	}

	// 设置groupName //
	public void setGroupName(String value) {
		groupName = value ;
	}

	// 设置摘要文本 //
	public  void setSummaryText(String value) {
		summaryText = value ;
	}

	// 获取lastTime //
	public int getLastTime() {
		return lastTime ;
	}

	// 获取时间文本 //
	public String getTimeText() {
		return timeText ;
	}

	public String getGroupName() {
		return groupName ;
	}

	// 获取摘要文本 //
	public String getSummaryText() {
		return summaryText ;
	}

    // 是否存在摘要文本
    public boolean hasSummaryText() { return summaryText.length() != 0 ; }

    // 设置日期的类型
    public void setDayCategory(int value) {
        dayCategory = value ;
    }

    // 获取日期的类型 //
    public int getDayCategory() {
        return dayCategory ;
    }

	public void setSelectable( boolean value ) {
		selectable = value ;
	}

    public void setLastMessageRank(int value) { lastMessageRank = value ; }
    public int getLastMessageRank() { return lastMessageRank ; }

    public void setStarred( boolean value) { starred = value ; }

    public void setBadgeCount( int value) { badgeCount = value ; }
    public int getBadgeCount() { return badgeCount ; }

    public void setIconRes( int value ) { iconRes = value ; }
    public int getIconRes() { return iconRes ; }

	public void setViewType(int value) { viewType = value ; }
	public int  getViewType() { return viewType ; }

    public void setUnreadCount(int value) {
        unreadCount = value ;
    }

    public int getUnreadCount() {
        return unreadCount ;
    }

    public boolean hasUnread() {
        return unreadCount > 0 ;
    }


    public int getTime() {
        return time ;
    }

    /**
     * Unlike updateTimeText, this always overwrites and stores time. It has only three cases:
     * today, formatted with ChatMsgViewData.timeFormat; yesterday; and the earlier string for
     * anything older.
     */
    public  void updateTimeLabel(int time , Resources res) {
        this.time = time ;
        int categ = TimeUtil.countDaysBefore(time) ;
        if (categ == 0) {
            timeLabel = TimeUtil.formatSeconds( time , ChatMsgViewData.timeFormat ) ;
        }
        else if (categ == 1) {
            timeLabel = res.getString( R.string.yestoday ) ;
        }
        else {
            timeLabel = res.getString( R.string.earlier ) ;
        }
    }
    // 获取时间标签 //
    public String getTimeLabel() {
        return timeLabel ;
    }

    public  void setPinned(boolean value) { pinned = value ; }

    public boolean isPinned() { return pinned ; }

    public BaseViewData getEntry() { return entry ; }

    /**
     * Marks the entry dirty; isEntryLocked reads that same dirty flag.
     */
    public void refreshEntry() {
        entry.markDirty();
    }

    public boolean isEntryLocked() { return entry.isDirty() ; }


    public boolean isEntryHidden() {
        return entry.isSelected() ;
    }
    /**
     * Writes the entry's selected flag, which isEntryHidden reads back; it does not change what
     * isEntryLocked returns.
     */
    public void setEntryLocked(boolean value) {
        entry.setSelected( value );
    }

    /**
     * Ignored unless the entry is a MonthViewData, such as a MentionText.
     */
    public  void setEntryFlagged(boolean value) {
        if (entry instanceof MonthViewData) {
            MonthViewData head = (MonthViewData) entry;
            head.setFlagged( value );
        }
    }

    /**
     * These accessors map onto differently named BaseViewData members. Count is getIndex and rank
     * is getType. Name reads getKey but is written with setLabel, path reads getLabelValue but is
     * written with setSubtitle, and link goes to setTitle.
     */
    public int getEntryCount() { return entry.getIndex() ; }
    public int getEntryRank() { return entry.getType() ; }
    public String getEntryName() { return entry.getKey() ; }
    public String getEntryPath() { return entry.getLabelValue() ; }
    public void setEntryName( String value ) { entry.setLabel( value ) ; }
    public void setEntryPath( String value) { entry.setSubtitle( value ) ; }
    public void setEntryLink( String value ) { entry.setTitle( value ) ; }


    /**
     * Ignored unless the entry is a HeadViewData, where the value becomes its placeholder id.
     */
    public void setEntryPriority(int value) {
        if (entry instanceof HeadViewData) {
            HeadViewData head = (HeadViewData) entry;
            head.setPlaceholderId(value);
        }
    }

    /**
     * False for any entry that is not a MonthViewData (the entries with the flag).
     */
    public boolean isEntryFlagged() {
        if (entry instanceof MonthViewData) {
            MonthViewData head = (MonthViewData) entry;
            return head.isFlagged() ;
        }
        return false ;
    }

    /**
     * Image loading is left entirely to the entry.
     */
    public void loadImage(BaseActivity act , ImageView imageView) {
        entry.loadImage(act , imageView);
    }
} // TimeLabel
