/*
 * Lists the web-disk files of one tab. tabIndex picks a file type from WebFileListView.tabTypes,
 * and that type chooses which cached sub-list of WebFileListManager supplies the count and the
 * rows. Binding a row sets the select icon in select mode, an icon chosen from the name, the size
 * and the time. It also asks the manager once per item for more file info. It looks up the
 * sender's label and queues an ObjectInfoMessage task to load it if it is not loaded yet.
 */
package com.selnotec.main.adapter.webdisk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.view.webdisk.WebFileListView;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.UserViewData;

public class WebFileListAdapter extends BaseAdapter {
    private WebFileListManager data;
    private LayoutInflater inflater;
    private BaseActivity activity;
    private int tabIndex = 0;

    public WebFileListAdapter(BaseActivity activity, int tabIndex, WebFileListManager data) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.tabIndex = tabIndex;
        this.data = data;
    }

    /**
     * An out-of-range tab gives -1; for example, tabIndex 4 with three tab types passes -1 to the
     * manager.
     */
    private int currentFileType() {
        if (this.tabIndex < 0 || this.tabIndex >= WebFileListView.tabTypes.length)
            return -1;
        else
            return WebFileListView.tabTypes[this.tabIndex];
    }

    @Override
    public int getCount() {
        return data.getSubCacheSize(currentFileType());
    }

    @Override
    public Object getItem(int i) {
        return data.getItemAt(currentFileType(), i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        WebFileViewHolder h;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.webfile_list_item, null);
            h = new WebFileViewHolder(convertView);
            convertView.setTag(h);
        } else
            h = (WebFileViewHolder) convertView.getTag();

        // Rows use the same file type as getCount, so a row index always refers to the current
        // tab's sub-list.
        h.bind(data.getItemAt(currentFileType(), index));

        return convertView;
    }

    class WebFileViewHolder {
        private ImageView selectIcon;
        private ImageView logoView;
        private TextView nameView;
        private TextView sizeView;
        private TextView senderView;
        private TextView timeView;

        WebFileViewHolder(View v) {
            selectIcon = (ImageView) v.findViewById(R.id.iv_select);
            logoView = (ImageView) v.findViewById(R.id.iv_logo);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            sizeView = (TextView) v.findViewById(R.id.tv_file_size);
            senderView = (TextView) v.findViewById(R.id.tv_sender);
            timeView = (TextView) v.findViewById(R.id.tv_file_time);
        }

        void bind(WebFileListManager.FileItem item) {
            if (item == null)
                return;

            if (data.isSelectMode()) {
                selectIcon.setVisibility(View.VISIBLE);
                // The check mark reflects the manager's selection state for this item id.
                selectIcon.setImageResource(data.isSelected(item.getId()) ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            } else
                selectIcon.setVisibility(View.GONE);

            // 图标与名字
            logoView.setImageResource(WebFileParser.iconForName(item.getFolderPath()));
            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
            // Fixes the icon at 35 dp converted to pixels; for example, a density of 2.0 gives 70
            // by 70 pixels.
            lp.width = lp.height = (int) (35 * activity.getResources().getDisplayMetrics().density);
            logoView.setLayoutParams(lp);

            nameView.setText(item.getFolderPath());
            // A null size text counts as empty, and an empty size hides the size view.
            sizeView.setVisibility((item.getSizeText() == null ? "" : item.getSizeText()).length() == 0 ? View.GONE : View.VISIBLE);
            sizeView.setText(item.getSizeText());

            UserViewData userViewData = activity.getMainApp().getUserViewData();
            // The key type is 99 when the sender id equals the index in the app's UserViewData,
            // and 0 otherwise; it forms part of the hash key below.
            int iType = (null != userViewData && userViewData.getIndex() == item.getSenderId()) ? 99 : 0;

            // 时间
            String timeStr = item.getFileType() < 0 ? "" : TimeUtil.formatSeconds(item.getFileType(), "yyyy-MM-dd HH:mm");
            timeView.setText(timeStr);

            // The flag is never cleared here, so each item object triggers at most one
            // requestInfo.
            if (!item.isInfoRequested()) {
                item.setInfoRequested(true); // 标记请求，因为异步加载，避免多次请求
                data.requestInfo(activity, item.getId(), false);
            }

            // 请求客服或者用户昵称
            if (item.getSenderId() != -1 && (ChatTarget.parseType(item.getSpecialPath()) != 3 ||
                    ChatTarget.parseId(item.getSpecialPath()) != item.getSenderId())) {
                BaseViewData viewData = data.getViewData(ChatTarget.makeHashKey(iType, item.getSenderId()));
                senderView.setText(viewData.getLabel());
                // markDirty runs before the task is queued, so later binds of the same view data
                // do not queue it again; data that is already selected is never requested.
                if (!viewData.isSelected() && !viewData.isDirty()) {
                    viewData.markDirty();
                    activity.addTask(ObjectInfoMessage.createWithText(0, viewData.getKey()));
                }
            }
        }
    }
}
