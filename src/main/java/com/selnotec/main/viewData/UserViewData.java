/*
 * Holds one user entry on top of MonthViewData, with three kinds of data: list-item display state
 * (name, width, offset, selection, visibility), the account's text fields and flags, and a
 * per-user permission table. The inherited dayMap decides which user ids exist. permissionMap
 * keeps one UserPermission per id; getOrCreatePermission creates each entry lazily and drops it
 * once its id is no longer in dayMap. Most permission values are BooleanExtended or byte values
 * whose UNDEFINE or -2 default means nothing has been received yet. Several getters then queue a
 * ProcessMessage on the given BaseActivity so the value is fetched, while the plain getters only
 * read. removeDay reports the next user to pick through OnUserChangeListener.
 */
package com.selnotec.main.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import java.util.LinkedList;
import java.util.List;

/**
 * UserViewData : 定义“用户数据组”中每个元素的基本数据ViewData。
 */
public class UserViewData extends MonthViewData
{
    
    /* 该item的名称 */
    private String name = "";
    
    /**
     * Separate from the inherited dayMap: addSetting, removeSetting and getSetting work only on
     * this map, which getSettingMap creates on first use.
     */
    private HashList<Integer, DayViewData> settingMap = null;
    
    /**
     * Stays false unless setNotifyFlag changes it; while it is false, every notifyIfNeeded call
     * queues another request.
     */
    private boolean notifyFlag = false;

    /* The login user's account data kept with the enterprise data. */
    private String digitId = "", phoneNum = "", accountName = "", headFile = "", defaultHead = "";
    
    private boolean flagP, flagQ, flagR, admin = false;
    private boolean ready = false, selected = false, visible = true;
    private boolean lenLimitOn = true;
    /**
     * Width 400 and offset 0 apply until setItemWidth and setOffset run.
     */
    private int itemWidth = 400, offset = 0;
    
    /**
     * The id is passed to super and is also kept in this class's own index field; the value 99
     * passed to super is the same for every instance. permissionMap must be created here because
     * its declaration has no initializer and every permission method reads it.
     */
    public UserViewData(int id, int type)
    {
        super(99, id);
        this.index = id;
        AppLogger.logInfo("debug", "UserViewData(UserViewData) : FG new UserViewData： " + id);
        permissionMap = new HashList<>();
        this.type = type;
    }
    
    public void setVisible(boolean flag)
    {
        visible = flag;
    }
    
    public boolean isVisible()
    {
        return visible;
    }
    
    public void setItemWidth(int width)
    {
        itemWidth = width;
    }
    
    public int getItemWidth()
    {
        return itemWidth;
    }
    
    public void setOffset(int offset)
    {
        this.offset = offset;
    }
    
