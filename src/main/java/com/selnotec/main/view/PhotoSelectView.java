/*
 * Shows the current media bucket as a pull-to-refresh photo grid, with a footer bar for acting on
 * the selected photos. attachActivity gets the shared image-select state from the application.
 * From its image handler it takes the display options, the media list and the callback controller.
 * onCreateView binds the grid adapter and the footer buttons. Each footer action checks the media
 * list, then passes control to the controller or switches to another activity. refreshFootBar
 * rebuilds the footer from the option flags and the selection count, and runs again after the
 * original toggle and on every resume.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.PhotoSelectActivity;
import com.selnotec.main.adapter.PhotoGridAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.mediadata.MediaBucketSelectHandle;
import com.selnotec.main.viewData.options.BaseCallback;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;
import com.selnotec.main.widget.WaitDialog;

import java.lang.ref.WeakReference;

@ViewLayoutId(R.layout.photo_select)
public class PhotoSelectView extends BaseView
{
	/**
	 * The attached activity cast to PhotoSelectActivity, for calls that only that type offers.
	 */
	private PhotoSelectActivity photoSelectActivity = null;
	/**
	 * Shared selection state; the original toggle, refreshFootBar and the menu handler read the
	 * image handler from it on each call instead of using the fields below.
	 */
	private ImageSelectState dataManager = null;
	/**
	 * These three fields are filled together from one image handler in attachActivity, so a
	 * non-null mediaData also means displayConfig and controller are set.
	 */
	private ExtendedPickerOptions displayConfig = null;
	private BaseCallback controller = null;
	private MediaBucketSelectHandle mediaData = null;

	private RelativeLayout rootLayout = null;
	private RelativeLayout footLayout = null;
	private TextView uploadDirText = null;
	private Button previewButton = null;
	private TextView selectSizeText = null;
	private Button editButton = null;
	private Button sendButton = null;
	private RelativeLayout originalLayout = null;
	private ImageView originalIcon = null;

	private PhotoGridAdapter photoAdapter = null;
	private WaitDialog progressDialog = null;
	
	public static PhotoSelectView create(BaseActivity activity)
	{
		PhotoSelectView view = new PhotoSelectView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		dataManager = MainApp.getInstance().getImageSelectState();
		super.attachActivity(activity);
		photoSelectActivity = (PhotoSelectActivity) activity;

		// Without an image handler the activity is closed and the three fields stay null; the
		// mediaData null checks in the other methods then return early.
		if (dataManager.getImageHandler() != null)
		{
			displayConfig = (ExtendedPickerOptions) dataManager.getImageHandler().getUiParams();
			mediaData = (MediaBucketSelectHandle) dataManager.getImageHandler().getMediaList();
			controller = (BaseCallback) dataManager.getImageHandler();
			// The activity goes to the controller's handleBack inside a WeakReference, so this
			// argument does not keep the activity strongly reachable.
			controller.handleBack(new WeakReference<>(this.activity));
		} else
			this.activity.closeActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		PullToRefreshGridView photoSelectPull = (PullToRefreshGridView) rootView.findViewById(R.id.photo_select_pull);
		rootLayout = rootView.findViewById(R.id.layout_photo_select_root);
		footLayout = rootView.findViewById(R.id.foot_variable_rl);
		uploadDirText = rootView.findViewById(R.id.tv_upload_dir);
		previewButton = rootView.findViewById(R.id.btn_preview);
		selectSizeText = rootView.findViewById(R.id.tvSize);
		editButton = rootView.findViewById(R.id.btn_edit);
		sendButton = rootView.findViewById(R.id.btn_send);
		originalLayout = rootView.findViewById(R.id.rl_original_photo);
		originalIcon = rootView.findViewById(R.id.select_photo_box_original_photo);

		// initAdapter must run before setAdapter; when there is no media list the adapter stays
		// null and the grid gets a null adapter.
		initAdapter();

		photoSelectPull.setAdapter(photoAdapter);


		bindClickListeners();
		// Both calls use the views looked up above, so they come after the lookups.
		applySelectionState();
		refreshFootBar();
		return rootView;
	}

	/**
	 * Builds the grid adapter over the bucket's image list; a tap on a photo turns selected-only
	 * mode on and passes the photo's path and grid position to the controller's handleTake.
	 */
	private void initAdapter() {
		if (mediaData == null)
			return;
		photoAdapter = new PhotoGridAdapter(photoSelectActivity, mediaData.getImageList());
		photoAdapter.setListener(new PhotoGridAdapter.OnPhotoClickListener() {
			@Override
			public void onPhotoClick(ImageItem item, int position) {
				AppLogger.logInfo("mirror_zh", "PhotoSelectView:onGridItemClick:106:position=" + position);
				// The photo tap sets selected-only to true and the preview button sets it to
				// false, so the two entry points leave the media list in different modes.
				mediaData.setSelectedOnly(true);
				controller.handleTake(new WeakReference<BaseActivity>(activity), item.getMediaPath(), position);
			}
		});
		photoAdapter.setPhotoSelectView(this);
	}


	private void bindClickListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaData == null)
					return;

				// The missing-file message and grid redraw happen only when
				// removeMissingSelectingItems returns false and no selection remains; otherwise,
				// even after a false return, the controller's handleLast runs.
				if (!mediaData.removeMissingSelectingItems() && mediaData.getSelectingCount() == 0)
				{
					photoSelectActivity.showMessage(photoSelectActivity.getStringRes(R.string.file_is_inexist));
					photoAdapter.notifyDataSetChanged();
					return;
				}
				controller.handleLast(new WeakReference<BaseActivity>(activity));
			}
		});

		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaData == null)
					return;
				int selectCount = mediaData.getSelectingCount();
				// With nothing selected the tap does nothing; otherwise the preview opens at index
				// 0 with selected-only mode off.
				if (selectCount > 0) {
					mediaData.setSelectedOnly(false);
					ActivitySwitcher.switchToPhotoPreview(photoSelectActivity, null, 0);
				}
			}
		});

		originalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageHandleOpt imageHandle =  dataManager.getImageHandler();
				if (imageHandle == null)
					return;

				// Flips the handler's original flag; the counter event is reported only when the
				// flag turns on, and refreshFootBar then redraws the check icon.
				boolean original = !imageHandle.isOriginal();
				if (original)
					StatisticsHelper.reportCount(10234, 0);
				imageHandle.setOriginal(original);
				refreshFootBar();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaData == null)
					return;

				// Edits the first selected item only when removeMissingSelectingItems returns
				// true; refreshFootBar enables this button only when exactly one item is selected.
				if (mediaData.removeMissingSelectingItems())
				{
					StatisticsHelper.reportCount(10235, 0);
					final String strEditFile = mediaData.getSelectingItemAt(0).getMediaPath();
					ActivitySwitcher.switchToEditPhoto(photoSelectActivity, strEditFile, 0);
				}
				else
				{
					photoAdapter.notifyDataSetChanged();
					photoSelectActivity.showMessage(photoSelectActivity.getStringRes(R.string.file_is_inexist));
				}
			}
		});

		uploadDirText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaData == null)
					return;

				final ContactPicker objFilesPicker = photoSelectActivity.getMainApp().getNetdiskManager().getFileListCache();
				// The array is sized from the selection count and filled in selection order, then
				// set as targets on the netdisk file-list cache before the upload-directory picker
				// opens; with no selection an empty array is set.
				final String[] files = new String[mediaData.getSelectingCount()];
				for (int i = 0; i < mediaData.getSelectingCount(); ++i)
				{
					files[i] = mediaData.getSelectingItemAt(i).getMediaPath();
				}
				objFilesPicker.setTargets(files);

				ActivitySwitcher.switchToNetdiskSelectDirUpload(photoSelectActivity);
			}
		});
	}

    /**
     * Passes the bucket path and the showCamera option to the activity; returns early when
     * attachActivity found no image handler.
     */
    private void applySelectionState() {
        if (mediaData == null)
            return;
        photoSelectActivity.setBucketPath(mediaData.getBucketPath());
        photoSelectActivity.isOnlineFlag(displayConfig.getShowCamera());
    }

    /**
     * Returns early without a media list or handler. When allowCrop is off, the whole root layout
     * is hidden and nothing else runs. Otherwise each footer control is shown or hidden by its own
     * option flag and then filled from the selection count.
     */
    public void refreshFootBar() {
        ImageHandleOpt imageHandle =  dataManager.getImageHandler();
        if (mediaData == null || imageHandle == null)
            return;


        int selectedCount = mediaData.getSelectingCount();
        boolean isOriginal = imageHandle.isOriginal();
        AppLogger.logInfo("PhotoSelectView, refreshFootBar, selectSize=" + selectedCount + ", isOrignal=" + isOriginal);

        rootLayout.setVisibility(displayConfig.getAllowCrop() ? View.VISIBLE : View.GONE);

        if (!displayConfig.getAllowCrop())
            return;

        footLayout.setVisibility(View.VISIBLE);

        uploadDirText.setVisibility(displayConfig.getShowCounter() ? View.VISIBLE : View.GONE);
        if (displayConfig.getShowCounter())
        {
            final FileItem root = photoSelectActivity.getMainApp().getNetdiskManager().getFileListCache().getTopNode();
            // With no top node, an empty directory name is formatted instead of failing.
            final String dirName = (root == null) ? "" : root.getFileName();
            uploadDirText.setText(String.format(photoSelectActivity.getStringRes(R.string.upload_dir_comma_str), dirName));
        }

        previewButton.setVisibility(displayConfig.getAllowGif() ? View.VISIBLE : View.GONE);
        if (displayConfig.getAllowGif())
        {
            // Example: 3 selected enables the button and formats preview_n with 3; 0 selected
            // disables it and shows the plain preview label.
            previewButton.setEnabled(selectedCount>0);
            previewButton.setText(selectedCount>0 ? String.format(photoSelectActivity.getStringRes(R.string.preview_n), selectedCount) : photoSelectActivity.getStringRes(R.string.preview));
        }

        selectSizeText.setVisibility(displayConfig.getAllowVideo() ? View.VISIBLE : View.GONE);
        if (displayConfig.getAllowVideo())
        {
            final long totalFileSize = mediaData.getTotalSize();
            // The size text appears only when the option is on and the total is positive; a total
            // of 0 hides it even when the option is on.
            if (totalFileSize > 0)
            {
                selectSizeText.setVisibility(View.VISIBLE);
                selectSizeText.setText(String.format(photoSelectActivity.getStringRes(R.string.all_n_size), SizeUtils.formatSize(totalFileSize)));
            }
            else
                selectSizeText.setVisibility(View.GONE);
        }

        editButton.setVisibility(displayConfig.getAllowDrag() ? View.VISIBLE : View.GONE);
        // Editing needs exactly one selection; with 2 selected the button stays disabled.
        if (displayConfig.getAllowDrag())
            editButton.setEnabled(selectedCount == 1);

        originalLayout.setVisibility(displayConfig.getShowOriginal() ? View.VISIBLE : View.GONE);
        if (displayConfig.getShowOriginal())
            originalIcon.setImageResource(isOriginal ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

        // Send needs both the allowOriginal option and at least one selection. The label adds the
        // count in parentheses, so a send text of Send with 2 selected reads Send(2), and with 0
        // selected it stays Send.
        final boolean sendEnabled = displayConfig.getAllowOriginal() && selectedCount > 0;
        sendButton.setEnabled(sendEnabled);
        sendButton.setBackgroundResource(sendEnabled ? R.drawable.cc_btn_light_blue : R.drawable.cc_btn_lightblue_enabled_false);
        final String strSend = displayConfig.getSendText() + (selectedCount > 0 ? "(" + selectedCount + ")" : "");
        sendButton.setText(strSend);
    }

	@Override
	public void onResumeView()
	{
		super.onResumeView();
		// Re-applies the bucket state and footer and redraws the grid on every resume, so the
		// screen shows any change to the shared selection since the last resume.
		applySelectionState();
		refreshFootBar();
		if (photoAdapter != null)
			photoAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The home item only closes the activity.
		case android.R.id.home:
			photoSelectActivity.closeActivity();
			break;

		// Calls the controller's handleRecord, backs out of the activity, then clears all
		// selections in the handler's media list; returns false, leaving the item unhandled, when
		// there is no handler.
		case R.id.item_first:
			BaseCallback capture = (BaseCallback) dataManager.getImageHandler();
			if (capture == null)
				return false;
			capture.handleRecord(new WeakReference<BaseActivity>(activity));
			photoSelectActivity.onBackPressed();
			dataManager.getImageHandler().getMediaList().clearAllSelecting();
			break;
		}

		// Any other item id is still reported as handled.
		return true;
	}

	public void dismissProgressDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onReleaseView()
	{
		super.onReleaseView();
	}
}
