/*
 * Shows a grid of videos held by the app's shared video selection manager and sends the chosen
 * ones on. The host activity and the manager are bound in attachActivity, which create calls, and
 * onCreateView reads both, so that binding must come first. The mode is read while the view is
 * built, so setMode must be called before onCreateView for the adapter and the upload-directory
 * row to reflect it. The confirm menu item then routes the selection by mode: web-browser uploads
 * for 3, 4, 6 and 7, a netdisk transfer for 5, and a chat send otherwise.
 */
package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.FileSelectVideoSelectActivity;
import com.selnotec.main.adapter.VideoSelectAdapter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.objmgr.list.VideoSelectManager;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.viewData.mediadata.VideoItem;

public class FileSelectVideoSelectView extends BaseView {
    private FileSelectVideoSelectActivity selectActivity = null;
    private VideoSelectManager mediaSelection = null;

    private PullToRefreshGridView gridView = null;
    private RelativeLayout rootLayout = null;
    private TextView uploadDirText = null;

    private VideoSelectAdapter adapter = null;

    /**
     * Stays 0 unless setMode is called, and 0 falls through to the chat-sending branch of
     * onOptionsItemSelected.
     */
    private int mode=0;

    public FileSelectVideoSelectView() {
        setLayoutRes(R.layout.file_select_photo_select);
    }

    /**
     * Builds the view and binds it to the activity in one step, so its fields are ready before
     * onCreateView runs.
     */
    public static FileSelectVideoSelectView create(BaseActivity activity) {
        FileSelectVideoSelectView chatView = new FileSelectVideoSelectView();
        chatView.attachActivity(activity);
        return chatView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The host must be a FileSelectVideoSelectActivity; any other BaseActivity makes this cast
        // throw a ClassCastException.
        selectActivity = (FileSelectVideoSelectActivity)activity;
        mediaSelection = selectActivity.getMainApp().getVideoSelectManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        selectActivity.setTitleText(mediaSelection.getSearchKeyword());

        gridView = (PullToRefreshGridView)rootView.findViewById(R.id.photo_select_pull);

        rootLayout = (RelativeLayout)rootView.findViewById(R.id.layout_photo_select_root);
        // Hidden by default; refreshUploadDirView below makes it visible again only in mode 5.
        rootLayout.setVisibility(View.GONE);

        uploadDirText = (TextView)rootView.findViewById(R.id.tv_upload_dir);

        // Listeners and the adapter are set up before the adapter is attached, and the
        // upload-directory row is resolved from the current mode.
        setListeners();
        initAdapter();
        refreshUploadDirView();
        gridView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId=item.getItemId();
        // Leaving through the home button drops the whole selection and the helper's cache, so
        // nothing chosen here carries over.
        if(itemId==android.R.id.home){
            selectActivity.onBackClicked();
            mediaSelection.clearSelection();
            mediaSelection.getHelper().clearCache();
        }
        else  if (itemId == R.id.item_first) {
            if(mode==3){
                selectActivity.getMainApp().getWebBrowserManager().uploadFiles(selectActivity, mediaSelection.getSelectedPaths());
                mediaSelection.clearSelection();
                ActivitySwitcher.switchToWebBroswer(selectActivity);
            }
            else if(mode ==4){
                selectActivity.getMainApp().getWebBrowserManager().uploadFiles(selectActivity, mediaSelection.getSelectedPaths());
                mediaSelection.clearSelection();
                ActivitySwitcher.switchToWorkTaskNew(selectActivity);
            }
            else if(mode==6||mode==7){
                selectActivity.getMainApp().getWebBrowserManager().uploadFiles(selectActivity, mediaSelection.getSelectedPaths());
                mediaSelection.clearSelection();
                ActivitySwitcher.switchToCommonAttachDefault(selectActivity);
            }
            else if (mode == 5) {
                MainApp mainApp = selectActivity.getMainApp();

                // With fallback on and no upload permission, it shows a message and returns early,
                // so the selection is left untouched.
                if (mainApp.getNetdiskManager().getFileListCache().isFallbackEnabled() && !mainApp.getNetdiskManager().hasUploadPermission()) {
                    selectActivity.showMessage(selectActivity.getStringRes(R.string.no_permission_upload_pdl));
                    return true;
                }

                ContactPicker contactPicker = selectActivity.getMainApp().getNetdiskManager().getFileListCache();
                // The chosen paths are copied into an array sized by the selected count, so 3
                // selected items fill indices 0 to 2.
                String[] targets = new String[mediaSelection.getSelectedCount()];
                for (int ii = 0; ii < mediaSelection.getSelectedCount(); ii ++)
                    targets[ii] = mediaSelection.getItem(ii).getMediaPath();
                contactPicker.setTargets(targets);
                // The success message and the switch to netdisk view type 2 run only when the
                // picker calls onFinish.
                contactPicker.confirmSelection(selectActivity, new ContactPicker.SelectionCallback() {
                    @Override
                    public void onFinish() {
                        selectActivity.showMessage(selectActivity.getStringRes(R.string.selected_file_has_been_added_to_transfer_list));
                        ActivitySwitcher.switchToNetdiskViewType(selectActivity, 2);
                    }
                });
            } else {
                // The selection is cleared and the chat opened only when the send reports true; on
                // false the screen and selection stay as they were.
                if (mediaSelection.sendSelectedPaths(selectActivity)) {
                    mediaSelection.clearSelection();

                    String sessionId = selectActivity.getMainApp().getChatMessageManager().getSessionKey();
                    ActivitySwitcher.preSwitchToChat(selectActivity, sessionId, "");
                }
            }
        }
        return true;
    }

