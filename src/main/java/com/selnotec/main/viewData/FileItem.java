/*
 * Holds one netdisk list entry keyed by its fid, plus the ordered fids of its children, which are
 * resolved to FileItem objects through the app's NetdiskFileListManager on each lookup rather than
 * stored. Paged MemberListPM responses drive it. applyPage with sub-command 1 updates the child
 * list, the paging flags and the view style. mergeChildren with sub-command 10 fills each child's
 * fields via fillFromResponse and inserts new fids in comparator order. Display helpers then
 * derive the icon, grid style and image check from the filled fields.
 */
package com.selnotec.main.viewData;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;

import java.util.Hashtable;

public class FileItem {

    private MainApp app = null;

    private String key = "-1";  // fid
    private long lastModified = 0;

    private String fileName = "";

    private int folderFlag = 0;

    private int kind = 0;

    private long    size = 0;
    private long totalSize = 0;

    /**
     * Both texts are formatted with two decimals by SizeUtils when the matching size is set; an
     * empty sizeText forces setSize to format even when the size is unchanged.
     */
    private String sizeText = "";
    private String totalSizeText = "";

    // path
    private String path = "";

    private int count = 0;
    private int state = 0;
    private int index = -1;

    private boolean checked  = false ;
    private int     progress = 0 ;
    private String  summary = "" ;
    /**
     * Ordered child fids. Null means no list has been built; a first page with sort key -1 and
     * zero items resets it to null, and every child accessor treats null as empty.
     */
    private UniqueList<String> children = null ;

    private int  priority = 0 ;
    private int order = 0 ;

    private boolean starred = false;
    private boolean     shared  = false;
    private String      owner   = "";

    private int typeCode = -1;

    /**
     * applyPage only ever sets 0 or 4 here; previousViewStyle keeps the last other style it saw,
     * such as a grid style from 1 to 3.
     */
    private int viewStyle         = 0 ;
    private int previousViewStyle = viewStyle;

    private boolean hasMore  = false;
    private boolean complete = false;

    /**
     * Only applyPage sets this, by ORing in an empty last page, so once true it stays true.
     */
    private boolean changed = false ;

    public  FileItem( MainApp app, String fid ) {
        this.app = app ;
        this.key = fid ;
        // lastModified and typeCode are derived once from the fid through TaskInfo's decoders; no
        // other method here changes them.
        this.lastModified = TaskInfo.decodeSize( key ) ;
        this.typeCode = TaskInfo.decodeKind( key ) ;
    }

    public String getKey() {
        return key;
    }
    public long getLastModified() { return lastModified ; }

    /**
     * Company (PDL) entries carry the company node's kind, -3, in their fid.
     */
    public boolean isPdl() { return typeCode == -3 ; }

    public String getFileName() {
        return fileName;
    }

    public int getFolderFlag() {
        return folderFlag;
    }
    public  String getSizeText() { return sizeText ; }

    public  int getCount() { return count ; }
    public  int getState() { return state ; }

    public  int getKind() { return kind; }

    public  String getTotalSizeText() { return totalSizeText ; }

    public  String getPath() { return path ; }

    public  int getIndex() { return index ; }

    public  int getProgress() { return progress ; }
    public  String getSummary() { return summary ; }

    public  boolean isChecked() { return checked ; }

    public  int getPriority() { return priority ; }

    public  int getOrder() { return order ; }

    public  boolean isStarred() { return starred ; }
    public  boolean isShared() { return shared ; }
    public  String getOwner() { return owner ; }

    /**
     * Outside states 2 and 8, both checked queries return false, so an item in any other state
     * counts as neither checked nor unchecked.
     */
    public  boolean isCheckedInMode() {
        if ((state == 2) || (state == 8)) {
            return checked ;
        }
        return false ;
    }
    public  boolean isUncheckedInMode() {
        if ((state == 2) || (state == 8)) {
            return !checked ;
        }
        return false ;
    }

    /**
     * Returns whether state is 8; with enabled set, a state-8 item reports true only when it is
     * not checked. Example: state 8 and checked gives false with enabled true, but true with
     * enabled false.
     */
    public  boolean isStateEightFlag( boolean enabled ) {
        boolean value = (state == 8) ;
        if (value && enabled) return ! checked ;
        return value ;
    }

