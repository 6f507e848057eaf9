/*
 * Shows a page's attachment list and lets the user upload more files through a local file picker
 * and a background upload. onCreateView must run before setData, because setData and refreshList
 * use the list view, no-data layout and hint text that onCreateView looks up. setData installs the
 * list, builds the adapter and asks for WangPan info (sub-command 19), whose reply under command
 * 34 fills the list's WangPan key, URL and hosts. The upload menu item passes those values to the
 * app-wide WebBrowserManager and opens the picker. Command 37 messages then carry the picked
 * paths, upload progress and per-file results back here. Each successful result is parsed from
 * JSON into new AttachData entries.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.adapter.crm.AttachListAdapter2;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.WebBrowserManager;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.act_common_attach)
public class CommonAttachView extends BaseView {
    /**
     * Defaults to 1. In setData, the value 1 hides the no-data hint text and the toolbar's first
     * menu item.
     */
    private int pageType=1;
    private AttachListAdapter2 attachAdapter = null;
    private AttachListData attachListData;
    private ListView attachListView = null;
    private RelativeLayout noDataLayout = null;
    private TextView noDataHint=null;
    /**
     * App-wide manager taken in onCreateView. During an upload this view writes its attachments
     * list and counter, so that state is shared with any other user of the same manager.
     */
    private WebBrowserManager uploadManager;

    /**
     * At most one upload dialog is kept. A new file selection dismisses the previous dialog before
     * building another.
     */
    private CommonDialog uploadDialog = null;

    /**
     * Attaches the activity only. The caller must still create the view before calling setData.
     */
    public static CommonAttachView create(BaseActivity activity) {
        CommonAttachView view = new CommonAttachView();
        view.attachActivity(activity);
        return view;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.noDataRl);
        attachListView = (ListView) rootView.findViewById(R.id.lv_attach);
        uploadManager = activity.getMainApp().getWebBrowserManager();
        noDataHint=(TextView) rootView.findViewById(R.id.noDataHintTv);
        return rootView;
    }

    /**
     * A null list is replaced by an empty AttachListData, so the adapter, the handlers and the
     * upload menu work on an empty list rather than null.
     */
    public void setData(int pageType, AttachListData attachListData) {
        this.pageType  = pageType;
        // 准备附件信息
        if (attachListData != null) {
            this.attachListData = attachListData;
        } else {
            this.attachListData = new AttachListData();
        }
        // The adapter calls back into refreshList whenever it reports that the list changed. This
        // keeps the no-data layout in step with the adapter's edits.
        attachAdapter = new AttachListAdapter2(activity, this.attachListData, pageType, new AttachListAdapter2.OnAttachChangedListener() {
            @Override
            public void onAttachChanged() {
                refreshList();
            }
        });
        attachListView.setAdapter(attachAdapter);
        // Runs on every setData call. The reply is matched to the current user in the command 34
        // handler.
        requestWangPanInfo();

        refreshList();

        if (pageType == 1) {
            noDataHint.setVisibility(View.GONE);
            ((BaseActivityWithToolBar) activity).getMenuHelper().setItemVisible(0, false);
        }
    }

    private void requestWangPanInfo() {
        TopicRequest request = TopicRequest.ofSubCmd(19);
        request.setValue62(activity.getMainApp().getUserViewData().getIndex());
        activity.addTask(request);
    }

    /**
     * A null or empty list shows the no-data layout. The adapter is notified only in the non-empty
     * branch.
     */
    private void refreshList() {
        if (attachListData == null || attachListData.getAttachSize() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            attachAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the same instance that the adapter and the message handlers modify.
     */
    public AttachListData getAttachListData() {
        return attachListData;
    }

    /**
     * Returns true for every item, including unrecognised ids, so no menu selection falls through
     * to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                activity.onBackClicked();
                return true;
            }

            case R.id.item_first: {
                // 上传附件
                if (attachListData.checkIsAbleToUpload() && activity.checkNetwork(true)) {
                    // The holder captures the current attachment count and the WangPan values
                    // stored by the sub-command 19 reply. Those values must have arrived by now
                    // for the holder to carry them.
                    uploadManager.setDataHolder(
                            WebDataHolder.getUploadDataHolder(
                                    attachListData.getAttachSize(),
                                    attachListData.getWangPanKey(),
                                    attachListData.getWangPanUrl(),
                                    attachListData.getWangPanHosts()));
                    // The picker is opened with type 6. Its selection comes back as a command 37,
                    // sub-command 4 message.
                    ActivitySwitcher.switchToLocalFile(activity, 6);
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Claims the key only when it equals the current user's index.
     */
    @Override
    public boolean handleKey(int key) {
        return activity.getMainApp().getUserViewData().getIndex() == key;
    }

    /**
     * The size is read once before the loop, so entries added inside the loop are not visited. For
     * example, with 3 entries only positions 0, 1 and 2 are read. When deleteAllFailed is false
     * and the list is empty, upload_fail is shown and no refresh happens. The cancel path passes
     * true, so it always reaches refreshList.
     */
    private void appendAttachments(boolean deleteAllFailed) {
        int attachSize = attachListData.getAttachSize();
        if (!deleteAllFailed && attachSize == 0) {
            // 没有可以上传的附件
            activity.showMessageRes(R.string.upload_fail);
            return;
        }

        for (int i = 0;i < attachSize;i++) {
            AttachData attachData =  attachListData.getAttachByPosition(i);
            attachListData.addAttachListData(attachData);
        }
        refreshList();
    }
    @Override
    protected void registerCallbacks() {
        // Accepts the WangPan reply only for sub-command 19 and only when value62 matches the
        // current user's index. That is the same index requestWangPanInfo put in the request.
        registerHandler(34, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                TopicRequest request = TopicRequest.fromBundle(msg.getData());
                // 拉取网盘信息返回
                if (request.getSubCMD() == 19
                        && activity.getMainApp().getUserViewData().getIndex() == request.getValue62()) {
                    attachListData.setWangPanHosts(request.getStringArray50());
                    attachListData.setWangPanKey(request.getText49());
                    attachListData.setWangPanUrl(request.getText60());
                }
            }
        });

        registerHandler(37, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                WebFileMessage webFileMessage = WebFileMessage.fromBundle(msg.getData());
                int subCmd = webFileMessage.getSubCMD();
                switch (subCmd) {
                    case 5: {
                        // Records a file path against the message id in the shared manager.
                        uploadManager.putAttachPath(webFileMessage.getId(),
                                webFileMessage.getItem().getFilePath());
                        break;
                    }

                    case 4: {
                        // 选择需要上传的文件
                        uploadManager.attachments = webFileMessage.getPaths();
                        if (uploadManager.attachments == null || uploadManager.attachments.size() == 0) {
                            // 没有需要上传的文件
                            return;
                        }

                        // 有需要上传的文件
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        // The dialog text starts with the total file count and the first index of
                        // 1. Cancel sends sub-command 2 and appends with deleteAllFailed true. It
                        // also resets the shared failure counter.
                        uploadDialog = new CommonDialog.Builder(activity)
                                .setCancelType(0)
                                .setCancelable()
                                .setTipText(String.format(activity.getStringRes(R.string.web_attach_upload_count_hint), uploadManager.attachments.size(), 1))
                                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(CommonDialog dialog) {
                                        WebFileMessage message = WebFileMessage.ofSubCmd(2);
                                        activity.addTask(message);
                                        appendAttachments(true);
                                        uploadManager.counter = 0;
                                        return true;
                                    }
                                }).show();

                        AppLogger.logFatal("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_UPLOAD_HINT) : paths="
                                + StringUtils.listToString(uploadManager.attachments));
                        break;
                    }

                    case 6: {
                        uploadManager.putAttachPaths(webFileMessage.getPathMap());
                        break;
                    }

                    // Progress redraws the dialog text with the total count and the message's
                    // current index. It does nothing when no dialog exists.
                    case 8: {
                        int curIndex = webFileMessage.getCurIndex();
                        int progress = webFileMessage.getProgress();
                        if (uploadDialog != null) {
                            uploadDialog.updateProgress(String.format(activity.getStringRes(R.string.web_attach_upload_count_hint),
                                    uploadManager.attachments.size(), curIndex), progress);
                        }
                        break;
                    }

                    case 0: {
                        // 上传文件完成了
                        int ret = webFileMessage.getRet();
                        // A ret of 0 means success. m_packStr is read as a JSON array, and each
                        // object becomes one AttachData. Missing fields default to 0 or the empty
                        // string, HDirId is fixed at 10000, and the sender is the current user. On
                        // a JSONException, entries added before the bad element stay in the list,
                        // but refreshList is skipped.
                        if (ret == 0) {
                            try {
                                WebDataHolder webDataHolder = webFileMessage.getWebData();
                                JSONArray jsonArray = new JSONArray(webDataHolder.m_packStr);
                                int len = jsonArray.length();
                                UserViewData selfData = activity.getMainApp().getUserViewData();
                                for (int i = 0; i < len; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    AttachData attachData = new AttachData(object.optInt("affixId", 0));
                                    attachData.setFileName(object.optString("fileName", ""));
                                    attachData.setHDirId(10000);
                                    attachData.setFileId(object.optString("fileId", ""));
                                    attachData.setFileSize(object.optInt("fileSize", 0));
                                    attachData.setCreateTime(object.optInt("createTime", 0));
                                    attachData.setSendUid(selfData.getIndex());
                                    attachData.setSendDigitId(activity.getMainApp().getHistoryUserData().getDigitId());
                                    attachListData.addAttachListData(attachData);
                                }
                                refreshList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Failures are counted only while the dialog is showing. The last file is
                        // detected when curIndex + 1 reaches the total. For example, with 3 files,
                        // curIndex 2 gives 3 >= 3, so the dialog closes. Then any failure count is
                        // reported, the counter resets and appendAttachments(false) runs.
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            if (ret != 0) {
                                uploadManager.counter ++;
                            }
                            if (webFileMessage.getCurIndex() + 1 >= uploadManager.attachments.size()) {
                                uploadDialog.dismiss();
                                if (uploadManager.counter > 0) {
                                    activity.showMessage(
                                            String.format(activity.getStringRes(R.string.some_files_fail_to_upload),
                                                    uploadManager.counter));
                                }
                                uploadManager.counter = 0;
                                appendAttachments(false);
                            }
                        }
                        break;
                    }
                }
            }
        });
    }
}
