/*
 * Feeds an ExpandableListView from the netdisk manager's search cache (ResultCache): each Bucket
 * is a group row and each FileItem in it is a child row. Rows are bound through view holders kept
 * in each row's tag, and those holders turn clicks on a task's progress ring or a group's option
 * button into start or stop calls on the manager, or on the TaskOperationListener when one is
 * given. Partial updates go through refreshTaskByKey and refreshGroup, which post to a main-looper
 * Handler; it finds the row's position in the cache and rebinds only that row if it is on screen.
 * setListView must be called before rows can be refreshed or groups expanded. Groups are kept
 * expanded: every data change expands all of them and a collapse is undone at once.
 */
package com.selnotec.main.adapter.netdisk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.objmgr.list.ResultCache;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.RoundProgressBar;

import java.text.MessageFormat;

public class NetDiskAdapter extends BaseExpandableListAdapter {
    /**
     * Any thread may call the refresh methods, because the handler is built on the activity's main
     * looper and all rebinding runs on the UI thread; taskGroups is read once here, so every
     * position below resolves against this one cache object.
     */
    public NetDiskAdapter(BaseActivity activity, TaskOperationListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.manager = this.activity.getMainApp().getNetdiskManager();
        this.taskGroups = manager.getSearchCache();
        this.inflater = this.activity.getLayoutInflater();
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int msgCode = msg.what;
                // codes 0 and 1 name a group; any other code carries a task key in obj
                if (msgCode == 0 || msgCode == 1) {
                    // The returned pair holds the group position, negative when the group is
                    // absent, and the group row's flat position in the list, which refreshGroupRow
                    // compares with the first visible position.
                    int[] offset = NetDiskAdapter.this.taskGroups.findOffset(msgCode);
                    if (offset[0] >= 0) {
                        NetDiskAdapter.this.refreshGroupRow(offset[0], offset[1]);
                    }
                } else {
                    String keyID = (String) msg.obj;
                    // The returned triple holds group position, child position and flat list
                    // position; a negative group position means the key is not in the cache, so
                    // nothing is redrawn.
                    int[] location = NetDiskAdapter.this.taskGroups.locateFile(keyID);
                    if (location[0] < 0) {
                        return;
                    }
                    NetDiskAdapter.this.refreshChildRow(location[0], location[1], location[2]);
                }
            }
        };
    }

    /**
     * After this the handler is gone, so refreshTaskByKey and refreshGroup must not be called any
     * more; bind also needs the activity for its strings and colours.
     */
    public void release() {
        activity = null;
        inflater = null;
        listView = null;
        handler = null;
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }

    /**
     * Every group is expanded because onGroupCollapsed re-expands anyway; without a list view this
     * does nothing.
     */
    private void expandAllGroups() {
        if( null == listView ) return;
        int n = getGroupCount();
        for (int i = 0; i < n; i++) {
            listView.expandGroup(i);
        }
    }

    public void refreshTaskByKey( String keyID ) {
        // The message code -1 steers the handler into its key branch; any code other than 0 or 1
        // would do the same.
        handler.sendMessage(Message.obtain(null, -1, 0, 0, keyID ));
    }

    public void refreshGroup ( int groupID ) {
        // The group ID becomes the message code, so only 0 and 1 reach the group branch; any other
        // value is treated as a task lookup of the key "-1".
        handler.sendMessage(Message.obtain(null, groupID, 0, 0, "-1" ));
    }

    @Override
    public void notifyDataSetChanged() {
        // Expanding after the base notification makes groups that have just appeared open as well.
        super.notifyDataSetChanged();
        this.expandAllGroups();
    }


    private class TaskViewHolder {
        private ImageView logoView;
        private ImageView stateView;
        private TextView nameView;
        private TextView sizeView;
        private TextView timeView;
        private TextView stateTextView;
        private RelativeLayout rightPart;
        private ImageView selectView;
        private RoundProgressBar progressBar;
        /**
         * The item last bound to this row; the click handler reads it at click time, so a recycled
         * row always acts on the item it currently shows.
         */
        private FileItem task = null;

        TaskViewHolder( View view ) {
            this.logoView = (ImageView) view.findViewById(R.id.iv_logo);
            this.stateView = (ImageView) view.findViewById(R.id.iv_state);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.sizeView = (TextView) view.findViewById(R.id.tv_file_size);
            this.timeView = (TextView) view.findViewById(R.id.tv_file_time);
            this.stateTextView = (TextView) view.findViewById(R.id.tv_file_state);
            this.rightPart = (RelativeLayout) view.findViewById(R.id.rl_rightpart);
            this.selectView = (ImageView) view.findViewById(R.id.iv_select);
            this.progressBar = (RoundProgressBar) view.findViewById(R.id.round_progress);
            // A ring tap chooses its action from the task state: 1 stops a download, 3, 4 and 10
            // start a download, 5 stops an upload, 6, 7 and 11 resume an upload, and any other
            // state is ignored.
            this.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if ( null == task ) return;
                    String keyID = task.getKey();
                    int state = task.getState();
                    AppLogger.logDebug("netDiskInfo", "transView_onProgressClick. keyID="+keyID+", state="+state);
                    switch (state) {
                        case 1: {
                            manager.stopDownload(activity, new String[] { keyID });
                        } break;

                        case 3 :
                        case 4 :
                        case 10: {
                            // The listener, when present, takes over starting; the key goes in the
                            // download slot and the upload slot is null.
                            if( null != listener ) {
                                listener.startTasks(new String[] { keyID }, null);
                            } else {
                                manager.download(activity, new String[] { keyID });
                            }
                        } break;

                        case 5: {
                            manager.stopUpload(activity, new String[] { keyID });
                        } break;

                        case 6 :
                        case 7 :
                        case 11: {
                            if( null != listener ) {
                                listener.startTasks(null, new String[] { keyID });
                            } else {
                                manager.continueUpload(activity, new String[] { keyID });
                            }
                        } break;
                    }
                }
            });
        }

        /**
         * The item may be null, which only clears the stored task and leaves every view showing
         * the old data.
         */
        void bind(FileItem task) {
            this.task = task;
            if( null == task ) return;
            int state = task.getState();
            // The item's index and order values are read here as an error flag and an error code,
            // which drive the state text and the ring below.
            int errorFlag = task.getIndex();
            int errorCode = task.getOrder();
            // Category 0 rows show a size pair, a state text and the ring; category 1 rows show a
            // time line instead.
            int cateID = ResultCache.categoryOf(state);
            this.logoView.setImageResource(task.getIconResId());
            // A non-empty owner is shown in place of the file name.
            String name = TextUtils.isEmpty(task.getOwner()) ? task.getFileName() : task.getOwner();
            this.nameView.setText(name);
            if( state == 1 ) {
                this.stateView.setImageResource(R.drawable.ico_state_downloading);
            } else if( state == 5 ) {
                this.stateView.setImageResource(R.drawable.ico_state_upload);
            } else if( state == 2 || state == 8 ) {
                this.stateView.setImageResource(R.drawable.ico_state_downloaded);
            } else if( state == 4
                    || state == 6
                    || state == 11
                    || state == 10 ) {
                this.stateView.setImageResource(R.drawable.ico_state_stop);
            } else {
                // Other states clear the icon, since a recycled row would otherwise keep the
                // previous item's state image.
                this.stateView.setImageDrawable(null);
            }
            String sizeInfo = task.getSizeText();
            if (cateID == 0) {
                // For a total-size text T and size text S the row shows "T/S".
                sizeInfo = task.getTotalSizeText()+"/"+sizeInfo;
            }
            this.sizeView.setText(sizeInfo);
            boolean needShowTime = cateID == 1;
            this.timeView.setVisibility(needShowTime ?  View.VISIBLE : View.GONE);
            if( needShowTime ) {
                // The flag picks a download or an upload label, and the priority is formatted as
                // seconds, so the line reads as the formatted time followed by that label.
                String txt = activity.getStringRes( task.isStateTwoFlag(false) ? R.string.download : R.string.upload );
                String time = TimeUtil.formatSeconds(task.getPriority(), "yyyy-MM-dd HH:mm");
                this.timeView.setText(MessageFormat.format("{0} {1}", time, txt));
            }
            boolean needShowState = cateID == 0;
            this.stateTextView.setVisibility(needShowState ?  View.VISIBLE : View.GONE);
            if( needShowState ) {
                String txt = "";
                int colorID = R.color.gray;
                switch( state ) {
                    case 1:
                    case 5: {
                        // Error flag 1 shows the item's path in place of the waiting text for a
                        // running transfer.
                        if( errorFlag == 1 ) {
                            txt = task.getPath();
                        } else {
                            txt = activity.getStringRes( R.string.waiting );
                        }
                        colorID = R.color.gray;
                    } break;

                    case 3:
                    case 7: {
                        // Codes 4 and 1 both give the gray network-wait text, codes 6, 8 and 2
                        // give red specific errors, and any other code falls back to a red generic
                        // error picked by state 3 (download) or 7 (upload).
                        if( errorCode == 4 ) {
                            txt = activity.getStringRes( R.string.waiting_for_network );
                            colorID = R.color.gray;
                        } else if( errorCode == 6 ) {
                            txt = activity.getStringRes( R.string.file_is_inexist );
                            colorID = R.color.red;
                        } else if( errorCode == 8 ) {
                            txt = activity.getStringRes( R.string.file_is_occupied );
                            colorID = R.color.red;
                        } else if( errorCode == 1 ) {
                            txt = activity.getStringRes( R.string.waiting_for_network );
                            colorID = R.color.gray;
                        } else if( errorCode == 2 ) {
                            txt = activity.getStringRes( R.string.not_enough_space );
                            colorID = R.color.red;
                        } else {
                            if( state == 3 ) {
                                txt = activity.getStringRes(R.string.error_in_download);
                            } else {
                                txt = activity.getStringRes(R.string.error_in_upload);
                            }
                            colorID = R.color.red;
                        }
                    } break;

                    case 4:
                    case 6:
                    case 10:
                    case 11: {
                        if( state == 4 ) {
                            txt = activity.getStringRes( R.string.stop_download );
                        } else if( state == 6 ) {
                            txt = activity.getStringRes( R.string.stop_upload );
                        } else if( state == 10 ) {
                            txt = activity.getStringRes( R.string.stop_download_under_not_wifi_net );
                        } else {
                            txt = activity.getStringRes( R.string.stop_upload_under_not_wifi_net );
                        }
                        colorID = R.color.gray;
                    } break;

                    default: {
                        txt = "";
                        colorID = R.color.gray;
                    } break;
                }
                this.stateTextView.setText(txt);
                this.stateTextView.setTextColor(activity.getColorRes(colorID));
            }
            // While the manager is loaded every row shows its right part with a checkbox, and the
            // ring appears only for category 0 rows when the manager is not loaded; for example a
            // category 1 row with the manager not loaded shows neither.
            boolean needShowProgress = cateID == 0 || manager.isLoaded();
            this.rightPart.setVisibility(needShowProgress ? View.VISIBLE : View.GONE);
            boolean needShowCheckable = manager.isLoaded();
            selectView.setVisibility(needShowCheckable ?  View.VISIBLE : View.GONE);
            if( needShowCheckable ) {
                // The checkbox image follows whether the manager holds this key as pending.
                this.selectView.setImageResource(manager.isPending(task.getKey()) ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            }
            boolean needShowIcon = needShowProgress && !needShowCheckable;
            this.progressBar.setVisibility( needShowIcon ?  View.VISIBLE : View.GONE);
            if( needShowIcon ) {
                // Error flag 2 makes the ring unclickable in state 4; otherwise states 1 and 5 set
                // ring state 2 and the rest ring state 3.
                if( errorFlag == 2 ) {
                    this.progressBar.setClickable(false);
                    this.progressBar.setState(4);
                } else {
                    this.progressBar.setClickable(true);
                    boolean isDownloading = state == 1 || state == 5;
                    this.progressBar.setState(isDownloading ? 2 : 3);
                }
                this.progressBar.setProgress(task.getProgress());
            }
        }
    }



    private class GroupViewHolder {
        private TextView titleView;
        private TextView optView;
        private ResultCache.Bucket groupInfo = null;

        GroupViewHolder( View view ) {
            this.titleView = (TextView)view.findViewById(R.id.tv);
            this.optView = (TextView)view.findViewById(R.id.tv_opt);
            this.optView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( null == groupInfo ) {
                        return;
                    }
                    // The bucket's index is handed over so the click can collect task keys by
                    // state.
                    NetDiskAdapter.this.onSpOptBtnClick( groupInfo.index() );
                }
            } );
        }

        void bind(ResultCache.Bucket groupInfo) {
            this.groupInfo = groupInfo;
            if( null == groupInfo ) {
                return;
            }
            // For example kind 0 with 3 items gives the on-going text plus "(3)"; a kind other
            // than 0 or 1 gives just "(3)".
            int count = groupInfo.size();
            int groupID = groupInfo.getKind();
            String groupText = "";
            if ( groupID == 0 ) {
                groupText = NetDiskAdapter.this.activity.getStringRes( R.string.on_going );
            } else if( groupID == 1 ) {
                groupText = NetDiskAdapter.this.activity.getStringRes( R.string.finished );
            }
            groupText += "(" + count + ")";
            this.titleView.setText(groupText);
            // Only a non-empty kind 0 group gets the option button.
            boolean showOptBtn = groupID == 0 && count > 0;
            this.optView.setVisibility( showOptBtn ? View.VISIBLE : View.GONE );
            if( showOptBtn ) {
                int count2 = groupInfo.countFolders();
                // Any folder in the group disables the button and leaves its text as it was.
                if( count2 > 0 ) {
                    this.optView.setEnabled(false);
                } else {
                    this.optView.setEnabled(true);
                    // Marked tasks switch the label to stop-all; otherwise it offers start-all.
                    if( groupInfo.countMarked() > 0 ) {
                        String txt = NetDiskAdapter.this.activity.getStringRes( R.string.all_stop );
                        this.optView.setText( txt );
                    } else {
                        String txt = NetDiskAdapter.this.activity.getStringRes( R.string.all_start );
                        this.optView.setText( txt );
                    }
                }
            }
        }
    }


    /**
     * If any task is in state 1 or 5, every such task is stopped and nothing is started; otherwise
     * tasks in states 3, 4 and 10 are started as downloads and those in 7, 6 and 11 as uploads.
     */
    private void onSpOptBtnClick( ResultCache.Bucket.Index info ) {
        int stopCount = info.count(1, 5);
        String logInfo = "";
        if( stopCount > 0 ) {
            String[] stopTaskIDs_downloading = info.namesFor(1);
            String arrayLog = StringUtils.arrayToString(stopTaskIDs_downloading);
            logInfo = "stopDownCount=" + stopTaskIDs_downloading.length + " " + arrayLog;
            // Empty arrays are skipped so the manager is never called with no keys.
            if( stopTaskIDs_downloading.length > 0 ) {
                this.manager.stopDownload(activity, stopTaskIDs_downloading);
            }
            String[] stopTaskIDs_uploading = info.namesFor(5);
            if( stopTaskIDs_uploading.length > 0 ) {
                this.manager.stopUpload(activity, stopTaskIDs_uploading);
            }

            AppLogger.logDebug("netDiskInfo", "onSpOptBtnClick. stop_all, " + logInfo
                    + ", stopUploadCount=" + stopTaskIDs_uploading.length + " " + StringUtils.arrayToString(stopTaskIDs_uploading));
        } else {
            if( null != this.listener ) {
                String[] startTaskIDs_downloading = info.namesFor(3, 4, 10);
                String[] startTaskIDs_uploading = info.namesFor(7, 6, 11);
                // The listener receives both arrays even when one or both are empty, and the
                // manager is not called on this path.
                this.listener.startTasks(startTaskIDs_downloading, startTaskIDs_uploading);
            }
            else {
                String[] startTaskIDs_downloading = info.namesFor(3, 4, 10);
                String arrayLog = StringUtils.arrayToString(startTaskIDs_downloading);
                logInfo = "startDownCount=" + startTaskIDs_downloading.length + " " + arrayLog;
                if ( startTaskIDs_downloading.length > 0) {
                    this.manager.download(activity, startTaskIDs_downloading);
                }

                String[] startTaskIDs_uploading = info.namesFor(7, 6, 11);
                if (startTaskIDs_uploading.length > 0) {
                    this.manager.continueUpload(activity, startTaskIDs_uploading);
                }
                AppLogger.logDebug("netDiskInfo", "transView_onSpOptBtnClick. start_all, " + logInfo
                            + ", startUploadCount=" + startTaskIDs_uploading.length + " " + StringUtils.arrayToString(startTaskIDs_uploading));
            }
        }
    }

    /**
     * The row is found by flat position relative to the first visible row: first visible 5 and
     * index 8 give child 3; rows scrolled above give a negative offset and rows below give a null
     * child, so neither is touched.
     */
    private void refreshGroupRow ( int groupID, int index ) {
        if( listView == null ) return;
        int firstVisible = listView.getFirstVisiblePosition();
        int offset = index - firstVisible;
        if( offset < 0 ) return;
        View row = listView.getChildAt(0 + offset);
        if( null == row ) return;
        // The row at that slot may hold a task holder, and the failed cast is caught and printed
        // so the refresh stops without crashing.
        try {
            GroupViewHolder holder = (GroupViewHolder) row.getTag();
            if( null != holder ) {
                ResultCache.Bucket groupInfo = this.taskGroups.getBucket(groupID);
                holder.bind(groupInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same visible-row lookup as refreshGroupRow, but the row is rebound to the child item at the
     * given group and child positions.
     */
    private void refreshChildRow ( int groupID, int childID, int index ) {
        if( listView == null ) return;
        int firstVisible = listView.getFirstVisiblePosition();
        int offset = index - firstVisible;
        if( offset < 0 ) return;
        View row = listView.getChildAt(0 + offset);
        if( null == row ) return;
        try {
            TaskViewHolder holder = (TaskViewHolder)row.getTag();
            if( null != holder ) {
                ResultCache.Bucket groupInfo = this.taskGroups.getBucket(groupID);
                FileItem taskInfo = groupInfo.getItem(childID);
                holder.bind(taskInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.taskGroups.getBucket(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions, so they shift as items move; hasStableIds reports false to
        // match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastGroup, View convertView, ViewGroup parent) {
        TaskViewHolder holder = null;
        if( convertView == null ) {
            convertView = this.inflater.inflate(R.layout.netdisk_task_item_layout, null);
            holder = new TaskViewHolder( convertView );
            convertView.setTag( holder );
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }
        FileItem taskInfo = this.taskGroups.getBucket(groupPosition).getItem(childPosition);
        holder.bind( taskInfo );
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.taskGroups.getBucket(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.taskGroups.getBucket(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if( convertView == null ) {
            convertView = this.inflater.inflate(R.layout.netdisk_task_sp_layout, null);
            holder = new GroupViewHolder( convertView );
            convertView.setTag( holder );
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ResultCache.Bucket groupInfo = this.taskGroups.getBucket(groupPosition);
        holder.bind(groupInfo);
        return convertView;
    }

    @Override
    public int getGroupCount() {
        return this.taskGroups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Re-expanding right away keeps every group open, so the user can never collapse one.
        if( this.listView == null ) return;
        this.listView.expandGroup( groupPosition );
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Used for string and colour resources, the layout inflater and as the context passed to every
     * manager call; null after release.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Set only through setListView; while null, row refreshes and expanding do nothing.
     */
    private ExpandableListView listView = null;
    private Handler handler;
    private NetdiskFileListManager manager;
    private ResultCache taskGroups;
    /**
     * Optional; when null, start actions go straight to the manager's download and continueUpload.
     */
    private TaskOperationListener listener;
}