    /**
     * Same rule as isStateEightFlag, applied to state 2.
     */
    public  boolean isStateTwoFlag( boolean enabled ) {
        boolean value = (state == 2 ) ;
        if (value && enabled) return ! checked ;
        return value ;
    }

    public  void applyPage( MemberListPM page ) {

        if (page == null) return ;

        // Only list pages with sub-command 1 are applied; other pages leave the item untouched.
        if (page.getSubCMD() == 1) {

            boolean isEmpty = (page.getPageSize() == 0) ;
            if (page.isLastPage()) {

                changed = changed || isEmpty ;

                // The style is chosen on the last page before this page's items are added below,
                // so getChildCount still reflects children held from before. An empty page or
                // existing children give style 0, otherwise 4; any style other than 0 or 4 is
                // first saved in previousViewStyle.
                if ((viewStyle != 4) &&
                        (viewStyle != 0) ) { previousViewStyle = viewStyle ; }
                viewStyle = ((isEmpty) || (getChildCount() > 0)) ?
                        0 : 4;
            }

            if (isEmpty) {
                // A first page under sort key -1 starts a fresh listing, so earlier children are
                // dropped.
                if (page.isFirstPage() && "-1".equals(page.getSortKey())) {
                    if (children != null) children.clear() ;
                }

                int count = page.getCount();

                if (page.isLastPage()) {
                    // Earlier pages are counted as 1000 entries each. Example: 3 pages with 200 on
                    // the last gives 2*1000+200 = 2200 loaded, so a total of 2500 leaves hasMore
                    // true.
                    hasMore  = (page.getPageCount() - 1) * 1000 + page.getCount() < page.getTotal() ;
                    // complete is true when the page has no items or when its last item's rank is
                    // 0.
                    complete = (count <= 0) || (page.getRankAt(count - 1) == 0);
                }
                // An empty fresh listing leaves children null, so getChildCount reports 0.
                if (page.isFirstPage() && "-1".equals(page.getSortKey())
                        && (count == 0)) {
                    children = null;
                    return;
                }
                if (children == null) {
                    children = new UniqueList<String>()  ;
                }

                // Items are appended in page order after any children kept from earlier pages.
                for (int index = 0 ; index < count ; ++ index) {

                    children.add( page.getItemAt( index ) ) ;
                }
            }
        }
    }

    /**
     * Each name is the key of the item resolved by getChild, so every stored fid must resolve
     * through the manager.
     */
    public String[] getChildNames() {

        String[] names = new String[ getChildCount() ] ;
        for (int index = 0 ; index < names.length ; ++ index) {
            names[ index ] = getChild( index ).getKey() ;
        }
        return names ;
    }

    public int  getChildCount() {
        return (children == null) ? 0 : children.size() ;
    }

    /**
     * Index must lie within getChildCount. Returns whatever the netdisk manager's onMemberDelete
     * gives for the stored fid, or null when there is no list or the stored fid is null.
     */
    public FileItem getChild(int index) {

        if (children == null) {
            return null;
        }
        String   fid = children.get( index ) ;
        if (fid == null) {
            return null;
        }

        return app.getNetdiskManager()
                .onMemberDelete( fid ) ;
    }

    /**
     * Linear scan using equals; returns -1 when the fid is absent or when no list exists.
     */
    public int  indexOfChild( String fid ) {

        if (children == null) return -1 ;
        for (int index = 0 ; index < children.size() ; ++ index) {

            if (children.get( index ).equals( fid )) return index ;
        }
        return  -1 ;
    }

    public  boolean containsChild( String fid ) {
        if (children == null) return false ;
        return children.contains( fid ) ;
    }

    public  void removeChild( String fid ) {
        if (children == null) return ;
        children.remove( fid ) ;
    }

