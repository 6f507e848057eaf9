/*
 * Shows the attachments held by an AttachListData in a ListView, one row per attachment with a
 * file-type icon, upload time, decoded name, raw size and, in view mode 0, a delete button.
 * getView inflates a row or reuses one, and keeps an AttachViewHolder in the row's tag; each call
 * rebinds that holder to the attachment at the given position. Deleting asks for confirmation,
 * removes the attachment from attachList by id and then calls the OnAttachChangedListener, so the
 * owner decides how to refresh. Tapping a row opens either the image preview or the file screen.
 * The activity is held weakly and fetched with get() at each use.
 */
package com.selnotec.main.adapter.crm;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter of the list of attachment
 */
public class AttachListAdapter2 extends BaseAdapter {
    /**
     * Read by every bind to show or hide the upload-time line; it starts true.
     */
    private boolean showTime = true;
    /**
     * Called after a confirmed delete has already removed the attachment from attachList; the
     * adapter itself never calls notifyDataSetChanged, so the listener is where the list gets
     * refreshed.
     */
    public interface OnAttachChangedListener {
        void onAttachChanged();
    }

    private WeakReference<BaseActivity> activityRef;
    /**
     * 0 shows the delete button on every row; any other value hides it.
     */
    private int viewMode;
    private AttachListData attachList;
    private OnAttachChangedListener listener;


    public AttachListAdapter2(BaseActivity activity, AttachListData attachList, int viewMode, OnAttachChangedListener l) {
        this.viewMode = viewMode;
        listener = l;
        this.attachList = attachList;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getItem or getView for a position
        // while attachList is null.
        if (attachList == null) {
            return 0;
        }
        return attachList.getAttachSize();
    }

    @Override
    public Object getItem(int position) {
        return attachList.getAttachByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an attachment before it is deleted.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachViewHolder holder;
        View itemView = convertView;
        // Rows are recycled: a new row is inflated only when the list has none to reuse, and the
        // holder travels with the row through its tag.
        if (itemView == null) {
            // Inflated with a null parent, so layout parameters on the layout's root element are
            // not applied.
            itemView = activityRef.get().getLayoutInflater().inflate(R.layout.common_attach_item, null);
            holder = new AttachViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (AttachViewHolder) itemView.getTag();
        }
        // Always rebinds, because a recycled row still shows whatever attachment it held before.
        holder.bind(attachList.getAttachByPosition(position));
        return itemView;
    }


    class AttachViewHolder {
        private TextView timeView;
        private ImageView headView;
        private TextView nameView;
        private TextView sizeView;

        private ImageView deleteView;
        private RelativeLayout editLayout;
        /**
         * The attachment currently bound; the click handlers, attached once, read it at click time
         * so they act on the row's present item.
         */
        private AttachData attachData = null;

        AttachViewHolder(View v) {
            timeView = v.findViewById(R.id.tv_time);
            headView = v.findViewById(R.id.iv_attach_head);
            nameView = v.findViewById(R.id.tv_attach_name);
            sizeView = v.findViewById(R.id.tv_attach_size);
            deleteView = v.findViewById(R.id.iv_delete);
            editLayout = v.findViewById(R.id.rl_edit_content);
            bindClickListeners();
        }

        void bind(AttachData attachData) {
            timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
            this.attachData = attachData;
            // The icon is chosen from the raw file name, while the label below uses the decoded
            // name.
            headView.setImageResource(WebFileParser.iconForName(attachData.getFileName()));
            // The time text is the upload_at string followed by createTime formatted by
            // TimeUtil.formatSeconds as yyyy-MM-dd HH:mm.
            StringBuilder showDateBuilder = new StringBuilder(activityRef.get().getStringRes(R.string.upload_at)).append(
                    TimeUtil.formatSeconds(attachData.getCreateTime(), "yyyy-MM-dd HH:mm"));
            timeView.setText(showDateBuilder.toString());
            nameView.setText(attachData.getDecodeFileName());
            // The size is shown as the bare number, with no unit.
            sizeView.setText(String.valueOf(attachData.getFileSize()));
            deleteView.setVisibility(viewMode != 0 ? View.GONE : View.VISIBLE);
        }


        private void bindClickListeners() {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick();
                }
            });
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick();
                }
            });
        }

        /**
         * click the delete attach button
         */
        void onDeleteClick() {
            // The confirmation title is confirm_delete_hint formatted with the raw file name of
            // the bound attachment.
            new CommonDialog.Builder(activityRef.get()).setCancelType(2)
                    .setTitle(String.format(activityRef.get().getStringRes(R.string.confirm_delete_hint), attachData.getFileName()))
                    .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            // Deletes by attach id from the shared list, then notifies the
                            // listener, so the list has changed before the owner refreshes.
                            attachList.deleteAttachData(attachData.getAttachId());
                            if (listener != null) {
                                listener.onAttachChanged();
                            }
                            return true;
                        }
                    }).show();
        }


        /**
         * click the attach view
         */
        void onItemClick() {
            if (attachData.isImage()) {
                ArrayList<String> paths = new ArrayList<>();
                String imagePath = activityRef.get().getMainApp().getImagePath(attachData.getFileId());
                if (TextUtils.isEmpty(imagePath) || !(new File(imagePath).exists())) {
                    String address = attachList.getFileStr(attachData);
                    imagePath = address;
                } else {
                    imagePath = "file://" + imagePath;
                }
                paths.add(imagePath);
                ArrayList<String> ids = new ArrayList<>();
                ids.add(attachData.getFileId());
                // The single path is stored in the app's image list manager before the preview is
                // opened at index 0 with the matching file id.
                activityRef.get().getMainApp().getImageListManager().setUrlList(false, paths);
                ActivitySwitcher.switchToImagePreviewFiles(activityRef.get(), 0, ids);
            } else {
                // Files open only once attachList reports it is ready; until then, a
                // data_is_initing message is shown instead.
                if (attachList.checkIsAbleToUpload()) {
                    WebDataHolder holder = WebDataHolder.getDownloadDataHolder(attachData, attachList.getFileStr(attachData), attachList.getWangPanHosts());
                    ActivitySwitcher.switchToFileActivityWebData(activityRef.get(), 3, holder.m_fileID, holder);
                } else {
                    activityRef.get().showMessageRes(R.string.data_is_initing);
                }
            }
        }
    }
}
