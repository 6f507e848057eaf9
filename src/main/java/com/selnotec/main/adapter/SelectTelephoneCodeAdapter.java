/*
 * Groups countries by initial for an indexed ListView of telephone codes. updateIndex sorts the
 * given entries into 27 buckets, '#' and 'A' to 'Z', and orders each bucket with
 * FriendEntry.compareGbk on names. It then lays the buckets out in that order into items and
 * records in sectionIndex where each letter's section starts. A row shows a letter header only on
 * the first entry of its section, found by comparing the row position with getPositionForSection
 * of its initial. updateIndex must run before the list asks for a count, since items stays null
 * until then.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.other.NameIndexEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectTelephoneCodeAdapter extends BaseAdapter {

    private ArrayList<NameIndexEntry> items = null;
    /**
     * Maps a section code, a character held as an int, to the position in items where that section
     * starts; updateIndex fills it.
     */
    private HashList<Integer, Integer> sectionIndex = null;
    private LayoutInflater inflater;

    public SelectTelephoneCodeAdapter(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    public void release() {
        inflater = null;
        items = null;
        sectionIndex = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_telephone_code, null);
            holder = new CountryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    class CountryViewHolder {

        TextView countryNameView;
        TextView telCodeView;
        TextView catalogView;

        CountryViewHolder(View itemView) {
            this.countryNameView = itemView.findViewById(R.id.tv_country_name);
            this.telCodeView = itemView.findViewById(R.id.tv_tel_code);
            this.catalogView = itemView.findViewById(R.id.tv_catalog);
        }

        void bind(int position) {

            NameIndexEntry entry = items.get(position);
            int section = getSectionCode(position);
            // Shows the header only when this row is where its section starts; with sections '#'
            // at 0, 'A' at 2 and 'C' at 5, rows 0, 2 and 5 get headers.
            if (position == getPositionForSection(section)) {
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(String.valueOf(entry.getInitial()));
            } else {
                catalogView.setVisibility(View.GONE);
            }
            countryNameView.setText(entry.getName());
            telCodeView.setText(entry.getKey());
        }
    }

    public int getSectionCode(int index) {
        if (items != null) {
            NameIndexEntry entry = items.get(index);
            if (entry != null) {
                return entry.getInitial();
            }
        }
        // Without items or an entry, the row is treated as part of the '#' section.
        return '#';
    }

    public int getPositionForSection(int sectionCode) {
        // A recorded start wins. Otherwise '#' maps to 0, a letter from 'A' to 'Z' is found by a
        // linear scan for the first entry with that initial, and anything else yields -1, which no
        // row position equals.
        if (sectionIndex != null && sectionIndex.containsKey(sectionCode)) {
            return sectionIndex.get(sectionCode);
        }
        if ('#' == sectionCode) {
            return 0;
        } else if ('A' <= sectionCode && sectionCode <= 'Z') {
            AppLogger.logFatal("debugTest", "SelectTelephoneCodeAdapter(getPositionForSection) : cycle to search:" + (char) sectionCode);
            for (int i = 0; i < getCount(); ++i) {
                if (items.get(i).getInitial() == sectionCode) {
                    AppLogger.logFatal("debugTest", "SelectTelephoneCodeAdapter(getPositionForSection) : index:" + i);
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public ArrayList<Character> updateIndex(ArrayList<NameIndexEntry> data) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (sectionIndex == null) {
            sectionIndex = new HashList<>();
        } else {
            sectionIndex.clear();
            // On a rebuild, '#' is put back at 0 after clearing; the bucket loop below also
            // records it at 0.
            sectionIndex.putLast((int) '#', 0);
        }
        ArrayList<Character> chars = new ArrayList<>();
        if (data == null) {
            return chars;
        }
        // 桶
        final String szIndexString = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        UniqueList<LetterBucket> groupList = new UniqueList<>();
        // There are 27 buckets, one per character of szIndexString, so bucket i holds the letter
        // at index i.
        for (int i = 0; i <= 26; ++i) {
            LetterBucket bucket = new LetterBucket(szIndexString.charAt(i), i);
            groupList.add(bucket);
        }
        LetterBucket bucket;
        int i, c, initial;
        NameIndexEntry entry;
        int totalSize = data.size();
        for (i = 0; i < totalSize; ++i) {
            entry = data.get(i);
            initial = entry.getInitial();
            // Uppercase letters go to bucket initial - 'A' + 1, so 'C' goes to bucket 3; every
            // other initial, including lowercase letters and digits, goes to the '#' bucket at 0.
            if ('A' <= initial && initial <= 'Z') {
                c = initial - 'A';
                bucket = groupList.get(c + 1);
            } else {
                bucket = groupList.get(0);
            }
            bucket.add2(entry);
        }

        totalSize = 0;
        ArrayList<NameIndexEntry> entries;
        for (i = 0; i <= 26; ++i) {
            // 排序
            bucket = groupList.get(i);
            bucket.sort();
            c = 0;
            entries = bucket.entries;
            if (entries != null) {
                c = entries.size();
                if (c > 0) {
                    // Only non-empty buckets add their letter to the returned list and their
                    // entries to items.
                    chars.add(bucket.letter);
                    for (int j = 0; j < c; ++j) {
                        items.add(entries.get(j));
                    }
                }
            }
            initial = bucket.letter;
            // Every bucket, empty or not, records the count of entries before it, so an empty
            // letter points at the start of the next non-empty section. With 2 '#' entries, 3
            // under 'A' and 1 under 'C', '#' is 0, 'A' is 2, 'B' and 'C' are both 5, and 'D' is 6.
            sectionIndex.putLast(initial, totalSize);
            totalSize = totalSize + c;
        }

        return chars;
    }

    private class LetterBucket {

        ArrayList<NameIndexEntry> entries = null;
        char letter;
        int index;

        LetterBucket(char letter, int index) {
            this.letter = letter;
            this.index = index;
        }

        void add2(NameIndexEntry entry) {
            if (entries == null) {
                entries = new ArrayList<>();
            }
            entries.add(entry);
        }

        /**
         * Buckets that were never filled keep a null list and are skipped.
         */
        void sort() {
            if (entries == null) {
                return;
            }
            Collections.sort(entries, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareEntries((NameIndexEntry) lhs, (NameIndexEntry) rhs);
                }


                public int compareEntries(NameIndexEntry f1, NameIndexEntry f2) {
                    return FriendEntry.compareGbk(f1.getName(), f2.getName());
                }
            });
        }
    }

}