    /**
     * Handles sub-command 10 responses. Each listed item is obtained from the manager and
     * refreshed from its response row. A new fid is inserted before the first existing child that
     * the comparator ranks at or after it, otherwise appended. Fids already present keep their
     * position.
     */
    public void mergeChildren(MemberListPM mNetTreeNodePM) {

        if (mNetTreeNodePM==null) return ;
        if (mNetTreeNodePM.getSubCMD()!= 10)    return ;

        if (children == null) {
            children = new UniqueList<>();
        }

        NetdiskFileListManager manager = app.getNetdiskManager() ;

        merge:
        for (int i=0;i<mNetTreeNodePM.getCount();++i) {

            String key = mNetTreeNodePM.getItemAt( i ) ;
            // Each item is refreshed even when its fid is already a child.
            FileItem child = manager.onMemberDelete( key ) ;
            child.fillFromResponse( i , mNetTreeNodePM ) ;
            if (! children.contains(key) ) {

                // 插入到合适的位置
                for (int j = 0 ; j < children.size() ; ++ j) {
                    FileItem other = manager.findNode( children.get( j ) ) ;
                    // A new key goes before the first existing child that TaskInfo.TaskComparator
                    // ranks at or after it.
                    if (TaskInfo.TaskComparator.compare( child , other ) <= 0) {
                        children.insert(j,key) ;
                        // Jumping to the next response item skips the append below. Example: with
                        // children [A, B] and a new C ranked after A but at or before B, C goes to
                        // position 1, giving [A, C, B].
                        continue merge ;
                    }
                }
                // Reached when the list is empty or every existing child ranks before the new one.
                children.add( key ) ;
            }
        }
    }

    public boolean isChanged() { return changed ; }

    public boolean isComplete() { return complete ; }

    public boolean hasMore() { return hasMore ; }

    public void setViewStyle(int value) { viewStyle = value ; }

    public int getViewStyle() { return viewStyle ; }

    public int getPreviousViewStyle() { return previousViewStyle ; }

    /**
     * Copies one response row into the fields, each through its setter, so empty names, summaries
     * and paths become "" and progress is clamped. The column-to-field pairing is fixed here, for
     * example the folder flag comes from getRankAt and the state from getKindAt; owner is stored
     * as given.
     */
    public  void  fillFromResponse(int index , MemberListPM page) {
        setFileName( page.getNameAt( index ) ) ;
        setFolderFlag( page.getRankAt( index ) ) ;
        setCount( page.getFlagAt( index ) ) ;

        setState( page.getKindAt( index ) ) ;

        setSize( page.getTokenAt( index ) ) ;
        setTotalSize( page.getDateAt( index ) ) ;
        setProgress( page.getStateAt( index ) ) ;
        setSummary( page.getUrlAt( index ) ) ;
        setKind( page.getOrderAt( index ) ) ;

        setPath( page.getLabelAt( index ) ) ;
        setIndex( page.getCountAt( index ) ) ;
        setChecked( page.isEnabledAt( index ) ) ;

        setPriority( page.getLevelAt( index ) ) ;
        setOrder( page.getTypeAt( index ) ) ;

        setStarred( page.isVisibleAt( index ) ) ;
        setShared( page.isCheckedAt( index ) ) ;
        setOwner( page.getDetailAt( index ) ) ;
    }

    private void setFileName(String name) { this.fileName = TextUtils.isEmpty( name ) ? "" : name ; }
    private void setFolderFlag(int flag) { this.folderFlag = flag ; }
    private void setCount(int value) { this.count = value ; }

    private void setState(int value) { this.state = value ; }
    private void setKind(int value) {this.kind  = value ; }

    private void setSize( long size ) {
        // Skips reformatting when the size is unchanged and text already exists; the initial empty
        // text makes the first call format even a size of 0.
        if ((this.size == size && (!TextUtils.isEmpty( sizeText )))) return ;
        this.size = size ;
        sizeText = SizeUtils.formatSize(size, "0.00") ;
    }

    private void setTotalSize(long size) {
        this.totalSize = size ;
        totalSizeText = SizeUtils.formatSize(size, "0.00") ;
    }

    private void setPath(String path) { this.path = (path==null) ? "" : path ; }

    private void setIndex(int value) { this.index = value ; }

    private void setChecked(boolean checked) { this.checked = checked ; }

    private void setProgress(int progress) {
        // Clamps to the range 0..100; for example 150 becomes 100 and -5 becomes 0.
        if (progress < 0 ) { progress = 0 ; }
        if (progress > 100) { progress = 100 ; }
        this.progress = progress ;
    }

    private void setSummary(String summary) {
        this.summary = TextUtils.isEmpty( summary ) ? "" : summary ;
    }

    private void setPriority(int priority) { this.priority = priority ; }
    private void setOrder(int order) { this.order = order ; }

