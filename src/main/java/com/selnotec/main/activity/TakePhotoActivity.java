/*
 * Takes one photo with the system camera for the image-selection flow held in MainApp. Creation
 * goes ahead only when the current image handler is a NavigationCallback. Start checks storage,
 * picks a directory and file name, requests the camera permission and launches the camera. A good
 * shot is compressed in place, added to the selection and passed to handleNextPath; a cancel or
 * failure clears the selection and calls handleSelectFirst. Both outcomes close the screen.
 */
package com.selnotec.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityProxy;
import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.options.NavigationCallback;

import zallarix.com.permissionmodule.PermissionCallback;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 调用系统相机拍照
 */
@NotPushToActivityStack
public class TakePhotoActivity extends BaseActivityProxy {

    /**
     * tmpDir and tmpFileName are set before the camera starts and read back when its result
     * arrives, to rebuild the photo path.
     */
    private String tmpDir = "";
    private String tmpFileName = "";
    /**
     * True while a camera launch is still owed. It turns false once the launch is set up or a
     * photo returns, so later calls to startCoService do nothing.
     */
    private boolean photoPending = true;
    
    private NavigationCallback photoProvider = null;

    @Override
    protected boolean canPrepareCreate(Bundle savedInstanceState) {
        ImageHandleOpt provider = MainApp.getInstance().getImageSelectState().getImageHandler();
        if(!(provider instanceof NavigationCallback)) {
            return false;
        }
        
        photoProvider = (NavigationCallback)provider;
        photoPending = true;
        return true;
    }
    
    @Override
    protected boolean startCoService() {
        if(!photoPending) {
            return true;
        }

        // Calls the base class's checkAppRestart explicitly, bypassing the override in this class
        // that returns false. When it reports a restart, only a message is shown and photoPending
        // stays true.
        if(super.checkAppRestart())
        {
            showMessage(getStringRes(R.string.not_enough_cache_cc_restart));
        }
        else
        {
            // False means the camera could not be set up, so the flow is handed back to the image
            // handler and the screen closes.
            if(showProhibitDialog())
            {
                photoPending = false;
            }
            else
            {
                registerMessageHandlers();
            }
        }
        return true;
    }

    private boolean showProhibitDialog() {
        // 判断是否有SDCard
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // The same user setting later decides the media scan, so photos are scanned only
                // when they go to the U_IMAGE directory.
                if(getMainApp().isUserSettingFlagTwo())
                    tmpDir = getMainApp().getPathConfig().getDirPath("U_IMAGE");
                else
                    tmpDir = getMainApp().getPathConfig().getDirPath("U_IMG");

                File file = new File(tmpDir);
                if (!file.exists()) {
                    AppLogger.logFatal("debugTest", "TakePhotoTmpActivity(startTakePhoto) : "+file.mkdirs());
                }

                tmpFileName = "p" + System.currentTimeMillis() + ".jpg";
                final File photoFile = new File(file, tmpFileName);
                
                // The request is asynchronous, so true is returned as soon as it is made, before
                // the user answers. Only onGranted starts the camera, with request code 1, which
                // onActivityResult matches. If no camera app handles the intent there, a message
                // is shown and the flow is handed back.
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback(){
                    @Override
                    public boolean onShowRationale(String[] deniedPermissions) { return false; }

                    @Override
                    public void onDenied() {}

                    @Override
                    public void onGranted() {
                        try {
                            startActivityForResult(
                                    FileUtils.createCameraIntent(TakePhotoActivity.this, photoFile),
                                    1);
                        } catch (ActivityNotFoundException e) {
                            showMessage(getStringRes(R.string.save_path_not_found));
                            AppLogger.logError("TakePhotoTmpActivity", "ActivityNotFoundException " + e.getMessage());
                            registerMessageHandlers();
                        }
                    }
                }, "");
                
                return true;
            } catch (ActivityNotFoundException e) {
                showMessage(getStringRes(R.string.save_path_not_found));
                e.printStackTrace();
                AppLogger.logError("TakePhotoTmpActivity", "ActivityNotFoundException " + e.getMessage());
            } catch (Exception e) {
                showMessage(getString(R.string.save_path_not_found));
                e.printStackTrace();
                AppLogger.logError("TakePhotoTmpActivity", "Exception " + e.getMessage());
            }
        } else {
            //提示用户没有sdcard
            showMessage(getStringRes(R.string.sdcard_not_found));
            AppLogger.logError("没有存储卡");
        }

        return false;
    }

    // deal with the activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String displayString = "TakePhotoTmpActivity, onActivityResult, result= " + resultCode + ", request=" + requestCode;
        // Only RESULT_OK with request code 1 processes the photo. A non-OK result with any request
        // code hands the flow back and closes the screen, while RESULT_OK with another code does
        // nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1) {
                photoPending = false;

                String fullPath = tmpDir + tmpFileName;
                long startTime = System.currentTimeMillis();
                // The photo is compressed over its own file, so the same path serves as input and
                // output.
                FileUtil.compressLargeImage(fullPath, fullPath);
                AppLogger.logVerbose("TakePhotoActivity onActivityResult total time ="+(System.currentTimeMillis() - startTime));
                if (getMainApp().isUserSettingFlagTwo()) {
                    FileUtils.scanMediaFile(this, new File(fullPath));
                }
                String retPath = initSecModule(fullPath);
                goToNextActivity(retPath);
            }
        } else {
            registerMessageHandlers();
        }
        
        AppLogger.logDebug(displayString);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the absolute path if the file exists, else null; a null result makes
     * goToNextActivity switch to the main default screen.
     */
    private String initSecModule(String fullPath) {

        String filePath = tmpDir + tmpFileName;

        String displayString = "TakePhotoActivity, processImage, localTmpDir= " + tmpDir + ", localTmpImgFileName= "
                + tmpFileName + ", filePath= " + filePath +",fullPath="+fullPath;

        File targetFile = new File(fullPath);
        if (!targetFile.exists()) {
            AppLogger.logError(displayString + ", photo file does not exist.");
            return null;
        }

        AppLogger.logVerbose(displayString);
        return targetFile.getAbsolutePath();
    }

    /**
     * A non-empty path is added to the handler's media selection and passed to the cached
     * photoProvider. Either way, the screen then runs back handling and closes itself.
     */
    private void goToNextActivity(String path) {
        String displayString = "TakePhotoTmpActivity, goToNextActivity, path= " + path;

        if(TextUtils.isEmpty(path))
        {
            ActivitySwitcher.switchToMainDefault(this);
        }
        else
        {
            ImageHandleOpt provider = MainApp.getInstance().getImageSelectState().getImageHandler();
            if(provider != null)
            {
                provider.getMediaList().selectAndAddItem(path);
                photoProvider.handleNextPath(new WeakReference<>(this), path);
            }
        }
        
        AppLogger.logDebug(displayString);
        this.onBackPressed();
        this.closeActivity();
    }

    /**
     * Clears every pending selection in the media list and calls handleSelectFirst on the cached
     * photoProvider, then leaves the screen the same way goToNextActivity does.
     */
    private void registerMessageHandlers() {
        ImageHandleOpt provider = MainApp.getInstance().getImageSelectState().getImageHandler();
        if(provider != null)
        {
            provider.getMediaList().clearAllSelecting();
            photoProvider.handleSelectFirst(new WeakReference<>(this));
        }
        
        this.onBackPressed();
        this.closeActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean checkAppRestart(){ return false; }
    
}
