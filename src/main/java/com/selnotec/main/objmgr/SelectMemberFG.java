package com.selnotec.main.objmgr;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSelection;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.serialization.selectMember.SelectMemberItemBase;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.FileItemList;
import com.selnotec.main.viewData.GroupNodeViewData;
import com.selnotec.main.viewData.MemberFreezeViewData;
import com.selnotec.main.viewData.MemberJsonViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.msgpack.annotation.NotNullable;

/**
 * description ：成员选择功能组
 */
public class SelectMemberFG extends ListenerHolder
{
    /**
     * Tabs of the picker. updateAvailableViewTypes only ever adds FRIEND_SP, COMPANY_CONTACT and
     * GROUP, while RECENTLY is what getDefaultViewType returns whenever the list does not hold
     * exactly one tab.
     */
    public enum ViewType {
        RECENTLY,
        COMPANY_CONTACT,
        FRIEND_SP,
        GROUP
    }

    /**
     * Called by switchViewType only when the requested tab differs from currentViewType;
     * switchViewType itself leaves currentViewType unchanged, which changes only through
     * setViewType.
     */
    public interface ViewTypeListener
    {
        void onViewTypeSelected(ViewType type);
    }

    /**
     * Receives the result of isAllCurrentDepartSelected each time notifyChangeListener runs, for
     * example after a department change or a toggle of a company-contact member.
     */
    public interface OnSelectChangeListener
    {
        void onSelectionChanged(boolean allSelected);
    }

    /**
     * One entry of the address-book group list built by the sub-command 12 handler on channel 3,
     * carrying the member count used for display.
     */
    public static class ContactGroup
    {
        String groupId = "";
        int memberCount = 0;
        String groupName = "";

        /**
         * Argument order is name, id, count. The channel-3 handler passes the group hash key
         * first, so getGroupName returns the key under which departMembersByKey stores that
         * group's members, and clickContactGroupItem and getDepartMember look up members with it.
         */
        ContactGroup(String name,String groupId,int memberCount)
        {
            groupName = name;
            this.groupId = groupId;
            this.memberCount = memberCount;
        }

        String getGroupName()
        {
            return groupName;
        }

        public String getGroupId()
        {
            return groupId;
        }

        public int getMemberCount()
        {
            return memberCount;
        }

    }

    /**
     * One company's department tree plus the navigation path through it. departs maps a department
     * hash key to its DepartData; members is the breadcrumb of department keys entered so far;
     * currentDepart is the department being shown.
     */
    private class CompanyData
    {
        /**
         * Set to true by the sub-command 40 reply on channel 11; hasCurrentCompany reports the
         * company as usable only after this.
         */
        private boolean dataLoaded = false;

        /**
         * Filled in reply order by the sub-command 40 handler, keyed by makeHashKey(3,
         * departNumber); goBack treats the first entry as the root of the tree.
         */
        HashList<String, DepartData> departs = null;
        DepartData currentDepart = null;
        /**
         * Breadcrumb path: the position in this list is the navigation level passed to
         * refreshNavigation, and each value is the cached view data of a department node so the
         * path can show labels.
         */
        HashList<String, BaseViewData> members = null;

        private String companyName;
        private int companyId;

        CompanyData(int companyId)
        {
            this.companyId = companyId;

            departs = new HashList<>();
            members = new HashList<>();
        }

        int getCompanyId()
        {
            return companyId;
        }

        String getCompanyName()
        {
            return companyName;
        }

        void setCompanyName(String name)
        {
            companyName = name;
        }

        /**
         * Trims the breadcrumb so that level is its last index, then shows the department of the
         * remaining last key. Example: path [root, A, B] with level 0 removes B and A and shows
         * root, returning true; level 2 on the same path returns false with no change, so callers
         * skip their refresh.
         */
        boolean moveToLevel(int level)
        {
            if( level == members.size() - 1) {
                return false;
            }

            while((members.size() - 1) > level ) {
                members.removeLast();
            }//endwhile

            currentDepart = departs.get(members.getLastKey());

            return (true);
        }

        void setDataLoaded(boolean dataLoaded)
        {
            this.dataLoaded = dataLoaded;
        }

        boolean isDataLoaded()
        {
            return dataLoaded;
        }

        DepartData getDepartByKey(String key)
        {
            return departs.get(key);
        }

        /**
         * Appends a department key to the breadcrumb, reusing the cached view data for it; used
         * when entering a sub-department and for the root in goBack.
         */
        void addMember(String hashKey)
        {
            members.putLast(hashKey , createViewData(hashKey));
        }

        DepartData getCurrentDepart()
        {
            return currentDepart;
        }

        /**
         * Called before a new department reply is applied, so departments, path and current
         * department from an earlier load do not mix with the new tree.
         */
        void clearDeparts()
        {
            departs.clear();
            members.clear();
            currentDepart = null;
        }

        /**
         * Resets navigation to the root (the first department in departs): the path becomes just
         * the root and the select listener is told the new all-selected state. Tag 9 is sent even
         * when there are no departments, so the navigation bar is refreshed either way.
         */
        void goBack()
        {
            if( departs.size() > 0) {
                members.clear();
                currentDepart = departs.getFirstValue();
                addMember(departs.getFirstKey());

                notifyChangeListener();
            }
            notifyDataChanged(String.valueOf(9));
        }

    }
    /**
     * Contents of one department. coGroupMembers holds sub-department nodes keyed with type-3 hash
     * keys, memberList holds the direct members, and contactMembers is the flattened set of
     * members of this department and all its descendants. Rows are shown with sub-departments
     * first, then direct members.
     */
    public class DepartData
    {
        int departId;
        int companyId;

        /**
         * Filled only by mergeSubDeparts; select-all, the all-selected check and
         * isCompanyContactMember work on this flattened set, not on the displayed rows.
         */
        HashList<String , BaseViewData> contactMembers;

        HashList<String , MemberJsonViewData> memberList;
        HashList<String , GroupNodeViewData> coGroupMembers;

        DepartData( int departId , int companyId )
        {
            this.departId = departId;
            this.companyId = companyId;

            contactMembers = new HashList<>();
            memberList = new HashList<>();
            coGroupMembers = new HashList<>();
        }

        /**
         * Starts the recursive merge with this department itself, so its own direct members and
         * those of every descendant end up in contactMembers.
         */
        void mergeSubDeparts()
        {
            mergeDepart(DepartData.this);
        }

        /**
         * Number of displayed rows: sub-department nodes plus direct members; members of nested
         * departments are not counted here.
         */
        int getMemberCount()
        {
            return coGroupMembers.size() + memberList.size();
        }

        /**
         * Rows with an index below the number of sub-departments are department nodes; the rest
         * are members.
         */
        public boolean isCoGroupIndex(int index)
        {
            return index < coGroupMembers.size();
        }

        @Nullable
        public BaseViewData getMemberAt(int index)
        {
            // Maps a row to its entry: with 2 sub-departments and 3 members, index 1 gives the
            // second sub-department, index 3 gives memberList entry 1, and index 5 is past the 5
            // rows and returns null.
            if( index >= getMemberCount() ) {
                return null;
            }

            int coGroupSize = coGroupMembers.size();

            return index < coGroupSize ? coGroupMembers.getAt(index) : memberList.getAt(index - coGroupSize);
        }

        /**
         * Depth-first walk: adds the given department's direct members to this department's
         * contactMembers, then recurses into each sub-department. The child is found through
         * getDepartData, which reads companyDataMap and the company's departs, so every department
         * of the reply must already be stored before any merge starts.
         */
        void mergeDepart( DepartData departData )
        {
            for( MemberJsonViewData someone : departData.memberList.values() ) {
                contactMembers.putLast(someone.getKey() , someone);
            }//endfor

            // Sub-department keys are type-3 hash keys, the same form used as keys in departs,
            // which is what lets the lookup find the child department.
            for( String hashKey : departData.coGroupMembers.keys() ) {
                mergeDepart( getDepartData(companyId , hashKey) );
            }//endfor
        }
    }

    /**
     * Changed only through setViewType; switchViewType compares against it, and
     * isCompanyContactMember checks it against COMPANY_CONTACT.
     */
    private ViewType currentViewType;
    /**
     * Source of permissions, limits, filters, the target company and the confirm callbacks; set to
     * null by release, so methods that read it must not be called afterwards.
     */
    private SelectMemberItemBase selectConfig;
    private OnSelectChangeListener selectChangeListener;
    private ViewTypeListener viewTypeListener;

    /**
     * One instance per hash key: createViewData reuses an entry once made, and the channel-2 info
     * handler updates only keys found here, so an object shown in several lists is updated in one
     * place.
     */
    private Hashtable<String , BaseViewData> viewDataCache; //对象数据缓存

    /*已选中成员*/
    private HashList<String , BaseViewData> selectedMembers;
    /*固定成员*/
    private HashList<String , BaseViewData> fixedMembers;

