/*
 * Lists the user's locally stored real-time voice recordings and lets the user open, delete or
 * upload one. On each resume a sub-command 33 request is queued, and the command 14 handler
 * rebuilds recordMap from the reply, then refreshes the adapter and the empty hint. A tap opens
 * the file if it still exists. A confirmed long press queues a sub-command 34 request with the
 * path and drops the row at once. Uploading is two steps that share selectedRecord: the adapter's
 * record click stores the record and asks the net-disk manager to create a folder, and a later
 * command 39 sub-command 16 message supplies the folder key for uploading that record.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.CheckMyLocalRecordActivity;
import com.selnotec.main.adapter.RecordListAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.viewData.RTVRecordItemData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.io.File;

public class CheckMyLocalRecordView extends BaseView {

    private ListView recordListView=null;
    private RecordListAdapter recordAdapter=null;
    /**
     * Ordered records keyed by local path. The adapter is built on this same instance, so each
     * change here is followed by notifyDataSetChanged, and list positions index straight into it.
     */
    private HashList<String, RTVRecordItemData> recordMap=new HashList<>();
    /**
     * The record chosen for upload by the adapter's record click. It stays null until such a
     * click, and the command 39 handler reads its file path.
     */
    private RTVRecordItemData selectedRecord=null;
    private TextView emptyHintView;

    public CheckMyLocalRecordView(){
        setLayoutRes(R.layout.act_check_my_local_record);
    }

    /**
     * Builds the view and attaches the activity, which the listeners below rely on for messages,
     * tasks and the app object.
     */
    public static CheckMyLocalRecordView create(CheckMyLocalRecordActivity activity) {
        CheckMyLocalRecordView view = new CheckMyLocalRecordView();
        view.attachActivity(activity);
        return view;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recordListView=(ListView) rootView.findViewById(R.id.listLv);
        emptyHintView = (TextView) rootView.findViewById(R.id.tvNullHint);
        recordAdapter=new RecordListAdapter(activity, recordMap);
        recordListView.setAdapter(recordAdapter);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row position maps directly to the map's order. A null result skips the click.
                RTVRecordItemData record=recordMap.getAt(position);
                if(record!=null){
                    File file=new File(record.getLocalPath());
                    // Both checks are needed: a path that no longer exists, or one that names a
                    // directory, gets the hint message instead of being passed to openFile.
                    if(file.exists()&&file.isFile()){
                        FileUtils.openFile(activity,record.getLocalPath());
                    }
                    else{
                        activity.showMessageRes(R.string.local_file_exist_read_directory_please);
                    }
                }
            }
        });
        recordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog listener captures the record and the position and runs later. The row
                // removed then is whatever sits at this position when the user confirms.
                final RTVRecordItemData record=recordMap.getAt(position);
                if(record!=null){
                    new CommonDialog.Builder(activity)
                            .setCancelType(0)
                            .setMessageRes(R.string.delete_local_rtv_record)
                            .setConfirmButtonRes(R.string.delete,
                                                 new CommonDialog.ButtonClickListener() {
                                                     @Override
                                                     public boolean onClick(
                                                             CommonDialog dialog) {
                                                         AppLogger.logFatal("realTimeVoice ", "测试 CheckMyLocalRecordView(onItemLongClick) : play path=" + record.getLocalPath());
                                                         // Sub-command 34 carries the recording's path as its
                                                         // summary. The row is removed locally right away,
                                                         // without waiting for any reply.
                                                         RealTimeVoicePM pm = RealTimeVoicePM
                                                                 .forSubCmd(34);
                                                         pm.setSummary(record.getLocalPath());
                                                         activity.addTask(pm);
                                                         recordMap.removeAt(position);
                                                         // Recomputed after the removal. For example,
                                                         // deleting the only remaining record leaves size 0
                                                         // and shows the hint.
                                                         emptyHintView.setVisibility(recordMap.size() == 0 ? View.VISIBLE : View.GONE);
                                                         if (recordAdapter != null) {
                                                             recordAdapter.notifyDataSetChanged();
                                                         }
                                                         return true;
                                                     }
                                                 })
                            .setCancelButtonRes(R.string.cancel, null)
                            .show();
                }
                // Returning true consumes the long press, so the ListView does not also deliver an
                // item click that would open the file.
                return true;
            }
        });
        recordAdapter.setListener(new RecordListAdapter.RecordClickListener() {
            @Override
            public void onRecordClick(RTVRecordItemData record) {
                // With network state 0 the upload stops here with a message, and selectedRecord
                // keeps its earlier value.
                if(activity.getMainApp().getNetworkMonitor().getState()==0){
                    activity.showMessage(activity.getStringRes(R.string.fail_to_connect_net));
                    return;
                }
                // Stored before the folder request so the command 39 handler can tell which file
                // to upload.
                selectedRecord=record;
                activity.getMainApp().getNetdiskManager().createDir(activity,
                                                                "-1&-100&0",
                                                                activity.getStringRes(R.string.my_record_voice_folder));
            }
        });
        return rootView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        //获取本地录音列表
        RealTimeVoicePM requestPM=RealTimeVoicePM.forSubCmd(33);
        // Re-requested on every resume, so the list is rebuilt each time the view returns. The
        // reply arrives through the command 14 handler.
        activity.addTask(requestPM);
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(14, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                RealTimeVoicePM message = RealTimeVoicePM.fromBundle(msg.getData());
                // Only sub-command 33 replies are handled; other command 14 messages are ignored.
                if (message.getSubCMD() == 33) {
                    int counter = message.getCounter();
                    // Emptied by repeated removeAt(0), so a reply with counter 0 leaves an empty
                    // list and shows the hint.
                    while(recordMap.size()>0){
                        recordMap.removeAt(0);
                    }
                    for(int i=0;i<counter;++i){
                        RTVRecordItemData record=message.getRecordItem(i);
                        // Each reply appends its items keyed by local path. The map is
                        // cleared before merging.
                        recordMap.putLast(record.getLocalPath(),record);
                    }
                    AppLogger.logFatal("realTimeVoice ", "测试 CheckMyLocalRecordView(onBackGroundMsg) : mRecordList=" + String.valueOf(recordMap) + ",mAdapter=" + String.valueOf(recordAdapter));
                    emptyHintView.setVisibility(recordMap.size() == 0 ? View.VISIBLE : View.GONE);
                    if(recordAdapter != null) {
                        recordAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        registerHandler(39,new CmdRouter.CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        MemberListPM pm=MemberListPM.fromBundle(msg.getData());
                        if(pm.getSubCMD()==16){
                            // The page-size field is read as an operation code, and the first item
                            // is read as the folder key.
                            int opt=pm.getPageSize();
                            String keyID=pm.getItemAt(0);
                            AppLogger.logInfo("msgInfo","CheckMyLocalRecordView(onBackGroundMsg) : opt="+opt+",keyID="+keyID);
                            // Uploads only when the key is not "-1" and the code is 0 or 9. Any
                            // other reply is only logged.
                            if(!keyID.equals("-1")&&(opt== 0||opt== 9)) {
                                StatisticsHelper.reportCount(10003,0);
                                activity.getMainApp().getNetdiskManager().uploadFiles(activity, keyID,
                                                              new String[]{selectedRecord.getLocalPath()});
                                // After the upload is queued, the user is taken to net-disk view
                                // type 2.
                                ActivitySwitcher.switchToNetdiskViewType(activity,
                                                                         2);
                            }
                        }
                    }
                });
    }
}
