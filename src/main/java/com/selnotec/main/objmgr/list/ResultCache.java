/*
 * Caches the current folder's files, split into buckets by a category derived from each file's
 * type, for an adapter that shows each bucket as a header row followed by its items. Replies from
 * the server enter through replaceAll (subcommand 17), applyUpdate (0) and removeFiles (18). Each
 * of these then calls rebuild, which makes sure buckets 0 and 1 exist, orders them and sorts the
 * items inside each. findOffset and locateFile turn bucket and item positions into flat row
 * positions that count one header row per bucket. Bucket.Index groups a bucket's file keys by item
 * state for counting and listing.
 */
package com.selnotec.main.objmgr.list;

import com.selnotec.main.adapter.netdisk.NetDiskAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.KeyComparator;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.viewData.FileItem;

/**
 * 当前目录下的子列表的缓存
 */
public class ResultCache {

    private NetdiskFileListManager owner = null;
    /**
     * Buckets keyed by category; after rebuild, category 0 comes first, then 1, then any other.
     */
    private HashList<Integer, Bucket> buckets = null;
    private NetDiskAdapter adapter = null;

    public ResultCache(NetdiskFileListManager owner) {
        this.owner = owner;
        buckets = new HashList<>();
    }

    public void setAdapter(NetDiskAdapter adapter) {
        this.adapter = adapter;
    }

    public void clear() {
        buckets.clear();
        adapter = null;
    }

    public int size() {
        return buckets.size();
    }

    public Bucket getBucket(int index) {
        return buckets.getAt(index);
    }

    public int[] findOffset(int kind) {
        // Returns {bucket position, first row of that bucket}, counting each earlier bucket as its
        // size plus one header row. With bucket 0 holding 3 items, kind 1 gives {1, 4}. A kind
        // that is missing gives -1 and the total row count.
        int[] offsets = new int[] { -1, 0 };
        for (int i = 0; i < buckets.size(); i++) {
            if (buckets.keyAt(i) == kind) {
                offsets[0] = i;
                break;
            }
            offsets[1] += buckets.getAt(i).size() + 1;
        }
        return offsets;
    }

    public int[] locateFile(String fileKey) {
        // Returns {bucket position, item position, flat row}. With bucket 0 holding 3 items and
        // the file at item 2 of bucket 1: row 1 after the first header, 4 after bucket 0, 5 after
        // the second header, 7 once the item position is added. Not found gives -1, -1 and the
        // total row count.
        int[] offsets = new int[] { -1, -1, 0 };
        for (int i = 0; i < buckets.size(); i++) {
            offsets[2]++;
            Bucket bucket = buckets.getAt(i);
            if (bucket.containsItem(fileKey)) {
                offsets[0] = i;
                offsets[1] = bucket.items.valueIndex(fileKey);
                offsets[2] += offsets[1];
                break;
            } else
                offsets[2] += buckets.getAt(i).size();
        }
        return offsets;
    }

    private Bucket bucketFor(int kind) {
        // A new bucket is appended; its place is fixed by the next rebuild.
        Bucket bucket = buckets.get(kind);
        if (bucket == null) {
            bucket = new Bucket(kind);
            buckets.putLast(kind, bucket);
        }
        return bucket;
    }

    private void rebuild() {
        // Buckets 0 and 1 are always created, even when empty, so the header rows counted by
        // findOffset and locateFile stay constant.
        int[] kinds = new int[] { 0, 1 };
        for (int kind : kinds) {
            if (!buckets.containsKey(kind)) {
                buckets.putLast(kind, new Bucket(kind));
            }
        }
        buckets.sortByKey(new KeyComparator<Integer>() {
            @Override
            public int compareKeys(Integer key1, Integer key2) {
                // Ranks 0, 1, then 2 for everything else, so any other kinds follow both fixed
                // buckets.
                return rankOf(key1) - rankOf(key2);
            }

            private int rankOf(int kind) {
                switch (kind) {
                    case 0:   return 0;
                    case 1:   return 1;
                    default:  return 2;
                }
            }
        });
        for (int i = 0; i < buckets.size(); i++) {
            buckets.getAt(i).sortItems();
        }
    }

