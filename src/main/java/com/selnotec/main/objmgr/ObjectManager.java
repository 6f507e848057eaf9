/*
 * Central in-memory registry of chat targets (accounts, groups, departments, friends and related
 * records), kept in one HashList per type, keyed by integer id and filled on first lookup through
 * objectFactory. openDatabase loads these caches from the database tables inside one transaction
 * and then seeds the background handlers from the live caches, so lookups made afterwards see the
 * stored state. The numeric type codes 0, 1, 2, 3, 4, 99, 100, 101 and 105 select a cache in
 * getObject, and ChatTarget packs a code and an id into the hash keys used by getChat and the
 * replace methods. Removing an object clears both its per-type cache entry and its objectFactory
 * entry. The replace, save and delete methods write cache entries back, most of them inside their
 * own beginTransaction/endTransaction pair. releaseAll empties the caches and resets the state of
 * the background handlers it lists.
 */
package com.selnotec.main.objmgr;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.database.CogroupSpTable;
import com.selnotec.main.database.CogroupTable;
import com.selnotec.main.database.CompanyDb;
import com.selnotec.main.database.DisGroupDb;
import com.selnotec.main.database.FriendDB;
import com.selnotec.main.database.FriendSpDB;
import com.selnotec.main.database.NetdiskFileDB;
import com.selnotec.main.database.NormalGroupDB;
import com.selnotec.main.database.WebFileDao;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CrashReportInfo;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TraceableThread;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ContactRecord;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.DepartTree;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objects.GroupListData;
import com.selnotec.main.objects.ParsedIdPair;
import com.selnotec.main.objects.WebAppObject;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.AttendanceBackground;
import com.selnotec.main.objmgr.background.BackgroundObjectManager;
import com.selnotec.main.objmgr.background.CRMCustomViewManager;
import com.selnotec.main.objmgr.background.ChatSearchBg;
import com.selnotec.main.objmgr.background.CoGroupListBG;
import com.selnotec.main.objmgr.background.EmoticonBackgroundManager;
import com.selnotec.main.objmgr.background.FriendListBackground;
import com.selnotec.main.objmgr.background.GroupInfoBackground;
import com.selnotec.main.objmgr.background.MemorandumBG;
import com.selnotec.main.objmgr.background.ModeBackground;
import com.selnotec.main.objmgr.background.EnterpriseBG;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.objmgr.background.ObjectBackgroundMgr;
import com.selnotec.main.objmgr.background.ObjectCacheManager;
import com.selnotec.main.objmgr.background.PropagandaBoxBackground;
import com.selnotec.main.objmgr.background.RecentListManager;
import com.selnotec.main.objmgr.background.RemindManager;
import com.selnotec.main.objmgr.background.SettingBg;
import com.selnotec.main.objmgr.background.ShortVideoListBg;
import com.selnotec.main.objmgr.background.SignBg;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.objmgr.background.WorkTaskBgHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class ObjectManager
{
    /**
     * Owning service: the object factory and every background handler are built from it, and
     * openDatabase reads session state, settings and other managers through it.
     */
    private CoService service=null;
    /**
     * Taken from the service in the constructor; each persistence method fetches its table object
     * from here.
     */
    private CCDatabaseManager dbSession=null;
    
    private GroupListManager accountManager=null;
    /**
     * Creates objects by type code and id and tracks them by hash key; every per-type cache below
     * holds objects obtained from it, so a removal must go to both the cache and this factory to
     * keep them in step.
     */
    private ObjectCache objectFactory=null;
    /**
     * Set by each call to loadLoginUser and reset to null by releaseLoginUser; isLoginUser
     * compares against it.
     */
    private GroupDetail loginUser=null;
    /**
     * Type 0 FriendEntry objects keyed by id.
     */
    private HashList<Integer,FriendEntry> accountCache=null;
    /**
     * Type 3 DepartMember objects; a newly created key 0 is given fixed default values in
     * getCoGroup.
     */
    private HashList<Integer,DepartMember> coGroupCache = null;
    /**
     * Type 1 GroupInfo2 objects; removing one also detaches it from a GroupListData in
     * groupMsgCache.
     */
    private HashList<Integer,GroupInfo2> norGroupCache = null;
    /**
     * Type 2 DiscussionGroup objects, written through DisGroupDb and fed to groupBG as pending
     * joins.
     */
    private HashList<Integer, DiscussionGroup> friendSpCache=null;
    /**
     * Type 100 FriendList objects keyed by friend id; pidLookup values are keys of this map.
     */
    private HashList<Integer,FriendList> friendCache =null;
    /**
     * Type 101 DepartTree objects; replaceCoGroups saves them through the cogroup SP table.
     */
    private HashList<Integer, DepartTree> offlineCache =null;
    /**
     * Type 105 GroupListData objects, each holding a number of type 1 groups.
     */
    private HashList<Integer, GroupListData> groupMsgCache =null;
    /**
     * Type 4 WebAppObject objects.
     */
    private HashList<Integer, WebAppObject> extraCache = null;
    /**
     * Maps a cogroup key to the value getFullCoGroup writes into a clone as its sibling id.
     */
    private HashList<Integer, Integer> pidMap = null;
    /**
     * ContactRecords built directly with new rather than through objectFactory, so containsObject
     * does not find them and releaseAll does not clear this map.
     */
    private HashList<Integer, ContactRecord> enterpriseCache = null;

    /**
     * Maps a pid to a friendCache key; mapPid adds a pair only when that key is already cached.
     */
    private Hashtable<Integer,Integer> pidLookup=null;
    private ObjectCache2 settings=null;
    
    /**
     * Background handlers, each built once in the constructor; the ones given this manager work
     * with its caches.
     */
    private RecentListManager recentlyBG =null;
    private FriendListBackground friendSpBG=null;
    private CoGroupListBG groupBG=null;
    private SettingBg coGroupMemberBG=null;
    private GroupInfoBackground fileBG=null;
    private ObjectCacheManager pushBG=null;
    private RemindManager friendBG=null;
    private WebFileListBg cloudBG =null;
    private MemorandumBG memorandumBG =null;
    private SignBg netdiskBG=null;
    private ObjectBackgroundMgr shareBG=null;
    private WorkTaskBgHandler qrBG=null;
    private PropagandaBoxBackground shortVideoBG =null;
    private BackgroundObjectManager webFileBG =null;
    private NetdiskListBackground enterpriseBG=null;
    private ChatSearchBg chatBG=null;
    private AttendanceBackground calendarBG=null;
    private ShortVideoListBg taskBG =null;
    private CRMCustomViewManager netdiskFileBG=null;
    private EmoticonBackgroundManager contactBG =null;
    private ModeBackground notifyBG=null;
    private EnterpriseBG staffBG=null;


    /**
     * Builds only empty caches and handler objects. Nothing is read from disk until openDatabase
     * runs, so a lookup made before that goes straight to objectFactory.
     */
    public ObjectManager(CoService serviceApp)
    {
        service=serviceApp;
        settings=new ObjectCache2();
        accountManager=new GroupListManager(service);
        objectFactory=new ObjectCache(service);
        accountCache=new HashList<>();
        coGroupCache = new HashList<>();
        friendSpCache=new HashList< >();
        friendCache =new HashList<>();
        offlineCache =new HashList<>();
        
        norGroupCache = new HashList<>();
        extraCache = new HashList<>();
        pidMap = new HashList<>();
        pidLookup = new Hashtable<>();

        groupMsgCache = new HashList<>();
        enterpriseCache = new HashList<>();
        recentlyBG=new RecentListManager(serviceApp,this);
        friendSpBG=new FriendListBackground(serviceApp,this);
        groupBG=new CoGroupListBG(serviceApp,this);
        coGroupMemberBG=new SettingBg(serviceApp,this);
        fileBG=new GroupInfoBackground(serviceApp);
        pushBG=new ObjectCacheManager(serviceApp);
        friendBG=new RemindManager(serviceApp,this);
        cloudBG=new WebFileListBg(serviceApp);
        memorandumBG=new MemorandumBG(serviceApp,this);
        netdiskBG=new SignBg(serviceApp);
        shareBG=new ObjectBackgroundMgr(serviceApp);
        qrBG=new WorkTaskBgHandler(serviceApp);
        // Set before openDatabase or any persistence method can run, since all of them use it.
        dbSession =serviceApp.getDataManager();
        shortVideoBG =new PropagandaBoxBackground(serviceApp);
        webFileBG =new BackgroundObjectManager(serviceApp);
        enterpriseBG=new NetdiskListBackground(serviceApp);
        chatBG=new ChatSearchBg(serviceApp);
        calendarBG=new AttendanceBackground(serviceApp);
        taskBG =new ShortVideoListBg(serviceApp);
        netdiskFileBG =new CRMCustomViewManager(serviceApp);
        contactBG =new EmoticonBackgroundManager(serviceApp);
        notifyBG=new ModeBackground(serviceApp);
        staffBG=new EnterpriseBG(serviceApp);

    }
    /**
     * Opens the database at dbPath and loads every table into the caches. Returns 0 on success,
     * the nonzero code from dbSession.open unchanged, 4 on a disk I/O error or 5 on any other
     * SQLite error. All loading runs in one transaction, which the finally block closes if an
     * exception cuts the load short; exception types not caught here reach the caller.
     */
    public int openDatabase(String dbPath,boolean hasKey)
    {
        AppLogger.logDebug("read db start path " + dbPath);
        int errorCode;
        boolean inTransaction=false;
        try {
            errorCode=dbSession.open(service,dbPath,hasKey);
            // Returns before any transaction has begun, so the finally block has nothing to close.
            if (errorCode != 0)
                return errorCode;
            dbSession.beginTransaction(false);
            // Tells the finally block whether it still owes an endTransaction; it goes back to
            // false once the normal path has ended the transaction itself.
            inTransaction=true;
            GroupDetail user;
            AppLogger.logDebug("readDB login");
            dbSession.getLoginDataDb().loadLoginUser(service);
            AppLogger.logDebug("readDB user");
            user = dbSession.getUserDb().loadUser(this);
            // With no stored user the settings and enterprise steps are skipped, and loading goes
            // on with the other tables.
            if (user != null) {
                service.getSettingsStore().setupUserData(service,user.getDigitId());
                try {
                    dbSession.getEnterpriseMemberDb().loadEnterprise(user);
                    // personalFlag -1 means not yet decided, and it is derived only in that case:
                    // 0 when user.hasNoUsers() is true, otherwise 1. A flag that is already 0 or 1
                    // is left alone.
                    if (service.getSessionState().personalFlag == -1)
                    {
                        if (user.hasNoUsers())
                            service.getSessionState().personalFlag = 0;
                        else
                            service.getSessionState().personalFlag = 1;
                    }
                }
                catch(JsonParseException e)
                {
                    // A parse failure in the enterprise data is only logged: personalFlag stays as
                    // it was and the load continues.
                    AppLogger.logError("personalAccount", "CCObjectManager(createOrOpenDatabase): read Enterprise DB failed");
                }
            }
            AppLogger.logDebug("readDB recent");
            // Reaches the cloud handler through the service's object manager rather than through
            // the field.
            service.getObjectManager().getCloudBG().loadIdCounters();
            dbSession.getWebFileDao().loadAllFiles();
            // Skipped when the recent-list handler already holds data, so a list loaded earlier is
            // not read a second time.
            if (!recentlyBG.isLoaded())
                dbSession.getRecentlyListDb().loadRecent(this);
            AppLogger.logDebug("readDB friendsp");
            dbSession.getFriendSpDb().loadFriendSps(this);
            AppLogger.logDebug("readDB friend");
            dbSession.getCompanyDb().loadCompanies(this);
            dbSession.getFriendDb().loadFriends(this);
            AppLogger.logDebug("readDB cogroupSP");
            dbSession.getCogroupSpDb().loadCogroupSp(this);
            AppLogger.logDebug("readDB cogroup");
            dbSession.getCogroupDb().loadCogroups(this);
            AppLogger.logDebug("readDB offline");
            dbSession.getOfflineFileIdDb().loadFileIds(this);
            AppLogger.logDebug("readDB shortVideoFileId");
            dbSession.getShortVideoFileIdDb().loadAll();
            dbSession.getNormalGroupDb().loadAll(this);
            dbSession.getDisGroupDb().loadGroups(this);
            dbSession.getAppGuideDb().loadGuides(this);
            dbSession.getAppGuideDao().loadGuides(this);
            dbSession.getMemorandumLabelDb().loadLabels(this);
            dbSession.getWebAttachDao().loadAttachments(service);
            dbSession.getNetdiskPdlDb().loadAll(this);
            dbSession.getNetdiskFileDb().loadFiles(this);
            service.getObjectManager().getTaskBG().loadKeyIdRange();
            dbSession.getShortVideoFileDb().loadAll();
            shareBG.setDefineStyles(dbSession.getOaDefineStyleDb().loadStyles());
            service.getMsgHandler().loadEntries(dbSession.getWebFileTransponDb().loadAllTranspondings(service));
            // The normal path ends the transaction here and clears the flag, so a failure in the
            // steps after this point does not end it a second time.
            dbSession.endTransaction();
            inTransaction=false;
            AppLogger.logDebug("read db end");
            // The steps from here run outside the transaction on the caches just filled: the tree
            // of offline item 1 is computed, settings are saved, and groupBG, friendSpBG and
            // enterpriseBG are seeded from the live caches.
            service.getObjectManager().getOfflineItem(1).computeTree();
            service.getBackgroundManager().getSettings().save();
            initFriendSpBG();
            initDepartGroups();
            initGroupMsgBG();
            initFriendSpGroups();
            initEnterpriseBG();
            service.getSendingMsgManager().loadFromDb();
            service.getMsgHandler().flush();
            CrashReportInfo.loadFromService(service);
        } catch (SQLiteDiskIOException ex) {
            ex.printStackTrace();
            AppLogger.logDebug("CCObjectManager : CCobject SimplePM.SUB_CRASH_CLOSE _crashHint = 0");
            // Only the disk I/O branch also finishes the loginOP thread pool; the code 5 branch
            // returns without touching it.
            errorCode=4;
            TraceableThread.finishPool("loginOP");
        } catch (SQLiteException ex) {
            AppLogger.logDebug("CCObjectManager : CCobject SimplePM.SUB_CRASH_CLOSE _crashHint = 1");
            ex.printStackTrace();
            errorCode=5;
        } finally {
            if (inTransaction)
                dbSession.endTransaction();
        }
        return errorCode;
    }
    /**
     * Picks the cache by type code: 0 FriendEntry, 1 GroupInfo2, 2 DiscussionGroup, 3
     * DepartMember, 4 WebAppObject, 99 login GroupDetail, 100 FriendList, 101 DepartTree, 105
     * GroupListData. Any other code returns null. Each matched case asks objectFactory.getOrCreate
     * on a miss, so getObject(3, 7) on an empty cache builds cogroup 7 and stores it.
     */
    public ChatTarget getObject(int type,int id)
    {
        ChatTarget item;
        switch (type)
        {
            case 0:
                item=getAccount(id);
                break;
            case 1:
                item=getNorGroup(id);
                break;
            case 2:
                item = getFriendSp(id);
                break;
            case 3:
                item=getCoGroup(id);
                break;
            case 4:
                item=getExtra(id);
                 break;
            case 99:
                item=loadLoginUser(id);
                break;
            case 100:
                item = getFriend(id);
                break;
            case 101:
                item = getOfflineItem(id);
                break;
            case 105:
                item = getGroupMsg(id);
                break;
            default:
                item=null;
        }
        return item;
    }
    /**
     * Never returns null: when the object is not a ChatSession, including the null that an unknown
     * type code yields, it logs the caller's stack and throws ClassCastException.
     */
    @NonNull
    public ChatSession getChat(int type,int id)
    {
        ChatTarget item=getObject(type,id);
        if (!(item instanceof ChatSession))
        {
            AppLogger.logWithCallerStack("debugTest");
            throw new ClassCastException("not chat type: "+type + " , "+id);
        }
        return (ChatSession)(item);
    }
    /**
     * Same check as the type/id form, with the pair taken from the hash key.
     */
    @NonNull
    public ChatSession getChat(String hashKey)
    {
        ChatTarget item=getObjectByKey(hashKey);

        if (!(item instanceof ChatSession))
        {
            AppLogger.logWithCallerStack("debugTest");
            throw new ClassCastException("not chat type: "+hashKey);
        }
        return (ChatSession)(item);
    }
    /**
     * parseHashKey yields the type code at index 0 and the id at index 1, which are passed to
     * getObject.
     */
    public ChatTarget getObjectByKey(String hashKey)
    {
        int[] item= ChatTarget.parseHashKey(hashKey);
        return getObject(item[0],item[1]);
     }
    /**
     * Every call replaces loginUser, so the uid asked for last is the one isLoginUser compares
     * against and releaseLoginUser removes; getObject with type 99 also comes through here.
     */
    public GroupDetail loadLoginUser(int uid)
    {
        loginUser = (GroupDetail)objectFactory.getOrCreate(99, uid);
        return loginUser;
    }
    
    /**
     * Creates the object on a miss. Only a newly created key 0 gets the default values, so a key 0
     * object that is already cached keeps its own. Key -1 is still created and cached; it is only
     * logged.
     */
    public DepartMember getCoGroup(int key)
    {
        DepartMember coGroup = coGroupCache.get(key);
        if (coGroup == null) {
            coGroup = (DepartMember) objectFactory.getOrCreate(3, key);
            // Key 0 gets fixed values: sibling and leader -1, a subtree size of 1, rank 0 and a
            // default name, with refresh called after all of them are set.
            if(key == 0) {
                coGroup.setSiblingId(-1);
                coGroup.setLeaderId(-1);
                coGroup.setSubtreeSize(1);
                coGroup.setTreeRank(0);
                coGroup.setName("部门");
                coGroup.refresh();
            }
            coGroupCache.putLast(key, coGroup);
            if(key == -1)
                AppLogger.logError("errorPoint","objMgr, getCoGroup, error, gid = coGroup empty id !!!" + AppLogger.getCallerStackTrace());
        }
        return coGroup;
    }
    /**
     * Never returns null: a missing id gets a new ContactRecord built directly, not through
     * objectFactory, which is then cached.
     */
    @NonNull
    public ContactRecord getEnterprise(int id)
    {
        ContactRecord coGroup = enterpriseCache.get(id);
        if (coGroup != null)
            return coGroup;
        coGroup = new ContactRecord(id);
        enterpriseCache.putLast(id, coGroup);
        return coGroup;
    }
    /**
     * True if any id in the login user's user map has a starred record in enterpriseCache; ids
     * without a cached record are skipped. The user is looked up by the session msgKey, which also
     * sets loginUser.
     */
    public boolean hasEnterpriseNotice()
    {
        List<Integer> ids=loadLoginUser(service.getSessionState().msgKey).getUserMap().keys();
        boolean hasNotice=false;
        for (int i=0;i<ids.size();i++)
        {
            ContactRecord company=enterpriseCache.get(ids.get(i));
            if (company != null)
                hasNotice=hasNotice || company.isStarred();
        }
        return hasNotice;
    }
    public void resetChatState()
    {
        // Does nothing when the background manager has no settings; otherwise it turns the
        // security code off, empties the remark and saves at once.
        SettingData localSetting=service.getBackgroundManager().getSettings();
        if (localSetting == null) return;
        localSetting.setOpenSecurityCode(false);
        localSetting.setRemark("");
        localSetting.save();
    }
    /**
     * Unlike getEnterprise, this never creates a record.
     */
    public boolean hasEnterprise(int id)
    {
        return enterpriseCache.containsKey(id);
    }
    
    /**
     * Returns a clone of the cached cogroup with its sibling id replaced by the pidMap value; the
     * cached object itself is left unchanged. Returns null when the key is not cached, its value
     * is null, or cloning throws. With no pidMap entry the clone keeps its own sibling id and the
     * miss is logged. E.g. key 5 with pidMap 5→12 gives a copy whose sibling id is 12.
     */
    public DepartMember getFullCoGroup(int key)
    {
        DepartMember coGroup;
        if (!coGroupCache.containsKey(key)) return null;
        coGroup = coGroupCache.get(key);

        DepartMember modCoGroup=null;
        try {
            if(coGroup == null)
                return null;
            modCoGroup = (DepartMember) coGroup.clone();
            Integer pN=pidMap.get(key);
            if (pN!=null)
                modCoGroup.setSiblingId(pN);
            else
                AppLogger.logError("debugTest","CCObjectManager(getFullCoGroup) : pid is null,"+key + " , "+ pidMap.size() + " , " + pidMap.containsKey(key));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        
        return modCoGroup;
    }
    /**
     * Feeds getFullCoGroup; the map is keyed by cogroup index.
     */
    public void putPidMapping(int cogroupIndex,int pid)
    {
        pidMap.putLast(cogroupIndex,pid);
    }
    public int getPidCount()
    {
        return pidMap.size();
    }
    /**
     * Returns the live map; getPidMapCopy returns HashList.copy instead.
     */
    public HashList<Integer,Integer> getPidMap()
    {
        return pidMap;
    }
    public HashList<Integer,Integer> getPidMapCopy()
    {
        HashList<Integer,Integer> dataCopy=pidMap.copy();
        return dataCopy;
    }

    public HashList<Integer,GroupInfo2> getNorGroupCopy()
    {
        HashList<Integer,GroupInfo2> dataCopy=norGroupCache.copy();
        return dataCopy;
    }
    /**
     * Clears the current map before storing newDt itself, so any caller still holding the old map
     * from getPidMap sees it emptied.
     */
    public void setPidMap(HashList<Integer,Integer> newDt)
    {
        pidMap.clear();
        pidMap=newDt;
    }
    public void removePidMapping(int cogroupIndex)
    {
        pidMap.remove(cogroupIndex);
    }
    
    /**
     * Creates the object on a miss, like getCoGroup but with no special keys.
     */
    public GroupInfo2 getNorGroup(int gid)
    {
        GroupInfo2 coGroup = norGroupCache.get(gid);
        if (coGroup == null) {
            coGroup = (GroupInfo2) objectFactory.getOrCreate(1, gid);
            norGroupCache.putLast(gid, coGroup);
        }
        return coGroup;
    }
    
    public GroupListData getGroupMsg(int key)
    {
        GroupListData coGroup = groupMsgCache.get(key);
        if (coGroup == null) {
            coGroup = (GroupListData) objectFactory.getOrCreate(105, key);
            groupMsgCache.putLast(key, coGroup);
        }
        return coGroup;
    }

    /**
     * Builds a new map holding only the normal groups whose selected index is non-zero, keyed by
     * group id and kept in cache order. The group objects are the same instances as in the cache.
     */
    public HashList<Integer,GroupInfo2> getActiveNorGroups()
    {
        HashList<Integer,GroupInfo2> existing=new HashList<>();
        int count=norGroupCache.size();
        for (int i=0;i<count;i++)
        {
            GroupInfo2 group=norGroupCache.getAt(i);
            if (group.getSelectedIndex()!=0)
                existing.putLast(group.getId(),group);
        }
        return existing;
    }
    
    public WebAppObject getExtra(int key)
    {
        WebAppObject coGroup = extraCache.get(key);
        if (coGroup == null) {
            coGroup = (WebAppObject) objectFactory.getOrCreate(4, key);
            extraCache.putLast(key, coGroup);
        }
        return coGroup;
    }
    /**
     * Returns the live cache, so changes made by callers reach this manager.
     */
    public HashList<Integer,WebAppObject> getExtraMap(){return extraCache;}
    public LinkedList<DepartMember> getCoGroupList(){ return coGroupCache.values();}
    public DiscussionGroup getFriendSp(int gid)
    {
        DiscussionGroup group = friendSpCache.get(gid);
        if (group == null) {
            group = (DiscussionGroup) objectFactory.getOrCreate(2, gid);
            friendSpCache.putLast(gid, group);
        }
        return group;
    }
    /**
     * Same filter as getActiveNorGroups, applied to the type 2 cache.
     */
    public HashList<Integer,DiscussionGroup> getActiveFriendSps()
    {
        int count=friendSpCache.size();
        HashList<Integer,DiscussionGroup> existing=new HashList<>();
        for (int i=0;i<count;i++)
        {
            DiscussionGroup group=friendSpCache.getAt(i);
            if (group.getSelectedIndex()!=0)
                existing.putLast(group.getId(),group);
        }
        return existing;
    }
    public FriendEntry getAccount(int uid)
    {
        FriendEntry account;
        account = accountCache.get(uid);
        if (account == null) {
            account= (FriendEntry)objectFactory.getOrCreate(0,uid);
            accountCache.putLast(uid, account);
        }
        return account;
    }
    public FriendList getFriend(int friendId)
    {
        FriendList friend = friendCache.get(friendId);
        if (friend == null) {
            friend = (FriendList) objectFactory.getOrCreate(100, friendId);
            friendCache.putLast(friendId, friend);
        }
        return friend;
    }
    /**
     * Linear scan comparing each friend's getStatus value to uid; returns the first match or null,
     * at a cost that grows with the size of friendCache.
     */
    public FriendList findFriendByUid(int uid)
    {
        int count= friendCache.size();
        for (int i=0;i<count;i++)
        {
            if (friendCache.getAt(i).getStatus() == uid)
                return friendCache.getAt(i);
        }
        return null;
    }
    /**
     * Two steps, pid to friend key through pidLookup and then friendCache; returns null if either
     * step misses, and never creates a friend.
     */
    public FriendList getFriendByPid(int pid)
    {
        Integer uid=pidLookup.get(pid);
        if (uid==null) return null;
        return friendCache.get(uid);
    }
    /**
     * Creates the object on a miss; openDatabase depends on this for item 1 before computing its
     * tree.
     */
    public DepartTree getOfflineItem(int id)
    {
        DepartTree item=offlineCache.get(id);
        if (item == null) {
            item = (DepartTree) objectFactory.getOrCreate(101, id);
            offlineCache.putLast(id, item);
        }
        return item;
    }
    /**
     * Ignores pids whose friend is not cached, so each value added to pidLookup is a friendCache
     * key at that moment; a repeated pid overwrites the earlier value.
     */
    public void mapPid(int pid,int uid)
    {
        if (!friendCache.containsKey(uid))
            return;
        pidLookup.put(pid,uid);
    }
    /**
     * Raises the FriendEntry cache size to 300 for the bulk pass, then clears it and sets it back
     * to 10. Each cached friend is re-sorted and its info is sent through friendSpBG.
     */
    public void refreshAllFriends()
    {
        FriendEntry.resizeCache(300);
        for (int i = 0; i < friendCache.size(); i++)
            refreshFriend(friendCache.getAt(i).getId());
        FriendEntry.clearCache();
        FriendEntry.resizeCache(10);
    }
    /**
     * getFriend creates on a miss, so an id that is not yet cached is added before it is sorted.
     */
    private void refreshFriend(int friendId)
    {
        FriendList friend=getFriend(friendId);
        if (friend == null)
            return;
        friend.sortMembers();
        friendSpBG.sendFriendInfo(friendId);
    }

    /**
     * Drops the object of the given type from its cache and from objectFactory, then reactivates
     * its recent-list item by hash key. Types 4 and 105 and unknown types leave every cache as it
     * is, but the recent-list step still runs for them.
     */
    private void notifyChange(int type, int key)
    {
        switch(type) {
            case 0:
                removeAccount(key);
                break;
            case 1:
                removeNorGroup(key);
                break;
            case 2:
                removeFriendSp(key);
                break;
            case 3:
                removeCoGroup(key);
                break;
            case 99:
                releaseLoginUser();
                break;
            case 100:
                removeFriend(key);
                break;
            case 101:
                removeOffline(key);
                break;
            default:
                break;
           }
        String hash=ChatTarget.makeHashKey(type,key);
        recentlyBG.activateItem(hash);

    }
    private void notifyObjectChange(ChatTarget obj)
    {
        notifyChange(obj.getType(),obj.getId());
    }
    
    /**
     * No-op when no login user is loaded.
     */
    private void releaseLoginUser()
    {
        if(loginUser == null)
        	return;
        objectFactory.remove(loginUser);
        loginUser = null;
    }
    /**
     * Unknown ids are ignored; otherwise both the cache entry and the factory entry are removed.
     */
    public void removeAccount(int id)
    {
        FriendEntry obj = accountCache.get(id);
        if(obj != null) {
            accountCache.remove(id);
            objectFactory.remove(obj);
        }
    }
    /**
     * Removes every entry from objectFactory, then clears the whole cache at once; the other
     * release methods follow the same order.
     */
    private void releaseAccounts()
    {
        int count=accountCache.size();
        for (int i=0;i<count;i++) {
        	FriendEntry obj = accountCache.getAt(i);
            objectFactory.remove(obj);
        }
        accountCache.clear();
    }
    private void removeCoGroup(int id)
    {
        DepartMember obj = coGroupCache.get(id);
        if (obj != null) {
            coGroupCache.remove(id);
            objectFactory.remove(obj);
        }
    }
    /**
     * The cache entry goes first, then the group's entry in a group-message list, then the factory
     * entry.
     */
    public void removeNorGroup(int groupId)
    {
        //also remove associated group messages
        GroupInfo2 obj = norGroupCache.get(groupId);
        if (obj != null) {
            norGroupCache.remove(groupId);
            removeGroupMsgsOf(groupId);
            objectFactory.remove(obj);
        }
    } 
    /**
     * Stops after the first list that holds gid, so a second list holding the same group keeps it.
     */
    private void removeGroupMsgsOf(int gid)
    {
        for(int i = 0;i < groupMsgCache.size();i ++)
        {
            GroupListData groupMsgs = groupMsgCache.getAt(i);
            if(groupMsgs.hasGroup(gid)) {
                groupMsgs.removeGroup(gid);
                break;
            }
        }
    }

    private void releaseCoGroups()
    {
        int count =coGroupCache.size();
        for (int i=0;i<count;i++) {
        	DepartMember obj = coGroupCache.getAt(i);
            objectFactory.remove(obj);
        }
        coGroupCache.clear();
    }
    public void removeFriendSp(int gid)
    {
        DiscussionGroup obj =  friendSpCache.get(gid);
        if (obj != null) {
            friendSpCache.remove(gid);
            objectFactory.remove(obj);
        }
    }
    private void releaseFriendSps()
    {
        int count=friendSpCache.size();
        for (int i=0;i<count;i++) {
            DiscussionGroup obj =  friendSpCache.getAt(i);
            objectFactory.remove(obj);
        }
        friendSpCache.clear();
    }
    /**
     * Also releases every GroupListData in groupMsgCache along with the normal groups.
     */
    private void releaseNorGroups()
    {
        int count=norGroupCache.size();
        for (int i=0;i<count;i++) {
        	GroupInfo2 obj = norGroupCache.getAt(i);
            objectFactory.remove(obj);
        }
        count=groupMsgCache.size();
        for (int i=0;i<count;i++) {
            GroupListData obj = groupMsgCache.getAt(i);
            objectFactory.remove(obj);
        }
        norGroupCache.clear();
        groupMsgCache.clear();
    }
    public void releaseExtras()
    {
        // Returns at once if the cache is null.
        if (extraCache==null) return;
        int count=extraCache.size();
        for (int i=0;i<count;i++) {
            WebAppObject obj = extraCache.getAt(i);
            objectFactory.remove(obj);
        }
        extraCache.clear();
    }
    /**
     * Besides the cache and factory entries, removes the pidLookup entry keyed by the friend's
     * getStatus value.
     */
    public void removeFriend(int fid)
    {
        FriendList obj = friendCache.get(fid);
        if (obj != null) {
            friendCache.remove(fid);

            objectFactory.remove(obj);
            int uid=obj.getStatus();
            pidLookup.remove(uid);
        }
    }
    /**
     * Also clears pidLookup, whose values are friendCache keys.
     */
    private void releaseFriends()
    {
        FriendList obj;
        int count=friendCache.size();
        for (int i=0;i<count;i++) {
            obj = friendCache.getAt(i);
            objectFactory.remove(obj);
        }
        friendCache.clear();
        pidLookup.clear();
    }
    private void removeOffline(int index)
    {
        DepartTree obj = offlineCache.get(index);
        if (obj != null) {
            offlineCache.remove(index);
            objectFactory.remove(obj);
        }
    }
    /**
     * Takes the list for groupId out of groupMsgCache, passes each group in it through
     * notifyObjectChange so it leaves its own cache and is reactivated in the recent list, appends
     * each group's hash key to hashList, then removes the list from objectFactory.
     */
    public void collectGroupMessages(int groupId,@NonNull LinkedList<String> hashList)
    {
        GroupListData list=groupMsgCache.remove(groupId);
        if (list == null) return;
        int count=list.getGroupCount();
        // A list with no groups returns here, already out of groupMsgCache but not yet removed
        // from objectFactory.
        if (count == 0) return;
        for (int i=0;i<count;i++)
        {
            GroupInfo2 item=list.getGroup(i);
            notifyObjectChange(item);
            hashList.add(item.getHashKey());
        }
        objectFactory.remove(list);
    }
    private void releaseOffline()
    {
        DepartTree obj;
        int count=offlineCache.size();
        for (int i=0;i<count;i++) {
            obj = offlineCache.getAt(i);
            objectFactory.remove(obj);
        }
        offlineCache.clear();
    }
    /**
     * Resets the account manager, releases each object cache together with its factory entries,
     * then cleans the background handlers and clears the message handler and the file recorder.
     * enterpriseCache and pidMap are not touched here.
     */
    public void releaseAll()
    {
        accountManager.reset();
        releaseLoginUser();
        releaseAccounts();
        releaseCoGroups();
        releaseFriendSps();
        releaseNorGroups();
        releaseFriends();
        releaseOffline();
        releaseExtras();
        recentlyBG.clean();
        // Runs after clean, so the update it sends reflects the emptied recent list.
        recentlyBG.notifyAllUpdated();
        friendSpBG.clean();
        groupBG.clean();
        coGroupMemberBG.clean();
        fileBG.clean();
        pushBG.clean();
        friendBG.clean();
        shortVideoBG.clean();
        cloudBG.clean();
        memorandumBG.clean();
        netdiskBG.clean();
        shareBG.clean();
        qrBG.clean();
        calendarBG.clean();
        webFileBG.clean();
        enterpriseBG.clean();
        chatBG.clean();
        taskBG.clean();
        netdiskFileBG.clean();
        service.getMsgHandler().clear();
        service.getFileRecorder().clear();
    }
    /**
     * Writes the login data and the user for the session msgKey in a single transaction.
     */
    public void replaceUserAndLoginData()
    {
        AppLogger.logDebug("replaceUserAndLoginData db start");
        dbSession.beginTransaction(true);
        dbSession.getLoginDataDb().saveLoginUser(service);
        dbSession.getUserDb().saveUser(this,service.getSessionState().msgKey);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceUserAndLoginData db end");
    }
    /**
     * Null or empty keys are ignored. Type 0 is saved through the friend table, 1 as a normal
     * group, 2 through DisGroupDb and 3 as a cogroup; other types are not saved. Each branch opens
     * its own transaction.
     */
    public void replaceObjectByKey(String hashKey)
    {
        if (TextUtils.isEmpty(hashKey)) return;
        int[] keys=ChatTarget.parseHashKey(hashKey);
        int type=keys[0];
        switch (type) {
            case 0:
                replaceFriend(keys[1]);
                break;
            case 1:
                replaceNorGroup(keys[1]);
                break;
            case 2:
                replaceDisGroup(keys[1]);
                break;
            case 3:
                replaceCoGroup(keys[1]);
                break;
            default:
                break;
        }
    }
    /**
     * The outer transaction covers the whole list, while each replace helper still begins and ends
     * its own transaction inside it.
     */
    public void replaceObjectsByKeys(@NonNull ArrayList<String> hashKeys)
    {
        int[] keys;
        dbSession.beginTransaction(true);
        for (String hashKey:hashKeys) {
            if (TextUtils.isEmpty(hashKey)) continue;
            keys = ChatTarget.parseHashKey(hashKey);
            int type = keys[0];
            switch (type) {
                case 0:
                    replaceFriend(keys[1]);
                    break;
                case 1:
                    replaceNorGroup(keys[1]);
                    break;
                case 2:
                    replaceDisGroup(keys[1]);
                    break;
                case 3:
                    replaceCoGroup(keys[1]);
                    break;
                default:
                    break;
            }
        }
        dbSession.endTransaction();
    }
    public void replaceRecentlyContacts()
    {
        AppLogger.logDebug("replaceRencetly db start");
        dbSession.beginTransaction(true);
        dbSession.getRecentlyListDb().saveRecent(this);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceRencetly db end");
    }
    /**
     * In one transaction, saves every offlineCache key through the cogroup SP table, every
     * coGroupCache key through the cogroup table and, when eids is non-null, each listed
     * enterprise found in enterpriseCache. Ids without a cached record are skipped.
     */
    public void replaceCoGroups(@Nullable LinkedList<Integer> eids)
    {
        AppLogger.logDebug("replaceCoGroup db start");
        dbSession.beginTransaction(true);
        CogroupSpTable cogroupsp=dbSession.getCogroupSpDb();
        int count=offlineCache.size();
        for (int i=0;i<count;i++) {
            cogroupsp.saveCogroupSp(this, offlineCache.keyAt(i));
        }
        CogroupTable cogroup=dbSession.getCogroupDb();
        count=coGroupCache.size();
        for (int i=0;i<count;i++) {
            cogroup.saveCogroup(this, coGroupCache.keyAt(i));
        }

        if (eids!=null) {
            CompanyDb table=dbSession.getCompanyDb();
            ContactRecord info;
            count=eids.size();
            for (int i=0;i<count;i++) {
                info = enterpriseCache.get(eids.get(i));
                if (info != null)
                    table.saveCompany(info);
            }
        }
        dbSession.endTransaction();
        AppLogger.logDebug("replaceCoGroup db end");
    }
    public void replaceCoGroup(int id)
    {
        AppLogger.logDebug("replaceCoGroup db start");
        dbSession.beginTransaction(true);
        dbSession.getCogroupDb().saveCogroup(this, id);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceCoGroup db end");
    }
    /**
     * Writes every cached normal group by key in one transaction.
     */
    public void replaceNorGroups()
    {
        AppLogger.logDebug("replaceNorGroup db start");
        dbSession.beginTransaction(true);
        NormalGroupDB normalGroupDB=dbSession.getNormalGroupDb();
        int count=norGroupCache.size();
        for (int i=0;i<count;i++)
            normalGroupDB.insertGroup(this, norGroupCache.keyAt(i));
        dbSession.endTransaction();
        AppLogger.logDebug("replaceNorGroup db end");
    }
    public void replaceNorGroup(int gid)
    {
        AppLogger.logDebug("replaceNorGroup db start gid= " + gid);
        dbSession.beginTransaction(true);
        dbSession.getNormalGroupDb().insertGroup(this, gid);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceNorGroup db end gid= "+gid);
    }
    /**
     * Type 2 groups are written through DisGroupDb using friendSpCache keys.
     */
    public void replaceDisGroups()
    {
        AppLogger.logDebug("replaceDisGroup db start");
        dbSession.beginTransaction(true);
        DisGroupDb disGroupDB=dbSession.getDisGroupDb();
        int count=friendSpCache.size();
        for (int i=0;i<count;i++)
            disGroupDB.saveGroup(this, friendSpCache.keyAt(i));
        dbSession.endTransaction();
        AppLogger.logDebug("replaceDisGroup db end");
    }
    public void replaceDisGroup(int key)
    {
        AppLogger.logDebug("replaceDisGroup db start");
        dbSession.beginTransaction(true);
        dbSession.getDisGroupDb().saveGroup(this,key);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceDisGroup db end");
    }
    /**
     * Walks friendCache, not friendSpCache, and saves each friend's id through the FriendSp table.
     */
    public void replaceFriendSps()
    {
        AppLogger.logDebug("replaceFriendSp db start");
        dbSession.beginTransaction(true);
        FriendSpDB friendSpDB=dbSession.getFriendSpDb();
        int count=friendCache.size();
        for (int i=0;i<count;i++)
            friendSpDB.saveFriendSp(this, friendCache.getAt(i).getId());
        dbSession.endTransaction();
        AppLogger.logDebug("replaceFriendSp db end");
    }
    /**
     * Saves the ids as given, whether or not they are in friendCache, with the whole list in one
     * transaction; replaceFriendList does the same for any List.
     */
    public void replaceFriends(ArrayList<Integer> fids)
    {
        AppLogger.logDebug("replaceFriends db start");
        dbSession.beginTransaction(true);
        FriendDB friendDB=dbSession.getFriendDb();
        int count=fids.size();
        for (int i=0;i<count;i++)
            friendDB.saveFriend(this, fids.get(i));
        dbSession.endTransaction();
        AppLogger.logDebug("replaceFriends db end");
    }
    public void replaceFriend(int fid)
    {
        AppLogger.logDebug("replaceFriend db start");
        dbSession.beginTransaction(true);
        dbSession.getFriendDb().saveFriend(this, fid);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceFriend db end");
    }
    public void replaceFriendList(List<Integer> fids)
    {
        AppLogger.logDebug("replaceFriend db start");
        dbSession.beginTransaction(true);
        FriendDB friendDB=dbSession.getFriendDb();
        int count=fids.size();
        for (int i=0;i<count;i++)
            friendDB.saveFriend(this, fids.get(i));
        dbSession.endTransaction();
        AppLogger.logDebug("replaceFriend db end");
    }
    /**
     * Logs the count before the empty check, so an empty list is logged and then returns without
     * opening a transaction. Ids with no cached record are skipped.
     */
    public void replaceEnterprises(@NonNull List<Integer> eids)
    {
        int count=eids.size();
        AppLogger.logDebug("replaceEnterpriseInfo db start"+count);
        if (eids.isEmpty()) return;
        dbSession.beginTransaction(false);
        CompanyDb table=dbSession.getCompanyDb();
        ContactRecord info;
        for (int i=0;i<count;i++)
        {
            info= enterpriseCache.get(eids.get(i));
            if (info != null)
                table.saveCompany(info);
        }
        dbSession.endTransaction();
        AppLogger.logDebug("replaceEnterpriseInfo db end");
    }
    public void replaceEnterprise(@NonNull ContactRecord info)
    {
        AppLogger.logDebug("replaceEnterpriseInfo db start "+info.getId());
        dbSession.beginTransaction(false);
        CompanyDb table=dbSession.getCompanyDb();
        table.saveCompany(info);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceEnterpriseInfo db end ");
    }
    /** Clears every enterprise's security settings (the pay service's reply sets them again). */
    public void clearCompanySettings()
    {
        // Changes only the cached records; replaceAllEnterprises is the call that writes them to
        // the database.
        for (ContactRecord info : enterpriseCache.values())
            info.clearSecuritySettings();
    }

    /**
     * Saves every cached record, including ones that getEnterprise created without any database
     * row behind them.
     */
    public void replaceAllEnterprises()
    {
        dbSession.beginTransaction(false);
        for (ContactRecord info:enterpriseCache.values())
            dbSession.getCompanyDb().saveCompany(info);
        dbSession.endTransaction();
    }
    /**
     * Writes one message in its own transaction; the list and map forms below put all their items
     * in one shared transaction.
     */
    public void saveChatMsg(ChatMessage2 msg)
    {
        dbSession.beginTransaction(true);
        dbSession.getWebFileDao().saveFile(msg);
        dbSession.endTransaction();
    }
    public void saveChatMsgs(UniqueList<ChatMessage2> fileList)
    {
        dbSession.beginTransaction(false);
        WebFileDao fileDao= dbSession.getWebFileDao();
        for (int i=0;i<fileList.size();i++)
            fileDao.saveFile(fileList.get(i));
        dbSession.endTransaction();
    }
    public void saveChatMsgMap(HashList<Integer,ChatMessage2> fileList)
    {
        dbSession.beginTransaction(false);
        WebFileDao fileDao= dbSession.getWebFileDao();
        int count=fileList.size();
        for (int i=0;i<count;i++)
            fileDao.saveFile(fileList.getAt(i));
        dbSession.endTransaction();
    }
    /**
     * The message is written to the web file table first through saveChatMsg, then to the
     * short-video table in a second transaction, so the two writes commit separately.
     */
    public void saveShortVideoFile(VideoMessage item)
    {
        AppLogger.logDebug("replaceShortVideoFile db start");
        saveChatMsg(item);
        dbSession.beginTransaction(true);
        dbSession.getShortVideoFileDb().saveMessage(item);
        dbSession.endTransaction();
        AppLogger.logDebug("replaceShortVideoFile db end");
    }

    /**
     * No transaction here; saveNetdiskFilesSync wraps many inserts in one.
     */
    public void saveNetdiskFile(TaskInfo item)
    {
        dbSession.getNetdiskFileDb().insertFile(item);
    }
    /**
     * Writes straight through NetdiskPdlDb with no transaction.
     */
    public void saveExtra(long guid,String structText)
    {
        dbSession.getNetdiskPdlDb().insertKey(guid,structText);
    }
    /**
     * Returns once the list has been handed to enterpriseBG's save scheduler; the database write
     * happens there, not in this call.
     */
    public void saveNetdiskFilesAsync(UniqueList<TaskInfo> save)
    {
        enterpriseBG.getSaveScheduler().scheduleSave(save);
    }
    /**
     * Inserts every file in one transaction and logs the time the whole write took, in
     * milliseconds.
     */
    public void saveNetdiskFilesSync(UniqueList<TaskInfo> save)
    {
        long start=System.currentTimeMillis();
        dbSession.beginTransaction(true);
        NetdiskFileDB fileDb=dbSession.getNetdiskFileDb();
        for (int i=0;i<save.size();i++)
            fileDb.insertFile(save.get(i));
        dbSession.endTransaction();
        AppLogger.logInfo("Netdisk, saveToDB, files, timeCost="+(System.currentTimeMillis()-start)+"ms.");
    }
    public void deleteNetdiskFile(String item)
    {
        dbSession.beginTransaction(true);
        dbSession.getNetdiskFileDb().deleteByKey(item);
        dbSession.endTransaction();
    }
    public void deleteFriendSp(int guid)
    {
        AppLogger.logDebug("deleteFriendSp db start");
        dbSession.beginTransaction(true);
        dbSession.getFriendSpDb().deleteById(guid);
        dbSession.endTransaction();
        AppLogger.logDebug("deleteFriendSp db end");
    }
    public void deleteWebFile(int fileId)
    {
        AppLogger.logDebug("deleteWebFile db start");
        dbSession.beginTransaction(true);
        dbSession.getWebFileDao().deleteFileById(fileId);
        dbSession.endTransaction();
        AppLogger.logDebug("deleteWebFile db end");
    }
    public void deleteNorGroup(int groupId)
    {
        AppLogger.logDebug("deleteNorGroupDB db start gid= " + groupId);
        dbSession.beginTransaction(true);
        dbSession.getNormalGroupDb().deleteGroup(groupId);
        dbSession.endTransaction();
        AppLogger.logDebug("deleteNorGroupDB db end gid= "+groupId);
    }

    /**
     * Checks objectFactory, so it finds objects of any type created through it, but not the
     * ContactRecords made by getEnterprise.
     */
    public boolean containsObjectKey(String key)
    {
        return objectFactory.contains(key);
    }
    public boolean containsObject(int type,int id)
    {
        return containsObjectKey(ChatTarget.makeHashKey(type,id));
    }
    /**
     * False until loadLoginUser has run, and again after releaseLoginUser.
     */
    public boolean isLoginUser(int id)
    {
        if (loginUser == null) return false;
        return loginUser.getId()==id;
    }
    public boolean containsAccount(int key)
    {
        return accountCache.containsKey(key);
    }

    public boolean containsCoGroup(int key)
    {
        return coGroupCache.containsKey(key);
    }
    public boolean containsPid(int key)
    {
        return pidMap.containsKey(key);
    }
    public boolean containsFriendSp(int key)
    {
        return friendSpCache.containsKey(key);
    }
    public boolean containsNorGroup(int key)
    {
        return norGroupCache.containsKey(key);
    }

    public boolean containsFriend(int key)
    {
        return friendCache.containsKey(key);
    }
    public boolean containsExtra(int hashCode)
    {
        return extraCache.containsKey(hashCode);
    }
    /**
     * Kept apart from the constructor, so the handlers get activity messages only after this call.
     */
    public void registerBackgroundHandlers()
    {
        recentlyBG.registerActivityMsgHandlers();
        friendSpBG.registerActivityMsgHandlers();
        groupBG.registerActivityMsgHandlers();
        coGroupMemberBG.registerActivityMsgHandlers();
        fileBG.registerActivityMsgHandlers();
        pushBG.registerActivityMsgHandlers();
        friendBG.registerActivityMsgHandlers();
        cloudBG.registerActivityMsgHandlers();
        memorandumBG.registerActivityMsgHandlers();
        netdiskBG.registerActivityMsgHandlers();
        shareBG.registerActivityMsgHandlers();
        qrBG.registerActivityMsgHandlers();
        shortVideoBG.registerActivityMsgHandlers();
        webFileBG.registerActivityMsgHandlers();
        enterpriseBG.registerActivityMsgHandlers();
        chatBG.registerActivityMsgHandlers();
        calendarBG.registerActivityMsgHandlers();
        taskBG.registerActivityMsgHandlers();
        netdiskFileBG.registerActivityMsgHandlers();
        contactBG.registerActivityMsgHandlers();
        staffBG.registerActivityMsgHandlers();
    }

    /**
     * The getters below return the instances built in the constructor; releaseAll cleans their
     * state but keeps the same instances.
     */
    public RecentListManager getRecentlyBG()
    {
        return recentlyBG;
    }

    public FriendListBackground getFriendSpBG()
    {
        return friendSpBG;
    }

    public CoGroupListBG getGroupBG()
    {
        return groupBG;
    }

    public SettingBg getCoGroupMemberBG(){
          return coGroupMemberBG;
    }

    public GroupInfoBackground getFileBG()
    {
        return fileBG;
    }

    public ObjectCacheManager getPushBG()
    {
        return pushBG;
    }

    public RemindManager getFriendBG()
    {
        return friendBG;
    }

    public WebFileListBg getCloudBG()
    {
        return cloudBG;
    }

    public MemorandumBG getMemorandumBG() {
        return memorandumBG;
    }

    public SignBg getNetdiskBG()
    {
        return netdiskBG;
    }
    public ObjectBackgroundMgr getShareBG()
    {
        return shareBG;
    }

    public NetdiskListBackground getEnterpriseBG()
    {
        return enterpriseBG;
    }

    public WorkTaskBgHandler getQrBG()
    {
        return qrBG;
    }
    
    /**
     * Returns the live type 2 cache, not a copy.
     */
    public HashList<Integer, DiscussionGroup> getFriendSpCache() {
        return friendSpCache;
    }
    public AttendanceBackground getCalendarBG() {
        return calendarBG;
    }

    public PropagandaBoxBackground getShortVideoBG()
    {
        return shortVideoBG;
    }

    public BackgroundObjectManager getWebFileBG()
    {
        return webFileBG;
    }

    public ChatSearchBg getChatBG()
    {
        return chatBG;
    }

    public ShortVideoListBg getTaskBG()
    {
        return taskBG;
    }

    public CRMCustomViewManager getNetdiskFileBG()
    {
        return netdiskFileBG;
    }
    public EmoticonBackgroundManager getContactBG(){
        return contactBG;
    }
    /**
     * Loads the recent list from the parsed keys; updateRecently merges into it instead and clears
     * it first when asked.
     */
    public void initRecentlyBG(HashList<String,ParsedIdPair> parsedKeys)
    {
        AppLogger.logDebug("CCObjectManager, initRecentlyBG, size="+parsedKeys.size());
        recentlyBG.loadRecent(parsedKeys);
    }

    public ModeBackground getNotifyBG(){
        return notifyBG;
    }
    public void updateRecently(HashList<String,ParsedIdPair> parsedKeys,boolean clear)
    {
        AppLogger.logDebug("CCObjectManager, updateRecentlyBG, size="+parsedKeys.size() + " , "+clear);
        recentlyBG.mergeRecent(parsedKeys,clear);
    }
    /**
     * Passes the live friendCache, not a copy; openDatabase calls this once loading is done.
     */
    public void initFriendSpBG()
    {
        friendSpBG.setFriendSps(friendCache);
    }
    /**
     * Passes the live offlineCache to groupBG.
     */
    public void initDepartGroups()
    {
        groupBG.updateDepartGroups(offlineCache);
    }
    /**
     * Passes the live groupMsgCache to groupBG.
     */
    private void initGroupMsgBG()
    {
        groupBG.updateCoGroups(groupMsgCache);
    }
    /**
     * Passes the live friendSpCache to groupBG as pending joins.
     */
    public void initFriendSpGroups()
    {
        groupBG.updatePendingJoins(friendSpCache);
    }
    public GroupListManager getAccountManager()
    {
        return accountManager;
    }
    public ObjectCache2 getSettings()
    {
        return settings;
    }
    /**
     * Runs in order: default data, then a refresh given null typed as String[] (the cast picks
     * that overload), then a rebuild of the folder index.
     */
    private void initEnterpriseBG() {
        enterpriseBG.initDefaultData();
        enterpriseBG.refreshLocalState((String[]) null);
        enterpriseBG.getFolderIndex().rebuildIndex();
    }
    /**
     * Returns HashList.copy of the cache rather than the live map, unlike getCoGroupList, which
     * returns the cache's values().
     */
    public HashList<Integer, DepartMember> getCoGroupCacheMap() {
        return coGroupCache.copy();
    }
}
