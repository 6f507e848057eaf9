/*
 * Lists the sorted file entries of a FileSelectManager, taken once at construction. attach must be
 * called before rows are built or refreshed, because it supplies the LayoutInflater and the
 * FileSelectView whose ListView refreshItem reads. Each row's FileSelectViewHolder loads the
 * entry's file stats if needed and fills the icon, name, size and time. The select box appears
 * only when updateSelectableMode has enabled selection and the entry is not a directory.
 */
package com.selnotec.main.adapter.webdisk;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.webdisk.FileSelectActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.FileSelectManager;
import com.selnotec.main.view.webdisk.FileSelectView;

public class FileSelectAdapter extends BaseAdapter {
    private FileSelectView fileSelectView = null;
    private LayoutInflater inflater = null;
    /**
     * Filled once in the constructor from getSortedEntries and never reassigned.
     */
    private HashList<String, FileSelectManager.FileEntry> items = null;
    private boolean selectable = false;

    public FileSelectAdapter(FileSelectManager data) {
        setDataSource(data);
    }

    /**
     * Until this runs, inflater and fileSelectView are null, so getView and refreshItem would
     * fail.
     */
    public void attach(FileSelectActivity activity, FileSelectView fileSelectView) {
        this.fileSelectView = fileSelectView;
        this.inflater = activity.getLayoutInflater();
    }

    private void setDataSource(FileSelectManager data) {
        items = data.getSortedEntries();
    }


    /**
     * Modes 0 and 2 to 7 turn selection on, and every other mode turns it off; for example, mode 1
     * hides the select box on every file row. Rows pick up the change only when they are bound
     * again.
     */
    public void updateSelectableMode(int mode) {
        selectable = 2 == mode
                || mode == 0
                || 3 == mode
                || 4 == mode
                || 5 == mode
                || 6 == mode
                || 7 == mode;
    }

    // 更新列表中的其中一项
    public void refreshItem(FileSelectManager.FileEntry item) {
        if (items == null || fileSelectView.getListView() == null)
            return;

        // indexOfValue finds where the entry sits in the sorted list, and -1 means it is not
        // listed.
        int index = items.indexOfValue(item);
        if (index == -1)
            return;

        int firstVis = fileSelectView.getListView().getFirstVisiblePosition();
        // ListView children exist only for rows on screen and are numbered from the first visible
        // row; for example, index 12 with firstVis 10 gives child 2.
        int offset = index - firstVis;

        AppLogger.logDebug("FileSelectView页面刷新单个item, index=" + index + ", firstVis=" + firstVis + ", offset=" + offset);
        // 不在屏幕上的项没有对应的子视图
        View child = fileSelectView.getListView().getChildAt(offset);
        if (child == null)
            return;
        // The tag is the holder that getView stored, so the row is rebound in place without a full
        // notifyDataSetChanged.
        FileSelectViewHolder h = (FileSelectViewHolder) child.getTag();
        if (h != null)
            h.bind(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions index the HashList in its sorted order, the same order getView binds.
        return items.getAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        FileSelectViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_selectable_item, null);
            h = new FileSelectViewHolder(convertView);
            convertView.setTag(h);
        } else
            h = (FileSelectViewHolder) convertView.getTag();

        h.bind(items.getAt(index));

        return convertView;
    }

    class FileSelectViewHolder {
        private FileSelectManager.FileEntry item = null;

        private RelativeLayout selectLayout;
        private ImageView selectView;
        private ImageView typeIcon;

        private TextView fileNameView;
        private LinearLayout sizeTimeLayout;
        private TextView fileSizeView;
        private TextView fileTimeView;

        FileSelectViewHolder(View v) {
            selectView = (ImageView) v.findViewById(R.id.select);
            typeIcon = (ImageView) v.findViewById(R.id.type);

            fileNameView = (TextView) v.findViewById(R.id.filename);
            fileSizeView = (TextView) v.findViewById(R.id.filesize);
            fileTimeView = (TextView) v.findViewById(R.id.filetime);

            selectLayout = (RelativeLayout) v.findViewById(R.id.relativelayout_select);
            sizeTimeLayout = (LinearLayout) v.findViewById(R.id.relativelayout_size_and_time);
        }

        void bind(FileSelectManager.FileEntry fileItem) {
            item = fileItem;

            // 文件属性需要加载
            if (!item.isStatLoaded())
                item.refreshStat();

            selectView.setImageResource(item.isSelected() ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            // getType is used directly as a drawable resource id.
            typeIcon.setImageResource(item.getType());
            fileNameView.setText(item.getName());
            fileSizeView.setText(item.getSizeText());
            fileTimeView.setText(item.getTimeText());

            // Directories hide the size and time block, and they never show the select box, even
            // in selectable mode.
            sizeTimeLayout.setVisibility(item.isDirectory() ? View.GONE : View.VISIBLE);
            selectLayout.setVisibility(selectable && !item.isDirectory() ? View.VISIBLE : View.GONE);
        }
    }
}
