/*
 * Supplies a list view with one row per visible node of the file list cache held by the app's
 * netdisk manager. It reads the count and the items from that shared object on every call rather
 * than copying them. getView inflates a row only when none is recycled, keeps a holder in the view
 * tag, and has the holder set the node's icon and file name.
 */
package com.selnotec.main.adapter.netdisk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.viewData.FileItem;

public class NetdiskDirAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private ContactPicker dirList;

    public NetdiskDirAdapter(BaseActivity activity) {
        super();

        this.activity = activity;
        // Only the reference is taken here, so the list shows whatever the cache's visible nodes
        // are at each getCount or getView call.
        this.dirList = this.activity.getMainApp().getNetdiskManager().getFileListCache();
        this.inflater = this.activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return dirList.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return dirList.getVisibleNode(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the visible set changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirItemHolder dataHolder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.netdisk_dir_item_layout, null);
            dataHolder = new DirItemHolder(view);
            view.setTag(dataHolder);
        } else {
            dataHolder = (DirItemHolder) view.getTag();
        }

        dataHolder.bind(dirList.getVisibleNode(position));

        return view;
    }

    private class DirItemHolder {

        private ImageView logoView;
        private TextView nameView;

        DirItemHolder(View view) {
            logoView = (ImageView)view.findViewById(R.id.iv_logo);
            nameView = (TextView)view.findViewById(R.id.tv_name);
        }

        void bind(FileItem data) {
            // A null node leaves a recycled row showing the icon and name it had before.
            if (data == null) {
                return;
            }

            logoView.setImageResource(data.getIconResId());
            nameView.setText(data.getFileName());
        }
    }
}
