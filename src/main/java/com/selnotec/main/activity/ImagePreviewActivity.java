/*
 * Full-screen image preview. showProhibitDialog must load the extras (start index, chat flag, file
 * id list and source type) before ImagePreviewView is created, because they go straight into it.
 * Back goes to the chat image list for the current session when the images came from a chat, and
 * otherwise to the previous screen. The view is released on destroy.
 */
package com.selnotec.main.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.adapter.ImagePagerFromAllImgAdapter;
import com.selnotec.main.view.ImagePreviewView;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivityWithToolBar
{
    private int imageIndex;
    private ImagePreviewView imageView = null;
    private ArrayList<String> imageIds;
    /**
     * The defaults of source type 4 and chat mode true hold only when there are no extras at all;
     * with extras present, missing keys read as 0 and false.
     */
    private int fromType = 4;

    private boolean isChatImage = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(ImagePreviewActivity.class);
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);

        // Copies the intent extras into the fields, so it must run before the view is built.
        showProhibitDialog();

        imageView = ImagePreviewView.create(this, imageIndex, isChatImage, imageIds, fromType);

        applyAutoRotation();

        attachView(imageView);
        setStatusBarColor(R.color.black);
        setTitle(R.string.album);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void setupMenuItems()
    {
        setToolbarVisible(false);
    }

    private void showProhibitDialog()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            return;
        }

        imageIndex = bundle.getInt("image_index");
        isChatImage = bundle.getBoolean("is_chat_img");
        // Null when the key is missing; it is passed on to the view as it is.
        imageIds = bundle.getStringArrayList("attach_fileIDs");
        fromType = bundle.getInt("from_type");
    }

    @Override
    protected boolean handleBackKey()
    {
        // Stops the pager animation, then sends the hardware back key down the same path as the
        // toolbar back button.
        ImagePagerFromAllImgAdapter.stopAnimation();
        onBackClicked();
        return true;
    }

    @Override
    public void onBackClicked()
    {
        setReleaseOnSwitchOut(true);
        if (isChatImage)
        {
            ActivitySwitcher.switchToChatImage(this, getMainApp().getChatMessageManager().getSessionKey());
        } else
        {
            switchToLastActivity();
        }
        onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // Releases the view before the base teardown, if the view was built.
        if(imageView != null)
        {
            imageView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
