/*
 * Lets the user edit a friend's remark name, remark text and up to nine remark pictures, then
 * sends them all as one task. setFriendId queues a request for the current remark, and the reply
 * handler in registerCallbacks fills the edit fields, puts the already stored pictures in
 * localImages and records a hash of the loaded values in originalHash. Newly picked pictures live
 * in remarkData, and each upload result comes back through the other handler, which maps the local
 * path to the uploaded one. On confirm, hasChanges decides whether to save; saveRemark either
 * sends at once or, when getMappedPaths returns null, sets uploadPending, shows a timed wait
 * dialog and is called again when an upload succeeds. The grid lists stored pictures first and new
 * ones after them, and all index arithmetic relies on that order.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyFriendRemarkNameActivity;
import com.selnotec.main.adapter.RemarkPicAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.actions.RemarkUploadImageOpt;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.nineGrid.NineGridView;
import com.selnotec.main.widget.nineGrid.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ViewLayoutId(R.layout.layout_friend_remark_info)
public class ModifyFriendRemarkNameView extends BaseView {


    /**
     * Upper limit on stored plus newly picked pictures; the grid click logic and the picker's
     * remaining-count calculation both use it. It is static, so every instance shares it.
     */
    private static int maxImageCount = 9;
    private String friendId = null;
    private ModifyFriendRemarkNameActivity remarkActivity = null;
    private RemarkPicAdapter picAdapter = null;
    private NineGridView picGrid = null;
    private EditText remarkNameEdit = null, remarkInfoEdit = null;
    private RemarkUploadImageOpt remarkData = null;
    /**
     * Set by saveRemark when the new pictures have no mapped paths yet; the upload-success handler
     * calls saveRemark again while it is true, and the wait dialog's timeout clears it.
     */
    private boolean uploadPending = false;
    /**
     * Starts as the hash of an empty input, which is what buildRemarkHash returns for an empty
     * name, empty text and no pictures. A blank remark therefore counts as unchanged before any
     * reply arrives.
     */
    private String originalHash = HashUtil.md5("");
    private WaitDialog savingDialog = null;
    /**
     * Counts failed upload results for all pictures together, not per picture. The first failure
     * triggers a retry, and every later failure reports an error.
     */
    private int uploadFailCount = 0;
    /**
     * Pictures already stored with the remark. Keys are "local/0", "local/1" and so on, values are
     * paths, and the list is filled only from the remark reply.
     */
    private HashList<String, String> localImages = null;

    public static ModifyFriendRemarkNameView newInstance(ModifyFriendRemarkNameActivity activity) {
        ModifyFriendRemarkNameView view = new ModifyFriendRemarkNameView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * The id stored here is also the filter the remark reply handler compares against; an empty id
     * queues no request.
     */
    public void setFriendId(String id) {
        friendId = id;
        if (!TextUtils.isEmpty(friendId))
            activity.addTask(ObjectInfoMessage.createWithTextAndFlag(5, friendId, true));
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity returns early, so localImages and remarkData are not
        // replaced while the adapter still holds them.
        if (remarkActivity == activity)
            return;
        super.attachActivity(activity);
        remarkActivity = (ModifyFriendRemarkNameActivity) activity;
        localImages = new HashList<>();
        remarkData = new RemarkUploadImageOpt();
        // Registers remarkData with the app-wide image selection state; onReleaseView releases
        // that state again.
        MainApp.getInstance().getImageSelectState().bindImageHandler(remarkData);
    }

    /**
     * inflate the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        picGrid = (NineGridView) rootView.findViewById(R.id.listGV);
        remarkNameEdit = (EditText) rootView.findViewById(R.id.modifyRemarkNameEt);
        remarkInfoEdit = (EditText) rootView.findViewById(R.id.modifyRemarkInfoEt);
        // The adapter reads both lists directly, stored paths first and then remarkData's selected
        // media, so changes to either list appear after notifyDataChanged.
        picAdapter = new RemarkPicAdapter(activity, localImages, remarkData.getMediaList().getSelectedList(), maxImageCount);
        picGrid.setAdapter(picAdapter);
        remarkNameEdit.setFilters(InputFilters.maxLengthFilter(15));
        picGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Both edit fields drop the keyboard before a preview or the picker opens.
                remarkActivity.closeSoftInput(remarkInfoEdit);
                remarkActivity.closeSoftInput(remarkNameEdit);
                // Positions below curSize are pictures and position curSize is the add slot.
                // Example: 2 stored and 3 new gives curSize 5, position 3 maps to new item 3 - 2 =
                // 1, and position 5 opens the picker because 5 < 9.
                int curSize = localImages.size() + remarkData.getMediaCount();
                if (index < curSize) {
                    String[] curPaths = new String[curSize];
                    for (int i = 0; i < curSize; i++) {
                        if (i < localImages.size()) {
                            curPaths[i] = localImages.getAt(i);
                        } else {
                            curPaths[i] = remarkData.getMediaList().getSelectedItemAt(i - localImages.size()).getMediaPath();
                        }
                    }
                    ActivitySwitcher.switchToChatPhotoPreviewArray(remarkActivity, index, curPaths, 5);
                } else if (curSize >= maxImageCount) {
                    remarkActivity.showFormattedMessage(R.string.max_upload_n_pic, maxImageCount);
                } else {
                    // Only the exact add-slot position opens the picker; any position beyond it
                    // does nothing.
                    if (index == curSize)
                        showPicPicker();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Refreshes the grid so changes made to the selected media list while another screen was
        // in front show on return.
        if (null != picAdapter)
            picAdapter.notifyDataChanged();
    }

    @Override
    public void onReleaseView() {
        if (null != picAdapter)
            picAdapter.detach();
        // picGrid is used without a null check, so onCreateView must have run before the view is
        // released.
        picGrid.setOnItemClickListener(null);
        picGrid = null;
        if (remarkData != null)
            remarkData.release();
        // Clears the image selection state that remarkData was registered with in attachActivity.
        remarkActivity.getMainApp().getImageSelectState().release();
        remarkActivity = null;
        picAdapter = null;
        remarkNameEdit = null;
        remarkInfoEdit = null;
        super.onReleaseView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logFatal("realTimeVoice ", "测试 ModifyFriendRemarkNameView(onOptionsItemSelected) : id=" + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                remarkActivity.goBack();
                break;
            case R.id.item_first:
                // Nothing is sent when hasChanges is false; the screen just closes.
                if (hasChanges()) {
                    saveRemark();
                } else
                    remarkActivity.switchBack(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows a two-choice dialog: choice 0 opens the album and choice 1 opens the camera, and both
     * receive remarkData.
     */
    private void showPicPicker() {
        HashList<Integer, String> picPickerItem = new HashList<>();
        picPickerItem.putLast(0, remarkActivity.getStringRes(R.string.modify_head_icon_from_album));
        picPickerItem.putLast(1, remarkActivity.getStringRes(R.string.take_photo));
        new CommonDialog.Builder(remarkActivity)
                .setCancelType(2)
                .setListItems(picPickerItem)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int i) {
                        // The pick limit is the cap minus stored pictures; with 4 stored pictures
                        // up to 5 may be picked.
                        remarkData.getUiParams().setMaxCount(maxImageCount - localImages.size());
                        if (i == 0) {
                            // The current selection is committed before the album opens; the
                            // camera path skips this step.
                            if (remarkData.getMediaList() != null)
                                remarkData.getMediaList().commitSelected();
                            ActivitySwitcher.switchToPhotoAlbum((BaseActivity) remarkActivity, remarkData);
                        } else {
                            ActivitySwitcher.switchToTakePhoto((BaseActivity) remarkActivity, remarkData);
                        }

                    }
                })
                .show();
    }

    /**
     * Null or empty texts become "", and picture paths are joined in list order. The hash
     * therefore changes when any text changes or the pictures are reordered.
     */
    private String buildRemarkHash(String remarkName, String remarkInfo, List<String> imageList) {
        if (TextUtils.isEmpty(remarkName)) remarkName = "";
        if (TextUtils.isEmpty(remarkInfo)) remarkInfo = "";
        if (imageList != null && imageList.size() != 0) {
            StringBuilder imgBuilder = new StringBuilder();
            for (String path : imageList)
                imgBuilder.append(path);
            return HashUtil.md5(remarkName + remarkInfo + imgBuilder);
        } else {
            return HashUtil.md5(remarkName + remarkInfo);
        }
    }

    /**
     * Any newly picked picture counts as a change without hashing. Otherwise the untrimmed field
     * texts and stored paths are hashed and compared with originalHash.
     */
    public boolean hasChanges() {
        if (remarkData.getMediaCount() > 0)
            return true;
        String hash = buildRemarkHash(remarkNameEdit.getText().toString(), remarkInfoEdit.getText().toString(), localImages.values());
        boolean b = !hash.equals(originalHash);
        return b;
    }

    public void saveRemark() {
        // The method does nothing at all when the network is not ready, and uploadPending keeps
        // its old value.
        if (!remarkActivity.isNetworkReady()) return;
        ArrayList<String> resources = null;
        // The picture list holds the stored paths followed by the uploaded paths of new pictures,
        // in grid order. When the mapping is not ready yet, the list stays empty and is not sent.
        if (remarkData.getMediaCount() > 0) {
            resources = new ArrayList<>();
            String[] array = remarkData.getMappedPaths();
            if (array == null) {
                uploadPending = true;
            } else {
                resources.addAll(localImages.values());
                Collections.addAll(resources, array);
                uploadPending = false;
            }
        } else {
            resources = new ArrayList<>(localImages.values());
        }
        // The send puts the friend id, trimmed name, trimmed text and picture list at index 0 of
        // one message. It then leaves the screen and dismisses any wait dialog left from an
        // earlier pending attempt.
        if (!uploadPending) {
            StatisticsHelper.reportCount(10196, 0);
            ObjectInfoMessage message = ObjectInfoMessage.create(8);
            message.setItemInfo(0, friendId);
            message.setRemark(0, remarkNameEdit.getText().toString().trim());
            message.setAvatar(0, remarkInfoEdit.getText().toString().trim());
            message.setMembers(0, resources);
            remarkActivity.addTask(message);
            remarkActivity.switchBack(false);
            showSavingDialog(false);
        } else {
            showSavingDialog(true);
        }
    }

    /**
     * With true, creates the dialog lazily and does not show it again while it is already showing;
     * with false, dismisses it only if it exists and is showing.
     */
    private void showSavingDialog(boolean now) {
        if (now) {
            if (savingDialog == null)
                savingDialog = new WaitDialog(activity);
            if (savingDialog.isShowing())
                return;
            savingDialog.showTimed(activity.getStringRes(R.string.remind_opt_saving), 10000, new WaitDialog.TimeoutCallback() {
                @Override
                public boolean shouldDismiss() {
                    // On timeout, network state 0 reports a network error; otherwise a
                    // still-pending upload reports an image error and clears the flag. Every
                    // branch returns true.
                    if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
                        activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
                        return true;
                    }
                    if (uploadPending) {
                        activity.showMessage(activity.getStringRes(R.string.something_error_during_image_send));
                        uploadPending = false;
                        return true;
                    }
                    return true;
                }
            });
        } else {
            if (savingDialog == null)
                return;
            if (!savingDialog.isShowing())
                return;
            savingDialog.dismiss();
        }
    }

    /**
     * Queues an upload request for non-empty input only; here it is called only to retry a failed
     * picture.
     */
    private void uploadImages(String[] paths) {
        if (paths != null && paths.length > 0) {
            ItemListRequest message = ItemListRequest.create(6);
            message.setItems(paths);
            remarkActivity.addTask(message);
        }
    }

    @Override
    protected void registerCallbacks() {
        // Only sub-command 8 is handled. A retry value of KIND_ONE counts as success; any other
        // value counts as failure.
        registerHandler(29, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                ItemListRequest listRequest = ItemListRequest.fromBundle(bd);
                int subCmd = listRequest.getSubCMD();
                if (subCmd == 8) {
                    String path = listRequest.getHost();
                    int retry = listRequest.getRetry();
                    String sigPath = listRequest.getUser();
                    AppLogger.logFatal("remark", "ModifyFriendRemarkNameView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + retry + " , " + path);
                    if (retry == ItemListRequest.KIND_ONE) {
                        // Records the local-to-uploaded path mapping that getMappedPaths later
                        // reads, then resumes a save that was waiting on uploads.
                        remarkData.putPathMapping(path, sigPath);
                        picAdapter.updateItemState(path, sigPath);
                        if (uploadPending) saveRemark();
                    } else {
                        uploadFailCount++;
                        // On the first failure the path is queued again; once the shared count
                        // reaches 2, the item is marked failed and its state set with the local
                        // path itself.
                        remarkData.addCheckedPath(path);
                        if (uploadFailCount < 2) {
                            uploadImages(new String[]{path});
                            remarkData.getCheckedPaths().add(path);
                        } else {
                            remarkActivity.showMessageRes(R.string.something_error_during_image_send);
                            picAdapter.markUploadFailed(path);
                            picAdapter.updateItemState(path, path);
                        }
                    }
                }
            }
        });
        // Checks ids up to getLevel. Only the first entry that matches friendId while an activity
        // is attached is handled, and then the loop ends.
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                ObjectInfoMessage message = ObjectInfoMessage.fromBundle(bd);
                int size = message.getLevel();
                for (int i = 0; i < size; i++) {
                    String id = message.getText(i);
                    if (!friendId.equals(id) || activity == null)
                        continue;
                    switch (message.getSubCMD()) {
                        case 3:
                            String remarkName = message.getRemark(0);
                            String remarkInfo = message.getAvatar(0);
                            ArrayList<String> remarkArray = message.getMembers(0);
                            // Empty reply values leave the current field text in place.
                            if (!TextUtils.isEmpty(remarkName))
                                remarkNameEdit.setText(remarkName);
                            if (!TextUtils.isEmpty(remarkInfo))
                                remarkInfoEdit.setText(remarkInfo);
                            if (remarkArray != null && remarkArray.size() > 0) {
                                for (int j = 0; j < remarkArray.size(); j++)
                                    localImages.putLast("local/" + j, remarkArray.get(j));
                            }
                            // The original hash uses the same function as hasChanges, so fields
                            // left as loaded compare equal to it.
                            originalHash = buildRemarkHash(remarkName, remarkInfo, remarkArray);
                            picAdapter.notifyDataChanged();
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        });

    }
}