    public int getOffset()
    {
        return offset;
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    
    private int type;
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getType()
    {
        return type;
    }
    
    private List<Integer> userIds;
    
    public List<Integer> getUserIds()
    {
        return userIds;
    }
    
    public void setUserIds(List<Integer> ids)
    {
        userIds = ids;
    }
    
    public void setReady(boolean ready)
    {
        this.ready = ready;
    }
    
    public boolean isReady()
    {
        return ready;
    }
    
    /**
     * Looks in the inherited dayMap, not in settingMap. It is true only when dayMap holds an entry
     * for type and that entry's detail count equals this item's index. For example, with index 5,
     * an entry whose getDetailCount is 5 gives true, and a missing entry gives false.
     */
    public boolean hasSetting(int type)
    {
        DayViewData value = dayMap.get(type);
        return value != null && index == value.getDetailCount();
    }
    
    public @NonNull
    HashList<Integer, DayViewData> getSettingMap()
    {
        if (settingMap == null)
        { settingMap = new HashList<Integer, DayViewData>(); }
        return settingMap;
    }
    
    /**
     * Queues sub-command 4 of EnterpriseProcess whenever notifyFlag is false. Nothing here sets
     * the flag, so the caller must call setNotifyFlag(true) to stop repeats.
     */
    public void notifyIfNeeded(BaseActivity activity)
    {
        if (!notifyFlag)
        {
            activity.addTask(EnterpriseProcess.ofSubCmd(4));
        }
    }
    
    public void setNotifyFlag(boolean flag)
    { notifyFlag = flag; }
    
    /**
     * Appends a DayViewData built from this item's index and the type, but only when settingMap
     * has none for that type; a duplicate type leaves the existing entry untouched.
     */
    public void addSetting(Integer type)
    {
        DayViewData value = getSettingMap().get(type);
        if (value == null)
        {
            getSettingMap().putLast(type,
                new DayViewData(index, type));
        }
    }
    
    public void removeSetting(Integer type)
    {
        getSettingMap().remove(type);
    }
    
    public @Nullable
    DayViewData getSetting(Integer type)
    {
        return getSettingMap().get(type);
    }
    
    public int getSettingCount()
    {
        return getSettingMap().size();
    }
    
    /** The user's name, kept in one field with getName(). */
    public String getLabel()
    {
        return name;
    }
    
    /**
     * Goes through setName, so a null label is stored as an empty string.
     */
    public void setLabel(String label)
    {
        setName(label);
    }
    
    /**
     * Like the other account text fields, digitId starts as an empty string and its setter turns
     * null into one, so these getters never return null.
     */
    public String getDigitId()
    { return digitId; }

    public void setDigitId(String digitId)
    { this.digitId = digitId == null ? "" : digitId; }

    public String getPhoneNum()
    { return phoneNum; }

    public void setPhoneNum(String phoneNum)
    { this.phoneNum = phoneNum == null ? "" : phoneNum; }

    public String getAccountName()
    { return accountName; }

    public void setAccountName(String accountName)
    { this.accountName = accountName == null ? "" : accountName; }

    public String getHeadFile()
    { return headFile; }

    public void setHeadFile(String headFile)
    { this.headFile = headFile == null ? "" : headFile; }

    public String getDefaultHead()
    { return defaultHead; }

    public void setDefaultHead(String defaultHead)
    { this.defaultHead = defaultHead == null ? "" : defaultHead; }

    //--------------------------------------
    
    public void setName(String name)
    {
        this.name = name == null ? "" : name;
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * This item's own index, first set from the constructor id; hasSetting, addSetting and
     * removeDay (as this.index) read it.
     */
    private int index = 0;
    
    public int getIndex()
    {return index;}
    
    public void setIndex(int index)
    {this.index = index;}
    
    private int position = 0;
    
    public int getPosition()
    {
        return position;
    }
    
    public void setPosition(int position)
    {this.position = position;}
    
    // The level-1 service account (the customer service) that the service names (message 8 sub 24).
    private int showFriendId = 0;
    
    public int getShowFriendId()
    {return showFriendId;}
    
    public void setShowFriendId(int showFriendId)
    {this.showFriendId = showFriendId;}
    
    /**
     * Whether the chat cuts a long text message short, with "check all" opening it whole
     * (TextMsgHolder, LongChatActivity); on. The cut's length is getItemWidth().
     */
    public boolean isLenLimitOn()
    { return lenLimitOn; }

    public boolean isFlagP()
    {return flagP;}
    
    public void setFlagP(boolean flag)
    { flagP = flag; }
    
    public void setFlagQ(boolean flag)
    { flagQ = flag; }

    /** Flag Q: the account is banned from speaking, so it may not start or join a call. */
    public boolean isBanSpeak()
    { return flagQ; }
    
    // 这里不能使用一个boolean值，因为需要有undefine、true、false三种状态。
    private BooleanExtended canOperate = BooleanExtended.UNDEFINE;
    
    public void setCanOperate(BooleanExtended flag)
    { canOperate = flag; }
    
    /** 不触发请求，只返回当前已有的数据。 */
    public boolean canOperate()
    { return checkOperate(null); }
    
    /**
     * checkOperate : 检查是否拥有所需要的权限数据，如没有且activity不为null就触发一次请求。
     * @param activity  可以为null，为null时不触发请求。
     * @return          返回权限是否为TRUE。
     */
    public boolean checkOperate(@Nullable BaseActivity activity)
    {
        // Message 30 is queued only while the value is UNDEFINE; once a reply sets TRUE or FALSE,
        // later calls just read it. UNDEFINE and FALSE both return false.
        if (activity != null &&  canOperate == BooleanExtended.UNDEFINE)
        {
            activity.addTask(ProcessMessage.create(30));
        }
        return canOperate == BooleanExtended.TRUE;
    }
    
    /**
     * Treats an entry with no dayMap keys as a personal account; each call also logs the caller
     * stack and the size.
     */
    public boolean isPersonalAccount()
    {
        AppLogger.logCallerStack();
        AppLogger.logFatal("debugTest", "YGD UserViewData(isPersonalAccount) : size=" + dayMap.size());
        return dayMap.size() == 0;
    }
    
    public boolean hasMultipleUsers()
    { return dayMap.size() > 1; }
    
    /**
     * After the superclass call, the user's permission entry is dropped too. If dayMap has no
     * entries left, the listener is not told. Otherwise the next id is the first permission entry
     * that is not complete. If every entry is complete, it falls back to nextIndex and hasIndex
     * becomes false. The local index hides the field, so this.index is what the listener receives
     * as its first argument.
     */
    @Override
    public void removeDay(int key)
    {
        super.removeDay(key);
        permissionMap.remove(key);
        if (dayMap.size() < 1)
        {
            return;
        }
        int index = findFirstEnabledIndex();
        boolean hasIndex = true;
        if (index == -1)
        {
            hasIndex = false;
            index = nextIndex();
        }
        if (listener != null)
        {listener.onUserChanged(this.index, key, index, hasIndex);}
    }
    
    /**
     * Only ids that already have a permission entry are seen; a dayMap id that no permission
     * method has touched yet is skipped.
     */
    public int findFirstEnabledIndex()
    {
        for (UserPermission data : permissionMap.values())
        {
            if (!data.isComplete())
            {
                return data.userId;
            }
        }
        return -1;
    }
    
    /**
     * Uses the same filter as findFirstEnabledIndex but collects every incomplete id; the list is
     * empty when there are none.
     */
    public List<Integer> getEnabledIndexes()
    {
        List<Integer> list = new LinkedList<Integer>();
        for (UserPermission data : permissionMap.values())
        {
            if (!data.isComplete())
            {
                list.add(data.userId);
            }
        }
        return list;
    }
    
    /**
     * Falls back to 2 only when dayMap is empty; removeDay calls this only after checking that an
     * entry remains, so there it always takes the dayMap branch.
     */
    public int nextIndex()
    {
        return  dayMap.size() == 0 ?
                2 :
                dayMap.getFirstKey();
    }
    
    private OnUserChangeListener listener = null;
    
    public void setListener(OnUserChangeListener listener)
    { this.listener = listener; }
    
    /** 获取某一个user的群操作权限，这里不触发请求。
     * @param userId
     * @return  */
    public boolean checkUser(int userId)
    { return checkPermission(userId, null, false); }
    
    /**
     * checkPermission : 检查是否拥有所需要的权限数据，如没有就触发一次请求。
     * @param userId
     * @param notify    是否在无数据时触发请求。
     * @return          返回该user的权限是否为TRUE。
     */
    public boolean checkPermission(int userId, @Nullable BaseActivity activity, boolean notify)
    {
        // Null means userId is not in dayMap; the permission then counts as false and no request
        // is sent.
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return false;
        
        // Message 29 carries the user id in its first int slot. It is sent only when the caller
        // asks for it, passes an activity, and the value is still UNDEFINE.
        if (notify &&
            activity != null &&
            data.permissionEnabled == BooleanExtended.UNDEFINE)
        {
            ProcessMessage message = ProcessMessage.create(29);
            message.setIntAt(0, userId);
            activity.addTask(message);
        }
        return data.permissionEnabled == BooleanExtended.TRUE;
    }
    
    //--------------------------------------
    
    public void setStatusFlag(int userId, boolean flag)
    {
        // The boolean becomes TRUE or FALSE, so after this call the flag is no longer UNDEFINE for
        // a user in dayMap.
        BooleanExtended status = flag ? BooleanExtended.TRUE : BooleanExtended.FALSE;
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.statusFlag = status;
    }
    
    public void setPermissionFlag(int userId, boolean flag)
    {
        BooleanExtended status = flag ? BooleanExtended.TRUE : BooleanExtended.FALSE;
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.permissionEnabled = status;
    }
    
    public boolean isPermissionTrue( int userId)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return false;
        return data.permissionEnabled == BooleanExtended.TRUE;
    }
    
    public void setSelectFlag(int userId, boolean flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.selectFlag = flag;
    }
    
    /**
     * Reads stored values only and sends no request; it is true as soon as one dayMap user has
     * TRUE permission. hasAnyTruePermission gets the same answer by walking dayMap by position.
     */
    public boolean hasAnyPermission()
    {
        for (Integer id : dayMap.keys())
        {
            if (checkUser(id)) return true;
        }
        return false;
    }
    
    public boolean hasAnyTruePermission()
    {
        for (int j = 0;j < dayMap.size();j++)
        {
            if (isPermissionTrue(dayMap.keyAt(j)))
            {return true;}
        }
        return false;
    }
    
    public boolean isSelectFlag(int userId)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return false;
        return data.selectFlag;
    }
    