    private void setStarred(boolean starred) { this.starred = starred ; }
    private void setShared(boolean shared) { this.shared = shared ; }

    private void setOwner(String owner) { this.owner = owner ; }

    /**
     * Built lazily by initIconMap and shared by all items; keys are lowercased extensions with a
     * leading dot.
     */
    private static Hashtable<String,Integer> iconByExtension = null ;
    private static void initIconMap() {
        if (iconByExtension != null) return ;
        iconByExtension = new Hashtable<>() ;
        // The first string of each row is parsed as the int id for every extension after it in
        // that row.
        String[][] arrays = {
                { "2131231257" , ".apk" } ,
                { "2131231258" , ".torrent" } ,
                { "2131231259" , ".doc",".docx",".wps" } ,
                { "2131231261" , ".html" ,".htm" } ,
                { "2131231262" , ".jpg",".png",".jpeg",".bmp",".gif",".tiff",".tif",".png" } ,
                { "2131231263" , ".mp3" , ".amr" , ".ape" ,".flac",".wav",".aac",".wma",".m4a" } ,
                { "2131231264" , ".pdf" } ,
                { "2131231265" , ".ppt",".pptx",".dps" } ,
                { "2131231266" , ".txt" } ,
                { "2131231268" , ".vcf" } ,
                { "2131231269" , ".mp4",".mkv",".avi",".wmv",".mpg",".flv",
                        ".rmvb",".mpeg",".mov",".rm",".3gp" } ,
                { "2131231270" , ".vsd" } ,
                { "2131231271" , ".xls",".xlsx",".et" } ,
                { "2131231272" , ".zip",".rar",".7z" } ,
        } ;

        for (int index = 0 ; index < arrays.length ; ++ index) {
            int id = Integer.parseInt( arrays[index][0] );
            for (int segIndex = 1 ; segIndex < arrays[index].length ; ++ segIndex) {
                iconByExtension.put( arrays[index][segIndex] , id ) ;
            }
        }
    }
    /**
     * Returns the id for the name's lowercased extension, falling back to icon_small_unknow for an
     * empty name or an extension not in the map.
     */
    private static int lookupIcon(String fileName) {

        initIconMap();
        Integer value = R.drawable.icon_small_unknow ;
        if (! TextUtils.isEmpty( fileName )) {
            String[] segs = FileUtils2.splitExtension( fileName ) ;
            String ext = segs[ 1 ].toLowerCase() ;
            value = iconByExtension.get( ext ) ;
            if (value == null) value = R.drawable.icon_small_unknow ;
        }
        return value ;
    }

    /**
     * Checks run in order: fixed special keys with their own drawables, then any other key
     * TaskInfo treats as special, then a non-zero folder flag, then the file extension.
     */
    public  int getIconResId(){
        // special code
        if ("-2&-200&0".equals(key)) {
            return R.drawable.ico_netdisk;
        }
        if ("-2&-201&0".equals(key)) {
            return R.drawable.ico_im_savelist;
        }
        if ("-2&-203&0".equals(key)) {
            return R.drawable.ico_share;
        }
        if ("-2&-202&0".equals(key)) {
            return R.drawable.ico_offline_filelist;
        }
        if ("-2&-204&0".equals(key)) {
            return R.drawable.ico_favorite;
        }
        if (TaskInfo.isSpecialCode(key)) {
            return R.drawable.msg_hint_transparent;
        }
        // folder
        if (folderFlag!=0){
            return R.drawable.icon_small_folder;
        }
        // file
        return lookupIcon(fileName);
    }

    /**
     * applyPage only sets 0 or 4, so a grid style can only come from setViewStyle.
     */
    public boolean isGridStyle() {
        return (viewStyle == 1 ||
                viewStyle == 2 ||
                viewStyle == 3) ;
    }

    /**
     * Case-insensitive suffix test over five extensions; fileName is never null because both its
     * default and its setter use "".
     */
    public boolean isImageFile() {
        String[] values = { ".jpg", ".png", ".jpeg", ".bmp", ".gif" } ;
        boolean valid = false ;
        for (int index = 0 ; index < values.length ; ++ index) {
            if (fileName.toLowerCase().endsWith(values[index])) {
                valid = true ;
                break ;
            }
        }
        return  valid ;
    }
}
