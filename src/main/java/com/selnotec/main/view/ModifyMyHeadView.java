/*
 * Shows an image chosen elsewhere inside a clipping layout and, on confirm, saves the clipped
 * region as a new head image file and queues a task with its path. The static sourceType set in
 * newInstance decides where loadSelectedImage reads the image from: the first item of the image
 * handler's list or the single image held by ImageSelectState. The load runs once, 100 ms after
 * the first resume, through the root view. The confirm click shows a wait dialog and does the
 * clip, scale, compress and send 100 ms later, then always opens the information screen.
 * onReleaseView cancels a pending load, releases the dialog and recycles the decoded bitmap.
 */
package com.selnotec.main.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyMyHeadActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.modifyselfhead.clipwindow.ClipImageLayout;
import com.selnotec.main.misc.MemoryBitmapUtils;

import java.io.File;

@ViewLayoutId(R.layout.modify_my_head_layout)
public class ModifyMyHeadView extends BaseView {

    /**
     * Static, so the last newInstance call sets it for every instance.
     */
    private static int sourceType;    // 0: first image of the image handler's list, 1: the single selected image
    private String imagePath;
    private Runnable loadImageTask;
    private ModifyMyHeadActivity headActivity = null;
    private ImageSelectState photoManager = null;
    private ImageItem selectedImage = null;
    private Bitmap bitmap = null;
    /**
     * Limits the image load to the first resume; later resumes do not reload.
     */
    private boolean imageLoadScheduled = false;
    private ClipImageLayout clipImageLayout = null;
    private Button confirmButton = null;
    private WaitDialogManager waitDialog = null;

    /**
     * sourceType is set after attachActivity and before any resume, so the first load sees the
     * requested source.
     */
    public static ModifyMyHeadView newInstance(ModifyMyHeadActivity activity, int type) {
        ModifyMyHeadView view = new ModifyMyHeadView();
        view.attachActivity(activity);
        sourceType = type;
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity returns early, keeping the existing photoManager.
        if (headActivity == activity)
            return;
        super.attachActivity(activity);
        headActivity = (ModifyMyHeadActivity) activity;
        photoManager = headActivity.getMainApp().getImageSelectState();
    }

