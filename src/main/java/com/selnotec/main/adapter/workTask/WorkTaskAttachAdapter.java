/*
 * Lists the attachments of one RemindRepeatData. Each row shows the uploading member from
 * WorkTaskMemberList, the upload time, the file name, the size and a type icon. setActivity must
 * be called before the list is shown, because the constructor leaves the activity and inflater
 * null and getView and bind use both. Each row's holder is its own click listener and keeps the
 * bound position. The delete icon removes the attachment locally and queues a TopicRequest; the
 * content area opens an image preview or a file screen using a download URL built from the
 * activity's getWangPanUrl settings.
 */
package com.selnotec.main.adapter.workTask;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskActivity;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.workCalendar.WorkTaskMemberList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.AttachmentInfo;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;

public class WorkTaskAttachAdapter extends BaseAdapter
{
    private WorkTaskActivity activity = null;
    private LayoutInflater inflater = null;
    private RemindRepeatData attachments = null;
    private WorkTaskMemberList dataSource = null;

    public WorkTaskAttachAdapter(WorkTaskMemberList dataSource, RemindRepeatData attachments) {
        this.attachments = attachments;
        this.dataSource = dataSource;
    }

    public void setActivity(BaseActivity activity) {
        // The cast means only a WorkTaskActivity may be passed; any other BaseActivity throws
        // ClassCastException.
        this.activity = (WorkTaskActivity)activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return attachments.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return attachments.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_task_attach_item,null);
            holder = new AttachItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AttachItemHolder)convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    public class AttachItemHolder implements View.OnClickListener
    {
        /**
         * -1 marks a holder not yet bound; onClick ignores clicks until bind sets a real position.
         */
        private int position = -1;
        private ImageView headView = null;
        private TextView nameView = null;
        private TextView timeView = null;

        private ImageView attachHeadView = null;
        private TextView attachNameView = null;
        private TextView attachSizeView = null;

        private ImageView deleteButton = null;
        private RelativeLayout contentView = null;

        AttachItemHolder(View itemView)
        {
            headView = (ImageView)itemView.findViewById(R.id.iv_head);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            timeView = (TextView)itemView.findViewById(R.id.tv_time);

            attachHeadView = (ImageView)itemView.findViewById(R.id.iv_attach_head);
            attachNameView = (TextView)itemView.findViewById(R.id.tv_attach_name);
            attachSizeView = (TextView)itemView.findViewById(R.id.tv_attach_size);

            deleteButton = (ImageView)itemView.findViewById(R.id.iv_delete);
            contentView = (RelativeLayout)itemView.findViewById(R.id.rl_edit_content);

            // Set once per inflated row, because the holder reads its current position at click
            // time instead of capturing an item.
            deleteButton.setOnClickListener(this);
            contentView.setOnClickListener(this);
        }

        void bind(int position)
        {
            this.position = position;
            AttachmentInfo info = attachments.getItem(this.position);
            // The uploader is found in the member list by the attachment's getMode value.
            MonthViewData member = dataSource.getMember(info.getMode());
            member.loadImage(activity, headView);
            attachHeadView.setImageResource(WebFileParser.iconForName(info.getRawUrl()));
            nameView.setText(member.getDayName(attachments.getSelectedIndex()));
            // The row reads the upload_at text followed by getLength formatted as yyyy-MM-dd
            // HH:mm.
            StringBuilder desc = new StringBuilder(activity.getStringRes(R.string.upload_at))
                    .append(TimeUtil.formatSeconds(info.getLength(), "yyyy-MM-dd HH:mm"));
            timeView.setText(desc.toString());
            attachNameView.setText(info.getDecodedUrl());
            attachSizeView.setText(info.getResolvedText());
            // The delete icon appears only while the activity reports isHandlingMyWork.
            deleteButton.setVisibility(activity.isHandlingMyWork() ? View.VISIBLE : View.GONE);
            // Selected or already-dirty members are not requested again. Marking dirty first stops
            // repeated binds from queuing duplicates.
            if (member.isSelected() || member.isDirty()) return;
            member.markDirty();
            activity.addTask(ObjectInfoMessage.createWithTextAndFlag(
                    0, member.getKey(), true));
        }

        @Override
        public void onClick(View v) {
            // Guards against a stale position, for example after a delete has shortened the list
            // since this row was bound.
            if (position == -1 || position >= attachments.getItemCount()) return;
            final AttachmentInfo info = attachments.getItem(position);
            if (v == deleteButton) {
                // When registerMessageHandlers() returns true, the attachment is removed at once.
                // A request created with 20 is then queued, carrying every field of the attachment
                // in slot 0. Otherwise the user confirms in a dialog first.
                if (activity.registerMessageHandlers()) {
                    // Local removal and redraw come before the request is queued, so the row
                    // disappears without waiting for a reply.
                    attachments.removeItem(info.getCode());
                    notifyDataSetChanged();
                    TopicRequest message = TopicRequest.ofSubCmd(20);
                    message.setValue62(attachments.getSelectedIndex());
                    message.setSlot51(0, 0, info.getCode());
                    message.setSlot52(0, 0, info.getOffset());
                    message.setText53(0, 0, info.getFileName());
                    message.setText54(0, 0, info.getDecodedUrl());
                    message.setSlot55(0, 0, info.getResId());
                    message.setSlot56(0, 0, info.getLength());
                    message.setText59(0, 0, info.getThumbnail());
                    message.setSlot57(0, 0, info.getMode());
                    activity.addTask(message);
                } else {
                    // The dialog title joins the confirm text, the file name and the closing text.
                    String message = activity.getStringRes(R.string.confirm_delete) + info.getDecodedUrl() +
                            activity.getStringRes(R.string.confirm_delete_end);
                    new CommonDialog.Builder(activity)
                            .setCancelType(2)
                            .setTitle(message)
                            .setMessageRes(R.string.delete_other_will_cannot_see_this_file)
                            .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    // Network state 0 blocks the delete and only shows a message;
                                    // the dialog closes the same way in both cases.
                                    if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
                                        activity.showMessageRes(R.string.net_error_please_check);
                                        return true;
                                    }
                                    attachments.removeItem(info.getCode());
                                    notifyDataSetChanged();
                                    // This path sends a request created with 9. It carries the
                                    // remind id as limit 0, a count of 1 and the attachment code
                                    // in slot 0, so exactly one attachment is named.
                                    TopicRequest message = TopicRequest.ofSubCmd(9);
                                    message.setValue62(attachments.getSelectedIndex());
                                    message.setLimit(0, attachments.getRemindId());
                                    message.setCountB(0, 1);
                                    message.setSlot51(0, 0, info.getCode());
                                    activity.addTask(message);
                                    return true;
                                }
                            }).setCancelButton(new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    return true;
                                }
                            }).show();
                }
            } else if (v == contentView) {
                // Icon type 2 is handled as an image; every other type goes to the file screen.
                int fileType = WebFileParser.iconType(info.getRawUrl());
                boolean isImage = fileType == 2;
                StringBuilder urlBuilder = new StringBuilder();
                if (isImage) {
                    // Only image URLs get the first getWangPanHost entry as a prefix. Other files
                    // start from getWangPanUrl alone.
                    urlBuilder.append(activity.getWangPanHost()[0]);
                }
                // Only the file name is URI-encoded, so "a b.pdf" is sent as a%20b.pdf. The other
                // values are appended as they are.
                urlBuilder.append(activity.getWangPanUrl()).append("?o=EaffixDownLoadFile")
                        .append("&key=").append(activity.getWangPanKey())
                        .append("&keyver=0").append("&hDirId=").append(info.getOffset())
                        .append("&fileId=").append(info.getFileName()).append("&fileName=").append(Uri.encode(info.getDecodedUrl()))
                        .append("&createTime=").append(info.getLength()).append("&sendId=").append(info.getThumbnail())
                        .append("&fileSize=").append(info.getResId()).append("&appId=").append(attachments.getRemindId()).append("&appType=5");
                if (isImage) {
                    ArrayList<String> files = new ArrayList<String>();
                    String picCacheUrl = activity.getMainApp().getImagePath(info.getFileName());
                    if (!TextUtils.isEmpty(picCacheUrl) && (new File(picCacheUrl)).exists()) {
                        urlBuilder = new StringBuilder();
                        urlBuilder.append("file://").append(picCacheUrl);
                    }
                    files.add(urlBuilder.toString());
                    ArrayList<String> fileIDs = new ArrayList<String>();
                    fileIDs.add(info.getFileName());
                    // The image list manager is given a single-entry URL list before the preview
                    // opens at index 0 with the matching file id.
                    activity.getMainApp().getImageListManager().setUrlList(false, files);
                    ActivitySwitcher.switchToImagePreviewFiles(activity, 0, fileIDs);
                } else {
                    // Non-image files are wrapped in a WebDataHolder with the built URL and host
                    // array, and its m_fileID is handed to the file screen.
                    WebDataHolder attachmentVD = WebDataHolder.getDownloadDataHolder(
                            info, urlBuilder.toString(), activity.getWangPanHost());
                    ActivitySwitcher.switchToFileActivityWebData(activity, 2, attachmentVD.m_fileID, attachmentVD);
                }
            }
        }
    }
}
