/*
 * Opens a full-screen viewer for an array of image urls, starting at a given index. The
 * image_index extra defaults to 0, and the viewer has a black status bar and no toolbar.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.WebImagePreviewView;

public class WebImagePreviewActivity extends BaseActivityWithToolBar
{

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState)
	{
		this.setReleaseOnSwitchOut(false);
		final Intent intent = this.getIntent();
		final Bundle bundle = intent.getExtras();
		// Creation stops with false when the intent has no extras.
		if (null == bundle)
		{
			return false;
		}
		final int curIndex = bundle.getInt("image_index", 0);
		final String[] imageUrlArr = bundle.getStringArray("images");
		final WebImagePreviewView previewView = WebImagePreviewView.create(this, curIndex, imageUrlArr);
		this.applyAutoRotation();
		attachView(previewView);
		this.setStatusBarColor(R.color.black);
		this.setToolbarVisible(false);
		return true;
	}

	/** Closes the viewer (a single tap on the picture). */
	public void finishActivity()
	{
		// Release is enabled before returning so this viewer is released.
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean hasToolbarMenu()
	{
		return false;
	}

	@Override
	public void setupMenuItems()
	{

	}

	@Override
	protected void initViews()
	{

	}
}
