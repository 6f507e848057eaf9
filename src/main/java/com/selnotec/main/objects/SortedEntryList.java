/*
 * A titled list with a priority that holds id-to-name entries in a lazily created HashList. It can
 * sort the entries by GBK name order through FriendEntry.compareGbk. A flag remembers whether the
 * list is already sorted, so repeated sortEntries calls skip the work until a new entry is added.
 */
package com.selnotec.main.objects;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;

public class SortedEntryList {

    private String title;
    private int priority = -1;

    /**
     * Stays null until the first addEntry, so getEntries can return null while entryCount returns
     * 0.
     */
    private HashList<Integer, String> entries = null;

    private boolean sorted = false;

    public SortedEntryList(String title, int priority) {
        this.title = title;
        this.priority = priority;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public void addEntry(int id, String name) {
        if (entries == null)
            entries = new HashList<>();

        // A repeated id is ignored, and the first name stored for it is kept.
        if (entries.containsKey(id))
            return;

        entries.putLast(id, name);
        // Any new entry marks the list unsorted, since putLast appends it at the end.
        sorted = false;
    }

    public HashList<Integer, String> getEntries() {
        return entries;
    }

    public int entryCount() {
        return entries == null ? 0 : entries.size();
    }

    public void sortEntries() {

        if (entries == null)
            return;

        // Sorting is skipped while the list is already sorted, and sortByValue orders the entries
        // by name, not by id.
        if (!sorted) {
            entries.sortByValue(new ObjectComparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    return FriendEntry.compareGbk(name1, name2);
                }
            });
            sorted = true;
        }
    }
}
