/*
 * Shows the local source picker: photo album, video, downloads, internal storage and up to three
 * SD card rows. updateStorageItems reads the device volumes through StorageUtils to decide which
 * card rows appear and which StorageInfo each one opens; it runs when the view is created and
 * again whenever setType changes storageType. One shared click listener sends each row to the
 * photo album, the video album or the file selector. storageType picks the image option for the
 * album and is passed on to the other two selectors.
 */
package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.LocalFileActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StorageUtils;
import com.selnotec.main.misc.StorageUtils.StorageInfo;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.actions.CrmUploadImageAction;
import com.selnotec.main.viewData.actions.CrmUploadBaseAction;
import com.selnotec.main.viewData.actions.DefaultImageOpt;
import com.selnotec.main.viewData.actions.LocalFilePreviewImageOpt;
import com.selnotec.main.viewData.actions.SingleSendImageOpt;
import com.selnotec.main.viewData.actions.UploadImageAttachOption;
import com.selnotec.main.viewData.actions.UploadFileOption;
import com.selnotec.main.viewData.actions.WorkUploadImageAttachOption;
import com.selnotec.main.viewData.options.FinishCallback;
import com.selnotec.main.widget.ImageTextRelativeLayout;

import java.util.List;

public class LocalFileView extends BaseView {

    private LocalFileActivity activity = null;

    /**
     * Set by setType; it selects the image option in the album branch and is passed to the video
     * and file selectors. Value 1 also marks a guide bubble as shown on resume.
     */
    private int storageType = 0;

    private RelativeLayout upperLine1 = null;
    private RelativeLayout upperLine2 = null;
    private ImageTextRelativeLayout transformToComputerItem = null;
    private ImageTextRelativeLayout photoAlbumItem = null;
    private ImageTextRelativeLayout videoItem = null;
    private ImageTextRelativeLayout downloadItem = null;
    private ImageTextRelativeLayout internalStorageItem = null;
    /**
     * Volume opened by the internal storage row; it falls back to the app root path when no volume
     * reports itself as internal.
     */
    private StorageInfo internalStorageInfo = null;
    private ImageTextRelativeLayout sdcard1Item = null;
    private RelativeLayout separateSdcard1 = null;
    /**
     * Each card slot keeps the volume its row opens; slots are filled in updateStorageItems and
     * read on click, so a row can only be used after it has been shown.
     */
    private StorageInfo sdcard1Info = null;
    private ImageTextRelativeLayout sdcard2Item = null;
    private RelativeLayout separateSdcard2 = null;
    private StorageInfo sdcard2Info = null;
    private ImageTextRelativeLayout sdcard3Item = null;
    private RelativeLayout separateSdcard3 = null;
    private StorageInfo sdcard3Info = null;

    public LocalFileView() {
        super();

        setLayoutRes(R.layout.local_file_view);
    }