    /*按列表类型保存的成员*/
    private HashList<Integer , HashList<String , BaseViewData>> viewDataByType;

    /*通讯录分组*/
    private UniqueList<ContactGroup> contactGroups;
    /*分组成员*/
    private HashList<String , HashList<String , BaseViewData>> departMembersByKey;

    /*企業一覧*/
    private HashList<Integer , CompanyData> companyDataMap;
    /*標準群一覧*/
    private HashList<Integer , FileItemList> normalGroupMap;
    /*共同群一覧*/
    private HashList<String , GroupNodeViewData> coGroupMap;

    /**
     * Filled only by updateAvailableViewTypes; getDefaultViewType and containsViewType read it.
     */
    private List<ViewType> availableViewTypes;

    //确认时查询成员企业信息的请求计数
    private int retryCount = 0;
    //当前企业信息
    private CompanyData currentCompanyData = null;
    //标记
    private boolean hasFriendDataLoaded = false;
    /**
     * Set by the sub-command 12 reply on channel 3, which rebuilds the address-book groups.
     */
    private boolean hasGroupDataLoaded = false;
    /**
     * Only stored, read through isAllSelectedFlag and setAllSelected, and reset by release; no
     * other logic in this class reads it.
     */
    private boolean isAllSelected = false;

    public SelectMemberFG( @NonNull SelectMemberItemBase selectedItemBase )
    {
        // Only the configuration is taken here; every container starts empty, and nothing is
        // loaded until handlers are registered and refreshByType requests are answered.
        this.selectConfig = selectedItemBase;

        viewDataCache = new Hashtable<>();
        selectedMembers = new HashList<>();
        fixedMembers = new HashList<>();
        viewDataByType = new HashList<>();
        contactGroups = new UniqueList<>();
        departMembersByKey = new HashList<>();
        companyDataMap = new HashList<>();
        normalGroupMap = new HashList<>();
        coGroupMap = new HashList<>();
        availableViewTypes = new LinkedList<>();
    }

    public void setViewTypeListener(ViewTypeListener listener)
    {
        viewTypeListener = listener;
    }

    public void updateAvailableViewTypes(boolean withCompanyContact)
    {
        // Tabs are appended in a fixed order: friends, company contacts, groups. Example: if only
        // friends are allowed the list is [FRIEND_SP] and getDefaultViewType returns FRIEND_SP.
        if( canSelectFriend() ) {
            availableViewTypes.add(ViewType.FRIEND_SP);
        }

        // Company contacts need both the caller's flag and the configuration's permission.
        if( withCompanyContact && canSelectCompanyContact() ) {
            availableViewTypes.add(ViewType.COMPANY_CONTACT);
        }

        // The groups tab needs the general group permission plus at least one of the normal,
        // co-group or third group kinds.
        if( canSelectGroup() && (canSelectNorGroup() || canSelectCoGroup() || canSelectDisGroup()) ) {
            availableViewTypes.add( ViewType.GROUP );
        }
    }

    public void switchViewType(ViewType viewType)
    {
        if(currentViewType == viewType) {
            return;
        }

        if(viewTypeListener != null) {
            viewTypeListener.onViewTypeSelected(viewType);
        }
    }

    /**
     * 获取成员在列表中的位置
     */
    public int getMemberIndex(int type , String hashKey)
    {
        // getTypeMap gives null for types other than 1, 4, 6 and 7, which turns into -1 here; for
        // the supported types a missing list is created empty and the key's position in it is
        // returned.
        HashList<String , BaseViewData> dataMap = getTypeMap(type);

        return dataMap == null ? -1 : dataMap.valueIndex(hashKey);
    }

    public void setViewType(ViewType viewType)
    {
        currentViewType = viewType;
    }

    public ViewType getViewType()
    {
        return currentViewType;
    }

    public void setSelectChangeListener(OnSelectChangeListener listener)
    {
        this.selectChangeListener = listener;
    }

    public  SelectMemberItemBase getSelectConfig()
    {
        return selectConfig;
    }

    /**
     * 最近列表数据是否已加载
     */
    public boolean hasFriendDataLoaded()
    {
        return hasFriendDataLoaded;
    }
    // 通讯录分组数据是否已加载
    public boolean hasGroupDataLoaded()
    {
        return hasGroupDataLoaded;
    }
    public boolean canSelectFriend()
    {
        return selectConfig.isAbleSelectFriend();
    }

    public boolean canSelectGroup()
    {
        return selectConfig.isAbleSelectGroup();
    }

    public boolean canSelectCompanyContact()
    {
        return selectConfig.isAbleSelectCompanyContact();
    }
    public boolean canSelectNorGroup()
    {
        return selectConfig.isAbleSelectNorGroup();
    }
    public boolean canSelectDisGroup()
    {
        return selectConfig.isAbleSelectDisGroup();
    }

    public boolean canSelectCoGroup()
    {
        return selectConfig.isAbleSelectCoGroup();
    }

    public boolean containsViewType(ViewType viewType)
    {
        return availableViewTypes.contains(viewType);
    }

    public ViewType getDefaultViewType()
    {
        // With exactly one tab available that tab is the default; otherwise RECENTLY is returned,
        // even if it is not in the list.
        if( availableViewTypes.size() == 1 ) {
            return availableViewTypes.get(0);
        }

        return ViewType.RECENTLY;
    }

