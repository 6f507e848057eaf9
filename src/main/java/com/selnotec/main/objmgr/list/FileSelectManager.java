/*
 * Keeps the data behind a file picker. It lists one directory into an ordered map of file entries
 * and sorts them, directories first, by modification time or by name. It also tracks which entries
 * the user has selected. Entries come from a path-keyed cache, so the object shown in the list and
 * the object in the selection are the same one, and its selected flag shows in both. After a
 * listing or a selection change the adapter, if one is set, is told to redraw. sendPaths turns the
 * selection into a task for the activity.
 */
package com.selnotec.main.objmgr.list;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.webdisk.FileSelectAdapter;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.FetchFileUrlRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件选择器数据管理类
 */
public class FileSelectManager extends ListenerHolder {
    // 文件列表项缓存，用于提高性能
    private HashList<String, FileEntry> entryCache = null;

    // 用于存放从文件目录中获取到的文件列表项
    private HashList<String,FileEntry> sortedEntries = null;

    //用于放进过选中的item
    private HashList<String,FileEntry> entries=null;

    // 文件列表项的适配器
    private FileSelectAdapter adapter = null;
    // 文件列表项排序方式，2 为按修改时间排序
    private int sortMode = 2;

    public FileSelectManager() {

        entryCache = new HashList<>();
        sortedEntries = new HashList<>();
        entries = new HashList<>();
    }