    private void initAdapter() {
        // The adapter receives mode once, at construction, so a later setMode does not reach an
        // adapter that already exists.
        adapter = new VideoSelectAdapter(selectActivity, mediaSelection.getItems(),mode);
        adapter.setVideoView(FileSelectVideoSelectView.this);
        // Registering the adapter lets the manager reach the grid's adapter directly.
        mediaSelection.setAdapter(adapter);
    }

    private void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the manager's full item list, and a null entry there
                // is ignored instead of being opened.
                VideoItem mediaItem = mediaSelection.getItems().get(position);
                if (mediaItem == null)
                    return;
                FileUtils.openFile(activity, mediaItem.getMediaPath());
            }
        });

        uploadDirText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stores the selected paths as targets and opens the directory chooser; no
                // upload starts from this click.
                ContactPicker contactPicker = selectActivity.getMainApp().getNetdiskManager().getFileListCache();
                String[] targets = new String[mediaSelection.getSelectedCount()];
                for (int ii = 0; ii < mediaSelection.getSelectedCount(); ii ++)
                    targets[ii] = mediaSelection.getItem(ii).getMediaPath();
                contactPicker.setTargets(targets);
                ActivitySwitcher.switchToNetdiskSelectDirUpload(selectActivity);
            }
        });
    }

    private void refreshUploadDirView() {
        // The upload-directory row applies only to mode 5, the netdisk route.
        boolean showUploadDirView = mode == 5  ? true : false;

        rootLayout.setVisibility(showUploadDirView ? View.VISIBLE : View.GONE);
        uploadDirText.setVisibility(showUploadDirView && mode == 5 ? View.VISIBLE : View.GONE);

        if(showUploadDirView) {
            FileItem topNode = selectActivity.getMainApp().getNetdiskManager().getFileListCache().getTopNode();
            // With no top node the name is empty, so the label shows the upload-directory prefix
            // alone.
            String topName = topNode == null ? "" : topNode.getFileName();
            uploadDirText.setText(selectActivity.getStringRes(R.string.upload_dir_comma) + topName);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
    }

    /**
     * Must be called before onCreateView, because both the adapter and the upload-directory row
     * read mode only while the view is built.
     */
    public void setMode(int mode){
        this.mode=mode;
    }
    public int getMode(){
        return this.mode;
    }

}