    public void setVisibleFlag(int userId, boolean flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.visibleFlag = flag;
    }
    
    public boolean isVisibleFlag(int userId)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return false;
        return data.visibleFlag;
    }
    
    public void setMainPermission(int userId, BooleanExtended flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.mainPermission = flag;
    }
    
    /**
     * An id of -1 returns UNDEFINE at once without touching the table; an id outside dayMap gives
     * UNDEFINE as well.
     */
    public BooleanExtended getMainPermission(int userId)
    {
        if (userId == -1)
        {
            return BooleanExtended.UNDEFINE;
        }
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return BooleanExtended.UNDEFINE;
        return data.mainPermission;
    }
    
    /**
     * Sets both limits in one call; the second flag goes to the email limit.
     */
    public void setShowPhoneLimit(int userId, BooleanExtended flag, BooleanExtended extra)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.showPhoneLimit = flag;
        data.showEmailLimit = extra;
        AppLogger.logFatal("multipleEnterprise",
            "UserViewData(setShowPhoneLimit) : " + userId + " , " + flag + " , " + extra);
    }
    
    public BooleanExtended getShowPhoneLimit(int userId)
    {
        if (userId == -1)
        {
            return BooleanExtended.UNDEFINE;
        }
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return BooleanExtended.UNDEFINE;
        return data.showPhoneLimit;
    }
    
    public BooleanExtended getShowEmailLimit(int userId)
    {
        if (userId == -1)
        {
            return BooleanExtended.UNDEFINE;
        }
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return BooleanExtended.UNDEFINE;
        return data.showEmailLimit;
    }
    
    /**
     * Queues message 27 at most once per call, because the loop stops at the first dayMap user
     * whose phone or email limit is still UNDEFINE. activity must be non-null whenever such a user
     * exists.
     */
    public void checkUnset(BaseActivity activity)
    {
        for (Integer id: dayMap.keys())
        {
            UserPermission data = getOrCreatePermission(id);
            if (data == null) continue;
            
            if (data.showPhoneLimit == BooleanExtended.UNDEFINE ||
                data.showEmailLimit == BooleanExtended.UNDEFINE)
            {
                activity.addTask(ProcessMessage.create( 27));
                break;
            }
        }
    }
    public void setCreateGroupLimit(int userId, BooleanExtended flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.createGroupLimit = flag;
        AppLogger.logFatal("multipleEnterprise",
            "UserViewData(setCreateNorGroupLimit) : " + userId + " , " + flag);
    }
    
    /**
     * Unlike most getters here, this one needs a non-null activity whenever the value is UNDEFINE.
     * In that case it queues message 33 with the user id in slot 0, and it still returns UNDEFINE.
     */
    public BooleanExtended getCreateGroupLimit(BaseActivity activity, int userId)
    {
        if (userId == -1) return BooleanExtended.UNDEFINE;
        
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return BooleanExtended.UNDEFINE;
        
        if (data.createGroupLimit == BooleanExtended.UNDEFINE)
        {
            ProcessMessage message = ProcessMessage.create( 33);
            message.setIntAt(0, userId);
            activity.addTask(message);
        }
        
        return data.createGroupLimit;
    }
    public void setContactsLimit(int userId, int level)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        // The level is narrowed to a byte, so values outside -128 to 127 wrap; for example, 200
        // becomes -56. The table's default of -2 means no limit has been received.
        data.contactsLimit = (byte)level;
        AppLogger.logDebug("multipleEnterprise",
            "UserViewData(setContactsLimit) : " + userId + " , " + level);
    }
    
    /**
     * Returns -2 both for id -1 and for ids outside dayMap, the same value as an unreceived limit,
     * so callers cannot tell these cases apart.
     */
    public int getContactsLimit(int userId)
    {
        if (userId == -1) return -2;
        
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return -2;
        
        return data.contactsLimit;
    }
    
    /**
     * checkContactsLimit : 检查是否有user的群操作权限未被限制
     *
     * @param activity  用于在限制值未知时发送请求
     * @param notify    是否在限制值未知时发送请求
     * @return true     存在限制值不为2且未完成的user
     */
    public boolean checkContactsLimit(BaseActivity activity, boolean notify)
    {
        // Walks every dayMap key and may queue message 25 once for each user with limit -2 that it
        // reaches, since there is no break after the request.
        for (int id : dayMap.keys())
        {
            UserPermission data = getOrCreatePermission(id);
            if (data == null) continue;
            
            if (notify && data.contactsLimit == -2)
            {
                activity.addTask(ProcessMessage.create( 25));
            }
            
            // Any limit other than 2, including the unset -2, counts here. Example: user 5 has
            // limit 2, and user 7 has limit -2 with both human values 0. With notify set, message
            // 25 is queued for user 7; user 7 is not complete, so the method returns true.
            if (data.contactsLimit != 2)
            {
                if (!isComplete(id))
                {return true;}
            }
        }
        return false;
    }
    
    /**
     * Makes the same walk and requests as checkContactsLimit, but returns true for the first user
     * whose limit is not 2, whatever its completeness.
     */
    public boolean checkContactsPermission(BaseActivity activity, boolean notify)
    {
        for (int id : dayMap.keys())
        {
            UserPermission data = getOrCreatePermission(id);
            if (data == null) continue;
            
            if (notify && data.contactsLimit == -2)
            {
                activity.addTask(ProcessMessage.create( 25));
            }
            
            if (data.contactsLimit != 2)
            {return true;}
        }
        return false;
    }
    
    public void setContactsPermission(int userId,BooleanExtended flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.contactsPermission = flag;
        AppLogger.logDebug("multipleEnterprise",
            "UserViewData(setContactsLimit) : " + userId + " , " + flag);
    }
    
    public BooleanExtended getContactsPermission(int userId)
    {
        if (userId == -1)
        {return BooleanExtended.UNDEFINE;}
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return BooleanExtended.UNDEFINE;
        return data.contactsPermission;
    }
    
    public void setModifyPermission(int userId, BooleanExtended flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        data.modifyPermission = flag;
    }
    
    public BooleanExtended getModifyPermission(int userId)
    {
        if (userId == -1)
        return BooleanExtended.UNDEFINE;
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return BooleanExtended.UNDEFINE;
        return data.modifyPermission;
    }
    
    /**
     * True when at least one of this item's users has modify permission TRUE and is also a key in
     * utilData's dayMap; null utilData gives false. No request is sent for unset permissions.
     */
    public boolean hasMatchingSetting(MonthViewData utilData)
    {
        if (utilData != null)
        {
            HashList<Integer, DayViewData> dataMap = utilData.dayMap;
            for (int id : dayMap.keys())
            {
                if (getModifyPermission(id) == BooleanExtended.TRUE &&
                    dataMap.containsKey(id))
                {return true;}
            }
        }
        return false;
    }
    
    public BooleanExtended getSignSettingFlag(int userId)
    {
        if (userId == -1) return BooleanExtended.UNDEFINE;
        
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return BooleanExtended.UNDEFINE;
        
        return data.signSettingFlag;
    }
    
    public void setSignSettingFlag(int userId, BooleanExtended flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)
        {
            AppLogger.logDebug("multipleEnterprise",
                "UserViewData(setIsAbleSetSignSettings) : " + userId + " , " +
                BooleanExtended.getBooleanValue(flag));
            return;
        }
        data.signSettingFlag = flag;
    }
    
    public boolean isSignLocalFlag(int userId)
    {
        if (userId == -1) return false;
        
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return false;
        
        return data.signLocalFlag;
    }
    
    public void setSignLocalFlag(int userId, boolean flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)
        {
            AppLogger.logDebug("multipleEnterprise",
                "UserViewData(setAbleSelectLocalImgForSign) : " + userId + " , " + flag);
            return;
        }
        data.signLocalFlag = flag;
    }
    
    public boolean isSignModifyFlag(int userId)
    {
        if (userId == -1) return false;
        
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return false;
        
        return data.signModifyFlag;
    }
    
    public void setSignModifyFlag(int userId, boolean flag)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)
        {
            AppLogger.logDebug("multipleEnterprise",
                "UserViewData(setAbleModifyRangeForSign) : " + userId + " , " + flag);
            return;
        }
        data.signModifyFlag = flag;
    }
    
    public int getModifyRange(int userId)
    {
        if (userId == -1) return -1;
        
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return -1;
        
        return data.modifyRange;
    }
    
    /**
     * getModifyRangeOffset adds this to shift a range into a separate number space: range 5
     * becomes 1005 and range -3 becomes 997, while -1, the unset value, stays -1.
     */
    private final int modifyRangeBase = 1000;
    
    public int getModifyRangeOffset(int userId)
    {
        int range = getModifyRange(userId);
        return range != -1 ? range + modifyRangeBase : -1;
    }
    
    public void setModifyRange(int userId, int range)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)
        {
            AppLogger.logDebug("multipleEnterprise",
                "UserViewData(setModifyRangeForSign) : " + userId + " , " + range);
            return;
        }
        data.modifyRange = range;
    }
    
    /**
     * Writes the local-image flag, modify flag and range together; for an id outside dayMap it
     * only logs and changes nothing.
     */
    public void setSignSetting(int userId, boolean signLocal, boolean signModify, int modifyRang)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)
        {
            AppLogger.logDebug("multipleEnterprise",
                "UserViewData(setSignSetting) : " +
                userId + " , " + signLocal + " , " + signModify + " , " + modifyRang);
            return;
        }
        data.signLocalFlag = signLocal;
        data.signModifyFlag = signModify ;
        data.modifyRange = modifyRang;
    }
        
    
    public void setCoGroupLimit(int userId, int level)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)
        {
            AppLogger.logDebug("multipleEnterprise", "UserViewData(setCoGroupLimit) : " + userId + " , " + level);
            return;
        }
        data.coLimit = (byte)level;
    }
    
    /**
     * activity may be null here. A non-null one queues message 25 while the limit is still -2, the
     * same message the contacts-limit checks use.
     */
    public int getCoGroupLimit(int userId, BaseActivity activity)
    {
        if (userId == -1)
        {
            return -2;
        }
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return -2;
        
        if (activity != null && data.coLimit == -2)
        {
            ProcessMessage message = ProcessMessage.create( 25);
            activity.addTask(message);
        }
        
        return data.coLimit;
    }
    
    public boolean isAdmin()
    { return admin; }
    
    public void setAdmin(boolean flag)
    { admin = flag; }
    
    public boolean isFlagR()
    { return flagR; }
    
    public void setFlagR(boolean flag)
    { flagR = flag; }
    
    /**
     * Returns 0 for id -1 and for ids outside dayMap, the same as the stored default.
     */
    public byte getHumanStatus(int userId)
    {
        if(userId == -1) return 0;
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)return 0;
        
        return data.humanStatus;
    }
    
    public void setHumanStatus(int userId, byte status)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)
        {
            AppLogger.logDebug("multipleEnterprise",
                "UserViewData(setHumanStatus) : " + userId + " , " + status);
            return;
        }
        data.humanStatus = status;
    }
    
    public byte getHumanType(int userId)
    {
        if(userId == -1) return 0;
        UserPermission data = getOrCreatePermission(userId);
        if (data == null)return 0;
        
        return data.humanType;
    }
    
    public void setHumanType(int userId, byte type)
    {
        UserPermission data = getOrCreatePermission(userId);
        if (data == null) return;
        
        data.humanType = type;
    }
    
    /**
     * Keys are user ids, and entries exist only for ids that were in dayMap when last accessed.
     */
    private HashList<Integer, UserPermission> permissionMap;
    
    public boolean isComplete(int userId)
    {
        UserPermission data = getOrCreatePermission(userId);
        return data != null && data.isComplete();
    }
    
    /**
     * Every per-user permission access goes through here. For an id not in dayMap, any leftover
     * entry is removed and the method returns null. Setters then do nothing and getters return
     * their defaults, so a value set before the id joins dayMap is lost. For a known id without an
     * entry, one is created with defaults and added with putLast.
     */
    @Nullable
    private UserPermission getOrCreatePermission(int id)
    {
        if (!dayMap.containsKey(id))
        {
            permissionMap.remove(id);
            return null;
        }
        
        UserPermission data = permissionMap.get(id);
        if (data == null)
        {
            data = new UserPermission(id);
            permissionMap.putLast(id, data);
        }
        
        return data;
    }
    
    /**
     * The outer methods write these package-level fields directly. BooleanExtended fields start as
     * UNDEFINE and the byte limits start at -2; both mean no value has been received, which is
     * what the request-sending getters test for.
     */
    private class UserPermission
    {
        BooleanExtended permissionEnabled = BooleanExtended.UNDEFINE;
        boolean visibleFlag = false;
        BooleanExtended statusFlag = BooleanExtended.UNDEFINE;
        boolean selectFlag = false;
        byte coLimit = -2;
        byte contactsLimit = -2;
        BooleanExtended showPhoneLimit = BooleanExtended.UNDEFINE;
        BooleanExtended showEmailLimit = BooleanExtended.UNDEFINE;
        BooleanExtended mainPermission = BooleanExtended.UNDEFINE;
        BooleanExtended createGroupLimit = BooleanExtended.UNDEFINE;
        BooleanExtended contactsPermission = BooleanExtended.UNDEFINE;
        byte humanStatus = 0;
        byte humanType = 0;
        BooleanExtended signSettingFlag = BooleanExtended.UNDEFINE;
        BooleanExtended modifyPermission = BooleanExtended.UNDEFINE;
        boolean signLocalFlag = false;
        boolean signModifyFlag = false;
        int modifyRange = -1;
        
        final int userId;
        
        UserPermission(int id)
        {
            this.userId = id;
        }
        
        /**
         * Complete only when humanStatus OR humanType is exactly 1. Status 1 with type 0 gives 1
         * and is complete, status 1 with type 2 gives 3 and is not, and both 0 gives 0 and is not.
         */
        boolean isComplete()
        {
            byte flag = humanStatus;
            flag |= humanType;
            return flag == 1;
        }
    }
    
    /**
     * Called only from removeDay. id is this item's index, currentId is the removed key, nextId is
     * the chosen user, and hasIndex is false when nextId came from nextIndex.
     */
    public interface OnUserChangeListener
    {
        void onUserChanged(int id, int currentId, int nextId, boolean hasIndex);
    }
}