    public void setAdapter(FileSelectAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Any value other than 2 sorts by name. The new mode takes effect at the next listing, since
     * nothing re-sorts the current one here.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }
    //获得文件对象字表项对象，不是文件对象，是文件列表项对象
    private FileEntry getOrCreateEntry(String filePath) {
        // Looks the path up in the cache and creates a fresh entry on a miss. putFirst runs for
        // hits as well as misses, so every request stores the entry through putFirst again.
        FileEntry fileEntry = entryCache.get(filePath);
        if(fileEntry == null) {
            fileEntry = new FileEntry(filePath);
        }
        entryCache.putFirst(filePath, fileEntry);

        return fileEntry;
    }
    //刷新文件列表项
    public void onMemberDelete(String filePath) {
        // The previous listing is cleared before any check. A null, empty, missing or
        // non-directory path therefore leaves the list empty without notifying the adapter.
        sortedEntries.clear();
        AppLogger.logDebug("FileSelectFG, filepath="+filePath);
        if((filePath == null) || (filePath.equals(""))) {
            return;
        }

        File directory = new File(filePath);
        if (!directory.exists() || directory.isFile()) {
            return;
        }
        //文件名称列表
        String[] fileNames = FileUtil.listFileNames(filePath);
        if (fileNames == null) {
            return;
        }

//遍历文件名称列表
        for (int i = 0; i < fileNames.length; ++i) {
            File file = new File(directory, fileNames[i]);//文件
            String fileAbsPath = file.getAbsolutePath();//文件绝对路径
//创建一个文件列表项
            FileEntry fileEntry = getOrCreateEntry(fileAbsPath);//文件列表项对象
// 刷新文件列表项的信息
            if(!fileEntry.isStatLoaded()) {
                // Only entries not yet loaded read the disk. A file changed after its first
                // listing keeps its old size, time and name in later listings.
                fileEntry.refreshStat();
            }
//插入一个文件列表项
            sortedEntries.putLast(fileAbsPath, fileEntry);
        }
//最后刷新显示
        sortEntries();
        // Sorting happens before the adapter is told, so the redraw sees the final order.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }
//获取路径
    public ArrayList<String>getPaths(){
        // The paths come out in the selection's own order, not in listing order.
        ArrayList<String>list = new ArrayList<>();
        for(FileEntry fileEntry:entries.values()){
            list.add(fileEntry.getPath());
        }
        return list;
    }
//对文件列表项进行排序
    private void sortEntries() {
        if((sortedEntries == null) || (sortedEntries.size() == 0)) {
            return;
        }

        // Directories take sign -1 and files take +1, which puts directories ahead of files in
        // both comparators.
        final int[] sign = {1, -1};
        if(sortMode == 2) {
            // 按文件或目录的修改时间排序
            sortedEntries.sortByValue(new ObjectComparator<FileEntry>() {
                @Override
                public int compare(FileEntry obj1, FileEntry obj2) {
                    // The year offset is in milliseconds and outweighs any difference between
                    // second-based times that fit in an int. Kind therefore decides first, and
                    // then the newer entry comes first. Example: a directory at 100 s against a
                    // file at 200 s gives v = -2*31536000000 + 100, so -1. Two files at 100 s and
                    // 200 s give v = 100, so 1.
                    long v = sign[obj1.isDirectory() ? 1 : 0]
                            * (365L * 24L * 3600L * 1000L)
                            + obj2.getModifiedTime()
                            - (sign[obj2.isDirectory() ? 1 : 0]
                            * (365L * 24L * 3600L * 1000L)
                            + obj1.getModifiedTime());
                    if(v == 0) {
                        return 0;
                    }
                    else if(v < 0) {
                        return -1;
                    }

                    return 1;
                }
            });
        }
        else {
            // 按文件或目录的名称排序
            sortedEntries.sortByValue(new ObjectComparator<FileEntry>() {
                @Override
                public int compare(FileEntry obj1, FileEntry obj2) {
                    // A directory against a file gives -1 - 1 = -2, and a file against a directory
                    // gives 2. Only equal kinds fall through to a case-insensitive name
                    // comparison.
                    int v = sign[obj1.isDirectory() ? 1 : 0]
                            - sign[obj2.isDirectory() ? 1 : 0];

                    if (v == 0) {
                        v = obj1.getName().toLowerCase().compareTo(obj2.getName().toLowerCase());
                    }

                    return v;
                }
            });
        }
    }
//adapter刷新item
    public void select(String path){
        // Through the shared cache, selecting a path that is on screen flags the very entry the
        // adapter is showing. A path never listed gets a new entry with no stat data and size 0.
        FileEntry fileEntry = getOrCreateEntry(path);

        fileEntry.setSelected(true);
        entries.putFirst(path,fileEntry);
        if(adapter!=null){
            adapter.refreshItem(fileEntry);
        }
    }
//adapter刷新item
    public void deselect(String fileName){
        // The key must be the same path string that was passed to select. A path that is not
        // selected leaves everything unchanged.
        FileEntry fileEntry = entries.remove(fileName);
        if(fileEntry!=null){
            fileEntry.setSelected(false);
            if(adapter!=null){
                adapter.refreshItem(fileEntry);
            }
        }
    }
    //文件列表项
    public HashList<String, FileEntry> getSortedEntries() {
        return sortedEntries;
    }
    //选中项个数
    public int getCount(){
        return entries.size();
    }
    //总字节数
    public long getTotalSize(){
        // Sums the sizes of the selected entries. An entry created by select without a listing
        // counts as 0, because its stat data was never read.
        long t=0;
        for(int i=0;i<entries.size();i++){
            FileEntry entry = entries.getAt(i);
            t += entry.getSize();
        }
        return t;
    }
//获得选中的item的集合
    public HashList<String,FileEntry>getEntries(){
        return entries;
    }
    //发送选中的文件路径
    public void sendPaths(BaseActivity activity){
        // An empty selection sends nothing.
        if(entries==null||entries.size()==0){
            return;
        }
        String paths[] = new String[entries.size()];
        for(int i=0;i<entries.size();i++){
            FileEntry entry = entries.getAt(i);
            paths[i]=entry.getPath();
        }
        // The request is built with type 4, carries the selected paths in selection order and the
        // session key as its user id, and is queued on the activity.
        FetchFileUrlRequest request = FetchFileUrlRequest.create(4);
        request.setPaths(paths);
        request.setUserId(activity.getMainApp().getChatMessageManager().getSessionKey());
        activity.addTask(request);
    }


    @Override
    public void release() {
        super.release();
        // The cache is cleared too, so entries created afterwards do not carry any earlier
        // selected flag or stat data.
        entryCache.clear();
        sortedEntries.clear();
        entries.clear();
    }
//清除选中状态
    public void clearSelection(){
        // Only the flags and the map are reset. The adapter is not notified here, so the caller
        // must redraw.
        for (FileEntry fileEntry : entries.values()) {
            fileEntry.setSelected(false);

        }
        entries.clear();
    }


    // 网络硬盘文件列表项信息
    public static class FileEntry {
        private String path = "";
        private String name = "";
        private long size = 0;
        /**
         * Size and time texts are built lazily on first read, and their setters reset them so they
         * are rebuilt from the new value.
         */
        private String sizeText = null;
        /**
         * -1 marks the type as not yet worked out. getType fills it from the name once, and
         * setName does not reset it.
         */
        private int type = -1;
        private boolean directory = false;
        private boolean media = false;
        /**
         * Seconds since the epoch, as refreshStat stores it.
         */
        private int modifiedTime = 0;
        private String timeText = null;
        private boolean statLoaded = false;
        private boolean selected = false;

        public FileEntry(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        void setDirectory(boolean directory) {
            this.directory = directory;
        }

        public boolean isDirectory() {
            return directory;
        }

        public boolean isMedia() {
            return media;
        }

        void setName(String name) {
            this.name = name;
            // The media flag is recomputed from every new name.
            media = (WebFileParser.iconType(this.name) == 2);
        }

        public String getName() {
            return this.name;
        }

        public int getType() {
            if(type == -1) {
                type = WebFileParser.iconForName(name);
            }
            return type;
        }

        void setSize(long size) {
            this.size = size;
            this.sizeText = null;
        }

        public long getSize() {
            return this.size;
        }

        public String getSizeText() {
            if(sizeText == null) {
                sizeText = SizeUtils.formatSize(size);
            }
            return sizeText;
        }

        void setModifiedTime(int modifiedTime) {
            this.modifiedTime = modifiedTime;
            this.timeText = null;
        }

        public int getModifiedTime() {
            return modifiedTime;
        }

        public String getTimeText() {
            if(timeText == null) {
                timeText = TimeUtil.formatSeconds(modifiedTime, "yyyy-MM-dd HH:mm");
            }
            return timeText;
        }

        void setStatLoaded(boolean statLoaded) {
            this.statLoaded = statLoaded;
        }

        public boolean isStatLoaded() {
            return statLoaded;
        }

        public void refreshStat() {
            // The entry is marked loaded before the checks. An empty or missing path is then never
            // retried by a later listing and keeps its defaults.
            setStatLoaded(true);
            if((path == null) || (path.equals(""))) {
                return;
            }

            File file = new File(path);
            if(!file.exists()) {
                return;
            }

            setDirectory(file.isDirectory());
            String name = file.getName();
            // A trailing slash marks directory names, and the name sort compares it as part of the
            // name.
            setName(isDirectory() ? name+"/" : name);
            if(isDirectory()) {
                setSize(0);
            }
            else {
                setSize(file.length());
            }

            // Milliseconds are cut to whole seconds and narrowed to int.
            setModifiedTime((int)(file.lastModified() / 1000));
        }

        public void setSelected(boolean selected){
            this.selected=selected;
        }
        public boolean isSelected(){
            return selected;
        }
    }

}