    private boolean removeFile(String fileKey) {
        // Removes from the first bucket holding the key and reports whether anything was removed.
        for (int i = 0; i < buckets.size(); i++) {
            Bucket bucket = buckets.getAt(i);
            if (bucket.containsItem(fileKey)) {
                bucket.removeItem(fileKey);
                return true;
            }
        }
        return false;
    }

    /**
     * 用服务端返回的最新列表整体替换当前目录的缓存
     */
    public void replaceAll(MemberListPM memberListPM) {
        if (memberListPM == null)
            return;
        // Subcommand 17 is a full listing: every bucket is dropped and the cache is rebuilt from
        // the reply.
        if (memberListPM.getSubCMD() == 17) {
            buckets.clear();
            for (int i = 0; i < memberListPM.getCount(); i++) {
                String fileKey = memberListPM.getItemAt(i);
                int kind = categoryOf(memberListPM.getKindAt(i));
                // Files whose type has no category (-1) are left out of the cache.
                if (kind != -1) {
                    FileItem item = owner.onMemberDelete(fileKey);
                    item.fillFromResponse(i, memberListPM);
                    bucketFor(kind).addItem(item);
                }
            }
            rebuild();
            NetDiskAdapter localAdapter = adapter;
            if (localAdapter != null) {
                localAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 按返回的文件详情更新缓存
     */
    public void applyUpdate(MemberListPM memberListPM) {
        if (memberListPM == null)
            return;
        if (memberListPM.getSubCMD() == 0) {
            boolean isAltered = false;
            for (int i = 0; i < memberListPM.getCount(); i++) {
                String fileKey = memberListPM.getItemAt(i);
                int kind = categoryOf(memberListPM.getKindAt(i));
                // A file with no category, or with level 0 in the reply, is taken out of the
                // cache; only an actual removal counts as a change.
                if (kind == -1 || memberListPM.getLevelAt(i) == 0) {
                    if (removeFile(fileKey))
                        isAltered = true;
                } else {
                    FileItem item = owner.onMemberDelete(fileKey);
                    item.fillFromResponse(i, memberListPM);
                    // When the file is already in the right bucket, only its row and that group
                    // are refreshed through the adapter, and this alone does not trigger a full
                    // notification.
                    if (buckets.containsKey(kind) && buckets.get(kind).containsItem(fileKey)) {
                        NetDiskAdapter localAdapter = adapter;
                        if (localAdapter != null) {
                            localAdapter.refreshTaskByKey(fileKey);
                            localAdapter.refreshGroup(kind);
                        }
                    } else {
                        // A file that is new, or that moved to another category, is removed from
                        // any bucket first, so a key is never in two buckets.
                        removeFile(fileKey);
                        bucketFor(kind).addItem(item);
                        isAltered = true;
                    }
                }
            }
            // rebuild always runs, so items are re-sorted after detail changes, but a full adapter
            // notification is sent only when membership changed.
            rebuild();
            if (isAltered) {
                NetDiskAdapter localAdapter = adapter;
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void removeFiles(MemberListPM memberListPM) {
        if (memberListPM == null)
            return;
        // Subcommand 18 lists deleted keys; every bucket is checked for each key.
        if (memberListPM.getSubCMD() == 18) {
            boolean isAltered = false;
            for (int i = 0; i < memberListPM.getCount(); i++) {
                String fileKey = memberListPM.getItemAt(i);
                for (int j = 0; j < buckets.size(); j++) {
                    if (buckets.getAt(j).containsItem(fileKey)) {
                        buckets.getAt(j).removeItem(fileKey);
                        isAltered = true;
                    }
                }
            }
            rebuild();
            if (isAltered) {
                NetDiskAdapter localAdapter = adapter;
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 文件类型所属的桶, 不归类时返回 -1
     */
    public static int categoryOf(int fileType) {
        // Types 1, 3, 4, 5, 6, 7, 10 and 11 map to bucket 0, types 2 and 8 to bucket 1, and any
        // other type to -1, meaning not cached.
        switch (fileType) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
                return 0;
            case 2:
            case 8:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * 文件归类桶: 同一类别的文件保存在同一个桶中
     */

    public static class Bucket {

        private int kind = -1;
        /**
         * Items keyed by file key, in insertion order until sortItems runs; the key is unique, so
         * adding a key again does not create a second entry.
         */
        private HashList<String, FileItem> items = null;

        Bucket(int kind) {
            this.kind = kind;
            items = new HashList<>();
        }

        private void sortItems() {
            // Bucket 0 sorts by ascending priority and bucket 1 by descending priority, both
            // breaking ties by ascending count; buckets of other kinds keep insertion order.
            if (kind == 0) {
                items.sortByValue(new ObjectComparator<FileItem>() {
                    @Override
                    public int compare(FileItem item1, FileItem item2) {
                        int value = item1.getPriority() - item2.getPriority();
                        return value == 0 ? (item1.getCount() - item2.getCount()) : value;
                    }
                });
            } else if (kind == 1) {
                items.sortByValue(new ObjectComparator<FileItem>() {
                    @Override
                    public int compare(FileItem item1, FileItem item2) {
                        int value = item2.getPriority() - item1.getPriority();
                        return value == 0 ? (item1.getCount() - item2.getCount()) : value;
                    }
                });
            }
        }

        public int getKind() {
            return kind;
        }

        public int size() {
            return items.size();
        }

        public FileItem getItem(int index) {
            return items.getAt(index);
        }

        private void addItem(FileItem item) {
            items.putLast(item.getKey(), item);
        }

        private void removeItem(String fileKey) {
            items.remove(fileKey);
        }

        boolean containsItem(String fileKey) {
            return items.containsKey(fileKey);
        }

        // 状态为 1 或 5 的项数
        public int countMarked() {
            int counter = 0;
            for (int i = 0; i < items.size(); i++) {
                int state = items.getAt(i).getState();
                // Counts items whose state is 1 or 5.
                if (state == 1 || state == 5)
                    counter++;
            }
            return counter;
        }

        // getIndex() 为 2 的项数
        public int countFolders() {
            int counter = 0;
            for (int i = 0; i < items.size(); i++) {
                // Counts items whose getIndex() returns 2.
                if (items.getAt(i).getIndex() == 2)
                    counter++;
            }
            return counter;
        }

        /**
         * 索引 - 将具有相同状态的文件归类在一起, 不破坏原先的顺序
         */

        public Index index() {
            return new Index(this);
        }

        public static class Index {

            /**
             * Snapshot taken when the index is built: file keys grouped by item state, later
             * bucket changes are not reflected.
             */
            private HashList<Integer, UniqueList<String>> itemsByLevel = null;

            private Index(Bucket bucket) {
                itemsByLevel = new HashList<>();
                for (int i = 0; i < bucket.items.size(); i++) {
                    String fileKey = bucket.items.keyAt(i);
                    int state = bucket.items.getAt(i).getState();
                    // States appear in the order first met, and each state's keys keep the
                    // bucket's item order.
                    UniqueList<String> itemsAtLevel = itemsByLevel.get(state);
                    if (itemsAtLevel == null) {
                        itemsAtLevel = new UniqueList<>();
                        itemsByLevel.putLast(state, itemsAtLevel);
                    }
                    itemsAtLevel.add(fileKey);
                }
            }

            private int countAt(int level) {
                return itemsByLevel.containsKey(level)
                     ? itemsByLevel.get(level).size() : 0;
            }

            /**
             * Sums the counts of the given states; a state listed twice is counted twice, and a
             * missing state adds 0.
             */
            public int count(int ...levels) {
                if (levels == null)
                    return 0;
                int counter = 0;
                for (int level : levels) {
                    counter += countAt(level);
                }
                return counter;
            }

            public String[] namesFor(int ...levels) {
                if (levels == null)
                    return new String[0];
                // Names are concatenated in the order the states are given: states (5, 1) list
                // every state-5 key before every state-1 key. The array size comes from count, so
                // repeated states are repeated here too.
                String[] names = new String[count(levels)];
                int index = 0;
                for (int level : levels) {
                    UniqueList<String> fileKeys = itemsByLevel.get(level);
                    if (fileKeys != null) {
                        for (int i = 0; i < fileKeys.size(); i++) {
                            names[index++] = fileKeys.get(i);
                        }
                    }
                }
                return names;
            }
        }
    }

}