    public static LocalFileView create(LocalFileActivity activity) {
        LocalFileView localFileView = new LocalFileView();
        localFileView.attachActivity(activity);

        return localFileView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must be found before bindClickListeners and updateStorageItems run, because
        // both use these fields.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        upperLine1 = (RelativeLayout) rootView.findViewById(R.id.rl_upper_line_1);
        upperLine2 = (RelativeLayout) rootView.findViewById(R.id.rl_upper_line_2);
        transformToComputerItem = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_transform_to_computer);
        photoAlbumItem = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_photo_album);
        videoItem = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_video);
        downloadItem = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_download_file);
        internalStorageItem = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_inernal_storage);
        sdcard1Item = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_sdcard_1);
        sdcard2Item = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_sdcard_2);
        sdcard3Item = (ImageTextRelativeLayout) rootView.findViewById(R.id.layout_sdcard_3);
        separateSdcard1 = (RelativeLayout) rootView.findViewById(R.id.separate_sdcard1);
        separateSdcard2 = (RelativeLayout) rootView.findViewById(R.id.separate_sdcard2);
        separateSdcard3 = (RelativeLayout) rootView.findViewById(R.id.separate_sdcard3);

        bindClickListeners();

        updateStorageItems();

        return rootView;
    }

    private void updateStorageItems() {
        // Before onCreateView these fields are null, so a setType call made that early only stores
        // the type; the scan then runs at view creation.
        if (upperLine1 == null) {
            return;
        }

        // These rows are hidden on every update, and nothing here shows them again.
        upperLine1.setVisibility(View.GONE);
        upperLine2.setVisibility(View.GONE);
        transformToComputerItem.setVisibility(View.GONE);

        List<StorageInfo> storageInfos = StorageUtils.getStorageInfos(activity.getMainApp());

        StringBuilder sb = new StringBuilder("testStorageInfo, storage size= " + storageInfos.size());

        UniqueList<StorageInfo> flyMeStorageInfos = null;

        if (StorageUtils.isFlyme()) {
            flyMeStorageInfos = StorageUtils.getStorageVolumes(activity, true);
        }

        // Internal volumes are only recorded; external ones go on to the slot logic with their own
        // index.
        for (StorageInfo i : storageInfos) {

            sb.append(", isInternal= " + i.isInternal());
            sb.append(", path= " + i.getPath());

            if (i.isInternal()) {
                internalStorageInfo = i;
                continue;
            }

            int externalNum = i.getIndex();
            sb.append(", externalNum= " + externalNum);

            // When the alternate volume list was fetched, a volume whose path matches takes that
            // list's index; the last match wins, and with no match the original index stays. The
            // index is written back, so later slot checks read the remapped value.
            if (flyMeStorageInfos != null) {
                for (int i_ = 0; i_ < flyMeStorageInfos.size(); i_++) {

                    StorageInfo flyme = flyMeStorageInfos.get(i_);
                    sb.append(", _i= " + i_ + ", externalPath= " + flyme.getPath());

                    if (i.getPath().equals(flyme.getPath())) {
                        externalNum = flyme.getIndex(); //use external index from the full sdcard list
                    }
                }

                i.setIndex(externalNum);
                AppLogger.logInfo(sb + ", externalNumFlyMe= " + externalNum);
            }


            // A volume fills every slot up to its index: index 1 shows slot 1 as "SDCard"; index 2
            // shows slot 1 as "SDCard0" and slot 2 as "SDCard1", both pointing at that volume, and
            // a later volume overwrites them unless the slot holds a volume of exactly that index.
            // This code only shows slots and never hides them again; an index of 0 or less shows
            // none.
            if (externalNum == 1 || (externalNum > 1 && (sdcard1Info == null || sdcard1Info.getIndex() != 1))) {
                sdcard1Item.setVisibility(View.VISIBLE);
                separateSdcard1.setVisibility(View.VISIBLE);
                String sdcard1_text = externalNum == 1 ? "SDCard" : "SDCard0";
                sdcard1Item.setText(sdcard1_text);
                sdcard1Info = i;
            }
            // Example: for volumes of index 1 and then 2, the first fills slot 1 as "SDCard"; for
            // the second, slot 1 is skipped because it holds index 1, and this check fills slot 2
            // as "SDCard1", so each row opens its own volume.
            if (externalNum == 2 || (externalNum > 2 && (sdcard2Info == null || sdcard2Info.getIndex() != 2))) {
                sdcard2Item.setVisibility(View.VISIBLE);
                separateSdcard2.setVisibility(View.VISIBLE);
                sdcard2Item.setText("SDCard1");
                sdcard2Info = i;
            }
            // Any index above 2 claims slot 3, so with two such volumes the later one wins.
            if (externalNum > 2) {
                sdcard3Item.setVisibility(View.VISIBLE);
                separateSdcard3.setVisibility(View.VISIBLE);
                sdcard3Item.setText("SDCard2");
                sdcard3Info = i;
            }
        }

        // If no volume reported itself internal, the internal row opens the app's root path
        // instead, wrapped as an internal StorageInfo with index 0.
        if (internalStorageInfo == null) {
            String rootPath = activity.getMainApp().getPathConfig().getRootPath();
            internalStorageInfo = new StorageInfo(rootPath, true, false, 0);
        }
    }

    private void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // path stays empty for the album and video rows, which never use it; the emptiness
                // check below applies only to types 2 to 4.
                String path = "";
                String pathText = "";
                int type = -1;

                // types: 0 photo album, 1 video, 2 downloads, 3 internal storage, 4 sdcard
                if (v == transformToComputerItem) {
                    // Opens the chat keyed by ChatTarget.makeHashKey with 0 and the user's own
                    // index, and returns before any type handling.
                    ActivitySwitcher.preSwitchToChat(activity, ChatTarget.makeHashKey(0,
                            activity.getMainApp().getUserViewData().getIndex()), "");
                    return;
                } else if (v == photoAlbumItem) {
                    type = 0;
                } else if (v == videoItem) {
                    type = 1;
                } else if (v == downloadItem) {
                    type = 2;
                    path = activity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD");
                    pathText = activity.getStringRes(R.string.downloaded_file);
                } else if (v == internalStorageItem) {
                    type = 3;
                    path = internalStorageInfo.getPath();
                    pathText = internalStorageInfo.getDisplayName();
                } else if (v == sdcard1Item) {
                    type = 4;
                    path = sdcard1Info.getPath();
                    pathText = sdcard1Info.getDisplayName();
                } else if (v == sdcard2Item) {
                    type = 4;
                    path = sdcard2Info.getPath();
                    pathText = sdcard2Info.getDisplayName();
                } else if (v == sdcard3Item) {
                    type = 4;
                    path = sdcard3Info.getPath();
                    pathText = sdcard3Info.getDisplayName();
                }

                // A click from a view not listed above leaves type at -1 and is ignored.
                if (type == -1) {
                    return;
                }

                if (type != 0 && type != 1) {
                    if (path == null || path.equals("")) {
                        return;
                    }
                }

                // Directory paths are passed with a trailing slash, so "/a/b" becomes "/a/b/"; for
                // types 0 and 1 the empty path becomes "/" but is never used.
                if (!path.endsWith("/")) {
                    path += "/";
                }

                // Type 0 opens the album with an option object, type 1 opens the video album, and
                // every other type opens the file selector with the path passed twice beside its
                // label and type code.
                if (type == 0) {
                    // Starts from the default option, which storageType 2 and any unlisted value
                    // keep; each replacement is held in a DefaultImageOpt variable and cast to
                    // FinishCallback for the album.
                    DefaultImageOpt opt = new DefaultImageOpt();

                    if (storageType == 1) {
                        opt = new LocalFilePreviewImageOpt();
                    } else if (storageType == 0) {
                        opt = new SingleSendImageOpt();
                    } else if (storageType == 3) {
                        opt = new UploadImageAttachOption();
                    } else if (storageType == 4) {
                        opt = new WorkUploadImageAttachOption();
                    } else if (storageType == 6) {
                        opt = new CrmUploadBaseAction();
                    } else if (storageType == 7) {
                        opt = new CrmUploadImageAction();
                    } else if (storageType == 5) {
                        opt = new UploadFileOption();
                    }

                    ActivitySwitcher.switchToPhotoAlbum((BaseActivity) activity, (FinishCallback) opt);
                } else if (type == 1) {
                    //视频选择
                    ActivitySwitcher.switchToFileSelectVideoAlbum(activity, storageType);
                } else {
                    //文件选择
                    ActivitySwitcher.switchToFileSelect(activity, storageType, type, path, pathText, path);
                }
            } //end onClick(View v)
        }; //end new OnClickListener

        transformToComputerItem.setOnClickListener(clickListener);
        photoAlbumItem.setOnClickListener(clickListener);
        videoItem.setOnClickListener(clickListener);
        downloadItem.setOnClickListener(clickListener);
        internalStorageItem.setOnClickListener(clickListener);
        sdcard1Item.setOnClickListener(clickListener);
        sdcard2Item.setOnClickListener(clickListener);
        sdcard3Item.setOnClickListener(clickListener);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing, so BaseView's attach runs only when the
        // activity changes.
        if (this.activity == activity) {
            return;
        }

        super.attachActivity(activity);
        this.activity = (LocalFileActivity) activity;
    }

    public void setType(int type) {
        storageType = type;
        AppLogger.logInfo("dev_log", "LocalFileView:setType:244:type=" + storageType);

        // Rescans the volumes; the scan itself does not read storageType, and before onCreateView
        // it returns at once.
        updateStorageItems();
    }

    @Override
    public void onResumeView() {

        // Does not call super; a reusable view skips the guide-bubble step.
        if (isReusable()) {
            return;
        }

        // Only for storageType 1, the guide bubble keyed by String.valueOf(21) is recorded as
        // shown for this activity.
        if (storageType == 1) {
            activity.getMainApp().getGuideBubbleManager().setShownGuideBubble(activity, String.valueOf(21));
        }
    }
}