    /**
     * 一覧更新
     *
     * @param type 一覧の種類
     */
    public void refreshByType(BaseActivity activity , int type)
    {
        // Each type queues one request on the activity and returns; results arrive later on the
        // channels registered in registerMessageHandlers (SearchPM on 9, FriendSpMessage on 3,
        // ProcessPacket on 11, EnterpriseGroupProcess on 4). Unknown types do nothing.
        switch( type ) {
            case 1: {
                activity.addTask(SearchPM.createSearchByType(1 , selectConfig.getMemberFilter(1)));
            }
            break;
            case 2: {
                activity.addTask(FriendSpMessage.createWithSubCmd(12));
            }
            break;
            case 3: {
                // Type 3 needs a current company, set by initCompanyInfo or setCurrentCompany;
                // without one the request is logged and not sent.
                if( currentCompanyData == null ) {
                    AppLogger.logFatal( "selectMember" , "SelectMemberFG(notifyBGMemberData) : current company is error");
                    return;
                }

                // Sub-command 40 carries the company id in slot 0 of value 44; the reply handler
                // reads the same slot back to find the CompanyData to fill, and the flag passes
                // whether the user may select themself.
                ProcessPacket searchPM = ProcessPacket.createMemberQuery(40);
                searchPM.setValue44(0 , currentCompanyData.getCompanyId() );
                searchPM.setFlag41(selectConfig.isAbleSelectMyself());
                activity.addTask( searchPM );
            }
            break;
            case 5: {
                activity.addTask(EnterpriseGroupProcess.ofSubCmd(12));
            }
            break;
            case 6: {
                activity.addTask(SearchPM.createSearchByType(2 , selectConfig.getMemberFilter(6)));
            }
            break;
            case 7: {
                AppLogger.logFatal( "selectMember" , "SelectMemberFG NOTIFY_CORP_GROUP eid=" + selectConfig.getCompanyIdForSelect() + " m_selectedFG.isAbleSelectAllCoGroup()=" + selectConfig.isAbleSelectFullGroup());
                EnterpriseGroupProcess groupPM;
                // Three request forms: the full group list (15) when the configuration allows it,
                // the groups of one company (20) when a target company is set, otherwise 11. The
                // channel-4 handler drops 15 and 20 replies that no longer match the
                // configuration.
                if( selectConfig.isAbleSelectFullGroup() ) {
                    groupPM = EnterpriseGroupProcess.ofSubCmd(15);
                } else if(selectConfig.mCompanyIdForSelect != -1) {
                    groupPM = EnterpriseGroupProcess.ofSubCmd(20);
                    groupPM.setEnterpriseIdAt( 0 , selectConfig.mCompanyIdForSelect );
                } else {
                    groupPM = EnterpriseGroupProcess.ofSubCmd(11);
                }
                activity.addTask(groupPM);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Unchecked cast of the cached or newly built object: the type the caller assigns to must
     * match what createViewData builds for the key's type, for example MemberFreezeViewData for a
     * type-1 key, or the assignment throws ClassCastException.
     */
    @NonNull
    private <T> T getOrCreateViewData(String key)
    {
        return (T) createViewData(key);
    }

    /**
     * Only looks up the cached view data for the key; nothing is removed from the cache or from
     * any list.
     */
    public BaseViewData onMemberDelete(String hashKey)
    {
        return viewDataCache.get(hashKey);
    }

    private BaseViewData createViewData(String hashKey)
    {
        // The key is split into a type and an id, and the type chooses the class. Types 0 and 99
        // both give member entries (the handlers use 99 for the signed-in user), 1 a normal-group
        // entry, 3 a group node, 105 a per-company group list, anything else a plain BaseViewData.
        // Handlers cast the result on this basis: a key built with makeHashKey(3, id) must come
        // back as a GroupNodeViewData.
        BaseViewData viewData = viewDataCache.get(hashKey);

        if( viewData == null ) {
            int[] parts = new int[2];
            ChatTarget.parseHashKeyInto(hashKey , parts);
            switch (parts[0]) {
                case 0:
                case 99: {
                    viewData = new MemberJsonViewData(hashKey);
                }
                break;
                case 1: {
                    viewData = new MemberFreezeViewData(parts[1]);
                }
                break;
                case 3: {
                    viewData = new GroupNodeViewData(parts[1]);
                }
                break;
                case 4: {
                    viewData = new BaseViewData(hashKey);
                }
                break;
                case 105: {
                    viewData = new FileItemList(parts[1]);
                }
                break;
                default:
                    viewData = new BaseViewData(hashKey);
                break;
            }

            // Stored on first creation, so later calls for the same key return this same object
            // and updates reach every list holding it.
            viewDataCache.put(hashKey , viewData);
        }

        return viewData;
    }

    public void addFixedMembers(@Nullable List<String> fixedKeys)
    {
        // Null or empty input is ignored. Fixed members cannot be toggled: clickOneItem and
        // selectItem return early for them, select-all skips them, and the all-selected check
        // counts them as covered.
        if( CollectionUtils.isEmptyCollection(fixedKeys) ) { return; }
        for( String hashKey : fixedKeys ) {
            fixedMembers.putLast(hashKey , createViewData(hashKey));
        }
    }

    public void addSelectedMembers(@Nullable List<String> selectedKeys)
    {
        // Null or empty input is ignored; keys are inserted with putFirst rather than putLast, and
        // view data comes from the shared cache.
        if( CollectionUtils.isEmptyCollection(selectedKeys) ) { return; }
        for( String hashKey : selectedKeys ) {
            selectedMembers.putFirst(hashKey , createViewData(hashKey));
        }
    }

    /**
     * 按列表类型获取成员列表，不存在时创建
     */
    public HashList<String , BaseViewData> getOrCreateTypeMap(int type)
    {
        // Only list types 1, 4, 6 and 7 have member lists, created empty on first request; other
        // types give null, so callers using other ids must check.
        switch( type ) {
            case 1:
            case 4:
            case 6:
            case 7: {
                HashList<String , BaseViewData> memberMap = viewDataByType.get(type);
                if( memberMap == null ) {
                    memberMap  = new HashList<>();
                    viewDataByType.putLast(type , memberMap);
                }
                return memberMap;
            }

            default:
                return null;
        }
    }

    public void clearTypeMap(int type)
    {
        // Unlike getTypeMap this never creates a list; a type with no list yet is left alone.
        HashList<String , BaseViewData> selectMap = viewDataByType.get(type);
        if( selectMap != null ) {
            selectMap.clear();
        }
    }

    @NotNullable
    public HashList<String , BaseViewData> getTypeMap(int type)
    {
        switch( type ) {
            case 1:
            case 4:
            case 6:
            case 7: {
                // Same lazy creation as getOrCreateTypeMap, so even a read through this method
                // creates an empty list for types 1, 4, 6 and 7; callers here still null-check
                // because other types give null.
                HashList<String , BaseViewData> memberMap = viewDataByType.get(type);
                if( memberMap == null ) {
                    memberMap  = new HashList<>();
                    viewDataByType.putLast(type , memberMap);
                }
                return memberMap;
            }

            default:
                return  null;
        }
    }

    /**
     * 对应一覧数量の取得
     */
    public  int getTypeMapSize(int type)
    {
        // 0 for types without a list, otherwise the list size; refreshSelectionState uses it for
        // the recent list.
        HashList<String , BaseViewData> typeMap = getTypeMap(type);

        return typeMap == null ? 0 : typeMap.size();
    }

    /**
     * 列表中的数据获取
     *
     * @param type 列表类型
     */
    @NotNullable
    public BaseViewData getTypeViewData(int type , int index)
    {
        // Types 1, 4 and 6 read their own member lists, while type 7 reads coGroupMap, which the
        // channel-4 co-group handler fills; other types are logged and give null, which
        // clickOneItem then logs and ignores.
        switch( type ) {
            case 1:
            case 4:
            case 6: {
                HashList<String , BaseViewData> memberMap = getTypeMap(type);
                if( memberMap == null ) {
                    AppLogger.logError("debugTest" , "SelectMemberFG(getViewData)  " + type + " , " + index  );
                    return null;
                }
                return memberMap.getAt(index);
            }

            case 7:
                return coGroupMap.getAt(index);
            default:
                AppLogger.logError("debugTest" , "SelectMemberFG(getViewData)  " + type  );
                return null;
        }
    }

    public boolean isSelected( String hashKey )
    {
        return selectedMembers.containsKey(hashKey);
    }

    public HashList<String , BaseViewData> getSelectedMembers()
    {
        return selectedMembers;
    }

    public boolean isFixed( String hashKey )
    {
        return fixedMembers.containsKey(hashKey);
    }

    public HashList<String , BaseViewData> getFixedMembers()
    {
        return fixedMembers;
    }

    private void updateSelectionStatus( BaseViewData viewData )
    {
        // Sends refresh tags according to the entry's type: members tag 3, normal-group entries a
        // single row update, type 2 tag 6, and group nodes tags 7, 3 and 9, since a node can
        // appear in the co-group list, in a department and in the breadcrumb. Tag 4 follows for
        // every type.
        switch( viewData.getType() ) {
            case 0:
            case 99: {
                notifyWithText(String.valueOf(3) , viewData.getKey());
            }
            break;
            case 1: {
                MemberFreezeViewData freezeViewData = (MemberFreezeViewData) viewData;
                updateNormalGroupItem(freezeViewData.getDepth() , freezeViewData.getIndex());
            }
            break;
            case 2: {
                notifyWithText(String.valueOf(6) , viewData.getKey());
            }
            break;
            case 3: {
                notifyWithText(String.valueOf(7) , viewData.getKey());
                notifyWithText(String.valueOf(3) , viewData.getKey());
                notifyWithText(String.valueOf(9) , viewData.getKey());
            }
            break;
            default:
                break;
        }
        notifyWithText(String.valueOf(4), viewData.getKey());
    }

    private void updateNormalGroupItem(int parentId , int index)
    {
        // parentId is the company id that the group handler stores as the entry's depth. Example:
        // that company's list at position 2 in normalGroupMap and the group at row 4 sends range
        // update 5 with (2, 4); an unknown company or a negative row sends nothing.
        FileItemList itemList = normalGroupMap.get(parentId);
        if( itemList != null ) {
            int listIndex = itemList.countOf(index);
            if( listIndex >= 0 ) {
                notifyWithRange(String.valueOf(5) , normalGroupMap.indexOfKey(parentId) , listIndex);
            }
        }
    }

    public void refreshSelectionState()
    {
        // Tag 1 carries whether the recent list has entries, and tag 2 is sent as well; called
        // after each accepted toggle and after info updates.
        notifyDataChanged(String.valueOf(1) , getTypeMapSize(1) > 0);
        notifyDataChanged(String.valueOf(2));
    }

    public int getCurrentCompanyId()
    {
        // -1 when no company is current, the same value the configuration uses for "no target
        // company".
        return currentCompanyData == null ? -1 : currentCompanyData.getCompanyId();
    }
    public int getCompanyDataCount()
    {
        return companyDataMap.size();
    }
    public boolean isSingleSelectMode()
    {
        return selectConfig.isSingleSelect();
    }

    public boolean hasCurrentCompany()
    {
        // True only once the current company's departments have arrived, so a company chosen by
        // setCurrentCompany reports false until refreshByType(activity, 3) is answered.
        return currentCompanyData != null && currentCompanyData.isDataLoaded();
    }

    public int getCurrentDepartCount()
    {
        // Length of the breadcrumb path, not the number of members.
        return currentCompanyData == null ? 0 : currentCompanyData.members.size();
    }

    public BaseViewData getDepartMemberAt(int index)
    {
        return currentCompanyData == null ? null : currentCompanyData.members.getAt(index);
    }
    public boolean isCurrentCompany(int companyId)
    {
        // Compares with the configured target company, not with the company currently shown.
        return selectConfig.getCompanyIdForSelect() == companyId;
    }
    public boolean setCurrentCompany(BaseActivity activity , int companyId)
    {
        // Checks run in order, and each failure returns false: user data missing (a loading
        // message is shown), unknown company, already current, company blocked, contacts limit 2
        // (a closed message is shown).
        MainApp mainApp = activity.getMainApp();
        UserViewData userViewData = mainApp.getUserViewData();
        if( userViewData == null ) {
            activity.showMessage(activity.getStringRes(R.string.msg_loading_please_hold_on));
            AppLogger.logError("selectMember" , "CompanyContactsFG(setCurrentCompany) : userViewData is null");
            return(false);
        }

        CompanyData companyData = companyDataMap.get(companyId);
        if(companyData == null) {
            return(false);
        }

        if(currentCompanyData == companyData ) {
            return(false);
        }
        if(activity.getMainApp().checkEnterpriseAccess(companyId)) {
            // 企业屏蔽圈子设置
            return(false);
        }
        // 企业联系单设置
        if(userViewData.getContactsLimit(companyId) == 2) {
            activity.showMessage( activity.getStringRes(R.string.company_contact_is_closed) );
            return(false);
        }

        // The choice is saved under the same name initCompanyInfo reads, so the next
        // initialisation starts on this company. Departments are not loaded here; they arrive only
        // after a type-3 refresh.
        mainApp.updateEnterpriseSelection("type_company_contact", companyId);
        currentCompanyData = companyData;

        notifyChangeListener();

        notifyDataChanged(String.valueOf(3));

        return(true);
    }
    public String initCompanyInfo(MainApp mainApp)
    {
        // Rebuilds the company list from scratch and returns the name of the chosen company, or
        // null when none can be used. Department data already loaded for a company is dropped
        // because new CompanyData objects replace the old ones.
        UserViewData userViewData = mainApp.getUserViewData();

        companyDataMap.clear();
        currentCompanyData = null;

        if( userViewData == null ) {
            AppLogger.logError("selectMember" , "SelectMemberFG(initCompanyInfo) : userViewData is null");
            return(null);
        }

        int selectCompanyId = selectConfig.getCompanyIdForSelect();
        AppLogger.logFatal("selectMember" , "SelectMemberFG(initCompanyInfo)1 : "+selectCompanyId);
        // With a target company configured, only that company is considered, and it becomes
        // current only when its contacts limit is 0 or 1; any other limit leaves no company and
        // returns null.
        if( -1 != selectConfig.getCompanyIdForSelect() ) {
            //如果要求指定企业信息，直接取出来
            DayViewData company = userViewData.getDay(selectCompanyId);
            if( company == null ) {
                AppLogger.logFatal("selectMember" , "SelectMemberFG(initCompanyInfo) : enterpriseInfo is null");
                return(null);
            }
            int contactsLimit = userViewData.getContactsLimit(selectCompanyId);
            // 企业联系单设置
            AppLogger.logFatal("selectMember" , "SelectMemberFG(initCompanyInfo)2 : "+contactsLimit);
            if( contactsLimit == 0 || contactsLimit == 1 ) {
                CompanyData companyData = new CompanyData(selectCompanyId);
                companyData.setCompanyName( company.getDetailTitle() );
                companyDataMap.putLast( selectCompanyId , companyData );
                currentCompanyData = companyData;
            }
            return currentCompanyData != null ? currentCompanyData.getCompanyName() : null;
        }

        //如果要求是可选，从企业列表中挑选
        LinkedList<DayViewData> companyList = userViewData.getDayValues();
        int savedEnterpriseId = mainApp.findEnterpriseIdByName("type_company_contact");
        for( DayViewData enterprise : companyList ) {
            int companyId = enterprise.getDayNumber();
            CompanyData companyData = new CompanyData(companyId);
            companyData.setCompanyName( enterprise.getDetailTitle() );

            companyDataMap.putLast( companyId , companyData );
            if( mainApp.isEnterpriseBlocked(companyId) ) {
                // 企业屏蔽圈子设置
                continue;
            }
            // 企业联系单设置
            if( userViewData.getContactsLimit(companyId) == 2) {
                continue;
            }
            //初始化保存的企业（记录企业ID）
            if( savedEnterpriseId == companyId ) {
                currentCompanyData = companyData;
            }

            //如果没有保存的企业，第一个先初始化
            if( currentCompanyData == null ) {
                currentCompanyData = companyData;
            }
        }

        if( currentCompanyData == null ) {
            return(null);
        } else {
            int companyId = currentCompanyData.getCompanyId();
            // The chosen company is saved whenever it differs from the stored one, including the
            // case where the saved company was blocked or missing.
            if( companyId != savedEnterpriseId ) {
                mainApp.updateEnterpriseSelection("type_company_contact" , companyId);
            }
            return currentCompanyData.getCompanyName();
        }
    }

    /**
     * 获取当前企业名称
     */
    public String getCurrentCompanyName()
    {
        // Empty string when no company is current, whereas initCompanyInfo returns null in that
        // case.
        return currentCompanyData == null ? "" : currentCompanyData.getCompanyName();
    }

    /**
     * 获取企业ID列表
     */
    public LinkedList<Integer> getCompanyIds()
    {
        // Includes companies that are blocked or have limit 2, since initCompanyInfo adds all of
        // them to the map.
        return companyDataMap.keys();
    }

    /**
     * 获取企业名称
     */
    public String getCompanyName(int eid) {
        CompanyData companyData = companyDataMap.get(eid);
        return companyData == null ? "" : companyData.getCompanyName();
    }

    public DepartData getCurrentDepart()
    {
        return currentCompanyData == null ? null : currentCompanyData.getCurrentDepart();
    }

    public boolean selectAllMembers(BaseActivityWithSelection<BaseViewData> selection,boolean selectAll )
    {
        // Works on the flattened contactMembers of the current department, so selecting all also
        // covers members of nested departments.
        DepartData departData = getCurrentDepart();
        if( departData == null ) {
            AppLogger.logError( "selectMember" , "SelectMemberFG changeSelectAllMember getCurrentDepartData null" );
            return (false);
        }

        if( departData.contactMembers.size() == 0 ) {
            selection.showMessageRes(R.string.depart_no_member);
            return(false);
        }

        if( selectAll ) {
            // Only members neither selected nor fixed are counted against the limit. Example:
            // maximum 50 with 45 selected and 8 new candidates: 8 is more than the 5 free places,
            // so the limit toast is shown and nothing is selected.
            List<BaseViewData> itemToBeSelected = new LinkedList<>();
            for( BaseViewData viewData : departData.contactMembers.values() ) {
                if( selectedMembers.containsKey(viewData.getKey()) || fixedMembers.containsKey(viewData.getKey()) ) { continue; }
                itemToBeSelected.add(viewData);
            }

            if( itemToBeSelected.size() > selectConfig.getMaxSelectSize() - selectedMembers.size() ) {
                selection.showMessage(selectConfig.mMaxCountToast);
                return (false);
            }

            // The channel-2 info handler sets an entry's selected flag once its details are
            // filled, so this queues a detail request only for entries with no details yet and no
            // earlier request, marking them dirty first to avoid repeats.
            for( BaseViewData viewData : itemToBeSelected ) {
                if( viewData.isSelected() || viewData.isDirty() ) { continue; }
                viewData.markDirty();
                selection.addTask(ObjectInfoMessage.createWithTextAndFlag(0 , viewData.getKey() , true));
            }
            selection.addItems(itemToBeSelected);
        } else {
            // Deselecting removes every member of the flattened set, including members selected
            // before select-all was used.
            selection.removeItems(departData.contactMembers.values());
        }

        notifyDataChanged(String.valueOf(3));
        return(true);
    }

    public boolean isAllCurrentDepartSelected()
    {
        DepartData dataMap = getCurrentDepart();

        // False for a missing or empty department, so an empty department never reports all
        // selected.
        if( dataMap == null || dataMap.contactMembers.size() == 0 ) { return(false); }

        // Quick rejection: if the department has more members than selected and fixed combined,
        // not all can be covered. Example: 10 members against 4 selected plus 3 fixed gives false
        // without a scan; otherwise every key is checked.
        if( dataMap.contactMembers.size() <=  selectedMembers.size() + fixedMembers.size() ) {
            for( String hashKey : dataMap.contactMembers.keys() ) {
                if( !(fixedMembers.containsKey(hashKey) || selectedMembers.containsKey(hashKey)) ) { return(false); }
            }//endfor

            return(true);
        } else {
            return(false);
        }
    }

    private boolean isCompanyContactMember( String key )
    {
        DepartData dataMap = getCurrentDepart();

        // Only counts while the company-contact tab is shown, so toggles made in other tabs do not
        // recompute the department's all-selected state.
        return currentViewType == ViewType.COMPANY_CONTACT && dataMap != null && dataMap.contactMembers.containsKey(key);
    }

    public int getMemberPosition(String key)
    {
        DepartData dataMap = getCurrentDepart();
        if( dataMap == null ) { return(-1); }

        // Returns the display row, in the same order as getMemberAt: sub-departments first,
        // members after. Example: 2 sub-departments and a member at memberList index 1 gives row
        // 3; a key in neither list gives -1.
        int pos = dataMap.coGroupMembers.valueIndex(key);
        if( pos >= 0 ) {
            return(pos);
        } else {
            pos = dataMap.memberList.valueIndex(key);
            return(pos < 0 ? -1 : dataMap.coGroupMembers.size() + pos);
        }
    }

    /**
     * 获取成员在公司导航中的位置
     */
    public int getCompanyMemberIndex(String hashKey)
    {
        // Position of a department key in the breadcrumb, or -1 with no current company.
        return currentCompanyData == null ? -1 : currentCompanyData.members.valueIndex(hashKey);
    }

    public int getCurrentDepartSize()
    {
        // Number of rows in the current department (sub-departments plus direct members), 0
        // without one.
        return getCurrentDepart() == null ? 0 : getCurrentDepart().getMemberCount();
    }

    public void clickItem(BaseActivityWithSelection<BaseViewData> selection, int selectId , int index )
    {
        // An out-of-range index or unsupported type gives null, which clickOneItem logs and
        // ignores.
        clickOneItem(selection , getTypeViewData(selectId, index));
    }

    public void clickOneItemForContact(BaseActivityWithSelection<BaseViewData> selection, int index)
    {
        DepartData departData = getCurrentDepart();
        if( departData == null ) {
            AppLogger.logError( "selectMember" , "SelectMemberFG clickOneItemForContact mCompanyContactData null" );
            return;
        }

        // A member row goes through normal selection; a sub-department row opens that department,
        // appends it to the breadcrumb and refreshes navigation with tag 9.
        BaseViewData viewData = departData.getMemberAt(index);
        if(viewData instanceof MemberJsonViewData) {
            clickOneItem(selection , viewData);
        } else if( viewData instanceof GroupNodeViewData ) {
            enterDepart(viewData.getKey());
            currentCompanyData.addMember(viewData.getKey());

            notifyDataChanged(String.valueOf(9));
        }
    }

    /**
     * 刷新导航
     */
    public void refreshNavigation(int index)
    {
        // index is a breadcrumb level; tags 9 and 3 and the listener update happen only when
        // moveToLevel actually trims the path.
        if( currentCompanyData == null ) {
            AppLogger.logError( "selectMember" , "SelectMemberFG clickOneItemForNavigation mCompanyContactData null" );
            return;
        }

        if( currentCompanyData.moveToLevel(index) ) {
            notifyDataChanged(String.valueOf(9));
            notifyDataChanged(String.valueOf(3));

            notifyChangeListener();
        }
    }

    private void enterDepart(String hashKey)
    {
        // Only switches the shown department and sends tag 3 and the listener update; the caller
        // appends the department to the breadcrumb.
        DepartData depart = currentCompanyData.getDepartByKey(hashKey);
        if( depart == null )  {
            AppLogger.logError( "selectMember" , "SelectDepart depart null hashKey=" + hashKey );
            return;
        }

        currentCompanyData.currentDepart = depart;
        notifyDataChanged(String.valueOf(3));

        notifyChangeListener();
    }

    private void notifyChangeListener()
    {
        // The all-selected state is recomputed on every call, which scans the current department's
        // members when the size check does not reject first.
        if( selectChangeListener != null ) {
            selectChangeListener.onSelectionChanged( isAllCurrentDepartSelected() );
        }
    }

    /**
     * 通讯录好友列表
     */
    public void clickContactGroupItem( BaseActivityWithSelection<BaseViewData> selection ,  int groupIndex , int itemIndex )
    {
        // The group's getGroupName value is the hash key under which the channel-3 handler stored
        // its members; a group without a member list is ignored.
        ContactGroup contactGroup = contactGroups.get(groupIndex);
        HashList<String , BaseViewData> dataMap = departMembersByKey.get(contactGroup.getGroupName());
        if( dataMap == null ) { return; }
        clickOneItem( selection , dataMap.getAt(itemIndex) );
    }

    public void clickOneItem( BaseActivityWithSelection<BaseViewData> selection , BaseViewData viewData )
    {
        // Steps in order: ignore null, ignore fixed members, refuse the user's own entry when
        // self-selection is off, then either single-select confirmation or a multi-select toggle.
        if( viewData == null ) {
            AppLogger.logError("debugTest" , "SelectMemberFG(clickOneItem)  " + AppLogger.getCallerStackTrace() );
            return;
        }

        if( isFixed(viewData.getKey()) ) { return; }

        UserViewData userViewData = selection.getMainApp().getUserViewData();
        // Self is detected by comparing the signed-in user's account index with the entry's index;
        // without user data nothing counts as self.
        boolean isSingleMySelf = userViewData != null && userViewData.getIndex() == viewData.getIndex();
        if( !selectConfig.isAbleSelectMyself() && isSingleMySelf ) {
            selection.showMessageRes(R.string.can_not_select_me);
            return;
        }

        if( selectConfig.isSingleSelect() ) {
            if( !isSingleMySelf && selectConfig.getCompanyIdForSelect() != -1 ) {
                // Offline taps are dropped without a message. The query carries one account index,
                // and the sub-command 35 reply confirms only if that member belongs to the target
                // company.
                if( !selection.isNetworkReady() ) { return; }

                //查询所选成员的企业信息
                ProcessPacket memberQuery = ProcessPacket.createMemberQuery(35);
                memberQuery.setValue42(1);
                memberQuery.setValue43(0 , viewData.getIndex());
                selection.addTask(memberQuery);
            } else {
                //直接确认
                selectConfig.confirmSingle(viewData);
            }
        } else {
            // Multi-select toggles through the selection object, whose interceptor from
            // setupSelection applies the limit and validity checks.
            selectItem(selection , viewData);
        }
    }

    private void selectItem(BaseActivityWithSelection<BaseViewData> selection , BaseViewData viewData)
    {
        // Repeats the fixed-member check, since this is the path every multi-select toggle takes.
        if( isFixed(viewData.getKey()) ) { return; }

        selection.toggleItem(viewData);
    }

    public void setupSelection(BaseActivityWithSelection<BaseViewData> selection)
    {
        // Must run before any selection, because the interceptor and change listener set here
        // enforce the limit and keep the views in step.
        selection.showEnterpriseTip(selectConfig.getMaxSelectSize());
        // the screen's selection bar and the confirm read the one list of chosen members
        selection.setSelectedItems(selectedMembers);
        selection.setSelectionInterceptor(new BaseActivityWithSelection.SelectionInterceptor()
        {
            @Override
            public boolean onBeforeSelect( BaseViewData item , boolean isSelect , boolean dataFull )
            {
                // A full selection rejects the toggle with the configured toast, whether selecting
                // or not.
                if( dataFull ) {
                    selection.showMessage(selectConfig.mMaxCountToast);
                    return(false);
                }

                // Only selecting is validated by the configuration; deselecting is always allowed.
                if( isSelect ) {//选中判断条件
                    if(!selectConfig.checkDataValid(item)) {
                        return(false);
                    }
                }

                // The refresh tags are sent from this pre-selection hook, and returning true lets
                // the toggle go ahead.
                refreshSelectionState();
                updateSelectionStatus(item);

                return(true);
            }

        });

        selection.setSelectionChangeListener(new BaseActivityWithSelection.SelectionChangeListener()
        {
            @Override
            public void onSelectionChanged( BaseViewData viewData , boolean isSelected)
            {
                // Only toggles of members in the shown department while the company-contact tab is
                // active recompute the all-selected state.
                if( isCompanyContactMember(viewData.getKey()) ) {
                    notifyChangeListener();
                }
            }
        });
    }

    private void sortNormalGroups(BaseActivity activity)
    {
        // Lists whose index is 2 are placed after the others; the rest are ordered by the pinyin
        // of their labels.
        normalGroupMap.sortByValue(new ObjectComparator<FileItemList>() {
            @Override
            public int compare(FileItemList o1, FileItemList o2) {
                if (o1.getIndex() == 2) {
                    return 1;
                } else if(o2.getIndex() == 2) {
                    return -1;
                }
                return StringUtils.comparePinyin(o1.getLabel(), o2.getLabel());
            }
        });
    }

    public void confirmSelection( BaseActivity activity )
    {
        // retryCount marks a company-info query still waiting for its reply. Repeated taps only
        // count up: the first tap sends and sets 1, the next three raise it to 4, and from the
        // fifth tap on a network-error message is shown. The sub-command 35 reply resets it to 0.
        if( retryCount > 0 ) {
            if( retryCount > 3 ) {
                activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
            }
            retryCount++;
            return;
        }

        int selectSize = selectedMembers.size();
        // Only with a target company and a non-empty selection is the company query needed;
        // otherwise the selection is confirmed at once, even when empty.
        if( selectConfig.getCompanyIdForSelect() != -1 && selectSize > 0 ) {
            // Offline, nothing is sent and retryCount stays 0, so the next tap tries again.
            if( !activity.isNetworkReady() ) { return; }

            retryCount++;

            //查询所选成员的企业信息
            ProcessPacket memberQuery = ProcessPacket.createMemberQuery(35);
            // Account indexes go in selection order with their count in value 42; the reply
            // handler matches each index back to a selected entry by rebuilding its hash key.
            for( int i = 0 ;i <selectSize; i++) {
                memberQuery.setValue43(i , selectedMembers.getAt(i).getIndex());
            }
            memberQuery.setValue42(selectSize);
            activity.addTask(memberQuery);
        } else {
            //直接确认
            selectConfig.confirm(selectedMembers);
        }

    }

    /**
     * 提示并处理不在目标企业中的已选成员
     *
     * @param shieldMembers 不在目标企业中的成员
     */
    private void showShieldDialog(BaseActivityWithSelection selection , HashList<String , BaseViewData> shieldMembers)
    {
        // With no members outside the target company, the selection is confirmed directly.
        // Otherwise the members are listed as "1. name", "2. name" with <br> breaks in a dialog.
        int i = 1;
        if(shieldMembers.size() < 1) {
            //确认选择
            selectConfig.confirm(selectedMembers);
        } else {
            //用户弹起对话框之前关闭键盘，然后组织出dialog
            selection.closeSoftInput(selection.getCurrentFocus());
            // The dialog's confirm button deselects every listed member through toggleItem, so the
            // interceptor runs for each one. It then confirms the rest, or shows a message if
            // nothing remains; cancel keeps the selection unchanged.
            StringBuilder builder = new StringBuilder();
            for(BaseViewData viewData : shieldMembers.values()) {
                builder.append( String.valueOf(i) ).append(". ").append(viewData.getLabel()).append("<br>");
                i ++;
            }
            //弹起对话框
            new CommonDialog.Builder(selection)
                    .setCancelType(0)
                    .setTitleRes(R.string.shield_other_company_member_hint)
                    .setMessageText(builder.toString())
                    .setConfirmButtonRes(R.string.shield_them, new CommonDialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            //屏蔽企业以外的人
                            for(String hashKey : shieldMembers.keys()) {
                                //取消选择这些人
                                BaseViewData viewData = shieldMembers.get(hashKey);
                                // Each listed member is still in selectedMembers, so toggling
                                // deselects it.
                                selection.toggleItem(viewData);
                                updateSelectionStatus(viewData);
                            }
                            //顺便刷新下选择@人的数量
                            refreshSelectionState();
                            if(selectedMembers.size() < 1) {
                                selection.showMessageRes(R.string.metion_no_member);
                                return true;
                            }
                            //确认选择
                            selectConfig.confirm(selectedMembers);

                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            return true;
                        }
                    })
                    .show();
        }
    }

    /**
     * 判断成员所属企业中是否有目标企业
     *
     * @param groupSpIds 成员所属企业ID
     */
    private boolean isInDefaultCompany(int[] groupSpIds)
    {
        // True as soon as one id equals the target company; an empty array gives false. Called by
        // the sub-command 35 reply for each queried member.
        for(int spId : groupSpIds) {
            AppLogger.logTrace("mirror_zh" , "SelectMemberFG:isInDefaultCompany:968:companyId=" + spId + ",selectCompany=" + selectConfig.getCompanyIdForSelect());
            if( spId == selectConfig.getCompanyIdForSelect()) {
                return(true);
            }
        }
        return(false);
    }

    public UniqueList<ContactGroup> getContactGroups()
    {
        return contactGroups;
    }

    public HashList<Integer , FileItemList> getNormalGroupMapView()
    {
        return normalGroupMap;
    }

    public HashList<String , GroupNodeViewData> getCoGroupMapView()
    {
        return coGroupMap;
    }

    private HashList<String , BaseViewData> getOrCreateDepartMembers( String key )
    {
        // Keyed by the contact group's hash key; the group list handler creates lists through this
        // and then replaces their contents.
        HashList<String , BaseViewData> dataMap = departMembersByKey.get(key);
        if( dataMap == null ) {
            dataMap = new HashList<>();
            departMembersByKey.putLast(key , dataMap);
        }
        return dataMap;
    }

    @Nullable
    public ContactGroup getContactGroup(int groupIndex)
    {
        return contactGroups.get(groupIndex);
    }

    @Nullable
    public MemberJsonViewData getDepartMember(int groupIndex, int memberIndex)
    {
        // The cast holds because these lists are built from type-0 keys, which createViewData
        // turns into MemberJsonViewData.
        ContactGroup group = contactGroups.get(groupIndex);
        if( group == null ) { return null; }

        HashList<String , BaseViewData> groupViewDate = departMembersByKey.get(group.getGroupName());
        if( groupViewDate == null ) { return(null); }

        return(MemberJsonViewData) groupViewDate.getAt(memberIndex);
    }

    @StringRes
    public int getUnselectableHintRes()
    {
        return selectConfig.getUnableSelectedStringRes();
    }

    public void search( String keyword )
    {
        selectConfig.search(keyword);
    }
    
    public void registerMessageHandlers( BaseActivity activity )
    {
        // The contacts limits the picked company waits for (sub-command 25, asked in onResumeView)
        activity.registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                com.selnotec.main.processPM.ProcessMessage pm = com.selnotec.main.processPM.ProcessMessage.fromBundle(msg.getData());
                UserViewData userData = activity.getMainApp().getUserViewData();
                // Only sub-command 25 with user data present is applied; after storing each limit
                // the company list is rebuilt and the new current company's departments are
                // requested. With no eligible company, refreshByType only logs.
                if (pm.getSubCMD() != 25 || userData == null) return;
                for (int i = 0; i < pm.getLimitCount(); ++i)
                    userData.setContactsLimit(pm.getLimitKey(i), pm.getContactsLimit(i));
                initCompanyInfo(activity.getMainApp());
                refreshByType(activity, 3);
            }
        });
        activity.registerHandler(1 , new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg) {
                // Sub-command 8 replaces the recent list (type 1) with the returned keys, in reply
                // order, and tag 1 carries whether it is non-empty.
                RecentPM recentPM = RecentPM.fromBundle(msg.getData());
                switch( recentPM.getSubCMD() ) {
                    case 8: {
                        hasFriendDataLoaded = true;

                        HashList<String , BaseViewData> recentListMap = getOrCreateTypeMap(1);
                        recentListMap.clear();
                        int listSize = recentPM.getListSize();
                        for(int i = 0 ; i < listSize ; i ++) {
                            String sysHashkey = recentPM.getObjHashKey(i);
                            recentListMap.putLast(sysHashkey, createViewData(sysHashkey));
                        }
                        notifyDataChanged(String.valueOf(1) , listSize > 0);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        activity.registerHandler(3 , new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Address-book groups: sub-command 12 rebuilds the whole group list, 2 drops one
                // group's member list, and 6 adds members to a group already known.
                FriendSpMessage spMessage = FriendSpMessage.fromBundle(msg.getData());
                String groupHashKey;
                switch( spMessage.getSubCMD() ) {
                    case 12: {
                        //通讯录好友列表刷新
                        hasGroupDataLoaded = true;
                        int groupSize = spMessage.getSize();

                        // Groups that come without an id list get a count of 0, and their member
                        // lists are not touched.
                        contactGroups.clear();

                        for( int j = 0; j < groupSize; j++) {
                            groupHashKey = ChatTarget.makeHashKey(100, spMessage.getSpId(j));
                            ArrayList<Integer> groupAcctIds = spMessage.getMemberIds(j);
                            if (groupAcctIds == null) {
                                contactGroups.add(new ContactGroup(groupHashKey, spMessage.getName(j), 0));
                            } else {
                                contactGroups.add(new ContactGroup(groupHashKey, spMessage.getName(j), groupAcctIds.size()));

                                HashList<String, BaseViewData> dataMap = getOrCreateDepartMembers(groupHashKey);
                                // Each group's members are replaced, not merged, and built as
                                // type-0 member keys through the shared cache.
                                dataMap.clear();

                                for (int acctIndex : groupAcctIds) {
                                    //添加通讯录 群友信息
                                    String hashKey = ChatTarget.makeHashKey(0, acctIndex);
                                    dataMap.putLast(hashKey, createViewData(hashKey));
                                }//endfor === ArrayList<Integer> groupAcctIds
                            }
                        }//endfor === int j
                        notifyDataChanged(String.valueOf(2));
                    }
                    break;
                    case 2: {
                        // The member list is removed from departMembersByKey and emptied;
                        // contactGroups is left as it is.
                        groupHashKey = spMessage.getSpHashKey();
                        HashList<String , BaseViewData> dataMap = departMembersByKey.remove(groupHashKey);
                        if( dataMap != null ) {
                            dataMap.clear();
                        }
                        notifyDataChanged(String.valueOf(2));
                    }
                    break;
                    case 6:{
                        groupHashKey = spMessage.getSpHashKey();
                        HashList<String , BaseViewData> dataMap = departMembersByKey.get(groupHashKey);
                        // Members are added only to a group whose list already exists; for an
                        // unknown group nothing happens and no refresh is sent.
                        if( dataMap != null ) {
                            int[] newIds = spMessage.getOneSpMemberIds();
                            for( int acctIndex : newIds ) {
                                //添加通讯录 群友信息
                                String hashKey = ChatTarget.makeHashKey(0, acctIndex);
                                dataMap.putLast(hashKey, createViewData(hashKey));
                            }
                            notifyDataChanged(String.valueOf(2));
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        activity.registerHandler(11 , new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                ProcessPacket packet = ProcessPacket.fromBundle(msg.getData());
                switch( packet.getSubCMD() ) {
                    // Rebuilds one company's department tree. All departments are stored first,
                    // and only then merged, because merging looks up child departments in the
                    // stored map; finally navigation returns to the root and tag 3 is sent.
                    case 40:{
                        int companyId = packet.getValue44(0);

                        CompanyData companyContactData = companyDataMap.get(companyId);
                        if(companyContactData == null) {
                            AppLogger.logError( "selectMember" , "SelectMemberFG SUB_GET_COMPANY_CONTACT_DEPART_FOR_SELECT  companyContactData is null, " + companyId);
                        } else {
                            //清除已有数据
                            companyContactData.clearDeparts();
                            companyContactData.setDataLoaded(true);

                            // The signed-in user's account index, or -1 without user data, so no
                            // contact matches and every member key uses type 0.
                            int acctIndex = activity.getMainApp().getUserViewData() == null ? -1 : activity.getMainApp().getUserViewData().getIndex();
                            for (int i = 0; i < packet.getCount16(); i++) {
                                int departNumber = packet.getValue56(i);
                                int[] departGroupIds = packet.getValues54(i);
                                DepartData departData = new DepartData(departNumber, companyId);
                                for (int groupId : departGroupIds) {
                                    String groupHashKey = ChatTarget.makeHashKey(3, groupId);
                                    departData.coGroupMembers.putLast(groupHashKey, (GroupNodeViewData) createViewData(groupHashKey));
                                }
                                int[] contactAcctIds = packet.getLetterIds(i);
                                if (contactAcctIds != null) {
                                    for (int contactAcctId : contactAcctIds) {
                                        // The user's own entry gets a type-99 key, the same form
                                        // the sub-command 35 handler builds for self, so both
                                        // paths reach one cached object.
                                        String hashKey = ChatTarget.makeHashKey((contactAcctId == acctIndex ? 99 : 0), contactAcctId);
                                        departData.memberList.putLast(hashKey, (MemberJsonViewData) createViewData(hashKey));
                                    }
                                }
                                // Stored under a type-3 key so that parents' coGroupMembers keys,
                                // also type 3, find this department during the merge.
                                companyContactData.departs.putLast( ChatTarget.makeHashKey(3, departNumber) , departData );
                            }

                            //合并部门
                            for( DepartData departData : companyContactData.departs.values() ) {
                                departData.mergeSubDeparts();
                            }

                            companyContactData.goBack();

                            notifyDataChanged(String.valueOf(3));
                        }
                    }
                    break;
                    case 35: {
                        AppLogger.logFatal( "selectMember" , "SelectMemberFG(onBackGroundMsg) : SUB_QUERY_USER_COMPANY_INFO" + selectConfig.getCompanyIdForSelect() + " , " + retryCount);
                        // Replies are ignored without a target company. In single select exactly
                        // one item is expected; in multi-select the reply is used only while
                        // confirmSelection has a query outstanding.
                        if( selectConfig.getCompanyIdForSelect() == -1 ) {
                            //未指定企业时不处理
                            return;
                        }

                        HashList<String , BaseViewData> shieldMap = null;
                        //当前用户账号ID(自己)
                        UserViewData userViewData = activity.getMainApp().getUserViewData();
                        // Used to rebuild each member's key with type 99 for the user and 0 for
                        // others, matching how the selected entries were keyed.
                        int currentUserAcctId = userViewData == null ? -1 : userViewData.getIndex();
                        int itemSize = packet.getValue42();
                        if( selectConfig.isSingleSelect() ) {
                            if( itemSize != 1 ) { return; }
                            int acctIndex = packet.getValue43(0);
                            //判断选择人是否在默认企业中
                            if( isInDefaultCompany(packet.getIds49(0)) ) {
                                // A fresh type-0 key is used for the confirmed member;
                                // clickOneItem sends no query for self, so this is never the
                                // user's own entry.
                                selectConfig.confirmSingle(createViewData(ChatTarget.makeHashKey(0, acctIndex)));
                            } else {
                                activity.showMessage(activity.getStringRes(R.string.shield_other_company_member_hint2));
                            }
                        } else {
                            if(itemSize < 1) { return; }
                            // Without an outstanding confirmSelection query (retryCount 0) the
                            // reply is ignored; otherwise the counter is reset so the next confirm
                            // can send again.
                            if( retryCount < 1 ) { return; }

                            retryCount = 0;

                            shieldMap = new HashList<>();
                            // Members no longer selected are logged and skipped; those inside the
                            // target company are skipped too, leaving only outside members to show
                            // in the dialog.
                            for( int i = 0; i < itemSize; i++ ) {
                                int acctIndex = packet.getValue43(i);
                                String hashKey = ChatTarget.makeHashKey((acctIndex == currentUserAcctId) ? 99 : 0, acctIndex);
                                BaseViewData viewData = selectedMembers.get(hashKey);
                                if( viewData == null ) {
                                    AppLogger.logError( "selectMember" , "SelectMemberFG(SUB_QUERY_USER_COMPANY_INFO) : selectingList is changed " );
                                    continue;
                                } else {
                                    AppLogger.logFatal("selectMember" , "SelectMemberFG(onBackGroundMsg) : " + i + " , "  + hashKey + " , " + packet.getValue44(i));
                                }
                                //判断选择人是否在默认企业中
                                if( isInDefaultCompany(packet.getIds49(i)) ) { continue;}

                                shieldMap.putLast(hashKey , viewData);
                            }

                            // The activity must be a BaseActivityWithSelection, otherwise this
                            // cast throws ClassCastException.
                            showShieldDialog( (BaseActivityWithSelection) activity, shieldMap );
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        activity.registerHandler(9 , new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Only sub-command 0 results of search type 6 with filter types 0, 1 or 2 are
                // used; toViewDataType maps them to lists 4, 1 and 6, and the reply replaces that
                // list and names each entry from the result.
                SearchPM searchPM = SearchPM.fromBundle(msg.getData());
                //检索结果反馈
                if(  searchPM.getSubCMD() == 0 && searchPM.getSearchType() == 6 ) {
                    int filterType = searchPM.getFilterType();
                    switch( searchPM.getFilterType() ) {
                        case 0:
                        case 1:
                        case 2: {
                            int selectId = toViewDataType(filterType);
                            HashList<String , BaseViewData> dataMap = getOrCreateTypeMap(selectId);
                            dataMap.clear();
                            int size = searchPM.getSize2();
                            AppLogger.logFatal( "selectMember" , "SelectMemberFG handleSearch  size=" + size + " filterType=" + filterType);
                            for( int i = 0 ; i < size ; i ++ ) {
                                String hashKey = searchPM.getObjHashKey(i);

                                BaseViewData viewData = getOrCreateViewData(hashKey);
                                viewData.setLabel(searchPM.getObjName(i));

                                dataMap.putLast(hashKey , viewData);
                            }
                            // The tag is the list type itself, with whether any result came back.
                            notifyDataChanged(String.valueOf(selectId) , size > 0);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        });

        activity.registerHandler(4 , new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                // Sub-command 12 rebuilds normal groups per company; 15, 20 and 11 rebuild the
                // co-group list.
                EnterpriseGroupProcess spMessage = EnterpriseGroupProcess.fromBundle(msg.getData());
                switch ( spMessage.getSubCMD() ) {
                    case 12: {
                        normalGroupMap.clear();

                        int norGroupSpSize = spMessage.getNorGroupSpSize();
                        int groupIndex = 0;
                        // Group ids and names come in one flat sequence across companies, read
                        // with a running groupIndex. Example: company A with 2 groups reads
                        // entries 0 and 1, then company B with 3 reads entries 2 to 4.
                        for(int j = 0; j < norGroupSpSize ;j ++) {
                            int groupSize = spMessage.getSubGroupSize(j);
                            int companyId = spMessage.getEnterpriseId(j);
                            String companyTitle = spMessage.getEnterpriseName(j);

                            //创建企业组数据
                            String fileGroupHashKey = ChatTarget.makeHashKey(105, companyId);
                            // The cast holds because a type-105 key makes createViewData build a
                            // FileItemList.
                            FileItemList fileItemList = (FileItemList) createViewData(fileGroupHashKey);
                            //更新组名
                            fileItemList.setLabel(companyTitle);

                            for(  int i = 0; i < groupSize; i++) {
                                int groupId = spMessage.getGroupId(groupIndex);
                                String title = spMessage.getGroupName(groupIndex);
                                String groupHashKey = ChatTarget.makeHashKey(1, groupId);

                                MemberFreezeViewData freezeViewData = getOrCreateViewData(groupHashKey);
                                // The company id is stored as the entry's depth;
                                // updateNormalGroupItem uses it later to find the row to refresh.
                                freezeViewData.setDepth( companyId );
                                freezeViewData.setLabel(title);

                                fileItemList.addItem(groupId , freezeViewData);

                                groupIndex ++;
                            }//endfor

                            normalGroupMap.putLast(companyId , fileItemList);
                        }//endfor ---

                        // Sorted before tag 5 so the screen reads the final order.
                        sortNormalGroups(activity);
                        notifyDataChanged(String.valueOf(5));
                        AppLogger.logInfo("selectMember" , "SelectMemberFG SUB_REFRESH_NORMAL_GROUP spSize=" + norGroupSpSize);
                    }
                    break;
                    //获取公司的共同群列表数据
                    case 15:
                    case 20:
                    case 11: {
                        // Drops a full-list reply when the full list is no longer allowed, and a
                        // single-company reply when no target company is set; sub-command 11
                        // replies are always applied.
                        if( (spMessage.getSubCMD() == 15
                            && !selectConfig.isAbleSelectFullGroup())
                            || (spMessage.getSubCMD() == 20
                            && selectConfig.mCompanyIdForSelect == -1)){
                            return;
                        }

                        coGroupMap.clear();
                        // Only the member table in slot 0 is read; each row becomes a group node
                        // with its level, order, expand state and group id, in reply order.
                        SettingsTable[] memberList = spMessage.getMembers(0);
                        String groupHashKey;
                        for(SettingsTable freeInfo : memberList) {
                            groupHashKey = ChatTarget.makeHashKey(3 , freeInfo.getSetting1());
                            GroupNodeViewData groupNodeViewData = getOrCreateViewData(groupHashKey);
                            groupNodeViewData.setLevel(freeInfo.getSetting4());
                            groupNodeViewData.setOrder( freeInfo.getSetting5() );
                            groupNodeViewData.applyExpand(1);
                            groupNodeViewData.setGroupId( freeInfo.getSetting3() );

                            coGroupMap.putLast(groupHashKey, groupNodeViewData);
                        }

                        notifyDataChanged(String.valueOf(7));
                        AppLogger.logDebug("selectMember" , "SelectMemberListFG CoGroupSpPM  size=" + memberList.length);
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage infoMessage = ObjectInfoMessage.fromBundle(msg.getData());

                // Detail replies for a batch of keys. Keys missing from the cache are skipped;
                // each cached entry is filled according to its type, marked selected (meaning its
                // details are loaded, which select-all relies on), and its rows refreshed.
                int infoCount = infoMessage.getLevel();
                String hashKey;
                BaseViewData viewData;
                boolean needUpdateCompanyMember = false;
                boolean needRefreshState = false;

                for( int i = 0; i < infoCount; i++) {
                    hashKey = infoMessage.getText(i);

                    viewData = viewDataCache.get(hashKey);
                    if(viewData == null) { continue; }

                    // Tag 8 is sent once after the loop if any updated key is among the selected
                    // members.
                    needUpdateCompanyMember |= isSelected(hashKey);

                    switch ( infoMessage.getItemWidth(i) ) {
                        case 99:
                        case 0: { //用户信息
                            MemberJsonViewData kernelMember = (MemberJsonViewData) viewData;
                            kernelMember.setLabel(infoMessage.getTitle(i));
                            int sidBlock = infoMessage.getScore(i);
                            if( sidBlock == 2 && !selectConfig.mIsAbleAddStranger ) {
                                //屏蔽状态且不允许添加陌生人时，从最近列表中移除
                                HashList<String , BaseViewData> friendMap = getOrCreateTypeMap(1);
                                friendMap.remove(viewData.getKey());
                            }
                            kernelMember.setSubtitle(infoMessage.getUrl(i));
                            kernelMember.setMemo(infoMessage.getIconUrl(i));
                            kernelMember.setTitle(infoMessage.getImageUrl(i));
                            kernelMember.setDigitId(infoMessage.getNickname(i));

                            // When the primary flag is set, the member's name table is cleared and
                            // refilled from the reply.
                            if( infoMessage.getPrimaryFlag() ) {
                                int nameSize = infoMessage.getCapacity(i);
                                kernelMember.clearNames();
                                for( int j = 0 ;j < nameSize ;j ++) {
                                    kernelMember.putName(infoMessage.getSubValue(i, j) , infoMessage.getSubLabel(i, j));
                                }//endfor
                            }
                            kernelMember.setSelected(true);
                        }
                        break;
                        case 1: { //群友信息
                            MemberFreezeViewData groupMember = (MemberFreezeViewData) viewData;

                            groupMember.setLabel(infoMessage.getTitle(i));
                            groupMember.setLevel(infoMessage.getPriority(i));
                            groupMember.setEnabled(infoMessage.isChecked(i));
                            groupMember.setSelected(true);
                            groupMember.setDepth(infoMessage.getSlot(i));
                            groupMember.setStatus(infoMessage.getMode(i));

                            // Refreshes the entry's row using the depth just set from the reply.
                            updateNormalGroupItem(groupMember.getDepth(), groupMember.getIndex());
                        }
                        break;
                        case 3:{
                            GroupNodeViewData groupMember = (GroupNodeViewData) viewData;

                            groupMember.setLabel(infoMessage.getTitle(i));
                            groupMember.setGroupType(infoMessage.getPriority(i));
                            groupMember.setFrozen(infoMessage.isChecked(i));
                            groupMember.setParentId(infoMessage.getSlot(i));
                            groupMember.setSelected(true);
                        }
                        break;
                        case 105: { //标准群信息
                            // Standard-group info is looked up by the id in the height field;
                            // re-sorting and tag 5 happen only when the title actually differs.
                            int groupId = infoMessage.getHeight(i);

                            FileItemList memberList = normalGroupMap.get(groupId);
                            if( memberList != null ) {
                                if( !memberList.getLabel().equals(infoMessage.getTitle(i)) ) {
                                    memberList.setLabel(infoMessage.getTitle(i));
                                    sortNormalGroups(activity);
                                    notifyDataChanged(String.valueOf(5));
                                }
                                memberList.setSelected(true);
                            }
                        }
                        break;
                        case 2:{
                            viewData.setLabel(infoMessage.getTitle(i));
                            viewData.setSelected(true);
                        }
                        break;
                        default:
                            break;
                    }

                    // Every cached entry updated here sends its refresh tags, and any update
                    // triggers refreshSelectionState after the loop.
                    updateSelectionStatus(viewData);
                    needRefreshState = true;
                }//endfor

                if( needUpdateCompanyMember ) {
                    notifyDataChanged(String.valueOf(8));
                }

                if( needRefreshState ) {
                    refreshSelectionState();
                }
            }
            
        });
        
    }

    private DepartData getDepartData(int companyId , String hashKey)
    {
        // Looks up a department of a company in companyDataMap; used only by mergeDepart for child
        // departments.
        return companyDataMap.get(companyId).departs.get(hashKey);
    }

    @Override
    public void release()
    {
        // Clears the cache, selections, per-type lists, contact groups, department member lists
        // and company data, and drops the configuration, the current company and the select
        // listener; isAllSelected goes back to false.
        super.release();

        viewDataCache.clear();
        selectedMembers.clear();
        fixedMembers.clear();
        viewDataByType.clear();
        contactGroups.clear();
        departMembersByKey.clear();
        companyDataMap.clear();

        selectConfig = null;
        currentCompanyData = null;

        selectChangeListener = null;
        isAllSelected = false;
    }

    public boolean isAllSelectedFlag()
    {
        // Reflects only what setAllSelected stored.
        return isAllSelected;
    }

    public void setAllSelected(boolean allSelected)
    {
        // Stored only; no other logic in this class reads it.
        isAllSelected = allSelected;
    }

    private int toViewDataType( int type )
    {
        // Search filter types to list types: 0 gives 4, 1 gives 1, 2 gives 6, and any other value
        // falls back to 4, though the channel-9 handler passes only 0, 1 or 2.
        switch( type ) {
            case 0: {
                return 4;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 6;
            }
            default: {
                return 4;
            }
        }
    }

}