    /**
     * inflate the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        clipImageLayout = (ClipImageLayout) rootView.findViewById(R.id.id_clipImageLayout);
        confirmButton = (Button) rootView.findViewById(R.id.confim_btn);

        bindConfirmClick();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                headActivity.onBackClicked();
                break;
            case R.id.item_first:
                // This item opens the information screen directly and saves nothing.
                ActivitySwitcher.switchToMyInformation(headActivity);
                break;
            default:
                break;
        }
        return true;
    }

    private void loadSelectedImage() {
        switch (sourceType) {
            case 0:
                ImageHandleOpt picHandler = photoManager.getImageHandler();
                // Without an image handler the load stops silently and no message is shown.
                if (picHandler == null)
                    return;
                selectedImage = (ImageItem) picHandler.getMediaList().getSelectingItemAt(0);
                break;
            case 1:
                selectedImage = photoManager.getImage();
                break;
            default:
                break;
        }
        imagePath = selectedImage.getMediaPath();
        // the image file must exist, otherwise notify the user
        if (TextUtils.isEmpty(imagePath) || !(new File(imagePath).exists())) {
            headActivity.showMessage(headActivity.getResources().getString(R.string.obtain_modify_head_path_fail));
        } else {
            // decode the image scaled to the screen width minus a 60dp margin on each side
            int maxSize = (int) android.util.TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60f, headActivity.getResources()
                            .getDisplayMetrics());
            // Example: at density 2.0, 60dp is 120 px, so on a 1080 px wide screen the decode
            // target is 1080 - 240 = 840 px on each side.
            int maxSize2 = headActivity.getWindowManager().getDefaultDisplay()
                    .getWidth() - maxSize * 2;
            bitmap = MemoryBitmapUtils.decodeSampledBitmap(imagePath, maxSize2, maxSize2);
            // apply the rotation stored for the image file
            bitmap = FileUtil.considerExifRotation(imagePath, bitmap);
            // A failed decode or rotation shows the error and leaves the clip layout as it was.
            if (bitmap == null) {
                headActivity.showMessage(headActivity.getResources().getString(R.string.obtain_modify_head_path_fail));
                return;
            }
            clipImageLayout.setVisibility(View.VISIBLE);
            clipImageLayout.setBitmap(bitmap);
        }
    }

    private void bindConfirmClick() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Send data to the network and upgrade the head portrait
                if (headActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                    headActivity.showMessage(headActivity.getStringRes(R.string.net_error_please_check));
                } else {
                    if (waitDialog == null)
                        waitDialog = new WaitDialogManager(headActivity);
                    waitDialog.show(headActivity.getStringRes(R.string.please_wait));
                    // The work runs 100 ms later and returns early if onReleaseView has cleared
                    // headActivity in the meantime.
                    headActivity.postDelayedOnView(new Runnable() {
                        @Override
                        public void run() {
                            if (headActivity == null) return;
                            Bitmap clipedBitmap = clipImageLayout.getClippedBitmap();
                            boolean result = clipedBitmap != null;
                            String newPath = buildSavePath();
                            if (result) {
                                clipedBitmap = FileUtil.scaleBitmapToSize(clipedBitmap);
                                result = clipedBitmap != null;
                            }
                            if (result) {
                                // Success is judged only by whether the file exists after
                                // compression.
                                FileUtil.compressBitmapToFile(clipedBitmap, 524288L, newPath);
                                result = new File(newPath).exists();
                            }
                            // The task is queued only when clipping, scaling and writing all
                            // succeeded. The dialog is dismissed and the information screen opened
                            // in every case.
                            if (result) {
                                ProcessMessage message = ProcessMessage.create(7);
                                message.setPath(newPath);
                                headActivity.addTask(message);
                            } else {
                                headActivity.showMessage(headActivity.getResources().getString(R.string.obtain_modify_head_path_fail));
                            }
                            if (waitDialog != null)
                                waitDialog.dismiss();
                            ActivitySwitcher.switchToMyInformation(headActivity);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * The path is the U_HEAD directory plus "h_" plus a name built from the elapsed seconds and
     * the hashed source path. The same image saved in different seconds gets a different file.
     */
    private String buildSavePath() {
        long currentTime = TimeUtil.getElapsedSeconds();
        String address = headActivity.getMainApp().getPathConfig().getDirPath("U_HEAD");
        String icon = ThumbImageDownloadTask.clipHeadFileName(currentTime + FileUtil.getHashedFileName(imagePath));
        return address + "h_" + icon;
    }


    @Override
    public void onResumeView() {
        super.onResumeView();
        if (!imageLoadScheduled) {
            imageLoadScheduled = true;
            loadImageTask = new Runnable() {
                @Override
                public void run() {
                    // photoManager is null after release, so a load that fires late does nothing.
                    if (photoManager != null) {
                        loadSelectedImage();
                    }
                    loadImageTask = null;
                }
            };
            if (rootView != null)
                rootView.postDelayed(loadImageTask, 100);

        }

    }

    @Override
    public void onReleaseView() {
        // Cancels a load that has not run yet, so it cannot touch the view after release.
        if (loadImageTask != null) {
            if (rootView != null)
                rootView.removeCallbacks(loadImageTask);
            loadImageTask = null;
        }
        super.onReleaseView();
        if (waitDialog != null)
            waitDialog.release();
        waitDialog = null;
        headActivity = null;
        photoManager = null;
        selectedImage = null;
        // The decoded bitmap is recycled only if it is not already recycled; a fresh decode on the
        // next load replaces it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        confirmButton = null;
    }

}
